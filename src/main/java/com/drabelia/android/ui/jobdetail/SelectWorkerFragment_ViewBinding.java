/*
 * Looks up SelectWorkerFragment's list and tagInfo views by id in the constructor, failing if
 * either is missing from the layout, and clears both fields in unbind.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SelectWorkerFragment_ViewBinding implements Unbinder {
  private SelectWorkerFragment target;

  @UiThread
  public SelectWorkerFragment_ViewBinding(SelectWorkerFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.reassign_select_worker_list, "field 'list'", ListView.class);
    target.tagInfo = Utils.findRequiredViewAsType(source, R.id.reassign_tag_info, "field 'tagInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectWorkerFragment target = this.target;
    // The cleared target marks a spent binding, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.tagInfo = null;
  }
}
