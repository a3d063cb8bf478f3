/*
 * Downloads hazard templates and stores them, with their hazard fields and custom fields, as
 * prototype rows not tied to any job. The whole list is converted in one call, then each hazard
 * and its children are created or updated. Afterwards, prototypes the server no longer lists are
 * deleted: custom fields first, then hazards, then hazard fields, each matched against the ids
 * gathered while saving. A 403 becomes UserLoggedOutException, and any other Retrofit failure ends
 * the fetch without touching stored data.
 */
package com.drabelia.android.api.fetcher

import android.content.Context

import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.CustomFieldDao
import com.drabelia.android.db.dao.HazardDao
import com.drabelia.android.db.dao.HazardFieldDao
import com.drabelia.android.model.CustomField
import com.drabelia.android.model.Hazard
import com.drabelia.android.model.HazardField
import com.drabelia.android.network.exception.UserLoggedOutException
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog

import retrofit.RetrofitError

class HazardTemplateFetcher(ctx: Context, event: SyncEvents) : BaseFetcher(ctx, event) {
    override fun fetch(progressStart: Float, progressStep: Float) {
        val prefs = prefs

        val hazards: List<Hazard>
        try {
            hazards = VworkServiceInstance.getConvertedBody(VworkServiceInstance.get().getHazards(prefs.accessToken), Hazard.hazardListTypeToken) as List<Hazard>
        } catch (e: RetrofitError) {
            if (e.getKind() == RetrofitError.Kind.HTTP && e.getResponse().getStatus() == 403) {
                // We got logged out
                throw UserLoggedOutException()
            }
            return
        }

        val hazardUuidsReceived = LinkedHashSet<String>()
        val hazardFieldUuidsReceived = LinkedHashSet<String>()
        val customFieldIdsReceived = LinkedHashSet<String>()

        val hazardDao = Daos.getStringId(Hazard::class.java) as HazardDao
        val hazardFieldDao = Daos.getStringId(HazardField::class.java) as HazardFieldDao
        val customFieldDao = Daos.get(CustomField::class.java) as CustomFieldDao
        for (hazard in hazards) {
            // The is_prototype flag set here is what the deletion queries below select on.
            hazard.isPrototype = true
            hazard.job = null

            hazardUuidsReceived.add(hazard.uuid)
            hazardDao.createOrUpdate(hazard)
            for (hazardField in hazard.fields) {
                hazardField.isPrototype = true
                // Each field is linked back to its template before saving, so its row refers to
                // that hazard.
                hazardField.hazard = hazard
                hazardFieldUuidsReceived.add(hazardField.uuid)
                hazardFieldDao.createOrUpdate(hazardField)
            }
            for (customField in hazard.customFields) {
                if (customField.custom_field_id == null) {
                    // A custom field without an ID cannot be stored
                    VWLog.e(TAG, "Skipping custom field with null ID in hazard ${hazard.uuid}")
                    continue
                }

                customField.hazard = hazard
                // A custom field id received under any template keeps stored rows with that id
                // under every prototype, because the delete below matches ids across all
                // prototypes.
                customFieldIdsReceived.add(customField.custom_field_id)
                val result = customFieldDao.createOrUpdate(customField)
                VWLog.i(TAG, "Saved Hazard ${hazard.uuid} CF ${customField.custom_field_id} with result created=${result.isCreated()}, updated=${result.isUpdated()}, changed=${result.getNumLinesChanged()}")
            }
        }

        if (!hazards.isEmpty()) {
            // Reads the first saved template back from the database and logs it.
            val hazard = hazardDao.queryForId(hazards[0].uuid)
            VWLog.i(TAG, "Retrieved hazard: " + hazard)
        }

        // Template custom fields the server no longer lists go first, while their templates are
        // still stored as prototypes, so those of a removed template go too.
        val deleteDelayedCustomFieldPrototypes = customFieldDao.deleteBuilder()
        // This subquery yields the uuid of every stored prototype and limits the custom field
        // delete to rows of prototype hazards.
        val prototypeUuids = hazardDao.queryBuilder().selectColumns("uuid")
        prototypeUuids.where().eq("is_prototype", true)
        val customFieldWhere = deleteDelayedCustomFieldPrototypes.where()
        customFieldWhere.and(customFieldWhere.notIn("custom_field_id", customFieldIdsReceived), customFieldWhere.`in`("hazard_id", prototypeUuids))
        customFieldDao.delete(deleteDelayedCustomFieldPrototypes.prepare())

        val deleteDelayedPrototypes = Daos.get(Hazard::class.java).deleteBuilder()
        // Only prototypes are removed here; hazards with is_prototype false are never matched.
        val where = deleteDelayedPrototypes.where()
        where.and(where.notIn("uuid", hazardUuidsReceived), where.eq("is_prototype", true))
        hazardDao.delete(deleteDelayedPrototypes.prepare())

        val deleteDelayedHazardFieldPrototypes = Daos.get(HazardField::class.java).deleteBuilder()
        val fieldWhere = deleteDelayedHazardFieldPrototypes.where()
        // Prototype hazard fields whose uuid was not in any received template are removed. Fields
        // of a deleted template are removed only if their uuids were not received.
        fieldWhere.and(fieldWhere.notIn("uuid", hazardFieldUuidsReceived), fieldWhere.eq("is_prototype", true))
        hazardFieldDao.delete(deleteDelayedHazardFieldPrototypes.prepare())
    }
}
