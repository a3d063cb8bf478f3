/*
 * Binds the checkbox of a MultiPickItemAdapter row holder from an inflated row and clears that
 * reference on unbind; a second unbind throws IllegalStateException because the first one nulls
 * target.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class MultiPickItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MultiPickItemAdapter.ViewHolder target;

  public MultiPickItemAdapter$ViewHolder_ViewBinding(MultiPickItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks this checkbox id, so
    // checkable_list_item must carry it.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkable_list_item_checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    MultiPickItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
  }
}
