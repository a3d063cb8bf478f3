package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() after offline-created jobs have been sent to the server.
 */
public class JobsCreatedEvent {
    private final int count;

    public JobsCreatedEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "JobsCreatedEvent{count=" + count + "}";
    }
}
