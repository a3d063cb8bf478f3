/*
 * Binds a hazard row's title text view and field container to the holder by resource id. Calling
 * unbind nulls both fields and drops the target.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class HazardListAdapter$HazardViewHolder_ViewBinding implements Unbinder {
  private HazardListAdapter.HazardViewHolder target;

  public HazardListAdapter$HazardViewHolder_ViewBinding(HazardListAdapter.HazardViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.hazard_item_title, "field 'title'", TextView.class);
    target.fieldContainer = Utils.findRequiredViewAsType(source, R.id.hazard_item_container, "field 'fieldContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HazardListAdapter.HazardViewHolder target = this.target;
    // A repeated unbind throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.fieldContainer = null;
  }
}
