/*
 * Shows a dialog form for a new customer with delivery and billing contacts and passes the result
 * to a CustomerCreatedListener. Addresses are picked in SelectLocationActivity through
 * startActivityForResult; onActivityResult routes each result by request code and stores the
 * LocationAttributes as the address view's tag, while the view's text only displays it.
 * populateFields copies a NewCustomer into the views, and finishAndReturnCustomer reads the views
 * and tags back into a new NewCustomer. setCustomer may run before the views exist, so the
 * customer field keeps the value and onCreateView fills the form from it.
 */
package com.drabelia.android.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.model.NewCustomer;
import com.drabelia.android.ui.SelectLocationActivity;

public class CreateCustomerFragment extends VworkDialogFragment {

    /**
     * Holds the last customer passed to setCustomer or built on create. onCreateView reads it to
     * prefill the form.
     */
    private NewCustomer customer;

    public void setOnCustomerCreatedListener(CustomerCreatedListener listener) {
        this.listener = listener;
    }

    /**
     * Optional. When it is null, the create and delete buttons only dismiss the dialog.
     */
    private CustomerCreatedListener listener;

    @BindView(R.id.create_customer_customer_name)
    EditText customerName;

    @BindView(R.id.create_customer_customer_notes)
    EditText customerNotes;

    @BindView(R.id.create_customer_customer_delivery_contact_first_name)
    EditText customerDeliveryFirstName;

    @BindView(R.id.create_customer_customer_delivery_contact_last_name)
    EditText customerDeliveryLastName;

    @BindView(R.id.create_customer_customer_delivery_contact_phone)
    EditText customerDeliveryPhone;

    @BindView(R.id.create_customer_customer_delivery_contact_mobile)
    EditText customerDeliveryMobile;

    @BindView(R.id.create_customer_customer_delivery_contact_email)
    EditText customerDeliveryEmail;

    @BindView(R.id.create_customer_customer_delivery_contact_fax)
    EditText customerDeliveryFax;

    /**
     * The tag, not the text, holds the chosen LocationAttributes that is used when the customer is
     * built.
     */
    @BindView(R.id.create_customer_customer_delivery_contact_address_description)
    TextView customerDeliveryAddress;

    @BindView(R.id.create_customer_customer_delivery_contact_address_button)
    ImageButton customerDeliveryAddressButton;

    @BindView(R.id.create_customer_customer_billing_contact_first_name)
    EditText customerBillingFirstName;

    @BindView(R.id.create_customer_customer_billing_contact_last_name)
    EditText customerBillingLastName;

    @BindView(R.id.create_customer_customer_billing_contact_phone)
    EditText customerBillingPhone;

    @BindView(R.id.create_customer_customer_billing_contact_mobile)
    EditText customerBillingMobile;

    @BindView(R.id.create_customer_customer_billing_contact_email)
    EditText customerBillingEmail;

    @BindView(R.id.create_customer_customer_billing_contact_fax)
    EditText customerBillingFax;

    /**
     * As with the delivery address, the tag carries the location and the text only shows it.
     */
    @BindView(R.id.create_customer_customer_billing_contact_address_description)
    TextView customerBillingAddress;

    @BindView(R.id.create_customer_customer_billing_contact_address_button)
    ImageButton customerBillingAddressButton;

    @BindView(R.id.create_customer_copy_address_button)
    View copyAddressButton;

    @BindView(R.id.create_customer_create_button)
    Button createCustomerButton;

    @BindView(R.id.create_customer_delete_button)
    Button deleteCustomerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before any listener or populateFields uses them; populateFields does
        // nothing while customerName is null.
        View ret = inflater.inflate(R.layout.create_customer_fragment, container, false);
        getDialog().setTitle(getString(R.string.create_customer_title));
        ButterKnife.bind(this, ret);

        // Cleared so the address views start blank until a location is picked or populateFields
        // fills them.
        customerDeliveryAddress.setText("");
        customerBillingAddress.setText("");

        createCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAndReturnCustomer();
            }
        });

        deleteCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAndDeleteCustomer();
            }
        });

        customerDeliveryAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                // When a location is already chosen, it is passed to the picker as its starting
                // point, together with an empty address extra.
                if (customerDeliveryAddress.getTag() != null){
                    intent.putExtra("address", "");
                    intent.putExtra("initial_location", (LocationAttributes) customerDeliveryAddress.getTag());
                }
                startActivityForResult(intent, REQUEST_CODE_DELIVERY_LOCATION_REQUESTED);
            }
        });

        customerBillingAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                if (customerDeliveryAddress.getTag() != null){
                    intent.putExtra("initial_location", (LocationAttributes) customerDeliveryAddress.getTag());
                }
                startActivityForResult(intent, REQUEST_CODE_BILLING_LOCATION_REQUESTED);
            }
        });

        copyAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyAddress();
            }
        });

        // Fills the form from any customer that was given before the view was built.
        populateFields(customer);
        return ret;
    }

    /**
     * The listener is told first, and then the dialog closes.
     */
    private void finishAndDeleteCustomer() {
        if (listener != null){
            listener.onNewCustomerDeleted();
        }
        getDialog().dismiss();
    }

    /**
     * A null customer is ignored, so the existing one is kept. The form updates right away only if
     * the views are bound.
     */
    public void setCustomer(NewCustomer customer) {
        if (customer == null){
            return;
        }
        this.customer = customer;
        populateFields(customer);
    }

    /**
     * Null text shows as an empty field.
     */
    private void setText(TextView view, String text) {
        if (text == null) {
            view.setText("");
        } else {
            view.setText(text);
        }
    }

    private void populateFields(NewCustomer customer) {
        // Returns early when the view fields are null, which happens before binding and after
        // unbind.
        if (customerName == null || customer == null){
            return;
        }
        setText(customerName, customer.name);
        setText(customerNotes, customer.notes);
        setText(customerBillingEmail, customer.billing_email);
        setText(customerBillingAddress, customer.billing_location_address);
        setText(customerBillingMobile, customer.billing_mobile);
        setText(customerBillingFirstName, customer.billing_first_name);
        setText(customerBillingLastName, customer.billing_last_name);
        setText(customerBillingPhone, customer.billing_phone);
        setText(customerBillingFax, customer.billing_fax);
        setText(customerDeliveryEmail, customer.delivery_email);
        setText(customerDeliveryAddress, customer.delivery_location_address);
        setText(customerDeliveryMobile, customer.delivery_mobile);
        setText(customerDeliveryFirstName, customer.delivery_first_name);
        setText(customerDeliveryLastName, customer.delivery_last_name);
        setText(customerDeliveryPhone, customer.delivery_phone);
        setText(customerDeliveryFax, customer.delivery_fax);

        // A tag is rebuilt only when both coordinates are present. Otherwise the address text may
        // still show, but no location is kept.
        if (customer.billing_location_lat == null || customer.billing_location_lon == null){
            customerBillingAddress.setTag(null);
        }else{
            customerBillingAddress.setTag(new LocationAttributes(customer.billing_location_lat, customer.billing_location_lon, customer.billing_location_address));
        }
        if (customer.delivery_location_lat == null || customer.delivery_location_lon == null){
            customerDeliveryAddress.setTag(null);
        }else{
            customerDeliveryAddress.setTag(new LocationAttributes(customer.delivery_location_lat, customer.delivery_location_lon, customer.delivery_location_address));
        }
    }

    private void finishAndReturnCustomer() {
        // Only an exactly empty name is rejected; a name made of spaces passes. The toast and the
        // focus change leave the dialog open so the name can be entered.
        if ("".equals(customerName.getText().toString())) {
            Toast.makeText(getActivity(), R.string.create_customer_no_customer_name, Toast.LENGTH_SHORT).show();
            customerName.requestFocus();
            return;
        }
        // With no listener, nothing would receive the customer, so the dialog closes without
        // building one.
        if (listener == null) {
            getDialog().dismiss();
            return;
        }
        // Always builds a new object, replacing any customer given earlier. Empty text fields
        // become empty strings, not null.
        customer = new NewCustomer();
        customer.third_party_id = null;
        customer.name = customerName.getText().toString();
        customer.notes = customerNotes.getText().toString();
        customer.billing_email = customerBillingEmail.getText().toString();
        customer.billing_fax = customerBillingFax.getText().toString();
        customer.billing_first_name = customerBillingFirstName.getText().toString();
        customer.billing_last_name = customerBillingLastName.getText().toString();
        customer.billing_phone = customerBillingPhone.getText().toString();
        customer.billing_mobile = customerBillingMobile.getText().toString();
        // The three location fields come from the tag together; with no tag, all three are null.
        if (customerBillingAddress.getTag() == null) {
            customer.billing_location_lat = null;
            customer.billing_location_lon = null;
            customer.billing_location_address = null;
        } else {
            LocationAttributes parcelable = (LocationAttributes) customerBillingAddress.getTag();
            customer.billing_location_lat = parcelable.lat;
            customer.billing_location_lon = parcelable.lng;
            customer.billing_location_address = parcelable.formatted_address;
        }
        customer.delivery_email = customerDeliveryEmail.getText().toString();
        customer.delivery_fax = customerDeliveryFax.getText().toString();
        customer.delivery_first_name = customerDeliveryFirstName.getText().toString();
        customer.delivery_last_name = customerDeliveryLastName.getText().toString();
        customer.delivery_phone = customerDeliveryPhone.getText().toString();
        customer.delivery_mobile = customerDeliveryMobile.getText().toString();
        if (customerDeliveryAddress.getTag() == null) {
            customer.delivery_location_lat = null;
            customer.delivery_location_lon = null;
            customer.delivery_location_address = null;
        } else {
            LocationAttributes parcelable = (LocationAttributes) customerDeliveryAddress.getTag();
            customer.delivery_location_lat = parcelable.lat;
            customer.delivery_location_lon = parcelable.lng;
            customer.delivery_location_address = parcelable.formatted_address;
        }

        if (listener != null)
            listener.onCustomerCreated(customer);
        getDialog().dismiss();
    }

    /**
     * Copies the delivery contact and address into the billing fields. Name and notes are left
     * alone, and the billing view gets the same LocationAttributes object as its tag.
     */
    private void copyAddress() {
        customerBillingAddress.setText(customerDeliveryAddress.getText());
        customerBillingAddress.setTag(customerDeliveryAddress.getTag());
        customerBillingEmail.setText(customerDeliveryEmail.getText());
        customerBillingFax.setText(customerDeliveryFax.getText());
        customerBillingFirstName.setText(customerDeliveryFirstName.getText());
        customerBillingLastName.setText(customerDeliveryLastName.getText());
        customerBillingMobile.setText(customerDeliveryMobile.getText());
        customerBillingPhone.setText(customerDeliveryPhone.getText());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the address views unchanged. super is still called for
        // every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_DELIVERY_LOCATION_REQUESTED) {
                customerDeliveryAddressSelected(data);
            } else if (requestCode == REQUEST_CODE_BILLING_LOCATION_REQUESTED) {
                customerBillingAddressSelected(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects the picker to return a LocationAttributes under the "location" extra. The text shown
     * is that object's toString.
     */
    public void customerBillingAddressSelected(Intent data) {
        LocationAttributes parcelable = data.getParcelableExtra("location");
        customerBillingAddress.setTag(parcelable);
        customerBillingAddress.setText(parcelable.toString());
    }

    public void customerDeliveryAddressSelected(Intent data) {
        LocationAttributes parcelable = data.getParcelableExtra("location");
        customerDeliveryAddress.setTag(parcelable);
        customerDeliveryAddress.setText(parcelable.toString());
    }

    /**
     * Callbacks for the dialog's create and delete buttons; onCustomerCreated receives the newly
     * built customer.
     */
    public interface CustomerCreatedListener {
        void onCustomerCreated(NewCustomer customer);
        void onNewCustomerDeleted();
    }

    /**
     * These request codes tell onActivityResult which address view a picker result belongs to, so
     * the two values must differ.
     */
    public static final int REQUEST_CODE_DELIVERY_LOCATION_REQUESTED = 10001;
    public static final int REQUEST_CODE_BILLING_LOCATION_REQUESTED = 10002;
}
