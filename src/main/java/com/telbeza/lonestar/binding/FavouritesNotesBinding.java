/*
 * Gives typed access to the favourites-and-notes screen: a bottom navigation bar, a RecyclerView
 * list, four TextViews and an embedded toolbar wrapped in its own ToolbarBinding. inflate creates
 * the layout and passes the root to bind. bind checks each required child in turn and builds the
 * nested toolbar binding before calling the private constructor, so every field of a constructed
 * instance is filled. The root is cast to ConstraintLayout only at construction, after all lookups
 * have succeeded.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.Lonestar.hlthassm.R;

public final class FavouritesNotesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final RecyclerView favouritesNotesList;

  @NonNull
  public final TextView noTopicsToDisplay;

  @NonNull
  public final TextView noTopicsToDisplayEnd;

  @NonNull
  public final TextView noTopicsToDisplayMiddle;

  @NonNull
  public final TextView noTopicsToDisplayStart;

  /**
   * Holds the result of ToolbarBinding.bind on the included toolbar view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding universalToolbar;

  private FavouritesNotesBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull RecyclerView favouritesNotesList, @NonNull TextView noTopicsToDisplay,
      @NonNull TextView noTopicsToDisplayEnd, @NonNull TextView noTopicsToDisplayMiddle,
      @NonNull TextView noTopicsToDisplayStart, @NonNull ToolbarBinding universalToolbar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.favouritesNotesList = favouritesNotesList;
    this.noTopicsToDisplay = noTopicsToDisplay;
    this.noTopicsToDisplayEnd = noTopicsToDisplayEnd;
    this.noTopicsToDisplayMiddle = noTopicsToDisplayMiddle;
    this.noTopicsToDisplayStart = noTopicsToDisplayStart;
    this.universalToolbar = universalToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavouritesNotesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null breaks out with id set to that view's id, and the
    // views after it are never looked up.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.favourites_notes_list;
      RecyclerView favouritesNotesList = rootView.findViewById(id);
      if (favouritesNotesList == null) {
        break missingId;
      }

      id = R.id.no_topics_to_display;
      TextView noTopicsToDisplay = rootView.findViewById(id);
      if (noTopicsToDisplay == null) {
        break missingId;
      }

      id = R.id.no_topics_to_display_end;
      TextView noTopicsToDisplayEnd = rootView.findViewById(id);
      if (noTopicsToDisplayEnd == null) {
        break missingId;
      }

      id = R.id.no_topics_to_display_middle;
      TextView noTopicsToDisplayMiddle = rootView.findViewById(id);
      if (noTopicsToDisplayMiddle == null) {
        break missingId;
      }

      id = R.id.no_topics_to_display_start;
      TextView noTopicsToDisplayStart = rootView.findViewById(id);
      if (noTopicsToDisplayStart == null) {
        break missingId;
      }

      id = R.id.universal_toolbar;
      // The included toolbar is fetched as a plain View and null-checked here, so its own id is
      // reported if it is absent. Only then is it passed to ToolbarBinding.bind, and anything that
      // bind throws leaves this method without building an instance.
      View universalToolbar = rootView.findViewById(id);
      if (universalToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_universalToolbar = ToolbarBinding.bind(universalToolbar);

      return new FavouritesNotesBinding((ConstraintLayout) rootView, bottomNavigation,
          favouritesNotesList, noTopicsToDisplay, noTopicsToDisplayEnd, noTopicsToDisplayMiddle,
          noTopicsToDisplayStart, binding_universalToolbar);
    }
    // For example, if favourites_notes_list is absent, id holds R.id.favourites_notes_list and the
    // message ends with that id's resource name, of the form package:id/favourites_notes_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FavouritesNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root is only sized against the parent here; addView attaches it
    // when asked, which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_favourites_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
