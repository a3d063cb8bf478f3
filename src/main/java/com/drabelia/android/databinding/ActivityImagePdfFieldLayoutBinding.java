/*
 * Binds the activity_image_pdf_field_layout tree. Its RelativeLayout root holds a third-party
 * PDFView, a Material floating share button, an avatar, an empty-state group and a progress bar.
 * inflate creates the tree and sends its root to bind. bind fetches six children by id in order
 * and also reuses the root as pdfEditorRootLayout; the private constructor runs only when every
 * lookup has returned a view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.R;

public final class ActivityImagePdfFieldLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatarLeft;

  @NonNull
  public final FloatingActionButton pdfEditorButtonShare;

  @NonNull
  public final TextView pdfEditorEmptyTextTitle;

  @NonNull
  public final LinearLayout pdfEditorEmptyView;

  @NonNull
  public final ProgressBar pdfEditorProcessingBar;

  /**
   * Points to the same RelativeLayout as rootView; bind fills both from the root.
   */
  @NonNull
  public final RelativeLayout pdfEditorRootLayout;

  /**
   * Found by id like the framework widgets, so a layout that lacks it makes bind throw rather than
   * leave the field null.
   */
  @NonNull
  public final PDFView pdfView;

  private ActivityImagePdfFieldLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView avatarLeft, @NonNull FloatingActionButton pdfEditorButtonShare,
      @NonNull TextView pdfEditorEmptyTextTitle, @NonNull LinearLayout pdfEditorEmptyView,
      @NonNull ProgressBar pdfEditorProcessingBar, @NonNull RelativeLayout pdfEditorRootLayout,
      @NonNull PDFView pdfView) {
    this.rootView = rootView;
    this.avatarLeft = avatarLeft;
    this.pdfEditorButtonShare = pdfEditorButtonShare;
    this.pdfEditorEmptyTextTitle = pdfEditorEmptyTextTitle;
    this.pdfEditorEmptyView = pdfEditorEmptyView;
    this.pdfEditorProcessingBar = pdfEditorProcessingBar;
    this.pdfEditorRootLayout = pdfEditorRootLayout;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePdfFieldLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the root standalone, with no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePdfFieldLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root; the parent, if any, only
    // supplies layout parameters, and the view is added to it below.
    View root = inflater.inflate(R.layout.activity_image_pdf_field_layout, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePdfFieldLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.avatar_left;
      ImageView avatarLeft = ViewBindings.findChildViewById(rootView, id);
      if (avatarLeft == null) {
        break missingId;
      }

      id = R.id.pdf_editor_button_share;
      FloatingActionButton pdfEditorButtonShare = ViewBindings.findChildViewById(rootView, id);
      if (pdfEditorButtonShare == null) {
        break missingId;
      }

      id = R.id.pdf_editor_empty_text_title;
      TextView pdfEditorEmptyTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (pdfEditorEmptyTextTitle == null) {
        break missingId;
      }

      id = R.id.pdf_editor_empty_view;
      LinearLayout pdfEditorEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (pdfEditorEmptyView == null) {
        break missingId;
      }

      id = R.id.pdf_editor_processing_bar;
      ProgressBar pdfEditorProcessingBar = ViewBindings.findChildViewById(rootView, id);
      if (pdfEditorProcessingBar == null) {
        break missingId;
      }

      // This cast sits between lookups but does not touch id, so if pdf_view is then missing, the
      // message names pdf_view, not the processing bar before it.
      RelativeLayout pdfEditorRootLayout = (RelativeLayout) rootView;

      id = R.id.pdf_view;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      return new ActivityImagePdfFieldLayoutBinding((RelativeLayout) rootView, avatarLeft,
          pdfEditorButtonShare, pdfEditorEmptyTextTitle, pdfEditorEmptyView,
          pdfEditorProcessingBar, pdfEditorRootLayout, pdfView);
    }
    // getResourceName turns the recorded integer id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
