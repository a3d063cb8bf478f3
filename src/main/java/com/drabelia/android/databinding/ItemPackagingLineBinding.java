/*
 * Keeps typed references to every view the item_packaging_line layout needs: the quantity, length,
 * width, height and weight texts, an icon, the main content block and a container holding a
 * RecyclerView. Both inflate overloads hand the new tree to bind. bind looks up nine children in a
 * fixed order, stops at the first one missing and throws with its resource name, so a returned
 * holder always has every field set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ItemPackagingLineBinding implements ViewBinding {
  /**
   * Returned by getRoot; none of the nine public fields is this root, since each is found among
   * its descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout packagingLineDangerousGoodsContainer;

  /**
   * Only the reference is bound; no adapter or layout manager is set on this list here, so it
   * shows nothing until the caller supplies them.
   */
  @NonNull
  public final RecyclerView packagingLineDangerousGoodsList;

  @NonNull
  public final TextView packagingLineHeight;

  @NonNull
  public final ImageView packagingLineIcon;

  @NonNull
  public final TextView packagingLineLength;

  @NonNull
  public final LinearLayout packagingLineMainContent;

  @NonNull
  public final TextView packagingLineQuantity;

  @NonNull
  public final TextView packagingLineWeight;

  @NonNull
  public final TextView packagingLineWidth;

  private ItemPackagingLineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout packagingLineDangerousGoodsContainer,
      @NonNull RecyclerView packagingLineDangerousGoodsList, @NonNull TextView packagingLineHeight,
      @NonNull ImageView packagingLineIcon, @NonNull TextView packagingLineLength,
      @NonNull LinearLayout packagingLineMainContent, @NonNull TextView packagingLineQuantity,
      @NonNull TextView packagingLineWeight, @NonNull TextView packagingLineWidth) {
    this.rootView = rootView;
    this.packagingLineDangerousGoodsContainer = packagingLineDangerousGoodsContainer;
    this.packagingLineDangerousGoodsList = packagingLineDangerousGoodsList;
    this.packagingLineHeight = packagingLineHeight;
    this.packagingLineIcon = packagingLineIcon;
    this.packagingLineLength = packagingLineLength;
    this.packagingLineMainContent = packagingLineMainContent;
    this.packagingLineQuantity = packagingLineQuantity;
    this.packagingLineWeight = packagingLineWeight;
    this.packagingLineWidth = packagingLineWidth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPackagingLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPackagingLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the parent only sizes the root's layout
    // parameters, and the optional addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.item_packaging_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPackagingLineBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in the order of the constructor's parameters (container, list, height, icon,
    // length, main content, quantity, weight, width), and id always holds the latest one tried.
    missingId: {
      id = R.id.packaging_line_dangerous_goods_container;
      // The generic result is assigned to LinearLayout, so a view with this id but of another type
      // fails with ClassCastException rather than the missing-view exception.
      LinearLayout packagingLineDangerousGoodsContainer = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineDangerousGoodsContainer == null) {
        break missingId;
      }

      id = R.id.packaging_line_dangerous_goods_list;
      RecyclerView packagingLineDangerousGoodsList = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineDangerousGoodsList == null) {
        break missingId;
      }

      id = R.id.packaging_line_height;
      TextView packagingLineHeight = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineHeight == null) {
        break missingId;
      }

      id = R.id.packaging_line_icon;
      ImageView packagingLineIcon = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineIcon == null) {
        break missingId;
      }

      id = R.id.packaging_line_length;
      TextView packagingLineLength = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineLength == null) {
        break missingId;
      }

      // If the first five lookups succeed but main content is absent, the break leaves id at
      // R.id.packaging_line_main_content and the last three are never tried.
      id = R.id.packaging_line_main_content;
      LinearLayout packagingLineMainContent = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineMainContent == null) {
        break missingId;
      }

      id = R.id.packaging_line_quantity;
      TextView packagingLineQuantity = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineQuantity == null) {
        break missingId;
      }

      id = R.id.packaging_line_weight;
      TextView packagingLineWeight = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineWeight == null) {
        break missingId;
      }

      id = R.id.packaging_line_width;
      TextView packagingLineWidth = ViewBindings.findChildViewById(rootView, id);
      if (packagingLineWidth == null) {
        break missingId;
      }

      // Reached only with all nine children non-null; the root cast is the one check left and
      // throws ClassCastException if the root is not a LinearLayout.
      return new ItemPackagingLineBinding((LinearLayout) rootView,
          packagingLineDangerousGoodsContainer, packagingLineDangerousGoodsList,
          packagingLineHeight, packagingLineIcon, packagingLineLength, packagingLineMainContent,
          packagingLineQuantity, packagingLineWeight, packagingLineWidth);
    }
    // getResourceName turns the numeric id into its full name, so a missing width yields a message
    // ending in a name of the form package:id/packaging_line_width.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
