/*
 * Binds the single_equipment layout, in which three TextViews for an equipment item's ID, name and
 * note sit under a LinearLayout root. inflate creates the tree, and bind looks up the three labels
 * in order. It returns a full binding or throws a NullPointerException that names the first ID not
 * found.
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

public final class SingleEquipmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each TextView field is a descendant of rootView, set once by the constructor from bind's
   * lookups.
   */
  @NonNull
  public final TextView jobEquipmentId;

  @NonNull
  public final TextView jobEquipmentName;

  @NonNull
  public final TextView jobEquipmentNote;

  private SingleEquipmentBinding(@NonNull LinearLayout rootView, @NonNull TextView jobEquipmentId,
      @NonNull TextView jobEquipmentName, @NonNull TextView jobEquipmentNote) {
    this.rootView = rootView;
    this.jobEquipmentId = jobEquipmentId;
    this.jobEquipmentName = jobEquipmentName;
    this.jobEquipmentNote = jobEquipmentNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent-supplied layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the call returns the LinearLayout root. attachToParent set to true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.single_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleEquipmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      id = R.id.job_equipment_id;
      // findChildViewById returns null both when the ID is absent and when rootView is not a
      // ViewGroup, and either case takes the break.
      TextView jobEquipmentId = ViewBindings.findChildViewById(rootView, id);
      if (jobEquipmentId == null) {
        break missingId;
      }

      id = R.id.job_equipment_name;
      TextView jobEquipmentName = ViewBindings.findChildViewById(rootView, id);
      if (jobEquipmentName == null) {
        break missingId;
      }

      id = R.id.job_equipment_note;
      TextView jobEquipmentNote = ViewBindings.findChildViewById(rootView, id);
      if (jobEquipmentNote == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even though all three labels
      // were found.
      return new SingleEquipmentBinding((LinearLayout) rootView, jobEquipmentId, jobEquipmentName,
          jobEquipmentNote);
    }
    // Converts the ID to a name like "com.drabelia.android:id/job_equipment_note" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
