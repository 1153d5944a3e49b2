/*
 * Provides one shared comparator for sorting billing-library purchases by their time.
 */
package com.telbeza.lonestar.activities

import com.android.billingclient.api.Purchase

import java.util.Comparator

// Orders purchases by purchase time, newest first.
internal object PurchaseTimeComparator : Comparator<Purchase> {
    override fun compare(purchase: Purchase, purchase2: Purchase): Int {
        // Reading the second purchase first reverses the order: times 200 and 100 give -1, so 200
        // sorts first.
        val a = purchase2.purchaseTime
        val b = purchase.purchaseTime
        return if (a < b) -1 else if (a == b) 0 else 1
    }
}
