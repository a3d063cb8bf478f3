package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

/**
 * Binds the list field to decline_select_reason_list. unbind clears it and throws if called a
 * second time.
 */
public class SelectReasonFragment_ViewBinding implements Unbinder {
  private SelectReasonFragment target;

  public SelectReasonFragment_ViewBinding(SelectReasonFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.decline_select_reason_list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    SelectReasonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
