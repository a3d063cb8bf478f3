package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

import java.util.Date;

/**
 * Pending change to a job's own fields (its schedule, or the hazard acknowledgement), sent as
 * {"job": update} to the job's URL. Only the fields that are set are sent.
 */
@DatabaseTable(tableName = "job_updates")
public class JobUpdate extends AbstractUpdate {

    /**
     * Server id of the job; part of the URL, not of the body.
     */
    @DatabaseField
    public Long remote_id;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date cell_point_date;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date planned_start_at;

    /**
     * Seconds.
     */
    @Expose
    @DatabaseField(canBeNull = true)
    public Long planned_duration;

    /**
     * Null when the acknowledgement is not part of this update.
     */
    @Expose
    @DatabaseField(canBeNull = true)
    public Boolean has_acknowledged_hazards;

    public JobUpdate() {
    }

    public JobUpdate(Job job) {
        this.remote_id = job._id;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, cell_point_date=%s, planned_start_at=%s, "
                        + "planned_duration=%s, has_acknowledged_hazards=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                remote_id,
                ISO8601Serializer.iso8601Date(cell_point_date),
                ISO8601Serializer.iso8601Date(planned_start_at),
                planned_duration,
                has_acknowledged_hazards);
    }
}
