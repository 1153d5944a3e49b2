/*
 * Holds typed references to the four views of the activity_skyscape_act_link layout, whose root is
 * a RelativeLayout. Callers get an instance in one of two ways: through either inflate method,
 * both of which end in bind, or by calling bind on a view tree they already have. bind looks up
 * each child by id once, checks that it was found, and passes it to the private constructor. All
 * fields are final, so the references never change after construction.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class ActLinkBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button linkUnlinkButton;

  @NonNull
  public final Button laterButton;

  @NonNull
  public final TextView actLinkDescriptionText;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Private, so every instance comes through bind, which has already confirmed that each argument
   * was found.
   */
  private ActLinkBinding(@NonNull RelativeLayout rootView,
      @NonNull Button linkUnlinkButton, @NonNull Button laterButton,
      @NonNull TextView actLinkDescriptionText, @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.linkUnlinkButton = linkUnlinkButton;
    this.laterButton = laterButton;
    this.actLinkDescriptionText = actLinkDescriptionText;
    this.videoContainer = videoContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is always left to the next step, so attachToParent true needs a non-null parent or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_skyscape_act_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLinkBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id requested, so breaking out of this labeled block leaves it on
    // the first view that was not found. A view that exists but has the wrong type fails at its
    // cast instead, with a ClassCastException.
    missingId: {
      id = R.id.btn_act_link_unlink;
      Button linkUnlinkButton = (Button) rootView.findViewById(id);
      if (linkUnlinkButton == null) {
        break missingId;
      }

      id = R.id.btn_actlink_later;
      Button laterButton = (Button) rootView.findViewById(id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.txt_skyscape_actlink_desc;
      TextView actLinkDescriptionText = (TextView) rootView.findViewById(id);
      if (actLinkDescriptionText == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = (FrameLayout) rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      return new ActLinkBinding((RelativeLayout) rootView, linkUnlinkButton, laterButton,
          actLinkDescriptionText, videoContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
