/*
 * Connects the view fields of EmailPickerDialogFragment to views in its inflated layout, and
 * clears them again. The constructor looks up each id under source and casts the view to the
 * field's type. findRequiredViewAsType fails if a view is missing or has the wrong type. The
 * constructor keeps the fragment as target so that unbind can later set every field back to null.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class EmailPickerDialogFragment_ViewBinding implements Unbinder {
  private EmailPickerDialogFragment target;

  public EmailPickerDialogFragment_ViewBinding(EmailPickerDialogFragment target, View source) {
    this.target = target;

    target.cbBillingContact = Utils.findRequiredViewAsType(source, R.id.email_picker_billing_contact, "field 'cbBillingContact'", CheckBox.class);
    target.cbDeliveryContact = Utils.findRequiredViewAsType(source, R.id.email_picker_delivery_contact, "field 'cbDeliveryContact'", CheckBox.class);
    target.cbCustomContact = Utils.findRequiredViewAsType(source, R.id.email_picker_custom_checkbox, "field 'cbCustomContact'", CheckBox.class);
    target.txtCustomContact = Utils.findRequiredViewAsType(source, R.id.email_picker_custom_edittext, "field 'txtCustomContact'", EditText.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.email_picker_button_send, "field 'btnSend'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.email_picker_button_cancel, "field 'btnCancel'", Button.class);
  }

  @Override
  public void unbind() {
    EmailPickerDialogFragment target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbBillingContact = null;
    target.cbDeliveryContact = null;
    target.cbCustomContact = null;
    target.txtCustomContact = null;
    target.btnSend = null;
    target.btnCancel = null;
  }
}
