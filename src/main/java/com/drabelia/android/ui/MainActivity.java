/*
 * Hosts the main job screen: a navigation drawer, a toolbar with search and messaging, time-filter
 * tabs, and one of three job views (list, map or calendar) swapped into a single pane. A
 * JobListLoader supplies JobLists to onLoadFinished. That method hands the data to the list and
 * calendar fragments, puts the count on the selected tab, and rebuilds the drawer items that
 * depend on templates and user permissions. Event-bus subscriptions, registered in onResume and
 * dropped in onPause, react to sync progress, shift changes, created jobs and clock checks by
 * refreshing badges, dialogs and the sync status. Accept, decline and unpause actions from the job
 * fragments go through headless task fragments or direct database writes and report back here.
 */
package com.drabelia.android.ui;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.api.interfaces.SyncEvents;
import com.drabelia.android.api.loader.JobListLoader;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.location.LocationServiceManager;
import com.drabelia.android.service.PositionTrackerService;
import com.drabelia.android.model.AppUpgradeInfo;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobEvent;
import com.drabelia.android.model.JobLists;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.service.NotificationState;
import com.drabelia.android.session.AutomaticUpdateSender;
import com.drabelia.android.ui.dialog.MessagesDialogFragment;
import com.drabelia.android.ui.dialog.SearchResultsDialogFragment;
import com.drabelia.android.ui.events.AutoShiftChangedEvent;
import com.drabelia.android.ui.events.DeviceClockEvent;
import com.drabelia.android.ui.events.JobsCreatedEvent;
import com.drabelia.android.ui.events.ShiftChangeNotification;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.events.SyncProgressEvent;
import com.drabelia.android.ui.events.SyncType;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.OfflineJobActivity;
import com.drabelia.android.ui.jobcreator.SelectTemplateDialogFragment;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.ReasonForDeclineTaskFragment;
import com.drabelia.android.ui.jobdetail.SelectReasonFragment;
import com.drabelia.android.ui.messaging.MessagingActivity;
import com.drabelia.android.ui.messaging.MessagingPresenterImpl;
import com.drabelia.android.util.ApiAdapterFactory;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.LocationPermissionHelper;
import com.drabelia.android.util.LogoutManager;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PermissionsChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StartupChecks;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.util.Wakelocks;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Makes the permissions library generate MainActivityPermissionsDispatcher. launchScanner is
 * called through that class with a camera check, and camera permission results are forwarded to it
 * from onRequestPermissionsResult.
 */
