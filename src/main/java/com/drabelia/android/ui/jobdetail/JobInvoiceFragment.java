/*
 * Shows and edits the invoice or quote attached to the job that the parent activity holds. It
 * lists line items under a description header, totals them with tax, and offers dialogs for the
 * tax rate, the description and new or changed items. Each local change is written through Daos to
 * the LineItem and Invoice tables and is also recorded as InvoiceUpdate and LineItemUpdate rows.
 * Changed items are kept in syncingItems until an InvoiceUpdatedEvent or InvoiceNotUpdatedEvent
 * arrives on the bus and clears them. loadAndDisplayData must run before anything that reads
 * activeJob, invoice or lineItems, since it is what sets them from the parent activity.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Invoice;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.LineItemUpdate;
import com.drabelia.android.model.Pricebook;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.InvoiceListAdapter;
import com.drabelia.android.ui.LineItemEditor;
import com.drabelia.android.ui.MoneyValueFilter;
import com.drabelia.android.ui.PricebookChooser;
import com.drabelia.android.ui.events.InvoiceNotUpdatedEvent;
import com.drabelia.android.ui.events.InvoiceUpdatedEvent;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for several pieces: LineItemEditor results arrive in onItemEdited and
 * onItemCreated, the adapter's delete buttons call onListItemDeleteClicked, and PricebookChooser
 * picks arrive in onPricebookItemSelected.
 */
public class JobInvoiceFragment extends BaseFragment implements TabbedJobChild, LineItemEditor.OnLineItemChangedListener, InvoiceListAdapter.OnDeleteButtonClickedListener, PricebookChooser.PricebookItemSelectedListener {

    /**
     * Chosen per invoice by pricebookMode(). It decides which entry paths showNewLineItemDialog
     * offers, and it is handed to LineItem.fromPricebook when a pricebook item becomes a line
     * item.
     */
    public enum PricebookMode {
        PRICEBOOK_ONLY,
        FREEFORM_ONLY,
        BOTH
    }
    private static final String TAG = "vwork.InvoiceActivity";
    /**
     * Both dialog tags let onResume find a dialog that is still showing in the child fragment
     * manager and attach this fragment as its listener again.
     */
    private static final String TAG_LINE_ITEM = "line_item";
    private static final String TAG_CHOOSER = "vwork.Pricebookchooser";

    @BindView(R.id.invoice_container) ViewGroup container;
    @BindView(R.id.invoice_items_list) ListView invoiceList;
    @BindView(R.id.invoice_status) TextView invoiceStatus;
    /**
     * These two are not bound by ButterKnife because they live in the list header, which
     * loadAndDisplayData inflates again on every reload and then looks them up.
     */
    ImageButton editInvoiceDescription;
    TextView invoiceDescription;
    @BindView(R.id.invoice_button_edit_tax_rate) ImageButton editTaxRate;
    @BindView(R.id.invoice_add_button) FloatingActionButton invoiceAddButton;

    @BindView(R.id.invoice_total_header) TextView totalHeader;
    @BindView(R.id.invoice_tax_header) TextView taxRate;
    @BindView(R.id.invoice_total_adjusted_warning) TextView totalAdjustedWarning;
    @BindView(R.id.invoice_total_value) TextView total;
    @BindView(R.id.invoice_subtotal_value) TextView subtotal;
    @BindView(R.id.invoice_tax_value) TextView tax;

    @BindView(R.id.invoice_totals_container) ViewGroup invoiceTotalsContainer;

    private Job activeJob;
    private PrefsHelper prefsHelper;
    /**
     * Backs the list adapter. It is rebuilt on each reload and then changed in place by the
     * create, edit and delete callbacks, each of which calls adapter.refresh() afterwards.
     */
    private ArrayList<LineItem> lineItems;
    /**
     * twoDecimalsCurrency always shows two decimals with grouping (1234.5 gives "1,234.50").
     * twoDecimals drops trailing zeros (15.0 gives "15", 12.5 gives "12.5") and is used for the
     * tax rate label.
     */
    private DecimalFormat twoDecimals, twoDecimalsCurrency;
    private boolean isQuote;
    private String currency;
    private Invoice invoice;
    private LineItemEditor editor;
    private PricebookChooser chooser;
    private View headerView;
    /**
     * Holds items changed locally since the last invoice bus event. The adapter receives it, and
     * both bus handlers empty it before refreshing.
     */
    private ArrayList<LineItem> syncingItems = new ArrayList<LineItem>();



