/*
 * ButterKnife binding for SignatureActivity: the constructors copy the four annotated views from a
 * root view into the activity's fields, and unbind clears them. The one-argument form uses the
 * window's decor view as root, so the layout must already be set, as onCreate does before
 * ButterKnife.bind.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.FixedAspectRatioFrameLayout;
import com.drabelia.android.ui.component.SignOnGlassView;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(SignatureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in its message.
    target.sogView = Utils.findRequiredViewAsType(source, R.id.signOnGlassView, "field 'sogView'", SignOnGlassView.class);
    target.nameField = Utils.findRequiredViewAsType(source, R.id.nameEditor, "field 'nameField'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.signature_fixed_aspect_ratio, "field 'frame'", FixedAspectRatioFrameLayout.class);
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind fails with this exception instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sogView = null;
    target.nameField = null;
    target.toolbar = null;
    target.frame = null;
  }
}
