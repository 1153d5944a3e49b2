// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (com.google.firebase:firebase-analytics),
// which no registry here serves.
// Not the library's code: written from the app's calls, with only the members the app uses.
// Sends nothing anywhere: it keeps what is logged in memory (tests read getLoggedEvents and
// getUserProperties) and writes it to android.util.Log. Names that Analytics would refuse are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    // Event names: up to 40 characters, user property names: up to 24; a letter, then letters, digits, '_'.
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final Pattern USER_PROPERTY_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,23}");
    private static final Pattern RESERVED_PREFIX = Pattern.compile("(firebase_|google_|ga_).*");
    private static final int MAX_USER_PROPERTY_VALUE_LENGTH = 36;

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** The one instance of this process. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!isValidName(name, EVENT_NAME)) {
            Log.e(TAG, "Event not logged, invalid name: " + name);
            return;
        }
        // All parameters are kept as given, with no limit on their number or on the length of
        // their values, unlike Analytics, which enforces such limits.
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (this) {
            loggedEvents.add(new LoggedEvent(name, copy));
        }
        Log.i(TAG, "Logged event: " + name + " " + describe(copy));
    }

    /** Sets a user property; a null value removes it. */
    public void setUserProperty(String name, String value) {
        if (!isValidName(name, USER_PROPERTY_NAME)) {
            Log.e(TAG, "User property not set, invalid name: " + name);
            return;
        }
        if (value != null && value.length() > MAX_USER_PROPERTY_VALUE_LENGTH) {
            Log.e(TAG, "User property not set, value longer than " + MAX_USER_PROPERTY_VALUE_LENGTH + ": " + name);
            return;
        }
        synchronized (this) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
        Log.i(TAG, "User property: " + name + "=" + value);
    }

    /** For tests: the events logged so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    /** For tests: the user properties now set. */
    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
    }

    private static boolean isValidName(String name, Pattern pattern) {
        // Only the pattern and the reserved prefixes are checked. Analytics also refuses its
        // reserved event names, such as session_start or first_open, which this accepts.
        return name != null && pattern.matcher(name).matches() && !RESERVED_PREFIX.matcher(name).matches();
    }

    @SuppressWarnings("deprecation") // Bundle.get: the values may be of any type
    private static String describe(Bundle params) {
        StringBuilder text = new StringBuilder("{");
        for (String key : params.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        return text.append('}').toString();
    }
}
