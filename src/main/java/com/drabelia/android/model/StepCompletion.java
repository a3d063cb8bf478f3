/*
 * Records a single complete or uncomplete action on a step as an update row, copying the step's
 * ids and location so it can be sent later.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.db.dao.StepCompletionDaoImpl;

import java.util.Date;

@DatabaseTable(tableName = "step_completions", daoClass = StepCompletionDaoImpl.class)
public class StepCompletion extends AbstractUpdate {
	
	/**
	 * Values stored in action to tell completing a step from reverting it.
	 */
	public static final int ACTION_COMPLETE = 0;
	public static final int ACTION_UNCOMPLETE = 1;
	
	/**
	 * Stored locally for lookup but not exposed in the JSON.
	 */
	@DatabaseField
	public long job_id;
	
	@Expose
	@DatabaseField
	public long step_id;
	
	@Expose
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date completed_at;
	
	@DatabaseField
	public int action;
	
	public StepCompletion() {
		
	}

	public StepCompletion(Step step, int action) {
		// update_time comes from AbstractUpdate and must already be set when this runs, so
		// completed_at is the moment of this update, while the step's own completion time goes to
		// mobile_effective_at below.
		this.completed_at = new Date(update_time.getTime());
		this.step_id = step.remote_id;
		// Requires the step's job to be loaded; a step without a job throws here.
		this.job_id = step.job._id;
		this.mobile_lat = step.latitude;
		this.mobile_lng = step.longitude;
		this.mobile_effective_at = step.completed_at;
		this.action = action;
		
		// Step completions don't stand down
		this.stand_down_date = null;
	}

	@Override
	public String toString() {
		// Renders both the update time and completed_at as ISO 8601 text.
		return String.format("%s [%s]: job_id=%d, step_id=%d, action=%d, completed_at=%s",
			this.getClass().getSimpleName(),
			ISO8601Serializer.iso8601Date(this.getUpdateTime()),
			job_id, step_id, action,
			ISO8601Serializer.iso8601Date(completed_at));	
	}

}
