/*
 * Binds the template_item_layout layout: a LinearLayout root with a description TextView and a
 * name TextView. The inflate overloads create the tree and call bind. bind finds both TextViews by
 * id and throws a NullPointerException naming the missing id instead of returning a partial
 * binding.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class TemplateItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView templateItemTemplateDescription;

  @NonNull
  public final TextView templateItemTemplateName;

  private TemplateItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView templateItemTemplateDescription, @NonNull TextView templateItemTemplateName
      ) {
    this.rootView = rootView;
    this.templateItemTemplateDescription = templateItemTemplateDescription;
    this.templateItemTemplateName = templateItemTemplateName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the item is inflated detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is handled below rather than by the inflater, which keeps the returned view the
    // layout root instead of parent.
    View root = inflater.inflate(R.layout.template_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateItemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The description is looked up before the name, so if both are absent the message names the
    // description id.
    missingId: {
      id = R.id.template_item_template_description;
      TextView templateItemTemplateDescription = ViewBindings.findChildViewById(rootView, id);
      if (templateItemTemplateDescription == null) {
        break missingId;
      }

      id = R.id.template_item_template_name;
      TextView templateItemTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (templateItemTemplateName == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed to bind is not a LinearLayout.
      return new TemplateItemLayoutBinding((LinearLayout) rootView, templateItemTemplateDescription,
          templateItemTemplateName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
