/*
 * Maps the chat_list_item_other layout onto typed fields. inflate turns the layout into a view
 * tree, and bind resolves seven children by id under a LinearLayout root, throwing for the first
 * one absent. Besides the card, background, date, image and text views, it exposes an error icon
 * and an error text. Every field is non-null on any binding returned.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ChatListItemOtherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout chatItemBackground;

  @NonNull
  public final TextView chatItemDate;

  @NonNull
  public final ImageView chatItemErrorIcon;

  @NonNull
  public final TextView chatItemErrorText;

  @NonNull
  public final ImageView chatItemImage;

  @NonNull
  public final TextView chatItemText;

  private ChatListItemOtherBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull LinearLayout chatItemBackground, @NonNull TextView chatItemDate,
      @NonNull ImageView chatItemErrorIcon, @NonNull TextView chatItemErrorText,
      @NonNull ImageView chatItemImage, @NonNull TextView chatItemText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.chatItemBackground = chatItemBackground;
    this.chatItemDate = chatItemDate;
    this.chatItemErrorIcon = chatItemErrorIcon;
    this.chatItemErrorText = chatItemErrorText;
    this.chatItemImage = chatItemImage;
    this.chatItemText = chatItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListItemOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form called with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListItemOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the item root instead of parent; attaching by
    // hand afterward keeps that root for bind. Passing a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.chat_list_item_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListItemOtherBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      // Order matters only for the exception. With both chat_item_error_icon and chat_item_image
      // absent, the block breaks at the error icon and that id is reported.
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

      ImageView chatItemErrorIcon = ViewBindings.findChildViewById(rootView, R.id.chat_item_error_icon);
      if (chatItemErrorIcon == null) {
        id = R.id.chat_item_error_icon;
        break missingId;
      }

      TextView chatItemErrorText = ViewBindings.findChildViewById(rootView, R.id.chat_item_error_text);
      if (chatItemErrorText == null) {
        id = R.id.chat_item_error_text;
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

      // Reached only once every lookup is non-null. The root cast fails with ClassCastException if
      // the view is not a LinearLayout.
      return new ChatListItemOtherBinding((LinearLayout) rootView, cardView, chatItemBackground,
          chatItemDate, chatItemErrorIcon, chatItemErrorText, chatItemImage, chatItemText);
    }
    // Reached only through a break, so id always holds a value here. The message carries the
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
