package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.CustomFieldConditionDaoImpl;

/**
 * Conditional logic of a job: the section section_id is shown while the custom field
 * custom_field_id holds value.
 */
@DatabaseTable(tableName = "custom_field_conditions", daoClass = CustomFieldConditionDaoImpl.class)
public class CustomFieldCondition {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOB_ID = "job_id";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long id;

    @DatabaseField(foreign = true, canBeNull = true)
    public Job job;

    /**
     * Id of the controlling custom field, as text (compared with CustomField.id.toString()).
     */
    @Expose
    @DatabaseField
    public String custom_field_id;

    /**
     * Id of the section this condition shows.
     */
    @Expose
    @DatabaseField
    public String section_id;

    /**
     * Value of the controlling field that shows the section.
     */
    @Expose
    @DatabaseField
    public String value;

    public CustomFieldCondition() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return String.format("[CustomFieldCondition %s: field %s = %s shows section %s]", id,
                custom_field_id, value, section_id);
    }
}
