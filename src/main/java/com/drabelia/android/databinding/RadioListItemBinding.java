/*
 * Wraps a single-row layout holding one RadioButton, giving typed access to it and to the
 * LinearLayout root. inflate loads the layout and defers to bind, which requires the button and
 * otherwise throws with its resource name.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class RadioListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioListItemRadiobutton;

  private RadioListItemBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton radioListItemRadiobutton) {
    this.rootView = rootView;
    this.radioListItemRadiobutton = radioListItemRadiobutton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. When attachToParent is true the root is added
    // to the parent afterward, so the parent must not be null.
    View root = inflater.inflate(R.layout.radio_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one lookup sits inside the labelled block, so a break always means the radio button was
    // not found and id still holds its id.
    missingId: {
      id = R.id.radio_list_item_radiobutton;
      RadioButton radioListItemRadiobutton = ViewBindings.findChildViewById(rootView, id);
      if (radioListItemRadiobutton == null) {
        break missingId;
      }

      return new RadioListItemBinding((LinearLayout) rootView, radioListItemRadiobutton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
