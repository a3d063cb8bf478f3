/*
 * Keeps typed references to a header row's arrow image and title text, with a LinearLayout as
 * root. Both inflate overloads end in bind, which checks the required children in a fixed order.
 * It either returns a complete holder or throws naming the first id it could not find.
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

public final class ItemContactSectionHeaderBinding implements ViewBinding {
  /**
   * Returned by getRoot; sectionHeaderRoot holds the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView sectionArrow;

  @NonNull
  public final LinearLayout sectionHeaderRoot;

  @NonNull
  public final TextView sectionTitle;

  private ItemContactSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView sectionArrow, @NonNull LinearLayout sectionHeaderRoot,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionArrow = sectionArrow;
    this.sectionHeaderRoot = sectionHeaderRoot;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_contact_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactSectionHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.section_arrow;
      ImageView sectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (sectionArrow == null) {
        break missingId;
      }

      // The header root is the bound view itself, so it is cast, not searched for among its
      // children; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout sectionHeaderRoot = (LinearLayout) rootView;

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new ItemContactSectionHeaderBinding((LinearLayout) rootView, sectionArrow,
          sectionHeaderRoot, sectionTitle);
    }
    // Reached only after a break, with id still naming the failed lookup: a missing title gives
    // the full resource name of section_title, of the form package:id/section_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
