package com.drabelia.android.api.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.drabelia.android.api.SyncRunner
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.util.VWLog

/**
 * CoroutineWorker that runs the existing sync logic (SyncRunner.runShiftSync)
 * with its own SyncEvents instance.
 */
class ShiftSyncWorker(
	appContext: Context,
	params: WorkerParameters
) : CoroutineWorker(appContext, params) {

	/**
	 * Any exception from runShiftSync becomes a retry, which reruns the whole sync. Success only
	 * means runShiftSync returned without throwing.
	 */
	override suspend fun doWork(): Result {
		return try {
			// Create fresh SyncEvents for this run
			val syncEvents = SyncEvents()
			val syncRunner = SyncRunner(applicationContext, syncEvents)

			syncRunner.runShiftSync()

			Result.success()
		} catch (e: Exception) {
			VWLog.e("ShiftSyncWorker", "Error during shift sync", e)
			// Let WorkManager retry with its backoff policy
			Result.retry()
		} finally {
			// Clear the static last event holder
			SyncEvents.clearLastEvent()
		}
	}
}
