/*
 * Binds a view tree whose root is a ConstraintLayout holding a card container and six image
 * buttons for a menu bar. There is no inflate method here, so an instance comes only from bind
 * applied to a tree created elsewhere. bind casts the root first, then looks up each child by id
 * in a fixed order, and throws naming the first one absent. The root is exposed twice, through
 * getRoot and through the public menuBarLayout field, both referring to the same object.
 */
package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class MenuBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. Both come from the root passed to bind and are not a separate child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout menuBarLayout;

  @NonNull
  public final CardView elasticMenuCardContainer;

  @NonNull
  public final ImageButton elasticMenuLauncher;

  @NonNull
  public final ImageButton fontMinusMenuIcon;

  @NonNull
  public final ImageButton fontPlusMenuIcon;

  @NonNull
  public final ImageButton notesMenuIcon;

  @NonNull
  public final ImageButton searchMenuIcon;

  @NonNull
  public final ImageButton voiceNotesMenuIcon;

  /**
   * Nine positional parameters, six of them ImageButtons, so swapping two launcher or icon
   * arguments compiles but binds the wrong buttons. Keep the order matching the call in bind.
   */
  private MenuBarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout menuBarLayout,
      @NonNull CardView elasticMenuCardContainer, @NonNull ImageButton elasticMenuLauncher,
      @NonNull ImageButton fontMinusMenuIcon, @NonNull ImageButton fontPlusMenuIcon,
      @NonNull ImageButton notesMenuIcon, @NonNull ImageButton searchMenuIcon,
      @NonNull ImageButton voiceNotesMenuIcon) {
    this.rootView = rootView;
    this.menuBarLayout = menuBarLayout;
    this.elasticMenuCardContainer = elasticMenuCardContainer;
    this.elasticMenuLauncher = elasticMenuLauncher;
    this.fontMinusMenuIcon = fontMinusMenuIcon;
    this.fontPlusMenuIcon = fontPlusMenuIcon;
    this.notesMenuIcon = notesMenuIcon;
    this.searchMenuIcon = searchMenuIcon;
    this.voiceNotesMenuIcon = voiceNotesMenuIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The given root must be a ConstraintLayout, since it is cast before any child is searched.
   */
  @NonNull
  public static MenuBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup. A root of the wrong type therefore fails with
      // ClassCastException before a missing child could be reported, and no id is assigned to id
      // for it.
      ConstraintLayout menuBarLayout = (ConstraintLayout) rootView;

      // From here on, id always names the last lookup, so a break reports the first of the six
      // buttons or the card that is absent.
      id = R.id.elasticMenuCardContainer;
      CardView elasticMenuCardContainer = (CardView) rootView.findViewById(id);
      if (elasticMenuCardContainer == null) {
        break missingId;
      }

      id = R.id.elasticMenuLauncher;
      ImageButton elasticMenuLauncher = (ImageButton) rootView.findViewById(id);
      if (elasticMenuLauncher == null) {
        break missingId;
      }

      id = R.id.fontMinusMenuIcon;
      ImageButton fontMinusMenuIcon = (ImageButton) rootView.findViewById(id);
      if (fontMinusMenuIcon == null) {
        break missingId;
      }

      id = R.id.fontPlusMenuIcon;
      ImageButton fontPlusMenuIcon = (ImageButton) rootView.findViewById(id);
      if (fontPlusMenuIcon == null) {
        break missingId;
      }

      id = R.id.notesMenuIcon;
      ImageButton notesMenuIcon = (ImageButton) rootView.findViewById(id);
      if (notesMenuIcon == null) {
        break missingId;
      }

      id = R.id.searchMenuIcon;
      ImageButton searchMenuIcon = (ImageButton) rootView.findViewById(id);
      if (searchMenuIcon == null) {
        break missingId;
      }

      id = R.id.voiceNotesMenuIcon;
      ImageButton voiceNotesMenuIcon = (ImageButton) rootView.findViewById(id);
      if (voiceNotesMenuIcon == null) {
        break missingId;
      }

      // rootView is cast again for the rootView parameter. Both constructor arguments therefore
      // end up as the same object as menuBarLayout.
      return new MenuBarBinding((ConstraintLayout) rootView, menuBarLayout, elasticMenuCardContainer,
          elasticMenuLauncher, fontMinusMenuIcon, fontPlusMenuIcon, notesMenuIcon, searchMenuIcon,
          voiceNotesMenuIcon);
    }
    // id is always assigned before any break, so getResourceName receives a real id from the
    // lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
