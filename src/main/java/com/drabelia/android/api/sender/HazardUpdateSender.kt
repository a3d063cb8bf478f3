/*
 * Pushes one queued hazard update to the server through the job update endpoint, then lines up
 * local ids with the ones the server assigned. It reloads the update and, if the local hazard
 * already has a server id, copies that id and its field ids into the update before sending. For a
 * hazard that still has no id, it reads the returned job and writes the new ids into the hazards,
 * hazard_updates, hazard_fields and hazard_field_updates tables. The update and its field and
 * custom field rows are deleted only on a success status.
 */
package com.drabelia.android.api.sender

import android.content.Context

import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.CustomField
import com.drabelia.android.model.Hazard
import com.drabelia.android.model.HazardCustomFieldUpdate
import com.drabelia.android.model.HazardField
import com.drabelia.android.model.HazardFieldUpdate
import com.drabelia.android.model.HazardUpdate
import com.drabelia.android.model.Job
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper

class HazardUpdateSender(private val context: Context) : UpdateSender<HazardUpdate> {

    override fun send(update: HazardUpdate) {
        val prefs = PrefsHelper(context)
        // The row is reloaded from the database so the send works on the persisted state, not on
        // whatever the passed instance holds.
        Daos.get(HazardUpdate::class.java).refresh(update)

        // An empty field list becomes null, which skips the field loops below and the later delete
        // of field rows.
        if (update.fields != null && update.fields!!.isEmpty()) {
            update.fields = null
        }

        // If the locally stored hazard already has a server id, copy it and the
        // related field ids into the update.
        if (update.hazardId == null) {
            // Hazards are looked up by their uuid string. A missing hazard, or one whose _id is
            // still null, leaves hazardId null and sends the update without server ids.
            val hazard = Daos.getStringId(Hazard::class.java).queryForId(update.uuid)
            if (hazard != null) {
                val hazard_id = hazard._id
                if (hazard_id != null) {
                    // Setting hazardId here also skips the reconciliation after the request,
                    // because the server already knows this hazard.
                    update.hazardId = hazard_id

                    if (update.fields != null) {
                        for (field in update.fields!!) {
                            val hazardField = Daos.getStringId(HazardField::class.java).queryForId(field.uuid) as HazardField
                            field.hazardFieldId = hazardField.id
                        }
                    }

                    if (update.customFields != null) {
                        for (field in update.customFields!!) {
                            val customField = Daos.get(CustomField::class.java).queryForId(field.hazardCustomFieldId) as CustomField
                            field.hazardCustomFieldId = customField.id
                        }
                    }
                }
            }
        }

        // Because the job update endpoint is used, the response body is read back as a Job below.
        val response = VworkServiceInstance.get().putJobUpdate(update.jobId,
                JsonWrapper.doubleWrapInList("job", "hazards_attributes", update), prefs.accessToken)

        // Let's store the reference to this hazard in the database
        if (update.hazardId == null) {
            val job = VworkServiceInstance.getConvertedBody(response, Job::class.java) as? Job
            var hazardResponse: Hazard? = null
            if (job != null) {
                // Matching on uuid picks the hazard for this update out of all the hazards on the
                // job. If nothing matches, the local ids are left unchanged.
                hazardResponse = job.hazards?.filter { foundHazard -> foundHazard.uuid == update.uuid }?.firstOrNull()
            }
            if (hazardResponse != null) {
                // These raw UPDATEs, keyed by uuid, write the server id into the hazard row and
                // into every pending update for that hazard. Later sends of those updates then
                // take the hazardId branch above.
                Daos.getStringId(Hazard::class.java).executeRaw("UPDATE hazards SET _id = ? WHERE uuid = ?", hazardResponse._id.toString(), hazardResponse.uuid)
                Daos.get(HazardUpdate::class.java).executeRaw("UPDATE hazard_updates SET hazardId = ? WHERE uuid = ?", hazardResponse._id.toString(), hazardResponse.uuid)

                if (hazardResponse.fields != null) {
                    for (hazardField in hazardResponse.fields!!) {
                        // Field ids are written the same way into both the field rows and their
                        // pending updates, matched by each field's uuid.
                        Daos.getStringId(HazardField::class.java).executeRaw("UPDATE hazard_fields SET id = ? WHERE uuid = ?", hazardField.id.toString(), hazardField.uuid)
                        Daos.get(HazardFieldUpdate::class.java).executeRaw("UPDATE hazard_field_updates SET hazardFieldId = ? WHERE uuid = ?", hazardField.id.toString(), hazardField.uuid)
                    }
                }
            }
        }

        // The id reconciliation above runs whatever the status is; only the deletes depend on
        // success.
        if (HttpUtil.isSuccess(response.status)) {
            Daos.getStringId(HazardUpdate::class.java).delete(update)

            if (update.fields != null) {
                Daos.getStringId(HazardFieldUpdate::class.java).delete(update.fields!!)
            }

            if (update.customFields != null) {
                Daos.getStringId(HazardCustomFieldUpdate::class.java).delete(update.customFields!!)
            }

            SyncLogger.logSuccess(context, R.string.sync_activity_updated_hazard)
        } else {
            SyncLogger.logFailure(context, R.string.sync_activity_updated_hazard)
        }
    }

}
