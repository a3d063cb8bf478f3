/*
 * Wires the select-template dialog's views and button clicks onto the fragment's fields and
 * methods by view ID, and undoes that wiring. The constructor looks up each required view, assigns
 * it to the matching fragment field, and routes the cancel and reset buttons to cancelClicked and
 * resetSearchClicked. unbind nulls those fields and detaches both click listeners, and it may run
 * only once per binding.
 */
package com.drabelia.android.ui.jobcreator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SelectTemplateDialogFragment_ViewBinding implements Unbinder {
  private SelectTemplateDialogFragment target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View view2131362817;
  private View view2131362761;

  public SelectTemplateDialogFragment_ViewBinding(final SelectTemplateDialogFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail at once if a view is missing from the inflated layout, rather
    // than leaving a field null.
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.template_search_dialog, "field 'filterTextView'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.select_template_list, "field 'list'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view, "field 'empty'", ViewGroup.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view_progress, "field 'progress'", ProgressBar.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view_text, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_template_cancel, "method 'cancelClicked'");
    view2131362817 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so dismiss is not triggered twice by
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_template_search, "method 'resetSearchClicked'");
    view2131362761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectTemplateDialogFragment target = this.target;
    // A second unbind is rejected, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterTextView = null;
    target.list = null;
    target.empty = null;
    target.progress = null;
    target.text = null;

    view2131362817.setOnClickListener(null);
    view2131362817 = null;
    view2131362761.setOnClickListener(null);
    view2131362761 = null;
  }
}
