/*
 * Binds one row of the hierarchical list: a LinearLayout root holding an image, a title TextView
 * and two plain views used as the top and bottom vertical lines. inflate creates the row from its
 * layout and passes it to bind. bind looks up the four children in a fixed order and throws on the
 * first one it cannot find.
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

public final class HierarchicalListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgItem;

  /**
   * Declared as plain View, so the lookup accepts whatever view type the layout uses for these
   * lines.
   */
  @NonNull
  public final View lineVerticalBottom;

  @NonNull
  public final View lineVerticalTop;

  @NonNull
  public final TextView txtItemTitle;

  private HierarchicalListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgItem,
      @NonNull View lineVerticalBottom, @NonNull View lineVerticalTop,
      @NonNull TextView txtItemTitle) {
    this.rootView = rootView;
    this.imgItem = imgItem;
    this.lineVerticalBottom = lineVerticalBottom;
    this.lineVerticalTop = lineVerticalTop;
    this.txtItemTitle = txtItemTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HierarchicalListItemBinding bind(@NonNull View rootView) {
    // The first null among the four lookups breaks out with id set to that view's id; the views
    // after it are not searched.
    int id;
    missingId: {
      id = R.id.img_item;
      ImageView imgItem = rootView.findViewById(id);
      if (imgItem == null) {
        break missingId;
      }

      id = R.id.line_vertical_bottom;
      View lineVerticalBottom = rootView.findViewById(id);
      if (lineVerticalBottom == null) {
        break missingId;
      }

      id = R.id.line_vertical_top;
      View lineVerticalTop = rootView.findViewById(id);
      if (lineVerticalTop == null) {
        break missingId;
      }

      id = R.id.txt_item_title;
      TextView txtItemTitle = rootView.findViewById(id);
      if (txtItemTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found, so a missing
      // child is reported ahead of a wrong root type.
      return new HierarchicalListItemBinding((LinearLayout) rootView, imgItem, lineVerticalBottom,
          lineVerticalTop, txtItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static HierarchicalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params but attaches only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.hierarchical_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
