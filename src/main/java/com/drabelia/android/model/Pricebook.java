package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.PricebookDaoImpl;

import java.util.Date;

/**
 * A price book whose items (PricebookItem) can be added to invoices. updated_at tells the fetcher
 * whether its items must be streamed again.
 */
@DatabaseTable(tableName = "pricebooks", daoClass = PricebookDaoImpl.class)
public class Pricebook {
    public static final String COLUMN_ID = "id";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public long id;

    @Expose
    @DatabaseField
    public String name;

    @Expose
    @DatabaseField
    public String description;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date updated_at;

    /**
     * True when the item stream holds only the changes since the requested time.
     */
    @Expose
    @DatabaseField
    public boolean is_delta;

    public Pricebook() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return name;
    }
}
