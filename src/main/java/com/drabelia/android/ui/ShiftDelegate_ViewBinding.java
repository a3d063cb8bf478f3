/*
 * Connects a ShiftDelegate to its layout. The constructor looks up every bound view under source,
 * casts those stored in typed fields, assigns them to the delegate, and routes taps on the two
 * shift buttons to its click handlers. unbind reverses all of this, nulling the fields and
 * detaching both listeners.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class ShiftDelegate_ViewBinding implements Unbinder {
  private ShiftDelegate target;

  /**
   * Kept only so unbind can remove the on button's click listener.
   */
  private View view7f0a026a;

  /**
   * Kept only so unbind can remove the off button's click listener.
   */
  private View view7f0a0267;

  public ShiftDelegate_ViewBinding(final ShiftDelegate target, View source) {
    this.target = target;

    View view;
    // If the id is missing under source, findRequiredView throws, and the quoted field and method
    // names appear in the message.
    view = Utils.findRequiredView(source, R.id.job_list_shift_on_button, "field 'shiftOnButton' and method 'onShiftOnButtonClicked'");
    target.shiftOnButton = Utils.castView(view, R.id.job_list_shift_on_button, "field 'shiftOnButton'", TextView.class);
    view7f0a026a = view;
    // DebouncingOnClickListener ignores further clicks posted before the next frame, so a quick
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShiftOnButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.job_list_shift_off_button, "field 'shiftOffButton' and method 'onShiftOffButtonClicked'");
    target.shiftOffButton = Utils.castView(view, R.id.job_list_shift_off_button, "field 'shiftOffButton'", TextView.class);
    view7f0a0267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShiftOffButtonClicked(p0);
      }
    });
    target.shiftStatusText = Utils.findRequiredViewAsType(source, R.id.job_list_shift_status_text, "field 'shiftStatusText'", TextView.class);
    target.shiftContainer = Utils.findRequiredView(source, R.id.job_list_shift_container, "field 'shiftContainer'");
    target.shiftOnContainer = Utils.findRequiredView(source, R.id.job_list_shift_on_container, "field 'shiftOnContainer'");
    target.shiftOffContainer = Utils.findRequiredView(source, R.id.job_list_shift_off_container, "field 'shiftOffContainer'");
    target.shiftOffSpinner = Utils.findRequiredViewAsType(source, R.id.job_list_shift_off_spinner, "field 'shiftOffSpinner'", Spinner.class);
    target.shiftStatusIcon = Utils.findRequiredViewAsType(source, R.id.job_list_shift_status_icon, "field 'shiftStatusIcon'", ImageView.class);
    target.shiftToggleButton = Utils.findRequiredView(source, R.id.job_list_shift_toggle_button, "field 'shiftToggleButton'");
    target.shiftStatusContainer = Utils.findRequiredView(source, R.id.job_list_shift_status_container, "field 'shiftStatusContainer'");
  }

  @Override
  public void unbind() {
    ShiftDelegate target = this.target;
    // The first call nulls target, so a second unbind throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shiftOnButton = null;
    target.shiftOffButton = null;
    target.shiftStatusText = null;
    target.shiftContainer = null;
    target.shiftOnContainer = null;
    target.shiftOffContainer = null;
    target.shiftOffSpinner = null;
    target.shiftStatusIcon = null;
    target.shiftToggleButton = null;
    target.shiftStatusContainer = null;

    // Detaching the listeners stops the released delegate from receiving further button clicks.
    view7f0a026a.setOnClickListener(null);
    view7f0a026a = null;
    view7f0a0267.setOnClickListener(null);
    view7f0a0267 = null;
  }
}
