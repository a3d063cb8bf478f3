/*
 * Binds the activity's messaging container into its field. By default it looks the view up from
 * the window's decor view, or else from a given source view. unbind nulls the field, and a second
 * call throws.
 */
package com.drabelia.android.ui.messaging;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class MessagingActivity_ViewBinding implements Unbinder {
  private MessagingActivity target;

  public MessagingActivity_ViewBinding(MessagingActivity target) {
    // The decor view is the root of the whole window, so it contains the layout set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public MessagingActivity_ViewBinding(MessagingActivity target, View source) {
    this.target = target;

    target.messagingContainer = Utils.findRequiredViewAsType(source, R.id.messaging_container, "field 'messagingContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MessagingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messagingContainer = null;
  }
}
