/*
 * Shows a full-screen image for a set time, then returns to HomeActivity. onCreate reads the image
 * path and duration, and onStart posts a runnable that brings HomeActivity to the front and
 * finishes. onBackPressed does the same at once and cancels the pending runnable.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.telbeza.lonestar.binding.VoucherSplashBinding;

import java.io.File;

public class VoucherSplashActivity extends BaseActivity {

    private Runnable hideRunnable;
    private android.os.Handler handler;
    private String splashImagePath;
    private long splashDuration;
    private VoucherSplashBinding binding;

    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(VoucherSplashActivity.this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(homeIntent, 0);
        super.onBackPressed();
        // Removes the posted runnable so it does not start HomeActivity and finish a second time.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        handler = new android.os.Handler();
        binding = VoucherSplashBinding.inflate(
                getLayoutInflater());
        setContentView(binding.getRoot());

        splashImagePath = getIntent().getStringExtra("splash_image");
        // Duration is in milliseconds, 1500 when the extra is missing. The image is decoded only
        // if the file exists; otherwise the view keeps its layout default.
        splashDuration = getIntent().getLongExtra("splash_duration",1500);

        ImageView imageView = binding.voucherSplashImage;
        if(new File(splashImagePath).exists())
            imageView.setImageBitmap(BitmapFactory.decodeFile(splashImagePath));
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                Intent homeIntent = new Intent(VoucherSplashActivity.this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(homeIntent, 0);
                finish();
            }
        };
        handler.postDelayed(hideRunnable, splashDuration);
    }
}
