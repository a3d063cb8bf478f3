/*
 * Connects the edit fragment to its inflated layout. The constructor looks up three views into the
 * fragment's fields and attaches debounced click listeners to four buttons, each calling one of
 * the fragment's handlers. Every lookup fails if the view is missing or has the wrong type. unbind
 * reverses all of this and may run only once.
 */
package com.drabelia.android.ui.osh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.SignOnGlassView;

public class EditHazardSignatureFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null to detect a second call.
   */
  private EditHazardSignatureFragment target;

  /**
   * The button views are kept so unbind can remove their listeners later.
   */
  private View cancelButton;
  private View clearButton;
  private View doneButton;
  private View deleteButton;

  public EditHazardSignatureFragment_ViewBinding(final EditHazardSignatureFragment target,
      View source) {
    this.target = target;

    View view;
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature_field, "field 'signatureView'", SignOnGlassView.class);
    target.signedByView = Utils.findRequiredViewAsType(source, R.id.signature_signed_by, "field 'signedByView'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.signature_description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hs_signature_editor_cancel_button, "method 'onCancelClicked'");
    cancelButton = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap does not save, delete or dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.hs_signature_editor_clear_button, "method 'onClearClicked'");
    clearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.hs_signature_editor_done_button, "method 'onSaveClicked'");
    doneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.hs_signature_editor_delete_button, "method 'deleteClicked'");
    deleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditHazardSignatureFragment target = this.target;
    // A second unbind throws instead of quietly clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signatureView = null;
    target.signedByView = null;
    target.description = null;

    // Removing the listeners drops their references to the fragment.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    clearButton.setOnClickListener(null);
    clearButton = null;
    doneButton.setOnClickListener(null);
    doneButton = null;
    deleteButton.setOnClickListener(null);
    deleteButton = null;
  }
}
