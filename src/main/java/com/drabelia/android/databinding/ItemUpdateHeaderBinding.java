/*
 * Keeps typed references to an update header row's arrow image and title text, with a LinearLayout
 * root also exposed as headerRoot. bind checks header_arrow then section_title. It either returns
 * a complete holder or throws naming the id it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ItemUpdateHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView headerArrow;

  /**
   * Same object as rootView, exposed under its own name.
   */
  @NonNull
  public final LinearLayout headerRoot;

  @NonNull
  public final TextView sectionTitle;

  private ItemUpdateHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView headerArrow,
      @NonNull LinearLayout headerRoot, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.headerArrow = headerArrow;
    this.headerRoot = headerRoot;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout parameters come from the parent; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_update_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.header_arrow;
      ImageView headerArrow = ViewBindings.findChildViewById(rootView, id);
      if (headerArrow == null) {
        break missingId;
      }

      // Taken from the bound view itself rather than searched for among its children; the cast
      // throws ClassCastException for a root that is not a LinearLayout.
      LinearLayout headerRoot = (LinearLayout) rootView;

      // section_title is the same id ItemContactSectionHeaderBinding looks up, each searched only
      // within its own layout's tree.
      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new ItemUpdateHeaderBinding((LinearLayout) rootView, headerArrow, headerRoot,
          sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
