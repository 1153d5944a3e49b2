/*
 * Adapts a one-argument Kotlin function callback to HomeActivity: invoke casts its result to
 * ReceiptApiResponse and passes it to onReceiptResponse, along with the receipt id captured at
 * construction.
 */
package com.telbeza.lonestar.activities;

import com.telbeza.lonestar.models.ReceiptApiResponse;

public final class HomeReceiptHandler implements kotlin.jvm.functions.Function1 {
    public final String receiptId;

    public final HomeActivity activity;

    public HomeReceiptHandler(HomeActivity activity, String receiptId) {
        this.activity = activity;
        this.receiptId = receiptId;
    }

    @Override
    public final Object invoke(Object result) {
        activity.onReceiptResponse(this.receiptId, (ReceiptApiResponse) result);
        return null;
    }
}
