/*
 * Binds the content_job_list layout, whose LinearLayout root also serves as
 * mainActivityContentView and contains a FrameLayout pane found by id. inflate builds the views
 * and passes the root to bind. bind throws a NullPointerException if pane_left is absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ContentJobListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same view as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final LinearLayout mainActivityContentView;

  @NonNull
  public final FrameLayout paneLeft;

  private ContentJobListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainActivityContentView, @NonNull FrameLayout paneLeft) {
    this.rootView = rootView;
    this.mainActivityContentView = mainActivityContentView;
    this.paneLeft = paneLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentJobListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentJobListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_job_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentJobListBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      // Taken from the root by cast instead of a lookup, since the lookup helper searches only the
      // root's descendants. The cast happens before pane_left is checked, so a wrong root type
      // fails first with ClassCastException.
      LinearLayout mainActivityContentView = (LinearLayout) rootView;

      FrameLayout paneLeft = ViewBindings.findChildViewById(rootView, R.id.pane_left);
      if (paneLeft == null) {
        id = R.id.pane_left;
        break missingId;
      }

      return new ContentJobListBinding((LinearLayout) rootView, mainActivityContentView, paneLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
