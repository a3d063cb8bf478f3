/*
 * Binds the menu_badge layout, a LinearLayout root holding a progress bar and a text view, to
 * typed fields. The inflate overloads create the tree and pass it to bind. bind finds both
 * children by ID in a fixed order and returns the binding only when both exist.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class MenuBadgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar badgeProgress;

  @NonNull
  public final TextView badgeTextview;

  private MenuBadgeBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar badgeProgress,
      @NonNull TextView badgeTextview) {
    this.rootView = rootView;
    this.badgeProgress = badgeProgress;
    this.badgeTextview = badgeTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_badge, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuBadgeBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.badge_progress;
      ProgressBar badgeProgress = ViewBindings.findChildViewById(rootView, id);
      if (badgeProgress == null) {
        break missingId;
      }

      id = R.id.badge_textview;
      TextView badgeTextview = ViewBindings.findChildViewById(rootView, id);
      if (badgeTextview == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a LinearLayout fails here with a
      // ClassCastException after both children were found.
      return new MenuBadgeBinding((LinearLayout) rootView, badgeProgress, badgeTextview);
    }
    // Reached only through a break, so id names the missing child; badge_progress is checked
    // before badge_textview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
