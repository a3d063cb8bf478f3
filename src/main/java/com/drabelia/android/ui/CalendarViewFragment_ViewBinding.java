/*
 * Connects CalendarViewFragment's weekView field to the R.id.weekView view when it is built,
 * failing if that view is missing or of another type, and nulls the field on unbind; a second
 * unbind throws IllegalStateException.
 */
package com.drabelia.android.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;
import com.drabelia.android.R;

public class CalendarViewFragment_ViewBinding implements Unbinder {
  private CalendarViewFragment target;

  public CalendarViewFragment_ViewBinding(CalendarViewFragment target, View source) {
    this.target = target;

    target.weekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'weekView'", WeekView.class);
  }

  @Override
  public void unbind() {
    CalendarViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weekView = null;
  }
}
