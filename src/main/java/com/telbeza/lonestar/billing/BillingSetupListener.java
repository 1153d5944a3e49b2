/*
 * Handles the result of the billing connection started by BillingManager.initialize. A successful
 * setup triggers BillingManager.queryInventory and then reports success to the callback. Each
 * listed failure is logged with the library's debug message and reported through onPurchaseResult
 * with a fixed text and code.
 */
package com.telbeza.lonestar.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Receives the result of the BillingClient connection setup.
 */
public final class BillingSetupListener implements BillingClientStateListener {
    /**
     * Holds the callback given to initialize, the same object that BillingManager.queryListener
     * stores.
     */
    BillingSetupListener(BillingManager.BillingCallback callback) {
        this.callback = callback;
    }

    final BillingManager.BillingCallback callback;

    /**
     * Only logs; nothing here reconnects or notifies the callback.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.i("BillingManager", "Billing Client Disconnected");
    }

    /**
     * The number passed to onPurchaseResult in each case equals the library's value for that
     * BillingResponseCode constant; for example, SERVICE_UNAVAILABLE sends 2.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // The debug message is used only in the log lines and is never passed to the callback.
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
           
            case BillingClient.BillingResponseCode.OK:
                StringBuilder sb = new StringBuilder();
                sb.append("BillingClient.BillingResponseCode.OK :: ");
                sb.append(debugMessage);
                Log.i("BillingManager", sb.toString());
                // The inventory query runs before the callback hears of success, so purchases are
                // already loaded by then, while the SKU details arrive later through their own
                // listeners.
                BillingManager.INSTANCE.queryInventory();
                this.callback.onPurchaseResult(true, "Setup Successful", 0);
                return;
             
            // Setup failures go through onPurchaseResult with the same texts and codes that
            // PurchasesUpdateHandler uses for purchase failures.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("BillingClient.BillingResponseCode.USER_CANCELED :: ");
                sb2.append(debugMessage);
                Log.i("BillingManager", sb2.toString());
                this.callback.onPurchaseResult(false, "User canceled the purchase", 1);
                return;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE :: ");
                sb3.append(debugMessage);
                Log.i("BillingManager", sb3.toString());
                this.callback.onPurchaseResult(false, "Network connection is down", 2);
                return;
            
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                StringBuilder sb4 = new StringBuilder();
                sb4.append("BillingClient.BillingResponseCode.BILLING_UNAVAILABLE :: ");
                sb4.append(debugMessage);
                Log.i("BillingManager", sb4.toString());
                this.callback.onPurchaseResult(false, "The Google Play Billing is not supported for the type requested", 3);
                return;
            
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                StringBuilder sb5 = new StringBuilder();
                sb5.append("BillingClient.BillingResponseCode.ITEM_UNAVAILABLE :: ");
                sb5.append(debugMessage);
                Log.i("BillingManager", sb5.toString());
                this.callback.onPurchaseResult(false, "Requested product is not available for purchase", 4);
                return;
            
             // Only logged at error level; the callback gets no call for this code, so 5 never
             // reaches it from here.
             case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("BillingManager", "DEVELOPER_ERROR: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                return;
            
            case BillingClient.BillingResponseCode.ERROR:
                StringBuilder sb6 = new StringBuilder();
                sb6.append("BillingClient.BillingResponseCode.ERROR :: ");
                sb6.append(debugMessage);
                Log.i("BillingManager", sb6.toString());
                this.callback.onPurchaseResult(false, "Fatal error during the API action", 6);
                return;
               
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                StringBuilder sb7 = new StringBuilder();
                sb7.append("BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :: ");
                sb7.append(debugMessage);
                Log.i("BillingManager", sb7.toString());
                this.callback.onPurchaseResult(false, "Failure to purchase since item is already owned", 7);
                return;
              
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                StringBuilder sb8 = new StringBuilder();
                sb8.append("BillingClient.BillingResponseCode.ITEM_NOT_OWNED :: ");
                sb8.append(debugMessage);
                Log.i("BillingManager", sb8.toString());

                this
                        .callback
                        .onPurchaseResult(
                                false,
                                "Failure to consume since item is not owned",
                                8
                        );
                return;
              
            // Any code not listed above is dropped with no log and no callback.
            default:
                return;
        }
    }

}
