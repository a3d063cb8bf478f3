/*
 * Builds and binds the chat_list_item_me layout. inflate creates the views and passes the root to
 * bind, which fetches five children by id in a fixed order and stops at the first one absent. The
 * resulting object holds the FrameLayout root plus the card, background, date, image and text
 * views for a caller to fill in.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ChatListItemMeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout chatItemBackground;

  @NonNull
  public final TextView chatItemDate;

  @NonNull
  public final ImageView chatItemImage;

  @NonNull
  public final TextView chatItemText;

  private ChatListItemMeBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull LinearLayout chatItemBackground, @NonNull TextView chatItemDate,
      @NonNull ImageView chatItemImage, @NonNull TextView chatItemText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.chatItemBackground = chatItemBackground;
    this.chatItemDate = chatItemDate;
    this.chatItemImage = chatItemImage;
    this.chatItemText = chatItemText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListItemMeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListItemMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_item_me, parent, false);
    // A true attachToParent needs a non-null parent. The add happens after inflating, so the
    // returned binding still wraps the item root rather than parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListItemMeBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    // Lookups run in declaration order, so the reported id is the earliest absent one. If only
    // chat_item_date and chat_item_text are absent, the exception names chat_item_date.
    missingId: {
      CardView cardView = ViewBindings.findChildViewById(rootView, R.id.card_view);
      if (cardView == null) {
        id = R.id.card_view;
        break missingId;
      }

      LinearLayout chatItemBackground = ViewBindings.findChildViewById(rootView, R.id.chat_item_background);
      if (chatItemBackground == null) {
        id = R.id.chat_item_background;
        break missingId;
      }

      TextView chatItemDate = ViewBindings.findChildViewById(rootView, R.id.chat_item_date);
      if (chatItemDate == null) {
        id = R.id.chat_item_date;
        break missingId;
      }

      ImageView chatItemImage = ViewBindings.findChildViewById(rootView, R.id.chat_item_image);
      if (chatItemImage == null) {
        id = R.id.chat_item_image;
        break missingId;
      }

      TextView chatItemText = ViewBindings.findChildViewById(rootView, R.id.chat_item_text);
      if (chatItemText == null) {
        id = R.id.chat_item_text;
        break missingId;
      }

      // The cast throws ClassCastException when the view passed to bind is not a FrameLayout, even
      // after all five children were found.
      return new ChatListItemMeBinding((FrameLayout) rootView, cardView, chatItemBackground,
          chatItemDate, chatItemImage, chatItemText);
    }
    // getResourceName yields the id in package:type/entry form, so the message names the exact
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
