/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is logged and saved to
 * the app's default shared preferences under "pref_device_id". Incoming messages get only the base
 * class handling.
 */
package com.telbeza.lonestar.analytics;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LonestarFirebaseMessagingService extends FirebaseMessagingService
{
    // region Private Constants
    private static final String TAG = LonestarFirebaseMessagingService.class.getSimpleName();
    // endregion
 
    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token: " + token);
        
        sendRegistrationToServer(token);
    }
    
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. It
     * replaces any earlier token stored under the same key.
     */
    private void sendRegistrationToServer(String token)
    {
        // Add custom implementation, as needed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_device_id", token).apply();
    }
 
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
    }
}
