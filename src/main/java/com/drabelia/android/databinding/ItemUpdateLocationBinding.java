/*
 * Keeps typed references to the four text views of the item_update_location layout, under a
 * LinearLayout root: beaconId, beaconLat, beaconLng and beaconTime. Both inflate overloads hand
 * the new tree to bind. bind finds the children in that order and returns a complete holder or
 * throws naming the first id it could not find.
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

public final class ItemUpdateLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public fields are final and set once in the private constructor, so a holder always points
   * at the views found by bind.
   */
  @NonNull
  public final TextView beaconId;

  @NonNull
  public final TextView beaconLat;

  @NonNull
  public final TextView beaconLng;

  @NonNull
  public final TextView beaconTime;

  private ItemUpdateLocationBinding(@NonNull LinearLayout rootView, @NonNull TextView beaconId,
      @NonNull TextView beaconLat, @NonNull TextView beaconLng, @NonNull TextView beaconTime) {
    this.rootView = rootView;
    this.beaconId = beaconId;
    this.beaconLat = beaconLat;
    this.beaconLng = beaconLng;
    this.beaconTime = beaconTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the parent only gives layout parameters and
    // addView below attaches the root, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_update_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateLocationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // If beacon_lat is missing, the break comes with id at R.id.beacon_lat, so beacon_lng and
    // beacon_time are never searched.
    missingId: {
      id = R.id.beacon_id;
      TextView beaconId = ViewBindings.findChildViewById(rootView, id);
      if (beaconId == null) {
        break missingId;
      }

      id = R.id.beacon_lat;
      TextView beaconLat = ViewBindings.findChildViewById(rootView, id);
      if (beaconLat == null) {
        break missingId;
      }

      id = R.id.beacon_lng;
      TextView beaconLng = ViewBindings.findChildViewById(rootView, id);
      if (beaconLng == null) {
        break missingId;
      }

      id = R.id.beacon_time;
      TextView beaconTime = ViewBindings.findChildViewById(rootView, id);
      if (beaconTime == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the bound view is not a LinearLayout.
      return new ItemUpdateLocationBinding((LinearLayout) rootView, beaconId, beaconLat, beaconLng,
          beaconTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
