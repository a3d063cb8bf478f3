/*
 * Binds the activity_image_field_editor_layout view tree under a RelativeLayout root. The tree
 * holds an image view and an avatar, buttons for choosing or taking a picture, an empty-state
 * group with its title and text, and a progress bar. inflate builds the tree and passes its root
 * to bind. bind resolves eight children by id in order, then reuses the root as
 * imageEditorRootLayout, and calls the private constructor only after all lookups succeed. A
 * failed lookup ends bind with a NullPointerException naming that id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityImageFieldEditorLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatarLeft;

  @NonNull
  public final Button imageEditorButtonChooseAPicture;

  @NonNull
  public final Button imageEditorButtonTakeAPicture;

  @NonNull
  public final TextView imageEditorEmptyText;

  @NonNull
  public final TextView imageEditorEmptyTextTitle;

  @NonNull
  public final LinearLayout imageEditorEmptyView;

  @NonNull
  public final ImageView imageEditorImageView;

  @NonNull
  public final ProgressBar imageEditorProcessingBar;

  /**
   * Same RelativeLayout object as rootView, offered as a public field while rootView itself is
   * reached through getRoot.
   */
  @NonNull
  public final RelativeLayout imageEditorRootLayout;

  /**
   * Two ImageViews, two Buttons and two TextViews share types here, so the parameter order must
   * match the call in bind exactly; the compiler would not catch a swap.
   */
  private ActivityImageFieldEditorLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView avatarLeft, @NonNull Button imageEditorButtonChooseAPicture,
      @NonNull Button imageEditorButtonTakeAPicture, @NonNull TextView imageEditorEmptyText,
      @NonNull TextView imageEditorEmptyTextTitle, @NonNull LinearLayout imageEditorEmptyView,
      @NonNull ImageView imageEditorImageView, @NonNull ProgressBar imageEditorProcessingBar,
      @NonNull RelativeLayout imageEditorRootLayout) {
    this.rootView = rootView;
    this.avatarLeft = avatarLeft;
    this.imageEditorButtonChooseAPicture = imageEditorButtonChooseAPicture;
    this.imageEditorButtonTakeAPicture = imageEditorButtonTakeAPicture;
    this.imageEditorEmptyText = imageEditorEmptyText;
    this.imageEditorEmptyTextTitle = imageEditorEmptyTextTitle;
    this.imageEditorEmptyView = imageEditorEmptyView;
    this.imageEditorImageView = imageEditorImageView;
    this.imageEditorProcessingBar = imageEditorProcessingBar;
    this.imageEditorRootLayout = imageEditorRootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageFieldEditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created detached and without layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageFieldEditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root, which bind casts to
    // RelativeLayout; a supplied parent still shapes the layout parameters.
    View root = inflater.inflate(R.layout.activity_image_field_editor_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageFieldEditorLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.avatar_left;
      ImageView avatarLeft = ViewBindings.findChildViewById(rootView, id);
      if (avatarLeft == null) {
        break missingId;
      }

      id = R.id.image_editor_button_choose_a_picture;
      Button imageEditorButtonChooseAPicture = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorButtonChooseAPicture == null) {
        break missingId;
      }

      id = R.id.image_editor_button_take_a_picture;
      Button imageEditorButtonTakeAPicture = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorButtonTakeAPicture == null) {
        break missingId;
      }

      id = R.id.image_editor_empty_text;
      TextView imageEditorEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorEmptyText == null) {
        break missingId;
      }

      id = R.id.image_editor_empty_text_title;
      TextView imageEditorEmptyTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorEmptyTextTitle == null) {
        break missingId;
      }

      id = R.id.image_editor_empty_view;
      LinearLayout imageEditorEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorEmptyView == null) {
        // Example: if image_editor_empty_view is absent, id holds R.id.image_editor_empty_view,
        // the five earlier views were found, and the image view and progress bar are never looked
        // up.
        break missingId;
      }

      id = R.id.image_editor_image_view;
      ImageView imageEditorImageView = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorImageView == null) {
        break missingId;
      }

      id = R.id.image_editor_processing_bar;
      ProgressBar imageEditorProcessingBar = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorProcessingBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, after every lookup, so the id reported on failure
      // is always one of the eight child ids.
      RelativeLayout imageEditorRootLayout = (RelativeLayout) rootView;

      return new ActivityImageFieldEditorLayoutBinding((RelativeLayout) rootView, avatarLeft,
          imageEditorButtonChooseAPicture, imageEditorButtonTakeAPicture, imageEditorEmptyText,
          imageEditorEmptyTextTitle, imageEditorEmptyView, imageEditorImageView,
          imageEditorProcessingBar, imageEditorRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
