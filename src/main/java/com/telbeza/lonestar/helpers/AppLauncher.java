/*
 * Opens Play Store pages by passing the store details URL prefix and a package name to
 * SkyscapeHelper.openUrlWithSuffix, links or unlinks a Skyscape account read from a companion app,
 * and handles update prompts. showUpdateDialog and isUpdateRequired read the shared static
 * BaseActivity.currentTitle. showUpdateDialog reads it outside any try, so it must be set before
 * that method is called.
 */
package com.telbeza.lonestar.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;

import java.util.HashMap;

public class AppLauncher {

    public static void openFlashDriveStore(Context context) {
        SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", "com.telbeza.flashdrive");
    }

    public static void openBuzzStore(Context context) {
        SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", "com.telbeza.buzz");
    }

    public static void openStrackStore(Context context) {
        SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", "com.telbeza.strack");
    }

    public static void launchUiApp(Context context) {

        // The store page for com.telbeza.android.ui opens when the app is not recorded as
        // installed, or when isPackageOutdated reports it older than the given value. The link
        // toggle below runs only when the app is installed and current.
        if (!AppPreferences.getSmlInstalled() ||
                (AppPreferences.getSmlInstalled() && SkyscapeHelper.isPackageOutdated(context, "com.telbeza.android.ui", 202003))) {
            SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", "com.telbeza.android.ui");
        } else {
            // Each call flips the link. A linked account is unlinked, leaving the saved customer
            // id and username as they were, and an unlinked one is linked if the companion app has
            // a signed-in user.
            if (AppPreferences.getSkyscapeAccountLink()) {
                // Already linked: unlink the account
                AppPreferences.setSkyscapeAccountLink(false);
            } else {
                // Read the linked account details
                HashMap<String, String> map = SkyscapeHelper.getSkyscapeAccountInfo(context);

                String custId = map.get("customerid");
                String userName = map.get("username");

                // A missing customer id or the value anonymous counts as no signed-in user, so a
                // toast asks for login and the flag stays false.
                if (custId == null || custId.equals("anonymous"))
                    Toast.makeText(context, context.getString(R.string.sml_app_login_message), Toast.LENGTH_LONG).show();
                else {
                    // The flag, id and username are saved together, and the username is stored as
                    // returned, null included.
                    AppPreferences.setSkyscapeAccountLink(true);
                    AppPreferences.setSkyscapeCustomerId(custId);
                    AppPreferences.setSkyscapeUsername(userName);
                }
            }
        }
    }

    /**
     * Nothing shows unless AppPreferences says a prompt is due. The title's force-update flag then
     * picks either a one-button dialog or one with update and later buttons, and both update
     * buttons open this app's own store page.
     */
    public static void showUpdateDialog(final Context context) {
        if (BaseActivity.currentTitle.ismForceUpdate()) {
            if (AppPreferences.isUpdateDialogDue()) {
                Dialog dialog = DialogUtils.createAlertDialog(context, R.string.header_update_app, R.string.msg_update_app, R.string.btn_update,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", context.getPackageName());
                            }
                        });
                // A stray tap outside the dialog cannot close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                AppPreferences.setUpdateDialogShown(false);
            }
        } else {
            if (AppPreferences.isUpdateDialogDue()) {
                Dialog dialog = DialogUtils.createTwoButtonDialog(context, context.getResources().getString(R.string.header_update_app), context.getResources().getString(R.string.msg_update_app), "UPDATE NOW",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SkyscapeHelper.openUrlWithSuffix(context, "https://play.google.com/store/apps/details?id=", context.getPackageName());
                                dialogInterface.dismiss();
                            }
                        }, "UPDATE LATER", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                AppPreferences.setUpdateDialogShown(true);
            }
        }
    }

    //This method returns true, if current app version is lower than minimum supported version by the title.
    public static boolean isUpdateRequired(Context context) {
        // Stays false when every part matches, and when anything in the try throws, such as a
        // missing title or a part like 1.2-beta that parseInt rejects.
        boolean isUpdateRequired = false;
        try {
            // compared part by part, a missing part counting as 0: 1.10 is above 1.9.0
            String[] minAppVersion = BaseActivity.currentTitle.getMinimumVersionAndroid().split("\\.");
            String[] packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
            // The first unequal part decides. Installed 2.4 against minimum 2.3.9 differs at i = 1
            // with 4 > 3, so the loop breaks with false. Installed 2.3 against 2.3.1 matches
            // twice, then 0 < 1 at i = 2 gives true.
            for (int i = 0; i < Math.max(minAppVersion.length, packageVersion.length); i++) {
                int minAppVerVal = i < minAppVersion.length ? Integer.parseInt(minAppVersion[i]) : 0;
                int packageVerVal = i < packageVersion.length ? Integer.parseInt(packageVersion[i]) : 0;
                if (packageVerVal != minAppVerVal) {
                    isUpdateRequired = packageVerVal < minAppVerVal;
                    break;
                }
            }
        } catch (Exception exception) {
        }
        return isUpdateRequired;
    }
}
