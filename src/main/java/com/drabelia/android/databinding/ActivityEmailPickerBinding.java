/*
 * Wraps the activity_email_picker layout, exposing two contact checkboxes, send and cancel
 * buttons, an instructions label and a custom-address row. That row is a nested LinearLayout
 * holding a checkbox and an EditText. The layout is created by inflate and handed to bind, or bind
 * is called on an existing view. bind finds all eight children by id in a fixed order and only
 * then calls the private constructor. The first id whose lookup returns null ends the search and
 * is named in the thrown NullPointerException, so the remaining lookups never run.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityEmailPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox emailPickerBillingContact;

  @NonNull
  public final Button emailPickerButtonCancel;

  @NonNull
  public final Button emailPickerButtonSend;

  /**
   * Found by id among the root's descendants, so it is a separate LinearLayout from rootView.
   */
  @NonNull
  public final LinearLayout emailPickerCustomAddressContainer;

  @NonNull
  public final CheckBox emailPickerCustomCheckbox;

  @NonNull
  public final EditText emailPickerCustomEdittext;

  @NonNull
  public final CheckBox emailPickerDeliveryContact;

  @NonNull
  public final TextView emailPickerInstructions;

  /**
   * Arguments must arrive in the order bind passes them: three CheckBoxes and two Buttons share
   * types, so a swapped pair would still compile but wire the wrong widget to a field.
   */
  private ActivityEmailPickerBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox emailPickerBillingContact, @NonNull Button emailPickerButtonCancel,
      @NonNull Button emailPickerButtonSend,
      @NonNull LinearLayout emailPickerCustomAddressContainer,
      @NonNull CheckBox emailPickerCustomCheckbox, @NonNull EditText emailPickerCustomEdittext,
      @NonNull CheckBox emailPickerDeliveryContact, @NonNull TextView emailPickerInstructions) {
    this.rootView = rootView;
    this.emailPickerBillingContact = emailPickerBillingContact;
    this.emailPickerButtonCancel = emailPickerButtonCancel;
    this.emailPickerButtonSend = emailPickerButtonSend;
    this.emailPickerCustomAddressContainer = emailPickerCustomAddressContainer;
    this.emailPickerCustomCheckbox = emailPickerCustomCheckbox;
    this.emailPickerCustomEdittext = emailPickerCustomEdittext;
    this.emailPickerDeliveryContact = emailPickerDeliveryContact;
    this.emailPickerInstructions = emailPickerInstructions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmailPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false gives the root layout parameters based
    // on the parent and still returns the root itself for bind.
    View root = inflater.inflate(R.layout.activity_email_picker, parent, false);
    if (attachToParent) {
      // Adding the view here, rather than in the inflate call, is what lets bind receive the
      // layout root; this step needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmailPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.email_picker_billing_contact;
      CheckBox emailPickerBillingContact = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerBillingContact == null) {
        break missingId;
      }

      id = R.id.email_picker_button_cancel;
      Button emailPickerButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerButtonCancel == null) {
        break missingId;
      }

      id = R.id.email_picker_button_send;
      Button emailPickerButtonSend = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerButtonSend == null) {
        break missingId;
      }

      id = R.id.email_picker_custom_address_container;
      LinearLayout emailPickerCustomAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerCustomAddressContainer == null) {
        break missingId;
      }

      id = R.id.email_picker_custom_checkbox;
      CheckBox emailPickerCustomCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerCustomCheckbox == null) {
        break missingId;
      }

      id = R.id.email_picker_custom_edittext;
      EditText emailPickerCustomEdittext = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerCustomEdittext == null) {
        break missingId;
      }

      id = R.id.email_picker_delivery_contact;
      CheckBox emailPickerDeliveryContact = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerDeliveryContact == null) {
        // Lookups stop at the first null: if both the delivery checkbox and the instructions label
        // were missing, only email_picker_delivery_contact would be reported.
        break missingId;
      }

      id = R.id.email_picker_instructions;
      TextView emailPickerInstructions = ViewBindings.findChildViewById(rootView, id);
      if (emailPickerInstructions == null) {
        break missingId;
      }

      return new ActivityEmailPickerBinding((LinearLayout) rootView, emailPickerBillingContact,
          emailPickerButtonCancel, emailPickerButtonSend, emailPickerCustomAddressContainer,
          emailPickerCustomCheckbox, emailPickerCustomEdittext, emailPickerDeliveryContact,
          emailPickerInstructions);
    }
    // At this point id is the one assigned just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
