/*
 * Holds typed references to the views of a bottom toolbar layout whose root is a
 * CoordinatorLayout. The only way to build one is bind, which casts the root, looks up four
 * required children by resource id and throws if any is absent. The private constructor just
 * stores views that have already been checked, so every public field is non-null once an instance
 * exists.
 */
package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telbeza.Lonestar.hlthassm.R;

public final class BottomToolbarBinding {
  /**
   * Refers to the same object as layout, since both come from the one cast of the root view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout layout;

  @NonNull
  public final ImageButton navigationForward;

  @NonNull
  public final FloatingActionButton search;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton toolbarBtnClose;

  private BottomToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout layout, @NonNull ImageButton navigationForward,
      @NonNull FloatingActionButton search, @NonNull Toolbar toolbar,
      @NonNull ImageButton toolbarBtnClose) {
    this.rootView = rootView;
    this.layout = layout;
    this.navigationForward = navigationForward;
    this.search = search;
    this.toolbar = toolbar;
    this.toolbarBtnClose = toolbarBtnClose;
  }

  @NonNull
  public static BottomToolbarBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a CoordinatorLayout fails with
    // ClassCastException instead of the missing-view error.
    CoordinatorLayout layout = (CoordinatorLayout) rootView;

    int id;
    // Each failed lookup breaks out of this labelled block with id still holding that view's
    // resource id, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.navigation_forward;
      ImageButton navigationForward = rootView.findViewById(id);
      if (navigationForward == null) {
        break missingId;
      }

      id = R.id.search;
      FloatingActionButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_btn_close;
      ImageButton toolbarBtnClose = rootView.findViewById(id);
      if (toolbarBtnClose == null) {
        break missingId;
      }

      return new BottomToolbarBinding((CoordinatorLayout) rootView, layout, navigationForward,
          search, toolbar, toolbarBtnClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
