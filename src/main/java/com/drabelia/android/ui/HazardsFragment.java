/*
 * Shows a job's hazards and hazard signatures in one list, and lets the user acknowledge, add,
 * edit, delete and sign them or start an incident report. loadAndDisplayData does most of the
 * work: it takes the job from the hosting TabbedJobParent, refreshes it from the database and
 * computes a HazardState. From that state it sets view visibility, enabled state and click
 * listeners. Each editor callback writes the changed row plus an update record through the DAOs,
 * then calls notifyDataShouldReload. Dialogs go into the child fragment manager under fixed tags,
 * so onResume can find restored ones.
 */
package com.drabelia.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.db.dao.HazardDao;
import com.drabelia.android.db.dao.HazardFieldDao;
import com.drabelia.android.db.dao.HazardSignatureDao;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.HazardSignatureUpdate;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobUpdate;
import com.drabelia.android.ui.adapter.HazardListAdapter;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.SelectTemplateDialogFragment;
import com.drabelia.android.ui.jobdetail.TabbedJobChild;
import com.drabelia.android.ui.jobdetail.TabbedJobParent;
import com.drabelia.android.ui.osh.EditHazardFragment;
import com.drabelia.android.ui.osh.EditHazardSignatureFragment;
import com.drabelia.android.ui.osh.SelectHazardTemplateDialogFragment;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.HazardState;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Date;

