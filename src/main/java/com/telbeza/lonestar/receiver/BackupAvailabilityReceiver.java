/*
 * Abstract receiver for the backup-availability broadcast. Register and unregister attach it to a
 * context and detach it, and handling the broadcast in onReceive is left to the subclass.
 */
package com.telbeza.lonestar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

abstract public class BackupAvailabilityReceiver extends BroadcastReceiver {

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telbeza.lonestar.backup_availability_checked");
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // This must be called on the same context that registered the receiver.
        context.unregisterReceiver(this);
    }
}
