/*
 * Binds the nine views of the activity_web layout under a ConstraintLayout root. These are two
 * close buttons, back, forward and reload buttons, a progress bar, a text view, a WebView and a
 * footer toolbar. Both inflate overloads create the tree and pass it to bind. bind looks up each
 * id in a fixed order and either returns the full binding or throws, naming the first id it could
 * not find.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class WebViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from btn_close, while toolbarCloseButton comes from toolbar_btn_close. Both are
   * required, and each is a separate view.
   */
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageButton navigationBackButton;

  @NonNull
  public final ImageButton navigationForwardButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton reloadButton;

  @NonNull
  public final ImageButton toolbarCloseButton;

  @NonNull
  public final TextView doNotShowText;

  @NonNull
  public final WebView webView;

  @NonNull
  public final Toolbar footerToolbar;

  /**
   * Five ImageButton parameters in a row. Swapping close, back, forward, reload or toolbar-close
   * arguments compiles but wires the wrong buttons, so keep this order matching the call in bind.
   */
  private WebViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton,
      @NonNull ImageButton navigationBackButton, @NonNull ImageButton navigationForwardButton,
      @NonNull ProgressBar progressBar, @NonNull ImageButton reloadButton,
      @NonNull ImageButton toolbarCloseButton, @NonNull TextView doNotShowText,
      @NonNull WebView webView, @NonNull Toolbar footerToolbar) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.navigationBackButton = navigationBackButton;
    this.navigationForwardButton = navigationForwardButton;
    this.progressBar = progressBar;
    this.reloadButton = reloadButton;
    this.toolbarCloseButton = toolbarCloseButton;
    this.doNotShowText = doNotShowText;
    this.webView = webView;
    this.footerToolbar = footerToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done below, and a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports the first missing view in this order.
    // For example, a layout lacking both reload and webView reports reload.
    missingId: {
      // findViewById searches only this root's subtree, so the btn_close id also used by other
      // layouts finds this layout's own button.
      id = R.id.btn_close;
      ImageButton closeButton = (ImageButton) rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.navigation_back;
      ImageButton navigationBackButton = (ImageButton) rootView.findViewById(id);
      if (navigationBackButton == null) {
        break missingId;
      }

      id = R.id.navigation_forward;
      ImageButton navigationForwardButton = (ImageButton) rootView.findViewById(id);
      if (navigationForwardButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reload;
      ImageButton reloadButton = (ImageButton) rootView.findViewById(id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.toolbar_btn_close;
      ImageButton toolbarCloseButton = (ImageButton) rootView.findViewById(id);
      if (toolbarCloseButton == null) {
        break missingId;
      }

      id = R.id.tv_do_not_show;
      TextView doNotShowText = (TextView) rootView.findViewById(id);
      if (doNotShowText == null) {
        break missingId;
      }

      id = R.id.webView;
      // The view found must be a WebView or one of its subclasses, or the cast throws before the
      // null check.
      WebView webView = (WebView) rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webview_footer_toolbar;
      Toolbar footerToolbar = (Toolbar) rootView.findViewById(id);
      if (footerToolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails after all nine children were
      // found.
      return new WebViewBinding((ConstraintLayout) rootView, closeButton, navigationBackButton,
          navigationForwardButton, progressBar, reloadButton, toolbarCloseButton, doNotShowText,
          webView, footerToolbar);
    }
    // Reached only through a break, with id set to the absent view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
