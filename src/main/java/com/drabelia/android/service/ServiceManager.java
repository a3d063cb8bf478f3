package com.drabelia.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drabelia.android.session.AutomaticReminderSession;
import com.drabelia.android.util.PermissionsChecker;

public class ServiceManager {
    /**
     * Must match the action strings handled in PositionTrackerService.handleAction.
     */
    private static final String ACTION_START_SERVICE = "start_service";
    private static final String ACTION_STOP_SERVICE = "stop_service";

    /**
     * Starts the position tracking service in the foreground, via {@link Context#startForegroundService(Intent)} and
     * enqueues work on it.
     */
    public static void startPositionTrackingService(Context context) {
        Intent launchServiceIntent = new Intent(context.getApplicationContext(), PositionTrackerService.class);
        launchServiceIntent.setAction(ACTION_START_SERVICE);

        // Without foreground location permission the service is not started here on either branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionsChecker.hasAllForegroundLocationPermissions(context)) {
                context.startForegroundService(launchServiceIntent);
            }
        } else {
            if (PermissionsChecker.hasAllForegroundLocationPermissions(context)) {
                context.startService(launchServiceIntent);
            }
        }
        // The work enqueued on the service will actually start it up (will not recreate if already running).
        PositionTrackerService.enqueueWork(context, launchServiceIntent);
        // AutomaticReminderSession is used only on Android 7+, matching the check in
        // processLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AutomaticReminderSession.getInstance().start();
        }
    }

    /**
     * Stops the position tracking service via {@link Context#stopService(Intent)}.
     */
    public static void stopPositionTrackingService(Context context) {
        Intent launchServiceIntent = new Intent(context.getApplicationContext(), PositionTrackerService.class);
        launchServiceIntent.setAction(ACTION_STOP_SERVICE);
        // stopService does not pass this intent to onStartCommand; teardown happens in onDestroy.
        context.stopService(launchServiceIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AutomaticReminderSession.getInstance().stop();
        }
    }
}
