/*
 * Runs the sign-in screen: on create it adjusts stored settings, shows the email and password
 * form, and either goes straight to MainActivity when an access token is already stored or waits
 * for a login. A login can start from the form, from a scanned QR code holding JSON, or from an
 * incoming intent whose URI or "server" extra carries a server and credentials. Every path ends in
 * LoginTask, which rebuilds the REST endpoint from PrefsHelper and then either checks a given
 * access token or posts the entered email and password. On success the returned session, messages,
 * workers, groups, partners, contacts and tags are written to the local database, a full sync is
 * scheduled and MainActivity is launched; on failure an error dialog is shown.
 */
package com.drabelia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.Installation;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.AppInstallHistory;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Login;
import com.drabelia.android.model.LoginData;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.MessagingContact;
import com.drabelia.android.model.Partner;
import com.drabelia.android.model.Tag;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.events.DeviceClockEvent;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.LogoutManager;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PermissionsChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.RFC1123Parser;
import com.drabelia.android.util.StartupChecks;
import com.drabelia.android.util.UserSessionManager;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import permissions.dispatcher.PermissionRequest;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginActivity extends TrackedActionBarActivity {

    private static final String TAG = "vwork.LoginActivity";
    /**
     * Passed to startActivityForResult in launchScanner so onActivityResult can tell the scanner's
     * result apart from any other.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 8989;

    @BindView(R.id.login_email) AutoCompleteTextView mEmail;
    @BindView(R.id.login_password) EditText mPassword;
    @BindView(R.id.login_checkbox_save_password) CheckBox mCbSavePassword;
    @BindView(R.id.login_button) Button mBtnLogin;

    @BindView(R.id.login_scan_button) View mBtnScan;

    @BindView(R.id.login_toolbar) Toolbar toolbar;

    @BindView(R.id.login_signup_instructions_two) TextView signupInstructions;

    private PrefsHelper prefsHelper;
    /**
     * Shared by showWaitDialog and LoginTask.onPostExecute, which dismisses it and sets it back to
     * null once the login finishes.
     */
    private ProgressDialog waitDialog = null;
    /**
     * Kept so that onResume can dismiss the previous resolution dialog before it shows a new one.
     */
    private AlertDialog errorResolutionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is created.
        setTheme(R.style.Theme_vWork_Dark_NoActionBar);
        super.onCreate(savedInstanceState);


        prefsHelper = App.prefs();

        // These corrections run before setupLoginScreen and before any login, so the endpoint
        // LoginTask builds from prefsHelper already sees the corrected values.
        correctServerUrl(prefsHelper);
        correctBackgroundDataSetting(prefsHelper);

        // Runs on every create; deleteDatabase returns false when the database is already gone,
        // which only changes the log line.
        deleteLegacyDatabase();
        checkGooglePlayServices();
        checkNotificationPermissions();

        // Runs once each time the stored version code differs from this constant, then stores the
        // constant so later launches skip the block. It clears the FCM registration id and server
        // name, empties the HTTP cache and appends an install record.
        if (1601221612 != prefsHelper.getLastVersionCode()) {
            prefsHelper.setLastVersionCode(1601221612);
            prefsHelper.setFCMRegistrationId(null);
            prefsHelper.setServerName(null);

            try {
                // A failed eviction is only printed; the rest of the reset still runs.
                VworkServiceInstance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }

            List<AppInstallHistory> installHistory = prefsHelper.getInstallHistory();

            installHistory.add(new AppInstallHistory(this));

            // Keeps at most 20 entries: with 20 stored, the add makes 21, so the entry at index 0
            // is removed, leaving 20.
            if (installHistory.size() > 20) {
                // Delete the oldest entry in the install history.
                installHistory.remove(0);
            }

            prefsHelper.setInstallHistory(installHistory);
        }

        setupLoginScreen();

        Intent intent = getIntent();
        Uri intentData = intent.getData();

        // This runs before the token check below, so an intent with a "server" extra clears the
        // stored token and makes the user log in again instead of skipping to the job list.
        applyServerFromIntent(intent);

        // A URI in the intent takes priority: the stored-token shortcut below is not used, and
        // applyConfig may start a login from the URI instead.
        if (intentData != null) {
            applyConfig(intentData, prefsHelper);
        } else {
            if (prefsHelper.getAccessToken() == null) {
                // Clear the last sync time when logging in manually.
                prefsHelper.setLastSyncTime(null);
            } else {
                // A token is still stored, so the session is treated as live: crash reporting gets
                // the user's details and the login form is skipped.
                FirebaseCrashlytics.getInstance().setUserId(prefsHelper.getLastLoginEmail());
                VWLog.setCustomKey("userId", Installation.id(this));
                VWLog.setCustomKey("userName", prefsHelper.getUserFullName());
                VWLog.setCustomKey("is_logged_in", true);

                launchJobListAndFinish();
            }
        }
    }

    /**
     * Only acts when the intent has a "server" extra. It logs out with the current token and
     * clears the token, email and saved password before switching, so no credentials carry over to
     * the new server. "ssl" defaults to true when the extra is absent.
     */
    public void applyServerFromIntent(Intent intent) {
        if (intent.hasExtra("server")) {
            // If we've specified a new server name, immediately logout.

            LogoutManager.doLogout(this, prefsHelper.getAccessToken());

            prefsHelper.setAccessToken(null);
            prefsHelper.setLastLoginEmail(null);
            prefsHelper.setPassword(null);

            // Apply the new server URL.
            VWLog.i(TAG, "Setting server to %s (SSL:%b)", intent.getStringExtra("server"), intent.getBooleanExtra("ssl", true));
            prefsHelper.setServerName(intent.getStringExtra("server"));
            prefsHelper.setUseSSL(intent.getBooleanExtra("ssl", true));
        }
    }

    private void checkGooglePlayServices() {

        /* Check Google Play Services is installed. */
        int err = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(LoginActivity.this);
        // On failure Play Services provides its own error dialog; cancelling it finishes this
        // activity. getErrorDialog can return null, in which case nothing is shown.
        if (err != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(err, this,
                    667, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoginActivity.this.finish();
                        }
                    });

            if (dialog != null)
                dialog.show();
        }
    }

    private void setupLoginScreen() {
        setContentView(R.layout.login_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);
        EdgeToEdgeHelper.applyStatusBarInsets(findViewById(R.id.login_layout));

        // The title is hidden; setSupportActionBar above must run first or getSupportActionBar
        // would return null.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        @SuppressWarnings("deprecation")
        Spanned signupInstructionsText = Html.fromHtml(getString(R.string.login_signup_instructions_two));
        signupInstructions.setText(signupInstructionsText);

        // Opens the sign-up page in a browser; if no app can handle the view intent, a snackbar is
        // shown instead of letting the exception escape.
        signupInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.signup_url)));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(toolbar, R.string.login_unable_to_open_browser, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        loadPreviousDetails();

        // The text watcher is attached only after loadPreviousDetails fills the fields, so it
        // never fires for that prefill. This line sets the initial state instead: the button
        // starts enabled only when a saved password was loaded, which also checked the box.
        mBtnLogin.setEnabled(mCbSavePassword.isChecked());

        setUpTextWatcher();

        mPassword.setTypeface(Typeface.DEFAULT);
        // The keyboard starts hidden; focusTextField later shows it only when no full set of
        // credentials is stored.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes any stored access token. A null token makes LoginTask post the typed
                // email and password, and a non-null one makes it check that token.
                loginUser(prefsHelper.getAccessToken(), "Manual");
            }
        });

        mBtnScan.setOnClickListener(new ScanButtonClickedListener());
    }

    /**
     * Applies login details from a URI
     */
    public void applyConfig(Uri intentData, PrefsHelper prefsHelper) {
        // Returns without changes when the URI has no path segments.
        if (intentData.getPathSegments().size() == 0) return;

        // Only URIs whose path starts with "user" carry login details.
        if (!"user".equals(intentData.getPathSegments().get(0))) return;

        String userCredentials = intentData.getQueryParameter("user_credentials");
        String hostName = intentData.getQueryParameter("host");

        // Without user_credentials the URI does nothing. With it, the current account is logged
        // out and its stored details cleared, then the credentials are passed to LoginTask as the
        // access token. The host parameter is optional and only overrides the server when present.
        if (userCredentials != null) {
            // Logout of the current account.
            LogoutManager.doLogout(this, prefsHelper.getAccessToken());

            prefsHelper.setAccessToken(null);
            prefsHelper.setLastLoginEmail(null);
            prefsHelper.setPassword(null);

            if (hostName != null) {
                prefsHelper.setServerName(hostName);
            }

            loginUser(userCredentials, "URL");
        }
    }

    /**
     * Handles URIs and "server" extras that arrive while this activity is already running, using
     * the same steps as onCreate. Unlike onCreate, it never auto-launches the job list.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VWLog.i(TAG, "NewIntent: " + intent);
        applyServerFromIntent(intent);
        Uri intentData = intent.getData();

        // Apply URL configuration if launched from a URL.
        if (intentData != null) {
            applyConfig(intentData, prefsHelper);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK with data carries the scanned text under BARCODE_VALUE. A cancel that carries
        // data holds a scanner error message, which is toasted. A cancel with no data is ignored.
        if (requestCode == REQUEST_CODE_SCAN_BARCODE) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                String barcodeValue = data.getStringExtra("BARCODE_VALUE");
                VWLog.d(TAG, "Barcode scanned");
                loginWithBarcodeResult(barcodeValue);
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String error = data.getStringExtra("ERROR_MESSAGE");
                VWLog.e(TAG, "Error: " + error);
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first failing startup check is handled. Any dialog from an earlier resume is
        // dismissed before it is replaced, so dialogs do not stack up. getResolutionDialog may
        // return null, and then nothing is shown.
        StartupChecks.StartupError error = StartupChecks.getFirstStartupError();

        if (error != StartupChecks.StartupError.NONE) {
            if (errorResolutionDialog != null && errorResolutionDialog.isShowing())
                errorResolutionDialog.dismiss();

            errorResolutionDialog = StartupChecks.getResolutionDialog(error, this);
            if (errorResolutionDialog != null)
                errorResolutionDialog.show();
        }

        focusTextField();
    }

    /**
     * Waits 200 ms before showing the keyboard. It only shows it when the username or the password
     * is not stored, and only for whichever field currently has focus; loadPreviousDetails puts
     * focus on the password field when only the username was saved.
     */
    public void focusTextField() {
        // We have the timer built in order to give time for soft keyboard to completely launch otherwise,
        // it could make the layout look seriously ugly and make user guessing whats going on
        final LoginActivity thisActivity = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String username = prefsHelper.getLastLoginEmail();
                String password = prefsHelper.getPassword();

                if  (username == null || password == null) {
                    if (mPassword.hasFocus()) {
                        App.showSoftKeyboard(thisActivity, mPassword);
                    } else if (mEmail.hasFocus()) {
                        App.showSoftKeyboard(thisActivity, mEmail);
                    }
                }
            }
        }, 200);  // 200ms
    }

    private void checkNotificationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Asked for only on API 33 and later and only while it is not granted; the result
                // goes to onRequestPermissionsResult, which just calls super.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        100);
            }
        }
    }

    // Ensure the correct Background Data Policy is applied.
    private void correctBackgroundDataSetting(PrefsHelper prefsHelper) {
        // Only the exact value "system_setting" is rewritten; any other stored policy is left as
        // it is.
        String backgroundDataPolicy = prefsHelper.getBackgroundDataPolicy();

        if ("system_setting".equals(backgroundDataPolicy)) {
            VWLog.i(TAG, "Changing default background data policy to operating_hours");
            prefsHelper.setBackgroundDataPolicy("operating_hours");
        }
    }

    /**
     * Each of the four listed host names is replaced by the short name "aa"; any other server name
     * is kept.
     */
    private void correctServerUrl(PrefsHelper prefsHelper) {
        // Replace any of the known full server names with the short name.
        if (prefsHelper.getServerName().equals("go.host.example") ||
            prefsHelper.getServerName().equals("m.host.example") ||
            prefsHelper.getServerName().equals("mob.host.example") ||
            prefsHelper.getServerName().equals("a.host.example")) {
            prefsHelper.setServerName("aa");
        }
    }

    /**
     * Deletes the legacy database if it still exists.
     */
    private void deleteLegacyDatabase() {
        if (this.deleteDatabase("vwork_mobile"))
            VWLog.i(TAG, "Successfully deleted old database");
        else
            VWLog.i(TAG, "Old database already deleted.");
    }

    /**
     * Load the previous login details if they exist.
     */
    private void loadPreviousDetails() {
        // Returns without filling anything when the stored email is null or only whitespace, so a
        // stored password is never shown without its email.
        String lastUserName = prefsHelper.getLastLoginEmail();

        if (lastUserName == null || "".equals(lastUserName.trim()))
            return;

        mEmail.setText(lastUserName);
        mEmail.setSelection(lastUserName.length());

        String savedPw = prefsHelper.getPassword();

        // A saved password fills the field, ticks the save box and moves focus to the login
        // button. Without one, the box is cleared and focus goes to the password field.
        if (savedPw != null) {
            mPassword.setText(savedPw);
            mPassword.setSelection(savedPw.length());
            mCbSavePassword.setChecked(true);
            mBtnLogin.requestFocus();
        } else { // Pre-Populate the last username, but no password
            mCbSavePassword.setChecked(false);
            mPassword.requestFocus();
        }
    }

    private void setUpTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share this watcher, so an edit to either one re-checks both. For
                // example, with an email typed and the password cleared, the button is disabled.
                mBtnLogin.setEnabled(allFieldsHaveText());
            }

            private boolean allFieldsHaveText() {
                if (mEmail.getText().length() == 0) {
                    return false;
                } else if (mPassword.getText().length() == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        mEmail.addTextChangedListener(textWatcher);
        mPassword.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item is passed to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_login_setting:
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_view_web_app_about:
            AboutLauncher.launch(this);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * finish() removes the login screen, so Back from MainActivity does not return here.
     */
    private void launchJobListAndFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Show the Dialog that says 'Please wait'.
     */
    private void showWaitDialog() {
        // Dismisses any dialog that is still showing before replacing the reference, so the dialog
        // that onPostExecute dismisses is the one on screen. The final true makes the dialog
        // indeterminate.
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        waitDialog = ProgressDialog
                .show(this, null, getText(R.string.dlg_please_wait_message),
                        true);
    }

    /**
     * Check whether we are logging in as the same user. If not, delete the
     * legacy database.
     */
    private void checkForExistingUserSession(UserSession userSession) {
        // Called before UserSessionManager.saveUserSession, so the stored user id still belongs to
        // the previous login when it is compared with the new session's remote_id. When they
        // differ, the legacy database is deleted.
        Long lastUserId = prefsHelper.getUserId();

        if (userSession.remote_id != lastUserId) {
            deleteLegacyDatabase();
        }
    }

    private void loginUser(String token, String source) {
        // The token may be null; LoginTask uses that to choose between checking a token and
        // posting the entered details.
        new LoginTask().execute(token, source);
    }

    public void launchScanner() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        // QR mode is requested; the result comes back to onActivityResult under
        // REQUEST_CODE_SCAN_BARCODE.
        intent.putExtra("EXTRA_SCANNER_MODE", BarcodeScannerActivity.ScannerMode.QR);
        startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
    }

    /**
     * From the result of a parsed barcode, set the appropriate fields and then
     * login.
     */
    private void loginWithBarcodeResult(String barcodeValue) {
        try {
            // The scanned text is parsed as JSON into LoginData. Any exception in this block,
            // including a parse failure, ends in the invalid-barcode snackbar.
            LoginData loginData = GsonInstance.getInstance().fromJson(barcodeValue, LoginData.class);

            // The server is taken from the barcode before either branch, so both a token login and
            // a form login target it.
            prefsHelper.setServerName(loginData.server);

            // With user_credentials, the stored email, token and password are cleared and the form
            // is left as it is. Otherwise the form is filled from the barcode, and any missing
            // field is blanked rather than left with its old text.
            if (loginData.user_credentials != null) {
                prefsHelper.setLastLoginEmail(null);
                prefsHelper.setAccessToken(null);
                prefsHelper.setPassword(null);
            } else {
                if (loginData.password != null) {
                    mPassword.setText(loginData.password);
                } else {
                    mPassword.setText("");
                }

                if (loginData.email != null) {
                    mEmail.setText(loginData.email);
                } else {
                    mEmail.setText("");
                }

                focusTextField();
            }

            // && binds tighter than ||, so a login starts when user_credentials is present or when
            // both email and password are. Example: email and password without credentials pass
            // null, so LoginTask posts the fields just set; email alone only fills the form.
            if (loginData.email != null && loginData.password != null || loginData.user_credentials != null) {
                loginUser(loginData.user_credentials, "Barcode");
            }

        } catch (Exception e) {
            Snackbar.make(toolbar, R.string.login_invalid_barcode_toast, Snackbar.LENGTH_LONG).show();
        }
    }

    void showRationaleForCamera(final PermissionRequest request) {
        Snackbar.make(mBtnScan, R.string.permissions_barcode_scanner_requires_camera, Snackbar.LENGTH_LONG).show();
        // The rationale snackbar is shown, and the permission request continues straight away
        // without waiting for the user.
        request.proceed();
    }

    void showDeniedForCamera() {
        Snackbar snackbar = Snackbar.make(mBtnScan, R.string.permissions_barcode_scanner_requires_camera, Snackbar.LENGTH_LONG);

        // When the system will not show a rationale, asking again would not help, so the snackbar
        // gets an action that opens the app's settings page.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Cannot request permission. Must enable from the Settings page.
            snackbar.setAction(R.string.permissions_show_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionsChecker.launchSettingsPage(LoginActivity.this);
                }
            });
        }

        snackbar.show();
    }

    private class ScanButtonClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Goes through LoginActivityPermissionsDispatcher rather than calling launchScanner
            // directly, so the camera permission is checked first.
            LoginActivityPermissionsDispatcher.launchScannerWithPermissionCheck(LoginActivity.this);
        }
    }

    /**
     * Takes (token, source) and returns the failure, or null for success. The UI steps run in
     * onPreExecute and onPostExecute, and the network and database work runs in doInBackground.
     */
    private class LoginTask extends AsyncTask<String, Void, Exception> {

        private String source;

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected Exception doInBackground(String... params) {

            // The endpoint is rebuilt from the current preferences on each run, so a server set by
            // an intent, URI or barcode just before takes effect.
            VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefsHelper));

            this.source = params[1];

            String accessToken = params.length != 0 ? params[0] : null;

            // A non-null token is checked against the server. A null token means a login with the
            // typed email and password.
            return accessToken != null ? checkUserSession(accessToken) : loginWithEnteredDetails();
        }

        /**
         * Returns a RetrofitError when the login request fails. A SQLException during the database
         * writes is only printed, and null is still returned, so onPostExecute treats it as a
         * successful login.
         */
        private Exception loginWithEnteredDetails() {
            try {
                Response response;
                UserSession userSession;

                try {
                    // Perform the login.
                    final Login login = Login.build(mEmail.getText().toString(), mPassword.getText().toString());
                    response = VworkServiceInstance.get().postUserSession(login);

                    // Parse and process the user session.
                    userSession = VworkServiceInstance.getConvertedBody(response, UserSession.class);

                    // Must run before saveUserSession so the previous user id is still stored for
                    // the comparison.
                    checkForExistingUserSession(userSession);
                    UserSessionManager.saveUserSession(userSession, LoginActivity.this);

                    // The typed password is stored only when the box is ticked; otherwise any
                    // stored password is cleared.
                    if (mCbSavePassword.isChecked()) {
                        prefsHelper.setPassword(mPassword.getText().toString());
                    } else {
                        prefsHelper.setPassword(null);
                    }
                } catch (RetrofitError e) {
                    VWLog.e(TAG, "loginWithEnteredDetails failed", e);
                    return e;
                }

                Date theDate = null;
                String serverDate = null;

                // Scans every header; if more than one is named "Date", the last one wins.
                for (Header header : response.getHeaders()) {
                    if (header.getName().equalsIgnoreCase("Date")) {
                        serverDate = header.getValue();
                        theDate = RFC1123Parser.parse(header.getValue());
                    }
                }

                if (theDate != null) {
                    // The absolute gap between the server and device clocks, in milliseconds. For
                    // example, if the server is 700000 ms ahead, the gap is 700000, which is over
                    // the 600000 ms limit, so a failing DeviceClockEvent is posted and 700000 is
                    // stored as the offset. A 30000 ms gap posts a passing event and clears the
                    // stored offset.
                    Long timeDifference = Math.abs(theDate.getTime() - System.currentTimeMillis());

                    VWLog.i(TAG, "Time difference: %dms", timeDifference);

                    if (Math.abs(timeDifference) > 600000L) {
                        VWLog.i(TAG, "Time offset is too great. Prompting user to correct their clock.");

                        App.bus().post(new DeviceClockEvent(false));
                        App.prefs().setLastServerTimeOffset(timeDifference);
                    } else {
                        App.bus().post(new DeviceClockEvent(true));
                        App.prefs().setLastServerTimeOffset(null);
                    }
                } else {
                    VWLog.i(TAG, "Parsed serverDate is null. Raw value: %s", serverDate);
                }

                // A login without a parsed session body still counts as a success, and none of the
                // database updates below run.
                if (userSession == null) {
                    return null;
                }

                List<String> permissions = Arrays.asList(userSession.permissions);

                if (!permissions.contains("messaging")) {
                    // User does not have access to messaging, and should therefore dismiss any existing notifications if present.
                    Notifier.cancelMessagingNotification(LoginActivity.this);
                }

                // Local opened flags are collected before any message is overwritten, because
                // createOrUpdate replaces the stored row with the server's copy. Example: stored 5
                // (opened) and 6, server sends 5 and 7; 5 is saved as opened, 7 is added, and 6 is
                // deleted below.
                List<Message> allMessages = Daos.get(Message.class).queryForAll();
                Set<Long> openedMessageRemoteIds = new HashSet<Long>(allMessages.size());

                // Check for any messages that have been marked as opened. To preserve their opened state.
                for (Message message : allMessages) {
                    if (message.isOpened()) {
                        openedMessageRemoteIds.add(message.getRemoteId());
                    }
                }

                // Save all messages that arrived from login.
                Set<Long> messageRemoteIds = new HashSet<Long>();

                if (userSession.messages != null) {
                    for (Message message : userSession.messages) {
                        messageRemoteIds.add(message.getRemoteId());

                        if (openedMessageRemoteIds.contains(message.getRemoteId())) {
                            message.setOpened(true);
                        }

                        Daos.get(Message.class).createOrUpdate(message);
                    }
                }

                // Remove deleted messages.
                DeleteBuilder<Message, Long> deleteMessages = Daos.get(Message.class).deleteBuilder();
                // Removes any stored message whose remoteId did not arrive in this session.
                deleteMessages.where().notIn("remoteId", messageRemoteIds);
                Daos.get(Message.class).delete(deleteMessages.prepare());

                // Tagging ids are collected across all workers, so a tagging is kept if any
                // incoming worker still has it.
                Set<Long> workerIds = new HashSet<Long>();
                Set<Long> taggingIds = new HashSet<Long>();
                if (userSession.workers != null) {
                    for (Worker worker : userSession.workers) {
                        Daos.get(Worker.class).createOrUpdate(worker);

                        if (worker.tags != null) {
                            for (WorkerTagging tag : worker.tags) {
                                // Each tagging is linked to its parent worker before it is saved.
                                tag.worker = worker;
                                Daos.get(WorkerTagging.class).createOrUpdate(tag);
                                taggingIds.add(tag.id);
                            }
                        }

                        workerIds.add(worker.id);
                    }

                    // Stale workers and taggings are deleted only when the session includes a
                    // worker list. A null list leaves the stored rows untouched, and the same
                    // holds for groups, partners and messaging contacts below.
                    DeleteBuilder<Worker, Long> deleteWorker = Daos.get(Worker.class).deleteBuilder();
                    deleteWorker.where().notIn("id", workerIds);
                    Daos.get(Worker.class).delete(deleteWorker.prepare());

                    DeleteBuilder<WorkerTagging, Long> deleteWorkerTag = Daos.get(WorkerTagging.class).deleteBuilder();
                    deleteWorkerTag.where().notIn("id", taggingIds);
                    Daos.get(WorkerTagging.class).delete(deleteWorkerTag.prepare());
                }

                Set<Long> groupIds = new HashSet<Long>();
                if (userSession.groups != null) {
                    for (Group group : userSession.groups) {
                        Daos.get(Group.class).createOrUpdate(group);
                        groupIds.add(group.id);
                    }

                    DeleteBuilder<Group, Long> deleteGroup = Daos.get(Group.class).deleteBuilder();
                    deleteGroup.where().notIn("id", groupIds);
                    Daos.get(Group.class).delete(deleteGroup.prepare());
                }

                Set<Long> partnerIds = new HashSet<Long>();
                if (userSession.partners != null) {
                    for (Partner partner : userSession.partners) {
                        Daos.get(Partner.class).createOrUpdate(partner);
                        partnerIds.add(partner.id);
                    }

                    DeleteBuilder<Partner, Long> deletePartner = Daos.get(Partner.class).deleteBuilder();
                    deletePartner.where().notIn("id", partnerIds);
                    Daos.get(Partner.class).delete(deletePartner.prepare());
                }

                Set<Long> messagingContactIds = new HashSet<Long>();
                if (userSession.messaging_contacts != null) {
                    for (MessagingContact partner : userSession.messaging_contacts) {
                        Daos.get(MessagingContact.class).createOrUpdate(partner);
                        messagingContactIds.add(partner.id);
                    }

                    DeleteBuilder<MessagingContact, Long> deletePartner = Daos.get(MessagingContact.class).deleteBuilder();
                    deletePartner.where().notIn("id", messagingContactIds);
                    Daos.get(MessagingContact.class).delete(deletePartner.prepare());
                }

                Set<Long> tagIds = new HashSet<Long>();
                // Unlike the lists above, the tag delete below runs even when the session has no
                // tags.
                if (userSession.tags != null) {
                    for (Tag tag : userSession.tags) {
                        Daos.get(Tag.class).createOrUpdate(tag);
                        tagIds.add(tag.id);
                    }
                }

                DeleteBuilder<Tag, Long> deleteTag = Daos.get(Tag.class).deleteBuilder();
                if (!tagIds.isEmpty()) {
                    // Only filter by id when tags arrived; with no tags every stored tag is deleted.
                    deleteTag.where().notIn("id", tagIds);
                }
                Daos.get(Tag.class).delete(deleteTag.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Fetches the session for the given token. The token is stored only after the request
         * succeeds, and a RetrofitError is returned for onPostExecute to report. A null session
         * body still stores the token and counts as success.
         */
        private Exception checkUserSession(String accessToken) {
            try {
                Response response = VworkServiceInstance.get().getUserSession(accessToken);

                UserSession userSession = VworkServiceInstance.getConvertedBody(response, UserSession.class);

                if (userSession != null) {
                    checkForExistingUserSession(userSession);
                    UserSessionManager.saveUserSession(userSession, LoginActivity.this);
                }

                prefsHelper.setAccessToken(accessToken);
            } catch (RetrofitError e) {
                VWLog.e(TAG, "checkUserSession failed", e);
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception theException) {
            // The dismiss is wrapped in try because it can throw if the activity's window is
            // already gone by the time the task finishes.
            if (waitDialog != null) {
                try {
                    waitDialog.dismiss();
                    waitDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On success the last sync time is cleared, so the full sync scheduled next starts
            // fresh, and the job list replaces this screen.
            if (theException == null) {
                // No error. Logged in successfully.

                prefsHelper.setLastSyncTime(null);
                SyncScheduler.scheduleFullSync(getApplicationContext(), true);

                launchJobListAndFinish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                // A network error gets a fixed dialog. Otherwise the server's parsed error text is
                // used, and the raw exception message is the fallback when nothing could be
                // parsed.
                if (theException instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) theException;
                    final String parsedException = Util.parseErrorCollection(retrofitError);

                    if (retrofitError.isNetworkError()) {
                        VWLog.e("vwork.Login", "Network error", theException);

                        builder.setTitle(R.string.dlg_title_no_ssl)
                                .setMessage(R.string.dlg_body_network_error)
                                .setPositiveButton(R.string.btn_ok, null);
                    } else if (parsedException != null) {
                        builder.setTitle(R.string.dlg_error_title)
                                .setMessage(parsedException)
                                .setPositiveButton(R.string.btn_ok, null);
                    } else {
                        builder.setTitle(R.string.dlg_title_unknown_error)
                                .setMessage(theException.getMessage())
                                .setPositiveButton(R.string.btn_ok, null);
                    }
                } else {
                    builder.setTitle(R.string.dlg_title_unknown_error)
                            .setMessage(theException.getMessage())
                            .setPositiveButton(R.string.btn_ok, null);
                }

                // BadTokenException is ignored because it is thrown when the activity's window is
                // no longer valid, for example if the activity finished while the task ran.
                try {
                    builder.show();
                } catch (WindowManager.BadTokenException ignored) {
                }
            }
        }
    }
}
