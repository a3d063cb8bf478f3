/*
 * Routes log messages to three sinks: each is first passed through sanitize, then written to
 * logcat, to SyncLogger and to Crashlytics. Verbose, info and warning calls add Crashlytics log
 * lines, while error calls record a non-fatal exception, wrapping a message in
 * CrashlyticsException or a RetrofitError in CrashlyticsNetworkException. The class also builds
 * tags, sends VWCustomEvent data to Firebase Analytics and sets Crashlytics custom keys.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabelia.android.exception.CrashlyticsException;
import com.drabelia.android.exception.CrashlyticsNetworkException;
import com.drabelia.android.api.SyncLogger;

import java.util.Locale;

import retrofit.RetrofitError;

public class VWLog {
    /**
     * Truncation to 4096 characters happens before masking; each pattern then keeps 5 of the next
     * 20 characters and replaces 15 with [REMOVED], so user_credentials= followed by 25 characters
     * keeps the first and last 5 around [REMOVED]. Null gives "".
     */
    public static String sanitize(String msg) {
        if (msg == null)
            return "";

        // Don't log more than 4096 characters
        return msg.substring(0, Math.min(4096, msg.length()))
                .replaceAll("user_credentials=(.{5}).{15}", "user_credentials=$1[REMOVED]")
                .replaceAll("\"single_access_token\":\"(.{5}).{15}\"", "\"single_access_token\":\"$1[REMOVED]\"")
                .replaceAll("\"api_key\":\"(.{5}).{15}\"", "\"api_key\":\"$1[REMOVED]\"");
    }

    public static void v(String tag, String msg) {
        msg = sanitize(msg);
        Log.v(tag, msg);
        SyncLogger.log(msg,null);
        logToCrashlytics(tag,msg);

    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String format, Object... args) {
        String msg = String.format(Locale.US, format, args);
        msg = sanitize(msg);
    }

    public static void e(String tag, String msg) {
        msg = sanitize(msg);
        Log.e(tag, msg);
        SyncLogger.log(msg,null);
        logRetrofitErrorToCrashlytics(tag,msg);
    }

    /**
     * A RetrofitError is wrapped so it reports as a network error; any other throwable is recorded
     * unchanged.
     */
    public static void e(String tag, String msg, Throwable th) {
        msg = sanitize(msg);
        Log.e(tag, msg, th);
        SyncLogger.log(msg, th);
        if (th instanceof RetrofitError) {
            logRetrofitErrorToCrashlytics((RetrofitError) th);
        } else {
            logExceptionToCrashlytics(th);
        }
    }

    public static void w(String tag, String msg) {
        msg = sanitize(msg);
        Log.w(tag, msg);
        SyncLogger.log(msg,null);
        logToCrashlytics(tag,msg);
    }

    public static void i(String tag, String msg) {
        msg = sanitize(msg);
        Log.i(tag, msg);
        SyncLogger.log(msg,null);
        logToCrashlytics(tag,msg);
    }

    public static void i(String tag, String msg, Object... args) {
        // Locale.US keeps a dot as decimal separator on every device, and sanitizing after
        // formatting also masks values passed as arguments.
        msg = String.format(Locale.US, msg, args);
        msg = sanitize(msg);
        Log.i(tag, msg);
        SyncLogger.log(msg,null);
        logToCrashlytics(tag,msg);
    }

    /**
     * getTag(Foo.class) gives "vwork_Foo"; the two-argument form uses the fully qualified name
     * plus a suffix.
     */
    public static String getTag(Class<?> clazz) {
        return "vwork_" + clazz.getSimpleName();
    }

    public static String getTag(Class<?> clazz, String tag) {
        return "vwork_" + clazz.getName() + "_" + tag;
    }

    private static void logToCrashlytics( String tag, String msg ) {
        FirebaseCrashlytics.getInstance().log(tag+msg);
    }

    private static void logRetrofitErrorToCrashlytics(RetrofitError th) {
        CrashlyticsNetworkException exception = new CrashlyticsNetworkException(th);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    private static void logExceptionToCrashlytics(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    private static void logRetrofitErrorToCrashlytics(String tag, String msg) {
        CrashlyticsException exception = new CrashlyticsException(tag, msg);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void logToAnswers(com.drabelia.android.util.VWCustomEvent event, Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(event.eventName, event.params );
    }

    /**
     * Null values are skipped, leaving any earlier value for the key in place.
     */
    public static void setCustomKey(String key, String value) {
        if(value != null){
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public static void setCustomKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
