/*
 * A row of canned_responses mapped by both ORMLite and Gson; its primary key is the id carried in
 * the data, not one generated by the database.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.CannedResponseDaoImpl;

/**
 * A prepared reason a worker can pick when declining a job.
 */
@DatabaseTable(tableName = "canned_responses", daoClass = CannedResponseDaoImpl.class)
public class CannedResponse {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VALUE = "value";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public long id;

    @Expose
    @DatabaseField(columnName = COLUMN_VALUE)
    public String value;

    public CannedResponse() {
        // for ORMLite
    }

    @Override
    public String toString() {
        // Returns the reason text itself, so anything that lists these objects by toString shows
        // their wording; null when no value was set.
        return value;
    }
}
