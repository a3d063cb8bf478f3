/*
 * Binds LoginActivity's login views from the given root and nulls them on unbind: the email,
 * password, login and scan buttons, save-password box, signup text and toolbar.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root view given, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.mEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmail'", AutoCompleteTextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPassword'", EditText.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'mBtnLogin'", Button.class);
    target.signupInstructions = Utils.findRequiredViewAsType(source, R.id.login_signup_instructions_two, "field 'signupInstructions'", TextView.class);
    target.mCbSavePassword = Utils.findRequiredViewAsType(source, R.id.login_checkbox_save_password, "field 'mCbSavePassword'", CheckBox.class);
    // Looked up without a type check, so mBtnScan accepts any view type with this id.
    target.mBtnScan = Utils.findRequiredView(source, R.id.login_scan_button, "field 'mBtnScan'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.login_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;
    target.mBtnLogin = null;
    target.signupInstructions = null;
    target.mCbSavePassword = null;
    target.mBtnScan = null;
    target.toolbar = null;
  }
}
