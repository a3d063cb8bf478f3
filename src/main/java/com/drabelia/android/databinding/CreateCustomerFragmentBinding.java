/*
 * Holds typed references to the views of the create_customer_fragment layout: a root LinearLayout,
 * a nested form LinearLayout, name and notes text fields, and create and delete buttons. Callers
 * get an instance from inflate, which builds the layout and then calls bind, or from bind on a
 * view tree that already exists. bind looks up every required child by id and throws if any is
 * absent, so a binding it returns always has all five child fields set.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CreateCustomerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createCustomerCreateButton;

  @NonNull
  public final EditText createCustomerCustomerName;

  @NonNull
  public final EditText createCustomerCustomerNotes;

  @NonNull
  public final Button createCustomerDeleteButton;

  @NonNull
  public final LinearLayout createCustomerForm;

  private CreateCustomerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button createCustomerCreateButton, @NonNull EditText createCustomerCustomerName,
      @NonNull EditText createCustomerCustomerNotes, @NonNull Button createCustomerDeleteButton,
      @NonNull LinearLayout createCustomerForm) {
    this.rootView = rootView;
    this.createCustomerCreateButton = createCustomerCreateButton;
    this.createCustomerCustomerName = createCustomerCustomerName;
    this.createCustomerCustomerNotes = createCustomerCustomerNotes;
    this.createCustomerDeleteButton = createCustomerDeleteButton;
    this.createCustomerForm = createCustomerForm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static CreateCustomerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateCustomerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, with parent used only for layout params, and
    // attaching is done by hand below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.create_customer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateCustomerFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in the order listed. If the create button is found but the name field is not, id
    // still holds R.id.create_customer_customer_name when the break fires, and that name goes into
    // the exception.
    missingId: {
      id = R.id.create_customer_create_button;
      Button createCustomerCreateButton = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCreateButton == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_name;
      EditText createCustomerCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerName == null) {
        break missingId;
      }

      id = R.id.create_customer_customer_notes;
      EditText createCustomerCustomerNotes = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerCustomerNotes == null) {
        break missingId;
      }

      id = R.id.create_customer_delete_button;
      Button createCustomerDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerDeleteButton == null) {
        break missingId;
      }

      id = R.id.create_customer_form;
      LinearLayout createCustomerForm = ViewBindings.findChildViewById(rootView, id);
      if (createCustomerForm == null) {
        break missingId;
      }

      // The cast requires the root view itself to be a LinearLayout; any other type makes this
      // throw ClassCastException.
      return new CreateCustomerFragmentBinding((LinearLayout) rootView, createCustomerCreateButton,
          createCustomerCustomerName, createCustomerCustomerNotes, createCustomerDeleteButton,
          createCustomerForm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
