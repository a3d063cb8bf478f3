/*
 * Binds the two_line_with_image_layout layout, a RelativeLayout root with an image and two
 * TextViews; the root also serves as jobDetailsContainer. The inflate overloads end in bind. bind
 * looks up the children by id, casts the root between the image lookup and the text lookups, and
 * throws a NullPointerException naming the first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class TwoLineWithImageLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * The root view itself, cast in bind; the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout jobDetailsContainer;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private TwoLineWithImageLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull RelativeLayout jobDetailsContainer, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.image = image;
    this.jobDetailsContainer = jobDetailsContainer;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLineWithImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoLineWithImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below so the inflater returns the layout root, not parent.
    View root = inflater.inflate(R.layout.two_line_with_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoLineWithImageLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checked first, so a missing image is reported before the root cast. With the image
      // present, a root that is not a RelativeLayout throws ClassCastException at the cast below
      // before text1 or text2 are sought.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      RelativeLayout jobDetailsContainer = (RelativeLayout) rootView;

      // R.id.text1 here is the app's own id, unlike the platform android.R.id.text1, so a child
      // tagged with the framework id would not match.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new TwoLineWithImageLayoutBinding((RelativeLayout) rootView, image, jobDetailsContainer,
          text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
