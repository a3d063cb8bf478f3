package com.drabelia.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.ui.HazardsFragment;
import com.drabelia.android.ui.events.JobUpdatedEvent;

import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

/**
 * Completes a job's steps locally and queues each completion for the server: the step is marked
 * complete in the database, a StepCompletion is stored for StepCompletionSender, listeners get a
 * JobUpdatedEvent and a send-only sync is scheduled.
 * <p>
 * A step is refused while the job can't be changed (JobStateChecker.jobIsEditable) or is paused,
 * when the step needs the hazards confirmed and they are not, and for the last step while required
 * custom fields or invoice quantities are missing. The reason is shown in a dialog when an
 * activity is given.
 */
public class StepCompleter {
    private static final String TAG = "StepCompleter";

    /**
     * Completes the job's first incomplete step. False when every step is already complete or the
     * step may not be completed yet.
     */
    public static boolean completeNextStep(Job job, Activity activity) {
        if (job == null || job.steps == null) {
            return false;
        }
        Step next = job.getFirstUncompletedStep();
        if (next == null) {
            VWLog.i(TAG, "All steps of job " + job._id + " are complete");
            return false;
        }
        return complete(next, job, activity);
    }

    /**
     * Completes the given step of the job. Nothing happens when it is already complete.
     *
     * @param activity shows why the step was refused; may be null, e.g. from a background reminder
     */
    public static void completeStep(Step step, Job job, Activity activity) {
        if (step == null || job == null || step.isCompleted()) {
            return;
        }
        complete(step, job, activity);
    }

    private static boolean complete(Step step, Job job, Activity activity) {
        String refusal = refusalReason(step, job);
        if (refusal != null) {
            VWLog.i(TAG, "Step " + step.remote_id + " of job " + job._id + " not completed: " + refusal);
            showRefusal(activity, refusal);
            return false;
        }

        Context context = activity != null ? activity.getApplicationContext() : App.get();

        // The StepCompletion reads the job id through the step.
        if (step.job == null) {
            step.job = job;
        }
        Date completedAt = new Date();
        step.completed_at = completedAt;

        StepCompletion completion = new StepCompletion(step, StepCompletion.ACTION_COMPLETE);
        completion.completed_at = completedAt;
        completion.setLocationData(context);

        try {
            Daos.get(Step.class).update(step);
            Daos.get(StepCompletion.class).create(completion);
        } catch (SQLException e) {
            VWLog.e(TAG, "Unable to complete step " + step.remote_id, e);
            step.completed_at = null;
            showRefusal(activity, "The step could not be saved.");
            return false;
        }

        VWLog.i(TAG, "Completed step " + step.remote_id + " (" + step.name + ") of job " + job._id);

        App.bus().post(new JobUpdatedEvent(job));
        SyncScheduler.scheduleSendOnlySync(context);
        return true;
    }

    /**
     * Null when the step may be completed, otherwise the reason shown to the worker.
     */
    private static String refusalReason(Step step, Job job) {
        Set<String> permissions = App.permissions();

        if (!JobStateChecker.jobIsEditable(job, permissions)) {
            String reason = JobStateChecker.getIncompleteReason(job, App.get());
            return reason != null ? reason : "This job can't be changed.";
        }
        if (job.is_paused) {
            return "This job is paused. Unpause it to complete steps.";
        }

        if (step.hazardsConfirmation && job.enable_hazards
                && permissions.contains(UserSession.PERMISSION_HEALTH_AND_SAFETY)) {
            HazardState hazardState = HazardState.calculate(App.get(), job);
            boolean acknowledged = job.hazard_signatures != null && !job.needsManualHazardAcknowledgement()
                    || job.hasAcknowledgedHazards;
            if (!hazardState.allHazardsComplete || !acknowledged) {
                // The hazard tab shows its "hazards not complete" message once on its next display.
                HazardsFragment.didStepFail = true;
                return App.get().getString(R.string.step_error_hazards_not_complete);
            }
        }

        boolean isLastStep = job.getRemainingSteps() == 1 && !step.isCompleted();
        if (isLastStep) {
            if (!job.requiredCustomFieldsHaveBeenCompleted()) {
                return "Fill in all required fields before completing the last step.";
            }
            PrefsHelper prefs = App.prefs();
            if (!job.is_quote && job.invoice != null && job.invoice.line_items_editable
                    && prefs.hasFullInvoiceWithOrWithoutPricingPermission()
                    && !job.allInvoiceLineItemQuantitiesCompleted()) {
                return "Enter the quantity of every invoice item before completing the last step.";
            }
        }
        return null;
    }

    private static void showRefusal(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Step not completed")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
