/*
 * Wraps a FrameLayout-rooted item layout and its two TextViews, looked up once by ID in bind. Both
 * inflate overloads defer to bind, so a view inflated elsewhere from the same layout can be
 * wrapped the same way. The resulting holder never changes after construction.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class DateTimeEditorItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dateTimeEditorItemText1;

  @NonNull
  public final TextView dateTimeEditorItemText2;

  private DateTimeEditorItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView dateTimeEditorItemText1, @NonNull TextView dateTimeEditorItemText2) {
    // Fields are final and set only here, so a binding stays tied to the one view tree it was
    // built from. To wrap a different view, call bind again.
    this.rootView = rootView;
    this.dateTimeEditorItemText1 = dateTimeEditorItemText1;
    this.dateTimeEditorItemText2 = dateTimeEditorItemText2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimeEditorItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateTimeEditorItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached. When attachToParent is true the view is added afterward,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.date_time_editor_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateTimeEditorItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // text1 is checked before text2, so if both are absent the error names text1.
      id = R.id.date_time_editor_item_text1;
      TextView dateTimeEditorItemText1 = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeEditorItemText1 == null) {
        break missingId;
      }

      id = R.id.date_time_editor_item_text2;
      TextView dateTimeEditorItemText2 = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeEditorItemText2 == null) {
        break missingId;
      }

      // This throws ClassCastException if the given view is not a FrameLayout.
      return new DateTimeEditorItemLayoutBinding((FrameLayout) rootView, dateTimeEditorItemText1,
          dateTimeEditorItemText2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
