package com.drabelia.android.util;

import android.content.Context;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Rules on what the worker may change on a job, from the job's state and the user's permission
 * strings (UserSession.PERMISSION_*, as stored by PrefsHelper.getUserPermissions()).
 */
public class JobStateChecker {

    /**
     * Whether the worker may work on the job: complete steps, fill in custom fields, hazards,
     * notes, the invoice and the signature. Not for a canceled job, a completed quote, a job
     * whose dependencies are not yet complete, or, when the account asks workers to confirm
     * their jobs ("confirm_job"), a job that has not been accepted.
     */
    public static boolean jobIsEditable(Job job, Set<String> perms) {
        if (job == null) {
            return false;
        }
        if (job.is_canceled || isCompletedQuote(job) || job.hasUnmetDependencies()) {
            return false;
        }
        return perms == null || !perms.contains(UserSession.PERMISSION_CONFIRM) || !awaitsAcceptance(job);
    }

    /**
     * A quote whose steps are all complete; it can no longer be changed.
     */
    public static boolean isCompletedQuote(Job job) {
        return job != null && job.is_quote && job.isCompleted();
    }

    /**
     * Rescheduling needs the "edit_job" permission and a job that is neither canceled nor
     * started.
     */
    public static boolean workerCanRescheduleJob(Set<String> perms, Job job) {
        return perms != null && perms.contains(UserSession.PERMISSION_WORKER_EDIT_JOB)
                && job != null && !job.is_canceled && !job.isStarted();
    }

    /**
     * Only the last step of the leading run of completed steps can be uncompleted, and only while
     * the job itself may be changed (see getIncompleteReason). An index of -1 (no completed step)
     * gives false.
     */
    public static boolean stepCanBeUncompleted(Job job, int stepIndex) {
        if (job == null || job.steps == null || stepIndex < 0 || stepIndex >= job.steps.size()) {
            return false;
        }
        if (stepIndex != job.getCompletedStepCount() - 1) {
            return false;
        }
        List<Step> steps = new ArrayList<>(job.steps);
        if (!steps.get(stepIndex).isCompleted()) {
            return false;
        }
        return blockingReason(job, null) == null;
    }

    /**
     * Why the job's steps cannot be uncompleted, shown on the last completed step in place of the
     * long-press hint; null when they can.
     */
    public static String getIncompleteReason(Job job, Context context) {
        return blockingReason(job, context);
    }

    private static String blockingReason(Job job, Context context) {
        if (job == null) {
            return "The job is not available.";
        }
        if (isCompletedQuote(job)) {
            return context != null ? context.getString(R.string.no_changes_because_is_completed_quote)
                    : "This quote is completed.";
        }
        if (job.is_canceled) {
            return "This job has been canceled.";
        }
        if (job.is_paused) {
            return "This job is paused.";
        }
        if (job.hasUnmetDependencies()) {
            return "This job depends on jobs that are not complete yet.";
        }
        Set<String> perms = App.permissions();
        if (perms.contains(UserSession.PERMISSION_CONFIRM) && awaitsAcceptance(job)) {
            return "This job can't be changed until it is accepted.";
        }
        return null;
    }

    /**
     * Still waiting for the worker to accept: confirmation "pending" or "declined", or an
     * auto-decline period running on a job not yet accepted.
     */
    private static boolean awaitsAcceptance(Job job) {
        if (Job.CONFIRMATION_STATE_ACCEPTED.equals(job.confirmation)) {
            return false;
        }
        return Job.CONFIRMATION_STATE_PENDING.equals(job.confirmation)
                || Job.CONFIRMATION_STATE_DECLINED.equals(job.confirmation)
                || job.auto_decline_period != null;
    }
}
