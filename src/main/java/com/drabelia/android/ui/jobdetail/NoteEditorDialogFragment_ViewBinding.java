package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

/**
 * Binds the editor's three fields and routes clicks on save and cancel to saveNotePressed and
 * cancelPressed.
 */
public class NoteEditorDialogFragment_ViewBinding implements Unbinder {
  private NoteEditorDialogFragment target;

  private View view2131362676;

  private View view2131362674;

  public NoteEditorDialogFragment_ViewBinding(final NoteEditorDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.noteContent = Utils.findRequiredViewAsType(source, R.id.note_editor_content, "field 'noteContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.note_editor_save, "field 'okButton' and method 'saveNotePressed'");
    target.okButton = Utils.castView(view, R.id.note_editor_save, "field 'okButton'", Button.class);
    // The clicked views are kept apart from the target's fields so unbind can still remove their
    // listeners after those fields are nulled.
    view2131362676 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the next frame, so one
    // burst of taps saves once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveNotePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.note_editor_cancel, "field 'cancelButton' and method 'cancelPressed'");
    target.cancelButton = Utils.castView(view, R.id.note_editor_cancel, "field 'cancelButton'", Button.class);
    view2131362674 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelPressed();
      }
    });
  }

  @Override
  public void unbind() {
    NoteEditorDialogFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteContent = null;
    target.okButton = null;
    target.cancelButton = null;

    view2131362676.setOnClickListener(null);
    view2131362676 = null;
    view2131362674.setOnClickListener(null);
    view2131362674 = null;
  }
}
