/*
 * Pushes locally created messaging threads and messages to the server, marking each sent row
 * synced or deleting a row the server rejects. Each phase re-queries its table for rows with
 * isSynced false and loops until a query returns none, so rows added during the run are also sent.
 * A 5xx stops the current phase. Any error other than a 5xx, 404 or 422 is rethrown out of send.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.MessagingMessage
import com.drabelia.android.model.MessagingThread
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog
import retrofit.RetrofitError

class MessagingSender(context: Context, event: SyncEvents) : BaseSender(context, event) {

    override fun send(progressStart: Float, progressStep: Float) {
        // Threads are posted before messages, and each message is posted against message.thread.
        // Threads left unsynced by a server error hold their messages back until a later sync.
        if (sendMessageThreadInserts()) {
            sendMessageInserts()
        }
    }

    /** False when a server error ended the pass with threads still unsynced. */
    private fun sendMessageThreadInserts(): Boolean {
        val prefs = prefs
        // Within a pass, each thread is marked synced, deleted, or ends the method, so the next
        // query cannot return it again.
        do {
            val queryBuilder = Daos.get(MessagingThread::class.java).queryBuilder()
            queryBuilder.where().eq("isSynced", false)
            val messageThreads = Daos.get(MessagingThread::class.java).query(queryBuilder.prepare())
            for (messageThread in messageThreads) {
                try {
                    VworkServiceInstance.get().postCreateMessagingThread(
                            messageThread.updateEntity, prefs.accessToken
                    )
                    // The flag is saved right away, so a throw later in the pass does not cause
                    // this thread to be resent.
                    messageThread.isSynced = true
                    Daos.get(MessagingThread::class.java).update(messageThread)
                } catch (ex: RetrofitError) {
                    VWLog.e(TAG, "sendMessageThreadInserts failed", ex)
                    // A 5xx ends the thread pass; send() then holds the messages back.
                    if (HttpUtil.is5XX(ex)) {
                        return false
                    } else if (!ex.isNetworkError && HttpUtil.is404or422(ex)) {
                        VWLog.w(TAG, "Removing invalid messaging thread")
                        Daos.get(MessagingThread::class.java).delete(messageThread)
                    } else {
                        // A network error always lands here unless is5XX matched it, along with
                        // any status other than a 5xx, 404 or 422.
                        throw ex
                    }
                }

            }
        } while (messageThreads.isNotEmpty())
        // Reached only after a query finds no unsynced thread.
        return true
    }

    private fun sendMessageInserts() {
        val prefs = prefs
        do {
            val queryBuilder = Daos.get(MessagingMessage::class.java).queryBuilder()
            queryBuilder.where().eq("isSynced", false)
            val messages = Daos.get(MessagingMessage::class.java).query(queryBuilder.prepare())
            for (message in messages) {
                try {
                    VworkServiceInstance.get().postCreateMessagingMessage(message.thread,
                                                                          message.getUpdateEntity(), prefs.accessToken)
                    // Saved per message, so messages already sent stay synced if a later one
                    // fails.
                    message.setIsSynced(true)
                    Daos.get(MessagingMessage::class.java).update(message)
                } catch (ex: RetrofitError) {
                    VWLog.e(TAG, "sendMessageInserts failed", ex)
                    // A 5xx returns quietly, leaving this message and any later ones unsynced for
                    // the next sync.
                    if (HttpUtil.is5XX(ex)) {
                        return
                    } else if (HttpUtil.is404or422(ex)) {
                        // Only a 404 or 422 deletes the message. Unlike the thread pass, there is
                        // no network-error check first.
                        Daos.get(MessagingMessage::class.java).delete(message)
                    } else {
                        throw ex
                    }
                }

            }
        } while (messages.isNotEmpty())
    }

    companion object {
        private val TAG = "MessagingSender"
    }

}
