/*
 * Downloads the user's jobs from the server during a sync, writes them with their assets, custom
 * fields and image thumbnails into the local database, and prunes local data the server no longer
 * lists. fetch either requests each queued job id on its own or asks for the full job list in one
 * request. It records the choice in deleteUnverifiedJobs, which fetchAttachments, saveJobs and
 * fetch itself then read to decide whether files, local-only rows and missing jobs are deleted.
 * After saving, pending local step completions and custom field edits are written back over the
 * stored rows, and a notification is raised for newly created jobs.
 */
package com.drabelia.android.sync;

import android.content.Context;
import android.os.Build;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.JobWriter;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.JobNotification;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.LineItemUpdate;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.service.AutomaticReminderSession;
import com.drabelia.android.ui.events.JobCreatedEvent;
import com.drabelia.android.ui.events.JobDeletedEvent;
import com.drabelia.android.ui.events.JobUpdatedEvent;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles fetching jobs and saving them to the local DB
 */
public class JobFetcher extends BaseFetcher {
    /**
     * Id of one job this sync must fetch; 0 means none was given, and fetch then only adds queued
     * ids and is sent down the full-list path.
     */
    private long jobId = 0;
    // Whether the last fetch was a full jobs.json sync, so local data missing from it may be deleted
    private boolean deleteUnverifiedJobs;

    /**
     * Creates a fetcher for a general sync with no particular job; fetch then always takes the
     * full-list path because jobId stays 0.
     */
    public JobFetcher(Context ctx, SyncEvents events) {
        super(ctx, events);
        deleteUnverifiedJobs = true;
    }

    /**
     * Creates a fetcher for a sync triggered by one job; fetch adds id to the queued set and
     * fetches one by one while that set holds at most 10 ids.
     */
    public JobFetcher(Context ctx, SyncEvents events, long id) {
        super(ctx, events);
        deleteUnverifiedJobs = false;
        jobId = id;
    }

    @Override
    public void fetch(float offset, float scale) throws SQLException {
        List<Job> jobs;
        // The returned set is changed in place below: the given job id is added, and on a network
        // failure the processed ids are removed before the rest is queued again.
        Set<Long> toUpdate = SyncQueue.getJobsToUpdate();
        if (jobId != 0) {
            toUpdate.add(jobId);
        }

        VWLog.i(TAG, "Items to get: %s", toUpdate.toString());
        // Example: constructed with id 42 while ids 7 and 9 are queued gives {42, 7, 9}, three
        // ids, so three single requests; with eleven ids, or with jobId 0, the single full-list
        // request is made instead.
        if (jobId != 0 && toUpdate.size() <= 10) {
            /* Fetch each job individually, one request for each job. If this sync trigger included
             * a job ID, we always fetch that. Any jobs queued for update also get
             * force refreshed here.
             */
            VWLog.i(TAG, "Downloading individual jobs");
            // A partial fetch must not delete anything, since jobs absent from this list were
            // simply not requested.
            deleteUnverifiedJobs = false;
            jobs = new ArrayList<>();
            // Ids already requested, so a failure part way can queue only the ids not yet handled.
            Set<Long> processed = new HashSet<>(toUpdate.size());
            for (long id : toUpdate) {
                // The ID is marked processed before its request. After a network failure it is
                // unmarked again, so it is put back in the queue together with the IDs after it.
                processed.add(id);

                try {
                    Response resp =
                            VworkServiceInstance.get().getJob(id, getPrefs().getAccessToken());
                    // A cached response adds nothing to jobs, so that job is neither saved again
                    // nor counted as new.
                    if (VworkServiceInstance.responseIsFromCache(resp)) {
                        VWLog.i(TAG, "Cached response for %d", id);
                    } else {
                        jobs.add(VworkServiceInstance.getConvertedBody(resp, Job.class));
                    }
                } catch (RetrofitError retrofitError) {
                    if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
                        // The server answered with an error for this job; log it and go on
                        VWLog.i(TAG, "Error response %d", id);
                        VWLog.e(TAG, "fetch failed", retrofitError);
                    } else {
                        // An error occurred in the middle of the sync
                        processed.remove(id);
                        // Example: toUpdate {1, 2, 3} failing on 2 gives processed {1}, so {2, 3}
                        // are queued again. The throw also skips the save block, so jobs fetched
                        // before the failure are not stored in this run.
                        toUpdate.removeAll(processed);
                        SyncQueue.addJobsToUpdate(toUpdate); // add the unprocessed ones back in
                        throw retrofitError;
                    }
                }
            }
        } else {
            /* Fetch all jobs in one single request. jobs.json returns all jobs assigned to this
             * user. If there are a lot of jobs to be fetched, or no job ID was given,
             * we always fetch all jobs. */
            VWLog.i(TAG, "Using jobs.json instead of individual ids");
            // The full list holds every job assigned to the user, which is what makes deleting
            // everything outside it correct.
            deleteUnverifiedJobs = true;
            Response resp = VworkServiceInstance.get().getJobs(getPrefs().getAccessToken());
            // A cached full list means nothing changed, so the method stops before saving, pruning
            // files, deleting jobs or notifying.
            if (VworkServiceInstance.responseIsFromCache(resp)) {
                return;
            }

            // The converted list may be null; the check below then skips every save and delete
            // step.
            jobs = VworkServiceInstance.getConvertedBody(resp, Job.jobsArray);
        }

