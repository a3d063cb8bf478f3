/*
 * Binds the contacts_grid_item layout, whose RelativeLayout root holds an avatar, a check image
 * and a caption. bind looks up three children by id and reuses the root itself as
 * contactsGridBackground, so getRoot and that field return the same view. inflate builds the tree
 * first and then delegates to bind.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.AvatarView;

public final class ContactsGridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AvatarView contactsGridAvatar;

  /**
   * Same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final RelativeLayout contactsGridBackground;

  @NonNull
  public final ImageView contactsGridCheck;

  @NonNull
  public final TextView contactsGridText;

  private ContactsGridItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AvatarView contactsGridAvatar, @NonNull RelativeLayout contactsGridBackground,
      @NonNull ImageView contactsGridCheck, @NonNull TextView contactsGridText) {
    this.rootView = rootView;
    this.contactsGridAvatar = contactsGridAvatar;
    this.contactsGridBackground = contactsGridBackground;
    this.contactsGridCheck = contactsGridCheck;
    this.contactsGridText = contactsGridText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an item with no parent and default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contacts_grid_item, parent, false);
    // Requires a non-null parent when true. The root is added after inflating, so bind still
    // receives the item root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsGridItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      AvatarView contactsGridAvatar = ViewBindings.findChildViewById(rootView, R.id.contacts_grid_avatar);
      if (contactsGridAvatar == null) {
        id = R.id.contacts_grid_avatar;
        break missingId;
      }

      // The background view is the root itself, so it comes from a cast rather than a lookup,
      // because findChildViewById searches only below rootView. A root that is not a
      // RelativeLayout fails here with ClassCastException before the remaining lookups run.
      RelativeLayout contactsGridBackground = (RelativeLayout) rootView;

      ImageView contactsGridCheck = ViewBindings.findChildViewById(rootView, R.id.contacts_grid_check);
      if (contactsGridCheck == null) {
        id = R.id.contacts_grid_check;
        break missingId;
      }

      TextView contactsGridText = ViewBindings.findChildViewById(rootView, R.id.contacts_grid_text);
      if (contactsGridText == null) {
        id = R.id.contacts_grid_text;
        break missingId;
      }

      return new ContactsGridItemBinding((RelativeLayout) rootView, contactsGridAvatar,
          contactsGridBackground, contactsGridCheck, contactsGridText);
    }
    // With the avatar present but contacts_grid_check absent, id holds R.id.contacts_grid_check
    // and the message names it; contacts_grid_text is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
