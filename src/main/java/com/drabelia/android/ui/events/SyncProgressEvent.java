package com.drabelia.android.ui.events;

import java.util.Date;

/**
 * Progress of the running sync, posted on App.bus(). A progress from 0 to 99 means the sync is
 * running; 100 or more, or a negative value, means it has finished or failed. The date is when
 * the event was created.
 */
public class SyncProgressEvent {
    /**
     * Never null; the progress of a sync is reported for the full sync unless a sender says
     * otherwise.
     */
    public SyncType syncType = SyncType.FULL;

    private final int progress;
    private final String message;
    private final boolean error;
    private final Date date;

    public SyncProgressEvent(int progress, String message, boolean error) {
        this.progress = progress;
        this.message = message;
        this.error = error;
        this.date = new Date();
    }

    public int getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "SyncProgressEvent{" + progress + ", " + message + (error ? ", error" : "") + "}";
    }
}
