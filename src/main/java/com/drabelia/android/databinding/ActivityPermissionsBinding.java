/*
 * Wraps the activity_permissions layout in a typed holder of three cards, several texts and two
 * buttons. The inflate overloads inflate the layout and delegate to bind. bind resolves each
 * required view by id in a fixed order and only then calls the private constructor. The first
 * lookup that returns null stops the sequence, and its id is named in the exception, so a returned
 * holder never has a null field. The root must be a LinearLayout, since bind casts it.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ActivityPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewCamera;

  @NonNull
  public final CardView cardViewLocation;

  @NonNull
  public final CardView cardViewStorage;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView permissionsGoToSettingsText;

  @NonNull
  public final Button permissionsNextButton;

  @NonNull
  public final Button permissionsNopeButton;

  @NonNull
  public final TextView permissionsStatusCamera;

  @NonNull
  public final TextView permissionsStatusLocation;

  @NonNull
  public final TextView permissionsStatusStorage;

  /**
   * Holds the view found under R.id.textView8; like every field here, it is non-null once bind has
   * returned.
   */
  @NonNull
  public final TextView textView8;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardViewCamera, @NonNull CardView cardViewLocation,
      @NonNull CardView cardViewStorage, @NonNull TextView infoText,
      @NonNull TextView permissionsGoToSettingsText, @NonNull Button permissionsNextButton,
      @NonNull Button permissionsNopeButton, @NonNull TextView permissionsStatusCamera,
      @NonNull TextView permissionsStatusLocation, @NonNull TextView permissionsStatusStorage,
      @NonNull TextView textView8) {
    this.rootView = rootView;
    this.cardViewCamera = cardViewCamera;
    this.cardViewLocation = cardViewLocation;
    this.cardViewStorage = cardViewStorage;
    this.infoText = infoText;
    this.permissionsGoToSettingsText = permissionsGoToSettingsText;
    this.permissionsNextButton = permissionsNextButton;
    this.permissionsNopeButton = permissionsNopeButton;
    this.permissionsStatusCamera = permissionsStatusCamera;
    this.permissionsStatusLocation = permissionsStatusLocation;
    this.permissionsStatusStorage = permissionsStatusStorage;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attaching, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below rather than by the inflater; a true value
    // with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in "id" and breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in declaration order, so when several views are absent only the first one here
      // is named in the error.
      id = R.id.card_view_camera;
      // The generic result is cast to CardView on assignment, so a view of another class under
      // this id throws ClassCastException instead of reaching the break.
      CardView cardViewCamera = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCamera == null) {
        break missingId;
      }

      id = R.id.card_view_location;
      CardView cardViewLocation = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLocation == null) {
        break missingId;
      }

      id = R.id.card_view_storage;
      CardView cardViewStorage = ViewBindings.findChildViewById(rootView, id);
      if (cardViewStorage == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.permissions_go_to_settings_text;
      TextView permissionsGoToSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (permissionsGoToSettingsText == null) {
        break missingId;
      }

      id = R.id.permissions_next_button;
      Button permissionsNextButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionsNextButton == null) {
        break missingId;
      }

      id = R.id.permissions_nope_button;
      Button permissionsNopeButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionsNopeButton == null) {
        break missingId;
      }

      id = R.id.permissions_status_camera;
      TextView permissionsStatusCamera = ViewBindings.findChildViewById(rootView, id);
      if (permissionsStatusCamera == null) {
        break missingId;
      }

      id = R.id.permissions_status_location;
      TextView permissionsStatusLocation = ViewBindings.findChildViewById(rootView, id);
      if (permissionsStatusLocation == null) {
        break missingId;
      }

      id = R.id.permissions_status_storage;
      TextView permissionsStatusStorage = ViewBindings.findChildViewById(rootView, id);
      if (permissionsStatusStorage == null) {
        break missingId;
      }

      // textView8 is required like the rest; removing it from the layout makes every bind call
      // throw.
      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityPermissionsBinding((LinearLayout) rootView, cardViewCamera,
          cardViewLocation, cardViewStorage, infoText, permissionsGoToSettingsText,
          permissionsNextButton, permissionsNopeButton, permissionsStatusCamera,
          permissionsStatusLocation, permissionsStatusStorage, textView8);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // gives that id's resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
