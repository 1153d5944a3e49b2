/*
 * Signs a user in with email and password and reports the linked account back to the activity that
 * started it. The login and reset buttons check the fields and the network, show a progress
 * dialog, then call LonestarApiClient, whose callbacks close the dialog and either finish or show
 * an error. On login success the customer id and email are saved in AppPreferences and the
 * activity finishes with result code 7 and account_link_action "link". The voucherRedeemAttempted
 * flag, read from the launching intent, decides whether the group field is shown and whether a
 * voucherCode goes into the result. Results from the registration screen are passed back to the
 * caller in the same format.
 */
package com.telbeza.lonestar.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.api.LonestarApiClient;
import com.telbeza.lonestar.binding.LoginBinding;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.NetworkUtils;
import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import kotlin.Unit;

import java.util.HashMap;

/**
 * Handles displaying the login interface, taking input and managing interactions of a user to sign into the experience.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Log tag for this class, taken from the simple class name.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private LoginBinding binding;
    /**
     * Progress dialog to notify activity
     */
    ProgressDialog             progressDialog;
    /**
     * Tracker to record events from activity.
     */
    private FirebaseAnalyticsManager analyticsTracker;
    /**
     * Set once in onCreate from the launching intent's isVoucherRedeemAttempted extra, defaulting
     * to false. It decides whether the voucher field is shown, whether the register dialog appears
     * and whether a voucherCode is added to the returned result.
     */
    private boolean                  voucherRedeemAttempted;

    /**
     * Success callback for login. It returns a null Unit so the method reference fits the Kotlin
     * function type the client expects. Only a status exactly equal to "success" (case-sensitive)
     * counts as a login; a null or any other status shows the server's message in an error dialog
     * instead.
     */
    Unit onLoginResult(LoginApiResponse response) {
        // The progress dialog opened by attemptLogin is closed before either branch, so it never
        // stays on screen after a response.
        dismissProgressDialog();
        String loginResultResponse = response.getStatus();
        if (loginResultResponse != null && loginResultResponse.equals("success")) {
            String customerId = response.getCustomerId();
            Log.i(TAG, "customerId ::" + customerId);
            returnAccountLinkResult(customerId);
        } else {
            String message = response.getMessage();
            showErrorDialog(message);
        }
        return null;
    }

    /**
     * Failure callback for login; it shows the client's error text in place of a server response.
     */
    Unit onLoginError(String errorMessage) {
        dismissProgressDialog();
        showErrorDialog(errorMessage);
        return null;
    }

    /**
     * Success callback for password reset. Any non-null server message is shown in the same
     * error-style dialog, whatever its status, and a null message only closes the progress dialog.
     */
    Unit onResetPasswordResult(ResetPasswordApiResponse response) {
        dismissProgressDialog();
        String message = response.getMessage();
        if (message != null) {
            showErrorDialog(message);
        }

        return null;
    }
    Unit onResetPasswordError(String errorMessage) {
        dismissProgressDialog();
        showErrorDialog(errorMessage);
        return null;
    }

    /**
     * View-listener target for the eye icon, bound by method reference in setupClickListeners.
     */
    private void onPasswordToggleClicked(View v) {
        togglePasswordVisibility();
    }

    /**
     * Saves the linked account and returns the link result to the caller.
     */
    private void returnAccountLinkResult(String customerId) {
        // The preferences are written before the result is set, so the caller can read the linked
        // state as soon as it regains focus. The stored username is read from the email field at
        // this moment.
        AppPreferences.setSkyscapeAccountLink(true);
        AppPreferences.setSkyscapeCustomerId(customerId);
        AppPreferences.setSkyscapeUsername(binding.emailEditText.getText().toString());

        Intent returnIntent = new Intent();
        returnIntent.putExtra("account_link_action", "link");
        // A voucherCode is added only when a voucher redeem was attempted, taken from the group
        // field; for example, typing ABC123 there returns voucherCode=ABC123. The result code 7 is
        // the same one used when relaying results in onActivityResult.
        returnIntent.putExtra("isVoucherRedeemAttempted", voucherRedeemAttempted);
        if (voucherRedeemAttempted) {
            returnIntent.putExtra("voucherCode", binding.groupNameEditText.getText().toString());
        }
        setResult(7, returnIntent);
        finish();
    }


    /**
     * Wires every button on the login screen. It is called from onCreate after the voucher flag is
     * read, because the register handler depends on that flag.
     */
    private void setupClickListeners() {
        binding.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Both validators are called as separate statements before the check, so an
                    // empty email and an empty password both get their inline errors in one tap.
                    Boolean validEmail = validateEmail();
                    Boolean validPassword = validatePassword();
                    Boolean isNetworkAvailable = new NetworkUtils(getApplicationContext()).isAvailable();

                    // check for valid data input
                    if (validEmail && validPassword && isNetworkAvailable) {
                        attemptLogin(binding.emailEditText.getText().toString(),
                                binding.passwordEditText.getText().toString());
                    } else if (!isNetworkAvailable) {
                        String message = getResources().
                                getString(R.string.message_check_internet);
                        showErrorDialog(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivity without finishing this screen, so pressing back returns to
                // the login form.
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });


        binding.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog appears only when a positive default voucher period exists
                // and a voucher redeem was attempted. For example, 30 days gives "Create an
                // account to access FULL content for 30 days." Otherwise registration opens
                // directly with the flag set to false.
                if (AppPreferences.getDefaultVoucherDays() > 0 && voucherRedeemAttempted) {
                    String commonName = getResources().getString(R.string.app_name);
                    String message = "Create an account to access FULL content for " + AppPreferences.getDefaultVoucherDays() + " days.";
                    DialogUtils.createTwoButtonDialog(LoginActivity.this, commonName, message, "Create Account",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent redeemActivityIntent = new Intent(LoginActivity.this, RegistrationVoucher.class);
                                    redeemActivityIntent.putExtra("isVoucherRedeemAttempted", true);
                                    // Request code 7 sends the registration result back through
                                    // the second branch of onActivityResult, which relays it to
                                    // this screen's caller.
                                    startActivityForResult(redeemActivityIntent, 7);
                                    dialog.dismiss();
                                }
                            }, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent redeemActivityIntent = new Intent(LoginActivity.this, RegistrationVoucher.class);
                    redeemActivityIntent.putExtra("isVoucherRedeemAttempted", false);
                    startActivityForResult(redeemActivityIntent, 7);
                }
            }
        });

        binding.resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A reset needs only a non-empty email; the password field is not checked.
                    Boolean validEmailForPasswordReset = validateEmail();
                    Boolean isNetworkAvailable = new NetworkUtils(getApplicationContext()).isAvailable();

                    // check for valid data input
                    if (validEmailForPasswordReset && isNetworkAvailable) {
                        requestPasswordReset(binding.emailEditText.getText().toString());
                    } else if (!isNetworkAvailable) {
                        String message = getResources().
                                getString(R.string.message_check_internet);
                        showErrorDialog(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        binding.contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ContactSupportActivity.class);
                intent.putExtra("contact_support", getResources().
                        getString(R.string.header_contact_support));
                startActivity(intent);
            }
        });

        // The eye icon toggles the password visibility through onPasswordToggleClicked.
        binding.passwordVisibilityImage.setOnClickListener(this::onPasswordToggleClicked);
    }
    /**
     * Every error here uses the shortName string as the title and delegates display to
     * DialogUtils.
     */
    private void showErrorDialog(String message) {
        String title = getResources().getString(R.string.shortName);
        DialogUtils.showErrorDialog(this, title, message);
    }

    private void togglePasswordVisibility() {
        // The icon's selected state doubles as the visibility flag: each tap flips it and passes
        // the new value to AppUtils so the field matches the icon.
        boolean shouldBeSelected = !binding.passwordVisibilityImage.isSelected();
        binding.passwordVisibilityImage.setSelected(shouldBeSelected);
        AppUtils.togglePasswordVisibility(binding.passwordEditText, shouldBeSelected);
    }

    /**
     * Checks only that the email field is not empty; the format is not checked. On failure it sets
     * an inline error built from the email hint plus the "is required" string.
     */
    private Boolean validateEmail() {
        Boolean validEmail = true;

        if (binding.emailEditText.getText().toString().length() == 0) {
            binding.emailEditText.setError(getResources().getString(R.string.email_hint) + " " +
                    getResources().getString(R.string.is_required));
            validEmail = false;
        }
        return validEmail;
    }

    /**
     * The same emptiness-only check as validateEmail, applied to the password field.
     */
    private Boolean validatePassword() {
        Boolean validPassword = true;

        if (binding.passwordEditText.getText().toString().length() == 0) {
            binding.passwordEditText.setError(getResources().getString(R.string.password_hint) + " " +
                    getResources().getString(R.string.is_required));
            validPassword = false;
        }
        return validPassword;
    }

    /**
     * Shows the progress dialog first, because both callbacks assume it may be open and dismiss
     * it.
     */
    private void attemptLogin(String userName, String password) {
        showProgressDialog();
        LonestarApiClient.getInstance().login(userName, password,
                this::onLoginResult,
                this::onLoginError);
    }

    /**
     * Same pattern as attemptLogin, using the reset callbacks.
     */
    private void requestPasswordReset(String userName) {
        showProgressDialog();
        LonestarApiClient.getInstance().resetPassword(userName,
                this::onResetPasswordResult,
                this::onResetPasswordError);
    }


    /**
     * The group field appears only for voucher redeems. The IME actions make the keyboard go Next
     * from the password field to the group field, or end with Done on the password field when the
     * group field is gone.
     */
    private void updateVoucherFieldVisibility() {
        if (voucherRedeemAttempted) {
            binding.groupNameEditText.setVisibility(View.VISIBLE);
            binding.passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            binding.groupNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            binding.groupNameEditText.setVisibility(View.GONE);
            binding.passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }



    /**
     * Dismisses the progress dialog after a successful/error login result.
     */
    public void dismissProgressDialog() {
        // progressDialog stays null until showProgressDialog first runs, and may already be
        // dismissed, so both conditions are checked.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    /**
     * Handles two request codes. For 6 it acts on key_register_action; for 7 it copies the child's
     * extras into this activity's own result and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && data != null) {
            // Values other than the three cases fall through and leave the screen as it is.
            switch (data.getStringExtra("key_register_action")) {

                // Builds the same result as returnAccountLinkResult, but no preferences are
                // written and the voucher code comes from the child's extras rather than the group
                // field.
                case "success_register":
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("account_link_action", "link");
                    returnIntent.putExtra("isVoucherRedeemAttempted", voucherRedeemAttempted);
                    if (voucherRedeemAttempted) {
                        returnIntent.putExtra("voucherCode", data.getStringExtra("voucherCode"));
                    }
                    setResult(7, returnIntent);
                    finish(); break;
                // Finishes without calling setResult, so the caller receives the default canceled
                // result.
                case "skip_register":
                    finish(); break;
                case "login":
                    // stays on the login screen
                    break;
            }
        }
        // The resultCode is not checked here; any result that carries data is relayed and this
        // screen closes.
        if (requestCode == 7 && data != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("account_link_action", data.getStringExtra("account_link_action"));
            returnIntent.putExtra("isVoucherRedeemAttempted", data.getBooleanExtra("isVoucherRedeemAttempted", false));
            // voucherCode is copied only when the child reports a voucher attempt.
            // askForRedeemDialog is always forwarded and defaults to false when the child omits
            // it.
            if (data.getBooleanExtra("isVoucherRedeemAttempted", false)) {
                returnIntent.putExtra("voucherCode", data.getStringExtra("voucherCode"));
            }
            returnIntent.putExtra("askForRedeemDialog", data.getBooleanExtra("askForRedeemDialog", false));
            setResult(7, returnIntent);
            finish();
        }
    }

    /**
     * The voucher flag must be read before updateVoucherFieldVisibility and setupClickListeners,
     * which both depend on it. Each creation logs an Opened_Login_Screen event with empty
     * parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        voucherRedeemAttempted = getIntent().getBooleanExtra("isVoucherRedeemAttempted", false);
        updateVoucherFieldVisibility();
        setupClickListeners();
        analyticsTracker = FirebaseAnalyticsManager.getInstance();
        HashMap<String, String> eventParams = new HashMap<>();
        analyticsTracker.logEvent("Opened_Login_Screen", eventParams);
    }
    /**
     * Dismisses the progress dialog when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog here stops Android from reporting a leaked window once
        // the activity is gone.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows an indeterminate dialog with an empty title and the wait message, and replaces the
     * stored reference on every call.
     */
    public void showProgressDialog() {
        String msgWait = getResources().getString(R.string.message_wait);

        progressDialog = ProgressDialog.show(this, "", msgWait, true);

    }

}
