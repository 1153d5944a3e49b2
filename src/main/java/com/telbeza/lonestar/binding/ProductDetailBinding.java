/*
 * Gives typed access to the eight views of the activity_product_detail layout, whose root is a
 * ConstraintLayout. These include a close button, a download button, a WebView for the
 * description, the product image, three text views and a toolbar. The inflate overloads create the
 * tree without attaching and pass it to bind. bind resolves each id in a fixed order and returns a
 * binding only when all eight are present; otherwise it throws, naming the first missing id.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class ProductDetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final WebView descriptionWebView;

  @NonNull
  public final ImageView productImage;

  /**
   * Filled from the id textView3, which does not match this field's name. Renaming the field
   * leaves the lookup unchanged, but renaming the id in the layout breaks it.
   */
  @NonNull
  public final TextView productLabel;

  /**
   * Filled from the id toolbar2, and the found view must be an androidx Toolbar for the cast in
   * bind to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView productNameText;

  @NonNull
  public final TextView productPriceText;

  /**
   * Positional parameters with three TextViews and two kinds of button, so swapping label, name
   * and price compiles silently. The order must match the call in bind.
   */
  private ProductDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull Button downloadButton,
      @NonNull WebView descriptionWebView, @NonNull ImageView productImage,
      @NonNull TextView productLabel, @NonNull Toolbar toolbar, @NonNull TextView productNameText,
      @NonNull TextView productPriceText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.downloadButton = downloadButton;
    this.descriptionWebView = descriptionWebView;
    this.productImage = productImage;
    this.productLabel = productLabel;
    this.toolbar = toolbar;
    this.productNameText = productNameText;
    this.productPriceText = productPriceText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters. Attaching happens afterwards through addView, and
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup. A break leaves it on the first absent view in this
    // order, which the message below reports.
    missingId: {
      // findViewById searches only beneath this root, so the same btn_close id used by other
      // layouts resolves here to this layout's own button.
      id = R.id.btn_close;
      ImageButton closeButton = (ImageButton) rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button downloadButton = (Button) rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.descriptionView;
      // The found view must be a WebView or one of its subclasses, or this cast throws
      // ClassCastException before the null check.
      WebView descriptionWebView = (WebView) rootView.findViewById(id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.image_product;
      ImageView productImage = (ImageView) rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView productLabel = (TextView) rootView.findViewById(id);
      if (productLabel == null) {
        break missingId;
      }

      id = R.id.toolbar2;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_product_name;
      TextView productNameText = (TextView) rootView.findViewById(id);
      if (productNameText == null) {
        break missingId;
      }

      id = R.id.txt_product_price;
      TextView productPriceText = (TextView) rootView.findViewById(id);
      if (productPriceText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast fails after all eight children
      // were found.
      return new ProductDetailBinding((ConstraintLayout) rootView, closeButton, downloadButton,
          descriptionWebView, productImage, productLabel, toolbar, productNameText,
          productPriceText);
    }
    // Builds the message from the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
