/*
 * Keeps typed references to the three text views of the item_dangerous_good layout, under a
 * LinearLayout root. The inflate overloads create the view tree and pass it to bind. bind finds
 * code, name and quantity in that order and returns a complete holder, or throws naming the first
 * id that is missing.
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

public final class ItemDangerousGoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dangerousGoodCode;

  @NonNull
  public final TextView dangerousGoodName;

  @NonNull
  public final TextView dangerousGoodQuantity;

  private ItemDangerousGoodBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dangerousGoodCode, @NonNull TextView dangerousGoodName,
      @NonNull TextView dangerousGoodQuantity) {
    this.rootView = rootView;
    this.dangerousGoodCode = dangerousGoodCode;
    this.dangerousGoodName = dangerousGoodName;
    this.dangerousGoodQuantity = dangerousGoodQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDangerousGoodBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment: the returned root is detached and its layout
    // parameters are not tied to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDangerousGoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only shapes layout parameters; addView
    // then attaches the root when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_dangerous_good, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDangerousGoodBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup overwrites id before searching, so if code and name are found but quantity is
    // not, the break leaves id at R.id.dangerous_good_quantity.
    missingId: {
      id = R.id.dangerous_good_code;
      TextView dangerousGoodCode = ViewBindings.findChildViewById(rootView, id);
      if (dangerousGoodCode == null) {
        break missingId;
      }

      id = R.id.dangerous_good_name;
      TextView dangerousGoodName = ViewBindings.findChildViewById(rootView, id);
      if (dangerousGoodName == null) {
        break missingId;
      }

      id = R.id.dangerous_good_quantity;
      TextView dangerousGoodQuantity = ViewBindings.findChildViewById(rootView, id);
      if (dangerousGoodQuantity == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout, even when all
      // three children were found.
      return new ItemDangerousGoodBinding((LinearLayout) rootView, dangerousGoodCode,
          dangerousGoodName, dangerousGoodQuantity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
