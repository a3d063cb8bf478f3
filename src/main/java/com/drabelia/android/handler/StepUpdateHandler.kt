/*
 * Recovers from a step-completion request that the server rejected, choosing what to do from
 * phrases in the error body. If the body says the job is missing mandatory custom fields, the
 * field ids are parsed from it and loaded locally. Then either the user is prompted and the job's
 * step completions are stood down, or atomic custom-field updates are queued. If the body says
 * steps were completed out of order, the listed steps are loaded and either prompt the user or
 * become queued atomic step completions. Any other error deletes the rejected completion. Popups
 * share a process-wide showing flag and a one-hour throttle kept in shared preferences.
 */
package com.drabelia.android.handler

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.drabelia.android.App
import com.drabelia.android.api.SyncScheduler
import com.drabelia.android.db.Daos
import com.j256.ormlite.dao.Dao
import com.drabelia.android.model.AbstractUpdate
import com.drabelia.android.model.CustomField
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.Step
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.ui.jobdetail.JobDetailsActivity
import com.drabelia.android.ui.jobdetail.TabbedJobParent
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.VWLog
import java.sql.SQLException
import java.util.Calendar
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Wraps the one StepCompletion the server rejected. Only throwAwayUpdate acts on it directly;
 * elsewhere the name is shadowed by lambda parameters and arguments.
 */
class StepUpdateHandler(private val update: StepCompletion) {
    private val TAG = "StepUpdateHandler"

    companion object {
        /**
         * Shared by every handler instance. It is set on the calling thread before the dialog is
         * posted and cleared from dialog callbacks on the main thread, so a second handler cannot
         * queue a second popup meanwhile.
         */
        @Volatile
        private var isDialogShowing = false

        private const val PREF_NAME = "StepUpdatePrefs"
        private const val KEY_LAST_POPUP_TIME = "last_popup_time"
        /**
         * 60 * 60 * 1000 = 3,600,000 ms.
         */
        private const val POPUP_INTERVAL_MILLIS =
            60 * 60 * 1000 // 1 hour
    }

    /**
     * Handles error responses for step update requests.
     */
    fun handleErrorResponse(response: Response) {
        // A body that is not a TypedByteArray becomes "", which matches neither phrase, so the
        // update is deleted.
        val bodyString = unpackBody(response)
        // Both checks always run and each starts its own recovery, so a body containing both
        // phrases triggers both paths.
        val isJobMissingFields = checkForJobMissingMandatoryCustomFields(bodyString)
        val isOutOfOrderException = checkForStepOutOfOrderException(bodyString)

        // The rejected completion is kept whenever either recovery path recognised the error, so
        // it can be retried alongside the queued backup updates.
        if (!isJobMissingFields && !isOutOfOrderException) {
            throwAwayUpdate()
        }
    }

    private fun checkForJobMissingMandatoryCustomFields(bodyString: String): Boolean {
        if (bodyString.contains("job missing mandatory custom fields", ignoreCase = true)) {
            startBackupJobCompletion(bodyString)
            return true
        }
        return false
    }

    private fun checkForStepOutOfOrderException(bodyString: String): Boolean {
        if (bodyString.contains("complete steps out of order", ignoreCase = true)) {
            startBackupStepCompletion(bodyString)
            return true
        }
        return false
    }

    private fun startBackupJobCompletion(bodyString: String) {
        // Example: a body containing "job": ["fields 12, 34 are required"] yields ["12", "34"].
        val missingIdentifiers = getUpdateIdentifiers(bodyString)
        if (missingIdentifiers.isEmpty()) {
            VWLog.i(TAG, "No missing identifiers found in response.")
            return
        }

        val customFields = getCustomFields(missingIdentifiers)
        if (customFields.isEmpty()) {
            VWLog.i(TAG, "No custom fields found in database.")
            val context = App.get().applicationContext
            // None of the listed fields exist locally, so nothing is queued and only a fetch-only
            // sync is scheduled.
            SyncScheduler.scheduleFetchOnlySync(context)
            return
        }

        // One empty field blocks every update for this response: no custom-field updates are
        // queued, and the user is prompted instead.
        val uncompleteCustomField = customFields.firstOrNull { it.isEmpty() }
        if (uncompleteCustomField != null) {
            showEmptyCustomFieldPopup(uncompleteCustomField)
            standDownStepCompletions(uncompleteCustomField.job.id)
            VWLog.i(TAG, "A custom field has no value or multiple values.")
            return
        }

        val updates = createCustomFieldUpdates(customFields)
        if (updates.isEmpty()) {
            VWLog.i(TAG, "No custom field updates created.")
            return
        }
        // The return is non-local and leaves startBackupJobCompletion at the first failed save;
        // updates saved before it stay in the database.
        updates.forEach { if (!saveUpdate(it)) return }
    }

