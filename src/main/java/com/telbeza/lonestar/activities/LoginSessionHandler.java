package com.telbeza.lonestar.activities;

public final class LoginSessionHandler implements g.a0.b.l {
    public final LoginActivity activity;

    public LoginSessionHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object k(Object message) {
        activity.onLoginError((String) message);
        return null;
    }
}
