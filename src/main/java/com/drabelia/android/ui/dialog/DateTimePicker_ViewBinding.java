/*
 * Binds the two spinners and the Done button of DateTimePicker from the inflated view when
 * constructed, with findRequiredViewAsType failing if an id is absent or has the wrong type.
 * unbind clears the three fields again.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class DateTimePicker_ViewBinding implements Unbinder {
  private DateTimePicker target;

  public DateTimePicker_ViewBinding(DateTimePicker target, View source) {
    this.target = target;

    target.dateSpinner = Utils.findRequiredViewAsType(source, R.id.date_time_picker_spinner_date, "field 'dateSpinner'", Spinner.class);
    target.timeSpinner = Utils.findRequiredViewAsType(source, R.id.date_time_picker_spinner_time, "field 'timeSpinner'", Spinner.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.date_time_picker_done_button, "field 'doneButton'", Button.class);
  }

  @Override
  public void unbind() {
    DateTimePicker target = this.target;
    // unbind works only once; the target is nulled here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateSpinner = null;
    target.timeSpinner = null;
    target.doneButton = null;
  }
}
