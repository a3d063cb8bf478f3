/*
 * Binds the pick_list_cf_dropdown layout, a LinearLayout root with one text view carrying the
 * platform ID android.R.id.text1. inflate builds the tree and calls bind, which finds that single
 * child or throws.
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

public final class PickListCfDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Named after the platform ID rather than an app ID; it holds the child whose ID is
   * android.R.id.text1.
   */
  @NonNull
  public final TextView text1;

  private PickListCfDropdownBinding(@NonNull LinearLayout rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickListCfDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickListCfDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pick_list_cf_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickListCfDropdownBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // The ID comes from the framework's R class, not the app's, so the layout must use that
      // framework ID for this lookup to succeed. getResourceName below then reports it under the
      // android package.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new PickListCfDropdownBinding((LinearLayout) rootView, text1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