public class HazardsFragment extends BaseFragment implements TabbedJobChild, SelectHazardTemplateDialogFragment.TemplateSelectionListener,
        EditHazardFragment.Listener, EditHazardSignatureFragment.Listener, SelectTemplateDialogFragment.TemplateSelectionListener {
    /**
     * Tags under which each dialog is added to the child fragment manager; onResume looks dialogs
     * up by these, so each must stay distinct.
     */
    private static final String TAG_SELECT_HAZARD_TEMPLATE = "HazardsFragment.SelectHazardTemplate";
    private static final String TAG_HAZARD_EDITOR = "HazardsFragment.HazardEditor";
    private static final String TAG_HAZARD_SIGNATURE_EDITOR = "HazardsFragment.HazardSignatureEditor";
    private final static String TAG_SELECT_INCIDENT_TEMPLATE = "HazardsFragment.SelectIncidentTemplate";
    private static final String TAG = "HazardsFragment";


    @BindView(R.id.hs_items_list)
    ListView hazardsList;
    @BindView(R.id.hs_add_button)
    Button addHazardButton;
    @BindView(R.id.hs_ack)
    AppCompatCheckBox hazardsAck;
    @BindView(R.id.hs_status)
    TextView hazardStatus;
    @BindView(R.id.hs_button_report_incident)
    Button reportIncidentButton;
    @BindView(R.id.hs_layout)
    public View layout;
    @BindView(R.id.hs_sig_controls)
    public LinearLayout sigControls;
    @BindView(R.id.hs_hazards)
    public LinearLayout ackControls;
    @BindView(R.id.hs_needs_ack)
    public LinearLayout needsAck;
    @BindView(R.id.hs_needs_ack_message)
    TextView needsAckMessage;

    /**
     * Read and cleared only by refreshMessage in this class; while true, the next refreshMessage
     * shows the hazards-not-complete message once and resets the flag.
     */
    public static boolean didStepFail = false;

    /**
     * Taken from the host activity on each load and null before the first one; most callbacks
     * below dereference it.
     */
    private Job job;
    private PrefsHelper prefsHelper;


    /**
     * Recomputes the adapter's add-signature button and shows any pending step error when the tab
     * becomes visible; it assumes loadAndDisplayData has already installed a HazardListAdapter.
     */
    @Override
    public void onTabSelected() {
        ((HazardListAdapter) hazardsList.getAdapter()).updateAddSignatureButton(job);
        refreshMessage();
    }

    @Override
    public void onTabDeselected() {

    }

    @Override
    public void onAcceptDeclineResult(final boolean success, Exception e, Long jobId) {
        // Reloads only when the result is for this job and succeeded without an exception; the
        // reload is posted to the UI thread because it changes views.
        if (jobId.equals(job._id) && success && e == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAndDisplayData();
                }
            });
        }
    }

    @Override
    public void onDataReloaded() {
        loadAndDisplayData();
    }


    /**
     * Instantiates a hazards fragment with necessary arguments
     *
     * @param jobId Id of the active job.
     * @return New instance of HazardsFragment with arguments.
     */
    public static HazardsFragment newInstance(long jobId) {
        final Bundle args = new Bundle();
        // Only the job id is stored; onHazardEdited reads it back through Arguments.getJobId when
        // building a HazardUpdate.
        Arguments.putJobIds(args, jobId);

        HazardsFragment fragment = new HazardsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hazards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadAndDisplayData, which reads the bound fields.
        ButterKnife.bind(this, view);
        loadAndDisplayData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so prefsHelper exists when loadAndDisplayData checks
        // user permissions.
        prefsHelper = new PrefsHelper(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dialogs restored after recreation no longer hold this fragment as listener; reconnecting
        // them here lets their results reach the callbacks below.
        final SelectHazardTemplateDialogFragment selectHazard = (SelectHazardTemplateDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_SELECT_HAZARD_TEMPLATE);
        if (selectHazard != null) {
            selectHazard.setListener(this);
        }

        final EditHazardFragment editHazard = (EditHazardFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_HAZARD_EDITOR);
        if (editHazard != null) {
            editHazard.setListener(this);
        }

        final EditHazardSignatureFragment editHazardSignature = (EditHazardSignatureFragment) getChildFragmentManager().findFragmentByTag(TAG_HAZARD_SIGNATURE_EDITOR);
        if (editHazardSignature != null) {
            editHazardSignature.setListener(this);
        }

        hazardsList.refreshDrawableState();
    }

    /**
     * Retrieves the job from the database and displays it
     */
    public void loadAndDisplayData() {

        // Returns early when detached, since the DAO refresh, HazardState and adapter all need a
        // context.
        if (getContext() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host activity owns the job, so every host must implement TabbedJobParent for
            // this cast to succeed.
            job = ((TabbedJobParent) activity).getJob();
        }

        JobDao jobDao = (JobDao) Daos.get(Job.class);

        // A failed refresh is ignored and the cached job is shown as it was.
        try {
            jobDao.refresh(job);
        } catch (SQLException e) {
            // failed to refresh job
        }

        // With no job the list is cleared and no other view is updated.
        if (job == null) {
            hazardsList.setAdapter(null);
            hazardsList.setEnabled(true);
            return;
        }

        // Complete hazards show the acknowledgement controls; otherwise the signature controls and
        // a tappable prompt take their place.
        if (hazardsComplete()) {
            sigControls.setVisibility(View.GONE);
            ackControls.setVisibility(View.VISIBLE);
            needsAck.setVisibility(View.GONE);
        } else {
            sigControls.setVisibility(View.VISIBLE);
            ackControls.setVisibility(View.GONE);
            needsAck.setVisibility(View.VISIBLE);
            needsAckMessage.setText(R.string.hazard_signature_ack_body);
            needsAck.setOnClickListener(null);
            needsAck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open first signature with missing required info
                    HazardState hazardState = HazardState.calculate(getContext(), job);
                    if (!hazardState.signaturesComplete) {
                        for (HazardSignature hazardSignature : job.hazard_signatures) {
                            if (hazardSignature.incomplete()) {
                                int position = ((HazardListAdapter) hazardsList.getAdapter()).findSignaturePositionFromUUID(hazardSignature.uuid);

                                // performItemClick goes through the list's item listener, so an
                                // editor opens only if canAddOrEditHazards caused one to be
                                // installed below.
                                hazardsList.performItemClick(hazardsList.findViewWithTag(hazardSignature.uuid), position, hazardSignature.id);
                                break;
                            }
                        }

                        // else open first hazard which has missing required info
                    } else if (!hazardState.hazardsComplete) {
                        for (Hazard hazard : job.hazards) {
                            if (!hazard.isComplete()) {
                                int position = ((HazardListAdapter) hazardsList.getAdapter()).findHazardPositionFromUUID(hazard.uuid);
                                // A hazard without a local _id gets no click, but the loop still
                                // stops at the first incomplete hazard.
                                if (hazard._id != null) {
                                    hazardsList.performItemClick(hazardsList.findViewWithTag(hazard.uuid), position, hazard._id);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }


        // Each signature is refreshed on its own so the adapter shows current rows; a failed
        // refresh is logged and the rest still run.
        for (HazardSignature currentSignature : job.hazard_signatures) {
            try {
                ((HazardSignatureDao) Daos.getStringId(HazardSignature.class)).refresh(currentSignature);
            } catch (SQLException e) {
                VWLog.i(TAG, "Error refreshing DAO for hazard signature %s", e);
            }
        }

        // One adapter is created on the first load and refreshed afterwards; other methods cast
        // getAdapter() to HazardListAdapter and rely on this.
        if (hazardsList.getAdapter() == null) {
            hazardsList.setAdapter(new HazardListAdapter(getContext(), this, job.hazards, job.hazard_signatures, job));
        } else {
            ((HazardListAdapter) hazardsList.getAdapter()).refresh(job.hazards, job.hazard_signatures, job);
        }

        // HazardState decides what is editable; when edits are not allowed the item listener is
        // removed, so tapping a row does nothing.
        HazardState hazardState = HazardState.calculate(getContext(), job);
        if (hazardState.canAddOrEditHazards) {
            hazardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The exact class check sends Hazard rows to the hazard editor; any other row
                    // opens the signature editor only if it is a HazardSignature.
                    if (adapterView.getAdapter().getItem(i).getClass() == Hazard.class) {
                        final EditHazardFragment hazardEditor = EditHazardFragment.newInstance(((Hazard) adapterView.getAdapter().getItem(i)).uuid, job._id);
                        hazardEditor.setListener(HazardsFragment.this);
                        hazardEditor.show(getChildFragmentManager(), TAG_HAZARD_EDITOR);
                    } else {
                        final Object adapterItem = adapterView.getAdapter().getItem(i);

                        if (adapterItem instanceof HazardSignature) {
                            final EditHazardSignatureFragment editDialog = EditHazardSignatureFragment.newInstance(((HazardSignature) adapterItem).uuid);
                            editDialog.setListener(HazardsFragment.this);
                            editDialog.show(getChildFragmentManager(), TAG_HAZARD_SIGNATURE_EDITOR);
                        }
                    }
                }
            });
        } else {
            hazardsList.setOnItemClickListener(null);
        }

        // This visibility is set again below from statusMessage, so the final state depends only
        // on whether HazardState supplies a message.
        if (JobStateChecker.jobIsEditable(job, prefsHelper.getUserPermissions())) {
            hazardStatus.setVisibility(View.GONE);
        } else {
            hazardStatus.setVisibility(View.VISIBLE);
        }

        // Adding hazards and reporting incidents are enabled by separate HazardState flags, so
        // either can be allowed without the other.
        addHazardButton.setEnabled(hazardState.canAddOrEditHazards);
        reportIncidentButton.setEnabled(hazardState.canReportIncidents);

        hazardsAck.setEnabled(hazardState.canAddOrEditHazards);
        hazardsAck.setText(hazardState.acknowledgementText);
        // The listener is removed before setChecked so that restoring the stored value does not
        // write a new JobUpdate.
        hazardsAck.setOnCheckedChangeListener(null);
        hazardsAck.setChecked(job.hasAcknowledgedHazards);

        // Skips the checkbox animation so the state set above shows at once.
        getView().jumpDrawablesToCurrentState();

        hazardStatus.setVisibility(hazardState.statusMessage == null ? View.GONE : View.VISIBLE);
        hazardStatus.setText(hazardState.statusMessage);

        // Each toggle saves the flag on the job row and queues a JobUpdate keyed by job._id with
        // location data, then asks the host to reload.
        hazardsAck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            job.hasAcknowledgedHazards = isChecked;

            final JobUpdate jobUpdate = new JobUpdate();
            jobUpdate.setLocationData(getContext());
            jobUpdate.remote_id = job._id;
            jobUpdate.has_acknowledged_hazards = isChecked;

            try {
                Daos.get(Job.class).update(job);
                Daos.get(JobUpdate.class).create(jobUpdate);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            ((TabbedJobParent) getActivity()).notifyDataShouldReload();
        });
    }

    /**
     * Opens the signature whose uuid equals id by clicking its row; does nothing if no signature
     * matches.
     */
    public void selectNewlyCreatedSignature(String id) {
        for (HazardSignature hazardSignature : job.hazard_signatures) {
            if (hazardSignature.uuid.equals(id)) {
                int position = ((HazardListAdapter) hazardsList.getAdapter()).findSignaturePositionFromUUID(hazardSignature.uuid);

                hazardsList.performItemClick(hazardsList.findViewWithTag(hazardSignature.uuid), position, hazardSignature.id);
                break;
            }
        }
    }

    /**
     * Refreshes the job before calculating so the answer follows the database; a failed refresh is
     * printed and the cached job is used.
     */
    public boolean hazardsComplete() {
        JobDao jobDao = (JobDao) Daos.get(Job.class);

        try {
            jobDao.refresh(job);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        final HazardState hazardState = HazardState.calculate(getContext(), job);

        return hazardState.allHazardsComplete;
    }

    @Subscribe
    public void onSyncFinishedEvent(SyncFinishedEvent event) {
        if (event != null) {
            // The reload is posted to the UI thread because it changes views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAndDisplayData();
                }
            });
        }
    }

    public void refreshMessage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (didStepFail) {
                    didStepFail = false;

                    sigControls.setVisibility(View.VISIBLE);
                    needsAck.setVisibility(View.VISIBLE);
                    needsAckMessage.setText(R.string.step_error_hazards_not_complete);
                }
            }
        });
    }

    @OnClick(R.id.hs_button_report_incident)
    public void onReportIncidentClicked() {
        // Opens the template picker with 2 and the current date; the choice arrives in
        // onTemplateSelected(long, int, Date).
        SelectTemplateDialogFragment f = SelectTemplateDialogFragment.getInstance(2, new Date());
        f.show(getChildFragmentManager(), TAG_SELECT_INCIDENT_TEMPLATE);
    }

    @OnClick(R.id.hs_add_button)
    public void showHazardTypeDialog() {
        final SelectHazardTemplateDialogFragment selectDialog = SelectHazardTemplateDialogFragment.newInstance();
        selectDialog.setListener(this);
        selectDialog.show(getChildFragmentManager(), TAG_SELECT_HAZARD_TEMPLATE);
    }

    @Override
    public void onTemplateSelected(String templateUuid) {
        // The hazard editor is built from the chosen template uuid, and its result comes back
        // through onHazardEdited.
        EditHazardFragment hazardEditor = EditHazardFragment.newInstance(templateUuid, job._id);
        hazardEditor.setListener(HazardsFragment.this);
        hazardEditor.show(getChildFragmentManager(), TAG_HAZARD_EDITOR);
    }

    @Override
    public void onHazardEdited(Hazard editedHazard, boolean wasCreating) {
        VWLog.i(TAG, "Hazard created: %b. Value: %s", wasCreating, editedHazard);

        // Finds the stored copy of the hazard by uuid; it stays null for a hazard not yet in the
        // job and is passed to HazardUpdate.build.
        Hazard oldHazard = null;
        for (Hazard hazard : job.hazards) {
            if (hazard.uuid.equals(editedHazard.uuid)) {
                oldHazard = hazard;
                break;
            }
        }

        // A new hazard is linked to the job before it is saved, so the row belongs to it.
        if (wasCreating) {
            editedHazard.job = job;
        }

        CustomFieldDao customFieldDao = (CustomFieldDao) Daos.get(CustomField.class);
        HazardFieldDao hazardFieldDao = (HazardFieldDao) Daos.getStringId(HazardField.class);
        HazardDao hazardDao = (HazardDao) Daos.getStringId(Hazard.class);

        // The job id comes from the fragment arguments, not from job._id. build returns null when
        // nothing changed; then only the local rows are written.
        HazardUpdate hazardUpdate = HazardUpdate.build(editedHazard, Arguments.getJobId(getArguments()), oldHazard);
        if (hazardUpdate != null) {
            hazardUpdate.setLocationData(getContext());
        }

        // The update record and fields are written before the hazard itself; an SQLException stops
        // the remaining writes, but the reload still runs.
        try {
            if (hazardUpdate != null) {
                hazardUpdate.write();
            }

            for (HazardField currentField : editedHazard.fields) {
                hazardFieldDao.createOrUpdate(currentField);
            }

            for (CustomField currentField : editedHazard.customFields) {
                customFieldDao.createOrUpdate(currentField);
            }

            hazardDao.createOrUpdate(editedHazard);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ((TabbedJobParent) getActivity()).notifyDataShouldReload();
    }

    @Override
    public void onHazardDeleted(Hazard hazard) {
        try {
            // A delete record is queued before the local rows are removed, and the fields go
            // before the hazard that owns them.
            HazardUpdate hazardUpdate = HazardUpdate.deleteFor(hazard);
            hazardUpdate.setLocationData(getContext());

            hazardUpdate.setLocationData(getContext());
            Daos.get(HazardUpdate.class).create(hazardUpdate);

            Daos.getStringId(HazardField.class).delete(hazard.fields);
            Daos.getStringId(Hazard.class).delete(hazard);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ((TabbedJobParent) getActivity()).notifyDataShouldReload();
    }

    @Override
    public void onHazardSignatureEdited(HazardSignature signature, boolean wasCreating) {
        try {
            // The row is updated before its update record is built from it; if either write fails
            // the reload is skipped.
            Daos.get(HazardSignature.class).update(signature);

            final HazardSignatureUpdate signatureUpdate = HazardSignatureUpdate.build(signature);
            signatureUpdate.setLocationData(getContext());
            Daos.get(HazardSignatureUpdate.class).create(signatureUpdate);
            ((TabbedJobParent) getActivity()).notifyDataShouldReload();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHazardSignatureDeleted(HazardSignature signature) {
        try {
            // The row is deleted first, then the delete record is built from the signature object
            // still in memory.
            Daos.get(HazardSignature.class).delete(signature);
            final HazardSignatureUpdate update = HazardSignatureUpdate.deleteFor(signature);
            update.setLocationData(getContext());

            if (update != null) {
                Daos.get(HazardSignatureUpdate.class).create(update);
            }
            ((TabbedJobParent) getActivity()).notifyDataShouldReload();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTemplateSelected(long tappedTemplateId, int jobType, Date selectedDate) {
        // Starts job creation from the chosen template and date, passing this job's id.
        getActivity().startActivity(CreateJobActivity.getLaunchIntent(getActivity(), jobType, tappedTemplateId, selectedDate, job._id));
    }
}
