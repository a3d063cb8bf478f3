/*
 * Holds typed references to the six child views of the fragment_packaging layout, whose root is a
 * LinearLayout. inflate builds the layout and passes its root to bind. bind searches for each ID
 * in turn and then either builds the binding through the private constructor or throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentPackagingBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot. packagingContainer comes from a search among the root's
   * descendants, so it is a separate view from this one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout packagingContainer;

  @NonNull
  public final TextView packagingEmpty;

  /**
   * bind gives this list no adapter or layout manager; it only stores the reference.
   */
  @NonNull
  public final RecyclerView packagingLinesList;

  @NonNull
  public final TextView packagingNoPackages;

  @NonNull
  public final TextView packagingTotalItems;

  @NonNull
  public final TextView packagingTotalWeight;

  /**
   * Called only from bind with every lookup already non-null. The four TextView parameters sit
   * next to each other, so their order must match the call in bind.
   */
  private FragmentPackagingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout packagingContainer, @NonNull TextView packagingEmpty,
      @NonNull RecyclerView packagingLinesList, @NonNull TextView packagingNoPackages,
      @NonNull TextView packagingTotalItems, @NonNull TextView packagingTotalWeight) {
    this.rootView = rootView;
    this.packagingContainer = packagingContainer;
    this.packagingEmpty = packagingEmpty;
    this.packagingLinesList = packagingLinesList;
    this.packagingNoPackages = packagingNoPackages;
    this.packagingTotalItems = packagingTotalItems;
    this.packagingTotalWeight = packagingTotalWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackagingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackagingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. Attaching happens below only when
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_packaging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackagingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Lookup order decides which ID the error names when several are missing:
      // packaging_container is checked first and packaging_total_weight last.
      id = R.id.packaging_container;
      LinearLayout packagingContainer = ViewBindings.findChildViewById(rootView, id);
      if (packagingContainer == null) {
        break missingId;
      }

      id = R.id.packaging_empty;
      TextView packagingEmpty = ViewBindings.findChildViewById(rootView, id);
      if (packagingEmpty == null) {
        break missingId;
      }

      id = R.id.packaging_lines_list;
      RecyclerView packagingLinesList = ViewBindings.findChildViewById(rootView, id);
      if (packagingLinesList == null) {
        break missingId;
      }

      id = R.id.packaging_no_packages;
      TextView packagingNoPackages = ViewBindings.findChildViewById(rootView, id);
      if (packagingNoPackages == null) {
        break missingId;
      }

      id = R.id.packaging_total_items;
      TextView packagingTotalItems = ViewBindings.findChildViewById(rootView, id);
      if (packagingTotalItems == null) {
        break missingId;
      }

      id = R.id.packaging_total_weight;
      TextView packagingTotalWeight = ViewBindings.findChildViewById(rootView, id);
      if (packagingTotalWeight == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a missing ID is reported before a
      // wrong root type would be.
      return new FragmentPackagingBinding((LinearLayout) rootView, packagingContainer,
          packagingEmpty, packagingLinesList, packagingNoPackages, packagingTotalItems,
          packagingTotalWeight);
    }
    // Turns the integer ID into a readable resource name, for example
    // com.drabelia.android:id/packaging_empty, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
