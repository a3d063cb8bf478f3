package com.drabelia.android.util;

import android.content.Context;

import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.Job;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Set;

/**
 * The health and safety state of one job, as the hazard tab and hazard list show it and step
 * completion checks it. Build it with calculate; the fields are a snapshot.
 */
public class HazardState {
    private static final String TAG = "HazardState";

    /**
     * Every signature marked "required" has a name and a drawn signature.
     */
    public boolean signaturesComplete;
    /**
     * Every hazard has its required information filled in.
     */
    public boolean hazardsComplete;
    /**
     * Hazards and required signatures are both complete.
     */
    public boolean allHazardsComplete;
    /**
     * Hazards and signatures may be added or edited on this job.
     */
    public boolean canAddOrEditHazards;
    /**
     * There is an incident template to report an incident with.
     */
    public boolean canReportIncidents;
    /**
     * Why hazards can't be changed; null when they can (the status line is then hidden).
     */
    public String statusMessage;
    /**
     * Label of the "hazards acknowledged" checkbox.
     */
    public String acknowledgementText;

    public static HazardState calculate(Context context, Job job) {
        HazardState state = new HazardState();

        state.hazardsComplete = true;
        if (job.hazards != null) {
            for (Hazard hazard : job.hazards) {
                if (!hazard.isComplete()) {
                    state.hazardsComplete = false;
                    break;
                }
            }
        }

        state.signaturesComplete = true;
        if (job.hazard_signatures != null) {
            for (HazardSignature signature : job.hazard_signatures) {
                if (HazardSignature.REQUIRED.equals(signature.permission) && signature.incomplete()) {
                    state.signaturesComplete = false;
                    break;
                }
            }
        }

        state.allHazardsComplete = state.hazardsComplete && state.signaturesComplete;

        Set<String> permissions = App.permissions();
        boolean hasDependencies = job.depends_on != null && !job.depends_on.isEmpty();
        boolean editable = JobStateChecker.jobIsEditable(job, permissions);

        state.canAddOrEditHazards = job.enable_hazards && !hasDependencies && editable && !job.isCompleted();

        if (!job.enable_hazards) {
            state.statusMessage = "Health and safety is not enabled for this job.";
        } else if (hasDependencies) {
            state.statusMessage = "Hazards can't be added to a job that depends on other jobs.";
        } else if (JobStateChecker.isCompletedQuote(job)) {
            state.statusMessage = "This quote is completed. Hazards can no longer be changed.";
        } else if (job.isCompleted()) {
            state.statusMessage = "This job is completed. Hazards can no longer be changed.";
        } else if (!editable) {
            state.statusMessage = "Hazards can be changed once the job is accepted.";
        }

        // With required signatures the signatures themselves acknowledge the hazards.
        boolean manualAcknowledgement = job.hazard_signatures == null || job.needsManualHazardAcknowledgement();
        state.acknowledgementText = manualAcknowledgement
                ? "I have reviewed all hazards and the controls in place for this job"
                : "I have reviewed all hazards for this job";

        state.canReportIncidents = hasIncidentTemplates();
        return state;
    }

    /**
     * Counts the incident templates: prototypes that are incidents and not quotes.
     */
    private static boolean hasIncidentTemplates() {
        try {
            Dao<Job, Long> jobDao = Daos.get(Job.class);
            QueryBuilder<Job, Long> queryBuilder = jobDao.queryBuilder();
            Where<Job, Long> where = queryBuilder.where();
            where.and(where.eq(Job.COLUMN_IS_PROTOTYPE, true),
                    where.eq(Job.COLUMN_IS_QUOTE, false),
                    where.eq(Job.COLUMN_IS_INCIDENT, true));
            queryBuilder.setCountOf(true);
            return jobDao.countOf(queryBuilder.prepare()) > 0;
        } catch (SQLException e) {
            VWLog.e(TAG, "Error counting incident templates", e);
            return false;
        }
    }
}
