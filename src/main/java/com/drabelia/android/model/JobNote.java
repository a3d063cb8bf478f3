/*
 * Holds a note attached to a job. It is stored in the job_notes table through OrmLite, read and
 * written as JSON through Gson's exposed fields, and passed between Android components as a
 * Parcelable. New notes come from create(), which stamps the creation time and a random UUID; the
 * UUID, not the numeric id, is the table's primary key. The job reference is stored as a foreign
 * key but is never written to the parcel, so a note rebuilt from a parcel has job null.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.JobNoteDaoImpl;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "job_notes", daoClass = JobNoteDaoImpl.class)
public class JobNote implements Parcelable {

    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_CREATED_AT = "created_at";

    /**
     * Stored and exposed to JSON but not the table key; a note built by create() leaves it at 0.
     */
    @DatabaseField
    @Expose
    public long id;

    @DatabaseField(id = true)
    @Expose
    public String uuid;

    @Expose
    @DatabaseField
    public String body;

    @Expose
    @SerializedName(value = "created_at")
    @DatabaseField(columnName = COLUMN_CREATED_AT, dataType= DataType.DATE_LONG)
    public Date createdAt;

    @Expose
    @SerializedName(value = "created_by_user_id")
    @DatabaseField
    public long createdByUserId;

    @DatabaseField(foreign = true)
    public Job job;

    public JobNote() {

    }

    /**
     * Sets only the creation time and uuid; body, creator and job stay unset until the caller
     * fills them.
     */
    public static JobNote create() {
        JobNote obj = new JobNote();
        obj.createdAt = new Date();
        obj.uuid = UUID.randomUUID().toString();
        return obj;
    }

    public static JobNote create(long userId) {
        JobNote obj = create();
        obj.createdByUserId = userId;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.body);
        // A null date is written as -1, which the parcel constructor turns back into null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeLong(this.createdByUserId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected JobNote(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.body = in.readString();
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.createdByUserId = in.readLong();
    }

    public static final Creator<JobNote> CREATOR = new Creator<JobNote>() {
        @Override
        public JobNote createFromParcel(Parcel source) {
            return new JobNote(source);
        }

        @Override
        public JobNote[] newArray(int size) {
            return new JobNote[size];
        }
    };
}
