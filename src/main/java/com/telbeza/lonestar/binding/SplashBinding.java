/*
 * Binds the activity_splash layout: an image and a FrameLayout container under a ConstraintLayout
 * root. The inflate overloads build the tree and pass it to bind. bind looks up both children by
 * id, throws naming the first one absent, and otherwise stores them. The root is exposed both
 * through getRoot and through the public root field.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class SplashBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashImage;

  @NonNull
  public final FrameLayout splashFragmentContainer;

  /**
   * Same object as rootView. bind fills both from the one root view it receives.
   */
  @NonNull
  public final ConstraintLayout root;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView splashImage,
      @NonNull FrameLayout splashFragmentContainer, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.splashFragmentContainer = splashFragmentContainer;
    this.root = root;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached. A requested attach happens through addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The two lookups run in this order, so a layout lacking both reports splash.
      id = R.id.splash;
      ImageView splashImage = (ImageView) rootView.findViewById(id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splash_fragment_container;
      FrameLayout splashFragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (splashFragmentContainer == null) {
        break missingId;
      }

      // This cast comes after both lookups, so a missing child is reported before a root of the
      // wrong type would fail here with ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new SplashBinding((ConstraintLayout) rootView, splashImage, splashFragmentContainer,
          root);
    }
    // id is the last id looked up before the break, which is always the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
