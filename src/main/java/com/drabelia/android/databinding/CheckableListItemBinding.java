/*
 * Binds the checkable_list_item layout, a LinearLayout holding one CheckBox. inflate builds the
 * tree, and bind looks the checkbox up by id, throwing a NullPointerException that names the id if
 * it is absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CheckableListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkableListItemCheckbox;

  private CheckableListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkableListItemCheckbox) {
    this.rootView = rootView;
    this.checkableListItemCheckbox = checkableListItemCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckableListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached item with no parent, so no parent-derived layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckableListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. The root is attached below only when attachToParent
    // is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.checkable_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckableListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      CheckBox checkableListItemCheckbox = ViewBindings.findChildViewById(rootView, R.id.checkable_list_item_checkbox);
      if (checkableListItemCheckbox == null) {
        id = R.id.checkable_list_item_checkbox;
        break missingId;
      }

      // Throws ClassCastException if the view passed in is not a LinearLayout, even though the
      // checkbox was found.
      return new CheckableListItemBinding((LinearLayout) rootView, checkableListItemCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
