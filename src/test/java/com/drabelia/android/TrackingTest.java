/*
 * Drives the app under Robolectric to check location tracking and the arrival, departure and
 * schedule reminders from end to end. Each test starts from AppRun's fresh process and test
 * server. This class's @Before then signs in, grants location permission, goes on shift and sets
 * operating hours around the current time. Location fixes are delivered by reading the tracker
 * service's registered LocationCallback list through reflection, after which the main looper is
 * idled so posted work runs. The tests then check database rows through Daos, the server's
 * recorded JSON, scheduled alarms, the queues of started and stopped services, the latest dialog
 * and posted notifications.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.service.OperatingHoursService;
import com.drabelia.android.service.PositionTrackerService;
import com.drabelia.android.session.AutomaticReminderSession;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.util.AutoShiftOnReceiver;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Reminders and position tracking, with location fixes fed as a device would. */
public class TrackingTest extends AppRun {
    // 12 Quay Street (steps "On site" and "Complete" of J-1001) and 8 Nelson Street ("Travel", done), ~840 m apart
    private static final double QUAY_LAT = -36.8433, QUAY_LNG = 174.7669, NELSON_LAT = -36.8485, NELSON_LNG = 174.76;

    @Before
    public void signedInWithLocation() {
        App.prefs().setAccessToken("tok-alex-11"); // as the login stores it
        // Both location permissions are granted before any screen or service starts, so the
        // tracker is not blocked by a missing grant.
        shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App.prefs().setOnShift(true);
        // Puts the current time inside the window. It also sets hoursEnd to now plus 60 minutes
        // with seconds cleared, which the alarm assertions compare against.
        operatingHours(-60, 60); // every day, from an hour ago to in an hour
    }

    /** On shift inside the hours a fix becomes a Beacon the stand-in receives; when the hours end tracking stops. */
    @Test
    public void fixesAreStoredAndSentOnShiftAndTrackingStopsWhenTheHoursEnd() throws Exception {
        // setup() takes the screen through create, start and resume, and the next line checks that
        // this started the tracker.
        start(MainActivity.class, new Intent(App.get(), MainActivity.class));
        // startedService removes intents from Robolectric's queue of started services as it scans,
        // so it can find each start only once.
        Intent startTracking = startedService(PositionTrackerService.class);
        assertNotNull("tracking started", startTracking);
        ShadowAlarmManager.ScheduledAlarm wakeUp = alarmFor(OperatingHoursService.class);
        assertNotNull("the operating-hours service wakes at the end of the hours", wakeUp);
        assertEquals(hoursEnd, wakeUp.getTriggerAtMs()); // the app's clock (Calendar), not Robolectric's shadowed one

        PositionTrackerService tracker = tracker(startTracking);
        fix(tracker, NELSON_LAT, NELSON_LNG);
        // get(0) relies on the install being fresh, so the single fix above is the only stored
        // Beacon.
        Beacon beacon = Daos.get(Beacon.class).queryForAll().get(0);
        assertEquals(NELSON_LAT, beacon.lat, 1e-9);
        // Sending happens off the main thread, so the test polls. serverBeacons returns an empty
        // array until the server has recorded any beacon.
        waitFor("the beacon at the stand-in", () -> serverBeacons().size() == 1);
        JsonObject sent = serverBeacons().get(0).getAsJsonObject();
        assertEquals(NELSON_LNG, sent.get("lng").getAsDouble(), 1e-9);
        assertEquals(Installation.id(App.get()), sent.get("device_id").getAsString());
        // The row is reloaded by its local id, because the sent timestamp is written after the
        // upload, not on the instance read earlier.
        waitFor("marked sent", () -> q(() -> Daos.get(Beacon.class).queryForId((long) beacon.local_id).sent != null));

        // The hours are over when the wake-up comes: the service stops tracking and wakes again at the next start.
        operatingHours(-120, -1);
        // Only create() is driven, so the test relies on the service checking the hours as it is
        // created.
        Robolectric.buildService(OperatingHoursService.class).create();
        // Polled, because the stop may be posted to the main thread later.
        waitFor("tracking stopped", () -> stoppedService(PositionTrackerService.class));
    }

