package com.telbeza.lonestar.activities;

import com.telbeza.lonestar.models.LoginApiResponse;

public final class LoginResponseHandler implements g.a0.b.l {
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object k(Object result) {
        activity.onLoginResult((LoginApiResponse) result);
        return null;
    }
}
