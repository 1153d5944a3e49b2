package com.telbeza.lonestar.activities;

import com.telbeza.lonestar.models.ResetPasswordApiResponse;

public final class ResetPasswordHandler implements g.a0.b.l {
    public final LoginActivity activity;

    public ResetPasswordHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object k(Object result) {
        activity.onResetPasswordResult((ResetPasswordApiResponse) result);
        return null;
    }
}
