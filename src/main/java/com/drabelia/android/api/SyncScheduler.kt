/*
 * Turns sync requests into WorkManager one-time jobs, with one worker class per kind of sync and
 * exponential backoff starting at 30 seconds for each. Most kinds are enqueued as unique work
 * under a fixed name with KEEP, so a new request is dropped while an earlier one of that name is
 * still pending or running. Single-job fetch and delete append the job ID to the name so different
 * jobs do not collide, and position uploads are not unique at all. Full and fetch-only syncs also
 * pass through a shared time throttle kept in lastSyncTime.
 */
package com.drabelia.android.api

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.drabelia.android.api.worker.FetchOnlySyncWorker
import com.drabelia.android.api.worker.FullSyncWorker
import com.drabelia.android.api.worker.MessageSyncWorker
import com.drabelia.android.api.worker.PositionWorker
import com.drabelia.android.api.worker.SendOnlySyncWorker
import com.drabelia.android.api.worker.ShiftSyncWorker
import com.drabelia.android.api.worker.SingleJobDeleteWorker
import com.drabelia.android.api.worker.SingleJobSyncWorker
import java.util.concurrent.TimeUnit

object SyncScheduler {

    /**
     * 4000 ms; multiplying by 1L makes the constant a Long to match the millisecond arithmetic.
     */
    private const val SYNC_MIN_INTERVAL_MS = 4000 * 1L

    private const val TAG_FETCH_ONLY = "sync:fetchOnly"
    private const val TAG_FULL_SYNC = "sync:full"
    private const val TAG_SEND_ONLY = "sync:sendOnly"
    private const val TAG_SHIFT_SYNC = "sync:shift"
    private const val TAG_MESSAGE_SYNC = "sync:message"

    private const val TAG_SINGLE_JOB_FETCH = "sync:job:fetch"
    private const val TAG_SINGLE_JOB_DELETE = "sync:job:delete"

    /**
     * Shared by full and fetch-only scheduling, so either one blocks the other within the window.
     * It starts at 0, so the first call passes.
     */
    @Volatile
    private var lastSyncTime: Long = 0

    /**
     * Synchronized so the read, compare and update happen as one step and two callers inside the
     * window cannot both pass. Example: lastSyncTime 10000 and a call at 13500 gives 3500 < 4000,
     * so it is rejected and the window is not extended. A call at 14000 passes and stores 14000.
     */
    @Synchronized
    private fun isAllowedToScheduleSync(): Boolean {
        val now = System.currentTimeMillis()
        return if (now - lastSyncTime < SYNC_MIN_INTERVAL_MS) {
            false;
        } else {
            lastSyncTime = now;
            true;
        }
    }

    /**
     * Full sync, throttled by the minimum sync interval.
     */
    @JvmStatic
    fun scheduleFullSync(context: Context, isForced: Boolean) {
        // The timestamp is updated before enqueueing, so a request later dropped by KEEP still
        // starts a new 4-second window.
        if (!isAllowedToScheduleSync()) {
            return;
        }
        // The forced flag travels to the worker as input data under the key isForced, which the
        // worker side must read by the same key.
        val data = workDataOf(
            "isForced" to isForced
        )
        val req = OneTimeWorkRequest.Builder(FullSyncWorker::class.java)
            .setInputData(data)
            .addTag(TAG_FULL_SYNC)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // With KEEP, a forced request made while an unforced full sync is still queued is dropped,
        // so its isForced value never reaches a worker.
        WorkManager.getInstance(context).enqueueUniqueWork(TAG_FULL_SYNC, ExistingWorkPolicy.KEEP, req)
    }

    /**
     * Fetch only, throttled by the minimum sync interval.
     */
    @JvmStatic
    fun scheduleFetchOnlySync(context: Context) {
        if (!isAllowedToScheduleSync()) {
            return;
        }
        val req = OneTimeWorkRequest.Builder(FetchOnlySyncWorker::class.java)
            .addTag(TAG_FETCH_ONLY)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(TAG_FETCH_ONLY, ExistingWorkPolicy.KEEP, req)
    }

    /**
     * Not throttled, unlike full and fetch-only sync; KEEP alone limits it to one pending or
     * running instance.
     */
    @JvmStatic
    fun scheduleSendOnlySync(context: Context) {
        val req = OneTimeWorkRequest.Builder(SendOnlySyncWorker::class.java)
            .addTag(TAG_SEND_ONLY)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(TAG_SEND_ONLY, ExistingWorkPolicy.KEEP, req)
    }

    /**
     * {@link PositionWorker} is enqueued without uniqueness.
     */
    @JvmStatic
    fun schedulePositionSync(context: Context) {
        val req = OneTimeWorkRequest.Builder(PositionWorker::class.java)
            .addTag("upload:telemetry")
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // Plain enqueue: every call adds another PositionWorker request, even while earlier ones
        // are still waiting.
        WorkManager.getInstance(context).enqueue(req)
    }

    @JvmStatic
    fun scheduleMessageSync(context: Context) {
        val req = OneTimeWorkRequest.Builder(MessageSyncWorker::class.java)
            .addTag(TAG_MESSAGE_SYNC)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(TAG_MESSAGE_SYNC, ExistingWorkPolicy.KEEP, req)
    }

    @JvmStatic
    fun scheduleShiftSync(context: Context) {
        val req = OneTimeWorkRequest.Builder(ShiftSyncWorker::class.java)
            .addTag(TAG_SHIFT_SYNC)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(TAG_SHIFT_SYNC, ExistingWorkPolicy.KEEP, req)
    }

    /**
     * Schedules fetching a single job, unique per job ID.
     */
    @JvmStatic
    fun scheduleSingleJobFetch(context: Context, jobId: Long) {
        val data = workDataOf(
            "jobId" to jobId
        )
        val req = OneTimeWorkRequest.Builder(SingleJobSyncWorker::class.java)
            .setInputData(data)
            .addTag(TAG_SINGLE_JOB_FETCH)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // Example: jobId 42 gives the unique name sync:job:fetch:42, so fetches for jobs 42 and 43
        // run independently, but a second request for 42 is dropped while the first is pending.
        WorkManager.getInstance(context).enqueueUniqueWork("$TAG_SINGLE_JOB_FETCH:$jobId", ExistingWorkPolicy.KEEP, req)

    }

    /**
     * Schedules deleting a single job by its ID, unique per job ID.
     */
    @JvmStatic
    fun scheduleSingleJobDelete(context: Context, jobId: Long) {
        val data = workDataOf(
            "jobId" to jobId
        )
        val req = OneTimeWorkRequest.Builder(SingleJobDeleteWorker::class.java)
            .setInputData(data)
            .addTag(TAG_SINGLE_JOB_DELETE)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // Uses the same per-ID naming as single-job fetch but under the delete prefix, so a fetch
        // and a delete for one job do not block each other.
        WorkManager.getInstance(context).enqueueUniqueWork("$TAG_SINGLE_JOB_DELETE:$jobId", ExistingWorkPolicy.KEEP, req)
    }
}
