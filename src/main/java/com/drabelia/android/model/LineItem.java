/*
 * Models one priced line on an invoice. It is stored in line_items through OrmLite, exchanged as
 * JSON through Gson, and passed between screens as a Parcelable. Each row has a local generated id
 * and, once the server knows it, a remote_id that Gson reads and writes as "id". There are two
 * kinds of sameness: equals matches by local or remote id, while equalsWithRemote matches a local
 * item against a server item by remote id or, failing that, by code, description and price. New
 * items come from fromPricebook, and updateFieldsFrom copies server values onto an existing row.
 */
package com.drabelia.android.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.LineItemDaoImpl;
import com.drabelia.android.ui.jobdetail.JobInvoiceFragment;

import java.util.Objects;

@DatabaseTable(tableName = "line_items", daoClass = LineItemDaoImpl.class)
public class LineItem implements Parcelable {

    public static final String WORKER_PERMISSION_READ_ONLY = "read_only";
    public static final String WORKER_PERMISSION_EDIT_ALL = "edit_all";
    public static final String WORKER_PERMISSION_EDIT_ACTUAL_QUANTITY = "edit_actual_quantity";

    public static final String COLUMN_REMOTE_ID = "remote_id";

    /**
     * transient keeps this local key out of Gson's input and output; the server's id lives in
     * remote_id instead.
     */
    @DatabaseField(generatedId = true)
    public transient long id;

    /**
     * Null until the server has assigned an id.
     */
    @DatabaseField(canBeNull = true)
    @Expose
    @SerializedName(value = "id")
    public Long remote_id;

    @Expose
    @DatabaseField
    public String code;

    @Expose
    @DatabaseField
    public String description;

    @Expose
    @DatabaseField
    public Double requested_quantity;

    @Expose
    @DatabaseField
    public Double actual_quantity;

    @Expose
    @DatabaseField
    public double unit_cost;

    @Expose
    @DatabaseField
    public Boolean faf_record;

    @Expose
    @DatabaseField
    public Boolean faf_enabled;

    /**
     * Holds one of the WORKER_PERMISSION_ values; fromPricebook chooses between edit_all and
     * edit_actual_quantity.
     */
    @DatabaseField(canBeNull = true)
    @Expose
    public String worker_permissions;

    @Expose
    @DatabaseField
    public String notes;

    @Expose
    @DatabaseField
    public boolean duration_line_item = false;

    @Expose
    @DatabaseField
    public boolean distance_line_item = false;

    @DatabaseField(foreign = true)
    public Invoice invoice;

    public LineItem() {
    }

