package com.drabelia.android.ui.events;

/**
 * Posted on App.bus() when a job has been removed from the local database.
 */
public class JobDeletedEvent {
    private final Long jobId;

    public JobDeletedEvent(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobId() {
        return jobId;
    }
}
