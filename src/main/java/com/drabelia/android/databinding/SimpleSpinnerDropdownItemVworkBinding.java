/*
 * Binds the simple_spinner_dropdown_item_vwork layout, a lone TextView that serves as both root
 * and text1. inflate creates the view and bind wraps it. There are no children to look up, so no
 * missing-view error can arise.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drabelia.android.R;

public final class SimpleSpinnerDropdownItemVworkBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same TextView instance as rootView, offered under the text1 name.
   */
  @NonNull
  public final TextView text1;

  private SimpleSpinnerDropdownItemVworkBinding(@NonNull TextView rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerDropdownItemVworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerDropdownItemVworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the TextView itself is returned. With attachToParent set to true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.simple_spinner_dropdown_item_vwork, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerDropdownItemVworkBinding bind(@NonNull View rootView) {
    // A null root would otherwise slip through both casts and be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any TextView subclass passes this cast; other view types throw ClassCastException.
    TextView text1 = (TextView) rootView;

    return new SimpleSpinnerDropdownItemVworkBinding((TextView) rootView, text1);
  }
}
