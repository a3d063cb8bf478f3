/*
 * Gives typed access to the views of one job notes list row: a root FrameLayout holding a date
 * text, a delete image, the note text and a CardView. Callers either inflate the row, optionally
 * adding it to a parent, or bind an existing row view. Both paths end in bind, which alone calls
 * the private constructor and does so only after all four lookups succeed.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobNotesListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView jobNotesListItemDate;

  @NonNull
  public final ImageView jobNotesListItemDelete;

  @NonNull
  public final TextView jobNotesListItemText;

  @NonNull
  public final CardView stepBackground;

  private JobNotesListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView jobNotesListItemDate, @NonNull ImageView jobNotesListItemDelete,
      @NonNull TextView jobNotesListItemText, @NonNull CardView stepBackground) {
    this.rootView = rootView;
    this.jobNotesListItemDate = jobNotesListItemDate;
    this.jobNotesListItemDelete = jobNotesListItemDelete;
    this.jobNotesListItemText = jobNotesListItemText;
    this.stepBackground = stepBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobNotesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobNotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.job_notes_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobNotesListItemBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when a lookup fails it still holds the id that was
    // missing; with only the step_background view absent, the message ends in id/step_background.
    int id;
    missingId: {
      id = R.id.job_notes_list_item_date;
      TextView jobNotesListItemDate = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesListItemDate == null) {
        break missingId;
      }

      id = R.id.job_notes_list_item_delete;
      ImageView jobNotesListItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesListItemDelete == null) {
        break missingId;
      }

      id = R.id.job_notes_list_item_text;
      TextView jobNotesListItemText = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesListItemText == null) {
        break missingId;
      }

      id = R.id.step_background;
      CardView stepBackground = ViewBindings.findChildViewById(rootView, id);
      if (stepBackground == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a FrameLayout, even when all
      // four children were found.
      return new JobNotesListItemBinding((FrameLayout) rootView, jobNotesListItemDate,
          jobNotesListItemDelete, jobNotesListItemText, stepBackground);
    }
    // Turns the numeric id back into its resource name so the error names the view; reached only
    // through one of the breaks above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
