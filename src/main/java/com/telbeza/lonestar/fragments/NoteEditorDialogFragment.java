package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.PopupNotesBinding;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;

/**
 * Popup Fragment class, shows the text note editor of a topic to the user.
 * Argument "notes_title": the topic title. The note is kept as a text file in the notes folder,
 * named after the title with ':' written as '_'. When the note is deleted, the target fragment
 * gets onActivityResult with "notes_action" = "action_deleted".
 */
public class NoteEditorDialogFragment extends DialogFragment {

    private PopupNotesBinding binding;

    private final String logTag = this.getClass().getSimpleName();
    private String notesTitle;
    private String notesFilePath;
    /**
     * Toggled by the fullscreen button; applyWindowSize reads it.
     */
    private boolean isFullscreen = false;

    private Context appContext;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // a touch outside the editor must not lose the typed text
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PopupNotesBinding.inflate(inflater, container, false);
        // Application context, used for file access and for the toasts shown as the dialog is
        // dismissed.
        appContext = this.getActivity().getApplicationContext();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            notesTitle = bundle.getString("notes_title");
        }
        // A missing argument leaves the title empty rather than null, since it goes into the file
        // name and the heading.
        if (notesTitle == null) {
            notesTitle = "";
        }

        loadNote();

        setupListeners();

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied each time the dialog starts, so the chosen full-screen or wrapped height is
        // kept.
        applyWindowSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }

    /**
     * Finds the note file of this topic and shows its text and the date it was saved.
     */
    private void loadNote() {
        String productUUID = this.getActivity().getResources().getString(R.string.productUUID);
        final String notesPath = StoragePaths.getNotesPath(appContext, productUUID);
        // Creates the notes folder on first use so that saving can open the file.
        if (!new File(notesPath).exists()) {
            StoragePaths.createDirectories(appContext, productUUID);
        }
        // One file per title: the same title always opens the same note.
        notesFilePath = StoragePaths.getNoteFilePath(appContext, productUUID, notesTitle, ".txt");

        File file = new File(notesFilePath);
        if (file.exists()) {
            try {
                String text = FileHelper.readFile(appContext, notesFilePath);
                binding.notesDateText.setText(text);
                // The cursor goes to the end of the loaded text so typing continues the note.
                binding.notesDateText.setSelection(binding.notesDateText.getText().length());
            } catch (IOException ioe) {
                Log.e(logTag, ioe.toString());
            }
            // The file's modification time is the saved date that is shown.
            showHeading(file.lastModified());
            binding.deleteButton.setEnabled(true);
        } else {
            showHeading(0);
            // Nothing to delete until the note has been saved once.
            binding.deleteButton.setEnabled(false);
        }
    }

    /**
     * Shows the topic title, and under it the date the note was saved (0: not saved yet).
     */
    private void showHeading(long savedAt) {
        // 0, like any value not above 0, means never saved, and only the title is shown.
        if (savedAt > 0) {
            // Medium date with short time, in the device locale.
            String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(savedAt));
            binding.noteHeadingText.setText(notesTitle + "\n"
                    + String.format(this.getActivity().getResources().getString(R.string.notes_last_saved), date));
        } else {
            binding.noteHeadingText.setText(notesTitle);
        }
    }

    private void applyWindowSize() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void onSaveClicked(View view) {
        String text = binding.notesDateText.getText().toString();
        // A blank note is refused, not saved; a note is removed only through the delete button.
        if (text.trim().isEmpty()) {
            binding.notesDateText.setError(this.getActivity().getResources().getString(R.string.notes_empty));
            return;
        }
        // Overwrites the whole file in UTF-8; the writer is closed even when writing fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(notesFilePath), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException ioe) {
            Log.e(logTag, ioe.toString());
            Toast.makeText(appContext, this.getActivity().getResources().getString(R.string.notes_save_failed),
                    Toast.LENGTH_SHORT).show();
            // The dialog stays open after a failed save so the text is not lost.
            return;
        }
        Toast.makeText(appContext, this.getActivity().getResources().getString(R.string.notes_saved),
                Toast.LENGTH_SHORT).show();
        // Dismissed only after a successful write.
        dismiss();
    }

    private void onDeleteClicked(View view) {
        FileHelper.deleteFile(notesFilePath);
        Toast.makeText(appContext, this.getActivity().getResources().getString(R.string.notes_deleted),
                Toast.LENGTH_SHORT).show();

        /* tell the topic that its note is gone, so it can drop the note's highlight */
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra("notes_action", "action_deleted");
            // Called directly, not through the framework, with the request code the target set.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        dismiss();
    }

    private void onFullscreenClicked(View view) {
        // Each tap switches between full screen and wrapped height.
        isFullscreen = !isFullscreen;
        applyWindowSize();
    }

    private void setupListeners() {
        // Save button click listener
        binding.saveButton.setOnClickListener(v -> onSaveClicked(v));

        // Delete button click listener
        binding.deleteButton.setOnClickListener(v -> onDeleteClicked(v));

        // Full screen button click listener
        binding.fullscreenButton.setOnClickListener(v -> onFullscreenClicked(v));

        // Close button click listener
        binding.closeButton.setOnClickListener(v -> dismiss());
    }
}