    /**
     * Reloads only when the result is for this job and succeeded without an exception. The reload
     * is run on the UI thread because it touches views.
     */
    public void onAcceptDeclineResult(boolean success, Exception exception, Long jobId) {
        if(jobId.equals(activeJob._id) && success && exception == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAndDisplayData();
                }
            });
        }
    }

    public void onDataReloaded() {
        loadAndDisplayData();
    }

    /**
     * Stores the job id and quote flag in the arguments. onCreate reads the flag back into
     * isQuote, and every InvoiceUpdate built here reads the job id from the arguments.
     */
    public static JobInvoiceFragment newInstance(long jobId, boolean isQuote) {
        Bundle args = new Bundle();
        Arguments.putJobIds(args, jobId);
        Arguments.putJobIsQuote(args, isQuote);

        JobInvoiceFragment f = new JobInvoiceFragment();
        f.setArguments(args);
        return f;
    }

    public JobInvoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_invoice, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Posting defers the work until after layout, because getHitRect returns real bounds only
        // once the button has been laid out. isAdded guards against the fragment having been
        // detached in the meantime.
        invoiceTotalsContainer.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    // Enlarge the touch area of the tax rate edit button by 20dp on each side
                    Rect r = new Rect();
                    editTaxRate.getHitRect(r);
                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 20dp to pixels; at a density of 2.0 the hit rectangle grows by 40px
                    // on each side.
                    int offset = (int) (20 * scale);
                    r.bottom += offset;
                    r.top -= offset;
                    r.left -= offset;
                    r.right += offset;
                    TouchDelegate d = new TouchDelegate(r, editTaxRate);
                    invoiceTotalsContainer.setTouchDelegate(d);
                }
            }
        });

        // Must come before the editability check, which reads activeJob and invoice as set here;
        // prefsHelper was created in onCreate.
        loadAndDisplayData();

        // Jobs that are not editable for the user's permissions have their controls disabled;
        // otherwise adding stays allowed only if the invoice permits line item edits.
        if(!JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions())) {
            disableViews();
        } else {
            enableViews((invoice != null && invoice.line_items_editable));
        }

        // Users holding the invoice-without-pricing permission never see the subtotal, tax and
        // total block.
        if (prefsHelper.hasInvoiceWithoutPricingPermission()) {
            invoiceTotalsContainer.setVisibility(View.GONE);
        } else {
            invoiceTotalsContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The formats and currency symbol are created here, before any view exists, because
        // updateTotals and the adapter depend on them.
        twoDecimalsCurrency = new DecimalFormat("#,##0.00");
        twoDecimals = new DecimalFormat("#,###.##");
        prefsHelper = new PrefsHelper(getActivity());
        currency = prefsHelper.getCurrencySymbol();

        Bundle args = getArguments();
        isQuote = Arguments.isJobQuote(args);
    }

    /**
     * If no activity is attached, the previously loaded activeJob is kept. With no job the method
     * stops; with no invoice it hides the container and shows the "no invoice" status. Otherwise
     * it rebuilds the item list, the header, the tax and add controls, the adapter and the totals.
     */
    public void loadAndDisplayData() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activeJob = ((TabbedJobParent) activity).getJob();
        }
        if(activeJob == null) {
            return;
        }

        invoice = activeJob.invoice;
        if(invoice == null) {
            container.setVisibility(View.GONE);
            setInvoiceStatus(true, !JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions()));
            return;
        } else {
            setInvoiceStatus(false, !JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions()));
            container.setVisibility(View.VISIBLE);
        }

        // Items whose id is still 0 exist only in this list and not in invoice.line_items, so they
        // are kept across a reload and appended after the invoice's own items.
        List<LineItem> fakeItems = new ArrayList<LineItem>();
        if(lineItems != null) {
            for(LineItem i : lineItems) {
                if(i.id == 0) {
                    fakeItems.add(i);
                }
            }
        }
        lineItems = new ArrayList<LineItem>();
        if (invoice.line_items != null) {
            lineItems.addAll(invoice.line_items);
        }
        lineItems.addAll(fakeItems);

        // If no item is FAF-enabled, every FAF record is removed from the displayed list,
        // including records that came with the invoice.
        if(!fafEnabledLineItemsExist(invoice)) {
            removeFAFRecords(lineItems);
        }


        //Invoice description
        if(invoiceList != null && headerView != null) {
            // The old header is removed first so that repeated reloads do not stack several header
            // rows.
            invoiceList.removeHeaderView(headerView);
        }
        if(getActivity() != null) {
            // invoiceList is passed only so the header gets proper layout params; it is attached
            // to the list later, through addHeaderView.
            headerView = LayoutInflater.from(activity).inflate(R.layout.invoice_list_header_item, invoiceList, false);
        }
        invoiceDescription = (TextView)headerView.findViewById(R.id.invoice_list_header_text);
        editInvoiceDescription = (ImageButton)headerView.findViewById(R.id.invoice_list_header_button);
        if(invoice.description_editable) {
            editInvoiceDescription.setOnClickListener(new EditDescriptionOnClickListener());
            editInvoiceDescription.setVisibility(View.VISIBLE);
        } else {
            editInvoiceDescription.setVisibility(View.GONE);
            editInvoiceDescription.setOnClickListener(null);
        }
        // A null or empty description leaves the freshly inflated header at its layout default
        // text.
        if (invoice.description != null && !invoice.description.equals("")) {
            invoiceDescription.setText(invoice.description);
        }

        // When the rate is editable, both the tax label and the button open the same dialog; when
        // it is not, both listeners are cleared and the button is hidden.
        if(invoice.tax_rate_editable) {
            taxRate.setOnClickListener(new EditTaxRateOnClickListener());
            editTaxRate.setOnClickListener(new EditTaxRateOnClickListener());
            editTaxRate.setVisibility(View.VISIBLE);
        } else {
            taxRate.setOnClickListener(null);
            editTaxRate.setOnClickListener(null);
            editTaxRate.setVisibility(View.GONE);
        }

        // The add button needs all three: editable line items, an editable job and full invoice
        // permission (with or without pricing).
        if(invoice.line_items_editable && JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions()) && prefsHelper.hasFullInvoiceWithOrWithoutPricingPermission()) {
            invoiceAddButton.setVisibility(View.VISIBLE);
        } else {
            invoiceAddButton.setVisibility(View.GONE);
        }

        // The adapter is cleared before adding the header. Once setAdapter runs with a header
        // present, the list wraps the adapter in a HeaderViewListAdapter, which is why later code
        // unwraps it with getWrappedAdapter.
        invoiceList.setAdapter(null);
        invoiceList.addHeaderView(headerView);
        InvoiceListAdapter adapter = new InvoiceListAdapter(activity, lineItems, currency, this, invoice.line_items_editable, activeJob.is_quote, activeJob.isCompleted(), syncingItems);
        invoiceList.setAdapter(adapter);
        invoiceList.setEnabled(true);


        invoiceList.setOnItemClickListener(new InvoiceItemClickListener());
        // updateTotals reads resources, so it runs only while the fragment is attached to an
        // activity.
        if (getActivity() != null) {
            updateTotals(invoice);
        }
    }

    /**
     * There are three outcomes: with no invoice the status shows "none"; with a non-editable job
     * it shows the quote or invoice "not accepted" text; otherwise it is hidden.
     */
    private void setInvoiceStatus(boolean noInvoice, boolean notAccepted) {
        if(noInvoice) {
            invoiceStatus.setText(R.string.invoice_none);
            invoiceStatus.setVisibility(View.VISIBLE);
            return;
        }
        if(notAccepted) {
            if(isQuote) {
                invoiceStatus.setText(R.string.invoice_quote_not_accepted);
            } else {
                invoiceStatus.setText(R.string.invoice_not_accepted);
            }
            invoiceStatus.setVisibility(View.VISIBLE);
            return;
        }
        invoiceStatus.setVisibility(View.GONE);
    }

    /**
     * Matches locally added items (remote_id still null) against the invoice's items using
     * equalsWithRemote. Each match copies over the remote id and drops the pending LineItemUpdate
     * rows with the same code. The break means each invoice item fills in at most one local item.
     * invoice must already hold the new data, which onInvoiceUpdated sets before calling this.
     */
    private void updateItems() {
        activeJob = ((TabbedJobParent)getActivity()).getJob();
        if(activeJob == null) {
            return;
        }
        for(LineItem invoiceItem : invoice.line_items) {
            for(LineItem listItem : lineItems) {
                if(listItem.equalsWithRemote(invoiceItem) && listItem.remote_id == null) {
                    //This refreshes the stored items that were added locally with multiple line item updates
                    //to reflect the fact that they've been assigned a remote ID
                    listItem.remote_id = invoiceItem.remote_id;
                    deleteRelatedLineItemUpdate(listItem);
                    break;
                }
            }
        }
    }
    /**
     * Deletes every LineItemUpdate row whose code equals the item's code. Any exception is printed
     * and swallowed, so the caller goes on either way.
     */
    private void deleteRelatedLineItemUpdate(LineItem item) {
        try {
            QueryBuilder<LineItemUpdate, Long> lineItemUpdatesQuery = Daos.get(LineItemUpdate.class).queryBuilder();
            lineItemUpdatesQuery.where().eq("code", item.code);
            List<LineItemUpdate> results = Daos.get(LineItemUpdate.class).query(lineItemUpdatesQuery.prepare());
            if(results.size() > 0) {
                for (LineItemUpdate u : results) {
                    Daos.get(LineItemUpdate.class).delete(u);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the invoice contains any line item marked as Faf-enabled
     */
    private boolean fafEnabledLineItemsExist(Invoice invoice) {
        // A null item list counts as "none enabled", which makes callers remove all FAF records.
        if (invoice.line_items == null) {
            return false;
        }
        for (LineItem item : invoice.line_items) {
            if (item.faf_enabled != null && item.faf_enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defensive mechanism: removes all faf_record == true items from the items array.
     * Called when no items with faf_enabled == true exist.
     */
    private void removeFAFRecords(ArrayList<LineItem> items) {
        // Removes through the iterator, because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<LineItem> iterator = items.iterator();
        while(iterator.hasNext()) {
            LineItem item = iterator.next();
            if(item.faf_record != null && item.faf_record) {
                iterator.remove();
            }
        }
    }

    /**
     * Does nothing without an invoice. The add button becomes INVISIBLE here, so it keeps its
     * layout space, while loadAndDisplayData uses GONE.
     */
    private void disableViews() {
        if(invoice == null) {
            return;
        }
        invoiceList.setEnabled(false);
        editTaxRate.setEnabled(false);
        editInvoiceDescription.setEnabled(false);
        setInvoiceStatus(false, !JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions()));
        invoiceAddButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Each edit control is enabled only as far as the invoice permits. shouldAllowAdd decides the
     * add button.
     */
    private void enableViews(boolean shouldAllowAdd) {
        if(activeJob != null && invoice != null) {
            invoiceList.setEnabled(true);
            editTaxRate.setEnabled(invoice.tax_rate_editable);
            editInvoiceDescription.setEnabled(invoice.description_editable);
            setInvoiceStatus(false, !JobStateChecker.jobIsEditable(activeJob, prefsHelper.getUserPermissions()));
            invoiceAddButton.setVisibility((shouldAllowAdd ? View.VISIBLE : View.INVISIBLE));
        }
    }

    @Override
    public void onTabSelected() {
        if(invoice == null) {
            return;
        }
        // Sync deferral is turned off only when this tab shows an actual invoice.
        SyncState.setDeferSync(false);
    }

    @Override
    public void onTabDeselected() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // The bus was registered in onResume only if an invoice existed, and the same check guards
        // unregistering. Otto throws IllegalArgumentException when unregistering an object it
        // never registered, for instance if an invoice appeared after onResume, so that case is
        // caught.
        if(invoice != null) {
            try {
                App.bus().unregister(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Detaching the listener stops a line item dialog from calling back into this fragment
            // while it is paused.
            if (editor != null) {
                editor.setOnLineItemChangedListener(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(invoice == null) {
            return;
        }

        // A dialog still showing under its tag is taken over as the current editor or chooser and
        // gets this fragment as its listener again.
        App.bus().register(this);
        FragmentManager fm = getChildFragmentManager();
        LineItemEditor ed = (LineItemEditor) fm.findFragmentByTag(TAG_LINE_ITEM);
        if (ed != null) {
            editor = ed;
            editor.setOnLineItemChangedListener(this);
        }
        PricebookChooser pc = (PricebookChooser) fm.findFragmentByTag(TAG_CHOOSER);
        if (pc != null) {
            chooser = pc;
            chooser.setListener(this);
        }
        try {
            updateTotals(invoice);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tapped LineItem is read from the tag on the row's description view. Rows without that
     * view or without a tag are ignored.
     */
    private class InvoiceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View row = view.findViewById(R.id.invoice_item_description);
            LineItem item;
            if(row == null) {
                return;
            }
            item = (LineItem)row.getTag();
            if(item == null) {
                return;
            }
            // Opens the editor on an existing item; the result comes back through onItemEdited.
            editor = LineItemEditor.getInstance(item, activeJob.is_quote);
            editor.setOnLineItemChangedListener(JobInvoiceFragment.this);
            FragmentManager fm = getChildFragmentManager();
            editor.show(fm, TAG_LINE_ITEM);
        }
    }

    private class EditTaxRateOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            VWLog.logToAnswers(new VWCustomEvent("Edit Tax Rate Clicked").putAccountId(), App.get().getApplicationContext());
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
            b.setTitle(R.string.invoice_edit_tax_rate);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.single_input_dialog, null);
            final EditText input = (EditText)view.findViewById(android.R.id.edit);
            input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setFilters(new InputFilter[] {new MoneyValueFilter(8,2)});
            // Locale.US keeps a '.' decimal separator, which Double.parseDouble expects; a rate of
            // 15 is shown as "15.00".
            input.setText(String.format(Locale.US, "%1.2f", invoice.tax_rate));
            input.setSelectAllOnFocus(true);
            b.setView(view);
            b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VWLog.logToAnswers(new VWCustomEvent("Edit Tax Rate Finished").putAccountId().putResult("OK"), App.get().getApplicationContext());
                    try {
                        // The rate is clamped to between -1e8 and 1e8. Input that cannot be
                        // parsed, such as an empty field, sets the rate to 0.
                        invoice.tax_rate = Double.parseDouble(input.getText().toString());
                        if(invoice.tax_rate > 1e8) {
                            invoice.tax_rate = 1e8;
                        }
                        if(invoice.tax_rate < -1e8) {
                            invoice.tax_rate = -1e8;
                        }
                    } catch(NumberFormatException e) {
                        invoice.tax_rate = 0;
                    }
                    try {
                        // The new rate is recorded as an InvoiceUpdate row. A failed insert is
                        // only printed, and the totals are still recomputed below.
                        InvoiceUpdate update = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), false, true);
                        Daos.get(InvoiceUpdate.class).create(update);
                    } catch(SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        updateTotals(invoice);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VWLog.logToAnswers(new VWCustomEvent("Edit Tax Rate Finished").putAccountId().putResult("Cancelled"), App.get().getApplicationContext());                }
            });
            AlertDialog d = b.create();
            // Makes the keyboard appear as soon as the dialog opens, so the selected text can be
            // typed over at once.
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            d.show();
        }
    }

    /**
     * The title wording depends on whether the job is a quote. On OK, the entered text, even
     * empty, becomes the description, is recorded as an InvoiceUpdate and is shown in the header.
     */
    private class EditDescriptionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.single_input_dialog, null);
            if(isQuote) {
                b.setTitle(R.string.invoice_edit_quote_description);
            } else {
                b.setTitle(R.string.invoice_edit_description);
            }
            final EditText input = (EditText)view.findViewById(android.R.id.edit);
            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setSelectAllOnFocus(true);
            if(invoice.description != null) {
                input.setText(invoice.description);
            }
            b.setView(view);
            b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    invoice.description = input.getText().toString();
                    try {
                        InvoiceUpdate update = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), true, true);
                        Daos.get(InvoiceUpdate.class).create(update);
                    } catch(SQLException e) {
                        e.printStackTrace();
                    }
                    invoiceDescription.setText(invoice.description);
                }
            });
            AlertDialog d = b.create();
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            d.show();
        }
    }

    /**
     * Replaces invoice with the one carried by the event, clears the syncing marks and copies
     * remote ids onto local items through updateItems. It does not rebuild lineItems from the new
     * invoice.
     */
    @Subscribe
    public void onInvoiceUpdated(final InvoiceUpdatedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invoice = event.getInvoice();
                syncingItems.clear();
                updateItems();
                // The list holds the InvoiceListAdapter inside a HeaderViewListAdapter because a
                // header view was added, so the adapter has to be unwrapped before refresh.
                InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
                adapter.refresh();
            }
        });
    }

    /**
     * A failed update only clears the syncing marks; items and invoice stay as they are locally.
     */
    @Subscribe
    public void onInvoiceNotUpdated(InvoiceNotUpdatedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncingItems.clear();
                InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
                adapter.refresh();
            }
        });
    }

    /**
     * Created lazily on the first negative total and reused after that.
     */
    private Drawable warningImage;

    /**
     * The value is a whole currency amount, formatted with two decimals after the currency
     * symbol.
     */
    private String buildMoneyString(double amount) {
        return String.format("%s %s", currency, twoDecimalsCurrency.format(amount));
    }

    /**
     * Sums the line prices of lineItems, not invoice.line_items, and takes only the tax rate from
     * the invoice argument. The quote flag picks which price getLinePrice returns, and null prices
     * are skipped.
     */
    private void updateTotals(Invoice invoice) {
        taxRate.setText(getResources().getString(R.string.invoice_tax_rate_title, twoDecimals.format(invoice.tax_rate)));
        double totalPennies = 0, taxPennies = 0, subtotalPennies = 0;
        if(lineItems != null) {
            for (LineItem i : lineItems) {
                Double linePrice = i.getLinePrice(activeJob.is_quote);
                if (linePrice != null) {
                    subtotalPennies += linePrice;
                }
            }
        }
        // Tax is subtotal times rate over 100: a subtotal of 200 at a rate of 15 gives 30 tax and
        // a total of 230.
        taxPennies = subtotalPennies / 100.0 * invoice.tax_rate;
        subtotal.setText(buildMoneyString(subtotalPennies));
        tax.setText(buildMoneyString(taxPennies));
        totalPennies = subtotalPennies + taxPennies;
        // A rate of -150 on a subtotal of 100 gives a tax of -150 and a total of -50. This branch
        // then shows 0 with a warning icon, while the negative tax figure stays visible.
        if(totalPennies < 0) {
            //User entered a low value for tax rate that makes the total less than $0.00
            //So display the warning icon, and show $0.00
            totalAdjustedWarning.setVisibility(View.VISIBLE);
            if(warningImage == null) {
                warningImage = getResources().getDrawable(R.drawable.ic_warning_white_18dp);
                // MULTIPLY tints the white icon with the red color.
                warningImage.setColorFilter(getResources().getColor(R.color.red_400), PorterDuff.Mode.MULTIPLY);
            }
            total.setCompoundDrawablesWithIntrinsicBounds(warningImage, null, null, null);
            total.setText(buildMoneyString(0));
        } else {
            totalAdjustedWarning.setVisibility(View.GONE);
            total.setText(buildMoneyString(totalPennies));
            total.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * With PRICEBOOK_ONLY and one pricebook, the chooser opens directly on pricebook_ids.get(0);
     * with more than one, the source dialog lists only pricebooks. BOTH always goes through the
     * source dialog, which also offers freeform entry.
     */
    @OnClick(R.id.invoice_add_button)
    public void showNewLineItemDialog() {
        FragmentManager fm = getChildFragmentManager();
        switch (pricebookMode(invoice)) {
            case PRICEBOOK_ONLY:
                if (invoice.pricebook_ids.size() > 1) {
                    showLineItemSourceDialog();
                } else {
                    chooser = PricebookChooser.newInstance(invoice.pricebook_ids.get(0));
                    chooser.setListener(this);
                    chooser.show(fm, TAG_CHOOSER);
                }
                break;
            case FREEFORM_ONLY:
                editor = LineItemEditor.getInstance(activeJob.is_quote);
                editor.setOnLineItemChangedListener(this);
                editor.show(fm, TAG_LINE_ITEM);
                break;
            case BOTH:
                showLineItemSourceDialog();
                break;
        }
    }

    @Override
    public void onItemEdited(LineItem item) {
        try {
            item.invoice = invoice;
            Daos.get(LineItem.class).update(item);
            // The item is removed and then put back at its old position. If FAF removal shrank the
            // list meanwhile, the clamp appends it: an old index of 3 with 2 items left puts it at
            // index 2. An index of -1, meaning the item was not in the list, also appends.
            int index = lineItems.indexOf(item);
            lineItems.remove(item);
            if(!fafEnabledLineItemsExist(invoice)) {
                removeFAFRecords(lineItems);
            }
            int newIndex = (index < 0 || index > lineItems.size()) ? lineItems.size() : index;
            lineItems.add(newIndex, item);
            syncingItems.add(item);

            // An item already known remotely gets a new InvoiceUpdate plus a LineItemUpdate. An
            // item without a remote id instead has its existing LineItemUpdate rows, found by
            // local_id, refreshed with the new values, so no extra update row is added.
            if(item.remote_id != null) {
                InvoiceUpdate invoiceUpdate = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), false, true);
                Daos.get(InvoiceUpdate.class).create(invoiceUpdate);
                LineItemUpdate lineItemUpdate = LineItemUpdate.from(item, invoiceUpdate);
                Daos.get(LineItemUpdate.class).createOrUpdate(lineItemUpdate);
            } else {
                //Have to query for any existing LineItemUpdates, there can be many during one session
                //e.g. users can create multiple new items without them getting synced back
                QueryBuilder<LineItemUpdate, Long> lineItemUpdatesQuery = Daos.get(LineItemUpdate.class).queryBuilder();
                lineItemUpdatesQuery.where().eq("local_id", item.id);
                List<LineItemUpdate> updates = Daos.get(LineItemUpdate.class).query(lineItemUpdatesQuery.prepare());
                if(updates.size() > 0) {
                    for(LineItemUpdate u : updates) {
                        Daos.get(LineItemUpdate.class).refresh(u);
                        u.updateFrom(item);
                        Daos.get(LineItemUpdate.class).update(u);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The list and totals are refreshed even when a database step above failed.
        InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
        adapter.refresh();
        try {
            updateTotals(invoice);
            Daos.get(Invoice.class).update(invoice);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemCreated(LineItem item) {
        item.invoice = invoice;
        LineItem result = null;
        try {
            // createIfNotExists returns the stored row, and the LineItemUpdate below is built from
            // that returned row, not from item.
            result = Daos.get(LineItem.class).createIfNotExists(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The item is added to the list and marked as syncing regardless of whether the insert
        // succeeded.
        lineItems.add(item);
        syncingItems.add(item);
        try {
            InvoiceUpdate invoiceUpdate = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), false, true);
            Daos.get(InvoiceUpdate.class).create(invoiceUpdate);
            LineItemUpdate lineItemUpdate = LineItemUpdate.from(result, invoiceUpdate);
            Daos.get(LineItemUpdate.class).create(lineItemUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            updateTotals(invoice);
            Daos.get(Invoice.class).update(invoice);
        } catch(Exception e) {
            e.printStackTrace();
        }
        InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
        adapter.refresh();
    }

    @Override
    public void onPricebookItemSelected(PricebookItem item) {
        LineItem i = LineItem.fromPricebook(item, pricebookMode(invoice));
        // A quote item starts with a requested quantity of 1. A job item starts with requested 0
        // and actual 1.
        if(activeJob.is_quote) {
            i.requested_quantity = 1.0;
        } else {
            i.requested_quantity = 0.0;
            i.actual_quantity = 1.0;
        }
        i.invoice = invoice;
        // The item is marked as syncing before it is stored, but it joins lineItems only if the
        // insert succeeds.
        syncingItems.add(i);
        try {
            Daos.get(LineItem.class).create(i);
            lineItems.add(i);
            InvoiceUpdate invoiceUpdate = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), false, true);
            Daos.get(InvoiceUpdate.class).create(invoiceUpdate);
            LineItemUpdate lineItemUpdate = LineItemUpdate.from(i, invoiceUpdate);
            Daos.get(LineItemUpdate.class).create(lineItemUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            updateTotals(invoice);
            Daos.get(Invoice.class).update(invoice);
        } catch(Exception e) {
            e.printStackTrace();
        }
        InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
        adapter.refresh();
    }

    /**
     * Ignored while a sync runs. position indexes lineItems directly. An item with a remote id
     * gets a delete LineItemUpdate under a new InvoiceUpdate. For an item without one, its pending
     * LineItemUpdate rows, found by local_id, are deleted together with their InvoiceUpdate rows,
     * so nothing remains queued for it.
     */
    public void onListItemDeleteClicked(int position) {
        if(SyncState.isSyncRunning()) {
            return;
        }
        LineItem item = lineItems.get(position);
        try {
            if(item.remote_id != null) {
                InvoiceUpdate invoiceUpdate = InvoiceUpdate.from(invoice, Arguments.getJobId(getArguments()), false, true);
                Daos.get(InvoiceUpdate.class).create(invoiceUpdate);

                LineItemUpdate lineItemUpdate = LineItemUpdate.delete(item.remote_id, invoiceUpdate);
                Daos.get(LineItemUpdate.class).create(lineItemUpdate);
            } else {
                QueryBuilder<LineItemUpdate, Long> lineItemUpdatesQuery = Daos.get(LineItemUpdate.class).queryBuilder();
                lineItemUpdatesQuery.where().eq("local_id", item.id);
                List<LineItemUpdate> updates = Daos.get(LineItemUpdate.class).query(lineItemUpdatesQuery.prepare());
                if(updates.size() > 0) {
                    for(LineItemUpdate u : updates) {
                        Daos.get(LineItemUpdate.class).refresh(u);
                        Daos.get(InvoiceUpdate.class).delete(u.invoice);
                        Daos.get(LineItemUpdate.class).delete(u);
                    }
                }
            }
            Daos.get(LineItem.class).delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The row leaves the list even if the database steps failed, and FAF records are then
        // checked again, as on reload.
        lineItems.remove(position);
        if(!fafEnabledLineItemsExist(invoice)) {
            removeFAFRecords(lineItems);
        }
        try {
            updateTotals(invoice);
        } catch(Exception e) {
            e.printStackTrace();
        }
        InvoiceListAdapter adapter = (InvoiceListAdapter)((HeaderViewListAdapter) invoiceList.getAdapter()).getWrappedAdapter();
        adapter.refresh();
    }

    /**
     * Pricebooks are mandatory only when the invoice has some and must_use_pricebook is set;
     * without pricebooks only freeform entry is possible.
     */
    private PricebookMode pricebookMode(Invoice invoice) {
        if (invoice.hasPricebooks()) {
            if (invoice.must_use_pricebook) {
                return PricebookMode.PRICEBOOK_ONLY;
            } else {
                return PricebookMode.BOTH;
            }
        } else {
            return PricebookMode.FREEFORM_ONLY;
        }
    }

    /**
     * Loads the Pricebook rows whose ids are in invoice.pricebook_ids and lists them in query
     * order, with freeform first when pricebooks are optional. If the query fails, the list simply
     * has no pricebook entries.
     */
    public void showLineItemSourceDialog() {
        List<Pricebook> pricebooks = new ArrayList<Pricebook>();
        try {
            QueryBuilder<Pricebook, Long> pricebooksQuery = Daos.get(Pricebook.class).queryBuilder();
            pricebooksQuery.where().in("id", invoice.pricebook_ids);
            pricebooks.addAll(Daos.get(Pricebook.class).query(pricebooksQuery.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<String> items = new ArrayList<String>();
        if (!invoice.must_use_pricebook) {
            items.add(getString(R.string.invoice_item_freeform));
        }
        for(Pricebook p : pricebooks) {
            items.add(getString(R.string.invoice_item_choose_from_pricebook, p.name));
        }
        String[] itemsArray = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = getChildFragmentManager();
                // The freeform entry is only listed first when pricebooks are optional
                if(!invoice.must_use_pricebook && which == 0) {
                    editor = LineItemEditor.getInstance(activeJob.is_quote);
                    editor.setOnLineItemChangedListener(JobInvoiceFragment.this);
                    editor.show(fm, TAG_LINE_ITEM);
                } else {
                    // With freeform present every pricebook entry is shifted by one: with two
                    // pricebooks, which = 2 gives i = 1, the second pricebook.
                    int i = which;
                    if(!invoice.must_use_pricebook) {
                        i--;
                    }
                    long id = pricebooks.get(i).id;
                    chooser = PricebookChooser.newInstance(id);
                    chooser.setListener(JobInvoiceFragment.this);
                    chooser.show(fm, TAG_CHOOSER);
                }
            }
        });
        AlertDialog a = builder.create();
        a.show();
    }
}
