package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user the worker may start a messaging thread with. Arrives with the user session.
 */
@DatabaseTable(tableName = "messaging_contacts")
public class MessagingContact {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DISPATCHER = "dispatcher";

    @Expose
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long id;

    @Expose
    @DatabaseField(columnName = COLUMN_NAME)
    public String name;

    /**
     * True for office users (dispatchers), false for other workers.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_DISPATCHER)
    public boolean dispatcher;

    public MessagingContact() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return name;
    }
}