    /** Arriving near the next step asks to complete it; cancelled, leaving it asks again, and "Complete Step" completes it. */
    @Test
    public void arrivalAndDepartureRemindersCompleteTheStep() throws Exception {
        // Must run before the activity starts, so the clock and the reminder flags are in place
        // when the session reads them.
        allowReminders();
        // The controller is kept, unlike with start(), so that pause() can be driven later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(App.get(), MainActivity.class)).setup();
        // Waits until the first sync has stored more than three jobs and has finished, so that no
        // reminder is evaluated against a partly filled database.
        waitFor("the first sync", () -> q(() -> Daos.get(Job.class).countOf() > 3) && !SyncState.isSyncRunning());
        PositionTrackerService tracker = tracker(startedService(PositionTrackerService.class));

        main.pause(); // partly covered by another screen: paused, not stopped
        // 0.001 degrees of latitude is about 111 m, which is inside the 300 m arrival radius.
        fix(tracker, QUAY_LAT + 0.001, QUAY_LNG); // ~110 m from the step
        AlertDialog arrival = latestDialog("Arrival Reminder");
        assertTrue(Screens.text(arrival.getWindow().getDecorView()).contains("You are arriving at 12 Quay Street"));
        // The negative button cancels. The arrival is still recorded, so the departure rule can
        // fire on the next fix.
        arrival.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the next fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // This point is about 840 m from the step, beyond 300 m after an arrival, so it gives a
        // departure.
        fix(tracker, NELSON_LAT, NELSON_LNG);
        AlertDialog departure = latestDialog("Departure Reminder");
        departure.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Complete Step
        shadowOf(Looper.getMainLooper()).idle();
        Step onSite = step(1001, "On site");
        // The local completion is checked at once; the server's copy is only polled for, because
        // it arrives asynchronously.
        assertNotNull("completed here", Daos.get(Step.class).queryForId(onSite.remote_id).completed_at);
        waitFor("completed on the stand-in", () -> serverStep(1001, "On site").has("completed_at"));
        // Two fixes were delivered, so two Beacon rows are expected.
        assertEquals("each fix stored", 2, Daos.get(Beacon.class).countOf());
    }

