/*
 * Binds the R.layout.asset_item_layout tree into one object holding its LinearLayout root and its
 * two text views, one for the name and one for the description. inflate builds the tree and hands
 * it to bind. bind checks both children by id and either returns a binding whose fields are all
 * set or throws naming the absent one.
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

public final class AssetItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assetItemAssetDescription;

  @NonNull
  public final TextView assetItemAssetName;

  private AssetItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetItemAssetDescription, @NonNull TextView assetItemAssetName) {
    this.rootView = rootView;
    this.assetItemAssetDescription = assetItemAssetDescription;
    this.assetItemAssetName = assetItemAssetName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached because false is passed, and it is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.asset_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetItemLayoutBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Description is looked up before name, so a layout missing both reports the description id.
    missingId: {
      id = R.id.asset_item_asset_description;
      TextView assetItemAssetDescription = ViewBindings.findChildViewById(rootView, id);
      if (assetItemAssetDescription == null) {
        break missingId;
      }

      id = R.id.asset_item_asset_name;
      TextView assetItemAssetName = ViewBindings.findChildViewById(rootView, id);
      if (assetItemAssetName == null) {
        break missingId;
      }

      // The cast makes a LinearLayout root a precondition; any other root type fails here with
      // ClassCastException.
      return new AssetItemLayoutBinding((LinearLayout) rootView, assetItemAssetDescription,
          assetItemAssetName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
