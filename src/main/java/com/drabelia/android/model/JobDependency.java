package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.JobDependencyDaoImpl;

/**
 * Another job that the owning job depends on. An incomplete dependency blocks the job (see
 * Job.hasUnmetDependencies).
 */
@DatabaseTable(tableName = "job_dependencies", daoClass = JobDependencyDaoImpl.class)
public class JobDependency {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOB_ID = "job_id";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long id;

    @DatabaseField(foreign = true, canBeNull = true)
    public Job job;

    @Expose
    @DatabaseField
    public boolean is_complete;

    public JobDependency() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return String.format("[JobDependency %s complete=%b]", id, is_complete);
    }
}
