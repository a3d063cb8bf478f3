/*
 * Binds the sync_activity_list_item layout, a LinearLayout root holding two TextViews and two
 * ImageViews. Inflation through either inflate overload ends in bind, and bind also accepts a root
 * built elsewhere. It looks up the four children by id one after another and aborts with a
 * NullPointerException naming the first id not present. It builds the binding only when all four
 * exist.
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

public final class SyncActivityListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView syncEventDescription;

  @NonNull
  public final ImageView syncEventStatus;

  @NonNull
  public final TextView syncEventTimestamp;

  @NonNull
  public final ImageView syncEventType;

  private SyncActivityListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView syncEventDescription, @NonNull ImageView syncEventStatus,
      @NonNull TextView syncEventTimestamp, @NonNull ImageView syncEventType) {
    this.rootView = rootView;
    this.syncEventDescription = syncEventDescription;
    this.syncEventStatus = syncEventStatus;
    this.syncEventTimestamp = syncEventTimestamp;
    this.syncEventType = syncEventType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncActivityListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncActivityListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so its return value is this item's root even when parent
    // is non-null.
    View root = inflater.inflate(R.layout.sync_activity_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncActivityListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each findChildViewById means the break exits with id holding the lookup
    // that failed, and later lookups are skipped.
    missingId: {
      id = R.id.sync_event_description;
      TextView syncEventDescription = ViewBindings.findChildViewById(rootView, id);
      if (syncEventDescription == null) {
        break missingId;
      }

      id = R.id.sync_event_status;
      ImageView syncEventStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncEventStatus == null) {
        break missingId;
      }

      id = R.id.sync_event_timestamp;
      TextView syncEventTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (syncEventTimestamp == null) {
        break missingId;
      }

      id = R.id.sync_event_type;
      ImageView syncEventType = ViewBindings.findChildViewById(rootView, id);
      if (syncEventType == null) {
        break missingId;
      }

      // Reached only when all four children were found; the root cast fails with
      // ClassCastException if the root is not a LinearLayout.
      return new SyncActivityListItemBinding((LinearLayout) rootView, syncEventDescription,
          syncEventStatus, syncEventTimestamp, syncEventType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