    /** A job due within 15 minutes, not accepted yet: "Complete Step" on the schedule reminder accepts it and completes its first step. */
    @Test
    public void scheduleReminderAcceptsTheJob() throws Exception {
        allowReminders();
        // Replaces the token set in @Before before any screen starts, so the first sync fetches
        // this account's jobs.
        App.prefs().setAccessToken("tok-sam-12"); // Sam has no job under way today
        JsonObject soon = new JsonObject();
        soon.addProperty("user_id", 12);
        soon.addProperty("confirmation", "pending");
        // A planned start two minutes ahead is inside the 15-minute window. The time is formatted
        // as an ISO local date-time without nanoseconds.
        soon.addProperty("planned_start_at", java.time.LocalDateTime.now().plusMinutes(2).withNano(0).toString());
        // The server returns the stored job, and its assigned id is used for every later lookup.
        long id = server.addJob(soon).get("id").getAsLong();
        start(MainActivity.class, new Intent(App.get(), MainActivity.class));
        waitFor("the first sync", () -> q(() -> Daos.get(Job.class).queryForId(id) != null) && !SyncState.isSyncRunning());
        // A single fix is needed to make the session evaluate the reminders.
        fix(tracker(startedService(PositionTrackerService.class)), NELSON_LAT, NELSON_LNG);

        synchronized (server.state()) { // the stand-in answers nothing meanwhile: the button doesn't wait for it
            latestDialog("Schedule Reminder").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Complete Step
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This can only succeed after the synchronized block has exited and the server has handled
        // the app's request.
        waitFor("accepted at the stand-in", () -> "accepted".equals(server.job(id).get("confirmation").getAsString()));
        waitFor("accepted here, its first step completed", () -> q(() -> {
            Job job = Daos.get(Job.class).queryForId(id);
            return "accepted".equals(job.confirmation) && job.steps.iterator().next().completed_at != null;
        }));
    }

    /** After a restart with start on boot set, the sync, the hours' wake-up and the shift-on alarm come back; unset, nothing does. */
    @Test
    public void startOnBootRestartsTheSyncAndTheAlarms() {
        // One hour ahead (3,600,000 ms), so the shift-on alarm has a future trigger time to
        // compare.
        Date autoShiftOn = new Date(System.currentTimeMillis() + 3_600_000L);
        App.prefs().setAutoShiftOnTime(autoShiftOn);
        // commit() writes synchronously, so the boot receiver reads the new value.
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putBoolean("start_on_boot", false).commit();
        boot();
        // No screen has started in this test, so any alarm found here would have been set by the
        // boot broadcast.
        assertNull(alarmFor(OperatingHoursService.class));
        assertNull(alarmFor(AutoShiftOnReceiver.class));

        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putBoolean("start_on_boot", true).commit();
        boot();
        // hoursEnd still holds the value from @Before, because no other call to operatingHours ran
        // in this test.
        assertEquals(hoursEnd, alarmFor(OperatingHoursService.class).getTriggerAtMs());
        assertEquals(autoShiftOn.getTime(), alarmFor(AutoShiftOnReceiver.class).getTriggerAtMs());
        // Matches on the request log's text, so any recorded request whose path contains the jobs
        // endpoint counts as a sync.
        waitFor("a sync", () -> server.requests().toString().contains("/mobile/v4/jobs.json"));
    }

    /** The rules: arrival inside 300 m only, departure beyond 300 m only after an arrival, schedule within 15 minutes; once each. */
    @Test
    public void reminderDistanceAndTiming() {
        allowReminders();
        // The session is driven directly, with no tracker and no screen.
        AutomaticReminderSession session = AutomaticReminderSession.getInstance();
        session.start();
        // Started ten minutes ago with its first step done, so the next step, at the Quay point,
        // is the one measured against.
        Job started = job(1, "S-1", new Date(System.currentTimeMillis() - 600_000L), true);
        session.setAllJobs(Collections.singletonList(started));
        // In the background each reminder is a notification.
        session.locationUpdateReceived(at(QUAY_LAT + 0.0028, QUAY_LNG)); // ~311 m: neither
        assertNull(reminder());
        session.locationUpdateReceived(at(QUAY_LAT + 0.0026, QUAY_LNG)); // ~289 m: arrival
        assertEquals("Arrival Reminder", reminder());
        // Clearing is needed because reminder() returns the first matching notification it finds,
        // and an older one would hide a newer one.
        clearReminders();
        session.locationUpdateReceived(at(QUAY_LAT, QUAY_LNG)); // once only
        assertNull(reminder());
        session.locationUpdateReceived(at(QUAY_LAT + 0.0028, QUAY_LNG));
        assertEquals("Departure Reminder", reminder());

        clearReminders();
        Job later = job(2, "L-2", new Date(System.currentTimeMillis() + 20 * 60_000L), false);
        session.setAllJobs(Collections.singletonList(later));
        // The point (0,0) is far from every step, so only the schedule rule can apply.
        session.locationUpdateReceived(at(0, 0));
        assertNull("20 minutes ahead: not yet", reminder());
        // Ten minutes ahead is within 15, while the 20 minutes above was not.
        Job soon = job(3, "N-3", new Date(System.currentTimeMillis() + 10 * 60_000L), false);
        session.setAllJobs(Collections.singletonList(soon));
        session.locationUpdateReceived(at(0, 0));
        assertEquals("Schedule Reminder", reminder());
    }

    // --- helpers ---

    private static boolean q(java.util.concurrent.Callable<Boolean> query) {
        // Lets DAO queries that throw checked exceptions run inside BooleanSupplier lambdas. Any
        // exception becomes an AssertionError and fails the test.
        try {
            return query.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Written by operatingHours and read by the alarm assertions, so operatingHours must run
     * first.
     */
    private static long hoursEnd;

    private static void operatingHours(int startMinutes, int endMinutes) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, endMinutes);
        // Seconds and milliseconds are cleared to match the minute precision of hhmm. For example,
        // 10:17:42 plus 60 minutes gives 11:17:00.000.
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        hoursEnd = end.getTimeInMillis();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.get()).edit();
        // Every weekday is enabled, so the test does not depend on the day it runs.
        for (String day : new String[] {"op_monday", "op_tuesday", "op_wednesday", "op_thursday", "op_friday", "op_saturday", "op_sunday"}) {
            e.putBoolean(day, true);
        }
        // all_day is set to false so that the start and end times take effect.
        e.putBoolean("all_day", false).putString("op_start_time", hhmm(startMinutes)).putString("op_end_time", hhmm(endMinutes)).commit();
    }

