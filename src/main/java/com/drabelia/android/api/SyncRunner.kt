/*
 * Runs the app's sync with the server by passing control through ordered lists of Sender and
 * Fetcher executors. Each public run method sets the shared SyncState running flag, posts a start
 * event on the App bus and runs its executor list, usually under a ten-minute timeout. The
 * executors run one after another, each with an even slice of the progress range, and the first
 * failure stops the list and goes to handleSyncException. Each finally block clears the running
 * flag, posts a finished event of the matching SyncType and stores the last sync time. Send-only
 * and message syncs that fail then start a forced full sync.
 */
package com.drabelia.android.api

import android.content.Context

import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.api.fetcher.AssetFetcher
import com.drabelia.android.api.fetcher.CannedResponseFetcher
import com.drabelia.android.api.fetcher.CustomerFetcher
import com.drabelia.android.api.fetcher.HazardTemplateFetcher
import com.drabelia.android.api.fetcher.JobFetcher
import com.drabelia.android.api.fetcher.MessagingFetcher
import com.drabelia.android.api.fetcher.ShiftStateFetcher
import com.drabelia.android.api.fetcher.StreamingPriceBookFetcher
import com.drabelia.android.api.fetcher.UserSessionFetcher
import com.drabelia.android.api.interfaces.Fetcher
import com.drabelia.android.api.interfaces.Sender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.api.interfaces.SyncExecutor
import com.drabelia.android.api.sender.EmailReportUpdateSender
import com.drabelia.android.api.sender.JobCreateSender
import com.drabelia.android.api.sender.MessagingSender
import com.drabelia.android.api.sender.OrderedJobUpdateSender
import com.drabelia.android.api.sender.PODSender
import com.drabelia.android.api.sender.RegistrationSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Job
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.ui.events.SyncFinishedEvent
import com.drabelia.android.ui.events.SyncStartedEvent
import com.drabelia.android.ui.events.SyncType
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.VWLog

import java.util.Date
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

class SyncRunner(private val context: Context, private val events: SyncEvents) {
    /**
     * Gives the endpoint built for the REST client and takes lastSyncTime after every run, whether
     * it succeeded or failed.
     */
    private val prefs = PrefsHelper(context)
    /**
     * Stores one SyncActivityEntry per finished server sync, with true and a label on success or
     * false with the error text on failure.
     */
    private val dao = Daos.get(SyncActivityEntry::class.java)
    private val TAG = "SyncRunner"

    companion object {
        /**
         * Applies to each runWithTimeout call as a whole, not to each executor: 600_000 ms is
         * reported as 600 seconds.
         */
        private const val SYNC_TIMEOUT_MS = 600_000L // 10 minutes in milliseconds
    }

