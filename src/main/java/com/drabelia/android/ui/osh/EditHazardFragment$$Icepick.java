/*
 * Saves `EditHazardFragment`'s `hazardId`, `hazard` and `isNew` into a `Bundle` and restores them,
 * using keys scoped by the helper's class-name prefix. The superclass state is saved first and
 * restored last.
 */
package com.drabelia.android.ui.osh;

import android.os.Bundle;

import com.drabelia.android.model.Hazard;

import icepick.Injector;

public class EditHazardFragment$$Icepick<T extends EditHazardFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.drabelia.android.ui.osh.EditHazardFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a first creation, so the fields keep their defaults.
    if (state == null) {
      return;
    }
    target.hazardId = H.getString(state, "hazardId");
    target.hazard = H.getParcelable(state, "hazard");
    target.isNew = H.getBoolean(state, "isNew");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "hazardId", target.hazardId);
    H.putParcelable(state, "hazard", target.hazard);
    H.putBoolean(state, "isNew", target.isNew);
  }
}
