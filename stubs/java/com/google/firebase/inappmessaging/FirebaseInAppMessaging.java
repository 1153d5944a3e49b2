// Stand-in for com.google.firebase.inappmessaging.FirebaseInAppMessaging
// (com.google.firebase:firebase-inappmessaging), which no registry here serves.
// Not the library's code: written from the app's calls, with only the members the app uses.
// No campaigns can be fetched here, so a triggered event shows no message; triggers are written to
// android.util.Log, and ignored while automatic data collection is off.
package com.google.firebase.inappmessaging;

import android.util.Log;

public final class FirebaseInAppMessaging {
    private static final String TAG = "FirebaseInAppMessaging";

    private static FirebaseInAppMessaging instance;

    private volatile boolean automaticDataCollectionEnabled = true;

    private FirebaseInAppMessaging() {
    }

    /** The one instance of this process. */
    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        automaticDataCollectionEnabled = enabled;
        Log.i(TAG, "Automatic data collection " + (enabled ? "enabled" : "disabled"));
    }

    /** Would show the campaigns this event triggers; there are none here. */
    public void triggerEvent(String eventName) {
        if (!automaticDataCollectionEnabled) {
            Log.i(TAG, "Event ignored, data collection is disabled: " + eventName);
            return;
        }
        Log.i(TAG, "Event triggered, no campaign to show: " + eventName);
    }
}
