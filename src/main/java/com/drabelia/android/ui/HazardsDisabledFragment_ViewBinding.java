/*
 * Wires a HazardsDisabledFragment to its inflated layout. The constructor looks up the status text
 * and the report-incident button by id, and sends debounced clicks on the button to
 * onReportIncidentClicked. It keeps the button so unbind can detach that listener; unbind also
 * clears both fields and can run only once.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class HazardsDisabledFragment_ViewBinding implements Unbinder {
  private HazardsDisabledFragment target;

  /**
   * Report-incident button view, kept only so unbind can remove the click listener set on it.
   */
  private View view7f090046;

  public HazardsDisabledFragment_ViewBinding(final HazardsDisabledFragment target, View source) {
    this.target = target;

    View view;
    target.hazardStatus = Utils.findRequiredViewAsType(source, R.id.hs_status, "field 'hazardStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hs_button_report_incident, "field 'reportIncidentButton' and method 'onReportIncidentClicked'");
    target.reportIncidentButton = Utils.castView(view, R.id.hs_button_report_incident, "field 'reportIncidentButton'", Button.class);
    view7f090046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportIncidentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HazardsDisabledFragment target = this.target;
    // Clearing target before the fields makes any repeated unbind call stop here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hazardStatus = null;
    target.reportIncidentButton = null;

    view7f090046.setOnClickListener(null);
    view7f090046 = null;
  }
}
