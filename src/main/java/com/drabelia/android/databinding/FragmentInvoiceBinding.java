/*
 * Gives typed access to the thirteen views of the fragment_invoice layout under a LinearLayout
 * root. Among them are a floating add button, a tax-rate edit button, a card container, the items
 * list, and paired header and value texts for subtotal, tax and total. inflate hands the tree to
 * bind, which resolves each view by ID in field order and fails with a NullPointerException naming
 * the first one missing. A constructed instance therefore holds only non-null views, and its final
 * references never change.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.R;

public final class FragmentInvoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The generic lookup in bind casts without checking, so if the view at this ID is not a
   * FloatingActionButton, bind throws ClassCastException when assigning it.
   */
  @NonNull
  public final FloatingActionButton invoiceAddButton;

  @NonNull
  public final ImageButton invoiceButtonEditTaxRate;

  @NonNull
  public final CardView invoiceContainer;

  @NonNull
  public final ListView invoiceItemsList;

  @NonNull
  public final TextView invoiceStatus;

  @NonNull
  public final TextView invoiceSubtotalHeader;

  @NonNull
  public final TextView invoiceSubtotalValue;

  @NonNull
  public final TextView invoiceTaxHeader;

  @NonNull
  public final TextView invoiceTaxValue;

  @NonNull
  public final TextView invoiceTotalAdjustedWarning;

  @NonNull
  public final TextView invoiceTotalHeader;

  @NonNull
  public final TextView invoiceTotalValue;

  @NonNull
  public final LinearLayout invoiceTotalsContainer;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private FragmentInvoiceBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton invoiceAddButton,
      @NonNull ImageButton invoiceButtonEditTaxRate, @NonNull CardView invoiceContainer,
      @NonNull ListView invoiceItemsList, @NonNull TextView invoiceStatus,
      @NonNull TextView invoiceSubtotalHeader, @NonNull TextView invoiceSubtotalValue,
      @NonNull TextView invoiceTaxHeader, @NonNull TextView invoiceTaxValue,
      @NonNull TextView invoiceTotalAdjustedWarning, @NonNull TextView invoiceTotalHeader,
      @NonNull TextView invoiceTotalValue, @NonNull LinearLayout invoiceTotalsContainer) {
    this.rootView = rootView;
    this.invoiceAddButton = invoiceAddButton;
    this.invoiceButtonEditTaxRate = invoiceButtonEditTaxRate;
    this.invoiceContainer = invoiceContainer;
    this.invoiceItemsList = invoiceItemsList;
    this.invoiceStatus = invoiceStatus;
    this.invoiceSubtotalHeader = invoiceSubtotalHeader;
    this.invoiceSubtotalValue = invoiceSubtotalValue;
    this.invoiceTaxHeader = invoiceTaxHeader;
    this.invoiceTaxValue = invoiceTaxValue;
    this.invoiceTotalAdjustedWarning = invoiceTotalAdjustedWarning;
    this.invoiceTotalHeader = invoiceTotalHeader;
    this.invoiceTotalValue = invoiceTotalValue;
    this.invoiceTotalsContainer = invoiceTotalsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: the caller is responsible for adding getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so that inflating and attaching stay separate steps; the parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_invoice, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvoiceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each break leaves this block early and skips the constructor call; id then holds the ID
    // being searched when the lookup failed. For instance, a layout without invoice_tax_value
    // stops there after eight lookups succeed, and the four after it are never tried.
    missingId: {
      id = R.id.invoice_add_button;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches.
      FloatingActionButton invoiceAddButton = ViewBindings.findChildViewById(rootView, id);
      if (invoiceAddButton == null) {
        break missingId;
      }

      id = R.id.invoice_button_edit_tax_rate;
      ImageButton invoiceButtonEditTaxRate = ViewBindings.findChildViewById(rootView, id);
      if (invoiceButtonEditTaxRate == null) {
        break missingId;
      }

      id = R.id.invoice_container;
      CardView invoiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceContainer == null) {
        break missingId;
      }

      id = R.id.invoice_items_list;
      ListView invoiceItemsList = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemsList == null) {
        break missingId;
      }

      id = R.id.invoice_status;
      TextView invoiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (invoiceStatus == null) {
        break missingId;
      }

      id = R.id.invoice_subtotal_header;
      TextView invoiceSubtotalHeader = ViewBindings.findChildViewById(rootView, id);
      if (invoiceSubtotalHeader == null) {
        break missingId;
      }

      id = R.id.invoice_subtotal_value;
      TextView invoiceSubtotalValue = ViewBindings.findChildViewById(rootView, id);
      if (invoiceSubtotalValue == null) {
        break missingId;
      }

      id = R.id.invoice_tax_header;
      TextView invoiceTaxHeader = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTaxHeader == null) {
        break missingId;
      }

      id = R.id.invoice_tax_value;
      TextView invoiceTaxValue = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTaxValue == null) {
        break missingId;
      }

      id = R.id.invoice_total_adjusted_warning;
      TextView invoiceTotalAdjustedWarning = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalAdjustedWarning == null) {
        break missingId;
      }

      id = R.id.invoice_total_header;
      TextView invoiceTotalHeader = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalHeader == null) {
        break missingId;
      }

      id = R.id.invoice_total_value;
      TextView invoiceTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalValue == null) {
        break missingId;
      }

      id = R.id.invoice_totals_container;
      LinearLayout invoiceTotalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceTotalsContainer == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentInvoiceBinding((LinearLayout) rootView, invoiceAddButton,
          invoiceButtonEditTaxRate, invoiceContainer, invoiceItemsList, invoiceStatus,
          invoiceSubtotalHeader, invoiceSubtotalValue, invoiceTaxHeader, invoiceTaxValue,
          invoiceTotalAdjustedWarning, invoiceTotalHeader, invoiceTotalValue, invoiceTotalsContainer);
    }
    // The resource name makes the message readable where the bare integer ID would not be.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
