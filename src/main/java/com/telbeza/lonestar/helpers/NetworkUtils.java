/*
 * Answers whether the device is online or on Wi-Fi from the active network reported by
 * ConnectivityManager. The static helpers use the application context from StandaloneApplication,
 * and the instance method uses the context it was built with.
 */
package com.telbeza.lonestar.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * Tells whether the device is online, from the ConnectivityManager.
 */
public class NetworkUtils {

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork(context);
        // Only a connected network counts, and no active network means offline.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return new NetworkUtils(StandaloneApplication.getAppContext()).isAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(StandaloneApplication.getAppContext());
        // True only when the active connected network is Wi-Fi; a mobile connection gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is handled like having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
