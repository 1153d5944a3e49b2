/*
 * Static builders for AlertDialogs: message, confirm and two-button dialogs, an error dialog and a
 * single shared progress dialog. The create* methods return dialogs that aren't shown yet; when a
 * button has no listener, it gets one that only dismisses. showDialogWithAction, showErrorDialog
 * and showProgress show their dialogs themselves. showProgress keeps its dialog in a static field
 * so a later call can hide it.
 */
package com.telbeza.lonestar.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telbeza.Lonestar.hlthassm.R;

public class DialogUtils {

    /**
     * Holds the most recent progress dialog for all callers and contexts; the reference remains
     * after the dialog is dismissed.
     */
    private static AlertDialog progressDialog;

    /**
     * Shows the message with an "OK" neutral button; a non-null action runs when that button is
     * tapped.
     */
    public static void showMessage(Context context, String message, final Runnable action) {
        showDialogWithAction(context, message, "OK", action).show();
    }

    /**
     * title, message and buttonText are string resource ids; the dialog can be cancelled with back
     * or an outside touch.
     */
    public static Dialog createAlertDialog(Context context, int title, int message, int buttonText, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        if (null == listener) {
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(buttonText, listener);
        }
        return builder.create();
    }

    /**
     * Same shape as createAlertDialog, but takes plain strings and returns the AlertDialog type.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, String buttonText, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        if (null == listener) {
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(buttonText, listener);
        }
        return builder.create();
    }

    /**
     * Builds positive and negative buttons; each null listener is replaced by one that only
     * dismisses.
     */
    public static AlertDialog createTwoButtonDialog(Context context, String title, String message, String buttonText, OnClickListener listener, String secondButtonText, OnClickListener secondlistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        if (null == listener) {
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(buttonText, listener);
        }
        if (null == secondlistener) {
            builder.setNegativeButton(secondButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton(secondButtonText, secondlistener);
        }
        return builder.create();
    }

    /**
     * With a null action, the button has no listener and the dialog stays cancelable. With an
     * action, the dialog can't be cancelled by back or an outside touch, so the user must tap the
     * button, which runs the action. The returned dialog is already showing.
     */
    public static Dialog showDialogWithAction(Context context, String message, String buttonText, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (null == action) {
            builder.setNeutralButton(buttonText, null);
        } else {
            builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.run();
                }
            }).setCancelable(false);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Returns null for a
     * finishing activity, so no dialog is attached to a closing window. The "OK" button has no
     * listener.
     */
    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        // For the activity which is already destroyed, this should be return immediately
        if (((Activity) context).isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
        return dialog;
    }

    /**
     * With isShow true, any showing progress dialog is dismissed before a new one is built, so
     * only one is held; context must be an AppCompatActivity to inflate the layout. With isShow
     * false, the held dialog is dismissed only if it is showing.
     */
    public static void showProgress(Context context, String message, boolean isShow) {
        if (isShow) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View content = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.progress_dialog, null);
            builder.setCancelable(false).setMessage(message).setView(content);
            progressDialog = builder.create();
            progressDialog.show();
            // The window size and gravity are set after show(), and only when a window exists.
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
