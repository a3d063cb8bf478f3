/*
 * Binds the login screen layout, whose PercentRelativeLayout root contains an app bar and toolbar,
 * email and password inputs, a save-password checkbox, login and scan controls, a logo, signup
 * instruction texts and several LinearLayout containers. Each of the fourteen children is stored
 * in a final public field set once by the private constructor, which only bind calls. inflate
 * creates the layout and passes its root to bind. bind looks up the children one at a time in a
 * fixed order and throws at the first absent one, so each attempt reports at most one missing
 * view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.drabelia.android.R;

public final class LoginLayoutBinding implements ViewBinding {
  /**
   * Kept private so the root is reached through getRoot, which returns it with its concrete type.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final CheckBox loginCheckboxSavePassword;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final AutoCompleteTextView loginEmail;

  @NonNull
  public final LinearLayout loginFieldsContainer;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final ImageView loginLogo;

  @NonNull
  public final LinearLayout loginOptionsContainer;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final ImageView loginScanButton;

  @NonNull
  public final TextView loginSignupInstructionsOne;

  @NonNull
  public final TextView loginSignupInstructionsTwo;

  @NonNull
  public final Toolbar loginToolbar;

  private LoginLayoutBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull Button loginButton,
      @NonNull CheckBox loginCheckboxSavePassword, @NonNull LinearLayout loginContainer,
      @NonNull AutoCompleteTextView loginEmail, @NonNull LinearLayout loginFieldsContainer,
      @NonNull LinearLayout loginLayout, @NonNull ImageView loginLogo,
      @NonNull LinearLayout loginOptionsContainer, @NonNull EditText loginPassword,
      @NonNull ImageView loginScanButton, @NonNull TextView loginSignupInstructionsOne,
      @NonNull TextView loginSignupInstructionsTwo, @NonNull Toolbar loginToolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.loginButton = loginButton;
    this.loginCheckboxSavePassword = loginCheckboxSavePassword;
    this.loginContainer = loginContainer;
    this.loginEmail = loginEmail;
    this.loginFieldsContainer = loginFieldsContainer;
    this.loginLayout = loginLayout;
    this.loginLogo = loginLogo;
    this.loginOptionsContainer = loginOptionsContainer;
    this.loginPassword = loginPassword;
    this.loginScanButton = loginScanButton;
    this.loginSignupInstructionsOne = loginSignupInstructionsOne;
    this.loginSignupInstructionsTwo = loginSignupInstructionsTwo;
    this.loginToolbar = loginToolbar;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent layout params; the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so the view is added only by
    // the explicit addView below, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id of the current lookup, so the failure path can name it. If only
    // login_password is absent, the first nine lookups pass, id is R.id.login_password at the
    // break, and the message ends in id/login_password.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the ids, so the view reported is the first
      // missing one in that order, whatever its place in the layout tree.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_checkbox_save_password;
      CheckBox loginCheckboxSavePassword = ViewBindings.findChildViewById(rootView, id);
      if (loginCheckboxSavePassword == null) {
        break missingId;
      }

      id = R.id.login_container;
      // Container views are required too; removing a container's id from the layout makes bind
      // fail even if its children remain.
      LinearLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.login_email;
      AutoCompleteTextView loginEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginEmail == null) {
        break missingId;
      }

      id = R.id.login_fields_container;
      LinearLayout loginFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginFieldsContainer == null) {
        break missingId;
      }

      id = R.id.login_layout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.login_logo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.login_options_container;
      LinearLayout loginOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginOptionsContainer == null) {
        break missingId;
      }

      id = R.id.login_password;
      // The lookup's type comes from the declared variable, so a view of the wrong class with this
      // id fails with ClassCastException rather than the missing-view error.
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_scan_button;
      ImageView loginScanButton = ViewBindings.findChildViewById(rootView, id);
      if (loginScanButton == null) {
        break missingId;
      }

      id = R.id.login_signup_instructions_one;
      TextView loginSignupInstructionsOne = ViewBindings.findChildViewById(rootView, id);
      if (loginSignupInstructionsOne == null) {
        break missingId;
      }

      id = R.id.login_signup_instructions_two;
      TextView loginSignupInstructionsTwo = ViewBindings.findChildViewById(rootView, id);
      if (loginSignupInstructionsTwo == null) {
        break missingId;
      }

      id = R.id.login_toolbar;
      Toolbar loginToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loginToolbar == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null, which is what makes the @NonNull
      // fields hold; the root must be a PercentRelativeLayout or the cast throws.
      return new LoginLayoutBinding((PercentRelativeLayout) rootView, appBarLayout, loginButton,
          loginCheckboxSavePassword, loginContainer, loginEmail, loginFieldsContainer, loginLayout,
          loginLogo, loginOptionsContainer, loginPassword, loginScanButton,
          loginSignupInstructionsOne, loginSignupInstructionsTwo, loginToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with a message, not a null return, so callers of bind and inflate
    // never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
