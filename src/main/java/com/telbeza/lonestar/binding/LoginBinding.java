/*
 * Collects the fifteen views of the activity_login layout into final public fields. These include
 * the close, support, login, register and reset buttons, three input layouts with their three edit
 * texts, a password-visibility image, a progress bar and two text views. Both inflate overloads
 * build the tree and then call bind. bind resolves every id in a fixed sequence and either returns
 * a complete binding or throws for the first id it cannot find. Unlike most other bindings, the
 * root is kept as a plain View, so no cast of the root is done.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telbeza.Lonestar.hlthassm.R;

public final class LoginBinding {
  /**
   * Typed as View, so bind accepts a root of any View subclass and getRoot returns it without a
   * cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final MaterialButton contactSupportButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final MaterialButton resetPasswordButton;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView forgotPasswordText;

  @NonNull
  public final TextInputLayout groupInputLayout;

  @NonNull
  public final AppCompatImageView passwordVisibilityImage;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final ProgressBar registrationProgressBar;

  @NonNull
  public final TextView signinText;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputEditText groupNameEditText;

  @NonNull
  public final TextInputEditText passwordEditText;

  /**
   * Fifteen positional parameters, several of them sharing a type. There are four MaterialButtons,
   * three TextInputLayouts, three TextInputEditTexts and two TextViews, so a swap among them
   * compiles silently and binds the wrong view to a field. The order here must match both the
   * field list and the call in bind.
   */
  private LoginBinding(@NonNull View rootView, @NonNull ImageButton closeButton,
      @NonNull MaterialButton contactSupportButton, @NonNull MaterialButton loginButton,
      @NonNull MaterialButton registerButton, @NonNull MaterialButton resetPasswordButton,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView forgotPasswordText,
      @NonNull TextInputLayout groupInputLayout,
      @NonNull AppCompatImageView passwordVisibilityImage,
      @NonNull TextInputLayout passwordInputLayout,
      @NonNull ProgressBar registrationProgressBar, @NonNull TextView signinText,
      @NonNull TextInputEditText emailEditText, @NonNull TextInputEditText groupNameEditText,
      @NonNull TextInputEditText passwordEditText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.contactSupportButton = contactSupportButton;
    this.loginButton = loginButton;
    this.registerButton = registerButton;
    this.resetPasswordButton = resetPasswordButton;
    this.emailInputLayout = emailInputLayout;
    this.forgotPasswordText = forgotPasswordText;
    this.groupInputLayout = groupInputLayout;
    this.passwordVisibilityImage = passwordVisibilityImage;
    this.passwordInputLayout = passwordInputLayout;
    this.registrationProgressBar = registrationProgressBar;
    this.signinText = signinText;
    this.emailEditText = emailEditText;
    this.groupNameEditText = groupNameEditText;
    this.passwordEditText = passwordEditText;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens below, and only when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching. A break therefore leaves id on the first
    // missing view, and the message below names it. Lookups that succeed before the failure are
    // simply discarded.
    missingId: {
      id = R.id.btn_close;
      ImageButton closeButton = (ImageButton) rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_contact_support;
      MaterialButton contactSupportButton = (MaterialButton) rootView.findViewById(id);
      if (contactSupportButton == null) {
        break missingId;
      }

      id = R.id.btn_login_loginpage;
      MaterialButton loginButton = (MaterialButton) rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.btn_register_loginpage;
      MaterialButton registerButton = (MaterialButton) rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.btn_reset_password;
      MaterialButton resetPasswordButton = (MaterialButton) rootView.findViewById(id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = (TextInputLayout) rootView.findViewById(id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.forgot_password_textview;
      TextView forgotPasswordText = (TextView) rootView.findViewById(id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.group_input_layout;
      TextInputLayout groupInputLayout = (TextInputLayout) rootView.findViewById(id);
      if (groupInputLayout == null) {
        break missingId;
      }

      // The found view must be an AppCompatImageView or one of its subclasses, or this cast throws
      // ClassCastException rather than reaching the null check.
      id = R.id.img_passwordVisibility;
      AppCompatImageView passwordVisibilityImage =
          (AppCompatImageView) rootView.findViewById(id);
      if (passwordVisibilityImage == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_ProgressBar;
      ProgressBar registrationProgressBar = (ProgressBar) rootView.findViewById(id);
      if (registrationProgressBar == null) {
        break missingId;
      }

      id = R.id.signinTextView;
      TextView signinText = (TextView) rootView.findViewById(id);
      if (signinText == null) {
        break missingId;
      }

      // The three edit texts are looked up by their own ids, separately from the three input
      // layouts above. Each must be present on its own account.
      id = R.id.txt_login_email;
      TextInputEditText emailEditText = (TextInputEditText) rootView.findViewById(id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.txt_login_group_name;
      TextInputEditText groupNameEditText = (TextInputEditText) rootView.findViewById(id);
      if (groupNameEditText == null) {
        break missingId;
      }

      id = R.id.txt_login_password;
      TextInputEditText passwordEditText = (TextInputEditText) rootView.findViewById(id);
      if (passwordEditText == null) {
        break missingId;
      }

      // No cast of rootView is needed here because the field is typed View. The argument order
      // repeats the constructor's and must stay in step with it.
      return new LoginBinding(rootView, closeButton, contactSupportButton, loginButton,
          registerButton, resetPasswordButton, emailInputLayout, forgotPasswordText,
          groupInputLayout, passwordVisibilityImage, passwordInputLayout, registrationProgressBar,
          signinText, emailEditText, groupNameEditText, passwordEditText);
    }
    // Only reachable through a break from the block above, so id is always a real layout id that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
