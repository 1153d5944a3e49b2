// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

/** Told when {@link BillingClient#startConnection} has finished, or when the connection is lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * This stub's BillingClient never calls this, unlike the library, which calls it when the
     * connection to the Play service is lost.
     */
    void onBillingServiceDisconnected();
}
