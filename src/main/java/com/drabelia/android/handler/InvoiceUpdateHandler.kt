/*
 * Handles a failed server response for a queued invoice update in one of three ways. A 5XX status
 * leaves the stored update as it is. A 422 status postpones the update by writing a stand-down
 * time five minutes ahead. Any other status deletes the update together with its line item
 * updates. Database errors are logged, not rethrown.
 */
package com.drabelia.android.handler

import com.drabelia.android.db.Daos
import com.drabelia.android.model.InvoiceUpdate
import com.drabelia.android.model.LineItemUpdate
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.util.VWLog
import retrofit.client.Response
import java.sql.SQLException
import java.util.Calendar

class InvoiceUpdateHandler(private val update: InvoiceUpdate) {
    companion object {
        private const val TAG = "InvoiceUpdateHandler"
    }

    /**
     * The checks run in order, so a 5XX status returns before the 422 check. A status that matches
     * neither, such as 404, falls through to deletion.
     */
    fun handleErrorResponse(response: Response) {
        if (HttpUtil.is5XX(response)) {
            return
        } else if (HttpUtil.is422(response)) {
            standDownInvoiceUpdate()
        } else {
            // The child line item updates are deleted before the parent invoice update.
            throwAwayChildrenLineItemUpdates()
            throwAwayUpdate()
        }
    }

    private fun standDownInvoiceUpdate() {
        try {
            val invoiceUpdateDao = Daos.get(InvoiceUpdate::class.java)
            // Rows are looked up by this handler's update id, so the new date goes on the stored
            // rows, not on the in-memory update.
            val invoiceUpdates =
                invoiceUpdateDao.queryForEq("id", update.id).takeIf { it.isNotEmpty() } ?: return

            if (invoiceUpdates.isEmpty()) {
                VWLog.i(TAG, "No invoice updates found for update ID: ${update.id}")
                return
            }

            // The stand-down time is the current time plus five minutes. A call at 10:00 stores
            // 10:05 on every matching row.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 5)
            val standDownDate = calendar.time

            invoiceUpdates.forEach { invoiceUpdate ->
                invoiceUpdate.stand_down_date = standDownDate
                invoiceUpdateDao.update(invoiceUpdate)
            }


            VWLog.i(
                TAG,
                "Updated ${invoiceUpdates.size} invoice updates with stand_down_date = $standDownDate " +
                        "for update ID: ${update.id}"
            )
        } catch (e: Exception) {
            // Any exception is caught here. A failure partway through can leave only some rows
            // updated, and the caller is not told.
            VWLog.e(TAG, "Error updating stand down date for update ID: ${update.id}", e)
        }
    }

    /**
     * Only SQLException is caught. Other exceptions from the DAO reach the caller of
     * handleErrorResponse.
     */
    private fun throwAwayUpdate() =
        try {
            val invoiceUpdateDao = Daos.get(InvoiceUpdate::class.java)
            invoiceUpdateDao.delete(update)

            VWLog.i(TAG, "Successfully deleted update: $update")
        } catch (e: SQLException) {
            VWLog.e(TAG, "Failed to delete update: $update", e)
        }

    private fun throwAwayChildrenLineItemUpdates() =
        try {
            val lineItemUpdateDao = Daos.get(LineItemUpdate::class.java)
            // The children are deleted one at a time. An SQLException stops the loop and leaves
            // the later children stored.
            update.line_items_attributes.forEach { lineItemUpdate ->
                lineItemUpdateDao.delete(lineItemUpdate)
            }

            VWLog.i(
                TAG,
                "Successfully deleted ${update.line_items_attributes.size} lineItemUpdates " +
                        "for update ID: ${update.id}"
            )
        } catch (e: SQLException) {
            VWLog.i(
                TAG,
                "Failed to delete ${update.line_items_attributes.size} lineItemUpdates " +
                        "for update ID: ${update.id}"
            )
        }
}
