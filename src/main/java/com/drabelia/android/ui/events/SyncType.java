package com.drabelia.android.ui.events;

/**
 * The kind of sync a {@link SyncFinishedEvent} or {@link SyncProgressEvent} belongs to.
 */
public enum SyncType {
    FULL,
    FETCH_ONLY,
    SINGLE_JOB,
    SINGLE_JOB_DELETE,
    SEND_ONLY,
    MESSAGE,
    SHIFT,
    SEND_AND_RECEIVE
}
