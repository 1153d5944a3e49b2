/*
 * Non-cancelable dialog offering to rate now, stop asking, or close. Each control routes to a
 * protected hook method that a subclass can override. The two buttons run their hook and then
 * dismiss, while the close icon only runs its hook.
 */
package com.telbeza.lonestar.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.binding.AlreadyRatedBinding;

public class AlreadyRatedDialog extends AlertDialog {

    private final Context context;

    private AlreadyRatedBinding binding;

    public AlreadyRatedDialog(Context mContext) {
        super(mContext);
        context = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AlreadyRatedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Back presses and taps outside are ignored, so the dialog closes only through its own
        // listeners.
        setCancelable(false);

        binding.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hook runs before dismiss, so it runs while the dialog is still showing.
                onRateNow();
                AlreadyRatedDialog.this.dismiss();
            }
        });

        binding.dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDontAskAgain();
                AlreadyRatedDialog.this.dismiss();
            }
        });

        binding.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the buttons, the close icon does not dismiss here, so closing the dialog
                // is left to onSkip.
                onSkip();
            }
        });
    }

    protected void onSkip() {
        throw null;
    }


    protected void onDontAskAgain() {
        throw null;
    }


    protected void onRateNow() {
        throw null;
    }
}
