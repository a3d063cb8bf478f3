/*
 * Wraps the contacts_grid_title layout, a LinearLayout with a single title text view. inflate
 * creates it and bind finds the text by id. If the text is absent, bind throws a
 * NullPointerException that names contacts_grid_title_text.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ContactsGridTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactsGridTitleText;

  private ContactsGridTitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactsGridTitleText) {
    this.rootView = rootView;
    this.contactsGridTitleText = contactsGridTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsGridTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsGridTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the new root. When attachToParent is true,
    // that root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.contacts_grid_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsGridTitleBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      TextView contactsGridTitleText = ViewBindings.findChildViewById(rootView, R.id.contacts_grid_title_text);
      if (contactsGridTitleText == null) {
        id = R.id.contacts_grid_title_text;
        break missingId;
      }

      // The root cast throws ClassCastException for any view that is not a LinearLayout.
      return new ContactsGridTitleBinding((LinearLayout) rootView, contactsGridTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
