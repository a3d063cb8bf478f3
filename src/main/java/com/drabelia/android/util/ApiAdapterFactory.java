/*
 * Creates one Api16Adapter on the first call and returns that same instance on every later call,
 * without checking the device's API level.
 */
package com.drabelia.android.util;

public class ApiAdapterFactory {
    private static ApiAdapter apiAdapter;

    public static ApiAdapter getApiAdapter() {
        if (apiAdapter == null) {
            apiAdapter = new Api16Adapter();
        }
        return apiAdapter;
    }
}
