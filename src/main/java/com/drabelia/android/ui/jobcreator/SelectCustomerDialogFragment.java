/*
 * Shows a searchable customer list in a dialog with a fixed "no customer" row at the top, and
 * reports the choice to a CustomerSelectedListener. onCreateView binds views and adds the header
 * row and the search watcher. onResume runs queryCustomers with the current search text and
 * installs a CustomerListAdapter, which the ListView wraps in a HeaderViewListAdapter because of
 * the header. RefilterTextWatcher unwraps that adapter to swap in a new cursor on each text
 * change, and onPause closes the latest cursor and tells the listener the dialog closed.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomerDao;
import com.drabelia.android.model.Customer;
import com.drabelia.android.ui.adapter.CustomerListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

@SuppressWarnings("rawtypes")
public class SelectCustomerDialogFragment extends VworkDialogFragment {

    @BindView(R.id.customer_list_dialog_fragment_list_view)
    ListView customerList;

    @BindView(R.id.customer_list_search_dialog)
    TextView filterTextView;

    @BindView(R.id.customer_list_dialog_fragment_empty)
    TextView emptyText;

    /**
     * The long overload carries a row id; the Customer overload carries a loaded record, or null
     * for the no-customer row.
     */
    public interface CustomerSelectedListener {
        public void onCustomerSelected(long customerId);

        public void onCustomerSelected(Customer customer);

        public void onDialogClosed();
    }

    /**
     * A null id leaves the key out of the arguments.
     */
    public static SelectCustomerDialogFragment newInstance(Long selectedCustomerId) {
        SelectCustomerDialogFragment fragment = new SelectCustomerDialogFragment();

        Bundle args = new Bundle();
        if (selectedCustomerId != null)
            args.putLong("selected_customer", selectedCustomerId);
        fragment.setArguments(args);
        return fragment;
    }

    private CustomerSelectedListener listener;

    public SelectCustomerDialogFragment() {

    }

    public void setListener(CustomerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = this.getArguments();
        // Bundle.getLong returns 0 when the key is absent, so with no selection passed in,
        // selectedCustomerId becomes 0 rather than null.
        selectedCustomerId = extras.getLong("selected_customer");

        getDialog().setTitle(R.string.title_choose_customer);

        View v = inflater.inflate(R.layout.customer_list_dialog_fragment, container, false);

        ButterKnife.bind(this, v);

        filterTextView.addTextChangedListener(new RefilterTextWatcher(customerList));

        Resources r = this.getResources();
        // Density times 48 gives 48dp in pixels; e.g. a density of 2.0 gives a 96-pixel minimum
        // height.
        float px48dp = r.getDisplayMetrics().density;

        customerList.setFastScrollEnabled(true);
        customerList.setEmptyView(emptyText);

        emptyText.setText(R.string.select_customer_empty_text);
        // Create a temporary header to use with the list
        TextView none = new TextView(this.getActivity());
        none.setMinHeight((int) (48 * px48dp));
        none.setGravity(Gravity.CENTER_VERTICAL);
        none.setText(R.string.no_customer);
        none.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // The header takes position 0 and is selectable; because it is added before onResume sets
        // the adapter, the list wraps that adapter in a HeaderViewListAdapter.
        customerList.addHeaderView(none, null, true);

        // onResume later sets another item click listener on the same list, which replaces this
        // one.
        AdapterView.OnItemClickListener listener = new CustomerClickedListener();
        customerList.setOnItemClickListener(listener);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the listener receives onDialogClosed whenever the fragment
        // pauses, not only when the user closes the dialog.
        if (listener != null) {
            listener.onDialogClosed();
        }
        if (customersCursor != null && !customersCursor.isClosed()) {
            customersCursor.close();
        }
    }

    /**
     * Each space-separated term adds a name LIKE clause and and() joins them all, so a name must
     * contain every term; e.g. "acme ltd" becomes name LIKE %acme% AND name LIKE %ltd%. Results
     * are ordered by name ignoring case and returned as the raw Android cursor, which the caller
     * closes.
     */
    public Cursor queryCustomers(String filterText) throws SQLException {
        CustomerDao dao = (CustomerDao) Daos.get(Customer.class);
        QueryBuilder builder = dao.queryBuilder();

        if (filterText != null && filterText.length() > 0) {
            Where where = builder.where();

            String[] searchTerms = TextUtils.split(filterText, " ");
            for (String term : searchTerms) {
                term = "%" + term + "%";
                where.like("name", term);
            }

            if (searchTerms.length > 0) {
                where.and(searchTerms.length);
            }
        }
        builder.orderByRaw("name COLLATE NOCASE");
        VWLog.i("CustomerChooser", builder.prepare().toString());
        AndroidDatabaseResults resultSet = (AndroidDatabaseResults) dao.iterator(builder.prepare()).getRawResults();
        return resultSet.getRawCursor();
    }

    private Cursor customersCursor;
    private Long selectedCustomerId;

    @Override
    public void onResume() {
        // Requeries on each resume because onPause closes the cursor, reusing the current search
        // text; selectedCustomerId is passed to the adapter.
        super.onResume();
        try {
            if (filterTextView != null) {
                customersCursor = this.queryCustomers(filterTextView.getText().toString());
            } else {
                customersCursor = this.queryCustomers("");
            }

            CustomerListAdapter adapter = new CustomerListAdapter(this.getActivity(), this.customersCursor, selectedCustomerId);
            customerList.setAdapter(adapter);
            if (filterTextView != null)
                adapter.setFilterText(filterTextView.getText());

            customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's id is loaded as a Customer and passed to the Customer
                    // overload; the dialog closes even when no listener is set or the lookup
                    // fails.
                    if (listener != null) {
                        try {
                            Customer customer = Daos.get(Customer.class).queryForId(id);

                            listener.onCustomerSelected(customer);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    SelectCustomerDialogFragment.this.getDialog().dismiss();
                }
            });
        } catch (SQLException e) {
            // If the query fails, the dialog closes; the state-loss variant does not throw if
            // state was already saved.
            this.dismissAllowingStateLoss();
        }

    }

    public class RefilterTextWatcher implements TextWatcher {
        private final ListView target;

        public RefilterTextWatcher(ListView target) {
            this.target = target;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ListView v = target;

            // Returns early until onResume has set an adapter.
            if (v == null || v.getAdapter() == null) {
                return;
            }

            // Because of the header, the list's adapter is the HeaderViewListAdapter wrapper, and
            // the CustomerListAdapter set in onResume sits inside it.
            HeaderViewListAdapter headerList = (HeaderViewListAdapter) v.getAdapter();
            CustomerListAdapter adapter = (CustomerListAdapter) headerList.getWrappedAdapter();
            if (adapter != null) {
                adapter.setFilterText(s);
                try {
                    // Stored in customersCursor so onPause closes the newest cursor; if the query
                    // fails, the adapter keeps its previous cursor.
                    customersCursor = SelectCustomerDialogFragment.this.queryCustomers(String.valueOf(s));
                    adapter.changeCursor(customersCursor);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Maps position 0, the header row, to onCustomerSelected(null), which resolves to the Customer
     * overload because null cannot be a long; other rows pass their row id.
     */
    private class CustomerClickedListener implements AdapterView.OnItemClickListener {

        public CustomerClickedListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> av, View selected, int position, long id) {
            if (listener != null) {
                if (position == 0) {
                    listener.onCustomerSelected(null);
                } else {
                    listener.onCustomerSelected(id);
                }
            }
            SelectCustomerDialogFragment.this.getDialog().dismiss();
        }

    }

}
