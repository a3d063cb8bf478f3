/*
 * A dialog that edits one hazard or creates one from a prototype. On first creation it loads the
 * hazard by id and marks it new when realized from a prototype; on recreation Icepick restores the
 * in-progress hazard instead. The view shows one widget per default field and one labelled view
 * per custom field, each found later by its UUID tag. Pick-list, multi-select and signature edits
 * are persisted as they arrive, while text, spinner, date and checkbox values are read from their
 * widgets on save or state save. Required-field markers are refreshed after every change, and
 * results go to the host through `Listener`.
 */
package com.drabelia.android.ui.osh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.HazardDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardCustomFieldUpdate;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.component.DateTimeEditor;
import com.drabelia.android.ui.component.ImageCustomFieldView;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.viewbuilder.CustomFieldLabeller;
import com.drabelia.android.viewbuilder.CustomFieldViewBuilder;
import com.drabelia.android.viewbuilder.MultiPickListCustomField;
import com.drabelia.android.viewbuilder.PickListCustomField;
import com.drabelia.android.viewbuilder.SignatureCustomField;

import icepick.Icepick;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditHazardFragment extends VworkDialogFragment implements CustomFieldHost {
    private static final String ARG_HAZARD_ID = "hazard_id";
    private static final String ARG_JOB_ID = "job_id";
    private static final String TAG = "EditHazardFragment";
    /**
     * Parent of every field row; the custom-field widgets are later found in it by their UUID
     * tags.
     */
    @BindView(R.id.hazard_field_container) public ViewGroup fieldContainer;
    @BindView(R.id.hazard_editor_save_button) public Button saveButton;
    @BindView(R.id.hazard_editor_cancel_button) public Button cancelButton;
    @BindView(R.id.hazard_editor_delete_button) public ImageButton deleteButton;
    @BindView(R.id.hazard_description) public EditText hazard_description;

    private Listener mListener;
    /**
     * These three are package-visible so the Icepick helper can read and assign them directly;
     * they are the state that survives recreation.
     */
    String hazardId;
    Hazard hazard;
    boolean isNew;
    /**
     * Built in `createFields`, so it stays null until the view has been created for a loaded
     * hazard, and `loadValuesFromFields` relies on it.
     */
    private Map<HazardField, HazardFieldView> fieldViews;
    private Map<CustomField, View> customFieldViews;
    private CustomFieldFileManager fileManager;

    /**
     * The ids travel in the arguments bundle so they survive recreation; only the hazard id is
     * read back in `onCreate`.
     */
    public static EditHazardFragment newInstance(String hazardId, long jobId) {
        EditHazardFragment fragment = new EditHazardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HAZARD_ID, hazardId);
        args.putLong(ARG_JOB_ID, jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When loading failed, no views were built, so there is nothing to refresh; otherwise
        // thumbnails and required markers are refreshed on each resume.
        if (hazard == null) {
            return;
        }
        updateFieldValues();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileManager = new CustomFieldFileManager();
        // The arguments and database are read only on first creation; after recreation the
        // restored hazard keeps the user's unsaved edits instead of being reloaded.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                hazardId = getArguments().getString(ARG_HAZARD_ID, null);
                // The ID may refer to a hazard prototype, which gets realized below
                Hazard hazardOrPrototype = null;
                try {
                    HazardDao hazardDao = (HazardDao) Daos.getStringId(Hazard.class);
                    hazardOrPrototype = hazardDao.queryForId(hazardId);
                    hazardDao.refresh(hazardOrPrototype);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // A missing row or a failed query dismisses the dialog and leaves `hazard` null,
                // which `onResume` and `onViewCreated` check before doing any work.
                if (hazardOrPrototype == null) {
                    dismiss();
                    return;
                }
                // A prototype is turned into a concrete hazard and flagged new; `isNew` then
                // drives the dialog title, hides the delete button and is passed to the listener
                // on save.
                if (hazardOrPrototype.isPrototype) {
                    hazard = hazardOrPrototype.realize();
                    isNew = true;
                } else {
                    hazard = hazardOrPrototype;
                    isNew = false;
                }
            }
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Widget values are copied into the hazard before Icepick writes it to the bundle, so
        // pending edits are part of the saved state; this step also writes changed custom fields
        // to the database.
        loadValuesFromFields();
        saveValuesFromCustomFields();
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Load the values from the view widgets into the hazard fields
     */
    public void loadValuesFromFields() {
        // The keys are the `HazardField` objects from `hazard.fields`, so writing `field.value`
        // updates the hazard in place.
        for (Map.Entry<HazardField, HazardFieldView> entry : fieldViews.entrySet()) {
            HazardField field = entry.getKey();
            HazardFieldView fieldView = entry.getValue();
            field.value = fieldView.getValueFromField();
        }
    }

    /**
     * Record new values to the custom fields
     */
    public void saveValuesFromCustomFields() {
        hazard.description = hazard_description.getText().toString();
        for (CustomField customField : hazard.customFields) {
            // Custom fields without a tagged widget, such as those for which no view could be
            // built, are skipped.
            View fieldView = fieldContainer.findViewWithTag(customField.getUUID());
            if  (fieldView == null) {
                continue;
            } else {
                String newValue = null;
                // Multi-pick-list fields are excluded because `onMultiSelectFieldEdited` already
                // stores their values; a widget of any type not listed below leaves `newValue`
                // null and is skipped.
                if (!"multi_pick_list".equals(customField.getType())) {
                    if (fieldView instanceof Spinner) {
                        Spinner spinner = (Spinner) fieldView;
                        Object selectedItem = spinner.getSelectedItem();
                        // An empty selection leaves the stored value untouched rather than
                        // clearing it.
                        if (selectedItem != null)
                            newValue = selectedItem.toString();
                    } else if (fieldView instanceof EditText) {
                        EditText textField = (EditText) fieldView;
                        newValue = textField.getText().toString();
                    } else if (fieldView instanceof DateTimeEditor) {
                        newValue = String.valueOf(((DateTimeEditor) fieldView).getText());
                    } else if (fieldView instanceof CheckBox) {
                        CheckBox cbView = (CheckBox) fieldView;
                        // A checkbox is stored as the string "1" when checked and "0" when not.
                        newValue = cbView.isChecked() ? "1" : "0";
                    }
                }

                if (newValue != null) {
                    // The database row is written and a history entry is created only when
                    // `updateValue` returns true.
                    if (customField.updateValue(newValue)) {
                        try {
                            // The updated field row is saved, then a `HazardCustomFieldUpdate`
                            // history record built from it, with location data taken from the
                            // context, is inserted.
                            Daos.get(CustomField.class).update(customField);
                            HazardCustomFieldUpdate update = HazardCustomFieldUpdate.build(customField);
                            update.setLocationData(getContext());
                            Daos.get(HazardCustomFieldUpdate.class).create(update);
                            VWLog.i(TAG, "Updated custom field %s with value %s", customField.getUUID(), newValue);
                        } catch (SQLException e) {
                            // A database failure is only printed, and the loop carries on with the
                            // next field.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMultiSelectFieldEdited(String fieldUuid, ArrayList<String> newValues) {
        VWLog.i(TAG, "Edited field! Before: %s", String.valueOf(newValues));
        // Every custom field whose UUID matches is handled; the loop does not stop at the first
        // match.
        for (CustomField customField : hazard.customFields) {
            if (customField.getUUID().equals(fieldUuid)) {
                // The change is persisted through the activity only when `updateValues` returns
                // true, but the view and required marker are refreshed either way.
                if (customField.updateValues(newValues)){
                    customField.persistUpdate(getActivity());
                }
                MultiPickListCustomField.updateView(fieldContainer, customField);
                setRequiredTitleColor(customField);
            }
        }
    }

    @Override
    public void onImageFieldEdited(String fieldUuid) {

    }

    // Update the field and record in history
    @Override
    public void onPickListEdited(String fieldUuid, String newValue){
        for (CustomField customField : hazard.customFields) {
            if (customField.getUUID().equals(fieldUuid)) {
                // Same flow as the multi-select handler: persist only when `updateValue` returns
                // true, then always redraw the pick list and its marker.
                if (customField.updateValue(newValue)) {
                    customField.persistUpdate(getActivity());
                }
                PickListCustomField.updateView(fieldContainer, customField);
                setRequiredTitleColor(customField);
            }
        }
    }

    // Update the signature field and record in history
    @Override
    public void onSignatureFieldEdited(String fieldUuid, String signee, String fileUri) {
        for (CustomField customField : hazard.customFields) {
            if (customField.getUUID().equals(fieldUuid)) {
                // The signature's file URI becomes the stored value; `signee` is not used here.
                if (customField.updateValue(fileUri)) {
                    customField.persistUpdate(getActivity());
                }
                SignatureCustomField.updateView(fieldContainer, this, customField, App.prefs().getUserPermissions());
                setRequiredTitleColor(customField);
            }
        }
    }

    @Override
    public void onCheckboxFieldEdited(String fieldUuid, boolean isChecked) {
        VWLog.i(TAG, "vadge");
    }

    @Override
    public void onSelectFieldEdited(String fieldUuid, String newValue) {
        VWLog.i(TAG, "vadge");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit_hazard, container, false);
        // Binds the annotated fields and click handlers through the generated `_ViewBinding`
        // class.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hazard == null) {
            return;
        }
        // A new hazard cannot be dismissed by touching outside, opens with the keyboard visible
        // and has nothing to delete.
        if (isNew) {
            getDialog().setTitle(R.string.title_dialog_new_hazard);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            getDialog().setTitle(getString(R.string.title_dialog_edit_hazard));
            // Only show the delete button for items that I created
            if (hazard.createdByUserId != null && hazard.createdByUserId.equals(App.prefs().getUserId())) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
        // The field views are built before the description is filled in; both come from the loaded
        // or restored hazard.
        createFields();
        hazard_description.setText(hazard.description);
    }

    /**
     * Create the view widget for each default field
     */
    private void createFields() {
        // Both maps are recreated each time the view is created, so after recreation they point at
        // the new widgets.
        fieldViews = new HashMap<>(hazard.fields.size());
        customFieldViews = new HashMap<>(hazard.customFields.size());
        for (HazardField field : hazard.fields) {
            HazardFieldView fieldView = HazardFieldView.build(field, fieldContainer, getContext());
            fieldViews.put(field, fieldView);
            fieldContainer.addView(fieldView.fieldParent);
        }

        // The section header is added only when there is at least one custom field: 30 px top
        // padding, bold, 14 sp, in the primary colour.
        if (hazard.customFields.size() > 0) {
            TextView label = new TextView(getContext());
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setPadding(0, 30, 0, 0);
            label.setLayoutParams(p);
            label.setText(R.string.hazard_custom_fields_label);
            label.setTextColor(getResources().getColor(R.color.colorPrimary));
            label.setTextSize(14);
            label.setTypeface(null, Typeface.BOLD);
            fieldContainer.addView(label);
        }

        for (CustomField customField : hazard.customFields) {

            // Connectivity is checked again for each field and passed to the builder.
            NetworkUtils network = new NetworkUtils(getContext());
            Boolean isConnected = network.isConnected();
            View customFieldView = CustomFieldViewBuilder.buildView(customField, getActivity(), App.permissions(), this, isConnected);
            // A field with no buildable view is left out of `customFieldViews` and has no tagged
            // widget, so the save pass skips it too.
            if (customFieldView == null) // No view could be built for this field
                continue;
            // The labeller returns a wrapping view, and that wrapper is what gets stored and
            // added.
            customFieldView = CustomFieldLabeller.label(customFieldView, customField, getActivity(), true, true);
            customFieldViews.put(customField, customFieldView);
            fieldContainer.addView(customFieldView);
            setRequiredTitleColor(customField);

            // The inner widget tagged with the field's UUID gets a listener matching its type;
            // each listener only refreshes the required marker, and the value itself is read at
            // save time.
            View taggedView = customFieldView.findViewWithTag(customField.getUUID());
            if (taggedView instanceof EditText) {
                EditText editText = (EditText) taggedView;
                editText.addTextChangedListener(new UpdateLabelTextWatcher(customField));
            }
            if (taggedView instanceof Spinner) {
                Spinner spinner = (Spinner) taggedView;
                spinner.setOnItemSelectedListener(new UpdateSelectedItemListener(customField));
            }
            if (taggedView instanceof DateTimeEditor) {
                DateTimeEditor dateField = (DateTimeEditor) taggedView;
                dateField.setOnDateChangedListener(new UpdateDateListener(customField));
            }
            if  (taggedView instanceof  CheckBox) {
                CheckBox checkBox = (CheckBox) taggedView;
                checkBox.setOnCheckedChangeListener(new UpdateCheckedListener(customField));
            }
        }
    }

    // Update all of the custom field views with their actual values
    private void updateFieldValues() {
        // Update any image views
        for (CustomField customField : hazard.customFields) {
            // Only image fields that are not hidden are processed; every field still gets its
            // required marker refreshed below.
            if (customField.getType().equals("image") && !customField.isHidden()) {
                VWLog.i(TAG, "Processing image field %d", customField.id);
                // Open the thumbnail of this image if it exists
                ImageCustomFieldView imageView = getView().findViewWithTag(customField.getUUID());
                if (imageView != null) {
                    File thumbFile = fileManager.getThumbnailIfExists(customField);
                    // An existing thumbnail is loaded through the app's `FileProvider` authority;
                    // otherwise the view is put into its empty state.
                    if (thumbFile != null) {
                        VWLog.i(TAG, "Loading image into view %s", imageView);
                        Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.drabelia.android.provider", thumbFile);
                        imageView.setImageURI(fileUri);
                    } else if (imageView != null) {
                        VWLog.i(TAG, "Loading empty view %s", imageView);
                        imageView.setEmpty();

                    }
                }
            }
            setRequiredTitleColor(customField);
        }
    }

    /**
     * Any field with an error gets the error background, even if it is optional. The error or done
     * icon is set only for required fields, so an optional field's label icon is left unchanged.
     * Null views are tolerated.
     */
    public void setErrorState(TextView label, CardView bg, boolean hasError, boolean isRequired) {
        if (bg != null) {
            bg.setCardBackgroundColor(ContextCompat.getColor(getContext(), hasError ? R.color.required_background : R.color.white));
        }
        if (isRequired) {
            if (hasError) {
                if (label != null) {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_error_outline_black_18dp);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.charcoal));
                    label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                }
            } else {
                 if (label != null) {
                     label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_black_18dp, 0);
                 }
            }
        }
    }

    public void setRequiredTitleColor(CustomField field) {
        // For a UUID of "abc" this looks up the views tagged "label_abc" and "root_abc"; these
        // must be a `TextView` and a `CardView`, or the assignment fails with a
        // `ClassCastException`. An error is reported when the field is not valid.
        if (field != null && getView()!= null) {
            setErrorState(getView().findViewWithTag("label_" + field.getUUID()),
                    getView().findViewWithTag("root_" + field.getUUID()),
                    !field.isValid(), field.isRequired());
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach, so a host that reattaches must call `setListener`
        // again.
        mListener = null;
    }

    @OnClick(R.id.hazard_editor_cancel_button)
    public void onCancelClicked(){
        dismiss();
    }

    @OnClick(R.id.hazard_editor_save_button)
    public void onSaveClicked() {
        // Default fields are read first, then custom fields are read and persisted, then the host
        // receives the hazard; the dialog closes whether or not a listener is set.
        loadValuesFromFields();
        saveValuesFromCustomFields();
        if (mListener != null) {
            mListener.onHazardEdited(hazard, isNew);
        }
        dismiss();
    }

    @OnClick(R.id.hazard_editor_delete_button)
    public void deleteClicked() {
        // Deleting is left to the listener; this dialog does not remove anything from the database
        // itself.
        if (mListener != null) {
            mListener.onHazardDeleted(hazard);
        }
        dismiss();
    }

    @Override
    public boolean isJobCompleted() {
        return false;
    }

    @Override
    public FragmentManager getCustomFieldFragmentManager() {
        // Custom-field dialogs are shown through this fragment's child manager, so their lifecycle
        // is tied to this dialog.
        return getChildFragmentManager();
    }

    /**
     * Custom field listeners
     */

    private class UpdateLabelTextWatcher implements TextWatcher {
        CustomField cf;

        public UpdateLabelTextWatcher(CustomField cf) {
            this.cf = cf;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before,
                                            int count) { }
        @Override public void afterTextChanged(Editable s) {
            setRequiredTitleColor(cf);
        }
    }

    private class UpdateSelectedItemListener implements AdapterView.OnItemSelectedListener {
        CustomField cf;

        public UpdateSelectedItemListener(CustomField cf) {
            this.cf = cf;
        }
        @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            setRequiredTitleColor(cf);
        }
        @Override public void onNothingSelected(AdapterView<?> adapterView) { }
    }

    private class UpdateDateListener implements DateTimeEditor.OnDateChangedListener {
        CustomField cf;

        public UpdateDateListener(CustomField cf) {
            this.cf = cf;
        }

        @Override public void onDateChanged(Date newValue) {
            setRequiredTitleColor(cf);
        }
    }

    private class UpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private final CustomField cf;
        public UpdateCheckedListener(CustomField cf) {
            this.cf = cf;
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            setRequiredTitleColor(cf);
        }
    }

    /**
     * `wasNew` tells the host whether the saved hazard was created from a prototype or was an
     * existing one.
     */
    public interface Listener {
        public void onHazardEdited(Hazard updatedItem, boolean wasNew);
        public void onHazardDeleted(Hazard item);
    }
}
