/*
 * Provides lookup and filtering helpers over Play Billing purchases and product details, reached
 * through the static Companion instance of the nested Helpers class. Each helper checks its
 * arguments with Kotlin's Intrinsics, which throw when one is null, then makes a single linear
 * pass over the given list. The find methods return the first entry whose SKU matches, or null.
 */
package com.telbeza.lonestar.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BillingUtils
{
    /**
     * Helpers holds no state, so the one Companion instance can be shared freely.
     */
    public static final class Helpers
    {
        private Helpers()
        {
        }
        
        /**
         * The marker argument is ignored. This constructor only calls the private one, which is
         * how Companion is built with null.
         */
        public Helpers(DefaultConstructorMarker marker)
        {
            this();
        }
        
        /*
         * Public
         */
        
        // Convenience function to find a purchase in a list of purchases by a given in-app product ID.
        // Returns null if the purchase can't be found.
        public final Purchase findPurchase(String inAppProductKey, List<? extends Purchase> purchases)
        {
            Intrinsics.checkNotNullParameter(inAppProductKey, "inAppProductKey");
            Intrinsics.checkNotNullParameter(purchases, "purchases");
    
            // Matching uses equality on getSku, so the first purchase with that exact SKU wins and
            // later duplicates are never reached.
            for (Purchase purchase : purchases)
            {
                if (Intrinsics.areEqual(purchase.getSku(), inAppProductKey))
                {
                    return purchase;
                }
            }
            
            return null;
        }
    
        // Convenience function to filter a list of SKUs by a given product type.
        public final List<String> filterSkusByType(List<String> skuList, String type)
        {
            Intrinsics.checkNotNullParameter(skuList, "skuList");
            Intrinsics.checkNotNullParameter(type, "type");
    
            ArrayList<String> resultList = new ArrayList<>();
            
            // The type is compared exactly, so any value other than "inapp" or "subs" returns an
            // empty list.
            if (Intrinsics.areEqual(type, "inapp"))
            {
                for (String sku : skuList)
                {
                    // The substring test is case-sensitive. With ["pro_subscription", "coins"],
                    // "inapp" yields ["coins"] and "subs" yields ["pro_subscription"], while
                    // "Pro_Subscription" would count as in-app.
                    if (!StringsKt.contains(sku, "subscription", false))
                    {
                        resultList.add(sku);
                    }
                }
            }
            else if (Intrinsics.areEqual(type, "subs"))
            {
                for (String sku : skuList)
                {
                    if (StringsKt.contains(sku, "subscription", false))
                    {
                        resultList.add(sku);
                    }
                }
            }
    
            return resultList;
        }
    
        // Convenience function to find the details for a given in-app product.
        public final SkuDetails findSkuDetails(String currentEditionInAppProductID, List<? extends SkuDetails> skuDetailsList)
        {
            Intrinsics.checkNotNullParameter(currentEditionInAppProductID, "currentEditionInAppProductID");
            Intrinsics.checkNotNullParameter(skuDetailsList, "skuDetailsList");
            
            for (SkuDetails skuDetails : skuDetailsList)
            {
                // If reading one entry's SKU throws, the exception is printed and the loop moves
                // to the next entry instead of failing the whole search.
                try
                {
                    if (Intrinsics.areEqual(currentEditionInAppProductID, skuDetails.getSku()))
                    {
                        return skuDetails;
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
    
            // When nothing matches, including when the list is empty, the result is null.
            return null;
        }
    }
 
    /*
     * Companion
     */
    
    public static final BillingUtils.Helpers Companion = new BillingUtils.Helpers(null);
}
