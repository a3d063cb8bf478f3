package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.util.AutoShiftOnReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;

/** The shift panel of the job list, the automatic shift-on alarm and the server's shift state. */
public class ShiftTest extends AppRun {

    @Test
    public void goesOffShiftForAnHourIsPutBackOnByTheAlarmAndFollowsTheServer() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the first sync", () -> count() > 3 && !SyncState.isSyncRunning());
        main.findViewById(R.id.job_list_shift_status_container).performClick(); // opens the panel
        assertTrue(Screens.text(main).contains("You are on shift"));

        // Off shift for 1 hour; the first time the app asks to confirm.
        goOffShift(main, 2);
        long inAnHour = System.currentTimeMillis() + 3600_000L;
        assertFalse(App.prefs().isOnShift());
        assertTrue(Screens.text(main), Screens.text(main).contains("You are off shift until"));

        waitFor("the stand-in stores the shift change", () -> shifts().size() > 1);
        JsonObject off = last();
        assertFalse(off.get("shift_on").getAsBoolean());
        assertEquals(inAnHour, Instant.parse(off.get("end_at").getAsString()).toEpochMilli(), 60_000d); // a double delta: with an int one the longs go through float
        waitFor("the queue emptied", () -> countUpdates() == 0);

        // The alarm is set for the hour's end; AlarmManager delivers it then.
        ShadowAlarmManager.ScheduledAlarm alarm = shiftAlarm();
        assertNotNull("the automatic shift-on alarm", alarm);
        assertEquals(inAnHour, alarm.getTriggerAtMs(), 60_000d);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back on shift", App.prefs().isOnShift());
        assertNull(App.prefs().getAutoShiftOnTime());
        assertTrue(Screens.text(main).contains("You are on shift"));

        // Off for an hour again, but back on by hand before it ends: its alarm goes too.
        goOffShift(main, 2);
        backOnFromThePanel(main);
        assertNull("no automatic shift-on left", shiftAlarm());

        // Off without end time, then back on from the panel: both reach the stand-in.
        goOffShift(main, 0);
        backOnFromThePanel(main);
        assertTrue(App.prefs().isOnShift());
        waitFor("all changes stored", () -> shifts().size() > 5);
        assertTrue(last().get("shift_on").getAsBoolean());
        waitFor("the queue emptied", () -> countUpdates() == 0);

        // A dispatcher puts the worker off shift on the server: the next shift sync takes it.
        JsonObject serverOff = new JsonObject();
        serverOff.addProperty("shift_on", false);
        serverOff.addProperty("updated_at", Instant.now().plusSeconds(5).toString());
        shifts().add(serverOff);
        com.drabelia.android.api.SyncScheduler.scheduleShiftSync(App.get());
        waitFor("the shift sync", () -> !App.prefs().isOnShift());
        waitFor("the panel redrawn", () -> Screens.text(main).contains("You are off shift"));
    }

    /** The panel's off button with the spinner's choice of end; the app asks to confirm. */
    private static void goOffShift(MainActivity main, int endChoice) {
        ((Spinner) main.findViewById(R.id.job_list_shift_off_spinner)).setSelection(endChoice);
        main.findViewById(R.id.job_list_shift_off_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void backOnFromThePanel(MainActivity main) {
        main.findViewById(R.id.job_list_shift_status_container).performClick();
        main.findViewById(R.id.job_list_shift_on_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count() {
        try {
            return Daos.get(Job.class).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long countUpdates() {
        try {
            return Daos.get(ShiftStateUpdate.class).countOf();
        } catch (Exception e) {
            return -1;
        }
    }

    private JsonArray shifts() {
        return server.worker(ALEX).getAsJsonArray("shifts");
    }

    private JsonObject last() {
        return shifts().get(shifts().size() - 1).getAsJsonObject();
    }

    private static ShadowAlarmManager.ScheduledAlarm shiftAlarm() {
        AlarmManager am = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            PendingIntent pi = a.operation;
            Intent saved = pi == null ? null : shadowOf(pi).getSavedIntent();
            if (saved != null && saved.getComponent() != null
                    && saved.getComponent().getClassName().equals(AutoShiftOnReceiver.class.getName())) return a;
        }
        return null;
    }
}
