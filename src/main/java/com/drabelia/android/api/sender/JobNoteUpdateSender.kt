/*
 * Sends one queued note create, edit or delete for a job, then copies the server's note list onto
 * the locally stored job. The response status is not checked: whatever body comes back is
 * converted to a Job. If the request or the conversion throws, nothing after it runs, so the
 * update stays queued.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.R
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Job
import com.drabelia.android.model.JobNoteUpdate
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

class JobNoteUpdateSender(private val context: Context) : UpdateSender<JobNoteUpdate> {

    override fun send(update: JobNoteUpdate) {
        val prefs = PrefsHelper(context)
        val job = VworkServiceInstance.getConvertedBody(
                VworkServiceInstance.get().putJobUpdate(update.jobId,
                                               JsonWrapper.doubleWrapInList("job", "notes_attributes", update), prefs.accessToken),
                Job::class.java) as Job
        // A job that is no longer stored locally is skipped without error.
        Daos.get(Job::class.java).queryForId(update.jobId)?.let { localJob ->
            localJob.notes = job.notes
            Daos.get(Job::class.java).update(localJob)
        }
        // create sync activity entry
        Daos.get(JobNoteUpdate::class.java).let {
            // A missing remote_id is logged as a created note even if _destroy is set. A null
            // _destroy counts as false, so that update is logged as updated.
            val activityEntry = if (update.remote_id == null) {
                SyncActivityEntry(1, true, context.getString(R.string.sync_activity_note_created), null, null)
            } else if (update._destroy == true) {
                SyncActivityEntry(0, true, context.getString(R.string.sync_activity_note_deleted), null, null)
            } else {
                SyncActivityEntry(1, true, context.getString(R.string.sync_activity_note_updated), null, null)
            }
            Daos.get(SyncActivityEntry::class.java).create(activityEntry)
            // The queued note update is deleted only after the local job (if still stored) and the
            // activity entry have been written.
            it.delete(update)
        }
    }

}
