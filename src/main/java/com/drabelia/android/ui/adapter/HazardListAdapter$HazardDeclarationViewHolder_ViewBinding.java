/*
 * Finds the declaration text view and the add-signature button in a declaration row and stores
 * them in the holder's fields. Calling unbind nulls both fields and drops the held target.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class HazardListAdapter$HazardDeclarationViewHolder_ViewBinding implements Unbinder {
  private HazardListAdapter.HazardDeclarationViewHolder target;

  public HazardListAdapter$HazardDeclarationViewHolder_ViewBinding(
      HazardListAdapter.HazardDeclarationViewHolder target, View source) {
    this.target = target;

    target.declarationText = Utils.findRequiredViewAsType(source, R.id.hazard_declaration_text, "field 'declarationText'", TextView.class);
    target.addNewSignatureButton = Utils.findRequiredViewAsType(source, R.id.hazard_add_signature_button, "field 'addNewSignatureButton'", Button.class);
  }

  @Override
  public void unbind() {
    HazardListAdapter.HazardDeclarationViewHolder target = this.target;
    // The target is cleared before the fields are, so a second unbind call finds null and throws;
    // each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.declarationText = null;
    target.addNewSignatureButton = null;
  }
}
