// Stand-in for com.android.billingclient.api.SkuDetailsParams (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which SKUs {@link BillingClient#querySkuDetailsAsync} asks about, and their type. */
public final class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skusList;
    }

    String getSkuType() {
        return skuType;
    }

    /** May be built more than once; each build copies the list as it is then. */
    public static final class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /** One of {@link BillingClient.SkuType}. */
        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (skusList == null) {
                throw new IllegalArgumentException("The list of SKUs to query must be set");
            }
            if (skuType == null) {
                throw new IllegalArgumentException("The SKU type to query must be set");
            }
            return new SkuDetailsParams(Collections.unmodifiableList(new ArrayList<>(skusList)), skuType);
        }
    }
}
