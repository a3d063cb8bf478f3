/*
 * Holds the views of the activity_date_time_duration_editor layout: a done button, a ListView and
 * a status TextView, found by id under a LinearLayout root. inflate creates the layout and
 * forwards its root to bind. bind performs the lookups in order and builds the binding only when
 * all of them succeed.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityDateTimeDurationEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dtpButtonDone;

  @NonNull
  public final ListView dtpList;

  /**
   * Refers to the same LinearLayout object as rootView, since bind fills both from the root.
   */
  @NonNull
  public final LinearLayout dtpRootView;

  @NonNull
  public final TextView dtpStatus;

  private ActivityDateTimeDurationEditorBinding(@NonNull LinearLayout rootView,
      @NonNull Button dtpButtonDone, @NonNull ListView dtpList, @NonNull LinearLayout dtpRootView,
      @NonNull TextView dtpStatus) {
    this.rootView = rootView;
    this.dtpButtonDone = dtpButtonDone;
    this.dtpList = dtpList;
    this.dtpRootView = dtpRootView;
    this.dtpStatus = dtpStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDateTimeDurationEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDateTimeDurationEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_date_time_duration_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The view handed on is the layout root, not the parent, because it was inflated unattached.
    return bind(root);
  }

  @NonNull
  public static ActivityDateTimeDurationEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dtp_button_done;
      Button dtpButtonDone = ViewBindings.findChildViewById(rootView, id);
      if (dtpButtonDone == null) {
        break missingId;
      }

      id = R.id.dtp_list;
      ListView dtpList = ViewBindings.findChildViewById(rootView, id);
      if (dtpList == null) {
        break missingId;
      }

      // Taken from the root itself instead of a lookup, so this step cannot fail and leaves id
      // unchanged; if the status view is missing after this, the message still names
      // R.id.dtp_status.
      LinearLayout dtpRootView = (LinearLayout) rootView;

      id = R.id.dtp_status;
      TextView dtpStatus = ViewBindings.findChildViewById(rootView, id);
      if (dtpStatus == null) {
        break missingId;
      }

      return new ActivityDateTimeDurationEditorBinding((LinearLayout) rootView, dtpButtonDone,
          dtpList, dtpRootView, dtpStatus);
    }
    // Resolves the recorded id to its resource name, for example dtp_list when the ListView lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
