/*
 * Binds the about-screen layout to typed view references. inflate creates the layout and hands its
 * root to bind. bind looks up fifteen required child views in a fixed order; the first one absent
 * stops the lookup and raises a NullPointerException naming its resource. On success the instance
 * holds the root and every view, so callers use its fields instead of repeated findViewById calls.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

/**
 * Instances exist only through bind, so every public field is non-null once the object is
 * constructed.
 */
public final class AboutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView aboutView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RelativeLayout defaultAboutLayout;

  @NonNull
  public final ImageView titleLogo;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView titleInnerCircle;

  @NonNull
  public final RelativeLayout titleLogoLayout;

  @NonNull
  public final ImageView titleOuterCircle;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView publisherEditorText;

  @NonNull
  public final TextView skyscapeText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView viewLicenseText;

  @NonNull
  public final TextView waiverText;

  /**
   * Private; bind is the only path that creates an instance, and it checks every argument first.
   */
  private AboutBinding(@NonNull LinearLayout rootView, @NonNull WebView aboutView,
      @NonNull ImageView closeButton, @NonNull RelativeLayout defaultAboutLayout,
      @NonNull ImageView titleLogo, @NonNull RelativeLayout headerLayout,
      @NonNull ImageView titleInnerCircle, @NonNull RelativeLayout titleLogoLayout,
      @NonNull ImageView titleOuterCircle, @NonNull TextView appNameText,
      @NonNull TextView copyrightText, @NonNull TextView publisherEditorText,
      @NonNull TextView skyscapeText, @NonNull TextView versionText,
      @NonNull TextView viewLicenseText, @NonNull TextView waiverText) {
    this.rootView = rootView;
    this.aboutView = aboutView;
    this.closeButton = closeButton;
    this.defaultAboutLayout = defaultAboutLayout;
    this.titleLogo = titleLogo;
    this.headerLayout = headerLayout;
    this.titleInnerCircle = titleInnerCircle;
    this.titleLogoLayout = titleLogoLayout;
    this.titleOuterCircle = titleOuterCircle;
    this.appNameText = appNameText;
    this.copyrightText = copyrightText;
    this.publisherEditorText = publisherEditorText;
    this.skyscapeText = skyscapeText;
    this.versionText = versionText;
    this.viewLicenseText = viewLicenseText;
    this.waiverText = waiverText;
  }

  /**
   * Returns the root passed to bind; this is the view to set as activity content or add to a
   * parent.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and does not attach, leaving the caller to add getRoot() to a
   * hierarchy.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because parent.addView is
   * called on it.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the parent can still supply layout params, and the call returns the
    // layout's own root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // Attaching after inflation means bind receives the layout root in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it names the view that was missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below without
    // nested ifs.
    missingId: {
      id = R.id.about_view;
      WebView aboutView = (WebView) rootView.findViewById(id);
      if (aboutView == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView closeButton = (ImageView) rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.default_about_layout;
      RelativeLayout defaultAboutLayout = (RelativeLayout) rootView.findViewById(id);
      if (defaultAboutLayout == null) {
        break missingId;
      }

      id = R.id.img_title_logo;
      ImageView titleLogo = (ImageView) rootView.findViewById(id);
      if (titleLogo == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.title_logo_inner_circle;
      ImageView titleInnerCircle = (ImageView) rootView.findViewById(id);
      if (titleInnerCircle == null) {
        break missingId;
      }

      id = R.id.title_logo_layout;
      RelativeLayout titleLogoLayout = (RelativeLayout) rootView.findViewById(id);
      if (titleLogoLayout == null) {
        break missingId;
      }

      id = R.id.title_logo_outer_circle;
      ImageView titleOuterCircle = (ImageView) rootView.findViewById(id);
      if (titleOuterCircle == null) {
        break missingId;
      }

      id = R.id.txt_app_name;
      TextView appNameText = (TextView) rootView.findViewById(id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.txt_copyright;
      TextView copyrightText = (TextView) rootView.findViewById(id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.txt_publisher_editor;
      TextView publisherEditorText = (TextView) rootView.findViewById(id);
      if (publisherEditorText == null) {
        break missingId;
      }

      id = R.id.txt_skyscape;
      TextView skyscapeText = (TextView) rootView.findViewById(id);
      if (skyscapeText == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView versionText = (TextView) rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.txt_view_license;
      TextView viewLicenseText = (TextView) rootView.findViewById(id);
      if (viewLicenseText == null) {
        break missingId;
      }

      id = R.id.txt_waiver_information;
      TextView waiverText = (TextView) rootView.findViewById(id);
      if (waiverText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AboutBinding((LinearLayout) rootView, aboutView, closeButton, defaultAboutLayout,
          titleLogo, headerLayout, titleInnerCircle, titleLogoLayout, titleOuterCircle,
          appNameText, copyrightText, publisherEditorText, skyscapeText, versionText,
          viewLicenseText, waiverText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name for the message, for example "<package>:id/btn_close" when the close button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
