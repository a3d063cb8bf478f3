/*
 * Copies the fragment's hazardSignatureId, hazardSignature and isNew fields into a Bundle on save
 * and back on restore, with each key prefixed by the helper using this class's name. Save calls
 * the parent injector first and restore calls it last. A null Bundle restores nothing.
 */
package com.drabelia.android.ui.osh;

import android.os.Bundle;

import com.drabelia.android.model.HazardSignature;

import icepick.Injector;

public class EditHazardSignatureFragment$$Icepick<T extends EditHazardSignatureFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.drabelia.android.ui.osh.EditHazardSignatureFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.hazardSignatureId = H.getString(state, "hazardSignatureId");
    target.hazardSignature = (HazardSignature) H.getParcelable(state, "hazardSignature");
    target.isNew = H.getBoolean(state, "isNew");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "hazardSignatureId", target.hazardSignatureId);
    H.putParcelable(state, "hazardSignature", target.hazardSignature);
    H.putBoolean(state, "isNew", target.isNew);
  }
}
