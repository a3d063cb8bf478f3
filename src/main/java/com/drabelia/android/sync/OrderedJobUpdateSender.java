/*
 * Drains the local queue of pending job-related changes to the server in the order they were made.
 * The send method reads every row of each model listed in models, sorts them by update time and
 * sends them one at a time to a per-type method. Each of those methods calls a
 * VworkServiceInstance endpoint, writes a SyncActivityEntry and deletes the row once the server
 * accepts it. A RetrofitError that a sender does not catch comes back to send, which stops the
 * batch, deletes the update or rethrows, depending on the status. The class also reads the queue
 * for other callers, can delete any queued update by type and can open an email chooser with the
 * queue's contents.
 */
package com.drabelia.android.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.handler.InvoiceUpdateHandler;
import com.drabelia.android.handler.JobUpdateHandler;
import com.drabelia.android.handler.StepUpdateHandler;
import com.drabelia.android.model.AbstractUpdate;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardCustomFieldUpdate;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardFieldUpdate;
import com.drabelia.android.model.HazardSignatureUpdate;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobEvent;
import com.drabelia.android.model.JobNoteUpdate;
import com.drabelia.android.model.JobUpdate;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.wrapper.DeviceTime;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.events.InvoiceNotUpdatedEvent;
import com.drabelia.android.ui.events.InvoiceUpdatedEvent;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Sends queued updates through the context, preferences and sync activity DAO that BaseSender
 * supplies.
 */
public class OrderedJobUpdateSender extends BaseSender {

