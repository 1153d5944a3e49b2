package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns each catalog_updated broadcast into an onCatalogUpdated call. The intent and its extras
 * are ignored.
 */
public abstract class CatalogUpdateReceiver extends BroadcastReceiver {

    /**
     * Registers this receiver for catalog update broadcasts.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telbeza.lonestar.catalog_updated");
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
        onCatalogUpdated();
    }

    /**
     * This method is called when the catalog is updated.
     */
    public abstract void onCatalogUpdated();
}
