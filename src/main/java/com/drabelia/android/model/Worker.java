package com.drabelia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.WorkerDaoImpl;
import com.drabelia.android.util.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A mobile worker of the account that jobs can be assigned to. Arrives with the user session.
 * Not to be confused with androidx.work.Worker.
 */
@DatabaseTable(tableName = "workers", daoClass = WorkerDaoImpl.class)
public class Worker implements Parcelable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";

    /**
     * Id and name of the placeholder entry that stands for "nobody". The spinner adapters compare
     * the name text, so it stays fixed.
     */
    public static final long NO_WORKER_ID = -1L;
    public static final String NO_WORKER_NAME = "No worker";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long id;

    @Expose
    @DatabaseField(columnName = COLUMN_NAME)
    public String name;

    /**
     * The worker's tags (skills), each with its validity period.
     */
    @Expose
    @ForeignCollectionField(eager = true)
    public Collection<WorkerTagging> tags;

    public Worker() {
        // for ORMLite
    }

    /**
     * The placeholder listed first in worker pickers; choosing it leaves a job unassigned.
     */
    public static Worker noWorker(Context context) {
        Worker worker = new Worker();
        worker.id = NO_WORKER_ID;
        worker.name = NO_WORKER_NAME;
        worker.tags = new ArrayList<>();
        return worker;
    }

    @Override
    public String toString() {
        return name;
    }

    protected Worker(Parcel in) {
        this.id = Parcels.readLong(in);
        this.name = Parcels.readString(in);
        List<WorkerTagging> taggings = Parcels.readTypedList(in, WorkerTagging.CREATOR);
        if (taggings != null) {
            for (WorkerTagging tagging : taggings) {
                tagging.worker = this;
            }
        }
        this.tags = taggings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeString(name, dest);
        Parcels.writeTypedList(tags == null ? null : new ArrayList<>(tags), dest);
    }

    public static final Creator<Worker> CREATOR = new Creator<Worker>() {
        @Override
        public Worker createFromParcel(Parcel source) {
            return new Worker(source);
        }

        @Override
        public Worker[] newArray(int size) {
            return new Worker[size];
        }
    };
}
