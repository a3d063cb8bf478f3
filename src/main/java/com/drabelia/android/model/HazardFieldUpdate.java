/*
 * Records one changed hazard field as a pending update row with its own generated local id. build
 * copies the field's server id, label, type, value and order, and the owning HazardUpdate sets the
 * hazard link.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardFieldUpdateDaoImpl;

import java.util.UUID;

@DatabaseTable(tableName = "hazard_field_updates", daoClass = HazardFieldUpdateDaoImpl.class)
public class HazardFieldUpdate {
    @DatabaseField(generatedId = true)
    public long id;

    @Expose
    @DatabaseField(canBeNull = false)
    public String uuid;

    /**
     * The field's server id, sent as "id" and distinct from the local generated id above.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField
    public Long hazardFieldId;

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

    @DatabaseField(foreign = true)
    public HazardUpdate hazard;

    public static HazardFieldUpdate build(HazardField field) {
        HazardFieldUpdate update = new HazardFieldUpdate();
        update.hazardFieldId = field.id;
        update.label = field.label;
        update.type = field.type;
        update.uuid = field.uuid;
        // Keeps the field's uuid when it has one, so the update matches the field. A null or empty
        // uuid gets a fresh random UUID, since the column cannot be null.
        if (update.uuid == null || update.uuid.isEmpty()) update.uuid = UUID.randomUUID().toString();
        update.value = field.value;
        update.order = field.order;

        return update;
    }

    @Override
    public String toString() {
        return "";
    }

}
