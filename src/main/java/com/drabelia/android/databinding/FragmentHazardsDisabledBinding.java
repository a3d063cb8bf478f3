/*
 * Binds the fragment_hazards_disabled layout, whose root is a LinearLayout, to just two typed
 * children: a report button and a status text. inflate builds the tree, and bind looks up both
 * children, throwing a NullPointerException that names the first one absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentHazardsDisabledBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button hsButtonReportIncident;

  @NonNull
  public final TextView hsStatus;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private FragmentHazardsDisabledBinding(@NonNull LinearLayout rootView,
      @NonNull Button hsButtonReportIncident, @NonNull TextView hsStatus) {
    this.rootView = rootView;
    this.hsButtonReportIncident = hsButtonReportIncident;
    this.hsStatus = hsStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHazardsDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHazardsDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call; when requested, the root is added with addView
    // instead, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_hazards_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHazardsDisabledBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this block past the return, so the throw below runs with id
    // still set to the missing view's ID; if hs_button_report_incident is missing, hs_status is
    // never looked up.
    missingId: {
      id = R.id.hs_button_report_incident;
      Button hsButtonReportIncident = ViewBindings.findChildViewById(rootView, id);
      if (hsButtonReportIncident == null) {
        break missingId;
      }

      id = R.id.hs_status;
      TextView hsStatus = ViewBindings.findChildViewById(rootView, id);
      if (hsStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new FragmentHazardsDisabledBinding((LinearLayout) rootView, hsButtonReportIncident,
          hsStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
