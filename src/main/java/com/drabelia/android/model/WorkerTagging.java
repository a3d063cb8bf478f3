/*
 * Records one tag held by a worker together with its validity window. ORMLite stores it in
 * worker_taggings with a foreign link back to the Worker, and it travels between components as a
 * Parcelable. isValidAt checks a moment against the window, with both ends inclusive. The parcel
 * carries id, tag_id and the two dates but not the worker link; Worker's parcel constructor sets
 * that link on each tagging it reads back.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.util.Parcels;

import java.util.Date;

/**
 * One tag held by a worker, valid from valid_from until valid_until. A missing date leaves that
 * side open, so a tagging without dates is always valid.
 */
@DatabaseTable(tableName = "worker_taggings")
public class WorkerTagging implements Parcelable {
    @Expose
    @DatabaseField(id = true)
    public Long id;

    /**
     * Foreign link to the owning worker. It is not written to the parcel, so a tagging read from a
     * parcel has it null until its owner sets it.
     */
    @DatabaseField(foreign = true)
    public Worker worker;

    @Expose
    @DatabaseField
    public Long tag_id;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date valid_from;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date valid_until;

    public WorkerTagging() {
        // for ORMLite
    }

    /**
     * True when the tagging covers the given moment. A null moment counts as now.
     */
    public boolean isValidAt(Date at) {
        Date when = at != null ? at : new Date();
        // Both bounds are inclusive. With valid_until at 12:00, a moment of exactly 12:00 is not
        // after it and counts as valid. A moment of 11:59 against a valid_from of 12:00 fails
        // here.
        if (valid_from != null && when.before(valid_from)) {
            return false;
        }
        return valid_until == null || !when.after(valid_until);
    }

    @Override
    public String toString() {
        return String.format("[WorkerTagging %s tag=%s %s..%s]", id, tag_id, valid_from, valid_until);
    }

    protected WorkerTagging(Parcel in) {
        // Reads in the same order writeToParcel writes: id, tag_id, valid_from, valid_until.
        // Changing the order on one side only would misread every later field.
        this.id = Parcels.readLong(in);
        this.tag_id = Parcels.readLong(in);
        this.valid_from = Parcels.readDate(in);
        this.valid_until = Parcels.readDate(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeLong(tag_id, dest);
        Parcels.writeDate(valid_from, dest);
        Parcels.writeDate(valid_until, dest);
    }

    public static final Creator<WorkerTagging> CREATOR = new Creator<WorkerTagging>() {
        @Override
        public WorkerTagging createFromParcel(Parcel source) {
            return new WorkerTagging(source);
        }

        @Override
        public WorkerTagging[] newArray(int size) {
            return new WorkerTagging[size];
        }
    };
}
