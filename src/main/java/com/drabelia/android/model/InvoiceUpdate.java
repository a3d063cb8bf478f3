package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Pending change to a job's invoice: the description and/or tax rate, plus the line item changes
 * (LineItemUpdate rows) that point at it. Sent as {"invoice": update}.
 */
@DatabaseTable(tableName = "invoice_updates")
public class InvoiceUpdate extends AbstractUpdate {
    private static final String TAG = "InvoiceUpdate";

    @DatabaseField
    public Long job_id;

    /**
     * Server id of the invoice.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(canBeNull = true)
    public Long remote_id;

    /**
     * Null when the description is not part of this update.
     */
    @Expose
    @DatabaseField(canBeNull = true)
    public String description;

    /**
     * Null when the tax rate is not part of this update.
     */
    @Expose
    @DatabaseField(canBeNull = true)
    public Double tax_rate;

    @Expose
    @ForeignCollectionField(eager = true)
    public Collection<LineItemUpdate> line_items_attributes;

    public InvoiceUpdate() {
    }

    /**
     * An update of the invoice of job jobId carrying the invoice's current description and/or tax
     * rate. Line item changes are added afterwards as LineItemUpdate rows pointing at it.
     */
    public static InvoiceUpdate from(Invoice invoice, long jobId, boolean withDescription,
                                     boolean withTaxRate) {
        InvoiceUpdate update = new InvoiceUpdate();
        update.job_id = jobId;
        update.remote_id = invoice.remoteId;
        if (withDescription) {
            update.description = invoice.description;
        }
        if (withTaxRate) {
            update.tax_rate = invoice.tax_rate;
        }
        update.line_items_attributes = new ArrayList<>();
        return update;
    }

    /**
     * The request body: {"invoice": {id, description?, tax_rate?, line_items_attributes: [...]}}.
     */
    public Map getUpdateBody() {
        return JsonWrapper.wrap("invoice", this);
    }

    /**
     * Deletes the line item updates of this update; run before the update itself is deleted.
     * Failures are logged only.
     */
    public void cleanup() {
        if (line_items_attributes == null) {
            return;
        }
        try {
            Daos.get(LineItemUpdate.class).delete(new ArrayList<>(line_items_attributes));
        } catch (SQLException e) {
            VWLog.e(TAG, "Failed to delete line item updates of " + this, e);
        }
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, invoice_id=%s, description=%s, tax_rate=%s, line_items=%d",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                job_id,
                remote_id,
                description,
                tax_rate,
                line_items_attributes == null ? 0 : line_items_attributes.size());
    }
}