@RuntimePermissions
public class MainActivity extends TrackedActionBarActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        AcceptDeclineTaskFragment.Callbacks,
        ReasonForDeclineTaskFragment.Callbacks,
        SelectReasonFragment.ReasonSelectedListener,
        NavigationView.OnNavigationItemSelectedListener,
        BaseJobFragment.JobListParent,
        LoaderManager.LoaderCallbacks<JobLists>,
        ShiftContainer,
        SelectTemplateDialogFragment.TemplateSelectionListener,
        JobsListLoadedCallback {

    /**
     * Tags used when replacing the single pane, so onCreate can find the same fragment instances
     * after recreation and the task fragments can be found again for removal.
     */
    private static final String TAG_JOB_LIST_2 = "JobList2";
    private static final String TAG_JOB_MAP = "JobMap";
    private static final String TAG_JOB_CALENDAR = "JobCalendar";
    private static final String TAG_ACCEPT_DECLINE_TASK = "AcceptDeclineTask";
    private static final String TAG_REASON_FOR_DECLINE_FRAGMENT = "reason_for_decline_fragment";

    /**
     * Request codes whose results onRequestPermissionsResult translates into the location helper's
     * own foreground and background codes before forwarding them.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 66;
    /**
     * Handles the local "forceLogout" broadcast registered in onCreate and unregistered in
     * onDestroy. The access token is read from prefs before the forced logout runs, and only then
     * does the user return to the login screen.
     */
    private BroadcastReceiver mForceLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // force logout broadcast
            LogoutManager.doForceLogout(context, prefs.getAccessToken());
            // return user to login
            LogoutManager.bounceToLoginScreen(MainActivity.this);
        }
    };
    public static final String TAG = "vwork.MainActivity";   // 23 char limit
    /**
     * Matched in onActivityResult: a scan result fills pendingBarcodeSearch, while a
     * settings-resolution result updates the declined-time debounce.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 8989;
    /**
     * The spinner key is only read for a log line in onCreate. The pending search key carries a
     * scanned code through onSaveInstanceState into the next onCreate.
     */
    private static final String KEY_SELECTED_SPINNER_VIEW  = "SelectedSpinnerItem";
    private static final String KEY_PENDING_BARCODE_SEARCH = "pendingBarcodeSearch";

    /**
     * Passed to startResolutionForResult in showTrackingSettingsNotification, so the user's answer
     * comes back to onActivityResult under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 986;

    /**
     * ButterKnife fills these view fields in onCreate right after setContentView, so any code that
     * runs earlier would see them as null.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.nav_view)
    NavigationView nav;

    @BindView(R.id.job_list_toolbar)
    Toolbar toolbar;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.pane_left)
    ViewGroup listContainer;

    @BindView(R.id.job_list_fab)
    FloatingActionButton createFab;

    @BindView(R.id.job_list_barcode_fab)
    FloatingActionButton barcodeFab;

    @BindView(R.id.job_list_upgrade_required)
    ViewGroup upgradeRequiredView;

    /**
     * Taken from App.prefs() in onCreate; almost every method reads settings, counts or session
     * data through it.
     */
    private PrefsHelper prefs;


    private SearchView searchView;                   // the search view
    private MenuItem   searchItem;                   // and its search MenuItem
    private MenuItem   toolbarMessagingMenuItem;     // MenuItem for the messaging button
    private Snackbar   deviceTimeSnackbar;           // Device out of sync time snackbar
    /**
     * Set from a scan result or restored state, and consumed by launchSearchIfNeeded. It stays set
     * until both the search item and the search view exist, so the query survives until the
     * options menu is built.
     */
    private String     pendingBarcodeSearch = null;  // When search is opened with a string from the barcode scan

    /**
     * Loaded once in onCreate and used by declineClicked. setupDispatcherMenu reads a fresh set
     * into a local of the same name instead.
     */
    private Set<String> permissions;  // The user's permissions
    /**
     * Null until the first load finishes. getJobs substitutes an empty JobLists, and
     * setupDispatcherMenu skips the template-dependent items while it is null.
     */
    private JobLists jobLists;
    /**
     * Created in onCreate after openJobsList. onResume, onPause, onSaveInstanceState, the shift
     * buttons and the shift events all use it, so none of them may run before onCreate.
     */
    private ShiftDelegate shiftDelegate;
    /**
     * Kept so that onResume can dismiss a resolution dialog that is still showing before it builds
     * a new one, which stops dialogs from stacking across resumes.
     */
    private AlertDialog errorResolutionDialog;

    /**
     * Null until found by tag in onCreate or created by the matching open method. onLoadFinished
     * pushes data only to the list and calendar fragments, and only when they are not null.
     */
    private JobMapFragment mapFragment;
    private CalendarViewFragment calendarFragment;
    private JobListFragment2 listFragment2;

    /**
     * Counts unseen jobs off the main thread for onResume, then updates the toolbar messaging icon
     * and the drawer's job-list badge on the main thread.
     */
    private class CountJobsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The query selects jobs that are not opened and not prototypes; a SQL failure yields
            // 0, which hides the badge.
            try {
                QueryBuilder<Job, Long> jobQb = Daos.get(Job.class).queryBuilder();
                jobQb.where()
                        .eq("opened", false)
                        .and()
                        .eq("is_prototype", false);

                // The matching rows are loaded and counted in memory, so the cost grows with the
                // number of unseen jobs.
                int unseenJobsCount = Daos.get(Job.class).query(jobQb.prepare()).size();

                return unseenJobsCount;
            } catch (SQLException e) {
                e.printStackTrace();
                return 0;
            }
        }
        @Override
        protected void onPostExecute(Integer unseenJobsCount) {

            // The messaging icon is rebuilt here too, because this runs after every resume and the
            // unread count may have changed meanwhile.
            Drawable messagingIcon = getMessagingIcon(MessagingPresenterImpl.get().countUnreadMessages());
            if (toolbarMessagingMenuItem != null) {
                toolbarMessagingMenuItem.setIcon(messagingIcon);
            }

            // Example: 0 gives null, which hides the badge; 42 gives "42"; 1234 gives "999+".
            String tailText =
                    unseenJobsCount <= 0 ? null :
                            unseenJobsCount < 1000 ? String.valueOf(unseenJobsCount) :
                                    "999+";

            updateBadgeForMenuItem(R.id.nav_jobs_list,
                    tailText,
                    R.drawable.round_rect_badge_red,
                    false);
        }
    }

    /**
     * Asks the helper to check or request location permissions, then schedules a full sync right
     * away if foreground location is already held. A grant that arrives later goes through the
     * helper's callback set in onCreate instead. The helper must be created first, so this may
     * only run after onCreate has set locationPermissionHelper.
     */
    public void checkLocationPermissions() {
        locationPermissionHelper.checkAndRequestLocationPermissions();
        // Schedule a sync once foreground location permission is held
        if (locationPermissionHelper.hasForegroundLocationPermission()) {
            SyncScheduler.scheduleFullSync(getApplicationContext(), false);
        }
    }
    /**
     * Built in onCreate with this activity; it also receives the forwarded results in
     * onRequestPermissionsResult.
     */
    private LocationPermissionHelper locationPermissionHelper;

    /**
     * Checks whether the system location settings meet the tracking accuracy and, if not, offers
     * the system resolution dialog. It runs only with location permission, tracking enabled and
     * during operating hours. It stops if the user declined within the last 1000*60*60*24 =
     * 86,400,000 ms (one day), a time written by onActivityResult, or if the dismissed privacy
     * notification version is not 3. The check is asynchronous and its result arrives in the
     * callback below.
     */
    public void showTrackingSettingsNotification() {
        if (PermissionsChecker.hasLocationPermissions(this) &&
                prefs.getPositionTrackingEnabled() == true &&
         OperatingHoursHelper.isDuringOperatingHours(new GregorianCalendar(),prefs)) {
            // Debounce the notification
            Date lastNotificationTime = prefs.getLocationResolutionDeclinedTime();
            // Bail if the user declined the resolution within the last day
            if (lastNotificationTime != null &&
                    lastNotificationTime.after(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)))){
                return;
            }
            // Bail if they have not cleared the privacy notification
            if (prefs.dismissedPrivacyNotificationVersion() != 3) {
                return;
            }
            VWLog.i(TAG, "Checking tracking settings...");
            // Get a connection to the location services API
            GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
            // The client only lives for this one settings check; the result callback disconnects
            // it.
            mGoogleApiClient.connect();
            // Build the location requests for the current accuracy setting
            List<LocationRequest> allLocationRequests =
                    PositionTrackerService.getAllLocationRequestsForSetting(
                            prefs.getAccuracy(),
                            false,
                            true);
            // The requests come from the position tracker for the current accuracy setting, so the
            // check asks for exactly what tracking will later request.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addAllLocationRequests(allLocationRequests);

            // Check the settings
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            // The outcome is handled by status code. Any other code matches no case and leaves the
            // preferences unchanged.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

                    // Handle any issues
                    com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                    // Disconnected before the switch because nothing after the status read needs
                    // the client.
                    mGoogleApiClient.disconnect();
                    switch (status.getStatusCode()) {
                        // Settings already satisfy the requests, so the "improvement unavailable"
                        // flag is cleared.
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All good, clear the settings
                            prefs.setLocationImprovementUnavailable(false);
                            VWLog.logToAnswers(new VWCustomEvent("Location Settings").putState("Good"),
                                    App.get().getApplicationContext());
                            break;
                        // The flag is cleared because the problem can still be fixed. The system
                        // dialog's answer arrives in onActivityResult under REQUEST_CHECK_SETTINGS
                        // and feeds the one-day debounce.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                            // Give the user the option to resolve this
                            prefs.setLocationImprovementUnavailable(false);
                            try {
                                // A failure to start the dialog is swallowed, so the flag stays
                                // cleared and no event is recorded for this pass.
                                status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                                VWLog.logToAnswers(new VWCustomEvent("Location Settings").putState("Bad, Resolution started"),
                                        App.get().getApplicationContext());
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore this, not essential
                            }
                            break;
                        }
                        // The settings cannot be changed from here, so the flag is set. The
                        // existing-value check avoids rewriting it when it is already true.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Bail, can't be resolved here
                            if (!prefs.getLocationResolutionUnavailable()) {
                                // Only set this once
                                prefs.setLocationImprovementUnavailable(true);
                            }
                            VWLog.logToAnswers(new VWCustomEvent("Location Settings").putState("Bad, Resolution unavailable"),
                                    App.get().getApplicationContext());
                            break;
                    }
                }
            });
        }
    }

    /**
     * State for the delayed warning dot on the drawer icon. The handler runs on the main looper,
     * so the runnable can touch views. The flag stops a second post while one is pending, and the
     * delay is 4000 ms.
     */
    private final Handler hamburgerBadgeHandler = new Handler(Looper.getMainLooper());
    private Runnable showHamburgerBadgeRunnable;
    private boolean hamburgerBadgeScheduled = false;
    private static final long PENDING_BADGE_DELAY_MS = 4000L;

    /**
     * Returns a BitmapDrawable's own bitmap as it is. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, so the drawable must report a positive intrinsic
     * width and height.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        }

        // The canvas spans the whole bitmap, so setBounds below makes the drawable fill it
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Draws a red dot with a white "!" at the top-right of a copy of the icon. The copy is taken
     * because the source may be the resource's shared bitmap, which must stay unmarked.
     */
    private Bitmap overlayExclamationOnHamburger(Bitmap src) {
        // Always work with a mutable ARGB_8888 copy
        Bitmap output = src.copy(Bitmap.Config.ARGB_8888, true);

        android.graphics.Canvas canvas = new android.graphics.Canvas(output);

        // Sizes are in dp scaled by density. Example: at density 3 the radius is 21 px, so on a 72
        // px wide icon the dot's centre is at (51, 21) and it touches the top and right edges.
        float density = getResources().getDisplayMetrics().density;

        // Match warning dot sizing
        float radius = 7f * density;

        // Place dot at top-right, just inside bounds (warning style)
        float cx = output.getWidth() - radius;
        // The centre is one radius in from the top and right, which keeps the whole dot inside the
        // bitmap.
        float cy = radius;

        // Red warning dot
        android.graphics.Paint dotPaint = new android.graphics.Paint();
        dotPaint.setColor(ContextCompat.getColor(this, R.color.red_900));
        dotPaint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius, dotPaint);

        // "!" text
        android.graphics.Paint textPaint = new android.graphics.Paint();
        textPaint.setColor(android.graphics.Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(12f * density);
        textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);

        // Center the "!" inside the dot
        android.graphics.Rect bounds = new android.graphics.Rect();
        // The glyph bounds are measured so the baseline can be shifted down by half the glyph
        // height. drawText's y is the baseline, so without this shift the "!" would sit above the
        // dot's centre.
        textPaint.getTextBounds("!", 0, 1, bounds);

        canvas.drawText(
                "!",
                cx,
                cy + (bounds.height() / 2f),
                textPaint
        );

        return output;
    }
    /**
     * Rebuilds the drawer toggle icon from the plain resource each time. Passing false therefore
     * restores the plain icon, and passing true draws the dot on a fresh copy, so repeated calls
     * never stack dots.
     */
    private void setHamburgerBadgeVisible(boolean show) {
        Drawable baseDrawable = ContextCompat.getDrawable(
                this,
                R.drawable.ic_menu_white_24dp
        );

        Drawable drawableToUse = baseDrawable;

        if (show) {
            Bitmap base = drawableToBitmap(baseDrawable);
            Bitmap withDot = overlayExclamationOnHamburger(base);
            drawableToUse = new android.graphics.drawable.BitmapDrawable(getResources(), withDot);
        }

        // The up indicator is replaced directly on the support action bar, the same bar onCreate
        // set up with the drawer toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawableToUse);
    }

    /**
     * Removes the pending badge runnable if one is posted, and always clears the flag so the next
     * updateSyncStatus may schedule again. It is also called from onPause and onDestroy so the
     * runnable cannot fire while the screen is not showing.
     */
    private void cancelHamburgerBadgeDelay() {
        if (hamburgerBadgeScheduled && showHamburgerBadgeRunnable != null) {
            hamburgerBadgeHandler.removeCallbacks(showHamburgerBadgeRunnable);
        }
        hamburgerBadgeScheduled = false;
    }

    /**
     * Shows the barcode button only while the soft keyboard appears to be open, judged on every
     * layout pass. It also wires the button to collapse the search and start the scanner through
     * the camera permission check.
     */
    private void startBarcodeFab() {
        nav.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.graphics.Rect rect = new android.graphics.Rect();
                nav.getWindowVisibleDisplayFrame(rect);
                int screenHeight = nav.getRootView().getHeight();
                // The keyboard height is the root view height minus the bottom of the visible
                // frame. Example: a 2000 px root with the frame ending at 1200 gives 800, which is
                // over 200, so the button is shown; a difference of 120 hides it.
                int keypadHeight = screenHeight - rect.bottom;

                if (keypadHeight > 200) {
                    // Keyboard is visible
                    barcodeFab.setVisibility(View.VISIBLE);
                } else {
                    // Keyboard is hidden
                    barcodeFab.setVisibility(View.GONE);
                }
            }
        });
        // Search is collapsed before scanning; on return, launchSearchIfNeeded expands it again
        // with the scanned code as the query.
        barcodeFab.setOnClickListener((View v) -> {
            VWLog.logToAnswers(new VWCustomEvent("Barcode Search Clicked"), this);
            MenuItemCompat.collapseActionView(searchItem);
            MainActivityPermissionsDispatcher.launchScannerWithPermissionCheck(this);
        });
    }

    /**
     * Only reached through the generated dispatcher once camera permission is held. The scanner's
     * result comes back to onActivityResult under REQUEST_CODE_SCAN_BARCODE.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void launchScanner() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        intent.putExtra("EXTRA_SCANNER_MODE", BarcodeScannerActivity.ScannerMode.BARCODE);
        startActivityForResult(intent, REQUEST_CODE_SCAN_BARCODE);
    }

    /**
     * Shows why the camera is needed and then proceeds with the request at once, without waiting
     * for the user to act on the snackbar.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(PermissionRequest request) {
        Snackbar.make(barcodeFab, R.string.permissions_barcode_scanner_requires_camera,
                Snackbar.LENGTH_LONG)
                .show();
        request.proceed();
    }

    /**
     * The snackbar only gets a settings action when the system will no longer show the permission
     * prompt. Otherwise it just explains, and the next tap can ask again.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedForCamera() {
        Snackbar snkBar = Snackbar.make(barcodeFab, R.string.permissions_barcode_scanner_requires_camera,
                Snackbar.LENGTH_LONG);
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // The permission can no longer be requested; offer the settings page instead.
            snkBar.setAction(R.string.permissions_show_settings,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionsChecker.launchSettingsPage(MainActivity.this);
                        }
                    });
        }
        snkBar.show();
    }

    /**
     * Skips the type choice and opens the template picker for incidents, stamped with the current
     * time as the incident time handed on to onTemplateSelected.
     */
    private void startIncidentFlow() {
        // Template type 2: incident
        SelectTemplateDialogFragment newFragment = SelectTemplateDialogFragment.getInstance(2, new Date());
        newFragment.show(getSupportFragmentManager(), "tag_select_template");
    }

    /**
     * Offers job and quote template types based on the counts in jobLists, which onLoadFinished
     * assigns. With exactly one available type, the template picker opens directly. With two, a
     * bottom sheet lets the user choose and the picker opens for the chosen type with no date.
     */
    private void startCreateFlow() {

        // Template types: 0 = job, 1 = quote, 2 = incident
        List<Integer> templateTypes = new ArrayList<>(2);
        if (jobLists.jobTemplateCount > 0) {
            templateTypes.add(0);
        }
        if (jobLists.quoteTemplateCount > 0) {
            templateTypes.add(1);
        }

        // If we have one kind of template, don't display the screen at all
        if (templateTypes.size() == 1) {
            // Example: 3 job templates and 0 quote templates leave the list as [0], so the job
            // template picker opens without a bottom sheet.
            SelectTemplateDialogFragment newFragment;
            Date jobDate = templateTypes.get(0) == 2 ? new Date() : null;
            newFragment = SelectTemplateDialogFragment.getInstance(templateTypes.get(0),jobDate);
            newFragment.show(getSupportFragmentManager(), "tag_select_template");
            return;
        }

        // Otherwise let the user choose

        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        // Each sheet entry uses a menu id; the listener below maps the quote id to type 1 and any
        // other id to type 0.
        if (jobLists.jobTemplateCount > 0) {
            builder.sheet(R.id.job_list_template_type_job, R.string.create_job_type_job);
        }
        if (jobLists.quoteTemplateCount > 0) {
            builder.sheet(R.id.job_list_template_type_quote, R.string.create_job_type_quote);
        }


        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SelectTemplateDialogFragment newFragment;
                newFragment = SelectTemplateDialogFragment.getInstance(
                        (which == R.id.job_list_template_type_quote) ?
                                1 : 0, null);
                newFragment.show(getSupportFragmentManager(), "tag_select_template");
            }
        }).show();
    }

    /**
     * Bus events may be posted from a background thread, so the shift view is redrawn on the UI
     * thread.
     */
    @Subscribe
    public void onShiftStateChanged(ShiftChangeNotification event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shiftDelegate.showShiftState();
            }
        });
    }

    /**
     * Both shift buttons are bound by ButterKnife and handled entirely by the delegate.
     */
    @OnClick(R.id.job_list_shift_off_button)
    public void onShiftOffButtonClicked(View view) {
        shiftDelegate.onShiftOffButtonClicked(view);
    }

    @OnClick(R.id.job_list_shift_on_button)
    public void onShiftOnButtonClicked(View view) {
        shiftDelegate.onShiftOnButtonClicked(view);
    }

    /**
     * Sets up the screen in a fixed order: theme, content and bound views, insets, the reuse of
     * existing fragments, the toolbar and drawer, menus and sync state, notifications, permission
     * and battery prompts, receivers, then the list view, shift state and the time tabs.
     * Everything after ButterKnife.bind needs the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the window is created without the
        // default action bar, since the toolbar becomes the action bar below.
        setTheme(R.style.Theme_vWork_NoActionBar);
        super.onCreate(savedInstanceState);

        // permissions is read once here; declineClicked later relies on this snapshot.
        prefs = App.prefs();
        permissions = prefs.getUserPermissions();

        // Foreground and background location permissions are handled separately by the helper
        locationPermissionHelper = new LocationPermissionHelper(this);

        // Wire permission result callback
        locationPermissionHelper.setCallback(new LocationPermissionHelper.PermissionCallback() {
            // A foreground grant does nothing here. Tracking is started only when background
            // location is granted, and either denial stops the tracking service.
            @Override
            public void onForegroundLocationGranted() {
            }

            @Override
            public void onBackgroundLocationGranted() {
                LocationServiceManager locationServiceManager = LocationServiceManager.INSTANCE;
                locationServiceManager.startPositionTrackingService(getApplicationContext());
            }

            @Override
            public void onForegroundLocationDenied() {
                // stop Service
                LocationServiceManager locationServiceManager = LocationServiceManager.INSTANCE;
                locationServiceManager.stopPositionTrackingService(getApplicationContext());

            }

            @Override
            public void onBackgroundLocationDenied() {
                // stop Service
                LocationServiceManager locationServiceManager = LocationServiceManager.INSTANCE;
                locationServiceManager.stopPositionTrackingService(getApplicationContext());
            }
        });

        // Views are bound right after the layout is set; every @BindView field is usable only from
        // this point.
        setContentView(R.layout.activity_job_list);
        ButterKnife.bind(this);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);
        EdgeToEdgeHelper.applyBottomInsets(findViewById(R.id.content), true, getResources().getDimensionPixelSize(R.dimen.view_inset));
        EdgeToEdgeHelper.applyBottomInsetToFab(findViewById(R.id.job_list_fab),getResources().getDimensionPixelSize(R.dimen.fab_margin));

        // After a recreation the fragment manager still holds the fragments under their tags, so
        // they are reused instead of created again by the open methods.
        mapFragment = (JobMapFragment)getSupportFragmentManager().findFragmentByTag(TAG_JOB_MAP);
        calendarFragment = (CalendarViewFragment)getSupportFragmentManager().findFragmentByTag(TAG_JOB_CALENDAR);
        listFragment2 = (JobListFragment2)getSupportFragmentManager().findFragmentByTag(TAG_JOB_LIST_2);

        // Set it as the actionbar
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar and turn on the hamburger
        ActionBar ab = getSupportActionBar();
        // The home button is enabled so the toggle's hamburger, later replaced by
        // setHamburgerBadgeVisible, opens the drawer.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        setTitle(R.string.title_activity_job_list);
        // Don't show the title in the toolbar
        ab.setDisplayShowTitleEnabled(false);
        // Show the action bar just in case it isn't being shown
        ab.show();

        // Setup the hamburger toggle
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState draws the hamburger to match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Setup the click listener
        nav.setNavigationItemSelectedListener(this);

        // Both calls read the drawer menu, so they must follow ButterKnife.bind. jobLists is still
        // null here, so template-dependent items are not changed until the first load.
        setupDispatcherMenu();
        updateSyncStatus();


        // Only the pending barcode query is restored here; the shift state is restored further
        // down by the delegate.
        if (savedInstanceState != null){
            pendingBarcodeSearch = savedInstanceState.getString(KEY_PENDING_BARCODE_SEARCH, null);
        }

        // Clear job notifications
        NotificationState.clearJobNotificationState(null);
        // Create notification channels
        Notifier.createChannels(this);
        // Cancel any notifications that may have been shown when the app was closed
        Notifier.cancelNotification(this, 300);
        // Notification ids 300 and 100 are cancelled by value, along with the channels being
        // created first.
        Notifier.cancelNotification(this, 100);


        // Make sure certain permissions are granted, prompt otherwise
        checkLocationPermissions();

        // Runs on every creation, so the exemption dialog appears on each launch until the app is
        // exempt.
        checkBatteryOptimization();

        // Started on each onCreate; what start does when it is already running is up to
        // AutomaticUpdateSender.
        AutomaticUpdateSender.getInstance().start();

        // The layout listener needs nav and barcodeFab, both bound above.
        startBarcodeFab();

        // Paired with the unregister in onDestroy, so a forced logout is handled for the
        // activity's whole lifetime and not only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForceLogout,
                new IntentFilter("forceLogout"));
        // Also while another screen (settings) is in front, where the server is changed.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Only logs the stored view index and the saved one; the view opened below is always the
        // list.
        VWLog.i(TAG, "Initial selectedSpinnerIndex: %d", prefs.getLastSelectedJobView());
        if (savedInstanceState != null) {
            VWLog.i(TAG, "selectedSpinnerIndex from savedInstanceState: %d", savedInstanceState.getInt(KEY_SELECTED_SPINNER_VIEW));
        }

        // Show the job list
        openJobsList();

        // Restore or default the shift state
        shiftDelegate = new ShiftDelegate(this, this, findViewById(R.id.job_list_shift_container));
        // Takes the saved shift state when the bundle is not null and otherwise falls back to the
        // delegate's default.
        shiftDelegate.onRestoreInstanceState(savedInstanceState);

        // Select the saved time filter tab
        int currentTab = new PrefsHelper(App.get().getApplicationContext()).getTimeFilter();
        // The saved tab is selected before the listener is added, so this first selection does not
        // restart the loader or rewrite the preference.
        TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        tab.select();

        // Only a change of tab is handled; selecting the tab that is already selected does
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                new PrefsHelper(App.get().getApplicationContext()).setTimeFilter(i);

                Bundle args = new Bundle();
                LoaderManager loaderManager = LoaderManager.getInstance(MainActivity.this);
                // The filter is saved before the restart, and the restarted loader delivers fresh
                // JobLists to onLoadFinished through onCreateLoader.
                loaderManager.restartLoader(0, args, MainActivity.this);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Puts the list fragment in the single pane, saves view index 0 and shows the time tabs, which
     * only apply to the list. The map and calendar variants below save 1 and 2 and hide the tabs.
     */
    private void openJobsList() {
        if (listFragment2 == null) {
            listFragment2 = JobListFragment2.newInstance();
        }
        // commitAllowingStateLoss lets this run from a drawer tap even after state was saved, at
        // the cost of the change being lost if the activity is then restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pane_left, listFragment2, TAG_JOB_LIST_2)
                .commitAllowingStateLoss();

        prefs.setLastSelectedJobView(0);
        tabLayout.setVisibility(View.VISIBLE);
    }


    private void openJobsMap() {
        if (mapFragment == null) {
            mapFragment = JobMapFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pane_left, mapFragment, TAG_JOB_MAP)
                .commitAllowingStateLoss();
        prefs.setLastSelectedJobView(1);
        tabLayout.setVisibility(View.GONE);
    }

    private void openJobsCalendar() {
        if (calendarFragment == null) {
            calendarFragment = CalendarViewFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pane_left, calendarFragment, TAG_JOB_CALENDAR)
                .commitAllowingStateLoss();
        prefs.setLastSelectedJobView(2);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Forwards camera results to the generated dispatcher and location results to the helper. The
     * helper's own request codes go through unchanged, while this activity's codes are translated
     * into the helper's codes first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles only the codes it issued itself, so it can be called for every
        // result.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        switch (requestCode) {
            case LocationPermissionHelper.REQUEST_FOREGROUND_LOCATION:
            case LocationPermissionHelper.REQUEST_BACKGROUND_LOCATION:
                // Request codes used by the location permission helper itself
                locationPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            // This activity's request codes are forwarded as the helper's foreground (1001) and background (1002) codes
            case MY_PERMISSIONS_REQUEST_LOCATION:
                locationPermissionHelper.onRequestPermissionsResult(LocationPermissionHelper.REQUEST_FOREGROUND_LOCATION, permissions, grantResults);
                break;
            case MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION:
                locationPermissionHelper.onRequestPermissionsResult(LocationPermissionHelper.REQUEST_BACKGROUND_LOCATION, permissions, grantResults);
                break;
        }
    }

    // Prompt the user to ignore background restrictions if necessary
    private void checkBatteryOptimization() {
        // The service may be null; in that case the else branch runs and no prompt is shown.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
            showBatteryOptimizationRationale();
        } else {
            VWLog.i(TAG, "Already exempt from battery optimizations.");
        }
    }

    // Explains why the exemption is needed before requesting it
    private void showBatteryOptimizationRationale() {
        // Choosing Allow opens the system exemption request, while Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Allow Background Sync")
                .setMessage("vWork needs permission to run reliably in the background to sync your data, even when your device is idle. Please allow it to run without battery restrictions.")
                .setPositiveButton("Allow", (dialog, which) -> requestIgnoreBatteryOptimizations())
                .setNegativeButton("Cancel", null)
                .show();
    }

    // Asks the system to exempt this app from battery optimizations
    private void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The system screen needs the package as a "package:" URI to know which app the exemption
        // is for.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Returns the messaging icon with a count dot. The resource is decoded and copied as mutable
     * because a canvas can only draw on a mutable bitmap. The dot shows a digit for counts 1 to 9
     * and is plain for larger counts; zero or less returns the unmarked icon.
     */
    public Drawable getMessagingIcon(long unopenedMessages) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms_white_24dp);
        Bitmap modifiableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(modifiableBitmap);

        // Example for the dot position: at density 2 on a 48 px icon, x = 48 - 12 - 1 = 35 and y =
        // 24 - 10 - 1 = 13, with a radius of 12 px.
        final float scale = getResources().getDisplayMetrics().density;

        Paint paintOred = new Paint();
        paintOred.setStyle(Paint.Style.FILL);
        paintOred.setAntiAlias(true);
        paintOred.setColor(ContextCompat.getColor(MainActivity.this, R.color.colorSecondary));

        Paint paintOwhite = new Paint();
        paintOwhite.setStyle(Paint.Style.STROKE);
        paintOwhite.setStrokeWidth(2f);
        paintOwhite.setAntiAlias(true);
        paintOwhite.setColor(ContextCompat.getColor(MainActivity.this, R.color.white));

        Paint paintTwhite = new Paint();
        paintTwhite.setColor(Color.WHITE);
        paintTwhite.setAntiAlias(true);
        paintTwhite.setTextSize(8 * scale);
        paintTwhite.setTextAlign(Paint.Align.CENTER);

        Rect txtAreaWhite = new Rect();
        // Only the first character of the count is measured; the result is used to centre the
        // digit vertically on the dot.
        paintTwhite.getTextBounds(String.valueOf(unopenedMessages), 0, 1, txtAreaWhite);

        int w = modifiableBitmap.getWidth();
        int h = modifiableBitmap.getHeight();

        float x = (w - (6f * scale) - 1f);
        float y = (h / 2f - (5f * scale) - 1f);

        // Single digit counts are drawn inside the dot; larger counts show the dot only
        if (unopenedMessages > 0 && unopenedMessages <= 9)  {
            // The filled dot is drawn first and the 2 px white outline on top of it, so the ring
            // stays visible against the icon.
            canvas.drawCircle(x, y, 6f * scale, paintOred);
            canvas.drawCircle(x, y, 6f * scale, paintOwhite);
            canvas.drawText(String.valueOf(unopenedMessages), x, (y + txtAreaWhite.height() / 2f), paintTwhite);
        } else if (unopenedMessages > 0) {
            canvas.drawCircle(x, y, 6f * scale, paintOred);
            canvas.drawCircle(x, y, 6f * scale, paintOwhite);
        }

        // A new drawable is returned on each call; callers set it on the menu item themselves.
        return new BitmapDrawable(getResources(), modifiableBitmap);
    }

    /**
     * Same unseen-job query as CountJobsTask, but run on the calling thread and without the
     * asynchronous hop. It returns 0 on a SQL failure.
     */
    public int getUnseenJobsCount() {
        try {
            QueryBuilder<Job, Long> jobQb = Daos.get(Job.class).queryBuilder();
            jobQb.where()
                    .eq("opened", false)
                    .and()
                    .eq("is_prototype", false);

            return Daos.get(Job.class).query(jobQb.prepare()).size();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     Implement JobsListLoadedCallback
     Shows the job count on the selected tab after jobs are loaded
     **/
    @Override
    public void onJobsLoadedComplete(int totalCount) {
        // The count goes on whichever tab is selected when loading finishes; a null tab is
        // skipped.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (selectedTab != null) {
            // reset the current tab to original text before showing the count.
            resetTabText();

            // The text read here is the label just restored by resetTabText, so the new count is
            // appended to the bare label.
            String originalText = (String) selectedTab.getText();
            String newText = originalText + " (" + totalCount + ")";
            selectedTab.setText(newText);
        }
    }

    /**
     * Restores the four known labels by position 0 to 3. Any tab beyond index 3 keeps whatever
     * text it already has.
     */
    private void resetTabText() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                switch (i) {
                    case 0:
                        tab.setText(R.string.job_list_tab_all);
                        break;
                    case 1:
                        tab.setText(R.string.job_list_tab_today);
                        break;
                    case 2:
                        tab.setText(R.string.job_list_tab_tomorrow);
                        break;
                    case 3:
                        tab.setText(R.string.job_list_tab_week);
                        break;
                }
            }
        }
    }

    /**
     * Reached from the sync paths through showUnopenedMessages. The tag lookup together with
     * showNow keeps at most one messages dialog open.
     */
    public void showMessages() {
        FragmentManager fm = getSupportFragmentManager();

        // Do we already have a fragment to show alerts?
        Fragment alertsDialog = fm.findFragmentByTag("fragment_messages");
        // Also not while stopped (a sync can finish then): onResume replays the last sync event.
        if (alertsDialog != null || fm.isStateSaved())
            return;

        DialogFragment newFragment = new MessagesDialogFragment();
        // Shown at once, so that the next sync event finds it and does not stack a second one.
        newFragment.showNow(fm, "fragment_messages");
    }

    /**
     * Opens the messages dialog when at least one message is still not opened. A SQL failure is
     * logged and nothing is shown.
     */
    public void showUnopenedMessages() {
        try {
            QueryBuilder<Message, Long> msgQb = Daos.get(Message.class).queryBuilder();
            msgQb.where()
                    .eq("opened", false);

            List<Message> unopenedMsgs = Daos.get(Message.class).query(msgQb.prepare());

            if (!unopenedMsgs.isEmpty()) {
                showMessages();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the scanner and location-settings results. The system calls this before onResume, so
     * a stored barcode is picked up by launchSearchIfNeeded in the resume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
            if (resultCode == RESULT_OK && intent != null) {
                // Handle the scanned barcode here
                String barcode = intent.getStringExtra("BARCODE_VALUE");
                // The code is only stored here; the search itself runs once the search view
                // exists.
                pendingBarcodeSearch = barcode;
                VWLog.d(TAG, "Barcode Value: " + barcode);
            } else if (resultCode == RESULT_CANCELED && intent != null) {
                // Handle the error message here
                String error = intent.getStringExtra("ERROR_MESSAGE");
                VWLog.e(TAG, "Error: " + error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                prefs.setLocationResolutionDeclinedTime(null);
            } else if (resultCode == RESULT_CANCELED) {
                App.prefs().setLocationResolutionDeclinedTime(new Date());
            }
        }
    }

    /**
     * Undoes what onCreate registered, and drops a delayed badge runnable so it cannot change the
     * toolbar of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForceLogout);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        cancelHamburgerBadgeDelay();
        VWLog.i(TAG, "onDestroy");
    }

    /**
     * Refreshes everything that may have changed while the screen was hidden: startup errors, bus
     * registration, sync state, badges, the pending search, the job lists and shift state. It also
     * schedules a sync, restarts tracking if needed and arms the next operating-hours wake-up.
     */
    @Override
    public void onResume() {
        super.onResume();

        StartupChecks.StartupError startupError = StartupChecks.getFirstStartupError();
        // Only the first startup error is handled, and any resolution dialog still showing is
        // dismissed first so at most one is visible.
        if (startupError != StartupChecks.StartupError.NONE) {
            if (errorResolutionDialog != null && errorResolutionDialog.isShowing())
                errorResolutionDialog.dismiss();

            errorResolutionDialog = StartupChecks.getResolutionDialog(startupError, this);
            if (errorResolutionDialog != null)
                errorResolutionDialog.show();
        }

        // Paired with the unregister in onPause, so bus events only reach this activity while it
        // is in the foreground.
        App.bus().register(this);
        App.messagingBus().register(this);

        Wakelocks.applyOnViewIfNeeded(toolbar);

        // Update our top level view to reflect the sync state (for when the app was restored from
        // background and we may have missed an update)
        onSyncProgress(SyncEvents.Companion.getLastEvent());

        // Reset sync disabled flag in preparation for syncing
        prefs.setCreateJobSyncDisabled(false);

        // The messaging badges are set at once here, while the unseen-job count follows from
        // CountJobsTask.
        long unreadMessages = MessagingPresenterImpl.get().countUnreadMessages();
        updateMessageBadges(getMessagingIcon(unreadMessages), unreadMessages);

        (new CountJobsTask()).execute();

        // The tracking-settings check may start a system dialog, whose answer comes back through
        // onActivityResult.
        updateUserDetails();
        showTrackingSettingsNotification();
        launchSearchIfNeeded();

        // initLoader reuses loader 5 if it exists, and onContentChanged forces it to reload, so
        // the lists are fresh after every resume.
        getSupportLoaderManager().initLoader(5,null,this);
        getSupportLoaderManager().getLoader(5).onContentChanged();

        // The delegate resumes before the shift state is drawn.
        shiftDelegate.onResume();
        shiftDelegate.showShiftState();

        // Schedule a full sync in the background.
        SyncScheduler.scheduleFullSync(getApplicationContext(), false);

        // Restart position tracking when on shift during operating hours.
        if (OperatingHoursHelper.isDuringOperatingHours(new GregorianCalendar(), prefs) && prefs.isOnShift()) {
            // Tracking is started only when the shift is on and the current time falls within
            // operating hours.
            LocationServiceManager locationServiceManager = LocationServiceManager.INSTANCE;
            locationServiceManager.startPositionTrackingService(getApplicationContext());
        }
        // OperatingHoursService starts or stops tracking at the next start or end of the operating hours.
        OperatingHoursHelper.NextEvent nextEvent = OperatingHoursHelper.calculateNextEvent(new GregorianCalendar(), prefs);
        // No wake-up is scheduled when there is no next start or end of operating hours.
        if (nextEvent != null) com.drabelia.android.service.OperatingHoursService.scheduleOperatingHoursServiceWakeUp(this, nextEvent.at);
    }

    /**
     * Same UI-thread redraw as the ShiftChangeNotification handler; this overload is for automatic
     * shift changes.
     */
    @Subscribe
    public void onShiftStateChanged(AutoShiftChangedEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shiftDelegate.showShiftState();
            }
        });
    }

    /**
     * Expands the search and submits the pending barcode query, then clears it. Both onResume and
     * onCreateOptionsMenu call this because either may run first, and the query waits until the
     * search item and view exist.
     */
    private void launchSearchIfNeeded() {
        if (pendingBarcodeSearch != null){
            if (searchItem != null && searchView != null) {
                MenuItemCompat.expandActionView(searchItem);
                searchView.setQuery(pendingBarcodeSearch,true);
                pendingBarcodeSearch = null;
            }
        }
    }

    /**
     * Reverses the registrations made in onResume and stops the delayed badge and the shift
     * delegate.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering is wrapped because it can throw, for example if the activity is not
        // registered; the failure is only logged.
        try {
            App.bus().unregister(this);
            App.messagingBus().unregister(this);
        } catch (Exception e) {
            VWLog.i(TAG, "Unable to unregister from eventbus");
            e.printStackTrace();
        }
        cancelHamburgerBadgeDelay();
        shiftDelegate.onPause();

    }

    /**
     * Called by the bus and directly from onResume with the last event. Progress from 0 to 99
     * counts as running and shows a spinner on the sync item. Any other value, such as 100 or -1,
     * is treated as finished or failed and refreshes the sync status, messages, options menu and
     * upgrade banner.
     */
    @Subscribe
    public void onSyncProgress(final SyncProgressEvent event) {
        if (event == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getProgress() < 100 && event.getProgress() >= 0) {
                    // Sync running: show the progress spinner on the sync badge
                    updateBadgeForMenuItem(
                            R.id.nav_sync_activity,
                            null,
                            R.drawable.round_rect_badge_green,
                            true);
                } else {
                    // Sync finished or there was an error
                    // Update the sync status
                    updateSyncStatus();
                    // Check for unopened messages
                    showUnopenedMessages();

                    // Rebuilding the options menu runs onCreateOptionsMenu again, which refreshes
                    // the messaging item's visibility and badge.
                    invalidateOptionsMenu();
                    showUpgradeState();
                }
            }
        });

    }

    /**
     * A message sync only refreshes the message badges. Any other sync type runs the same refresh
     * as a finished progress event.
     */
    @Subscribe
    public void onSyncFinished (SyncFinishedEvent event){
        VWLog.i(TAG, "onSyncFinished SyncType.LAUNCH");
        if (event == null) return;

        if (event.syncType == SyncType.MESSAGE) {
            // The count and icon are computed on the posting thread; only the view updates are
            // moved to the UI thread.
            int unopened = NotificationState.getUnreadMessageCount();
            final Drawable icon = getMessagingIcon(unopened);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessageBadges(icon, unopened);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sync finished or there was an error
                    // Update the sync status
                    updateSyncStatus();
                    // Check for unopened messages
                    showUnopenedMessages();

                    invalidateOptionsMenu();
                    showUpgradeState();
                }
            });
        }
    }

    /**
     * Shows the upgrade banner when the stored upgrade info says so, and hides it otherwise.
     * Tapping the banner opens the info's upgrade URL in a browser.
     */
    private void showUpgradeState() {
        AppUpgradeInfo upgradeInfo = prefs.getUpgradeVersionInfo();

        if (upgradeInfo != null && upgradeInfo.shouldShowUpgradeMessage(this)) {
            upgradeRequiredView.setVisibility(View.VISIBLE);

            upgradeRequiredView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.upgrade_url));
                    startActivity(launchBrowser);
                }
            });
        } else {
            upgradeRequiredView.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms that offline jobs were sent and rebuilds the drawer menu, which updates the
     * offline-jobs item and its count.
     */
    @Subscribe
    public void onJobsCreated(final JobsCreatedEvent event) {
        VWLog.i(TAG, "Received an event: %s", String.valueOf(event));
        if (event == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.offline_job_sent),
                        Toast.LENGTH_LONG).show();
                setupDispatcherMenu();
            }
        });
    }

    /**
     * Updates the badge in a drawer item's action view; an id missing from the menu is ignored. A
     * null text hides the badge, except on the sync item, where the badge stays visible with empty
     * text and the given background. With text, a background of 0 keeps the previous background.
     * The spinner is shown or hidden independently of the text.
     */
    public void updateBadgeForMenuItem(int itemId, String tailText, int background, boolean showProgress) {

        MenuItem navItem = nav.getMenu().findItem(itemId) ;
        if (navItem != null) {
            TextView badgeTextView = navItem.getActionView().findViewById(R.id.badge_textview);
            ProgressBar badgeProgress = navItem.getActionView().findViewById(R.id.badge_progress);

            if (tailText == null) {
                if (itemId != R.id.nav_sync_activity  ) {
                    badgeTextView.setVisibility(View.GONE);
                } else { // Always show the sync activity badge no matter what!
                    badgeTextView.setVisibility(View.VISIBLE);
                    badgeTextView.setText(tailText);
                    badgeTextView.setBackgroundResource(background);
                }
            } else {
                badgeTextView.setVisibility(View.VISIBLE);
                badgeTextView.setText(tailText);
                if (background != 0)
                    badgeTextView.setBackgroundResource(background);
            }

            // The spinner is set on every call, so callers that pass false also stop a spinner
            // left by a running sync.
            badgeProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Synchronous version of CountJobsTask's update, but capped at two digits. Example: 150 unseen
     * jobs gives "99+", and 0 hides the badge.
     */
    public void updateUnseenJobListTitle() {
        long unseenJobsCount = getUnseenJobsCount();

        Drawable icon = getMessagingIcon(MessagingPresenterImpl.get().countUnreadMessages());
        if (toolbarMessagingMenuItem != null) {
            toolbarMessagingMenuItem.setIcon(icon);
        }

        String badgeText = unseenJobsCount <= 0 ? null : unseenJobsCount < 100 ? String.valueOf(unseenJobsCount) : "99+";
        updateBadgeForMenuItem(
                R.id.nav_jobs_list,
                badgeText,
                R.drawable.round_rect_badge_red,
                false
        );
    }

    /**
     * Shows the sync state on the drawer's sync item and on the hamburger icon, then refreshes the
     * user details and the drawer menu. It returns early while a sync runs, because the finish
     * event calls it again.
     */
    public void updateSyncStatus() {
        // If we're currently syncing we shouldn't update the sync status.
        // We'll receive a SyncProgressEvent when things finished and then
        // it'll be updated then.
        if (SyncState.isSyncRunning())
            return;

        // Pending updates take priority over connectivity. The count is read once and used for
        // both the badge text and the branch taken.
        long pendingSyncs = DB.countPendingUpdates(this);
        MenuItem menuItem = nav.getMenu().findItem(R.id.nav_sync_activity);

        boolean canConnect = new NetworkUtils(getApplicationContext()).isConnected();

        // First check for pending updates
        if (pendingSyncs > 0) {
            menuItem.setIcon(R.drawable.ic_sync_problem_black_24dp);
            // Show the number of pending updates
            updateBadgeForMenuItem(
                    R.id.nav_sync_activity,
                    String.valueOf(pendingSyncs),
                    R.drawable.round_rect_badge_dark_red,
                    false
            );

            // When offline with pending updates, the warning dot shows at once because a sync
            // cannot clear them.
            if (!canConnect) {
                // Offline: bypass all delay logic
                cancelHamburgerBadgeDelay();
                setHamburgerBadgeVisible(true);
            } else {
                // Online: use delayed appearance
                setHamburgerBadgeVisible(false);

                // The flag prevents a second post while one is waiting, so repeated calls within
                // the delay do not shorten or stack it.
                if (!hamburgerBadgeScheduled) {
                    hamburgerBadgeScheduled = true;

                    // The runnable is created once and reused, so removeCallbacks in
                    // cancelHamburgerBadgeDelay always targets the same instance.
                    if (showHamburgerBadgeRunnable == null) {
                        showHamburgerBadgeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared first, so a later updateSyncStatus can
                                // schedule again whatever this check finds.
                                hamburgerBadgeScheduled = false;

                                // Everything is checked again at fire time. The dot is added only
                                // if no sync is running, the device is still online and updates
                                // are still pending; otherwise the icon is left as it is.
                                if (!SyncState.isSyncRunning()) {
                                    boolean stillOnline =
                                            new NetworkUtils(getApplicationContext()).isConnected();
                                    long stillPending = DB.countPendingUpdates(MainActivity.this);

                                    if (stillOnline && stillPending > 0) {
                                        setHamburgerBadgeVisible(true);
                                    }
                                }
                            }
                        };
                    }

                    // The delay is counted from this call, on the main looper.
                    hamburgerBadgeHandler.postDelayed(
                            showHamburgerBadgeRunnable,
                            PENDING_BADGE_DELAY_MS
                    );
                }
            }
        } else {
            // All clear: cancel any pending delayed badge
            cancelHamburgerBadgeDelay();

            // Show sync icon with a green badge when online, dark red when offline
            menuItem.setIcon(R.drawable.ic_cloud_queue_black_24dp);
            // With nothing pending, the sync badge has no text and its colour shows connectivity:
            // green and no dot when online, dark red with the dot when offline.
            if (canConnect) {
                updateBadgeForMenuItem(
                        R.id.nav_sync_activity,
                        null,
                        R.drawable.round_rect_badge_green,
                        false
                );
                setHamburgerBadgeVisible(false);
            } else {

                updateBadgeForMenuItem(
                        R.id.nav_sync_activity,
                        null,
                        R.drawable.round_rect_badge_dark_red,
                        false
                );
                setHamburgerBadgeVisible(true);
            }
        }

        // Both refreshes run on every path that passes the early return.
        updateUserDetails();
        setupDispatcherMenu();
    }

    /**
     * Fills the drawer header with the login email, full name and version text. Nothing is changed
     * until a full name is stored.
     */
    public void updateUserDetails() {
        String username = prefs.getLastLoginEmail();
        String userName = prefs.getUserFullName();
        // Nothing to show until the user's name is known
        if (userName == null) return;

        // Update the user email address and real name
        TextView navUserEmail = nav.getHeaderView(0).findViewById(R.id.nav_user_email);
        // The email comes from the last login and may be null, which shows as empty text.
        navUserEmail.setText(username);
        TextView navUserName = nav.getHeaderView(0).findViewById(R.id.nav_user_name);
        navUserName.setText(userName);
        // Update the application version
        TextView navVersion = nav.getHeaderView(0).findViewById(R.id.nav_app_version);
        // The version text is a fixed string with a "v" prefix, not read from the package info.
        String version = String.format("v%s", "11.2");
        navVersion.setText(version);
    }

    /**
     * Builds the search and messaging items and keeps references to them for the badge code and
     * launchSearchIfNeeded. It runs again whenever the options menu is invalidated, so the badge
     * and visibility code here repeat after each finished sync.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Get the search menu item.
        searchItem = menu.findItem(R.id.menu_job_list_search);

        MenuItem barcodeItem = menu.findItem(R.id.menu_job_list_search_barcode);
        // The barcode item starts hidden; OnSearchItemExpandListener shows it only while the
        // search view is expanded.
        barcodeItem.setVisible(false);
        MenuItemCompat.setOnActionExpandListener(searchItem, new OnSearchItemExpandListener(barcodeItem));

        // Get the SearchView and set the searchable configuration
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Assumes current activity is the searchable activity
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());

        if (searchView != null) {
            // Without a searchable configuration for this activity the search item is hidden, so
            // the search cannot be opened.
            if (info != null)
                searchView.setSearchableInfo(info);
            else
                searchItem.setVisible(false);
        }

        // Setup the messaging menu item
        toolbarMessagingMenuItem = menu.findItem(R.id.menu_job_list_messaging);

        // Uses App.permissions() rather than the prefs snapshot; only users with "messaging" see
        // the item and its badge.
        if (App.permissions().contains("messaging")) {
            toolbarMessagingMenuItem.setVisible(true);
            // Count unopened messages
            long unreadMessages = MessagingPresenterImpl.get().countUnreadMessages();
            updateMessageBadges(getMessagingIcon(unreadMessages), unreadMessages);
        } else {
            toolbarMessagingMenuItem.setVisible(false);
        }

        // Covers the case where onResume ran before the menu existed and left the barcode query
        // pending.
        launchSearchIfNeeded();

        return true;
    }

    /**
     * Puts the icon on the toolbar item when it exists and sets the drawer badge. Example: 5 gives
     * "5", 120 gives "99+", and 0 hides the badge.
     */
    private void updateMessageBadges(Drawable icon, long unreadMessages) {
        if (toolbarMessagingMenuItem != null) {
            toolbarMessagingMenuItem.setIcon(icon);
        }

        String badgeText = unreadMessages <= 0 ? null :
                unreadMessages < 100 ? String.valueOf(unreadMessages) : "99+";

        updateBadgeForMenuItem(R.id.nav_messaging, badgeText, R.drawable.round_rect_badge_red, false);
    }

    /**
     * Handles two kinds of intent. A view link whose path contains "job" opens that job, and a
     * search intent opens the results dialog. Both checks run independently on the same intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // check if this intent is started via custom scheme link
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri data = intent.getData();

            // Example: a link with path /job/42 gives the job id 42 from its last segment.
            if (data != null && data.getPathSegments().contains("job")) {

                if (data.getAuthority().contains("search"))
                    VWLog.logToAnswers(new VWCustomEvent(("Search Result Chosen")), this);

                // The last segment must be a number; Long.parseLong throws on anything else.
                Long jobId = Long.parseLong(data.getLastPathSegment());

                Job job = null;
                try {
                    job = Daos.get(Job.class).queryForId(jobId);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

                // Prototype jobs count as missing, and so does a failed lookup. Both show the "job
                // does not exist" message with the id.
                if (job != null && !job.is_prototype) {
                    Intent jobDetailsIntent = new Intent(this, JobDetailsActivity.class);
                    Arguments.putJobIds(jobDetailsIntent, job);
                    ApiAdapterFactory.getApiAdapter()
                            .startActivityWithAnimations(this,
                                    jobDetailsIntent, R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    Snackbar.make(toolbar,
                            getResources().getString(R.string.job_not_exist, jobId),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
        // The query goes to the results dialog under the "QUERY" argument.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            VWLog.i(TAG, "intent query: " + query);

            // Show search results fragment
            FragmentManager fm = getSupportFragmentManager();
            SearchResultsDialogFragment dialogFrag =  new SearchResultsDialogFragment();
            Bundle extras = new Bundle();
            extras.putString("QUERY", query);
            dialogFrag.setArguments(extras);
            dialogFrag.show(fm, "fragment_search_results");
        }
    }

    /**
     * Handles the barcode and messaging toolbar items, and always passes the item on to super
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_job_list_search_barcode) {
            VWLog.logToAnswers(new VWCustomEvent("Barcode Search Clicked"), this);
            MenuItemCompat.collapseActionView(searchItem);
            MainActivityPermissionsDispatcher.launchScannerWithPermissionCheck(this);
        } else {
            if (item.getItemId() == R.id.menu_job_list_messaging) {
                VWLog.logToAnswers(new VWCustomEvent("Messaging Clicked")
                        .putSource("Job List"), this);
                Intent messagingIntent = new Intent(this, MessagingActivity.class);
                startActivity(messagingIntent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes drawer taps to flows, view switches and screens, recording a custom event for most of
     * them. Every branch except the manual sync closes the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_new_job) {
            VWLog.logToAnswers(new VWCustomEvent("Create Job Clicked").putSource("Navigation Menu"), this);
            startCreateFlow();
        } else if (menuItem.getItemId() == R.id.nav_report_incident) {
            VWLog.logToAnswers(new VWCustomEvent("Create Incident Clicked").putSource("Navigation Menu"), this);
            startIncidentFlow();
        } else if (menuItem.getItemId() == R.id.nav_offline_jobs) {
            VWLog.logToAnswers(new VWCustomEvent("Offline Jobs Clicked").putSource("Navigation Menu"), this);
            Intent intent = new Intent(this, OfflineJobActivity.class);
            ApiAdapterFactory.getApiAdapter().startActivityWithAnimations(this, intent, R.anim.slide_in_down, R.anim.slide_out_down);
        } else if (menuItem.getItemId() == R.id.nav_jobs_list) {
            openJobsList();
            VWLog.logToAnswers(new VWCustomEvent("Job List Clicked").putSource("Navigation Menu"), this);
        } else if (menuItem.getItemId() == R.id.nav_jobs_map) {
            openJobsMap();
            VWLog.logToAnswers(new VWCustomEvent("Job Map Clicked").putSource("Navigation Menu"), this);
        } else if (menuItem.getItemId() == R.id.nav_jobs_calendar) {
            openJobsCalendar();
            VWLog.logToAnswers(new VWCustomEvent("Job Calendar Clicked").putSource("Navigation Menu"), this);
        } else if (menuItem.getItemId() == R.id.nav_messaging) {
            VWLog.logToAnswers(new VWCustomEvent("Messaging Clicked").putSource("Navigation Menu"), this);
            Intent messagingIntent = new Intent(this, MessagingActivity.class);
            startActivity(messagingIntent);
        } else if (menuItem.getItemId() == R.id.nav_sync_activity) {
            VWLog.logToAnswers(new VWCustomEvent("Sync Activity Clicked").putSource("Navigation Menu"), this);
            (new SyncActivityFragment()).show(getSupportFragmentManager(), "sync_activity");
        } else if (menuItem.getItemId() == R.id.nav_sync) {
            // Evicting the HTTP cache before the fetch-only sync makes it fetch from the server. A
            // failure to evict is only logged and the sync is still scheduled.
            VWLog.logToAnswers(new VWCustomEvent("Manual Sync Clicked").putSource("Navigation Menu"), this);
            // If they are forcing a sync, let's evict everything from the cache
            try {
                VworkServiceInstance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Schedule a fetch-only sync pass
            SyncScheduler.scheduleFetchOnlySync(getApplicationContext());
            // Clear the error message
            if (App.get().getSyncErrorMessage() != null) {
                App.get().setSyncException(null);
            }

            // This early return skips the drawer close below, so the drawer stays open after a
            // manual sync.
            return true;
        } else if (menuItem.getItemId() == R.id.nav_settings) {
            VWLog.logToAnswers(new VWCustomEvent("Settings Clicked").putSource("Navigation Menu"), this);
            settingsButtonClicked();
        } else if (menuItem.getItemId() == R.id.nav_about) {
            VWLog.logToAnswers(new VWCustomEvent("About Clicked").putSource("Navigation Menu"), this);
            AboutLauncher.launch(this);
        } else if (menuItem.getItemId() == R.id.nav_logout) {
            confirmLogout();
        }
        // Close the drawer
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is looked up again by id here, though it is the same view as the bound field.
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    private void settingsButtonClicked() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Sets drawer item visibility from a fresh permission read and the loaded template counts. It
     * is called after loads, sync status changes and created jobs, so the menu follows both data
     * and permission changes.
     */
    private void setupDispatcherMenu() {
        Set<String> permissions;

        permissions = prefs.getUserPermissions();

        MenuItem createJobMenuItem = nav.getMenu().findItem(R.id.nav_new_job);
        MenuItem messagingMenuItem = nav.getMenu().findItem(R.id.nav_messaging);
        MenuItem offlineMenuItem = nav.getMenu().findItem(R.id.nav_offline_jobs);
        MenuItem reportIncidentItem = nav.getMenu().findItem(R.id.nav_report_incident);

        boolean hasIncidentTemplates = false;
        if (jobLists != null) {
            if (permissions.contains("mobile_jobs_create")) {
                // Creating needs the "mobile_jobs_create" permission and at least one job or quote
                // template. The same rule drives the menu item and the floating button.
                if (jobLists.jobTemplateCount > 0 || jobLists.quoteTemplateCount > 0) {
                    createJobMenuItem.setVisible(true);
                    // If this is the point at which the template count is no
                    // longer zero, display the fab
                    createFab.setVisibility(View.VISIBLE);
                    // The click listener is set only once, so repeated calls do not replace it.
                    if (!createFab.hasOnClickListeners()) {
                        createFab.setOnClickListener((View v) -> {
                            VWLog.logToAnswers(new VWCustomEvent("Create Job Clicked")
                                    .putSource("MainActivity FAB"), App.get().getApplicationContext());
                            startCreateFlow();
                        });
                    }
                } else {
                    createJobMenuItem.setVisible(false);
                    createFab.setVisibility(View.GONE);
                }
            } else {
                createJobMenuItem.setVisible(false);
                createFab.setVisibility(View.GONE);
            }
            // Incident templates need no extra permission; the item stays hidden until the lists
            // have loaded.
            hasIncidentTemplates = jobLists.incidentTemplateCount > 0;
        }
        reportIncidentItem.setVisible(hasIncidentTemplates);

        // The offline-jobs item shows only with the assign or health-and-safety permission and at
        // least one unsubmitted job, with the count as its badge.
        if (permissions.contains("mobile_jobs_assign") ||
                permissions.contains("mobile_health_and_safety_enabled")) {
            try {
                // Rows are counted in the database without being loaded. On a SQL failure the
                // item's visibility is left unchanged.
                long unsubmittedJobs = Daos.get(NewJob.class).queryBuilder().countOf();
                if (unsubmittedJobs > 0) {
                    offlineMenuItem.setVisible(true);
                    updateBadgeForMenuItem(
                            R.id.nav_offline_jobs,
                            String.valueOf(unsubmittedJobs),
                            R.drawable.round_rect_badge_red,
                            false);
                } else {
                    offlineMenuItem.setVisible(false);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            offlineMenuItem.setVisible(false);
        }

        // Messaging visibility here follows the prefs permission set, while the toolbar item uses
        // App.permissions().
        if (permissions.contains("messaging")) {
            messagingMenuItem.setVisible(true);
        } else {
            messagingMenuItem.setVisible(false);
        }
    }

    /**
     * Launch logout
     */
    private void confirmLogout(){
        // A single listener serves both buttons; only the positive button acts.
        DialogInterface.OnClickListener logoutDialogClickListener = new LogoutDialogClickListener();
        String dialogTitle = buildLogoutTitle();
        String dialogMessage = buildLogoutMessage();
        new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.btn_logout, logoutDialogClickListener)
                .setNegativeButton(R.string.btn_go_back, logoutDialogClickListener)
                .setTitle(dialogTitle)
                .show();
    }

    /**
     * Uses the warning title when any pending or stand-down updates exist, so the user sees that
     * logging out now leaves work unsent.
     */
    private String buildLogoutTitle() {
        DB.get(this);
        int pendingUpdates = (int) DB.countPendingUpdates(this);
        DB.get(this);
        int standDownUpdates = (int) DB.countStandDownUpdates(this);
        String titleString = getString(R.string.dlg_logout_title);
        if (pendingUpdates > 0 || standDownUpdates > 0) {
            titleString = this.getString(R.string.dlg_logout_warning);
        }
        return titleString;
    }

    /**
     * The plural message is chosen and filled with the pending update count, even when only
     * stand-down updates triggered it.
     */
    private String buildLogoutMessage() {
        DB.get(this);
        int pendingUpdates = (int) DB.countPendingUpdates(this);
        DB.get(this);
        int standDownUpdates = (int) DB.countStandDownUpdates(this);
        String messageString = "Are you sure you want to log out?";

        if (pendingUpdates > 0 || standDownUpdates > 0) {
            messageString = getResources().getQuantityString(
                    R.plurals.dlg_logout_message,
                    pendingUpdates,
                    pendingUpdates);
        }
        return messageString;
    }

    /**
     * Fragment callback for accepting a job
     * from the jobs details accept/decline fragment
     * */
    @Override
    public void onAcceptDeclineResult(boolean accepted, Exception exception, final Long jobId) {

        // Removes the finished headless task fragment by tag and reloads the lists. An accepted
        // job then opens its details when it is in the current lists; otherwise a snackbar reports
        // the decline or the failure.
        final AcceptDeclineTaskFragment acceptDeclineFragment = (AcceptDeclineTaskFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_ACCEPT_DECLINE_TASK);

        if (acceptDeclineFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(acceptDeclineFragment)
                    .commitAllowingStateLoss();
        }

        // The reload goes to loader 5, the one created in onResume.
        getSupportLoaderManager().getLoader(5).onContentChanged();
        if (exception == null) {
            if (accepted) {
                // The job is looked up in the lists loaded so far, so a job missing from them
                // opens nothing.
                Job job = getJobs().jobById(jobId);
                if (job != null) {
                    startActivity(JobDetailsActivity.newIntent(this, jobId, job.is_quote, ""));
                }
            } else {
                // Show the job decline message
                Snackbar.make(listContainer, R.string.job_declined, Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (accepted) {
                Snackbar.make(
                        listContainer,
                        R.string.job_accept_failed,
                        Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(
                        listContainer,
                        R.string.job_decline_failed,
                        Snackbar.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onDeclineFinished(Exception exception) {
        // Final step of a decline with a reason: removes the task fragment, reloads the lists and
        // reports success or failure.
        ReasonForDeclineTaskFragment fragment = (ReasonForDeclineTaskFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_REASON_FOR_DECLINE_FRAGMENT);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        getSupportLoaderManager().getLoader(5).onContentChanged();
        Snackbar.make(listContainer, exception == null ? R.string.job_declined : R.string.job_decline_failed,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Never returns null. Before the first load, an empty JobLists is created and stored, and
     * onLoadFinished later replaces it.
     */
    @Override
    public JobLists getJobs() {
        if (jobLists == null) {
            jobLists = new JobLists();
        }
        return jobLists;
    }

    /**
     * Adds a headless task fragment that does the accept. Its result returns through
     * onAcceptDeclineResult, which finds and removes it by the same tag.
     */
    @Override
    public void acceptClicked(final Long jobId) {
        VWLog.logToAnswers(new VWCustomEvent("Job Accepted")
                .putSource("Job List"), this);
        final AcceptDeclineTaskFragment newFragment = AcceptDeclineTaskFragment.newInstance(
                jobId, true);
        getSupportFragmentManager()
                .beginTransaction()
                .add(newFragment, TAG_ACCEPT_DECLINE_TASK)
                .commit();
    }

    @Override
    public void declineClicked(final Long jobId) {
        // Users with "reasons_for_decline" pick a reason first; everyone else confirms in a dialog
        // and the plain accept/decline task then runs with accepted set to false.
        if (permissions.contains("reasons_for_decline")) {
            presentReasonsForDecline(jobId);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.job_decline_confirmation))
                    .setPositiveButton(getResources().getString(R.string.btn_decline_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            final AcceptDeclineTaskFragment newFragment = AcceptDeclineTaskFragment.newInstance(
                                    jobId, false);
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(newFragment, TAG_ACCEPT_DECLINE_TASK)
                                    .commit();
                            VWLog.logToAnswers(new VWCustomEvent("Job Declined")
                                    .putSource("Job List"), App.get().getApplicationContext());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.btn_decline_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * The picker reports back through onReasonSelected, which starts the decline task carrying the
     * reason.
     */
    private void presentReasonsForDecline(Long jobId) {
        SelectReasonFragment fragment = SelectReasonFragment.getInstance();
        fragment.setListener(this);
        fragment.setJobId(jobId);
        fragment.show(getSupportFragmentManager(), TAG_REASON_FOR_DECLINE_FRAGMENT);
    }

    /**
     * Declining a job from the Accept/Decline Fragment
     * Callback from ReasonSelectedListener
     * @param reasonId id of the selected reason
     * @param jobId id of the selected job
     */
    @Override
    public void onReasonSelected(long reasonId, long jobId) {

        // The task fragment receives this activity as its callback and reports through
        // onDeclineFinished, which removes it by the same tag.
        ReasonForDeclineTaskFragment fragment = ReasonForDeclineTaskFragment
                .newInstance(jobId, reasonId, this);
        getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, TAG_REASON_FOR_DECLINE_FRAGMENT)
                .commit();


    }

    /**
     * Records an unpause event with location data, clears the pause fields and saves the job, then
     * reloads the lists. SQL failures are only logged, and the snackbar and reload still run.
     */
    @Override
    public void unPauseClicked (final Job job) {
        // Fire the unpause event
        VWLog.logToAnswers(new VWCustomEvent("Job Unpaused")
                .putSource("Job List"), this);

        try {
            // Refreshing first loads the stored state, so the update below does not overwrite
            // fields changed since the list was loaded.
            Daos.get(Job.class).refresh(job);
            if (job != null) {
                // The event is created before the job is updated, so it is stored even if the job
                // update then fails.
                JobEvent jobEvent = new JobEvent(false, job);
                jobEvent.setLocationData(getApplicationContext());
                Daos.get(JobEvent.class).create(jobEvent);
                job.is_paused = false;
                job.paused_at = null;
                Daos.get(Job.class).update(job);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Snackbar.make(listContainer,R.string.job_unpaused, Snackbar.LENGTH_LONG).show();
        getSupportLoaderManager().getLoader(5).onContentChanged();
    }

    /**
     * Keeps a single indefinite snackbar while the device clock is wrong and dismisses it once the
     * clock is correct. The field is nulled after dismissal, so the next wrong-clock event builds
     * a new one.
     */
    @Subscribe
    public void onDeviceTimeEventReceived(final DeviceClockEvent event) {
        // A correct clock only acts when the snackbar is showing or queued; the method then
        // returns without showing anything.
        if (event.isCorrect()) {
            if (deviceTimeSnackbar != null && deviceTimeSnackbar.isShownOrQueued()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceTimeSnackbar.dismiss();
                        deviceTimeSnackbar = null;
                    }
                });
            }
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The snackbar is built once and reused while the field is set, so repeated
                // wrong-clock events do not stack snackbars.
                if (deviceTimeSnackbar == null) {
                    deviceTimeSnackbar = Snackbar
                            .make(listContainer,
                                    R.string.job_list_time_incorrect_message,
                                    Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.job_list_time_incorrect_button, new View.OnClickListener() {
                                // The action button still dismisses the snackbar with
                                // DISMISS_EVENT_ACTION. The callback below opens the date settings
                                // for that event, so this listener needs no body.
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    // A swipe also opens the date settings. Being replaced by
                                    // another snackbar shows this one again, and a timeout or a
                                    // dismiss in code does nothing.
                                    switch (event) {
                                        case Snackbar.Callback.DISMISS_EVENT_SWIPE:
                                        case Snackbar.Callback.DISMISS_EVENT_ACTION:
                                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                            break;
                                        case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                                            deviceTimeSnackbar.show();
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onShown(Snackbar snackbar) {
                                    super.onShown(snackbar);
                                }
                            });
                }
                // Only shown when not already visible or queued, so repeated events do not queue
                // duplicates.
                if (!deviceTimeSnackbar.isShownOrQueued()) {
                    deviceTimeSnackbar.show();
                }
            }
        });
    }


    /**
     * Runs the server logout on a background thread. Being a static nested class, it holds only
     * the token and no reference to the activity, which is closed right after it starts.
     */
    static private final class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String access_token;

        public LogoutAsyncTask(String access_token) {
            this.access_token = access_token;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogoutManager.doLogout(App.get(), access_token);
            return null;
        }
    }


    /**
     * On the positive button, the token is captured, the logout task starts, the stored token is
     * cleared and the user returns to login.
     */
    private final class LogoutDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The token is read before it is cleared, so the background logout still has
                    // it.
                    String access_token = prefs.getAccessToken();
                    new LogoutAsyncTask(access_token).execute();

                    // Clear the token, without it all future requests
                    // will be unauthenticated.
                    prefs.setAccessToken(null);

                    LogoutManager.bounceToLoginScreen(MainActivity.this);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Do nothing.
                    break;
            }
        }
    }



    /** JobLists Loader Callbacks */
    @Override
    public Loader<JobLists> onCreateLoader(int id, Bundle args) {
        // The id and arguments are ignored; every id, including 0 from the tab listener and 5 from
        // onResume, gets a JobListLoader.
        return new JobListLoader(this);
    }

    /**
     * Stores the new lists, pushes them to the list and calendar fragments when they exist, shows
     * the total on the selected tab and rebuilds the drawer items that depend on template counts.
     */
    @Override
    public void onLoadFinished(Loader<JobLists> loader, JobLists data) {
        this.jobLists = data;

        // Update fragments
        if (calendarFragment != null) {
            calendarFragment.onJobsLoaded(data, false);
        }

        if (listFragment2 != null) {
            listFragment2.onJobsLoaded(data, false);
        }

        // The tab count is the number of jobs in this load.
        onJobsLoadedComplete(jobLists.jobs.size());

        setupDispatcherMenu();
    }

    /**
     * Nothing to release, since jobLists simply stays until the next load replaces it.
     */
    @Override
    public void onLoaderReset(Loader<JobLists> loader) {

    }

    /**
     * Saves the pending barcode query for onCreate to restore, and lets the delegate save the
     * shift state it restores in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PENDING_BARCODE_SEARCH, pendingBarcodeSearch);
        shiftDelegate.onSaveInstanceState(outState);
    }

    /**
     * Gives the shift code this activity's support fragment manager.
     */
    @Override
    public FragmentManager getContainerFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Only a change of "server_url" acts: it forces a logout with the current token and returns to
     * login, because the session belongs to the old server.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("server_url".equals(key)) {
            LogoutManager.doForceLogout(this, prefs.getAccessToken());
            LogoutManager.bounceToLoginScreen(this);
        }
    }

    /**
     * Called by the template picker; the incident time is the date given when the picker was
     * opened, so it is null for jobs and quotes.
     */
    @Override
    public void onTemplateSelected(long templateId, int jobType, Date incidentTime) {
        startActivity(CreateJobActivity.getLaunchIntent(this, jobType, templateId, incidentTime));
    }

    /**
     * Shows the barcode toolbar item only while the search view is expanded, and hides it again on
     * collapse. Returning true lets the expand or collapse go ahead.
     */
    private static class OnSearchItemExpandListener implements MenuItemCompat.OnActionExpandListener {

        final private MenuItem barcodeItem;

        public OnSearchItemExpandListener(MenuItem barcodeItem){
            this.barcodeItem = barcodeItem;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            barcodeItem.setVisible(true);
            return true;  // Return true to expand the action view
        }

        @Override  // Called when the action bar item menu is collapsed
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            barcodeItem.setVisible(false);
            return true;  // Return true to collapse the action view
        }
    }


}
