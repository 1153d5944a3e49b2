/*
 * Asks the backup server whether a backup exists for a user id and reports the answer in a
 * broadcast with a boolean extra. The response body is read from the normal or error stream
 * depending on the status, then parsed as JSON. Only a "status" of "success" yields true; any
 * other status, a missing key, an unparsable body or a network exception yields false. Callers
 * therefore get a negative broadcast instead of no reply when something fails.
 */
package com.telbeza.lonestar.service;

import android.app.IntentService;
import android.content.Intent;

import com.telbeza.lonestar.service.security.SslCertificateHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CheckBackupService extends IntentService {
    public CheckBackupService() {
        super(CheckBackupService.class.getSimpleName());
    }

    /**
     * The id is appended to the path as given, with no encoding.
     */
    private void checkBackupAvailable(String userId) {
        try {
            String requestURL = "https://backup.publisher.example/api/v1.0/customerdata/backup_available/"
                    + userId;
            URL url = new URL(requestURL);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setSSLSocketFactory(SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory());
            int responseCode = connection.getResponseCode();
            BufferedReader reader = null;
            // For a non-200 status the error stream is read because getInputStream would throw,
            // which still lets the server's JSON body be parsed; if there is no error body,
            // building the reader throws and the catch reports unavailable.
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
                // Lines are joined with a space, which JSON parsing ignores between tokens.
                response.append(line + " ");
            }
            JSONObject responseJSON = new JSONObject(response.toString());
            // getString throws when "status" is missing, which ends in the catch and an
            // unavailable broadcast.
            String status = responseJSON.getString("status");
            if (status != null && status.equals("success")) {
                sendBackupAvailable();
            } else {
                sendBackupUnavailable();
            }
        } catch (Exception e) {
            sendBackupUnavailable();
        }
    }

    /**
     * Both senders use the same action and differ only in the is_backup_available value.
     */
    private void sendBackupAvailable() {
        Intent intent = new Intent();
        intent.putExtra("is_backup_available", true);
        intent.setAction("com.telbeza.lonestar.backup_availability_checked");
        sendBroadcast(intent);
    }

    private void sendBackupUnavailable() {
        Intent intent = new Intent();
        intent.putExtra("is_backup_available", false);
        intent.setAction("com.telbeza.lonestar.backup_availability_checked");
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String userId = intent.getExtras().getString("user_id");
        checkBackupAvailable(userId);
    }
}
