/*
 * Gives typed access to the inflated hazard_field_readonly layout: its PercentRelativeLayout root
 * plus a label TextView and a value TextView. Both inflate overloads build the view tree and pass
 * it to bind, which looks up the two children by id and builds an instance only when both exist.
 * Otherwise it throws, naming the first missing id. The three view references are set once in the
 * private constructor and never change.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class HazardFieldReadonlyBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final TextView hazardFieldReadonlyLabel;

  @NonNull
  public final TextView hazardFieldReadonlyValue;

  private HazardFieldReadonlyBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull TextView hazardFieldReadonlyLabel, @NonNull TextView hazardFieldReadonlyValue) {
    this.rootView = rootView;
    this.hazardFieldReadonlyLabel = hazardFieldReadonlyLabel;
    this.hazardFieldReadonlyValue = hazardFieldReadonlyValue;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HazardFieldReadonlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HazardFieldReadonlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only shapes its layout params. The
    // addView call below attaches it when asked, so attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.hazard_field_readonly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HazardFieldReadonlyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is set before each lookup so that after a break it names the view not found. If the label
    // exists but the value does not, id is hazard_field_readonly_value.
    missingId: {
      id = R.id.hazard_field_readonly_label;
      TextView hazardFieldReadonlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (hazardFieldReadonlyLabel == null) {
        break missingId;
      }

      id = R.id.hazard_field_readonly_value;
      TextView hazardFieldReadonlyValue = ViewBindings.findChildViewById(rootView, id);
      if (hazardFieldReadonlyValue == null) {
        break missingId;
      }

      return new HazardFieldReadonlyBinding((PercentRelativeLayout) rootView,
          hazardFieldReadonlyLabel, hazardFieldReadonlyValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
