/*
 * Gives typed access to the children of the popup_notes layout, with a LinearLayout root. inflate
 * builds the tree and passes its root to bind, which finds seven child views by ID, throws naming
 * the first absent one, and otherwise wraps them in one immutable instance. Several of its IDs,
 * such as btn_close, btn_save and tv_note_heading, are also looked up by the audio-notes binding,
 * each within its own tree.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.hlthassm.R;

public final class PopupNotesBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageButton deleteButton;

    @NonNull
    public final ImageButton fullscreenButton;

    @NonNull
    public final ImageButton saveButton;

    @NonNull
    public final TextView noteHeadingText;

    /**
     * Found under tv_notes_date but typed as EditText, so the view with that ID must be an
     * EditText or a subclass.
     */
    @NonNull
    public final EditText notesDateText;

    @NonNull
    public final View view;

    private PopupNotesBinding(@NonNull final LinearLayout rootView, @NonNull final ImageButton closeButton,
                              @NonNull final ImageButton deleteButton, @NonNull final ImageButton fullscreenButton,
                              @NonNull final ImageButton saveButton, @NonNull final TextView noteHeadingText,
                              @NonNull final EditText notesDateText, @NonNull final View view) {
        this.root = rootView;
        this.closeButton = closeButton;
        this.deleteButton = deleteButton;
        this.fullscreenButton = fullscreenButton;
        this.saveButton = saveButton;
        this.noteHeadingText = noteHeadingText;
        this.notesDateText = notesDateText;
        this.view = view;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    /**
     * rootView must be a LinearLayout; the cast throws ClassCastException otherwise, after all
     * seven children have been found.
     */
    @NonNull
    public static PopupNotesBinding bind(@NonNull final View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            // id is updated before each lookup, so the throw below always reports the view that
            // came back null; if only btn_fullscreen is missing, the chain stops after btn_delete
            // resolves and id is R.id.btn_fullscreen.
            id = R.id.btn_close;
            final ImageButton closeButton = rootView.findViewById(R.id.btn_close);
            if (closeButton != null) {
                id = R.id.btn_delete;
                final ImageButton deleteButton = rootView.findViewById(R.id.btn_delete);
                if (deleteButton != null) {
                    id = R.id.btn_fullscreen;
                    final ImageButton fullscreenButton = rootView.findViewById(R.id.btn_fullscreen);
                    if (fullscreenButton != null) {
                        id = R.id.btn_save;
                        final ImageButton saveButton = rootView.findViewById(R.id.btn_save);
                        if (saveButton != null) {
                            id = R.id.tv_note_heading;
                            final TextView noteHeadingText = rootView.findViewById(R.id.tv_note_heading);
                            if (noteHeadingText != null) {
                                id = R.id.tv_notes_date;
                                final EditText notesDateText = rootView.findViewById(R.id.tv_notes_date);
                                if (notesDateText != null) {
                                    id = R.id.view;
                                    final View view = rootView.findViewById(R.id.view);
                                    if (view != null) {
                                        return new PopupNotesBinding((LinearLayout) rootView, closeButton, deleteButton,
                                                fullscreenButton, saveButton, noteHeadingText, notesDateText, view);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its readable name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching so parent only shapes layout parameters, then adds the root
     * itself when attachToParent is true; in that case parent must be non-null.
     */
    @NonNull
    public static PopupNotesBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.popup_notes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional addView, so a missing child throws with the root already in
        // parent.
        return bind(root);
    }
}
