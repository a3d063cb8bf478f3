/*
 * Downloads either every job or one job from the server and writes each job and its child records
 * into the local database. It then downloads missing image thumbnails, reapplies queued local
 * edits, removes stale jobs and notifies the user about newly created ones. fetch runs these steps
 * in order and ends early when fetchJobsFromServer returns null. saveJobs hands the IDs of newly
 * created rows on to notifyNewJobs. The deleteMissing flag is true only when no job ID is given,
 * and it gates the file and job cleanup, because a single-job fetch says nothing about which other
 * jobs still exist.
 */
package com.drabelia.android.api.fetcher

import android.content.Context
import com.google.common.reflect.TypeToken
import com.drabelia.android.App
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.AdhocContact
import com.drabelia.android.model.Asset
import com.drabelia.android.model.CustomField
import com.drabelia.android.model.CustomFieldCondition
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.DangerousGood
import com.drabelia.android.model.Equipment
import com.drabelia.android.model.Hazard
import com.drabelia.android.model.HazardField
import com.drabelia.android.model.HazardSignature
import com.drabelia.android.model.Invoice
import com.drabelia.android.model.Job
import com.drabelia.android.model.JobDependency
import com.drabelia.android.model.JobNote
import com.drabelia.android.model.JobNotification
import com.drabelia.android.model.JobPeriod
import com.drabelia.android.model.JobUpdate
import com.drabelia.android.model.LineItem
import com.drabelia.android.model.Packaging
import com.drabelia.android.model.PackagingLine
import com.drabelia.android.model.ProductLine
import com.drabelia.android.model.Step
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.session.AutomaticReminderSession
import com.drabelia.android.ui.events.JobCreatedEvent
import com.drabelia.android.ui.events.JobDeletedEvent
import com.drabelia.android.ui.events.JobUpdatedEvent
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.Notifier
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.VWLog
import retrofit.RetrofitError

/**
 * A jobId of 0 (the default) selects a full sync of all jobs; any other value syncs just that job.
 */
class JobFetcher(context: Context, event: SyncEvents, private val jobId: Long = 0) : BaseFetcher(context, event) {
    /**
     * Derived once from jobId; it selects the endpoint and decides whether the cleanup passes in
     * fetchAttachments and deleteOldJobs run.
     */
    private val deleteMissing: Boolean = jobId == 0L

    /**
     * progressStart and progressStep are not used here. The step order matters: local changes are
     * integrated only after the fetched rows are saved, so that queued edits overwrite server
     * values, and cleanup and notification come last.
     */
    override fun fetch(progressStart: Float, progressStep: Float) {
        // A null result means a cached response or a network error, and then nothing is saved,
        // cleaned or notified.
        val jobs = fetchJobsFromServer() ?: return

        // Only IDs whose rows were newly created are returned; updated jobs are not included.
        val newJobIds = saveJobs(jobs)
        VWLog.i(TAG, "Assigning jobs to AutomaticReminderSession")
        // A full sync passes the fetched list; a single-job sync passes every stored job, with the
        // fetched object in place of the synced one so that later local changes reach it.
        AutomaticReminderSession.getInstance().setAllJobs(if (deleteMissing) jobs else
            Daos.get(Job::class.java).queryForAll().map { stored -> jobs.firstOrNull { it._id == stored._id } ?: stored })
        // Runs before deleteOldJobs, so thumbnails are collected for the fetched set before stale
        // jobs lose their files.
        fetchAttachments(jobs)
        // Applied to the same fetched objects that were saved and, in a full sync, handed to the
        // reminder session above.
        integrateLocalChanges(jobs)
        deleteOldJobs(jobs)
        notifyNewJobs(newJobIds)
    }

    /**
     * Returns null when the response came from the HTTP cache, so stale cached data is never
     * written over the database. A RetrofitError is logged and also returns null; any other
     * exception propagates to the caller.
     */
    private fun fetchJobsFromServer(): List<Job>? {
        val prefs = prefs
        return try {
            if (deleteMissing) {
                VWLog.i(TAG, "Fetching all jobs")
                val jobsResponse = VworkServiceInstance.get().getJobs(prefs.accessToken)
                if (VworkServiceInstance.responseIsFromCache(jobsResponse)) return null
                // The anonymous TypeToken subclass keeps the generic List<Job> type at runtime, so
                // the converter can build Job elements despite erasure.
                val type = object : TypeToken<List<Job>>() {}.type
                VworkServiceInstance.getConvertedBody(jobsResponse, type) as List<Job>
            } else {
                VWLog.i(TAG, "Fetching single job with ID: $jobId")
                val jobResponse = VworkServiceInstance.get().getJob(jobId, prefs.accessToken)
                if (VworkServiceInstance.responseIsFromCache(jobResponse)) return null
                // The single job is wrapped in a list so the rest of the pipeline treats both
                // modes the same way.
                listOf(VworkServiceInstance.getConvertedBody(jobResponse, Job::class.java) as Job)
            }
        } catch (e: RetrofitError) {
            VWLog.e(TAG, "Failed to fetch jobs", e)
            null
        }
    }

