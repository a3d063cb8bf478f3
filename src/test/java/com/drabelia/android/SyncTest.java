/*
 * Runs the app's sync end to end: each test resets the app's static singletons, sets up
 * WorkManager again and schedules unique work named sync:full, sync:fetchOnly or sync:sendOnly. It
 * then waits until WorkManager reports that work finished and SyncState shows no sync running.
 * Results are checked in the local database through Daos and in the server's recorded requests and
 * data. Both the @Before and @After hooks wait for a running sync, so a worker left over from one
 * test can't write into the next test's fresh state.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Pricebook;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.ui.LoginActivity;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.util.StepCompleter;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The sync (WorkManager workers -> SyncRunner -> stand-in) and the error paths it rests on. */
public class SyncTest extends AppRun {
    /**
     * Stored directly as the access token in the tests that skip the login screen.
     */
    private static final String TOKEN = "tok-alex-11";
    private Context app;

    /**
     * On a device each start is a new process; here the app's statics outlive the test that set them
     * (App's PrefsHelper over the previous test's preferences, DB over its database): drop them so
     * this test's App builds its own, as a new process would.
     */
    static void freshProcess() throws Exception {
        // Both WorkManagerImpl instance fields are cleared because WorkManager.initialize throws
        // while an instance is already set.
        for (String[] f : new String[][] {{"com.drabelia.android.App", "prefsHelper"}, {"com.drabelia.android.db.DB", "instance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // The fields are private, so they must be made accessible before they can be set to
            // null.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void newInstall() throws Exception {
        // The wait comes before the reset, because a worker still running would otherwise keep
        // using the old statics.
        waitFor("an earlier sync to end", () -> !SyncState.isSyncRunning());
        freshProcess();
        app = App.get();
        // WorkManager schedules only in the app's main process; under Robolectric the application's
        // process name can read as null (with an <application> meta-data), so name it.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
        // The server name is written after the reset so it lands in this test's new preferences.
        App.prefs().setServerName(server.serverName());
    }

    @After
    public void letSyncEnd() {
        waitFor("the sync to end", () -> !SyncState.isSyncRunning());
    }

    private static List<WorkInfo> work(String uniqueName) {
        try {
            // get() blocks until WorkManager has answered the query.
            return WorkManager.getInstance(App.get()).getWorkInfosForUniqueWork(uniqueName).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean finished(String uniqueName) {
        List<WorkInfo> infos = work(uniqueName);
        // An empty list means nothing is enqueued yet, which counts as not finished. Otherwise
        // only the first WorkInfo is checked, and the running flag must also be clear.
        return !infos.isEmpty() && infos.get(0).getState().isFinished() && !SyncState.isSyncRunning();
    }

    /** Schedules as the app does; the scheduler drops requests within 4 s of the last one, so repeat until WorkManager has it. */
    private static void schedule(String uniqueName, Runnable request) {
        waitFor(uniqueName + " to be scheduled", () -> {
            // The request is repeated only while nothing is enqueued, so accepted work is never
            // requested twice.
            if (work(uniqueName).isEmpty()) request.run();
            return !work(uniqueName).isEmpty();
        });
    }

    @Test
    public void syncNowFillsTheDatabase() throws Exception {
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        MainActivity main = start(MainActivity.class, next);
        waitFor("the first full sync", () -> finished("sync:full"));
        assertEquals(WorkInfo.State.SUCCEEDED, work("sync:full").get(0).getState());

        // Eight jobs belong to the test user. Job 1101 belongs to another worker and must not be
        // fetched.
        for (long id : new long[] {1001, 1002, 1003, 1004, 1005, 9001, 9002, 9003}) {
            assertNotNull("job " + id, Daos.get(Job.class).queryForId(id));
        }
        assertNull("another worker's job", Daos.get(Job.class).queryForId(1101L));
        assertEquals(3, Daos.get(Job.class).queryForId(1001L).steps.size());
        for (long id : new long[] {201, 202, 203}) assertNotNull("customer " + id, Daos.get(Customer.class).queryForId(id));
        for (long id : new long[] {601, 602}) assertNotNull("price book " + id, Daos.get(Pricebook.class).queryForId(id));
        for (String uuid : new String[] {"hz-tpl-hot-surfaces", "hz-tpl-working-at-height"}) {
            assertNotNull("hazard template " + uuid, Daos.getStringId(Hazard.class).queryForId(uuid));
        }
        assertTrue("on shift as the server says", App.prefs().isOnShift());

        // "Sync now" in the drawer fetches what changed on the server since.
        JsonObject callBack = new JsonObject();
        callBack.addProperty("template_name", "Call back");
        callBack.addProperty("user_id", 11);
        callBack.addProperty("customer_id", 201);
        // addJob returns the created job, and its id is looked up after the sync.
        long newId = server.addJob(callBack).get("id").getAsLong();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The Sync now drawer item must lead to work named sync:fetchOnly.
        schedule("sync:fetchOnly", () -> nav.getMenu().performIdentifierAction(R.id.nav_sync, 0));
        waitFor("sync now", () -> finished("sync:fetchOnly"));
        assertNotNull("the server's new job", Daos.get(Job.class).queryForId(newId));
    }

    @Test
    public void sendOnlySyncDeliversAQueuedStepCompletion() throws Exception {
        App.prefs().setAccessToken(TOKEN);
        schedule("sync:full", () -> SyncScheduler.scheduleFullSync(app, true));
        waitFor("the full sync", () -> finished("sync:full"));

        Job job = Daos.get(Job.class).queryForId(1003L);
        // With a null second argument, completing the first step must queue one StepCompletion.
        // The test never schedules sync:sendOnly itself, so the waited-for work comes from the
        // app.
        assertTrue("first step completed", StepCompleter.completeNextStep(job, null));
        assertEquals("queued", 1, Daos.get(StepCompletion.class).countOf());
        waitFor("the send-only sync", () -> finished("sync:sendOnly"));

        // On the server, the job's first step must be "Pick up" and must now carry completed_at.
        JsonObject first = server.job(1003).getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("Pick up", first.get("name").getAsString());
        assertTrue("the stand-in has the step completed", first.has("completed_at"));
        assertEquals("queue emptied", 0, Daos.get(StepCompletion.class).countOf());
        assertNotNull(Daos.get(Step.class).queryForId(first.get("id").getAsLong()).completed_at);
    }

    @Test
    public void aRejectedTokenLogsTheUserOut() {
        // A token the server refuses with status 403.
        App.prefs().setAccessToken("tok-expired");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        schedule("sync:full", () -> SyncScheduler.scheduleFullSync(app, false));
        // The main screen finishing is the sign that the logout happened.
        waitFor("the logout", main::isFinishing);

        // The first recorded request is the one that was refused.
        assertEquals(403, server.requests().get(0).getAsJsonObject().get("status").getAsInt());
        assertNull("token cleared", App.prefs().getAccessToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor("the full sync", () -> finished("sync:full"));
        // Exactly one request means nothing else was fetched after the 403.
        assertEquals("nothing fetched after the refusal", 1, server.requests().size());
    }

    @Test
    public void noNetworkNoSync() throws Exception {
        App.prefs().setAccessToken(TOKEN);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the default network inactive, the sync must stop before
        // sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        schedule("sync:full", () -> SyncScheduler.scheduleFullSync(app, true));
        waitFor("the full sync", () -> finished("sync:full"));

        assertEquals("nothing sent", 0, server.requests().size());
        assertEquals(app.getString(R.string.sync_error_network_not_connected), App.get().getSyncException());
        // The first activity entry records the failed sync and its no-connection message.
        SyncActivityEntry entry = Daos.get(SyncActivityEntry.class).queryForAll().get(0);
        assertFalse(entry.success);
        assertEquals(app.getString(R.string.sync_activity_error_no_connection), entry.error);
    }
}
