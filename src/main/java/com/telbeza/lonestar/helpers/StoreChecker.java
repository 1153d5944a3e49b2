package com.telbeza.lonestar.helpers;

import android.content.Context;

public class StoreChecker {

    /**
     * Check if store is ready for use functions
     *
     * @param context
     */
    public static boolean isStoreReady(Context context) {
        // Only network availability is checked, not the store itself.
        return new NetworkUtils(context).isAvailable();
    }
}
