/*
 * Binds the R.layout.bottom_sheet_layout tree into one object holding its LinearLayout root, three
 * option text views and a cancel text view. Callers get a binding from inflate or pass an existing
 * root to bind. bind looks up cancel first and then options one to three, and builds the instance
 * only if all four exist.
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

public final class BottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView option1;

  @NonNull
  public final TextView option2;

  @NonNull
  public final TextView option3;

  private BottomSheetLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton,
      @NonNull TextView option1, @NonNull TextView option2, @NonNull TextView option3) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.option1 = option1;
    this.option2 = option2;
    this.option3 = option3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed, inflate returns the sheet's root; attaching happens only when asked, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // A null result from any of the four lookups jumps straight to the error path below, with id
    // naming that view.
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.option1;
      TextView option1 = ViewBindings.findChildViewById(rootView, id);
      if (option1 == null) {
        break missingId;
      }

      id = R.id.option2;
      TextView option2 = ViewBindings.findChildViewById(rootView, id);
      if (option2 == null) {
        break missingId;
      }

      id = R.id.option3;
      TextView option3 = ViewBindings.findChildViewById(rootView, id);
      if (option3 == null) {
        break missingId;
      }

      // All four text views are required and all are exposed as public final fields, so callers
      // reach them directly without another lookup.
      return new BottomSheetLayoutBinding((LinearLayout) rootView, cancelButton, option1, option2,
          option3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
