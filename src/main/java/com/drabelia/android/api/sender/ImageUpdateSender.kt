/*
 * Uploads one image custom field update as a file, choosing one of four endpoints by whether it
 * has a location timestamp and a hazard uuid. On success the queued row is deleted. A
 * RetrofitError stores the server response on the row; a 422 on a non-atomic update then goes to
 * JobUpdateHandler and returns, and other errors are rethrown. Any other exception is only logged,
 * and the update stays queued.
 */
package com.drabelia.android.api.sender

import android.content.Context
import android.util.Log

import com.drabelia.android.ISO8601Serializer
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.handler.JobUpdateHandler
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

import java.io.File

import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile

class ImageUpdateSender(private val context: Context) : UpdateSender<ImageCustomFieldUpdate> {

    override fun send(update: ImageCustomFieldUpdate) {
        val prefs = PrefsHelper(context)
        // Updates rejected by shouldSend return before any request is made and are not deleted
        // here.
        if (!update.shouldSend()) {
            Log.i("ImageCustomFieldSender", "File doesn't exist or shouldn't be sent")
            return
        }
        val fileName = update.file_name
        // With no file name the file part is null, and the request is still made.
        val f = if (fileName != null) {
            TypedFile(update.mime_type, File(fileName))
        } else {
            null
        }
        var response: Response
        try {
            // Branch order matters. An update with mobile_effective_at set and hazard_uuid null
            // goes to putImageCustomFieldWithLocation. Location fields are sent only when
            // mobile_effective_at is non-null, and the timestamp is formatted as ISO 8601.
            response = if (update.mobile_effective_at != null && update.hazard_uuid != null) {
                VworkServiceInstance.get().putHazardImageCustomFieldWithLocation(update.job_id, update.hazard_uuid, f, update.cf_id, update.label,
                        ISO8601Serializer.iso8601Date(update.mobile_effective_at), update.mobile_accuracy,
                        update.mobile_lat, update.mobile_lng, prefs.accessToken)
            } else if (update.mobile_effective_at != null) {
                VworkServiceInstance.get().putImageCustomFieldWithLocation(update.job_id, f, update.cf_id, update.label,
                        ISO8601Serializer.iso8601Date(update.mobile_effective_at), update.mobile_accuracy, update.mobile_lat, update.mobile_lng, prefs.accessToken)
            } else if (update.hazard_uuid != null) {
                VworkServiceInstance.get().putHazardImageCustomFieldWithoutLocation(update.job_id, update.hazard_uuid, f, update.cf_id, update.label, prefs.accessToken)
            } else {
                VworkServiceInstance.get().putImageCustomFieldWithoutLocation(update.job_id, f, update.cf_id, update.label, prefs.accessToken)
            }
            // A non-success status without an exception leaves the row queued with no log entry.
            if (HttpUtil.isSuccess(response.status)) {
                Daos.get(ImageCustomFieldUpdate::class.java).delete(update)
                SyncLogger.logSuccess(context, R.string.sync_activity_sent_image_field_update)
            }
        } catch (e: RetrofitError) {
            SyncLogger.logFailure(context, R.string.sync_activity_sent_image_field_update)
            update.lastServerErrorMessage = e.response
            Daos.get(ImageCustomFieldUpdate::class.java).update(update)
            if (HttpUtil.is422(e) && !update.atomic) {
                JobUpdateHandler(update).handleErrorResponse(e.response)
                return
            }
            throw e
        }
        catch (e: Exception) {
            // This catch follows the RetrofitError one, so it sees only other exceptions. It
            // returns without saving an error message or rethrowing.
            SyncLogger.logFailure(context, R.string.sync_activity_sent_image_field_update)
            return
        }

    }
}
