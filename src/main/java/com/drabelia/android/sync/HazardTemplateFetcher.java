/*
 * Replaces the stored hazard templates with the server's list. fetch downloads every hazard and
 * marks it and its fields as prototypes. It then upserts the hazards, hazard fields and custom
 * fields while collecting their keys. Afterwards it deletes prototype rows whose key was absent
 * from the response: custom fields first, then hazards, then hazard fields. Rows with is_prototype
 * false are outside all three deletes.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.db.dao.HazardDao;
import com.drabelia.android.db.dao.HazardFieldDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.network.exception.UserLoggedOutException;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HazardTemplateFetcher extends BaseFetcher {

    public HazardTemplateFetcher(Context context, SyncEvents callbacks) {
        super(context, callbacks);
    }

    @Override
    public void fetch(float startProgress, float totalProgress) throws SQLException, UserLoggedOutException {

        VWLog.i(TAG, "Fetching hazard templates");

        List<Hazard> hazardList;
        try {
            Response response = VworkServiceInstance.get().getHazards(getPrefs().getAccessToken());
            hazardList = VworkServiceInstance.getConvertedBody(response, Hazard.hazardListTypeToken);
        } catch (RetrofitError ex) {
            // Only an HTTP 403 becomes UserLoggedOutException. Any other failure, network or HTTP,
            // returns with the stored templates unchanged.
            if (ex.getKind() == RetrofitError.Kind.HTTP) {
                Response response = ex.getResponse();
                if (response.getStatus() == 403) {
                    throw new UserLoggedOutException();
                }
            }
            return;
        }

        // These sets collect the keys present in this response. The deletes at the end keep only
        // rows whose key is in the matching set.
        Set<String> hazardUuidSet = new HashSet<>();
        Set<String> hazardFieldUuidSet = new HashSet<>();
        Set<String> customFieldIdSet = new HashSet<>();

        HazardDao hazardDao = Daos.getStringId(Hazard.class);
        HazardFieldDao hazardFieldDao = Daos.getStringId(HazardField.class);
        CustomFieldDao customFieldDao = Daos.get(CustomField.class);

        for (Hazard hazard : hazardList) {
            // Setting isPrototype is what the is_prototype filters in the deletes below depend on.
            hazard.isPrototype = true;
            hazard.job = null; // templates are not tied to a job
            hazardUuidSet.add(hazard.uuid);
            // createOrUpdate chooses insert or update by id, so a template already stored is
            // overwritten in place.
            hazardDao.createOrUpdate(hazard);

            for (HazardField field : hazard.fields) {
                field.isPrototype = true;
                field.hazard = hazard; // link the field back to its hazard
                hazardFieldUuidSet.add(field.uuid);
                hazardFieldDao.createOrUpdate(field);
            }

            // Custom fields are upserted; the delete below removes ones the server no longer lists.
            for (CustomField field : hazard.customFields) {
                field.hazard = hazard;
                // Custom fields are tracked by custom_field_id, while hazards and hazard fields
                // are tracked by uuid.
                customFieldIdSet.add(field.custom_field_id);
                Dao.CreateOrUpdateStatus result = customFieldDao.createOrUpdate(field);
                VWLog.i(TAG, "Saved Hazard %s CF %s with result created=%b, updated=%b, changed=%d", hazard.uuid, field.custom_field_id, result.isCreated(), result.isUpdated(), result.getNumLinesChanged());
            }
        }

        // Reads the first hazard back only to log it; nothing is changed.
        if (hazardList.size() > 0) {
            Hazard hazard = hazardDao.queryForId(hazardList.get(0).uuid);
            VWLog.i(TAG, "Retreived hazard: %s", hazard);
        }

        // Removes custom fields of prototype hazards whose id was not in this response. It runs
        // before the hazard delete, so those of a removed template go too.
        DeleteBuilder<CustomField, Long> deleteCustomFields = customFieldDao.deleteBuilder();
        QueryBuilder<Hazard, String> prototypeUuids = hazardDao.queryBuilder().selectColumns("uuid");
        // This subquery yields the uuid of every stored prototype hazard. It limits the delete to
        // custom fields owned by templates.
        prototypeUuids.where().eq("is_prototype", true);
        Where<CustomField, Long> where2 = deleteCustomFields.where();
        // Both conditions must hold: the id is absent from this response, and the owner is a
        // prototype hazard.
        where2.and(where2.notIn("custom_field_id", customFieldIdSet), where2.in("hazard_id", prototypeUuids));
        customFieldDao.delete(deleteCustomFields.prepare());

        // Deletes templates absent from the response. Hazards with is_prototype false are not
        // matched, so they survive.
        DeleteBuilder<Hazard, Long> deleteHazards = Daos.get(Hazard.class).deleteBuilder();
        Where<Hazard, Long> where = deleteHazards.where();
        where.and(where.notIn("uuid", hazardUuidSet), where.eq("is_prototype", true));
        Daos.getStringId(Hazard.class).delete(deleteHazards.prepare());

        DeleteBuilder<HazardField, Long> deleteHazardFields = Daos.get(HazardField.class).deleteBuilder();
        Where<HazardField, Long> where1 = deleteHazardFields.where();
        // Applies the same rule to hazard fields: delete prototype fields whose uuid was not in
        // this response.
        where1.and(where1.notIn("uuid", hazardFieldUuidSet), where1.eq("is_prototype", true));
        Daos.getStringId(HazardField.class).delete(deleteHazardFields.prepare());
    }
}
