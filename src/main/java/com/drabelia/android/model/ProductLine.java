/*
 * Holds one product line, with code, description, quantity, unit price and total, as a table row
 * and JSON object; the getters turn missing values into 0 or an empty string so callers need no
 * null checks.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.ProductLineDaoImpl;

@DatabaseTable(tableName = "product_lines", daoClass = ProductLineDaoImpl.class)
public class ProductLine {

    @DatabaseField
    @Expose
    public String code;

    @DatabaseField
    @Expose
    public String description;

    @DatabaseField(id = true)
    @Expose
    public Long id;

    @DatabaseField
    @Expose
    public Double quantity;

    @DatabaseField
    @Expose
    public Double unit_price;

    @DatabaseField
    @Expose
    public Double total_value;

    /**
     * Stored as a foreign key to a Packaging row and may be absent; unlike the other fields it
     * carries no Expose mark.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    public Packaging packaging;

    /**
     * The int 0 fallback widens to 0.0 and is boxed, so callers get a Double and never null.
     */
    public Double getQuantity() {
        return (quantity != null) ? quantity.doubleValue() : 0;
    }

    public String getCode() {
        return (code != null) ? code : "";
    }

    public String getDescription() {
        return (description != null) ? description : "";
    }
    
    public Double getUnitPrice() {
        return (unit_price != null) ? unit_price.doubleValue() : 0;
    }
    
    public Double getTotalValue() {
        return (total_value != null) ? total_value.doubleValue() : 0;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing value shows as null here even though the getters
        // would return 0 or an empty string.
        return String.format("[ProductLine: code=%s description=%s quantity=%s unit_price=%s total_value=%s]",
                code, description, quantity, unit_price, total_value);
    }
}
