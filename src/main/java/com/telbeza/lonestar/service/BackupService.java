/*
 * Uploads the app's common notes JSON, tagged with the customer id, to a backup endpoint over
 * HTTPS, and tells the user by toast when the upload starts and whether it worked. onHandleIntent
 * fills the context, AppUtils and customer-id fields, sets a backup-in-progress preference flag
 * before uploadBackup and clears it afterwards, then picks a success or failure message. An upload
 * counts as successful only when the server answers 200.
 */
package com.telbeza.lonestar.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.security.SslCertificateHolder;
import com.telbeza.lonestar.util.AppUtils;

import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupService extends IntentService {

    private Context context;
    /**
     * Taken from the int extra "user_id", which defaults to 0 when the extra is absent.
     */
    private int customerId;
    private String logTag = this.getClass().getSimpleName();
    private AppUtils appUtils;

    /**
     * Returns false without any request when readLatestCommonJson returns null. The notes are read
     * twice: once for this check and again inside buildBackupPayload. Any exception is printed and
     * reported as false.
     */
    private boolean uploadBackup() {
        boolean backedUp = false;
        try {
            if (appUtils.readLatestCommonJson() != null) {
                Log.i(logTag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>> backing up the notes");
                String requestBody = buildBackupPayload();
                String requestUrl = "https://backup.publisher.example/api/v1.0/customerdata/";
                Log.i(logTag,"url>>>" +requestUrl);
                URL backupUploadUrl = new URL(requestUrl);
                HttpsURLConnection connection = (HttpsURLConnection) backupUploadUrl.openConnection();
                // Encoded before the headers so that Content-Length matches the UTF-8 byte count.
                byte[] requestBodyBytes = requestBody.getBytes("utf-8");
                connection.setRequestMethod("POST");
                connection.setSSLSocketFactory(
                        SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory()
                );
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(requestBodyBytes.length));
                connection.setConnectTimeout(30000);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBodyBytes);
                // The body stream is flushed and closed before getResponseCode, which waits for
                // the server's reply.
                outputStream.flush();
                outputStream.close();
                int responseCode = connection.getResponseCode();
                // Only exactly 200 counts, so other 2xx codes such as 201 are reported as failure.
                if (responseCode == 200) {
                    backedUp = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backedUp;
    }

    /**
     * Adds customer_id to the JSON returned by a fresh readLatestCommonJson call and serialises
     * it.
     */
    private String buildBackupPayload() {
        JSONObject body = appUtils.readLatestCommonJson();
        try {
            body.put("customer_id", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }


    public BackupService() {
        super(BackupService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = getApplicationContext();
        appUtils = AppUtils.getInstance(context);
        customerId = intent.getIntExtra("user_id", 0);
        // uploadBackup catches exceptions itself, so the flag is also cleared after failed
        // uploads.
        AppPreferences.setBackupProgress(true);
        String backupStartedPrompt = context.getResources().getString(R.string.msg_backup_started);
        appUtils.showToast(context, backupStartedPrompt);
        boolean isBackupSuccessful = uploadBackup();
        AppPreferences.setBackupProgress(false);
        String backupResultPrompt = "";
        if (isBackupSuccessful) {
            backupResultPrompt = context.getResources().getString(R.string.backup_success_msg);
        } else {
            backupResultPrompt = context.getResources().getString(R.string.backup_failure_msg);
        }
        appUtils.showToast(context, backupResultPrompt);
    }
}
