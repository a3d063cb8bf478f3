/*
 * Mirrors the server's messaging threads into the local database during a sync. Without the
 * messaging permission, local threads and messages are wiped. Otherwise, threads whose pending
 * delete time has passed are archived, the thread headers are downloaded, and each thread is
 * fetched in full and stored with its messages. Afterwards, threads and messages whose thread id
 * was not in the header list are removed, so the local tables follow the server's list.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingFetcher extends BaseFetcher {
    public MessagingFetcher(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void fetch(float progressMin, float progressMax) throws SQLException, IOException {
        if (!getPermissions().contains("messaging")) {
            deleteMessages();
            return;
        }
        // Runs before the header download; an error from the archive request propagates out of
        // fetch and ends the messaging sync.
        archiveSoftDeletedMessages();

        List<MessagingThread> threads = VworkServiceInstance.get().getMessagingThreadHeaders(getPrefs().getAccessToken());

        Set<String> threadIdSet = new TreeSet<String>();
        // A null header list skips both the per-thread downloads and the stale-row cleanup, so
        // local data is left as it is.
        if (threads != null) {
            for (MessagingThread thread : threads) {
                // The id is recorded before the thread request, so a thread whose download fails
                // below is still kept rather than deleted as stale.
                threadIdSet.add(thread.id);
                try {
                    Response res = VworkServiceInstance.get().getMessagingThread(thread.id, getPrefs().getAccessToken());
                    // A cached response means the thread is unchanged, so the stored copy is left
                    // alone.
                    if (!VworkServiceInstance.responseIsFromCache(res)) {
                        saveMessages((MessagingThread) VworkServiceInstance.getConvertedBody(res, MessagingThread.class));
                    }
                } catch (RetrofitError error) {
                    // Errors are logged per thread and the loop moves on, so one bad thread stops
                    // neither the others nor the cleanup.
                    VWLog.e(TAG, "Error loading thread: " + error.toString(), error);
                    error.printStackTrace();
                } catch (SQLException sqle) {
                    VWLog.e(TAG, "Error loading thread: " + sqle.toString(), sqle);
                    sqle.printStackTrace();
                }
            }
            deleteOldMessages(threadIdSet);
        }
    }

    private void deleteMessages() {
        DeleteBuilder<MessagingThread, String> deleteThreads = Daos.getStringId(MessagingThread.class).deleteBuilder();
        DeleteBuilder<MessagingMessage, String> deleteMessages = Daos.getStringId(MessagingMessage.class).deleteBuilder();
        // Purges the local database only, not the remote one.
        try {
            deleteThreads.delete();
            deleteMessages.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored thread with the server copy while keeping its local-only fields, then
     * stores each message linked by thread id and marked synced. A message counts as read when the
     * thread is read or its readByUsers map has the current user id as a key. For example, with
     * res.read false and readByUsers holding only other users, read is false.
     */
    private void saveMessages(MessagingThread res) throws SQLException {
        if (res != null) {
            Long userId = getPrefs().getUserId();
            userId.longValue(); // a stored user id is required here

            MessagingThread oldThread = Daos.getStringId(MessagingThread.class).queryForId(res.id);
            if (oldThread != null) {
                res.copyLocalFieldsFrom(oldThread);
            }
            Daos.getStringId(MessagingThread.class).createOrUpdate(res);
            for (MessagingMessage message : res.messages) {
                message.thread = res.id;
                message.setIsSynced(true);
                boolean thread_read = res.read;
                message.read = thread_read || (message.readByUsers != null && message.readByUsers.containsKey(userId));
                Daos.getStringId(MessagingMessage.class).createOrUpdate(message);
            }
        }
    }

    /**
     * Both tables are pruned by the same id set, threads by id and messages by their thread
     * column.
     */
    private void deleteOldMessages(Set<String> idsToKeep) throws SQLException {
        DeleteBuilder<MessagingThread, Long> dthreads = Daos.get(MessagingThread.class).deleteBuilder();
        dthreads.where().notIn("id", idsToKeep);
        Daos.get(MessagingThread.class).delete(dthreads.prepare());

        DeleteBuilder<MessagingMessage, Long> dmessages = Daos.get(MessagingMessage.class).deleteBuilder();
        dmessages.where().notIn("thread", idsToKeep);
        Daos.get(MessagingMessage.class).delete(dmessages.prepare());
    }

    /**
     * Finds threads whose pendingDeleteAfter is earlier than now, asks the server to archive each
     * one, then deletes it locally. Rows with a null pendingDeleteAfter never match the SQL
     * comparison. The local delete comes after the request, so a failed request throws before the
     * row is removed.
     */
    private void archiveSoftDeletedMessages() throws SQLException, IOException {
        QueryBuilder<MessagingThread, String> sdQuery = Daos.getStringId(MessagingThread.class).queryBuilder();
        sdQuery.where().lt("pendingDeleteAfter", new Date());
        List<MessagingThread> sdMessages = Daos.getStringId(MessagingThread.class).query(sdQuery.prepare());

        for (MessagingThread thread : sdMessages) {
            VworkServiceInstance.get().postArchiveThread(thread.id, getPrefs().getAccessToken(), "{}");
            Daos.getStringId(MessagingThread.class).delete(thread);
        }
    }
}
