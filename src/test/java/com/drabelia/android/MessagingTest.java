/*
 * Robolectric tests of the messaging screens for the ALEX user: thread list, chat, the new-thread
 * form and deletion with undo, all against the test server. openMessaging logs in, starts
 * MainActivity, opens MessagingActivity from the drawer and accepts its warning dialog. The other
 * helpers find list rows, resumed fragments and stored records so the tests can wait on them. The
 * server's JSON state object is both its data and its lock: tests edit threads under synchronized
 * on it, and holdServer blocks every answer by holding that lock. The device side is checked
 * through Daos, WorkManager unique work and a reflective read of the chat fragment's message list.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.messaging.CreateThreadFragment;
import com.drabelia.android.ui.messaging.MessageThreadFragment;
import com.drabelia.android.ui.messaging.MessagingActivity;
import com.drabelia.android.ui.messaging.MessagingPresenterImpl;
import com.drabelia.android.ui.messaging.ThreadListAdapter;
import com.drabelia.android.ui.messaging.ThreadListFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stub.server.StandInServer;

/** Messaging threads as Alex (permission "messaging") uses them against the stand-in. */
public class MessagingTest extends AppRun {
    /**
     * Thread ids as the server state holds them; the tests treat PARTS as tied to job 1001 and
     * TEAM as tied to no job.
     */
    private static final String PARTS = "th-1001-parts", TEAM = "th-team";

    /** The drawer opens the threads, a thread opens and is marked read, pulling loads earlier messages. */
    @Test
    public void readsThreads() throws Exception {
        // The 55 added messages plus the thread's own one make 56, more than the first page of 50,
        // so the pull-down has more to load.
        addEarlierMessages(TEAM, 55);
        // false opens messaging while the server is held, so the thread list must still fill in
        // once the first sync can go on.
        MessagingActivity messaging = openMessaging(false); // as a new user may: while the first sync runs
        waitFor("both threads listed", () -> {
            String screen = Screens.text(messaging);
            return screen.contains("Parts for J-1001") && screen.contains("Team meeting Friday");
        });
        // Unread messages are counted before the thread is opened, so the drop to 0 below comes
        // from opening it.
        assertTrue("the team thread is unread", MessagingPresenterImpl.get().countUnreadMessages() > 0);

        MessageThreadFragment chat = openThread(messaging, "Team meeting Friday");
        waitFor("the newest messages shown", () -> rows(chat).contains("Coffee provided"));
        // chat reads the fragment's own message list; 50 is the first page, the newest messages
        // only.
        assertEquals("the newest 50 fetched", 50, chat(chat).size());
        waitFor("the server told it was read", () -> requested("POST", "/threads/" + TEAM + "/read.json"));
        assertTrue("read here", thread(TEAM).read);
        assertEquals("no unread messages left", 0, MessagingPresenterImpl.get().countUnreadMessages());
        assertTrue("read on the server", lastMessage(TEAM).getAsJsonObject("read_by_users").has("11"));

        chat.onRefresh(); // the pull-down of the message list
        // 56 is the 55 added messages and the one the thread held before; the oldest must come
        // first.
        waitFor("the earlier messages", () -> chat(chat).size() == 56);
        assertEquals("Earlier note 1", chat(chat).get(0).getBody());
        assertEquals(56, Daos.get(MessagingMessage.class).queryForEq("thread", TEAM).size());
    }

