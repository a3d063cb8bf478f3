/*
 * Wraps the job notes fragment layout in an object whose final fields hold its root FrameLayout
 * and three child views, so callers get typed views without repeated lookups. Both inflate
 * overloads end in bind, and bind is the only caller of the private constructor, so a returned
 * object always has every field filled. bind looks each view up beneath the root in a fixed order
 * and throws as soon as one is absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.R;

public final class JobNotesFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView jobNotesEmpty;

  @NonNull
  public final FloatingActionButton jobNotesFab;

  @NonNull
  public final ListView jobNotesList;

  private JobNotesFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView jobNotesEmpty,
      @NonNull FloatingActionButton jobNotesFab, @NonNull ListView jobNotesList) {
    this.rootView = rootView;
    this.jobNotesEmpty = jobNotesEmpty;
    this.jobNotesFab = jobNotesFab;
    this.jobNotesList = jobNotesList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobNotesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobNotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the parent supply layout params, while
    // attaching is decided below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.job_notes_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobNotesFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.job_notes_empty;
      TextView jobNotesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesEmpty == null) {
        break missingId;
      }

      id = R.id.job_notes_fab;
      FloatingActionButton jobNotesFab = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesFab == null) {
        break missingId;
      }

      id = R.id.job_notes_list;
      ListView jobNotesList = ViewBindings.findChildViewById(rootView, id);
      if (jobNotesList == null) {
        break missingId;
      }

      return new JobNotesFragmentBinding((FrameLayout) rootView, jobNotesEmpty, jobNotesFab,
          jobNotesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
