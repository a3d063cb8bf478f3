/*
 * Binds the privacy notification layout, exposing two image views and three text views under their
 * layout ids. The inflate overloads load the layout without attaching it through the inflater,
 * attach it manually on request, and then call bind. bind checks the five children in a fixed
 * order and builds the holder only when every one exists. Otherwise it throws, naming the first id
 * it could not find.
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

public final class PrivacyNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView newJobStartTimeTitle;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  private PrivacyNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView1, @NonNull ImageView imageView2,
      @NonNull TextView newJobStartTimeTitle, @NonNull TextView textView1,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.newJobStartTimeTitle = newJobStartTimeTitle;
    this.textView1 = textView1;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the no-parent form. Passing attachToParent as false keeps the null parent from
    // reaching addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.privacy_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyNotificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The break leaves the lookups early with id naming the failing view. For example, if
    // imageView2 and textView3 are both missing, only imageView2's resource name reaches the
    // message.
    missingId: {
      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.new_job_start_time_title;
      TextView newJobStartTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (newJobStartTimeTitle == null) {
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

      // The root is cast to LinearLayout only here, after all lookups succeed. A root of another
      // type therefore throws ClassCastException rather than the missing-view exception.
      return new PrivacyNotificationBinding((LinearLayout) rootView, imageView1, imageView2,
          newJobStartTimeTitle, textView1, textView3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
