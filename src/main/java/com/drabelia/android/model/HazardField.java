/*
 * Models one field of a hazard, stored locally by uuid and passed between Android components as a
 * Parcelable. The uuid is the primary key and create fills it with a random UUID, while the server
 * id is kept apart in id. Parcelling writes uuid, type, label, value, pick list items and order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardFieldDaoImpl;

import java.util.ArrayList;
import java.util.UUID;

@DatabaseTable(tableName = "hazard_fields", daoClass = HazardFieldDaoImpl.class)
public class HazardField implements Parcelable {

    /**
     * Server-side id. It may be null for a field made locally with create, which sets only uuid.
     */
    @Expose
    @DatabaseField
    public Long id;

    public static final String COLUMN_ID = "id";

    @DatabaseField(foreign = true)
    public Hazard hazard;

    @Expose
    @DatabaseField(id = true)
    public String uuid;

    public static final String COLUMN_UUID = "uuid";

    @Expose
    @DatabaseField
    public String label;

    @Expose
    @DatabaseField
    public String type;

    @Expose
    @DatabaseField
    public String value;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> pick_list_items;

    @Expose
    @DatabaseField
    public long order;

    /**
     * Kept only in the database: it is neither exposed to Gson nor written to a Parcel.
     */
    @DatabaseField(columnName = "is_prototype")
    public boolean isPrototype;

    public static final String COLUMN_IS_PROTOTYPE = "is_prototype";
    public static final String COLUMN_FIELD_ORDER = "order";

    // Types
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PICK_LIST = "pick_list";

    // Values for boolean hazard fields
    public static final String VALUE_BOOLEAN_TRUE = "true";
    public static final String VALUE_BOOLEAN_FALSE = "false";

    /**
     * A non-empty pick list wins over the stored type. With pick_list_items of ["Low","High"] and
     * type "text" this returns "pick_list"; with a null or empty list it returns type as stored,
     * which may be null.
     */
    public String getType() {
        if (pick_list_items != null && pick_list_items.size() > 0) {
            return TYPE_PICK_LIST;
        } else {
            return type;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public static HazardField create() {
        HazardField field = new HazardField();
        field.uuid = UUID.randomUUID().toString();
        return field;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)=%s", label, type, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id, hazard and isPrototype are not written, so a copy rebuilt from a Parcel has them at
     * their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.type);
        dest.writeString(this.label);
        dest.writeString(this.value);
        dest.writeStringList(this.pick_list_items);
        dest.writeLong(this.order);
    }

    public HazardField() {
    }

    /**
     * Reads must stay in the same order as writeToParcel writes.
     */
    protected HazardField(Parcel in) {
        this.uuid = in.readString();
        this.type = in.readString();
        this.label = in.readString();
        this.value = in.readString();
        this.pick_list_items = in.createStringArrayList();
        this.order = in.readLong();
    }

    public static final Creator<HazardField> CREATOR = new Creator<HazardField>() {
        @Override
        public HazardField createFromParcel(Parcel source) {
            return new HazardField(source);
        }

        @Override
        public HazardField[] newArray(int size) {
            return new HazardField[size];
        }
    };
}
