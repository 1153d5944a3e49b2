package com.telbeza.lonestar.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.api.LonestarApi2;
import com.telbeza.lonestar.helpers.NetworkInfoUtility;
import com.telbeza.lonestar.models.ReceiptApiResponse;

import g.a0.b.l;
import g.a0.c.h_2;
import g.a0.c.i_2;
import g.u;

public final class PurchaseVerifier {
    private final BillingModel billingModel;
    private final Listener listener;
    private boolean purchaseSucceeded;

    public PurchaseVerifier(BillingModel billingModel, Listener executeListener) {
        h_2.e(billingModel, "billingModel");
        h_2.e(executeListener, "executeListener");
        this.billingModel = billingModel;
        this.listener = executeListener;
    }

    private final void chooseMessage(String message) {
        String checkedExpression;
        if (this.purchaseSucceeded) {
            Context context = StandaloneApplication.getAppContext();
            h_2.d(context, "StandaloneApplication.getAppContext()");
            message = context.getResources().getString(R.string.msg_purchase_success);
            checkedExpression = "StandaloneApplication.ge\u2026ing.msg_purchase_success)";
            h_2.d(message, checkedExpression);
        } else if (!NetworkInfoUtility.isStoreReady(StandaloneApplication.getAppContext())) {
            Context context = StandaloneApplication.getAppContext();
            h_2.d(context, "StandaloneApplication.getAppContext()");
            message = context.getResources().getString(R.string.message_connect_internet);
            checkedExpression = "StandaloneApplication.ge\u2026message_connect_internet)";
            h_2.d(message, checkedExpression);
        } else if (message == null || (message.length() == 0)) {
            if (!NetworkInfoUtility.isStoreReady(StandaloneApplication.getAppContext())) {
                Context context = StandaloneApplication.getAppContext();
                h_2.d(context, "StandaloneApplication.getAppContext()");
                message = context.getResources().getString(R.string.message_connect_internet);
            } else {
                Context context = StandaloneApplication.getAppContext();
                h_2.d(context, "StandaloneApplication.getAppContext()");
                message = context.getResources().getString(R.string.msg_receipt_verify_err);
            }
            checkedExpression = "if (!NetworkInfoUtility.\u2026g.msg_receipt_verify_err)";
            h_2.d(message, checkedExpression);
        }
        this.listener.onResult(this.purchaseSucceeded, message);
    }

    private final void notifyStarted() {
        this.listener.onStarted();
    }

    public final void verifyPurchase(Purchase purchase) {
        if (purchase != null) {
            notifyStarted();
            // Called with the verified receipt
            final class OnReceiptSuccess extends i_2 implements l {
                OnReceiptSuccess() {
                    super(1);
                }

                public final void onSuccess(ReceiptApiResponse receiptResponse) {
                    PurchaseVerifier.this.purchaseSucceeded = true;
                    PurchaseVerifier.this.chooseMessage(receiptResponse.getMessage());
                }

                @Override
                public Object k(Object o) {
                    onSuccess((ReceiptApiResponse) o);
                    return u.a;
                }
            }
            // Called with the failure message
            final class OnReceiptFailure extends i_2 implements l {
                OnReceiptFailure() {
                    super(1);
                }

                public final void onFailure(String failureMessage) {
                    PurchaseVerifier.this.purchaseSucceeded = false;
                    PurchaseVerifier.this.chooseMessage(failureMessage);
                }

                @Override
                public Object k(Object o) {
                    onFailure((String) o);
                    return u.a;
                }
            }
            OnReceiptSuccess onSuccess = new OnReceiptSuccess();
            OnReceiptFailure onFailure = new OnReceiptFailure();
            BillingModel billingModel = this.billingModel;
            LonestarApi2.Companion.getInstanceLazy().submitReceipt(purchase, billingModel, onSuccess, onFailure);
        }
    }

    public interface Listener {
        void onResult(boolean success, String message);

        void onStarted();
    }
}
