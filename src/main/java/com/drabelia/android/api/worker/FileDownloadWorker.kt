/*
 * Downloads a job's invoice or receipt PDF into the public Downloads folder. It shows progress in
 * a single notification that is replaced at each stage. Inputs come from the work-data keys below,
 * and a missing one fails at once. After the body is written, the final notification gets a
 * pending intent that opens the file through the app's FileProvider. Each failure path returns
 * Result.failure, so WorkManager does not retry.
 */
package com.drabelia.android.api.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.drabelia.android.App
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.Notifier
import com.drabelia.android.util.VWLog
import java.io.File
import java.io.IOException

class FileDownloadWorker(context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    companion object {
        const val TAG = "FileDownloadWorker"
        /**
         * Accepted values for KEY_DOWNLOAD_TYPE. Any other value makes the request step yield
         * null, and the work fails.
         */
        const val DOWNLOAD_TYPE_INVOICE = 1L
        const val DOWNLOAD_TYPE_RECEIPT = 2L
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_DEST_FILENAME = "filename"
        const val KEY_DOWNLOAD_TYPE = "downloadType"
        const val KEY_JOB_ID = "jobId"
    }

    override suspend fun doWork(): Result {
        val jobId = inputData.getLong(KEY_JOB_ID, -1)
        val downloadType = inputData.getLong(KEY_DOWNLOAD_TYPE, -1)
        val fileName = inputData.getString(KEY_DEST_FILENAME)
        val displayName = inputData.getString(KEY_DISPLAY_NAME)

        // -1 is the default returned for an absent key, so it doubles as the missing marker. A job
        // id of -1 is rejected too.
        if (jobId == -1L || downloadType == -1L || fileName == null || displayName == null) {
            return Result.failure()
        }

        // With no stored access token the work fails before any notification is shown.
        val accessToken = App.prefs().accessToken ?: return Result.failure()
        // The id depends only on job and type, so every stage for the same download replaces one
        // notification. For example, job 42 as invoice always hashes the string "JOBID:42
        // DOWNLOADTYPE:1".
        val notId = ("JOBID:$jobId DOWNLOADTYPE:$downloadType").hashCode()

        Notifier.showNotification(applicationContext, "Downloading $displayName...", notId, true, null)

        // An unknown type and a thrown request error both become null and share the single failure
        // path below.
        val response = try {
            when (downloadType) {
                DOWNLOAD_TYPE_INVOICE -> VworkServiceInstance.get().getPdfInvoice(jobId, accessToken)
                DOWNLOAD_TYPE_RECEIPT -> VworkServiceInstance.get().getPdfReceipt(jobId, accessToken)
                else -> null
            }
        } catch (e: Exception) {
            VWLog.e(TAG, "Download failed", e)
            null
        }

        if (response == null) {
            Notifier.showNotification(applicationContext, "Failed to download $displayName", notId, false, null)
            return Result.failure()
        }

        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Creates the folder if absent. The result is ignored because mkdirs also returns false
        // when the folder already exists.
        downloadsDir.mkdirs()
        val outputFile = File(downloadsDir, fileName)

        return try {
            Notifier.showNotification(applicationContext, "Saving $displayName...", notId, true, null)

            HttpUtil.copyBodyToFile(response, outputFile)

            val intent = Intent(Intent.ACTION_VIEW)
            // getUriForFile throws IllegalArgumentException if no FileProvider is registered under
            // this authority. That exception is not caught by the IOException handler below.
            val uri = FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".provider", outputFile)
            intent.setDataAndType(uri, "application/pdf")
            // The read grant lets the viewer open the content URI. NO_HISTORY keeps the viewer out
            // of the back stack.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY)
            // Newer Android versions require PendingIntent to state mutability, and FLAG_IMMUTABLE
            // meets that.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext, 0,
                intent, PendingIntent.FLAG_IMMUTABLE
            )

            Notifier.showNotification(applicationContext, "$displayName downloaded.", notId, false, pendingIntent)
            Result.success()
        } catch (e: IOException) {
            VWLog.e(TAG, "Save failed", e)
            Notifier.showNotification(applicationContext, "Save failed.", notId, false, null)
            Result.failure()
        }
    }
}
