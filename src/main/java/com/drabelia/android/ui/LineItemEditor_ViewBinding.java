/*
 * Connects LineItemEditor's @BindView fields to views in an inflated layout. The constructor looks
 * up each id under source and assigns the view to the matching field, and unbind sets every field
 * back to null. ButterKnife.bind(this, v) in onCreateView reaches this constructor.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class LineItemEditor_ViewBinding implements Unbinder {
  private LineItemEditor target;

  /**
   * findRequiredViewAsType throws an exception naming the field when an id is missing or its view
   * has another type. A layout that drops one of these ids therefore fails at bind time, not at
   * first use.
   */
  public LineItemEditor_ViewBinding(LineItemEditor target, View source) {
    this.target = target;

    target.unknown_permission = Utils.findRequiredViewAsType(source, R.id.line_item_unknown_permission, "field 'unknown_permission'", TextView.class);
    target.actualQuantityLabel = Utils.findRequiredViewAsType(source, R.id.line_item_actual_quantity_label, "field 'actualQuantityLabel'", TextView.class);
    target.actualQuantityContainer = Utils.findRequiredViewAsType(source, R.id.line_item_actual_quantity_container, "field 'actualQuantityContainer'", ViewGroup.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.line_item_code, "field 'code'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.line_item_description, "field 'description'", EditText.class);
    target.requestedQuantity = Utils.findRequiredViewAsType(source, R.id.line_item_requested_quantity, "field 'requestedQuantity'", EditText.class);
    target.actualQuantity = Utils.findRequiredViewAsType(source, R.id.line_item_actual_quantity, "field 'actualQuantity'", EditText.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.line_item_price, "field 'price'", EditText.class);
    target.codeRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_code, "field 'codeRO'", TextView.class);
    target.descriptionRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_description, "field 'descriptionRO'", TextView.class);
    target.requestedQuantityRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_requested_quantity, "field 'requestedQuantityRO'", TextView.class);
    target.actualQuantityRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_actual_quantity, "field 'actualQuantityRO'", TextView.class);
    target.priceRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_price, "field 'priceRO'", TextView.class);
    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.line_item_editor_accept_button, "field 'acceptButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.line_item_editor_cancel_button, "field 'cancelButton'", Button.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.line_item_notes, "field 'notes'", EditText.class);
    target.notesRO = Utils.findRequiredViewAsType(source, R.id.line_item_ro_notes, "field 'notesRO'", TextView.class);
  }

  @Override
  public void unbind() {
    LineItemEditor target = this.target;
    // target is cleared before the fields, so a second call to unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views, so they can be released
    // together with the view hierarchy.
    target.unknown_permission = null;
    target.actualQuantityLabel = null;
    target.actualQuantityContainer = null;
    target.code = null;
    target.description = null;
    target.requestedQuantity = null;
    target.actualQuantity = null;
    target.price = null;
    target.codeRO = null;
    target.descriptionRO = null;
    target.requestedQuantityRO = null;
    target.actualQuantityRO = null;
    target.priceRO = null;
    target.acceptButton = null;
    target.cancelButton = null;
    target.notes = null;
    target.notesRO = null;
  }
}
