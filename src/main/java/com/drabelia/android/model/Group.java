package com.drabelia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.GroupDaoImpl;
import com.drabelia.android.util.Parcels;

import java.util.ArrayList;

/**
 * A group of workers. Jobs and templates may be limited to groups; user_ids lists the members.
 * Arrives with the user session.
 */
@DatabaseTable(tableName = "worker_groups", daoClass = GroupDaoImpl.class)
public class Group implements Parcelable {
    public static final String COLUMN_ID = "id";

    /**
     * Id and name of the placeholder entry that stands for "no group". The spinner adapter compares
     * the name text, so it stays fixed.
     */
    public static final long NO_GROUP_ID = -1L;
    public static final String NO_GROUP_NAME = "No group";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long id;

    @Expose
    @DatabaseField
    public String name;

    /**
     * Stored as one serialized value, so members cannot be queried by column.
     */
    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> user_ids;

    public Group() {
        // for ORMLite
    }

    /**
     * The placeholder listed first in group pickers.
     */
    public static Group noGroup(Context context) {
        Group group = new Group();
        group.id = NO_GROUP_ID;
        group.name = NO_GROUP_NAME;
        group.user_ids = new ArrayList<>();
        return group;
    }

    /**
     * Groups are equal when their ids are, so a group loaded from the database is found in a list
     * built earlier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        Group other = (Group) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }

    protected Group(Parcel in) {
        this.id = Parcels.readLong(in);
        this.name = Parcels.readString(in);
        this.user_ids = Parcels.readLongArrayList(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeString(name, dest);
        Parcels.writeLongList(user_ids, dest);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
