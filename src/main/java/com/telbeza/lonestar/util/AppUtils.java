/*
 * Provides a singleton with helpers for a cached JSON file, the numeric customer id, purchase
 * access checks and main-thread toasts. Each getInstance call replaces the shared static context,
 * so the methods use the context passed most recently.
 */
package com.telbeza.lonestar.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.security.FileHelper;

import org.json.JSONObject;

public class AppUtils {
    private static AppUtils instance = null;
    private static Context appContext;

    public synchronized static AppUtils getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public JSONObject readLatestCommonJson() {
        try {
            String notesPath = appContext.getFilesDir() + "/Notes/latest_common.json";
            // Reads filesDir/Notes/latest_common.json; any failure, such as a missing file or
            // invalid JSON, returns null.
            return new JSONObject(FileHelper.readFile(appContext, notesPath));
        } catch (Exception ne) {
            return null;
        }
    }

    public int getUserId() {
        String userId = AppPreferences.getSkyscapeCustomerId();
        // "anonymous" maps to 0, and any other id is parsed as a number, so "1234" gives 1234.
        return !userId.equals("anonymous") ? Integer.parseInt(userId) : 0;
    }

    public Boolean hasAnyAccess(){
        Boolean hasSerialAccess = AppPreferences.getSerialNumberAvailable();
        Boolean hasReceiptAccess = AppPreferences.getReceiptAvailable();
        Boolean hasVoucherAccess = AppPreferences.getVoucherBasedPurchase();

        // True when any one of the three preference flags (serial number, receipt or voucher
        // purchase) is set.
        return hasSerialAccess || hasReceiptAccess || hasVoucherAccess;
    }

    public void showToast(final Context context, final String message) {
        // Posting to the main looper lets this run from any thread, since a Toast has to be shown
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
