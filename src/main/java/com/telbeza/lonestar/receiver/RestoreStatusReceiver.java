/*
 * Receiver for restore-status broadcasts that hands each matching intent to the subclass through
 * onStatusReceived. Register and unregister must be called as a pair on the same context.
 */
package com.telbeza.lonestar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

abstract public class RestoreStatusReceiver extends BroadcastReceiver {

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telbeza.lonestar.restore_status");
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    protected abstract void onStatusReceived(Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action other than the restore-status one falls through the switch and is ignored.
        switch (action) {
            case "com.telbeza.lonestar.restore_status":
                onStatusReceived(intent);
                break;
        }
    }


}
