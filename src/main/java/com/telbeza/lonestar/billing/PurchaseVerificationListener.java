package com.telbeza.lonestar.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Used for verifying the purchase: reports the verification to the billing callback
 * and acknowledges a verified purchase.
 */
public final class PurchaseVerificationListener implements PurchaseVerifier.Listener {
    PurchaseVerificationListener(Purchase purchase) {
        this.purchase = purchase;
    }

    final Purchase purchase;

    @Override
    public void beforeVerification() {
        BillingManager.BillingCallback billingCallback = BillingManager.queryListener;
        BillingModel billingModel = BillingManager.billingModel;
        billingCallback
                .onVerificationResult(true, false, "", billingModel);

    }

    @Override
    public void afterVerification(boolean success, String message) {
        BillingManager.BillingCallback billingCallback = BillingManager.queryListener;
        BillingModel billingModel = BillingManager.billingModel;
        billingCallback
                .onVerificationResult(false, success, message, billingModel);


        Purchase purchase2 = this.purchase;
        if (purchase2 != null && purchase2.b() == 1 && success && !this.purchase.g()) {

            // Acknowledge the purchase if it hasn't already been acknowledged.

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .b()
                    .b(this.purchase.d())
                    .a();
            BillingClient billingClient = BillingManager.billingClient;
            if (null != billingClient) {
                billingClient.a(acknowledgePurchaseParams, AcknowledgeListener.INSTANCE);
            }
        }

    }
}
