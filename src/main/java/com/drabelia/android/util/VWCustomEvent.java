/*
 * Builds a named analytics event with a Bundle of parameters; every put method writes one key and
 * returns this so calls chain, and VWLog.logToAnswers later sends eventName and params to Firebase
 * Analytics.
 */
package com.drabelia.android.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drabelia.android.App;

public class VWCustomEvent extends FirebaseAnalytics.Event {

    public String eventName;
    public Bundle params;
    public VWCustomEvent(String name) {
        eventName = name;
        params = new Bundle();
    }

    /**
     * String.valueOf sends the stored account id as text, read at call time.
     */
    public VWCustomEvent putAccountId() {
        params.putString("Account ID", String.valueOf(App.prefs().getAccountId()));
        return this;
    }

    public VWCustomEvent putSource(String value) {
        params.putString("Source", value);
        return this;
    }

    public VWCustomEvent putState(String value) {
        params.putString("State", value);
        return this;
    }

    public VWCustomEvent putResult(String value) {
        params.putString("Result", value);
        return this;
    }

    public VWCustomEvent putMethod(String value) {
        params.putString("Method", value);
        return this;
    }

    public VWCustomEvent putLong(String key, long value) {
        params.putLong(key, value);
        return this;
    };

    /**
     * Reusing a key replaces its earlier value, since a Bundle keeps one value per key.
     */
    public VWCustomEvent putString(String key, String value) {
        params.putString(key, value);
        return this;
    }

}
