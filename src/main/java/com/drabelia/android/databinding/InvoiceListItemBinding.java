/*
 * Binds the invoice_list_item layout, a RelativeLayout root with thirteen exposed views:
 * quantities, description, price, a delete image, an automatically-updated group and two
 * not-synced groups. bind looks up twelve of them by id one after another and takes the root
 * itself as invoiceItemRoot. The first lookup that returns null stops the sequence, and its id
 * goes into a NullPointerException. inflate creates the tree and delegates to bind, and the
 * private constructor only stores references that bind has already checked.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class InvoiceListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView invoiceItemActualQuantity;

  /**
   * Container, image and text come from the three automatically_updated ids; bind finds them in
   * that order.
   */
  @NonNull
  public final LinearLayout invoiceItemAutomaticallyUpdatedItemContainer;

  @NonNull
  public final ImageView invoiceItemAutomaticallyUpdatedItemImage;

  @NonNull
  public final TextView invoiceItemAutomaticallyUpdatedItemText;

  /**
   * The delete control is an ImageView, found by R.id.invoice_item_delete.
   */
  @NonNull
  public final ImageView invoiceItemDelete;

  @NonNull
  public final TextView invoiceItemDescription;

  /**
   * invoiceItemNotSynced and its icon are separate from itemNotSynced and itemSyncStatus below;
   * each is found by its own id.
   */
  @NonNull
  public final LinearLayout invoiceItemNotSynced;

  @NonNull
  public final ImageView invoiceItemNotSyncedIcon;

  @NonNull
  public final TextView invoiceItemPrice;

  @NonNull
  public final TextView invoiceItemRequestedQuantity;

  /**
   * Same object as rootView, assigned by cast in bind rather than by id lookup.
   */
  @NonNull
  public final RelativeLayout invoiceItemRoot;

  @NonNull
  public final TextView itemNotSynced;

  /**
   * LinearLayout from R.id.item_sync_status, the last lookup in bind, so it is reported missing
   * only when all earlier views exist.
   */
  @NonNull
  public final LinearLayout itemSyncStatus;

  /**
   * Parameters follow bind's lookup order, with invoiceItemRoot placed between the requested
   * quantity and itemNotSynced.
   */
  private InvoiceListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView invoiceItemActualQuantity,
      @NonNull LinearLayout invoiceItemAutomaticallyUpdatedItemContainer,
      @NonNull ImageView invoiceItemAutomaticallyUpdatedItemImage,
      @NonNull TextView invoiceItemAutomaticallyUpdatedItemText,
      @NonNull ImageView invoiceItemDelete, @NonNull TextView invoiceItemDescription,
      @NonNull LinearLayout invoiceItemNotSynced,
      @NonNull ImageView invoiceItemNotSyncedIcon, @NonNull TextView invoiceItemPrice,
      @NonNull TextView invoiceItemRequestedQuantity, @NonNull RelativeLayout invoiceItemRoot,
      @NonNull TextView itemNotSynced, @NonNull LinearLayout itemSyncStatus) {
    this.rootView = rootView;
    this.invoiceItemActualQuantity = invoiceItemActualQuantity;
    this.invoiceItemAutomaticallyUpdatedItemContainer = invoiceItemAutomaticallyUpdatedItemContainer;
    this.invoiceItemAutomaticallyUpdatedItemImage = invoiceItemAutomaticallyUpdatedItemImage;
    this.invoiceItemAutomaticallyUpdatedItemText = invoiceItemAutomaticallyUpdatedItemText;
    this.invoiceItemDelete = invoiceItemDelete;
    this.invoiceItemDescription = invoiceItemDescription;
    this.invoiceItemNotSynced = invoiceItemNotSynced;
    this.invoiceItemNotSyncedIcon = invoiceItemNotSyncedIcon;
    this.invoiceItemPrice = invoiceItemPrice;
    this.invoiceItemRequestedQuantity = invoiceItemRequestedQuantity;
    this.invoiceItemRoot = invoiceItemRoot;
    this.itemNotSynced = itemNotSynced;
    this.itemSyncStatus = itemSyncStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment.
   */
  @NonNull
  public static InvoiceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvoiceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. Only attachToParent true adds the view to parent,
    // which must then be non-null.
    View root = inflater.inflate(R.layout.invoice_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is reassigned before each of the twelve lookups, so the break leaves the failing one in
    // it. For instance, if price is the first missing view, id holds R.id.invoice_item_price. The
    // lookups for requested quantity, item_not_synced and item_sync_status then never run.
    missingId: {
      id = R.id.invoice_item_actual_quantity;
      TextView invoiceItemActualQuantity = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemActualQuantity == null) {
        break missingId;
      }

      id = R.id.invoice_item_automatically_updated_item_container;
      LinearLayout invoiceItemAutomaticallyUpdatedItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemAutomaticallyUpdatedItemContainer == null) {
        break missingId;
      }

      id = R.id.invoice_item_automatically_updated_item_image;
      ImageView invoiceItemAutomaticallyUpdatedItemImage = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemAutomaticallyUpdatedItemImage == null) {
        break missingId;
      }

      id = R.id.invoice_item_automatically_updated_item_text;
      TextView invoiceItemAutomaticallyUpdatedItemText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemAutomaticallyUpdatedItemText == null) {
        break missingId;
      }

      id = R.id.invoice_item_delete;
      ImageView invoiceItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemDelete == null) {
        break missingId;
      }

      id = R.id.invoice_item_description;
      TextView invoiceItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemDescription == null) {
        break missingId;
      }

      id = R.id.invoice_item_not_synced;
      LinearLayout invoiceItemNotSynced = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemNotSynced == null) {
        break missingId;
      }

      id = R.id.invoice_item_not_synced_icon;
      ImageView invoiceItemNotSyncedIcon = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemNotSyncedIcon == null) {
        break missingId;
      }

      id = R.id.invoice_item_price;
      TextView invoiceItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemPrice == null) {
        break missingId;
      }

      id = R.id.invoice_item_requested_quantity;
      TextView invoiceItemRequestedQuantity = ViewBindings.findChildViewById(rootView, id);
      if (invoiceItemRequestedQuantity == null) {
        break missingId;
      }

      // No lookup and no id change here. A root that is not a RelativeLayout throws
      // ClassCastException at this point, after ten children were found.
      RelativeLayout invoiceItemRoot = (RelativeLayout) rootView;

      id = R.id.item_not_synced;
      TextView itemNotSynced = ViewBindings.findChildViewById(rootView, id);
      if (itemNotSynced == null) {
        break missingId;
      }

      id = R.id.item_sync_status;
      LinearLayout itemSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemSyncStatus == null) {
        break missingId;
      }

      // The same root reference is passed twice, once as rootView and once as invoiceItemRoot.
      return new InvoiceListItemBinding((RelativeLayout) rootView, invoiceItemActualQuantity,
          invoiceItemAutomaticallyUpdatedItemContainer, invoiceItemAutomaticallyUpdatedItemImage,
          invoiceItemAutomaticallyUpdatedItemText, invoiceItemDelete, invoiceItemDescription,
          invoiceItemNotSynced, invoiceItemNotSyncedIcon, invoiceItemPrice,
          invoiceItemRequestedQuantity, invoiceItemRoot, itemNotSynced, itemSyncStatus);
    }
    // Runs only after a break; getResourceName gives the id's package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
