/*
 * Uploads pending proof-of-delivery updates, then deletes locally stored delivery photos that no
 * record still refers to. Each pass reads the whole update table, either clears or posts a
 * signature image per job, and removes the row once the server accepts it or reports it missing.
 * Passes repeat until a read returns no rows, and image cleanup runs only after that. A server
 * error ends the call before cleanup runs.
 */
package com.drabelia.android.api.sender

import android.content.Context
import android.os.Environment
import com.drabelia.android.ISO8601Serializer
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.ProofOfDelivery
import com.drabelia.android.model.ProofOfDeliveryUpdate
import com.drabelia.android.model.builder.ProofOfDeliveryBuilder
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.PodFile
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog
import org.apache.commons.io.FileUtils
import retrofit.RetrofitError
import java.util.Date

class PODSender(context: Context, event: SyncEvents) : BaseSender(context, event) {

    companion object {
        private const val TAG: String = "PODSender"
    }

    override fun send(progressStart: Float, progressStep: Float) {

        // The table is re-read after each pass, so rows added during sending are picked up. The
        // loop ends only when a read returns no rows.
        do {
            val pods = Daos.get(ProofOfDeliveryUpdate::class.java).queryForAll()
            VWLog.i(TAG, "PODs to update: ${pods.size}")
            for (pod in pods) {
                try {
                    // An empty update asks the server to delete the job's proof of delivery
                    // instead of posting an image.
                    if (pod.empty()) {
                        VworkServiceInstance.get().deletePod(pod.job_id,
                            prefs.accessToken)
                    } else {
                        // The signature is rendered to a PNG and sent with its signed_at millis
                        // formatted as ISO 8601 along with the signer name.
                        val podFile = PodFile("image/png",
                                ProofOfDeliveryBuilder.buildPODImage(pod), "pod.png")
                        VworkServiceInstance.get().postPod(pod.job_id, podFile,
                            ISO8601Serializer.iso8601Date(Date(pod.signed_at)),
                            pod.signed_by,
                            prefs.accessToken)

                    }

                    SyncLogger.logSuccess(context, R.string.sync_activity_sent_proof_of_delivery)
                    // The row is deleted only after the server call succeeds, so a failure leaves
                    // it in place for the next attempt.
                    Daos.get(ProofOfDeliveryUpdate::class.java).delete(pod)
                } catch (e: RetrofitError) {
                    VWLog.e(TAG, "PODSender send failed", e)
                    if (HttpUtil.is5XX(e)) {
                        // Transient failure, so stop here and try again later
                        return
                    } else if (HttpUtil.is404or422(e)) {
                        // It doesn't exist anymore server side, so drop it
                        VWLog.w(TAG, "Removing invalid POD for job ${pod.job_id}")
                        Daos.get(ProofOfDeliveryUpdate::class.java).delete(pod)
                    } else {
                        // Other errors reach the caller, and the image cleanup below does not run.
                        throw e
                    }
                }
            }
        } while (pods.isNotEmpty())

        cleanupPodImages()
    }

    /**
     * Keeps any photo whose path appears in either delivery table and deletes every other jpg in
     * the pod_storage folder.
     */
    private fun cleanupPodImages() {
        val podImages = ArrayList<String>()

        // Work out which images we need to keep
        run {
            val pods = Daos.get(ProofOfDelivery::class.java).queryForAll()
            pods.forEach {
                it.photoFilename?.let { photoFilename ->
                    podImages.add(photoFilename)
                }
            }
        }

        run {
            val pods = Daos.get(ProofOfDeliveryUpdate::class.java)
            // Iterates the DAO directly, which walks every stored update row.
            pods.forEach {
                it.photo_filename?.let { photoFilename ->
                    podImages.add(photoFilename)
                }
            }
        }

        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES
                .toString() + "/pod_storage")?.let { storageDir ->
            FileUtils.listFiles(storageDir, arrayOf("jpg"), false).filter {
                !podImages.contains(it.absolutePath)
            }.forEach {
                FileUtils.deleteQuietly(it)
            }
        }
    }
}
