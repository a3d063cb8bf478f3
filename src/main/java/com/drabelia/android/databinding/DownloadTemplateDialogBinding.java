/*
 * Binds a download-template dialog layout: a LinearLayout root holding a query text, a
 * LinearLayout of dialog buttons and two buttons. The fields are public and final, filled once by
 * bind, which every inflate call goes through. getRoot returns the view to use as the dialog
 * content.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class DownloadTemplateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final LinearLayout dialogButtons;

  @NonNull
  public final TextView downloadTemplateQuery;

  private DownloadTemplateDialogBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull LinearLayout dialogButtons,
      @NonNull TextView downloadTemplateQuery) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.dialogButtons = dialogButtons;
    this.downloadTemplateQuery = downloadTemplateQuery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadTemplateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadTemplateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached through addView, and only
    // when requested.
    View root = inflater.inflate(R.layout.download_template_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadTemplateDialogBinding bind(@NonNull View rootView) {
    int id;
    // The buttons are looked up before their container and the query text. So when several views
    // are absent, the message reports the earliest in this order, for example button1 before
    // dialog_buttons.
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.dialog_buttons;
      LinearLayout dialogButtons = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtons == null) {
        break missingId;
      }

      id = R.id.download_template_query;
      TextView downloadTemplateQuery = ViewBindings.findChildViewById(rootView, id);
      if (downloadTemplateQuery == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; any other type raises
      // ClassCastException.
      return new DownloadTemplateDialogBinding((LinearLayout) rootView, button1, button2,
          dialogButtons, downloadTemplateQuery);
    }
    // Reached only when one of the four lookups returned null; the exception carries that view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
