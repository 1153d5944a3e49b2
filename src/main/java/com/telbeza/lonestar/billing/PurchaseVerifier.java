/*
 * Verifies a billing purchase through the API client and reports the outcome to a Listener.
 * verifyPurchase first calls onStarted, then hands submitReceipt two Kotlin Function1 callbacks.
 * Whichever callback runs sets purchaseSucceeded and passes the server text to chooseMessage,
 * which picks the text for the user and calls onResult once per callback. A null purchase returns
 * without any listener call, so a caller waiting for onStarted or onResult gets neither.
 */
package com.telbeza.lonestar.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.api.LonestarApiClient;
import com.telbeza.lonestar.helpers.StoreChecker;
import com.telbeza.lonestar.models.ReceiptApiResponse;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class PurchaseVerifier {
    private final BillingModel billingModel;
    private final Listener listener;
    /**
     * Each callback writes this just before chooseMessage reads it, so it holds the outcome of the
     * latest response.
     */
    private boolean purchaseSucceeded;

    public PurchaseVerifier(BillingModel billingModel, Listener executeListener) {
        Intrinsics.checkNotNullParameter(billingModel, "billingModel");
        Intrinsics.checkNotNullParameter(executeListener, "executeListener");
        this.billingModel = billingModel;
        this.listener = executeListener;
    }

    /**
     * Picks the text for onResult in priority order: the success string, then a
     * connect-to-internet string when the store is not ready, then a resource string in place of a
     * null or empty message; otherwise the given message passes through unchanged. For example, a
     * failure with "Receipt expired" while the store is ready yields onResult(false, "Receipt
     * expired").
     */
    private final void chooseMessage(String message) {
        String checkedExpression;
        // On success the server message is discarded in favour of the success resource string.
        if (this.purchaseSucceeded) {
            Context context = StandaloneApplication.getAppContext();
            Intrinsics.checkNotNullExpressionValue(context, "StandaloneApplication.getAppContext()");
            message = context.getResources().getString(R.string.msg_purchase_success);
            checkedExpression = "StandaloneApplication.ge\u2026ing.msg_purchase_success)";
            Intrinsics.checkNotNullExpressionValue(message, checkedExpression);
        } else if (!StoreChecker.isStoreReady(StandaloneApplication.getAppContext())) {
            Context context = StandaloneApplication.getAppContext();
            Intrinsics.checkNotNullExpressionValue(context, "StandaloneApplication.getAppContext()");
            message = context.getResources().getString(R.string.message_connect_internet);
            checkedExpression = "StandaloneApplication.ge\u2026message_connect_internet)";
            Intrinsics.checkNotNullExpressionValue(message, checkedExpression);
        } else if (message == null || (message.length() == 0)) {
            if (!StoreChecker.isStoreReady(StandaloneApplication.getAppContext())) {
                Context context = StandaloneApplication.getAppContext();
                Intrinsics.checkNotNullExpressionValue(context, "StandaloneApplication.getAppContext()");
                message = context.getResources().getString(R.string.message_connect_internet);
            } else {
                Context context = StandaloneApplication.getAppContext();
                Intrinsics.checkNotNullExpressionValue(context, "StandaloneApplication.getAppContext()");
                message = context.getResources().getString(R.string.msg_receipt_verify_err);
            }
            checkedExpression = "if (!NetworkInfoUtility.\u2026g.msg_receipt_verify_err)";
            Intrinsics.checkNotNullExpressionValue(message, checkedExpression);
        }
        // Runs after every branch, including a success whose server message was null.
        this.listener.onResult(this.purchaseSucceeded, message);
    }

    private final void notifyStarted() {
        this.listener.onStarted();
    }

    /**
     * The billingModel given at construction is sent along with the purchase.
     */
    public final void verifyPurchase(Purchase purchase) {
        if (purchase != null) {
            notifyStarted();
            // Called with the verified receipt
            final class OnReceiptSuccess extends Lambda implements Function1 {
                OnReceiptSuccess() {
                    super(1);
                }

                /**
                 * The flag is set first, so chooseMessage replaces the response message with the
                 * success string.
                 */
                public final void onSuccess(ReceiptApiResponse receiptResponse) {
                    PurchaseVerifier.this.purchaseSucceeded = true;
                    PurchaseVerifier.this.chooseMessage(receiptResponse.getMessage());
                }

                @Override
                public Object invoke(Object o) {
                    onSuccess((ReceiptApiResponse) o);
                    return Unit.INSTANCE;
                }
            }
            // Called with the failure message
            final class OnReceiptFailure extends Lambda implements Function1 {
                OnReceiptFailure() {
                    super(1);
                }

                /**
                 * Clearing the flag matters when the same verifier handled an earlier success.
                 */
                public final void onFailure(String failureMessage) {
                    PurchaseVerifier.this.purchaseSucceeded = false;
                    PurchaseVerifier.this.chooseMessage(failureMessage);
                }

                @Override
                public Object invoke(Object o) {
                    onFailure((String) o);
                    return Unit.INSTANCE;
                }
            }
            OnReceiptSuccess onSuccess = new OnReceiptSuccess();
            OnReceiptFailure onFailure = new OnReceiptFailure();
            BillingModel billingModel = this.billingModel;
            // The outcome is delivered only through the two callbacks, not through a return value.
            LonestarApiClient.getInstance().submitReceipt(purchase, billingModel, onSuccess, onFailure);
        }
    }

    public interface Listener {
        void onResult(boolean success, String message);

        void onStarted();
    }
}
