package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A skill or qualification tag of the account. Jobs list the tag ids they need and workers hold
 * taggings (WorkerTagging) of them. Arrives with the user session.
 */
@DatabaseTable(tableName = "tags")
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @DatabaseField
    public String name;

    public Tag() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return name;
    }
}
