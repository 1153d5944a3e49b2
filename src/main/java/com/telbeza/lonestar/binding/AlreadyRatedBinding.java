/*
 * Holds typed references to the five views of the already_rated_app layout under a
 * ConstraintLayout root: two buttons, a close image and two text views. The inflate overloads
 * create the view tree and hand it to bind. bind resolves each child by id in a fixed order and
 * builds the binding only when every child is present. Otherwise it throws, naming the first
 * missing id.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class AlreadyRatedBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dontAskAgainButton;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView updateTitleText;

  @NonNull
  public final TextView updateDescriptionText;

  /**
   * Arguments are positional, and both Button and both TextView parameters share a type, so
   * swapping two of them still compiles. Keep the call in bind in the same order as this list.
   */
  private AlreadyRatedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dontAskAgainButton, @NonNull Button updateButton,
      @NonNull ImageView closeImage, @NonNull TextView updateTitleText,
      @NonNull TextView updateDescriptionText) {
    this.rootView = rootView;
    this.dontAskAgainButton = dontAskAgainButton;
    this.updateButton = updateButton;
    this.closeImage = closeImage;
    this.updateTitleText = updateTitleText;
    this.updateDescriptionText = updateDescriptionText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlreadyRatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlreadyRatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. When attachToParent is true, the root is added afterwards
    // with addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.already_rated_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlreadyRatedBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in this order. If both btnDontAskAgain and btnUpdate are absent, for example,
    // id still holds btnDontAskAgain when the break happens, so only that one is reported.
    missingId: {
      id = R.id.btnDontAskAgain;
      Button dontAskAgainButton = (Button) rootView.findViewById(id);
      if (dontAskAgainButton == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button updateButton = (Button) rootView.findViewById(id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.imageClose;
      ImageView closeImage = (ImageView) rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.textUpdateTitle;
      TextView updateTitleText = (TextView) rootView.findViewById(id);
      if (updateTitleText == null) {
        break missingId;
      }

      id = R.id.txtUpdateDescription;
      TextView updateDescriptionText = (TextView) rootView.findViewById(id);
      if (updateDescriptionText == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout. If it is not, this cast throws
      // ClassCastException even after every child was found.
      return new AlreadyRatedBinding((ConstraintLayout) rootView, dontAskAgainButton, updateButton,
          closeImage, updateTitleText, updateDescriptionText);
    }
    // Reached only by a break, so id here is always the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
