/*
 * Binds the picklist_editor layout: a LinearLayout root with a list view, an editable search field
 * and a done button. The inflate overloads produce the tree and pass it to bind, which looks up
 * the list, the search field and the button in that order. It builds the binding only when all
 * three exist; otherwise it throws naming the first one absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class PicklistEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView picklistEditorList;

  @NonNull
  public final EditText picklistSearchDialog;

  @NonNull
  public final Button spinnerSelectionDoneButton;

  private PicklistEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ListView picklistEditorList, @NonNull EditText picklistSearchDialog,
      @NonNull Button spinnerSelectionDoneButton) {
    this.rootView = rootView;
    this.picklistEditorList = picklistEditorList;
    this.picklistSearchDialog = picklistSearchDialog;
    this.spinnerSelectionDoneButton = spinnerSelectionDoneButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PicklistEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so root layout attributes that depend on a container are not
    // applied and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PicklistEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.picklist_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PicklistEditorBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.picklist_editor_list;
      ListView picklistEditorList = ViewBindings.findChildViewById(rootView, id);
      if (picklistEditorList == null) {
        break missingId;
      }

      // A missing search field is reported only if the list lookup above succeeded, since each
      // null leaves the block at once.
      id = R.id.picklist_search_dialog;
      EditText picklistSearchDialog = ViewBindings.findChildViewById(rootView, id);
      if (picklistSearchDialog == null) {
        break missingId;
      }

      id = R.id.spinner_selection_done_button;
      Button spinnerSelectionDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSelectionDoneButton == null) {
        break missingId;
      }

      // The root is cast without a check. Calling bind on a root that is not a LinearLayout fails
      // with a ClassCastException after all three children were found.
      return new PicklistEditorBinding((LinearLayout) rootView, picklistEditorList,
          picklistSearchDialog, spinnerSelectionDoneButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
