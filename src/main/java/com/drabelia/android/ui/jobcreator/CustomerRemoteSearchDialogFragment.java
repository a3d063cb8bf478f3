package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomerSearchResult;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the customers on the server while the user types, for accounts whose customers are
 * not all held on the device. The picked result goes to the listener.
 */
public class CustomerRemoteSearchDialogFragment extends VworkDialogFragment {

    private static final String TAG = "vwork.CustomerRemoteSearch";
    /** Typing pause before the server is asked. */
    private static final long SEARCH_DELAY_MS = 500;

    public interface OnCustomerSearchItemSelectedListener {
        void onCustomerSearchItemSelected(CustomerSearchResult customer);
    }

    TextView filterTextView;
    ListView customerList;
    TextView emptyText;

    private Unbinder unbinder;
    private OnCustomerSearchItemSelectedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable searchRunnable = this::startSearch;
    private SearchTask searchTask;

    public static CustomerRemoteSearchDialogFragment newInstance() {
        return new CustomerRemoteSearchDialogFragment();
    }

    public void setListener(OnCustomerSearchItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(R.string.title_choose_customer);
        }
        View v = inflater.inflate(R.layout.customer_list_dialog_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        customerList.setEmptyView(emptyText);
        emptyText.setText("");
        customerList.setAdapter(new CustomerAdapter(inflater.getContext()));
        customerList.setOnItemClickListener((parent, view, position, id) -> {
            CustomerSearchResult customer = (CustomerSearchResult) parent.getItemAtPosition(position);
            if (listener != null && customer != null) {
                listener.onCustomerSearchItemSelected(customer);
            }
            dismiss();
        });

        filterTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return v;
    }

    private void startSearch() {
        if (filterTextView == null) return;
        String query = filterTextView.getText().toString().trim();
        if (searchTask != null) searchTask.cancel(true);
        if (query.isEmpty()) {
            showResults(new ArrayList<>(), null);
            return;
        }
        searchTask = new SearchTask(new PrefsHelper(requireContext()).getAccessToken());
        searchTask.execute(query);
    }

    /** A null list means the search failed. */
    private void showResults(List<CustomerSearchResult> results, String query) {
        if (customerList == null) return;
        CustomerAdapter adapter = (CustomerAdapter) customerList.getAdapter();
        adapter.clear();
        if (results == null) {
            emptyText.setText(R.string.error_no_connection);
        } else {
            adapter.addAll(results);
            emptyText.setText(query == null ? "" : getString(R.string.select_customer_empty_text));
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(searchRunnable);
        if (searchTask != null) searchTask.cancel(true);
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    private class SearchTask extends AsyncTask<String, Void, List<CustomerSearchResult>> {
        private final String token;
        private String query;

        SearchTask(String token) {
            this.token = token;
        }

        @Override
        protected List<CustomerSearchResult> doInBackground(String... queries) {
            query = queries[0];
            try {
                List<CustomerSearchResult> results = VworkServiceInstance.get().getCustomersSearch(token, query);
                return results != null ? results : new ArrayList<>();
            } catch (Exception e) {
                VWLog.e(TAG, "Customer search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CustomerSearchResult> results) {
            showResults(results, query);
        }
    }

    /** Rows of customer_list_item: name and address. */
    private static class CustomerAdapter extends ArrayAdapter<CustomerSearchResult> {
        private final LayoutInflater inflater;

        CustomerAdapter(Context context) {
            super(context, R.layout.customer_list_item, new ArrayList<>());
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView != null ? convertView
                    : inflater.inflate(R.layout.customer_list_item, parent, false);
            CustomerSearchResult customer = getItem(position);
            ((TextView) row.findViewById(R.id.customer_list_item_name)).setText(customer.name);
            ((TextView) row.findViewById(R.id.customer_list_item_address)).setText(customer.address);
            row.findViewById(R.id.customer_list_item_currently_selected).setVisibility(View.GONE);
            return row;
        }
    }
}
