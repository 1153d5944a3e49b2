// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

import java.util.List;

/** Receives the answer of {@link BillingClient#querySkuDetailsAsync}. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
