/*
 * Wraps the pricebook chooser dialog layout, giving typed access to its filter text field, list
 * view and barcode-scan image beneath a LinearLayout root. Either inflate overload loads the
 * layout and hands the root to bind, which can also be called directly on a view inflated
 * elsewhere. bind looks up the three children in order and builds the holder only if all of them
 * exist. Otherwise it throws, naming the first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class PricebookChooserDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pricebookFilterText;

  @NonNull
  public final ListView pricebookListView;

  @NonNull
  public final ImageView pricebookScanBarcode;

  private PricebookChooserDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText pricebookFilterText, @NonNull ListView pricebookListView,
      @NonNull ImageView pricebookScanBarcode) {
    this.rootView = rootView;
    this.pricebookFilterText = pricebookFilterText;
    this.pricebookListView = pricebookListView;
    this.pricebookScanBarcode = pricebookScanBarcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PricebookChooserDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PricebookChooserDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters to the inflater, and attaching happens below when
    // asked. If attachToParent is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pricebook_chooser_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricebookChooserDialogFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first missing
    // view. With both the list and the scan image absent, only the list view's id is reported.
    missingId: {
      id = R.id.pricebook_filter_text;
      EditText pricebookFilterText = ViewBindings.findChildViewById(rootView, id);
      if (pricebookFilterText == null) {
        break missingId;
      }

      id = R.id.pricebook_list_view;
      ListView pricebookListView = ViewBindings.findChildViewById(rootView, id);
      if (pricebookListView == null) {
        break missingId;
      }

      id = R.id.pricebook_scan_barcode;
      ImageView pricebookScanBarcode = ViewBindings.findChildViewById(rootView, id);
      if (pricebookScanBarcode == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a root of another type throws
      // ClassCastException here.
      return new PricebookChooserDialogFragmentBinding((LinearLayout) rootView, pricebookFilterText,
          pricebookListView, pricebookScanBarcode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
