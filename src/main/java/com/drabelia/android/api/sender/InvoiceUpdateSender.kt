package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.handler.InvoiceUpdateHandler
import com.drabelia.android.model.Invoice
import com.drabelia.android.model.InvoiceUpdate
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.ui.events.InvoiceNotUpdatedEvent
import com.drabelia.android.ui.events.InvoiceUpdatedEvent
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.VWLog
import retrofit.RetrofitError

/**
 * Sends one queued invoice update and, on success, merges the server's invoice into the local copy
 * before removing the queued row.
 */
class InvoiceUpdateSender(private val context: Context) : UpdateSender<InvoiceUpdate> {

    override fun send(update: InvoiceUpdate) {
        // A refused update stood down by InvoiceUpdateHandler waits until its stand-down date.
        if (update.isWithinStandDownTime) return
        val prefs = PrefsHelper(context)
        try {
            val response = VworkServiceInstance.get().putInvoice(update.job_id, update.getUpdateBody(), prefs.accessToken)
            if (HttpUtil.isSuccess(response.status)) {
                val serverInvoice = VworkServiceInstance.getResponseObject(response, Invoice::class.java, "invoice") as Invoice
                // The local invoice is matched by remoteId. If none is found, nothing is merged
                // and no event is posted, but the queued update is still deleted.
                // Each job fetch stores the invoice as a new row, so the newest row is the job's own.
                val localInvoice = Daos.get(Invoice::class.java).queryForEq("remoteId", serverInvoice.remoteId).lastOrNull()
                localInvoice?.updateFieldsFrom(serverInvoice)
                if (localInvoice != null) {
                    // updateFieldsFrom stores the line items only; the invoice's own fields are stored here.
                    Daos.get(Invoice::class.java).update(localInvoice)
                    App.bus().post(InvoiceUpdatedEvent(localInvoice))
                }
                update.cleanup()
                Daos.get(InvoiceUpdate::class.java).delete(update)
                SyncLogger.logSuccess(context, R.string.sync_activity_sent_invoice_update)
            } else {
                SyncLogger.logFailure(context, R.string.sync_activity_sent_invoice_update_failed)
            }
        } catch (ex: RetrofitError) {
            VWLog.e("InvoiceUpdateSender", "Error sending invoice update $update", null)
            App.bus().post(InvoiceNotUpdatedEvent(update))
            update.setLastServerErrorMessage(ex.response)
            // The last server error is saved on the queued row before any decision to drop it.
            Daos.get(InvoiceUpdate::class.java).update(update)
            // A 422 (the invoice is locked, an item refused) keeps the update, stood down, so it stays "not synced".
            if (HttpUtil.is422(ex)) {
                InvoiceUpdateHandler(update).handleErrorResponse(ex.response)
                return
            }
            // Only a 400 or 404 (a 422 returned above) removes the update. Other failures leave it
            // stored for a later send.
            if (!HttpUtil.is5XX(ex) && HttpUtil.is404or422or400(ex)) {
                try {
                    // Re-read by id so the delete only runs if the row is still in the table.
                    val updateInDb = Daos.get(InvoiceUpdate::class.java).queryForAll().find { it.id == update.id }
                    if (updateInDb != null) {
                        update.cleanup()
                        Daos.get(InvoiceUpdate::class.java).delete(updateInDb)
                        Daos.get(SyncActivityEntry::class.java).create(
                                SyncActivityEntry(5, true,
                                                  context.getString(R.string.sync_activity_removed_failed_invoice_update), null, ex)
                        )
                    }
                } catch (ex: Exception) {
                    // Errors while removing are printed only, and the RetrofitError is not
                    // rethrown.
                    ex.printStackTrace()
                }
            }
        }
    }

}
