/*
 * ButterKnife binding for SignatureFieldDialogFragment: the constructor copies six views from the
 * inflated layout into the fragment's fields and wires the done, cancel and delete buttons to the
 * fragment's click handlers. The button views are also kept in fields of this class, so that
 * unbind can remove their listeners after nulling the fragment's fields. unbind may run once; a
 * second call throws.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.SignOnGlassView;

public class SignatureFieldDialogFragment_ViewBinding implements Unbinder {
  private SignatureFieldDialogFragment target;

  private View doneButtonView;
  private View cancelButtonView;
  private View deleteButtonView;

  public SignatureFieldDialogFragment_ViewBinding(final SignatureFieldDialogFragment target, View source) {
    this.target = target;

    View view;
    target.signOnGlassView = Utils.findRequiredViewAsType(source, R.id.signature_field, "field 'signOnGlassView'", SignOnGlassView.class);
    target.signedBy = Utils.findRequiredViewAsType(source, R.id.signature_signed_by, "field 'signedBy'", EditText.class);
    target.signatureDescription = Utils.findRequiredViewAsType(source, R.id.signature_description, "field 'signatureDescription'", TextView.class);
    // findRequiredView fails if the id is absent; its message names both the field and the method
    // that depend on this view.
    view = Utils.findRequiredView(source, R.id.signature_editor_done_button, "field 'doneButton' and method 'onDoneButtonClicked'");
    target.doneButton = Utils.castView(view, R.id.signature_editor_done_button, "field 'doneButton'", Button.class);
    doneButtonView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoneButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.signature_editor_cancel_button, "field 'cancelButton' and method 'onCancelButtonClicked'");
    target.cancelButton = Utils.castView(view, R.id.signature_editor_cancel_button, "field 'cancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.signature_editor_delete_button, "field 'deleteButton' and method 'onDeleteButtonClicked'");
    target.deleteButton = Utils.castView(view, R.id.signature_editor_delete_button, "field 'deleteButton'", ImageButton.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureFieldDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signOnGlassView = null;
    target.signedBy = null;
    target.signatureDescription = null;
    target.doneButton = null;
    target.cancelButton = null;
    target.deleteButton = null;

    // Removing the listeners drops the references to the fragment that the views would otherwise
    // keep.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
