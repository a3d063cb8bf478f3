/*
 * Holds typed references to the views of the shift_notification layout so callers can reach them
 * without repeated lookups. Either inflate overload creates the layout from
 * R.layout.shift_notification and passes the new root to bind, which looks up each of eight child
 * views by ID and hands them, with the root, to the private constructor. bind can also be called
 * directly on a view inflated elsewhere. All references are final and set once, so a binding
 * describes exactly one inflated tree.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ShiftNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is a descendant of rootView found under its own ID. bind never passes
   * null for any of them.
   */
  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView newJobStartTimeTitle;

  @NonNull
  public final CheckBox shiftNotificationCheckbox;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView7;

  private ShiftNotificationBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView1,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull TextView newJobStartTimeTitle, @NonNull CheckBox shiftNotificationCheckbox,
      @NonNull TextView textView1, @NonNull TextView textView3, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.newJobStartTimeTitle = newJobStartTimeTitle;
    this.shiftNotificationCheckbox = shiftNotificationCheckbox;
    this.textView1 = textView1;
    this.textView3 = textView3;
    this.textView7 = textView7;
  }

  /**
   * Satisfies the ViewBinding contract with the narrower LinearLayout type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so the inflater returns the layout's own root
    // rather than the parent. The parent, if given, only supplies layout params. Attaching is done
    // by hand below, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shift_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftNotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Lookups run in a fixed order, so when several views are missing, the error names the first
    // one checked; for example, imageView1 is reported before textView7.
    missingId: {
      id = R.id.imageView1;
      // findChildViewById searches beneath rootView, not rootView itself. A view found under the
      // ID but of another class fails with ClassCastException at this assignment rather than
      // taking the missing-view path.
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.new_job_start_time_title;
      TextView newJobStartTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobStartTimeTitle == null) {
        break missingId;
      }

      id = R.id.shift_notification_checkbox;
      CheckBox shiftNotificationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (shiftNotificationCheckbox == null) {
        break missingId;
      }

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

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // Reached only once all eight lookups succeeded. The cast throws ClassCastException if the
      // layout root is of another type than LinearLayout.
      return new ShiftNotificationBinding((LinearLayout) rootView, imageView1, imageView2, imageView3,
          newJobStartTimeTitle, shiftNotificationCheckbox, textView1, textView3, textView7);
    }
    // Turns the numeric ID into its resource name for the message, in the form "package:id/entry",
    // e.g. "com.drabelia.android:id/textView7".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, so no view field of a returned binding is
    // ever null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
