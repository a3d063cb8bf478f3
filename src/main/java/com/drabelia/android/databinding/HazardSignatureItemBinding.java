/*
 * Binds the hazard_signature_item layout: a CardView root with a LinearLayout container, an image
 * and a signed-by TextView. bind finds the three children by id and takes the CardView itself as
 * hazardSignatureItem. It builds the instance only when all lookups succeed; otherwise the first
 * missing id goes into a NullPointerException. inflate creates the tree and delegates to bind.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class HazardSignatureItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout hazardItemContainer;

  /**
   * The same CardView object as rootView, exposed publicly under its own name.
   */
  @NonNull
  public final CardView hazardSignatureItem;

  @NonNull
  public final ImageView hazardSignatureItemImage;

  @NonNull
  public final TextView hazardSignatureItemSignedBy;

  private HazardSignatureItemBinding(@NonNull CardView rootView,
      @NonNull LinearLayout hazardItemContainer, @NonNull CardView hazardSignatureItem,
      @NonNull ImageView hazardSignatureItemImage,
      @NonNull TextView hazardSignatureItemSignedBy) {
    this.rootView = rootView;
    this.hazardItemContainer = hazardItemContainer;
    this.hazardSignatureItem = hazardSignatureItem;
    this.hazardSignatureItemImage = hazardSignatureItemImage;
    this.hazardSignatureItemSignedBy = hazardSignatureItemSignedBy;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HazardSignatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HazardSignatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hazard_signature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HazardSignatureItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run container, then image, then signed-by. With both image and signed-by missing,
    // the message names hazard_signature_item_image.
    missingId: {
      id = R.id.hazard_item_container;
      LinearLayout hazardItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (hazardItemContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so id is not changed here. A root that is not a
      // CardView fails with ClassCastException after the container was found and before the image
      // lookup.
      CardView hazardSignatureItem = (CardView) rootView;

      id = R.id.hazard_signature_item_image;
      ImageView hazardSignatureItemImage = ViewBindings.findChildViewById(rootView, id);
      if (hazardSignatureItemImage == null) {
        break missingId;
      }

      id = R.id.hazard_signature_item_signed_by;
      TextView hazardSignatureItemSignedBy = ViewBindings.findChildViewById(rootView, id);
      if (hazardSignatureItemSignedBy == null) {
        break missingId;
      }

      return new HazardSignatureItemBinding((CardView) rootView, hazardItemContainer,
          hazardSignatureItem, hazardSignatureItemImage, hazardSignatureItemSignedBy);
    }
    // Reached only through a break, so id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
