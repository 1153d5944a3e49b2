/*
 * Forwards a reset-password callback to LoginActivity: invoke casts its argument to
 * ResetPasswordApiResponse, hands it to onResetPasswordResult and returns null.
 */
package com.telbeza.lonestar.activities;

import com.telbeza.lonestar.models.ResetPasswordApiResponse;

public final class ResetPasswordHandler implements kotlin.jvm.functions.Function1 {
    public final LoginActivity activity;

    public ResetPasswordHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object result) {
        activity.onResetPasswordResult((ResetPasswordApiResponse) result);
        return null;
    }
}
