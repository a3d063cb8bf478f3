/*
 * Fetches the user session from the server with the stored access token, compares the device clock
 * with the response's Date header, and then mirrors the session's collections into the local
 * database. An HTTP 403 broadcasts a forced logout and throws UserLoggedOutException, while other
 * Retrofit errors are only logged and leave the session null, so nothing is stored. For each
 * collection present, rows are created or updated and then rows whose keys were not returned are
 * deleted. Messages keep their local opened flag across the replacement.
 */
package com.drabelia.android.api.fetcher

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.drabelia.android.App
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Group
import com.drabelia.android.model.Message
import com.drabelia.android.model.MessagingContact
import com.drabelia.android.model.Partner
import com.drabelia.android.model.Tag
import com.drabelia.android.model.UserSession
import com.drabelia.android.model.Worker
import com.drabelia.android.model.WorkerTagging
import com.drabelia.android.network.exception.UserLoggedOutException
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.ui.events.DeviceClockEvent
import com.drabelia.android.util.Notifier
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.RFC1123Parser
import com.drabelia.android.util.UserSessionManager
import com.drabelia.android.util.VWLog

import java.sql.SQLException
import java.util.Date

import retrofit.RetrofitError

class UserSessionFetcher(context: Context, event: SyncEvents) : BaseFetcher(context, event) {

    companion object {
        private const val TAG = "UserSessionFetcher"
    }

