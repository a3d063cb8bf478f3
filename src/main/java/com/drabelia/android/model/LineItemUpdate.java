/*
 * Records a pending change to an invoice line item as a row in line_item_updates, queued under an
 * InvoiceUpdate and serialized as JSON. from() snapshots a LineItem into an update and reuses an
 * earlier update row for the same local id if one exists. delete() builds a removal marked with
 * _destroy. Neither method saves its result, so the caller must persist it.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.LineItemUpdateDaoImpl;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "line_item_updates", daoClass = LineItemUpdateDaoImpl.class)
public class LineItemUpdate extends AbstractUpdate {

    /**
     * The LineItem's local generated id. from() uses it to find an earlier update for the same
     * item, and it is not exposed to JSON.
     */
    @DatabaseField
    public long local_id;

    @DatabaseField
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
    public Double unit_cost;

    @Expose
    @DatabaseField
    public Boolean faf_record;

    @Expose
    @DatabaseField
    public Boolean faf_enabled;

    @Expose
    @DatabaseField
    public String notes;

    /**
     * Null for an edit and true for a deletion.
     */
    @Expose
    @DatabaseField
    public Boolean _destroy = null;

    @DatabaseField(foreign = true)
    public InvoiceUpdate invoice;

    @Override
    public String toString() {
        // When remote_id is null, as for a new item, %d prints the text "null".
        return String.format("%s [%s]: id=%d",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                remote_id);
    }

    public static LineItemUpdate from(LineItem li, InvoiceUpdate invoiceUpdate) throws SQLException {
        // Looks up by local_id so that repeated edits to one item reuse the same row instead of
        // adding another; only the first match is used.
        List dbEntities = Daos.get(LineItemUpdate.class).queryForEq("local_id",
                li.id);
        LineItemUpdate liUpdate;
        if (!dbEntities.isEmpty()) {
            liUpdate = (LineItemUpdate) dbEntities.get(0);
        } else {
            liUpdate = new LineItemUpdate();
        }
        // Clearing the flag turns a deletion already queued for this item back into an edit.
        liUpdate._destroy = null;
        liUpdate.local_id = li.id;
        liUpdate.remote_id = li.remote_id;
        liUpdate.code = li.code;
        liUpdate.description = li.description;
        liUpdate.requested_quantity = li.requested_quantity;
        liUpdate.actual_quantity = li.actual_quantity;
        liUpdate.unit_cost = li.unit_cost;
        liUpdate.faf_record = li.faf_record;
        liUpdate.faf_enabled = li.faf_enabled;
        liUpdate.notes = li.notes;
        liUpdate.invoice = invoiceUpdate;
        return liUpdate;
    }

    /**
     * Takes only a remote id, so local_id stays 0 and no existing row is looked up; each call
     * yields a new update.
     */
    public static LineItemUpdate delete(Long id, InvoiceUpdate invoiceUpdate) {
        LineItemUpdate update = new LineItemUpdate();
        update.remote_id = id;
        update._destroy = true;
        update.invoice = invoiceUpdate;
        return update;
    }

    /**
     * Copies the same fields as from(), but does no lookup and keeps the current invoice link.
     */
    public void updateFrom(LineItem li) {
        this._destroy = null;
        this.local_id = li.id;
        this.remote_id = li.remote_id;
        this.code = li.code;
        this.description = li.description;
        this.requested_quantity = li.requested_quantity;
        this.actual_quantity = li.actual_quantity;
        this.unit_cost = li.unit_cost;
        this.faf_record = li.faf_record;
        this.faf_enabled = li.faf_enabled;
        this.notes = li.notes;
    }
}