    private fun startBackupStepCompletion(bodyString: String) {
        // Example: "complete missing steps: '5', '7'" yields ["5", "7"].
        val missingStepIdentifiers = getStepIdentifiers(bodyString)
        if (missingStepIdentifiers.isEmpty()) {
            VWLog.i(TAG, "No missing identifiers found in response.")
            return
        }

        val steps = getSteps(missingStepIdentifiers)
        if (steps.isEmpty()) {
            VWLog.i(TAG, "No steps found in database.")
            return
        }

        // Because getSteps sorts by order, the step reported is the lowest-ordered incomplete one.
        val uncompletedStep = steps.firstOrNull { !it.isCompleted }
        if (uncompletedStep != null) {
            showUncompleteStepPopup(uncompletedStep)
            VWLog.i(TAG, "A step is incomplete.")
            return
        }

        val updates = createStepCompletions(steps)
        if (updates.isEmpty()) {
            VWLog.i(TAG, "No step completion updates created.")
            return
        }
        // Same early exit as the custom-field path: the first failed save stops the loop, and
        // earlier saves remain.
        updates.forEach { if (!saveUpdate(it)) return }
    }

    /**
     * Each id is matched against the "id" column as a string; ids with no row contribute nothing,
     * and the result keeps the identifier order.
     */
    private fun getCustomFields(identifiers: List<String>): List<CustomField> =
        identifiers.flatMap { id -> Daos.get(CustomField::class.java).queryForEq("id", id) }

    /**
     * Ids that are not numeric and ids with no stored step are dropped silently; the rest are
     * returned in ascending step order.
     */
    private fun getSteps(identifiers: List<String>): List<Step> =
        Daos.get(Step::class.java)
            .run {
                identifiers.mapNotNull { id ->
                    id.toLongOrNull()?.let { queryForId(it) }
                }.sortedBy { it.order }
            }

    /**
     * Reads all three update tables on every call. Any failure yields an empty list, and then
     * nothing is treated as a duplicate.
     */
    private fun getAllExistingUpdates(): List<AbstractUpdate> {
        return try {
            Daos.get(CustomFieldUpdate::class.java).queryForAll() +
                Daos.get(ImageCustomFieldUpdate::class.java).queryForAll() +
                Daos.get(StepCompletion::class.java).queryForAll()
        } catch (e: Exception) {
            VWLog.e(TAG, "Error fetching all updates", e)
            emptyList()
        }
    }

    /**
     * A duplicate has the same concrete type and job_id plus the same cf_id or step_id. This
     * reloads every table for each candidate, so the cost grows with candidates × stored updates.
     */
    private fun hasExistingUpdate(update: AbstractUpdate): Boolean {
        val existingUpdates = getAllExistingUpdates()
        return existingUpdates.any {
            when {
                update is CustomFieldUpdate && it is CustomFieldUpdate ->
                    (update.cf_id == it.cf_id) && (update.job_id == it.job_id)
                update is ImageCustomFieldUpdate && it is ImageCustomFieldUpdate ->
                    (update.cf_id == it.cf_id) && (update.job_id == it.job_id)
                update is StepCompletion && it is StepCompletion ->
                    (update.step_id == it.step_id ) && (update.job_id == it.job_id)
                else -> false
            }
        }
    }

    /**
     * Deletion failures are only logged, so the rejected completion may remain queued.
     */
    private fun throwAwayUpdate() {
        try {
            val dao: Dao<StepCompletion, Long> = Daos.get(StepCompletion::class.java)
            dao.delete(update)
            VWLog.i(TAG, "Successfully deleted update: $update")
        } catch (e: SQLException) {
            VWLog.e(TAG, "Failed to delete update: $update", e)
        } catch (e: Exception) {
            VWLog.e(TAG, "Unexpected error deleting update: $update", e)
        }
    }

