/*
 * Posts sync progress to the app bus and keeps the latest event in a static field shared by all
 * instances; getLastEvent returns null until the first send.
 */
package com.drabelia.android.sync;

import com.drabelia.android.App;
import com.drabelia.android.ui.events.SyncProgressEvent;

public class SyncEvents {
    private static SyncProgressEvent lastEvent;

    public void send(int progress, String statusMessage, boolean syncInProgress) {
        lastEvent = new SyncProgressEvent(progress, statusMessage, syncInProgress);
        App.bus().post(lastEvent);
    }

    public static SyncProgressEvent getLastEvent() {
        return lastEvent;
    }
}
