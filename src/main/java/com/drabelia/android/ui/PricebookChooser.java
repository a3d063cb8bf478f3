/*
 * Shows a dialog that lists the items of one pricebook and narrows them as the user types, then
 * hands the tapped item to a listener and closes. The pricebook id travels in the fragment
 * arguments and is read in onCreateView. onResume builds the first cursor and adapter,
 * RefilterTextWatcher swaps in a new cursor on each edit, and onPause closes whichever cursor is
 * current, so itemsCursor is shared state between these three. A scanned barcode reaches the
 * filter box by being stored in onActivityResult and applied in the following onResume.
 */
package com.drabelia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.PricebookItemDao;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.ui.adapter.PricebookItemListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

public class PricebookChooser extends VworkDialogFragment {
    /**
     * Marks the scanner result in onActivityResult; a result with any other code, or a cancelled
     * scan, is passed on to super.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 8989;

    private ListView pricebookItemsListView;
    private EditText filterText;

    /**
     * The cursor the list currently shows; it is replaced on every refilter and closed in onPause.
     */
    private Cursor itemsCursor;

    private PricebookItemSelectedListener listener;

    private View scanBarcodeButton;

    private String TAG = "PricebookChooser";

    public void setListener(PricebookItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a scan result until the next onResume copies it into the filter box; it is cleared
     * there so the same barcode is applied only once.
     */
    private String scannedBarcode = null;
    /**
     * Sent with the analytics event on item selection; after one scan it stays "Barcode" for the
     * rest of this fragment's life.
     */
    private String method = "Pricebook"; //default method
    long pricebook;//pricebook id

    /**
     * Keeping the id in the arguments Bundle lets it survive the fragment being recreated;
     * onCreateView reads it back under the same "pricebook" key.
     */
    public static PricebookChooser newInstance(long pricebookId) {
        PricebookChooser frag = new PricebookChooser();
        Bundle args = new Bundle();
        args.putLong("pricebook", pricebookId);
        frag.setArguments(args);
        return frag;
    }

    public static interface PricebookItemSelectedListener {
        public void onPricebookItemSelected(PricebookItem item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pricebook = getArguments().getLong("pricebook");
        View view = inflater.inflate(R.layout.pricebook_chooser_dialog_fragment, container, false);

        pricebookItemsListView = view.findViewById(R.id.pricebook_list_view);
        filterText = view.findViewById(R.id.pricebook_filter_text);
        // The watcher gets the pricebook id because it runs its own queries.
        filterText.addTextChangedListener(new RefilterTextWatcher(pricebookItemsListView, pricebook));

        scanBarcodeButton = view.findViewById(R.id.pricebook_scan_barcode);
        scanBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner();
            }
        });

        getDialog().setTitle(R.string.pricebook_select_item);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN_BARCODE && resultCode == Activity.RESULT_OK) {
            scannedBarcode = data.getStringExtra("BARCODE_VALUE");
            VWLog.i(TAG, "Received barcode: %s", scannedBarcode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        SyncState.setDeferSync(false);

        try {
            if(scannedBarcode!=null){
                // setText fires the text watcher, which may already requery through the adapter
                // left from an earlier resume; the query below then builds a fresh cursor
                // regardless.
                filterText.setText(scannedBarcode);
                method = "Barcode";
                scannedBarcode = null;
            }
            if (filterText != null) {
                // With an empty filter the query keeps only the pricebook condition, so every item
                // of the pricebook is listed.
                itemsCursor = queryPricebookItems(filterText.getText().toString(), pricebook);
            }else{
                itemsCursor = queryPricebookItems("", pricebook);
            }
            // A new adapter is built on each resume because onPause closed the cursor the previous
            // one held.
            PricebookItemListAdapter adapter = new PricebookItemListAdapter(getActivity(),
                itemsCursor, App.prefs().getCurrencySymbol());
            pricebookItemsListView.setAdapter(adapter);

            if (filterText != null) {
                adapter.setFilterText(filterText.getText());
            }

            pricebookItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (PricebookChooser.this.listener != null) {
                        try {
                            //Log Invoice Item Added to Answers
                            VWLog.logToAnswers(new VWCustomEvent("Invoice Item Added").putAccountId()
                                    .putMethod(method), App.get().getApplicationContext());

                            // The list row id is used as the item's primary key to load the full
                            // PricebookItem.
                            PricebookItem item = Daos.get(PricebookItem.class).queryForId(id);
                            PricebookChooser.this.listener.onPricebookItemSelected(item);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs whether or not a listener is set, so any tap closes the dialog.
                    PricebookChooser.this.getDialog().dismiss();
                }
            });
        } catch (SQLException sqlex) {
            // A failed query closes the dialog rather than showing an empty list; this variant
            // dismisses even if the state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The isClosed check keeps a cursor that was already closed from being closed twice.
        if (itemsCursor != null && !itemsCursor.isClosed()) itemsCursor.close();

        SyncState.setDeferSync(false);
    }

    public class RefilterTextWatcher implements TextWatcher {
        private final ListView target;
        private final long pb;
        public RefilterTextWatcher(ListView target, long pb) {
            this.target = target;
            this.pb = pb;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (target != null) {
                PricebookItemListAdapter adapter = (PricebookItemListAdapter) target.getAdapter();

                if (adapter != null) {
                    adapter.setFilterText(s);
                    try {
                        // Every text change runs a new query; storing it in itemsCursor means
                        // onPause closes the newest cursor.
                        itemsCursor = queryPricebookItems(String.valueOf(s), pb);
                        adapter.changeCursor(itemsCursor);
                    } catch (SQLException sqlex) {
                        sqlex.printStackTrace();
                    }
                }
            }
        }
        @Override public void afterTextChanged(Editable s) { }
    }

    /**
     * Builds a query for one pricebook's items, sorted by code, and returns the SQLite cursor
     * behind it; the caller owns the cursor and must close it. For filter "tap 15" it yields
     * pricebook_id = ? AND (code LIKE '%tap%' OR description LIKE '%tap%') AND (code LIKE '%15%'
     * OR description LIKE '%15%').
     */
    private Cursor queryPricebookItems(String filter, long pricebook) throws SQLException {
        PricebookItemDao dao = (PricebookItemDao) Daos.get(PricebookItem.class);

        QueryBuilder<PricebookItem, Long> qb = dao.queryBuilder();
        Where<PricebookItem, Long> where = qb.where();

        // eq
        where.eq("pricebook_id", pricebook);

        // filter: every space-separated token must match the code or the description
        String[] tokens = TextUtils.split(filter, " ");
        for (String token : tokens) {
            String exp = '%' + token + '%';
            where.or(where.like("code", exp),
                     where.like("description", exp));
        }

        // Each token adds one OR clause on top of the pricebook condition, so and(n + 1) joins
        // them all; with two tokens it combines three clauses.
        if (tokens.length > 0) where.and(tokens.length + 1);

        // order by
        qb.orderByRaw("code COLLATE NOCASE");
        VWLog.i("PricebookChooser", qb.prepare().toString());

        CloseableIterator<PricebookItem> iterator = dao.iterator(qb.prepare());
        // The iterator's raw results expose the Android cursor the adapter needs; closing it is
        // left to onPause or to the adapter when the cursor is swapped.
        AndroidDatabaseResults results = (AndroidDatabaseResults)iterator.getRawResults();
        return results.getRawCursor();
    }

    public void launchScanner(){
    }
}
