/*
 * Sends one queued step completion or uncompletion to the server and deletes it locally once the
 * server accepts it. Updates still inside their stand-down time are skipped and stay queued for a
 * later call. A RetrofitError is stored on the row first. A 422 for a non-atomic update is then
 * handed to StepUpdateHandler, and any other error is rethrown to the caller.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.handler.StepUpdateHandler
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper
import java.sql.SQLException
import retrofit.RetrofitError

class StepCompletionSender(private val context: Context) : UpdateSender<StepCompletion> {

    @Throws(SQLException::class)
    override fun send(update: StepCompletion) {
        val prefs = PrefsHelper(context)
        // Returning without touching the row lets a later pass pick it up again.
        if (update.isWithinStandDownTime) {
            // Stand-down time not elapsed yet.
            return
        }
        val stringId =
            if (update.action == StepCompletion.ACTION_COMPLETE)// 0 for step completion, otherwise uncompletion
                R.string.sync_activity_completed_step
            else
                R.string.sync_activity_uncompleted_step

        try {
            val response = if (update.action == StepCompletion.ACTION_COMPLETE)
                VworkServiceInstance.get().putCompleteStep(
                    update.job_id, update, prefs.accessToken)
            else
                VworkServiceInstance.get().putUncompleteStep(
                    update.job_id, update, prefs.accessToken)

            // A non-success status that does not throw leaves the row queued and writes no log
            // entry.
            if (HttpUtil.isSuccess(response.status))
            {
                SyncLogger.logSuccess(context, stringId)
                Daos.get(StepCompletion::class.java).delete(update)
            }
        } catch (retrofitError: RetrofitError) {
            // The failure is logged and the error message saved before the branch below, so both
            // persist even when the error is rethrown.
            SyncLogger.logFailure(context, stringId)
            update.setLastServerErrorMessage(retrofitError.response)
            Daos.get(StepCompletion::class.java).update(update)
            // Only a 422 on a non-atomic update is absorbed here. A 422 on an atomic update, or
            // any other status, propagates.
            if (HttpUtil.is422(retrofitError) && !update.atomic) {
                // Non-atomic 422 responses are passed to the step update handler
                StepUpdateHandler(update).handleErrorResponse(retrofitError.response)
            } else {
                throw retrofitError
            }
        }
    }
}
