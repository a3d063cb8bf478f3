/*
 * Wires CustomFieldsFragment's field container, status text and scroll view from an inflated
 * layout by resource id, and clears them again on unbind. Each lookup is required, so a missing or
 * wrongly typed view fails at binding time rather than later.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CustomFieldsFragment_ViewBinding implements Unbinder {
  private CustomFieldsFragment target;

  public CustomFieldsFragment_ViewBinding(CustomFieldsFragment target, View source) {
    this.target = target;

    target.fieldContainer = Utils.findRequiredViewAsType(source, R.id.custom_fields_container, "field 'fieldContainer'", LinearLayout.class);
    target.customFieldStatus = Utils.findRequiredViewAsType(source, R.id.custom_fields_status, "field 'customFieldStatus'", TextView.class);
    target.customFieldScrollView = Utils.findRequiredViewAsType(source, R.id.custom_field_scrollview, "field 'customFieldScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    CustomFieldsFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldContainer = null;
    target.customFieldStatus = null;
    target.customFieldScrollView = null;
  }
}