    /** A reply reaches the thread on the server; one that could not be sent stays unsynced and the next sync sends it. */
    @Test
    public void repliesAndResendsWhatCouldNotBeSent() throws Exception {
        MessagingActivity messaging = openMessaging();
        MessageThreadFragment chat = openThread(messaging, "Parts for J-1001");
        waitFor("the messages", () -> rows(chat).contains("The seal kit is in your van."));

        send(chat, "Seal kit fitted.");
        waitFor("the reply on the server", () -> lastMessage(PARTS).get("body").getAsString().equals("Seal kit fitted."));
        waitFor("the reply synced", () -> message("Seal kit fitted.").isSynced());

        // The port is kept so the restarted server answers at the address the app still uses.
        int port = server.port();
        server.stop();
        send(chat, "Leaving site now.");
        assertTrue("shown at once", rows(chat).contains("Leaving site now."));
        // The failed send shows only in the presenter's log, so the test waits on a log line
        // rather than on the screen.
        waitFor("the send to fail", () -> ShadowLog.getLogsForTag("MessagingPresenterImpl").stream().anyMatch(l -> l.msg.contains("error sending")));
        assertFalse("still unsynced", message("Leaving site now.").isSynced());

        // The field is replaced so requested and lastMessage read the new server's log and state.
        server = StandInServer.start(port);
        waitFor("the next sync", () -> {
            // A full sync is scheduled only when none is running, and again on each poll until the
            // reply endpoint has been called.
            if (!SyncState.isSyncRunning()) SyncScheduler.scheduleFullSync(App.get(), true);
            return requested("POST", "/threads/" + PARTS + "/reply.json");
        });
        waitFor("the reply synced", () -> message("Leaving site now.").isSynced());
        JsonObject sent = lastMessage(PARTS);
        assertEquals("Leaving site now.", sent.get("body").getAsString());
        // The server keeps the id the device gave the message, so the resend matches the stored
        // row rather than adding a new one.
        assertEquals(message("Leaving site now.").id, sent.get("id").getAsString());
    }

