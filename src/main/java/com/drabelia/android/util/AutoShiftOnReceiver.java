/*
 * Turns the user's shift on automatically when a scheduled alarm fires. setAlarm schedules one
 * exact wake-up broadcast to this receiver, replacing any earlier one, and cancelAlarm removes it.
 * Both build an identical PendingIntent, which is what lets cancel find the alarm that setAlarm
 * registered.
 */
package com.drabelia.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabelia.android.App;
import com.drabelia.android.ui.events.AutoShiftChangedEvent;

import java.util.Calendar;
import java.util.Date;

public class AutoShiftOnReceiver extends BroadcastReceiver {
    /**
     * The fixed request code, together with the target component, identifies the single alarm this
     * class manages.
     */
    private static final int REQUEST_CODE_AUTO_SHIFT_RECEIVER = 4758;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when the user is off shift and an access token exists. A broadcast arriving
        // while already on shift, or with no token, changes nothing.
        if (!App.prefs().isOnShift() && App.prefs().getAccessToken() != null) {
            App.prefs().setOnShift(true);
            App.prefs().setShiftModificationTime(new Date());
            // The scheduled auto-on time is cleared because it has now been used.
            App.prefs().setAutoShiftOnTime(null);

            App.bus().post(new AutoShiftChangedEvent());
            Notifier.notifyShiftChange(context, true);
        }
    }

    public static void setAlarm(Context context, Calendar date) {
        // Cancelling first ensures at most one pending auto-shift alarm.
        cancelAlarm(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_AUTO_SHIFT_RECEIVER, new Intent(context,
                AutoShiftOnReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device. For example,
        // a Calendar set to 08:00 today fires at that instant's getTimeInMillis().
        am.setExact(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pi);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_AUTO_SHIFT_RECEIVER, new Intent(context,
                AutoShiftOnReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // Cancels the alarm whose PendingIntent matches this one's request code and target.
        am.cancel(pi);
    }
}
