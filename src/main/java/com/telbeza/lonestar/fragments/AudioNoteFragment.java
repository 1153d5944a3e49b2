/*
 * Shows a dialog that lets the user record, play back and delete one audio note, stored as an .m4a
 * file named after the note title under the product's notes folder. onCreateView reads the title,
 * then loadRecording resolves the file path, prepares a player and sets the button states, and
 * setupListeners wires the buttons. The flags isRecording, isPlaying and isPaused and the single
 * timer field are shared by the click handlers, the timer tasks and the stop helpers; every start
 * creates a new Timer and every stop cancels it. Recording needs RECORD_AUDIO, which is checked on
 * creation and again on each record click. Closing or saving while recording stops the recorder
 * first and then asks whether to keep the file.
 */
package com.telbeza.lonestar.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.PopupAudioNotesBinding;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup Fragment class, shows the audio notes UI to the user.
 */
public class AudioNoteFragment extends DialogFragment {

    /**
     * View binding created in onCreateView and set to null in onDestroy; every button and label
     * update goes through it, so these calls only work while the view exists.
     */
    private PopupAudioNotesBinding binding;

    private final String logTag = this.getClass().getSimpleName();
    /**
     * One Timer serves both the recording clock and the playback clock. While one runs, the
     * other's button is disabled, so only one schedule uses this field at a time.
     */
    private Timer timer;
    /**
     * Set by loadRecording. The recorder writes to this path, the player reads from it, and
     * deleteRecordingFile removes it.
     */
    private String audioFilePath;
    /**
     * Comes from the "notes_title" argument and stays null when no arguments were given. It names
     * the audio file and fills the heading and the delete message.
     */
    private String notesTitle;
    /**
     * True from a successful recorder start until stopRecording. It selects start or stop on the
     * record button and whether the close and save buttons show a confirmation.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * Set when playback is paused. While it is set, the next play click resumes the same player
     * instead of rebuilding it from the file.
     */
    private boolean isPaused = false;

    /**
     * Application context used for Toasts and StoragePaths lookups.
     */
    private Context appContext;

    /**
     * Created in loadRecording and replaced on each fresh (non-resume) play; onPause, onDismiss
     * and onDestroy all call into it.
     */
    private MediaPlayer player;
    /**
     * A new instance is made for each recording and set to null after a clean stop.
     */
    private MediaRecorder recorder;
    /**
     * Wall-clock milliseconds at recording start; RecordTimerTask subtracts it from the current
     * time to show elapsed time.
     */
    private long recordStartTime;


    private void requestRecordPermission()
    {
        // Asks only when the permission is not yet granted. Request code 8 is the same code
        // onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[] { Manifest.permission.RECORD_AUDIO }, 8);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 8:
                // Only a denied first result closes the dialog. An empty result array, as from an
                // interrupted request, leaves it open.
                if (grantResults.length > 0 && grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED ){
                    // permission was not granted
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for the microphone as soon as the fragment is created, before any record click.
        requestRecordPermission();
        // Back press and outside touches do not close the dialog, so it closes only through the
        // dismiss calls in the button handlers.
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window content is set, which is why the title bar
        // is removed here on the freshly built dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PopupAudioNotesBinding.inflate(inflater, container, false);
        appContext = this.getActivity().getApplicationContext();


        // The title is read before loadRecording because the audio file path is built from it.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            notesTitle = bundle.getString("notes_title");
        }
        binding.tvNoteHeading.setText(notesTitle);

        // disable playback controls initially
        disablePlaybackControls();

        loadRecording();

        setupListeners();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player resources held since loadRecording or the last play click.
        player.release();
        binding = null;
    }

