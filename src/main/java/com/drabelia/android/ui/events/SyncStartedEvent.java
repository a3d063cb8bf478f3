package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() when a sync run starts.
 */
public class SyncStartedEvent {
}
