/*
 * Turns broadcast intents into typed callbacks. onReceive reads the intent's action, takes an
 * extra where that action carries one, logs, and calls the matching abstract method, which a
 * subclass implements. Seven action strings are recognized, and the zip action reads a status
 * string that selects between two callbacks.
 */
package com.telbeza.lonestar.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Broadcast Receiver to listen for custom Download Events.
 */
public abstract class DownloadEventReceiver extends BroadcastReceiver {

    /**
     * Log Tag for debugger.
     */
    private final String logTag = "DownloadManagerReceiver";

    /**
     * A null intent or an intent without an action leads to no callback.
     */
    @Override
    public void onReceive(@NonNull final Context context, @Nullable final Intent intent) {

        @Nullable final String event = intent != null ? intent.getAction() : null;

        if (event != null) {

            // Matching is on exact action strings, so a sender must use these literals unchanged.
            switch (event) {

                case "com.telbeza.lonestar.action.DOWNLOAD_PROGRESS": {

                    final Bundle extras = intent.getExtras();
                    assert extras != null;
                    // getInt yields 0 when DOWNLOAD_PROGRESS is absent from the extras, and that 0
                    // is passed on as progress.
                    final int progress = extras.getInt("DOWNLOAD_PROGRESS");
                    Log.d(logTag, "ACTION_DOWNLOAD_PROGRESS : " + progress);
                    onProgress(progress);
                    break;
                }

                case "com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD": {

                    Log.d(logTag, "ACTION_TITLE_MANIFEST_DOWNLOAD");
                    final Bundle extras = intent.getExtras();
                    assert extras != null;
                    // getBoolean yields false when the key is absent, so a manifest broadcast
                    // without a status reads as false.
                    final boolean status = extras.getBoolean("MANIFEST_DOWNLOAD_STATUS");
                    onManifestDownload(status);
                    break;
                }

                // DOWNLOADED, PAUSED, CANCELLED and RESUMED carry no extras; each maps straight to
                // one callback.
                case "com.telbeza.lonestar.action.DOWNLOADED": {

                    Log.d(logTag, "ACTION_DOWNLOAD_COMPLETE");
                    onDownloaded();
                    break;
                }

                case "com.telbeza.lonestar.action.PAUSED": {

                    Log.d(logTag, "ACTION_DOWNLOAD_PAUSED");
                    onPaused();
                    break;
                }

                case "com.telbeza.lonestar.action.CANCELLED": {

                    Log.d(logTag, "ACTION_DOWNLOAD_CANCELLED");
                    onCancelled();
                    break;
                }

                case "com.telbeza.lonestar.action.RESUMED": {

                    Log.d(logTag, "ACTION_DOWNLOAD_RESUMED");
                    onResumed();
                    break;
                }

                case "com.telbeza.lonestar.action.ZIP_PROGRESS": {

                    final Bundle extras = intent.getExtras();
                    assert extras != null;
                    // The empty default means a missing status matches neither comparison below,
                    // so the broadcast is only logged.
                    final String status = extras.getString("EXTRACT_STATUS", "");
                    Log.d(logTag, "ACTION_EXTRACT : " + status);
                    // Only these two status values produce a callback; any other value is logged
                    // and dropped.
                    if ("EXTRACT_STATUS_PROGRESS".equals(status)) {
                        onExtractProgress();
                    } else if ("EXTRACT_STATUS_COMPLETE".equals(status)) {
                        onExtractComplete();
                    }
                    break;
                }

                // Actions not listed above fall through here and are ignored.
                default:
                    break;

            }
        }
    }

    /**
     * Callback for download progress.
     *
     * @param progress int
     */
    public abstract void onProgress(final int progress);

    /**
     * Callback for extract progress.
     */
    public abstract void onExtractProgress();

    /**
     * Callback for extract complete.
     */
    public abstract void onExtractComplete();

    /**
     * Callback for manifest downloaded.
     *
     * @param status boolean
     */
    public abstract void onManifestDownload(final boolean status);

    /**
     * Callback method for download complete.
     */
    public abstract void onDownloaded();

    /**
     * Callback method for download canceled.
     */
    public abstract void onCancelled();

    /**
     * Callback method for download paused.
     */
    public abstract void onPaused();

    /**
     * Callback method for download resumed.
     */
    public abstract void onResumed();
}
