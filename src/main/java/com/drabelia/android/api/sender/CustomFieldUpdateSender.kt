/*
 * Sends one queued custom field update to the server and removes it from the local queue on
 * success. When the request fails, the error response is saved on the stored update. A 422 on a
 * non-atomic update is then passed to JobUpdateHandler and absorbed; every other RetrofitError is
 * rethrown to the caller.
 */
package com.drabelia.android.api.sender

import android.content.Context

import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.handler.JobUpdateHandler
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

import retrofit.RetrofitError

class CustomFieldUpdateSender(private val context: Context) : UpdateSender<CustomFieldUpdate> {

    override fun send(update: CustomFieldUpdate) {
        val prefs = PrefsHelper(context)
        try {
            val response = VworkServiceInstance.get().putCustomFieldUpdate(update.job_id, update.updateBody, prefs.accessToken)
            // A non-success status that raises no RetrofitError leaves the update queued and logs
            // nothing.
            if (HttpUtil.isSuccess(response.status)) {
                SyncLogger.logSuccess(context, R.string.sync_activity_sent_field_update)
                JobUpdateHandler(update).handleSuccessResponse()

                // The delete runs after the success handler, so the update stays queued if that
                // handler throws.
                Daos.get(CustomFieldUpdate::class.java).delete(update)
            }
        } catch (e: RetrofitError) {
            SyncLogger.logFailure(context, R.string.sync_activity_sent_field_update)
            // The response is saved before the 422 check, so it stays on the stored row even when
            // the exception is rethrown.
            update.lastServerErrorMessage = e.response
            Daos.get(CustomFieldUpdate::class.java).update(update)

            if (HttpUtil.is422(e) && !update.atomic) {
                JobUpdateHandler(update).handleErrorResponse(e.response)
                return
            }
            throw e
        }
    }
}
