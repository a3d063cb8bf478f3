/*
 * Sends one queued job reschedule, keyed by the job's remote_id, and deletes it from the queue
 * only on a success status.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.JobUpdate
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

class JobUpdateSender(private val context: Context) : UpdateSender<JobUpdate> {

    override fun send(update: JobUpdate) {
        val prefs = PrefsHelper(context)
        // Any exception thrown by the call propagates to the caller, with the update still stored.
        val response = VworkServiceInstance.get().putJobUpdate(
                update.remote_id, JsonWrapper.wrap("job", update), prefs.accessToken
        )
        val dao = Daos.get(JobUpdate::class.java)
        if (HttpUtil.isSuccess(response.status)) {
            dao.delete(update)
            SyncLogger.logSuccess(context, R.string.sync_activity_rescheduled_job)
        } else {
            SyncLogger.logFailure(context, R.string.sync_activity_rescheduled_job)
        }
    }

}
