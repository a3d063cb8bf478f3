/*
 * Downloads one attachment image at a requested size to a caller-given file path. It reports the
 * outcome by local broadcast, and the success broadcast carries the path. Bad input, a status
 * other than 200 or 304, and write errors fail permanently. An exception from the request itself
 * asks WorkManager to retry. Each return path sends exactly one broadcast.
 */
package com.drabelia.android.api.worker

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.VWLog
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.use
import org.apache.commons.io.IOUtils

class ImageDownloadWorker(context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    companion object {
        const val KEY_ATTACHMENT_ID = "attachment_id"
        const val KEY_SIZE = "size"
        const val KEY_PATH = "path"

        /**
         * Only the success broadcast carries the KEY_PATH extra. Listeners must be registered with
         * LocalBroadcastManager, not the system, to receive these.
         */
        const val DOWNLOAD_SUCCEEDED_BROADCAST = "com.drabelia.android.service.ImageDownloadWorker.download_success"
        const val DOWNLOAD_FAILED_BROADCAST = "com.drabelia.android.service.ImageDownloadWorker.download_failed"

        const val TAG = "vwork.ImageDownloadWorker"
    }

    override suspend fun doWork(): Result {
        val prefsHelper = PrefsHelper(applicationContext)

        val attachmentId = inputData.getLong(KEY_ATTACHMENT_ID, -1)
        val sizeParam = inputData.getString(KEY_SIZE)
        val path = inputData.getString(KEY_PATH)

        // -1 is the getLong default, so it marks a missing attachment id.
        if ((attachmentId == -1L) || sizeParam.isNullOrEmpty() || path.isNullOrEmpty()) {
            sendBroadcast(DOWNLOAD_FAILED_BROADCAST)
            return Result.failure()
        }

        val response = try {
            VworkServiceInstance.get().getAttachment(
                attachmentId,
                sizeParam,
                prefsHelper.accessToken
            )
        } catch (e: Exception) {
            VWLog.e(TAG, "Download failed", e)
            // The failure broadcast goes out on every attempt, so a listener can see a failure
            // before a later retry succeeds.
            sendBroadcast(DOWNLOAD_FAILED_BROADCAST)
            return Result.retry()
        }

        // Any other status, for example 404 or 500, fails without retry.
        if (!listOf(200, 304).contains(response.status)) {
            sendBroadcast(DOWNLOAD_FAILED_BROADCAST)
            return Result.failure()
        }

        try {
            // `in` needs backticks because it is a Kotlin keyword. Both `use` blocks close their
            // stream even if the copy throws. FileOutputStream replaces any existing content at
            // the path.
            response.body.`in`().use { input ->
                FileOutputStream(path).use { output ->
                    IOUtils.copy(input, output)
                }
            }
        } catch (e: IOException) {
            VWLog.e(TAG, "Write failed", e)
            sendBroadcast(DOWNLOAD_FAILED_BROADCAST)
            return Result.failure()
        }

        sendBroadcast(DOWNLOAD_SUCCEEDED_BROADCAST, path)
        return Result.success()
    }

    /**
     * The path extra is added only when a path is given, which happens only on success.
     */
    private fun sendBroadcast(action: String, path: String? = null) {
        val intent = Intent(action).apply {
            path?.let { putExtra(KEY_PATH, it) }
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }
}
