/*
 * Binds the notes_editor_dialog layout: a LinearLayout root with a cancel button, an editable text
 * field and a save button. The inflate overloads and bind form one pipeline. bind checks all three
 * children, in the order cancel, content, save, before any binding object exists, so a caller
 * never receives a partly filled binding.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class NotesEditorDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button noteEditorCancel;

  @NonNull
  public final EditText noteEditorContent;

  @NonNull
  public final Button noteEditorSave;

  private NotesEditorDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button noteEditorCancel, @NonNull EditText noteEditorContent,
      @NonNull Button noteEditorSave) {
    this.rootView = rootView;
    this.noteEditorCancel = noteEditorCancel;
    this.noteEditorContent = noteEditorContent;
    this.noteEditorSave = noteEditorSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesEditorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment; the resulting root stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesEditorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notes_editor_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesEditorDialogBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.note_editor_cancel;
      Button noteEditorCancel = ViewBindings.findChildViewById(rootView, id);
      if (noteEditorCancel == null) {
        break missingId;
      }

      id = R.id.note_editor_content;
      // The local is typed EditText, so the view with this ID must be an EditText or a subclass. A
      // view of another type fails with a ClassCastException at this assignment.
      EditText noteEditorContent = ViewBindings.findChildViewById(rootView, id);
      if (noteEditorContent == null) {
        break missingId;
      }

      id = R.id.note_editor_save;
      Button noteEditorSave = ViewBindings.findChildViewById(rootView, id);
      if (noteEditorSave == null) {
        break missingId;
      }

      return new NotesEditorDialogBinding((LinearLayout) rootView, noteEditorCancel,
          noteEditorContent, noteEditorSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
