/*
 * Binds the fragment_edit_hazard layout, which holds a description EditText, cancel, save and
 * delete controls, and a field container, under a LinearLayout root. inflate creates the tree and
 * passes its root to bind. bind looks up the five ids in order and either returns a binding whose
 * fields are all non-null or throws a NullPointerException that names the first absent id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentEditHazardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText hazardDescription;

  @NonNull
  public final Button hazardEditorCancelButton;

  /**
   * Unlike the cancel and save controls, delete is an ImageButton. The layout must use that class
   * under hazard_editor_delete_button, or the implicit cast in bind fails.
   */
  @NonNull
  public final ImageButton hazardEditorDeleteButton;

  @NonNull
  public final Button hazardEditorSaveButton;

  @NonNull
  public final LinearLayout hazardFieldContainer;

  /**
   * Private, so bind is the sole creator. The two Button parameters sit apart here, and bind must
   * keep them in this order so cancel and save are not swapped.
   */
  private FragmentEditHazardBinding(@NonNull LinearLayout rootView,
      @NonNull EditText hazardDescription, @NonNull Button hazardEditorCancelButton,
      @NonNull ImageButton hazardEditorDeleteButton, @NonNull Button hazardEditorSaveButton,
      @NonNull LinearLayout hazardFieldContainer) {
    this.rootView = rootView;
    this.hazardDescription = hazardDescription;
    this.hazardEditorCancelButton = hazardEditorCancelButton;
    this.hazardEditorDeleteButton = hazardEditorDeleteButton;
    this.hazardEditorSaveButton = hazardEditorSaveButton;
    this.hazardFieldContainer = hazardFieldContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditHazardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only supplies layout params during inflation. It is attached to separately
   * and must be non-null if attachToParent is true.
   */
  @NonNull
  public static FragmentEditHazardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_hazard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root containing all five ids. Lookups stop at the first null.
   */
  @NonNull
  public static FragmentEditHazardBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.hazard_description;
      EditText hazardDescription = ViewBindings.findChildViewById(rootView, id);
      if (hazardDescription == null) {
        break missingId;
      }

      id = R.id.hazard_editor_cancel_button;
      Button hazardEditorCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (hazardEditorCancelButton == null) {
        break missingId;
      }

      id = R.id.hazard_editor_delete_button;
      ImageButton hazardEditorDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (hazardEditorDeleteButton == null) {
        break missingId;
      }

      id = R.id.hazard_editor_save_button;
      Button hazardEditorSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (hazardEditorSaveButton == null) {
        break missingId;
      }

      id = R.id.hazard_field_container;
      LinearLayout hazardFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (hazardFieldContainer == null) {
        break missingId;
      }

      // Every local is non-null at this point. The cast of rootView throws ClassCastException if
      // the root is not a LinearLayout.
      return new FragmentEditHazardBinding((LinearLayout) rootView, hazardDescription,
          hazardEditorCancelButton, hazardEditorDeleteButton, hazardEditorSaveButton,
          hazardFieldContainer);
    }
    // Turns the failed id into its resource name so the exception message points at the exact view
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
