/*
 * Binds the multi_picklist_editor layout to a done button and a list view under a LinearLayout
 * root. Callers either inflate through one of the overloads or pass an existing root to bind. Both
 * paths end in the same lookup, which checks the button first, then the list, and throws with the
 * resource name of the first one missing.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class MultiPicklistEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button multiPicklistEditorDoneButton;

  @NonNull
  public final ListView multiPicklistEditorList;

  private MultiPicklistEditorBinding(@NonNull LinearLayout rootView,
      @NonNull Button multiPicklistEditorDoneButton, @NonNull ListView multiPicklistEditorList) {
    this.rootView = rootView;
    this.multiPicklistEditorDoneButton = multiPicklistEditorDoneButton;
    this.multiPicklistEditorList = multiPicklistEditorList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPicklistEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPicklistEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.multi_picklist_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPicklistEditorBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.multi_picklist_editor_done_button;
      Button multiPicklistEditorDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (multiPicklistEditorDoneButton == null) {
        break missingId;
      }

      id = R.id.multi_picklist_editor_list;
      ListView multiPicklistEditorList = ViewBindings.findChildViewById(rootView, id);
      if (multiPicklistEditorList == null) {
        break missingId;
      }

      // The found views are stored in public final fields and are not looked up again. A view
      // replaced in the tree later is not reflected in the binding.
      return new MultiPicklistEditorBinding((LinearLayout) rootView, multiPicklistEditorDoneButton,
          multiPicklistEditorList);
    }
    // The label and this local variable share the name missingId without conflict, because Java
    // keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