    /**
     * Multiplies unit_cost by the chosen quantity. A missing requested quantity prices the line at
     * 0, but a missing actual quantity yields null, so callers that sum actual prices must handle
     * null. Example: unit_cost 12.5 and requested_quantity 2.0 give 25.0.
     */
    public Double getLinePrice(boolean usingRequested) {
        if (usingRequested) {
            return requested_quantity != null ?
                    (unit_cost * requested_quantity) : 0;
        } else { //actual
            return actual_quantity != null ?
                    (unit_cost * actual_quantity) : null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LineItem)) {
            return false;
        }
        LineItem that = (LineItem)obj;
        // Both local ids must be non-zero, so an unsaved item (id 0) is never equal to any item,
        // including itself. Past that check, a shared local id or an equal non-null remote_id is
        // enough.
        return that.id != 0 && this.id != 0 &&
                ((that.id == this.id) || (that.remote_id != null && that.remote_id.equals(this.remote_id)));
    }

    /**
     * Only this item's fields choose the branch. If it has a remote_id, only remote ids are
     * compared. Without one, a non-empty code or an empty description means code is compared, plus
     * description when there is one. With only a description, unit_cost, actual_quantity and
     * description must all match. Example: a local item with code null, description "Labor", cost
     * 40 and actual 2 matches a server item with those same three values, whatever its code.
     */
    public boolean equalsWithRemote(LineItem that) {
        boolean hasDescription = description != null && !description.isEmpty();
        boolean hasRemoteId = this.remote_id != null;
        if (hasRemoteId) {
            return this.remote_id.equals(that.remote_id);
        } else {
            boolean hasCode = code != null && !code.isEmpty();
            if (hasCode || !hasDescription) {
                // This branch is reached only when code is non-empty, so calling equals on
                // this.code cannot hit null here.
                if (hasDescription) {
                    return this.code.equals(that.code) &&
                            this.description.equals(that.description);
                }
                return Objects.equals(this.code, that.code);
            } else {
                return unit_cost == that.unit_cost &&
                        Objects.equals(actual_quantity, that.actual_quantity) &&
                        this.description.equals(that.description);
            }
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The two faf flags are read only on
     * Android 10 (Q) and later, matching the writer, so on older versions they come back null
     * after a round trip.
     */
    private LineItem(Parcel in) {
        this.id = in.readLong();
        this.remote_id = (Long)in.readValue(Long.class.getClassLoader());
        this.code = in.readString();
        this.description = in.readString();
        this.requested_quantity = (Double)in.readValue(Double.class.getClassLoader());
        this.actual_quantity = (Double)in.readValue(Double.class.getClassLoader());
        this.unit_cost = in.readDouble();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.faf_record = in.readBoolean();
            this.faf_enabled = in.readBoolean();
        }
        this.worker_permissions = in.readString();
        this.notes = in.readString();
        // Booleans travel as ints, with 1 meaning true.
        this.duration_line_item = in.readInt() == 1;
        this.distance_line_item = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeValue(this.remote_id);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeValue(this.requested_quantity);
        dest.writeValue(this.actual_quantity);
        dest.writeDouble(this.unit_cost);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // always written, since the reader always reads both flags
            dest.writeBoolean(Boolean.TRUE.equals(this.faf_record));
            dest.writeBoolean(Boolean.TRUE.equals(this.faf_enabled));
        }
        dest.writeString(this.worker_permissions);
        dest.writeString(this.notes);
        dest.writeInt(duration_line_item ? 1 : 0);
        dest.writeInt(distance_line_item ? 1 : 0);
    }

    public static Creator<LineItem> CREATOR = new Creator<LineItem>() {
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    /**
     * Copies every field that comes from the server, including remote_id, but leaves the local id
     * and invoice link alone, so the row keeps its key and owner.
     */
    public void updateFieldsFrom(LineItem li) {
        this.code = li.code;
        this.description = li.description;
        this.actual_quantity = li.actual_quantity;
        this.requested_quantity = li.requested_quantity;
        this.unit_cost = li.unit_cost;
        this.faf_record = li.faf_record;
        this.faf_enabled = li.faf_enabled;
        this.worker_permissions = li.worker_permissions;
        this.notes = li.notes;
        this.duration_line_item = li.duration_line_item;
        this.distance_line_item = li.distance_line_item;
        this.remote_id = li.remote_id;
    }

    /**
     * Builds an unsaved item with both quantities set to 1.0 and faf_record false; remote_id stays
     * null. Only PricebookMode.BOTH grants edit_all, and every other mode limits workers to
     * editing the actual quantity.
     */
    public static LineItem fromPricebook(PricebookItem pi, JobInvoiceFragment.PricebookMode pricebookMode) {
        LineItem li = new LineItem();
        li.code = pi.code;
        li.description = pi.description;
        li.unit_cost = pi.price;
        li.requested_quantity = li.actual_quantity = 1.0;
        li.faf_record = false;
        li.faf_enabled = pi.faf_enabled;
        li.notes = null;
        li.duration_line_item = false;
        if (pricebookMode == JobInvoiceFragment.PricebookMode.BOTH) {
            li.worker_permissions = WORKER_PERMISSION_EDIT_ALL;
        } else {
            li.worker_permissions = WORKER_PERMISSION_EDIT_ACTUAL_QUANTITY;
        }
        return li;
    }
}
