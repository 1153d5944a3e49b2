/*
 * Binds the popup layout, whose only required child is a WebView, through the same
 * inflate-then-bind path; a missing WebView raises a NullPointerException naming its ID.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class PopupWebviewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView popupWebView;

  private PopupWebviewBinding(@NonNull RelativeLayout rootView, @NonNull WebView popupWebView) {
    this.rootView = rootView;
    this.popupWebView = popupWebView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the popup root even when a parent is given;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.popup_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webview_popup;
      WebView popupWebView = (WebView) rootView.findViewById(id);
      if (popupWebView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new PopupWebviewBinding((RelativeLayout) rootView, popupWebView);
    }
    // getResourceName converts the numeric ID to a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
