/*
 * Persists the app's settings and small saved state in the default SharedPreferences of the
 * application context, with one static getter and setter per key. Every method looks the
 * preferences up again through StandaloneApplication.getAppContext(), so that context must exist
 * before any call. Plain values are stored directly. The favorite and history HistoryItem arrays
 * and the current DownloadEntity are stored as Gson JSON strings and parsed back on every read. A
 * getter and its setter are linked only by the key string they share, and each getter supplies its
 * own default for a missing key.
 */
package com.telbeza.lonestar.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.models.HistoryItem;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * All members are static and the class holds no fields, so nothing is cached here. A read sees the
 * latest value written through any setter, because apply() updates the in-memory preferences at
 * once and writes to disk in the background.
 */
public class AppPreferences {
    //region Regular Setters & Getters
    public static void setSkyscapeUsername(String username) {
        // Writes the key that getSkyscapeUsername reads, which has an "anonymous" default;
        // SkyscapeHelper.updateSkyscapeAccount also rewrites this key.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_skyscape_username", username).apply();
    }


    /**
     * Kept as a string; the default "0" is what callers get until setCatalogUpdateDatetime has
     * stored a value.
     */
    public static String getCatalogUpdateDatetime() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_catalog_update_datetime", "0");
    }

    /**
     * Declared as a boxed Boolean, but it can't return null because getBoolean falls back to
     * false.
     */
    public static Boolean getEulaShown() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_eula_shown", false);
    }

    /**
     * Reads the JSON array written by setFavoriteTopics. When the key is missing, the null string
     * makes Gson return null, so callers must check for null, as ItemListBuilder does. A new Gson
     * instance is built on every call.
     */
    public static HistoryItem[] getFavoriteTopics() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        String userJsonString = preference.getString("pref_favorite_topics", null);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(userJsonString, HistoryItem[].class);
    }

    /**
     * Same JSON round trip as getFavoriteTopics, using the key written by setHistoryItems; a
     * missing key yields null, not an empty array.
     */
    public static HistoryItem[] getHistoryItems() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        String userJsonString = preference.getString("pref_history_items", null);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(userJsonString, HistoryItem[].class);
    }

    /**
     * Parses the single DownloadEntity stored by setCurrentDownloadEntity, or returns null when
     * none has been stored.
     */
    public static DownloadEntity getCurrentDownloadEntity() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        String userJsonString = preference.getString("pref_current_downloadentity", null);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(userJsonString, DownloadEntity.class);
    }

    /**
     * Paired with getLastSelectedIndex, which returns -1 when nothing has been stored under this
     * key.
     */
    public static void setLastSelectedIndex(int lastselectedindex) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putInt("pref_last_selected_index", lastselectedindex).apply();
    }

    public static void setToShowRateTheApp(boolean showRateTheApp) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_to_show_rate_the_app", showRateTheApp).apply();
    }

    /**
     * The value is stored as epoch milliseconds. When the key is missing, the 0L default becomes a
     * Date at the start of the Unix epoch rather than null.
     */
    public static Date getLastAskedRateAppDate() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        long epochDate = preference.getLong("pref_last_asked_rate_app_date", 0L);
        return new Date(epochDate);
    }

    /**
     * Takes milliseconds rather than a Date, so a caller passes something like date.getTime();
     * getLastAskedRateAppDate wraps the number back into a Date.
     */
    public static void setLastAskedRateAppDate(long date) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putLong("pref_last_asked_rate_app_date", date).apply();
    }

    public static void setDefaultVoucherDays(int days) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putInt("pref_default_voucher_days", days).apply();
    }

    /**
     * Returns 0 when setDefaultVoucherDays has never stored a value.
     */
    public static int getDefaultVoucherDays() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getInt("pref_default_voucher_days", 0);
    }

    /**
     * 0 comes back when no size has been saved through setTopicWebviewFontSize, so a reader can't
     * tell "unset" apart from a stored 0.
     */
    public static int getTopicWebviewFontSize() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getInt("pref_topic_webview_font_size", 0);
    }


    /**
     * Uses the upper-case key "PREF_INDICES_AVAILABLE", unlike the lower-case keys elsewhere.
     * getIndicesAvailable must use the identical string, or it will only ever see its false
     * default.
     */
    public static void setIndicesAvailable(boolean isIndicesAvailable) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("PREF_INDICES_AVAILABLE", isIndicesAvailable).apply();

    }

    /**
     * Defaults to false, so this flag stays off until setToShowRateTheApp(true) has been stored.
     */
    public static boolean getToShowRateTheApp() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_to_show_rate_the_app", false);
    }

    /**
     * Nothing here increments this counter. A caller reads it, adds to it and stores the result
     * through setPurchaseContentTapCount.
     */
    public static int getPurchaseContentTapCount() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getInt("pref_purchase_content_tap_count", 0);
    }

    public static void setPurchaseContentTapCount(int tapCount) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putInt("pref_purchase_content_tap_count", tapCount).apply();
    }

    public static void setTopicWebviewFontSize(int size) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putInt("pref_topic_webview_font_size", size).apply();
    }

    /**
     * -1 marks "no index stored", which keeps it distinct from a saved index of 0.
     */
    public static int getLastSelectedIndex() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getInt("pref_last_selected_index", -1);
    }

    public static boolean getIndicesAvailable() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("PREF_INDICES_AVAILABLE", false);

    }

    /**
     * Package-private and inverted: it returns true until setUpdateDialogShown(true) has stored
     * the flag, so a fresh install reports the dialog as due. Storing false makes it due again.
     */
    static boolean isUpdateDialogDue() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return !preference.getBoolean("pref_update_dialog_shown", false);
    }

    public static void setUpdateDialogShown(boolean isShown) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_update_dialog_shown", isShown).apply();

    }


    /**
     * Only read in this class; it returns null when no value exists under the key.
     */
    public static String getDeviceId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_device_id", null);
    }

    /**
     * False by default, so it stays false until setRateAppDoNotAsk(true) is stored.
     */
    public static boolean getRateAppDoNotAsk() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_rate_app_do_not_ask", false);
    }
    //endregion


    //region Boolean Setters & Getters

    public static Boolean getBackupProgress() {
        // Defaults to false when no backup state has been stored.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_backup_progress", false);
    }

    /**
     * putBoolean takes a primitive, so the Boolean parameter is unboxed and a null argument throws
     * NullPointerException. The same applies to every Boolean-taking setter in this region.
     */
    public static void setBackupProgress(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_backup_progress", state).apply();
    }

    public static void setEulaShown(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_eula_shown", state).apply();
    }

    /**
     * Only written in this class; there is no matching getter for this key here.
     */
    public static void setPurchaseAttempted(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_purchase_attempted", state).apply();
    }

    /**
     * Returns false unless setRestoreProgress(true) has been stored.
     */
    public static Boolean getRestoreProgress() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_restore_progress", false);
    }

    public static void setRateAppDoNotAsk(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_rate_app_do_not_ask", state).apply();
    }

    public static void setRestoreProgress(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_restore_progress", state).apply();
    }

    /**
     * False until setDoNotShowCustomVoucherSplash(true) is stored.
     */
    public static Boolean getDoNotShowCustomVoucherSplash() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_do_not_show_custom_voucher_splash", false);
    }

    public static void setDoNotShowCustomVoucherSplash(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_do_not_show_custom_voucher_splash", state).apply();
    }

    public static Boolean getReceiptAvailable() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_receipt_available", false);
    }

    public static void setReceiptAvailable(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_receipt_available", state).apply();
    }

    /**
     * SkyscapeHelper.updateSkyscapeAccount writes this from a package-installed check each time it
     * runs.
     */
    public static Boolean getSmlInstalled() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_sml_installed", false);
    }

    public static void setSmlInstalled(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_sml_installed", state).apply();
    }

    public static Boolean getSerialNumberAvailable() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_serial_number_available", false);
    }

    public static void setSerialNumberAvailable(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_serial_number_available", state).apply();
    }


    /**
     * SkyscapeHelper.updateSkyscapeAccount reads this flag. When it is true, that method keeps the
     * stored username and customer id; when false, it resets both to "anonymous".
     */
    public static Boolean getSkyscapeAccountLink() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_skyscape_account_link", false);
    }

    public static void setSkyscapeAccountLink(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_skyscape_account_link", state).apply();
    }


    public static Boolean getVoucherBasedPurchase() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getBoolean("pref_voucher_based_purchase", false);

    }

    public static void setVoucherBasedPurchase(Boolean state) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putBoolean("pref_voucher_based_purchase", state).apply();
    }

    //endregion


    //region Complex Setters & Getters
    public static String getPurchasedEdition() {
        // Null until setPurchasedEdition stores a value. ItemListBuilder.findTopic appends this
        // value to the product key name when the user has access, and string concatenation turns a
        // null here into the text "null".
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_purchased_edition", null);
    }


    public static void setPurchasedEdition(String purchasedEdition) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_purchased_edition", purchasedEdition).apply();

    }

    /**
     * Reads the current count through getTopicCount and stores it plus one, so 4 becomes 5. The
     * read and the write are separate steps rather than one atomic update. Past Integer.MAX_VALUE
     * the int wraps to a negative number.
     */
    public static void incrementTopicCount() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        int count = getTopicCount();
        preference.edit().putInt("pref_topic_count", ++count).apply();

    }

    public static int getTopicCount() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getInt("pref_topic_count", 0);

    }

    /**
     * Null until setPurchasedProductId stores a value.
     */
    public static String getPurchasedProductId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_purchased_product_id", null);
    }


    public static void setPurchasedProductId(String purchasedProductId) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_purchased_product_id", purchasedProductId).apply();

    }

    /**
     * The transaction date is kept exactly as the caller formatted it, with no parsing here; null
     * is returned when it is unset.
     */
    public static String getPurchasedTransactionDate() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_purchased_transaction_date", null);
    }


    public static void setPurchasedTransactionDate(String purchasedTransactionDate) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_purchased_transaction_date", purchasedTransactionDate).apply();

    }

    /**
     * Null until setPurchasedTransactionId stores a value.
     */
    public static String getPurchasedTransactionId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_purchased_transaction_id", null);
    }


    public static void setPurchasedTransactionId(String purchasedTransactionId) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_purchased_transaction_id", purchasedTransactionId).apply();

    }


    /**
     * Defaults to "anonymous", the same placeholder SkyscapeHelper uses for an unknown account.
     * ItemListBuilder.findTopic passes this value into every repository lookup.
     */
    public static String getSkyscapeCustomerId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_skyscape_customerid", "anonymous");
    }

    public static void setSkyscapeCustomerId(String skyscapeCustomerId) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_skyscape_customerid", skyscapeCustomerId).apply();

    }

    /**
     * Shares the "anonymous" default with getSkyscapeCustomerId, so both read as anonymous until
     * an account is saved.
     */
    public static String getSkyscapeUsername() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preference.getString("pref_skyscape_username", "anonymous");
    }


    /**
     * Serializes the whole array to JSON and replaces the stored string. Callers must pass the
     * complete favorites list, not just new entries; getFavoriteTopics parses it back.
     */
    public static void setFavoriteTopics(HistoryItem[] favoriteTopics) {
        Gson gson = new GsonBuilder().create();
        String jsonFavoriteTopics = gson.toJson(favoriteTopics);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_favorite_topics", jsonFavoriteTopics).apply();

    }
    //endregion

    public static void setCurrentDownloadEntity(DownloadEntity downloadEntity) {
        // Stores one DownloadEntity as JSON, overwriting any entity previously stored under the
        // same key.
        Gson gson = new GsonBuilder().create();
        String jsonDownloadEntity = gson.toJson(downloadEntity);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_current_downloadentity", jsonDownloadEntity).apply();
    }

    /**
     * Overwrites the whole stored history with the given array on each call, in the same JSON form
     * that getHistoryItems parses.
     */
    public static void setHistoryItems(HistoryItem[] historyItems) {
        Gson gson = new GsonBuilder().create();
        String jsonHistoryItems = gson.toJson(historyItems);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_history_items", jsonHistoryItems).apply();
    }

    /**
     * Replaces the stored string set as a whole rather than merging with what was there.
     */
    public static void setSearchInTopicHistory(Set<String> searchtexts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("pref_search_in_topic_history", searchtexts);
        editor.apply();
    }

    /**
     * An empty HashSet is returned when nothing is stored. Android does not allow the set returned
     * by getStringSet to be modified, so copy it, change the copy and store the copy with
     * setSearchInTopicHistory.
     */
    public static Set<String> getSearchInTopicHistory() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        return preferences.getStringSet("pref_search_in_topic_history", new HashSet<>());
    }

    /**
     * Counterpart of getCatalogUpdateDatetime; the value is stored as an unparsed string.
     */
    public static void setCatalogUpdateDatetime(String catalogUpdateDatetime) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(StandaloneApplication.getAppContext());
        preference.edit().putString("pref_catalog_update_datetime", catalogUpdateDatetime).apply();
    }


}
