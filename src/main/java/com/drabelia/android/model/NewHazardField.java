/*
 * Holds one field of a device-created hazard, stored under its NewHazard and passed along inside
 * the hazard's parcel. Both factories copy label, value, type and order into a new field with a
 * new random uuid and the given parent hazard; they differ only in the source type. The parcel
 * holds uuid, label, value, type and order but not the parent link, which NewHazard's parcel
 * constructor sets again.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.util.Parcels;

import java.util.UUID;

/**
 * One field of a NewHazard, sent inside the hazard's fields_attributes (the same shape as a
 * HazardFieldUpdate, without a server id).
 */
@DatabaseTable(tableName = "new_hazard_fields")
public class NewHazardField implements Parcelable {
    /**
     * NewHazard's foreign collection names this column as its order column, so renaming it must be
     * matched there.
     */
    public static final String COLUMN_ORDER = "order";

    @Expose
    @DatabaseField(id = true)
    public String uuid;

    /**
     * Must be set before the field is saved. Not in the parcel; NewHazard's parcel constructor
     * sets it.
     */
    @DatabaseField(foreign = true)
    public NewHazard hazard;

    @Expose
    @DatabaseField
    public String label;

    @Expose
    @DatabaseField
    public String value;

    @Expose
    @SerializedName("field_type")
    @DatabaseField
    public String type;

    /**
     * The sort key for the fields within a hazard; both factories copy it unchanged from their
     * source.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_ORDER)
    public long order;

    public NewHazardField() {
        // for ORMLite
    }

    /**
     * Turns a field of a server hazard into a new local field, with a fresh uuid so it never
     * clashes with the source.
     */
    public static NewHazardField fromHazardField(HazardField field, NewHazard hazard) {
        NewHazardField newField = new NewHazardField();
        newField.uuid = UUID.randomUUID().toString();
        newField.hazard = hazard;
        newField.label = field.label;
        newField.value = field.value;
        newField.type = field.type;
        newField.order = field.order;
        return newField;
    }

    /**
     * Copies a local field for a copied hazard; the new uuid keeps both rows in the table as
     * separate primary keys.
     */
    public static NewHazardField fromNewHazardField(NewHazardField field, NewHazard hazard) {
        NewHazardField newField = new NewHazardField();
        newField.uuid = UUID.randomUUID().toString();
        newField.hazard = hazard;
        newField.label = field.label;
        newField.value = field.value;
        newField.type = field.type;
        newField.order = field.order;
        return newField;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)=%s", label, type, value);
    }

    /**
     * Must read in the same order writeToParcel writes; hazard stays null here until NewHazard's
     * parcel constructor sets it.
     */
    protected NewHazardField(Parcel in) {
        this.uuid = Parcels.readString(in);
        this.label = Parcels.readString(in);
        this.value = Parcels.readString(in);
        this.type = Parcels.readString(in);
        this.order = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeString(uuid, dest);
        Parcels.writeString(label, dest);
        Parcels.writeString(value, dest);
        Parcels.writeString(type, dest);
        // Written as a long to match the readLong in the parcel constructor.
        dest.writeLong(order);
    }

    public static final Parcelable.Creator<NewHazardField> CREATOR = new Parcelable.Creator<NewHazardField>() {
        @Override
        public NewHazardField createFromParcel(Parcel source) {
            return new NewHazardField(source);
        }

        @Override
        public NewHazardField[] newArray(int size) {
            return new NewHazardField[size];
        }
    };
}
