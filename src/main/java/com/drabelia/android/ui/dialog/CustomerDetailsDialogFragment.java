/*
 * Shows one stored customer's details in a dialog. onCreateView reads a customer id from the
 * arguments, loads that row and parses its JSON text; if any of those steps fails, the dialog
 * dismisses itself. The name goes into the title view, and non-empty notes become a linkified,
 * non-selectable list header. Both keys are removed from the JSON object before the remaining
 * object is turned into grouped list items for the adapter.
 */
package com.drabelia.android.ui.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Customer;
import com.drabelia.android.ui.CustomerDetailsListBuilder;
import com.drabelia.android.ui.GroupedListItem;
import com.drabelia.android.ui.adapter.CustomerDetailListAdapter;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsDialogFragment extends VworkDialogFragment {
    private static final String TAG = VWLog.getTag(CustomerDetailsDialogFragment.class);
    /**
     * Argument key for the customer's row id, read as a long; a missing value falls back to -1,
     * which getCustomer treats as no customer.
     */
    public static final String ARG_CUSTOMER_ID = "customer_id";

    @BindView(R.id.customer_details_list)
    ListView listView;

    @BindView(R.id.customer_details_done_button)
    Button doneButton;

    @BindView(R.id.customer_details_title)
    TextView customerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style, since the layout supplies its own title text view bound to customerName.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;

        View view = inflater.inflate(R.layout.activity_customer_details, container);
        // Binding fills listView, doneButton and customerName from the inflated layout, so it has
        // to happen before any of them is touched below.
        ButterKnife.bind(this, view);

        final JSONObject customer = getCustomer(getArguments().getLong(ARG_CUSTOMER_ID, -1));
        // dismiss() is requested but the inflated view is still returned, because onCreateView
        // must hand back a view; nothing else is set up when there is no customer.
        if (customer == null) {
            dismiss();
            return view;
        }

        // Extraction order matters: both helpers remove their key from the JSON object, so the
        // object passed to buildCustomerList afterwards no longer holds the name or the notes.
        customerName.setText(extractCustomerName(customer));

        String notes = extractCustomerNotes(customer);
        if (notes != null && !"".equals(notes)) {

            LinearLayout notesLayout = new LinearLayout(getActivity());
            notesLayout.setOrientation(LinearLayout.VERTICAL);

            TextView notesTitle = new TextView(getActivity());
            notesTitle.setText("Notes");
            // Padding is horizontal only and matches the notes text below, so the title and body
            // line up with the dialog margin.
            notesTitle.setPadding((int) getResources().getDimension(R.dimen.dialog_default_margin), 0, (int) getResources().getDimension(R.dimen.dialog_default_margin), 0);
            notesTitle.setTextAppearance(R.style.Text_Title);
            notesLayout.addView(notesTitle);

            TextView notesText = new TextView(getActivity());
            notesLayout.addView(notesText);
            notesText.setLinksClickable(true);

            // Phone numbers are only linked on devices that can place calls
            boolean canPhone = (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
            int auto = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES;
            if (canPhone) auto |= Linkify.PHONE_NUMBERS;
            // The auto-link mask is set before setText because a TextView applies linkification
            // when its text is set.
            notesText.setAutoLinkMask(auto);
            notesText.setText(notes);
            notesText.setPadding((int) getResources().getDimension(R.dimen.dialog_default_margin), 0, (int) getResources().getDimension(R.dimen.dialog_default_margin), 0);

            // Passing false makes the header non-selectable; it is added before setAdapter below,
            // which older ListView implementations require.
            listView.addHeaderView(notesLayout, null, false);
        }

        List<GroupedListItem> list = buildCustomerList(customer);

        CustomerDetailListAdapter adapter = new CustomerDetailListAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Returns null for the -1 sentinel, a database error, an unknown id, or stored JSON that does
     * not parse; onCreateView treats every null the same way.
     */
    private JSONObject getCustomer(long customerId) {
        if (customerId == -1) {
            return null;
        }
        Customer customer = null;
        try {
            customer = Daos.get(Customer.class).queryForId(customerId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        if (customer == null) {
            return null;
        }
        try {
            // A new JSONObject is parsed from customer.json on each call, so the removals done by
            // the extract helpers do not alter that string.
            return new JSONObject(customer.json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String extractCustomerName(JSONObject customer) {
        // Falls back to a localized placeholder when the key is absent; the key is then removed so
        // the list does not show the name again.
        String name = customer.optString("name", getString(R.string.customer_details_no_name));
        customer.remove("name");
        return name;
    }

    private String extractCustomerNotes(JSONObject customer) {
        // A JSON null value can come back as the text "null", so it is treated like a missing key;
        // absent, null and JSON-null notes all end up as an empty string, which onCreateView
        // skips.
        String result = customer.optString("notes", null);
        customer.remove("notes");
        if (result == null || "null".equals(result)) {
            result = "";
        }
        return result;
    }

    private List<GroupedListItem> buildCustomerList(JSONObject customer) {
        ArrayList<GroupedListItem> list = new ArrayList<>();
        // The root node name comes from a string resource and serves as the top label; the
        // builder's items are copied into a fresh ArrayList for the adapter.
        list.addAll(CustomerDetailsListBuilder.getList(getResources().getString(R.string.cust_details_root_node_name), customer));

        return list;
    }

}
