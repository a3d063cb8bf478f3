package com.drabelia.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.SyncActivityEntryDaoImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * One line of the sync activity log shown in the sync activity screen. Local only, never sent.
 * event_type: 0 sync, 1 upload, 2 and 4 download, 3 location, 5 delete.
 */
@DatabaseTable(tableName = "sync_activity_entries", daoClass = SyncActivityEntryDaoImpl.class)
public class SyncActivityEntry {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    public Long _id;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = COLUMN_TIMESTAMP)
    public Date timestamp;

    @DatabaseField
    public int event_type;

    @DatabaseField
    public boolean success;

    @DatabaseField
    public String description;

    @DatabaseField
    public String error;

    @DatabaseField
    public String exception_message;

    @DatabaseField(dataType = DataType.LONG_STRING)
    public String exception_stack;

    public SyncActivityEntry() {
        // for ORMLite
    }

    /**
     * Stamped with the current time. The exception may be null; when given, its message and
     * stack trace are kept for the details dialog.
     */
    public SyncActivityEntry(int eventType, boolean success, String description, String error,
                             Throwable exception) {
        this.timestamp = new Date();
        this.event_type = eventType;
        this.success = success;
        this.description = description;
        this.error = error;
        if (exception != null) {
            this.exception_message = exception.getMessage();
            StringWriter stack = new StringWriter();
            exception.printStackTrace(new PrintWriter(stack));
            this.exception_stack = stack.toString();
        }
    }

    @Override
    public String toString() {
        return String.format("[SyncActivityEntry %s type=%d success=%b %s]", timestamp, event_type,
                success, description);
    }
}
