/*
 * Drives the app's Google Play Billing session through one shared instance whose state lives in
 * three static fields that the listener classes read directly. initialize stores the model and
 * callback, builds the client and starts its connection. On a successful setup,
 * BillingSetupListener calls queryInventory, which loads owned purchases and sends two SKU detail
 * queries answered by InAppSkuDetailsListener and SubsSkuDetailsListener. launchPurchaseFlow and
 * verifyPurchase record the product id as the model's developer payload, which
 * PurchasesUpdateHandler later uses to pick the purchase it sends to verifyReceipt.
 */
package com.telbeza.lonestar.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.telbeza.lonestar.StandaloneApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Google Play Billing and handles purchases.
 * <p>
 * Call [initialize] to build the billing client and start its connection; once the connection is set up,
 * the purchases and SKU details are queried.
 * Call [launchPurchaseFlow] to run the purchase flow for the given product.
 * Call [verifyPurchase] to verify a purchase the user already made.
 * <p>
 * The results are reported to the [BillingCallback] passed to [initialize].
 */

public final class BillingManager {

    /**
     * Every sender calls this without a null check, so initialize must be given a non-null
     * callback.
     */
    public interface BillingCallback {

        // result of a SKU details query
        void onQueryResult(boolean success, BillingModel billingModel, String message, String skuType, int responseCode);

        // result of the client setup or of a purchase
        void onPurchaseResult(boolean success, String message, int responseCode);

        // called before and after the purchase receipt is verified
        void onVerificationResult(boolean canStartService, boolean didVerify, String message, BillingModel billingModel);


    }

    // The Billing Client, used to access Google Play Billing
    static BillingClient billingClient;

    /**
     * Set by initialize and dereferenced by launchPurchaseFlow, verifyPurchase, queryInventory and
     * every listener, so initialize must run first.
     */
    static BillingModel billingModel;

    static BillingCallback queryListener;

    public static final BillingManager INSTANCE = new BillingManager();

    private BillingManager() {
    }

    /**
     * The model and callback are stored before the connection starts because the setup listener's
     * success path calls queryInventory, which reads both static fields.
     */
    public void initialize(BillingModel billingModel, BillingCallback billingQueryListener) {
        BillingManager.billingModel = billingModel;
        queryListener = billingQueryListener;
        Log.i("BillingManager", "Build Billing Client");
        billingClient = BillingClient.newBuilder(StandaloneApplication.getAppContext())
                .setListener(new PurchasesUpdateHandler(billingQueryListener))
                .enablePendingPurchases()
                .build();
        Log.i("BillingManager", "Start Billing Client Connection");
        if (billingClient != null) {
            billingClient.startConnection(new BillingSetupListener(billingQueryListener));
        }
    }

    /**
     * Does nothing when findSkuDetails returns null for the id, for example before the SKU detail
     * replies have filled the model; the purchase outcome arrives later at PurchasesUpdateHandler,
     * not as a return value.
     */
    public void launchPurchaseFlow(Activity context, String inAppProductId) {
        // Stored first so PurchasesUpdateHandler can find this product among the updated
        // purchases.
        billingModel.setDeveloperPayload(inAppProductId);
        Log.i("BillingManager", "Launch Purchase Flow");
        SkuDetails skuDetails = BillingUtils.Companion.findSkuDetails(inAppProductId, billingModel.getSkuDetails());
        if (null != skuDetails) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            if (billingClient != null) {
                billingClient.launchBillingFlow(context, billingFlowParams);
            }
        }
    }

    /**
     * Looks the id up among the purchases loaded by queryInventory, and whatever findPurchase
     * returns goes to verifyReceipt without a null check.
     */
    public void verifyPurchase(String inAppProductId) {
        billingModel.setDeveloperPayload(inAppProductId);
        verifyReceipt(BillingUtils.Companion.findPurchase(inAppProductId, billingModel.getPurchases()));
    }

    /**
     * The purchase queries here are synchronous, while the two SKU detail queries are
     * asynchronous. An OK in-app result clears the purchase list and an OK subscription result
     * extends it, so after both succeed the list holds in-app purchases followed by subscriptions.
     */
    void queryInventory() {
        Purchase.PurchasesResult inApp = null;
        Purchase.PurchasesResult subs = null;
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();

        if (billingClient != null) {
            inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        }
        if (inApp != null && inApp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingModel.getPurchases().clear();
            List<Purchase> purchaseList = inApp.getPurchasesList();
            if (purchaseList != null) {
                billingModel.getPurchases().addAll(purchaseList);
            }
        }

        List<String> productIds = (null == billingModel.getInAppProductIds())
                ? new ArrayList<>()
                : billingModel.getInAppProductIds();
        paramsBuilder.setSkusList(BillingUtils.Companion.filterSkusByType(productIds, BillingClient.SkuType.INAPP)).setType(BillingClient.SkuType.INAPP);

        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(paramsBuilder.build(), InAppSkuDetailsListener.INSTANCE);
        }


        // Handle subscriptions
        if (billingClient != null) {
            subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        }
        if (subs != null && subs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = subs.getPurchasesList();
            if (purchaseList != null) {
                billingModel.getPurchases().addAll(purchaseList);
            }
        }

        List<String> subIds = (null == billingModel.getSubscriptionIds())
                ? new ArrayList<>()
                : billingModel.getSubscriptionIds();
        // The builder is reused: setting the list and type again overwrites the in-app values, so
        // this build carries only subscription ids.
        paramsBuilder.setSkusList(BillingUtils.Companion.filterSkusByType(subIds, BillingClient.SkuType.SUBS)).setType(BillingClient.SkuType.SUBS);
        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(paramsBuilder.build(), SubsSkuDetailsListener.INSTANCE);
        }
    }

    /**
     * A new verifier and listener are built on each call; the listener keeps the purchase so it
     * can acknowledge it after verification succeeds.
     */
    void verifyReceipt(Purchase purchase) {
        Log.i("BillingManager", "Receipt Verification");
        new PurchaseVerifier(billingModel, new PurchaseVerificationListener(purchase)).verifyPurchase(purchase);

    }

}
