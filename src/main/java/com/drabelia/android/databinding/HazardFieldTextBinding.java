/*
 * Holds the LinearLayout root of the hazard_field_text layout and keeps no child references.
 * inflate creates the tree, and bind only null-checks and casts it.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drabelia.android.R;

public final class HazardFieldTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private HazardFieldTextBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HazardFieldTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HazardFieldTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. The addView call below does that
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.hazard_field_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HazardFieldTextBinding bind(@NonNull View rootView) {
    // A null root fails here, with a message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HazardFieldTextBinding((LinearLayout) rootView);
  }
}
