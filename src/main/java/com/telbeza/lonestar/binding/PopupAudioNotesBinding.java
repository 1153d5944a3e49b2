/*
 * Gives typed access to the children of the popup_audio_notes layout. inflate builds the view tree
 * and passes its root to bind, which finds eight child views by ID, throws if any is absent, and
 * otherwise wraps them with the root card in one immutable instance. Callers then use the public
 * final fields and getRoot instead of repeated lookups.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.telbeza.Lonestar.hlthassm.R;

/**
 * The constructor is private, so instances come only from bind or inflate, and no field changes
 * after construction.
 */
public final class PopupAudioNotesBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final ImageButton btnClose;

    @NonNull
    public final ImageButton btnDelete;

    @NonNull
    public final ImageButton btnPlay;

    @NonNull
    public final ImageButton btnRecord;

    @NonNull
    public final ImageButton btnSave;

    @NonNull
    public final TextView tvNoteHeading;

    @NonNull
    public final TextView txtTime;

    @NonNull
    public final View view;

    private PopupAudioNotesBinding(@NonNull final CardView rootView, @NonNull final ImageButton btnClose,
                                   @NonNull final ImageButton btnDelete, @NonNull final ImageButton btnPlay, @NonNull final ImageButton btnRecord,
                                   @NonNull final ImageButton btnSave, @NonNull final TextView tvNoteHeading,
                                   @NonNull final TextView txtTime, @NonNull final View view) {
        this.root = rootView;
        this.btnClose = btnClose;
        this.btnDelete = btnDelete;
        this.btnPlay = btnPlay;
        this.btnRecord = btnRecord;
        this.btnSave = btnSave;
        this.tvNoteHeading = tvNoteHeading;
        this.txtTime = txtTime;
        this.view = view;
    }

    @NonNull
    public CardView getRoot() {
        return this.root;
    }

    /**
     * rootView must be the card at the top of this layout: the cast before the constructor call
     * throws ClassCastException otherwise, though only after all eight children are found.
     */
    @NonNull
    public static PopupAudioNotesBinding bind(@NonNull final View rootView) {
        // Looks up each required child in turn; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            // id is set before each lookup, so a null result drops through every enclosing if to
            // the throw carrying that ID; if btn_close and btn_delete resolve but btn_play does
            // not, id ends as R.id.btn_play.
            id = R.id.btn_close;
            final ImageButton btnClose = rootView.findViewById(R.id.btn_close);
            if (btnClose != null) {
                id = R.id.btn_delete;
                final ImageButton btnDelete = rootView.findViewById(R.id.btn_delete);
                if (btnDelete != null) {
                    id = R.id.btn_play;
                    final ImageButton btnPlay = rootView.findViewById(R.id.btn_play);
                    if (btnPlay != null) {
                        id = R.id.btn_record;
                        final ImageButton btnRecord = rootView.findViewById(R.id.btn_record);
                        if (btnRecord != null) {
                            id = R.id.btn_save;
                            final ImageButton btnSave = rootView.findViewById(R.id.btn_save);
                            if (btnSave != null) {
                                id = R.id.tv_note_heading;
                                final TextView tvNoteHeading = rootView.findViewById(R.id.tv_note_heading);
                                if (tvNoteHeading != null) {
                                    id = R.id.txt_time;
                                    final TextView txtTime = rootView.findViewById(R.id.txt_time);
                                    if (txtTime != null) {
                                        id = R.id.view;
                                        final View view = rootView.findViewById(R.id.view);
                                        if (view != null) {
                                            return new PopupAudioNotesBinding((CardView) rootView, btnClose, btnDelete, btnPlay,
                                                    btnRecord, btnSave, tvNoteHeading, txtTime, view);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the package:type/entry form of the ID, so the message ends in, for
        // example, id/btn_play.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The inflater always gets false, so parent only supplies layout parameters; the root is added
     * by hand when attachToParent is true, and then parent must not be null.
     */
    @NonNull
    public static PopupAudioNotesBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.popup_audio_notes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a missing child throws while the root already sits in
        // parent.
        return bind(root);
    }
}
