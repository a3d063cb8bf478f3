package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A broadcast message for the user that arrives with the user session (not a chat message; see
 * MessagingMessage). The body is HTML. Whether it was opened is kept only on the device.
 */
@DatabaseTable(tableName = "messages")
public class Message {
    public static final String COLUMN_REMOTE_ID = "remoteId";
    public static final String COLUMN_OPENED = "opened";

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = COLUMN_REMOTE_ID)
    private long remoteId;

    @Expose
    @DatabaseField
    private String body;

    @DatabaseField(columnName = COLUMN_OPENED)
    private boolean opened;

    public Message() {
        // for ORMLite
    }

    public long getRemoteId() {
        return remoteId;
    }

    public String getBody() {
        return body;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    @Override
    public String toString() {
        return String.format("[Message %d opened=%b]", remoteId, opened);
    }
}
