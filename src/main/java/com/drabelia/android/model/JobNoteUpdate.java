package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

/**
 * A note created, edited or deleted on the device, sent as one element of the job's
 * notes_attributes. remote_id is null for a new note; _destroy marks a deletion.
 */
@DatabaseTable(tableName = "job_note_updates")
public class JobNoteUpdate extends AbstractUpdate {

    @DatabaseField
    public Long jobId;

    @Expose
    @SerializedName("id")
    @DatabaseField(canBeNull = true)
    public Long remote_id;

    @Expose
    @DatabaseField
    public String uuid;

    @Expose
    @DatabaseField
    public String body;

    @Expose
    @DatabaseField(canBeNull = true)
    public Boolean _destroy;

    public JobNoteUpdate() {
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, note_id=%s, uuid=%s, destroy=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                jobId,
                remote_id,
                uuid,
                _destroy);
    }
}
