/*
 * Binds the invoice fragment's list, totals and controls from its view tree, and routes taps on
 * the add button to the fragment's showNewLineItemDialog. The constructor assigns every field and
 * installs the one click listener. unbind nulls the fields and detaches that listener, and may run
 * only once.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.R;

public class JobInvoiceFragment_ViewBinding implements Unbinder {
  private JobInvoiceFragment target;

  /**
   * Holds the add button apart from the fragment, so unbind can still detach its listener after
   * target's fields are nulled.
   */
  private View view7f0a01ff;

  public JobInvoiceFragment_ViewBinding(final JobInvoiceFragment target, View source) {
    this.target = target;

    target.invoiceList = Utils.findRequiredViewAsType(source, R.id.invoice_items_list, "field 'invoiceList'", ListView.class);
    target.subtotal = Utils.findRequiredViewAsType(source, R.id.invoice_subtotal_value, "field 'subtotal'", TextView.class);
    target.tax = Utils.findRequiredViewAsType(source, R.id.invoice_tax_value, "field 'tax'", TextView.class);
    target.taxRate = Utils.findRequiredViewAsType(source, R.id.invoice_tax_header, "field 'taxRate'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.invoice_total_value, "field 'total'", TextView.class);
    target.totalHeader = Utils.findRequiredViewAsType(source, R.id.invoice_total_header, "field 'totalHeader'", TextView.class);
    target.totalAdjustedWarning = Utils.findRequiredViewAsType(source, R.id.invoice_total_adjusted_warning, "field 'totalAdjustedWarning'", TextView.class);
    target.invoiceTotalsContainer = Utils.findRequiredViewAsType(source, R.id.invoice_totals_container, "field 'invoiceTotalsContainer'", ViewGroup.class);
    target.editTaxRate = Utils.findRequiredViewAsType(source, R.id.invoice_button_edit_tax_rate, "field 'editTaxRate'", ImageButton.class);
    // Found first as a plain View, so the same reference can take the click listener and, once
    // castView checks it is a FloatingActionButton, fill the field. The description names both the
    // field and the method for the error message.
    View view = Utils.findRequiredView(source, R.id.invoice_add_button, "field 'invoiceAddButton' and method 'showNewLineItemDialog'");
    target.invoiceAddButton = Utils.castView(view, R.id.invoice_add_button, "field 'invoiceAddButton'", FloatingActionButton.class);
    view7f0a01ff = view;
    // ButterKnife's debouncing listener ignores further taps until the main thread next runs its
    // queue, which keeps a fast double tap from opening two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNewLineItemDialog();
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.invoice_container, "field 'container'", ViewGroup.class);
    target.invoiceStatus = Utils.findRequiredViewAsType(source, R.id.invoice_status, "field 'invoiceStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    JobInvoiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invoiceList = null;
    target.subtotal = null;
    target.tax = null;
    target.taxRate = null;
    target.total = null;
    target.totalHeader = null;
    target.totalAdjustedWarning = null;
    target.invoiceTotalsContainer = null;
    target.editTaxRate = null;
    target.invoiceAddButton = null;
    target.container = null;
    target.invoiceStatus = null;

    // Detaching the listener stops the button from keeping the anonymous listener, and through it
    // the fragment, alive.
    view7f0a01ff.setOnClickListener(null);
    view7f0a01ff = null;
  }
}
