package com.telbeza.lonestar;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the one instance so that helpers without a context of their own
 * (preferences, billing, downloads, analytics) can reach the application context.
 */
public class StandaloneApplication extends Application {

    private static StandaloneApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static accessors read this field, so they can only be used once onCreate has run.
        instance = this;
    }

    public static StandaloneApplication instance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
