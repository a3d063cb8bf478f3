/*
 * Holds one package within a Packaging, stored in packaging_lines, with its quantity, type,
 * weight, dimensions and an eager list of dangerous goods. Getters replace a null number with 0.0
 * and a null type with an empty string.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.PackagingLineDaoImpl;

import java.util.Collection;

@DatabaseTable(daoClass = PackagingLineDaoImpl.class, tableName = "packaging_lines")
public class PackagingLine {

    // Parent object, database only, ignored on serialization
    @DatabaseField(canBeNull = true, foreign = true)
    public Packaging packaging;

    /**
     * id = true makes this the primary key taken from the data itself rather than generated,
     * unlike Packaging.id.
     */
    @Expose
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @DatabaseField
    public Double quantity;

    @Expose
    @DatabaseField
    public String package_type;

    @Expose
    @DatabaseField
    public Double weight;

    @Expose
    @DatabaseField
    public Double length;

    @Expose
    @DatabaseField
    public Double width;

    @Expose
    @DatabaseField
    public Double height;

    @Expose
    @ForeignCollectionField(eager = true)
    public Collection<DangerousGood> dangerous_goods;

    public Double getQuantity() {
        return quantity != null ? quantity : 0.0;
    }

    public String getPackageType() {
        return package_type != null ? package_type : "";
    }

    public Double getWeight() {
        return weight != null ? weight : 0.0;
    }

    public Double getLength() {
        return length != null ? length : 0.0;
    }

    public Double getWidth() {
        return width != null ? width : 0.0;
    }

    public Double getHeight() {
        return height != null ? height : 0.0;
    }

    /**
     * Multiplies the null-safe dimensions, so any missing one gives 0.0. For example, 2 × 3 × null
     * gives 0.0, while 2 × 3 × 4 gives 24.0.
     */
    public Double getVolume() {
        return getLength() * getWidth() * getHeight();
    }

    public int getDangerousGoodsCount() {
        return (dangerous_goods != null) ? dangerous_goods.size() : 0;
    }

    /**
     * True when the list exists and has at least one entry.
     */
    public boolean hasDangerousGoods() {
        return getDangerousGoodsCount() > 0;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so missing values print as "null" rather than 0.0.
        return String.format("[PackagingLine: type=%s qty=%s weight=%s dimensions=%sx%sx%s dangerous_goods=%d]",
                package_type, quantity, weight, length, width, height, getDangerousGoodsCount());
    }
}
