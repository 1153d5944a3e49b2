/*
 * Binds the home-screen layout to typed view references: a drawer, a fragment container, two
 * ArcLayout containers with their image and layout companions, and several image tiles. inflate
 * creates the layout and passes its root to bind. bind checks nineteen required views in
 * alphabetical order of ID name and throws a NullPointerException naming the first ID not found.
 * The resulting object only holds references and adds no behaviour of its own.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.hlthassm.R;
import com.ogaclejapan.arclayout.ArcLayout;

/**
 * Fields mirror the layout one to one, so adding a view means adding a field, a constructor
 * argument and a lookup in bind.
 */
public final class HomeBinding {
  /**
   * Private; it is reached through getRoot, which types it as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView aboutGalaxyImage;

  @NonNull
  public final ImageView buzzImage;

  /**
   * The DrawerLayout is a child of the RelativeLayout root, not the root itself, so it is looked
   * up like any other view.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView flashDriveImage;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * ArcLayout comes from the arclayout library; the view in the layout must be of that class or
   * the cast in bind fails.
   */
  @NonNull
  public final ArcLayout galaxyArcLayout;

  @NonNull
  public final ImageView galaxyFabImage;

  @NonNull
  public final RelativeLayout galaxyMenuLayout;

  @NonNull
  public final ImageView nclexImage;

  /**
   * Typed as NavigationView; the drawer container itself is drawerLayout.
   */
  @NonNull
  public final NavigationView settingsDrawerLayout;

  @NonNull
  public final ImageView settingsGalaxyImage;

  @NonNull
  public final RelativeLayout sideMenuLayout;

  @NonNull
  public final ImageView smlLibraryImage;

  @NonNull
  public final ImageView strackImage;

  @NonNull
  public final ImageView userProfileImage;

  @NonNull
  public final ArcLayout userSettingArcLayout;

  @NonNull
  public final ImageView userSettingFabImage;

  @NonNull
  public final RelativeLayout userSettingMenuLayout;

  @NonNull
  public final ImageView usmleImage;

