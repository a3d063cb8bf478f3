/*
 * Looks up the views of a ChatListAdapter.ViewHolder in a chat row and clears them again. text,
 * date, image and background must exist in the layout or binding fails. cardView, errorIcon and
 * errorText may be missing, in which case they are left null, so row layouts without them still
 * bind. unbind nulls every field and works only once per binding.
 */
package com.drabelia.android.ui.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class ChatListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChatListAdapter.ViewHolder target;

  @UiThread
  public ChatListAdapter$ViewHolder_ViewBinding(ChatListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.chat_item_text, "field 'text'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.chat_item_date, "field 'date'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.chat_item_image, "field 'image'", ImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.chat_item_background, "field 'background'", ViewGroup.class);
    // Optional lookups that match the holder's @Nullable fields.
    target.cardView = Utils.findOptionalViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.errorIcon = Utils.findOptionalViewAsType(source, R.id.chat_item_error_icon, "field 'errorIcon'", ImageView.class);
    target.errorText = Utils.findOptionalViewAsType(source, R.id.chat_item_error_text, "field 'errorText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatListAdapter.ViewHolder target = this.target;
    // A null target means this binding was already cleared, so a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.date = null;
    target.image = null;
    target.background = null;
    target.cardView = null;
    target.errorIcon = null;
    target.errorText = null;
  }
}
