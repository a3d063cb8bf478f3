/*
 * Connects the dialog fragment's annotated fields and its cancel handler to views in the inflated
 * layout. The constructor looks up each required view, assigns it to the fragment's field and
 * wires the cancel button through a debouncing click listener. unbind reverses this and may run
 * only once per binding.
 */
package com.drabelia.android.ui.osh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SelectHazardTemplateDialogFragment_ViewBinding implements Unbinder {
  private SelectHazardTemplateDialogFragment target;

  /**
   * Keeps the cancel button so that unbind can remove its click listener.
   */
  private View view2131362817;

  @UiThread
  public SelectHazardTemplateDialogFragment_ViewBinding(
      final SelectHazardTemplateDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type. The string names the field in that error.
    target.list = Utils.findRequiredViewAsType(source, R.id.select_template_list, "field 'list'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view, "field 'empty'", ViewGroup.class);
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.template_search_dialog, "field 'filterTextView'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view_progress, "field 'progress'", ProgressBar.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.select_template_empty_view_text, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_template_cancel, "method 'cancelClicked'");
    view2131362817 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling cancelClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectHazardTemplateDialogFragment target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.empty = null;
    target.filterTextView = null;
    target.progress = null;
    target.text = null;

    view2131362817.setOnClickListener(null);
    view2131362817 = null;
  }
}
