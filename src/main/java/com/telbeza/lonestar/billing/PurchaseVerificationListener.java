/*
 * Reports a purchase's verification to the billing callback before and after it runs. Once
 * verification succeeds, it acknowledges a purchased, unacknowledged purchase through the shared
 * billing client.
 */
package com.telbeza.lonestar.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Used for verifying the purchase: reports the verification to the billing callback
 * and acknowledges a verified purchase.
 */
public final class PurchaseVerificationListener implements PurchaseVerifier.Listener {
    /**
     * The purchase may be null; onResult then still reports but skips acknowledgement.
     */
    PurchaseVerificationListener(Purchase purchase) {
        this.purchase = purchase;
    }

    final Purchase purchase;

    /**
     * Marks the start by sending canStartService true and didVerify false with an empty message.
     */
    @Override
    public void onStarted() {
        BillingManager.BillingCallback billingCallback = BillingManager.queryListener;
        BillingModel billingModel = BillingManager.billingModel;
        billingCallback
                .onVerificationResult(true, false, "", billingModel);

    }

    @Override
    public void onResult(boolean success, String message) {
        BillingManager.BillingCallback billingCallback = BillingManager.queryListener;
        BillingModel billingModel = BillingManager.billingModel;
        billingCallback
                .onVerificationResult(false, success, message, billingModel);


        Purchase purchase2 = this.purchase;
        // State 1 is Purchase.PurchaseState.PURCHASED, so pending purchases are not acknowledged,
        // and an already acknowledged purchase is skipped so acknowledgePurchase is not sent
        // twice.
        if (purchase2 != null && purchase2.getPurchaseState() == 1 && success && !this.purchase.isAcknowledged()) {

            // Acknowledge the purchase if it hasn't already been acknowledged.

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(this.purchase.getPurchaseToken())
                    .build();
            // The acknowledgement result goes to AcknowledgeListener, which ignores it.
            BillingClient billingClient = BillingManager.billingClient;
            if (null != billingClient) {
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener.INSTANCE);
            }
        }

    }
}
