package com.telbeza.lonestar.activities;

public final class LoginSessionHandler implements kotlin.jvm.functions.Function1 {
    public final LoginActivity activity;

    public LoginSessionHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object message) {
        activity.onLoginError((String) message);
        return null;
    }
}
