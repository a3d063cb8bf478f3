/*
 * Saves the five selected year, month, day, hour and minute fields of a DateTimePicker into a
 * Bundle and reads them back, each key given the class-name prefix through the Helper. save writes
 * superclass state before these fields, and restore reads them before the superclass.
 */
package com.drabelia.android.ui.dialog;

import android.os.Bundle;

import icepick.Injector;

public class DateTimePicker$$Icepick<T extends DateTimePicker> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.drabelia.android.ui.dialog.DateTimePicker$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so neither these fields nor the superclass state are
    // restored.
    if (state == null) {
      return;
    }
    target.selectedHour = H.getInt(state, "selectedHour");
    target.selectedMinute = H.getInt(state, "selectedMinute");
    target.selectedDay = H.getInt(state, "selectedDay");
    target.selectedMonth = H.getInt(state, "selectedMonth");
    target.selectedYear = H.getInt(state, "selectedYear");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "selectedHour", target.selectedHour);
    H.putInt(state, "selectedMinute", target.selectedMinute);
    H.putInt(state, "selectedDay", target.selectedDay);
    H.putInt(state, "selectedMonth", target.selectedMonth);
    H.putInt(state, "selectedYear", target.selectedYear);
  }
}