    /**
     * Image fields carry the path of the file returned by getImageIfExists with an "image/jpeg"
     * type. Candidates already stored are filtered out before the survivors are marked atomic.
     */
    private fun createCustomFieldUpdates(customFields: List<CustomField>): List<AbstractUpdate> =
        customFields
            .map { field ->
                val update = if (field.isImageType) {
                    val file = CustomFieldFileManager().getImageIfExists(field)
                    ImageCustomFieldUpdate(field, file.path, "image/jpeg")
                } else {
                    CustomFieldUpdate(field)
                }
                update
            }
            .filter { update -> !hasExistingUpdate(update) } // Filter out duplicates
            .onEach { it.atomic = true }
            .also {
                VWLog.i(TAG, "Created ${it.size} new custom field updates, avoiding duplicates.")
            }

    /**
     * Each listed step becomes an ACTION_COMPLETE completion; steps that already have a stored
     * completion for the same job are skipped.
     */
    private fun createStepCompletions(steps: List<Step>): List<AbstractUpdate> =
        steps
            .map { StepCompletion(it, StepCompletion.ACTION_COMPLETE) }
            .filter { !hasExistingUpdate(it) }
            .onEach { it.atomic = true }
            .also {
                VWLog.i(TAG, "Created ${it.size} new step completion updates, avoiding duplicates.")
            }

    /**
     * Upserts by natural key: the first row with the same job_id and cf_id or step_id gives its id
     * to the new update, so dao.update overwrites that row; otherwise a new row is created. It
     * returns false for unsupported types or any exception.
     */
    private fun <T : AbstractUpdate> saveUpdate(update: T): Boolean {
        try {
            // A when statement picks the first matching branch, so an ImageCustomFieldUpdate is
            // always saved through its own DAO, before the CustomFieldUpdate branch is tried.
            when (update) {
                is ImageCustomFieldUpdate -> {
                    val dao = Daos.get(ImageCustomFieldUpdate::class.java)
                    val existingUpdate = dao.queryBuilder()
                        .where()
                        .eq("job_id", update.job_id)
                        .and()
                        .eq("cf_id", update.cf_id)
                        .queryForFirst()
                    if (existingUpdate != null) {
                        update.id = existingUpdate.id
                        dao.update(update)
                    } else {
                        dao.create(update)
                    }
                }
                is CustomFieldUpdate -> {
                    val dao = Daos.get(CustomFieldUpdate::class.java)
                    val existingUpdate = dao.queryBuilder()
                        .where()
                        .eq("job_id", update.job_id)
                        .and()
                        .eq("cf_id", update.cf_id)
                        .queryForFirst()
                    if (existingUpdate != null) {
                        update.id = existingUpdate.id
                        dao.update(update)
                    } else {
                        dao.create(update)
                    }
                }
                is StepCompletion -> {
                    val dao = Daos.get(StepCompletion::class.java)
                    val existingUpdate = dao.queryBuilder()
                        .where()
                        .eq("job_id", update.job_id)
                        .and()
                        .eq("step_id", update.step_id)
                        .queryForFirst()
                    if (existingUpdate != null) {
                        update.id = existingUpdate.id // StepCompletion has an id field
                        dao.update(update)
                    } else {
                        dao.create(update)
                    }
                }
                else -> {
                    VWLog.w(TAG, "Unsupported update type for saving: ${update::class.java.simpleName}")
                    return false
                }
            }
            VWLog.i(TAG, "Successfully saved or updated Update with ID: ${update.id}")
            return true
        } catch (e: Exception) {
            // update.id may still be unset here if create failed before assigning one.
            VWLog.e(TAG, "Failed to save or update Update with ID: ${update.id}", e)
            return false
        }
    }

