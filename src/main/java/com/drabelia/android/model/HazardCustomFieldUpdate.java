/*
 * Holds one changed custom field of a hazard as a stored pending update row that Gson can also
 * serialize. build copies a CustomField's id, label, type, value, order and multi-value data, and
 * the owning HazardUpdate then sets the hazard link. The custom field's own id is sent to the
 * server as "id".
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardCustomFieldUpdateDaoImpl;

import java.util.ArrayList;

@DatabaseTable(tableName = "hazard_custom_field_updates", daoClass = HazardCustomFieldUpdateDaoImpl.class)
public class HazardCustomFieldUpdate extends AbstractUpdate {
    @Expose
    @SerializedName("id")
    @DatabaseField
    public Long hazardCustomFieldId;

    @Expose
    @SerializedName("field_type")
    @DatabaseField
    public String type;

    @Expose
    @DatabaseField
    public String label;

    @Expose
    @DatabaseField
    public long order;

    @Expose
    @DatabaseField
    public String value;

    @Expose
    @DatabaseField
    public boolean has_multiple_values;

    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> multiple_values;

    /**
     * Not exposed to Gson. It links the row to its parent HazardUpdate in the database, and the
     * caller sets it after build, since build does not.
     */
    @DatabaseField(foreign = true)
    public HazardUpdate hazard;

    public static HazardCustomFieldUpdate build(CustomField customField) {
        HazardCustomFieldUpdate update = new HazardCustomFieldUpdate();
        update.hazardCustomFieldId = customField.id;
        update.label = customField.label;
        update.type = customField.type;
        update.value = customField.value;
        update.order = customField.order;
        update.has_multiple_values = customField.has_multiple_values;
        // Assigns the same list object, so later changes to the CustomField's list show in this
        // update too.
        update.multiple_values = customField.multiple_values;
        return update;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: cf_id=%d, label=%s, value=%s",
                getClass().getSimpleName(),
                getUpdateTime(),
                hazardCustomFieldId,
                label,
                value
        );
    }
}
