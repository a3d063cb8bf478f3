/*
 * Uploads one queued hazard signature update and deletes it locally once the server returns a
 * success status. A non-success status is logged as a failure and leaves the update queued. A
 * RetrofitError is also logged as a failure and then rethrown, so the caller decides whether to
 * retry.
 */
package com.drabelia.android.api.sender

import android.content.Context

import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.HazardSignatureUpdate
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

import retrofit.RetrofitError

class HazardSignatureUpdateSender(private val context: Context) : UpdateSender<HazardSignatureUpdate> {

    override fun send(update: HazardSignatureUpdate) {
        val prefs = PrefsHelper(context)
        try {
            val response = VworkServiceInstance.get().putHazardSignatureUpdate(update.jobId, update.updateBody, prefs.accessToken)
            if (HttpUtil.isSuccess(response.status)) {
                // The delete comes before the success log, so a failing delete throws before
                // success is recorded.
                Daos.get(HazardSignatureUpdate::class.java).delete(update)
                SyncLogger.logSuccess(context, R.string.sync_activity_sent_hazard_signature_update)
            } else {
                SyncLogger.logFailure(context, R.string.sync_activity_sent_hazard_signature_update)
            }
        } catch (e: RetrofitError) {
            SyncLogger.logFailure(context, R.string.sync_activity_sent_hazard_signature_update)
            throw e
        }
    }
}
