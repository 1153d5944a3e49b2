/*
 * Helps the app work with another installed package. It checks whether a package is installed or
 * older than a given version code, opens URLs in whichever activity handles them, and reads
 * account data from a content provider. updateSkyscapeAccount records the installed state and the
 * current account in AppPreferences, falling back to "anonymous" when no account link is stored.
 */
package com.telbeza.lonestar.helpers;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.telbeza.Lonestar.hlthassm.R;

import java.util.HashMap;

public class SkyscapeHelper {
    private static String skyscapeAuthority = "com.telbeza.android.ui.skyscapeaccountinfo";
    /**
     * Content URI built once from the authority above; getSkyscapeAccountInfo queries it with the
     * three columns below.
     */
    private static final Uri skyscapeDataUri = Uri.parse("content://" + skyscapeAuthority + "/data");
    private static String[] skyscapeColumns = { "_id", "customerid", "username" };

    /**
     * Any package the PackageManager can't find counts as not installed; any other outcome counts
     * as installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * A package is outdated unless its installed versionCode is strictly greater than
     * lastOutdatedVersionCode: 12 against 12 is outdated, 13 is not. A package that isn't
     * installed also counts as outdated.
     */
    public static boolean isPackageOutdated(Context context, String packagename, int lastOutdatedVersionCode) {
        PackageManager pm = context.getPackageManager();
        boolean isOutdated = true;
        try {
            if (pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES).versionCode > lastOutdatedVersionCode) {
                isOutdated = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isOutdated;
    }

    /**
     * When no activity can handle the URL, a long toast shows the app_launch_failure string
     * instead of throwing.
     */
    public static void openUrl(Context context, String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.app_launch_failure), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The suffix is appended to the raw string before parsing, so it must already be in URL form,
     * such as a query like "?id=5".
     */
    public static void openUrlWithSuffix(Context context, String url, String suffix)
    {
        Uri uri = Uri.parse(url + suffix);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.app_launch_failure), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts both values at "anonymous" and replaces them only when the query returns exactly one
     * row. A null cursor, zero or several rows, or any exception (such as a missing column whose
     * index is -1) leaves the defaults. try-with-resources closes the cursor.
     */
    public static HashMap<String, String> getSkyscapeAccountInfo(Context context) {
        ContentResolver cr = context.getContentResolver();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("customerid", "anonymous");
        data.put("username", "anonymous");
        try (Cursor cursor = cr.query(skyscapeDataUri, skyscapeColumns, null, null, null)) {
            if ((cursor != null) && (cursor.getCount() == 1))
            {
                while (cursor.moveToNext()) {
                    String customerId = cursor.getString(cursor.getColumnIndex("customerid"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    data.put("customerid", customerId);
                    data.put("username", username);
                }
            }
        }
        catch (Exception e) { }

        return data;
    }

    /**
     * When the link flag is set, this writes the stored username and customer id back unchanged;
     * otherwise it resets both to "anonymous". The installed flag is refreshed on every call.
     */
    public static void updateSkyscapeAccount(Context context){
        AppPreferences.setSmlInstalled(isPackageInstalled(context, "com.telbeza.android.ui"));

        String username = "anonymous";
        String customerId = "anonymous";

        if (AppPreferences.getSkyscapeAccountLink()) {
            username = AppPreferences.getSkyscapeUsername();
            customerId = AppPreferences.getSkyscapeCustomerId();
        }

        // Save the current skyscape account to shared preference
        AppPreferences.setSkyscapeUsername(username);
        AppPreferences.setSkyscapeCustomerId(customerId);
    }
}
