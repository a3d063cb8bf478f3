/*
 * Wires the editor dialog's list, Done button and status text to views in its layout by id,
 * failing with the named field if a view is absent or has the wrong type. unbind clears the fields
 * so the fragment stops referencing the views, and a second call throws because the target is
 * already cleared.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class DateTimeDurationEditorDialogFragment_ViewBinding implements Unbinder {
  private DateTimeDurationEditorDialogFragment target;

  public DateTimeDurationEditorDialogFragment_ViewBinding(
      DateTimeDurationEditorDialogFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.dtp_list, "field 'list'", ListView.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.dtp_button_done, "field 'doneButton'", Button.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.dtp_status, "field 'status'", TextView.class);
  }

  @Override
  public void unbind() {
    DateTimeDurationEditorDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.doneButton = null;
    target.status = null;
  }
}
