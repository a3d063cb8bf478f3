/*
 * Gives typed access to the views of the single_step_layout resource, whose root is a CardView.
 * Callers either inflate the layout with one of the two inflate overloads, both of which end in
 * bind, or hand an already inflated root straight to bind. bind resolves each child by id and
 * throws a NullPointerException naming the first id it cannot find, so a binding is only ever
 * constructed with every field set. getRoot and singleStepFrame return the same CardView.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class SingleStepLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView jobDetailsCompleteStepButton;

  @NonNull
  public final TextView jobDetailsNextStepAddress;

  @NonNull
  public final TextView jobDetailsNextStepCompletedAt;

  @NonNull
  public final TextView jobDetailsNextStepName;

  @NonNull
  public final TextView jobDetailsStepProgressText;

  /**
   * Not a child: bind fills this with the root view itself, cast to CardView, so it is the same
   * object getRoot returns.
   */
  @NonNull
  public final CardView singleStepFrame;

  private SingleStepLayoutBinding(@NonNull CardView rootView,
      @NonNull ImageView jobDetailsCompleteStepButton,
      @NonNull TextView jobDetailsNextStepAddress,
      @NonNull TextView jobDetailsNextStepCompletedAt, @NonNull TextView jobDetailsNextStepName,
      @NonNull TextView jobDetailsStepProgressText, @NonNull CardView singleStepFrame) {
    this.rootView = rootView;
    this.jobDetailsCompleteStepButton = jobDetailsCompleteStepButton;
    this.jobDetailsNextStepAddress = jobDetailsNextStepAddress;
    this.jobDetailsNextStepCompletedAt = jobDetailsNextStepCompletedAt;
    this.jobDetailsNextStepName = jobDetailsNextStepName;
    this.jobDetailsStepProgressText = jobDetailsStepProgressText;
    this.singleStepFrame = singleStepFrame;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleStepLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root gets no layout parameters from a container,
    // and the caller must place the returned getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleStepLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Passing false keeps the return value the
    // layout's own root instead of the parent, while parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.single_step_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleStepLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its id before searching, so when a lookup returns null the break leaves the
    // block with id still naming that missing view; lookups stop at the first one absent.
    missingId: {
      id = R.id.job_details_complete_step_button;
      ImageView jobDetailsCompleteStepButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCompleteStepButton == null) {
        break missingId;
      }

      id = R.id.job_details_next_step_address;
      TextView jobDetailsNextStepAddress = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNextStepAddress == null) {
        break missingId;
      }

      id = R.id.job_details_next_step_completed_at;
      TextView jobDetailsNextStepCompletedAt = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNextStepCompletedAt == null) {
        break missingId;
      }

      id = R.id.job_details_next_step_name;
      TextView jobDetailsNextStepName = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsNextStepName == null) {
        break missingId;
      }

      id = R.id.job_details_step_progress_text;
      TextView jobDetailsStepProgressText = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsStepProgressText == null) {
        break missingId;
      }

      CardView singleStepFrame = (CardView) rootView;

      return new SingleStepLayoutBinding((CardView) rootView, jobDetailsCompleteStepButton,
          jobDetailsNextStepAddress, jobDetailsNextStepCompletedAt, jobDetailsNextStepName,
          jobDetailsStepProgressText, singleStepFrame);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
