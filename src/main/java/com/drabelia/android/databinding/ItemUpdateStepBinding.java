/*
 * Keeps typed references to the five text views of the item_update_step layout, under a
 * LinearLayout root: stepAction, stepErrorMessage, stepLabel, stepTime and stepUser. Both inflate
 * overloads pass the new tree to bind. bind finds the children in that order and returns a
 * complete holder or throws naming the first id it could not find.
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

public final class ItemUpdateStepBinding implements ViewBinding {
  /**
   * Returned by getRoot; each public field is a descendant of this root, found by id in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stepAction;

  @NonNull
  public final TextView stepErrorMessage;

  @NonNull
  public final TextView stepLabel;

  @NonNull
  public final TextView stepTime;

  @NonNull
  public final TextView stepUser;

  private ItemUpdateStepBinding(@NonNull LinearLayout rootView, @NonNull TextView stepAction,
      @NonNull TextView stepErrorMessage, @NonNull TextView stepLabel, @NonNull TextView stepTime,
      @NonNull TextView stepUser) {
    this.rootView = rootView;
    this.stepAction = stepAction;
    this.stepErrorMessage = stepErrorMessage;
    this.stepLabel = stepLabel;
    this.stepTime = stepTime;
    this.stepUser = stepUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateStepBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root comes back detached, with no container to resolve its
    // layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout parameters only; addView below attaches the root when asked and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_update_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateStepBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // With step_action and step_error_message found but step_label absent, the break leaves id at
    // R.id.step_label and the last two lookups are skipped.
    missingId: {
      id = R.id.step_action;
      TextView stepAction = ViewBindings.findChildViewById(rootView, id);
      if (stepAction == null) {
        break missingId;
      }

      id = R.id.step_error_message;
      TextView stepErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (stepErrorMessage == null) {
        break missingId;
      }

      id = R.id.step_label;
      TextView stepLabel = ViewBindings.findChildViewById(rootView, id);
      if (stepLabel == null) {
        break missingId;
      }

      id = R.id.step_time;
      TextView stepTime = ViewBindings.findChildViewById(rootView, id);
      if (stepTime == null) {
        break missingId;
      }

      id = R.id.step_user;
      TextView stepUser = ViewBindings.findChildViewById(rootView, id);
      if (stepUser == null) {
        break missingId;
      }

      return new ItemUpdateStepBinding((LinearLayout) rootView, stepAction, stepErrorMessage,
          stepLabel, stepTime, stepUser);
    }
    // Reached only after a break; getResourceName gives the failed id's full name, of the form
    // package:id/step_label in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
