/*
 * Binds the home screen: three cards, a logo, an indices RecyclerView with its label, two download
 * progress bars, three TextViews, plus nested bindings for the top toolbar and the bottom bar.
 * bind looks up required views in a fixed order and throws on the first absent one. Three
 * containers are fetched without a check and may be null. The two included bars are found as plain
 * views and wrapped at once by HomeToolbarBinding.bind and BottomToolbarBinding.bind, whose own
 * checks run in the middle of this sequence. inflate creates the layout and delegates to bind.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.telbeza.Lonestar.hlthassm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class HomeScreenBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialCardView favouritesNotesCard;

  @NonNull
  public final MaterialCardView historyCard;

  /**
   * Both toolbar fields hold nested binding objects, not views; their children are reached through
   * those bindings' public fields.
   */
  @NonNull
  public final BottomToolbarBinding homeBottombar;

  @NonNull
  public final HomeToolbarBinding homeToolbar;

  @NonNull
  public final CircleImageView imgTitleLogo;

  @NonNull
  public final LinearLayout indexes;

  @NonNull
  public final RecyclerView indicesList;

  @NonNull
  public final TextView indicesListLabel;

  /**
   * These three fields are the only nullable ones. Callers must null-check linearLayout,
   * popupContainer and popupContainerAlt before use, since bind stores whatever findViewById
   * returned.
   */
  @Nullable
  public final LinearLayout linearLayout;

  @Nullable
  public final RelativeLayout popupContainer;

  @Nullable
  public final RelativeLayout popupContainerAlt;

  @NonNull
  public final ProgressBar progressBarDownload;

  @NonNull
  public final ProgressBar progressBarDownloadBackground;

  @NonNull
  public final TextView txtAppName;

  @NonNull
  public final TextView txtDownloaded;

  @NonNull
  public final TextView txtEditor;

  private HomeScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull MaterialCardView favouritesNotesCard,
      @NonNull MaterialCardView historyCard, @NonNull BottomToolbarBinding homeBottombar,
      @NonNull HomeToolbarBinding homeToolbar, @NonNull CircleImageView imgTitleLogo,
      @NonNull LinearLayout indexes, @NonNull RecyclerView indicesList,
      @NonNull TextView indicesListLabel, @Nullable LinearLayout linearLayout,
      @Nullable RelativeLayout popupContainer, @Nullable RelativeLayout popupContainerAlt,
      @NonNull ProgressBar progressBarDownload,
      @NonNull ProgressBar progressBarDownloadBackground, @NonNull TextView txtAppName,
      @NonNull TextView txtDownloaded, @NonNull TextView txtEditor) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.favouritesNotesCard = favouritesNotesCard;
    this.historyCard = historyCard;
    this.homeBottombar = homeBottombar;
    this.homeToolbar = homeToolbar;
    this.imgTitleLogo = imgTitleLogo;
    this.indexes = indexes;
    this.indicesList = indicesList;
    this.indicesListLabel = indicesListLabel;
    this.linearLayout = linearLayout;
    this.popupContainer = popupContainer;
    this.popupContainerAlt = popupContainerAlt;
    this.progressBarDownload = progressBarDownload;
    this.progressBarDownloadBackground = progressBarDownloadBackground;
    this.txtAppName = txtAppName;
    this.txtDownloaded = txtDownloaded;
    this.txtEditor = txtEditor;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.favourites_notes_card;
      MaterialCardView favouritesNotesCard = rootView.findViewById(id);
      if (favouritesNotesCard == null) {
        break missingId;
      }

      id = R.id.history_card;
      MaterialCardView historyCard = rootView.findViewById(id);
      if (historyCard == null) {
        break missingId;
      }

      // The bottom bar view is passed to BottomToolbarBinding.bind, which casts it to
      // CoordinatorLayout and needs its four children. A failure there propagates out of this
      // method before home_toolbar is examined.
      id = R.id.home_bottombar;
      View homeBottombar = rootView.findViewById(id);
      if (homeBottombar == null) {
        break missingId;
      }
      BottomToolbarBinding binding_homeBottombar = BottomToolbarBinding.bind(homeBottombar);

      // HomeToolbarBinding.bind casts this view to Toolbar and requires galaxy, imageView and
      // img_cart inside it, so those ids must be present under the included toolbar.
      id = R.id.home_toolbar;
      View homeToolbar = rootView.findViewById(id);
      if (homeToolbar == null) {
        break missingId;
      }
      HomeToolbarBinding binding_homeToolbar = HomeToolbarBinding.bind(homeToolbar);

      id = R.id.img_title_logo;
      CircleImageView imgTitleLogo = rootView.findViewById(id);
      if (imgTitleLogo == null) {
        break missingId;
      }

      id = R.id.indexes;
      LinearLayout indexes = rootView.findViewById(id);
      if (indexes == null) {
        break missingId;
      }

      id = R.id.indices_list;
      RecyclerView indicesList = rootView.findViewById(id);
      if (indicesList == null) {
        break missingId;
      }

      id = R.id.indiceslistlabel;
      TextView indicesListLabel = rootView.findViewById(id);
      if (indicesListLabel == null) {
        break missingId;
      }

      // These views are optional and may be absent from some layout variants
      LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);

      RelativeLayout popupContainer = rootView.findViewById(R.id.popup_container);

      // popupContainerAlt is found through the index_entry_popup_container id, not a
      // popup_container variant, so it is the same view other screens bind under that id.
      RelativeLayout popupContainerAlt = rootView.findViewById(R.id.index_entry_popup_container);

      // The optional lookups above never assign id, so on a break id always refers to a required
      // view. For example, a missing progressBar_download yields a message for that id even if
      // popup_container was also absent.
      id = R.id.progressBar_download;
      ProgressBar progressBarDownload = rootView.findViewById(id);
      if (progressBarDownload == null) {
        break missingId;
      }

      id = R.id.progressBar_download_background;
      ProgressBar progressBarDownloadBackground = rootView.findViewById(id);
      if (progressBarDownloadBackground == null) {
        break missingId;
      }

      id = R.id.txt_app_name;
      TextView txtAppName = rootView.findViewById(id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txt_downloaded;
      TextView txtDownloaded = rootView.findViewById(id);
      if (txtDownloaded == null) {
        break missingId;
      }

      id = R.id.txt_editor;
      TextView txtEditor = rootView.findViewById(id);
      if (txtEditor == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every required view and both nested
      // bindings have succeeded.
      return new HomeScreenBinding((ConstraintLayout) rootView, cardView, favouritesNotesCard,
          historyCard, binding_homeBottombar, binding_homeToolbar, imgTitleLogo, indexes,
          indicesList, indicesListLabel, linearLayout, popupContainer, popupContainerAlt,
          progressBarDownload, progressBarDownloadBackground, txtAppName, txtDownloaded, txtEditor);
    }
    // Converts the failing id into its resource name, for example one ending in id/txt_downloaded,
    // and raises it as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation. The root is added to it explicitly
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
