/*
 * Binds the nav_header_job_list layout, whose LinearLayout root holds three text views. Inflating
 * and binding share one path. inflate builds the tree and can attach it, then bind resolves the
 * children in a fixed order (version, email, name) and fails on the first one that is absent.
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

public final class NavHeaderJobListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navAppVersion;

  @NonNull
  public final TextView navUserEmail;

  @NonNull
  public final TextView navUserName;

  private NavHeaderJobListBinding(@NonNull LinearLayout rootView, @NonNull TextView navAppVersion,
      @NonNull TextView navUserEmail, @NonNull TextView navUserName) {
    this.rootView = rootView;
    this.navAppVersion = navAppVersion;
    this.navUserEmail = navUserEmail;
    this.navUserName = navUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderJobListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderJobListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout parameters. Attaching is a separate step, so bind
    // receives the same root object whether or not it is added.
    View root = inflater.inflate(R.layout.nav_header_job_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderJobListBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.nav_app_version;
      TextView navAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (navAppVersion == null) {
        break missingId;
      }

      // id is overwritten before each lookup so that, after a break, it still holds the ID of the
      // view just searched for.
      id = R.id.nav_user_email;
      TextView navUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (navUserEmail == null) {
        break missingId;
      }

      id = R.id.nav_user_name;
      TextView navUserName = ViewBindings.findChildViewById(rootView, id);
      if (navUserName == null) {
        break missingId;
      }

      return new NavHeaderJobListBinding((LinearLayout) rootView, navAppVersion, navUserEmail,
          navUserName);
    }
    // If nav_user_email is missing, the block is left after the second lookup. The message then
    // gives the resource name of nav_user_email, not nav_user_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
