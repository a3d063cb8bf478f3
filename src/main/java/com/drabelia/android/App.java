/*
 * Sets up process-wide state when the process starts and exposes it through static accessors.
 * onCreate removes some cached map data files once, publishes the singleton and logs a launch
 * event. It then fills crash-report keys from stored preferences, applies preference defaults, and
 * creates two Otto buses and a lifecycle listener. get(), bus() and messagingBus() return null
 * until onCreate has run, and prefs() depends on get(). Helper methods create folders under the
 * app's internal files directory and show or hide the soft keyboard. The activity reference given
 * to setCurrentActivity drives the isVisible flag.
 */
package com.drabelia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.drabelia.android.service.CurrentActivityLifecycleService;
import com.drabelia.android.util.ConnectivityManager;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.util.Set;

import jonathanfinerty.once.Once;

public class App extends Application {
    private static final String TAG = "VworkApplication";

    /**
     * Recomputed by setCurrentActivity: it is true while a non-null activity is stored there.
     */
    public static boolean isVisible;

    /**
     * Returns the instance that onCreate stores; before Application.onCreate has run this is null.
     */
    public static App get() {
        return instance;
    }

    private static App instance;

    /**
     * A static field, so isFocused and setHasFocus share one flag across every App reference;
     * onCreate starts it at true.
     */
    private static boolean hasFocus;

    /**
     * Both buses are created in onCreate with ThreadEnforcer.ANY, which lets events be posted and
     * handlers registered from any thread.
     */
    private static Bus syncProgressBus;
    private static String syncErrorMessage;
    private static Bus messagingBus;

    public boolean isFocused() {
        return hasFocus;
    }

    public static Bus bus() {
        return syncProgressBus;
    }

    public static Bus messagingBus() {
        return messagingBus;
    }

    public String getSyncErrorMessage() {
        return syncErrorMessage;
    }

    /**
     * Reads the same stored message as getSyncErrorMessage.
     */
    public String getSyncException() {
        return syncErrorMessage;
    }

    /**
     * Writes the static field, so every caller sees this message until it is replaced; passing
     * null clears it.
     */
    public void setSyncException(String syncErrorMessage) {
        App.syncErrorMessage = syncErrorMessage;
    }

    private AppLifecycleListener appLifecycleListener;

    /**
     * Resolves a "drabeLia" folder inside getFilesDir() and creates it with mkdirs() when it is
     * missing; the path is logged on every call.
     */
    public static File getSharedDirectory() {
        File sharedDir = new File(App.get().getFilesDir(), "drabeLia");
        VWLog.i(TAG, "Shared dir: " + sharedDir.toString());
        if (!sharedDir.exists()) {
            VWLog.i(TAG, "Creating shared dir");
            sharedDir.mkdirs();
        }

        return sharedDir;
    }

    /**
     * Same pattern for a "print" folder, but this one sits directly under getFilesDir() rather
     * than inside the shared folder.
     */
    public static File getExportedPrintDirectory() {
        File printDir = new File(App.get().getFilesDir(), "print");

        if (!printDir.exists()) {
            VWLog.i(TAG, "Creating print dir");
            printDir.mkdirs();
        }

        return printDir;
    }


