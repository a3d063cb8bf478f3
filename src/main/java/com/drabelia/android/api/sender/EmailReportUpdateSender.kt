package com.drabelia.android.api.sender

import android.content.Context

import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.EmailUpdate
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance

import retrofit.RetrofitError

class EmailReportUpdateSender(context: Context, event: SyncEvents) : BaseSender(context, event) {
    companion object {
        private val TAG = "EmailReportUpdateSender"
    }

    /**
     * Reads the queue again after each pass and stops only when a pass finds it empty, so updates
     * queued during a pass are sent too.
     */
    override fun send(progressStart: Float, progressStep: Float) {
        val prefs = prefs
        while (true) {
            val update_queue = Daos.get(EmailUpdate::class.java).queryForAll()
            for (update in update_queue) {
                try {
                    // Any other report_type makes no request and still reaches the delete below.
                    when (update.report_type) {
                        // status report
                        1 -> VworkServiceInstance.get().putEmailJobStatusReport(update.job_id, update, prefs.accessToken)
                        // invoice
                        2 -> VworkServiceInstance.get().putEmailJobInvoice(update.job_id, update, prefs.accessToken)
                    }
                    SyncLogger.logSuccess(context, R.string.sync_activity_requested_report)
                    Daos.get(EmailUpdate::class.java).delete(update) // WARNING: Still need to check that the Update type was processed before deleting it
                } catch (e: RetrofitError) {
                    SyncLogger.logFailure(context, R.string.reports_invoice_email)
                    // A 5XX ends the whole run; this update and the ones after it stay queued for
                    // the next sync.
                    if (HttpUtil.is5XX(e)) {
                        // stop working, but don't bubble up exception
                        // in case of transient errors, avoids retrying immediately
                        return
                    } else if (HttpUtil.is404or422(e)) {
                        // A 404 or 422 is taken as final, so the update is dropped and the loop
                        // goes on.
                        Daos.get(EmailUpdate::class.java)
                                .delete(update) // WARNING: Still need to check that the Update type was processed before deleting it
                    } else {
                        // Any other error ends the run and reaches the caller; this update stays
                        // queued.
                        throw e
                    }
                }

            }

            if (update_queue.isEmpty()) {
                return
            }
        }
    }
}
