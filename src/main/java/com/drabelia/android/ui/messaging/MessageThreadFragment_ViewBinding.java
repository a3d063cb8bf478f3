/*
 * Binds the message thread screen's views from a source view into the fragment's fields and routes
 * taps on the send button to addChatLine. The constructor looks up each view by id and checks its
 * type, and ButterKnife throws if a required view is missing. unbind reverses all of this: it
 * nulls every field and detaches the click listener. A second unbind call throws.
 */
package com.drabelia.android.ui.messaging;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class MessageThreadFragment_ViewBinding implements Unbinder {
  private MessageThreadFragment target;

  /**
   * Keeps the send button so unbind can remove its listener later, since target's fields are
   * already null by then.
   */
  private View view7f0a00cd;

  public MessageThreadFragment_ViewBinding(final MessageThreadFragment target, View source) {
    this.target = target;

    View view;
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.message_thread_swipe_container, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    // The send button is looked up once as a plain View, so the same view both fills the field and
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.chat_send, "field 'sendButton' and method 'addChatLine'");
    target.sendButton = Utils.castView(view, R.id.chat_send, "field 'sendButton'", Button.class);
    view7f0a00cd = view;
    // The debouncing listener drops a second tap that arrives before the first tap has been
    // handled, so a quick double tap adds one chat line, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addChatLine();
      }
    });
    target.chatContent = Utils.findRequiredViewAsType(source, R.id.chat_content, "field 'chatContent'", ListView.class);
    target.chatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'chatInput'", EditText.class);
    target.typingNotification = Utils.findRequiredViewAsType(source, R.id.chat_typing, "field 'typingNotification'", TextView.class);
    target.jobDetails = Utils.findRequiredViewAsType(source, R.id.message_thread_job_info, "field 'jobDetails'", TextView.class);
    target.customerWarning = Utils.findRequiredViewAsType(source, R.id.message_thread_customer_warning, "field 'customerWarning'", TextView.class);
    target.threadParticipants = Utils.findRequiredViewAsType(source, R.id.message_thread_participants, "field 'threadParticipants'", TextView.class);
    target.textLength = Utils.findRequiredViewAsType(source, R.id.chat_text_length, "field 'textLength'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageThreadFragment target = this.target;
    // Clearing target first makes any second unbind fail here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefresh = null;
    target.sendButton = null;
    target.chatContent = null;
    target.chatInput = null;
    target.typingNotification = null;
    target.jobDetails = null;
    target.customerWarning = null;
    target.threadParticipants = null;
    target.textLength = null;

    // Removing the listener stops the button from keeping a reference to the fragment through the
    // anonymous class.
    view7f0a00cd.setOnClickListener(null);
    view7f0a00cd = null;
  }
}