    /**
     * Builds on getSharedDirectory(), so a call also creates the shared folder first, giving
     * <filesDir>/drabeLia/templates.
     */
    public static File getTemplateDirectory() {
        File templateDir = new File(getSharedDirectory(), "templates");
        VWLog.i(TAG, "Template dir: " + templateDir.toString());
        if (!templateDir.exists()) {
            VWLog.i(TAG, "Creating template dir");
            templateDir.mkdirs();
        }

        return templateDir;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so the startup code
        // can load classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One-time removal of these cached map data files, remembered via the "fixed" flag
        try {
            SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // The "fixed" key only has to exist: once it is written, later launches skip the
            // deletions. Any exception is swallowed so that startup continues.
            if (!prefs.contains("fixed")) {
                File corruptedFile1 = new File(getFilesDir(), "ZoomTables.data");
                File corruptedFile2 = new File(getFilesDir(), "SavedClientParameters.data.cs");
                // The last two names end with the package name, so they match only this app's own
                // files.
                File corruptedFile3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File corruptedFile4 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
                //noinspection ResultOfMethodCallIgnored
                corruptedFile1.delete();
                //noinspection ResultOfMethodCallIgnored
                corruptedFile2.delete();
                //noinspection ResultOfMethodCallIgnored
                corruptedFile3.delete();
                //noinspection ResultOfMethodCallIgnored
                corruptedFile4.delete();
                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {
        }
        // Must be assigned before the prefs() call below, because prefs() builds its PrefsHelper
        // from get().
        instance = (App) getApplicationContext();
        Once.initialise(this);

        // Stays "error" if Geocoder.isPresent() throws; otherwise it becomes "true" or "false".
        String isGeocoderPresent = "error";
        try {
            isGeocoderPresent = String.valueOf(Geocoder.isPresent());
        } catch (Exception e) {

        }

        VWLog.logToAnswers(new VWCustomEvent(AnswersConsts.EVENT_APP_LAUNCH)
                .putString(AnswersConsts.KEY_VIEW_MODE, getString(R.string.view_mode))
                .putString(AnswersConsts.KEY_GEOCODER_PRESENT, isGeocoderPresent)
        , this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // This prefs() call creates prefsHelper; the lines after it read the prefsHelper field
        // directly, so they depend on this call running first.
        FirebaseCrashlytics.getInstance().setUserId(prefs().getLastLoginEmail());
        VWLog.setCustomKey("userId", Installation.id(this));
        VWLog.setCustomKey("userName", prefsHelper.getUserFullName());
        VWLog.setCustomKey("is_logged_in", true);
        FirebaseCrashlytics.getInstance().setCustomKey("syncversion2", prefsHelper.isSyncVersion2());
        VWLog.setCustomKey("syncversion2", prefsHelper.isSyncVersion2());
        VWLog.setCustomKey("do_sync_logging", prefsHelper.isSyncLoggingEnabled());
        VWLog.setCustomKey("background_sync", prefsHelper.getBackgroundDataPolicy());
        VWLog.setCustomKey("start_on_boot", prefsHelper.isStartOnBootEnabled());

        VWLog.setCustomKey("CrashBuild", BuildConfig.DEBUG ? "debug" : "imitation release build");

        CurrentActivityLifecycleService.initialize(this);
        ConnectivityManager.registerConnectivityCallback(); // Start observing connectivity changes
        // readAgain is true, so the defaults in each XML file are applied on every launch;
        // setDefaultValues only fills keys that have no stored value, which leaves the user's
        // choices in place.
        PreferenceManager.setDefaultValues(this, R.xml.general_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.interface_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.position_tracking_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.privacy_preferences, true);
        PreferenceManager.setDefaultValues(this, R.xml.operating_hours_preference, true);

        LeakCanary.install(this);

        hasFocus = true;
        // The buses and the lifecycle listener are created last in onCreate; until this point
        // bus() and messagingBus() return null and isAppInBackground() returns false.
        syncProgressBus = new Bus(ThreadEnforcer.ANY);
        messagingBus = new Bus(ThreadEnforcer.ANY);
        appLifecycleListener = new AppLifecycleListener();
        registerActivityLifecycleCallbacks(appLifecycleListener);
    }

    /**
     * Returns false until onCreate registers the listener; after that it delegates to
     * AppLifecycleListener.
     */
    public boolean isAppInBackground() {
        return appLifecycleListener != null && appLifecycleListener.isAppInBackground();
    }

    private static PrefsHelper prefsHelper;

    /**
     * Lazily builds a single PrefsHelper from get(), so it should be called only after onCreate
     * has assigned the instance.
     */
    public static PrefsHelper prefs() {
        if (prefsHelper == null) {
            prefsHelper = new PrefsHelper(get());
        }

        return prefsHelper;
    }

    /**
     * Reads the permission set through prefs() on each call; nothing is cached here.
     */
    public static Set<String> permissions() {
        return prefs().getUserPermissions();
    }

    /**
     * Does nothing when view is null. Otherwise it hides the keyboard tied to the view's window
     * and then clears the view's focus.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getApplicationWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static void showSoftKeyboard(final Activity activity, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // showSoftInput only has an effect when the view is focused and accepts text input.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftKeyboard(final Activity activity, final View view, boolean delayed) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; the keyboard is requested 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public void setHasFocus(boolean hasFocus) {
        App.hasFocus = hasFocus;
    }

    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;

        // A non-null activity makes isVisible true and null makes it false.
        isVisible = this.mCurrentActivity != null;
    }

    public static void setPrefs(PrefsHelper prefs) {
    }
}
