/*
 * Captures the six values a new-job notification shows, copied from a Job when the snapshot is
 * built and never changed after. equals and hashCode both use exactly those six values. A snapshot
 * can therefore be compared with an earlier one, or kept in a set or map, to tell whether anything
 * shown has changed.
 */
package com.drabelia.android.model;

import java.util.Date;
import java.util.Objects;

/**
 * A snapshot of what a new-job notification shows for one job. Two snapshots are equal when they
 * would show the same, so an unchanged job is not notified twice.
 */
public class JobNotification {
    public final Long jobId;
    public final String displayId;
    public final String templateName;
    public final String customerName;
    public final Date plannedStartAt;
    public final boolean isQuote;

    public JobNotification(Job job) {
        this.jobId = job._id;
        this.displayId = job.display_id;
        this.templateName = job.template_name;
        this.customerName = job.customer_name;
        this.plannedStartAt = job.planned_start_at;
        this.isQuote = job.is_quote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JobNotification)) {
            return false;
        }
        JobNotification other = (JobNotification) o;
        // Snapshots are unequal if any shown value differs. For example, two snapshots of the same
        // job whose planned start moved by one minute are not equal.
        return isQuote == other.isQuote
                && Objects.equals(jobId, other.jobId)
                && Objects.equals(displayId, other.displayId)
                && Objects.equals(templateName, other.templateName)
                && Objects.equals(customerName, other.customerName)
                && Objects.equals(plannedStartAt, other.plannedStartAt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(jobId, displayId, templateName, customerName, plannedStartAt, isQuote);
    }

    @Override
    public String toString() {
        // isQuote is left out of the text, although it counts for equality.
        return String.format("[JobNotification %s %s: %s for %s at %s]", jobId, displayId, templateName,
                customerName, plannedStartAt);
    }
}
