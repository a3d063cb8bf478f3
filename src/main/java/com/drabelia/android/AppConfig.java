/*
 * Compile-time settings: log sanitizing on, privacy and database version numbers, Retrofit logging
 * off, and a default server name.
 */
package com.drabelia.android;

import retrofit.RestAdapter;

public class AppConfig {
    public static final boolean SANITIZE_LOGS = true;

    public static final int PRIVACY_VERSION = 3;
    public static final int DATABASE_VERSION = 391;

    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.NONE;
    public static final String DEFAULT_SERVER_NAME = "aa";
}
