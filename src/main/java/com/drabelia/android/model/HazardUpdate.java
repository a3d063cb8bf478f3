/*
 * Builds and stores the pending change set for one hazard of a job. build compares a user-edited
 * Hazard with the last copy from the server and keeps only the description, fields and custom
 * fields that differ, with each child update pointing back to this parent. deleteFor instead makes
 * an update flagged _destroy. write then saves the parent row before its field and custom field
 * rows, and Gson sends the children as fields_attributes and custom_fields_attributes.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.HazardCustomFieldUpdateDao;
import com.drabelia.android.db.dao.HazardFieldUpdateDao;
import com.drabelia.android.db.dao.HazardUpdateDao;
import com.drabelia.android.db.dao.HazardUpdateDaoImpl;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(tableName = "hazard_updates", daoClass = HazardUpdateDaoImpl.class)
public class HazardUpdate extends AbstractUpdate {
    private static final String TAG = "HazardUpdate";

    @Expose
    @DatabaseField(canBeNull = false)
    public String uuid;

    @DatabaseField
    public Long jobId;

    @Expose
    @SerializedName("id")
    @DatabaseField
    public Long hazardId;

    @Expose
    @DatabaseField
    public String description;

    /**
     * Loaded eagerly with the parent and filled only with changed fields. It is null when the new
     * hazard had no field list.
     */
    @Expose
    @SerializedName("fields_attributes")
    @ForeignCollectionField(eager = true)
    public Collection<HazardFieldUpdate> fields;

    @Expose
    @SerializedName("custom_fields_attributes")
    @ForeignCollectionField(eager = true)
    public Collection<HazardCustomFieldUpdate> customFields;

    @Expose
    @SerializedName("_destroy")
    @DatabaseField
    public Boolean destroy;

    /**
     * Create an update by checking the fields of the given new Hazard and prevHazardFromTheServer that have changed. If nothing has
     * changed, return null.
     *
     * @param newHazard Hazard object with user's changes applied
     * @param prevHazardFromTheServer        The previous representation of this Hazard that came from the server
     * @return Update object or null
     */
    public static HazardUpdate build(Hazard newHazard, Long jobId,
                                     Hazard prevHazardFromTheServer)  {
        HazardUpdate hazardUpdate = new HazardUpdate();
        hazardUpdate.jobId = jobId;
        hazardUpdate.hazardId = newHazard._id;
        hazardUpdate.uuid = newHazard.uuid;
        // With no server copy the description is always sent, even if null. Otherwise it is set
        // only when the text differs, so an unchanged description stays null and does not count as
        // a change.
        if (prevHazardFromTheServer == null ||
                !StringUtils.equals(prevHazardFromTheServer.description, newHazard.description)) {
            hazardUpdate.description = newHazard.description;
        }

        if (newHazard.fields != null) {
            hazardUpdate.fields = new ArrayList<>();
            for (HazardField newField : newHazard.fields) {
                // If the field was not in the previous hazard, an empty string is logged as the old value
                HazardField prevField = null;
                // Fields are matched by uuid, and a field with no match counts as new and is
                // always added.
                if (prevHazardFromTheServer != null) {
                    for (HazardField hazardField : prevHazardFromTheServer.fields) {
                        if (StringUtils.equals(hazardField.uuid, newField.uuid)) {
                            prevField = hazardField;
                            break;
                        }
                    }
                }
                // Example: server value "no" and new value "yes" on the same uuid gives one
                // HazardFieldUpdate. Equal values, including both null, add nothing.
                if (prevField == null || !StringUtils.equals(prevField.value, newField.value)) {
                    String oldValue = prevField == null ? "" : prevField.value;

                    VWLog.i(TAG, "Found change in field %s (%s -> %s)", newField, oldValue,
                            newField.value);
                    HazardFieldUpdate fieldUpdate = HazardFieldUpdate.build(newField);
                    fieldUpdate.hazard = hazardUpdate;
                    hazardUpdate.fields.add(fieldUpdate);
                }
            }
        }

        if (newHazard.customFields != null) {
            hazardUpdate.customFields = new ArrayList<>();

            for (CustomField newCustomField : newHazard.customFields) {
                // If the field was not in the previous hazard, an empty string is logged as the old value
                CustomField prevCustomField = null;
                if (prevHazardFromTheServer != null) {
                    // Custom fields are matched by their server id instead. A server copy with a
                    // null id never matches, so the new field is treated as added.
                    for (CustomField prevField : prevHazardFromTheServer.customFields) {
                        if (prevField.id != null && prevField.id.equals(newCustomField.id)) {
                            prevCustomField = prevField;
                            break;
                        }
                    }
                }
                boolean valueChanged = null == prevCustomField
                        || !StringUtils.equals(prevCustomField.value, newCustomField.value);
                // A missing attachment id on either side counts as an image change, so a custom
                // field with no attachment is added even when its value is unchanged. Only equal
                // values together with two equal non-null attachment ids skip it.
                boolean imageChanged = null == prevCustomField
                        || prevCustomField.attachment_id == null
                        || newCustomField.attachment_id == null
                        || !prevCustomField.attachment_id.equals(newCustomField.attachment_id);
                if (valueChanged || imageChanged) {
                    String oldValue = prevCustomField == null ? "" : prevCustomField.value;
                    VWLog.i(TAG, "Found change in field %s (%s -> %s)", newCustomField, oldValue,
                            newCustomField.value);
                    HazardCustomFieldUpdate customFieldUpdate = HazardCustomFieldUpdate.build(newCustomField);
                    customFieldUpdate.hazard = hazardUpdate;
                    hazardUpdate.customFields.add(customFieldUpdate);
                }
            }
        }

        // if nothing was set, return null
        if (hazardUpdate.description != null ||
                (hazardUpdate.fields != null && hazardUpdate.fields.size() > 0) ||
                (hazardUpdate.customFields != null && hazardUpdate.customFields.size() > 0)) {
            // The empty lists created above do not count. Only a set description or at least one
            // child update makes the update worth keeping.
            return hazardUpdate;
        } else {
            return null;
        }
    }

    /**
     * Saves the parent first, so the hazard link each child holds refers to a stored row, then
     * saves each child with createOrUpdate. An SQLException from any step stops the rest and
     * leaves the rows already written in place.
     */
    public void write() throws SQLException {
        HazardUpdateDao hazardUpdateDao = (HazardUpdateDao) Daos
                .getStringId(HazardUpdate.class);
        hazardUpdateDao.createOrUpdate(this);

        if (fields != null) {
            HazardFieldUpdateDao fieldDao = (HazardFieldUpdateDao) Daos
                    .getStringId(HazardFieldUpdate.class);
            for (HazardFieldUpdate field : fields) {
                fieldDao.createOrUpdate(field);
            }
        }

        if (customFields != null) {
            HazardCustomFieldUpdateDao customFieldDao = (HazardCustomFieldUpdateDao) Daos
                    .getStringId(HazardCustomFieldUpdate.class);
            for (HazardCustomFieldUpdate customField : customFields) {
                customFieldDao.createOrUpdate(customField);
            }
        }
    }

    /**
     * Returns null when the server copy has no _id; otherwise the update carries only uuid, ids
     * and the destroy flag. The hazard's job must be set, since its _id is read.
     */
    public static HazardUpdate deleteFor(Hazard prevHazardFromTheServer) {
        if (prevHazardFromTheServer._id == null) return null;

        HazardUpdate update = new HazardUpdate();
        update.destroy = true;
        update.uuid = prevHazardFromTheServer.uuid;
        update.hazardId = prevHazardFromTheServer._id;
        update.jobId = prevHazardFromTheServer.job._id;

        return update;
    }

    @Override
    public String toString() {
        return "";
    }
}
