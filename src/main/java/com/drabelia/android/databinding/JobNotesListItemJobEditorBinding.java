/*
 * Binds the job editor's note row, a LinearLayout root with a delete ImageButton and a text view,
 * to final fields set once by a private constructor. inflate builds the row from its layout and
 * hands it to bind. bind checks the delete button first and then the text, so when both are absent
 * the error names the delete button.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobNotesListItemJobEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton jobNotesListItemDelete;

  @NonNull
  public final TextView jobNotesListItemText;

  private JobNotesListItemJobEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton jobNotesListItemDelete, @NonNull TextView jobNotesListItemText) {
    this.rootView = rootView;
    this.jobNotesListItemDelete = jobNotesListItemDelete;
    this.jobNotesListItemText = jobNotesListItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobNotesListItemJobEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobNotesListItemJobEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.job_notes_list_item_job_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobNotesListItemJobEditorBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block through break skips the return and falls through to the
    // exception; the only normal exit is the return after every lookup succeeds.
    missingId: {
      id = R.id.job_notes_list_item_delete;
      ImageButton jobNotesListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesListItemDelete == null) {
        break missingId;
      }

      id = R.id.job_notes_list_item_text;
      TextView jobNotesListItemText = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesListItemText == null) {
        break missingId;
      }

      // This root must be a LinearLayout or the cast throws ClassCastException, even though both
      // children were found.
      return new JobNotesListItemJobEditorBinding((LinearLayout) rootView, jobNotesListItemDelete,
          jobNotesListItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
