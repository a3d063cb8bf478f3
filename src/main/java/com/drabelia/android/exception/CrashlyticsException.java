package com.drabelia.android.exception;

/**
 * A logged error recorded in the crash reports as a non-fatal exception. The message reads
 * "tag: message".
 */
public class CrashlyticsException extends Exception {
    public CrashlyticsException(String tag, String message) {
        super(tag + ": " + message);
    }
}
