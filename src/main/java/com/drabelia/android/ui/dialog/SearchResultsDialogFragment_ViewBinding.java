/*
 * Connects the list field of SearchResultsDialogFragment to the ListView with id
 * job_search_result_list, and unbind clears it again. unbind works only once; a second call throws
 * IllegalStateException.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SearchResultsDialogFragment_ViewBinding implements Unbinder {
  private SearchResultsDialogFragment target;

  public SearchResultsDialogFragment_ViewBinding(SearchResultsDialogFragment target,
      View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.job_search_result_list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    SearchResultsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
