/*
 * Queues an image for a custom field as a stored update that points at a local file by path. The
 * constructors tie it to a job, a hazard, or both. shouldSend decides whether the queued image can
 * still go out, and cleanup deletes the file.
 */
package com.drabelia.android.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.db.dao.ImageCustomFieldUpdateDaoImpl;

import java.io.File;

import org.apache.commons.io.FileUtils;

@DatabaseTable(tableName = "cf_image_updates", daoClass = ImageCustomFieldUpdateDaoImpl.class)
public class ImageCustomFieldUpdate extends AbstractUpdate{

	@DatabaseField
	public Long job_id;
	@DatabaseField
	public Long cf_id;
	@DatabaseField
	public String hazard_uuid;
	@DatabaseField
	public String file_name;
	@DatabaseField
	public String mime_type;
	@DatabaseField
	public String label;

	public ImageCustomFieldUpdate() {}

	/**
	 * Reads the custom field's job, which must be set.
	 */
	public ImageCustomFieldUpdate(CustomField custom_field, String file_name, String mime_type) {
		this.job_id = custom_field.job._id;
		this.cf_id = custom_field.id;
		this.file_name = file_name;
		this.mime_type = mime_type;
		this.label = custom_field.label;
	}

	/**
	 * Sets hazard_uuid but not job_id, so shouldSend returns false for this update unless job_id
	 * is assigned later.
	 */
	public ImageCustomFieldUpdate(Hazard hazard, CustomField custom_field, String file_name, String mime_type) {
		this.hazard_uuid = hazard.uuid;
		this.cf_id = custom_field.id;
		this.file_name = file_name;
		this.mime_type = mime_type;
		this.label = custom_field.label;
	}

	public ImageCustomFieldUpdate(long cf_id, long job_id, String hazard_uuid, String file_name,
									 String mime_type, String label) {
		this.job_id = job_id;
		this.cf_id = cf_id;
		this.hazard_uuid = hazard_uuid;
		this.file_name = file_name;
		this.mime_type = mime_type;
		this.label = label;
	}

	/**
	 * Deletes the file without throwing when it is missing or cannot be removed.
	 */
	public void cleanup(Context ctx) {
		if(file_name != null) {
			FileUtils.deleteQuietly(new File(file_name));
		}
	}

	/**
	 * Returns false with no job_id, or when file_name points at a file that no longer exists; a
	 * null file_name passes.
	 */
	public boolean shouldSend() {
		if( job_id == null ) return false;
		if( file_name != null && !new File(file_name).exists()) return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("%s [%s]: job_id=%d, cf_id=%d",
				getClass().getSimpleName(),
				ISO8601Serializer.iso8601Date(getUpdateTime()),
				job_id,
				cf_id);

	}
}
