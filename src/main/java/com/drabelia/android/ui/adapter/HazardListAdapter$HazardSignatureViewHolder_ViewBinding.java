/*
 * Finds the signer-name text view, the signature image view and the enclosing card in a signature
 * row, and stores them in the holder. Calling unbind nulls all three fields and drops the target.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class HazardListAdapter$HazardSignatureViewHolder_ViewBinding implements Unbinder {
  private HazardListAdapter.HazardSignatureViewHolder target;

  public HazardListAdapter$HazardSignatureViewHolder_ViewBinding(
      HazardListAdapter.HazardSignatureViewHolder target, View source) {
    this.target = target;

    target.signedByView = Utils.findRequiredViewAsType(source, R.id.hazard_signature_item_signed_by, "field 'signedByView'", TextView.class);
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.hazard_signature_item_image, "field 'signatureView'", ImageView.class);
    target.view = Utils.findRequiredViewAsType(source, R.id.hazard_signature_item, "field 'view'", CardView.class);
  }

  @Override
  public void unbind() {
    HazardListAdapter.HazardSignatureViewHolder target = this.target;
    // Because the target is nulled first, calling unbind again throws instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signedByView = null;
    target.signatureView = null;
    target.view = null;
  }
}
