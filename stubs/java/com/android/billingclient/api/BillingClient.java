// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing client 3.x,
// com.android.billingclient:billing; only 4.0.0 is served here and the app is written against 3.x).
// Not the library's code: written from the app's calls, with only the members the app uses.
// The billing service (the Play Store) cannot run here, so this client answers as a store where
// nothing has been paid for: the connection succeeds, no purchases are owned, SKU queries are answered
// with details built from the asked ids (unpriced), and a purchase flow ends as cancelled by the user.
// Only a test's own call to Testing.purchaseNextFlow makes a purchase.
// Listeners are called on the main looper, after the call that asked (idle it under Robolectric).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {

    /** The two kinds of product. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** What {@link BillingResult#getResponseCode()} answers. */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** For tests only: nothing in the app calls this, and nothing else makes a purchase. */
    public static final class Testing {
        private Testing() {
        }

        /**
         * Makes the next {@link BillingClient#launchBillingFlow} (of any client) buy {@code sku}: if that
         * flow sells {@code sku}, its PurchasesUpdatedListener gets OK and a Purchase in the purchased
         * state (JSON purchaseState 0, new order id and purchase token, purchase time now, not
         * acknowledged), and the app owns it from then on. Used up by that next flow, whichever SKU it
         * sells; a flow for another SKU ends as cancelled by the user.
         */
        public static void purchaseNextFlow(String sku) {
            synchronized (STORE) {
                armedSku = sku;
            }
        }
    }

    // What the store records for each app (by its application context): owned purchases by SKU type.
    // Keyed by the application so that each Robolectric test, which gets a new one, starts unpaid.
    private static final Map<Context, Map<String, List<Purchase>>> STORE = new WeakHashMap<>();
    private static String armedSku;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A context is needed to build a BillingClient");
            }
            Context application = context.getApplicationContext();
            this.context = application != null ? application : context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is needed (setListener)");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Pending purchases must be enabled (enablePendingPurchases)");
            }
            return new BillingClient(context, listener);
        }
    }

    /** Connects; the listener is then told OK. */
    public void startConnection(BillingClientStateListener listener) {
        // Set here and never cleared, so this client never loses its connection and never calls
        // onBillingServiceDisconnected. The library may do both when the Play service goes away.
        connected = true;
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    /**
     * Starts the purchase flow for the SKU in {@code params} and answers OK; the PurchasesUpdatedListener
     * is told how it ended: ITEM_ALREADY_OWNED if the app owns that SKU, a purchase if a test armed
     * {@link Testing#purchaseNextFlow} for that SKU, otherwise USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected");
        }
        // The activity is ignored and no screen is shown here, whereas the library starts the Play
        // purchase screen from it.
        SkuDetails skuDetails = params.getSkuDetails();
        String sku = skuDetails.getSku();
        BillingResult outcome;
        List<Purchase> bought = null;
        synchronized (STORE) {
            String armed = armedSku;
            armedSku = null;
            if (findOwned(sku) != null) {
                outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + sku);
            } else if (sku.equals(armed)) {
                Purchase purchase = newPurchase(sku);
                owned(skuDetails.getType()).add(purchase);
                bought = Collections.singletonList(purchase);
                outcome = new BillingResult(BillingResponseCode.OK, "");
            } else {
                outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase flow was cancelled: " + sku);
            }
        }
        List<Purchase> purchases = bought;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The purchases of this type the app owns, as the store now records them. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected"), null);
        }
        synchronized (STORE) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned(skuType)));
        }
    }

    /** Answers OK with details for each asked SKU: its id and type, and no price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            BillingResult result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected");
            mainHandler.post(() -> listener.onSkuDetailsResponse(result, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, details));
    }

    /** Records the acknowledgement of an owned purchase and answers OK; ITEM_NOT_OWNED for an unknown token. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        if (!connected) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected");
        } else {
            synchronized (STORE) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
                for (List<Purchase> purchases : store().values()) {
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                            purchases.set(i, acknowledged(purchases.get(i)));
                            result = new BillingResult(BillingResponseCode.OK, "");
                        }
                    }
                }
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    // The store's record for this app. Call with STORE held.
    private Map<String, List<Purchase>> store() {
        return STORE.computeIfAbsent(context, c -> new HashMap<>());
    }

    private List<Purchase> owned(String skuType) {
        return store().computeIfAbsent(skuType, t -> new ArrayList<>());
    }

    private Purchase findOwned(String sku) {
        for (List<Purchase> purchases : store().values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private Purchase newPurchase(String sku) {
        byte[] token = new byte[24];
        RANDOM.nextBytes(token);
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d",
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000));
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            json.put("acknowledged", false);
            return signed(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase acknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            return signed(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // No Play key exists here: the signature is the Base64 SHA-256 digest of the JSON, not an RSA signature.
    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
