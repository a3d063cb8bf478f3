/*
 * Holds a hazard either as a template or as a job's own record, with its hazard fields and custom
 * fields stored as child rows that point back at it. realize() turns a template into a new hazard
 * ready for editing, and isComplete() decides whether its values are filled in. Parcelling writes
 * and reads the same seven values in the same order. The reader then links every child back to the
 * rebuilt hazard, because the parcel does not carry that link.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardDaoImpl;
import com.drabelia.android.util.Parcels;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * A hazard recorded on a job, or a hazard template (isPrototype, no job) from hazards.json that
 * new hazards are made from. Keyed by uuid, so a hazard made on the device can be stored before
 * the server has given it an id (_id stays null until then).
 */
@DatabaseTable(tableName = "hazards", daoClass = HazardDaoImpl.class)
public class Hazard implements Parcelable {
    /**
     * The annotations below use these names, so queries that name columns should use these
     * constants to match them.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IS_PROTOTYPE = "is_prototype";
    public static final String COLUMN_JOB_ID = "job_id";

    /**
     * Gson type for a list of hazards, as hazards.json returns.
     */
    public static Type hazardListTypeToken = new TypeToken<List<Hazard>>() {
    }.getType();

    /**
     * The JSON name is "id". The column may be null because a hazard made on the device has no
     * server id until the server gives it one.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = COLUMN_ID, canBeNull = true)
    public Long _id;

    /**
     * This is the primary key. realize() makes a new random value, so a copy never shares its
     * template's row.
     */
    @Expose
    @DatabaseField(id = true, columnName = COLUMN_UUID)
    public String uuid;

    @Expose
    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    public String description;

    @DatabaseField(columnName = COLUMN_IS_PROTOTYPE)
    public boolean isPrototype;

    /**
     * Null for templates.
     */
    @DatabaseField(foreign = true, canBeNull = true, columnName = COLUMN_JOB_ID)
    public Job job;

    @Expose
    @SerializedName("created_by_user_id")
    @DatabaseField(canBeNull = true)
    public Long createdByUserId;

    /**
     * The fields load eagerly with the hazard and come back ordered by the HazardField order
     * column.
     */
    @Expose
    @SerializedName("fields")
    @ForeignCollectionField(eager = true, orderColumnName = HazardField.COLUMN_FIELD_ORDER)
    public Collection<HazardField> fields;

    /**
     * These are also eager, ordered by the column named "order".
     */
    @Expose
    @SerializedName("custom_fields")
    @ForeignCollectionField(eager = true, orderColumnName = "order")
    public Collection<CustomField> customFields;

    public Hazard() {
        // for ORMLite
    }

    /**
     * Makes a new, editable hazard from this template: a new uuid, no server id and no job, with
     * copies of the template's fields. The custom field copies keep the template field ids, which
     * the server uses to tell which template field each value belongs to.
     */
    public Hazard realize() {
        Hazard hazard = new Hazard();
        // A fresh uuid gives the copy its own primary key, so storing it never overwrites the
        // template row.
        hazard.uuid = UUID.randomUUID().toString();
        hazard._id = null;
        hazard.isPrototype = false;
        hazard.description = description;
        // The creator is left unset on the copy rather than taken from the template.
        hazard.createdByUserId = null;

        // This is always a new, non-null list, even when the template has no fields, so code that
        // iterates the copy needs no null check.
        hazard.fields = new ArrayList<>();
        if (fields != null) {
            for (HazardField templateField : fields) {
                HazardField field = HazardField.create();
                // Unlike the custom fields below, the id of each copied hazard field is cleared.
                field.id = null;
                field.label = templateField.label;
                field.type = templateField.type;
                field.value = templateField.value;
                // The list is copied, so editing the new field's choices leaves the template's
                // list untouched.
                field.pick_list_items = templateField.pick_list_items == null
                        ? null : new ArrayList<>(templateField.pick_list_items);
                field.order = templateField.order;
                field.isPrototype = false;
                // The link back to the parent fills the child row's foreign key when the field is
                // stored.
                field.hazard = hazard;
                hazard.fields.add(field);
            }
        }

        hazard.customFields = new ArrayList<>();
        if (customFields != null) {
            for (CustomField templateField : customFields) {
                CustomField field = CustomField.create();
                // The template's id is kept on purpose, as described above.
                field.id = templateField.id;
                field.custom_field_id = templateField.custom_field_id;
                field.type = templateField.type;
                field.label = templateField.label;
                field.required = templateField.required;
                field.read_only = templateField.read_only;
                field.hidden = templateField.hidden;
                field.value = templateField.value;
                // Both value lists are copied for the same reason as the pick list items of the
                // hazard fields.
                field.multiple_values = templateField.multiple_values == null
                        ? null : new ArrayList<>(templateField.multiple_values);
                field.has_multiple_values = templateField.has_multiple_values;
                field.pick_list_id = templateField.pick_list_id;
                field.pick_list_items = templateField.pick_list_items == null
                        ? null : new ArrayList<>(templateField.pick_list_items);
                field.order = templateField.order;
                field.section_id = templateField.section_id;
                field.attachment_type = templateField.attachment_type;
                // The link back to the new hazard fills the foreign key of the custom field row.
                field.hazard = hazard;
                hazard.customFields.add(field);
            }
        }
        return hazard;
    }

