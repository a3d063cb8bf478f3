/*
 * Binds the fragment's progress bar and text fields to the views with the given IDs, failing with
 * the field name in the message when a view is missing or has another type. unbind nulls both
 * fields and may run only once.
 */
package com.drabelia.android.util;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CreateThreadAsyncTaskDialogFragment_ViewBinding implements Unbinder {
  private CreateThreadAsyncTaskDialogFragment target;

  public CreateThreadAsyncTaskDialogFragment_ViewBinding(
      CreateThreadAsyncTaskDialogFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.fragment_progress_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.fragment_progress_text, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateThreadAsyncTaskDialogFragment target = this.target;
    // target is cleared before the fields, so a second unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.description = null;
  }
}
