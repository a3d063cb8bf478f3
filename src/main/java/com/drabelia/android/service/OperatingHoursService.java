/*
 * Switches position tracking on during operating hours while on shift and off otherwise, then sets
 * an alarm to run again at the next operating-hours event. Each run starts in onCreate, takes a
 * partial wake lock, does its work on a separate thread and calls stopSelf, and onDestroy then
 * releases the lock.
 */
package com.drabelia.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.drabelia.android.location.LocationServiceManager;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.Calendar;

public class OperatingHoursService extends Service {

    private static final String LOG_TAG = "OperatingHoursService";

    private PowerManager.WakeLock wakeLock;


    // runs on worker thread
    private Runnable stopStartServiceTask = new Runnable() {
        @Override
        public void run() {

            PrefsHelper prefsHelper = new PrefsHelper(OperatingHoursService.this);

            // Tracking starts only when the current time is within operating hours and the
            // on-shift flag is set; failing either check stops it.
            if (OperatingHoursHelper.isDuringOperatingHours(Calendar.getInstance(), prefsHelper) && prefsHelper.isOnShift()) {

                LocationServiceManager.INSTANCE.startPositionTrackingService(OperatingHoursService.this.getApplicationContext());

            } else {

                LocationServiceManager.INSTANCE.stopPositionTrackingService(OperatingHoursService.this.getApplicationContext());

            }

            // When no next event is found, no alarm is set, so the service does not run again
            // until something else starts it or sets a wake-up.
            OperatingHoursHelper.NextEvent nextEvent = OperatingHoursHelper.calculateNextEvent(Calendar.getInstance(), prefsHelper);

            if (nextEvent != null) {

                scheduleOperatingHoursServiceWakeUp(OperatingHoursService.this, nextEvent.at);

            }

            // Stopping leads to onDestroy, which releases the wake lock taken in onCreate.
            stopSelf();

        }

    };


    @Override
    public void onCreate() {
        super.onCreate();

        VWLog.i(LOG_TAG, "~~~~ Operating Hours service started");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running while the worker thread runs, including after
        // an alarm wakes the device.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);

        wakeLock.acquire();

        // onCreate runs once per service instance, so a start request that arrives while this
        // instance still exists does not run the task again.
        new Thread(null, stopStartServiceTask, "OperatingHoursServiceThread").start();


    }


    @Override
    public void onDestroy() {
        VWLog.i(LOG_TAG, "~~~~ Operating Hours service done");

        wakeLock.release();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static void scheduleOperatingHoursServiceWakeUp(Context context, Calendar at) {

        VWLog.i(LOG_TAG, "Scheduling op service wake up for: " + at.getTime());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), OperatingHoursService.class);
        // Request code 0 and an identical intent give the same PendingIntent each time, so a new
        // alarm replaces the earlier one and cancel can match it.
        PendingIntent operatingHoursActionIntent = PendingIntent.getService(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP works on wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), operatingHoursActionIntent);

    }


    public static void cancelOperatingHoursServiceWakeUp(Context context) {

        VWLog.i(LOG_TAG, "Cancelling op service wakeup");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), OperatingHoursService.class);
        PendingIntent operatingHoursActionIntent = PendingIntent.getService(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(operatingHoursActionIntent);

    }


}
