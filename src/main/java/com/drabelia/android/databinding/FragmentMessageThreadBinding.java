/*
 * Gives typed access to the views of the fragment_message_thread layout, whose root is a
 * LinearLayout. The inflate overloads build that layout and pass its root to bind. bind requires
 * eleven child views by id, stops at the first one it cannot find, and throws a
 * NullPointerException naming that id. The root is exposed twice, through getRoot() and through
 * paneRight, and both return one object.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentMessageThreadBinding implements ViewBinding {
  /**
   * The LinearLayout that bind was called with; paneRight holds this same reference.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView chatContent;

  @NonNull
  public final EditText chatInput;

  @NonNull
  public final LinearLayout chatInputLayout;

  @NonNull
  public final Button chatSend;

  @NonNull
  public final TextView chatTextLength;

  @NonNull
  public final TextView chatTyping;

  @NonNull
  public final TextView messageThreadCustomerWarning;

  @NonNull
  public final TextView messageThreadJobInfo;

  @NonNull
  public final TextView messageThreadParticipants;

  @NonNull
  public final LinearLayout messageThreadParticipantsContainer;

  @NonNull
  public final SwipeRefreshLayout messageThreadSwipeContainer;

  /**
   * Not looked up by id. bind assigns the root view here, because findChildViewById only searches
   * below the root and would never find the root's own view.
   */
  @NonNull
  public final LinearLayout paneRight;

  private FragmentMessageThreadBinding(@NonNull LinearLayout rootView,
      @NonNull ListView chatContent, @NonNull EditText chatInput,
      @NonNull LinearLayout chatInputLayout, @NonNull Button chatSend,
      @NonNull TextView chatTextLength, @NonNull TextView chatTyping,
      @NonNull TextView messageThreadCustomerWarning, @NonNull TextView messageThreadJobInfo,
      @NonNull TextView messageThreadParticipants,
      @NonNull LinearLayout messageThreadParticipantsContainer,
      @NonNull SwipeRefreshLayout messageThreadSwipeContainer, @NonNull LinearLayout paneRight) {
    this.rootView = rootView;
    this.chatContent = chatContent;
    this.chatInput = chatInput;
    this.chatInputLayout = chatInputLayout;
    this.chatSend = chatSend;
    this.chatTextLength = chatTextLength;
    this.chatTyping = chatTyping;
    this.messageThreadCustomerWarning = messageThreadCustomerWarning;
    this.messageThreadJobInfo = messageThreadJobInfo;
    this.messageThreadParticipants = messageThreadParticipants;
    this.messageThreadParticipantsContainer = messageThreadParticipantsContainer;
    this.messageThreadSwipeContainer = messageThreadSwipeContainer;
    this.paneRight = paneRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root to parent only when asked, so the returned binding's root
   * is the layout and not parent. A null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static FragmentMessageThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_message_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageThreadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so a break leaves it naming the view that was not found.
    // Views are checked in this order, so only the first absence is reported even when several
    // views are missing.
    missingId: {
      id = R.id.chat_content;
      ListView chatContent = ViewBindings.findChildViewById(rootView, id);
      if (chatContent == null) {
        break missingId;
      }

      id = R.id.chat_input;
      EditText chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.chat_input_layout;
      LinearLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatInputLayout == null) {
        break missingId;
      }

      id = R.id.chat_send;
      Button chatSend = ViewBindings.findChildViewById(rootView, id);
      if (chatSend == null) {
        break missingId;
      }

      id = R.id.chat_text_length;
      TextView chatTextLength = ViewBindings.findChildViewById(rootView, id);
      if (chatTextLength == null) {
        break missingId;
      }

      id = R.id.chat_typing;
      TextView chatTyping = ViewBindings.findChildViewById(rootView, id);
      if (chatTyping == null) {
        break missingId;
      }

      id = R.id.message_thread_customer_warning;
      TextView messageThreadCustomerWarning = ViewBindings.findChildViewById(rootView, id);
      if (messageThreadCustomerWarning == null) {
        break missingId;
      }

      id = R.id.message_thread_job_info;
      TextView messageThreadJobInfo = ViewBindings.findChildViewById(rootView, id);
      if (messageThreadJobInfo == null) {
        break missingId;
      }

      id = R.id.message_thread_participants;
      TextView messageThreadParticipants = ViewBindings.findChildViewById(rootView, id);
      if (messageThreadParticipants == null) {
        break missingId;
      }

      id = R.id.message_thread_participants_container;
      LinearLayout messageThreadParticipantsContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageThreadParticipantsContainer == null) {
        break missingId;
      }

      id = R.id.message_thread_swipe_container;
      // The layout must use the AndroidX SwipeRefreshLayout class for this id; a view of another
      // class with the same id causes a ClassCastException at this assignment.
      SwipeRefreshLayout messageThreadSwipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageThreadSwipeContainer == null) {
        break missingId;
      }

      // Taken from the root by a cast instead of a lookup. If the root is not a LinearLayout, this
      // throws a ClassCastException before the matching cast in the return below.
      LinearLayout paneRight = (LinearLayout) rootView;

      return new FragmentMessageThreadBinding((LinearLayout) rootView, chatContent, chatInput,
          chatInputLayout, chatSend, chatTextLength, chatTyping, messageThreadCustomerWarning,
          messageThreadJobInfo, messageThreadParticipants, messageThreadParticipantsContainer,
          messageThreadSwipeContainer, paneRight);
    }
    // Reached only through a break. getResourceName converts the saved id into a readable name
    // such as package:id/chat_send for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
