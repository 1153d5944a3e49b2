/*
 * Supplies one shared, stateless acknowledgement listener that ignores the result;
 * PurchaseVerificationListener passes it when acknowledging a verified purchase.
 */
package com.telbeza.lonestar.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public static final AcknowledgeListener INSTANCE = new AcknowledgeListener();

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult it) {
        // The acknowledgement result is ignored.
    }
}
