/*
 * Binds a JobNotesListAdapter.ViewHolder's text, date and delete fields to the views with matching
 * ids inside a list row, and clears them again on unbind; it keeps a reference to the holder only
 * until unbind.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class JobNotesListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private JobNotesListAdapter.ViewHolder target;

  public JobNotesListAdapter$ViewHolder_ViewBinding(JobNotesListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.job_notes_list_item_text, "field 'text'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.job_notes_list_item_date, "field 'date'", TextView.class);
    target.delete = Utils.findRequiredView(source, R.id.job_notes_list_item_delete, "field 'delete'");
  }

  @Override
  public void unbind() {
    JobNotesListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.date = null;
    target.delete = null;
  }
}
