/*
 * Forwards an error callback to LoginActivity: invoke casts its argument to String, passes it to
 * onLoginError and returns null.
 */
package com.telbeza.lonestar.activities;

public final class LoginErrorHandler implements kotlin.jvm.functions.Function1 {
    public final LoginActivity activity;

    public LoginErrorHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object message) {
        activity.onLoginError((String) message);
        return null;
    }
}
