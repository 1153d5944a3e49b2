/*
 * Forwards a login callback to LoginActivity: invoke casts its argument to LoginApiResponse, hands
 * it to onLoginResult and returns null to the caller.
 */
package com.telbeza.lonestar.activities;

import com.telbeza.lonestar.models.LoginApiResponse;

public final class LoginResponseHandler implements kotlin.jvm.functions.Function1 {
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object result) {
        activity.onLoginResult((LoginApiResponse) result);
        return null;
    }
}