    /** A new thread to a chosen recipient, about a job, lands on the server, opens, and shows in that job's messaging tab. */
    @Test
    public void startsThreadAboutAJob() throws Exception {
        MessagingActivity messaging = openMessaging();
        shadowOf(messaging).clickMenuItem(R.id.action_new_message);
        waitFor("the new thread form", () -> fragment(messaging, CreateThreadFragment.class) != null);
        View form = fragment(messaging, CreateThreadFragment.class).getView();

        StickyListHeadersListView recipients = form.findViewById(R.id.create_thread_recipients_grid);
        // The recipient's position is found by its item id, user 12, since positions depend on the
        // adapter's grouping.
        int sam = -1;
        for (int i = 0; i < recipients.getAdapter().getCount(); i++) {
            if (recipients.getAdapter().getItemId(i) == 12) sam = i;
        }
        assertTrue("Sam among the recipients", sam >= 0);
        // The click goes to the ListView wrapped by the sticky-header list, with that position and
        // id.
        recipients.getWrappedList().performItemClick(null, sam, 12);
        form.findViewById(R.id.create_thread_selected_recipients_button).performClick();

        ListView jobs = form.findViewById(R.id.create_message_select_job_list);
        // The job choices load asynchronously; the wait ends once job 1002 has a position.
        waitFor("the jobs to choose from", () -> jobs.getAdapter() != null && position(jobs, 1002) >= 0);
        jobs.performItemClick(null, position(jobs, 1002), 1002);
        EditText subject = form.findViewById(R.id.create_message_subject_text);
        subject.setText("Seal kit for J-1002");
        form.findViewById(R.id.create_thread_done_button).performClick();

        waitFor("the new thread opened", () -> fragment(messaging, MessageThreadFragment.class) != null);
        JsonObject created = null;
        for (JsonElement t : server.state().getAsJsonArray("threads")) {
            if ("Seal kit for J-1002".equals(t.getAsJsonObject().get("subject").getAsString())) created = t.getAsJsonObject();
        }
        assertNotNull("the thread on the server", created);
        assertEquals(1002, created.get("job_id").getAsLong());
        assertTrue("to Sam: " + created, created.getAsJsonObject("users").has("12"));
        // A thread to one chosen user is sent with all_dispatchers false.
        assertFalse("not to all dispatchers", created.get("all_dispatchers").getAsBoolean());
        MessagingThread local = Daos.getStringId(MessagingThread.class).queryForId(created.get("id").getAsString());
        assertNotNull("stored here", local);
        assertEquals(Long.valueOf(1002), local.jobId);

        // switchTab(4) is the job details tab that holds the job's ThreadListFragment.
        JobDetailsActivity details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(messaging, 1002L, false, null));
        details.switchTab(4);
        waitFor("the job's messaging tab", () -> fragment(details, ThreadListFragment.class) != null
                && Screens.text(fragment(details, ThreadListFragment.class).getView()).contains("Seal kit for J-1002"));
        String tab = Screens.text(fragment(details, ThreadListFragment.class).getView());
        // The tab lists only threads about job 1002, not other jobs' threads or threads about no
        // job.
        assertFalse("another job's thread", tab.contains("Parts for J-1001"));
        assertFalse("a thread about no job", tab.contains("Team meeting"));
    }

    /** A deleted thread can be brought back with undo; deleted for good, it is archived on the server on the next fetch. */
    @Test
    public void deletesThreadWithUndo() throws Exception {
        MessagingActivity messaging = openMessaging();
        waitFor("the team thread listed", () -> Screens.text(messaging).contains("Team meeting Friday"));

        deleteRow(messaging, "Team meeting Friday");
        waitFor("the row gone", () -> !Screens.text(messaging).contains("Team meeting Friday"));
        View undo = messaging.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("the undo action", undo);
        undo.performClick();
        waitFor("the row back", () -> Screens.text(messaging).contains("Team meeting Friday"));
        // Undo clears pendingDeleteAfter, so the thread is no longer due to be removed.
        assertNull(thread(TEAM).pendingDeleteAfter);

        deleteRow(messaging, "Team meeting Friday");
        waitFor("the row gone", () -> !Screens.text(messaging).contains("Team meeting Friday"));
        // The undo time (15 s) runs out.
        MessagingThread hidden = thread(TEAM);
        // Setting the time one second in the past makes the undo time count as over without
        // waiting for it.
        hidden.pendingDeleteAfter = new Date(System.currentTimeMillis() - 1000);
        Daos.getStringId(MessagingThread.class).update(hidden);

        // Meanwhile Dana writes again in the parts thread, which the device already holds.
        synchronized (server.state()) {
            // Copying an existing message keeps the sender fields; id, times, body and read state
            // are replaced, and the time is one minute after the thread's last message.
            JsonObject news = serverThread(PARTS).getAsJsonArray("messages").get(0).getAsJsonObject().deepCopy(); // Dana's
            String at = OffsetDateTime.parse(lastMessage(PARTS).get("created_at").getAsString()).plusMinutes(1).toString();
            for (String k : new String[] {"created_at", "server_created_at", "updated_at"}) news.addProperty(k, at);
            news.addProperty("id", "msg-new");
            news.addProperty("body", "The pump arrives at noon.");
            news.add("read_by_users", new JsonObject());
            serverThread(PARTS).getAsJsonArray("messages").add(news);
        }

        // The next fetch: messaging opened again.
        messaging.finish();
        MessagingActivity again = start(MessagingActivity.class, new Intent(App.get(), MessagingActivity.class));
        waitFor("the archive on the server", () -> requested("POST", "/threads/" + TEAM + "/archive.json"));
        waitFor("the thread gone here", () -> thread(TEAM) == null);
        boolean archived = false;
        for (JsonElement t : server.state().getAsJsonArray("threads")) {
            JsonObject o = t.getAsJsonObject();
            // archived_by holding "11" means user 11 archived the thread.
            if (TEAM.equals(o.get("id").getAsString())) archived = o.getAsJsonArray("archived_by").toString().contains("11");
        }
        assertTrue("archived by Alex on the server", archived);
        waitFor("the other thread listed", () -> Screens.text(again).contains("Parts for J-1001"));
        assertFalse(Screens.text(again).contains("Team meeting Friday"));
        waitFor("Dana's new message fetched", () -> message("The pump arrives at noon.") != null
                && Screens.text(again).contains("The pump arrives at noon."));
    }

    // ---- helpers ------------------------------------------------------------------------

    /** Logs in as Alex, lets the first sync end, then opens messaging from the drawer and accepts the warning. */
    MessagingActivity openMessaging() throws Exception {
        return openMessaging(true);
    }

    /** As above, or (afterFirstSync false) right away, while the first sync runs. */
    MessagingActivity openMessaging(boolean afterFirstSync) throws Exception {
        Intent afterLogin = logIn(ALEX, ALEX_PASSWORD);
        // A slow first sync: the stand-in holds its answers until messaging is open.
        CountDownLatch answer = afterFirstSync ? null : holdServer();
        try {
            MainActivity main = start(MainActivity.class, afterLogin);
            // The first sync counts as over when more than three jobs are stored and the full sync
            // work has finished with nothing running.
            if (afterFirstSync) waitFor("the first sync", () -> count(Job.class) > 3 && fullSyncDone());
            else waitFor("the first sync to start", SyncState::isSyncRunning);
            NavigationView nav = main.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(R.id.nav_messaging, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MessagingActivity.class.getName(), next.getComponent().getClassName());
            MessagingActivity messaging = start(MessagingActivity.class, next);
            // Opening messaging shows a warning dialog every time, and its positive button lets
            // the screen be used.
            androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With the server held, the test waits until the message sync work has finished before
            // going on.
            if (answer != null) waitFor("the message sync, skipped while the first sync runs", () -> finished("sync:message"));
            return messaging;
        } finally {
            // Counting down in finally frees the server even when an assertion fails, so later
            // requests are not blocked.
            if (answer != null) answer.countDown();
        }
    }

    /** Holds the stand-in's answers (it serves each request holding the lock of its data) until the latch is counted down. */
    CountDownLatch holdServer() throws InterruptedException {
        // held tells the caller that the holder thread owns the lock; release lets the holder
        // leave the synchronized block.
        CountDownLatch release = new CountDownLatch(1), held = new CountDownLatch(1);
        Object data = server.state();
        Thread holder = new Thread(() -> {
            synchronized (data) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive if the latch is never counted down.
        holder.setDaemon(true);
        holder.start();
        held.await();
        return release;
    }

    MessageThreadFragment openThread(MessagingActivity messaging, String subject) {
        ListView list = threadList(messaging);
        // One-element arrays let the lambdas store what they found, since captured locals must be
        // effectively final.
        int[] row = {-1};
        waitFor("the row " + subject, () -> (row[0] = row(list, subject)) >= 0);
        list.performItemClick(null, row[0], list.getAdapter().getItemId(row[0]));
        MessageThreadFragment[] chat = {null};
        // The fragment must also have its view, or the helpers that read its list would fail.
        waitFor("the thread " + subject, () -> (chat[0] = fragment(messaging, MessageThreadFragment.class)) != null && chat[0].getView() != null);
        return chat[0];
    }

    void deleteRow(MessagingActivity messaging, String subject) {
        ListView list = threadList(messaging);
        int row = row(list, subject);
        // The long-click listener is called directly with a null view, which brings up the delete
        // confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getAdapter().getItemId(row));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void send(MessageThreadFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.chat_input)).setText(text);
        chat.getView().findViewById(R.id.chat_send).performClick();
        // Idling the main looper runs the click's posted work, so the new message is in the list
        // right after send returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the rows of the thread's message list show (each row as the adapter draws it). */
    static String rows(MessageThreadFragment chat) {
        return rows((ListView) chat.getView().findViewById(R.id.chat_content));
    }

    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // A list with no adapter gives an empty string; each row is built fresh with getView and
        // no view to reuse.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(Screens.text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    static ListView threadList(MessagingActivity messaging) {
        return fragment(messaging, ThreadListFragment.class).getView().findViewById(android.R.id.list);
    }

    static int row(ListView list, String subject) {
        ThreadListAdapter adapter = (ThreadListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Subjects must match exactly; -1 means no row yet, which openThread's wait keeps
            // retrying.
            if (subject.equals(adapter.getItem(i).subject)) return i;
        }
        return -1;
    }

    static int position(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) return i;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    static List<DisplayableChatMessage> chat(MessageThreadFragment chat) {
        try {
            // The field is the fragment's own list, so its size reflects later loads without
            // calling chat again.
            java.lang.reflect.Field f = MessageThreadFragment.class.getDeclaredField("threadContent");
            f.setAccessible(true);
            return (List<DisplayableChatMessage>) f.get(chat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only resumed fragments count, so one that has been replaced or paused is skipped.
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        }
        return null;
    }

    /** The thread as stored on the device, or null. */
    static MessagingThread thread(String id) {
        try {
            return Daos.getStringId(MessagingThread.class).queryForId(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MessagingMessage message(String body) {
        try {
            List<MessagingMessage> found = Daos.get(MessagingMessage.class).queryForEq("body", body);
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    boolean requested(String method, String pathEnd) {
        synchronized (server.state()) {
            for (JsonElement r : server.requests()) {
                JsonObject o = r.getAsJsonObject();
                // Unlike LoginTest's check, the path only has to end with pathEnd and any status
                // below 300 counts.
                if (method.equals(o.get("method").getAsString()) && o.get("path").getAsString().endsWith(pathEnd)
                        && o.get("status").getAsInt() < 300) return true;
            }
        }
        return false;
    }

    /** The newest message of the thread on the server. */
    JsonObject lastMessage(String threadId) {
        synchronized (server.state()) {
            JsonArray messages = serverThread(threadId).getAsJsonArray("messages");
            // Takes the last element of the thread's messages array; an empty array would fail at
            // index -1.
            return messages.get(messages.size() - 1).getAsJsonObject();
        }
    }

    JsonObject serverThread(String threadId) {
        for (JsonElement t : server.state().getAsJsonArray("threads")) {
            if (threadId.equals(t.getAsJsonObject().get("id").getAsString())) return t.getAsJsonObject();
        }
        // A missing thread fails the test at once instead of returning null.
        throw new AssertionError("no thread " + threadId);
    }

    /** Puts older messages before the thread's first one on the server: "Earlier note 1" is the oldest. */
    void addEarlierMessages(String threadId, int n) {
        synchronized (server.state()) {
            JsonArray messages = serverThread(threadId).getAsJsonArray("messages");
            OffsetDateTime first = OffsetDateTime.parse(messages.get(0).getAsJsonObject().get("created_at").getAsString());
            for (int i = 1; i <= n; i++) {
                JsonObject m = new JsonObject();
                // Message i is n + 1 - i minutes before the first one, e.g. for n = 55 message 1
                // is 55 minutes earlier and message 55 one minute earlier.
                String at = first.minusMinutes(n + 1 - i).toString();
                m.addProperty("id", "early-" + i);
                m.addProperty("body", "Earlier note " + i);
                m.addProperty("thread", threadId);
                m.addProperty("created_at", at);
                m.addProperty("server_created_at", at);
                m.addProperty("updated_at", at);
                m.addProperty("sender_id", 21);
                m.addProperty("sender_type", "Dispatcher");
                m.addProperty("from_user_id", 21);
                m.addProperty("from_user_name", "Dana Dispatcher");
                m.addProperty("type", "message");
                m.add("read_by_users", new JsonObject());
                messages.add(m);
            }
        }
    }

    static boolean fullSyncDone() {
        // Both the finished unique work and no running sync are needed before the first sync
        // counts as over.
        return finished("sync:full") && !SyncState.isSyncRunning();
    }

    static boolean finished(String uniqueWork) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(App.get()).getWorkInfosForUniqueWork(uniqueWork).get();
            // Only the first WorkInfo of the unique work is checked; no work yet counts as not
            // finished. get blocks until WorkManager answers.
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static long count(Class<?> type) {
        try {
            // Any failure counts as 0 rows, so a wait on the count keeps polling instead of
            // failing.
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }
}
