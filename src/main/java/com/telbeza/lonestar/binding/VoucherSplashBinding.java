/*
 * Binds the dialog_fragment_voucher_splash layout: one image under a LinearLayout root, which is
 * also exposed as the public container field. The inflate overloads build the tree and call bind.
 * bind looks up the image by id and throws naming it if absent. Otherwise it casts the root and
 * returns the binding.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class VoucherSplashBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView voucherSplashImage;

  /**
   * Same object as rootView, taken from the root in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout container;

  private VoucherSplashBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView voucherSplashImage, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.voucherSplashImage = voucherSplashImage;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoucherSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoucherSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. If attachToParent is true, addView runs afterwards and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_voucher_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoucherSplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup, so the exception below can only ever name voucher_splash.
      id = R.id.voucher_splash;
      ImageView voucherSplashImage = (ImageView) rootView.findViewById(id);
      if (voucherSplashImage == null) {
        break missingId;
      }

      // Cast after the lookup. A root that is not a LinearLayout therefore fails here with
      // ClassCastException, and only once the image has been found.
      LinearLayout container = (LinearLayout) rootView;

      return new VoucherSplashBinding((LinearLayout) rootView, voucherSplashImage, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
