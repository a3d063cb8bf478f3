/*
 * Downloads a PDF attachment to a local path as background work and reports the outcome through
 * local broadcasts. doWork first asks the REST service for the attachment's original rendition
 * using the stored access token. It then fetches the URL that response came from with the shared
 * OkHttp client and streams the body into the file. Every Result it returns is preceded by one
 * broadcast, and a success broadcast carries the absolute path.
 */
package com.drabelia.android.api.worker

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.squareup.okhttp.Request
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.PrefsHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import retrofit.client.Response

class PDFDownloadWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val fileManager: CustomFieldFileManager by lazy { CustomFieldFileManager() }

    override suspend fun doWork(): Result {
        val attachmentId = inputData.getLong(KEY_ATTACHMENT_ID, -1L)
        val path = inputData.getString(KEY_PATH)

        // A missing id reads as -1 and a missing path as null; both are input errors, so the work
        // fails without retrying.
        if (attachmentId == -1L || path.isNullOrEmpty()) {
            sendFailureBroadcast()
            return Result.failure()
        }

        val prefs = PrefsHelper(applicationContext)
        val attachment: Response = try {
            VworkServiceInstance.get().getAttachment(
                attachmentId,
                "original",
                prefs.accessToken
            )
        } catch (e: Exception) {
            // Any exception from the metadata call asks WorkManager to retry, yet listeners still
            // get a failure broadcast for this attempt.
            sendFailureBroadcast()
            return Result.retry()
        }

        // Only 200 and 304 count as usable; any other status is a final failure.
        if (attachment.status !in listOf(200, 304)) {
            sendFailureBroadcast()
            return Result.failure()
        }

        // Null here stands for any IOException during the download and leads to the failure
        // branch.
        val downloadedPath = try {
            val httpUrl = attachment.url
            val client = VworkServiceInstance.getOkHttpClient()
            val request = Request.Builder()
                .url(httpUrl)
                .addHeader("Content-Type", MIME_TYPE)
                .build()

            val response = client.newCall(request).execute()
            val outputFile = File(path)
            // The status check sits inside use so the body is closed even when it throws; e.g. a
            // 404 closes the body, yields null and fails the work.
            response.body().use { body ->
                if (!response.isSuccessful) throw IOException("Unexpected HTTP status " + response.code())
                val inputStream = body.byteStream()
                FileOutputStream(outputFile).use { output ->
                    inputStream.copyTo(output)
                }
            }
            outputFile.absolutePath
        } catch (e: IOException) {
            null
        }

        return if (downloadedPath != null) {
            sendSuccessBroadcast(downloadedPath)
            Result.success()
        } else {
            sendFailureBroadcast()
            Result.failure()
        }
    }

    private fun sendSuccessBroadcast(path: String) {
        val intent = Intent(PROCESS_SUCCEEDED_BROADCAST).apply { putExtra(KEY_PATH, path) }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun sendFailureBroadcast() {
        val intent = Intent(PROCESS_FAILED_BROADCAST)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    companion object {
        /**
         * Callers must put the attachment id as a Long under this key; receivers of the success
         * broadcast read the path under KEY_PATH.
         */
        const val KEY_ATTACHMENT_ID = "url"
        const val KEY_PATH = "path"
        const val MIME_TYPE = "application/pdf"
        const val TAG = "PDFDownloadWorker"
        const val PROCESS_SUCCEEDED_BROADCAST =
            "com.drabelia.android.service.PDFDownloadWorker.success"
        const val PROCESS_FAILED_BROADCAST =
            "com.drabelia.android.service.PDFDownloadWorker.failure"
    }
}
