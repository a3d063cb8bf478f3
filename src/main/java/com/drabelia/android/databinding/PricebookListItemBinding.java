/*
 * Holds typed references to the code, name and price text views of one pricebook list row, under a
 * LinearLayout root. The inflate overloads load the row layout and delegate to bind, which
 * requires all three children. bind alone can wrap a row view that was inflated elsewhere.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class PricebookListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pricebookItemCode;

  @NonNull
  public final TextView pricebookItemName;

  @NonNull
  public final TextView pricebookItemPrice;

  private PricebookListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pricebookItemCode, @NonNull TextView pricebookItemName,
      @NonNull TextView pricebookItemPrice) {
    this.rootView = rootView;
    this.pricebookItemCode = pricebookItemCode;
    this.pricebookItemName = pricebookItemName;
    this.pricebookItemPrice = pricebookItemPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PricebookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PricebookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below instead of by the inflater. Passing true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pricebook_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricebookListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order code, name, price. The first null breaks out with id still set to
    // that view's id, so only the first missing view is reported.
    missingId: {
      id = R.id.pricebook_item_code;
      TextView pricebookItemCode = ViewBindings.findChildViewById(rootView, id);
      if (pricebookItemCode == null) {
        break missingId;
      }

      id = R.id.pricebook_item_name;
      TextView pricebookItemName = ViewBindings.findChildViewById(rootView, id);
      if (pricebookItemName == null) {
        break missingId;
      }

      id = R.id.pricebook_item_price;
      TextView pricebookItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (pricebookItemPrice == null) {
        break missingId;
      }

      return new PricebookListItemBinding((LinearLayout) rootView, pricebookItemCode,
          pricebookItemName, pricebookItemPrice);
    }
    // getResourceName turns the numeric id into its resource name for a readable message. The
    // exception is unchecked, so callers need no handler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
