/*
 * Starts the backup service for one user unless preferences show a restore or backup already
 * running, in which case it shows an error dialog instead. The restore flag is checked before the
 * backup flag, so when both are set the restore message is the one shown.
 */
package com.telbeza.lonestar.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.service.BackupService;

public class BackupLauncher {

    private Activity activity;
    private int userId;

    public BackupLauncher(Activity activity, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * Shows the error dialog with the app's short name string as its title.
     */
    private void showMessage(String message) {
        String title = activity.getResources().getString(R.string.shortName);
        DialogUtils.showErrorDialog(activity, title, message);
    }

    /**
     * Returns true on every path, whether the service was started or a message was shown, so
     * callers cannot tell the two outcomes apart.
     */
    public boolean start() {
        boolean isRestoreInProgress = AppPreferences.getRestoreProgress();
        boolean isBackupInProgress = AppPreferences.getBackupProgress();
        Resources resources;
        int messageId;
        if (isRestoreInProgress) {
            resources = activity.getResources();
            messageId = R.string.msg_restore_progress;
        } else {
            if (!isBackupInProgress) {
                Intent intent = new Intent(activity, BackupService.class);
                intent.putExtra("user_id", userId);
                activity.startService(intent);
                return true;
            }
            resources = activity.getResources();
            messageId = R.string.msg_backup_progress;
        }
        showMessage(resources.getString(messageId));
        return true;
    }
}
