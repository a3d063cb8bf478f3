/*
 * Binds the customer map screen: a RelativeLayout root with a single required layers Spinner.
 * inflate or bind produce the holder; getRoot is the view to display and layersSpinner is the only
 * child reference kept.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CustomerMapActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Spinner layersSpinner;

  private CustomerMapActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Spinner layersSpinner) {
    this.rootView = rootView;
    this.layersSpinner = layersSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding manually keeps one code path whether or not a parent is
    // given. The one-argument overload passes null and false, so it never reaches addView.
    View root = inflater.inflate(R.layout.customer_map_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerMapActivityBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a missing layers spinner is the sole way to reach the throw below.
    missingId: {
      id = R.id.layers_spinner;
      Spinner layersSpinner = ViewBindings.findChildViewById(rootView, id);
      if (layersSpinner == null) {
        break missingId;
      }

      return new CustomerMapActivityBinding((RelativeLayout) rootView, layersSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
