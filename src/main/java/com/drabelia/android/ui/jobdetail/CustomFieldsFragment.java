/*
 * Builds and runs the custom-field tab of a job screen. createViews asks CustomFieldViewBuilder
 * for one view per field of the active job, adds labels to non-header fields and nests fields
 * under collapsible section headers inside fieldContainer. Views are found again by tag: the field
 * UUID, "head_" plus UUID for a header, "b" plus UUID for a field's button, and "label_" or
 * "root_" plus UUID for its title and card. Edits arrive through listeners and host callbacks, go
 * into the field through updateValue, are saved, and a single-job sync is scheduled. Conditions
 * keyed by the driving field's id decide which sections show, and a change that would hide a
 * section with visible fields asks for confirmation first. Barcode and location pickers run as
 * separate activities; onActivityResult parks their results, and onResume applies barcodes and
 * picked locations.
 */
package com.drabelia.android.ui.jobdetail;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.App;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.db.dao.CustomFieldUpdateDao;
import com.drabelia.android.events.CustomFields;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.SelectLocationActivity;
import com.drabelia.android.ui.component.DateTimeEditor;
import com.drabelia.android.ui.component.ImageCustomFieldView;
import com.drabelia.android.ui.component.MultiPickListPreview;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.ConditionalLogicValidator;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StringHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.viewbuilder.CustomFieldLabeller;
import com.drabelia.android.viewbuilder.CustomFieldViewBuilder;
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
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;

public class CustomFieldsFragment extends BaseFragment implements TabbedJobChild, CustomFieldHost {
    /**
     * Request code for SelectLocationActivity. onActivityResult reacts to it only together with
     * RESULT_OK, and then parks the returned location.
     */
    public static final int REQUEST_CODE_CUSTOM_LOCATION_REQUESTED = 10003;
    private static final String TAG = "vwork.CustomFieldsFragment";
    /**
     * Request code for BarcodeScannerActivity, matched in onActivityResult for both the success
     * and the cancelled-with-error results.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 8989;
    /**
     * Barcode text returned by the scanner. It is held here until onResume hands it to
     * insertScannedBarcode, which sets it back to null after a successful insert.
     */
    private String scannedBarcode = null;
    /**
     * Location returned by the picker, or built from the last known position.
     * updateSelectedLocation returns early while this is null and clears it after applying it.
     */
    private LocationAttributes selectedLocationAttributes = null;
    /**
     * UUID of the field that should receive scannedBarcode. When it is non-null, onResume inserts
     * the barcode and createViews requests focus on that field.
     */
    private String scannedBarcodeCustomField = null;
    /**
     * UUID of the field that should receive selectedLocationAttributes. onResume looks for the
     * matching field of the active job and applies the location to it.
     */
    private String selectedLocationCustomField = null;
    private Job activeJob;
    /**
     * Cached editability and completion state. They are set in onCreate, and onDataReloaded
     * compares fresh values against them to decide whether to re-apply enabled states.
     */
    private boolean isJobEditable;
    private boolean isJobComplete;
    /**
     * User permissions read from prefs. createViews passes them to JobStateChecker and
     * CustomFieldViewBuilder, and signature views receive them as well.
     */
    private HashSet<String> permissions;
    /**
     * Cursor position in the target editor, captured when a scan starts while that editor has
     * focus. -1 means the barcode is appended on a new line. The value is saved across recreation.
     */
    private int barcodeInsertionPoint = -1;

    @BindView(R.id.custom_fields_status)
    TextView customFieldStatus;
    @BindView(R.id.custom_fields_container)
    LinearLayout fieldContainer;
    @BindView(R.id.custom_field_scrollview)
    ScrollView customFieldScrollView;

    /**
     * UUID of the field whose scanner or picker is open, taken from the button tag without its
     * leading "b". On a successful result it moves into scannedBarcodeCustomField or
     * selectedLocationCustomField. Both values go into the saved state because the activity may be
     * recreated while the other screen is open.
     */
    private String pendingBarcodeCallbackCFName;
    private String pendingLocationCallbackCFName;
    /**
     * UUID of the field that last gained focus. onTabDeselected clears focus from it so its blur
     * handler saves the text.
     */
    private String focusedCfId;

    /**
     * Maps a driving field id, as a string, to its conditions. Each condition pairs a value with
     * the section_id it reveals. Lookups use cf.id.toString(), so the keys must hold ids in that
     * form.
     */
    private HashMap<String, ArrayList<CustomFieldCondition>> conditions;
    private CustomFieldFileManager fileManager;
    /**
     * Maps section_id to the fields that conditional logic currently shows. Empty sections are
     * removed, so containsKey means "this section has visible fields". The map is null until the
     * first field becomes visible.
     */
    private HashMap<String, ArrayList<CustomField>> visibleCustomFields;
    /**
     * Section UUIDs saved across recreation; setSectionHeader hides a section when its UUID is
     * listed.
     */
    private ArrayList<String> expandedSections;

    private PrefsHelper prefs;
    /**
     * Maps section_id to the section's non-header fields, used to count required and invalid
     * fields for header badges. Fields without a section gather under the null key.
     */
    private HashMap<String, ArrayList<CustomField>> fieldsBySectionCache;
    private Time lastSync = new Time();


    /**
     * Fragments are recreated through this no-argument constructor, so setup belongs in
     * newInstance arguments and lifecycle methods, not here.
     */
    public CustomFieldsFragment() {
    }

