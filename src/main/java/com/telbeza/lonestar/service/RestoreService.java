/*
 * Restores a user's notes from the backup server. It first checks that a backup exists, then
 * downloads it as JSON and writes it over latest_common.json in the Notes folder, keeping the
 * previous file as a .old copy until the write finishes. The outcome is reported by a broadcast
 * with a boolean extra, and the restore-in-progress preference is set before writing and cleared
 * by either report method. If the availability check fails, a toast is shown instead and no
 * broadcast is sent.
 */
package com.telbeza.lonestar.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.SslCertificateHolder;
import com.telbeza.lonestar.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RestoreService extends IntentService {

    /**
     * Set in onHandleIntent before any helper runs; writeRestoredData depends on context for the
     * files directory.
     */
    private Context context;
    private AppUtils appUtils;

    public RestoreService() {
        super(RestoreService.class.getSimpleName());
    }

    /**
     * Uses the same request and "status" rule as CheckBackupService but returns a boolean; any
     * exception gives false with nothing logged. It is synchronized on the service instance.
     */
    private synchronized boolean isBackupAvailable(String userId) {
        boolean result = false;
        try {
            String requestURL = "https://backup.publisher.example/api/v1.0/customerdata/backup_available/"
                    + userId;
            URL url = new URL(requestURL);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setSSLSocketFactory(SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory());
            int responseCode = connection.getResponseCode();
            BufferedReader reader = null;
            if(responseCode ==  200) {
                reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream())
                );
            } else {
                reader = new BufferedReader(
                        new InputStreamReader(connection.getErrorStream())
                );
            }
            StringBuilder response = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line + " ");
            }
            JSONObject responseJSON = new JSONObject(response.toString());
            String status = responseJSON.getString("status");
            if (status != null && status.equals("success")) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Makes a second GET for the backup itself. A non-200 status or any exception, including
     * unparsable JSON, reports failure.
     */
    private void restoreBackup(String userId) {
        try {
            String requestURL = "https://backup.publisher.example/api/v1.0/customerdata/restore/"
                    + userId;
            URL url = new URL(requestURL);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setSSLSocketFactory(SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory());
            int responseCode = connection.getResponseCode();
            if(responseCode ==  200) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream())
                );
                StringBuilder response = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line + " ");
                }
                JSONObject responseJSON = new JSONObject(response.toString());
                // The flag is set only once a body has been parsed; sendRestoreSucceeded and
                // sendRestoreFailed both clear it.
                AppPreferences.setRestoreProgress(true);
                writeRestoredData(responseJSON);
            } else {
                sendRestoreFailed();
            }
        } catch (Exception e) {
            sendRestoreFailed();
        }
    }

    private void writeRestoredData(JSONObject restoredData) {
        try {
            String notesFilePath = context.getFilesDir()+"/Notes/latest_common.json";
            if (FileHelper.fileExists(notesFilePath)) {
                File file = new File(notesFilePath);
                // The current file is kept as a .old rollback copy; the renameTo result is not
                // checked.
                file.renameTo(new File(notesFilePath + ".old"));
            }

            String noteDir = context.getFilesDir()+"/Notes";
            File notesFolder = new File(noteDir);
            if (!notesFolder.exists()) {
                // mkdirs also creates any missing parent directories.
                notesFolder.mkdirs();
            }
            File file = new File(notesFolder, "latest_common.json");
            try {
                file.createNewFile();
                // Now open stream for writing to the file
                FileOutputStream stream = new FileOutputStream(file);
                OutputStreamWriter out = new OutputStreamWriter(stream);
                out.append(restoredData.toString());
                // The writer is closed first so its buffered characters reach the file stream.
                out.close();
                stream.flush();
                stream.close();
                // The rollback copy is removed only after the new file was fully written.
                new File(notesFilePath + ".old").delete();
                sendRestoreSucceeded();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
                // On a write failure, the .old copy is renamed back to latest_common.json before
                // failure is reported.
                new File(notesFilePath + ".old").renameTo(file);
                sendRestoreFailed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both report methods clear the restore flag before broadcasting on the same action.
     */
    private void sendRestoreFailed() {
        AppPreferences.setRestoreProgress(false);
        Intent intent = new Intent();
        intent.putExtra("is_restore_success", false);
        intent.setAction("com.telbeza.lonestar.restore_status");
        sendBroadcast(intent);
    }

    private void sendRestoreSucceeded() {
        AppPreferences.setRestoreProgress(false);
        Intent intent = new Intent();
        intent.putExtra("is_restore_success", true);
        intent.setAction("com.telbeza.lonestar.restore_status");
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = getApplicationContext();
        appUtils = AppUtils.getInstance(context);
        String userId = intent.getExtras().getString("user_id");
        // The restore runs only when the check succeeds; otherwise the backup failure message is
        // shown as a toast.
        if (isBackupAvailable(userId)) {
            restoreBackup(userId);
        } else {
            String restoreFailed = context.getResources().getString(R.string.backup_failure_msg);
            appUtils.showToast(context, restoreFailed);
        }
    }
}
