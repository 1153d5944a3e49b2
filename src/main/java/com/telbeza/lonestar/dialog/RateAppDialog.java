/*
 * Non-cancelable dialog with three choices (rate now, share feedback, already rated) plus a close
 * icon. Each control routes to a protected hook method that a subclass can override. The three
 * buttons run their hook and then dismiss, while the close icon only runs its hook.
 */
package com.telbeza.lonestar.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.binding.RateAppBinding;

public class RateAppDialog  extends AlertDialog {

    private final Context context;

    private RateAppBinding binding;

    public RateAppDialog(Context mContext) {
        super(mContext);
        context = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RateAppBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Back presses and taps outside are ignored, so the dialog closes only through its own
        // listeners.
        setCancelable(false);

        binding.rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hook runs first and dismiss second, so the hook runs while the dialog is
                // still showing.
                onRateNow();
                RateAppDialog.this.dismiss();
            }
        });

        binding.shareFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareFeedback();
                RateAppDialog.this.dismiss();
            }
        });

        binding.alreadyRatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlreadyRated();
                RateAppDialog.this.dismiss();
            }
        });

        binding.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no dismiss here, so onSkip alone decides whether the dialog closes.
                onSkip();
            }
        });
    }

    protected void onAlreadyRated() {
        throw null;
    }

    protected void onSkip() {
        throw null;
    }

    protected void onShareFeedback() {
        throw null;
    }

    protected void onRateNow() {
        throw null;
    }
}