    /**
     * Packs the job id into the arguments bundle through Arguments.putJobIds. The job object
     * itself is read from the parent activity in onCreate.
     */
    public static CustomFieldsFragment newInstance(long jobId) {
        Bundle args = new Bundle();
        Arguments.putJobIds(args, jobId);

        CustomFieldsFragment fragment = new CustomFieldsFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The host activity must implement TabbedJobParent. The rest of the setup, including prefs
        // and fileManager, runs only when it supplies a job.
        activeJob = ((TabbedJobParent) getActivity()).getJob();
        lastSync = new Time();
        lastSync.setToNow();

        if (activeJob != null) {
            // A job counts as complete only when it is completed and step completion is not
            // blocked. createViews and onDataReloaded use the same rule.
            isJobComplete = activeJob.isCompleted() && !activeJob.hasBlockedStepCompletion();
            isJobEditable = JobStateChecker.jobIsEditable(activeJob, App.permissions());
            fileManager = new CustomFieldFileManager();
            prefs = App.prefs();
            permissions = prefs.getUserPermissions();

            // expandedSections is restored here and again in onActivityCreated, so the collapse
            // state is already known before createViews runs in onViewCreated.
            if (null != savedInstanceState) {
                expandedSections = savedInstanceState.getStringArrayList("expandedSections");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to CustomFieldsFragmentPermissionsDispatcher, which resumes the
        // camera-gated barcodeButtonClicked call requested through
        // barcodeButtonClickedWithPermissionCheck.
        CustomFieldsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with unregistration in onDestroyView, so image-update events
        // reach this fragment only while its views exist.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.custom_field_layout, container, false);
        // Binds the @BindView fields. Nothing may touch fieldContainer, customFieldStatus or
        // customFieldScrollView before this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here. conditions must be filled before createViews, which reads them to
        // lock driving fields, and initialiseCFVisibility needs the views in place so it can find
        // them by tag.
        refreshConditions();

        createViews();

        initialiseCFVisibility();

        // With auto-hide on, every section starts collapsed after the visibility pass.
        if (prefs.autoHideSections())
            autoCollapseSectionsWithCf(null);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            // Restores the picker targets and cursor position saved in onSaveInstanceState, so a
            // result that arrives after recreation still finds its field.
            pendingBarcodeCallbackCFName = savedInstanceState.getString("pendingBarcodeCallbackCFName");
            pendingLocationCallbackCFName = savedInstanceState.getString("pendingLocationCallbackCFName");
            barcodeInsertionPoint = savedInstanceState.getInt("barcodeInsertionPoint", -1);
            expandedSections = savedInstanceState.getStringArrayList("expandedSections");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves everything needed to finish a pending scan or location pick, plus the
        // collapsed-section list, so both survive recreation.
        outState.putString("pendingBarcodeCallbackCFName", pendingBarcodeCallbackCFName);
        outState.putString("pendingLocationCallbackCFName", pendingLocationCallbackCFName);
        outState.putInt("barcodeInsertionPoint", barcodeInsertionPoint);
        outState.putStringArrayList("expandedSections", expandedSections);


    }

    @Override
    public void onPause() {
        super.onPause();

        if (activeJob != null) {
            // Leaving the screen schedules a fetch of this job and clears the deferred-sync flag,
            // so edits made here get synced.
            SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
        }

        SyncState.setDeferSync(false);

        App.hideSoftKeyboard(getActivity(), fieldContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        VWLog.i(TAG, "onResume");

        // onActivityResult runs before onResume, so barcodes and locations parked there are
        // applied here by finding the field with the matching UUID in the active job.
        if (scannedBarcodeCustomField != null) {
            for (CustomField cf : activeJob.getCustom_fields()) {
                if (cf.getUUID().equals(scannedBarcodeCustomField)) {
                    insertScannedBarcode(cf);
                    break;
                }
            }
        }

        if (selectedLocationCustomField != null) {
            for (CustomField cf : activeJob.getCustom_fields()) {
                if (cf.getUUID().equals(selectedLocationCustomField)) {
                    updateSelectedLocation(cf);
                    break;
                }
            }
        }
    }


    /**
     * Groups the job's conditions by custom_field_id. For example, two conditions on field 42 with
     * values "1" and "0" end up in one list of two under "42". With no job the map stays empty.
     */
    private void refreshConditions() {
        conditions = new HashMap<>();
        if (null != activeJob) {
            for (CustomFieldCondition condition : activeJob.conditions) {
                ArrayList<CustomFieldCondition> currentConditions = conditions.get(condition.custom_field_id);
                if (null == currentConditions) {
                    currentConditions = new ArrayList<CustomFieldCondition>();
                }
                currentConditions.add(condition);
                conditions.put(condition.custom_field_id, currentConditions);
            }
        }
    }

    /**
     * Saves the field's on-screen value before visibility changes, then rebuilds the validator
     * cache with the new values. The cache must be rebuilt before toggling, because
     * toggleCfVisiblity asks ConditionalLogicValidator whether each field is visible.
     */
    private void updateCfVisibilityTree(CustomField cf, ArrayList<String> values) {
        VWLog.i(TAG, "666: Updating visibility tree for '%s'", cf.getLabel());
        //Save current CF
        saveConditionalCustomField(cf);

        ConditionalLogicValidator.buildCache(activeJob, cf, values);

        //Update visibility of sections
        toggleSectionVisibilityOnCfChange(cf, values);


    }

    /**
     * For each condition of the field, the target section is shown when any value equals
     * condition.value and hidden otherwise. For example, a checkbox with condition value "1" on
     * section S and values ["0"] hides every field in S and S's header, whose custom_field_id is
     * "_section_S".
     */
    private void toggleSectionVisibilityOnCfChange(CustomField cf, ArrayList<String> values) {

        ArrayList<CustomFieldCondition> conditions = this.conditions.get(cf.id.toString());

        if (null != conditions) {

            for (CustomFieldCondition condition : conditions) {

                //Check the condition is effected.
                int visibility = View.GONE;
                for (String value : values) {
                    if (condition.value.equals(value)) {
                        visibility = View.VISIBLE;
                    }
                }

                //Fetch sections and items effected.
                ArrayList<CustomField> affectedFields = new ArrayList<>();

                for (CustomField affectedCf : activeJob.getCustom_fields()) {
                    if (affectedCf.section_id != null && affectedCf.section_id.equals(condition.section_id)) {
                        affectedFields.add(affectedCf);
                    } else if (affectedCf.custom_field_id != null && affectedCf.custom_field_id.equals(String.format("_section_%s", condition.section_id))) {
                        affectedFields.add(affectedCf);
                    }
                }

                //Hide all cf values.
                if (visibility == View.GONE) {
                    for (CustomField affectedCf : affectedFields) {
                        if (null != this.conditions.get(affectedCf.id.toString())) {
                            toggleSectionVisibilityOnCfChange(affectedCf, new ArrayList<String>());
                        }
                    }
                }

                // The computed visibility decides only for headers that the validator does not
                // already show. Non-header fields take their visibility entirely from
                // ConditionalLogicValidator.
                for (CustomField affectedCF : affectedFields) {
                    toggleCfVisiblity(affectedCF, visibility);
                    setRequiredTitleColor(affectedCF);
                    updateRequiredFieldBadges(affectedCF);
                }

                SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
            }
        }
    }

    /**
     * Headers and ordinary fields are handled differently. A header keeps the passed visibility
     * unless the validator shows it. An ordinary field follows the validator alone, and hiding it
     * also erases and saves its value through resetCustomFieldValue.
     */
    private void toggleCfVisiblity(CustomField cf, int visibility) {

        //TODO: Abstract into a pluggable.
        if ("section_header".equals(cf.getType())) {
            if (ConditionalLogicValidator.isConditionallyVisible(cf)) {
                visibility = View.VISIBLE;
            }

            String id = cf.getUUID();
            View v = fieldContainer.findViewWithTag(id);

            LinearLayout v2;
            // The UUID tag can resolve to a view that is not a LinearLayout. In that case its
            // parent is taken as the section body to show or hide.
            if (!(v instanceof LinearLayout)) {
                v2 = ((LinearLayout) v.getParent());
            } else {
                v2 = (LinearLayout) v;
            }

            // The header row carries its own "head_" tag, so it is shown or hidden together with
            // the body.
            LinearLayout header = fieldContainer.findViewWithTag(String.format("head_%s", id));

            if (null != v2) {
                v2.setVisibility(visibility);
            }

            if (null != header) {
                header.setVisibility(visibility);
            }

        } else {

            //Check to see if value should be displayed.
            if (ConditionalLogicValidator.isConditionallyVisible(cf)) {
                visibility = View.VISIBLE;
                addToVisibleCustomFields(cf);
            } else {
                visibility = View.GONE;
                removeFromVisibleCustomFields(cf);
                resetCustomFieldValue(cf);
            }

            View v = fieldContainer.findViewWithTag(cf.getUUID());
            if (null != v)
                v.setVisibility(visibility);

        }


    }


    /**
     * Shows a simple OK/Cancel dialog with the given listeners. A null listener only dismisses the
     * dialog.
     */
    public static void confirm_dialog
            (Activity activity, String title, String message, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(R.string.btn_ok, onOk);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, onCancel);

        dialogBuilder.show();
    }


    /**
     * Returns true when the new values would hide a section that currently has visible fields. For
     * example, if the conditions are [value "1" to S1, value "1" to S2] and the values are ["0"],
     * the first condition misses; the result is true if S1 is in visibleCustomFields, and S2 is
     * not examined. A null visibleCustomFields gives false.
     */
    private boolean fieldWillPerformDownstreamVisibilityChanges(CustomField cf, ArrayList<String> values) {
        boolean change = false;
        ArrayList<CustomFieldCondition> conditions = this.conditions.get(cf.id.toString());

        if (null != conditions && null != visibleCustomFields) {
            for (CustomFieldCondition condition : conditions) {
                int visibility = View.GONE;
                for (String value : values) {
                    if (condition.value.equals(value)) {
                        visibility = View.VISIBLE;
                    }
                }

                // Only the first condition that would hide its section is checked
                if (visibility == View.GONE) {
                    if (visibleCustomFields.containsKey(condition.section_id)) {
                        change = true;
                    }
                    break;
                }
            }
        }

        return change;
    }


    /**
     * The cache is built from the job's stored values, then every field is passed GONE.
     * toggleCfVisiblity turns back on whatever the validator shows, so sections without a
     * satisfied condition start hidden. Non-header fields that end up hidden have their values
     * cleared and saved.
     */
    private void initialiseCFVisibility() {


        //Update visibility of sections
        //Update visibility of cfs
        ConditionalLogicValidator.buildCache(activeJob);

        for (CustomField cf : activeJob.getCustom_fields()) {
            toggleCfVisiblity(cf, View.GONE);
        }
    }

    /**
     * Collapses every section body except the one for skip and records each UUID in
     * expandedSections. It relies on createViews having created that list, which happens whenever
     * there is a section header. Non-header fields are skipped.
     */
    private void autoCollapseSectionsWithCf(final CustomField skip) {

        for (CustomField cf : activeJob.getCustom_fields()) {

            if (skip != null && cf.id.toString().equals(skip.id.toString())) {
                continue;
            }

            LinearLayout layout = null;

            //TODO: Abstract into a pluggable.
            if ("section_header".equalsIgnoreCase(cf.getType())) {

                try {

                    View v = fieldContainer.findViewWithTag(cf.getUUID());
                    if (!(v instanceof LinearLayout)) {
                        layout = ((LinearLayout) v.getParent());
                    } else {
                        layout = (LinearLayout) v;
                    }

                } catch (NumberFormatException e) {
                    VWLog.i(TAG, e.getMessage());
                }

            } else {
                continue;
            }


            if (null != layout) {

                layout.setVisibility(View.GONE);
                expandedSections.add(cf.getUUID());


                // The arrow button sits inside the header row tagged "head_" plus UUID. Its
                // rotation is posted to the main looper, so it runs after this loop over the
                // fields finishes.
                final View headerButton = fieldContainer.findViewWithTag(String.format("head_%s", cf.getUUID())).findViewById(R.id.custom_field_section_header_button);
                if (null != headerButton) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            ObjectAnimator headerButtonAnimator = ObjectAnimator.ofFloat(headerButton, "rotation", 0f, 180f);
                            headerButtonAnimator.setDuration(200);
                            headerButtonAnimator.setInterpolator(new DecelerateInterpolator());
                            headerButtonAnimator.start();
                        }
                    });


                }
            }

        }

    }

    /**
     * Builds the section-name part of the confirmation text. With no conditions it returns "the".
     * With one section it returns " 'Name'" with a leading space. For three sections A, B and C
     * the loop gives "'A', " and "'B', ", then "and 'C'", so the result is "'A', 'B', and 'C'".
     * Labels come from the header rows in the database.
     */
    private String conditionalSectionNamesForCF(CustomField cf) {
        String message = "the";

        ArrayList<CustomFieldCondition> conditions = this.conditions.get(cf.getCustomFieldId());

        if (null == conditions) {
            return message;
        } else {

            ArrayList<String> sections = new ArrayList<>();
            for (CustomFieldCondition condition : conditions) {
                sections.add(getCfBySectionId(condition.section_id).label);
            }

            int size = sections.size();
            switch (size) {

                case 0:
                    message = getString(R.string.conditional_field_single_section);
                    break;

                case 1:
                    message = String.format(" '%s'", sections.get(0));
                    break;
                
                default:
                    message = "";

                    for (String section : sections) {
                        int idx = sections.indexOf(section);
                        if (idx != sections.size() - 1) {
                            message += String.format("'%s', ", section);
                        } else {
                            message += String.format("and '%s'", section);
                        }
                    }
                    break;
            }

        }


        return message;
    }

    /**
     * Rebuilt from scratch on each call, so fields added to or removed from the job show up in the
     * next badge count. Section headers are left out because they are counted as owners, not
     * members.
     */
    private void refreshFieldsBySectionCache() {
        fieldsBySectionCache = new HashMap<>();
        for (CustomField affectedCF : activeJob.getCustom_fields()) {

            if (!affectedCF.getType().equals("section_header")) {
                ArrayList<CustomField> customFields = fieldsBySectionCache.get(affectedCF.section_id);
                if (null == customFields) {
                    customFields = new ArrayList<>();
                    fieldsBySectionCache.put(affectedCF.section_id, customFields);
                }

                fieldsBySectionCache.get(affectedCF.section_id).add(affectedCF);
            }

        }
    }

    /**
     * Reads the stored row for a field id from the database, at most one. It returns null when no
     * row matches or the query throws.
     */
    private CustomField getCfById(String id) {
        CustomField cf = null;
        try {
            CustomFieldDao cfDao = Daos.get(CustomField.class);
            QueryBuilder<CustomField, Long> queryBuilder = cfDao.queryBuilder();
            queryBuilder.where().eq("id", id);
            queryBuilder.limit(1L);
            final PreparedQuery<CustomField> preparedQuery = queryBuilder.prepare();
            List<CustomField> customFields = cfDao.query(preparedQuery);

            if (customFields.isEmpty()) {
                cf = null;
            } else {
                cf = customFields.get(0);
            }
            return cf;

        } catch (SQLException e) {
            e.printStackTrace();
            cf = null;
        }
        return cf;
    }

    /**
     * Finds a section's header row by its custom_field_id, which is "_section_" followed by the
     * section id. conditionalSectionNamesForCF uses its label.
     */
    private CustomField getCfBySectionId(String id) {
        CustomField cf = null;
        try {
            CustomFieldDao cfDao = Daos.get(CustomField.class);
            QueryBuilder<CustomField, Long> queryBuilder = cfDao.queryBuilder();
            queryBuilder.where().eq("custom_field_id", String.format("_section_%s", id));
            queryBuilder.limit(1L);
            final PreparedQuery<CustomField> preparedQuery = queryBuilder.prepare();
            List<CustomField> customFields = cfDao.query(preparedQuery);

            cf = customFields.get(0);
            return cf;

        } catch (SQLException e) {
            e.printStackTrace();
            cf = null;
        }
        return cf;
    }


    /**
     * Clears a hidden field's view according to its type and saves the cleared value. For
     * image only the view is cleared; the field value is not touched here.
     */
    private void resetCustomFieldValue(CustomField cf) {

        String id = cf.getUUID();

        switch (cf.getType()) {

            case "pick_list": {
                TextView tv = fieldContainer.findViewWithTag(id);
                if (null != tv) {
                    tv.setText("");
                    // updateValue reports whether the value changed, so updateCustomField saves
                    // only a real change but still refreshes the title and badge.
                    updateCustomField(cf, cf.updateValue(""));
                }
            }
            break;

            case "checkbox": {
                AppCompatCheckBox check = fieldContainer.findViewWithTag(id);
                if (null != check) {
                    check.setChecked(false);
                    updateCustomField(cf, cf.updateValue(""));
                }
            }
            break;

            case "multi_pick_list": {
                MultiPickListPreview preview = fieldContainer.findViewWithTag(id);
                if (null != preview) {
                    preview.setValues(new ArrayList<String>());
                    // Multi-pick fields store a list, so they are cleared through updateValues
                    // with an empty list, not with an empty string.
                    updateCustomField(cf, cf.updateValues(new ArrayList<String>()));
                }
            }

            break;

            case "datetime": {
                DateTimeEditor dateTimeEditor = fieldContainer.findViewWithTag(id);
                if (null != dateTimeEditor) {
                    dateTimeEditor.setText(null);
                    updateCustomField(cf, cf.updateValue(""));
                }
            }
            break;

            case "image": {
                ImageCustomFieldView imageCustomFieldView = fieldContainer.findViewWithTag(id);
                if (null != imageCustomFieldView) {
                    imageCustomFieldView.setEmpty();
                }
            }
            break;

            // Any other type is cleared only when its tagged view is an EditText. Other view types
            // keep their value.
            default: {
                View v = fieldContainer.findViewWithTag(id);
                EditText e;
                if (v instanceof EditText) {
                    e = (EditText) v;
                } else {
                    e = null;
                }

                if (null != e) {
                    e.setText("");
                    updateCustomField(cf, cf.updateValue(""));
                }
            }
        }

    }

    /**
     * Drops the field from its section's list and removes the section key once the list is empty,
     * which keeps containsKey meaningful. Fields with no section_id, or a map not yet created, are
     * left alone.
     */
    private void removeFromVisibleCustomFields(CustomField cf) {
        String secKey = cf.section_id;
        if (null != secKey && null != visibleCustomFields) {

            ArrayList<CustomField> values = visibleCustomFields.get(secKey);

            if (null != values) {
                if (values.contains(cf)) {
                    values.remove(cf);
                    if (values.isEmpty()) {
                        visibleCustomFields.remove(secKey);
                    }
                }
            }

        }
    }

    /**
     * Creates the map on first use and adds the field at most once per section. Fields with no
     * section_id are not tracked.
     */
    private void addToVisibleCustomFields(CustomField cf) {

        String secKey = cf.section_id;
        if (null != secKey) {
            if (null == visibleCustomFields) {
                visibleCustomFields = new HashMap<String, ArrayList<CustomField>>();
            }

            if (!visibleCustomFields.containsKey(secKey)) {
                visibleCustomFields.put(secKey, new ArrayList<CustomField>());
            }

            ArrayList<CustomField> values = visibleCustomFields.get(secKey);
            if (null != values) {
                if (!values.contains(cf))
                    values.add(cf);
            }

        }
    }

    /**
     * Refreshes every image field, then recounts badges on all headers, because image validity may
     * have changed.
     */
    private void updateImageFieldValues() {
        for (CustomField cf : activeJob.getCustom_fields()) {
            updateImageFieldValue(cf);
        }
        updateRequiredFieldBadges();
    }


    /**
     * Hidden and non-image fields are skipped. A PDF field shows its thumbnail if one exists,
     * otherwise the generic PDF icon. Other image fields show their thumbnail or the empty state.
     * The FileProvider authority must match the provider declared in the app manifest.
     */
    private void updateImageFieldValue(CustomField cf) {

        if (cf.getType().equals("image") && !cf.isHidden()) {
            ImageCustomFieldView imageCustomFieldView = getView().findViewWithTag(cf.getUUID());
            if (cf.isPDFType()) {
                if (null != imageCustomFieldView) {
                    File file = fileManager.getPDFThumbnailIfExists(cf);
                    if (null == file) {
                        imageCustomFieldView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pdf_icon));
                    } else {
                        imageCustomFieldView.setImageURI(FileProvider.getUriForFile(getActivity(), "com.drabelia.android.provider", file));
                    }

                }
            } else {
                if (null != imageCustomFieldView) {
                    File file = fileManager.getThumbnailIfExists(cf);
                    if (null != file) {
                        imageCustomFieldView.setEmpty();
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.drabelia.android.provider", file);
                        // Clearing the drawable first resets the ImageView's remembered URI, so
                        // setImageURI reloads a thumbnail file that kept the same path.
                        imageCustomFieldView.setImageDrawable(null);
                        imageCustomFieldView.setImageURI(uri);
                    } else {
                        if (null != imageCustomFieldView) {
                            VWLog.i(TAG, "Loading empty view %s", imageCustomFieldView);
                            imageCustomFieldView.setEmpty();
                        }
                    }
                }
            }
            setRequiredTitleColor(cf);
            updateRequiredFieldBadges(cf);
        }
    }

    /**
     * Reads the value from the field's view and saves it. A Spinner gives its selected item's
     * text, a CheckBox gives "1" or "0", and other TextViews give their text. CheckBox is tested
     * before TextView because it is a TextView subclass and would otherwise yield its label. For
     * any other view type the value is null and is set in memory only, with no database write, no
     * CustomFieldUpdate and no sync.
     */
    public void saveConditionalCustomField(CustomField customField) {

        if (null != activeJob) {
            View v = fieldContainer.findViewWithTag(customField.getUUID());
            String value = null;

            if (null == v) {
                VWLog.i(TAG, "View " + customField.getUUID() + " not found.");
                return;
            }

            if (v instanceof Spinner) {
                Spinner spinner = (Spinner) v;
                value = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : null;

            } else if (v instanceof CheckBox) {
                value = ((CheckBox) v).isChecked() ? "1" : "0";

            } else if (v instanceof TextView) {
                value = ((TextView) v).getText().toString();
            }

            customField.updateValue(value);

            //Now update the database
            if (value != null) {
                try {
                    Daos.get(CustomField.class).update(customField);

                    // Create or update CustomFieldUpdate
                    CustomFieldUpdate customFieldUpdate = new CustomFieldUpdate(customField);
                    CustomFieldsFragment.this.createOrUpdateCustomFieldUpdate(customFieldUpdate);

                    SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
                    VWLog.i(TAG, "Updated custom field %s with value %s", customField.getUUID(), value);


                } catch (SQLException e) {
                    VWLog.e(TAG, "Error: ", e);
                    e.printStackTrace();
                }
            }


        }
    }


    /**
     * Rebuilds every field view from the active job. Fields after a header go into that header's
     * body container, and each field gets listeners that write changes back. Enabled state depends
     * on job editability, completion, required and read-only flags, and whether the field drives
     * conditions.
     */
    public void createViews() {

        fieldContainer.removeAllViews();
        boolean editable = JobStateChecker.jobIsEditable(activeJob, permissions);
        boolean isCompleted = activeJob != null && activeJob.isCompleted() && !activeJob.hasBlockedStepCompletion();

        // Toggle CF permission View
        if (null != activeJob && activeJob.getDisplayableCustomFieldCount() == 0) {
            customFieldStatus.setText(R.string.cf_no_custom_fields);
            customFieldStatus.setVisibility(View.VISIBLE);
        } else if (JobStateChecker.isCompletedQuote(activeJob)) {
            customFieldStatus.setText(R.string.no_changes_because_is_completed_quote);
            customFieldStatus.setVisibility(View.VISIBLE);
        } else if (!editable) {
            customFieldStatus.setText(R.string.custom_fields_disabled);
            customFieldStatus.setVisibility(View.VISIBLE);
        } else {
            customFieldStatus.setVisibility(View.GONE);
        }
        fieldContainer.removeAllViews();
        fieldContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout sectionLayout = null;
        String sectionId = null;

        // The validator cache is rebuilt from the job's current values before any view is built.
        ConditionalLogicValidator.buildCache(activeJob);


        for (CustomField cf : activeJob.getCustom_fields()) {
            // Connectivity is checked for each field and passed to the builder, which receives the
            // current state for every field it builds.
            Boolean networkConnected = new NetworkUtils(getContext()).isConnected();
            View v = CustomFieldViewBuilder.buildView(cf, getActivity(), permissions, this, networkConnected);

            if (v == null) {
                continue; // because hidden fields return @null
            }

            View labelledCustomView = v;

            // Headers are placed as built. Every other field is wrapped with its label and card by
            // CustomFieldLabeller.
            if (!"section_header".equals(cf.getType()))
                labelledCustomView = CustomFieldLabeller.label(v, cf, getActivity(), true, true);

            //set content description
            View customFieldView = labelledCustomView.findViewWithTag(cf.getUUID());
            if (customFieldView != null) {
                customFieldView.setContentDescription(getString(R.string.custom_field_content_description_prefix, cf.getLabel()));
            }

            // A non-header field goes into the body of the most recent header. Fields before the
            // first header, and headers themselves, go straight into fieldContainer. Headers are
            // re-tagged "head_" plus UUID so they can be found apart from the body, which carries
            // the plain UUID.
            if (!"section_header".equals(cf.getType()) && sectionLayout != null) {
                sectionLayout.addView(labelledCustomView);
            } else {

                if ("section_header".equals(cf.getType())) {
                    labelledCustomView.setTag(String.format("head_%s", cf.getUUID()));
                }

                fieldContainer.addView(labelledCustomView);
            }

            // Location fields get the picker listener on their "b" plus UUID button unless they
            // are read-only. The button is disabled on a completed job when the field is required.
            if (cf.getType().equals("location")) {
                if (!cf.isReadOnly()) {
                    View button = labelledCustomView.findViewWithTag("b" + cf.getUUID());
                    if (null != button) {
                        button.setOnClickListener(new SelectLocationOnClickListener(cf));
                        button.setEnabled(!(isCompleted && cf.required));
                    }
                }
            }

            View button = null;

            // Text editors get a watcher that tidies numeric input, and a blur listener that
            // saves. Their "b" button, if present, is set up as a barcode scanner trigger.
            if (customFieldView instanceof EditText) {
                ((EditText) customFieldView).addTextChangedListener(new UpdateLabelTextWatcher(cf));
                customFieldView.setOnFocusChangeListener(new MyFocusChangeListener(cf));
                button = labelledCustomView.findViewWithTag("b" + cf.getUUID());
                if (null != button) {
                    configureEditor(cf, customFieldView, button);
                    button.setEnabled(!(isCompleted && cf.required));

                }

            }

            if (customFieldView instanceof DateTimeEditor) {
                DateTimeEditor dateTimeEditor = (DateTimeEditor) customFieldView;
                dateTimeEditor.setOnDateChangedListener(new UpdateDateListener(cf));
                dateTimeEditor.setClearClickedListener(new ClearClickListener(cf));
            }

            if (customFieldView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) customFieldView;
                checkBox.setOnCheckedChangeListener(new UpdateCheckedListener(cf, getActivity()));
            }

            //Fields that drive conditional sections are locked once the job is completed
            boolean fieldEditable = editable;
            ArrayList<CustomFieldCondition> fieldConditions = conditions.get(cf.id.toString());
            if (fieldConditions != null && fieldConditions.size() > 0) {
                if (isCompleted) {
                    fieldEditable = false;
                }
            }

            // button is non-null only for EditText fields that have a "b" button; location buttons
            // were set up above and are not passed here.
            setCFEnabledState(customFieldView, button, fieldEditable, isCompleted, cf.required, cf.read_only);

            setRequiredTitleColor(cf);
            updateRequiredFieldBadges(cf);

            // Each new header UUID gets its own vertical body container, added right after the
            // header. setSectionHeader then applies the saved collapse state and the click toggle.
            if ("section_header".equalsIgnoreCase(cf.getType())) {

                if (null == expandedSections) {
                    expandedSections = new ArrayList<>();
                }

                if (!StringUtils.equals(cf.getUUID(), sectionId)) {
                    sectionId = cf.getUUID();
                    sectionLayout = new LinearLayout(getContext());
                    sectionLayout.setTag(sectionId);
                    sectionLayout.setOrientation(LinearLayout.VERTICAL);
                    sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    fieldContainer.addView(sectionLayout);

                    setSectionHeader(cf, sectionId, sectionLayout, labelledCustomView);
                }

            }
        }

        // After a rebuild, focus returns to a field that is still waiting for a barcode or
        // location result.
        if (scannedBarcodeCustomField != null) {
            View view = fieldContainer.findViewWithTag(scannedBarcodeCustomField);
            if (view != null) {
                view.requestFocus();
            }
        }

        if (selectedLocationCustomField != null) {
            View view = fieldContainer.findViewWithTag(selectedLocationCustomField);
            if (view != null) {
                view.requestFocus();
            }
        }
        updateRequiredFieldBadges();
    }



    /**
     * Initial state comes from expandedSections: a listed UUID starts hidden with the arrow at
     * 180. A click toggles the body. Collapse animates the arrow 0->180, expand 180->360, which
     * ends where 0 would.
     */
    public void setSectionHeader(final CustomField customField, final String cfUUID, final LinearLayout sectionLayout, final View sectionHeader) {

        if (null != expandedSections && expandedSections.contains(cfUUID)) {
            sectionLayout.setVisibility(View.GONE);
            sectionHeader.findViewById(R.id.custom_field_section_header_button).setRotation(180);
        } else {
            sectionLayout.setVisibility(View.VISIBLE);
            sectionHeader.findViewById(R.id.custom_field_section_header_button).setRotation(0);
        }

        sectionHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Activity activity = (Activity) v.getContext();
                // Hides the keyboard before toggling, so an open editor does not keep the keyboard
                // over a collapsed section.
                App.hideSoftKeyboard(activity, activity.getCurrentFocus());

                if (sectionLayout.getVisibility() == View.VISIBLE) {

                    sectionLayout.setVisibility(View.GONE);
                    ObjectAnimator headerButtonAnimator = ObjectAnimator.ofFloat(sectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 0f, 180f);
                    headerButtonAnimator.setDuration(200);
                    headerButtonAnimator.setInterpolator(new DecelerateInterpolator());
                    headerButtonAnimator.start();

                    expandedSections.add(cfUUID);

                } else {

                    sectionLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator headerButtonAnimator = ObjectAnimator.ofFloat(sectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 180f, 360f);
                    headerButtonAnimator.setDuration(200);
                    headerButtonAnimator.setInterpolator(new DecelerateInterpolator());
                    headerButtonAnimator.start();

                    expandedSections.remove(cfUUID);

                    // With auto-hide on, expanding a section collapses all others, passing this
                    // header as skip.
                    if (prefs.autoHideSections()) {
                        autoCollapseSectionsWithCf(customField);

                        //Scroll to selected section after short delay
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // getY is read when the delayed runnable runs, so the scroll uses
                                // the header's position after the sections above it have had time
                                // to collapse.
                                int highlightedTabOffset = (int) sectionHeader.getY();
                                customFieldScrollView.smoothScrollTo(0, highlightedTabOffset);
                            }
                        }, 100);


                    }

                }
            }
        });


    }


    /**
     * Saves an editor's text when it loses focus and records which field gained focus. For
     * currency and number fields it first drops one trailing "." and then one trailing "-", and
     * only after that removes all whitespace. For example, "3." becomes "3", "-" becomes "", and
     * "1 000" becomes "1000".
     */
    public class MyFocusChangeListener implements View.OnFocusChangeListener {

        CustomField cf;

        public MyFocusChangeListener(CustomField cf) {
            this.cf = cf;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                View f = CustomFieldsFragment.this.getView().findViewWithTag(cf.getUUID());
                if (f != null) {
                    TextView edittext = (TextView) f;
                    String value = edittext.getText().toString();

                    if (cf.getType().equals("currency") || cf.getType().equals("number")) {
                        if (value.endsWith(".")) {
                            value = StringUtils.removeEnd(value, ".");
                        }

                        if (value.endsWith("-")) {
                            value = StringUtils.removeEnd(value, "-");
                        }


                        value = StringUtils.removePattern(value, "\\s+");

                    }

                    boolean hasChanges = cf.updateValue(value);
                    updateCustomField(cf, hasChanges);
                }
            } else {
                focusedCfId = cf.getUUID();
            }
        }
    }

    /**
     * Clearing a date stores null as the value, then saves it only if the value changed.
     */
    private class ClearClickListener implements DateTimeEditor.OnClearButtonClickedListener {

        CustomField cf;

        public ClearClickListener(CustomField cf) {
            this.cf = cf;
        }

        @Override
        public void onClearClicked(DateTimeEditor dateTimeEditor) {
            boolean hasChanges = cf.updateValue(null);
            updateCustomField(cf, hasChanges);
        }
    }

    /**
     * A chosen date is stored as an ISO-8601 string. A null date is stored as an empty string.
     */
    private class UpdateDateListener implements DateTimeEditor.OnDateChangedListener {

        CustomField cf;

        public UpdateDateListener(CustomField cf) {
            this.cf = cf;
        }

        @Override
        public void onDateChanged(Date date) {
            String value = date != null ? ISO8601Serializer.iso8601Date(date) : "";
            boolean hasChanges = cf.updateValue(value);
            updateCustomField(cf, hasChanges);
        }
    }

    /**
     * Saves the checkbox value at once, then runs conditional visibility with "1" or "0", which
     * are the strings condition values are compared against. previous and current keep the old
     * state so Cancel can restore it.
     */
    private class UpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private final CustomField cf;
        private final Activity activity;

        boolean previous;
        boolean current;

        public UpdateCheckedListener(CustomField cf, Activity activity) {
            this.cf = cf;
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final String value = isChecked ? "1" : "0";
            boolean hasChanges = cf.updateValue(value);
            updateCustomField(cf, hasChanges);

            previous = !isChecked;
            current = isChecked;

            final ArrayList<String> values = new ArrayList<>();
            values.add(current == false ? "0" : "1");

            // When hiding would remove visible sections, OK runs the visibility update. Cancel
            // re-checks the box to its old state, which fires this listener again, so the old
            // value is saved back through the same path.
            if (fieldWillPerformDownstreamVisibilityChanges(cf, values)) {

                confirm_dialog(activity,
                        getString(R.string.conditional_field_delete_title),
                        getString(R.string.conditional_field_delete_dialog, conditionalSectionNamesForCF(cf)),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateCfVisibilityTree(cf, values);
                            }
                        },

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                current = previous;
                                buttonView.setChecked(current);
                            }
                        });


            } else {
                updateCfVisibilityTree(cf, values);
            }
        }
    }

    /**
     * Only afterTextChanged acts, and only on currency and number fields. It adds a leading zero:
     * ".5" becomes "0.5" and "-.5" becomes "-0.5". The length checks leave a lone "." or "-."
     * untouched. setText runs this method again, but the new text no longer matches, so it does
     * not loop. Saving happens on blur, not here.
     */
    private class UpdateLabelTextWatcher implements TextWatcher {
        CustomField cf;

        public UpdateLabelTextWatcher(CustomField cf) {
            this.cf = cf;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            TextView edittext = (TextView) CustomFieldsFragment.this.getView().findViewWithTag(cf.getUUID());

            String value = edittext.getText().toString();
            if (cf.getType().equals("currency") || cf.getType().equals("number")) {

                if (value.startsWith(".") && value.length() > 1) {
                    value = "0" + value;
                    edittext.setText(value);
                }

                if (value.startsWith("-.") && value.length() > 2) {
                    edittext.setText("-0" + StringUtils.removeStart(value, "-"));

                }
            }
        }
    }

    /**
     * When online, opens the location picker for the field, pre-filled with the stored address and
     * the current location if one is set. The field UUID comes from the button tag without its
     * leading "b". When offline, it offers to use the last known position instead.
     */
    public final class SelectLocationOnClickListener implements View.OnClickListener {

        private CustomField customField;

        public SelectLocationOnClickListener(CustomField customField) {
            this.customField = customField;
        }

        @Override
        public void onClick(View v) {
            Boolean networkConnected = new NetworkUtils(getContext()).isConnected();

            if(networkConnected){
                Activity activity = (Activity) v.getContext();
                Intent intent = new Intent(activity, SelectLocationActivity.class);
                pendingLocationCallbackCFName = v.getTag().toString().substring(1);
                if (null != customField.getLocation()) {
                    intent.putExtra("address", getCfById(customField.id.toString()).value);
                    intent.putExtra("initial_location", customField.getLocation());
                }

                VWLog.logToAnswers(new VWCustomEvent("Select Location Button Clicked")
                        .putAccountId(), App.get().getApplicationContext());

                startActivityForResult(intent, REQUEST_CODE_CUSTOM_LOCATION_REQUESTED);
            }else{
                new AlertDialog.Builder(getContext())
                        .setTitle("No Internet Connection")
                        .setMessage("Cannot select location with limited internet connectivity. Would you like to enter your current location for this field?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> enterCurrentLocation(customField))
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        /**
         * Locale.US keeps "." as the decimal separator on any device, and "%f" prints six
         * decimals. For example, -36.8485 and 174.7633 become "-36.848500, 174.763300". The
         * location is applied at once, with no round trip through onResume. Without a last known
         * location nothing happens.
         */
        private void enterCurrentLocation(CustomField customField) {
            if (App.prefs().getLastKnownLocation() != null){
                Double latitude = App.prefs().getLastKnownLocation().latitude;
                Double longitude = App.prefs().getLastKnownLocation().longitude;
                String selectedAddress = String.format(Locale.US,"%f, %f", latitude, longitude);
                selectedLocationAttributes = new LocationAttributes(latitude, longitude, selectedAddress);

                updateSelectedLocation(customField);
            }
        }
    }

    /**
     * Applies the parked location to the field's attributes, value and on-screen text, saves a
     * CustomFieldUpdate, and writes the value into the stored row. Both parked fields are cleared
     * at the end, so a later onResume does not apply the location again.
     */
    private void updateSelectedLocation(CustomField cf) {
        if (selectedLocationAttributes == null) return;

        // Update value object
        cf.setLocationAttributes(selectedLocationAttributes);

        cf.updateValue(selectedLocationAttributes.formatted_address);

        // Update view
        View customView = getView().findViewWithTag(cf.getUUID());
        if (customView != null) {
            // The address text lives in a child view with id new_job_step_location inside the view
            // tagged with the field UUID.
            TextView editText = customView.findViewById(R.id.new_job_step_location);
            editText.setText(selectedLocationAttributes.formatted_address);
        }

        try {
            // Create or update CustomFieldUpdate
            CustomFieldUpdate customFieldUpdate = new CustomFieldUpdate(cf);
            createOrUpdateCustomFieldUpdate(customFieldUpdate);
            SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
            VWLog.i(TAG, "Updated custom field %s with location value %s", cf.getUUID(), selectedLocationAttributes.formatted_address);

        } catch (SQLException e) {
            e.printStackTrace();
        }

// Ensure the displayed value is stored in the CustomField
        try {
            CustomFieldDao cfDao = Daos.get(CustomField.class);
            CustomField cfFromDb = cfDao.queryForId(cf.id);
            if (cfFromDb != null) {
                cfFromDb.updateValue(cf.value);
                cfDao.update(cfFromDb);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            VWLog.e(TAG, "Error ensuring update for custom field: " + e.getMessage());
        }


        setRequiredTitleColor(cf);
        updateRequiredFieldBadges(cf);

        selectedLocationAttributes = null;
        selectedLocationCustomField = null;

    }

    /**
     * Puts the cursor at the end and sets the selection highlight colour. Editors of type
     * "read_only" cannot take focus or clicks. Any button passed here becomes a barcode scan
     * trigger.
     */
    public void configureEditor(CustomField cf, View v, View button) {
        EditText edittext = (EditText) v;

        edittext.setSelection(edittext.getText().length(), edittext.getText().length());
        int highlight = getResources().getColor(R.color.stat_box_blue);
        edittext.setHighlightColor(highlight);

        // make edittext read only if "read_only" type
        if (cf.getType().equals("read_only")) {
            v.setFocusable(false);
            v.setClickable(false);
        }

        if (button == null) return;

        button.setOnClickListener(new BarcodeButtonOnClickListener());
    }

    /**
     * Branches are checked in order. Image views are always enabled. Optional, non-read-only
     * Spinners or TextViews, including EditText and CheckBox, get their button enabled when
     * editable, or the view disabled when not. Plain TextViews are enabled when editable.
     * Everything else is disabled on a completed job when required, enabled when editable and not
     * read-only, and disabled otherwise. For example, a required EditText on a completed, editable
     * job is disabled together with its button.
     */
    public void setCFEnabledState(View customFieldView, View button, boolean editable, boolean isCompleted, boolean required, boolean readOnly) {

        if (customFieldView instanceof ImageCustomFieldView) {
            customFieldView.setEnabled(true);

        } else if ((customFieldView instanceof Spinner || customFieldView instanceof TextView) && !required && !readOnly) {

            if (editable) {
                if (button != null) {
                    button.setEnabled(true);
                }
            } else {
                customFieldView.setEnabled(false);
            }

        } else if ((customFieldView instanceof TextView) && !((customFieldView instanceof EditText)) && !(customFieldView instanceof CheckBox) && editable) {
            customFieldView.setEnabled(true);

        } else {

            if (editable && isCompleted && required) {
                if (customFieldView != null) customFieldView.setEnabled(false);
                if (button != null) button.setEnabled(false);
            } else if (editable && !readOnly) {
                if (customFieldView != null) customFieldView.setEnabled(true);
                if (button != null) button.setEnabled(true);
            } else {
                if (customFieldView != null) customFieldView.setEnabled(false);
                if (button != null) button.setEnabled(false);
            }

        }
    }

    /**
     * Looks up an existing row for the same job_id and cf_id and reuses its id, so update
     * overwrites that row; otherwise a new row is created. SQL errors go to the caller.
     */
    private void createOrUpdateCustomFieldUpdate(CustomFieldUpdate customFieldUpdate) throws SQLException {
        // get the dao
        CustomFieldUpdateDao customFieldUpdateDao = Daos.get(CustomFieldUpdate.class);
        CustomFieldUpdate existingUpdate = customFieldUpdateDao.queryBuilder().where().eq("job_id", customFieldUpdate.job_id)
                .and().eq("cf_id", customFieldUpdate.cf_id).queryForFirst();

        if (existingUpdate != null) {
            customFieldUpdate.id = existingUpdate.id;
            customFieldUpdateDao.update(customFieldUpdate);
            VWLog.i(TAG, "Updated existing CustomFieldUpdate for cf_id=%d, job_id=%d",  customFieldUpdate.cf_id, customFieldUpdate.job_id);

        } else {
            customFieldUpdateDao.create(customFieldUpdate);
            VWLog.i(TAG, "Created new CustomFieldUpdate for cf_id=%d, job_id=%d", customFieldUpdate.cf_id, customFieldUpdate.job_id);

        }

    }

    /**
     * Number fields reject barcodes with non-digits and show a toast. Otherwise, with a cursor
     * inside the text, the barcode and a space are inserted there: "AB" at position 1 with "123"
     * gives "A123 B". If the cursor is missing or at the end, the barcode goes on a new line: "AB"
     * gives "AB\n123 ", and "" gives "123 ". The value is set directly, then stored, recorded as a
     * CustomFieldUpdate and synced.
     */
    public void insertScannedBarcode(CustomField cf) {

        if (cf.getType().equals("number") && !StringHelper.onlyDigits(scannedBarcode)) {
            Toast.makeText(getContext(), R.string.barcode_contains_non_digit_characters, Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(cf.value);
        if (barcodeInsertionPoint != -1 && barcodeInsertionPoint < stringBuilder.length()) {
            stringBuilder.insert(barcodeInsertionPoint, scannedBarcode +" ");
        } else {
            if (stringBuilder.length() > 0)
                stringBuilder.append("\n");
            stringBuilder.append(scannedBarcode).append(" ");
        }

        barcodeInsertionPoint = -1;
        cf.value = stringBuilder.toString();
        TextView editText = (TextView) getView().findViewWithTag(cf.getUUID());
        editText.setText(cf.value);

        try {
            Daos.get(CustomField.class).update(cf);

            // Create or update CustomFieldUpdate
            CustomFieldUpdate customFieldUpdate = new CustomFieldUpdate(cf);
            createOrUpdateCustomFieldUpdate(customFieldUpdate);

            SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
            VWLog.i(TAG, "Updated custom field %s with barcode value %s", cf.getUUID(), scannedBarcode);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        setRequiredTitleColor(cf);
        updateRequiredFieldBadges(cf);
        scannedBarcode = null;
        scannedBarcodeCustomField = null;
    }

    /**
     * hasChanges carries !cf.isValid() from setRequiredTitleColor. An invalid field gets the
     * required background colour, a valid one white. Only required fields get a title icon: a
     * charcoal-tinted error icon when invalid, a done tick when valid.
     */
    public void setErrorState(TextView title, CardView rootView, boolean hasChanges, boolean isRequired) {

        if (null != rootView) {

            rootView.setCardBackgroundColor(ContextCompat.getColor(getContext(), hasChanges
                    ?
                    R.color.required_background
                    :
                    R.color.white));
        }

        if (isRequired) {
            if (hasChanges) {
                if (title != null) {
                    Drawable imgIcon = getResources().getDrawable(R.drawable.ic_error_outline_black_18dp);
                    imgIcon = DrawableCompat.wrap(imgIcon);
                    DrawableCompat.setTint(imgIcon, ContextCompat.getColor(getContext(), R.color.charcoal));
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null);
                }

            } else {
                if (title != null) {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_black_18dp, 0);
                }

            }
        }
    }

    /**
     * Does nothing before the fragment has a view. The title and card are found by their "label_"
     * and "root_" tags.
     */
    public void setRequiredTitleColor(CustomField cf) {

        if (cf != null && getView() != null) {
            TextView tv = getView().findViewWithTag("label_" + cf.getUUID());
            CardView rootView = getView().findViewWithTag("root_" + cf.getUUID());
            setErrorState(tv, rootView, !cf.isValid(), cf.isRequired());

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A location is parked only on RESULT_OK, read from the "location" extra, and the pending
        // target moves to selectedLocationCustomField.
        if (requestCode == REQUEST_CODE_CUSTOM_LOCATION_REQUESTED && resultCode == Activity.RESULT_OK) {
            selectedLocationAttributes = data.getParcelableExtra("location");
            selectedLocationCustomField = pendingLocationCallbackCFName;
            pendingLocationCallbackCFName = null;
        }

        // A successful scan with a non-null value is parked for onResume. A cancel that carries
        // data shows the scanner's error message. A cancel without data does nothing.
        if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
            // Handle the result
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Barcode scanned successfully
                String barcodeValue = data.getStringExtra("BARCODE_VALUE");
                VWLog.d(TAG, "Barcode Value: " + barcodeValue);
                if (barcodeValue != null) {
                    scannedBarcode = barcodeValue;
                    scannedBarcodeCustomField = pendingBarcodeCallbackCFName;
                    pendingBarcodeCallbackCFName = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // Error occurred
                String errorMessage = data.getStringExtra("ERROR_MESSAGE");
                VWLog.e(TAG, "Error: " + errorMessage);
                // Handle the error
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Asks the parent to reload the job, refreshes every image field, then reloads the updated
     * field from the database and refreshes its view from the stored row.
     */
    @Subscribe
    public void onImageCustomFieldUpdatedEvent(CustomFields.ImageCustomFieldUpdatedEvent event) {
        ((TabbedJobParent) getActivity()).notifyDataShouldReload();

        getCfById(event.customFieldId.toString());

        //Update all customfield images
        updateImageFieldValues();

        try {
            CustomFieldDao cfDao = Daos.get(CustomField.class);
            QueryBuilder<CustomField, Long> queryBuilder = cfDao.queryBuilder();
            queryBuilder.where().eq("id", event.customFieldId.toString());
            final PreparedQuery<CustomField> preparedQuery = queryBuilder.prepare();
            List<CustomField> customFields = cfDao.query(preparedQuery);
            for (CustomField updatedCf : customFields) {
                updateImageFieldValue(updatedCf);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks go through the permissions dispatcher, so barcodeButtonClicked runs only once CAMERA
     * is granted.
     */
    private final class BarcodeButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CustomFieldsFragmentPermissionsDispatcher.barcodeButtonClickedWithPermissionCheck(CustomFieldsFragment.this, v);

        }
    }

    public void cameraPermissionDenied() {
        // The snackbar stays until dismissed, since scanning cannot work without the camera
        // permission.
        Snackbar.make(getView(), R.string.permissions_barcode_scanner_requires_camera, Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Records which field the scan is for, and the cursor position if that editor has focus, so
     * the barcode can be inserted there. It then opens the scanner in barcode mode.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    public void barcodeButtonClicked(final View v) {
        pendingBarcodeCallbackCFName = v.getTag().toString().substring(1);
        EditText editText = (EditText) fieldContainer.findViewWithTag(pendingBarcodeCallbackCFName);
        if (editText.isFocused()) {
            VWLog.i(TAG, "view is focused");
            barcodeInsertionPoint = editText.getSelectionStart();
        }

        VWLog.logToAnswers(new VWCustomEvent("Field Barcode Button Clicked")
                .putAccountId(), App.get().getApplicationContext());
        Intent scannerIntent = new Intent(getActivity(), BarcodeScannerActivity.class);
        scannerIntent.putExtra("EXTRA_SCANNER_MODE", BarcodeScannerActivity.ScannerMode.BARCODE);
        startActivityForResult(scannerIntent, REQUEST_CODE_SCAN_BARCODE);
    }


    /**
     * Saves and refreshes the job's field list only when the value changed. The title state and
     * section badge are refreshed on every call, so the validation display stays current.
     */
    public void updateCustomField(CustomField cf, boolean hasChanges) {
        VWLog.i(TAG, "syncJob updateCustomField hasChanges " + hasChanges);
        if (hasChanges) {
            cf.persistUpdate(getActivity());
            if (activeJob != null) {
                activeJob.refreshCustomFields();
            }
        }

        setRequiredTitleColor(cf);
        updateRequiredFieldBadges(cf);
    }

    /**
     * Builds the section cache once if missing, then updates every field that has a "head_" view,
     * which means the section headers.
     */
    private void updateRequiredFieldBadges() {

        if (null == fieldsBySectionCache) {
            refreshFieldsBySectionCache();
        }

        for (CustomField affectedCF : activeJob.getCustom_fields()) {

            View updateView = fieldContainer.findViewWithTag(String.format("head_%s", affectedCF.getUUID()));
            if (null != updateView) {
                updateRequiredFieldsBadgeForField(affectedCF, updateView);
            }
        }

    }

    /**
     * Rebuilds the cache, then updates the header whose custom_field_id ends with the field's
     * section_id, since header ids have the form "_section_" plus the section id. Fields without a
     * section update no badge.
     */
    private void updateRequiredFieldBadges(CustomField cf) {

        refreshFieldsBySectionCache();


        for (CustomField affectedCF : activeJob.getCustom_fields()) {

            if (cf.section_id != null && affectedCF.custom_field_id.endsWith(cf.section_id)) {
                View updateView = fieldContainer.findViewWithTag(String.format("head_%s", affectedCF.getUUID()));
                if (null != updateView) {
                    updateRequiredFieldsBadgeForField(affectedCF, updateView);
                }
            }
        }
    }

    /**
     * Counts the required fields in the header's section and how many of them are invalid. The
     * badge reads "valid/total REQ": 5 required with 2 invalid shows "3/5 REQ". It is hidden when
     * nothing is invalid. A section with no member fields leaves the badge unchanged.
     */
    private void updateRequiredFieldsBadgeForField(CustomField cf, View updateView) {

        VWLog.i(TAG, "updateRequiredFieldsBadgeForField 1");
        if (!cf.isSectionHeader() || null == fieldsBySectionCache) {
            return;
        }

        final String sectionId = cf.absoluteSectionId();
        ArrayList<CustomField> fields = fieldsBySectionCache.get(sectionId);
        int totalRequired = 0;
        int totalErrors = 0;

        if (null != fields) {
            for (CustomField f : fields) {

                if (f.isRequired()) {
                    totalRequired++;
                    if (!f.isValid()) {
                        totalErrors++;
                    }
                }
            }


            VWLog.i(TAG, "************* %s required %s vs empty %s", cf.getLabel(), totalRequired, totalErrors);

            TextView badge = updateView.findViewById(R.id.badge_textview);

            VWLog.i(TAG, "updateRequiredFieldsBadgeForField 2 " + (badge != null));

            if (null != badge) {

                String badgeText = String.format("%s/%s REQ",
                        totalRequired - totalErrors,
                        totalRequired
                );

                if (badge.getText() != badgeText)
                    VWLog.i(TAG, "updateRequiredFieldsBadgeForField 3 " + badgeText);
                badge.setText(badgeText);

                if (totalErrors == 0) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                }
            }


        }


    }

    @Override
    public void onTabSelected() {
        VWLog.i(TAG, "Selected");

        FragmentActivity activity = getActivity();
        if (null != activity) {
            activeJob = ((TabbedJobParent) activity).getJob();
        }

        createViews();

        initialiseCFVisibility();

        if (prefs.autoHideSections())
            autoCollapseSectionsWithCf(null);

        refreshFieldsBySectionCache();

        //Initially check that there isn't any CFs on this task that have errors.
        updateRequiredFieldBadges();
    }

    @Override
    public void onTabDeselected() {
        VWLog.i(TAG, "Deselected");

        // Clearing focus fires MyFocusChangeListener with hasFocus false, which saves the text of
        // the last edited field when leaving the tab.
        SyncState.setDeferSync(false);
        SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);

        //clear focus from the last focused editText
        EditText editText = (EditText) fieldContainer.findViewWithTag(focusedCfId);
        if (editText != null) {
            editText.clearFocus();
        }
    }

    @Override
    public void onAcceptDeclineResult(boolean wasSuccessful, Exception exception, Long taskId) {
        // An accept or decline result is handled as a data reload.
        onDataReloaded();
    }

    /**
     * Re-reads the job. If its completion or editability changed and it is now editable, each
     * field's enabled state is re-applied and the status banner is hidden. For example, a staff
     * member accepting a job turns editability from false to true and unlocks the fields. A job
     * that becomes non-editable is left as drawn.
     */
    @Override
    public void onDataReloaded() {

        //Detect whether staff accepted an existing job, refresh the UI if they did.
        FragmentActivity activity = getActivity();
        if (null != activity) {
            activeJob = ((TabbedJobParent) activity).getJob();
        }

        //if the jobs completion status changed refresh the editable fields
        if (null != activeJob && (isJobComplete != (activeJob.isCompleted() && !activeJob.hasBlockedStepCompletion()) || isJobEditable != JobStateChecker.jobIsEditable(activeJob, App.permissions()))) {
            isJobComplete = activeJob.isCompleted() && !activeJob.hasBlockedStepCompletion();
            isJobEditable = JobStateChecker.jobIsEditable(activeJob, App.permissions());

            if (isJobEditable) {
                for (CustomField cf : activeJob.getCustom_fields()) {
                    View customFieldView = fieldContainer.findViewWithTag(cf.getUUID());
                    View button = null;

                    if (customFieldView instanceof EditText) {
                        button = fieldContainer.findViewWithTag("b" + cf.getUUID());
                    }

                    setCFEnabledState(customFieldView, button, isJobEditable, isJobComplete, cf.required, cf.read_only);
                }
                customFieldStatus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FragmentManager getCustomFieldFragmentManager() {
        // Field views that need a fragment manager get this fragment's child manager, which ties
        // anything they show to this fragment's lifecycle.
        return getChildFragmentManager();
    }

    @Override
    public void onImageFieldEdited(String customFieldUUID) {
        VWLog.i(TAG, "YAY");

    }

    @Override
    public boolean isJobCompleted() {
        // Returns the state cached in onCreate and updated in onDataReloaded, not a fresh check on
        // the job.
        return isJobComplete;
    }

    /**
     * Saves the new selection, refreshes the preview, then runs conditional visibility with every
     * selected value. A section shows if any of them matches its condition. Unlike pick lists and
     * checkboxes, no confirmation is asked before sections hide.
     */
    @Override
    public void onMultiSelectFieldEdited(String customFieldUUID, ArrayList<String> values) {
        VWLog.i(TAG, "Edited field! Before: %s", values);

        for (CustomField cf : activeJob.getCustom_fields()) {
            if (cf.getUUID().equals(customFieldUUID)) {
                boolean hasChanges = cf.updateValues(values);
                updateCustomField(cf, hasChanges);
                MultiPickListCustomField.updateView(fieldContainer, cf);
                updateCfVisibilityTree(cf, values);
            }
        }

    }

    @Override
    public void onCheckboxFieldEdited(String customFieldUUID, boolean isChecked) {

    }


    @Override
    public void onPickListEdited(final String customFieldUUID, final String selectedValue) {
        for (final CustomField cf : activeJob.getCustom_fields()) {
            if (cf.getUUID().equals(customFieldUUID)) {

                // The new value is saved before the dialog; Cancel saves the previous one back.
                final String previousValue = cf.getValue();
                boolean changed = cf.updateValue(selectedValue);
                updateCustomField(cf, changed);
                PickListCustomField.updateView(fieldContainer, cf);

                // A pick list has a single value, so the visibility check receives a one-element
                // list.
                final ArrayList<String> values = new ArrayList<>();
                values.add(selectedValue);

                if (fieldWillPerformDownstreamVisibilityChanges(cf, values)) {

                    confirm_dialog(getActivity(),
                            getString(R.string.conditional_field_delete_title),
                            getString(R.string.conditional_field_delete_dialog, conditionalSectionNamesForCF(cf)),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateCfVisibilityTree(cf, values);
                                }
                            },

                            new DialogInterface.OnClickListener() {
                                // Cancel restores the previous value and view. The visibility tree
                                // is not touched, because no section was changed before the
                                // dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean hasChanges = cf.updateValue(previousValue);
                                    updateCustomField(cf, hasChanges);
                                    PickListCustomField.updateView(fieldContainer, cf);
                                }
                            });


                } else {
                    updateCfVisibilityTree(cf, values);
                }

            }
        }
    }

    @Override
    public void onSelectFieldEdited(String customFieldUUID, String selectedValue) {

    }

    @Override
    public void onSignatureFieldEdited(String customFieldUUID, String signedByName, String signaturePath) {
        // The signature file path becomes the field's value, and the view is rebuilt through
        // SignatureCustomField.updateView with this host and the user permissions.
        for (CustomField cf : activeJob.getCustom_fields()) {
            if (cf.getUUID().equals(customFieldUUID)) {
                boolean hasChanges = cf.updateValue(signaturePath);
                updateCustomField(cf, hasChanges);
                SignatureCustomField.updateView(fieldContainer, this, cf, this.permissions);
            }
        }
    }
}
