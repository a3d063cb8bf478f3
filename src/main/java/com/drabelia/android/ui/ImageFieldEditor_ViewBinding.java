/*
 * Binds the six view fields of ImageFieldEditor to views found by id, and nulls them again on
 * unbind. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one searches whatever root it is given. findRequiredViewAsType throws if an id is
 * missing or the view has another type, and puts the quoted field name in the message.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class ImageFieldEditor_ViewBinding implements Unbinder {
  private ImageFieldEditor target;

  @UiThread
  public ImageFieldEditor_ViewBinding(ImageFieldEditor target) {
    // The decor view is the window's top view, so every id in the activity layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageFieldEditor_ViewBinding(ImageFieldEditor target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_editor_image_view, "field 'imageView'", ImageView.class);
    target.processingBar = Utils.findRequiredViewAsType(source, R.id.image_editor_processing_bar, "field 'processingBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.image_editor_empty_view, "field 'emptyView'", LinearLayout.class);
    target.emptyViewText = Utils.findRequiredViewAsType(source, R.id.image_editor_empty_text, "field 'emptyViewText'", TextView.class);
    target.choosePicButton = Utils.findRequiredViewAsType(source, R.id.image_editor_button_choose_a_picture, "field 'choosePicButton'", Button.class);
    target.takePicButton = Utils.findRequiredViewAsType(source, R.id.image_editor_button_take_a_picture, "field 'takePicButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageFieldEditor target = this.target;
    // A binding can be cleared only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first so that this binding no longer holds the activity once unbind
    // returns.
    this.target = null;

    target.imageView = null;
    target.processingBar = null;
    target.emptyView = null;
    target.emptyViewText = null;
    target.choosePicButton = null;
    target.takePicButton = null;
  }
}
