/*
 * Maps one price book entry to both the pricebook_items table and its JSON form, keyed by the
 * remote id and linked to its price book through pricebook_id.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.PricebookItemDaoImpl;

import java.util.Date;

@DatabaseTable(tableName = "pricebook_items", daoClass = PricebookItemDaoImpl.class)
public class PricebookItem {

    public static final String COLUMN_PRICEBOOK_ID = "pricebook_id";

    @SerializedName("id")
    @Expose
    @DatabaseField(id = true)
    public long _id;

    @DatabaseField
    @Expose
    public String code;

    @DatabaseField
    @Expose
    public String description;

    @DatabaseField
    @Expose
    public double price;

    /**
     * Has no DatabaseField, so it travels in JSON but is never written to the table.
     */
    @Expose
    public Date deleted_at;

    /**
     * Stored as epoch milliseconds in a numeric column rather than as a date string.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    @Expose
    public Date updated_at;

    @DatabaseField
    @Expose
    public Long pricebook_id;

    @DatabaseField
    @Expose
    public Boolean faf_enabled;
}
