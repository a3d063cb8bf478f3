/*
 * Gives typed access to the print preview layout, which exposes only its root LinearLayout and an
 * inner WebView. inflate loads the layout and passes the root to bind, which requires the WebView
 * and returns the holder.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class PrintPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView: bind casts the root itself into this field rather than
   * searching for a child.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final WebView printPreview;

  private PrintPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull WebView printPreview) {
    this.rootView = rootView;
    this.layout = layout;
    this.printPreview = printPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrintPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrintPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.print_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrintPreviewBinding bind(@NonNull View rootView) {
    LinearLayout layout = (LinearLayout) rootView;

    // With a single required child no labelled block is needed. A missing WebView throws at once,
    // with the message built from its resource name.
    int id = R.id.print_preview;
    WebView printPreview = ViewBindings.findChildViewById(rootView, id);
    if (printPreview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PrintPreviewBinding((LinearLayout) rootView, layout, printPreview);
  }
}
