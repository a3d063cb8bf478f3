/*
 * Binds the views of the create_customer_site_contact_fields layout, whose contents are inflated
 * straight into a caller-supplied parent rather than under a root of their own. That parent serves
 * as the binding's root: inflate adds the layout's views to it and then runs bind on the parent,
 * so getRoot returns the same container. The fields cover a site-contact title, an address title,
 * an address button with its description text, and six text inputs for first and last name, email,
 * phone, mobile and fax. bind fails fast with an exception naming the first of the ten ids it
 * cannot find.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CreateCustomerSiteContactFieldsBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container the fields were added to, not a
   * view declared by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton createCustomerCustomerDeliveryContactAddressButton;

  @NonNull
  public final TextView createCustomerCustomerDeliveryContactAddressDescription;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactEmail;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactFax;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactFirstName;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactLastName;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactMobile;

  @NonNull
  public final EditText createCustomerCustomerDeliveryContactPhone;

  @NonNull
  public final TextView createCustomerCustomerSiteContactAddressTitle;

  @NonNull
  public final TextView createCustomerSiteContactTitle;

  private CreateCustomerSiteContactFieldsBinding(@NonNull View rootView,
      @NonNull ImageButton createCustomerCustomerDeliveryContactAddressButton,
      @NonNull TextView createCustomerCustomerDeliveryContactAddressDescription,
      @NonNull EditText createCustomerCustomerDeliveryContactEmail,
      @NonNull EditText createCustomerCustomerDeliveryContactFax,
      @NonNull EditText createCustomerCustomerDeliveryContactFirstName,
      @NonNull EditText createCustomerCustomerDeliveryContactLastName,
      @NonNull EditText createCustomerCustomerDeliveryContactMobile,
      @NonNull EditText createCustomerCustomerDeliveryContactPhone,
      @NonNull TextView createCustomerCustomerSiteContactAddressTitle,
      @NonNull TextView createCustomerSiteContactTitle) {
    this.rootView = rootView;
    this.createCustomerCustomerDeliveryContactAddressButton = createCustomerCustomerDeliveryContactAddressButton;
    this.createCustomerCustomerDeliveryContactAddressDescription = createCustomerCustomerDeliveryContactAddressDescription;
    this.createCustomerCustomerDeliveryContactEmail = createCustomerCustomerDeliveryContactEmail;
    this.createCustomerCustomerDeliveryContactFax = createCustomerCustomerDeliveryContactFax;
    this.createCustomerCustomerDeliveryContactFirstName = createCustomerCustomerDeliveryContactFirstName;
    this.createCustomerCustomerDeliveryContactLastName = createCustomerCustomerDeliveryContactLastName;
    this.createCustomerCustomerDeliveryContactMobile = createCustomerCustomerDeliveryContactMobile;
    this.createCustomerCustomerDeliveryContactPhone = createCustomerCustomerDeliveryContactPhone;
    this.createCustomerCustomerSiteContactAddressTitle = createCustomerCustomerSiteContactAddressTitle;
    this.createCustomerSiteContactTitle = createCustomerSiteContactTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload, because the views need a container to go into; parent is
   * mandatory here.
   */
  @NonNull
  public static CreateCustomerSiteContactFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly despite the annotation, since Java callers can still pass null; this
    // gives a clear "parent" message before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why its result is
    // ignored and bind is run on parent instead.
    inflater.inflate(R.layout.create_customer_site_contact_fields, parent);
    // bind searches every child of parent, so each view found is the first match for its id
    // anywhere in that container, including views that were there before this call.
    return bind(parent);
  }

  @NonNull
  public static CreateCustomerSiteContactFieldsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The ten lookups run in the order below and stop at the first null. If, say, the email field
    // is missing, the address button and description have already been found, id holds
    // R.id.create_customer_customer_delivery_contact_email, and fax and the later fields are never
    // searched.
    missingId: {
      id = R.id.create_customer_customer_delivery_contact_address_button;
      ImageButton createCustomerCustomerDeliveryContactAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactAddressButton == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_address_description;
      TextView createCustomerCustomerDeliveryContactAddressDescription = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactAddressDescription == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_email;
      EditText createCustomerCustomerDeliveryContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactEmail == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_fax;
      EditText createCustomerCustomerDeliveryContactFax = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactFax == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_first_name;
      EditText createCustomerCustomerDeliveryContactFirstName = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactFirstName == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_last_name;
      EditText createCustomerCustomerDeliveryContactLastName = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactLastName == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_mobile;
      EditText createCustomerCustomerDeliveryContactMobile = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactMobile == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_delivery_contact_phone;
      EditText createCustomerCustomerDeliveryContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerDeliveryContactPhone == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_site_contact_address_title;
      TextView createCustomerCustomerSiteContactAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerSiteContactAddressTitle == null) {
        break missingId;
      }

      id = R.id.create_customer_site_contact_title;
      TextView createCustomerSiteContactTitle = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerSiteContactTitle == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View type is accepted as the root as long as all
      // ten children are found.
      return new CreateCustomerSiteContactFieldsBinding(rootView,
          createCustomerCustomerDeliveryContactAddressButton,
          createCustomerCustomerDeliveryContactAddressDescription,
          createCustomerCustomerDeliveryContactEmail, createCustomerCustomerDeliveryContactFax,
          createCustomerCustomerDeliveryContactFirstName, createCustomerCustomerDeliveryContactLastName,
          createCustomerCustomerDeliveryContactMobile, createCustomerCustomerDeliveryContactPhone,
          createCustomerCustomerSiteContactAddressTitle, createCustomerSiteContactTitle);
    }
    // getResourceName turns the numeric id into its package-qualified name, so the message names
    // the missing view instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
