package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One working period of a job, between a start (or unpause) and the next pause. ended_at is null
 * while the period is running.
 */
@DatabaseTable(tableName = "job_periods")
public class JobPeriod {
    public static final String COLUMN_JOB_ID = "job_id";

    @Expose
    @DatabaseField(id = true)
    public Long id;

    @DatabaseField(foreign = true, canBeNull = true)
    public Job job;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date started_at;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date ended_at;

    public JobPeriod() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return String.format("[JobPeriod %s: %s - %s]", id, started_at, ended_at);
    }
}
