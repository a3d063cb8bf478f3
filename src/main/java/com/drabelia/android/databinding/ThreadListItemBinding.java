/*
 * Binds the thread_list_item layout, whose LinearLayout root also serves as threadBackground.
 * Either inflate overload inflates the layout and passes its root to bind, and bind can also wrap
 * a root created elsewhere. bind first casts the root, then finds the six remaining children by id
 * in order. It throws a NullPointerException with the resource name of the first missing id, so a
 * returned binding has every field set. getRoot and threadBackground reference the same view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ThreadListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set by bind from the root view itself, not from a child lookup.
   */
  @NonNull
  public final LinearLayout threadBackground;

  @NonNull
  public final TextView threadSubject;

  @NonNull
  public final TextView threadSummary;

  @NonNull
  public final LinearLayout threadSummaryContainer;

  @NonNull
  public final ImageView threadUnread;

  @NonNull
  public final TextView threadUpdatedAt;

  @NonNull
  public final TextView threadUsers;

  private ThreadListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout threadBackground, @NonNull TextView threadSubject,
      @NonNull TextView threadSummary, @NonNull LinearLayout threadSummaryContainer,
      @NonNull ImageView threadUnread, @NonNull TextView threadUpdatedAt,
      @NonNull TextView threadUsers) {
    this.rootView = rootView;
    this.threadBackground = threadBackground;
    this.threadSubject = threadSubject;
    this.threadSummary = threadSummary;
    this.threadSummaryContainer = threadSummaryContainer;
    this.threadUnread = threadUnread;
    this.threadUpdatedAt = threadUpdatedAt;
    this.threadUsers = threadUsers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, leaving the item detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the item root rather than parent; parent only
    // lends layout parameters.
    View root = inflater.inflate(R.layout.thread_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreadListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Because the root is cast before any lookup, a root that is not a LinearLayout throws
      // ClassCastException before any missing child can be reported.
      LinearLayout threadBackground = (LinearLayout) rootView;

      id = R.id.thread_subject;
      TextView threadSubject = ViewBindings.findChildViewById(rootView, id);
      if (threadSubject == null) {
        break missingId;
      }

      id = R.id.thread_summary;
      TextView threadSummary = ViewBindings.findChildViewById(rootView, id);
      if (threadSummary == null) {
        break missingId;
      }

      // threadSummaryContainer is a LinearLayout found by id below the root, distinct from
      // threadBackground.
      id = R.id.thread_summary_container;
      LinearLayout threadSummaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (threadSummaryContainer == null) {
        break missingId;
      }

      id = R.id.thread_unread;
      ImageView threadUnread = ViewBindings.findChildViewById(rootView, id);
      if (threadUnread == null) {
        break missingId;
      }

      id = R.id.thread_updated_at;
      TextView threadUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (threadUpdatedAt == null) {
        break missingId;
      }

      id = R.id.thread_users;
      TextView threadUsers = ViewBindings.findChildViewById(rootView, id);
      if (threadUsers == null) {
        break missingId;
      }

      return new ThreadListItemBinding((LinearLayout) rootView, threadBackground, threadSubject,
          threadSummary, threadSummaryContainer, threadUnread, threadUpdatedAt, threadUsers);
    }
    // id still holds the lookup that returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
