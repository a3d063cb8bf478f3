/*
 * Dialog for creating or editing one invoice or quote line item, held in the item field. onCreate
 * takes the item from saved state first, then from the arguments, and otherwise builds a new one
 * with defaults. onResume copies the item into pairs of editable and read-only views through
 * populateFields, and worker_permissions decides which view of each pair is shown. Accept
 * validates, writes the fields back with updateItemFromFields and passes the item to the listener
 * as created (id 0) or edited. onSaveInstanceState also writes the fields back, so edits survive
 * recreation; the quote flag hides the actual quantity row.
 */
package com.drabelia.android.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.launcher.InstallManager;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineItemEditor extends VworkDialogFragment {

    /**
     * Bundle key for the item in the arguments and also for the item in saved instance state.
     */
    public static final String KEY_INVOICE_ITEM = "invoice_item";

    /**
     * Key for the quote flag. populateFields reads it on every call, so each instance needs the
     * arguments that a getInstance method sets.
     */
    private static final String KEY_IS_QUOTE = "LineItemEditor.is_quote";

    /**
     * populateFields hides this view first and shows it only when worker_permissions matches none
     * of the three known values.
     */
    @BindView(R.id.line_item_unknown_permission)  TextView unknown_permission;

    @BindView(R.id.line_item_actual_quantity_label) TextView actualQuantityLabel;
    @BindView(R.id.line_item_actual_quantity_container) ViewGroup actualQuantityContainer;

    @BindView(R.id.line_item_code)                EditText code;
    @BindView(R.id.line_item_description)         EditText description;
    @BindView(R.id.line_item_requested_quantity)  EditText requestedQuantity;
    @BindView(R.id.line_item_actual_quantity)     EditText actualQuantity;
    @BindView(R.id.line_item_price)               EditText price;
    @BindView(R.id.line_item_ro_code)             TextView codeRO;
    @BindView(R.id.line_item_ro_description)      TextView descriptionRO;
    @BindView(R.id.line_item_ro_requested_quantity)  TextView requestedQuantityRO;
    @BindView(R.id.line_item_ro_actual_quantity)     TextView actualQuantityRO;
    @BindView(R.id.line_item_ro_price)            TextView priceRO;
    @BindView(R.id.line_item_editor_accept_button)  Button acceptButton;
    @BindView(R.id.line_item_editor_cancel_button)  Button cancelButton;

    @BindView(R.id.line_item_notes) EditText notes;
    @BindView(R.id.line_item_ro_notes) TextView notesRO;

    /**
     * Working copy that the dialog edits. onCreate sets it, and the other methods use it without
     * null checks.
     */
    private LineItem item;

    /**
     * Optional. If no listener is set, Accept still validates and dismisses, but the edited item
     * is not passed anywhere.
     */
    private OnLineItemChangedListener onLineItemChangedListener;

    /**
     * Receives the item once Accept passes validation: onItemCreated when item.id is 0,
     * onItemEdited otherwise.
     */
    public interface OnLineItemChangedListener{
        public void onItemEdited(LineItem item);
        public void onItemCreated(LineItem item);
    }

    public OnLineItemChangedListener getOnLineItemChangedListener() {
        return onLineItemChangedListener;
    }

    public void setOnLineItemChangedListener(OnLineItemChangedListener l) {
        onLineItemChangedListener = l;
    }

    /**
     * Factory for a new line: no item is stored, so onCreate builds one whose defaults depend on
     * isQuote.
     */
    public static LineItemEditor getInstance(boolean isQuote) {
        LineItemEditor fragment = new LineItemEditor();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_QUOTE, isQuote);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for an existing line: the item goes into the arguments bundle as a Parcelable, and
     * onCreate reads it back from there.
     */
    public static LineItemEditor getInstance(LineItem item, boolean isQuote){
        LineItemEditor fragment = new LineItemEditor();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_QUOTE, isQuote);
        args.putParcelable(KEY_INVOICE_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so edits written by onSaveInstanceState
        // are not lost when the fragment is recreated.
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable(KEY_INVOICE_ITEM);
        }
        else if (item == null) {
            if (getArguments() != null) {
                item = getArguments().getParcelable(KEY_INVOICE_ITEM);
            }
            // No item in the arguments means a new line. A quote starts with a requested quantity
            // of 1; anything else starts with requested 0 and actual 1. Both get edit_all, so
            // every field is editable.
            if (item == null) {
                item = new LineItem();
                if (getArguments().getBoolean(KEY_IS_QUOTE)) {
                    item.requested_quantity = 1.0;
                }
                else {
                    item.requested_quantity = 0.0;
                    item.actual_quantity = 1.0;
                }
                item.worker_permissions = "edit_all";
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateItemFromFields();
        outState.putParcelable(KEY_INVOICE_ITEM, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_line_item_editor, container, false);
        // Choice of title: id 0 marks an unsaved item and takes priority over any permission. An
        // existing read_only item gets the plain title, and every other existing item gets the
        // edit title.
        if (item.id == 0) {
            getDialog().setTitle(getResources().getString(R.string.title_line_item_editor_new));
        }
        else if ("read_only".equals(item.worker_permissions)) {
            getDialog().setTitle(getResources().getString(R.string.title_line_item_editor));
        }
        else {
            getDialog().setTitle(getResources().getString(R.string.title_line_item_editor_edit));
        }

        // Binding has to come before the filters and listeners below, because they use the bound
        // fields.
        ButterKnife.bind(this, v);
        requestedQuantity.setFilters(new InputFilter[]{new MoneyValueFilter(8, 2)});
        actualQuantity.setFilters(new InputFilter[]{new MoneyValueFilter(8, 2)});
        price.setFilters(new InputFilter[]{new MoneyValueFilter(8, 2)});

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first error is reported: its message is shown in a toast, and focus
                // moves to the view whose id it carries.
                List<ValidateError> errors = validateFields();
                if (errors.size() == 0) {
                    // The fields are copied into item before the listener runs, so the listener
                    // receives the edited values.
                    updateItemFromFields();
                    if (onLineItemChangedListener != null){
                        if (item.id == 0){
                            VWLog.logToAnswers(new VWCustomEvent("Invoice Item Added").putAccountId().putMethod("Manual"), getActivity());
                            onLineItemChangedListener.onItemCreated(item);
                        }
                        else {
                            VWLog.logToAnswers(new VWCustomEvent("Invoice Item Edited").putAccountId(), getActivity());
                            onLineItemChangedListener.onItemEdited(item);
                        }
                    }
                    // The dialog is dismissed whether or not a listener is set.
                    getDialog().dismiss();
                }
                else {
                    Toast.makeText(getActivity(), errors.get(0).getMessage(), Toast.LENGTH_LONG).show();
                    // getField holds a view id, so the lookup searches this fragment's view; if
                    // nothing is found, the focus change is skipped.
                    View fieldView = getView().findViewById(errors.get(0).getField());
                    if (fieldView != null) {
                        fieldView.requestFocus();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return v;
    }

    /**
     * Collects all rule failures; an empty list lets Accept continue. The one rule is that code
     * and description are not both empty, and it is reported against the code field.
     */
    private List<ValidateError> validateFields(){
        List<ValidateError> errorList = new ArrayList<ValidateError>();

        // Ensure there is a code or description
        if (TextUtils.isEmpty(code.getText()) && TextUtils.isEmpty(description.getText())){
            errorList.add(new ValidateError(code.getId(), getResources().getString(R.string.line_item_validate_must_enter_code_or_description)));
        }

        return errorList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the views always show the current item, including one restored
        // from saved state.
        populateFields(item);

        // Only read_only items skip forcing the soft keyboard open.
        if (!"read_only".equals(item.worker_permissions)) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows or hides all six editable fields together; callers then reveal single editors for the
     * fields a permission allows.
     */
    private void setEditorVisibility(int visibility) {
        code.setVisibility(visibility);
        description.setVisibility(visibility);
        requestedQuantity.setVisibility(visibility);
        actualQuantity.setVisibility(visibility);
        price.setVisibility(visibility);
        notes.setVisibility(visibility);
    }

    /**
     * Same as setEditorVisibility, for the six read-only counterparts.
     */
    private void setViewerVisibility(int visibility) {
        codeRO.setVisibility(visibility);
        descriptionRO.setVisibility(visibility);
        requestedQuantityRO.setVisibility(visibility);
        actualQuantityRO.setVisibility(visibility);
        priceRO.setVisibility(visibility);
        notesRO.setVisibility(visibility);
    }

    /**
     * Writes one value into both the editor and its read-only twin, so whichever is shown has the
     * value; null becomes an empty string.
     */
    private void setText(EditText e, TextView v, CharSequence s) {
        e.setText(s == null ? "" : s);
        v.setText(s == null ? "" : s);
    }

    private void populateFields(LineItem item) {
        boolean isQuote = getArguments().getBoolean(KEY_IS_QUOTE);
        setText(code,             codeRO,              item.code);
        setText(description,      descriptionRO,       item.description);
        // "%1.2f" gives two decimals with a dot as the separator, e.g. 1.0 becomes "1.00".
        setText(requestedQuantity, requestedQuantityRO,String.format(Locale.US, "%1.2f", item.requested_quantity));
        setText(actualQuantity,   actualQuantityRO,    String.format(Locale.US, "%1.2f", item.actual_quantity));
        // Without pricing permission the price shows "-" instead of a number, and
        // updateItemFromFields then leaves unit_cost unchanged.
        if (App.prefs().hasInvoiceWithoutPricingPermission()){
            setText(price,            priceRO,         "-");
        }
        else {
            setText(price,            priceRO,         String.format(Locale.US, "%1.2f", item.unit_cost));
        }

        // A faf_record item shows unit_cost as a whole percentage, replacing either text set
        // above. For example, 0.15 becomes 15.0, which "%.0f%%" prints as "15%". A null faf_record
        // counts as false.
        if (item.faf_record != null && item.faf_record == true){
            setText(price, priceRO, (String.format("%.0f%%", item.unit_cost*100)));
        }

        setText(notes,            notesRO,         item.notes);

        // Hidden first, so the notice appears only in the unknown-permission branch.
        unknown_permission.setVisibility(View.GONE);
        // edit_actual_quantity: everything is read-only except notes and one quantity. That
        // quantity is the requested quantity for a quote and the actual quantity otherwise; its
        // editor replaces its viewer and takes focus.
        if ("edit_actual_quantity".equals(item.worker_permissions)) {
            if (isQuote) {
                acceptButton.setVisibility(View.VISIBLE);

                setEditorVisibility(View.GONE);
                setViewerVisibility(View.VISIBLE);
                // A quote has no actual quantity, so that whole row is hidden before the requested
                // quantity editor is revealed.
                hideActualQuantity();
                requestedQuantityRO.setVisibility(View.GONE);
                requestedQuantity.setVisibility(View.VISIBLE);
                requestedQuantity.requestFocus();
            }

            else {
                acceptButton.setVisibility(View.VISIBLE);
                setEditorVisibility(View.GONE);
                setViewerVisibility(View.VISIBLE);
                actualQuantityRO.setVisibility(View.GONE);
                actualQuantity.setVisibility(View.VISIBLE);
                actualQuantity.requestFocus();
            }
            notes.setVisibility(View.VISIBLE);
            notesRO.setVisibility(View.GONE);
        }
        else if ("edit_all".equals(item.worker_permissions)) {
            // edit_all: every editor is shown and every viewer hidden; this branch leaves the
            // accept button's visibility unchanged.
            setEditorVisibility(View.VISIBLE);
            setViewerVisibility(View.GONE);

            if (isQuote) {
                hideActualQuantity();
            }
        }
        else if ("read_only".equals(item.worker_permissions)) {
            // read_only: the accept button is removed and only the viewers are shown.
            acceptButton.setVisibility(View.GONE);
            setEditorVisibility(View.GONE);
            setViewerVisibility(View.VISIBLE);

            if (isQuote) {
                hideActualQuantity();
            }

            // Buttons are not focusable in touch mode by default; turning that on lets
            // requestFocus move focus to Cancel even in touch mode.
            cancelButton.setFocusable(true);
            cancelButton.setFocusableInTouchMode(true);
            cancelButton.requestFocus();
        }
        else {
            // Any other permission string gets the read-only layout plus the notice; clicking the
            // notice passes the google_play_uri string to InstallManager.installPackage.
            unknown_permission.setVisibility(View.VISIBLE);
            unknown_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstallManager.installPackage(v.getContext(), getString(R.string.google_play_uri));
                }
            });
            unknown_permission.setTextColor(getResources().getColor(R.color.ad_blue_dark));

            acceptButton.setVisibility(View.GONE);
            setEditorVisibility(View.GONE);
            setViewerVisibility(View.VISIBLE);

            if (isQuote) {
                hideActualQuantity();
            }

            cancelButton.setFocusable(true);
            cancelButton.setFocusableInTouchMode(true);
            cancelButton.requestFocus();
        }
    }

    /**
     * Hides the whole actual quantity row: the editor, the viewer, the label and the container.
     */
    private void hideActualQuantity() {
        actualQuantity.setVisibility(View.GONE);
        actualQuantityRO.setVisibility(View.GONE);
        actualQuantityLabel.setVisibility(View.GONE);
        actualQuantityContainer.setVisibility(View.GONE);

        // Removes any explicit down-focus target from the requested quantity field, leaving the
        // framework's focus search to pick the next view now that the actual quantity row is gone.
        requestedQuantity.setNextFocusDownId(View.NO_ID);
    }

    /**
     * Copies the fields into item; the price is skipped while it shows a percentage or the "-"
     * placeholder. Appending "" turns each Editable into a String.
     */
    private void updateItemFromFields() {
        item.code                = code.getText()       +  "";
        item.description         = description.getText()+  "";
        item.requested_quantity  = Util.parseDoubleSafely(requestedQuantity.getText() + "");
        item.actual_quantity     = Util.parseDouble(actualQuantity.getText()   + "");
        if ((item.faf_record == null || !item.faf_record)
                && !App.prefs().hasInvoiceWithoutPricingPermission()) {
            item.unit_cost     = Util.parseDoubleSafely(price.getText()             + "");
        }
        item.notes                = notes.getText()+ "";
    }
}
