/*
 * Binds the activity_select_index layout. Its RelativeLayout root holds a RecyclerView and a
 * nested toolbar, and the toolbar is exposed as its own ToolbarBinding rather than as a view. The
 * inflate overloads create the tree and call bind. bind looks up the list and the toolbar view by
 * id and hands the toolbar view to ToolbarBinding.bind. If either view is absent, it throws with
 * the missing id's name.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;

public final class SelectIndexBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView indexListRecyclerView;

  /**
   * A binding object for the toolbar's subtree, not a View. Its views are reached through this
   * object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private SelectIndexBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView indexListRecyclerView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.indexListRecyclerView = indexListRecyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_select_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectIndexBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.indexList_recycler_view;
      RecyclerView indexListRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (indexListRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View with no cast. Its expected type is left to ToolbarBinding.bind.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Any exception from ToolbarBinding.bind passes straight out of this method. It is not
      // turned into the missing-id message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new SelectIndexBinding((RelativeLayout) rootView, indexListRecyclerView,
          binding_toolbar);
    }
    // Reached only when the list or the toolbar view itself was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
