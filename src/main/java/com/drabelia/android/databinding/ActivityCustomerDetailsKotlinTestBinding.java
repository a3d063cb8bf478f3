/*
 * Wraps the activity_customer_details_kotlin_test layout in a typed holder. Both inflate overloads
 * inflate the layout and pass its root to bind. bind finds the one required button by id and
 * builds the holder from the root and that button. It casts the root to LinearLayout, and it
 * throws rather than return a holder with a missing view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityCustomerDetailsKotlinTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button testCustomerDetailsButton;

  private ActivityCustomerDetailsKotlinTestBinding(@NonNull LinearLayout rootView,
      @NonNull Button testCustomerDetailsButton) {
    this.rootView = rootView;
    this.testCustomerDetailsButton = testCustomerDetailsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerDetailsKotlinTestBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerDetailsKotlinTestBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the addView below attaches instead, so parent still
    // supplies layout params; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_customer_details_kotlin_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerDetailsKotlinTestBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in "id" and breaks out to the error below.
    int id;
    missingId: {
      id = R.id.test_customer_details_button;
      Button testCustomerDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (testCustomerDetailsButton == null) {
        break missingId;
      }

      return new ActivityCustomerDetailsKotlinTestBinding((LinearLayout) rootView,
          testCustomerDetailsButton);
    }
    // Turns the numeric id of the missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
