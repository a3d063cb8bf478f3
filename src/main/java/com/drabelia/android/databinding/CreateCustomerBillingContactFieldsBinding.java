/*
 * Binds the create_customer_billing_contact_fields layout, whose views are inflated straight into
 * a caller-supplied parent rather than under a root of their own. inflate adds them to parent and
 * then binds parent itself, so getRoot returns that parent. bind resolves eleven children in a
 * fixed order: a title, a copy-address text, an address button with its description text, six
 * contact edit fields, and a site-contact address title. The first id not found ends the search
 * with a NullPointerException naming it.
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

public final class CreateCustomerBillingContactFieldsBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the container passed to bind. For inflate, that is the
   * caller's parent, not a view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView createCustomerBillingContactTitle;

  @NonNull
  public final TextView createCustomerCopyAddressButton;

  @NonNull
  public final ImageButton createCustomerCustomerBillingContactAddressButton;

  @NonNull
  public final TextView createCustomerCustomerBillingContactAddressDescription;

  @NonNull
  public final EditText createCustomerCustomerBillingContactEmail;

  @NonNull
  public final EditText createCustomerCustomerBillingContactFax;

  @NonNull
  public final EditText createCustomerCustomerBillingContactFirstName;

  @NonNull
  public final EditText createCustomerCustomerBillingContactLastName;

  @NonNull
  public final EditText createCustomerCustomerBillingContactMobile;

  @NonNull
  public final EditText createCustomerCustomerBillingContactPhone;

  @NonNull
  public final TextView createCustomerCustomerSiteContactAddressTitle;

  private CreateCustomerBillingContactFieldsBinding(@NonNull View rootView,
      @NonNull TextView createCustomerBillingContactTitle,
      @NonNull TextView createCustomerCopyAddressButton,
      @NonNull ImageButton createCustomerCustomerBillingContactAddressButton,
      @NonNull TextView createCustomerCustomerBillingContactAddressDescription,
      @NonNull EditText createCustomerCustomerBillingContactEmail,
      @NonNull EditText createCustomerCustomerBillingContactFax,
      @NonNull EditText createCustomerCustomerBillingContactFirstName,
      @NonNull EditText createCustomerCustomerBillingContactLastName,
      @NonNull EditText createCustomerCustomerBillingContactMobile,
      @NonNull EditText createCustomerCustomerBillingContactPhone,
      @NonNull TextView createCustomerCustomerSiteContactAddressTitle) {
    this.rootView = rootView;
    this.createCustomerBillingContactTitle = createCustomerBillingContactTitle;
    this.createCustomerCopyAddressButton = createCustomerCopyAddressButton;
    this.createCustomerCustomerBillingContactAddressButton = createCustomerCustomerBillingContactAddressButton;
    this.createCustomerCustomerBillingContactAddressDescription = createCustomerCustomerBillingContactAddressDescription;
    this.createCustomerCustomerBillingContactEmail = createCustomerCustomerBillingContactEmail;
    this.createCustomerCustomerBillingContactFax = createCustomerCustomerBillingContactFax;
    this.createCustomerCustomerBillingContactFirstName = createCustomerCustomerBillingContactFirstName;
    this.createCustomerCustomerBillingContactLastName = createCustomerCustomerBillingContactLastName;
    this.createCustomerCustomerBillingContactMobile = createCustomerCustomerBillingContactMobile;
    this.createCustomerCustomerBillingContactPhone = createCustomerCustomerBillingContactPhone;
    this.createCustomerCustomerSiteContactAddressTitle = createCustomerCustomerSiteContactAddressTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateCustomerBillingContactFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the annotation at run time: a null parent fails at once, before inflating, with a
    // NullPointerException whose message is parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null parent, so the layout's views become
    // children of parent and bind(parent) can find them. Its return value is parent itself, so it
    // is ignored.
    inflater.inflate(R.layout.create_customer_billing_contact_fields, parent);
    // Lookups then search all of parent's children, not only the ones just inflated. The ids must
    // be unique among them for the fields to point at this layout's views.
    return bind(parent);
  }

  /**
   * Accepts any view whose descendants carry the eleven ids, and makes no cast on it. A view that
   * is not a ViewGroup has no children, so the first lookup fails and the message names
   * create_customer_billing_contact_title.
   */
  @NonNull
  public static CreateCustomerBillingContactFieldsBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      TextView createCustomerBillingContactTitle = ViewBindings.findChildViewById(rootView, R.id.create_customer_billing_contact_title);
      if (createCustomerBillingContactTitle == null) {
        id = R.id.create_customer_billing_contact_title;
        break missingId;
      }

      TextView createCustomerCopyAddressButton = ViewBindings.findChildViewById(rootView, R.id.create_customer_copy_address_button);
      if (createCustomerCopyAddressButton == null) {
        id = R.id.create_customer_copy_address_button;
        break missingId;
      }

      // findChildViewById returns a generic type, so a view with this id that is not an
      // ImageButton fails with ClassCastException at this assignment.
      ImageButton createCustomerCustomerBillingContactAddressButton = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_address_button);
      if (createCustomerCustomerBillingContactAddressButton == null) {
        id = R.id.create_customer_customer_billing_contact_address_button;
        break missingId;
      }

      TextView createCustomerCustomerBillingContactAddressDescription = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_address_description);
      if (createCustomerCustomerBillingContactAddressDescription == null) {
        id = R.id.create_customer_customer_billing_contact_address_description;
        break missingId;
      }

      // The six contact fields are checked in the order email, fax, first name, last name, mobile,
      // phone. If first name and phone are both absent, first_name is the one reported.
      EditText createCustomerCustomerBillingContactEmail = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_email);
      if (createCustomerCustomerBillingContactEmail == null) {
        id = R.id.create_customer_customer_billing_contact_email;
        break missingId;
      }

      EditText createCustomerCustomerBillingContactFax = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_fax);
      if (createCustomerCustomerBillingContactFax == null) {
        id = R.id.create_customer_customer_billing_contact_fax;
        break missingId;
      }

      EditText createCustomerCustomerBillingContactFirstName = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_first_name);
      if (createCustomerCustomerBillingContactFirstName == null) {
        id = R.id.create_customer_customer_billing_contact_first_name;
        break missingId;
      }

      EditText createCustomerCustomerBillingContactLastName = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_last_name);
      if (createCustomerCustomerBillingContactLastName == null) {
        id = R.id.create_customer_customer_billing_contact_last_name;
        break missingId;
      }

      EditText createCustomerCustomerBillingContactMobile = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_mobile);
      if (createCustomerCustomerBillingContactMobile == null) {
        id = R.id.create_customer_customer_billing_contact_mobile;
        break missingId;
      }

      EditText createCustomerCustomerBillingContactPhone = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_billing_contact_phone);
      if (createCustomerCustomerBillingContactPhone == null) {
        id = R.id.create_customer_customer_billing_contact_phone;
        break missingId;
      }

      // This is the last check. If only this site-contact title is absent, all ten earlier views
      // were found and the exception still discards them.
      TextView createCustomerCustomerSiteContactAddressTitle = ViewBindings.findChildViewById(rootView, R.id.create_customer_customer_site_contact_address_title);
      if (createCustomerCustomerSiteContactAddressTitle == null) {
        id = R.id.create_customer_customer_site_contact_address_title;
        break missingId;
      }

      // rootView goes in uncast, so getRoot returns exactly the view passed to bind.
      return new CreateCustomerBillingContactFieldsBinding(rootView,
          createCustomerBillingContactTitle, createCustomerCopyAddressButton,
          createCustomerCustomerBillingContactAddressButton,
          createCustomerCustomerBillingContactAddressDescription,
          createCustomerCustomerBillingContactEmail, createCustomerCustomerBillingContactFax,
          createCustomerCustomerBillingContactFirstName,
          createCustomerCustomerBillingContactLastName, createCustomerCustomerBillingContactMobile,
          createCustomerCustomerBillingContactPhone, createCustomerCustomerSiteContactAddressTitle);
    }
    // id is set on every break path, and getResourceName renders it as package:type/entry for the
    // message. For example, the message names the phone id when only that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
