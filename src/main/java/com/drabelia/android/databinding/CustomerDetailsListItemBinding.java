/*
 * Binds the customer_details_list_item layout, a RelativeLayout row containing a section header
 * container and its text, a data container, title and value texts, and a secondary action
 * container and image button. inflate builds the layout and passes it to bind, and bind can also
 * be called on an existing row view. All seven children are required: bind checks them in a fixed
 * order and throws on the first one it cannot find, so any binding it returns holds all of them.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CustomerDetailsListItemBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout customerListItemData;

  @NonNull
  public final TextView customerListItemSectionHeaderText;

  @NonNull
  public final TextView customerListItemTitle;

  @NonNull
  public final TextView customerListItemValue;

  @NonNull
  public final ImageView customerListSecondaryActionButton;

  @NonNull
  public final RelativeLayout customerListSecondaryActionContainer;

  @NonNull
  public final RelativeLayout customerListSectionHeader;

  private CustomerDetailsListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout customerListItemData,
      @NonNull TextView customerListItemSectionHeaderText, @NonNull TextView customerListItemTitle,
      @NonNull TextView customerListItemValue,
      @NonNull ImageView customerListSecondaryActionButton,
      @NonNull RelativeLayout customerListSecondaryActionContainer,
      @NonNull RelativeLayout customerListSectionHeader) {
    this.rootView = rootView;
    this.customerListItemData = customerListItemData;
    this.customerListItemSectionHeaderText = customerListItemSectionHeaderText;
    this.customerListItemTitle = customerListItemTitle;
    this.customerListItemValue = customerListItemValue;
    this.customerListSecondaryActionButton = customerListSecondaryActionButton;
    this.customerListSecondaryActionContainer = customerListSecondaryActionContainer;
    this.customerListSectionHeader = customerListSectionHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a row with no parent, so it gets no layout params from a container and is not attached.
   */
  @NonNull
  public static CustomerDetailsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerDetailsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; adding to parent is a separate step, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.customer_details_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerDetailsListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookup order is data container, header text, title, value, action button, action container,
    // header container. A row missing both the value text and the header container reports
    // R.id.customer_list_item_value, since that check comes first.
    missingId: {
      id = R.id.customer_list_item_data;
      RelativeLayout customerListItemData = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemData == null) {
        break missingId;
      }

      id = R.id.customer_list_item_section_header_text;
      TextView customerListItemSectionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemSectionHeaderText == null) {
        break missingId;
      }

      id = R.id.customer_list_item_title;
      TextView customerListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemTitle == null) {
        break missingId;
      }

      id = R.id.customer_list_item_value;
      TextView customerListItemValue = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemValue == null) {
        break missingId;
      }

      id = R.id.customer_list_secondary_action_button;
      ImageView customerListSecondaryActionButton = ViewBindings.findChildViewById(rootView, id);
      if (customerListSecondaryActionButton == null) {
        break missingId;
      }

      id = R.id.customer_list_secondary_action_container;
      RelativeLayout customerListSecondaryActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerListSecondaryActionContainer == null) {
        break missingId;
      }

      id = R.id.customer_list_section_header;
      RelativeLayout customerListSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (customerListSectionHeader == null) {
        break missingId;
      }

      // The cast requires the row root to be a RelativeLayout; any other root type throws
      // ClassCastException even after all seven children were found.
      return new CustomerDetailsListItemBinding((RelativeLayout) rootView, customerListItemData,
          customerListItemSectionHeaderText, customerListItemTitle, customerListItemValue,
          customerListSecondaryActionButton, customerListSecondaryActionContainer,
          customerListSectionHeader);
    }
    // The message uses the resource name of the id held at the break, not its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
