/*
 * Gives typed access to the list and text view of the popup_index layout. inflate builds the tree
 * and hands its root to bind, which finds both children by ID and throws naming the first one
 * missing; the result keeps them with the RelativeLayout root.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class PopupIndexBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ListView indexList;

    @NonNull
    public final TextView indexEntryText;

    private PopupIndexBinding(@NonNull final RelativeLayout rootView, @NonNull final ListView indexList,
                              @NonNull final TextView indexEntryText) {
        this.root = rootView;
        this.indexList = indexList;
        this.indexEntryText = indexEntryText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    /**
     * rootView must be a RelativeLayout, since the cast at construction throws otherwise; if
     * list_index_entry is missing, id still holds its ID and the text view is never looked up.
     */
    @NonNull
    public static PopupIndexBinding bind(@NonNull final View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            id = R.id.list_index_entry;
            final ListView indexList = rootView.findViewById(R.id.list_index_entry);
            if (indexList != null) {
                id = R.id.txt_index_entry;
                final TextView indexEntryText = rootView.findViewById(R.id.txt_index_entry);
                if (indexEntryText != null) {
                    return new PopupIndexBinding((RelativeLayout) rootView, indexList, indexEntryText);
                }
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes no parent and false, so the returned root is attached nowhere and the caller must add
     * it.
     */
    @NonNull
    public static PopupIndexBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true parent is dereferenced, so it must not be null.
     */
    @NonNull
    public static PopupIndexBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.popup_index, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
