package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

import java.util.Date;

/**
 * A pause or unpause of a job by the worker, sent as one element of the job's "events".
 */
@DatabaseTable(tableName = "job_events")
public class JobEvent extends AbstractUpdate {
    public static final String TYPE_PAUSE = "pause";
    public static final String TYPE_UNPAUSE = "unpause";

    @DatabaseField
    public Long job_id;

    /**
     * TYPE_PAUSE or TYPE_UNPAUSE.
     */
    @Expose
    @DatabaseField
    public String type;

    /**
     * When the worker paused or unpaused, as the device saw it.
     */
    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date occurred_at;

    public JobEvent() {
    }

    public JobEvent(boolean pause, Job job) {
        this.job_id = job._id;
        this.type = pause ? TYPE_PAUSE : TYPE_UNPAUSE;
        this.occurred_at = new Date(update_time.getTime());
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, type=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                job_id,
                type);
    }
}
