package com.drabelia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drabelia.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 1601221612;
  public static final String VERSION_NAME = "11.2";
  // Custom public static final fields based on product flavors
  public static final String BUILD_TIME = "2026-01-22T03:13Z";
  public static final long BUILD_TIMESTAMP = 1769051617311L;
  public static final String GIT_SHA = "b913318b2";
  public static final boolean IS_CRASH_LOGGING = true;
  public static final boolean IS_DEBUG = false;
}
