/*
 * Static helpers that keep favorites and recent-history lists in AppPreferences, look up media
 * MIME types from file extensions, launch browser and media intents, and adjust small UI details.
 * Favorites and history are read as an array, copied into an ArrayList, edited by matching topic
 * title, and written back as a whole new array. Each edit is therefore a full read-modify-write of
 * the stored list. hasMetaIndex checks on disk whether the currently open title has an index file.
 */
package com.telbeza.lonestar.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.download.SkyscapeDownloadManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assorted helpers for favorites, history, media and UI.
 */
public class AppUtils {
    /**
     * Keys are lower-case extensions with their leading dot, matching the substring getMimeType
     * takes from the last '.'; any extension not listed maps to null.
     */
    private static Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put(".3gp", "video/3gpp");
        mimeTypes.put(".3gpp", "video/3gpp");
        mimeTypes.put(".mp4", "video/mp4");
        mimeTypes.put(".3g2", "video/3gpp2");
        mimeTypes.put(".3gp2", "video/3gpp2");
        mimeTypes.put(".asf", "video/x-ms-asf");
        mimeTypes.put(".asx", "video/x-ms-asf");
        mimeTypes.put(".avi", "video/avi");
        mimeTypes.put(".dv", "video/x-dv");
        mimeTypes.put(".m1v", "video/mpeg");
        mimeTypes.put(".m2v", "video/mpeg");
        mimeTypes.put(".mod", "video/mpeg");
        mimeTypes.put(".mp2", "video/mpeg");
        mimeTypes.put(".mp2v", "video/mpeg");
        mimeTypes.put(".mpv2", "video/mpeg");
        mimeTypes.put(".mpa", "video/mpeg");
        mimeTypes.put(".mpe", "video/mpeg");
        mimeTypes.put(".mpeg", "video/mpeg");
        mimeTypes.put(".mpg", "video/mpeg");
        mimeTypes.put(".m4v", "video/x-m4v");
        mimeTypes.put(".mov", "video/quicktime");
        mimeTypes.put(".movie", "video/quicktime");
        mimeTypes.put(".mqv", "video/quicktime");
        mimeTypes.put(".qt", "video/quicktime");
        mimeTypes.put(".wm", "video/x-ms-wm");
        mimeTypes.put(".wmv", "video/x-ms-wmv");
        mimeTypes.put(".wmx", "video/x-ms-wmx");
        mimeTypes.put(".wvx", "video/x-ms-wvx");
        mimeTypes.put(".mp3", "audio/mpeg");
        mimeTypes.put(".wav", "audio/x-wav");
        mimeTypes.put(".pdf", "application/pdf");
    }

    /**
     * Appends the topic unless an entry with an equal title already exists. If the stored array is
     * null, the length check throws, the catch swallows it, and the topic is saved as the only
     * favorite.
     */
    public static void addToFavorites(HistoryItem topic) {
        HistoryItem[] currentFavorites = AppPreferences.getFavoriteTopics();
        List<HistoryItem> newFavoritesList = new ArrayList<>();
        try {
            if (currentFavorites.length > 0) {
                newFavoritesList = new ArrayList<>(Arrays.asList(currentFavorites));
            }

            int index = -1;
            for (int i = 0; i < currentFavorites.length; ++i) {
                if (currentFavorites[i].getTopicTitle().equals(topic.getTopicTitle())) {
                    index = i;
                    break;
                }
            }
            // Returning here skips the write entirely, so the stored favorites are left untouched
            // for a duplicate title.
            if (index != -1) return;
        } catch (Exception ex) {}
        newFavoritesList.add(topic);
        HistoryItem[] newFavorites = new HistoryItem[newFavoritesList.size()];
        newFavoritesList.toArray(newFavorites);
        AppPreferences.setFavoriteTopics(newFavorites);
    }

    /**
     * Returns false when no title is open or the file is missing. The path is getBookPath(context,
     * customerId, isPurchased), which is filesDir/customerId when purchased and filesDir/sample
     * otherwise, then productKeyName + "." + (purchased edition or sample), then
     * meta/indexlist.json. For example, name "k" with purchased edition "e" gives
     * <filesDir>/<customerId>/k.e/meta/indexlist.json.
     */
    public static boolean hasMetaIndex(Context context) {
        String productKeyName = context.getResources().getString(R.string.product_key_name);
        String customerId = AppPreferences.getSkyscapeCustomerId();
        Boolean isPurchased = com.telbeza.lonestar.util.AppUtils.getInstance(context).hasAnyAccess();
        if (BaseActivity.currentTitle != null) {
            String productKey = productKeyName + "." + (isPurchased ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample());
            String indexPath = StoragePaths.getBookPath(context, customerId, isPurchased) + File.separator + productKey + File.separator + "meta" + File.separator + "indexlist.json";
            try {
                if (new File(indexPath).exists()) {
                    return true;
                }
            } catch (Exception ex) {
                Log.e("TAG", "Error in reading: " + ex.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Both titles are trimmed before comparing, so " Heart" matches "Heart". A null stored array
     * or a null title throws inside the try, is swallowed, and the method reports false.
     */
    public static boolean isFavorite(String topicTitle) {
        HistoryItem[] currentFavorites = AppPreferences.getFavoriteTopics();
        try {
            for (int i = 0; i < currentFavorites.length; ++i) {
                if (topicTitle.trim().equals(currentFavorites[i].getTopicTitle().trim())) return true;
            }
        } catch (Exception ex) {}
        return false;
    }

    public static HistoryItem[] getHistory() {
        return AppPreferences.getHistoryItems();
    }

    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only STATUS_RUNNING counts, so pending, paused or finished downloads all return false. A new
     * SkyscapeDownloadManager is created on every call.
     */
    public static boolean isTitleDownloadRunning() {
        return new SkyscapeDownloadManager().getDownloadStatus() == DownloadManager.STATUS_RUNNING;
    }

    /**
     * Takes everything from the last '.', lower-cased with the ROOT locale. For example,
     * "media/Clip.MP4" gives ".mp4", which maps to "video/mp4". "clip.mp4?x=1" gives ".mp4?x=1",
     * which isn't a key, so the result is null. A path without a '.' also returns null.
     */
    public static String getMimeType(String fileUrl) {
        String type = null;
        int index = fileUrl.lastIndexOf('.');
        if (index >= 0 && mimeTypes != null) {
            String extension = fileUrl.substring(index).toLowerCase(java.util.Locale.ROOT);
            type = mimeTypes.get(extension);
        }
        return type;
    }

    /**
     * When no installed app can handle the browsable VIEW intent, the failure is only logged and
     * the user sees nothing.
     */
    public static void openInBrowser(String urlString, Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AppUtils", "openInExternalBrowser():" + e.getMessage());
        }
    }

    /**
     * setDataAndType replaces the data the constructor set and adds the explicit MIME type. A
     * successful start returns early. A null type, or any exception while starting the activity,
     * falls through to the failure message.
     */
    public static void playMedia(String filePath, Activity activity, String type) {
        if (activity == null) return;
        if (type != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
            intent.setDataAndType(Uri.parse(filePath), type);
            try {
                activity.startActivity(intent);
                return;
            } catch (Exception ex) {
            }
        }
        DialogUtils.showMessage(activity, activity.getResources().getString(R.string.msg_media_play_fail), null);
    }

    /**
     * Keeps history newest-first with one entry per title. An existing entry with an equal title
     * is removed, and the topic is inserted at index 0, so revisiting a topic moves it to the top.
     */
    public static void addRecentItem(HistoryItem topic) {
        HistoryItem[] currentHistory = AppPreferences.getHistoryItems();
        List<HistoryItem> newHistoryList = new ArrayList<>();
        if (currentHistory != null && currentHistory.length > 0) {
            newHistoryList = new ArrayList<>(Arrays.asList(currentHistory));
        }

        int index = -1;
        if (currentHistory != null) {
            for (int i = 0; i < currentHistory.length; ++i) {
                if (currentHistory[i].getTopicTitle().equals(topic.getTopicTitle())) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            newHistoryList.remove(index);
        }

        newHistoryList.add(0, topic);

        // At most one item is added per call, so dropping the single last (oldest) entry holds the
        // list at 1000. For example, 1000 stored entries plus a new title gives 1001, and the
        // oldest entry is removed.
        if (newHistoryList.size() > 1000) {
            newHistoryList.remove(newHistoryList.size() - 1);
        }

        HistoryItem[] newHistory = new HistoryItem[newHistoryList.size()];
        newHistoryList.toArray(newHistory);
        AppPreferences.setHistoryItems(newHistory);
    }

    /**
     * Removes the first entry whose title equals the topic's and writes only when one was found. A
     * null stored array or any other exception is swallowed, and preferences are left unchanged.
     */
    public static void removeFromFavorites(HistoryItem topic) {
        HistoryItem[] currentFavorites = AppPreferences.getFavoriteTopics();
        List<HistoryItem> newFavoritesList = new ArrayList<>();
        try {
            if (currentFavorites.length > 0) {
                newFavoritesList = new ArrayList<>(Arrays.asList(currentFavorites));
            }

            int index = -1;
            for (int i = 0; i < currentFavorites.length; ++i) {
                if (currentFavorites[i].getTopicTitle().equals(topic.getTopicTitle())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                newFavoritesList.remove(index);
                HistoryItem[] newFavorites = new HistoryItem[newFavoritesList.size()];
                newFavoritesList.toArray(newFavorites);
                AppPreferences.setFavoriteTopics(newFavorites);
            }
        } catch (Exception ex) {}
    }

    /**
     * A null transformation shows the text in plain form. The selection is saved before and
     * restored after, because swapping the transformation method can move the cursor.
     */
    public static void togglePasswordVisibility(AppCompatEditText passwordEditText, boolean isVisible) {
        int start = passwordEditText.getSelectionStart();
        int end = passwordEditText.getSelectionEnd();
        passwordEditText.setTransformationMethod(isVisible ? null : new PasswordTransformationMethod());
        passwordEditText.setSelection(start, end);
    }

    /**
     * color is a color resource id resolved through Resources. The wrapped icon is tinted and set
     * back on the item, so the item must already have an icon.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(drawable, context.getResources().getColor(color));
        item.setIcon(drawable);
    }
}
