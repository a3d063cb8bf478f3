/*
 * Holds a hazard created on the device for a NewJob; ORMLite stores it with its fields as an eager
 * foreign collection, and it moves between screens as a Parcelable. fromHazard builds one from a
 * server Hazard and fromNewHazard copies an existing one. Both give the hazard and each of its
 * fields new random uuids, and link every field back to the new hazard. The parcel carries the
 * fields but neither back-reference, so the parcel constructor relinks the fields while the job
 * link is left for the NewJob side.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.util.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * A hazard of a job created on the device (NewJob), sent inside the job's hazards_attributes.
 */
@DatabaseTable(tableName = "new_hazards")
public class NewHazard implements Parcelable {
    public static final String COLUMN_ORDER = "order";

    /**
     * The primary key is a random UUID string set by the factories, not by the database.
     */
    @Expose
    @DatabaseField(id = true)
    public String uuid;

    @Expose
    @DatabaseField
    public String description;

    /**
     * The hazard's position in the job's hazard list, used for ordering.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_ORDER)
    public int order;

    /**
     * Must be set before the hazard is saved. Not in the parcel; NewJob's parcel constructor sets
     * it.
     */
    @DatabaseField(foreign = true)
    public NewJob job;

    /**
     * Eager, so the fields load with the hazard, sorted by NewHazardField's order column; sent
     * under the JSON name fields_attributes.
     */
    @Expose
    @SerializedName("fields_attributes")
    @ForeignCollectionField(eager = true, orderColumnName = NewHazardField.COLUMN_ORDER)
    public Collection<NewHazardField> fieldsAttributes;

    public NewHazard() {
        // for ORMLite
    }

    /**
     * A new hazard for job with the description and field values of the template job's hazard.
     * It takes the next place in the job's hazard list.
     */
    public static NewHazard fromHazard(Hazard hazard, NewJob job) {
        NewHazard newHazard = new NewHazard();
        newHazard.uuid = UUID.randomUUID().toString();
        newHazard.description = hazard.description;
        // Example: a job holding 2 hazards gives order 2, and a null list gives 0; the new hazard
        // is not added to the job's list here.
        newHazard.order = job.hazards_attributes == null ? 0 : job.hazards_attributes.size();
        newHazard.job = job;
        // Always a list, even when the template has no fields, so callers can iterate without a
        // null check.
        newHazard.fieldsAttributes = new ArrayList<>();
        if (hazard.fields != null) {
            for (HazardField field : hazard.fields) {
                // Each copied field gets its own uuid and points at newHazard, which it needs
                // before it can be saved.
                newHazard.fieldsAttributes.add(NewHazardField.fromHazardField(field, newHazard));
            }
        }
        return newHazard;
    }

    /**
     * A copy of another new hazard, with its own uuid, for job.
     */
    public static NewHazard fromNewHazard(NewHazard hazard, NewJob job) {
        NewHazard newHazard = new NewHazard();
        newHazard.uuid = UUID.randomUUID().toString();
        newHazard.description = hazard.description;
        // Keeps the source's position instead of recounting, unlike fromHazard.
        newHazard.order = hazard.order;
        newHazard.job = job;
        newHazard.fieldsAttributes = new ArrayList<>();
        if (hazard.fieldsAttributes != null) {
            for (NewHazardField field : hazard.fieldsAttributes) {
                newHazard.fieldsAttributes.add(NewHazardField.fromNewHazardField(field, newHazard));
            }
        }
        return newHazard;
    }

    @Override
    public String toString() {
        return String.format("[NewHazard %s: %s fields=%d]", uuid, description,
                fieldsAttributes == null ? 0 : fieldsAttributes.size());
    }

    /**
     * Reads in the same order writeToParcel writes: uuid, description, order, then fields.
     */
    protected NewHazard(Parcel in) {
        this.uuid = Parcels.readString(in);
        this.description = Parcels.readString(in);
        this.order = in.readInt();
        List<NewHazardField> fields = Parcels.readTypedList(in, NewHazardField.CREATOR);
        // A null list from the parcel becomes an empty list, matching the factories.
        this.fieldsAttributes = fields == null ? new ArrayList<NewHazardField>() : fields;
        // The field parcels omit their parent, so each field's hazard link is restored here; job
        // stays null until the caller sets it.
        for (NewHazardField field : this.fieldsAttributes) {
            field.hazard = this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeString(uuid, dest);
        Parcels.writeString(description, dest);
        dest.writeInt(order);
        // The collection, which may be ORMLite's foreign collection, is copied into an ArrayList
        // because the helper takes a List.
        Parcels.writeTypedList(fieldsAttributes == null ? null : new ArrayList<>(fieldsAttributes), dest);
    }

    public static final Parcelable.Creator<NewHazard> CREATOR = new Parcelable.Creator<NewHazard>() {
        @Override
        public NewHazard createFromParcel(Parcel source) {
            return new NewHazard(source);
        }

        @Override
        public NewHazard[] newArray(int size) {
            return new NewHazard[size];
        }
    };
}
