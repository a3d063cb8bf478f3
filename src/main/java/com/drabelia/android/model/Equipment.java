package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.EquipmentDaoImpl;

/**
 * A piece of equipment listed on a job.
 */
@DatabaseTable(tableName = "equipments", daoClass = EquipmentDaoImpl.class)
public class Equipment {
    public static final String COLUMN_JOB_ID = "job_id";

    @Expose
    @DatabaseField(id = true)
    public long id;

    /**
     * The customer's own identifier, shown instead of id when present.
     */
    @Expose
    @SerializedName("third_party_id")
    @DatabaseField
    public String thirdPartyId;

    @Expose
    @DatabaseField
    public String name;

    @Expose
    @DatabaseField
    public String notes;

    @DatabaseField(foreign = true, canBeNull = true)
    public Job job;

    public Equipment() {
        // for ORMLite
    }

    /**
     * Copies every field of source and links the copy to job.
     */
    public void setPropertiesFrom(Equipment source, Job job) {
        this.id = source.id;
        this.thirdPartyId = source.thirdPartyId;
        this.name = source.name;
        this.notes = source.notes;
        this.job = job;
    }

    @Override
    public String toString() {
        return String.format("[Equipment %d %s]", id, name);
    }
}
