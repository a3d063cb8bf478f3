/*
 * Binds the hazard_item layout, whose CardView root holds a LinearLayout container and a title
 * TextView. inflate creates the tree and delegates to bind. bind finds both children by id in that
 * order and throws with the resource name of the first one it cannot find. An instance is built
 * only after both lookups succeed.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class HazardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Container LinearLayout looked up by R.id.hazard_item_container; HazardSignatureItemBinding
   * looks up the same id.
   */
  @NonNull
  public final LinearLayout hazardItemContainer;

  @NonNull
  public final TextView hazardItemTitle;

  private HazardItemBinding(@NonNull CardView rootView,
      @NonNull LinearLayout hazardItemContainer, @NonNull TextView hazardItemTitle) {
    this.rootView = rootView;
    this.hazardItemContainer = hazardItemContainer;
    this.hazardItemTitle = hazardItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HazardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HazardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hazard_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HazardItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run container first, then title, so when both are absent the message names
    // hazard_item_container.
    missingId: {
      id = R.id.hazard_item_container;
      LinearLayout hazardItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (hazardItemContainer == null) {
        break missingId;
      }

      id = R.id.hazard_item_title;
      TextView hazardItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (hazardItemTitle == null) {
        break missingId;
      }

      return new HazardItemBinding((CardView) rootView, hazardItemContainer, hazardItemTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
