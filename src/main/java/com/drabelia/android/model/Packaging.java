/*
 * Holds a Job's packaging details in the packaging table, with eager child lists of product lines
 * and packaging lines. Its getters return 0.0 or an empty string in place of null values.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.PackagingDaoImpl;

import java.util.Collection;

@DatabaseTable(daoClass = PackagingDaoImpl.class, tableName = "packaging")
public class Packaging {
    // Parent object, database only, ignored on serialization
    @DatabaseField(canBeNull = true, foreign = true)
    public Job job;

    @DatabaseField(generatedId = true)
    public Long id;

    @Expose
    @DatabaseField
    public Double shipping_cost;

    @Expose
    @DatabaseField
    public Double gst;

    @Expose
    @DatabaseField
    public Double total;

    @Expose
    @DatabaseField
    public String description;

    /**
     * Both lists load with the packaging row, and the count getters treat a null list as empty.
     */
    @Expose
    @ForeignCollectionField(eager = true)
    public Collection<ProductLine> product_lines;

    @Expose
    @ForeignCollectionField(eager = true)
    public Collection<PackagingLine> packaging_lines;

    public Double getShippingCost() {
        return shipping_cost != null ? shipping_cost : 0.0;
    }

    public Double getGst() {
        return gst != null ? gst : 0.0;
    }

    public Double getTotal() {
        return total != null ? total : 0.0;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public int getProductLinesCount() {
        return (product_lines != null) ? product_lines.size() : 0;
    }

    public int getPackagingLinesCount() {
        return (packaging_lines != null) ? packaging_lines.size() : 0;
    }

    @Override
    public String toString() {
        // Prints the raw description and total, so a missing value shows as "null". The counts
        // come from the null-safe getters.
        return String.format("[Packaging: description=%s total=%s product_lines=%d packaging_lines=%d]",
                description, total, getProductLinesCount(), getPackagingLinesCount());
    }
}
