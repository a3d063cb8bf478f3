/*
 * Deletes one job through SyncRunner as background work, taking the job id from input data under
 * the key "jobId" and using a fresh SyncEvents per run.
 */
package com.drabelia.android.api.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.drabelia.android.api.SyncRunner
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.util.VWLog

/**
 * CoroutineWorker that deletes a single job via SyncRunner.runSingleJobDelete.
 */
class SingleJobDeleteWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val jobId = inputData.getLong("jobId", -1L)
        // -1 marks a missing id; with no job to delete a retry could not help, so the work fails
        // at once.
        if (jobId == -1L) {
            return Result.failure()
        }

        return try {
            val syncEvents = SyncEvents()
            val syncRunner = SyncRunner(applicationContext, syncEvents)
            syncRunner.runSingleJobDelete(jobId)
            Result.success()
        } catch (e: Exception) {
            VWLog.e("SingleJobDeleteWorker", "Error deleting job $jobId", e)
            Result.retry()
        } finally {
            SyncEvents.clearLastEvent()
        }
    }
}