    /**
     * progressStart and progressStep are not used here; no progress is reported through the sync
     * events.
     */
    @Throws(SQLException::class, UserLoggedOutException::class)
    override fun fetch(progressStart: Float, progressStep: Float) {
        val prefs: PrefsHelper = prefs
        var session: UserSession? = null
        var serverDate: Date? = null
        var rawServerDate: String? = null
        try {
            val response = VworkServiceInstance.get().getUserSession(prefs.accessToken)
            session = VworkServiceInstance.getConvertedBody(response, UserSession::class.java) as UserSession
            // Every header is scanned, so if several Date headers arrive, the last one seen wins.
            for (header in response.headers) {
                if (header.name.equals("Date", ignoreCase = true) == true) {
                    rawServerDate = header.value
                    serverDate = RFC1123Parser.parse(header.value)
                }
            }
        } catch (re: RetrofitError) {
            VWLog.e(TAG, "fetch failed", re)
            // Only an HTTP 403 forces logout. Network, conversion and other status errors fall
            // through with session still null, skipping all database writes below.
            if (re.kind == RetrofitError.Kind.HTTP && re.response.status == 403) {
                val intent = Intent("forceLogout")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                throw UserLoggedOutException()
            }
        }

        if (serverDate != null) {
            // The absolute value treats a clock that is ahead and one that is behind the same way.
            val serverOffset = Math.abs(serverDate.time - System.currentTimeMillis())
            VWLog.i(TAG, "Time difference: ${serverOffset}ms")
            // The limit is 600000 ms (ten minutes). A clock 11 minutes off gives 660000, which
            // posts DeviceClockEvent(false) and stores the offset. Exactly 600000 still counts as
            // correct.
            if (serverOffset > 1000 * 60 * 10) {
                VWLog.i(TAG, "Time offset is too great. Prompting user to correct their clock.")
                App.bus().post(DeviceClockEvent(false))
                prefs.lastServerTimeOffset = serverOffset
            } else {
                App.bus().post(DeviceClockEvent(true))
                // A correct clock clears any offset stored by an earlier sync.
                prefs.setLastServerTimeOffset(null)
            }
        } else {
            VWLog.i(TAG, "Parsed serverDate is null. Raw value: $rawServerDate")
        }

        /**
         * Checks and sets user session
         */
        if (session != null) {
            // Without the messaging permission, any shown messaging notification is cancelled.
            if ("messaging" !in session.permissions) {
                Notifier.cancelMessagingNotification(context)
            }
            UserSessionManager.saveUserSession(session, context)

            // Opened state exists only locally, so the remoteIds of opened messages are collected
            // before the server copies are written over the existing rows.
            val allMessages = Daos.get(Message::class.java).queryForAll()
            val openedMessages = ArrayList<Message>()
            for (msg in allMessages) {
                if (msg.isOpened) {
                    openedMessages.add(msg)
                }
            }
            val openedMessageIds = HashSet<Any>()
            for (msg in openedMessages) {
                openedMessageIds.add(msg.remoteId)
            }

            // Unlike the other collections, message pruning below runs even when session.messages
            // is null; in that case messageIds is empty.
            val messageIds = HashSet<Any?>()

            if (session.messages != null) {
                for (msg in session.messages) {
                    messageIds.add(msg.remoteId)
                    // Restores the local opened flag on the incoming copy before it is saved.
                    if (openedMessageIds.contains(msg.remoteId)) {
                        msg.isOpened = true
                    }
                    Daos.get(Message::class.java).createOrUpdate(msg)
                }
            }

            val mDao = Daos.get(Message::class.java)
            val msgDeleteStmt = mDao.deleteBuilder()
            // Messages are matched on remoteId, while the other tables are pruned by id.
            msgDeleteStmt.where().notIn("remoteId", messageIds)
            mDao.delete(msgDeleteStmt.prepare())

            if (session.workers != null) {
                val workerIds = HashSet<Any?>()
                val taggingIds = HashSet<Any?>()
                for (worker in session.workers) {
                    Daos.get(Worker::class.java).createOrUpdate(worker)
                    if (worker.tags != null) {
                        for (tagging in worker.tags) {
                            // Sets the back-reference so the saved tagging row points to its
                            // worker.
                            tagging.worker = worker
                            Daos.get(WorkerTagging::class.java).createOrUpdate(tagging)
                            taggingIds.add(tagging.id)
                        }
                    }

                    workerIds.add(worker.id)
                }

                //delete workers that are no longer returned in the sync...

                val wDao = Daos.get(Worker::class.java)
                val workerDeleteStmt = wDao.deleteBuilder()
                workerDeleteStmt.where().notIn("id", workerIds)
                wDao.delete(workerDeleteStmt.prepare())

                val taggingDao = Daos.get(WorkerTagging::class.java)
                val taggingDeleteStmt = taggingDao.deleteBuilder()
                // Taggings are pruned against the ids gathered from all workers, and only when a
                // workers list was returned.
                taggingDeleteStmt.where().notIn("id", taggingIds)
                taggingDao.delete(taggingDeleteStmt.prepare())
            }

            if (session.groups != null) {
                val groupIds = HashSet<Any?>()
                for (group in session.groups) {
                    Daos.get(Group::class.java).createOrUpdate(group)
                    groupIds.add(group.id)
                }

                //delete groups that are no longer returned in the sync...

                val gDao = Daos.get(Group::class.java)
                val deleteStmt = gDao.deleteBuilder()
                deleteStmt.where().notIn("id", groupIds)
                gDao.delete(deleteStmt.prepare())
            }

            if (session.partners != null) {
                val partnerIds = HashSet<Any?>()
                for (partner in session.partners) {
                    Daos.get(Partner::class.java).createOrUpdate(partner)
                    partnerIds.add(partner.id)
                }

                //delete partners that are no longer returned in the sync...
                val pDao = Daos.get(Partner::class.java)
                val deleteStmt = pDao.deleteBuilder()
                deleteStmt.where().notIn("id", partnerIds)
                pDao.delete(deleteStmt.prepare())
            }

            if (session.messaging_contacts != null) {
                val contactIds = HashSet<Any?>()
                for (contact in session.messaging_contacts) {
                    Daos.get(MessagingContact::class.java).createOrUpdate(contact)
                    contactIds.add(contact.id)
                }

                //delete contacts that are no longer returned in the sync...
                val cDao = Daos.get(MessagingContact::class.java)
                val deleteStmt = cDao.deleteBuilder()
                deleteStmt.where().notIn("id", contactIds)
                cDao.delete(deleteStmt.prepare())
            }

            if (session.tags != null) {
                val tagIds = HashSet<Any?>()
                for (tag in session.tags) {
                    Daos.get(Tag::class.java).createOrUpdate(tag)
                    tagIds.add(tag.id)
                }

                // An empty tags list leaves existing tags in place. For the other collections, an
                // empty list still runs the delete with an empty id set.
                if (tagIds.isNotEmpty()) {
                    //delete tags that are no longer returned in the sync...
                    val tDao = Daos.get(Tag::class.java)
                    val deleteStmt = tDao.deleteBuilder()
                    deleteStmt.where().notIn("id", tagIds)
                    tDao.delete(deleteStmt.prepare())
                }
            }
        }
    }
}
