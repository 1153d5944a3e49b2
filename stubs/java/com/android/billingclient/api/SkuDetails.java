// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing client 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, held as its JSON
 * ({@code productId}, {@code type}, and {@code price} when the store prices it).
 */
public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** The formatted price; empty when the JSON carries none. */
    public String getPrice() {
        return json.optString("price");
    }

    /** One of {@link BillingClient.SkuType}. */
    String getType() {
        return json.optString("type");
    }
}
