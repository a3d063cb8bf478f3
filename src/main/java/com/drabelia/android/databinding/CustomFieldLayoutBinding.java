/*
 * Binds the custom_field_layout views: an outer LinearLayout that is also exposed as the wrapper,
 * a ScrollView, a container LinearLayout and a status text view. inflate creates the layout,
 * optionally attaches it, and hands it to bind, which resolves each child by id and throws on the
 * first missing one.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CustomFieldLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView customFieldScrollview;

  @NonNull
  public final LinearLayout customFieldsContainer;

  @NonNull
  public final TextView customFieldsStatus;

  @NonNull
  public final LinearLayout customFieldsWrapper;

  private CustomFieldLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView customFieldScrollview, @NonNull LinearLayout customFieldsContainer,
      @NonNull TextView customFieldsStatus, @NonNull LinearLayout customFieldsWrapper) {
    this.rootView = rootView;
    this.customFieldScrollview = customFieldScrollview;
    this.customFieldsContainer = customFieldsContainer;
    this.customFieldsStatus = customFieldsStatus;
    this.customFieldsWrapper = customFieldsWrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent only supplying layout params; attachToParent true therefore
    // needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.custom_field_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run scroll view, then container, then status. If only the status view is absent, id
    // is R.id.custom_fields_status at the break, and that name is reported.
    missingId: {
      id = R.id.custom_field_scrollview;
      ScrollView customFieldScrollview = ViewBindings.findChildViewById(rootView, id);
      if (customFieldScrollview == null) {
        break missingId;
      }

      id = R.id.custom_fields_container;
      LinearLayout customFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (customFieldsContainer == null) {
        break missingId;
      }

      id = R.id.custom_fields_status;
      TextView customFieldsStatus = ViewBindings.findChildViewById(rootView, id);
      if (customFieldsStatus == null) {
        break missingId;
      }

      // The wrapper is the root view itself rather than a descendant, so it is taken by casting
      // rootView and needs no id lookup; customFieldsWrapper and getRoot return the same object.
      LinearLayout customFieldsWrapper = (LinearLayout) rootView;

      return new CustomFieldLayoutBinding((LinearLayout) rootView, customFieldScrollview,
          customFieldsContainer, customFieldsStatus, customFieldsWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
