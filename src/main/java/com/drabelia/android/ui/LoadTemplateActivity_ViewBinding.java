/*
 * Binds LoadTemplateActivity's one @BindView field, the confirmation text, and sets it back to
 * null on unbind.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class LoadTemplateActivity_ViewBinding implements Unbinder {
  private LoadTemplateActivity target;

  public LoadTemplateActivity_ViewBinding(LoadTemplateActivity target) {
    // An activity supplies no root view, so the window's decor view is searched for the id.
    this(target, target.getWindow().getDecorView());
  }

  public LoadTemplateActivity_ViewBinding(LoadTemplateActivity target, View source) {
    this.target = target;

    target.downloadTemplateText = Utils.findRequiredViewAsType(source, R.id.download_template_query, "field 'downloadTemplateText'", TextView.class);
  }

  @Override
  public void unbind() {
    LoadTemplateActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadTemplateText = null;
  }
}
