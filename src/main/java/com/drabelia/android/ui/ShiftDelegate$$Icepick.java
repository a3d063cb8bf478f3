/*
 * Copies the two @State fields of a ShiftDelegate, the custom shift-off time and the
 * panel-expanded flag, into a Bundle and back. Each key is prefixed by the string given to the
 * helper H.
 */
package com.drabelia.android.ui;

import android.os.Bundle;

import icepick.Injector;

import java.util.Date;

public class ShiftDelegate$$Icepick<T extends ShiftDelegate> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.drabelia.android.ui.ShiftDelegate$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so both fields keep their initial values.
    if (state == null) {
      return;
    }
    target.shiftOffCustomTime = (Date) H.getSerializable(state, "shiftOffCustomTime");
    target.shiftStatusIsExpanded = (boolean) H.getBoolean(state, "shiftStatusIsExpanded");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "shiftOffCustomTime", target.shiftOffCustomTime);
    H.putBoolean(state, "shiftStatusIsExpanded", target.shiftStatusIsExpanded);
  }
}
