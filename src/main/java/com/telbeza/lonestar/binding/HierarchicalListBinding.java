/*
 * Binds the hierarchical list screen, whose root must be a FrameLayout: an embedded toolbar, an
 * ExpandableListView, a popup container and a search area with its text field, close button,
 * progress bar and empty-state text. bind casts the root first and then looks up each required
 * child in order. It builds the nested ToolbarBinding as soon as the toolbar view is found, and it
 * throws with the resource name of the first absent view. inflate creates the layout and delegates
 * to bind, and the private constructor only stores what bind has already checked.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class HierarchicalListBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, which getRoot returns; both come from the one cast of the root.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ToolbarBinding hierarchicalListUniversalToolbar;

  @NonNull
  public final RelativeLayout indexEntryPopupContainer;

  @NonNull
  public final LinearLayout layoutHierarchical;

  @NonNull
  public final ExpandableListView listHierarchical;

  @NonNull
  public final TextView noTopicsToDisplay;

  @NonNull
  public final ImageView searchClose;

  @NonNull
  public final FrameLayout searchCloseBtnFrame;

  @NonNull
  public final TextView searchEmptyView;

  @NonNull
  public final LinearLayout searchFrame;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final EditText searchText;

  private HierarchicalListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootLayout, @NonNull ToolbarBinding hierarchicalListUniversalToolbar,
      @NonNull RelativeLayout indexEntryPopupContainer, @NonNull LinearLayout layoutHierarchical,
      @NonNull ExpandableListView listHierarchical, @NonNull TextView noTopicsToDisplay,
      @NonNull ImageView searchClose, @NonNull FrameLayout searchCloseBtnFrame,
      @NonNull TextView searchEmptyView, @NonNull LinearLayout searchFrame,
      @NonNull ProgressBar searchProgress, @NonNull EditText searchText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.hierarchicalListUniversalToolbar = hierarchicalListUniversalToolbar;
    this.indexEntryPopupContainer = indexEntryPopupContainer;
    this.layoutHierarchical = layoutHierarchical;
    this.listHierarchical = listHierarchical;
    this.noTopicsToDisplay = noTopicsToDisplay;
    this.searchClose = searchClose;
    this.searchCloseBtnFrame = searchCloseBtnFrame;
    this.searchEmptyView = searchEmptyView;
    this.searchFrame = searchFrame;
    this.searchProgress = searchProgress;
    this.searchText = searchText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HierarchicalListBinding bind(@NonNull View rootView) {
    // This cast precedes every lookup, so a root of any other type fails with ClassCastException
    // before a missing child could be reported.
    FrameLayout rootLayout = (FrameLayout) rootView;

    int id;
    missingId: {
      // The toolbar comes first, and its nested binding is built right away. A failure inside
      // ToolbarBinding.bind therefore ends this method before any of the list or search views are
      // looked up.
      id = R.id.hierarchical_list_universal_toolbar;
      View hierarchicalListUniversalToolbar = rootView.findViewById(id);
      if (hierarchicalListUniversalToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_hierarchicalListUniversalToolbar = ToolbarBinding.bind(hierarchicalListUniversalToolbar);

      id = R.id.index_entry_popup_container;
      RelativeLayout indexEntryPopupContainer = rootView.findViewById(id);
      if (indexEntryPopupContainer == null) {
        break missingId;
      }

      id = R.id.layout_hierarchical;
      LinearLayout layoutHierarchical = rootView.findViewById(id);
      if (layoutHierarchical == null) {
        break missingId;
      }

      id = R.id.list_hierarchical;
      ExpandableListView listHierarchical = rootView.findViewById(id);
      if (listHierarchical == null) {
        break missingId;
      }

      // The lookup only searches this root and its descendants, so the same id name used by
      // another layout does not interfere here.
      id = R.id.no_topics_to_display;
      TextView noTopicsToDisplay = rootView.findViewById(id);
      if (noTopicsToDisplay == null) {
        break missingId;
      }

      id = R.id.search_close;
      ImageView searchClose = rootView.findViewById(id);
      if (searchClose == null) {
        break missingId;
      }

      id = R.id.search_close_btn_frame;
      FrameLayout searchCloseBtnFrame = rootView.findViewById(id);
      if (searchCloseBtnFrame == null) {
        break missingId;
      }

      id = R.id.search_empty_view;
      TextView searchEmptyView = rootView.findViewById(id);
      if (searchEmptyView == null) {
        break missingId;
      }

      id = R.id.search_frame;
      LinearLayout searchFrame = rootView.findViewById(id);
      if (searchFrame == null) {
        break missingId;
      }

      id = R.id.search_progress;
      ProgressBar searchProgress = rootView.findViewById(id);
      if (searchProgress == null) {
        break missingId;
      }

      // search_text is the last required view, so reaching the return below means all eleven
      // lookups and the nested toolbar binding succeeded.
      id = R.id.search_text;
      EditText searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      return new HierarchicalListBinding((FrameLayout) rootView, rootLayout,
          binding_hierarchicalListUniversalToolbar, indexEntryPopupContainer, layoutHierarchical,
          listHierarchical, noTopicsToDisplay, searchClose, searchCloseBtnFrame, searchEmptyView,
          searchFrame, searchProgress, searchText);
    }
    // Turns the failing id into its resource name for the message, for example one ending in
    // id/search_progress when that progress bar is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static HierarchicalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets the parent supply layout params without attaching the root. The
    // explicit addView then attaches it only when attachToParent is true, and parent must be
    // non-null for that.
    View root = inflater.inflate(R.layout.fragment_hierarchical_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
