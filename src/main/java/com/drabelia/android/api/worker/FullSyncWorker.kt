/*
 * Runs a full sync through SyncRunner as WorkManager work. The optional "isForced" input flag
 * defaults to false. Exceptions are logged and retried, and the last SyncEvents event is cleared
 * after each attempt.
 */
package com.drabelia.android.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.drabelia.android.api.SyncRunner
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.util.VWLog

class FullSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Read outside the try, since getBoolean returns the default rather than throwing when the
        // key is absent.
        val isForced = inputData.getBoolean("isForced", false)
        return try {
            val events = SyncEvents()
            SyncRunner(applicationContext, events).runFullSync(isForced)
            Result.success()
        } catch (e: Exception) {
            VWLog.e("FullSyncWorker", "Error during full sync", e)
            Result.retry()
        } finally {
            SyncEvents.clearLastEvent()
        }
    }
}
