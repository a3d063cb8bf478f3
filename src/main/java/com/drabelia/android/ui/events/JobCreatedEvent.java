package com.drabelia.android.ui.events;

import com.drabelia.android.model.Job;

/**
 * Posted on App.bus() when a job has been created locally.
 */
public class JobCreatedEvent {
    private final Job job;

    public JobCreatedEvent(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }
}
