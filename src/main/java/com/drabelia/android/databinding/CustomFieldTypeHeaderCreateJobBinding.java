/*
 * Binds the custom_field_type_header_create_job layout: a LinearLayout root with a header image
 * used as a button and a header text, and no other bound views. inflate builds the layout and
 * passes it to bind. bind looks up both children by id, reports the first missing one by name, and
 * otherwise wraps them together with the root.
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

public final class CustomFieldTypeHeaderCreateJobBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView customFieldSectionHeaderButton;

  @NonNull
  public final TextView customFieldSectionHeaderText;

  private CustomFieldTypeHeaderCreateJobBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView customFieldSectionHeaderButton,
      @NonNull TextView customFieldSectionHeaderText) {
    this.rootView = rootView;
    this.customFieldSectionHeaderButton = customFieldSectionHeaderButton;
    this.customFieldSectionHeaderText = customFieldSectionHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldTypeHeaderCreateJobBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldTypeHeaderCreateJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true the root is added to parent
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.custom_field_type_header_create_job, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldTypeHeaderCreateJobBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // If the image is found but the text is not, id has moved on to
    // R.id.custom_field_section_header_text, so that is the name the exception carries.
    missingId: {
      id = R.id.custom_field_section_header_button;
      ImageView customFieldSectionHeaderButton = ViewBindings.findChildViewById(rootView, id);
      if (customFieldSectionHeaderButton == null) {
        break missingId;
      }

      id = R.id.custom_field_section_header_text;
      TextView customFieldSectionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (customFieldSectionHeaderText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new CustomFieldTypeHeaderCreateJobBinding((LinearLayout) rootView,
          customFieldSectionHeaderButton, customFieldSectionHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
