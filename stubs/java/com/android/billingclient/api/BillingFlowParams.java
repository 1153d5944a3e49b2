// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

/** What {@link BillingClient#launchBillingFlow} sells: one SKU, given by its details. */
public final class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("The SKU details of the product to buy are needed");
            }
            return new BillingFlowParams(skuDetails);
        }
    }
}
