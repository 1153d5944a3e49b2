/*
 * Base receiver for one custom broadcast action. register subscribes it on a context, and
 * subclasses receive each broadcast's "response_string" extra through onResponse. unregister must
 * follow register on the same context, because unregisterReceiver throws for a receiver it doesn't
 * hold.
 */
package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AvailabilityReceiver extends BroadcastReceiver {

    private boolean registered = false;

    /**
     * Registers this receiver for serial number or voucher availability broadcasts.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telbeza.lonestar.SNOrVoucherAvailability_check");
        context.registerReceiver(this, filter);
    }

    /**
     * Unregisters this receiver from the given context.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getStringExtra returns null when the extra is absent, so onResponse must accept null.
        onResponse(intent.getStringExtra("response_string"));
    }

    public abstract void onResponse(String response);
}
