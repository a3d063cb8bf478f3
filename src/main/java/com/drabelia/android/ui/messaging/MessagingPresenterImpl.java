/*
 * Keeps the local messaging store and the server in step, using a single eagerly built instance.
 * Screens read threads and messages from the ORMLite tables, and they send messages, typing
 * signals, read receipts and history requests through the REST service. Push messages from the
 * server enter through handleMessage, which routes them by model and action to a performAction
 * method; each of those changes the tables and then posts an event on the messaging bus. A thread
 * is hidden by setting pendingDeleteAfter, and the thread list and the unread count both skip such
 * rows. Database errors are logged and swallowed, so callers get an empty list, null, 0 or false
 * instead.
 */
package com.drabelia.android.ui.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.service.NotificationState;
import com.drabelia.android.ui.messaging.event.MessageCountsUpdatedEvent;
import com.drabelia.android.ui.messaging.event.MessagingMessageCreateEvent;
import com.drabelia.android.ui.messaging.event.MessagingMessageUpdateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadCreateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadDestroyEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadLocalUpdateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadTypingEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadUpdateEvent;
import com.drabelia.android.ui.messaging.model.ReceivedMessageData;
import com.drabelia.android.ui.messaging.model.ServerMessage;
import com.drabelia.android.ui.messaging.model.ThreadDestroyData;
import com.drabelia.android.ui.messaging.model.ThreadTypingData;
import com.drabelia.android.ui.messaging.model.ThreadUpdateData;
import com.drabelia.android.ui.messaging.model.UpdatedMessageData;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingPresenterImpl implements MessagingPresenter {

    private static final String TAG = "MessagingPresenterImpl";
    /**
     * Built when the class loads and reachable only through get(), because the constructor is
     * private.
     */
    private static MessagingPresenterImpl instance = new MessagingPresenterImpl();
    /**
     * Built from App.get() at class load, so the application object must exist before get() is
     * first called.
     */
    private final PrefsHelper prefs = new PrefsHelper(App.get());

    private MessagingPresenterImpl() {
    }

    public static MessagingPresenterImpl get() {
        return instance;
    }

    @Override
    public List<MessagingThread> getAllThreads(Long jobId) {

        VWLog.i(TAG, "Loading threads");
        List<MessagingThread> result;
        QueryBuilder<MessagingThread, String> builder;
        try {
            builder = Daos.getStringId(MessagingThread.class).queryBuilder();
            // The newest updatedAt comes first, and lastReplyAt, also newest first, only breaks
            // ties between equal updatedAt values.
            builder.orderBy("updatedAt", false);
            builder.orderBy("lastReplyAt", false);

            // A null or -1 jobId means threads of every job. Soft-deleted threads are left out in
            // both branches.
            if (jobId == null || jobId == -1) {
                builder.where().isNull("pendingDeleteAfter");
            } else {
                builder.where().eq("jobId", jobId).and().isNull("pendingDeleteAfter");
            }

            result = Daos.get(MessagingThread.class).query(builder.prepare());

            // If loading job data throws, the catch below drops the threads that were already
            // loaded and returns an empty list.
            populateJobData(result);
        } catch (final SQLException e) {
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * Fills jobData on each thread that has a job. The map caches Job rows within one call, so
     * three threads with jobId 7 cost one query. A jobId with no Job row is not cached, so it is
     * queried again for every thread that carries it. Threads without a matching job keep whatever
     * jobData they had.
     */
    private void populateJobData(List<MessagingThread> threads) throws SQLException {
        Map<Long, Job> jobIdCache = new HashMap<>();
        for (MessagingThread thread : threads) {
            if (thread.jobId != null) {
                Job job;
                if (!jobIdCache.containsKey(thread.jobId)) {
                    job = Daos.get(Job.class).queryForId(thread.jobId);
                    if (job != null) {
                        jobIdCache.put(thread.jobId, job);
                    }
                } else {
                    job = jobIdCache.get(thread.jobId);
                }
                if (job != null) {
                    thread.jobData = new HashMap<>();
                    // The label is the quote or job word from resources, a space, then display_id;
                    // is_quote picks the word.
                    thread.jobData.put("jobId", App.get().getString(job.is_quote ? R.string.job_type_quote : R.string.job_type_job) + " " + job.display_id);
                    thread.jobData.put("jobCustomer", job.getCustomerString());
                    thread.jobData.put("jobTemplate", job.template_name);
                }
            }
        }
    }

    @Override
    public List<DisplayableChatMessage> getThreadContent(String threadId) {

        // Holds the messages of one thread sorted oldest first. On a database error the list is
        // returned empty.
        List<DisplayableChatMessage> result = new ArrayList<>();
        try {
            result.addAll(Daos.get(MessagingMessage.class).queryForEq("thread", threadId));
            Collections.sort(result, new AgeComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Orders messages by ascending getDate(), so the earliest message sorts first.
     */
    public static class AgeComparator implements Comparator<DisplayableChatMessage> {
        @Override
        public int compare(DisplayableChatMessage lhs, DisplayableChatMessage rhs) {
            return lhs.getDate().compareTo(rhs.getDate());
        }
    }

    @Override
    public MessagingThread getThread(String threadId) {
        MessagingThread thread;
        try {
            // Builds the same jobData as populateJobData, without the cache. Returns null both for
            // an unknown id and on a database error.
            thread = Daos.getStringId(MessagingThread.class).queryForId(threadId);
            if (thread != null && thread.jobId != null) {
                Job job = Daos.get(Job.class).queryForId(thread.jobId);
                if (job != null) {
                    thread.jobData = new HashMap<>();
                    thread.jobData.put("jobId", App.get().getString(job.is_quote ? R.string.job_type_quote : R.string.job_type_job) + " " + job.display_id);
                    thread.jobData.put("jobCustomer", job.getCustomerString());
                    thread.jobData.put("jobTemplate", job.template_name);
                }
            }
        } catch (SQLException e) {
            return null;
        }
        return thread;
    }

    @Override
    public void createThread(final Context context, final MessagingThread thread) {
        try {
            // Stamping the current time makes a new or re-saved thread sort to the top of
            // getAllThreads.
            thread.updatedAt = new Date(System.currentTimeMillis());
            Daos.getStringId(MessagingThread.class).createOrUpdate(thread);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessageToThread(final String threadId, final MessagingMessage msg) {
        // The request body nests the client-side id and text under "message", as {message: {id,
        // body}}.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> messageBodyParams = new HashMap<>();

        messageBodyParams.put("id", msg.id);
        messageBodyParams.put("body", msg.body);
        params.put("message", messageBodyParams);

        try {
            VworkServiceInstance.get().postCreateMessagingMessage(threadId, params, prefs.getAccessToken(), new NoOpCallback() {
                // Synced only once the server has it: a reply that could not be sent stays for MessagingSender.
                @Override
                public void success(Response response, Response response2) {
                    // The message is marked synced and saved before the message object itself is
                    // posted on the bus, so listeners see the stored state. A failed save is
                    // logged but the post still happens.
                    msg.setIsSynced(true);
                    try {
                        Daos.get(MessagingMessage.class).update(msg);
                    } catch (SQLException e) {
                        VWLog.e(TAG, "sendMessageInserts failed", e);
                    }
                    App.messagingBus().post(msg);
                }
            });
        } catch (RetrofitError e) {
            VWLog.e(TAG, "sendMessageInserts failed", e);
        }
    }

    @Override
    public void requestEarlierMessages(final Context context, final String threadId, final String lastMessageId, final MessageRequestCallback mAdapter) {
        // Asks the server for messages before lastMessageId. Each returned message is marked
        // synced, tied to threadId and stored one at a time, so a failed row does not stop the
        // rest. The adapter gets the whole returned list even if some rows failed to save. On
        // failure the adapter gets the error text instead.
        VworkServiceInstance.get().getMoreMessages(threadId, lastMessageId, prefs.getAccessToken(), new Callback<MessagingThread>() {

            @Override
            public void success(MessagingThread thread, Response response) {
                for (MessagingMessage msg : thread.messages) {
                    msg.setIsSynced(true);
                    msg.thread = threadId;
                    try {
                        Daos.getStringId(MessagingMessage.class).createOrUpdate(msg);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                mAdapter.onMessagesReceived(thread.messages);
            }

            @Override
            public void failure(RetrofitError error) {
                VWLog.e(TAG, "requestEarlierMessages failed", error);
                mAdapter.onError(error.toString());
                error.printStackTrace();
            }
        });
    }

    @Override
    public void setup(Context context) {
        // Clears the record of messages that have already been notified. tearDown has no matching
        // step.
        NotificationState.clearNotifiedMessages();
    }

    @Override
    public void tearDown() {

    }

    /**
     * Does nothing on success and logs on failure. sendMessageToThread subclasses it and overrides
     * only success, so failures there get the same logging.
     */
    private static class NoOpCallback implements Callback<Response> {

        @Override
        public void success(Response response, Response response2) {
        }

        @Override
        public void failure(RetrofitError error) {
            if (error != null) {
                VWLog.e(TAG, "error sending message", error);
                error.printStackTrace();
            }
        }

    }

    @Override
    public void sendTypingNotification(String threadId) {
        // The body is an empty JSON object; only the thread id and the token matter.
        VworkServiceInstance.get().postTypingNotification(threadId, prefs.getAccessToken(), "{}", new NoOpCallback());
    }

    @Override
    public void markThreadAsRead(String threadId) {

        // Marks the thread read, then marks every stored message of that thread read with one
        // UPDATE statement, and only then tells the bus and the server. If no thread has this id,
        // nothing changes, but the event, carrying null, and the server notice are still sent. A
        // database error skips both.
        try {
            VWLog.i("MessagingPresenter", "Mark as read");
            MessagingThread thread = Daos.getStringId(MessagingThread.class).queryForId(threadId);
            if (thread != null) {
                thread.read = true;
                Daos.getStringId(MessagingThread.class).update(thread);

                UpdateBuilder<MessagingMessage, String> messageBuilder = Daos.getStringId(MessagingMessage.class).updateBuilder();
                messageBuilder.updateColumnValue("read", true);
                messageBuilder.where().eq("thread", threadId);

                Daos.getStringId(MessagingMessage.class).update(messageBuilder.prepare());
            }

            App.messagingBus().post(new MessagingThreadLocalUpdateEvent(thread));
            VworkServiceInstance.get().postReadNotification(threadId, prefs.getAccessToken(), "{}", new NoOpCallback());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts unread messages whose thread id is in a subquery of thread ids that are not pending
     * deletion. Messages of soft-deleted threads, or of threads absent from the table, are not
     * counted. A database error returns 0, which looks the same as no unread messages.
     */
    public long countUnreadMessages() {

        try {
            QueryBuilder<MessagingMessage, String> messageQueryBuilder = Daos.getStringId(MessagingMessage.class).queryBuilder();
            QueryBuilder<MessagingThread, String> threadQueryBuilder = Daos.getStringId(MessagingThread.class).queryBuilder();
            threadQueryBuilder.selectColumns("id");
            threadQueryBuilder.where().isNull("pendingDeleteAfter");
            messageQueryBuilder.where().eq("read", false).and().in("thread", threadQueryBuilder);
            messageQueryBuilder.setCountOf(true);
            return Daos.get(MessagingMessage.class).countOf(messageQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void performActionCreateThread(MessagingThread thread) {
        try {
            // The create event below is posted even when this save fails.
            Daos.getStringId(MessagingThread.class).createOrUpdate(thread);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        App.messagingBus().post(new MessagingThreadCreateEvent(thread));
    }

    private void performActionUpdateThread(ThreadUpdateData threadUpdate) {
        try {
            MessagingThread thread = Daos.getStringId(MessagingThread.class).queryForId(threadUpdate.id);
            if (thread != null) {
                // An update applies only if it carries updatedAt and that time is not earlier than
                // the stored one. With a stored time T, an update stamped before T is ignored and
                // one stamped at T is applied. Null fields in the update leave stored values as
                // they are.
                if (threadUpdate.updatedAt != null && !threadUpdate.updatedAt.before(thread.updatedAt)) {
                    if (threadUpdate.summary != null) {
                        thread.summary = threadUpdate.summary;
                    }
                    if (threadUpdate.lastReplyAt != null) {
                        thread.lastReplyAt = threadUpdate.lastReplyAt;
                    }
                    if (threadUpdate.updatedAt != null) {
                        thread.updatedAt = threadUpdate.updatedAt;
                    }
                    if (threadUpdate.read != null) {
                        thread.read = threadUpdate.read;
                    }
                    // Any update that applies also brings back a soft-deleted thread.
                    thread.pendingDeleteAfter = null;
                    Daos.get(MessagingThread.class).update(thread);
                } else {
                    VWLog.i(TAG, "Not updating thread.");
                }
            }

            // The unread count is recomputed and posted whether or not the update applied, and the
            // update event is posted even after a database error.
            long unreadMessages = countUnreadMessages();
            App.messagingBus().post(new MessageCountsUpdatedEvent(unreadMessages));
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        App.messagingBus().post(new MessagingThreadUpdateEvent(threadUpdate));
    }

    private void performActionTypingThread(ThreadTypingData threadTyping) {
        // Typing state is never stored; the data only goes on the bus.
        App.messagingBus().post(new MessagingThreadTypingEvent(threadTyping));
    }

    private void performActionDestroyThread(ThreadDestroyData threadDestroy) {
        try {
            // Removes the thread row at once, with no soft-delete delay. The destroy event is
            // posted even if the delete fails.
            int val = Daos.getStringId(MessagingThread.class).deleteById(threadDestroy.id);
            VWLog.i(TAG, "Deleted items: " + val);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        App.messagingBus().post(new MessagingThreadDestroyEvent(threadDestroy));
    }

    private void performActionCreateMessage(ReceivedMessageData msg) {
        MessagingMessage message = MessagingMessage.from(msg);
        // A message counts as read when the current user's id is a key of readByUsers. It is
        // marked synced because it came from the server.
        message.read = message.readByUsers.containsKey(prefs.getUserId());
        message.setIsSynced(true);
        try {
            Daos.get(MessagingMessage.class).createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        App.messagingBus().post(new MessagingMessageCreateEvent(msg));

        // present local notification if the message is not from this user and not currently being shown
        boolean isFromCurrentUser = TextUtils.equals(prefs.getUserFullName(), msg.fromUserName);
        boolean isViewingMessagingThread = TextUtils.equals(MessageThreadFragment.getActiveMessageThreadId(), msg.threadId);
        // Shows a notification for a message from someone else unless that thread is open on
        // screen.
        if (!isFromCurrentUser && !isViewingMessagingThread) {
            NotificationState.putMessagingMessage(msg);
            Notifier.notifyUnseenMessages(App.get());
        }

        // The two notification branches cannot both run, since one needs isFromCurrentUser false
        // and the other needs it true. For example, a "Customer" message whose sender name equals
        // the user's full name, in a thread that is not open, is notified only by this second
        // branch.
        boolean isFromUser = TextUtils.equals(msg.senderType, "Customer");
        if (isFromUser && isFromCurrentUser && !isViewingMessagingThread) {
            NotificationState.putMessagingMessage(msg);
            Notifier.notifyUnseenMessages(App.get());
        }
    }

    private void performActionUpdateMessage(UpdatedMessageData updatedMessage) {
        try {
            // Only messages already stored are changed; an unknown id changes nothing, and a
            // database error is logged. The update event is still posted in every case.
            MessagingMessage message = Daos.getStringId(MessagingMessage.class).queryForId(updatedMessage.id);
            if (message != null) {
                message.readByUsers = updatedMessage.read_by_users;
                message.updatedAt = updatedMessage.updated_at;
                Daos.getStringId(MessagingMessage.class).update(message);
            }
        } catch (SQLException e) {
            VWLog.e(TAG, "performActionUpdateMessage failed", e);
        }
        App.messagingBus().post(new MessagingMessageUpdateEvent(updatedMessage));
    }

    @Override
    public void handleMessage(String model, String action, String msg) {
        // get json from msg type
        if ("Messaging::Thread".equals(model)) {
            if ("typing".equals(action)) {
                ThreadTypingData threadTyping = GsonInstance.getInstance().fromJson(msg,
                        ThreadTypingData.class);
                performActionTypingThread(threadTyping);
            }
        } else if ("Messaging::ThreadsForUser".equals(model)) {
            if ("destroy".equalsIgnoreCase(action)) {
                ThreadDestroyData threadDestroy = GsonInstance.getInstance().fromJson(msg,
                        ThreadDestroyData.class);
                performActionDestroyThread(threadDestroy);
            } else if ("update".equalsIgnoreCase(action)) {
                ThreadUpdateData threadUpdate = GsonInstance.getInstance().fromJson(msg,
                        ThreadUpdateData.class);
                performActionUpdateThread(threadUpdate);
            } else if ("create".equals(action)) {
                MessagingThread thread = GsonInstance.getInstance().fromJson(msg,
                        MessagingThread.class);
                performActionCreateThread(thread);
            }
        } else if ("Messaging::Message".equals(model)) {
            if ("create".equals(action)) {
                ReceivedMessageData createdMessage = GsonInstance.getInstance().fromJson(msg,
                        ReceivedMessageData.class);
                performActionCreateMessage(createdMessage);
            } else if ("update".equals(action)) {
                UpdatedMessageData updatedMessage = GsonInstance.getInstance().fromJson(msg,
                        UpdatedMessageData.class);
                performActionUpdateMessage(updatedMessage);
            }
        }
    }

    @Override
    public void handleMessage(ServerMessage<?> rawMessage, String msg) {
        // get json from msg type
        if ("Messaging::Thread".equals(rawMessage.model)) {
            if ("typing".equals(rawMessage.action)) {
                ServerMessage<ThreadTypingData> message =
                        GsonInstance.getInstance().fromJson(msg, ThreadTypingData.serverDataTypeToken);
                performActionTypingThread(message.data);
            }
        } else if ("Messaging::ThreadsForUser".equals(rawMessage.model)) {
            if ("destroy".equalsIgnoreCase(rawMessage.action)) {
                ServerMessage<ThreadDestroyData> message =
                        GsonInstance.getInstance().fromJson(msg, ThreadDestroyData.serverDataTypeToken);
                performActionDestroyThread(message.data);
            } else if ("update".equalsIgnoreCase(rawMessage.action)) {
                ServerMessage<ThreadUpdateData> message =
                        GsonInstance.getInstance().fromJson(msg, ThreadUpdateData.serverDataTypeToken);
                performActionUpdateThread(message.data);
            } else if ("create".equals(rawMessage.action)) {
                ServerMessage<MessagingThread> message =
                        GsonInstance.getInstance().fromJson(msg, MessagingThread.serverDataTypeToken);
                performActionCreateThread(message.data);
            }
        } else if ("Messaging::Message".equals(rawMessage.model)) {
            if ("create".equals(rawMessage.action)) {
                ServerMessage<ReceivedMessageData> message =
                        GsonInstance.getInstance().fromJson(msg, ReceivedMessageData.serverDataTypeToken);
                performActionCreateMessage(message.data);
            } else if ("update".equals(rawMessage.action)) {
                ServerMessage<UpdatedMessageData> message =
                        GsonInstance.getInstance().fromJson(msg, UpdatedMessageData.serverDataTypeToken);
                performActionUpdateMessage(message.data);
            }
        }
    }

    @Override
    public boolean hasThreads(Long jobId) {
        try {
            // Unlike getAllThreads, this count includes soft-deleted threads. A null or -1 jobId
            // counts threads of every job, and a database error returns false.
            QueryBuilder<MessagingThread, String> threadQueryBuilder = Daos.getStringId(MessagingThread.class).queryBuilder();
            if (jobId != null && jobId != -1) {
                threadQueryBuilder.where().eq("jobId", jobId);
            }

            return threadQueryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void softDeleteThreads(Iterable<String> threadIds) {
        // Rows whose ids are not in the table are left alone. Calling this again on the same
        // threads pushes their deadline 15 seconds past the new call.
        UpdateBuilder<MessagingThread, String> builder = Daos.getStringId(MessagingThread.class).updateBuilder();
        try {
            builder.where().in("id", threadIds);
            // threads are hidden now and become due for deletion after 15 seconds
            builder.updateColumnValue("pendingDeleteAfter", new Date(System.currentTimeMillis() + 15000L));
            Daos.getStringId(MessagingThread.class).update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unSoftDeleteThreads(Iterable<String> threadIds) {
        UpdateBuilder<MessagingThread, String> builder = Daos.getStringId(MessagingThread.class).updateBuilder();
        try {
            builder.where().in("id", threadIds);
            // Clearing the deadline makes the threads show again in getAllThreads and in
            // countUnreadMessages, as long as their rows have not been deleted.
            builder.updateColumnValue("pendingDeleteAfter", null);
            Daos.getStringId(MessagingThread.class).update(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getThreadName(String threadId) {
        // Falls back to the default title from resources when the thread is missing, its subject
        // is null or empty, or the lookup fails.
        String title = null;
        try {
            MessagingThread thread = Daos.getStringId(MessagingThread.class).queryForId(threadId);
            if (thread != null && !TextUtils.isEmpty(thread.subject)) {
                title = thread.subject;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return title != null ? title : App.get().getString(R.string.default_thread_title);
    }
}
