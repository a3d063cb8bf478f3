/*
 * Processes the server's answer to a custom field update. On success, it re-sends every stored
 * step completion for the same job, with the stand-down date cleared. On failure, it reads the
 * response body as UTF-8 text. If the text contains any of three known rejection phrases, it
 * deletes the stored update. Only CustomFieldUpdate and ImageCustomFieldUpdate supply a job id or
 * get deleted here; other update types are skipped or only logged.
 */
package com.drabelia.android.handler

import com.drabelia.android.App
import com.drabelia.android.api.sender.StepCompletionSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.AbstractUpdate
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.util.VWLog
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import java.sql.SQLException

class JobUpdateHandler(private val update: AbstractUpdate) {
    private val TAG = "JobUpdateHandler"

    fun handleSuccessResponse() {
        trySendStoodDownStepCompletions()
    }

    /**
     * The three checks are independent, so a body that holds more than one phrase leads to more
     * than one delete attempt. A body that matches none leaves the update stored.
     */
    fun handleErrorResponse(response: Response) {
        val bodyString = unpackBody(response)

        checkForUUIDAlreadyTakenException(bodyString)
        checkForJobMissingMandatoryCustomFields(bodyString)
        checkForCompletedJobMandatoryCustomFields(bodyString)
    }

    private fun checkForUUIDAlreadyTakenException(bodyString: String) {
        if(bodyString.contains("Uuid has already been taken", ignoreCase = true)) {
            throwAwayUpdate()
        }
    }

    private fun checkForJobMissingMandatoryCustomFields(bodyString: String) {
        if(bodyString.contains("job missing mandatory custom fields", ignoreCase = true)) {
            throwAwayUpdate()
        }
    }

    private fun checkForCompletedJobMandatoryCustomFields(bodyString: String) {
        if(bodyString.contains("update mandatory custom fields on a completed job", ignoreCase = true)) {
            throwAwayUpdate()
        }
    }

    private fun trySendStoodDownStepCompletions() {
        // Any other update type gives null, and the method returns before it touches step
        // completions.
        val jobId = when (update) {
            is CustomFieldUpdate -> update.job_id
            is ImageCustomFieldUpdate -> update.job_id
            else -> null
        } ?: return

        val stepCompletions = try {
            // A null result fails the !! and is caught below like a query error, which ends the
            // method.
            Daos.get(StepCompletion::class.java).queryForEq("job_id", jobId)!!
        } catch (e: Exception) {
            VWLog.e(TAG, "Error retrieving step completions for job ID: $jobId", e)
            return
        }

        if (stepCompletions.isEmpty()) return

        var allSucceeded = true

        // Each completion is sent inside its own try, so one failure is logged and the rest are
        // still sent. allSucceeded only decides whether the summary warning is written.
        stepCompletions.forEach { stepCompletion ->
            try {
                // The date is cleared only on the in-memory object before it goes to the sender.
                // This method does not save the change back.
                stepCompletion.stand_down_date = null
                val stepCompletionSender = StepCompletionSender(App.get().applicationContext)
                stepCompletionSender.send(stepCompletion)
                VWLog.i(
                    TAG,
                    "Successfully sent StepCompletion with ID: ${stepCompletion.id}"
                )
            } catch (e: Exception) {
                VWLog.e(TAG, "Failed to send StepCompletion with ID: ${stepCompletion.id}", e)
                allSucceeded = false
            }
        }

        if (!allSucceeded) {
            VWLog.w(TAG, "Some step completions failed to send for job ID: $jobId")
        }
    }

    /**
     * The runtime type picks the matching DAO. Only SQLException is caught, so other errors reach
     * the caller.
     */
    private fun throwAwayUpdate() =
        try {
            when (update) {
                is CustomFieldUpdate -> Daos.get(CustomFieldUpdate::class.java).delete(update)
                is ImageCustomFieldUpdate -> Daos.get(ImageCustomFieldUpdate::class.java).delete(update)
                else -> VWLog.w(TAG, "Unsupported update type: ${update::class.java.simpleName}")
            }

            VWLog.i(TAG, "Successfully deleted update: $update")
        } catch (e: SQLException) {
            VWLog.e(TAG, "Failed to delete update: $update", e)
        }

    private fun unpackBody(response: Response): String {
        // Any body that is not a TypedByteArray, a null body included, gives an empty string,
        // which matches none of the rejection phrases.
        return if (response.body is TypedByteArray) {
            val bodyBytes = (response.body as TypedByteArray).bytes
            String(bodyBytes, Charsets.UTF_8)
        } else {
            ""
        }
    }
}
