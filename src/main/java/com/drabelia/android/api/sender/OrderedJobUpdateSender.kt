/*
 * Gathers every stored pending update of the ten registered kinds, orders them and uploads each
 * one through the per-type sender registered for its class. The class keys of the sender map
 * decide which tables are read, which sender handles an update and, through cleanup, which table
 * an update is deleted from. During send the merged list is sorted by update time, cut to the
 * latest value per job and custom field, and then reordered so step completions go last. A server
 * error stops the run, client errors drop the update and any other failure is rethrown. The same
 * pending updates can also be listed, or passed to an email client as a support report.
 */
package com.drabelia.android.api.sender

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Parcelable
import com.drabelia.android.App
import com.drabelia.android.GsonInstance
import com.drabelia.android.R
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.j256.ormlite.dao.Dao
import com.drabelia.android.model.AbstractUpdate
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.HazardSignatureUpdate
import com.drabelia.android.model.HazardUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.InvoiceUpdate
import com.drabelia.android.model.JobEvent
import com.drabelia.android.model.JobNoteUpdate
import com.drabelia.android.model.JobUpdate
import com.drabelia.android.model.ShiftStateUpdate
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.network.HttpUtil
import retrofit.RetrofitError

class OrderedJobUpdateSender(
    context: Context,
    syncEvents: SyncEvents,
) : BaseSender(context, syncEvents) {

    /**
     * Keys are exact update classes and are matched against update.javaClass, so a subclass of a
     * listed type finds no sender. mapOf keeps insertion order, so the tables are also read in
     * this order.
     */
    private val senderMap: Map<Class<out AbstractUpdate>, UpdateSender<out AbstractUpdate>> =
        mapOf(
            JobUpdate::class.java to JobUpdateSender(context),
            JobNoteUpdate::class.java to JobNoteUpdateSender(context),
            JobEvent::class.java to JobEventSender(context),
            StepCompletion::class.java to StepCompletionSender(context),
            CustomFieldUpdate::class.java to CustomFieldUpdateSender(context),
            ImageCustomFieldUpdate::class.java to ImageUpdateSender(context),
            HazardUpdate::class.java to HazardUpdateSender(context),
            HazardSignatureUpdate::class.java to HazardSignatureUpdateSender(context),
            InvoiceUpdate::class.java to InvoiceUpdateSender(context),
            ShiftStateUpdate::class.java to ShiftStateUpdateSender(context),
        )

    /**
     * Drives which DAOs send and getAllUpdates query, so a type added to senderMap is read with no
     * further change.
     */
    private val models = senderMap.keys

    override fun send(progressStart: Float, progressStep: Float) {
        // All rows of every registered table are read at once, so the whole queue is held in
        // memory for the run.
        var all_updates = ArrayList<AbstractUpdate>()
        for (model in models) {
            val dao: Dao<AbstractUpdate, Long> = Daos.get(model as Class<AbstractUpdate>)
            all_updates.addAll(dao.queryForAll())
        }

        // With zero or one update there is nothing to sort. sortBy is stable, so updates with
        // equal times keep the table order of models.
        if (all_updates.size > 1) {
            all_updates.sortBy { it.updateTime }
        }

        // Filtering needs time order to keep the latest value, and it returns a freshly sorted
        // ArrayList, which makes the cast hold.
        all_updates = filterLatestCustomFieldUpdates(all_updates) as ArrayList<AbstractUpdate>
        // Runs after filtering so only the surviving custom field updates sit ahead of the step
        // completions. The result is a concatenated list, so the cast depends on what that
        // concatenation returns.
        all_updates = reorderStepCompletionLast(all_updates) as ArrayList<AbstractUpdate>

        for (update in all_updates) {
            try {
                // Pick the right sender for the update class.
                @Suppress("UNCHECKED_CAST")
                val sender = (senderMap[update.javaClass] as? UpdateSender<AbstractUpdate>) ?: throw IllegalStateException(
                    "No sender found for " + update.javaClass.simpleName
                )
                // Only the remote send happens here. What a success does to the local row is left
                // to the per-type sender.
                sender.send(update)
            } catch (e: RetrofitError) {
                // Returning leaves this update and every later one for the next call, so order is
                // kept across retries.
                if (HttpUtil.is5XX(e)) {
                    // Transient server errors, so stop here and try again later.
                    return
                } else if (HttpUtil.is404or422or400(e)) {
                    // Non-transient errors
                    // Remove the update (and any associated data) so that sending can continue.
                    cleanup(update)
                } else {
                    // Other HTTP or network errors stop the loop and reach the caller, with the
                    // remaining updates left unsent.
                    throw e
                }
            }
        }
    }
    /**
     * Reads the same tables as send but applies neither the custom field filter nor the step
     * completion reordering.
     */
    fun getAllUpdates(): List<AbstractUpdate> {
        val all_updates = ArrayList<AbstractUpdate>()
        for (model in models) {
            val dao: Dao<AbstractUpdate, Long> = Daos.get(model as Class<AbstractUpdate>)
            all_updates.addAll(dao.queryForAll())
        }
        return all_updates.sortedBy { it.updateTime }
    }

    /**
     * Returns the update with the earliest time, or null when nothing is pending. Because send
     * reorders, this can differ from the first update send actually tries, such as an early step
     * completion.
     */
    fun getPipeBlockingUpdate(): AbstractUpdate? {
        val all_updates = getAllUpdates()
        return all_updates.firstOrNull()
    }

    @Suppress("UNCHECKED_CAST")
    fun cleanup(update: AbstractUpdate) {
        // Each branch deletes through the DAO of the matched type. Because these are is checks, a
        // subclass would match the first parent type listed.
        if (update is JobUpdate) {
            Daos.get(JobUpdate::class.java).delete(update)
        } else if (update is JobNoteUpdate) {
            Daos.get(JobNoteUpdate::class.java).delete(update)
        } else if (update is JobEvent) {
            Daos.get(JobEvent::class.java).delete(update)
        } else if (update is StepCompletion) {
            Daos.get(StepCompletion::class.java).delete(update)
        } else if (update is CustomFieldUpdate) {
            Daos.get(CustomFieldUpdate::class.java).delete(update)
        } else if (update is ImageCustomFieldUpdate) {
            Daos.get(ImageCustomFieldUpdate::class.java).delete(update)
        } else if (update is ShiftStateUpdate) {
            Daos.get(ShiftStateUpdate::class.java).delete(update)
        } else if (update is HazardUpdate) {
            Daos.get(HazardUpdate::class.java).delete(update)
        } else if (update is InvoiceUpdate) {
            // Only invoices run their own cleanup before the row is removed, to drop data tied to
            // the update.
            update.cleanup()
            Daos.get(InvoiceUpdate::class.java).delete(update)
        } else if (update is HazardSignatureUpdate) {
            Daos.get(HazardSignatureUpdate::class.java).delete(update)
        } else {
            // Reached only for a class outside the ten listed types, which send would already have
            // rejected through the sender lookup.
            throw IllegalStateException("Unknown update type: " + update.javaClass.simpleName)
        }
    }

    /**
     * When sending updates where multiple values of the same custom field for the same job have
     * been recorded, filter the updates so that only the latest one (by update time) is kept.
     */
    private fun filterLatestCustomFieldUpdates(
        updates: List<AbstractUpdate>
    ): List<AbstractUpdate> {
        // Keyed on job id and custom field id together. LinkedHashMap keeps first-seen order,
        // though the list is re-sorted afterwards.
        val grouped_cf_updates = LinkedHashMap<Pair<*, *>, CustomFieldUpdate>()
        val updates_without_cf = ArrayList<AbstractUpdate>()

        for (update in updates) {
            if (update is CustomFieldUpdate) {
                val job_and_cf_ids = Pair(update.job_id, update.cf_id)
                val grouped_cf_update = grouped_cf_updates[job_and_cf_ids]
                // after() is strict, so with equal times the first one seen is kept. For example,
                // values at 10:00 and 10:05 for job 7, field 3 leave only the 10:05 update, and
                // the 10:00 one is never sent or deleted in this run.
                if (grouped_cf_update == null || update.updateTime.after(grouped_cf_update.updateTime)) {
                    grouped_cf_updates[job_and_cf_ids] = update
                }
            } else {
                updates_without_cf.add(update)
            }
        }

        // Kept custom field updates are appended at the end, so the sort below is needed to put
        // them back in time order.
        updates_without_cf.addAll(grouped_cf_updates.values)

        updates_without_cf.sortBy { it.updateTime }
        return updates_without_cf
    }

    /**
     * Move any StepCompletion updates to the end of the list.
     */
    private fun reorderStepCompletionLast(
        updates: List<AbstractUpdate>
    ): List<AbstractUpdate> {
        // Both filters keep the relative order of their input, so each part stays sorted by time.
        val stepCompletionUpdates = updates.filterIsInstance<StepCompletion>()
        val allOtherUpdates = updates.filterNot { it is StepCompletion }
        return allOtherUpdates + stepCompletionUpdates
    }

    /**
     * Builds a plain text report with account and user details from the prefs, then each update
     * numbered from 1 with its toString and a Gson JSON form.
     */
    fun sendUpdateEmail(updates: List<AbstractUpdate>) {
        val prefs = App.prefs()
        val gson = GsonInstance.getExcludeCustomFieldIdInstance()

        val s = StringBuilder()
        s.append("The following are details of job updates on a device sent by a user\n\n")
        s.append("Account: ${prefs.accountName}, id: ${prefs.accountId}\n\n")
        s.append("User: ${prefs.userFullName}, id: ${prefs.userId}\n")
        updates.forEachIndexed { index, update ->
            s.append("\n\nUpdate ${index + 1}\n")
            s.append(update.toString())
            s.append("\n")
            s.append("data: ${gson.toJson(update)}")
        }

        val content = s.toString()
        val destination = context.getString(R.string.support_email_address)

        // This mailto intent is used only to find the installed apps that can handle email.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(destination))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android support query (${prefs.accountName})")
        intent.putExtra(Intent.EXTRA_TEXT, content)

        val resInfoList = context.packageManager.queryIntentActivities(intent, 0)
        // Each matching activity gets its own explicit ACTION_SEND_MULTIPLE intent with the same
        // recipient, subject and body, labelled with that app's name and icon.
        val intentList = resInfoList.mapTo(arrayListOf()) { resInfo ->
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.component = ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(destination))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android support query (${prefs.accountName})")
            intent.putExtra(Intent.EXTRA_TEXT, content)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            LabeledIntent(intent, resInfo.activityInfo.packageName, resInfo.loadLabel(context.packageManager), resInfo.icon)
        }
        // If no email app is found, nothing is shown and the report is dropped.
        if (intentList.isNotEmpty()) {
            val chooserIntent = Intent.createChooser(intentList.last(), "Select your email client")
            // The last app becomes the chooser's main target and the others are added as initial
            // intents. With three apps, the chooser targets the third and lists the first two
            // ahead of it.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.dropLast(1).toTypedArray<Parcelable>())
            context.startActivity(chooserIntent)
        }
    }
}
