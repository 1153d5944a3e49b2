package com.telbeza.lonestar.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.d_2;

import com.telbeza.lonestar.binding.AlreadyRatedAppBinding;

public class AlreadyRatedDialog extends d_2 {

    private final Context context;

    private AlreadyRatedAppBinding binding;

    public AlreadyRatedDialog(Context mContext) {
        super(mContext);
        context = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AlreadyRatedAppBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        setCancelable(false);

        binding.rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRateNow();
                AlreadyRatedDialog.this.dismiss();
            }
        });

        binding.remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemindLater();
                AlreadyRatedDialog.this.dismiss();
            }
        });

        binding.openStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenStore();
            }
        });
    }

    protected void onOpenStore() {
        throw null;
    }


    protected void onRemindLater() {
        throw null;
    }


    protected void onRateNow() {
        throw null;
    }
}
