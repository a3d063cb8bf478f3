/*
 * Binds the fragment_messages layout, a RelativeLayout root with five required children, into
 * final typed fields. Inflation goes through bind, which looks up each child by id and casts the
 * root to RelativeLayout before it builds the binding. If a child is missing, bind throws a
 * NullPointerException that names the first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentMessagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button messagesNext;

  @NonNull
  public final Button messagesPrevious;

  @NonNull
  public final TextView messagesStatus;

  @NonNull
  public final WebView messagesWebview;

  private FragmentMessagesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull Button messagesNext,
      @NonNull Button messagesPrevious, @NonNull TextView messagesStatus,
      @NonNull WebView messagesWebview) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.messagesNext = messagesNext;
    this.messagesPrevious = messagesPrevious;
    this.messagesStatus = messagesStatus;
    this.messagesWebview = messagesWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, using parent only for layout parameters, then adds the root itself when
   * attachToParent is true. The returned binding therefore wraps the layout and not parent.
   */
  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any lookup below jumps past the return to the exception. id must be set before
    // each lookup so that the message names the right view.
    missingId: {
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.messages_next;
      Button messagesNext = ViewBindings.findChildViewById(rootView, id);
      if (messagesNext == null) {
        break missingId;
      }

      id = R.id.messages_previous;
      Button messagesPrevious = ViewBindings.findChildViewById(rootView, id);
      if (messagesPrevious == null) {
        break missingId;
      }

      id = R.id.messages_status;
      TextView messagesStatus = ViewBindings.findChildViewById(rootView, id);
      if (messagesStatus == null) {
        break missingId;
      }

      id = R.id.messages_webview;
      WebView messagesWebview = ViewBindings.findChildViewById(rootView, id);
      if (messagesWebview == null) {
        break missingId;
      }

      // Because the cast comes last, a layout whose root is not a RelativeLayout fails with a
      // ClassCastException only after every child has been found.
      return new FragmentMessagesBinding((RelativeLayout) rootView, linearLayout, messagesNext,
          messagesPrevious, messagesStatus, messagesWebview);
    }
    // Reached only after a break. The message shows the resource name of the first absent id, for
    // example package:id/messages_status when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
