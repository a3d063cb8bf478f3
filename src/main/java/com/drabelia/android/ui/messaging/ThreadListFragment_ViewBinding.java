/*
 * Connects ThreadListFragment's annotated fields to views found under a root view, and sets click
 * handlers on three buttons. The constructor does all the binding, and unbind undoes it once.
 */
package com.drabelia.android.ui.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class ThreadListFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is also how a second unbind call is detected.
   */
  private ThreadListFragment target;

  private View emptyButtonView;

  private View jobHeaderDismissButtonView;

  private View newMessageButtonView;

  public ThreadListFragment_ViewBinding(final ThreadListFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the view is missing or has the wrong type.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
    target.jobHeaderTag = Utils.findRequiredViewAsType(source, R.id.thread_list_job_header_container, "field 'jobHeaderTag'", ViewGroup.class);
    target.jobHeaderText = Utils.findRequiredViewAsType(source, R.id.thread_list_job_header_text, "field 'jobHeaderText'", TextView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.thread_list_empty_text, "field 'emptyText'", TextView.class);
    // The empty button and the new-message button both call onCreateNewMessage; the dismiss button
    // calls onJobHeaderDismissButtonClicked.
    view = Utils.findRequiredView(source, R.id.thread_list_empty_button, "field 'emptyButton' and method 'onCreateNewMessage'");
    target.emptyButton = Utils.castView(view, R.id.thread_list_empty_button, "field 'emptyButton'", Button.class);
    emptyButtonView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateNewMessage();
      }
    });
    target.emptyView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.thread_list_job_header_dismiss_button, "field 'jobHeaderDismissButton' and method 'onJobHeaderDismissButtonClicked'");
    target.jobHeaderDismissButton = Utils.castView(view, R.id.thread_list_job_header_dismiss_button, "field 'jobHeaderDismissButton'", ImageView.class);
    jobHeaderDismissButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onJobHeaderDismissButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.thread_list_new_message_button, "field 'newMessageButton' and method 'onCreateNewMessage'");
    target.newMessageButton = Utils.castView(view, R.id.thread_list_new_message_button, "field 'newMessageButton'", Button.class);
    newMessageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateNewMessage();
      }
    });
  }

  @Override
  public void unbind() {
    ThreadListFragment target = this.target;
    // A second call throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.jobHeaderTag = null;
    target.jobHeaderText = null;
    target.emptyText = null;
    target.emptyButton = null;
    target.emptyView = null;
    target.jobHeaderDismissButton = null;
    target.newMessageButton = null;

    // The listeners are removed from the saved views so they no longer reference the fragment.
    emptyButtonView.setOnClickListener(null);
    emptyButtonView = null;
    jobHeaderDismissButtonView.setOnClickListener(null);
    jobHeaderDismissButtonView = null;
    newMessageButtonView.setOnClickListener(null);
    newMessageButtonView = null;
  }
}
