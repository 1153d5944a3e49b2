// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

import java.util.List;

/** Told how a purchase flow ended; {@code purchases} is null unless the response code is OK. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
