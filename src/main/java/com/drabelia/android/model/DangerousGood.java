package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.DangerousGoodDaoImpl;

/**
 * A dangerous good carried in one packaging line, identified by its UN number (code) and class.
 */
@DatabaseTable(daoClass = DangerousGoodDaoImpl.class, tableName = "dangerous_goods")
public class DangerousGood {

    // Parent object, database only, ignored on serialization
    @DatabaseField(canBeNull = true, foreign = true)
    public PackagingLine packaging_line;

    @Expose
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @DatabaseField
    public String name;

    /**
     * UN number without the "UN" prefix.
     */
    @Expose
    @DatabaseField
    public String code;

    @Expose
    @DatabaseField
    public String dg_class;

    @Expose
    @DatabaseField
    public Double quantity;

    @Expose
    @DatabaseField
    public String unit;

    @Override
    public String toString() {
        return String.format("[DangerousGood: UN%s class=%s name=%s quantity=%s %s]",
                code, dg_class, name, quantity, unit);
    }
}
