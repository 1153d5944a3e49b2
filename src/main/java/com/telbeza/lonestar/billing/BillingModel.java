package com.telbeza.lonestar.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data shared by the billing manager and its listeners: product ids, SKU details and purchases.
 */

public final class BillingModel {

    public BillingModel() {
    }

    private String accountId;

    private String profileId;

    private final HashMap<String, String> customProperties = new HashMap<>();

    /**
     * The skuIds of the in-app products available for purchase.
     */

    private List<String> inAppProductIds;
    /**
     * The skuIds of the subscriptions available for purchase.
     */

    private List<String> subscriptionIds;

    /**
     * The collection of SkuDetails that are related to each purchase item.
     */

    private final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * The collection of Purchases made by or fulfilled to the app.
     */

    private final ArrayList<Purchase> purchaseList = new ArrayList<>();

    /**
     * The product id of the purchase that is being made or verified.
     */

    private String developerPayload;

    public final String getAccountId() {
        return this.accountId;
    }


    public final String getProfileId() {
        return this.profileId;
    }

    /**
     * May be null until set. queryInventory then queries with an empty list.
     */
    public final List<String> getInAppProductIds() {
        return this.inAppProductIds;
    }

    public final HashMap<String, String> getCustomProperties() {
        return this.customProperties;
    }

    /**
     * Returns the live list, not a copy. queryInventory clears and refills it in place.
     */
    public final ArrayList<Purchase> getPurchases() {
        return this.purchaseList;
    }

    public final String getDeveloperPayload() {
        return this.developerPayload;
    }

    /**
     * Live list filled in place by the SKU details listeners. The in-app listener clears it and
     * the subscription listener only appends.
     */
    public final ArrayList<SkuDetails> getSkuDetails() {
        return this.skuDetailsList;
    }

    /**
     * May be null. queryInventory then queries with an empty list.
     */
    public final List<String> getSubscriptionIds() {
        return this.subscriptionIds;
    }

    public final void setAccountId(String value) {
        this.accountId = value;
    }

    public final void setProfileId(String value) {
        this.profileId = value;
    }

    public final void setInAppProductIds(List<String> value) {
        this.inAppProductIds = value;
    }

    /**
     * Holds a product id. Every launchPurchaseFlow and verifyPurchase call overwrites it, and
     * PurchasesUpdateHandler reads the latest value.
     */
    public final void setDeveloperPayload(String value) {
        this.developerPayload = value;
    }

}
