/*
 * Shows whether camera, location and storage permissions are granted, and wires the next and nope
 * buttons from stored state. onCreate binds the views and calls updatePermissionsStatus, which
 * picks the next button's action. If PermissionsChecker reports a permanent denial, the button
 * opens the settings page; otherwise it requests the missing permissions. The request result is
 * split into granted and denied lists, both recorded in App.prefs(), and then MainActivity is
 * started and this activity finished. Recorded denials are what make the nope button appear.
 */
package com.drabelia.android.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.util.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the status of the app's permissions and provides a button to request them or
 * move the user to the settings screen.
 */
public class PermissionsActivity extends TrackedActionBarActivity {

    /**
     * Only results carrying this code are processed in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_PERMISSIONS = 8888;

    @BindView(R.id.permissions_status_location)
    TextView statusLocation;
    @BindView(R.id.permissions_status_camera)
    TextView statusCamera;
    @BindView(R.id.permissions_status_storage)
    TextView statusStorage;
    @BindView(R.id.permissions_go_to_settings_text)
    TextView gotoSettingsText;
    @BindView(R.id.permissions_next_button)
    Button nextButton;
    @BindView(R.id.permissions_nope_button)
    Button nopeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // Must follow setContentView, since it fills the @BindView fields from the inflated
        // layout.
        ButterKnife.bind(this);

        updatePermissionsStatus();
    }

    /**
     * Checks and updates permission status.
     */
    private void updatePermissionsStatus() {
        // Listeners are replaced on every update, so the next button always matches the latest
        // state.
        if (PermissionsChecker.permissionIsPermanentlyDenied(this, PermissionsChecker.allPermissions)) {
            gotoSettingsText.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new LaunchSettingsListener());
        } else {
            gotoSettingsText.setVisibility(View.INVISIBLE);
            nextButton.setOnClickListener(new RequestPermissionsAndLaunchAppListener());
        }

        setPermissionsStatus(statusCamera, PermissionsChecker.hasCameraPermissions(this));
        setPermissionsStatus(statusLocation, PermissionsChecker.hasLocationPermissions(this));
        setPermissionsStatus(statusStorage, PermissionsChecker.hasStoragePermissions(this));

        // The nope button appears only once some denial has been recorded, and it moves on to
        // MainActivity without requesting again.
        if (App.prefs().getDeniedPermissions().isEmpty()) {
            nopeButton.setVisibility(View.INVISIBLE);
        } else {
            nopeButton.setVisibility(View.VISIBLE);
            nopeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchMainActivity();
                }
            });
        }
        nextButton.requestFocus();
    }

    private void setPermissionsStatus(TextView status, boolean permission) {
        // Granted permissions show the text GRANTED; others get their text cleared.
        if (permission) {
            status.setText("GRANTED");
            status.setTextColor(getColor(R.color.green_700));
        } else {
            status.setText(null); // denied
            status.setTextColor(getColor(R.color.green_700));
        }
    }

    /**
     * Request permissions
     */
    public void requestPermissions() {
        // With nothing missing, the activity goes straight to MainActivity without showing a
        // request.
        String[] permissions = PermissionsChecker.missingPermissions(this);
        if (permissions.length == 0) {
            launchMainActivity();
        } else {
            // The requested set is stored before the request is shown.
            App.prefs().addRequestedPermissions(permissions);
            requestPermissions(PermissionsChecker.missingPermissions(this), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grants) {
        // Refreshes the labels and button actions first, from the state after the user's answer.
        updatePermissionsStatus();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // grants[i] is the result for permissions[i]; anything other than PERMISSION_GRANTED
            // counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                if (grants[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                } else {
                    granted.add(permissions[i]);
                }
            }

            if (denied.size() > 0) {
                App.prefs().addDeniedPermissions(denied.toArray(new String[denied.size()]));
            }

            if (granted.size() > 0) {
                App.prefs().addGrantedPermissions(granted.toArray(new String[granted.size()]));
            }

            // MainActivity starts whatever was granted or denied.
            launchMainActivity();
        }
    }

    private class LaunchSettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PermissionsChecker.launchSettingsPage(PermissionsActivity.this);
        }
    }

    private class RequestPermissionsAndLaunchAppListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            requestPermissions();
        }
    }

    private void launchMainActivity() {
        Intent mainIntent = new Intent(PermissionsActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // finish removes this activity, so going back from MainActivity does not return here.
        finish();
    }
}
