/*
 * Binds a toolbar layout whose root view is itself the Toolbar, holding an image view and two
 * image buttons, galaxy and img_cart. bind looks these up in order, casts the root to Toolbar
 * between the first and second lookup, and throws with the resource name of the first view it
 * cannot find.
 */
package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.telbeza.Lonestar.hlthassm.R;

public final class HomeToolbarBinding {
  /**
   * Holds the same Toolbar object as the public toolbar field; the constructor receives it twice.
   */
  @NonNull
  private final Toolbar rootToolbar;

  @NonNull
  public final ImageButton galaxy;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton imgCart;

  private HomeToolbarBinding(@NonNull Toolbar rootToolbar, @NonNull ImageButton galaxy,
      @NonNull Toolbar toolbar, @NonNull ImageView imageView, @NonNull ImageButton imgCart) {
    this.rootToolbar = rootToolbar;
    this.galaxy = galaxy;
    this.toolbar = toolbar;
    this.imageView = imageView;
    this.imgCart = imgCart;
  }

  @NonNull
  public static HomeToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.galaxy;
      ImageButton galaxy = rootView.findViewById(id);
      if (galaxy == null) {
        break missingId;
      }

      // The cast comes after the galaxy lookup, so a missing galaxy is reported before a root that
      // is not a Toolbar raises ClassCastException.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.img_cart;
      ImageButton imgCart = rootView.findViewById(id);
      if (imgCart == null) {
        break missingId;
      }

      return new HomeToolbarBinding(toolbar, galaxy, toolbar, imageView, imgCart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
