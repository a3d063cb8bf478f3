/*
 * Connects SelectAssetDialogFragment to its inflated layout. The constructor looks up the search
 * field and list by id, assigns them to the fragment's fields, and routes clicks on the cancel
 * view to cancelClicked through a debouncing listener. unbind reverses this once, clearing those
 * fields and the click listener.
 */
package com.drabelia.android.ui.jobcreator;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SelectAssetDialogFragment_ViewBinding implements Unbinder {
  private SelectAssetDialogFragment target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View selectAssetCancelView;

  public SelectAssetDialogFragment_ViewBinding(final SelectAssetDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.asset_search_dialog, "field 'filterTextView'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.select_asset_list, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.select_asset_cancel, "method 'cancelClicked'");
    selectAssetCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectAssetDialogFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterTextView = null;
    target.list = null;

    selectAssetCancelView.setOnClickListener(null);
    selectAssetCancelView = null;
  }
}
