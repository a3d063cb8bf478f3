/*
 * Keeps typed references to the five text views of the item_update_cf layout, under a LinearLayout
 * root: cfErrorMessage, cfId, cfJob, cfLabel and cfValue. Both inflate overloads pass the new tree
 * to bind. bind looks the children up in that order and returns a complete holder or throws naming
 * the first missing id.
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

public final class ItemUpdateCfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.cf_error_message, the same id ItemUpdateImageBinding binds in its own layout,
   * so both holders expose an error text under this field name.
   */
  @NonNull
  public final TextView cfErrorMessage;

  @NonNull
  public final TextView cfId;

  @NonNull
  public final TextView cfJob;

  @NonNull
  public final TextView cfLabel;

  @NonNull
  public final TextView cfValue;

  private ItemUpdateCfBinding(@NonNull LinearLayout rootView, @NonNull TextView cfErrorMessage,
      @NonNull TextView cfId, @NonNull TextView cfJob, @NonNull TextView cfLabel,
      @NonNull TextView cfValue) {
    this.rootView = rootView;
    this.cfErrorMessage = cfErrorMessage;
    this.cfId = cfId;
    this.cfJob = cfJob;
    this.cfLabel = cfLabel;
    this.cfValue = cfValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateCfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateCfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters; attaching happens through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_update_cf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateCfBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The first null lookup breaks out with id still naming it, so with cf_id absent the message
    // names cf_id and cfJob, cfLabel and cfValue are never searched.
    missingId: {
      id = R.id.cf_error_message;
      TextView cfErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (cfErrorMessage == null) {
        break missingId;
      }

      id = R.id.cf_id;
      TextView cfId = ViewBindings.findChildViewById(rootView, id);
      if (cfId == null) {
        break missingId;
      }

      id = R.id.cf_job;
      TextView cfJob = ViewBindings.findChildViewById(rootView, id);
      if (cfJob == null) {
        break missingId;
      }

      id = R.id.cf_label;
      TextView cfLabel = ViewBindings.findChildViewById(rootView, id);
      if (cfLabel == null) {
        break missingId;
      }

      id = R.id.cf_value;
      TextView cfValue = ViewBindings.findChildViewById(rootView, id);
      if (cfValue == null) {
        break missingId;
      }

      // The root cast is the last check; a root that is not a LinearLayout throws
      // ClassCastException even after all five children were found.
      return new ItemUpdateCfBinding((LinearLayout) rootView, cfErrorMessage, cfId, cfJob, cfLabel,
          cfValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
