/*
 * Sends a job accept or decline, optionally with a canned reason, to the server on a background
 * thread and reports the outcome to an AcceptDeclineHandler on the main thread. Each public entry
 * point starts a new thread at attempt 0. A non-success status or a RetrofitError repeats the same
 * request on that thread with a higher attempt count until MAX_RETRIES is reached. A non-null
 * reasonId sends retries back to the canned-response request instead of the plain one. On success
 * the stored Job is updated and a sync entry is logged; on final failure only a failed sync entry
 * is logged.
 */
package com.drabelia.android.api.sender

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.db.Daos
import com.drabelia.android.handler.AcceptDeclineHandler
import com.drabelia.android.model.DeclineWithResponse
import com.drabelia.android.model.Job
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

import java.sql.SQLException

import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Sends accept/decline job actions to the server.
 * Includes retry logic and local status updates in the database after success.
 */
class AcceptDeclineSender(private val context: Context) {
    private val prefs: PrefsHelper = PrefsHelper(context)
    /**
     * Bound to the main looper so every callback runs on the UI thread, even though the request
     * and database work run on a background thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sends an accept or decline action for a job.
     *
     * @param jobId The job ID
     * @param accept true to accept, false to decline
     * @param handler Callback for success or failure
     */
    fun send(jobId: Long, accept: Boolean, handler: AcceptDeclineHandler) {
        // The network calls block, so the whole attempt chain, retries included, runs on this one
        // new thread.
        Thread {
            sendWithRetry(jobId, accept, handler, 0)
        }.start()
    }

    /**
     * Sends a decline action with a canned response reason.
     *
     * @param jobId The job ID
     * @param reasonId The canned response reason ID
     * @param handler Callback for success or failure
     */
    fun sendWithReason(jobId: Long, reasonId: Long, handler: AcceptDeclineHandler) {
        Thread {
            sendWithReasonAndRetry(jobId, reasonId, handler, 0)
        }.start()
    }

    /**
     * For a plain accept or decline, the body wraps the confirmation value "accepted" or
     * "declined", and the access token is read again on every attempt.
     */
    private fun sendWithRetry(jobId: Long, accept: Boolean, handler: AcceptDeclineHandler, attemptCount: Int) {
        try {
            val api = VworkServiceInstance.get()
            val response: Response = api.putAcceptDeclineJob(
                jobId,
                JsonWrapper.wrap("job", "confirmation", if (accept) "accepted" else "declined"),
                prefs.getAccessToken()
            )

            if (HttpUtil.isSuccess(response.status)) {
                handleSuccess(jobId, accept, null, handler)
            } else {
                handleNonSuccessResponse(jobId, accept, null, response.status, attemptCount, handler)
            }
        } catch (e: RetrofitError) {
            handleError(jobId, accept, null, e, attemptCount, handler)
        }
    }

    /**
     * A decline with a reason always passes accept as false and the reasonId onward, so retries
     * and callbacks know which request to repeat.
     */
    private fun sendWithReasonAndRetry(jobId: Long, reasonId: Long, handler: AcceptDeclineHandler, attemptCount: Int) {
        try {
            val body = DeclineWithResponse(jobId, reasonId)
            val api = VworkServiceInstance.get()
            val response: Response = api.putAcceptDeclineJobWithCannedResponse(
                jobId,
                body,
                prefs.getAccessToken()
            )

            if (HttpUtil.isSuccess(response.status)) {
                handleSuccess(jobId, false, reasonId, handler)
            } else {
                handleNonSuccessResponse(jobId, false, reasonId, response.status, attemptCount, handler)
            }
        } catch (e: RetrofitError) {
            handleError(jobId, false, reasonId, e, attemptCount, handler)
        }
    }

    /**
     * Database errors here are only printed, and the success callback is still posted, so the
     * caller hears of the server's success even if the local update fails.
     */
    private fun handleSuccess(jobId: Long, accept: Boolean, reasonId: Long?, handler: AcceptDeclineHandler) {
        // Update local database
        try {
            val job = Daos.get(Job::class.java).queryForId(jobId)
            if (accept) {
                job.confirmation = "accepted"
                // Accepting clears the auto-decline period; declining leaves it unchanged.
                job.auto_decline_period = null
            } else {
                job.confirmation = "declined"
            }
            Daos.get(Job::class.java).update(job)

            // Log success to sync activity
            val action = if (accept) "Accepted job" else "Declined job"
            Daos.get(SyncActivityEntry::class.java).create(
                SyncActivityEntry(1, true, action, null, null)
            )

            if (accept) {
                SyncLogger.logSuccess(context, R.string.sync_activity_accepted_job)
            } else {
                SyncLogger.logSuccess(context, R.string.sync_activity_declined_job)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        mainHandler.post { handler.handleSuccess(jobId, accept, reasonId) }
    }

    private fun handleNonSuccessResponse(
        jobId: Long,
        accept: Boolean,
        reasonId: Long?,
        statusCode: Int,
        attemptCount: Int,
        handler: AcceptDeclineHandler
    ) {
        // Attempts run at counts 0, 1 and 2. With MAX_RETRIES of 2, a count of 0 or 1 retries at
        // once with no delay, and a count of 2 fails, so at most three requests are sent.
        if (attemptCount < MAX_RETRIES) {
            // Retry
            if (reasonId != null) {
                sendWithReasonAndRetry(jobId, reasonId, handler, attemptCount + 1)
            } else {
                sendWithRetry(jobId, accept, handler, attemptCount + 1)
            }
        } else {
            // A plain non-success status has no exception, so the failure carries only the status
            // text and a null error.
            handleFailure(jobId, accept, reasonId, "Server returned status code: $statusCode", null, handler)
        }
    }

    private fun handleError(
        jobId: Long,
        accept: Boolean,
        reasonId: Long?,
        error: RetrofitError,
        attemptCount: Int,
        handler: AcceptDeclineHandler
    ) {
        if (attemptCount < MAX_RETRIES) {
            // Retry
            if (reasonId != null) {
                sendWithReasonAndRetry(jobId, reasonId, handler, attemptCount + 1)
            } else {
                sendWithRetry(jobId, accept, handler, attemptCount + 1)
            }
        } else {
            // After the last attempt, transport or conversion failures pass the RetrofitError
            // itself to the failure callback, along with its message.
            handleFailure(jobId, accept, reasonId, HttpUtil.getErrorMessage(error)!!, error, handler)
        }
    }

    /**
     * Reached only after the last attempt. It records the failure locally, then notifies the
     * caller on the main thread even if logging threw a SQLException.
     */
    private fun handleFailure(
        jobId: Long,
        accept: Boolean,
        reasonId: Long?,
        errorMessage: String,
        error: Exception?,
        handler: AcceptDeclineHandler
    ) {
        // Log failure
        try {
            val action = if (accept) "Accept job" else "Decline job"
            Daos.get(SyncActivityEntry::class.java).create(
                SyncActivityEntry(1, false, action, errorMessage, error)
            )

            if (accept) {
                SyncLogger.logFailure(context, R.string.sync_activity_accepted_job)
            } else {
                SyncLogger.logFailure(context, R.string.sync_activity_declined_job)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        mainHandler.post {
            handler.handleFailure(jobId, accept, reasonId, errorMessage, error)
        }
    }

    companion object {
        private const val TAG = "AcceptDeclineSender"
        /**
         * The number of retries after the first attempt, giving up to three requests per action.
         */
        private const val MAX_RETRIES = 2
    }
}
