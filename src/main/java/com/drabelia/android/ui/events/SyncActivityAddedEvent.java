package com.drabelia.android.ui.events;

import com.drabelia.android.model.SyncActivityEntry;

/**
 * Posted on App.bus() when a new entry has been added to the sync activity log.
 */
public class SyncActivityAddedEvent {
    private final SyncActivityEntry event;

    public SyncActivityAddedEvent(SyncActivityEntry event) {
        this.event = event;
    }

    public SyncActivityEntry getEvent() {
        return event;
    }
}
