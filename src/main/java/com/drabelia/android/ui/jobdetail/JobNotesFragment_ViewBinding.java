/*
 * Binds the notes fragment's list, empty-state text and add button, sends add-button taps to
 * createNewNote, and undoes all of it in unbind, which may run only once.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.R;

public class JobNotesFragment_ViewBinding implements Unbinder {
  private JobNotesFragment target;

  /**
   * Keeps the button so unbind can remove its listener after the fragment's fab field is nulled.
   */
  private View view7f0a027f;

  public JobNotesFragment_ViewBinding(final JobNotesFragment target, View source) {
    this.target = target;

    target.jobNotesList = Utils.findRequiredViewAsType(source, R.id.job_notes_list, "field 'jobNotesList'", ListView.class);
    target.jobNotesEmpty = Utils.findRequiredViewAsType(source, R.id.job_notes_empty, "field 'jobNotesEmpty'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.job_notes_fab, "field 'fab' and method 'createNewNote'");
    target.fab = Utils.castView(view, R.id.job_notes_fab, "field 'fab'", FloatingActionButton.class);
    view7f0a027f = view;
    // The debouncing listener ignores repeat taps until the main thread next runs its queue, so a
    // quick double tap opens only one editor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createNewNote();
      }
    });
  }

  @Override
  public void unbind() {
    JobNotesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jobNotesList = null;
    target.jobNotesEmpty = null;
    target.fab = null;

    // Removing the listener drops the button's reference to the fragment.
    view7f0a027f.setOnClickListener(null);
    view7f0a027f = null;
  }
}
