/*
 * Pushes locally created messaging threads, then messages, to the server. Each half repeatedly
 * queries rows flagged unsynced and posts them one at a time, marking each synced on success,
 * until a query returns nothing. A 404 or 422 deletes the row locally. A 5XX ends the pass and
 * leaves the remaining rows for a later sync. Other failures propagate to the caller.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.List;

import retrofit.RetrofitError;

public class MessagingSender extends BaseSender {
    public MessagingSender(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void send(float progressMin, float progressMax) throws SQLException {
        // Threads go first, so messages on a thread created locally are posted after the thread
        // itself.
        // Threads left unsynced by a server error hold their messages back until a later sync.
        if (sendMessageThreadInserts()) {
            sendMessageInserts();
        }
    }

    /** False when a server error ended the pass with threads still unsynced. */
    private boolean sendMessageThreadInserts() throws SQLException {
        List<MessagingThread> results;
        // The query reruns after each batch and the loop ends only once no unsynced thread is
        // left; every row is marked synced or deleted, or the method leaves by return or throw.
        do {
            QueryBuilder<MessagingThread, Long> unsyncedThreads = Daos.get(MessagingThread.class).queryBuilder();
            unsyncedThreads.where().eq("isSynced", false);
            results = Daos.get(MessagingThread.class).query(unsyncedThreads.prepare());
            for (MessagingThread result : results) {
                try {
                    VworkServiceInstance.get().postCreateMessagingThread(
                            result.getUpdateEntity(),
                            getPrefs().getAccessToken()
                    );
                    // Marked synced only after the post succeeds, so a failure leaves the row
                    // unsynced.
                    result.setIsSynced(true);
                    Daos.get(MessagingThread.class).update(result);
                } catch (RetrofitError error) {
                    VWLog.e(TAG, "sendMessageThreadInserts failed", error);

                    // Returning false also makes send skip the message pass.
                    if (HttpUtil.is5XX(error)) {
                        // Server error: stop sending further updates.
                        return false;
                    } else if(error.isNetworkError() || !HttpUtil.is404or422(error)) {
                        // Network failure or an unexpected status code.
                        throw error;
                    } else {
                        // The server rejected the object (404 or 422), so
                        // it is dropped locally.
                        Daos.get(MessagingThread.class).delete(result);
                    }
                }
            }
        } while (results.size() > 0);
        return true;
    }


    /**
     * Uses the same loop as for threads, posting each message under its thread id. A 404 or 422
     * deletes the message, and any other non-5XX error is rethrown.
     */
    private void sendMessageInserts() throws SQLException {
        List<MessagingMessage> results;
        do {
            QueryBuilder<MessagingMessage, Long> unsyncedMessages = Daos.get(MessagingMessage.class).queryBuilder();
            unsyncedMessages.where().eq("isSynced", false);
            results = Daos.get(MessagingMessage.class).query(unsyncedMessages.prepare());
            for (MessagingMessage result : results) {
                try {
                    VworkServiceInstance.get().postCreateMessagingMessage(
                            result.thread,
                            result.getUpdateEntity(),
                            getPrefs().getAccessToken()
                    );
                    result.setIsSynced(true);
                    Daos.get(MessagingMessage.class).update(result);
                } catch (RetrofitError error) {
                    VWLog.e(TAG, "sendMessageInserts failed", error);
                    // Returning leaves the remaining messages unsynced, so they are picked up by
                    // the next query in a later sync.
                    if (HttpUtil.is5XX(error)) {
                        // Server error: stop sending further updates.
                        return;
                    } else if (HttpUtil.is404or422(error)) {
                        Daos.get(MessagingMessage.class).delete(result);
                    } else {
                        throw error;
                    }
                }
            }
        } while (results.size() > 0);
    }
}
