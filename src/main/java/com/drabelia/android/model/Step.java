/*
 * Models one step of a job, with its position, optional coordinates, address and completion time,
 * for the steps table and JSON; steps sort by their order value and can be matched against a
 * search term by name.
 */
package com.drabelia.android.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.StepDaoImpl;

import java.util.Date;

@DatabaseTable(tableName = "steps", daoClass = StepDaoImpl.class)
public class Step implements Comparable<Step> {
	
	public static final String TAG = "vwork.Step";
	
	@SerializedName("id")
	@Expose
	@DatabaseField(id=true)
	public long remote_id;
	
	public static final String COLUMN_REMOTE_ID = "remote_id";
	
	@Expose
	@DatabaseField
	public String name;
	
	@Expose
	@DatabaseField
	public int order;
		
	@Expose
	@DatabaseField
	public Double latitude;
	
	@Expose
	@DatabaseField
	public Double longitude;
	
	@Expose
	@DatabaseField
	public String formatted_address;
	
	@Expose
	@DatabaseField
	public Date completed_at;
	
	/**
	 * The column name constant is declared further down; the annotation can use it because it is a
	 * compile-time constant.
	 */
	@Expose
	@SerializedName("hazards_confirmation")
	@DatabaseField(columnName=COLUMN_HAZARDS_CONFIRMATION)
	public boolean hazardsConfirmation;
	
	/**
	 * Required, since a step row cannot be saved without its job; StepCompletion reads this job's
	 * id.
	 */
	@DatabaseField(foreign = true, canBeNull=false)
	public Job job;	
	
	public static final String COLUMN_JOB_ID = "job_id";
	public static final String COLUMN_HAZARDS_CONFIRMATION = "hazards_confirmation";
	
	@Override
	public int compareTo(Step other) {
		// Sorts ascending by order: a step with order 3 compared with one of order 1 gives 2, so
		// it comes after.
		return order - other.order;
	}
	
	public long getCompletedAtLong() {
		// Returns -1 as a marker for a step with no completion time.
		return (completed_at == null) ? -1 : completed_at.getTime();
	}
	
	public LatLng getLatLng() {
		// Unboxes both coordinates, so it throws when either is null; check hasLocation first.
		return new LatLng(latitude, longitude);
	}
	
	public boolean isCompleted() {
		return completed_at != null;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean hasLocation() {
		return latitude != null && longitude != null;
	}
	
	/**
	 * Matches case-insensitively on name only; an empty term matches any step with a name, and a
	 * null term throws.
	 */
	public boolean matchesSearchTerm(String searchTerm) {
		searchTerm = searchTerm.toLowerCase();
		
		if (name != null && name.toLowerCase().contains(searchTerm)) {
			return true;
		}
		
		return false;
	}

}