    private fun showEmptyCustomFieldPopup(firstEmptyField: CustomField) {
        // No popup appears without a current activity.
        val activity = App.get().currentActivity ?: return
        // isDialogShowing is tested first so that an open dialog short-circuits before
        // shouldShowPopup, which records a new timestamp whenever it returns true.
        if (isDialogShowing || !shouldShowPopup()) return
        isDialogShowing = true
        // The dialog is posted to the main looper because this handler may run off the main
        // thread.
        val mainHandler = Handler(Looper.getMainLooper())
        val message = "To complete job ${firstEmptyField.job.id}, please complete the required custom field: ${firstEmptyField.label}"

        mainHandler.post {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Fix now") { _, _ ->
                    isDialogShowing = false
                    // Inside a TabbedJobParent the tab switches in place. Otherwise
                    // JobDetailsActivity opens for the field's job with the "fields" argument.
                    if (activity is TabbedJobParent) {
                        activity.switchTab(2)
                    } else {
                        activity.startActivity(
                            JobDetailsActivity.newIntent(
                                activity,
                                firstEmptyField.job.id,
                                firstEmptyField.job.is_quote,
                                "fields"
                            )
                        )
                    }
                }
                .setNegativeButton("Fix later") { dialog, _ ->
                    isDialogShowing = false
                    // The positive button path never calls dismiss; it relies on the dialog
                    // closing itself.
                    dialog.dismiss()
                }
                .setOnCancelListener { isDialogShowing = false }
                .show()
        }
    }

    private fun showUncompleteStepPopup(uncompletedStep: Step) {
        val activity = App.get().currentActivity ?: return
        if (isDialogShowing || !shouldShowPopup()) return
        isDialogShowing = true
        val mainHandler = Handler(Looper.getMainLooper())
        // Only a cancel button is offered; both it and back-cancel clear the shared flag.
        val message = "Cannot automatically complete step ${uncompletedStep.name} for job ${uncompletedStep.job.id}."

        mainHandler.post {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    isDialogShowing = false
                }
                .setOnCancelListener { isDialogShowing = false }
                .show()
        }
    }


    /**
     * Every StepCompletion of the job, which may include the rejected one, gets the same
     * stand_down_date. Example: called at 10:00, all get 10:05.
     */
    private fun standDownStepCompletions(jobId: Long) {
        try {
            val dao = Daos.get(StepCompletion::class.java)
            val completionsToUpdate = dao.queryForEq("job_id", jobId)
            if (completionsToUpdate.isNotEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MINUTE, 5)
                val standdownTime = calendar.time
                for (completion in completionsToUpdate) {
                    completion.stand_down_date = standdownTime
                    dao.update(completion)
                }
                VWLog.i(TAG, "Updated ${completionsToUpdate.size} step completions with stand_down_date = $standdownTime for job ID: $jobId")
            } else {
                VWLog.i(TAG, "No step completions found for job ID: $jobId")
            }
        } catch (e: Exception) {
            VWLog.e(TAG, "Error updating stand down date for job ID: $jobId", e)
        }
    }

    private fun getUpdateIdentifiers(errorMessage: String): List<String> {
        // Captures the first quoted string inside a "job" array, shortest match, then takes every
        // digit run from it. A body without that shape yields an empty list.
        val jobFieldsPattern = "\"job\"\\s*:\\s*\\[\\s*\"(.*?)\"\\s*\\]"
        val identifiersPattern = "\\d+"

        val jobFieldsRegex = jobFieldsPattern.toRegex()
        val jobFieldsMatch = jobFieldsRegex.find(errorMessage)
        return if (jobFieldsMatch != null) {
            val jobFieldsString = jobFieldsMatch.groupValues[1]
            val identifiersRegex = identifiersPattern.toRegex()
            identifiersRegex.findAll(jobFieldsString).map { it.value }.toList()
        } else {
            emptyList()
        }
    }

    private fun getStepIdentifiers(errorMessage: String): List<String> {
        // Captures the run of quotes, digits, commas and whitespace after the phrase; it stops at
        // the first other character, so later digits are ignored.
        val jobFieldsPattern = "complete missing steps:\\s*(['\\d,\\s]+)"
        val identifiersPattern = "\\d+"

        val jobFieldsRegex = jobFieldsPattern.toRegex()
        val jobFieldsMatch = jobFieldsRegex.find(errorMessage)
        return if (jobFieldsMatch != null) {
            val jobFieldsString = jobFieldsMatch.groupValues[1]
            val identifiersRegex = identifiersPattern.toRegex()
            identifiersRegex.findAll(jobFieldsString).map { it.value }.toList()
        } else {
            emptyList()
        }
    }

    private fun unpackBody(response: Response): String {
        val body = response.body
        return if (body is TypedByteArray) {
            // The raw bytes are decoded as UTF-8.
            String(body.bytes, Charsets.UTF_8)
        } else {
            ""
        }
    }

    private fun shouldShowPopup(): Boolean {
        val context = App.get().applicationContext
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A missing timestamp defaults to 0, so the first popup is always allowed.
        val lastPopupTime = prefs.getLong(KEY_LAST_POPUP_TIME, 0)
        val currentTime = System.currentTimeMillis()

        // The comparison is strict. Example: last popup at 1,000,000, now 4,600,000 gives a
        // difference of exactly 3,600,000, so no popup. The timestamp is saved with apply, which
        // writes asynchronously.
        return if (currentTime - lastPopupTime > POPUP_INTERVAL_MILLIS) {
            prefs.edit().putLong(KEY_LAST_POPUP_TIME, currentTime).apply()
            true
        } else {
            false
        }
    }

}
