/*
 * Binds the R.layout.asset_details_list_item tree into one object holding its LinearLayout root, a
 * name label, a description label and an image view named for the current selection. Callers
 * either inflate a fresh row or call bind on a row they already have. bind fills the fields by
 * looking up ids in turn and builds the instance only when every child is present.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class AssetDetailsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assetListAssetDescription;

  @NonNull
  public final ImageView assetListItemCurrentlySelected;

  @NonNull
  public final TextView assetListItemName;

  private AssetDetailsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetListAssetDescription, @NonNull ImageView assetListItemCurrentlySelected,
      @NonNull TextView assetListItemName) {
    this.rootView = rootView;
    this.assetListAssetDescription = assetListAssetDescription;
    this.assetListItemCurrentlySelected = assetListItemCurrentlySelected;
    this.assetListItemName = assetListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetDetailsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetDetailsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root itself; when attachToParent is set it
    // is then added to parent, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.asset_details_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetDetailsListItemBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // The block is left early on the first null lookup, so id always holds the resource id that
    // failed when control reaches the throw.
    missingId: {
      id = R.id.asset_list_asset_description;
      TextView assetListAssetDescription = ViewBindings.findChildViewById(rootView, id);
      if (assetListAssetDescription == null) {
        break missingId;
      }

      id = R.id.asset_list_item_currently_selected;
      ImageView assetListItemCurrentlySelected = ViewBindings.findChildViewById(rootView, id);
      if (assetListItemCurrentlySelected == null) {
        break missingId;
      }

      id = R.id.asset_list_item_name;
      TextView assetListItemName = ViewBindings.findChildViewById(rootView, id);
      if (assetListItemName == null) {
        break missingId;
      }

      // Every field is non-null once construction succeeds, and the root must be a LinearLayout or
      // the cast throws ClassCastException.
      return new AssetDetailsListItemBinding((LinearLayout) rootView, assetListAssetDescription,
          assetListItemCurrentlySelected, assetListItemName);
    }
    // The resource name, not the bare integer, goes into the message, so a missing
    // asset_list_item_name is reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
