/*
 * Runs the send-only pass of SyncRunner as background work with a fresh SyncEvents instance,
 * turning any exception into a logged retry.
 */
package com.drabelia.android.api.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.drabelia.android.api.SyncRunner
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.util.VWLog

class SendOnlySyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val syncEvents = SyncEvents()
            val syncRunner = SyncRunner(applicationContext, syncEvents)
            syncRunner.runSendOnlySync()
            Result.success()
        } catch (e: Exception) {
            VWLog.e("SendOnlySyncWorker", "Error during send-only sync", e)
            Result.retry()
        } finally {
            // Runs after success and failure alike, so the shared last event is cleared after
            // every run whatever the outcome.
            SyncEvents.clearLastEvent()
        }
    }
}
