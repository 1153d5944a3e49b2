/*
 * Gives typed access to the close button, the do-not-show text view, the toolbar and the body
 * WebView of the popup_splash layout. inflate builds the tree and hands its root to bind. bind
 * finds the four children by ID in order and throws naming the first missing one; otherwise it
 * wraps them with the CardView root.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.hlthassm.R;

public final class PopupSplashBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView doNotShowButton;

    @NonNull
    public final ConstraintLayout toolbar;

    /**
     * Its ID is tv_body, but the view found there is assigned as a WebView, so it must be one.
     */
    @NonNull
    public final WebView bodyWebView;

    private PopupSplashBinding(@NonNull final CardView rootView, @NonNull final ImageButton closeButton,
                               @NonNull final TextView doNotShowButton, @NonNull final ConstraintLayout toolbar,
                               @NonNull final WebView bodyWebView) {
        this.root = rootView;
        this.closeButton = closeButton;
        this.doNotShowButton = doNotShowButton;
        this.toolbar = toolbar;
        this.bodyWebView = bodyWebView;
    }

    @NonNull
    public CardView getRoot() {
        return this.root;
    }

    /**
     * rootView must be a CardView, checked by the cast only after all four lookups succeed; if
     * popup_toolbar is missing, id is R.id.popup_toolbar at the throw and tv_body is never looked
     * up.
     */
    @NonNull
    public static PopupSplashBinding bind(@NonNull final View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            id = R.id.btn_close;
            final ImageButton closeButton = rootView.findViewById(R.id.btn_close);
            if (closeButton != null) {
                id = R.id.btn_donotshow;
                final TextView doNotShowButton = rootView.findViewById(R.id.btn_donotshow);
                if (doNotShowButton != null) {
                    id = R.id.popup_toolbar;
                    final ConstraintLayout toolbar = rootView.findViewById(R.id.popup_toolbar);
                    if (toolbar != null) {
                        id = R.id.tv_body;
                        final WebView bodyWebView = rootView.findViewById(R.id.tv_body);
                        if (bodyWebView != null) {
                            return new PopupSplashBinding((CardView) rootView, closeButton, doNotShowButton, toolbar,
                                    bodyWebView);
                        }
                    }
                }
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent only supplies layout parameters to the inflater; the root is added by addView when
     * attachToParent is true, which requires a non-null parent.
     */
    @NonNull
    public static PopupSplashBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.popup_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
