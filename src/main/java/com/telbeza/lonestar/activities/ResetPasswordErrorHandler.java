/*
 * Forwards a reset-password error callback to LoginActivity: invoke casts its argument to String
 * and passes it to onResetPasswordError.
 */
package com.telbeza.lonestar.activities;

public final class ResetPasswordErrorHandler implements kotlin.jvm.functions.Function1 {
    public final LoginActivity activity;

    public ResetPasswordErrorHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object message) {
        activity.onResetPasswordError((String) message);
        return null;
    }
}
