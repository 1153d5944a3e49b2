package com.telbeza.lonestar.activities;

public final class LoginMessageHandler implements g.a0.b.l {
    public final LoginActivity activity;

    public LoginMessageHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object k(Object message) {
        activity.onResetPasswordError((String) message);
        return null;
    }
}
