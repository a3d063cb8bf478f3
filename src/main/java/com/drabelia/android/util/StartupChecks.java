package com.drabelia.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.App;
import com.drabelia.android.ui.PermissionsActivity;

import java.util.Set;

/**
 * Conditions checked each time the login or main screen resumes, each with a dialog that leads
 * the user to fix it.
 */
public class StartupChecks {

    public enum StartupError {
        NONE,
        /**
         * A signed-in user has permissions that were never asked for; the permissions screen asks
         * for them.
         */
        PERMISSIONS_NOT_REQUESTED
    }

    public static StartupError getFirstStartupError() {
        PrefsHelper prefs = App.prefs();
        // The permissions screen continues to the main screen, so it is only offered once signed
        // in.
        if (prefs.getAccessToken() != null) {
            Set<String> requested = prefs.getRequestedPermissions();
            for (String permission : PermissionsChecker.missingPermissions(App.get())) {
                if (!requested.contains(permission)) {
                    return StartupError.PERMISSIONS_NOT_REQUESTED;
                }
            }
        }
        return StartupError.NONE;
    }

    /**
     * The dialog that resolves the error, not yet shown; null for NONE.
     */
    public static AlertDialog getResolutionDialog(StartupError error, final Activity activity) {
        switch (error) {
            case PERMISSIONS_NOT_REQUESTED:
                return new AlertDialog.Builder(activity)
                        .setTitle("Permissions needed")
                        .setMessage("drabeLia uses your location to record where steps are completed, "
                                + "the camera for photos and barcodes, and storage for attachments. "
                                + "Please allow these on the next screen.")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(activity, PermissionsActivity.class));
                            }
                        })
                        .setNegativeButton("Not now", null)
                        .create();
            case NONE:
            default:
                return null;
        }
    }
}
