/*
 * Gives typed access to the eight children of the popup_info layout: an arrow container and image,
 * a title image and five text views. inflate creates the tree and passes its root to bind, which
 * resolves each child by ID in a fixed order and throws naming the first missing one. Otherwise
 * all eight are kept with the RelativeLayout root in one immutable instance.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

/**
 * Only bind can call the private constructor, so every instance holds non-null references for all
 * eight children.
 */
public final class PopupInfoBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final RelativeLayout arrowContainer;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final ImageView titleImage;

    @NonNull
    public final TextView appVersionText;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final TextView publisherText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView versionText;

    private PopupInfoBinding(@NonNull final RelativeLayout rootView, @NonNull final RelativeLayout arrowContainer,
                             @NonNull final ImageView arrowImage, @NonNull final ImageView titleImage,
                             @NonNull final TextView appVersionText, @NonNull final TextView authorText,
                             @NonNull final TextView publisherText, @NonNull final TextView titleText,
                             @NonNull final TextView versionText) {
        this.root = rootView;
        this.arrowContainer = arrowContainer;
        this.arrowImage = arrowImage;
        this.titleImage = titleImage;
        this.appVersionText = appVersionText;
        this.authorText = authorText;
        this.publisherText = publisherText;
        this.titleText = titleText;
        this.versionText = versionText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    /**
     * rootView must be a RelativeLayout; the cast runs only after all eight lookups succeed, so a
     * wrong root type with a missing child still reports the missing child first.
     */
    @NonNull
    public static PopupInfoBinding bind(@NonNull final View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            // Lookup order sets which ID is reported when several are missing: with both img_title
            // and txt_author absent, id is R.id.img_title when the chain stops, so only that one
            // is named.
            id = R.id.arrow_container;
            final RelativeLayout arrowContainer = rootView.findViewById(R.id.arrow_container);
            if (arrowContainer != null) {
                id = R.id.arrow_imageview;
                // Each result is assigned to its declared type, so a view found under this ID but
                // of another class throws ClassCastException instead of returning null.
                final ImageView arrowImage = rootView.findViewById(R.id.arrow_imageview);
                if (arrowImage != null) {
                    id = R.id.img_title;
                    final ImageView titleImage = rootView.findViewById(R.id.img_title);
                    if (titleImage != null) {
                        id = R.id.txt_appVersion;
                        final TextView appVersionText = rootView.findViewById(R.id.txt_appVersion);
                        if (appVersionText != null) {
                            id = R.id.txt_author;
                            final TextView authorText = rootView.findViewById(R.id.txt_author);
                            if (authorText != null) {
                                id = R.id.txt_publisher;
                                final TextView publisherText = rootView.findViewById(R.id.txt_publisher);
                                if (publisherText != null) {
                                    id = R.id.txt_title;
                                    final TextView titleText = rootView.findViewById(R.id.txt_title);
                                    if (titleText != null) {
                                        id = R.id.txt_version;
                                        final TextView versionText = rootView.findViewById(R.id.txt_version);
                                        if (versionText != null) {
                                            return new PopupInfoBinding((RelativeLayout) rootView, arrowContainer, arrowImage,
                                                    titleImage, appVersionText, authorText, publisherText, titleText, versionText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id then names that lookup, which
        // getResourceName turns into the readable resource name used in the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes no parent and false, so the root comes back unattached.
     */
    @NonNull
    public static PopupInfoBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * false goes to the inflater in every case and parent only provides layout parameters;
     * attaching is done separately by addView, which needs a non-null parent.
     */
    @NonNull
    public static PopupInfoBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.popup_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
