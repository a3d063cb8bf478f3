/*
 * Brings the local messaging threads and messages in line with the server. If the user lacks the
 * "messaging" permission, all local threads and messages are wiped and nothing is fetched.
 * Otherwise threads whose soft-delete time has passed are archived on the server and removed
 * locally. Next the thread headers are fetched, each thread body is fetched and saved together
 * with its messages, and any local thread or message whose thread is missing from the header list
 * is deleted. Network and SQL errors for one thread are logged and the loop moves on; any other
 * exception ends the sync and is logged.
 */
package com.drabelia.android.api.fetcher

import android.content.Context
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.MessagingMessage
import com.drabelia.android.model.MessagingThread
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog
import retrofit.RetrofitError
import java.sql.SQLException
import java.util.Date
import java.util.TreeSet

class MessagingFetcher(context: Context, event: SyncEvents) : BaseFetcher(context, event) {

    override fun fetch(progressStart: Float, progressStep: Float) {
        if (!permissions.contains("messaging")) {
            deleteMessages()
            return
        }

        try {
            archiveSoftDeletedMessages()

            val response = VworkServiceInstance.get().getMessagingThreadHeaders(prefs.accessToken)
            // Returns early only when both the local thread table and the server header list are
            // empty, so there is nothing to save or delete.
            if (bailOut(response)) {
                return
            }

            val threadIds = TreeSet<String>()
            if (response != null) {
                for (thread in response) {
                    // The id is recorded before the body is fetched. A thread whose fetch fails or
                    // comes from cache is therefore still kept by deleteOldMessages.
                    threadIds.add(thread.id)
                    try {
                        val threadBodyResponse = VworkServiceInstance.get().getMessagingThread(thread.id, prefs.accessToken)
                        // A cached body is not converted or saved, so the stored copy of that
                        // thread stays as it is.
                        if (VworkServiceInstance.responseIsFromCache(threadBodyResponse)) {
                            continue
                        }
                        val tb = VworkServiceInstance.getConvertedBody(threadBodyResponse, MessagingThread::class.java) as MessagingThread
                        saveMessages(tb)
                    }
                    catch (e: RetrofitError) {
                        VWLog.e(TAG, "Error loading thread: " + e.message, e)
                    }
                    catch (e: SQLException) {
                        VWLog.e(TAG, "SQL Error loading thread: " + e.message, e)
                    }
                }
            }
            deleteOldMessages(threadIds)
        }
        catch(e: Exception) {
            VWLog.e(TAG, "Error in messaging fetch", e)
        }
    }

    /**
     * This user no longer has messaging permissions. Delete all of our local data.
     */
    private fun deleteMessages() {
        try {
            val threadDao = Daos.getStringId(MessagingThread::class.java)
            val messageDao = Daos.getStringId(MessagingMessage::class.java)
            threadDao.deleteBuilder().delete()
            messageDao.deleteBuilder().delete()
        }
        catch (e: SQLException) {
            VWLog.e(TAG, "Error deleting all messaging data", e)
        }
    }

    companion object {
        private const val TAG = "MessagingFetcher"
    }

    /**
     * Loads every stored thread to test for emptiness. If either list is null the result is false
     * and the sync goes ahead.
     */
    private fun bailOut(res: List<MessagingThread>?): Boolean {
        val threadStatement = Daos.get(MessagingThread::class.java).queryBuilder().prepare()
        val allThreadHeaders = Daos.get(MessagingThread::class.java).query(threadStatement)
        return (allThreadHeaders != null && res != null) && allThreadHeaders.isEmpty() && res.isEmpty()
    }

    private fun saveMessages(tb: MessagingThread?) {
        if (tb == null) {
            return
        }

        val currentUserId = prefs.userId

        val existingThread = Daos.getStringId(MessagingThread::class.java).queryForId(tb.id)
        if (existingThread != null) {
            // Fields from the stored row are copied onto the server copy before createOrUpdate
            // overwrites that row.
            tb.copyLocalFieldsFrom(existingThread)
        }

        Daos.getStringId(MessagingThread::class.java).createOrUpdate(tb)

        val messages = tb.messages
        for (message in messages) {
            message.thread = tb.id
            message.setIsSynced(true)
            // The message counts as read when the whole thread is read or the current user id is a
            // key in readByUsers. For example, thread.read = false with readByUsers =
            // {currentUserId: ...} gives true, and a null map gives false.
            message.read = tb.read || (message.readByUsers?.containsKey(currentUserId) == true)
            Daos.getStringId(MessagingMessage::class.java).createOrUpdate(message)
        }
    }


    /**
     * Messages are matched on their thread column, so messages of a thread dropped from the server
     * list are removed along with the thread.
     */
    private fun deleteOldMessages(keepThreadIds: Set<String>) {
        val threadDao = Daos.get(MessagingThread::class.java)
        val messageDao = Daos.get(MessagingMessage::class.java)

        val delete = threadDao.deleteBuilder()
        delete.where().notIn("id", keepThreadIds)
        threadDao.delete(delete.prepare())

        val messageDelete = messageDao.deleteBuilder()
        messageDelete.where().notIn("thread", keepThreadIds)
        messageDao.delete(messageDelete.prepare())
    }

    /**
     * Finds every thread whose pendingDeleteAfter is earlier than now. The local row is deleted
     * only after the archive post returns, so an exception from the post leaves the row in place
     * and ends the sync through the outer catch.
     */
    private fun archiveSoftDeletedMessages() {
        val threadDao = Daos.getStringId(MessagingThread::class.java)

        val query = threadDao.queryBuilder()
        query.where().lt("pendingDeleteAfter", Date())

        for(thread in threadDao.query(query.prepare())) {
            VworkServiceInstance.get().postArchiveThread(thread.id, prefs.accessToken, "{}")
            threadDao.delete(thread)
        }
    }
}