  /**
   * Private; bind supplies every argument only after its null checks pass.
   */
  private HomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView aboutGalaxyImage,
      @NonNull ImageView buzzImage, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView flashDriveImage, @NonNull FrameLayout fragmentContainer,
      @NonNull ArcLayout galaxyArcLayout, @NonNull ImageView galaxyFabImage,
      @NonNull RelativeLayout galaxyMenuLayout, @NonNull ImageView nclexImage,
      @NonNull NavigationView settingsDrawerLayout, @NonNull ImageView settingsGalaxyImage,
      @NonNull RelativeLayout sideMenuLayout, @NonNull ImageView smlLibraryImage,
      @NonNull ImageView strackImage, @NonNull ImageView userProfileImage,
      @NonNull ArcLayout userSettingArcLayout, @NonNull ImageView userSettingFabImage,
      @NonNull RelativeLayout userSettingMenuLayout, @NonNull ImageView usmleImage) {
    this.rootView = rootView;
    this.aboutGalaxyImage = aboutGalaxyImage;
    this.buzzImage = buzzImage;
    this.drawerLayout = drawerLayout;
    this.flashDriveImage = flashDriveImage;
    this.fragmentContainer = fragmentContainer;
    this.galaxyArcLayout = galaxyArcLayout;
    this.galaxyFabImage = galaxyFabImage;
    this.galaxyMenuLayout = galaxyMenuLayout;
    this.nclexImage = nclexImage;
    this.settingsDrawerLayout = settingsDrawerLayout;
    this.settingsGalaxyImage = settingsGalaxyImage;
    this.sideMenuLayout = sideMenuLayout;
    this.smlLibraryImage = smlLibraryImage;
    this.strackImage = strackImage;
    this.userProfileImage = userProfileImage;
    this.userSettingArcLayout = userSettingArcLayout;
    this.userSettingFabImage = userSettingFabImage;
    this.userSettingMenuLayout = userSettingMenuLayout;
    this.usmleImage = usmleImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root, which bind and its
    // RelativeLayout cast need.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Tracks the ID being checked, so the error message after a break names it.
    int id;
    // When several views are missing, only the first in this order is reported. For example, with
    // both buzz and usmle absent the message names buzz.
    missingId: {
      id = R.id.about_galaxy;
      ImageView aboutGalaxyImage = (ImageView) rootView.findViewById(id);
      if (aboutGalaxyImage == null) {
        break missingId;
      }

      id = R.id.buzz;
      ImageView buzzImage = (ImageView) rootView.findViewById(id);
      if (buzzImage == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = (DrawerLayout) rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.flash_drive;
      ImageView flashDriveImage = (ImageView) rootView.findViewById(id);
      if (flashDriveImage == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Cast to the library ArcLayout; a view of another class with this ID throws
      // ClassCastException rather than the missing-view error.
      id = R.id.galaxy_arc_layout;
      ArcLayout galaxyArcLayout = (ArcLayout) rootView.findViewById(id);
      if (galaxyArcLayout == null) {
        break missingId;
      }

      id = R.id.galaxy_fab;
      ImageView galaxyFabImage = (ImageView) rootView.findViewById(id);
      if (galaxyFabImage == null) {
        break missingId;
      }

      id = R.id.galaxy_menu_layout;
      RelativeLayout galaxyMenuLayout = (RelativeLayout) rootView.findViewById(id);
      if (galaxyMenuLayout == null) {
        break missingId;
      }

      id = R.id.nclex;
      ImageView nclexImage = (ImageView) rootView.findViewById(id);
      if (nclexImage == null) {
        break missingId;
      }

      // Held as NavigationView, so a plain layout under this ID would fail the cast.
      id = R.id.settings_drawer_layout;
      NavigationView settingsDrawerLayout = (NavigationView) rootView.findViewById(id);
      if (settingsDrawerLayout == null) {
        break missingId;
      }

      id = R.id.settings_galaxy;
      ImageView settingsGalaxyImage = (ImageView) rootView.findViewById(id);
      if (settingsGalaxyImage == null) {
        break missingId;
      }

      id = R.id.side_menu_layout;
      RelativeLayout sideMenuLayout = (RelativeLayout) rootView.findViewById(id);
      if (sideMenuLayout == null) {
        break missingId;
      }

      id = R.id.sml_library;
      ImageView smlLibraryImage = (ImageView) rootView.findViewById(id);
      if (smlLibraryImage == null) {
        break missingId;
      }

      id = R.id.strack;
      ImageView strackImage = (ImageView) rootView.findViewById(id);
      if (strackImage == null) {
        break missingId;
      }

      id = R.id.user_profile;
      ImageView userProfileImage = (ImageView) rootView.findViewById(id);
      if (userProfileImage == null) {
        break missingId;
      }

      id = R.id.user_setting_arc_layout;
      ArcLayout userSettingArcLayout = (ArcLayout) rootView.findViewById(id);
      if (userSettingArcLayout == null) {
        break missingId;
      }

      id = R.id.user_setting_fab;
      ImageView userSettingFabImage = (ImageView) rootView.findViewById(id);
      if (userSettingFabImage == null) {
        break missingId;
      }

      id = R.id.user_setting_menu_layout;
      RelativeLayout userSettingMenuLayout = (RelativeLayout) rootView.findViewById(id);
      if (userSettingMenuLayout == null) {
        break missingId;
      }

      id = R.id.usmle;
      ImageView usmleImage = (ImageView) rootView.findViewById(id);
      if (usmleImage == null) {
        break missingId;
      }

      // Casting the root requires the layout's top-level view to be a RelativeLayout.
      return new HomeBinding((RelativeLayout) rootView, aboutGalaxyImage, buzzImage, drawerLayout,
          flashDriveImage, fragmentContainer, galaxyArcLayout, galaxyFabImage, galaxyMenuLayout,
          nclexImage, settingsDrawerLayout, settingsGalaxyImage, sideMenuLayout, smlLibraryImage,
          strackImage, userProfileImage, userSettingArcLayout, userSettingFabImage,
          userSettingMenuLayout, usmleImage);
    }
    // Reached only after a break, so id always refers to a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
