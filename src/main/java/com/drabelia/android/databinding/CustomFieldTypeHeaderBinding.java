/*
 * Binds the custom_field_type_header layout, a LinearLayout holding a badge text, a header image
 * used as a button, and header text. Instances come from inflate, which builds the layout and
 * passes it to bind, or from bind on an existing tree; bind requires all three children and a
 * LinearLayout root.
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

public final class CustomFieldTypeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badgeTextview;

  @NonNull
  public final ImageView customFieldSectionHeaderButton;

  @NonNull
  public final TextView customFieldSectionHeaderText;

  private CustomFieldTypeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView badgeTextview, @NonNull ImageView customFieldSectionHeaderButton,
      @NonNull TextView customFieldSectionHeaderText) {
    this.rootView = rootView;
    this.badgeTextview = badgeTextview;
    this.customFieldSectionHeaderButton = customFieldSectionHeaderButton;
    this.customFieldSectionHeaderText = customFieldSectionHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so the root has no parent layout params and is left unattached.
   */
  @NonNull
  public static CustomFieldTypeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldTypeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; attaching is done separately through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_field_type_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldTypeHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The badge is checked first, so a layout lacking both the badge and the header text reports
    // R.id.badge_textview, and the later ids are never looked up.
    missingId: {
      id = R.id.badge_textview;
      TextView badgeTextview = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextview == null) {
        break missingId;
      }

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

      // This cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new CustomFieldTypeHeaderBinding((LinearLayout) rootView, badgeTextview,
          customFieldSectionHeaderButton, customFieldSectionHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
