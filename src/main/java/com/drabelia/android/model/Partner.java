package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A partner company that messaging threads can be addressed to. Arrives with the user session.
 */
@DatabaseTable(tableName = "partners")
public class Partner {
    @Expose
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @DatabaseField
    public String name;

    public Partner() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return name;
    }
}
