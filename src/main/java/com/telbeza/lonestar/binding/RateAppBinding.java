/*
 * Binds the rate-app layout: three buttons, two images and two text views, all required. bind
 * checks them in the order of their IDs and throws a NullPointerException naming the first absent
 * one; inflate wraps layout inflation around bind.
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

/**
 * Field names differ from layout IDs (headerImage is bound from imageView3, titleText from
 * textView3), so search by ID when editing the layout.
 */
public final class RateAppBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alreadyRatedButton;

  @NonNull
  public final Button rateNowButton;

  @NonNull
  public final Button shareFeedbackButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  private RateAppBinding(@NonNull ConstraintLayout rootView, @NonNull Button alreadyRatedButton,
      @NonNull Button rateNowButton, @NonNull Button shareFeedbackButton,
      @NonNull ImageView closeImage, @NonNull ImageView headerImage, @NonNull TextView titleText,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.alreadyRatedButton = alreadyRatedButton;
    this.rateNowButton = rateNowButton;
    this.shareFeedbackButton = shareFeedbackButton;
    this.closeImage = closeImage;
    this.headerImage = headerImage;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static RateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateAppBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAlreadyRated;
      Button alreadyRatedButton = (Button) rootView.findViewById(id);
      if (alreadyRatedButton == null) {
        break missingId;
      }

      id = R.id.btnRateNow;
      Button rateNowButton = (Button) rootView.findViewById(id);
      if (rateNowButton == null) {
        break missingId;
      }

      // The ID is spelled btnShareFeeback in the layout resources and must match exactly.
      id = R.id.btnShareFeeback;
      Button shareFeedbackButton = (Button) rootView.findViewById(id);
      if (shareFeedbackButton == null) {
        break missingId;
      }

      id = R.id.imageClose;
      ImageView closeImage = (ImageView) rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView headerImage = (ImageView) rootView.findViewById(id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView messageText = (TextView) rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another root type throws ClassCastException.
      return new RateAppBinding((ConstraintLayout) rootView, alreadyRatedButton, rateNowButton,
          shareFeedbackButton, closeImage, headerImage, titleText, messageText);
    }
    // Names the first view in the order above that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
