/*
 * Uploads each queued new job to the server, then deletes it and its child rows from the local
 * queue. send re-reads the whole NewJob table in passes until a pass finds none, so jobs queued
 * during the run are sent too. Before the post, the stored photo for each image custom field is
 * uploaded as an attachment, and the returned ID goes into the job body. A 404 or 422 drops the
 * job. A 5xx ends the run with the rest still queued. Any other RetrofitError escapes send.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.NewCustomField
import com.drabelia.android.model.NewCustomer
import com.drabelia.android.model.NewHazard
import com.drabelia.android.model.NewHazardField
import com.drabelia.android.model.NewJob
import com.drabelia.android.model.NewStep
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.ui.events.JobsCreatedEvent
import com.drabelia.android.util.CustomFieldFileManager
import com.drabelia.android.util.VWLog
import retrofit.RetrofitError
import retrofit.mime.TypedFile
import java.io.File

class JobCreateSender(context: Context, event: SyncEvents) : BaseSender(context, event) {

    override fun send(progressStart: Float, progressStep: Float) {
        val prefs = prefs
        // With create-job sync turned off, nothing is sent and no event is posted.
        if (prefs.isCreateJobSyncDisabled) return

        val fileManager = CustomFieldFileManager()
        // Counts every job removed from the queue, dropped ones included, and is reported through
        // JobsCreatedEvent.
        var jobsCreated = 0

        do {
            val newJobs = Daos.get(NewJob::class.java).queryForAll()
            VWLog.i(TAG, "New jobs: ${newJobs.size}")
            for (newJob in newJobs) {
                var dropped = false
                // The try covers the attachment uploads as well as the job post, so a 404 or 422
                // from an upload also drops the whole job.
                try {
                    newJob.steps_attributes.forEach { it.setLocationAttributes(it.location) }
                    newJob.custom_fields_attributes.filter { it.type == "image" }.forEach { field ->
                        // create the file for the request
                        val uploadDirectory = File(fileManager.getUploadDirectory(), field.attachmentIdentifier)
                        val largeFile = File(uploadDirectory, "large.jpg")
                        // Without a large.jpg in the field's upload folder, the field goes out
                        // with whatever attachment_id it already holds.
                        if (largeFile.exists()) {
                            // upload the file and set the ID
                            val attachmentResponse = VworkServiceInstance.get().postAttachment(
                                    TypedFile("image/jpeg", largeFile), prefs.accessToken)

                            attachmentResponse?.id?.let { attachmentId ->
                                if (attachmentId != 0L) {
                                    field.attachment_id = attachmentId
                                }
                            }
                        }
                    }
                    newJob.customer_attributes?.populateNestedFieldsForJson()

                    VworkServiceInstance.get().postNewJob(newJob.postBody, prefs.accessToken)
                } catch (ex: RetrofitError) {
                    SyncLogger.logFailure(context, R.string.create_job_will_be_created)
                    // A 5xx stops the whole run. This job and all later ones stay queued;
                    // JobsCreatedEvent is posted first for jobs that left the queue earlier.
                    if (HttpUtil.is5XX(ex)) {
                        if (jobsCreated > 0) {
                            App.bus().post(JobsCreatedEvent(jobsCreated))
                        }
                        return
                    } else if (!HttpUtil.is404or422(ex)) {
                        // Any error other than a 5xx, 404 or 422 leaves this job queued and skips
                        // JobsCreatedEvent for jobs already removed.
                        throw ex
                    }
                    dropped = true
                }

                // Reached after a successful post or after a 404/422. Child rows are deleted
                // before the job itself, and hazard fields before their hazard.
                newJob.steps_attributes.forEach { Daos.get(NewStep::class.java).delete(it) }
                newJob.custom_fields_attributes.forEach { Daos.get(NewCustomField::class.java).delete(it) }
                newJob.hazards_attributes.forEach { hazard ->
                    hazard.fieldsAttributes.forEach { Daos.get(NewHazardField::class.java).delete(it) }
                    Daos.get(NewHazard::class.java).delete(hazard)
                }
                newJob.customer_attributes?.let { Daos.get(NewCustomer::class.java).delete(it) }
                Daos.get(NewJob::class.java).delete(newJob)
                jobsCreated++
                if (!dropped) {
                    SyncLogger.logSuccess(context, R.string.sync_activity_created_job)
                }
            }
        } while (newJobs.isNotEmpty())
        // Posted once, after a pass finds the queue empty.
        if (jobsCreated > 0) {
            App.bus().post(JobsCreatedEvent(jobsCreated))
        }
    }


}
