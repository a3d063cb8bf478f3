/*
 * Binds and unbinds the segmentedControl field of a SegmentedControlFragment against its inflated
 * view.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SegmentedControlFragment_ViewBinding implements Unbinder {
  private SegmentedControlFragment target;

  public SegmentedControlFragment_ViewBinding(SegmentedControlFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the view is missing or is not a
    // LinearLayout.
    target.segmentedControl = Utils.findRequiredViewAsType(source, R.id.segmented_control, "field 'segmentedControl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SegmentedControlFragment target = this.target;
    // Clearing target on the first unbind makes any second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.segmentedControl = null;
  }
}
