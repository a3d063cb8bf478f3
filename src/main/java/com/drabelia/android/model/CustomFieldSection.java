/*
 * A titled, hideable group of custom fields, stored in custom_field_sections and optionally tied
 * to a job, keyed by a supplied, non-generated id.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.CustomFieldSectionDaoImpl;

@DatabaseTable(tableName = "custom_field_sections", daoClass = CustomFieldSectionDaoImpl.class)
public class CustomFieldSection {
	@DatabaseField(canBeNull = true, foreign = true)
	public Job job;

	@Expose
	@DatabaseField
	public String title;

	@Expose
	@DatabaseField
	public boolean hidden = false;

	@Expose
	@DatabaseField(id = true)
	public Long id;
	
	/**
	 * Never null: a missing title comes back as "".
	 */
	public String getTitle() {
		return this.title != null ? this.title : "";
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String toString() {
		// A null id prints as "null" through %d rather than throwing.
		return String.format("[CustomFieldSection: id=%d title=%s hidden=%b]", id, title, hidden);
	}
}
