package com.drabelia.android.util;

/**
 * API 9 level of the chain. Nothing used by the app differs from the API 8 behaviour, so this
 * level only links Api8Adapter to Api11Adapter.
 */
public class Api9Adapter extends Api8Adapter {
}
