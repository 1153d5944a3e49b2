/*
 * Binds the topic screen, whose root must be a RelativeLayout: a WebView for the topic, a search
 * panel with buttons, header and description text and an autocomplete query field, a popup
 * container, and two nested bindings for a menu bar and a toolbar. bind looks up required views in
 * a fixed order and builds each nested binding as soon as its view is found. It casts the root
 * partway through and throws with the resource name of the first view it cannot find. inflate
 * creates the layout and delegates to bind.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class TopicBinding {
  /**
   * getRoot returns this field, which holds the same RelativeLayout object as rootContainer.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final Button btnCancelSearch;

  @NonNull
  public final Button btnClearSearch;

  @NonNull
  public final Button btnSearch;

  /**
   * Holds the MenuBarBinding built from the elastic_menu view, not the view itself.
   */
  @NonNull
  public final MenuBarBinding elasticMenu;

  @NonNull
  public final RelativeLayout homeView;

  @NonNull
  public final ImageView imgPlus;

  @NonNull
  public final RelativeLayout indexEntryPopupContainer;

  /**
   * Typed as plain View, so any view type under the layout_search_query id is accepted; the same
   * holds for searchView.
   */
  @NonNull
  public final View layoutSearchQuery;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final View searchView;

  @NonNull
  public final ToolbarBinding topicToolbar;

  @NonNull
  public final WebView topicView;

  @NonNull
  public final TextView txtSearchDescription;

  @NonNull
  public final TextView txtSearchHeader;

  @NonNull
  public final AutoCompleteTextView txtSearchQuery;

  private TopicBinding(@NonNull RelativeLayout rootLayout, @NonNull Button btnCancelSearch,
      @NonNull Button btnClearSearch, @NonNull Button btnSearch,
      @NonNull MenuBarBinding elasticMenu, @NonNull RelativeLayout homeView,
      @NonNull ImageView imgPlus, @NonNull RelativeLayout indexEntryPopupContainer,
      @NonNull View layoutSearchQuery, @NonNull RelativeLayout rootContainer,
      @NonNull View searchView, @NonNull ToolbarBinding topicToolbar, @NonNull WebView topicView,
      @NonNull TextView txtSearchDescription, @NonNull TextView txtSearchHeader,
      @NonNull AutoCompleteTextView txtSearchQuery) {
    this.rootLayout = rootLayout;
    this.btnCancelSearch = btnCancelSearch;
    this.btnClearSearch = btnClearSearch;
    this.btnSearch = btnSearch;
    this.elasticMenu = elasticMenu;
    this.homeView = homeView;
    this.imgPlus = imgPlus;
    this.indexEntryPopupContainer = indexEntryPopupContainer;
    this.layoutSearchQuery = layoutSearchQuery;
    this.rootContainer = rootContainer;
    this.searchView = searchView;
    this.topicToolbar = topicToolbar;
    this.topicView = topicView;
    this.txtSearchDescription = txtSearchDescription;
    this.txtSearchHeader = txtSearchHeader;
    this.txtSearchQuery = txtSearchQuery;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TopicBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel_search;
      Button btnCancelSearch = rootView.findViewById(id);
      if (btnCancelSearch == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      Button btnClearSearch = rootView.findViewById(id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = rootView.findViewById(id);
      if (btnSearch == null) {
        break missingId;
      }

      // The menu bar's nested binding is built immediately after its view is found, so an
      // exception from MenuBarBinding.bind ends this method before homeview is looked up.
      id = R.id.elastic_menu;
      View elasticMenu = rootView.findViewById(id);
      if (elasticMenu == null) {
        break missingId;
      }
      MenuBarBinding binding_elasticMenu = MenuBarBinding.bind(elasticMenu);

      id = R.id.homeview;
      RelativeLayout homeView = rootView.findViewById(id);
      if (homeView == null) {
        break missingId;
      }

      id = R.id.img_plus;
      ImageView imgPlus = rootView.findViewById(id);
      if (imgPlus == null) {
        break missingId;
      }

      id = R.id.index_entry_popup_container;
      RelativeLayout indexEntryPopupContainer = rootView.findViewById(id);
      if (indexEntryPopupContainer == null) {
        break missingId;
      }

      id = R.id.layout_search_query;
      View layoutSearchQuery = rootView.findViewById(id);
      if (layoutSearchQuery == null) {
        break missingId;
      }

      // Both fields come from this one cast of the root. It happens after eight lookups, so a
      // missing view among those is reported ahead of a root that is not a RelativeLayout.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.searchView;
      View searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      // The toolbar view is null-checked here so its own id is reported if absent, and only then
      // wrapped by ToolbarBinding.bind.
      id = R.id.topic_toolbar;
      View topicToolbar = rootView.findViewById(id);
      if (topicToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_topicToolbar = ToolbarBinding.bind(topicToolbar);

      id = R.id.topicView;
      WebView topicView = rootView.findViewById(id);
      if (topicView == null) {
        break missingId;
      }

      id = R.id.txt_search_description;
      TextView txtSearchDescription = rootView.findViewById(id);
      if (txtSearchDescription == null) {
        break missingId;
      }

      id = R.id.txt_search_header;
      TextView txtSearchHeader = rootView.findViewById(id);
      if (txtSearchHeader == null) {
        break missingId;
      }

      id = R.id.txt_search_query;
      AutoCompleteTextView txtSearchQuery = rootView.findViewById(id);
      if (txtSearchQuery == null) {
        break missingId;
      }

      return new TopicBinding(rootLayout, btnCancelSearch, btnClearSearch, btnSearch,
          binding_elasticMenu, homeView, imgPlus, indexEntryPopupContainer, layoutSearchQuery,
          rootContainer, searchView, binding_topicToolbar, topicView, txtSearchDescription,
          txtSearchHeader, txtSearchQuery);
    }
    // Turns the failing id into its resource name, for example one ending in id/txt_search_query
    // if that field is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TopicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false gives the root the parent's layout params without attaching it. addView
    // then attaches it only when attachToParent is true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
