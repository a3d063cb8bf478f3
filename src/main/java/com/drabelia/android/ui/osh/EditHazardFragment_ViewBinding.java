/*
 * ButterKnife binding for `EditHazardFragment`. The constructor fills the fragment's view fields
 * from the inflated layout and attaches debounced click listeners that route the save, cancel and
 * delete buttons to `onSaveClicked`, `onCancelClicked` and `deleteClicked`. `unbind` reverses this
 * by clearing the fields and detaching the listeners, and can run only once.
 */
package com.drabelia.android.ui.osh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class EditHazardFragment_ViewBinding implements Unbinder {
  private EditHazardFragment target;

  /**
   * The three clickable views are kept so `unbind` can remove their listeners.
   */
  private View view2131362234;

  private View view2131362232;

  private View view2131362233;

  @UiThread
  public EditHazardFragment_ViewBinding(final EditHazardFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or the view has the wrong type; the quoted
    // text names the field or method in that error.
    target.fieldContainer = Utils.findRequiredViewAsType(source, R.id.hazard_field_container, "field 'fieldContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.hazard_editor_save_button, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = Utils.castView(view, R.id.hazard_editor_save_button, "field 'saveButton'", Button.class);
    view2131362234 = view;
    // ButterKnife's debouncing listener ignores a click that follows another too closely, so a
    // double tap cannot save or dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.hazard_editor_cancel_button, "field 'cancelButton' and method 'onCancelClicked'");
    target.cancelButton = Utils.castView(view, R.id.hazard_editor_cancel_button, "field 'cancelButton'", Button.class);
    view2131362232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.hazard_editor_delete_button, "field 'deleteButton' and method 'deleteClicked'");
    target.deleteButton = Utils.castView(view, R.id.hazard_editor_delete_button, "field 'deleteButton'", ImageButton.class);
    view2131362233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClicked();
      }
    });
    target.hazard_description = Utils.findRequiredViewAsType(source, R.id.hazard_description, "field 'hazard_description'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditHazardFragment target = this.target;
    // The target is cleared first, so a second `unbind` call fails here instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldContainer = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.deleteButton = null;
    target.hazard_description = null;

    // Detaching the listeners stops the views from calling back into a fragment whose bindings are
    // gone.
    view2131362234.setOnClickListener(null);
    view2131362234 = null;
    view2131362232.setOnClickListener(null);
    view2131362232 = null;
    view2131362233.setOnClickListener(null);
    view2131362233 = null;
  }
}