    private static String hhmm(int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        // Gives a 24-hour time with an unpadded hour, for example 9:05 or 14:30.
        return String.format(Locale.ROOT, "%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Reminders only for today's jobs (DateUtils.isToday): the framework's clock is set to the device's (Robolectric's starts in 1970). */
    private static void allowReminders() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit()
                .putBoolean("allow_arrival", true).putBoolean("allow_departure", true).putBoolean("allow_scheduled", true).commit();
    }

    /** The system's broadcast once the device has started. */
    private static void boot() {
        App.get().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the receiver and whatever it posts before the test checks alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PositionTrackerService tracker(Intent start) {
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, after create().
        return Robolectric.buildService(PositionTrackerService.class, start).create().startCommand(0, 1).get();
    }

    /** A fix as the fused location provider hands it to the service's callbacks. */
    @SuppressWarnings("unchecked")
    private static void fix(PositionTrackerService tracker, double lat, double lng) throws Exception {
        // The private field listeners holds the callbacks that the service registered for location
        // updates.
        java.lang.reflect.Field f = PositionTrackerService.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<LocationCallback> listeners = (List<LocationCallback>) f.get(tracker);
        assertFalse("location updates requested", listeners.isEmpty());
        // Wraps a single Location in a LocationResult, as one update from the provider.
        listeners.get(0).onLocationResult(LocationResult.create(Collections.singletonList(at(lat, lng))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        // An 8 m accuracy with the current time gives a recent, precise fix.
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static Intent startedService(Class<?> type) {
        Intent i;
        while ((i = shadowOf(App.get()).getNextStartedService()) != null) {
            // Intents that do not match are dropped from the queue as the loop goes on.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private static boolean stoppedService(Class<?> type) {
        Intent i;
        while ((i = shadowOf(App.get()).getNextStoppedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> type) {
        AlarmManager am = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped. The saved intent identifies the
            // component that the alarm would start.
            Intent saved = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (saved != null && saved.getComponent() != null && saved.getComponent().getClassName().equals(type.getName())) return a;
        }
        return null;
    }

    private JsonArray serverBeacons() {
        return server.state().has("beacons") ? server.state().getAsJsonArray("beacons") : new JsonArray();
    }

    private static AlertDialog latestDialog(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shown", d instanceof AlertDialog && d.isShowing());
        // The whole dialog text is used as the failure message, so a wrong title shows what was
        // actually displayed.
        assertTrue(Screens.text(d.getWindow().getDecorView()), Screens.text(d.getWindow().getDecorView()).contains(title));
        return (AlertDialog) d;
    }

    private static Step step(long jobId, String name) throws Exception {
        // Throws an AssertionError naming the step if the job has no step with that name.
        for (Step s : Daos.get(Job.class).queryForId(jobId).steps) if (name.equals(s.name)) return s;
        throw new AssertionError(name);
    }

    private JsonObject serverStep(long jobId, String name) {
        // Searches the server's JSON copy of the job by step name, mirroring the local step()
        // lookup.
        for (JsonElement s : server.job(jobId).getAsJsonArray("steps")) {
            if (name.equals(s.getAsJsonObject().get("name").getAsString())) return s.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    /** A job of today, accepted; when started its first step is done and the next one is at Quay Street. */
    private static Job job(long id, String displayId, Date start, boolean started) {
        Job job = new Job();
        job._id = id;
        job.display_id = displayId;
        job.customer_name = "Harbour Cafe";
        job.confirmation = "accepted";
        job.planned_start_at = start;
        // The same date is used for both fields.
        job.cell_point_date = start;
        List<Step> steps = new ArrayList<>();
        // Step ids are derived from the job id, for example job 3 gives steps 30 and 31, so each
        // test job has distinct step ids.
        steps.add(step(id * 10, 0, NELSON_LAT, NELSON_LNG, started));
        steps.add(step(id * 10 + 1, 1, QUAY_LAT, QUAY_LNG, false));
        job.steps = steps;
        return job;
    }

    private static Step step(long id, int order, double lat, double lng, boolean done) {
        Step s = new Step();
        s.remote_id = id;
        s.name = "Step " + order;
        s.order = order;
        s.latitude = lat;
        s.longitude = lng;
        s.completed_at = done ? new Date() : null;
        return s;
    }

    private static String reminder() {
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Only titles ending in "Reminder" count, so other notifications the app posts are
            // ignored.
            if (title != null && title.toString().endsWith("Reminder")) return title.toString();
        }
        // Returns null when no reminder is showing, which the distance tests assert directly.
        return null;
    }

    private static void clearReminders() {
        ((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
