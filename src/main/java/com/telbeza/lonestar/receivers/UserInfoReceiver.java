package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns each USER_INFO_FETCHED broadcast into an onUserInfoFetched call. The intent and its extras
 * are ignored.
 */
public abstract class UserInfoReceiver extends BroadcastReceiver {

    /**
     * Registers this receiver for user info fetched broadcasts.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telbeza.lonestar.USER_INFO_FETCHED");
        context.registerReceiver(this, filter);
    }

    /**
     * Unregisters this receiver from the given context.
     */
    public void unregister(Context context) {
        // Must follow register on the same context, or the platform throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        onUserInfoFetched();
    }

    /**
     * This method is called when the user info fetched broadcast is received.
     */
    public abstract void onUserInfoFetched();
}
