/*
 * Binds the radio button of a SearchablePickListItemsAdapter row holder from an inflated row and
 * clears it on unbind; unbinding twice throws IllegalStateException because target is nulled on
 * the first call.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SearchablePickListItemsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchablePickListItemsAdapter.ViewHolder target;

  public SearchablePickListItemsAdapter$ViewHolder_ViewBinding(
      SearchablePickListItemsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks this radio button id.
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_list_item_radiobutton, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    SearchablePickListItemsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
  }
}
