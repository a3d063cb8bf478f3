/*
 * Drives a form that either builds a new job from a stored template or edits a job already saved
 * locally, and writes the result through ORMLite DAOs before scheduling a send-only sync. The
 * arguments choose the mode: a positive template id means create, otherwise a positive
 * existing-job id means edit. One NewJob instance is the shared state: onResume loads it once
 * (unless it was restored from saved state), builds the create or edit UI around it, then applies
 * any activity result that was deferred, while dialogs, spinners, step checkboxes and custom field
 * callbacks write straight into it. Custom field values that live only in views are copied back by
 * getCustomFieldValues before every save and on pause, and field and section visibility follows
 * template conditions grouped by the label of the field that triggers them.
 */
package com.drabelia.android.ui.jobcreator;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.AssetDao;
import com.drabelia.android.db.dao.CustomerDao;
import com.drabelia.android.db.dao.GroupDao;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.AssetSearchResult;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.CustomerSearchResult;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewCustomer;
import com.drabelia.android.model.NewHazard;
import com.drabelia.android.model.NewHazardField;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.NewStep;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.Tag;
import com.drabelia.android.model.Worker;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.SelectLocationActivity;
import com.drabelia.android.ui.component.DateTimeEditor;
import com.drabelia.android.ui.component.ImageCustomFieldView;
import com.drabelia.android.ui.dialog.CreateCustomerFragment;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.NewJobConditionalLogicValidator;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StringHelper;
import com.drabelia.android.util.TagUtil;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.viewbuilder.CustomFieldLabeller;
import com.drabelia.android.viewbuilder.CustomFieldViewBuilder;
import com.drabelia.android.viewbuilder.ImageCustomFieldViewBuilder;
import com.drabelia.android.viewbuilder.MultiPickListCustomField;
import com.drabelia.android.viewbuilder.PickListCustomField;
import com.drabelia.android.viewbuilder.SignatureCustomField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each implemented interface is a callback target: the asset and customer dialogs, the
 * create-customer dialog, the start-time clear button and the custom field views all report back
 * into methods below, which update newJob and the bound views.
 */
