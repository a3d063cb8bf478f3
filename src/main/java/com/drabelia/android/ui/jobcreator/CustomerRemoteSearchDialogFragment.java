/*
 * Supplies the customer parts of RemoteSearchDialogFragment. onCreateView inflates the customer
 * list layout and binds the views. It then passes the search box, the list, the empty text and a
 * CustomerAdapter to setUp, and from there the base class handles the typing pause and the server
 * call. search runs on the base class's background task with the access token. When a row is
 * tapped, onPicked hands it on before the base class dismisses the dialog.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the customers on the server while the user types, for accounts whose customers are
 * not all held on the device. The picked result goes to the listener.
 */
public class CustomerRemoteSearchDialogFragment extends RemoteSearchDialogFragment<CustomerSearchResult> {

    /**
     * Receives the tapped customer; it is called just before the dialog dismisses itself.
     */
    public interface OnCustomerSearchItemSelectedListener {
        void onCustomerSearchItemSelected(CustomerSearchResult customer);
    }

    TextView filterTextView;
    ListView customerList;
    TextView emptyText;

    private Unbinder unbinder;
    private OnCustomerSearchItemSelectedListener listener;

    public static CustomerRemoteSearchDialogFragment newInstance() {
        return new CustomerRemoteSearchDialogFragment();
    }

    /**
     * The listener is kept only in this field, not in arguments or saved state, so a recreated
     * fragment has none until it is set again; without one, a pick only closes the dialog.
     */
    public void setListener(OnCustomerSearchItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // title is set only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.title_choose_customer);
        }
        View v = inflater.inflate(R.layout.customer_list_dialog_fragment, container, false);
        // Binding comes before setUp, which uses the three view fields; the Unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        // The adapter starts empty; the base class clears and refills it with each search's
        // results.
        setUp(filterTextView, customerList, emptyText, new CustomerAdapter(inflater.getContext()));
        return v;
    }

    @Override
    List<CustomerSearchResult> search(String token, String query) throws Exception {
        // Runs off the main thread; an exception here makes the list show the no-connection text,
        // and a null return is treated as an empty list.
        return VworkServiceInstance.get().getCustomersSearch(token, query);
    }

    @Override
    void onPicked(CustomerSearchResult customer) {
        if (listener != null) {
            listener.onCustomerSearchItemSelected(customer);
        }
    }

    @Override
    int noResultsText() {
        // Shown only when a non-empty query found nothing; clearing the query leaves the empty
        // text blank.
        return R.string.select_customer_empty_text;
    }

    @Override
    public void onDestroyView() {
        // unbinder is null if onCreateView never ran.
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    /** Rows of customer_list_item: name and address. */
    private static class CustomerAdapter extends ArrayAdapter<CustomerSearchResult> {
        private final LayoutInflater inflater;

        CustomerAdapter(Context context) {
            // Backed by its own mutable ArrayList so the base class can call clear and addAll on
            // it.
            super(context, R.layout.customer_list_item, new ArrayList<>());
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused, so every view in it is set again below.
            View row = convertView != null ? convertView
                    : inflater.inflate(R.layout.customer_list_item, parent, false);
            CustomerSearchResult customer = getItem(position);
            ((TextView) row.findViewById(R.id.customer_list_item_name)).setText(customer.name);
            ((TextView) row.findViewById(R.id.customer_list_item_address)).setText(customer.address);
            // The shared row layout has a current-selection marker; search results have no current
            // selection, so it is always hidden.
            row.findViewById(R.id.customer_list_item_currently_selected).setVisibility(View.GONE);
            return row;
        }
    }
}
