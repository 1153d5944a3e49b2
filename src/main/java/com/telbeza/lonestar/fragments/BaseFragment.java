/*
 * Serves as the common parent for the app's fragments. It supplies empty hooks for purchase,
 * download, extraction, data-load and service-connection events that subclasses override as
 * needed, opens the about screen, and handles the account button. handleAccountAction does nothing
 * but show a toast while a title download runs. Otherwise a signed-in customer is asked to confirm
 * sign-out, and anyone else is sent to login. Both screens are started for result on the hosting
 * activity, so their results arrive there.
 */
package com.telbeza.lonestar.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.AboutActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.SkyscapeAccountLinkActivity;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.DialogUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Each of these hooks does nothing here, so subclasses override only the events they handle.
     */
    public void onPurchaseRequested() { }

    public void openAboutScreen() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        getActivity().startActivity(intent);
    }

    public void onExtractProgress() { }

    public void onDownloadFailed() { }

    public void onDownloadPaused() { }

    public void onDownloadResumed() { }

    public void onDownloadFinished() { }

    public void onDataLoaded() { }

    public void onDownloadProgress(int percentage) { }

    public void onServiceConnected() { }

    public void onServiceDisconnected() { }

    /**
     * Processes account button action
     * @param isVoucherRedeemAttempted indicates if redeem voucher was used
     */
    public void handleAccountAction(boolean isVoucherRedeemAttempted) {
        // Account changes are blocked while a title download is still running.
        if (AppUtils.isTitleDownloadRunning()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
        } else {
            final String customerId = AppPreferences.getSkyscapeCustomerId();

            // A null id and the literal "anonymous" both count as not signed in.
            if (customerId != null && !customerId.equals("anonymous")) {
                DialogUtils.createTwoButtonDialog(
                        getActivity(),
                        getResources().getString(R.string.app_name),
                        "Do you want to Sign Out?",
                        "YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), SkyscapeAccountLinkActivity.class);
                                // "YES" opens the account-link screen with request code 1 for the
                                // activity to handle; "NO" only closes the prompt.
                                getActivity().startActivityForResult(intent, 1);
                            }
                        },
                        "NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Tells the login screen whether a voucher redeem led here; request code 7
                // identifies the result in the activity.
                intent.putExtra("isVoucherRedeemAttempted", isVoucherRedeemAttempted);
                getActivity().startActivityForResult(intent, 7);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only calls super.
        super.onCreate(savedInstanceState);
    }
}