    public OrderedJobUpdateSender(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    /**
     * The order here decides which DAOs are read. Because Collections.sort is stable, it also
     * decides the order of updates whose update times are equal. A model missing from this array
     * is never read or sent, and a row that reaches the dispatch in send with no matching branch
     * throws.
     */
    public static final Class[] models = {
            JobUpdate.class,
            JobEvent.class,
            JobNoteUpdate.class,
            StepCompletion.class,
            CustomFieldUpdate.class,
            ImageCustomFieldUpdate.class,
            ShiftStateUpdate.class,
            HazardUpdate.class,
            HazardSignatureUpdate.class,
            InvoiceUpdate.class,
    };

    /**
     * Sends all pending updates, oldest first. A custom field update is
     * deleted instead of sent when a later update for the same job and
     * field is still pending.
     **/
    @Override
    public void send(float from, float to) throws SQLException {
        // Rows are read from every DAO before anything is sent. This lets the custom field step
        // look ahead through the whole sorted list.
        List<AbstractUpdate> updates = new ArrayList<>();
        for (Class model : models) {
            updates.addAll(Daos.get(model).queryForAll());
        }
        // The sort is by update time only. Two updates stamped with the same time stay in the
        // order of models, so a JobUpdate goes before an InvoiceUpdate with an equal time.
        Collections.sort(updates, (lhs, rhs) -> lhs.getUpdateTime().compareTo(rhs.getUpdateTime()));

        VWLog.i(TAG, String.format("Pending updates: %s", updates));
        for (int i = 0; i < updates.size(); i++) {
            AbstractUpdate update = updates.get(i);

            VWLog.i("OrderedJobUpdateSender", "Sending %s created at %s", update.getClass().getSimpleName(),
                update.update_time);

            try {
                // Dispatch by runtime type, where the first matching instanceof branch wins. Only
                // custom field updates also get the full list and the current index.
                if (update instanceof JobUpdate) {
                    sendJobUpdate((JobUpdate) update);
                } else if (update instanceof JobNoteUpdate) {
                    sendJobNoteUpdate((JobNoteUpdate) update);
                } else if (update instanceof JobEvent) {
                    sendJobEvent((JobEvent) update);
                } else if (update instanceof StepCompletion) {
                    sendStepUpdate((StepCompletion) update);
                } else if (update instanceof CustomFieldUpdate) {
                    // The list and index are passed on so that this update can be dropped in
                    // favour of a newer one for the same job and field.
                    sendCustomFieldUpdates((CustomFieldUpdate) update, updates, i);
                } else if (update instanceof ImageCustomFieldUpdate) {
                    sendImageFieldUpdate((ImageCustomFieldUpdate) update);
                } else if (update instanceof HazardSignatureUpdate) {
                    sendHazardSignatureUpdate((HazardSignatureUpdate) update);

                } else if (update instanceof ShiftStateUpdate) {
                    sendShiftEvent((ShiftStateUpdate) update);
                } else if (update instanceof HazardUpdate) {
                    sendHazardUpdate((HazardUpdate) update);
                } else if (update instanceof InvoiceUpdate) {
                    sendInvoiceUpdate((InvoiceUpdate) update);
                } else {
                    VWLog.e(TAG, String.format("OrderedJobUpdateSender.send IllegalStateException %s", update), null);
                    // If we get an unknown model here... haaaaaaalp
                    throw new IllegalStateException();
                }
            } catch (RetrofitError e) {
                VWLog.e(TAG, "Send failed", e);
                // A server error ends the pass at once, so this update and all later ones stay
                // queued for the next sync and the order is kept.
                if (HttpUtil.is5XX(e)) {
                    return;
                } else if (HttpUtil.is404or422or400(e)) {
                    cleanup(update);
                } else {
                    // Any other RetrofitError, for example one with no response at all, leaves
                    // send and skips the rest of the queue.
                    throw e;
                }
            }
        }
    }

    /**
     * Returns the oldest pending update of any model, or null when the queue is empty. If a query
     * throws SQLException, the list holds only the rows read before the failure and is not sorted.
     */
    public AbstractUpdate getPipeBlockingUpdate() {
        List<AbstractUpdate> updates = new ArrayList<>();
        try {
            for (Class model: models) {
                updates.addAll(Daos.get(model).queryForAll());
            }
            Collections.sort(updates, new Comparator<AbstractUpdate>() {
                @Override
                public int compare(AbstractUpdate lhs, AbstractUpdate rhs) {
                    return lhs.getUpdateTime().compareTo(rhs.getUpdateTime());
                }
            });
        } catch (SQLException e) {
            VWLog.i(TAG, "Couldn't find an update on the stack....");
        }
        if (updates.size() == 0) {
            return null;
        }
        return updates.get(0);
    }
    /**
     * Returns the whole queue in the same time order that send uses. On SQLException it returns
     * whatever was read before the failure, unsorted, and it never returns null.
     */
    public List<AbstractUpdate> getAllUpdates() {
        List<AbstractUpdate> updates = new ArrayList<>();
        try {
            for (Class model: models) {
                updates.addAll(Daos.get(model).queryForAll());
            }
            Collections.sort(updates, new Comparator<AbstractUpdate>() {
                @Override
                public int compare(AbstractUpdate lhs, AbstractUpdate rhs) {
                    return lhs.getUpdateTime().compareTo(rhs.getUpdateTime());
                }
            });
        } catch (SQLException e) {
            VWLog.i(TAG, "Couldn't find an update on the stack....");
        }
        return updates;
    }


    private void sendCustomFieldUpdates(CustomFieldUpdate cfUpdate,
                                        List<AbstractUpdate> updates, int i) throws RetrofitError, SQLException {
        VWLog.i("OrderedJobUpdateSender", "Sending %s created at %s", cfUpdate.getClass().getSimpleName(),
            cfUpdate.update_time);

        // Scans only the entries after i. Because the list is sorted by time, any match found
        // there is newer. For example, with A (job 5, field 9, earlier) and B (job 5, field 9,
        // later), A is deleted without a request and B is sent when the loop reaches it.
        for (int j = i + 1; j < updates.size(); j++) {
            AbstractUpdate future = updates.get(j);
            if (future instanceof CustomFieldUpdate) {
                CustomFieldUpdate futureUpdate = (CustomFieldUpdate) future;
                // longValue is called on each side so that the ids are compared as numbers rather
                // than as object references.
                if (cfUpdate.job_id.longValue() == futureUpdate.job_id.longValue() &&
                    cfUpdate.cf_id.longValue() == futureUpdate.cf_id.longValue()) {
                    // The stale row is removed from the database but stays in the in-memory list,
                    // and the send loop just moves past it.
                    Daos.get(CustomFieldUpdate.class).delete(cfUpdate);
                    return;
                }
            }
        }
        // This is reached only when no newer update targets the same job and field.
        sendCustomFieldUpdate(cfUpdate);
    }

    /**
     * Sends one custom field value with the job's update body. On a success status it lets
     * JobUpdateHandler apply the success and then deletes the row. Any other non-exception status
     * leaves the row queued for the next pass.
     */
    public void sendCustomFieldUpdate(CustomFieldUpdate update) throws SQLException {
        String activity = getContext().getString(R.string.sync_activity_sent_field_update);
        try {
            Response response =
                VworkServiceInstance.get().putCustomFieldUpdate(update.job_id, update.getUpdateBody(), getPrefs().getAccessToken());
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success, activity,
                null, null ));
            if (success) {
                new JobUpdateHandler(update).handleSuccessResponse();
                Daos.get(CustomFieldUpdate.class).delete(update);
            }
        } catch (RetrofitError e) {
            VWLog.i(TAG, String.format("Received %s response for job update.",
                e.getResponse() == null ? "no" : e.getResponse().getStatus()));
            // A 422 for a non-atomic update goes to JobUpdateHandler and is not rethrown, so send
            // carries on. Every other RetrofitError, including a 422 on an atomic update, goes
            // back to send's status handling.
            if (HttpUtil.is422(e) && !update.atomic) {
                new JobUpdateHandler(update).handleErrorResponse(e.getResponse());
            } else {
                throw e;
            }
        }
    }


    private void sendJobNoteUpdate(JobNoteUpdate update) throws SQLException {
        // The note is sent inside the job's notes_attributes list, and the job returned by the
        // server is read back so that its notes can replace the local copy.
        Job fullJob =
            VworkServiceInstance.getConvertedBody(
                VworkServiceInstance.get().putJobUpdate(update.jobId,
                    JsonWrapper.doubleWrapInList("job", "notes_attributes", update),
                    getPrefs().getAccessToken()),
                Job.class);

        // The job may be gone locally; the activity entry is still written and the update removed.
        Job job = Daos.get(Job.class).queryForId(update.jobId);
        if (job != null) {
            job.notes = fullJob.notes;
            Daos.get(Job.class).update(job);
        }

        // The activity text depends on the note's state. With no remote id it is a creation. With
        // _destroy true it is a deletion, which is logged with 0 where the other cases pass 1.
        // Anything else is an edit.
        if (update.remote_id == null) {
            getSyncActivityDao().create(new SyncActivityEntry(1, true,
                    getContext().getString(R.string.sync_activity_note_created), null, null));
        } else if (update._destroy != null && update._destroy) {
            getSyncActivityDao().create(new SyncActivityEntry(0, true,
                    getContext().getString(R.string.sync_activity_note_deleted), null, null));
        } else {
            getSyncActivityDao().create(new SyncActivityEntry(1, true,
                    getContext().getString(R.string.sync_activity_note_updated), null, null));
        }
        // The row is deleted whenever the request returns without an exception. A RetrofitError
        // from the request is not caught here and goes back to send.
        Daos.get(JobNoteUpdate.class).delete(update);
    }

    private void sendInvoiceUpdate(InvoiceUpdate update) throws SQLException, RetrofitError {
        // Updates still inside their stand-down time are left queued untouched and are looked at
        // again on a later pass.
        if (update.isWithinStandDownTime()) {
            return;
        }

        try {
            Response response = VworkServiceInstance.get().putInvoice(update.job_id, update.getUpdateBody(),
                    getPrefs().getAccessToken());

            // The invoice is read from the response under the invoice key. The local Invoice with
            // the same remoteId is then updated from it and announced on the bus.
            Invoice responseInvoice = (Invoice)VworkServiceInstance.getResponseObject(
                    response,
                    Invoice.class,
                    "invoice");

            Invoice invoice = (Invoice) Daos.get(Invoice.class).queryForEq("remoteId", responseInvoice.remoteId).get(0);

            invoice.updateFieldsFrom(responseInvoice);
            App.bus().post(new InvoiceUpdatedEvent(invoice));
            // The update's own cleanup runs before the status is checked, so it runs on failed
            // statuses too. Only a success status deletes the queued row.
            update.cleanup();

            if (HttpUtil.isSuccess(response.getStatus())) {
                Daos.get(InvoiceUpdate.class).delete(update);
                getSyncActivityDao().create(new SyncActivityEntry(1, true,
                        getContext().getString(R.string.sync_activity_sent_invoice_update), null, null ));
            } else {
                getSyncActivityDao().create(new SyncActivityEntry(1, false,
                        getContext().getString(R.string.sync_activity_sent_invoice_update_failed), null, null));
            }
        } catch (RetrofitError retrofitError) {
            VWLog.e(TAG, String.format("Error sending invoice update %s", update), null);

            App.bus().post(new InvoiceNotUpdatedEvent(update));
            getSyncActivityDao().create(new SyncActivityEntry(1, false,
                    getContext().getString(R.string.sync_activity_sent_invoice_update_failed), null, null));
            new InvoiceUpdateHandler(update).handleErrorResponse(retrofitError.getResponse());
        }
    }


    private void sendHazardUpdate(HazardUpdate update) throws SQLException {
        // Refresh in order to ensure we have the latest from the DB.
        Daos.get(HazardUpdate.class).refresh(update);

        // An empty field list is treated as no fields at all, which also skips the deletion of
        // contained field updates at the end.
        if (update.fields == null || update.fields.isEmpty()) {
            update.fields = null;
        }

        // A missing hazardId may just mean that an earlier create succeeded but this row was
        // queued before the server id was written back. The local hazard is looked up by uuid to
        // recover that id.
        if (update.hazardId == null) {
            VWLog.i(TAG, "HAZARDS: HazardId is null, checking to make sure this is a create...");
            Dao<Hazard, String> hdao = Daos.getStringId(Hazard.class);
            Hazard hazard = hdao.queryForId(update.uuid);
            Long hazardId = (hazard == null ? null : hazard._id);
            if (hazardId != null) {
                VWLog.i(TAG, "HAZARDS: Found a missed ID, checking fields.");
                update.hazardId = hazardId;

                // Check all field updates for missed IDs
                Dao<HazardField, String> hfDao = Daos.getStringId(HazardField.class);
                // Each field update is matched to its local HazardField by uuid, and the server id
                // is copied across when that field already has one.
                if (update.fields != null) {
                    for (HazardFieldUpdate f: update.fields) {
                        HazardField field = hfDao.queryForId(f.uuid);
                        Long fieldId = (field == null ? null : field.id);
                        if (fieldId != null) {
                            VWLog.i(TAG, "HAZARDS: updated a field ID");
                            f.hazardFieldId = fieldId;
                        }
                    }
                }

                // Check all custom fields updates for missed IDs
                if (update.customFields != null) {
                    for (HazardCustomFieldUpdate cfu: update.customFields) {
                        CustomField customField = Daos.get(CustomField.class).queryForId(cfu.hazardCustomFieldId);
                        Long fieldId = (customField == null ? null : customField.id);
                        if (fieldId != null) {
                            VWLog.i(TAG, "HAZARDS: updated a custom field ID");
                            cfu.hazardCustomFieldId = fieldId;
                        }
                    }
                }
            }
        }

        // This is set after the recovery above, so only an update whose hazard still has no server
        // id counts as a create and triggers the id rewrite below.
        boolean isHazardChange = (update.hazardId == null);

        // The hazard is sent inside the job's hazards_attributes list. A RetrofitError here is not
        // caught and goes back to send.
        Response response =
            VworkServiceInstance.get().putJobUpdate(update.jobId,
                JsonWrapper.doubleWrapInList("job", "hazards_attributes", update),
                getPrefs().getAccessToken());

        // Now we need to update the all hazards IDs to match the now correct ones from the server
        if (isHazardChange) {
            VWLog.i(TAG, "HAZARDS: Hazard was created, updating local ids.");
            Job fullJob = VworkServiceInstance.getConvertedBody(response, Job.class);
            if (fullJob != null) {
                Hazard serverHazard = null;
                // The server's job is searched for the hazard with the same uuid. The uuid is the
                // only key that links the local rows to the new server ids.
                for (Hazard h: fullJob.hazards) {
                    if (h.uuid.equals(update.uuid)) {
                        serverHazard = h;
                        break;
                    }
                }

                if (serverHazard != null) {
                    // Update local hazard
                    Dao<Hazard, String> hdao = Daos.getStringId(Hazard.class);
                    // Raw SQL writes the server id onto every row that shares the uuid: the
                    // hazard, its other queued updates, its fields and their queued field updates.
                    // Updates sent later in this pass or in later passes then carry the server
                    // ids.
                    int hazardUpdates = hdao.executeRaw(
                            "UPDATE hazards SET _id = ? WHERE uuid = ?",
                            String.valueOf(serverHazard._id), serverHazard.uuid);
                    VWLog.i(TAG, "HAZARDS: %d hazards updated", hazardUpdates);

                    // Update all updates for this hazard
                    int hazardUpdateUpdates = Daos.get(HazardUpdate.class).executeRaw(
                            "UPDATE hazard_updates SET hazardId = ? WHERE uuid = ?",
                            String.valueOf(serverHazard._id), serverHazard.uuid);
                    VWLog.i(TAG, "HAZARDS: %d hazard_updates updated", hazardUpdateUpdates);

                    // Update all field updates with field IDs
                    for (HazardField f: serverHazard.fields) {
                        Dao<HazardField, String> hfDao = Daos.getStringId(HazardField.class);
                        int fieldUpdates = hfDao.executeRaw(
                                "UPDATE hazard_fields SET id = ? WHERE uuid = ?",
                                String.valueOf(f.id), f.uuid);
                        VWLog.i(TAG, "HAZARDS: %d hazard_fields updated", fieldUpdates);

                        int fieldUpdateUpdates = Daos.get(HazardFieldUpdate.class).executeRaw(
                                "UPDATE hazard_field_updates SET hazardFieldId = ? WHERE uuid = ?",
                                String.valueOf(f.id), f.uuid);
                        VWLog.i(TAG, "HAZARDS: %d hazard_field_updates updated", fieldUpdateUpdates);
                    }
                }
            }
        }

        // Only a success status removes the hazard update. A failed status leaves it queued and
        // logs the failure.
        if (HttpUtil.isSuccess(response.getStatus())) {
            Daos.getStringId(HazardUpdate.class).delete(update);
            getSyncActivityDao().create(new SyncActivityEntry(1, true,
                    getContext().getString(R.string.sync_activity_updated_hazard), null, null ));
        } else {
            getSyncActivityDao().create(new SyncActivityEntry(1, false,
                    getContext().getString(R.string.sync_activity_updated_hazard), null, null ));
        }

        // Delete all contained models
        if (update.fields != null) {
            Daos.getStringId(HazardFieldUpdate.class).delete(update.fields);
        }
        if (update.customFields != null) {
            Daos.getStringId(HazardCustomFieldUpdate.class).delete(update.customFields);
        }
    }


    /**
     * Deletes a queued update of any listed model from its own table. Invoice updates first run
     * their own cleanup, and an unknown type throws IllegalStateException. send calls this after a
     * 404, 422 or 400.
     */
    public void cleanup(AbstractUpdate update) throws SQLException {
        if (update instanceof JobUpdate) {
            Daos.get(JobUpdate.class).delete((JobUpdate) update);
        } else if (update instanceof JobNoteUpdate) {
            Daos.getStringId(JobNoteUpdate.class).delete((JobNoteUpdate) update);
        } else if (update instanceof JobEvent) {
            Daos.get(JobEvent.class).delete((JobEvent) update);
        } else if (update instanceof StepCompletion) {
            Daos.get(StepCompletion.class).delete((StepCompletion) update);
        } else if (update instanceof CustomFieldUpdate) {
            Daos.get(CustomFieldUpdate.class).delete((CustomFieldUpdate) update);
        } else if (update instanceof ImageCustomFieldUpdate) {
            Daos.get(ImageCustomFieldUpdate.class).delete((ImageCustomFieldUpdate) update);
        } else if (update instanceof ShiftStateUpdate) {
            Daos.get(ShiftStateUpdate.class).delete((ShiftStateUpdate) update);
        } else if (update instanceof HazardUpdate) {
            Daos.get(HazardUpdate.class).delete((HazardUpdate) update);
        } else if (update instanceof InvoiceUpdate) {
            InvoiceUpdate invoiceUpdate = (InvoiceUpdate) update;
            invoiceUpdate.cleanup();
            Daos.get(InvoiceUpdate.class).delete(invoiceUpdate);
        } else if (update instanceof HazardSignatureUpdate) {
            Daos.get(HazardSignatureUpdate.class).delete((HazardSignatureUpdate) update);
        } else {
            throw new IllegalStateException();
        }

    }

    /**
     * Builds a plain-text report of the given updates, with the account and user names and ids.
     * Each update is numbered from 1 and shown with its toString and its JSON from the
     * GsonInstance.getExcludeCustomFieldIdInstance Gson. The report is then offered to the user's
     * email apps through a chooser.
     */
    public void sendUpdateEmail(List<AbstractUpdate> updates) {
        PrefsHelper prefs = App.prefs();
        Gson gson = GsonInstance.getExcludeCustomFieldIdInstance();
        StringBuilder builder = new StringBuilder();
        builder.append("The following are details of job updates on a device sent by a user\n\n");

        builder.append("Account: " + prefs.getAccountName() + ", id: " + prefs.getAccountId());
        builder.append("\n\n");
        builder.append("User: " + prefs.getUserFullName() + ", id: " + prefs.getUserId());

        int i = 1;

        for (AbstractUpdate update : updates) {

            builder.append("\n\n");
            builder.append("Update " + i);
            builder.append(update.toString());
            builder.append("\n");
            builder.append("data:" + gson.toJson(update));

            // The whole builder is logged on each pass, so each log line holds every update
            // appended so far.
            VWLog.i(TAG,"Update Emailed" + builder.toString());
            i ++;
        }

        // This mailto intent is used only to find the activities that can handle email. It is
        // never started itself.
        Intent intentMail1 = new Intent(Intent.ACTION_SENDTO);
        intentMail1.setData(Uri.parse("mailto:"));

        intentMail1.putExtra(Intent.EXTRA_EMAIL, new String[]{getContext().getString(R.string.support_email_address)});
        intentMail1.putExtra(Intent.EXTRA_SUBJECT, "Android support query (" +
            prefs.getAccountName() + ")");
        intentMail1.putExtra(Intent.EXTRA_TEXT, builder.toString());

        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(intentMail1, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int j = 0; j < resInfo.size(); j++) {
            // Extract the label, append it, and repackage it
            // in a LabeledIntent
            ResolveInfo ri = resInfo.get(j);
            // Each email app found gets an explicit ACTION_SEND_MULTIPLE intent that carries the
            // same recipient, subject and body. The intent is wrapped in a LabeledIntent with that
            // app's label and icon for the chooser.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setComponent(new ComponentName(ri.activityInfo.packageName,ri.activityInfo.name));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getContext().getString(R.string.support_email_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Android support query (" +
                prefs.getAccountName() + ")");
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentList.add(new LabeledIntent(intent, ri.activityInfo.packageName, ri.loadLabel(getContext().getPackageManager()), ri.icon));
        }

        // The last resolved app becomes the chooser's main target and the rest become initial
        // intents. When no app handles mailto, the user is told and no chooser is opened.
        if (intentList.isEmpty()) {
            Toast.makeText(getContext(), "No email client installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent openInChooser = Intent.createChooser(intentList.remove(intentList.size()-1), "Select your email client");

        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        getContext().startActivity(openInChooser);
    }

    /**
     * Completes or uncompletes a job step, depending on the action. The row is deleted only on a
     * success status, and 422 errors are handled the same way as in sendCustomFieldUpdate but
     * through StepUpdateHandler.
     */
    public void sendStepUpdate(StepCompletion update) throws SQLException {
        if (update.isWithinStandDownTime()) {
            return;
        }

        // An action of 0 means completing, and every other value is treated as uncompleting.
        final boolean completing = update.action == 0;
        String activity = completing ? "Completed step" : "Uncompleted step";
        try {
            Response response;
            if (completing) {
                response = VworkServiceInstance.get().putCompleteStep(update.job_id, update, getPrefs().getAccessToken());
            } else {
                response = VworkServiceInstance.get().putUncompleteStep(update.job_id, update, getPrefs().getAccessToken());
            }
            VWLog.i(TAG, "Step update response status: " + response.getStatus());
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success, activity, null, null));
            if (success) {
                Daos.get(StepCompletion.class).delete(update);
            }
        } catch (RetrofitError e) {
            VWLog.i(TAG, String.format("Received %s response for step update.",
                e.getResponse() == null ? "no" : e.getResponse().getStatus()));
            if (HttpUtil.is422(e) && !update.atomic) {
                new StepUpdateHandler(update).handleErrorResponse(e.getResponse());
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends a JobUpdate wrapped under job, using the update's remote id as the job id. A
     * non-success status keeps the row queued, and a RetrofitError is not caught, so it goes back
     * to send.
     */
    private void sendJobUpdate(JobUpdate update) throws SQLException {
        Response response = VworkServiceInstance.get().putJobUpdate(update.remote_id,
                JsonWrapper.wrap("job", update),
                getPrefs().getAccessToken());
        if (HttpUtil.isSuccess(response.getStatus())) {
            getSyncActivityDao().create(new SyncActivityEntry(1, true,
                    getContext().getString(R.string.sync_activity_rescheduled_job), null, null));
            Daos.get(JobUpdate.class).delete(update);
        } else {
            getSyncActivityDao().create(new SyncActivityEntry(1, false,
                    getContext().getString(R.string.sync_activity_rescheduled_job), null, null));
        }
    }


    private void sendJobEvent(JobEvent jobEvent) throws SQLException {
        // Any event type other than pause is given the unpaused label.
        String activity = "pause".equals(jobEvent.type)? getContext().getString(R.string.sync_activity_paused_job) :
            getContext().getString(R.string.sync_activity_unpaused_job);

        try {
            Response response = VworkServiceInstance.get().putJobUpdate(jobEvent.job_id,
                JsonWrapper.doubleWrapInList("job", "events", jobEvent),
                getPrefs().getAccessToken());
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success, activity, null, null));

            // A 404 or 422 status on a pause event means the server will not take it, so the row
            // is dropped and the user is shown a message. An unpause event with the same status
            // stays queued.
            final boolean missingJobError = HttpUtil.is404or422(response);

            if (success) {
                Daos.get(JobEvent.class).delete(jobEvent);
            } else if (missingJobError && "pause".equals(jobEvent.type)) {
                Daos.get(JobEvent.class).delete(jobEvent);

                Toast.makeText(getContext(),
                        getContext().getString(R.string.job_not_assigned_error_message),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            VWLog.e(TAG, "Error sending job event: " + jobEvent, e);
        }
    }

    private void sendShiftEvent(ShiftStateUpdate update) throws SQLException {
        // Only the action on is labelled shift on, and every other action is labelled shift off.
        String activity = "on".equals(update.getAction()) ?
                getContext().getString(R.string.sync_activity_shift_on) :
                getContext().getString(R.string.sync_activity_shift_off);
        try {
            // The shift state is posted wrapped by DeviceTime under the shift key. The request
            // does not depend on a job id.
            Response response = VworkServiceInstance.get().postShiftUpdate(
                    DeviceTime.wrap(update, "shift"),
                    getPrefs().getAccessToken());
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success, activity, null, null));
            if (success) {
                Daos.get(ShiftStateUpdate.class).delete(update);
            }
        } catch (RetrofitError e) {
            VWLog.e(TAG, "Error sending shift event: " + update, e);
        }
    }

    public void sendImageFieldUpdate(ImageCustomFieldUpdate update) throws SQLException, RetrofitError {
        // Skip updates whose image can't be sent yet.
        if (!update.shouldSend()) {
            VWLog.i(TAG, "Couldn't send image, probably because the file doesn't exist!");
            return;
        }

        // An update with a zero job or CF identifier can never be sent, so remove it.
        if (update.job_id == 0 || update.cf_id == 0) {
            Daos.get(ImageCustomFieldUpdate.class).delete(update);
            Log.e(TAG, "sendImageFieldUpdate: Failed due to zero job or cf identifier");
            FirebaseCrashlytics.getInstance().log("OrderedJobUpdateSender: Cannot send image due to 0 identifier " +
                "sendImageFieldUpdate");
            return;
        }

        // With no file name the request is sent with a null file part.
        TypedFile imageFile = update.file_name != null ? new TypedFile(update.mime_type, new File(update.file_name)) : null;
        try {
            Response response;
            // One of four endpoints is chosen. A set mobile_effective_at adds the time, accuracy
            // and coordinates, and a set hazard_uuid targets the hazard's field instead of the
            // job's field.
            if (update.mobile_effective_at != null) {
                if (update.hazard_uuid != null) {
                    response = VworkServiceInstance.get().putHazardImageCustomFieldWithLocation(
                            update.job_id,
                            update.hazard_uuid,
                            imageFile,
                            update.cf_id,
                            update.label,
                            ISO8601Serializer.iso8601Date(update.mobile_effective_at),
                            update.mobile_accuracy,
                            update.mobile_lat,
                            update.mobile_lng,
                            getPrefs().getAccessToken());
                }
                else {
                    response = VworkServiceInstance.get().putImageCustomFieldWithLocation(
                            update.job_id,
                            imageFile,
                            update.cf_id,
                            update.label,
                            ISO8601Serializer.iso8601Date(update.mobile_effective_at),
                            update.mobile_accuracy,
                            update.mobile_lat,
                            update.mobile_lng,
                            getPrefs().getAccessToken());
                }
            } else {
                if (update.hazard_uuid != null) {
                    response = VworkServiceInstance.get().putHazardImageCustomFieldWithoutLocation(
                            update.job_id,
                            update.hazard_uuid,
                            imageFile,
                            update.cf_id,
                            update.label,
                            getPrefs().getAccessToken());
                }
                else {
                    response = VworkServiceInstance.get().putImageCustomFieldWithoutLocation(
                            update.job_id,
                            imageFile,
                            update.cf_id,
                            update.label,
                            getPrefs().getAccessToken());
                }
            }
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success,
                    getContext().getString(R.string.sync_activity_sent_image_field_update), null, null));
            // A non-success status keeps the row, so the image is sent again on a later pass.
            if (success) {
                Daos.get(ImageCustomFieldUpdate.class).delete(update);
            }
        } catch (RetrofitError retrofitError) {
            VWLog.e(TAG, String.format("Error sending image field update %s", update), retrofitError);
            // The update stays in the db
        }
    }

    /**
     * Sends a hazard signature with its update body and deletes the row on a success status. A
     * RetrofitError is logged and swallowed, so the row stays queued and the send loop goes on.
     */
    private void sendHazardSignatureUpdate(HazardSignatureUpdate update) throws SQLException {
        String activity = getContext().getString(R.string.sync_activity_sent_hazard_signature_update);

        try {
            Response response =
                VworkServiceInstance.get().putHazardSignatureUpdate(update.jobId, update.getUpdateBody(), getPrefs().getAccessToken());
            final boolean success = HttpUtil.isSuccess(response.getStatus());
            getSyncActivityDao().create(new SyncActivityEntry(1, success, activity,
                    null, null ));
            if (success) {
                Daos.get(HazardSignatureUpdate.class).delete(update);
            }
        } catch (RetrofitError retrofitError) {
            VWLog.e(TAG, "Error sending hazard signature update: " + update, retrofitError);
        }
    }
}