    /**
     * Loads the local path  & idnetifies if the existing audio record for this notes.
     * also identifies the duration of the audio record
     */
    private void loadRecording(){

        try {
            // The productUUID string resource selects which product's notes folder is used.
            String productUUID = this.getActivity().getResources().getString(R.string.productUUID);
            final  String notesPath = StoragePaths.getNotesPath(appContext, productUUID);
            // Creates the folders on first use so the recorder has a directory to write into.
            if(!new File(notesPath).exists()) {
                StoragePaths.createDirectories(appContext, productUUID);
            }

            // For example, a title "Intro" gives the notes path for this product plus "Intro" with
            // the ".m4a" extension.
            audioFilePath = StoragePaths.getNoteFilePath(appContext, productUUID, notesTitle, ".m4a");

            /* if the audio fil exists then disable the record button and show the playback controls only*/
            File file = new File(audioFilePath);

            // A saved recording hides the record button, so the note can only be played or
            // deleted. enableRecordControls also re-enables delete and shows save.
            if (file.exists()){
                binding.btnPlay.setImageDrawable(this.getActivity().getResources()
                        .getDrawable(R.drawable.ic_baseline_play_arrow_24px));
                binding.btnRecord.setVisibility(View.GONE);

                isPlaying = false;
                enablePlaybackControls();
                enableRecordControls();
            }

            // When no file exists yet, the FileInputStream below throws FileNotFoundException. It
            // is caught and logged, leaving an unprepared player and the time label unchanged.
            player = new MediaPlayer();
            FileInputStream fis = new FileInputStream(audioFilePath);
            player.setDataSource(fis.getFD());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            fis.close();

            if (this.getActivity() != null && !isPlaying) {
                // Converts the duration from milliseconds to a minute:second label. For example,
                // 125000 ms is 125 s, which gives 2 and 5 and shows "02:05".
                int totalDuration = player.getDuration()/1000;
                int minutes = totalDuration / 60;
                int seconds = totalDuration % 60;

                binding.txtTime.setText(String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds));
            }

        } catch (IOException ioe) {
            Log.e(logTag, ioe.toString());
        }

    }

    private void deleteRecordingFile(){
        // Used by the delete button, the delete and discard confirmations, and a failed recorder
        // stop.
        FileHelper.deleteFile(audioFilePath);
    }

    /**
     * disables all the audio record PlayBack controls
     */
    private void disablePlaybackControls(){

        // Greys out play and delete and resets the play icon; the record and save buttons are left
        // as they are.
        binding.btnPlay.setEnabled(false);
        binding.btnPlay.setImageDrawable(this.getActivity().getResources()
                .getDrawable(R.drawable.ic_baseline_play_arrow_24px));
        binding.btnPlay.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.product_detail_description_bg));

        binding.btnDelete.setEnabled(false);
        binding.btnDelete.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.product_detail_description_bg));
    }

    /**
     * disables all the record controls
     */
    private void disableRecordControls(){
        // Delete is disabled along with record, so the file cannot be removed while it is playing.
        binding.btnRecord.setEnabled(false);
        binding.btnRecord.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_mic_off_24px));
        binding.btnRecord.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.product_detail_description_bg));

        binding.btnDelete.setEnabled(false);
        binding.btnDelete.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.product_detail_description_bg));
    }

    /**
     * enables the playback controls
     */
    private void enablePlaybackControls(){
        // Also makes save visible, so after a recording the user can save or discard it.
        binding.btnPlay.setEnabled(true);
        binding.btnPlay.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));
        binding.btnPlay.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.Gray50));

        binding.btnDelete.setEnabled(true);
        binding.btnDelete.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        binding.btnDelete.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.Gray50));


        binding.btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * Called after playback pauses, stops or completes, and when a saved file is found. It
     * re-enables delete and shows save as well.
     */
    private void enableRecordControls(){
        binding.btnRecord.setEnabled(true);
        binding.btnRecord.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_mic_24px));
        binding.btnRecord.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.Gray50));

        binding.btnDelete.setEnabled(true);
        binding.btnDelete.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_delete_24px));
        binding.btnDelete.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.Gray50));

        binding.btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * "Yes" deletes the file and closes the popup. "No" only closes this confirmation and keeps
     * the recording, with the popup still open.
     */
    private void showDeleteConfirmDialog() {
        /* show the delete notes alert dialog */
        DialogUtils.createTwoButtonDialog(
                this.getActivity(),
                this.getActivity().getResources().getString(R.string.app_name),
                String.format(this.getActivity().getResources().getString(R.string.delete_notes_description), notesTitle),
                "Yes",
                (dialog, which) -> onDeleteConfirmed(dialog,which),
                "No",
                (dialog, which) ->  dialog.dismiss()
        ).show();
    }

    private void onDeleteConfirmed(DialogInterface dialog,int which){
        deleteRecordingFile();
        dismiss();
    }

    /**
     * Both choices close the popup; only "Discard" removes the recorded file.
     */
    private void showSaveConfirmDialog() {

        /* show Save/discard alert dialog */
        DialogUtils.createTwoButtonDialog(
                this.getActivity(),
                this.getActivity().getResources().getString(R.string.app_name),
                this.getActivity().getResources().getString(R.string.save_notes_description),
                "Save",
                (dialog, which) -> onSaveConfirmed(dialog,which),
                "Discard",
                (dialog, which) -> onDiscardConfirmed(dialog,which)
        ).show();
    }

    /**
     * The recorder has already written the file, so saving only closes the dialog.
     */
    private void onSaveConfirmed(DialogInterface dialog,int which){

        dismiss();
    }

    private void onDiscardConfirmed(DialogInterface dialog,int which){
        deleteRecordingFile();
        dismiss();
    }

    /**
     * Deletes without confirmation and returns the dialog to its empty state. The record button
     * shows again, the clock reads 00:00, and clearing isPaused makes the next play build a fresh
     * player.
     */
    private void onDeleteClicked(View view) {
            deleteRecordingFile();
            isPaused = false;
            disablePlaybackControls();
            binding.txtTime.setText(String.format(Locale.getDefault(),"%02d:%02d",0,0));
            Toast.makeText(appContext, this.getActivity().getResources().getString(R.string.delete_audio_record), Toast.LENGTH_SHORT).show();
            binding.btnRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Close button: playback is stopped first. A recording in progress is stopped and then
     * confirmed through the delete dialog; otherwise the popup closes at once.
     */
    private void onStopClicked(View view){
        if(isPlaying)
            stopPlayback();

        if (isRecording) {
            stopRecording();
            showDeleteConfirmDialog();
        }
        else
            dismiss();
    }

    /**
     * Save button: same order as close, but a recording in progress leads to the save/discard
     * dialog.
     */
    private void onSaveClicked(View view){
        if(isPlaying)
            stopPlayback();

        if (isRecording) {
            stopRecording();
            showSaveConfirmDialog();
        }
        else
            dismiss();
    }

    private void setupListeners(){

        binding.btnRecord.setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {

                                                      // The permission is checked again on each click,
                                                      // because the earlier request may have been denied
                                                      // or ignored. If it is missing, the request is
                                                      // repeated and nothing is recorded.
                                                      if(ContextCompat.checkSelfPermission(AudioNoteFragment.this.getActivity().getApplicationContext(),
                                                              Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                                          requestRecordPermission();
                                                          return;
                                                      }
                                                      if (!isRecording) {
                                                          // MediaRecorder needs this setter order: audio
                                                          // source, then output format, then encoder.
                                                          // Recording to the same path replaces any earlier
                                                          // file.
                                                          recorder = new MediaRecorder();
                                                          recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                                          recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                                          recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                                          recorder.setOutputFile(audioFilePath);

                                                          // On a failed prepare or start the recorder is
                                                          // released and the handler returns before any flag
                                                          // or UI change, so isRecording stays false.
                                                          try {
                                                              recorder.prepare();
                                                              recorder.start();
                                                          } catch (IllegalStateException ise) {
                                                              Log.e(logTag, ise.toString());
                                                              recorder.release();
                                                              return;
                                                          } catch (IOException ioe) {
                                                              Log.e(logTag, ioe.toString());
                                                              recorder.release();
                                                              return;
                                                          }


                                                          // Playback and delete stay disabled while recording,
                                                          // and the mic turns red to show it is live.
                                                          disablePlaybackControls();
                                                          binding.btnRecord.setColorFilter(
                                                                  AudioNoteFragment.this.
                                                                          getActivity().getResources().getColor(R.color.Red));


                                                          // The flag is set before the timer starts, because
                                                          // each tick only updates the label while isRecording
                                                          // is true.
                                                          isRecording = true;
                                                          recordStartTime = System.currentTimeMillis();

                                                          timer = new Timer();
                                                          // The first tick runs immediately and then once
                                                          // every 1000 ms.
                                                          timer.schedule(new RecordTimerTask(), 0, 1000);
                                                          Toast.makeText(appContext, AudioNoteFragment.this.
                                                                  getActivity().getResources().getString(R.string.start_audio_record),
                                                                  Toast.LENGTH_SHORT).show();
                                                      }
                                                      else {
                                                          // A second click stops the recording and hides the
                                                          // record button, so one recording is made per open
                                                          // dialog unless it is deleted.
                                                          stopRecording();
                                                          binding.btnRecord.setVisibility(View.GONE);

                                                          Toast.makeText(appContext, AudioNoteFragment.this.
                                                                          getActivity().getResources().getString(R.string.stop_audio_record),
                                                                  Toast.LENGTH_SHORT).show();
                                                      }
                                                  }

                                                 // Runs on the Timer's background thread and posts
                                                 // each label update to the UI thread, because views
                                                 // may only change on the main thread.
                                                 class RecordTimerTask extends TimerTask {
                                                      private void updateRecordTimer(){
                                                          if (isRecording) {
                                                              // For example, 75400 ms since start becomes 75 s,
                                                              // which shows "01:15".
                                                              final long elapsedTime = (System.currentTimeMillis() - recordStartTime) / 1000;
                                                              final int minutes = (int) elapsedTime / 60;
                                                              final int seconds = (int) elapsedTime % 60;

                                                              binding.txtTime.setText(String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds));
                                                          }
                                                      }
                                                      @Override
                                                      public void run() {
                                                          // A null activity means the fragment is detached, so
                                                          // the tick is skipped.
                                                          if (AudioNoteFragment.this.getActivity() != null) {
                                                              AudioNoteFragment.this.getActivity().runOnUiThread(
                                                                      () -> updateRecordTimer()
                                                              );
                                                          }
                                                      }
                                                  }
                                              }
        );

        // Delete button click listener
        binding.btnDelete.setOnClickListener(v->{
            onDeleteClicked(v);
        });

        // play button click listener
        binding.btnPlay.setOnClickListener(new View.OnClickListener()
                                                {
                                                    public void onClick( View view )
                                                    {
                                                        if(!isPlaying){

                                                            // If not resuming from a pause, the old player is
                                                            // released and a new one is prepared from the file,
                                                            // so playback starts at the beginning and uses the
                                                            // latest recording. An IOException returns with
                                                            // isPlaying still false.
                                                            if (!isPaused){
                                                                player.release();
                                                                player = new MediaPlayer();
                                                                try {
                                                                    FileInputStream fis = new FileInputStream(audioFilePath);
                                                                    player.setDataSource(fis.getFD());
                                                                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                                    player.prepare();
                                                                    fis.close();
                                                                } catch (IOException ioe) {
                                                                    Log.e(logTag, ioe.toString());
                                                                    return;
                                                                }
                                                            }
                                                            isPlaying = true;
                                                            binding.btnPlay.setImageDrawable(
                                                                    AudioNoteFragment.this.getActivity().getResources()
                                                                            .getDrawable(R.drawable.ic_baseline_pause_24px));


                                                            // Record and delete are disabled while audio plays.
                                                            player.start();
                                                            disableRecordControls();


                                                            timer = new Timer();
                                                            timer.schedule(new PlaybackTimerTask(), 0, 1000);
                                                            isPaused = false;
                                                            Toast.makeText(appContext, AudioNoteFragment.this.
                                                                    getActivity().getResources().getString(R.string.play_audio_record),
                                                                    Toast.LENGTH_SHORT).show();

                                                        }
                                                        else{
                                                            binding.btnPlay.setImageDrawable(AudioNoteFragment.this.getActivity().getResources()
                                                                    .getDrawable(R.drawable.ic_baseline_play_arrow_24px));

                                                            // pause keeps the playback position, and isPaused
                                                            // makes the next click resume from it.
                                                            player.pause();
                                                            isPlaying = false;
                                                            isPaused = true;
                                                            enableRecordControls();

                                                            timer.cancel();
                                                            timer.purge();
                                                            Toast.makeText(appContext, AudioNoteFragment.this
                                                                    .getActivity().getResources().getString(R.string.pause_audio_record),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                        // The listener is attached on every click to
                                                        // whichever player is current. On natural completion
                                                        // it restores the play icon, clears isPlaying and
                                                        // cancels the clock; isPaused stays false, so the
                                                        // next play rebuilds the player.
                                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                                if (AudioNoteFragment.this.getActivity() != null) {
                                                                    binding.btnPlay.setImageDrawable(
                                                                            AudioNoteFragment.this.getActivity()
                                                                                    .getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px)
                                                                    );
                                                                    isPlaying = false;
                                                                    enableRecordControls();
                                                                    timer.cancel();
                                                                    timer.purge();
                                                                }
                                                            }
                                                        });
                                                    }
                                                    // Shows the player's current position rather than
                                                    // wall time, so paused time is not counted. For
                                                    // example, 61900 ms shows "01:01".
                                                    class PlaybackTimerTask extends TimerTask {
                                                        private void updatePlaybackTimer(){
                                                            if (isPlaying) {
                                                                final long elapsedTime = player.getCurrentPosition()/1000;
                                                                final int minutes = (int) elapsedTime / 60;
                                                                final int seconds = (int) elapsedTime % 60;

                                                                binding.txtTime.setText(String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds));
                                                            }
                                                        }
                                                        @Override
                                                        public void run() {
                                                            // Skips the UI update once the fragment has no
                                                            // activity.
                                                            if (AudioNoteFragment.this.getActivity() != null) {
                                                                AudioNoteFragment.this.getActivity().runOnUiThread(
                                                                        () -> updatePlaybackTimer()
                                                                );
                                                            }
                                                        }
                                                    }
                                                }
        );
        // Stop recording button click listener
        binding.btnClose.setOnClickListener(v->onStopClicked(v));

        // Save recording button click listener
        binding.btnSave.setOnClickListener(v->onSaveClicked(v));

    }

    private void stopRecording(){

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stopped right after start. The catch then deletes the unusable file.
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception ise) {
            deleteRecordingFile();
            Log.e(logTag, ise.toString());
        }

        // The UI reset below runs whether or not the stop succeeded, so the dialog always leaves
        // the recording state.
        enablePlaybackControls();
        binding.btnRecord.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_mic_24px));
        binding.btnRecord.setColorFilter(this.getActivity()
                .getResources().getColor(R.color.Gray50));

        isRecording = false;
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onPause() {
        // Stops audio and its clock when the fragment leaves the foreground.
        if (player.isPlaying()) {
            stopPlayback();
        }
        super.onPause();
    }

    public void stopPlayback(){
        binding.btnPlay.setImageDrawable(this.getActivity()
                .getResources().getDrawable(R.drawable.ic_baseline_play_arrow_24px));

        // stop leaves the player stopped rather than paused. Because isPaused is false here, the
        // next play click builds a fresh player instead of calling start on this one.
        player.stop();
        isPlaying = false;

        enableRecordControls();
        timer.cancel();
        timer.purge();

        // The clock returns to zero because the next play starts over from the beginning.
        binding.txtTime.setText("00:00");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //user closed dialog then stop the audio player if running
        if (player.isPlaying()) {
            stopPlayback();
        }
    }
}