        if (jobs != null) {
            /* Fetch thumbnails and save jobs */
            Set<Long> addedJobIds = new HashSet<>();

            // Runs while deleteUnverifiedJobs still holds the choice made above, which decides
            // whether unreferenced image files are removed.
            fetchAttachments(jobs);
            // saveJobs returns only the ids of jobs newly created in the database; these drive the
            // new-job notification at the end.
            addedJobIds.addAll(saveJobs(jobs));
            // The automatic reminder session is only fed on API level 24 and above.
            if (Build.VERSION.SDK_INT >= 24) {
                // A full fetch passes the fetched jobs; a fetch of single ids passes every stored
                // job, with the fetched object in place of each fetched one.
                List<Job> reminderJobs = jobs;
                if (!deleteUnverifiedJobs) {
                    Map<Long, Job> fetched = new HashMap<>();
                    for (Job job : jobs) fetched.put(job._id, job);
                    reminderJobs = new ArrayList<>();
                    // This runs after saveJobs, so every fetched job is also stored. Example:
                    // stored jobs 1, 2, 3 with job 2 fetched give [stored 1, fetched 2, stored 3].
                    for (Job stored : Daos.get(Job.class).queryForAll()) {
                        reminderJobs.add(fetched.containsKey(stored._id) ? fetched.get(stored._id) : stored);
                    }
                }
                AutomaticReminderSession.getInstance().setAllJobs(reminderJobs);
            }
            // Assets and their custom fields are written after the jobs, and each asset's custom
            // fields are linked to their asset.
            saveAssets(jobs);
            saveAssetCustomFields(jobs);
            // Runs after all the server data above is written, so pending step completions and
            // custom field values are the last values stored.
            integrateLocalChanges();

            if (deleteUnverifiedJobs) {
                /* If this was the result of jobs.json (so, a full sync against the server), run a
                 * delete operation to delete jobs either deleted on the server or had their
                 * assignment removed. */
                deleteOldJobs(jobs);
            }

            // Called on both paths, so a per-id fetch that creates a job also notifies.
            notifyNewJobs(addedJobIds);
        }
    }

    /**
     * Creates or updates each asset of each job by its _id; a job with a null asset list is
     * skipped.
     */
    private void saveAssets(List<Job> jobs) {
        for (Job job : jobs) {
            if (job.assets != null) {
                for (Asset asset : job.assets) {
                    // Sets the back-reference to the owning job before the row is written.
                    asset.job = job;
                    try {
                        boolean assetDaoExists = Daos.get(Asset.class).isTableExists();
                        System.out.println("Asset table exists: " + assetDaoExists);
                        if (Daos.get(Asset.class).queryForId(asset._id) == null) {
                            Daos.get(Asset.class).create(asset);
                        } else {
                            Daos.get(Asset.class).update(asset);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates or updates, by id, the custom fields of every asset of every job, linking each field
     * to its asset; a failure on one field is printed and the loop goes on.
     */
    private void saveAssetCustomFields(List<Job> jobs) {
        for (Job job : jobs) {
            Collection<Asset> json_assets = job.assets;
            for (Asset asset : json_assets) {
                Collection<CustomField> customFields = asset.custom_fields;
                for (CustomField customField : customFields) {
                    customField.asset = asset;
                    try {
                        boolean customFieldDaoExists = Daos.get(CustomField.class).isTableExists();
                        System.out.println("CustomField table exists: " + customFieldDaoExists);
                        if (Daos.get(CustomField.class).queryForId(customField.id) == null) {
                            Daos.get(CustomField.class).create(customField);
                        } else {
                            Daos.get(CustomField.class).update(customField);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Download thumbnails for all image custom fields on the job, its assets and its hazards.
     * @param jobs The jobs to fetch attachments for.
     */
    private void fetchAttachments(List<Job> jobs) {
        // Thumbnails go through one file manager, which also supplies the target file for each
        // field and deletes unreferenced files at the end.
        CustomFieldFileManager cfFileManager = new CustomFieldFileManager();
        // Keys of the form id_attachmentId for every image field seen; field 12 with attachment
        // 345 gives "12_345". Files whose key is missing from this set are removed after a full
        // sync.
        Set<String> allCustomFieldIds = new HashSet<>();
        for (Job j : jobs) {
            for (CustomField cf : j.getCustom_fields()) {
                if (!"image".equals(cf.type))
                    continue;

                // The key is recorded before the zero check, so an attachment id of 0 still counts
                // as referenced but is never downloaded.
                if (cf.attachment_id != null) {
                    allCustomFieldIds.add(String.format("%d_%d", cf.id, cf.attachment_id));
                }
                if (cf.attachment_id == null || cf.attachment_id == 0)
                    continue;
                // A thumbnail already on disk is kept, so each one is downloaded at most once
                // across syncs.
                File tgtFile = cfFileManager.getFileForWriting(cf, "thumb");
                if (tgtFile != null && tgtFile.exists()) {
                    VWLog.i(TAG, String.format("   Skipping thumbnail for %d_%d. File exists: %b",
                            cf.id, cf.attachment_id, tgtFile.exists()));
                    continue;
                }
                VWLog.i(TAG, String.format("Downloading thumbnail for %d_%d", cf.id, cf.attachment_id));
                try {
                    // A request failure and a file write failure are caught separately and only
                    // logged or printed, so one failed thumbnail never stops the others or the
                    // sync.
                    Response r = VworkServiceInstance.get().getAttachment(cf.attachment_id, "thumbnail",
                            getPrefs().getAccessToken());
                    try {
                        HttpUtil.copyBodyToFile(r, tgtFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (RetrofitError e) {
                    VWLog.e(TAG, "Fetch thumbnail failed", e);
                }
            }

            // Download any images of any custom fields in the *assets* of the jobs
            if (j.assets != null && j.assets.size() > 0) {
                for (Asset asset : j.assets) {
                    for (CustomField assetCf : asset.custom_fields) {
                        if (!"image".equals(assetCf.type)) {
                            continue;
                        }
                        if (assetCf.attachment_id != null) {
                            allCustomFieldIds.add(String.format("%d_%d", assetCf.id, assetCf.attachment_id));
                        }
                        if (assetCf.attachment_id == null || assetCf.attachment_id == 0) {
                            continue;
                        }
                        File tgtFile = cfFileManager.getFileForWriting(assetCf, "thumb");
                        if (tgtFile != null && tgtFile.exists()) {
                            VWLog.i(TAG, String.format("   Skipping thumbnail for %d_%d. File exists: %b",
                                    assetCf.id, assetCf.attachment_id, tgtFile.exists()));
                            continue;
                        }
                        VWLog.i(TAG, String.format("Downloading thumbnail for %d_%d",
                                assetCf.id, assetCf.attachment_id));
                        try {
                            Response r = VworkServiceInstance.get().getAttachment(assetCf.attachment_id, "thumbnail",
                                    getPrefs().getAccessToken());
                            try {
                                HttpUtil.copyBodyToFile(r, tgtFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (RetrofitError e) {
                            VWLog.e(TAG, "Fetch thumbnail failed", e);
                        }
                    }
                }
            }

            // Download any images of any custom fields in the *hazards* of the jobs
            if (j.hazards != null && j.hazards.size() > 0) {
                for (Hazard hazard : j.hazards) {
                    for (CustomField hazardCf : hazard.customFields) {
                        if (!"image".equals(hazardCf.type)) {
                            continue;
                        }
                        if (hazardCf.attachment_id != null) {
                            allCustomFieldIds.add(String.format("%d_%d", hazardCf.id, hazardCf.attachment_id));
                        }
                        if (hazardCf.attachment_id == null || hazardCf.attachment_id == 0) {
                            continue;
                        }
                        File tgtFile = cfFileManager.getFileForWriting(hazardCf, "thumb");
                        if (tgtFile != null && tgtFile.exists()) {
                            VWLog.i(TAG, String.format("   Skipping thumbnail for %d_%d. File exists: %b",
                                    hazardCf.id, hazardCf.attachment_id, tgtFile.exists()));
                            continue;
                        }
                        VWLog.i(TAG, String.format("Downloading thumbnail for %d_%d",
                                hazardCf.id, hazardCf.attachment_id));
                        try {
                            Response r = VworkServiceInstance.get().getAttachment(hazardCf.attachment_id, "thumbnail",
                                    getPrefs().getAccessToken());
                            try {
                                HttpUtil.copyBodyToFile(r, tgtFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (RetrofitError e) {
                            VWLog.e(TAG, "Fetch thumbnail failed", e);
                        }
                    }
                }
            }
        }

        // If this was a full jobs.json sync, delete all files of image fields that are not
        // referenced by the fetched jobs, as well as temporary files.
        if (deleteUnverifiedJobs) {
            // Only a full sync may prune files: a per-id fetch sees only some jobs, so its key set
            // would not cover the images of the other stored jobs.
            cfFileManager.deleteUnwantedFields(allCustomFieldIds);
            cfFileManager.deleteTmpFiles();
        }
    }

    /**
     * Integrates changes from local database that might have been created by the user in the time
     * between.
     */
    private void integrateLocalChanges() throws SQLException {
        // Each pending StepCompletion has action 0 for a completion and any other value for an
        // uncompletion. Pending rows whose step is no longer stored are skipped.
        Collection<StepCompletion> all = Daos.get(StepCompletion.class).queryForAll();

        HashSet<Long> affectedJobs = new HashSet<>();
        VWLog.i(TAG, "Integrating " + all.size() + " local changes:");
        for (StepCompletion i : all) {
            Step s = Daos.get(Step.class).queryForId(i.step_id);
            if (s == null) { continue; }
            if (i.action == 0) {
                // a completion is pending, we mirror it to the local database
                s.completed_at = i.completed_at;
                Daos.get(Step.class).update(s);
                // Jobs touched here are checked below for step order.
                affectedJobs.add(i.job_id);
                VWLog.i(TAG, "  completed step " + i.step_id);
                VWLog.i(TAG, String.format("Integrating: Need to complete job %d -> step %d, completed_at %s.", i.job_id, i.step_id, i.completed_at));
            } else {
                // An uncompletion is pending
                s.completed_at = null;
                Daos.get(Step.class).update(s);
                affectedJobs.add(i.job_id);
                VWLog.i(TAG, "  uncompleted step " + i.step_id);
                VWLog.i(TAG, String.format("Integrating: Need to uncomplete job %d -> step %d.", i.job_id, i.step_id));
            }
        }

        VWLog.i(TAG, "Checking " + affectedJobs.size() + " jobs for step consistency:");
        // Steps must be completed in order. Once an incomplete step is seen, every later completed
        // step is cleared; steps [done, open, done] become [done, open, open].
        for (long i : affectedJobs) {
            boolean problemFound = false;
            boolean previousWasComplete = true;
            Job j = Daos.get(Job.class).queryForId(i);
            for (Step s : j.steps) {
                if (!s.isCompleted()) {
                    previousWasComplete = false;
                }
                if (s.isCompleted() && !previousWasComplete) {
                    VWLog.i(TAG, "  Complete step found, but a previous step is incomplete. fixing...");
                    problemFound = true;
                    s.completed_at = null;
                    Daos.get(Step.class).update(s);
                }
            }
            VWLog.i(TAG, (problemFound ? "  Problem" : "  No problem") + " found and fixed with job " + i);
        }

        // Pending custom field edits replace both value and multiple_values on the stored field.
        // Edits for fields no longer stored are skipped, and the pending rows are left in place.
        Collection<CustomFieldUpdate> cfUpdates = Daos.get(CustomFieldUpdate.class).queryForAll();
        for (CustomFieldUpdate item : cfUpdates) {
            CustomField cf = Daos.get(CustomField.class).queryForId(item.cf_id);
            if (cf == null) { continue; }
            String originalValue = cf.value;

            String updateValue = item.value;
            cf.value = item.value;
            cf.multiple_values = item.multiple_values;
            Daos.get(CustomField.class).update(cf);
            VWLog.i(TAG, "Updated custom field with value from pending " +
                    "update: id=%d %s -> %s", item.cf_id, originalValue, updateValue);
        }
    }

    /**
     * Writes each fetched job through JobWriter after carrying over local state from the stored
     * copy. It posts a created or updated event for non-prototype jobs and returns the ids of
     * every created job, prototypes included.
     */
    private Set<Long> saveJobs(List<Job> jobs) {
        // Save jobs in DB
        Set<Long> addedJobIds = new HashSet<>();
        for (Job j : jobs) {
            Job oldJob = null;
            try {
                // If this lookup fails the error is logged and the job is still saved, with null
                // passed as the old job.
                oldJob = Daos.get(Job.class).queryForSameId(j);
            } catch (SQLException e) {
                e.printStackTrace();
                VWLog.e(TAG, "Caught exception while syncing jobs: ", e);
            }
            // To keep some state from the local database, copy that info to the job
            // to be saved
            j.copyLocalState(oldJob);

            // Save the job to DB
            JobWriter.CreateOrUpdateResult updateResult = JobWriter.updateOrSaveJob(j, getContext());

            // Other results from JobWriter post no event and add no id.
            if (updateResult == JobWriter.CreateOrUpdateResult.CREATED) {
                if (!j.is_prototype) {
                    App.bus().post(new JobCreatedEvent(j));
                }
                // Prototype ids are added too; notifyNewJobs filters them out by querying
                // is_prototype.
                addedJobIds.add(j._id);
            } else if (updateResult == JobWriter.CreateOrUpdateResult.UPDATED) {
                if (!j.is_prototype) {
                    App.bus().post(new JobUpdatedEvent(j));
                }
            }
        }

        if (deleteUnverifiedJobs) {
            /* Delete local-only line items that have no pending update, and all local-only
             * invoices. */
            try {
                // One count query is run per local-only line item, to check whether any
                // LineItemUpdate points at it through local_id.
                QueryBuilder<LineItem, Long> qb = Daos.get(LineItem.class).queryBuilder();
                qb.where().isNull("remote_id");
                for (LineItem i : Daos.get(LineItem.class).query(qb.prepare())) {
                    QueryBuilder<LineItemUpdate, Long> qb2 = Daos.get(LineItemUpdate.class).queryBuilder();
                    qb2.where().eq("local_id", i.id);
                    if (qb2.countOf() == 0) {
                        VWLog.i(TAG, "Local-only line item without pending update found, deleting.");
                        Daos.get(LineItem.class).delete(i);
                    } else {
                        VWLog.i(TAG, "Local-only line item WITH pending update found, saving.");
                    }
                }

                // Invoices are removed in one statement by their null remoteId, with no check for
                // pending work.
                DeleteBuilder<Invoice, Long> db = Daos.get(Invoice.class).deleteBuilder();
                db.where().isNull("remoteId");
                Daos.get(Invoice.class).delete(db.prepare());
            } catch (SQLException e) {
                // A failure here is only printed; the created ids are still returned.
                e.printStackTrace();
            }
        }
        return addedJobIds;
    }

    /**
     * Every row kind below is compared with id sets taken from the fetched jobs. Deleted jobs are
     * first announced and their custom field files removed, then the rows of each kind outside the
     * sets are deleted.
     */
    private void deleteOldJobs(List<Job> jobs) throws SQLException {
        /* Delete local jobs and related rows that are no longer in the full list returned by
         * jobs.json. */

        Set<Long> allowedJobIds = new HashSet<>();
        Set<String> allowedStepIds = new HashSet<>();
        Set<Long> allowedAssetIds = new HashSet<>();
        Set<Long> allowedCustomFieldIds = new HashSet<>();
        Set<String> allowedHazardUuids = new HashSet<>();
        Set<String> allowedHazardFieldUuids = new HashSet<>();
        Set<Long> allowedHazardCfIds = new HashSet<>();
        Set<Long> allowedSignatureIds = new HashSet<>();
        Set<String> allowedNotesUuids = new HashSet<>();
        Set<String> allowedConditionIds = new HashSet<>();

        // Condition ids are turned into strings to match the String-keyed condition table used in
        // the delete below.
        for (Job job : jobs) {
            allowedJobIds.add(job._id);
            for (Step step : job.steps) {
                allowedStepIds.add(step.remote_id);
            }
            for (Asset asset : job.assets) {
                allowedAssetIds.add(asset._id);
            }
            if (job.notes != null) {
                for (JobNote jobNote : job.notes) {
                    allowedNotesUuids.add(jobNote.uuid);
                }
            }
            if (job.conditions != null) {
                for (CustomFieldCondition condition : job.conditions) {
                    allowedConditionIds.add(condition.id.toString());
                }
            }
            if (job.hazards != null) {
                for (Hazard hazard : job.hazards) {
                    allowedHazardUuids.add(hazard.uuid);
                    for (HazardField hazardField : hazard.fields) {
                        allowedHazardFieldUuids.add(hazardField.uuid);
                    }
                    for (CustomField hazardCf : hazard.customFields) {
                        allowedHazardCfIds.add(hazardCf.id);
                    }
                }
            }

            if (job.hazard_signatures != null) {
                for (HazardSignature hazardSignature : job.hazard_signatures) {
                    allowedSignatureIds.add(hazardSignature.id);
                }
            }
        }

        // Finds the stored non-prototype jobs that are about to disappear, reading only the _id
        // column as a LONG through a raw query.
        final QueryBuilder<Job, Long> jobsQueryBuilder = Daos.get(Job.class).queryBuilder();
        jobsQueryBuilder.where().notIn("_id", allowedJobIds).and().eq("is_prototype", false);
        jobsQueryBuilder.selectColumns("_id");
        GenericRawResults<Object[]> jobsRawResults =
                Daos.get(Job.class).queryRaw(
                        jobsQueryBuilder.prepare().getStatement(),
                        new DataType[] {DataType.LONG});

        CustomFieldFileManager cfFileManager = new CustomFieldFileManager();

        // The events and file deletions here must come before the row delete below; afterwards
        // queryForId would no longer find the job or its custom fields.
        for (Object[] jobResultRow : jobsRawResults.getResults()) {
            Long jobId = (Long) jobResultRow[0];
            App.bus().post(new JobDeletedEvent(jobId));

            // Delete custom field files
            Job job = Daos.get(Job.class).queryForId(jobId);
            final Collection<CustomField> customFields = job.getCustom_fields();
            if (customFields != null) {
                for (final CustomField customField : customFields) {
                    cfFileManager.deleteAllFiles(customField);
                }
            }
        }

        VWLog.i(TAG, "Allowed job IDs: " + allowedJobIds);
        final DeleteBuilder<Job, Long> jobDeleteBuilder = Daos.get(Job.class).deleteBuilder();
        // Removes every job row whose _id is not among the fetched ids.
        jobDeleteBuilder.where().not().in("_id", allowedJobIds);
        Daos.get(Job.class).delete(jobDeleteBuilder.prepare());

        // Steps are matched by remote_id, not by job, so any step whose server id was not in a
        // fetched job goes.
        final DeleteBuilder<Step, Long> stepDeleteBuilder = Daos.get(Step.class).deleteBuilder();
        stepDeleteBuilder.where().not().in("remote_id", allowedStepIds);
        Daos.get(Step.class).delete(stepDeleteBuilder.prepare());

        // Delete all proofs of delivery which don't have their job_id in allowedJobIds
        final DeleteBuilder<ProofOfDelivery, Long> podDeleteBuilder =
                Daos.get(ProofOfDelivery.class).deleteBuilder();
        // Proofs of delivery are tied to jobs by job_id, so those of deleted jobs go too.
        podDeleteBuilder.where().not().in("job_id", allowedJobIds);
        Daos.get(ProofOfDelivery.class).delete(podDeleteBuilder.prepare());

        // Delete all non-prototype hazards not in the fetched jobs
        final DeleteBuilder<Hazard, String> hazardDeleteBuilder = Daos.getStringId(Hazard.class).deleteBuilder();
        Where<Hazard, String> where = hazardDeleteBuilder.where();
        where.and(where.eq("is_prototype", false), where.notIn("uuid", allowedHazardUuids));
        Daos.get(Hazard.class).delete(hazardDeleteBuilder.prepare());
        where.reset();

        // Delete all non-prototype hazard fields not in the fetched jobs
        final DeleteBuilder<HazardField, String> hazardFieldDeleteBuilder = Daos.getStringId(HazardField.class).deleteBuilder();
        Where<HazardField, String> wHf = hazardFieldDeleteBuilder.where();
        // As with hazards, prototype hazard fields are kept.
        wHf.and(wHf.eq("is_prototype", false), wHf.notIn("uuid", allowedHazardFieldUuids));
        Daos.get(HazardField.class).delete(hazardFieldDeleteBuilder.prepare());

        // Delete all job notes
        DeleteBuilder<JobNote, String> jobNoteDeleteBuilder =
                Daos.getStringId(JobNote.class).deleteBuilder();
        // Notes are matched by uuid alone, with no prototype check.
        jobNoteDeleteBuilder.where().not().in("uuid", allowedNotesUuids);
        Daos.get(JobNote.class).delete(jobNoteDeleteBuilder.prepare());

        // Delete all custom field conditions
        DeleteBuilder<CustomFieldCondition, String> cfConditionDeleteBuilder =
                Daos.getStringId(CustomFieldCondition.class).deleteBuilder();
        // Conditions are matched by their string id alone.
        cfConditionDeleteBuilder.where().not().in("id", allowedConditionIds);
        Daos.get(CustomFieldCondition.class).delete(cfConditionDeleteBuilder.prepare());
    }

    /**
     * Shows a notification for newly created jobs; it does nothing when the stored user id is
     * negative or the query fails.
     */
    private void notifyNewJobs(Set<Long> addedJobIds) {
        PrefsHelper prefs = new PrefsHelper(getContext());
        if (prefs.getUserId() < 0)
            return;
        JobDao dao = (JobDao) Daos.get(Job.class);
        QueryBuilder<Job, Long> qb = dao.queryBuilder();
        List<Job> addedJobs;
        Where<Job, Long> where = qb.where();
        try {
            where.and(where.in("_id", addedJobIds), where.eq("is_prototype", false));
            addedJobs = dao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        if (addedJobs == null)
            return;

        // Collect the notification information, keyed by display ID, in separate entities
        Map<String, JobNotification> newJobs = new HashMap<>(addedJobIds.size());

        for (Job j : addedJobs) {
            // Keyed by display_id, so two jobs sharing a display id leave only the later one in
            // the map.
            newJobs.put(j.display_id, new JobNotification(j));
        }

        // Create and send the notification
        Notifier.notifyUnseenJobs(newJobs, getContext());
    }
}
