/*
 * Handles the reply to the subscription SKU detail query that BillingManager.queryInventory sends
 * after the in-app one. On success it appends the returned details to the shared model's list
 * without clearing it, so details already stored, such as in-app ones, stay alongside, and it
 * reports success with sku type "subs". Each listed failure is logged and reported with an empty
 * sku type, a fixed message and the library's numeric code. Like the in-app listener, it keeps no
 * state and reads the model and callback from BillingManager's static fields.
 */
package com.telbeza.lonestar.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the SKU details of the subscriptions and adds them to the stored SKU details.
 */
final class SubsSkuDetailsListener implements SkuDetailsResponseListener {
    /**
     * Stateless singleton passed to every subscription detail query.
     */
    public static final SubsSkuDetailsListener INSTANCE = new SubsSkuDetailsListener();

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        // The debug message feeds only the log lines; the callback never receives it.
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
         
            // The braces scope this case's locals, so names such as billingModel5 can be declared
            // again in the ERROR case below.
            case BillingClient.BillingResponseCode.OK: {

                StringBuilder sb = new StringBuilder();
                sb.append("BillingClient.BillingResponseCode.OK :: ");
                sb.append(debugMessage);
                Log.i("BillingManager", sb.toString());

                // The model is read from BillingManager when the reply arrives, so it is whichever
                // model the latest initialize stored.
                BillingModel billingModel5 = BillingManager.billingModel;
                ArrayList<SkuDetails> arrayList3 = billingModel5.getSkuDetails();
                List<SkuDetails> list4 = skuDetailsList;
                // Nothing is cleared here; the list is emptied only by InAppSkuDetailsListener on
                // its OK reply, and a null list adds nothing.
                arrayList3.addAll(list4 == null ? Collections.<SkuDetails>emptyList() : list4);

                BillingManager.BillingCallback billingCallback6 = BillingManager.queryListener;

                BillingModel billingModel6 = BillingManager.billingModel;
                // "subs" matches BillingClient.SkuType.SUBS and lets the callback tell this reply
                // from the in-app one, which sends "inapp".
                billingCallback6.onQueryResult(true, billingModel6, "Success", "subs", 0);
                return;
            }


            // On every failure the stored details are left unchanged and the sku type is empty.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("BillingClient.BillingResponseCode.USER_CANCELED :: ");
                sb2.append(debugMessage);
                Log.i("BillingManager", sb2.toString());
              
                BillingManager.BillingCallback billingCallback = BillingManager.queryListener;

                BillingModel billingModel = BillingManager.billingModel;

                // The codes passed to the callback equal the BillingResponseCode values;
                // USER_CANCELED sends 1.
                billingCallback.onQueryResult(false, billingModel, "User canceled the purchase", "", 1);
             
                return;
             
            // SERVICE_UNAVAILABLE sends 2 with the same text that the purchase path uses.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE :: ");
                sb3.append(debugMessage);
                Log.i("BillingManager", sb3.toString());

                BillingManager.BillingCallback billingCallback2 = BillingManager.queryListener;

                BillingModel billingModel2 = BillingManager.billingModel;

                billingCallback2.onQueryResult(false, billingModel2, "Network connection is down", "", 2);
                return;
             
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                StringBuilder sb4 = new StringBuilder();
                sb4.append("BillingClient.BillingResponseCode.BILLING_UNAVAILABLE :: ");
                sb4.append(debugMessage);
                Log.i("BillingManager", sb4.toString());
                
                BillingManager.BillingCallback billingCallback3 = BillingManager.queryListener;
                BillingModel billingModel3 = BillingManager.billingModel;
              
                billingCallback3.
                        onQueryResult(false, billingModel3, "The Google Play Billing is not supported for the type requested", "", 3);
                return;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                StringBuilder sb5 = new StringBuilder();
                sb5.append("BillingClient.BillingResponseCode.ITEM_UNAVAILABLE :: ");
                sb5.append(debugMessage);
                Log.i("BillingManager", sb5.toString());
               
                BillingManager.BillingCallback billingCallback4 = BillingManager.queryListener;
               
                BillingModel billingModel4 = BillingManager.billingModel;
               
                billingCallback4.
                        onQueryResult(false, billingModel4, "Requested product is not available for purchase", "", 4);
                return;
          
            // Only logs; the callback hears nothing about this reply for this code.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("BillingManager", "DEVELOPER_ERROR: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                return;
           
            case BillingClient.BillingResponseCode.ERROR:
                StringBuilder sb6 = new StringBuilder();
                sb6.append("BillingClient.BillingResponseCode.ERROR :: ");
                sb6.append(debugMessage);
                Log.i("BillingManager", sb6.toString());
              
                // queryListener is called without a null check here, as in every case, so
                // initialize must have set it before the query was sent.
                BillingManager.BillingCallback billingCallback5 = BillingManager.queryListener;
                BillingModel billingModel5 = BillingManager.billingModel;
               
                billingCallback5.onQueryResult(false, billingModel5, "Fatal error during the API action", "", 6);
                return;
            // ITEM_ALREADY_OWNED sends 7 with the purchase-path message.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                StringBuilder sb7 = new StringBuilder();
                sb7.append("BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :: ");
                sb7.append(debugMessage);
                Log.i("BillingManager", sb7.toString());
              
                BillingManager.BillingCallback billingCallback6 = BillingManager.queryListener;
                BillingModel billingModel6 = BillingManager.billingModel;
              
                billingCallback6.onQueryResult(false, billingModel6, "Failure to purchase since item is already owned", "", 7);
                return;
           
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                StringBuilder sb8 = new StringBuilder();
                sb8.append("BillingClient.BillingResponseCode.ITEM_NOT_OWNED :: ");
                sb8.append(debugMessage);
                Log.i("BillingManager", sb8.toString());

                BillingManager.BillingCallback billingCallback7 = BillingManager.queryListener;
                BillingModel billingModel7 = BillingManager.billingModel;

                billingCallback7
                        .onQueryResult(
                                false,
                                billingModel7,
                                "Failure to consume since item is not owned",
                                "",
                                8
                        );
               return;
              
            // Any other code is dropped: no log, no callback, and the details stay unchanged.
            default:
             return;
        }
    }
}
