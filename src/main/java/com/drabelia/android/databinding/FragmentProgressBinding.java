/*
 * Binds the two views of the fragment_progress layout, a ProgressBar and a TextView under a
 * LinearLayout root. inflate builds the layout and passes its root to bind, which either returns a
 * binding with both views set or throws a NullPointerException naming the first missing ID.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the reference is stored; its progress and visibility are left as the layout defines them.
   */
  @NonNull
  public final ProgressBar fragmentProgressProgressBar;

  @NonNull
  public final TextView fragmentProgressText;

  private FragmentProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar fragmentProgressProgressBar, @NonNull TextView fragmentProgressText) {
    this.rootView = rootView;
    this.fragmentProgressProgressBar = fragmentProgressProgressBar;
    this.fragmentProgressText = fragmentProgressText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself; attaching is done separately and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgressBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The progress bar is looked up first, so if both IDs are missing the message names
      // fragment_progress_progress_bar.
      id = R.id.fragment_progress_progress_bar;
      ProgressBar fragmentProgressProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentProgressProgressBar == null) {
        break missingId;
      }

      id = R.id.fragment_progress_text;
      TextView fragmentProgressText = ViewBindings.findChildViewById(rootView, id);
      if (fragmentProgressText == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new FragmentProgressBinding((LinearLayout) rootView, fragmentProgressProgressBar,
          fragmentProgressText);
    }
    // The error names the missing ID as a full resource name, such as
    // com.drabelia.android:id/fragment_progress_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