    /**
     * Complete when the hazard has a description, every hazard field has a value and every
     * visible required custom field is filled in.
     */
    public boolean isComplete() {
        // A description made only of spaces counts as missing.
        if (description == null || description.trim().isEmpty()) {
            return false;
        }
        if (fields != null) {
            for (HazardField field : fields) {
                // Every hazard field needs a non-blank value; these fields have no required flag
                // that would exempt one.
                if (field.value == null || field.value.trim().isEmpty()) {
                    return false;
                }
            }
        }
        if (customFields != null) {
            for (CustomField field : customFields) {
                // A hidden field never blocks completion, even when it is required. For a visible
                // required field, the field's own completed() decides.
                if (field.required && !field.hidden && !field.completed()) {
                    return false;
                }
            }
        }
        // Null collections count as having no fields. For example, a hazard with the description
        // "Wet floor" and null fields and customFields is complete.
        return true;
    }

    @Override
    public String toString() {
        // A null collection is shown as a count of 0, so toString never fails on a hazard that has
        // not loaded its fields.
        return String.format("[Hazard %s (%s) prototype=%b: %s fields=%d custom_fields=%d]", uuid, _id,
                isPrototype, description, fields == null ? 0 : fields.size(),
                customFields == null ? 0 : customFields.size());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * job is not carried; the reader links the fields back to the new hazard.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in Hazard(Parcel) exactly, or every later value is read
        // into the wrong field.
        Parcels.writeLong(_id, dest);
        Parcels.writeString(uuid, dest);
        Parcels.writeString(description, dest);
        Parcels.writeBoolean(isPrototype, dest);
        Parcels.writeLong(createdByUserId, dest);
        // Each collection is turned into a list before writing. A null collection is written as
        // null, which the reader turns back into an empty list.
        Parcels.writeTypedList(fields == null ? null : new ArrayList<>(fields), dest);
        Parcels.writeTypedList(customFields == null ? null : new ArrayList<>(customFields), dest);
    }

    protected Hazard(Parcel in) {
        this._id = Parcels.readLong(in);
        this.uuid = Parcels.readString(in);
        this.description = Parcels.readString(in);
        this.isPrototype = Parcels.readBoolean(in);
        this.createdByUserId = Parcels.readLong(in);
        // After a round trip fields is never null, even if it was null when written.
        List<HazardField> readFields = Parcels.readTypedList(in, HazardField.CREATOR);
        this.fields = readFields == null ? new ArrayList<HazardField>() : readFields;
        // The parcel does not carry the link to the parent, so each field is pointed at this new
        // instance.
        for (HazardField field : this.fields) {
            field.hazard = this;
        }
        List<CustomField> readCustomFields = Parcels.readTypedList(in, CustomField.CREATOR);
        // The same null-to-empty rule applies here as for fields.
        this.customFields = readCustomFields == null ? new ArrayList<CustomField>() : readCustomFields;
        for (CustomField field : this.customFields) {
            field.hazard = this;
        }
    }

    /**
     * Android uses this creator to rebuild a Hazard, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Hazard> CREATOR = new Parcelable.Creator<Hazard>() {
        @Override
        public Hazard createFromParcel(Parcel source) {
            return new Hazard(source);
        }

        @Override
        public Hazard[] newArray(int size) {
            return new Hazard[size];
        }
    };
}
