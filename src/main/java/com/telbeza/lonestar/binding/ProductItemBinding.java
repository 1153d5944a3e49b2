/*
 * Holds the image and price views of the carousel_item layout, whose root is a LinearLayout. The
 * only inflate method takes a parent and an attach flag explicitly and then calls bind. bind finds
 * both children by id and throws, naming the first missing one, if either is absent.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class ProductItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView carouselImage;

  @NonNull
  public final TextView carouselPrice;

  private ProductItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView carouselImage,
      @NonNull TextView carouselPrice) {
    this.rootView = rootView;
    this.carouselImage = carouselImage;
    this.carouselPrice = carouselPrice;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload here, so callers always state the parent and whether to
   * attach. With a parent and attachToParent false, the root gets the parent's layout parameters
   * but is not added to it.
   */
  @NonNull
  public static ProductItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductItemBinding bind(@NonNull View rootView) {
    int id;
    // Only two lookups. If carousel_image is missing, the message names it even when
    // carousel_price is missing too.
    missingId: {
      id = R.id.carousel_image;
      ImageView carouselImage = (ImageView) rootView.findViewById(id);
      if (carouselImage == null) {
        break missingId;
      }

      id = R.id.carousel_price;
      TextView carouselPrice = (TextView) rootView.findViewById(id);
      if (carouselPrice == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws after both children were found.
      return new ProductItemBinding((LinearLayout) rootView, carouselImage, carouselPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
