/*
 * Binds the six annotated fields of PermissionsActivity to views found by id, and clears them
 * again on unbind. The constructor assigns each field from source. unbind nulls the fields once
 * and throws if it is called a second time.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class PermissionsActivity_ViewBinding implements Unbinder {
  private PermissionsActivity target;

  public PermissionsActivity_ViewBinding(PermissionsActivity target) {
    // Searches the whole window by using its decor view as the source.
    this(target, target.getWindow().getDecorView());
  }

  public PermissionsActivity_ViewBinding(PermissionsActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a TextView; the quoted field name is used in that
    // error.
    target.statusLocation = Utils.findRequiredViewAsType(source, R.id.permissions_status_location, "field 'statusLocation'", TextView.class);
    target.statusCamera = Utils.findRequiredViewAsType(source, R.id.permissions_status_camera, "field 'statusCamera'", TextView.class);
    target.statusStorage = Utils.findRequiredViewAsType(source, R.id.permissions_status_storage, "field 'statusStorage'", TextView.class);
    target.gotoSettingsText = Utils.findRequiredViewAsType(source, R.id.permissions_go_to_settings_text, "field 'gotoSettingsText'", TextView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.permissions_next_button, "field 'nextButton'", Button.class);
    target.nopeButton = Utils.findRequiredViewAsType(source, R.id.permissions_nope_button, "field 'nopeButton'", Button.class);
  }

  @Override
  public void unbind() {
    PermissionsActivity target = this.target;
    // Clearing target first makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.statusLocation = null;
    target.statusCamera = null;
    target.statusStorage = null;
    target.gotoSettingsText = null;
    target.nextButton = null;
    target.nopeButton = null;
  }
}
