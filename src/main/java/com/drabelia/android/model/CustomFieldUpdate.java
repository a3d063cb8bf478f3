/*
 * Records one edit to a custom field: it is stored in cf_updates and later sent as the body built
 * by getUpdateBody. Each instance is a snapshot of a CustomField, and CustomField.persistUpdate
 * keeps one row per job_id and cf_id by reusing an existing row's key. Only the exposed fields go
 * through Gson, so job_id and hazard stay local.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.CustomFieldUpdateDaoImpl;
import com.drabelia.android.model.wrapper.JsonWrapper;

import java.util.ArrayList;
import java.util.Map;

@DatabaseTable(tableName = "cf_updates", daoClass = CustomFieldUpdateDaoImpl.class)
public class CustomFieldUpdate extends AbstractUpdate {

	public static final String TAG = "vwork.CustomFieldUpdate";

	public CustomFieldUpdate() {
		
		// required for OrmLite
		
	}
	
	@Override
	public String toString() {
		return String.format("%s [%s]: job_id=%d, cf_id=%d", 
                this.getClass().getSimpleName(), getUpdateTime(), job_id, cf_id);
	}
	
	/**
	 * The job id comes from the field's job, or else from its hazard's job; with neither, job_id
	 * stays null. A null value is stored as "". A non-null formatted_address replaces value, so
	 * location edits send the address. multiple_values is the same list object as the field's, not
	 * a copy.
	 */
	public CustomFieldUpdate(CustomField cf) {
        if (cf.job != null) {
            this.job_id = cf.job._id;
        } else if (cf.hazard != null) {
            this.job_id = cf.hazard.job._id;
        }
        this.cf_id = cf.id;
		this.label = cf.label;
		this.value = (cf.value == null) ? "" : cf.value;
		this.multiple_values = cf.multiple_values;
		this.has_multiple_values = cf.has_multiple_values;
        this.lat = cf.lat;
        this.lng = cf.lng;
        if (cf.formatted_address != null) {
            this.formatted_address = cf.formatted_address;
            this.value = cf.formatted_address;
        }
	}
	
	/**
	 * Passes this update to JsonWrapper under the custom_fields_attributes list key, nested inside
	 * a job key.
	 */
	public Map getUpdateBody() {
		return JsonWrapper.wrap("job", 
				JsonWrapper.wrapInList("custom_fields_attributes", this));
	}

	@DatabaseField
	public Long job_id;
	
	/**
	 * Serialized as "id", so the request carries the custom field's own id; locally it is an
	 * ordinary column, not this table's key.
	 */
	@Expose
    @SerializedName("id")
	@DatabaseField
	public Long cf_id;

    @Expose
	@DatabaseField
	public String label;
	
	@Expose
	@DatabaseField
	public String value;
	
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<String> multiple_values;

	@Expose
	@DatabaseField
	public boolean has_multiple_values;

    @Expose
    @DatabaseField(canBeNull = true)
    public Double lat;

    @Expose
    @DatabaseField(canBeNull = true)
    public Double lng;

    @Expose
    @DatabaseField(canBeNull = true)
    public String formatted_address;

    @DatabaseField(canBeNull = true, foreign = true)
    public HazardUpdate hazard;
}
