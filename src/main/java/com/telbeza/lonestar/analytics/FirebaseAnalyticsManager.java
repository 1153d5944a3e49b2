/*
 * Sends analytics events and user properties to Firebase Analytics through one shared manager that
 * is created lazily. Both methods copy a string map into Firebase calls, skipping null values and
 * shortening long ones. Events are only sent when the useFirebase string resource reads exactly
 * "true"; user properties are set without that check.
 */
package com.telbeza.lonestar.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.StandaloneApplication;

import java.util.Map;

public class FirebaseAnalyticsManager
{
    /*
     * Properties
     */
 
    private static final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(StandaloneApplication.getAppContext());
    private static FirebaseAnalyticsManager instance = null;
    
    /*
     * Public
     */
    
    public static synchronized FirebaseAnalyticsManager getInstance()
    {
        // The synchronized lazy check creates one instance even with concurrent callers. The
        // manager holds no state of its own, because the Firebase client is the static field
        // created when the class loads, which needs the application context to exist by then.
        if (instance == null)
        {
            instance = new FirebaseAnalyticsManager();
        }
        return instance;
    }
 
    public void logEvent(String eventName, Map<String, String> baseProperties)
    {
        // The flag is read from resources on every call. Any text other than exactly "true" (for
        // example "True") turns event logging off.
        String useFirebase = StandaloneApplication.getAppContext().getResources().getString(R.string.useFirebase);
 
        if (useFirebase.equals("true"))
        {
            Bundle parameters = new Bundle();
            if (baseProperties != null)
            {
                for (String key : baseProperties.keySet())
                {
                    String value = baseProperties.get(key);
                    if (value != null)
                    {
                        // A value over 100 characters is cut to its first 99, so a 150-character
                        // value is sent as 99 characters. Null values are dropped rather than
                        // sent.
                        if (value.length() > 100)
                        {
                            value = value.substring(0, 99);
                        }
                        parameters.putString(key, value);
                    }
                }
            }
            // With a null map the event is still logged, with an empty bundle.
            firebaseAnalytics.logEvent(eventName, parameters);
        }
    }
    
    public void setUserProperties(Map<String, String> userProperties)
    {
        if (userProperties != null)
        {
            for (String key : userProperties.keySet())
            {
                String value = userProperties.get(key);
                if (value != null)
                {
                    // A 40-character value becomes its first 35 characters, and trim then removes
                    // surrounding spaces, so the stored value can be shorter still.
                    if (value.length() > 36)
                    {
                        value = value.substring(0, 35);
                    }
                    firebaseAnalytics.setUserProperty(key, value.trim());
                }
            }
        }
    }
}
