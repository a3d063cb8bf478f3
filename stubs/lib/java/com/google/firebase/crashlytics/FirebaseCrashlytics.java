// Stand-in for the firebase-crashlytics library (not served by the registry): only the members this app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash-report service. This stand-in sends nothing anywhere: each report goes to
 * {@link android.util.Log} under the tag "FirebaseCrashlytics", while collection is enabled.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, "log: " + message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "non-fatal exception", throwable);
        }
    }

    public void setUserId(String identifier) {
        if (collectionEnabled) {
            Log.i(TAG, "user id: " + identifier);
        }
    }

    public void setCustomKey(String key, String value) {
        if (collectionEnabled) {
            Log.i(TAG, "key " + key + " = " + value);
        }
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }
}
