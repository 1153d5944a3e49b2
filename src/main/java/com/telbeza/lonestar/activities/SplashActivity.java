/*
 * Shows a splash layout, then after 1.5 seconds decides where to go. If the EULA has been shown it
 * opens HomeActivity and finishes. Otherwise it shows EndUserLicenseFragment as a dialog when
 * StoreChecker reports the store ready, or a connection error that closes the app. onDestroy
 * removes the pending runnable so this navigation does not fire after the activity is gone.
 */
package com.telbeza.lonestar.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.SplashBinding;
import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.StoreChecker;

/**
 * Handles app display on launch for a given period of time before starting the Home Activity.
 */
public class SplashActivity extends AppCompatActivity {
    /* UI */
    private SplashBinding binding;
    /**
     * Object used to schedule splash screen.
     */
    private Handler                handler;
    /**
     * Task that runs when the splash delay ends.
     */
    private Runnable               startRunnable;

    /**
     * Runs once from the delayed runnable. The EULA branch keeps the splash open underneath the
     * dialog fragment instead of finishing.
     */
    private void navigateNext() {
        if (AppPreferences.getEulaShown()) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        } else {
            if (StoreChecker.isStoreReady(this)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The transaction is added to the back stack, and any earlier fragment tagged
                // "dialog" is removed in it, so only one EULA dialog is shown.
                FragmentTransaction transaction = fragmentManager.beginTransaction().addToBackStack(null);
                DialogFragment newEulaFragment = new EndUserLicenseFragment();
                Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("dialog");
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                }
                newEulaFragment.show(transaction, "dialog");
            } else {
                showConnectionError();
            }
        }
    }

    /**
     * Tapping OK on the connection error closes the dialog and finishes the splash, which ends the
     * launch.
     */
    private void onConnectionErrorDismissed(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    private void showConnectionError() {
        String alertMessage = "Please check your internet connection and launch app again!";
        String title = this.getResources().getString(R.string.shortName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(alertMessage);
        builder.setPositiveButton("OK", this::onConnectionErrorDismissed);
        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Resets the update-dialog flag on every launch so the update prompt can appear again in
        // this session.
        AppPreferences.setUpdateDialogShown(false);
        handler = new Handler();
        startRunnable = () -> {
            navigateNext();
        };
        // navigateNext runs on this handler's thread after 1500 ms.
        handler.postDelayed(startRunnable, 1500);
    }
    /**
     * Removes any left over callbacks to close splash screen when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing any left over callbacks
        if (handler != null) {
            // Removes the pending runnable so navigateNext does not run if the splash is destroyed
            // within the 1500 ms.
            handler.removeCallbacks(startRunnable);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fullscreen is applied on each resume, so it comes back after the activity returns to the
        // front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