    /**
     * Saves every job inside one jobDao batch. A try/catch per job means an exception logs that
     * job's ID and moves on to the next one, skipping the rest of that job's writes and its event.
     * Each child is pointed at its parent before it is written, so the stored foreign keys refer
     * to the saved rows.
     */
    fun saveJobs(jobs: List<Job>): MutableSet<Long> {
        val newJobIds = mutableSetOf<Long>()

        val jobDao = Daos.get(Job::class.java)
        val stepDao = Daos.get(Step::class.java)
        val customFieldDao = Daos.get(CustomField::class.java)
        val hazardDao = Daos.get(Hazard::class.java)
        val hazardFieldDao = Daos.get(HazardField::class.java)
        val jobNoteDao = Daos.get(JobNote::class.java)
        val invoiceDao = Daos.get(Invoice::class.java)
        val lineItemDao = Daos.get(LineItem::class.java)
        val jobPeriodDao = Daos.get(JobPeriod::class.java)
        val jobDependencyDao = Daos.get(JobDependency::class.java)
        val customFieldConditionDao = Daos.get(CustomFieldCondition::class.java)
        val hazardSignatureDao = Daos.get(HazardSignature::class.java)
        val equipmentDao = Daos.get(Equipment::class.java)
        val assetDao = Daos.get(Asset::class.java)
        val packagingDao = Daos.get(Packaging::class.java)
        val productLineDao = Daos.get(ProductLine::class.java)
        val packagingLineDao = Daos.get(PackagingLine::class.java)
        val dangerousGoodDao = Daos.get(DangerousGood::class.java)
        val adhocContactDao = Daos.get(AdhocContact::class.java)

        jobDao.callBatchTasks {
            for (job in jobs) {
                try {
                    // Keep local state
                    val oldJob = jobDao.queryForId(job._id)
                    job.copyLocalState(oldJob)

                    // Save job
                    val saveStatus = jobDao.createOrUpdate(job)

                    // Save child objects of Job model
                    stepDao.callBatchTasks {
                        for (step in job.steps) {
                            step.job = job
                            stepDao.createOrUpdate(step)
                        }
                    }
                    customFieldDao.callBatchTasks {
                        for (cf in job.custom_fields) {
                            cf.job = job
                            // Keep local attachments
                            val oldCf = customFieldDao.queryForId(cf.id)
                            if (oldCf != null && oldCf.attachment_id_local != null) {
                                cf.attachment_id_local = oldCf.attachment_id_local
                            }

                            customFieldDao.createOrUpdate(cf)
                        }
                    }
                    job.hazards?.let {
                        for (hazard in it) {
                            hazard.job = job
                            // The hazard row is written before its fields and custom fields so
                            // they can reference it.
                            hazardDao.createOrUpdate(hazard)

                            hazardFieldDao.callBatchTasks {
                                hazard.fields?.let {
                                    for (hf in it) {
                                        hf.hazard = hazard
                                        hazardFieldDao.createOrUpdate(hf)
                                    }
                                }
                            }

                            // Hazard custom fields follow the same local-attachment rule as job
                            // custom fields.
                            customFieldDao.callBatchTasks {
                                hazard.customFields?.let {
                                    for (cf in it) {
                                        cf.hazard = hazard
                                        val oldCf = customFieldDao.queryForId(cf.id)
                                        if (oldCf != null && oldCf.attachment_id_local != null) {
                                            cf.attachment_id_local = oldCf.attachment_id_local
                                        }
                                        customFieldDao.createOrUpdate(cf)
                                    }
                                }
                            }
                        }
                    }
                    // For this and the following nullable collections, a null list simply skips
                    // that child type.
                    jobNoteDao.callBatchTasks {
                        job.notes?.let {
                            for (note in it) {
                                note.job = job
                                jobNoteDao.createOrUpdate(note)
                            }
                        }
                    }

                    // The invoice is stored before its line items. The job is then rewritten so
                    // its row references the stored invoice.
                    job.invoice?.let {
                        invoiceDao.createOrUpdate(it)

                        // Save child objects of Invoice model
                        lineItemDao.callBatchTasks {
                            for (lineItem in it.line_items) {
                                lineItem.invoice = it
                                lineItemDao.createOrUpdate(lineItem)
                            }
                        }

                        job.invoice = it
                        jobDao.update(job)
                    }
                    jobPeriodDao.callBatchTasks {
                        job.periods?.let {
                            for (period in it) {
                                period.job = job
                                jobPeriodDao.createOrUpdate(period)
                            }
                        }
                    }
                    jobDependencyDao.callBatchTasks {
                        job.depends_on?.let {
                            for (jobDependency in it) {
                                jobDependency.job = job
                                jobDependencyDao.createOrUpdate(jobDependency)
                            }
                        }
                    }
                    customFieldConditionDao.callBatchTasks {
                        job.conditions?.let {
                            for (condition in it) {
                                condition.job = job
                                customFieldConditionDao.createOrUpdate(condition)
                            }
                        }
                    }
                    hazardSignatureDao.callBatchTasks {
                        job.hazard_signatures?.let {
                            for (signature in it) {
                                signature.job = job
                                hazardSignatureDao.createOrUpdate(signature)
                            }
                        }
                    }
                    equipmentDao.callBatchTasks {
                        job.equipments?.let {
                            for (equipment in it) {
                                equipment.job = job
                                equipmentDao.createOrUpdate(equipment)
                            }
                        }
                    }
                    // Each asset is written before its own custom fields, which keep any local
                    // attachment reference as above.
                    assetDao.callBatchTasks {
                        job.assets?.let {
                            for (asset in it) {
                                asset.job = job
                                assetDao.createOrUpdate(asset)

                                // Save child objects of Asset model
                                customFieldDao.callBatchTasks {
                                    asset.custom_fields?.let {
                                        for (cf in it) {
                                            cf.asset = asset
                                            // Keep local attachments
                                            val oldCf = customFieldDao.queryForId(cf.id)
                                            if (oldCf != null && oldCf.attachment_id_local != null) {
                                                cf.attachment_id_local = oldCf.attachment_id_local
                                            }
                                            customFieldDao.createOrUpdate(cf)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each of the three contacts is optional and is saved only when present.
                    adhocContactDao.callBatchTasks {
                        job.adhoc_contact?.let(adhocContactDao::createOrUpdate)
                        job.origin_adhoc_contact?.let(adhocContactDao::createOrUpdate)
                        job.destination_adhoc_contact?.let(adhocContactDao::createOrUpdate)
                    }
                    // As with the invoice, the job is rewritten once the contact rows exist.
                    jobDao.update(job)

                    // If product_lines or packaging_lines is null, the !! throws; the catch below
                    // logs it, and this job's event and later steps are skipped.
                    job.packaging?.let {
                        packagingDao.createOrUpdate(it)

                        // Save child objects of Packaging model
                        productLineDao.callBatchTasks {
                            for (productLine in it.product_lines!!) {
                                productLine.packaging = it
                                productLineDao.createOrUpdate(productLine)
                            }
                        }
                        packagingLineDao.callBatchTasks {
                            for (packagingLine in it.packaging_lines!!) {
                                packagingLine.packaging = it
                                packagingLineDao.createOrUpdate(packagingLine)
                            }
                        }
                        // Save child objects of PackagingLine model
                        dangerousGoodDao.callBatchTasks {
                            for (packagingLine in it.packaging_lines!!) {
                                for (dangerousGood in packagingLine.dangerous_goods!!) {
                                    dangerousGood.packaging_line = packagingLine
                                    dangerousGoodDao.createOrUpdate(dangerousGood)
                                }
                            }
                        }

                        job.packaging = it
                        jobDao.update(job)
                    }

                    // When createOrUpdate reports neither created nor updated, no event is posted
                    // and the ID is not collected.
                    if (saveStatus.isCreated) {
                        App.bus().post(JobCreatedEvent(job))
                        newJobIds.add(job._id)
                    } else if (saveStatus.isUpdated) {
                        App.bus().post(JobUpdatedEvent(job))
                    }
                } catch (e: Exception) {
                    VWLog.e(TAG, "Error saving job " + job._id, e)
                }
            }
        }
        return newJobIds
    }

    /**
     * Gathers every image-type custom field from the job, its assets and its hazards. Each field
     * gets a key of field ID and attachment ID; for example, field 12 with attachment 345 gives
     * "12_345". The "large" variant is downloaded into the field's "thumb" file only when that
     * file does not exist yet.
     */
    private fun fetchAttachments(jobs: List<Job>) {
        val cfFileManager = CustomFieldFileManager()

        // Index the attachment IDs of all fetched jobs
        val cfImages = mutableSetOf<String>()

        // Download required thumbnails
        val prefs = prefs
        for (job in jobs) {
            // Null asset or hazard lists, and assets without custom fields, each contribute an
            // empty list.
            val fields = job.custom_fields + (job.assets?.let {
                it.flatMap { asset ->
                    asset.custom_fields ?: listOf()
                }
            } ?: listOf()) + (job.hazards?.flatMap {
                it.customFields
            } ?: listOf())
            for (field in fields) {
                if (field.type == "image" && field.attachment_id != null) {
                    val key = "${field.id}_${field.attachment_id}"
                    // The key is recorded before the file check, so thumbnails already on disk
                    // stay in the wanted set and survive the cleanup below.
                    cfImages.add(key)
                    // Skip if attachment exists already
                    val file = cfFileManager.getFileForWriting(field, "thumb") ?: continue
                    if (!file.exists()) {
                        // Fetch attachment
                        try {
                            val resp = VworkServiceInstance.get().getAttachment(field.attachment_id!!, "large", prefs.accessToken)
                            HttpUtil.copyBodyToFile(resp, file)
                        } catch (e: Exception) {
                            // A failed download is logged and the loop continues with the
                            // remaining fields.
                            VWLog.e(TAG, "Failed to fetch thumbnail for $key", e)
                        }
                    }
                }
            }
        }

        // When syncing a specific job, deleteMissing flag will be false
        // and we do not run the file cleanup, since then the index of
        // present images in the FS will only contain the images of a single job.
        if (deleteMissing) {
            // Delete attachments that should no longer be there
            cfFileManager.deleteUnwantedFields(cfImages)

            // Clean up leftover temporary files
            cfFileManager.deleteTmpFiles()
        }
    }

    /**
     * Replays three local queues onto the database: step completions, custom field updates and job
     * updates. The queued records are read but not removed here, so they are applied again on
     * every sync.
     */
    private fun integrateLocalChanges(jobs: List<Job>) {
        val stepDao = Daos.get(Step::class.java)
        val stepCompletionDao = Daos.get(StepCompletion::class.java)
        val customFieldDao = Daos.get(CustomField::class.java)
        val customFieldUpdateDao = Daos.get(CustomFieldUpdate::class.java)
        val jobDao = Daos.get(Job::class.java)
        val jobUpdateDao = Daos.get(JobUpdate::class.java)

        // Apply pending StepCompletions to the local steps
        val stepIdsWithPendingCompletions = mutableListOf<Long>() // To log orphaned IDs for debugging
        // Completions are applied in query order, so when several exist for one step, the last one
        // read decides its state.
        for (completion in stepCompletionDao.queryForAll()) {
            val step = stepDao.queryForId(completion.step_id)
            if (step != null) {
                // This completion applies to an existing local step. Update its state.
                val isNowCompleted = completion.action == StepCompletion.ACTION_COMPLETE
                // Any action other than ACTION_COMPLETE clears the completion time.
                step.completed_at = if (isNowCompleted) completion.completed_at else null
                stepDao.update(step)
            } else {
                stepIdsWithPendingCompletions.add(completion.step_id)
                VWLog.w(TAG, "Found orphaned StepCompletion for non-existent step ID: ${completion.step_id}")
            }
        }
        if (stepIdsWithPendingCompletions.isNotEmpty()) {
            VWLog.w(TAG, "Found ${stepIdsWithPendingCompletions.size} orphaned StepCompletions. Consider cleanup.")
        }

        // Clear the completion of any step that follows an incomplete step
        for (job in jobs) {
            // Example: steps done, not done, done. The third step's completion is cleared because
            // an earlier step is incomplete, and every step after the first incomplete one ends up
            // incomplete.
            var previousCompleted = true
            for (step in job.steps) {
                // The in-memory step objects predate the updates above, so each is reloaded from
                // the database before being checked.
                stepDao.refresh(step)
                if (!step.isCompleted) {
                    previousCompleted = false
                }
                if (step.isCompleted && !previousCompleted) {
                    step.completed_at = null
                    stepDao.update(step)
                }
            }
        }

        // Apply local custom field updates to the DB
        val cfIdsWithPendingUpdates = mutableListOf<Long>() // For orphan logging
        // The update overwrites both value and multiple_values; for several updates to one field,
        // the last read wins.
        for (update in customFieldUpdateDao.queryForAll()) {
            // Find the corresponding CustomField object in the local DB
            val field = customFieldDao.queryForId(update.cf_id)
            if (field != null) {
                // Apply the pending change to the local CustomField object
                field.value = update.value
                field.multiple_values = update.multiple_values

                customFieldDao.update(field)
            } else {
                cfIdsWithPendingUpdates.add(update.cf_id)
                VWLog.w(TAG, "Found orphaned CustomFieldUpdate for non-existent custom field ID: ${update.cf_id}")
            }
        }
        if (cfIdsWithPendingUpdates.isNotEmpty()) {
            VWLog.w(TAG, "Found ${cfIdsWithPendingUpdates.size} orphaned CustomFieldUpdates. Consider cleanup.")
        }

        // Apply local job updates
        val jobIdsWithPendingUpdates = mutableListOf<Long>() // For orphan logging
        // Updates are matched only against the fetched list. In a single-job sync, queued updates
        // for other jobs are therefore logged as orphaned even though those jobs exist locally.
        for (update in jobUpdateDao.queryForAll()) {
            // Find the corresponding Job object in the fetched list
            val remoteId = update.remote_id
            val job = jobs.find { it._id == remoteId }

            if (job != null) {
                // Apply the pending change to the local Job object
                update.cell_point_date?.let { job.cell_point_date = it }
                update.planned_start_at?.let { job.planned_start_at = it }
                // The queued duration is narrowed with toInt to match the job field.
                update.planned_duration?.let { job.planned_duration = it.toInt() }

                // Writes the whole fetched job object, including the fields just overridden.
                jobDao.update(job)
                VWLog.i(TAG, "Applied pending JobUpdate to job ${job._id}")
            } else {
                jobIdsWithPendingUpdates.add(update.remote_id)
                VWLog.w(TAG, "Found orphaned JobUpdate for non-existent job ID: ${update.remote_id}")
            }
        }
        if (jobIdsWithPendingUpdates.isNotEmpty()) {
            VWLog.w(TAG, "Found ${jobIdsWithPendingUpdates.size} orphaned JobUpdates. Consider cleanup.")
        }
    }

    /**
     * Example: stored jobs 1, 2 and 3 and fetched jobs 1 and 3. Job 2 is deleted unless it is a
     * prototype. The deletion event is posted before the row is removed.
     */
    private fun deleteOldJobs(jobs: List<Job>) {
        // Delete old jobs that should no longer be there
        // The flag tells us if we should run this cleanup function,
        // or if the fetched list represents the single job to be synced
        if (deleteMissing) {
            val jobDao = Daos.get(Job::class.java)
            val cachedJobs = jobDao.queryForAll()

            if (cachedJobs.isNotEmpty()) {
                val jobIds = jobs.map { it._id }.toSet()

                val cfFileManager = CustomFieldFileManager()
                for (cachedJob in cachedJobs) {
                    // Prototype jobs are kept even when the server no longer returns them.
                    if (!cachedJob.is_prototype && !jobIds.contains(cachedJob._id)) {
                        VWLog.i(TAG, "Deleting stale job ${cachedJob._id}")
                        App.bus().post(JobDeletedEvent(cachedJob._id))

                        // Delete attachments
                        cachedJob.custom_fields?.forEach {
                            // Files are removed for the job's own custom fields; asset and hazard
                            // fields are not visited here.
                            cfFileManager.deleteAllFiles(it)
                        }

                        jobDao.delete(cachedJob)
                    }
                }
            }
        }
    }

    /**
     * Reloads the newly created jobs from the database, leaves out prototypes, and passes them to
     * the notifier keyed by display_id.
     */
    private fun notifyNewJobs(newJobIds: Set<Long>) {
        // If user is not logged in, we do not send notifications
        if (PrefsHelper(context).userId < 0) return

        // Reload updated/inserted jobs
        val jobDao = Daos.get(Job::class.java)
        // The in and eq conditions are joined with and(), so only non-prototype rows among the new
        // IDs come back.
        val jobs = jobDao.queryBuilder()
                .where()
                .`in`("_id", newJobIds)
                .and()
                .eq("is_prototype", false)
                .query()

        // If two jobs share a display_id, the later one replaces the earlier in the map.
        val jobsMap = jobs.associate { it.display_id to JobNotification(it) }
        Notifier.notifyUnseenJobs(jobsMap, context)
    }

    companion object {
        /**
         * Log tag used for every message in this class.
         */
        private const val TAG = "JobFetcher"
    }
}