public class JobEditorFragment extends BaseFragment implements
        SelectAssetDialogFragment.AssetSelectionListener,
        SelectCustomerDialogFragment.CustomerSelectedListener,
        CreateCustomerFragment.CustomerCreatedListener, DateTimeEditor.OnClearButtonClickedListener,
        CustomFieldHost, CustomerRemoteSearchDialogFragment.OnCustomerSearchItemSelectedListener,
        AssetRemoteSearchDialogFragment.OnAssetSearchItemSelectedListener {

    private static final String TAG = "vwork.JobEditorFragment";

    /**
     * Argument keys. getLong returns 0 for a missing key, and onCreate treats 0 as absent, so a
     * bundle without a template id or existing-job id reads as having neither; getInstance never
     * sets the existing-job key.
     */
    public static final String ARG_TEMPLATE_ID = "template_id";
    /**
     * Read with a default of -1 in getJobFromArgs; getInstance stores it only when it is not -1,
     * so an omitted key and -1 mean the same thing.
     */
    private static final String ARG_PARENT_JOB_ID = "com.drabelia.android.jobeditor.parent_job_id";
    /**
     * Optional Date; when present it becomes the new job's planned start, assigns the job to the
     * current user, and makes createNewJob finish at once instead of offering to create another
     * job.
     */
    private static final String ARG_START_DATE = "com.drabelia.android.jobeditor.start_date";
    public static final String ARG_EXISTING_JOB_ID = "existing_job_id";
    public static final String ARG_TEMPLATE_TYPE = "template_type";

    /**
     * Results for these two codes are not applied in onActivityResult; they are parked in
     * pendingRequestCode and pendingResultData and applied by processResultIntent from onResume.
     */
    public static final int REQUEST_CODE_LOCATION_SELECTED = 9001;
    public static final int REQUEST_CODE_CUSTOMER_MAP = 9002;
    /**
     * Barcode results, unlike the other codes, are written into the target custom field straight
     * from onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 8989;

    /**
     * Views bound by ButterKnife in onCreateView; they are null until then, so every method that
     * touches them runs from onResume or from later callbacks.
     */
    @BindView(R.id.new_job_duration) TextView duration;
    @BindView(R.id.new_job_duration_button) ImageButton durationButton;
    @BindView(R.id.new_job_template_name) TextView templateName;
    @BindView(R.id.new_job_customer_name) TextView customerName;
    @BindView(R.id.new_job_asset_name) TextView assetName;
    @BindView(R.id.new_job_asset_title) TextView assetTitle;
    @BindView(R.id.new_job_asset_address) TextView assetAddress;
    @BindView(R.id.new_job_assign_to) TextView assignTitle;
    @BindView(R.id.new_job_start_time_title) TextView startTimeTitle;
    @BindView(R.id.new_job_worker_title) TextView workerTitle;
    @BindView(R.id.new_job_group_title) TextView assignToGroupTitle;
    @BindView(R.id.new_job_worker_spinner) Spinner selectWorkerSpinner;
    @BindView(R.id.new_job_group_spinner) Spinner assignToGroupSpinner;
    @BindView(R.id.new_job_start_time) DateTimeEditor startTimeChooser;
    @BindView(R.id.new_job_select_asset_button) ImageButton selectAssetButton;
    @BindView(R.id.new_job_step_container) LinearLayout stepsContainer;
    @BindView(R.id.new_job_field_container) LinearLayout fieldsContainer;
    @BindView(R.id.new_job_assign_container) LinearLayout assignContainer;
    @BindView(R.id.new_job_assign_container_parent) ViewGroup assignContainerParent;
    @BindView(R.id.new_job_steps_title) TextView stepsTitle;
    @BindView(R.id.new_job_fields_title) TextView fieldsTitle;
    @BindView(R.id.new_job_customer_form_label) TextView customerFormLabel;
    @BindView(R.id.new_job_add_customer_button) ImageButton addCustomerButton;
    @BindView(R.id.new_job_select_customer_from_map_button) ImageButton selectCustomerFromMapButton;
    @BindView(R.id.new_job_customer_search_button) ImageButton customerSearchButton;
    @BindView(R.id.new_job_clear_customer_button) ImageButton clearCustomerButton;
    @BindView(R.id.new_job_clear_asset_button) ImageButton clearAssetButton;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.new_job_assign_tag_info) View tagsInfo;
    @BindView(R.id.new_job_assign_tag_list) TextView tagsList;

    // container whose visibility controls the whole asset section
    @BindView(R.id.new_job_asset_container_parent)
    CardView new_job_asset_container_parent;


    /**
     * Registered in onResume and unregistered in onPause; null whenever no receiver is registered,
     * which teardownImageProcessingReceiver relies on.
     */
    private BroadcastReceiver imageProcessingReceiver;

    /**
     * Root of the inflated layout; custom field, step and checkbox views are looked up in it by
     * tag.
     */
    private View rootView;

    /**
     * The job being created or edited; restored from saved state in onCreate, otherwise loaded
     * once by getJobFromArgs in onResume, and parceled again in onSaveInstanceState so edits
     * survive recreation.
     */
    private NewJob newJob;

    /**
     * used to store a customer created in the field
     */
    private NewCustomer createdCustomer = null;


    /**
     * Created at the start of onResume; getJobFromArgs, populateFields and both build methods read
     * it, so they must not run before that assignment.
     */
    private PrefsHelper prefs;
    /**
     * Groups offered in the group spinner, filled only by getJobFromArgs in create mode or from
     * saved state; the code treats a group with id -1 as the no-group entry.
     */
    private ArrayList<Group> groups;
    /**
     * Assets matching the current customer filter (that customer's assets plus assets with no
     * customer); findAsset searches this list before falling back to the transient remote asset.
     */
    private List<Asset> assets;
    /**
     * Result of loadWorkers: the candidate workers after tag and time filtering, or null when no
     * query applied, for example for a group with no members.
     */
    private ArrayList<Worker> workers;
    /**
     * Tag id to Tag lookup rebuilt by buildUIforCreate, used only to turn the job's tag ids into
     * names for the tag info panel.
     */
    private HashMap<Long, Tag> tags;

    /**
     * Mode flag set in onCreate: true when only an existing job id was given; it selects update
     * versus create on save and on pause.
     */
    private boolean mIsEditingExistingJob = false;
    /**
     * Set by updateEditedJob when an SQLException occurs and read by finishEditing and the done
     * menu handler; reset at the start of every update.
     */
    private boolean editedJobSaveFailed = false;
    private long existingJobId = 0;
    private long templateId = 0;
    private int templateType = 0;

    // holds the barcode value from the result intent, managed so we can persist through onActivityResult
    private String scannedBarcode = null;
    /**
     * UUID of the custom field that receives scannedBarcode, copied from
     * pendingBarcodeCallbackCFName when the scan result arrives and cleared after insertion.
     */
    private String scannedBarcodeCustomField = null;

    // fields used to handle the return value of the barcode scanner
    private String pendingBarcodeCallbackCFName; // holds the custom field name (id) of the field which launched the barcode scanner
    private int barcodeInsertionPoint = -1;  // holds the text insertion point (cursor position) for the currently launched barcode scanner

    // asset picked from the remote search, not stored locally
    private Asset transientAsset;

    // fields for deferring onActivityResult handling until the fragment is resumed
    private int pendingRequestCode = -1;
    /**
     * Intent kept together with pendingRequestCode; a pendingRequestCode of -1 means nothing is
     * waiting.
     */
    private Intent pendingResultData;


    /**
     * Template conditions keyed by the label of the field that drives them, built by
     * refreshConditions; fields sharing a label share one list. Stays null if no template was
     * found.
     */
    private HashMap<String, ArrayList<CustomFieldCondition>> conditions;

    /**
     * Saved-state keys. The two barcode keys are restored in onActivityCreated, the rest in
     * onCreate.
     */
    private static final String KEY_BARCODE_INSERTION_POINT = "barcodeInsertionPoint";
    private static final String KEY_PENDING_BARCODE_CALLBACK_CFNAME = "pendingBarcodeCallbackCFName";
    private static final String KEY_GROUPS = "com.drabelia.android.groups";
    private static final String KEY_WORKERS = "com.drabelia.android.workers";
    private static final String KEY_TAGS = "com.drabelia.android.tags";
    private static final String KEY_NEW_JOB = "com.drabelia.android.new_job";
    private static final String KEY_CREATED_CUSTOMER = "com.drabelia.android.new_customer";


    /**
     * Chooses create or edit mode from the arguments and restores saved state; restored state
     * leaves newJob non-null, so onResume will not rebuild the job from its template and the
     * user's edits are kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        templateId = getArguments().getLong(ARG_TEMPLATE_ID);
        templateType = getArguments().getInt(ARG_TEMPLATE_TYPE);
        existingJobId = getArguments().getLong(ARG_EXISTING_JOB_ID);

        // A template id wins if both ids are positive; with neither there is nothing to build or
        // edit, and the host activity is finished.
        if (templateId > 0) {
            mIsEditingExistingJob = false;
        } else if (existingJobId > 0) {
            mIsEditingExistingJob = true;
        } else {
            // no template or existing job passed in - we can't continue.
            getActivity().finish();
        }

        // Needed so onCreateOptionsMenu is called and the done item appears.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            newJob = savedInstanceState.getParcelable(KEY_NEW_JOB);
            createdCustomer = savedInstanceState.getParcelable(KEY_CREATED_CUSTOMER);
            groups = savedInstanceState.getParcelableArrayList(KEY_GROUPS);
            workers = savedInstanceState.getParcelableArrayList(KEY_WORKERS);
            // Unchecked cast: the map was stored with putSerializable in onSaveInstanceState and
            // comes back as a HashMap.
            tags = (HashMap<Long, Tag>) savedInstanceState.getSerializable(KEY_TAGS);
            // Runs only after newJob is restored, because the template behind the conditions is
            // looked up from the job.
            refreshConditions();
        }
    }

    /**
     * Restores the barcode state separately from onCreate; the default -1 matches the
     * no-insertion-point value used by insertScannedBarcode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            pendingBarcodeCallbackCFName = savedInstanceState.getString(KEY_PENDING_BARCODE_CALLBACK_CFNAME);
            barcodeInsertionPoint = savedInstanceState.getInt(KEY_BARCODE_INSERTION_POINT, -1);
        }
    }

    /**
     * Saves the job, the created customer, the group, worker and tag lists and the barcode state
     * needed to rebuild the form after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_PENDING_BARCODE_CALLBACK_CFNAME, pendingBarcodeCallbackCFName);
        outState.putInt(KEY_BARCODE_INSERTION_POINT, barcodeInsertionPoint);
        outState.putParcelable(KEY_NEW_JOB, newJob);
        outState.putParcelable(KEY_CREATED_CUSTOMER, createdCustomer);
        outState.putParcelableArrayList(KEY_GROUPS, groups);
        outState.putParcelableArrayList(KEY_WORKERS, workers);
        outState.putSerializable(KEY_TAGS, tags);
    }

    /**
     * If the done item is already in the menu, the menu is cleared before inflating so a repeated
     * call does not add a second set of items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem done = menu.findItem(R.id.menu_job_editor_done);

        // reset the menu if it was already inflated
        if (done != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.menu_job_editor_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_job_editor_done) {

            // updateEditedJob must run first because finishEditing and the check below both read
            // the editedJobSaveFailed flag it sets.
            if (mIsEditingExistingJob) {
                updateEditedJob();
                finishEditing();
                // A failed save is reported by finishEditing, and the editor stays open.
                if (!editedJobSaveFailed) {
                    ((OfflineJobActivity) getActivity()).finishEditing();
                }
            } else {
                // Create mode saves the job and then either finishes or asks whether to create
                // another.
                createNewJob();
            }
            return true;
        }
        return false;
    }

    /**
     * Saves a new job and its children in a fixed order: view values are copied into newJob, a
     * customer created in this form is saved and attached, then the job row, its custom fields,
     * its steps, and each hazard followed by its own fields. Hazards and hazard fields use the
     * string-keyed DAOs from Daos.getStringId. An SQLException stops the remaining inserts and
     * shows a toast, leaving the form open.
     */
    private void createNewJob() {
        try {

            this.getCustomFieldValues(newJob);
            // The field-created customer is stamped with the account id from preferences and saved
            // before the job, then set as customer_attributes so it is part of the job row written
            // next.
            if (createdCustomer != null) {
                createdCustomer.account_id = new PrefsHelper(getActivity()).getAccountId();
                Daos.get(NewCustomer.class).create(createdCustomer);
                newJob.customer_attributes = createdCustomer;
            }

            Daos.get(NewJob.class).create(newJob);

            for (NewCustomField field : newJob.custom_fields_attributes) {
                Daos.get(NewCustomField.class).create(field);
            }

            for (NewStep step : newJob.steps_attributes) {
                Daos.get(NewStep.class).create(step);
            }

            for (NewHazard hazard : newJob.hazards_attributes) {
                Daos.getStringId(NewHazard.class).create(hazard);
                for (NewHazardField field : hazard.fieldsAttributes) {
                    Daos.getStringId(NewHazardField.class).create(field);
                }
            }

            // A start date in the arguments means a one-off creation and the activity finishes;
            // otherwise the user is asked whether to create another job.
            if (getArguments().get(ARG_START_DATE) != null) {
                finishCreating();
            } else {
                promptToFinishCreating();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Job could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether to create another job. Yes builds the next job from the one just saved with
     * NewJob.fromNewJob and rebuilds the create UI on the same root view; No finishes as usual.
     */
    private void promptToFinishCreating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.new_job_create_another)
                .setMessage(R.string.new_job_create_another_message)
                .setPositiveButton(R.string.new_job_create_another_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newJob = NewJob.fromNewJob(newJob);
                        buildUIforCreate(rootView);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.new_job_dont_create_another_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishCreating();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes the edited custom fields and steps back, then derives the actual start and end times
     * from the first and last steps' completion times before updating the job row. Failures only
     * set editedJobSaveFailed; reporting is left to finishEditing. Also runs from onPause, so
     * edits are written whenever the fragment is paused.
     */
    public void updateEditedJob() {
        editedJobSaveFailed = false;
        try {
            getCustomFieldValues(newJob);
            for (NewCustomField field : newJob.custom_fields_attributes) {
                Daos.get(NewCustomField.class).update(field);
            }

            for (NewStep step : newJob.steps_attributes) {
                Daos.get(NewStep.class).update(step);
            }

            // steps_attributes is copied into a list for index access. Example: steps start
            // completed at 9:00, travel, finish not completed give actual_start_at 9:00 and
            // actual_end_at null; once finish is completed at 11:30, actual_end_at becomes 11:30.
            ArrayList<NewStep> steps = new ArrayList<>(newJob.steps_attributes);
            NewStep firstStep = steps.get(0), lastStep = steps.get(steps.size() - 1);

            if (firstStep != null && firstStep.completed_at != null) {
                //setup the start date the same as the first step completion date.
                newJob.actual_start_at = firstStep.completed_at;
            } else {
                newJob.actual_start_at = null;
            }

            if (lastStep != null && lastStep.completed_at != null) {
                //setup the end date the same as the last step completion date.
                newJob.actual_end_at = lastStep.completed_at;
            } else {
                newJob.actual_end_at = null;
            }

            Daos.get(NewJob.class).update(newJob);
        } catch (SQLException e) {
            e.printStackTrace();
            editedJobSaveFailed = true;
        }

    }

    /**
     * Reports the result of updateEditedJob: a toast on failure, otherwise a send-only sync is
     * scheduled and the update is confirmed. It does not close the editor itself.
     */
    public void finishEditing() {
        if (editedJobSaveFailed) {
            Toast.makeText(getActivity(), "Job could not be saved", Toast.LENGTH_LONG).show();
            return;
        }
        SyncScheduler.scheduleSendOnlySync(App.get().getApplicationContext());
        Toast.makeText(getActivity(), getString(R.string.create_job_updated), Toast.LENGTH_SHORT).show();
    }

    /**
     * Schedules a send-only sync for the saved job, confirms with a quote or job message, clears
     * the conditional-logic validator cache and closes the host activity.
     */
    public void finishCreating() {
        SyncScheduler.scheduleSendOnlySync(App.get().getApplicationContext());

        if (newJob != null) {
            if (newJob.is_quote) {
                Toast.makeText(getActivity(), getString(R.string.create_quote_will_be_created), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.create_job_will_be_created), Toast.LENGTH_SHORT).show();
            }
        }
        NewJobConditionalLogicValidator.clearCache();//clean up to free resources
        getActivity().finish();
    }

    /**
     * Copies on-screen values into each custom field by finding the view tagged with the field's
     * UUID. Fields without such a view keep the value already set on them, such as values written
     * by the edit callbacks further down.
     */
    private void getCustomFieldValues(NewJob newJob) {
        if (newJob.custom_fields_attributes == null) {
            newJob.custom_fields_attributes = new ArrayList<>();
        }

        // get all custom field values from the UI
        for (NewCustomField field : newJob.custom_fields_attributes) {
            View v = rootView.findViewWithTag(field.getUUID());
            if (v != null) {
                // CheckBox is a TextView subclass, so it must be tested first or its label text
                // would be read as the value; checked becomes "1" and unchecked "0".
                if (v instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) v;
                    field.value = checkBox.isChecked() ? "1" : "0";
                } else if (v instanceof TextView) {

                    TextView textView = (TextView) v;
                    // Example: a number field showing "12." is stored as "12", and a pick list
                    // showing "(No Value)" is stored as null.
                    field.value = textView.getText().toString();

                    // strip a trailing decimal point from numeric values
                    if ((field.getType().equals("currency") || field.getType().equals("number")) && field.value.endsWith(".")) {
                        field.value = StringUtils.removeEnd(field.value, ".");
                    }
                    if (field.getType().equals("pick_list") && field.value.equals("(No Value)")) { // no value selected
                        field.value = null;
                    }
                } else if (v instanceof Spinner) {
                    Spinner spinner = (Spinner) v;
                    // A Spinner's value is its selected item, cast to String.
                    field.value = (String) spinner.getSelectedItem();
                } else if (v instanceof DateTimeEditor) {
                    DateTimeEditor dateTimeEditor = (DateTimeEditor) v;
                    field.value = dateTimeEditor.getText();
                }
            }
        }
    }

    /**
     * Inflates and binds the layout only; building the form waits for onResume, when newJob and
     * prefs are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_job_editor, container, false);

        ButterKnife.bind(this, rootView);

        // The start-time editor's clear button calls onClearClicked, which resets the worker
        // choice.
        durationButton.setOnClickListener(new DurationButtonClickedListener());
        startTimeChooser.setShowClearButton(true);
        startTimeChooser.setClearClickedListener(this);

        return rootView;
    }

    /**
     * Builds the create form from newJob: fields and steps, group spinner, customer and asset
     * sections, tags, workers and the start-time editor. Whether the assignment card, its worker
     * part and its group part show depends on the mobile_jobs_assign permission and on the loaded
     * lists.
     */
    private void buildUIforCreate(View rootView) {

        // Conditions are rebuilt for the current job before fields are drawn, because later field
        // edits look them up in toggleSectionVisibilityOnCfChange.
        refreshConditions();

        populateFields(this.newJob);

        // The job's first group id picks the preselected group and the worker pool passed to
        // loadWorkers below.
        Group group = null;
        if (newJob.group_ids != null && !newJob.group_ids.isEmpty()) {
            try {
                group = Daos.get(Group.class).queryForId(newJob.group_ids.get(0));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (groups == null || groups.isEmpty()) {
            assignToGroupSpinner.setVisibility(View.GONE);
            assignToGroupTitle.setVisibility(View.GONE);
        } else {
            assignToGroupSpinner.setAdapter(new GroupsSpinnerAdapter(getActivity(), groups));
            assignToGroupSpinner.setOnItemSelectedListener(new GroupSelectedListener());
        }
        // indexOf finds the DAO row in the groups list through Group.equals.
        if (groups != null && group != null) {
            assignToGroupSpinner.setSelection(groups.indexOf(group), true);
        }

        // Same rule as setClearCustomerButtonVisibility: the clear button shows when either a
        // customer name or a customer id is set.
        if (this.newJob.customer_name == null && this.newJob.customer_id == null) {
            clearCustomerButton.setVisibility(View.GONE);
        } else {
            clearCustomerButton.setVisibility(View.VISIBLE);
        }

        try {
            AssetDao assetDao = (AssetDao) Daos.get(Asset.class);
            assets = assetDao.queryForAll();

            // With a customer, the list holds that customer's assets plus assets with no customer;
            // without one, only assets with no customer. The queryForAll result above is replaced
            // in both branches.
            if (this.newJob.customer_id != null) {
                Where<Asset, Long> whereClause = assetDao.queryBuilder().where();
                whereClause.or(whereClause.eq("customer_id", this.newJob.customer_id), whereClause.isNull("customer_id"));
                assets = assetDao.query(whereClause.prepare());
            } else {
                QueryBuilder<Asset, Long> assetQueryBuilder1 = assetDao.queryBuilder();
                assetQueryBuilder1.where().isNull("customer_id");
                assets = assetDao.query(assetQueryBuilder1.prepare());
            }

            // && binds tighter than ||, so the section shows when assets exist and
            // mobile_jobs_assets is granted, or when mobile_asset_sync_disabled is granted.
            // Example: with no local assets but sync disabled it still shows, and
            // selectAssetButton then searches remotely.
            if (
                !assets.isEmpty() && prefs.getUserPermissions().contains("mobile_jobs_assets") ||
                prefs.getUserPermissions().contains("mobile_asset_sync_disabled")){
                new_job_asset_container_parent.setVisibility(View.VISIBLE);
            }else{
                new_job_asset_container_parent.setVisibility(View.GONE);
            }

            // A preselected asset is looked up directly by id, so its name and address show even
            // if it is not in the filtered list.
            if (this.newJob.asset_id != null) {
                Asset asset = assetDao.queryForId(this.newJob.asset_id);
                if (asset != null) {
                    assetName.setText(asset.name);
                    assetAddress.setText(asset.address);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        HashSet<String> permissions = prefs.getUserPermissions();

        //load tags and workers
        tags = new HashMap<>();
        // The tag lookup is rebuilt on every create build; a failed query leaves it empty, and the
        // tag panel then shows no names.
        try {
            List<Tag> allTags = Daos.get(Tag.class).queryForAll();
            for (Tag tag : allTags) {
                tags.put(tag.id, tag);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Workers depend on the group, the job's tags and the planned start, and are reloaded when
        // any of these change.
        loadWorkers(group, this.newJob.tags, this.newJob.planned_start_at);

        // The map picker is hidden when customers are searched remotely.
        if (permissions.contains("mobile_customer_search")) {
            selectCustomerFromMapButton.setVisibility(View.GONE);
        } else {
            selectCustomerFromMapButton.setVisibility(View.VISIBLE);
        }

        boolean hideWorkerSpinner = !permissions.contains("mobile_jobs_assign") || workers == null || workers.isEmpty();

        // The group spinner is hidden when groups cannot be assigned, when none were loaded, or
        // when the only entry is the no-group placeholder with id -1.
        boolean hideGroupSpinner = !permissions.contains("mobile_jobs_assign") || groups == null
                || groups.isEmpty() || (groups.size() == 1 && groups.get(0).id == -1L);

        if (hideWorkerSpinner) {
            workerTitle.setVisibility(View.GONE);
            selectWorkerSpinner.setVisibility(View.GONE);
            startTimeTitle.setVisibility(View.GONE);
            startTimeChooser.setVisibility(View.GONE);
        } else {
            assignContainerParent.setVisibility(View.VISIBLE);
            populateWorkerSpinner(workers);
            workerTitle.setVisibility(View.VISIBLE);
            startTimeTitle.setVisibility(View.VISIBLE);
            startTimeChooser.setDate(this.newJob.planned_start_at);
            // Changing the start time can change which workers match, so the group is re-resolved
            // from the loaded list by the job's first group id and the workers are reloaded and
            // redrawn.
            startTimeChooser.setOnDateChangedListener(new DateTimeEditor.OnDateChangedListener() {
                @Override
                public void onDateChanged(Date date) {
                    newJob.planned_start_at = date;
                    Group group = null;

                    if (newJob.group_ids != null && newJob.group_ids.size() > 0 && groups != null) {
                        for (Group g : groups) {
                            if (g.id.equals(newJob.group_ids.get(0))) {
                                group = g;
                                break;
                            }
                        }
                    }

                    loadWorkers(group, newJob.tags, newJob.planned_start_at);
                    populateWorkerSpinner(workers);
                }
            });
        }

        // A hidden group spinner also drops any group on the job, so the saved job carries no
        // group ids.
        if (hideGroupSpinner) {
            assignToGroupSpinner.setVisibility(View.GONE);
            assignToGroupTitle.setVisibility(View.GONE);
            this.newJob.group_ids = null;
        }

        // The whole assignment card disappears only when neither workers nor groups can be chosen.
        if (hideWorkerSpinner && hideGroupSpinner) {
            assignContainerParent.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the worker spinner and tag panel from the given list, then applies the selection: the
     * job's current user if present (a toast when that user is not in the list), and finally the
     * self-assign preference, which runs last and so wins. A null or empty list clears and
     * disables the spinner.
     */
    private void populateWorkerSpinner(List<Worker> workers) {

        if (workers != null && !workers.isEmpty()) {

            // handle tags related UI
            if (this.newJob.tags != null && !this.newJob.tags.isEmpty()) {
                tagsInfo.setVisibility(View.VISIBLE);
                tagsList.setVisibility(View.VISIBLE);

                // Tag ids missing from the tags map are skipped; names are joined one per line.
                List<String> tagNames = new ArrayList<>();
                for (Long tagId : this.newJob.tags) {
                    Tag tag = tags.get(tagId);
                    if (tag != null) {
                        tagNames.add(tag.name);
                    }
                }

                tagsList.setText(StringUtils.join(tagNames, '\n'));
            } else {
                tagsInfo.setVisibility(View.GONE);
                tagsList.setVisibility(View.GONE);
            }

            // The adapter receives the current user id, and a new OnWorkerSelectedListener is
            // attached each time the list changes.
            selectWorkerSpinner.setAdapter(new WorkerSpinnerAdapter(getActivity(), workers, prefs.getUserId()));
            selectWorkerSpinner.setEnabled(true);

            selectWorkerSpinner.setOnItemSelectedListener(new OnWorkerSelectedListener());
            // Selects the spinner position whose worker id equals the job's user id.
            if (this.newJob != null && this.newJob.user_id != null) {
                int i = 0;
                boolean foundWorker = false;
                for (Worker w : workers) {
                    if (w.id.equals(this.newJob.user_id)) {
                        selectWorkerSpinner.setSelection(i, true);
                        foundWorker = true;
                        break;
                    }
                    i++;
                }
                if (!foundWorker) {
                    Toast.makeText(getContext(), "Your selected worker is unavailable for use within the selected group.", Toast.LENGTH_LONG).show();
                }
            }

            // With self-assign on, the current user is selected even if another worker was chosen
            // above.
            if (prefs.selfAssignNewJobs()) {
                int i = 0;
                for (Worker w : workers) {
                    if (w.id.equals(prefs.getUserId())) {
                        selectWorkerSpinner.setSelection(i, true);
                        break;
                    }
                    i++;
                }
            }

        } else {
            selectWorkerSpinner.setAdapter(null);
            selectWorkerSpinner.setEnabled(false);
        }
    }

    /**
     * Stores an activity result for processResultIntent to apply on the next onResume, the same
     * way onActivityResult defers location, map and image results.
     */
    public void setPendingActivityResult(int requestCode, Intent data) {
        this.pendingRequestCode = requestCode;
        this.pendingResultData = data;
    }


    /**
     * Builds the worker list for a group. With no group or the -1 placeholder, every worker is
     * loaded sorted by name ignoring case, and a no-worker entry is put first if any exist; a
     * group with members loads only those ids plus the no-worker entry; a group with no members
     * leaves workers null. The result is then filtered by TagUtil.findMatchingWorkers using the
     * tag ids and the job's planned start.
     */
    private void loadWorkers(Group group, List<Long> tagIds, Date plannedStartTime) {
        List<Worker> workersToAssign = null;

        try {
            if (group == null
                    || group.id == -1l) { // no group, or the placeholder group with id -1
                QueryBuilder<Worker, Long> workerLongQueryBuilder = Daos.get(Worker.class).queryBuilder();
                workerLongQueryBuilder.orderByRaw("name COLLATE NOCASE");

                workersToAssign = Daos.get(Worker.class).query(workerLongQueryBuilder.prepare());
                if (!workersToAssign.isEmpty()) {
                    workersToAssign.add(0, Worker.noWorker(getActivity()));
                }
            } else if (group.user_ids != null && !group.user_ids.isEmpty()) {
                // Example: a group with user_ids 4 and 7 yields the no-worker entry followed by
                // workers 4 and 7 in name order, before tag filtering.
                QueryBuilder<Worker, Long> workerQueryBuilder = Daos.get(Worker.class).queryBuilder();

                Where<Worker, Long> where = workerQueryBuilder.where();
                where.in("id", group.user_ids);
                workerQueryBuilder.orderByRaw("name COLLATE NOCASE");

                workersToAssign = Daos.get(Worker.class).query(workerQueryBuilder.prepare());
                workersToAssign.add(0, Worker.noWorker(getActivity()));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A failed query also leaves workersToAssign null, so workers becomes null and the callers
        // hide or disable the worker choice.
        if (workersToAssign == null) {
            workers = null;
        } else {
            // Wrapped in an ArrayList to match the field type that onSaveInstanceState parcels.
            workers = new ArrayList<>(TagUtil.findMatchingWorkers(workersToAssign, tagIds, this.newJob.planned_start_at));
        }
    }

    /**
     * Builds the edit form: fields and step checkboxes, a group title in place of the group
     * spinner, the worker spinner when assignment is allowed, and the start-time editor, which is
     * locked once the first step is completed.
     */
    private void buildUIForEdit(View rootView) {

        refreshConditions();

        populateFields(newJob);

        // Customer search starts disabled here; onDialogClosed enables it again.
        customerSearchButton.setEnabled(false);

        HashSet<String> permissions = prefs.getUserPermissions();

        Group group = null;
        try {
            if (newJob.group_ids != null && !newJob.group_ids.isEmpty()) {
                group = Daos.get(Group.class).queryForId(newJob.group_ids.get(0));
            }
            loadWorkers(group, newJob.tags, newJob.planned_start_at);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        assignToGroupSpinner.setVisibility(View.GONE);

        if (permissions.contains("mobile_jobs_assign") && workers != null && workers.size() != 0) {

            // Keeps the last position whose worker id equals the job's user; with no match it
            // stays 0, the first entry.
            int index = 0;
            for (int i = 0; i < workers.size(); i++) {
                if (workers.get(i).id.equals(newJob.user_id)) {
                    index = i;
                }
            }

            assignContainerParent.setVisibility(View.VISIBLE);

            if (group != null) {
                assignToGroupTitle.setText(getString(R.string.new_job_assigning_to_group, group.name));
                assignToGroupTitle.setVisibility(View.VISIBLE);
            } else {
                assignToGroupTitle.setVisibility(View.GONE);
            }

            selectWorkerSpinner.setAdapter(new WorkerSpinnerAdapter(getActivity(), workers, prefs.getUserId()));
            selectWorkerSpinner.setOnItemSelectedListener(new OnWorkerSelectedListener());
            selectWorkerSpinner.setSelection(index, true);

        } else {
            assignContainerParent.setVisibility(View.GONE);
        }

        // The start time is shown even when the assignment card is hidden.
        startTimeChooser.setDate(newJob.planned_start_at);

        // steps_attributes is only iterated, so the first step is taken from its iterator; the
        // same first step drives actual_start_at in updateEditedJob.
        NewStep firstStep = newJob.steps_attributes.iterator().next();

        if (firstStep.completed_at != null) {
            startTimeChooser.setEnabled(false);
        } else {
            startTimeChooser.setEnabled(true);
        }

        // In edit mode a new start time only updates the job; unlike the create form, workers are
        // not reloaded.
        startTimeChooser.setOnDateChangedListener(new DateTimeEditor.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                newJob.planned_start_at = date;
            }
        });
    }

    /**
     * builds a new job from the source template, or loads the existing job being edited
     *
     * @return the job, or null if it could not be loaded
     */
    private NewJob getJobFromArgs() {
        // Create mode builds the job from the template row and loads the groups and assets the
        // form offers; edit mode only loads the saved NewJob by id. Any SQLException is logged and
        // leaves the result null, which makes onResume finish the activity.
        NewJob jobFromTemplate = null;
        if (!mIsEditingExistingJob) {
            try {
                Job job = Daos.get(Job.class).queryForId(templateId);

                GroupDao groupDao = (GroupDao) Daos.get(Group.class);

                // Groups named by the template limit the choice to those groups, with no
                // placeholder; a template without groups offers every group behind a leading
                // no-group entry.
                if (job.group_ids != null && !job.group_ids.isEmpty()) {
                    QueryBuilder<Group, Long> groupQueryBuilder = groupDao.queryBuilder();

                    Where<Group, Long> where = groupQueryBuilder.where();
                    where.in("id", job.group_ids);

                    this.groups = new ArrayList<>(groupDao.query(groupQueryBuilder.prepare()));
                } else {
                    this.groups = new ArrayList<>(groupDao.queryForAll());
                    this.groups.add(0, Group.noGroup(getActivity()));
                }

                AssetDao assetDao = (AssetDao) Daos.get(Asset.class);
                if (job.customer_id != null) {

                    Where<Asset, Long> whereClause = assetDao.queryBuilder().where();
                    whereClause.or(whereClause.eq("customer_id", job.customer_id), whereClause.isNull("customer_id"));
                    assets = assetDao.query(whereClause.prepare());
                } else {
                    QueryBuilder<Asset, Long> assetQueryBuilder1 = assetDao.queryBuilder();
                    assetQueryBuilder1.where().isNull("customer_id");
                    assets = assetDao.query(assetQueryBuilder1.prepare());
                }

                // buildUIforCreate sets this visibility again later with its permission rule.
                if (assets.isEmpty()) {
                    new_job_asset_container_parent.setVisibility(View.GONE);
                } else {
                    new_job_asset_container_parent.setVisibility(View.VISIBLE);
                }

                final long parentJobId = getArguments().getLong(ARG_PARENT_JOB_ID, -1);
                Job parentJob = null;
                // The parent job is loaded only for incident templates; its id is still stored on
                // the new job below even when the template is not an incident.
                if (parentJobId != -1 && job.is_incident) {
                    parentJob = Daos.get(Job.class).queryForId(parentJobId);
                }

                if (parentJob != null) {
                    jobFromTemplate = NewJob.incidentFromTemplate(job, parentJob);
                } else {
                    jobFromTemplate = NewJob.fromTemplate(job);
                }

                if (parentJobId != -1L) {
                    jobFromTemplate.parent_job_id = parentJobId;
                }

                // getSerializable returns null when no start date was given; a given start date
                // assigns the job to the current user.
                jobFromTemplate.planned_start_at = (Date) getArguments().getSerializable(ARG_START_DATE);

                if (jobFromTemplate.planned_start_at != null) {
                    jobFromTemplate.user_id = prefs.getUserId();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jobFromTemplate = Daos.get(NewJob.class).queryForId(existingJobId);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return jobFromTemplate;
    }

    /**
     * Removes the broadcast receiver, then saves: edit mode writes to the database, while create
     * mode only copies view values into newJob so the parceled job holds the current input.
     */
    @Override
    public void onPause() {
        teardownImageProcessingReceiver();
        if (mIsEditingExistingJob) {
            updateEditedJob();
        } else {
            getCustomFieldValues(this.newJob);
        }
        super.onPause();
    }

    /**
     * Order matters: prefs first because getJobFromArgs and the build methods read it; the job is
     * loaded only if not already restored; the UI is built before deferred results are applied so
     * they land in live views; finally open dialogs are reconnected.
     */
    @Override
    public void onResume() {
        super.onResume();

        VWLog.i(TAG, "onResume()");

        setupImageProcessingReceiver();

        prefs = new PrefsHelper(getActivity());

        if (newJob == null) {
            newJob = getJobFromArgs();
        }

        // Read again from the arguments; 0 means the key was absent.
        long templateId = getArguments().getLong(ARG_TEMPLATE_ID);
        long existingJobId = getArguments().getLong(ARG_EXISTING_JOB_ID);

        if (newJob == null) {
            getActivity().finish();
            return;
        }

        if (templateId != 0) {
            buildUIforCreate(rootView);
        } else if (existingJobId != 0) {
            buildUIForEdit(rootView);
        }

        // Must follow the build call, because applying a result updates views the build methods
        // have just created.
        processResultIntent();

        // reattach listeners to any open dialogs
        SelectCustomerDialogFragment custDialog = (SelectCustomerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("customer_selector");
        // Dialogs restored by the fragment manager are found by the tags they were shown with and
        // pointed back at this instance.
        if (custDialog != null) {
            custDialog.setListener(this);
        }
        CreateCustomerFragment createCustDialog = (CreateCustomerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("create_customer");
        if (createCustDialog != null) {
            createCustDialog.setOnCustomerCreatedListener(this);
        }

        CustomerRemoteSearchDialogFragment customerRemoteCustDialog = (CustomerRemoteSearchDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("customer_remote_search");
        if (customerRemoteCustDialog != null) {
            customerRemoteCustDialog.setListener(this);
        }

        SelectAssetDialogFragment selAssetDialog = (SelectAssetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("asset_selector");
        if (selAssetDialog != null) {
            selAssetDialog.setListener(this);
        }
    }

    /**
     * Draws the parts shared by create and edit: template name, customer buttons and label,
     * duration, step views and custom field views, then sets each field's starting visibility from
     * the conditional-logic validator.
     */
    private void populateFields(NewJob job) {

        HashSet<String> permissions = new PrefsHelper(getActivity()).getUserPermissions();

        templateName.setText(job.template_name);

        // Customers can be created only without the read permission, and searched only without the
        // none permission.
        if(prefs.hasReadCustomerPermission()){
            addCustomerButton.setVisibility(View.GONE);
        }else{
            addCustomerButton.setVisibility(View.VISIBLE);
        }

        if(prefs.hasNoneCustomerPermission()){
            customerSearchButton.setVisibility(View.GONE);
        }

        // check if user created new customer
        if (createdCustomer != null) {
            displayFormattedNewCustomerName(createdCustomer);
        }
        // check if the template has no associated customer
        else if (job.customer_id == null || job.customer_name == null) {
            // Customer label precedence: a customer created in this form first; then no customer
            // when either the id or the name is missing; otherwise the job's customer name.
            // customer_attributes, checked below, overrides all three.
            customerName.setText(R.string.no_customer);
            customerFormLabel.setText(getString(R.string.new_job_customer_label));
        }
        // otherwise just show name of customer set in template
        else {
            customerName.setText(job.customer_name);
            customerFormLabel.setText(getString(R.string.new_job_customer_label));
        }

        // display NewCustomer in the job if we have set customer_attributes
        if (job.customer_attributes != null) {
            customerName.setText(job.customer_attributes.name);
            customerFormLabel.setText(getString(R.string.new_job_customer_label));
        }

        // The duration view's tag holds the raw seconds value alongside the formatted text.
        duration.setText(TimeFunctions.formatDuration(job.planned_duration));
        duration.setTag(job.planned_duration);

        // The step list is copied once and shared by every step's checkbox logic, so index 0 is
        // the first step for StepCheckedChangeListener.
        ArrayList<NewStep> steps = new ArrayList<>(job.steps_attributes);
        stepsContainer.removeAllViews();
        for (NewStep step : job.steps_attributes) {
            addStepView(step, steps);
        }

        String currentSectionUuid;
        LinearLayout currentSectionContainer;

        fieldsContainer.removeAllViews();
        currentSectionUuid = null;
        currentSectionContainer = null;
        // Sections: a header goes straight into fieldsContainer and opens a new collapsible
        // container right after it, and every later non-header field goes into the latest
        // container. Example: fields A, H1, B, C, H2, D give A, H1, a container with B and C, H2,
        // a container with D; A comes before any header and goes to the top level.
        for (NewCustomField field : job.custom_fields_attributes) {
            final View customFieldHeaderView = addCustomFieldView(field, permissions, "section_header".equalsIgnoreCase(field.getType()) || null == currentSectionContainer ? fieldsContainer : currentSectionContainer);
            // A header whose UUID equals the current section's does not open a second container.
            if ("section_header".equalsIgnoreCase(field.getType()) && !StringUtils.equals(field.getUUID(), currentSectionUuid)) {
                currentSectionUuid = field.getUUID();
                final LinearLayout finalCurrentSectionContainer = new LinearLayout(getContext());
                currentSectionContainer = finalCurrentSectionContainer;
                currentSectionContainer.setOrientation(LinearLayout.VERTICAL);
                currentSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                fieldsContainer.addView(finalCurrentSectionContainer);

                // The header view's tag becomes "_section_" plus its UUID; toggleCfVisiblity and
                // toggleSectionVisibilityOnCfChange build the same tag format.
                final String sectionHiddenTag = String.format("_section_%s", field.getUUID());
                customFieldHeaderView.setTag(sectionHiddenTag);

                final View finalSectionHeader = customFieldHeaderView;
                customFieldHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a header collapses or expands its container and rotates the
                        // header's arrow: 0 to 180 degrees when collapsing, 180 to 360 when
                        // expanding, over 200 ms.
                        if (finalCurrentSectionContainer.getVisibility() == View.VISIBLE) {
                            finalCurrentSectionContainer.setVisibility(View.GONE);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(finalSectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 0f, 180f);
                            objectAnimator.setDuration(200);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        } else {
                            finalCurrentSectionContainer.setVisibility(View.VISIBLE);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(finalSectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 180f, 360f);
                            objectAnimator.setDuration(200);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        }
                    }
                });
            }
        }

        // The validator cache is built from the whole job before any field is hidden; each field
        // is then requested GONE and stays visible only if toggleCfVisiblity finds it
        // conditionally visible.
        NewJobConditionalLogicValidator.buildCache(newJob);
        for (NewCustomField field : newJob.custom_fields_attributes) {
            toggleCfVisiblity(field, View.GONE);
        }
    }

    /**
     * Builds one custom field view, wraps it with a label unless it is a section header, wires its
     * tagged button and adds it to the given container. It returns the unlabelled view, which for
     * a header is the same view that was added; it returns null when the builder makes no view,
     * and then nothing is added.
     */
    private View addCustomFieldView(NewCustomField field, Set<String> permissions, ViewGroup fieldsContainer) {

        // Connectivity is checked once per field and passed to the view builder.
        NetworkUtils networkUtils = new NetworkUtils(getContext());
        Boolean isConnected = networkUtils.isConnected();

        View view = CustomFieldViewBuilder.buildView(field, getActivity(), permissions, this, isConnected);
        if (view == null) return view;

        View labeledView;
        if ("section_header".equals(field.getType())) {
            labeledView = view;
        } else {
            labeledView = CustomFieldLabeller.label(view, field, getActivity(), false, true);
        }

        // A button tagged "b" plus the UUID is a location picker on location fields and a barcode
        // scanner button on every other type.
        if ("location".equals(field.getType())) {
            setStepViewLocation(view, field.getLocation());
            if (!field.isReadOnly()) {
                // wire up the SelectLocationActivity call to the button
                View locationButton = view.findViewWithTag("b" + field.getUUID());
                if (locationButton != null) {
                    locationButton.setOnClickListener(new SelectLocationOnClickListener(field));
                }
            }
        }

        else {
            ImageButton barcodeIcon = (ImageButton) view.findViewWithTag("b" + field.getUUID());
            if (barcodeIcon != null) {
                barcodeIcon.setOnClickListener(new BarcodeButtonClickedListener());
            }
        }

        // Required fields get the required background on the labelled wrapper, not on the inner
        // view.
        if (field.isRequired()) {
            labeledView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.required_background));
        }

        // add the view to the container
        fieldsContainer.addView(labeledView);

        return view;
    }

    /**
     * Adds one step row. In edit mode the row has a completion checkbox; in create mode a button
     * that opens the location picker. The row's tag is the NewStep itself, so locationSelected and
     * validateStepAddressFromAssetChange find it with findViewWithTag(step).
     */
    private void addStepView(NewStep step, List<NewStep> steps) {
        View stepView = View.inflate(getActivity(), R.layout.new_step_view, null);
        stepView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        CheckBox stepCheckBox = (CheckBox) stepView.findViewById(R.id.new_job_step_checkbox);
        ImageButton stepImageButton = (ImageButton) stepView.findViewById(R.id.new_job_step_button);

        if (mIsEditingExistingJob) {

            stepImageButton.setVisibility(View.GONE);
            stepCheckBox.setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so drawing a completed
            // step does not stamp a new completion time.
            if (step.completed_at != null) {
                stepCheckBox.setChecked(true);
            }

            /**
             * Disables checkboxes based on their sequence
             * and the previous steps' completed_at value
             */

            stepCheckBox.setEnabled(NewStepState.shouldBeEnabled(step, steps));

            stepCheckBox.setOnCheckedChangeListener(new StepCheckedChangeListener(step, steps));
            // setStepCheckboxEnabledState finds each checkbox by this tag.
            stepCheckBox.setTag("step_cb_" + step.id);

        } else {
            stepCheckBox.setVisibility(View.GONE);
            stepImageButton.setVisibility(View.VISIBLE);
            stepImageButton.setOnClickListener(new StepButtonClickedListener(step));
        }

        TextView stepName = (TextView) stepView.findViewById(R.id.new_job_step_name);
        stepName.setText(step.step_type);

        setStepViewLocation(stepView, step.getLocation());

        stepView.setTag(step);
        stepsContainer.addView(stepView);
    }

    /**
     * Re-applies NewStepState.shouldBeEnabled to every step checkbox after one changes, since the
     * rule takes the whole step list into account.
     */
    private void setStepCheckboxEnabledState(List<NewStep> steps) {
        for (NewStep step : steps) {
            CheckBox cb = (CheckBox) rootView.findViewWithTag("step_cb_" + step.id);
            cb.setEnabled(NewStepState.shouldBeEnabled(step, steps));
        }
    }

    /**
     * Shows a location's text and geocoded marker, or the no-location text when the attributes are
     * null or print as empty. Used for step rows and for location custom fields, so the given view
     * must contain the step location and geocoded views.
     */
    private void setStepViewLocation(View stepView, LocationAttributes locationAttributes) {
        if (locationAttributes != null && !locationAttributes.toString().equals("")) {
            TextView stepLocation = (TextView) stepView.findViewById(R.id.new_job_step_location);
            stepLocation.setText(locationAttributes.toString());
            if (locationAttributes.isGeocoded()) {
                stepView.findViewById(R.id.new_job_step_is_geocoded).setVisibility(View.VISIBLE);
            } else {
                stepView.findViewById(R.id.new_job_step_is_geocoded).setVisibility(View.GONE);
            }
        } else {
            TextView stepLocation = (TextView) stepView.findViewById(R.id.new_job_step_location);
            stepLocation.setText(getString(R.string.location_attributes_no_location));
            stepView.findViewById(R.id.new_job_step_is_geocoded).setVisibility(View.GONE);
        }
    }

    /**
     * writes the currently held scanned barcode value and places it in the correct custom field
     */
    public void insertScannedBarcode(NewCustomField customField) {
        // barcode number field validation
        if (customField.getType().equals("number") && !StringHelper.onlyDigits(this.scannedBarcode)) {
            Toast.makeText(getContext(), R.string.barcode_contains_non_digit_characters, Toast.LENGTH_LONG).show();
            return;
        }

        // Example: value AB with insertion point 1 and barcode 123 becomes A123 B; with no
        // insertion point, or with point 2, which is not less than the length, it becomes AB, a
        // newline, then 123 and a space; an empty value becomes 123 and a space.
        StringBuilder customFieldValueStr = new StringBuilder(customField.value);
        if (barcodeInsertionPoint != -1 && barcodeInsertionPoint < customFieldValueStr.length()) { // if the insertion point has been captured, and it's not out of range, we will insert barcode string at that point.
            customFieldValueStr.insert(barcodeInsertionPoint, scannedBarcode + " ");
        } else { // else we will append

            if (customFieldValueStr.length() > 0) {
                customFieldValueStr.append("\n");
            }
            customFieldValueStr.append(scannedBarcode).append(" ");
        }
        barcodeInsertionPoint = -1;// reset - stale at this point.

        customField.value = customFieldValueStr.toString();
        // The field's view is found by its UUID tag and given the full new value, and the scan
        // state is cleared so the same result cannot be inserted twice.
        TextView textView = (TextView) getView().findViewWithTag(customField.getUUID());
        textView.setText(customField.value);

        this.scannedBarcode = null;
        this.scannedBarcodeCustomField = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // store location, customer map and image results; they are applied in processResultIntent() on resume
        if ((requestCode == REQUEST_CODE_LOCATION_SELECTED ||
                requestCode == REQUEST_CODE_CUSTOMER_MAP ||
                requestCode == 1178) &&
                resultCode == Activity.RESULT_OK) {
            pendingRequestCode = requestCode;
            pendingResultData = data;
        }

        // Barcode results are applied at once. The field UUID stored when the scan button was
        // pressed moves into scannedBarcodeCustomField and the pending name is cleared; the first
        // field with that UUID receives the value. A cancelled scan that carries data shows its
        // error message instead.
        if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("BARCODE_VALUE");
                VWLog.d(TAG, "Barcode Value: " + result);

                if (result != null) {
                    this.scannedBarcode = result;
                    this.scannedBarcodeCustomField = pendingBarcodeCallbackCFName;// copy the custom field reference
                    pendingBarcodeCallbackCFName = null;
                }

                if (scannedBarcodeCustomField != null) {
                    // loop through the customfields associated with this job and find the one which launched the barcode scanner intent originally &  save it
                    for (NewCustomField customField : newJob.custom_fields_attributes) {
                        if (customField.getUUID().equals(scannedBarcodeCustomField)) {
                            insertScannedBarcode(customField);
                            return;//bail.
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String errorString = data.getStringExtra("ERROR_MESSAGE");
                VWLog.e(TAG, "Error: " + errorString);
                Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * applies the activity result stored by onActivityResult, once the fragment is resumed
     */
    private void processResultIntent() {
        // -1 means nothing is pending. The customer map returns a customer id, the location picker
        // its location extras, and request code 1178 is handed to refreshImages; the pending
        // values are cleared afterwards so each result is applied once.
        if (pendingRequestCode != -1) {
            if (pendingRequestCode == REQUEST_CODE_CUSTOMER_MAP) {
                long customerId = pendingResultData.getLongExtra("extra_selected_customer_id", -1);
                onCustomerSelected(customerId);
            } else if (pendingRequestCode == REQUEST_CODE_LOCATION_SELECTED) {
                locationSelected(pendingResultData);
            } else if (pendingRequestCode == 1178) {
                refreshImages(pendingResultData);
            }

            pendingRequestCode = -1;
            pendingResultData = null;
        }
    }

    /**
     * Applies a locally chosen customer. A real customer replaces any customer created in this
     * form; then the asset section is re-queried for the new customer and an asset owned by a
     * different customer is dropped.
     */
    @Override
    public void onCustomerSelected(Customer customer) {
        newJob.setCustomerDisplayAttributes(customer);

        if (customer == null) {
            customerName.setText(R.string.no_customer);
        } else {
            // clear out the new customer - if we have one set
            createdCustomer = null;
            customerName.setText(newJob.customer_name);
        }

        customerFormLabel.setText(getString(R.string.new_job_customer_label));

        setClearCustomerButtonVisibility();

        updateAssetSpinner(customer);
        updateAssetName(customer);
    }

    /**
     * Loads the customer by id and applies it through onCustomerSelected(Customer); a missing row
     * comes back as null and shows no customer.
     */
    @Override
    public void onCustomerSelected(long customerId) {
        try {
            CustomerDao customerDao = (CustomerDao) Daos.get(Customer.class);

            Customer customer = customerDao.queryForId(customerId);
            onCustomerSelected(customer);
            updateAssetSpinner(customer);
            updateAssetName(customer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a customer from remote search: the result is first stored as a local Customer row,
     * then its display attributes go onto the job. The asset section is not re-queried here.
     */
    @Override
    public void onCustomerSearchItemSelected(CustomerSearchResult customer) {
        saveCustomerSearchResultAsCustomer(customer);
        newJob.setCustomerDisplayAttributes(customer);

        if (customer == null) {
            customerName.setText(R.string.no_customer);
        } else {
            // clear out the new customer - if we have one set
            createdCustomer = null;
            customerName.setText(newJob.customer_name);
        }

        customerFormLabel.setText(getString(R.string.new_job_customer_label));

        setClearCustomerButtonVisibility();
    }

    /**
     * createOrUpdate keys the row by the remote id, so picking the same customer again updates the
     * row instead of adding another. An SQLException is rethrown unchecked.
     */
    private void saveCustomerSearchResultAsCustomer(CustomerSearchResult customer) {
        try {
            Customer cust = new Customer();
            cust._id = customer.id;
            cust.name = customer.name;
            cust.lat = customer.lat;
            cust.lng = customer.lng;
            cust.formatted_address = customer.address;

            ((CustomerDao) Daos.get(Customer.class)).createOrUpdate(cust);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the new customer in createdCustomer; it is written to the database only when
     * createNewJob runs.
     */
    @Override
    public void onCustomerCreated(NewCustomer newCustomer) {
        VWLog.i(TAG, "Customer: " + newCustomer.toString());

        createdCustomer = newCustomer;

        displayFormattedNewCustomerName(newCustomer);
        newJob.setCustomerDisplayAttributes(newCustomer);

        setClearCustomerButtonVisibility();
    }

    /**
     * Applies an asset from the local picker. An asset with a customer makes that customer the
     * job's customer, which also refreshes the asset name; then a group the asset does not list is
     * removed from the job, and steps tied to the asset location move to the asset's address.
     */
    @Override
    public void onAssetSelected(long assetId) {
        try {
            AssetDao assetDao = (AssetDao) Daos.get(Asset.class);
            Asset selectedAsset = assetDao.queryForId(assetId);

            if (selectedAsset != null) {
                newJob.asset_id = selectedAsset._id;
                if (selectedAsset.customer_id != null) {
                    onCustomerSelected(selectedAsset.customer_id.longValue());
                } else {
                    updateAssetName(null);
                }
                validateAssetSpinnerFromAssetChange();
                validateStepAddressFromAssetChange();
            } else {
                newJob.asset_id = null;
                updateAssetSpinner(null);
                updateAssetName(null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an asset from remote search without storing it: the single transientAsset object is
     * reused and overwritten, and findAsset falls back to it when the id is not in the local list.
     * Coordinates are narrowed to float only when present.
     */
    @Override
    public void onAssetSearchItemSelected(AssetSearchResult asset) {
        if (transientAsset == null) {
            transientAsset = new Asset();
        }

        transientAsset.name = asset.name;
        transientAsset._id = asset.id;
        transientAsset.address = asset.address;
        transientAsset.group_ids = asset.group_ids;
        transientAsset.customer_id = asset.customer_id;

        if (asset.lat != null) {
            transientAsset.lat = asset.lat.floatValue();
        }

        if (asset.lng != null) {
            transientAsset.lng = asset.lng.floatValue();
        }

        newJob.asset_id = asset.id;
        assetName.setText(asset.name);
        assetAddress.setText(asset.address);

        // take over the asset's customer, if it has one
        if(asset.customer_id!=null){
            // The asset's customer becomes the job's customer by id and name only; createdCustomer
            // is left as it is.
            customerName.setText(asset.customer_name);
            customerFormLabel.setText(getString(R.string.new_job_customer_label));
            newJob.customer_id = asset.customer_id;
            newJob.customer_name = asset.customer_name;
        }

        validateAssetSpinnerFromAssetChange();
        validateStepAddressFromAssetChange();
    }

    /**
     * Shows the selected asset or clears it. With a customer, an asset owned by another customer
     * is removed from the job; assets with no customer stay. Example: customer id 5 and asset
     * customer 8 give no asset and None; asset customer null or 5 keeps the asset shown. Without a
     * customer, the asset is shown as it is, or None when the job has none.
     */
    public void updateAssetName(Customer customer) {
        if (customer != null && newJob.asset_id != null) {

            AssetDao assetDao = (AssetDao) Daos.get(Asset.class);

            try {
                Asset asset;

                asset = assetDao.queryForId(newJob.asset_id);
                if (asset != null) {
                    if (asset.customer_id == null || asset.customer_id.longValue() == customer._id) {
                        assetName.setText(asset.name);
                        assetAddress.setText(asset.address);
                    } else {
                        newJob.asset_id = null;
                        assetName.setText("None");
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (newJob.asset_id == null) {
            assetName.setText("None");
        } else {
            AssetDao assetDao = (AssetDao) Daos.get(Asset.class);

            try {
                Asset asset;

                asset = assetDao.queryForId(newJob.asset_id);
                if (asset != null) {
                    assetName.setText(asset.name);
                    assetAddress.setText(asset.address);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-queries the asset list and shows or hides the asset section; no adapter is set here. The
     * customer argument only picks the branch, and the filter uses newJob.customer_id. Unlike
     * buildUIforCreate, this visibility rule does not check mobile_jobs_assets.
     */
    public void updateAssetSpinner(Customer customer) {
        try {
            AssetDao assetDao = (AssetDao) Daos.get(Asset.class);

            if (customer != null) {
                Where<Asset, Long> whereClause = assetDao.queryBuilder().where();
                whereClause.or(whereClause.eq("customer_id", newJob.customer_id), whereClause.isNull("customer_id"));
                assets = assetDao.query(whereClause.prepare());
            } else {
                QueryBuilder<Asset, Long> assetQueryBuilder1 = assetDao.queryBuilder();
                assetQueryBuilder1.where().isNull("customer_id");
                assets = assetDao.query(assetQueryBuilder1.prepare());
            }

            boolean syncDisabled = App.permissions().contains("mobile_asset_sync_disabled");

            if (!assets.isEmpty() || syncDisabled ) {
                new_job_asset_container_parent.setVisibility(View.VISIBLE);
            } else {
                new_job_asset_container_parent.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the job's asset in the loaded list, else uses the transient remote asset when its id
     * matches; null when the job has no asset or neither source has it.
     */
    private Asset findAsset() {
        if (newJob.asset_id == null) {
            return null;
        }

        Asset selectedAsset = null;

        if (assets != null) {
            for (Asset asset : assets) {
                if (asset._id == newJob.asset_id) {
                    selectedAsset = asset;
                    break;
                }
            }
        }

        if (selectedAsset == null && transientAsset != null && transientAsset._id == newJob.asset_id) {
            selectedAsset = transientAsset;
        }

        return selectedAsset;
    }

    /**
     * After a group change, an asset limited to other groups is removed from the job. Example:
     * asset groups 2 and 3 with new group 5 clears the asset; an asset with no groups fits any
     * group, and a job with no group keeps its asset.
     */
    private void validateAssetSpinnerFromGroupChange() {
        Asset selectedAsset = findAsset();

        if (selectedAsset != null && !selectedAsset.group_ids.isEmpty() && newJob.group_ids != null) {
            boolean valid = selectedAsset.group_ids.contains(newJob.group_ids.get(0));

            if (!valid) {
                newJob.asset_id = null;
                updateAssetSpinner(null);
                updateAssetName(null);
            }
        }
    }

    /**
     * The reverse of the group check: after an asset change, a group that the asset does not list
     * is removed from the job. The group spinner is not updated here.
     */
    private void validateAssetSpinnerFromAssetChange() {
        Asset selectedAsset = findAsset();

        if (selectedAsset != null && !selectedAsset.group_ids.isEmpty() && newJob.group_ids != null) {

            boolean valid = selectedAsset.group_ids.contains(newJob.group_ids.get(0));

            if (!valid) {
                newJob.group_ids = null;
            }
        }
    }

    /**
     * When the template names a step that should use the asset's location and the asset is
     * geocoded, every new step whose type equals that step's name gets the asset's coordinates and
     * address, and its row is redrawn.
     */
    private void validateStepAddressFromAssetChange() {
        Asset selectedAsset = findAsset();

        if (selectedAsset != null && newJob.use_asset_location_step_id != null) {
            if (selectedAsset.isGeocoded()) {
                Step usedAssetStep = null;
                try {
                    usedAssetStep = Daos.get(Step.class).queryForId(newJob.use_asset_location_step_id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (usedAssetStep != null) {
                    for (NewStep newStep : newJob.steps_attributes) {
                        if (usedAssetStep.name.equals(newStep.step_type)) {
                            newStep.setLocation(new LatLng(selectedAsset.lat.floatValue(), selectedAsset.lng.floatValue()), selectedAsset.address);
                            View stepView = rootView.findViewWithTag(newStep);
                            setStepViewLocation(stepView, newStep.getLocation());
                        }
                    }
                }
            }
        }
    }

    private void setClearCustomerButtonVisibility() {
        if (newJob.customer_name == null && newJob.customer_id == null) {
            clearCustomerButton.setVisibility(View.GONE);
        } else {
            clearCustomerButton.setVisibility(View.VISIBLE);
        }
    }

    private void displayFormattedNewCustomerName(NewCustomer newCustomer) {
        customerName.setText(newCustomer.name);
        // The label string is rendered with Html.fromHtml, so markup in the string resource is
        // applied.
        customerFormLabel.setText(Html.fromHtml(getString(R.string.create_job_customer_label_new_customer)));
    }

    @Override
    public void onDialogClosed() {
        // unlock the Search Button when dialog has closed
        customerSearchButton.setEnabled(true);
    }

    /**
     * Called when the created customer is removed in its dialog: the job loses its customer id and
     * name as well.
     */
    @Override
    public void onNewCustomerDeleted() {
        createdCustomer = null;
        customerName.setText(R.string.no_customer);
        customerFormLabel.setText(getString(R.string.new_job_customer_label));

        newJob.customer_id = null;
        newJob.customer_name = null;
    }

    /**
     * Redraws image custom fields from their upload directories. A null intent refreshes every
     * field; otherwise only the field whose order equals the intent's custom_field_order. Each
     * redrawn field is marked as having replaced its template image; a PDF or no file shows the
     * empty state, a thumbnail shows the picture, and the field's click handler is rebuilt.
     */
    public void refreshImages(Intent intent) {

        int replaceAtIndex = -1;

        if (intent != null) {
            replaceAtIndex = intent.getIntExtra("custom_field_order", -1);
        }

        for (NewCustomField field : newJob.custom_fields_attributes) {


            // Example: an intent with custom_field_order 3 touches only the field with order 3; a
            // null intent leaves replaceAtIndex at -1, so every field with an image view passes
            // both checks.
            if (intent == null || field.order == replaceAtIndex) {


                ImageCustomFieldView imageView = null;

                for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
                    View v = fieldsContainer.findViewWithTag(field.getUUID());
                    if (v == null) continue;
                    VWLog.i(TAG, "666: %s, %s", field.getUUID(), v.getTag());

                    // Only a view tagged with this UUID whose class is exactly
                    // ImageCustomFieldView counts; other field types are left alone.
                    if (field.getUUID().equals(v.getTag()) && v.getClass().equals(ImageCustomFieldView.class)) {
                        imageView = (ImageCustomFieldView) v;
                    }
                }


                if (imageView != null) {
                    CustomFieldFileManager fileManager = new CustomFieldFileManager();
                    File uploadDirectory = fileManager.getUploadDirectory();
                    File cfUploadDirectory = new File(uploadDirectory, field.getAttachmentIdentifier());

                    File thumbFile = new File(cfUploadDirectory, "thumb.jpg");
                    File pdfFile = new File(cfUploadDirectory, "vworkfile.pdf");
                    if (field.order == replaceAtIndex || replaceAtIndex == -1) {
                        field.setTemplateImageWasReplaced(true);
                    }
                    if (pdfFile.exists()) {
                        //Switch to PDF UI
                        imageView.setEmpty();
                    } else if (thumbFile.exists()) {
                        imageView.setImageDrawable(Drawable.createFromPath(thumbFile.getAbsolutePath()));
                    } else {
                        imageView.setEmpty();
                    }

                    ImageCustomFieldViewBuilder.refreshOnClickListener(imageView, field, getActivity(), this, false);

                }
            }

        }

    }


    /**
     * Listens for image processing results through LocalBroadcastManager. Any existing receiver is
     * removed first so only one is registered. Both the success and failure actions are
     * registered, but only success is acted on.
     */
    private void setupImageProcessingReceiver() {
        teardownImageProcessingReceiver();

        imageProcessingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VWLog.i(TAG, "Received image processing broadcast: " + intent.getAction());

                if ("com.drabelia.android.service.ProcessImageService.success".equals(intent.getAction())) {
                    String uploadFile = intent.getStringExtra("uploadfile");
                    String mimeType = intent.getStringExtra("postprocess_mime_type");

                    VWLog.i(TAG, "Processing completed for file: " + uploadFile + ", mimeType: " + mimeType);

                    // Handle PDF files differently - they cannot be uploaded before job creation
                    if (mimeType != null && mimeType.equals("application/pdf")) {
                        // Find the custom field associated with this file and delete it
                        if (uploadFile != null) {
                            // A field matches when its attachment identifier is a directory in the
                            // file path, as in an upload directory, then the identifier, then the
                            // file name, or is the last path segment.
                            for (NewCustomField field : newJob.custom_fields_attributes) {
                                String fieldId = field.getAttachmentIdentifier();
                                if (uploadFile.contains("/" + fieldId + "/") || uploadFile.endsWith("/" + fieldId)) {
                                    VWLog.i(TAG, "Removing PDF for custom field: " + field.label);

                                    CustomFieldFileManager fileManager = new CustomFieldFileManager();
                                    File uploadDirectory = fileManager.getUploadDirectory();
                                    File cfUploadDirectory = new File(uploadDirectory, fieldId);

                                    try {
                                        // The PDF is removed by deleting the field's whole upload
                                        // directory, and the replaced flag is cleared so the
                                        // template image is used again.
                                        FileUtils.deleteDirectory(cfUploadDirectory);
                                    } catch (Exception e) {
                                        VWLog.e(TAG, "Error deleting PDF files: " + e.getMessage());
                                    }

                                    field.setTemplateImageWasReplaced(false);
                                    try {
                                        Daos.get(NewCustomField.class).update(field);
                                    } catch (Exception e) {
                                        VWLog.e(TAG, "Error updating custom field: " + e.getMessage());
                                    }
                                    break;
                                }
                            }
                        }

                        // Show user-friendly message
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    "PDF cannot be added to this job before creation",
                                    Toast.LENGTH_LONG).show();
                        }

                        // Refresh UI to show restored state
                        refreshImages(null);
                        // Stops here so the non-PDF update below does not run for a removed PDF.
                        return;
                    }

                    // For non-PDF files, save the custom field
                    if (uploadFile != null && mimeType != null) {
                        // For other files the matching field row is written again; the MIME type
                        // itself is only logged.
                        for (NewCustomField field : newJob.custom_fields_attributes) {
                            String fieldId = field.getAttachmentIdentifier();
                            if (uploadFile.contains("/" + fieldId + "/") || uploadFile.endsWith("/" + fieldId)) {
                                VWLog.i(TAG, "Updating attachment_type for custom field: " + field.label + " to " + mimeType);
                                try {
                                    Daos.get(NewCustomField.class).update(field);
                                } catch (Exception e) {
                                    VWLog.e(TAG, "Error updating custom field attachment type: " + e.getMessage());
                                }
                                break;
                            }
                        }
                    }

                    // Redraws every image field so a new thumbnail appears.
                    refreshImages(null);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabelia.android.service.ProcessImageService.success");
        filter.addAction("com.drabelia.android.service.ProcessImageService.failure");

        // Without a context the receiver is created but not registered.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(imageProcessingReceiver, filter);
        }
    }

    /**
     * Unregisters and nulls the receiver; without a context it is left in place.
     */
    private void teardownImageProcessingReceiver() {
        if (imageProcessingReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(imageProcessingReceiver);
            imageProcessingReceiver = null;
        }
    }

    /**
     * Clearing the start time selects position 0, the no-worker entry, which
     * OnWorkerSelectedListener treats as no assigned user.
     */
    @Override
    public void onClearClicked(DateTimeEditor dateTimeEditor) {
        if (selectWorkerSpinner != null) {
            selectWorkerSpinner.setSelection(0, true);
        }
    }

    /**
     * Builds a create-mode fragment. The start date and parent id are stored only when given, with
     * -1 meaning no parent, and no existing-job id is set, so a positive template id always yields
     * create mode.
     */
    public static JobEditorFragment getInstance(long selectedTemplateId, Date selectedStartDate, long parentJobId, int mTemplateType) {

        JobEditorFragment fragment = new JobEditorFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_TEMPLATE_ID, selectedTemplateId);
        args.putInt(ARG_TEMPLATE_TYPE, mTemplateType);

        if (selectedStartDate != null) {
            args.putSerializable(ARG_START_DATE, selectedStartDate);
        }
        if (parentJobId != -1L) {
            args.putLong(ARG_PARENT_JOB_ID, parentJobId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Custom field dialogs are hosted by this fragment's child fragment manager.
     */
    @Override
    public FragmentManager getCustomFieldFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * Checkbox changes feed the visibility logic with "1" or "0", the same encoding
     * getCustomFieldValues saves.
     */
    @Override
    public void onCheckboxFieldEdited(String customFieldUuid, boolean isChecked) {
        for (NewCustomField cf : newJob.custom_fields_attributes) {
            if (cf.getUUID().equals(customFieldUuid)) {
                ArrayList<String> selectedValues = new ArrayList<>();
                selectedValues.add(isChecked ? "1" : "0");
                updateCfVisibilityTree(cf, selectedValues);
            }
        }
    }

    /**
     * Only pick-list fields with this UUID react, and only when the value is one of their options;
     * an option listed twice runs the update twice.
     */
    @Override
    public void onSelectFieldEdited(String customFieldUuid, String selectedValue) {
        // get the form control we are looking for
        for (NewCustomField cf : newJob.custom_fields_attributes) {
            if (cf.getPickListId() != null && cf.getUUID().equals(customFieldUuid)) {
                for (String option : cf.getPickListItems()) {
                    if (option.equals(selectedValue)) {
                        ArrayList<String> selectedValues = new ArrayList<>();
                        selectedValues.add(selectedValue);
                        updateCfVisibilityTree(cf, selectedValues);
                    }
                }
            }
        }
    }

    @Override
    public void onImageFieldEdited(String uuid) {
        // image edits need no handling here
    }

    /**
     * The field's multiple values are replaced in place with the new selection, the view is
     * redrawn, and the whole selection drives visibility, so any one selected value can satisfy a
     * condition.
     */
    @Override
    public void onMultiSelectFieldEdited(String customFieldUuid, ArrayList<String> values) {
        // get the form control we are looking for
        for (NewCustomField cf : newJob.custom_fields_attributes) {
            if (cf.getUUID().equals(customFieldUuid)) {
                // clear out the list first, and copy selected values
                cf.getMultipleValues().clear();
                cf.getMultipleValues().addAll(values);
                // get the view and update it to show new values
                MultiPickListCustomField.updateView(fieldsContainer, cf);
                updateCfVisibilityTree(cf, values);
            }
        }
    }

    /**
     * Stores the chosen item on the field, redraws the pick list and passes the item on to the
     * visibility logic.
     */
    @Override
    public void onPickListEdited(String customFieldUuid, String selectedItem) {
        // get the form control we are looking for
        for (NewCustomField cf : newJob.custom_fields_attributes) {
            if (cf.getUUID().equals(customFieldUuid)) {
                cf.value = selectedItem;

                PickListCustomField.updateView(fieldsContainer, cf);

                ArrayList<String> selectedValues = new ArrayList<>();
                selectedValues.add(selectedItem);
                updateCfVisibilityTree(cf, selectedValues);
            }
        }
    }

    /**
     * Signature edits update the field value and its view but do not affect conditional
     * visibility.
     */
    @Override
    public void onSignatureFieldEdited(String customFieldUuid, String customFieldName, String signature) {
        // find the custom field we are looking for in UI list
        for (NewCustomField cf : newJob.custom_fields_attributes) {
            if (cf.getUUID().equals(customFieldUuid)) {
                cf.updateValue(signature);
                SignatureCustomField.updateView(fieldsContainer, this, cf, App.permissions());
            }
        }
    }

    /**
     * Jobs in this editor are reported as never completed.
     */
    @Override
    public boolean isJobCompleted() {
        return false;
    }

    /**
     * Reached from BarcodeButtonClickedListener through JobEditorFragmentPermissionsDispatcher's
     * camera permission check; the result comes back under REQUEST_CODE_SCAN_BARCODE.
     */
    public void launchScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        intent.putExtra("EXTRA_SCANNER_MODE", BarcodeScannerActivity.ScannerMode.BARCODE);
        startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
    }

    public void cameraPermissionDenied() {
        Snackbar.make(getView(), R.string.permissions_barcode_scanner_requires_camera, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Applies a picked location. For type step, the step whose sequence order matches step_order
     * gets the location and its row is redrawn; for type customField, every field with the
     * returned UUID gets it. A missing step order (-1) or a null location leaves steps unchanged.
     */
    public void locationSelected(Intent data) {
        String type = data.getStringExtra("type");

        LocationAttributes locationAttributes = data.getParcelableExtra("location");

        if (type.equals("step")) {
            final int stepOrder = data.getIntExtra("step_order", -1);
            if (stepOrder != -1) {
                if (locationAttributes != null) {
                    //update the location model
                    for (NewStep step : newJob.steps_attributes) {
                        if (step.sequence_order == stepOrder) {
                            step.setLocation(locationAttributes.getLocation(), locationAttributes.getAddress());
                            View stepView = rootView.findViewWithTag(step);
                            setStepViewLocation(stepView, step.getLocation());
                            break;
                        }
                    }
                }
            }
        }

        if (type.equals("customField")) {
            final String uuid = data.getStringExtra("custom_field_uuid");
            // loop through all the custom fields and update the ones with the supplied UUID
            for (NewCustomField field : newJob.custom_fields_attributes) {
                if (field.uuid.equals(uuid)) {
                    field.setLocationAttributes(locationAttributes);
                    View fieldView = fieldsContainer.findViewWithTag(uuid);
                    setStepViewLocation(fieldView, field.getLocation());
                }
            }
        }
    }

    /**
     * Opens the create-customer dialog with any customer already created here, so it can be
     * edited; the tag matches the one onResume uses to reconnect the dialog.
     */
    @OnClick(R.id.new_job_add_customer_button)
    public void showCreateCustomer() {
        CreateCustomerFragment customerFragment = new CreateCustomerFragment();
        customerFragment.setOnCustomerCreatedListener(this);
        customerFragment.setCustomer(createdCustomer);
        customerFragment.show(getActivity().getSupportFragmentManager(), "create_customer");
    }

    /**
     * With asset sync disabled, assets are searched on the server; otherwise in the local
     * database.
     */
    @OnClick(R.id.new_job_select_asset_button)
    public void selectAssetButton() {
        // Show the asset search dialog
        if (App.permissions().contains("mobile_asset_sync_disabled")) {
            showAssetRemoteSearch();
        } else {
            showAssetLocalSearch();
        }
    }

    @OnClick(R.id.new_job_customer_search_button)
    public void showCustomerDialogClicked() {
        // Show the customer search dialog
        if (App.permissions().contains("mobile_customer_search")) {
            showCustomerRemoteSearch();
        } else {
            showCustomerLocalSearch();
        }
    }

    /**
     * After confirmation the job and this form lose their customer; the asset is not changed.
     */
    @OnClick(R.id.new_job_clear_customer_button)
    public void clearCustomer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_remove_customer_confirmation_dialog);
        builder.setMessage(R.string.message_remove_customer_confirmation_dialog);
        builder.setPositiveButton(R.string.btn_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newJob.clearCustomerDisplayAttributes();
                createdCustomer = null;
                setClearCustomerButtonVisibility();
                customerName.setText(R.string.no_customer);
                customerFormLabel.setText(getString(R.string.new_job_customer_label));
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After confirmation the asset is removed, the asset section is re-queried as for no customer,
     * and the name and address are cleared.
     */
    @OnClick(R.id.new_job_clear_asset_button)
    public void clearAsset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_remove_asset_confirmation_dialog);
        builder.setMessage(R.string.message_remove_asset_confirmation_dialog);
        builder.setPositiveButton(R.string.btn_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newJob.asset_id = null;
                updateAssetSpinner(null);
                updateAssetName(null);
                assetAddress.setText("");
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showAssetRemoteSearch() {
        // used to search assets on the server directly.
        AssetRemoteSearchDialogFragment customerDialog = AssetRemoteSearchDialogFragment.newInstance();
        customerDialog.setListener(this);
        customerDialog.show(getActivity().getSupportFragmentManager(), "asset_remote_search");
    }

    /**
     * The local picker is limited by the job's current groups and customer.
     */
    public void showAssetLocalSearch() {
        SelectAssetDialogFragment assetDialog = SelectAssetDialogFragment.getInstance();
        assetDialog.setListener(this);
        assetDialog.setGroupIds(newJob.group_ids);
        assetDialog.setCustomerId(newJob.customer_id);

        assetDialog.show(getActivity().getSupportFragmentManager(), "asset_selector");
    }

    public void showCustomerLocalSearch() {
        SelectCustomerDialogFragment customerDialog = SelectCustomerDialogFragment.newInstance(newJob.customer_id);
        customerDialog.setListener(this);

        customerDialog.show(getActivity().getSupportFragmentManager(), "customer_selector");
    }


    public void showCustomerRemoteSearch(){
        // used to search customers on the server directly.
        CustomerRemoteSearchDialogFragment customerDialog = CustomerRemoteSearchDialogFragment.newInstance();
        customerDialog.setListener(this);
        customerDialog.show(getActivity().getSupportFragmentManager(), "customer_remote_search");
    }


    /**
     * Opens the map only when a customer is already set; its result is applied later by
     * processResultIntent.
     */
    @OnClick(R.id.new_job_select_customer_from_map_button)
    public void showCustomerMap() {
        if (newJob.customer_id != null) {

            Intent intent = new Intent(getActivity(), SelectCustomerMapActivity.class);
            intent.putExtra("extra_selected_customer_id", newJob.customer_id);
            startActivityForResult(intent, REQUEST_CODE_CUSTOMER_MAP);
        }
    }

    /**
     * Discards temporary files: clears the validator cache, then deletes each custom field's
     * upload directory if it exists. Nothing is deleted when there is no upload directory.
     */
    public void cancelJob() {

        NewJobConditionalLogicValidator.clearCache();

        //Delete Temporary Files for Newly Created New Jobs & current edited form.
        CustomFieldFileManager fileManager = new CustomFieldFileManager();

        File uploadDirectory = fileManager.getUploadDirectory();

        if (uploadDirectory == null) return;

        for (NewCustomField field : newJob.custom_fields_attributes) {

            VWLog.i(TAG, "Trying to delete files for %s", field.getAttachmentIdentifier());
            File cfUploadDirectory = new File(uploadDirectory, field.getAttachmentIdentifier());
            if (cfUploadDirectory.exists()) {
                VWLog.i(TAG, "    Deleting %s", cfUploadDirectory.getAbsolutePath());
                FileUtils.deleteQuietly(cfUploadDirectory);
            }
        }
    }

    /**
     * Groups the template's conditions by the label of the custom field each one refers to.
     * Example: two conditions on the field labelled Type give a Type entry holding both.
     * Conditions whose field cannot be found are skipped; with no template the existing map is
     * kept.
     */
    private void refreshConditions() {


        Job template = NewJobConditionalLogicValidator.getTemplate(newJob);

        if (template == null) {
            VWLog.i(TAG, "666: Couldn't find template for conditions");
            return;
        }

        conditions = new HashMap<>();

        for (CustomFieldCondition condition : template.conditions) {
            //get the involved custom field
            CustomField customField = NewJobConditionalLogicValidator.getCfById(condition.custom_field_id);

            if (customField == null) continue;

            ArrayList<CustomFieldCondition> mutableConditions = conditions.get(customField.label);

            if (mutableConditions == null) mutableConditions = new ArrayList<>();

            mutableConditions.add(condition);

            conditions.put(customField.label, mutableConditions);

        }
    }


    /**
     * Edits planned_duration, stored in seconds, through a 24-hour time picker. Example: 5400
     * seconds opens at 1 h 30 m; choosing 2:15 stores 2 * 3600 + 15 * 60 = 8100. Seconds below a
     * whole minute are dropped when the picker is used.
     */
    private class DurationButtonClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            long h = newJob.planned_duration / 3600;
            long m = (newJob.planned_duration % 3600) / 60;

            TimePickerDialog picker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int h, int m) {
                    newJob.planned_duration = h * 3600 + m * 60;
                    duration.setText(TimeFunctions.formatDuration(newJob.planned_duration));
                    duration.setTag(newJob.planned_duration);
                }
            }, (int) h, (int) m, true);
            picker.setTitle(R.string.dte_set_duration_picker_title);
            picker.show();
        }
    }

    /**
     * A group choice reloads workers for that group first, then stores the group (id -1 clears
     * it), redraws the worker spinner and drops an asset that the group does not allow.
     */
    private class GroupSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            loadWorkers((Group) parent.getSelectedItem(), newJob.tags, newJob.planned_start_at);
            if (id == -1L) {//No Group selected
                newJob.group_ids = null;
            } else {
                newJob.group_ids = new ArrayList<>();
                newJob.group_ids.add(id);
            }
            populateWorkerSpinner(workers);
            validateAssetSpinnerFromGroupChange();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * One listener serves every barcode button; the button's tag, "b" plus the field UUID, tells
     * which field receives the scan.
     */
    public class BarcodeButtonClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // since multiple buttons from the view hierarchy can call this, we will use
            // the view's tag to store a custom field ID - so we can find and save the barcode callback data
            // where it belongs.
            pendingBarcodeCallbackCFName = v.getTag().toString().substring(1);// strip the leading "b" from the tag

            // if the custom field editText is focused, remember the cursor position for the insertion,
            // otherwise the barcode will be appended at the end of the field
            EditText customFieldEditText = (EditText) fieldsContainer.findViewWithTag(pendingBarcodeCallbackCFName);
            // The cursor position is captured only when the field has focus; otherwise
            // barcodeInsertionPoint keeps its previous value, -1 after insertScannedBarcode resets
            // it, and the scan is appended.
            if (customFieldEditText.isFocused()) {
                barcodeInsertionPoint = customFieldEditText.getSelectionStart();
            }

            // launch barcode scanner activity
            JobEditorFragmentPermissionsDispatcher.launchScannerWithPermissionCheck(JobEditorFragment.this);
        }
    }


    /**
     * Opens the location picker for one custom field; an existing location is passed together with
     * the field's value as its address.
     */
    public class SelectLocationOnClickListener implements View.OnClickListener {
        private NewCustomField customField;

        public SelectLocationOnClickListener(NewCustomField customField) {
            this.customField = customField;
        }

        @Override
        public void onClick(View v) {
            Activity activity = (Activity) v.getContext();
            Intent locationIntent = new Intent(activity, SelectLocationActivity.class);
            locationIntent.putExtra("type", "customField");
            locationIntent.putExtra("custom_field_uuid", customField.getUUID());
            if (customField.getLocation() != null) {
                locationIntent.putExtra("address", customField.value);
                locationIntent.putExtra("initial_location", customField.getLocation());
            }

            VWLog.logToAnswers(new VWCustomEvent("Select Location Button Clicked").putAccountId(), App.get().getApplicationContext());
            startActivityForResult(locationIntent, JobEditorFragment.REQUEST_CODE_LOCATION_SELECTED);
        }
    }

    /**
     * Opens the location picker for one step in create mode. The customer's delivery location is
     * offered, from the job's customer or else from the created customer, and step_order
     * identifies the step when the result returns.
     */
    private class StepButtonClickedListener implements View.OnClickListener {
        private NewStep step;

        public StepButtonClickedListener(NewStep step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            Intent locationIntent = new Intent(getActivity(), SelectLocationActivity.class);
            locationIntent.putExtra("type", "step");
            if (step.getLocation() != null) {
                locationIntent.putExtra("initial_location", step.getLocation());
            }

            LocationAttributes customerDeliveryAttributes = newJob.getCustomerDisplayLocationAttributes();

            if (customerDeliveryAttributes != null) {
                locationIntent.putExtra("customer_address", customerDeliveryAttributes);
            } else if (createdCustomer != null && createdCustomer.getDeliveryLocationAttributes() != null) {
                locationIntent.putExtra("customer_address", createdCustomer.getDeliveryLocationAttributes());
            }
            locationIntent.putExtra("step_order", step.sequence_order);
            startActivityForResult(locationIntent, JobEditorFragment.REQUEST_CODE_LOCATION_SELECTED);
        }
    }


    /**
     * Handles a step checkbox in edit mode. Checking stamps the completion time, and for the first
     * step (sequence order 0) it also becomes the planned start; checking locks the duration and
     * start time. Unchecking clears the time; the duration unlocks only if the first step in the
     * list is not completed, and the start time only when the first step itself is unchecked.
     * Every checkbox's enabled state is then recomputed.
     */
    private class StepCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        NewStep step;
        List<NewStep> steps;

        public StepCheckedChangeListener(NewStep step, List<NewStep> steps) {
            this.step = step;
            this.steps = steps;
        }

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

            if (isChecked) {
                durationButton.setEnabled(false);

                step.completed_at = new Date();

                /*
                 * If this step is the first (default step 'start'),
                 * and it's being checked, we set the planned_start_at
                 * to the actual completed_date.
                 */
                if (step.sequence_order == 0) {
                    newJob.planned_start_at = step.completed_at;
                }
                startTimeChooser.setEnabled(false);
            } else {

                step.completed_at = null;
                if (steps.get(0).completed_at == null) {
                    // duration is editable only while the first step is not done
                    durationButton.setEnabled(true);
                }

                if (step.sequence_order == 0) {
                    /* If the first step is being UNCHECKED,
                     * then we should allow for
                     * editing of the start_time again.
                     */
                    startTimeChooser.setEnabled(true);
                }
            }
            setStepCheckboxEnabledState(steps);
        }
    }

    /**
     * An id of -1 is the no-asset entry; an asset change runs the same group and step-address
     * checks as the asset pickers.
     */
    private class AssetSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            if (id == -1L) { //No Asset selected
                newJob.asset_id = null;
            } else {
                newJob.asset_id = id;
            }

            validateAssetSpinnerFromAssetChange();
            validateStepAddressFromAssetChange();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Position 0 is the no-worker entry and clears the assigned user. Choosing a worker while the
     * start time is empty fills it with the current time, both in the editor and on the job.
     */
    private class OnWorkerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            ((WorkerSpinnerAdapter) parent.getAdapter()).setCurrentItemPosition(position);

            if (position == 0) {
                newJob.user_id = null;
            } else {
                newJob.user_id = id;
                if (Util.isEmpty(startTimeChooser.getText())) {
                    startTimeChooser.setDate(new Date());
                    newJob.planned_start_at = new Date();
                }
            }

        }

        /**
         * With nothing selected, the user and the start time are both cleared.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            newJob.user_id = null;
            newJob.planned_start_at = null;
            startTimeChooser.setDate(null);
        }
    }

    /*
     * Conditional logic: recompute which fields and sections are visible
     * after the value of a custom field changes.
     * */
    private void updateCfVisibilityTree(NewCustomField customField, ArrayList<String> selectedValues) {

        VWLog.i(TAG, "666: Updating visibility tree for '%s'", customField.getLabel());

        // The validator cache is rebuilt with the new values first, because toggleCfVisiblity
        // consults it while the sections are updated.
        NewJobConditionalLogicValidator.buildCache(newJob, customField, selectedValues);

        toggleSectionVisibilityOnCfChange(customField, selectedValues);

    }


    /**
     * For each condition driven by this field, its section becomes visible when any selected value
     * equals the condition value, otherwise it is hidden. Example: a checkbox with a condition on
     * value "1": checking passes "1" and shows the section; unchecking passes "0" and hides it.
     */
    private void toggleSectionVisibilityOnCfChange(NewCustomField customField, ArrayList<String> selectedValues) {

        ArrayList<CustomFieldCondition> mutableConditions = conditions.get(customField.label);

        if (mutableConditions != null) {
            for (CustomFieldCondition condition : mutableConditions) {
                int visibility = View.GONE;
                for (String value : selectedValues) {
                    if (condition.value.equals(value)) {
                        visibility = View.VISIBLE;
                    }
                }

                // Linked fields are those in the condition's section, plus any field whose
                // custom_field_id is "_section_" followed by that section id.
                ArrayList<NewCustomField> linkedFields = new ArrayList<NewCustomField>();

                for (NewCustomField field : newJob.custom_fields_attributes) {
                    if (field.section_id != null && field.section_id.equals(condition.section_id)) {
                        linkedFields.add(field);
                    } else if (field.custom_field_id != null && field.custom_field_id.equals(String.format("_section_%s", condition.section_id))) {
                        linkedFields.add(field);
                    }
                }

                // Before hiding, any linked field that drives conditions of its own is processed
                // with no values, so none of its conditions match and its dependent sections are
                // hidden too, recursively.
                if (visibility == View.GONE) {
                    for (NewCustomField linkedField : linkedFields) {
                        ArrayList<CustomFieldCondition> subConditions = conditions.get(linkedField.label);
                        if (subConditions != null) {
                            toggleSectionVisibilityOnCfChange(linkedField, new ArrayList<String>());
                        }
                    }
                }

                for (NewCustomField linkedField : linkedFields) {
                    toggleCfVisiblity(linkedField, visibility);
                }
            }
        }

    }


    /**
     * Applies a requested visibility to a field's views, except that a field the validator reports
     * as conditionally visible is always shown. Headers affect the views tagged with the UUID and
     * with the "_section_" tag; other fields affect the field view, its "label_" view and its "b"
     * button.
     */
    private void toggleCfVisiblity(NewCustomField cf, int defaultVisibility) {

        if ("section_header".equals(cf.getType())) {
            if (NewJobConditionalLogicValidator.isConditionallyVisible(cf)) {
                defaultVisibility = View.VISIBLE;
            }

            LinearLayout container = null;
            LinearLayout section = null;

            View containerView = fieldsContainer.findViewWithTag(cf.getUUID());
            View sectionView = fieldsContainer.findViewWithTag(String.format("_section_%s", cf.getUUID()));

            // When the UUID-tagged view is not itself a LinearLayout, its parent is used instead.
            if (containerView instanceof LinearLayout) {
                container = (LinearLayout) containerView;
            } else {
                container = null != containerView ? (LinearLayout) containerView.getParent() : null;
            }

            if (sectionView instanceof LinearLayout) {
                section = (LinearLayout) sectionView;
            } else {
                section = null != sectionView ? (LinearLayout) ((LinearLayout) sectionView.getParent()).findViewWithTag(String.format("_section_%s", cf.getUUID())) : null;
            }

            if (null != container) {
                container.setVisibility(defaultVisibility);
            }

            if (null != section) {
                section.setVisibility(defaultVisibility);
            }
        } else {
            if (NewJobConditionalLogicValidator.isConditionallyVisible(cf)) {
                defaultVisibility = View.VISIBLE;
            }

            ImageButton button;
            View field;
            View label;

            field = fieldsContainer.findViewWithTag(cf.getUUID());
            label = fieldsContainer.findViewWithTag(String.format("label_%s", cf.getUUID()));
            button = (ImageButton) fieldsContainer.findViewWithTag("b" + cf.getUUID());

            if (button != null) {
                button.setVisibility(defaultVisibility);
            }

            if (field != null) {
                field.setVisibility(defaultVisibility);
            }

            if (label != null) {
                label.setVisibility(defaultVisibility);
            }
        }
    }

}
