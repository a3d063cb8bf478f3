/*
 * Connects the fragment's view fields to views in an inflated layout, and disconnects them again.
 * The constructor finds each field's view by resource id under the source view and casts it to the
 * field's type. unbind sets every field back to null, so the fragment no longer holds the views.
 * The fragment's null check on customerName depends on this reset.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CreateCustomerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are set. unbind clears it, which lets a second unbind be detected.
   */
  private CreateCustomerFragment target;

  /**
   * source should be the root of the inflated create_customer_fragment layout. Every lookup is
   * required, so a missing id or a wrong view type fails here instead of later, and the quoted
   * field name appears in that error.
   */
  public CreateCustomerFragment_ViewBinding(CreateCustomerFragment target, View source) {
    this.target = target;

    target.customerName = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_name, "field 'customerName'", EditText.class);
    target.customerNotes = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_notes, "field 'customerNotes'", EditText.class);
    target.customerDeliveryFirstName = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_first_name, "field 'customerDeliveryFirstName'", EditText.class);
    target.customerDeliveryLastName = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_last_name, "field 'customerDeliveryLastName'", EditText.class);
    target.customerDeliveryPhone = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_phone, "field 'customerDeliveryPhone'", EditText.class);
    target.customerDeliveryMobile = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_mobile, "field 'customerDeliveryMobile'", EditText.class);
    target.customerDeliveryEmail = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_email, "field 'customerDeliveryEmail'", EditText.class);
    target.customerDeliveryFax = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_fax, "field 'customerDeliveryFax'", EditText.class);
    target.customerDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_address_description, "field 'customerDeliveryAddress'", TextView.class);
    target.customerDeliveryAddressButton = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_delivery_contact_address_button, "field 'customerDeliveryAddressButton'", ImageButton.class);
    target.customerBillingFirstName = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_first_name, "field 'customerBillingFirstName'", EditText.class);
    target.customerBillingLastName = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_last_name, "field 'customerBillingLastName'", EditText.class);
    target.customerBillingPhone = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_phone, "field 'customerBillingPhone'", EditText.class);
    target.customerBillingMobile = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_mobile, "field 'customerBillingMobile'", EditText.class);
    target.customerBillingEmail = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_email, "field 'customerBillingEmail'", EditText.class);
    target.customerBillingFax = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_fax, "field 'customerBillingFax'", EditText.class);
    target.customerBillingAddress = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_address_description, "field 'customerBillingAddress'", TextView.class);
    target.customerBillingAddressButton = Utils.findRequiredViewAsType(source, R.id.create_customer_customer_billing_contact_address_button, "field 'customerBillingAddressButton'", ImageButton.class);
    // Bound as a plain View, so the layout may use any view type for the copy button.
    target.copyAddressButton = Utils.findRequiredView(source, R.id.create_customer_copy_address_button, "field 'copyAddressButton'");
    target.createCustomerButton = Utils.findRequiredViewAsType(source, R.id.create_customer_create_button, "field 'createCustomerButton'", Button.class);
    target.deleteCustomerButton = Utils.findRequiredViewAsType(source, R.id.create_customer_delete_button, "field 'deleteCustomerButton'", Button.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target null and throws, so each binding can be cleared only once.
    CreateCustomerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this runs, the fragment's populateFields returns early because customerName is null.
    target.customerName = null;
    target.customerNotes = null;
    target.customerDeliveryFirstName = null;
    target.customerDeliveryLastName = null;
    target.customerDeliveryPhone = null;
    target.customerDeliveryMobile = null;
    target.customerDeliveryEmail = null;
    target.customerDeliveryFax = null;
    target.customerDeliveryAddress = null;
    target.customerDeliveryAddressButton = null;
    target.customerBillingFirstName = null;
    target.customerBillingLastName = null;
    target.customerBillingPhone = null;
    target.customerBillingMobile = null;
    target.customerBillingEmail = null;
    target.customerBillingFax = null;
    target.customerBillingAddress = null;
    target.customerBillingAddressButton = null;
    target.copyAddressButton = null;
    target.createCustomerButton = null;
    target.deleteCustomerButton = null;
  }
}
