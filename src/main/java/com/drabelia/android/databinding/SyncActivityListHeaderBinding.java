/*
 * Holds typed references to the three TextViews of the sync_activity_list_header layout under a
 * LinearLayout root. The inflate overloads create the view tree and defer to bind. bind resolves
 * each TextView by id and throws a NullPointerException naming the first missing id; otherwise it
 * returns a binding whose fields are all non-null.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class SyncActivityListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView syncActivityConnectionType;

  @NonNull
  public final TextView syncActivityInProgress;

  @NonNull
  public final TextView syncActivityUpdateStatus;

  private SyncActivityListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView syncActivityConnectionType, @NonNull TextView syncActivityInProgress,
      @NonNull TextView syncActivityUpdateStatus) {
    this.rootView = rootView;
    this.syncActivityConnectionType = syncActivityConnectionType;
    this.syncActivityInProgress = syncActivityInProgress;
    this.syncActivityUpdateStatus = syncActivityUpdateStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncActivityListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the header is inflated detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncActivityListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so it always returns the header root; addView
    // below does the attaching when asked.
    View root = inflater.inflate(R.layout.sync_activity_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncActivityListHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three lookups run in field order and share id, so after a break id names the first
    // missing view.
    missingId: {
      id = R.id.sync_activity_connection_type;
      TextView syncActivityConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (syncActivityConnectionType == null) {
        break missingId;
      }

      id = R.id.sync_activity_in_progress;
      TextView syncActivityInProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncActivityInProgress == null) {
        break missingId;
      }

      id = R.id.sync_activity_update_status;
      TextView syncActivityUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncActivityUpdateStatus == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the view passed to bind is not a
      // LinearLayout.
      return new SyncActivityListHeaderBinding((LinearLayout) rootView, syncActivityConnectionType,
          syncActivityInProgress, syncActivityUpdateStatus);
    }
    // Builds the message from the resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
