/*
 * Ties the fragment_hazards layout to typed fields, so callers reach its eleven views without
 * doing their own lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * finds each required child and stops with a NullPointerException at the first one that is absent;
 * otherwise it passes all of them to the private constructor. The object holds only final
 * references, and getRoot returns the tree it was bound to.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentHazardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox hsAck;

  @NonNull
  public final Button hsAddButton;

  @NonNull
  public final Button hsButtonReportIncident;

  @NonNull
  public final LinearLayout hsHazards;

  @NonNull
  public final ListView hsItemsList;

  /**
   * Not looked up by ID: bind sets it to the root view itself, so it is the same object as
   * rootView and getRoot().
   */
  @NonNull
  public final LinearLayout hsLayout;

  @NonNull
  public final FrameLayout hsListContainer;

  @NonNull
  public final LinearLayout hsNeedsAck;

  @NonNull
  public final TextView hsNeedsAckMessage;

  @NonNull
  public final LinearLayout hsSigControls;

  @NonNull
  public final TextView hsStatus;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentHazardsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatCheckBox hsAck,
      @NonNull Button hsAddButton, @NonNull Button hsButtonReportIncident,
      @NonNull LinearLayout hsHazards, @NonNull ListView hsItemsList,
      @NonNull LinearLayout hsLayout, @NonNull FrameLayout hsListContainer,
      @NonNull LinearLayout hsNeedsAck, @NonNull TextView hsNeedsAckMessage,
      @NonNull LinearLayout hsSigControls, @NonNull TextView hsStatus) {
    this.rootView = rootView;
    this.hsAck = hsAck;
    this.hsAddButton = hsAddButton;
    this.hsButtonReportIncident = hsButtonReportIncident;
    this.hsHazards = hsHazards;
    this.hsItemsList = hsItemsList;
    this.hsLayout = hsLayout;
    this.hsListContainer = hsListContainer;
    this.hsNeedsAck = hsNeedsAck;
    this.hsNeedsAckMessage = hsNeedsAckMessage;
    this.hsSigControls = hsSigControls;
    this.hsStatus = hsStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentHazardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHazardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always false here and done by addView below, so bind sees the same root either way.
    View root = inflater.inflate(R.layout.fragment_hazards, parent, false);
    // When true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHazardsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Labeled block: a failed lookup breaks out of it, skips the return and reaches the throw with
    // id still holding the ID that failed. For example, if hs_add_button is absent, id is
    // R.id.hs_add_button at the break, and later IDs such as hs_status are never searched.
    missingId: {
      id = R.id.hs_ack;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches.
      AppCompatCheckBox hsAck = ViewBindings.findChildViewById(rootView, id);
      if (hsAck == null) {
        break missingId;
      }

      id = R.id.hs_add_button;
      Button hsAddButton = ViewBindings.findChildViewById(rootView, id);
      if (hsAddButton == null) {
        break missingId;
      }

      id = R.id.hs_button_report_incident;
      Button hsButtonReportIncident = ViewBindings.findChildViewById(rootView, id);
      if (hsButtonReportIncident == null) {
        break missingId;
      }

      id = R.id.hs_hazards;
      LinearLayout hsHazards = ViewBindings.findChildViewById(rootView, id);
      if (hsHazards == null) {
        break missingId;
      }

      id = R.id.hs_items_list;
      ListView hsItemsList = ViewBindings.findChildViewById(rootView, id);
      if (hsItemsList == null) {
        break missingId;
      }

      // The root is used directly here; this cast, like the one in the constructor call, throws
      // ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout hsLayout = (LinearLayout) rootView;

      id = R.id.hs_list_container;
      FrameLayout hsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (hsListContainer == null) {
        break missingId;
      }

      id = R.id.hs_needs_ack;
      LinearLayout hsNeedsAck = ViewBindings.findChildViewById(rootView, id);
      if (hsNeedsAck == null) {
        break missingId;
      }

      id = R.id.hs_needs_ack_message;
      TextView hsNeedsAckMessage = ViewBindings.findChildViewById(rootView, id);
      if (hsNeedsAckMessage == null) {
        break missingId;
      }

      id = R.id.hs_sig_controls;
      LinearLayout hsSigControls = ViewBindings.findChildViewById(rootView, id);
      if (hsSigControls == null) {
        break missingId;
      }

      id = R.id.hs_status;
      TextView hsStatus = ViewBindings.findChildViewById(rootView, id);
      if (hsStatus == null) {
        break missingId;
      }

      return new FragmentHazardsBinding((LinearLayout) rootView, hsAck, hsAddButton,
          hsButtonReportIncident, hsHazards, hsItemsList, hsLayout, hsListContainer, hsNeedsAck,
          hsNeedsAckMessage, hsSigControls, hsStatus);
    }
    // Turns the numeric ID back into its resource name, so the exception message says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
