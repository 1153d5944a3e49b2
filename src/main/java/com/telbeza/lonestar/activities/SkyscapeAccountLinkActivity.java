/*
 * When AppPreferences shows a linked account, this activity clears the link flag, returns result
 * code 1 with account_link_action "unlink" and the stored customer id under user_id, and finishes
 * during onCreate. Only the link flag is reset; the stored customer id stays. When no account is
 * linked, the screen stays open on its layout.
 */
package com.telbeza.lonestar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telbeza.lonestar.binding.ActLinkBinding;
import com.telbeza.lonestar.helpers.AppPreferences;

/**
 * Unlinks a linked account and returns the unlink result to the caller.
 */
public class SkyscapeAccountLinkActivity extends BaseActivity {

    /**
     * Log tag for this class.
     */
    private static final String TAG = SkyscapeAccountLinkActivity.class.getSimpleName();

    /* UI */
    private ActLinkBinding binding;

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActLinkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        appContext = getApplicationContext();

        if (AppPreferences.getSkyscapeAccountLink()) {
            // The id is read before the flag is cleared, and it stays in preferences.
            String userId = AppPreferences.getSkyscapeCustomerId();
            AppPreferences.setSkyscapeAccountLink(false);
            Intent intent = new Intent();
            intent.putExtra("account_link_action", "unlink");
            intent.putExtra("user_id", userId);
            setResult(1, intent);
            finish();
        }
    }
}
