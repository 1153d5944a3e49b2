package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.binding.PopupSplashBinding;
import com.telbeza.lonestar.helpers.AppPreferences;

/**
 * Popup Fragment class, shows the voucher splash (an HTML page) to the user.
 * Arguments: "SplashData" the HTML to show, "web_view_auto_hide_duration" the seconds after
 * which the popup closes by itself (0 keeps it open until it is closed).
 */
public class SplashDialogFragment extends DialogFragment {

    private PopupSplashBinding binding;

    /**
     * Tied to the main looper, so the auto-hide runs on the UI thread, where a dialog may be
     * dismissed.
     */
    private final Handler autoHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay can outlast the fragment, so it only dismisses while the fragment is still
            // attached. Allowing state loss lets it close even after the activity has saved its
            // state.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog gets its content, because requesting a window feature after
        // that throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PopupSplashBinding.inflate(inflater, container, false);

        // With no arguments the popup shows an empty page and never hides by itself.
        String html = "";
        int autoHideDuration = 0;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            html = bundle.getString("SplashData", "");
            autoHideDuration = bundle.getInt("web_view_auto_hide_duration", 0);
        }

        binding.bodyWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // close button click listener
        binding.closeButton.setOnClickListener(v -> dismiss());

        // "do not show" click listener: remembers the choice, then closes
        binding.doNotShowButton.setOnClickListener(v -> {
            AppPreferences.setDoNotShowCustomVoucherSplash(true);
            dismiss();
        });

        /* closes the popup by itself after the given seconds */
        if (autoHideDuration > 0) {
            // Converts seconds to milliseconds as a long, so 5 becomes 5000.
            autoHideHandler.postDelayed(autoHideRunnable, autoHideDuration * 1000L);
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // the page centres its content in the view port, so the popup gets the whole window
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending auto-hide so that it cannot fire after the view is gone.
        autoHideHandler.removeCallbacks(autoHideRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
