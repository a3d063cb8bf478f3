package com.drabelia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.service.OperatingHoursService;
import com.drabelia.android.util.AutoShiftOnReceiver;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PrefsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * With start on boot set and a user logged in, starts again what the restart stopped: a sync, the
 * operating-hours wake-up and a stored automatic shift-on time's alarm.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    	{
        PrefsHelper prefs = App.prefs();
        if (!prefs.isStartOnBootEnabled() || prefs.getAccessToken() == null) {
            return;
        }
        SyncScheduler.scheduleFullSync(context.getApplicationContext(), false);

        OperatingHoursHelper.NextEvent nextEvent = OperatingHoursHelper.calculateNextEvent(new GregorianCalendar(), prefs);
        if (nextEvent != null) OperatingHoursService.scheduleOperatingHoursServiceWakeUp(context, nextEvent.at);

        Date autoShiftOnTime = prefs.getAutoShiftOnTime();
        if (autoShiftOnTime != null) {
            Calendar at = Calendar.getInstance();
            at.setTime(autoShiftOnTime);
            AutoShiftOnReceiver.setAlarm(context, at);
        }
    }
}
