/*
 * Holds typed references to the views of the fragment_line_item_editor layout, so callers avoid
 * repeated id lookups and casts. Either inflate overload builds the layout and hands its root to
 * bind. bind can also be called directly on a view that was inflated elsewhere. It looks up each
 * required child by id in a fixed order and passes all of them to the private constructor. If any
 * lookup returns null, no binding is created and a NullPointerException names the first missing
 * id. Every reference is final, so a binding stays tied to the view tree it was built from.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentLineItemEditorBinding implements ViewBinding {
  /**
   * The top-level view of the layout. bind casts the view it receives to ScrollView, so a layout
   * with any other root type fails with a ClassCastException and no binding is built.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText lineItemActualQuantity;

  @NonNull
  public final LinearLayout lineItemActualQuantityContainer;

  @NonNull
  public final TextView lineItemActualQuantityLabel;

  @NonNull
  public final EditText lineItemCode;

  @NonNull
  public final EditText lineItemDescription;

  @NonNull
  public final Button lineItemEditorAcceptButton;

  @NonNull
  public final Button lineItemEditorCancelButton;

  @NonNull
  public final EditText lineItemNotes;

  @NonNull
  public final EditText lineItemPrice;

  @NonNull
  public final EditText lineItemRequestedQuantity;

  @NonNull
  public final TextView lineItemRoActualQuantity;

  @NonNull
  public final TextView lineItemRoCode;

  @NonNull
  public final TextView lineItemRoDescription;

  @NonNull
  public final TextView lineItemRoNotes;

  @NonNull
  public final TextView lineItemRoPrice;

  @NonNull
  public final TextView lineItemRoRequestedQuantity;

  @NonNull
  public final TextView lineItemUnknownPermission;

  @NonNull
  public final TextView newJobStartTimeTitle;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView5;

  /**
   * Private, so a binding can only come from inflate or bind, which have already checked that
   * every argument was found. The constructor stores the references and does no checks of its own.
   */
  private FragmentLineItemEditorBinding(@NonNull ScrollView rootView,
      @NonNull EditText lineItemActualQuantity,
      @NonNull LinearLayout lineItemActualQuantityContainer,
      @NonNull TextView lineItemActualQuantityLabel, @NonNull EditText lineItemCode,
      @NonNull EditText lineItemDescription, @NonNull Button lineItemEditorAcceptButton,
      @NonNull Button lineItemEditorCancelButton, @NonNull EditText lineItemNotes,
      @NonNull EditText lineItemPrice, @NonNull EditText lineItemRequestedQuantity,
      @NonNull TextView lineItemRoActualQuantity, @NonNull TextView lineItemRoCode,
      @NonNull TextView lineItemRoDescription, @NonNull TextView lineItemRoNotes,
      @NonNull TextView lineItemRoPrice, @NonNull TextView lineItemRoRequestedQuantity,
      @NonNull TextView lineItemUnknownPermission, @NonNull TextView newJobStartTimeTitle,
      @NonNull TextView textView1, @NonNull TextView textView3, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.lineItemActualQuantity = lineItemActualQuantity;
    this.lineItemActualQuantityContainer = lineItemActualQuantityContainer;
    this.lineItemActualQuantityLabel = lineItemActualQuantityLabel;
    this.lineItemCode = lineItemCode;
    this.lineItemDescription = lineItemDescription;
    this.lineItemEditorAcceptButton = lineItemEditorAcceptButton;
    this.lineItemEditorCancelButton = lineItemEditorCancelButton;
    this.lineItemNotes = lineItemNotes;
    this.lineItemPrice = lineItemPrice;
    this.lineItemRequestedQuantity = lineItemRequestedQuantity;
    this.lineItemRoActualQuantity = lineItemRoActualQuantity;
    this.lineItemRoCode = lineItemRoCode;
    this.lineItemRoDescription = lineItemRoDescription;
    this.lineItemRoNotes = lineItemRoNotes;
    this.lineItemRoPrice = lineItemRoPrice;
    this.lineItemRoRequestedQuantity = lineItemRoRequestedQuantity;
    this.lineItemUnknownPermission = lineItemUnknownPermission;
    this.newJobStartTimeTitle = newJobStartTimeTitle;
    this.textView1 = textView1;
    this.textView3 = textView3;
    this.textView5 = textView5;
  }

  /**
   * Returns the same ScrollView instance that bind received, so the host can place or return it
   * directly.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentLineItemEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, even when attachToParent is true, so the inflater
   * returns the layout's own root rather than parent. parent is still passed so that the root
   * receives layout parameters that suit that container, and then the root is added by hand.
   * attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static FragmentLineItemEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_line_item_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose descendants carry the expected ids and classes. Each id is stored
   * in id just before its lookup, so when a lookup fails, id still holds the failing value as
   * control leaves the labeled block.
   */
  @NonNull
  public static FragmentLineItemEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from anywhere inside this block skips the return and falls through to the exception
    // below; only a pass in which every lookup succeeds reaches the constructor.
    missingId: {
      id = R.id.line_item_actual_quantity;
      // findChildViewById searches the children of rootView, not rootView itself, and gives null
      // when the id is absent. A view that has the right id but is not an EditText fails here with
      // a ClassCastException, not with the missing-id message.
      EditText lineItemActualQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lineItemActualQuantity == null) {
        break missingId;
      }

      id = R.id.line_item_actual_quantity_container;
      LinearLayout lineItemActualQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (lineItemActualQuantityContainer == null) {
        break missingId;
      }

      id = R.id.line_item_actual_quantity_label;
      TextView lineItemActualQuantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (lineItemActualQuantityLabel == null) {
        break missingId;
      }

      id = R.id.line_item_code;
      EditText lineItemCode = ViewBindings.findChildViewById(rootView, id);
      if (lineItemCode == null) {
        break missingId;
      }

      id = R.id.line_item_description;
      EditText lineItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (lineItemDescription == null) {
        break missingId;
      }

      id = R.id.line_item_editor_accept_button;
      Button lineItemEditorAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (lineItemEditorAcceptButton == null) {
        break missingId;
      }

      id = R.id.line_item_editor_cancel_button;
      Button lineItemEditorCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (lineItemEditorCancelButton == null) {
        break missingId;
      }

      id = R.id.line_item_notes;
      EditText lineItemNotes = ViewBindings.findChildViewById(rootView, id);
      if (lineItemNotes == null) {
        break missingId;
      }

      id = R.id.line_item_price;
      EditText lineItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (lineItemPrice == null) {
        break missingId;
      }

      id = R.id.line_item_requested_quantity;
      EditText lineItemRequestedQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRequestedQuantity == null) {
        break missingId;
      }

      id = R.id.line_item_ro_actual_quantity;
      TextView lineItemRoActualQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoActualQuantity == null) {
        break missingId;
      }

      id = R.id.line_item_ro_code;
      TextView lineItemRoCode = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoCode == null) {
        break missingId;
      }

      id = R.id.line_item_ro_description;
      TextView lineItemRoDescription = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoDescription == null) {
        break missingId;
      }

      id = R.id.line_item_ro_notes;
      TextView lineItemRoNotes = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoNotes == null) {
        break missingId;
      }

      id = R.id.line_item_ro_price;
      TextView lineItemRoPrice = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoPrice == null) {
        break missingId;
      }

      id = R.id.line_item_ro_requested_quantity;
      TextView lineItemRoRequestedQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lineItemRoRequestedQuantity == null) {
        break missingId;
      }

      id = R.id.line_item_unknown_permission;
      TextView lineItemUnknownPermission = ViewBindings.findChildViewById(rootView, id);
      if (lineItemUnknownPermission == null) {
        break missingId;
      }

      id = R.id.new_job_start_time_title;
      TextView newJobStartTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobStartTimeTitle == null) {
        break missingId;
      }

      // These three ids are required exactly like the others, so deleting any of them from the
      // layout makes every bind call throw.
      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The cast succeeds only when the layout's root element is a ScrollView; otherwise a
      // ClassCastException is thrown after all twenty lookups have passed.
      return new FragmentLineItemEditorBinding((ScrollView) rootView, lineItemActualQuantity,
          lineItemActualQuantityContainer, lineItemActualQuantityLabel, lineItemCode,
          lineItemDescription, lineItemEditorAcceptButton, lineItemEditorCancelButton, lineItemNotes,
          lineItemPrice, lineItemRequestedQuantity, lineItemRoActualQuantity, lineItemRoCode,
          lineItemRoDescription, lineItemRoNotes, lineItemRoPrice, lineItemRoRequestedQuantity,
          lineItemUnknownPermission, newJobStartTimeTitle, textView1, textView3, textView5);
    }
    // getResourceName turns the saved integer into its full resource name. For example, if
    // line_item_price is absent, the message ends in package:id/line_item_price rather than in a
    // raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
