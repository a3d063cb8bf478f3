package com.drabelia.android.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drabelia.android.App;

/**
 * Keeps App's current activity up to date: an activity is set when it starts or resumes and
 * cleared when it stops or is destroyed, so App.getCurrentActivity() is null only while no screen
 * is started, as App.isAppInBackground() counts them.
 */
public class CurrentActivityLifecycleService implements Application.ActivityLifecycleCallbacks {

    public static void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(new CurrentActivityLifecycleService());
    }

    private void clearIfCurrent(Activity activity) {
        App app = App.get();
        if (app != null && app.getCurrentActivity() == activity) {
            app.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        App app = App.get();
        if (app != null) {
            app.setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clearIfCurrent(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityResumed(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        clearIfCurrent(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
