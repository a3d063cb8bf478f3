/*
 * Binds the custom_search_suggestion_item layout: a RelativeLayout holding an edit-query image, an
 * icon image and two text lines. Three of the four children use the platform ids
 * android.R.id.icon1, text1 and text2 rather than app ids, so the layout must declare those
 * platform ids. bind looks them up in order and throws, naming the first one that is absent.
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

public final class CustomSearchSuggestionItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editQuery;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private CustomSearchSuggestionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView editQuery, @NonNull ImageView icon1, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.editQuery = editQuery;
    this.icon1 = icon1;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSearchSuggestionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSearchSuggestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.custom_search_suggestion_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSearchSuggestionItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Only this id comes from the app's own resources; the three below are platform ids.
      id = R.id.edit_query;
      ImageView editQuery = ViewBindings.findChildViewById(rootView, id);
      if (editQuery == null) {
        break missingId;
      }

      // For a missing platform id, getResourceName returns a name in the android package, so the
      // exception still names the view.
      id = android.R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws.
      return new CustomSearchSuggestionItemBinding((RelativeLayout) rootView, editQuery, icon1,
          text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
