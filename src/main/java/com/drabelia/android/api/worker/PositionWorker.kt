/*
 * Sends position data through PositionSender as background work, returning retry rather than
 * failure so WorkManager keeps trying until a send succeeds.
 */
package com.drabelia.android.api.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.drabelia.android.api.sender.PositionSender
import com.drabelia.android.util.NetworkUtils
import com.drabelia.android.util.VWLog

class PositionWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // With no connection the send is not attempted; retry defers it to WorkManager's backoff
        // instead of ending the work.
        if (!NetworkUtils(applicationContext).isConnected()) {
            VWLog.i(TAG, "No network connection")
            return Result.retry()
        }

        val sender = PositionSender(applicationContext)
        val success = sender.send()

        return if (success) {
            Result.success()
        } else {
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "PositionWorker"
    }
}
