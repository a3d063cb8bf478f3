/*
 * Sends one queued pause or unpause event for a job and deletes it from the queue once the server
 * returns a success status.
 */
package com.drabelia.android.api.sender

import android.content.Context
import android.widget.Toast
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.JobEvent
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

class JobEventSender(private val context: Context) : UpdateSender<JobEvent> {

    override fun send(update: JobEvent) {
        val prefs = PrefsHelper(context)
        val response = VworkServiceInstance.get().putJobUpdate(
                update.job_id, JsonWrapper.doubleWrapInList("job", "events", update), prefs.accessToken)
        val dao = Daos.get(JobEvent::class.java)
        if (HttpUtil.isSuccess(response.status)) {
            dao.delete(update)
            // Any type other than "pause" is logged as an unpause.
            SyncLogger.logSuccess(context,
                    if ("pause" == update.type) R.string.sync_activity_paused_job else R.string.sync_activity_unpaused_job
            )
        } else {
            // A pause refused with 404 or 422 is deleted, and the job-not-assigned message is
            // shown. Every other failure, including a refused unpause, stays queued. The failure
            // is logged in both cases.
            if (HttpUtil.is404or422(response) && "pause" == update.type) {
                dao.delete(update)
                Toast.makeText(context, context.getString(R.string.job_not_assigned_error_message), Toast.LENGTH_SHORT).show()

            }
            SyncLogger.logFailure(context,
                    if ("pause" == update.type) R.string.sync_activity_paused_job else R.string.sync_activity_unpaused_job)
        }
    }

}
