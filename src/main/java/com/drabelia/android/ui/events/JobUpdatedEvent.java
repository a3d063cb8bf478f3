package com.drabelia.android.ui.events;

import com.drabelia.android.model.Job;

/**
 * Posted on App.bus() when a job has been updated locally.
 */
public class JobUpdatedEvent {
    private final Job job;

    public JobUpdatedEvent(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }
}
