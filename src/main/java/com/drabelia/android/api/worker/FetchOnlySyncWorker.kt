/*
 * Runs a fetch-only sync through SyncRunner as WorkManager work, with a fresh SyncEvents. Any
 * exception is logged and the work asks to be retried.
 */
package com.drabelia.android.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.drabelia.android.api.SyncRunner
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.util.VWLog

class FetchOnlySyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val events = SyncEvents()
            SyncRunner(applicationContext, events).runFetchOnlySync()
            Result.success()
        } catch (e: Exception) {
            VWLog.e("FetchOnlySyncWorker", "Error during fetch-only sync", e)
            Result.retry()
        } finally {
            // Runs on success and on failure, so the last SyncEvents event is cleared after every
            // attempt.
            SyncEvents.clearLastEvent()
        }
    }
}
