/*
 * Builds one input row for a hazard form field and tracks its current answer as a string. build
 * inflates a text layout for type "text" or a spinner layout for "pick_list" and "boolean", then
 * sets the label and initial value. It also attaches a listener that writes each edit or selection
 * back into value. build and the listeners show the validation icon and a red label while the
 * value is empty, and a grey label otherwise. Callers read the answer through getValueFromField.
 */
package com.drabelia.android.ui.osh;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.ui.adapter.PickListItemsAdapter;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HazardFieldView {

    private static final String TAG = "HazardFieldView";
    /**
     * Root of the inflated row, holding the label, value and validation views.
     */
    View fieldParent;
    View labelView;
    View valueView;
    ImageView validationView;
    /**
     * The current answer: the typed text, the chosen pick-list item, or "true", "false" or "" for
     * a boolean; empty means unanswered.
     */
    String value;

    /**
     * Unpacks a HazardField into the general builder below.
     */
    public static HazardFieldView build(HazardField field, ViewGroup parent, Context context) {
        return build(field.getType(), field.label, field.value, field.pick_list_items, parent, context);
    }

    /**
     * Type is matched exactly and case-sensitively. Child views are found by tag, so each layout
     * must tag its label, value and validation views with these strings.
     */
    public static HazardFieldView build(String type, String label, String value, List<String> items, ViewGroup parent, Context context) {
        final HazardFieldView view = new HazardFieldView();
        if (type.equals("text")) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            view.fieldParent = inflater.inflate(R.layout.hazard_field_text, parent, false);
            view.valueView = view.fieldParent.findViewWithTag("hazard_field_value");
            view.valueView.setContentDescription(label);
            view.labelView = view.fieldParent.findViewWithTag("hazard_field_label");
            view.validationView = view.fieldParent.findViewWithTag("hazard_field_validation");

            ((TextView) view.labelView).setText(label);
            ((EditText) view.valueView).setText(value);
            // Losing focus hides the keyboard and keeps it hidden for the window, but only when
            // the view's context is itself an Activity; a wrapped context skips this.
            view.valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && v.getContext() instanceof Activity){
                        ((Activity) v.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        App.hideSoftKeyboard((Activity) v.getContext(), v);
                    }
                }
            });
            ((EditText) view.valueView).addTextChangedListener(new TextFieldChangedListener(view));
        } else if (type.equals("pick_list")) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            view.fieldParent = inflater.inflate(R.layout.hazard_field_spinner, parent, false);
            view.valueView = view.fieldParent.findViewWithTag("hazard_field_value");
            view.valueView.setContentDescription(label);
            view.labelView = view.fieldParent.findViewWithTag("hazard_field_label");
            view.validationView = view.fieldParent.findViewWithTag("hazard_field_validation");
            // Touching the spinner hides the soft keyboard first. Returning false lets the spinner
            // still handle the touch and open its list.
            view.valueView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Activity activity = scanForActivity(view.getContext());
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    App.hideSoftKeyboard(activity, view);
                    return false;
                }
            });
            // Position 0 is a blank entry, so spinner positions are one higher than indexes into
            // items.
            List<String> itemsList = new ArrayList<String>();
            // add empty entry - nothing is preselected by default
            itemsList.add("");
            if (items != null) {
                itemsList.addAll(items);
            }
            ((Spinner) view.valueView).setAdapter(new PickListItemsAdapter(context, itemsList, true));

            // set pre-existing value
            if (value != null && !"".equals(value) && items != null && items.contains(value)) {
                // Example: with items ["Low", "High"] and value "High", indexOf gives 1 and
                // position 2 is selected. A null, empty or unknown value selects the blank at 0.
                VWLog.i(TAG, "items.indexOf(value) %s", items.indexOf(value));
                ((Spinner) view.valueView).setSelection(items.indexOf(value) + 1, true);
            } else {
                ((Spinner) view.valueView).setSelection(0, true); // select empty entry
            }

            ((TextView) view.labelView).setText(label);
            ((Spinner) view.valueView).setOnItemSelectedListener(new PickListItemSelectedListener(view));
        } else if (type.equals("boolean")) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            view.fieldParent = inflater.inflate(R.layout.hazard_field_spinner, parent, false);
            view.valueView = view.fieldParent.findViewWithTag("hazard_field_value");
            view.valueView.setContentDescription(label);
            view.labelView = view.fieldParent.findViewWithTag("hazard_field_label");
            view.validationView = view.fieldParent.findViewWithTag("hazard_field_validation");
            view.valueView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Activity activity = scanForActivity(view.getContext());
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    App.hideSoftKeyboard(activity, view);
                    return false;
                }
            });
            // Boolean fields get a fixed list: blank at 0, yes at 1, no at 2. A stored "true" or
            // "false", in any letter case, preselects yes or no, and BooleanItemSelectedListener
            // maps positions back to those strings.
            List<String> itemsList = new ArrayList<String>();
            // add empty entry - nothing is preselected by default
            itemsList.add("");
            itemsList.add(context.getString(R.string.boolean_yes));
            itemsList.add(context.getString(R.string.boolean_no));
            ((Spinner) view.valueView).setAdapter(new PickListItemsAdapter(context, itemsList, true));

            // set pre-existing value
            if ("true".equalsIgnoreCase(value)) {
                //Look at Yes Case
                ((Spinner) view.valueView).setSelection(1, true);
            } else if ("false".equalsIgnoreCase(value)) {
                //Look at No Case
                ((Spinner) view.valueView).setSelection(2, true);
            } else if (value == null || "".equals(value) || items == null || !items.contains(value)) {
                ((Spinner) view.valueView).setSelection(0, true); // select empty entry
            }

            ((TextView) view.labelView).setText(label);
            ((Spinner) view.valueView).setOnItemSelectedListener(new BooleanItemSelectedListener(view));
        }


        // The initial icon and label colour come from the value passed in, which is also what
        // value holds until a listener updates it.
        view.validationView.setVisibility(StringUtils.isEmpty(value) ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.labelView).setTextColor(ContextCompat.getColor(context,
                StringUtils.isEmpty(value) ? R.color.red_800 : R.color.grey_900));
        view.value = value;
        return view;
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, and returns null if there
     * is none.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Keeps value in step with the EditText as the user types.
     */
    private static class TextFieldChangedListener implements TextWatcher {

        private final HazardFieldView hazardFieldView;

        public TextFieldChangedListener(HazardFieldView hazardFieldView) {
            this.hazardFieldView = hazardFieldView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Updates on every change rather than when editing ends, so getValueFromField is
            // current even while the field still has focus.
            hazardFieldView.value = String.valueOf(charSequence);
            hazardFieldView.validationView.setVisibility(StringUtils.isEmpty(hazardFieldView.value) ? View.VISIBLE : View.INVISIBLE);
            ((TextView) hazardFieldView.labelView).setTextColor(ContextCompat.getColor(hazardFieldView.labelView.getContext(),
                    StringUtils.isEmpty(hazardFieldView.value) ? R.color.red_800 : R.color.grey_900));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Takes the selected string from the adapter; the blank at position 0 yields "" and marks the
     * field as unanswered.
     */
    private static class PickListItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private HazardFieldView hazardFieldView;

        public PickListItemSelectedListener(HazardFieldView hazardFieldView) {
            this.hazardFieldView = hazardFieldView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            hazardFieldView.value = ((PickListItemsAdapter) parent.getAdapter()).getItem(position);
            hazardFieldView.validationView.setVisibility(StringUtils.isEmpty(hazardFieldView.value) ? View.VISIBLE : View.INVISIBLE);
            ((TextView) hazardFieldView.labelView).setTextColor(ContextCompat.getColor(view.getContext(),
                    StringUtils.isEmpty(hazardFieldView.value) ? R.color.red_800 : R.color.grey_900));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Treats no selection as unanswered but leaves the icon and label colour unchanged.
            hazardFieldView.value = "";
        }
    }

    private static class BooleanItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private HazardFieldView hazardFieldView;

        public BooleanItemSelectedListener(HazardFieldView hazardFieldView) {
            this.hazardFieldView = hazardFieldView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any other position, including the blank at 0, clears the value.
            if (position == 1) {
                hazardFieldView.value = "true";
            } else if (position == 2) {
                hazardFieldView.value = "false";
            } else {
                hazardFieldView.value = "";
            }
            hazardFieldView.validationView.setVisibility(StringUtils.isEmpty(hazardFieldView.value) ? View.VISIBLE : View.INVISIBLE);
            ((TextView) hazardFieldView.labelView).setTextColor(ContextCompat.getColor(view.getContext(),
                    StringUtils.isEmpty(hazardFieldView.value) ? R.color.red_800 : R.color.grey_900));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            hazardFieldView.value = "";
        }
    }

    /**
     * Returns null only if build was given null and no edit or selection has happened since.
     */
    public String getValueFromField() {
        return value;
    }
}
