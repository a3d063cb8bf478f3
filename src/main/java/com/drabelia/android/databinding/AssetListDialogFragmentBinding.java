/*
 * Binds the R.layout.asset_list_dialog_fragment tree, a LinearLayout holding a search field, a
 * list view, an empty-state text view and an inner LinearLayout, into one object with a field for
 * each. inflate builds the tree and passes its root to bind, which finds the four children by id
 * in a fixed order. A complete set yields the binding; the first missing child ends the call with
 * a NullPointerException naming it.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class AssetListDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assetListDialogFragmentEmpty;

  @NonNull
  public final ListView assetListDialogFragmentListView;

  @NonNull
  public final EditText assetListSearchDialog;

  @NonNull
  public final LinearLayout linearLayout;

  private AssetListDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetListDialogFragmentEmpty,
      @NonNull ListView assetListDialogFragmentListView, @NonNull EditText assetListSearchDialog,
      @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.assetListDialogFragmentEmpty = assetListDialogFragmentEmpty;
    this.assetListDialogFragmentListView = assetListDialogFragmentListView;
    this.assetListSearchDialog = assetListSearchDialog;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetListDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetListDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the dialog's root rather than parent and bind
    // receives the right view.
    View root = inflater.inflate(R.layout.asset_list_dialog_fragment, parent, false);
    // A true flag with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetListDialogFragmentBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Each lookup writes id before running, so a break from this block leaves id set to the first
    // view not found.
    missingId: {
      id = R.id.asset_list_dialog_fragment_empty;
      TextView assetListDialogFragmentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (assetListDialogFragmentEmpty == null) {
        break missingId;
      }

      id = R.id.asset_list_dialog_fragment_list_view;
      ListView assetListDialogFragmentListView = ViewBindings.findChildViewById(rootView, id);
      if (assetListDialogFragmentListView == null) {
        break missingId;
      }

      id = R.id.asset_list_search_dialog;
      EditText assetListSearchDialog = ViewBindings.findChildViewById(rootView, id);
      if (assetListSearchDialog == null) {
        break missingId;
      }

      // The inner view's field is named linearLayout after its id, and it is checked like every
      // other child; without it the whole bind fails.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The outer root is cast to LinearLayout as well, so both it and the inner linearLayout
      // child must be of that type.
      return new AssetListDialogFragmentBinding((LinearLayout) rootView,
          assetListDialogFragmentEmpty, assetListDialogFragmentListView, assetListSearchDialog,
          linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
