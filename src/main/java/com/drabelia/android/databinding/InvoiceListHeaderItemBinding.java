/*
 * Binds the invoice_list_header_item layout, a LinearLayout root holding an ImageButton and a
 * TextView. inflate creates the tree and passes it to bind. bind finds the button and then the
 * text by id, and throws with the resource name of the first missing id. Only when both are found
 * is the instance returned, its references fixed in the private constructor.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class InvoiceListHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton invoiceListHeaderButton;

  @NonNull
  public final TextView invoiceListHeaderText;

  private InvoiceListHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton invoiceListHeaderButton, @NonNull TextView invoiceListHeaderText) {
    this.rootView = rootView;
    this.invoiceListHeaderButton = invoiceListHeaderButton;
    this.invoiceListHeaderText = invoiceListHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceListHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvoiceListHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends the root its layout params, but false stops the inflater from attaching it.
    // Attachment happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.invoice_list_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceListHeaderItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id tracks the current lookup so that after a break it names the missing view. If only the
    // text is absent, the message names invoice_list_header_text.
    missingId: {
      id = R.id.invoice_list_header_button;
      ImageButton invoiceListHeaderButton = ViewBindings.findChildViewById(rootView, id);
      if (invoiceListHeaderButton == null) {
        break missingId;
      }

      id = R.id.invoice_list_header_text;
      TextView invoiceListHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceListHeaderText == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout.
      return new InvoiceListHeaderItemBinding((LinearLayout) rootView, invoiceListHeaderButton,
          invoiceListHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