    fun runFullSync(isForced: Boolean) {
        // Only this method asks SyncState.shouldSync, passing isForced, and a skipped run returns
        // before any progress, bus event or lastSyncTime update.
        if (shouldAbortSync(events, isForced)) return
        events.send(0, context.getString(R.string.sync_progress_starting_sync), false)
        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        // Set before any executor runs so that every network call in this run uses the endpoint
        // from current preferences. runFetchOnlySync, runSingleJobSync and runShiftSync do the
        // same.
        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefs))

        try {
            runWithTimeout {
                runSyncExecutors(events, fullSyncExecutors(events))
            }
            // Cleared only after every executor has finished without throwing, so an earlier error
            // stays on App until a later sync succeeds.
            App.get().syncException = null
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
            dao.create(SyncActivityEntry(
                0,
                true,
                context.getString(R.string.sync_activity_full_sync_with_server),
                null,
                null
            ))
        } catch (e: Exception) {
            handleSyncException(events, e)
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.FULL))
            prefs.lastSyncTime = Date().time
            // Checks syncErrorMessage, not the syncException field set in this class; the idle
            // update with no text is sent only while that field is null.
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }
    }

    /**
     * Has no shouldAbortSync check or running-flag check, so it always starts. Its list holds only
     * fetchers, so no local changes are pushed.
     */
    fun runFetchOnlySync() {
        events.send(0, context.getString(R.string.sync_progress_starting_sync), false)
        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefs))

        try {
            runWithTimeout {
                runSyncExecutors(events, fetchOnlySyncExecutors(events))
            }
            App.get().syncException = null
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
            dao.create(SyncActivityEntry(
                0,
                true,
                context.getString(R.string.sync_activity_fetch_sync_with_server),
                null,
                null
            ))
        } catch (e: Exception) {
            handleSyncException(events, e)
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.FETCH_ONLY))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }
    }

    /**
     * Sends no starting message. The jobId goes to JobFetcher and is carried on the finished event
     * so listeners can tell which job was synced.
     */
    fun runSingleJobSync(jobId: Long) {
        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefs))

        try {
            runWithTimeout {
                runSyncExecutors(events, singleJobSyncExecutors(jobId, events))
            }
            App.get().syncException = null
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
            dao.create(SyncActivityEntry(
                0,
                true,
                context.getString(R.string.sync_activity_single_job_sync_with_server),
                null,
                null
            ))
        } catch (e: Exception) {
            handleSyncException(events, e)
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.SINGLE_JOB, jobId))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }
    }

    /**
     * Deletes the job locally without any network call, endpoint or timeout. When no job has this
     * id, nothing is deleted but the start and finished events are still posted.
     */
    fun runSingleJobDelete(jobId: Long) {
        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())

        try {
            val job = Daos.get(Job::class.java).queryForId(jobId)
            if (job != null) {
                // The row is deleted first; the file cleanup below reads custom fields from the
                // job object already loaded into memory.
                Daos.get(Job::class.java).delete(job)
                
                // file cleanup
                val fileManager = CustomFieldFileManager()
                // Each ?. skips a null list, so a job with no custom fields, assets or hazards
                // deletes no files for that part.
                job.custom_fields?.forEach { fileManager.deleteAllFiles(it) }
                job.assets?.forEach { asset -> asset.custom_fields?.forEach { fileManager.deleteAllFiles(it) } }
                job.hazards?.forEach { hazard -> hazard.customFields?.forEach { fileManager.deleteAllFiles(it) } }
            }
        } catch (e: Exception) {
            // Handled here rather than in handleSyncException, so no failed SyncActivityEntry is
            // written for a delete.
            VWLog.e(TAG, "Failed to delete job $jobId", e)
            val message = e.message ?: "Unknown error during job deletion"
            App.get().syncException = message
            events.send(SyncProgress.IDLE.value, "Error: $message", true)
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.SINGLE_JOB_DELETE))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }
    }

    fun runSendOnlySync() {
        // Unlike runFullSync, this only checks the running flag, so it never calls
        // SyncState.shouldSync.
        if (SyncState.isSyncRunning()) {
            VWLog.i(TAG, "Another sync is already running. Skipping Send-Only sync.")
            return
        }

        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        // Set in catch and read after finally, so the fallback full sync starts only once the
        // running flag has been cleared and the finished event has been posted.
        var shouldTriggerFallback = false

        try {
            runWithTimeout {
                runSyncExecutors(events, sendOnlyExecutors(events))
            }
            // On success this neither clears App.syncException nor writes a SyncActivityEntry.
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
        } catch (e: Exception) {
            handleSyncException(events, e)
            shouldTriggerFallback = true
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.SEND_ONLY))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }

        if (shouldTriggerFallback) {
            VWLog.i(TAG, "Send-Only sync failed. Triggering full sync...")
            // isForced is true, and it is passed on to SyncState.shouldSync when the fallback
            // starts.
            runFullSync(isForced = true)
        }
    }

    fun runMessageSync() {
        if (SyncState.isSyncRunning()) {
            VWLog.i(TAG, "Another sync is already running. Skipping Message sync.")
            return
        }

        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        var shouldTriggerFallback = false

        try {
            // Runs without runWithTimeout, directly on the calling thread, so no time limit
            // applies to MessagingFetcher here.
            runSyncExecutors(events, messageSyncExecutors(events))
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
        } catch (e: Exception) {
            handleSyncException(events, e)
            shouldTriggerFallback = true
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.MESSAGE))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }

        if (shouldTriggerFallback) {
            VWLog.i(TAG, "Message sync failed. Triggering full sync...")
            runFullSync(isForced = true)
        }
    }

    /**
     * Refreshes the session before the shift state, the same order the full sync uses for these
     * two fetchers.
     */
    fun runShiftSync() {
        SyncState.setSyncRunning(true)
        App.bus().post(SyncStartedEvent())
        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefs))

        try {
            runWithTimeout {
                runSyncExecutors(events, shiftSyncExecutors(events))
            }
            App.get().syncException = null
            events.send(SyncProgress.DONE.value, context.getString(R.string.sync_progress_done), false)
            dao.create(SyncActivityEntry(
                0,
                true,
                context.getString(R.string.sync_activity_shift_sync_with_server),
                null,
                null
            ))
        } catch (e: Exception) {
            handleSyncException(events, e)
        } finally {
            SyncState.setSyncRunning(false)
            App.bus().post(SyncFinishedEvent(SyncType.SHIFT))
            prefs.lastSyncTime = Date().time
            if (App.get().syncErrorMessage == null) {
                events.send(SyncProgress.IDLE.value, null, false)
            }
        }
    }

    /**
     * Order matters because executors run in sequence: session, then jobs, then six senders push
     * local changes, then reference data. With 14 entries each executor gets a slice of about 7.14
     * progress.
     */
    private fun fullSyncExecutors(events: SyncEvents): List<SyncExecutor> = listOf(
        UserSessionFetcher(context, events),
        JobFetcher(context, events),
        RegistrationSender(context, events),
        JobCreateSender(context, events),
        PODSender(context, events),
        MessagingSender(context, events),
        OrderedJobUpdateSender(context, events),
        EmailReportUpdateSender(context, events),
        ShiftStateFetcher(context, events),
        HazardTemplateFetcher(context, events),
        CustomerFetcher(context, events),
        StreamingPriceBookFetcher(context, events),
        CannedResponseFetcher(context, events),
        AssetFetcher(context, events),
    )

    /**
     * Same fetchers as the full sync minus every sender; 8 entries give each a 12.5 slice.
     */
    private fun fetchOnlySyncExecutors(events: SyncEvents): List<SyncExecutor> = listOf(
        UserSessionFetcher(context, events),
        JobFetcher(context, events),
        ShiftStateFetcher(context, events),
        HazardTemplateFetcher(context, events),
        CustomerFetcher(context, events),
        StreamingPriceBookFetcher(context, events),
        CannedResponseFetcher(context, events),
        AssetFetcher(context, events),
    )

    /**
     * Only JobFetcher is scoped by jobId; the other four fetchers are built as in the other lists,
     * and this is the only list besides the message sync that includes MessagingFetcher.
     */
    private fun singleJobSyncExecutors(jobId: Long, events: SyncEvents): List<SyncExecutor> = listOf(
        UserSessionFetcher(context, events),
        JobFetcher(context, events, jobId),
        CustomerFetcher(context, events),
        StreamingPriceBookFetcher(context, events),
        MessagingFetcher(context, events),
    )

    /**
     * Five senders in the same order as in the full sync, without RegistrationSender and without
     * refreshing the session first.
     */
    private fun sendOnlyExecutors(events: SyncEvents): List<SyncExecutor> = listOf(
        JobCreateSender(context, events),
        PODSender(context, events),
        MessagingSender(context, events),
        OrderedJobUpdateSender(context, events),
        EmailReportUpdateSender(context, events),
    )

    private fun shiftSyncExecutors(events: SyncEvents): List<SyncExecutor> = listOf(
        UserSessionFetcher(context, events),
        ShiftStateFetcher(context, events)
    )

    private fun messageSyncExecutors(events: SyncEvents): List<SyncExecutor> = listOf(
        MessagingFetcher(context, events)
    )

    private fun shouldAbortSync(events: SyncEvents, isForced: Boolean): Boolean {
        // Inverts SyncState.shouldSync, which receives the events so it can report why a run is
        // skipped.
        if (!SyncState.shouldSync(context, events, isForced)) {
            return true
        }
        return false
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    private fun runWithTimeout(timeoutMs: Long = SYNC_TIMEOUT_MS, block: () -> Unit) {
        try {
            runBlocking {
                withTimeout(timeoutMs) {
                    // The block runs on a thread that the timeout interrupts; this returns only
                    // once the block has ended, so no two syncs overlap.
                    runInterruptible(Dispatchers.IO) { block() }
                }
            }
        } catch (e: TimeoutCancellationException) {
            VWLog.e(TAG, "Sync operation timed out after ${timeoutMs}ms")
            throw TimeoutException("Sync timed out after ${timeoutMs / 1000} seconds")
        }
    }

    private fun runSyncExecutors(events: SyncEvents, executors: List<SyncExecutor>) {
        // An empty list returns at once, which also avoids dividing by a zero count below.
        if (executors.isEmpty()) {
            return
        }
        val count = executors.size
        // The share of 0–100 each executor may use, passed along with its start point so it can
        // report progress inside its own slice. Example: 4 executors give 25, with start points 0,
        // 25, 50 and 75.
        val baseProgress = 100F / count.toFloat()
        var progress: Float
        executors.forEachIndexed { index, executor ->
            progress = index / count.toFloat() * 100F

            try {
                // An executor that is neither a Sender nor a Fetcher matches no branch and is
                // passed over without any message.
                when (executor) {
                    is Sender -> {
                        events.send(progress.toInt(), "Sending ${executor.javaClass.simpleName}", false)
                        VWLog.i(TAG, "SYNC -> ⧖ | ${executor.javaClass.simpleName}")
                        // Sender is tested first, so an executor that implements both interfaces
                        // is only sent, never fetched.
                        executor.send(progress, baseProgress)
                        VWLog.i(TAG, "SYNC -> √ ${executor.javaClass.simpleName}")
                    }
                    is Fetcher -> {
                        events.send(progress.toInt(), "Receiving ${executor.javaClass.simpleName}", false)
                        VWLog.i(TAG, "SYNC <- ⧖ | ${executor.javaClass.simpleName}")
                        executor.fetch(progress, baseProgress)
                        VWLog.i(TAG, "SYNC <- √ ${executor.javaClass.simpleName}")
                    }
                }
            } catch (e: Exception) {
                // Logs and reports the failing executor's class name with the error flag, then
                // rethrows. This skips every remaining executor and hands the exception to the
                // caller's catch.
                VWLog.e(TAG, "Executor failed: ${executor.javaClass.simpleName}", e)
                events.send(progress.toInt(), "Failed: ${executor.javaClass.simpleName}", true)
                throw e
            }
        }
    }

    private fun handleSyncException(events: SyncEvents, e: Exception) {
        // Falls back to a fixed text when the exception has no message, so the stored and shown
        // error is never null.
        val message = e.message ?: "Unknown error"
        VWLog.e(TAG, "Sync failed: $message", e)
        // The IDLE value with error flag true stays as the latest progress update, because the
        // callers' finally blocks send the plain idle update only while syncErrorMessage is null.
        events.send(SyncProgress.IDLE.value, "Error: $message", true)
        App.get().syncException = message
        // Runs inside the callers' catch blocks, so a database error here is caught and logged.
        // Otherwise it would escape the run method after its finally block.
        try {
            dao.create(SyncActivityEntry(
                0,
                false,
                context.getString(R.string.sync_activity_sync_with_server),
                message,
                e
            ))
        } catch (ex: Exception) {
            VWLog.e(TAG, "Failed to log sync error to database", ex)
        }
    }
}
