/*
 * Binds the activity_customer_details layout: a LinearLayout root holding a done button, a
 * ListView and a title TextView, each kept in a public final field. Callers get an instance from
 * inflate, which creates the views and then delegates to bind, or from bind called directly on a
 * view inflated elsewhere. bind checks the three ids in order and builds the object only when all
 * three are present.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityCustomerDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button customerDetailsDoneButton;

  @NonNull
  public final ListView customerDetailsList;

  @NonNull
  public final TextView customerDetailsTitle;

  private ActivityCustomerDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull Button customerDetailsDoneButton, @NonNull ListView customerDetailsList,
      @NonNull TextView customerDetailsTitle) {
    this.rootView = rootView;
    this.customerDetailsDoneButton = customerDetailsDoneButton;
    this.customerDetailsList = customerDetailsList;
    this.customerDetailsTitle = customerDetailsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a standalone root: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the layout root even when a
    // parent is passed; the parent then only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_customer_details, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here, because addView is called on the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.customer_details_done_button;
      Button customerDetailsDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsDoneButton == null) {
        break missingId;
      }

      id = R.id.customer_details_list;
      ListView customerDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsList == null) {
        break missingId;
      }

      id = R.id.customer_details_title;
      TextView customerDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails with a
      // ClassCastException at this point.
      return new ActivityCustomerDetailsBinding((LinearLayout) rootView,
          customerDetailsDoneButton, customerDetailsList, customerDetailsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
