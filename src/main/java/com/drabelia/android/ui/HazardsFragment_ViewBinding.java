/*
 * Binds a HazardsFragment to its layout by id. The constructor fills each view field through
 * findRequiredView, which fails when a view is missing or of the wrong type. It also sends
 * debounced clicks on the add and report-incident buttons to showHazardTypeDialog and
 * onReportIncidentClicked. unbind nulls the same fields and detaches both listeners, and a second
 * call throws because target is already cleared.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class HazardsFragment_ViewBinding implements Unbinder {
  private HazardsFragment target;

  /**
   * Add button view, held only so unbind can clear its click listener.
   */
  private View view7f090047;

  /**
   * Report-incident button view, kept for the same reason.
   */
  private View view7f090046;

  public HazardsFragment_ViewBinding(final HazardsFragment target, View source) {
    this.target = target;

    View view;
    target.hazardsList = Utils.findRequiredViewAsType(source, R.id.hs_items_list, "field 'hazardsList'", ListView.class);
    // One lookup serves both the field and the click listener, so the view is fetched once and
    // then cast to Button.
    view = Utils.findRequiredView(source, R.id.hs_add_button, "field 'addHazardButton' and method 'showHazardTypeDialog'");
    target.addHazardButton = Utils.castView(view, R.id.hs_add_button, "field 'addHazardButton'", Button.class);
    view7f090047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHazardTypeDialog();
      }
    });
    target.hazardsAck = Utils.findRequiredViewAsType(source, R.id.hs_ack, "field 'hazardsAck'", AppCompatCheckBox.class);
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
    target.layout = Utils.findRequiredView(source, R.id.hs_layout, "field 'layout'");
    target.sigControls = Utils.findRequiredViewAsType(source, R.id.hs_sig_controls, "field 'sigControls'", LinearLayout.class);
    target.ackControls = Utils.findRequiredViewAsType(source, R.id.hs_hazards, "field 'ackControls'", LinearLayout.class);
    target.needsAck = Utils.findRequiredViewAsType(source, R.id.hs_needs_ack, "field 'needsAck'", LinearLayout.class);
    target.needsAckMessage = Utils.findRequiredViewAsType(source, R.id.hs_needs_ack_message, "field 'needsAckMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    HazardsFragment target = this.target;
    // Clearing target first makes any repeated unbind call stop here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hazardsList = null;
    target.addHazardButton = null;
    target.hazardsAck = null;
    target.hazardStatus = null;
    target.reportIncidentButton = null;
    target.layout = null;
    target.sigControls = null;
    target.ackControls = null;
    target.needsAck = null;
    target.needsAckMessage = null;

    // Removing the listeners drops the buttons' references to anonymous listeners that capture the
    // fragment.
    view7f090047.setOnClickListener(null);
    view7f090047 = null;
    view7f090046.setOnClickListener(null);
    view7f090046 = null;
  }
}
