package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() when a sync run ends. syncType is never null: the no-argument form stands for
 * a full send-and-receive sync. jobId is 0 unless a single job was synced.
 */
public class SyncFinishedEvent {
    public final SyncType syncType;
    public final long jobId;

    public SyncFinishedEvent() {
        this(SyncType.SEND_AND_RECEIVE);
    }

    public SyncFinishedEvent(SyncType syncType) {
        this(syncType, 0L);
    }

    public SyncFinishedEvent(SyncType syncType, long jobId) {
        this.syncType = syncType != null ? syncType : SyncType.SEND_AND_RECEIVE;
        this.jobId = jobId;
    }

    @Override
    public String toString() {
        return "SyncFinishedEvent{" + syncType + ", jobId=" + jobId + "}";
    }
}
