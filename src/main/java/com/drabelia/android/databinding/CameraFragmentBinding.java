/*
 * Binds the R.layout.camera_fragment tree into one object holding its ConstraintLayout root and
 * twelve children: a CameraView, an ImageView and a PDFView, a progress bar and its text, a
 * LinearLayout of camera buttons and six image buttons. inflate builds the tree and hands its root
 * to bind. bind looks the twelve ids up in alphabetical order, from add_button to share_button. It
 * builds the binding only if every one is found, and otherwise throws a NullPointerException
 * naming the first id missing in that order.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.otaliastudios.cameraview.CameraView;
import com.drabelia.android.R;

public final class CameraFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final ImageButton cameraFlashButton;

  @NonNull
  public final CameraView cameraKitView;

  @NonNull
  public final ProgressBar cameraProgressBar;

  @NonNull
  public final TextView cameraProgressText;

  @NonNull
  public final LinearLayout cameraViewButtons;

  @NonNull
  public final ImageButton captureButton;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ImageButton shareButton;

  private CameraFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addButton, @NonNull ImageButton cameraButton,
      @NonNull ImageButton cameraFlashButton, @NonNull CameraView cameraKitView,
      @NonNull ProgressBar cameraProgressBar, @NonNull TextView cameraProgressText,
      @NonNull LinearLayout cameraViewButtons, @NonNull ImageButton captureButton,
      @NonNull ImageButton deleteButton, @NonNull ImageView imageView, @NonNull PDFView pdfView,
      @NonNull ImageButton shareButton) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.cameraButton = cameraButton;
    this.cameraFlashButton = cameraFlashButton;
    this.cameraKitView = cameraKitView;
    this.cameraProgressBar = cameraProgressBar;
    this.cameraProgressText = cameraProgressText;
    this.cameraViewButtons = cameraViewButtons;
    this.captureButton = captureButton;
    this.deleteButton = deleteButton;
    this.imageView = imageView;
    this.pdfView = pdfView;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching, so it returns the fragment's own root instead of parent,
    // which is what bind must be given.
    View root = inflater.inflate(R.layout.camera_fragment, parent, false);
    // When attachToParent is true the root is added here, and a null parent then throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // The twelve lookups share one labeled block; any null breaks out with id set to that view's
    // id, so the message never names a view that was found.
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.camera_button;
      ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.camera_flash_button;
      ImageButton cameraFlashButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraFlashButton == null) {
        break missingId;
      }

      // The field for this id is typed CameraView; the found view must be that type.
      id = R.id.camera_kit_view;
      CameraView cameraKitView = ViewBindings.findChildViewById(rootView, id);
      if (cameraKitView == null) {
        break missingId;
      }

      id = R.id.camera_progress_bar;
      ProgressBar cameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (cameraProgressBar == null) {
        break missingId;
      }

      id = R.id.camera_progress_text;
      TextView cameraProgressText = ViewBindings.findChildViewById(rootView, id);
      if (cameraProgressText == null) {
        break missingId;
      }

      id = R.id.camera_view_buttons;
      LinearLayout cameraViewButtons = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewButtons == null) {
        break missingId;
      }

      id = R.id.capture_button;
      ImageButton captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The PDF view is required like the others, so a layout without pdf_view fails to bind even
      // when every camera control is present.
      id = R.id.pdf_view;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // Only reached after all twelve lookups succeed; the root must be a ConstraintLayout for
      // this cast to pass.
      return new CameraFragmentBinding((ConstraintLayout) rootView, addButton, cameraButton,
          cameraFlashButton, cameraKitView, cameraProgressBar, cameraProgressText, cameraViewButtons,
          captureButton, deleteButton, imageView, pdfView, shareButton);
    }
    // For example, if camera_progress_bar is absent, the first four lookups succeed, the fifth
    // returns null, and this resolves id to the name reported in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
