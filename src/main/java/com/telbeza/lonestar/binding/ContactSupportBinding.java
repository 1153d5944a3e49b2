/*
 * Binds the contact-support layout to typed view references, using the same inflate-then-bind path
 * as the other bindings. bind looks up six required views in order and throws a
 * NullPointerException naming the first missing ID. The toolbar is the one optional part and is
 * wrapped in its own ToolbarBinding when present.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telbeza.Lonestar.hlthassm.R;

public final class ContactSupportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText emailBodyText;

  @NonNull
  public final Button faqButton;

  @NonNull
  public final CardView screenshotLayout;

  @NonNull
  public final GridView screenshotsGrid;

  @NonNull
  public final TextView titleText;

  /**
   * Null when the layout has no view with the toolbar ID, so callers must check it before use.
   */
  @Nullable
  public final ToolbarBinding toolbarBinding;

  @NonNull
  public final FloatingActionButton uploadScreenshotsButton;

  private ContactSupportBinding(@NonNull LinearLayout rootView, @NonNull EditText emailBodyText,
      @NonNull Button faqButton, @NonNull CardView screenshotLayout,
      @NonNull GridView screenshotsGrid, @NonNull TextView titleText,
      @Nullable ToolbarBinding toolbarBinding,
      @NonNull FloatingActionButton uploadScreenshotsButton) {
    this.rootView = rootView;
    this.emailBodyText = emailBodyText;
    this.faqButton = faqButton;
    this.screenshotLayout = screenshotLayout;
    this.screenshotsGrid = screenshotsGrid;
    this.titleText = titleText;
    this.toolbarBinding = toolbarBinding;
    this.uploadScreenshotsButton = uploadScreenshotsButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because addView is called
   * on it.
   */
  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.email_body_text;
      EditText emailBodyText = (EditText) rootView.findViewById(id);
      if (emailBodyText == null) {
        break missingId;
      }

      id = R.id.faq_button;
      Button faqButton = (Button) rootView.findViewById(id);
      if (faqButton == null) {
        break missingId;
      }

      id = R.id.screenshot_layout;
      CardView screenshotLayout = (CardView) rootView.findViewById(id);
      if (screenshotLayout == null) {
        break missingId;
      }

      id = R.id.screenshots_grid;
      GridView screenshotsGrid = (GridView) rootView.findViewById(id);
      if (screenshotsGrid == null) {
        break missingId;
      }

      // The title is found under the ID textView; renaming that ID in the layout breaks this
      // lookup.
      id = R.id.textView;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Unlike every other lookup here, a missing toolbar does not abort binding.
      View toolbar = rootView.findViewById(id);
      // ToolbarBinding.bind casts the found view to Toolbar, so a view of another type under this
      // ID throws ClassCastException.
      ToolbarBinding toolbarBinding = toolbar == null ? null : ToolbarBinding.bind(toolbar);

      // id is reassigned here, so a missing upload button is reported under its own name rather
      // than the toolbar's.
      id = R.id.upload_screenshots;
      FloatingActionButton uploadScreenshotsButton = (FloatingActionButton) rootView.findViewById(id);
      if (uploadScreenshotsButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ContactSupportBinding((LinearLayout) rootView, emailBodyText, faqButton,
          screenshotLayout, screenshotsGrid, titleText, toolbarBinding, uploadScreenshotsButton);
    }
    // Built from the last ID assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
