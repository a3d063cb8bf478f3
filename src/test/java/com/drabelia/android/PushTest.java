/*
 * Drives the messaging service directly by building data-only remote messages and handing them to
 * onMessageReceived, then checks what they leave behind: rows in the local job table, WorkManager
 * unique work, GET requests the server recorded, the server's device state and the stored
 * preferences. Setup stores an access token and creates the service before each test, so every
 * push arrives for a signed-in user. The push helper turns alternating key and value arguments
 * into the message data, while job and requested read the results back. Fetches and deletes finish
 * later than the push call, so the tests wait on those reads rather than checking at once.
 */
package com.drabelia.android;

import static org.junit.Assert.*;

import androidx.work.WorkManager;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.model.Job;
import com.drabelia.android.service.VworkFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Push messages of the messaging service, for a signed-in Alex (no screens needed). */
public class PushTest extends AppRun {
    private VworkFirebaseMessagingService service;

    @Before
    public void signedIn() {
        // No user id is stored here; the first test expects 11 to be stored once its first push
        // has been handled.
        App.prefs().setAccessToken("tok-alex-11"); // as the login stores it
        // setupService creates the service and runs its onCreate, so its callbacks can be called
        // directly, as the messaging library would call them.
        service = Robolectric.setupService(VworkFirebaseMessagingService.class);
    }

    /** A job assigned by push is fetched, a removed one is deleted here, a new token registers the device. */
    @Test
    public void assignedJobIsFetchedRemovedJobDeletedAndANewTokenRegistersTheDevice() throws Exception {
        // The display id travels with the message, but the job is looked up only by its numeric id
        // once the fetch has stored it.
        push("type", "job_assigned", "job_id", "1001", "display_id", "J-1001");
        waitFor("job 1001 fetched", () -> job(1001) != null);
        assertEquals(Long.valueOf(11), App.prefs().getUserId());

        // This user_id matches the signed-in user, so the removal applies on this device.
        push("type", "job_removed", "job_id", "1001", "user_id", "11");
        waitFor("job 1001 deleted here", () -> job(1001) == null);

        // Called as the messaging library calls it on a token refresh. Afterwards the server must
        // hold the token and the user id under this installation's id, and the prefs must keep the
        // token as the registration id.
        service.onNewToken("fcm-token-1");
        // Devices in the server state are keyed by Installation.id, so registering under any other
        // key leaves this lookup null and fails the next line.
        JsonObject device = server.state().getAsJsonObject("devices").getAsJsonObject(Installation.id(App.get()));
        assertEquals("fcm-token-1", device.get("token").getAsString());
        assertEquals(11, device.get("user_id").getAsInt());
        assertEquals("fcm-token-1", App.prefs().getFCMRegistrationId());
    }

    /** Each other type reaches its sync; a message for another user is dropped. */
    @Test
    public void eachTypeReachesItsSyncAndAnotherUsersMessageIsIgnored() throws Exception {
        // With a user id stored, each message's user_id is compared with it: 12 differs and 11
        // matches.
        App.prefs().setUserId(11L);
        // Pushed before the matching message, so by the time job 1003 has arrived, work for 1002
        // has had the same chance to be scheduled and to run.
        push("type", "job_update", "job_id", "1002", "user_id", "12"); // Sam's
        push("type", "job_update", "job_id", "1003", "user_id", "11");
        waitFor("job 1003 fetched", () -> job(1003) != null);
        // Two checks for the other user's message: no unique work was enqueued under the job's
        // fetch name, and, below, the server never saw a GET for that job.
        assertTrue("nothing scheduled for the other user's message",
                WorkManager.getInstance(App.get()).getWorkInfosForUniqueWork("sync:job:fetch:1002").get().isEmpty());
        assertFalse(requested("/jobs/1002.json"));

        // This message carries no user_id, and the test still expects it to be acted on.
        push("type", "job_auto_declined", "job_id", "1003");
        waitFor("job 1003 deleted here", () -> job(1003) == null);

        // Messages that carry only a type reach the shift and message syncs, and each one is
        // observed solely as a GET reaching the server.
        push("type", "shift");
        waitFor("the shift state fetched", () -> requested("/shifts.json"));

        push("type", "mx");
        waitFor("the messages fetched", () -> requested("/threads.json"));
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps the later value. Only the data map is set on the message.
     */
    private void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    /**
     * Reads straight from the local table, so null means the job is absent. Any DAO exception
     * becomes an AssertionError, so callers, including the lambdas passed to waitFor, need no
     * checked-exception handling.
     */
    private static Job job(long id) {
        try {
            return Daos.get(Job.class).queryForId(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * True if any recorded request is a GET whose path ends with the given suffix, e.g.
     * "/jobs/1002.json". The scan holds the server state's monitor, so it does not run while code
     * that locks the same object is changing the list.
     */
    private boolean requested(String pathEnd) {
        synchronized (server.state()) {
            for (JsonElement r : server.requests()) {
                JsonObject o = r.getAsJsonObject();
                if ("GET".equals(o.get("method").getAsString()) && o.get("path").getAsString().endsWith(pathEnd)) return true;
            }
        }
        return false;
    }
}
