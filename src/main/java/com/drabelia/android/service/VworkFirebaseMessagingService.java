/*
 * Turns incoming Firebase push messages into local sync work, database flags, notifications and
 * activity-log entries, and reports refreshed push tokens to the server. onMessageReceived wakes
 * the screen, drops messages with no type or addressed to a different user, then routes by type:
 * job create/update and delete types schedule a single-job fetch or delete, "shift" schedules a
 * shift sync, and "mx" goes to handleMessage and stops there. For the job and shift types it then
 * flags the job as updated, may show a change notification, and stores and broadcasts a
 * SyncActivityEntry. prefs is created lazily on the first message and reused by handleMessage.
 */
package com.drabelia.android.service;

import android.content.Context;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Device;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.events.SyncActivityAddedEvent;
import com.drabelia.android.ui.messaging.MessagingPresenterImpl;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;

import retrofit.RetrofitError;

public class VworkFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "VworkFirebaseMessaging";

    private static final HashSet<String> KNOWN_MESSAGE_TYPES = new HashSet<>();
    /**
     * The four routing sets below share no entries, so each type reaches at most one branch; a
     * type in none of them is logged and ignored.
     */
    private static final HashSet<String> DELETE_JOB_TYPES;
    private static final HashSet<String> CREATE_UPDATE_JOB_TYPES;
    private static final HashSet<String> SHIFT_TYPES;
    private static final HashSet<String> MESSAGE_TYPES;

    static {
        KNOWN_MESSAGE_TYPES.add("job_update");
        KNOWN_MESSAGE_TYPES.add("job_removed");
        KNOWN_MESSAGE_TYPES.add("job_destroy");
        KNOWN_MESSAGE_TYPES.add("job_deallocate");
        KNOWN_MESSAGE_TYPES.add("job_assigned");
        KNOWN_MESSAGE_TYPES.add("job_auto_declined");
        KNOWN_MESSAGE_TYPES.add("mx");
        KNOWN_MESSAGE_TYPES.add("shift");

        DELETE_JOB_TYPES = new HashSet<>();
        DELETE_JOB_TYPES.add("job_removed");
        DELETE_JOB_TYPES.add("job_destroy");
        DELETE_JOB_TYPES.add("job_deallocate");
        DELETE_JOB_TYPES.add("job_auto_declined");

        CREATE_UPDATE_JOB_TYPES = new HashSet<>();
        CREATE_UPDATE_JOB_TYPES.add("job_update");
        CREATE_UPDATE_JOB_TYPES.add("job_assigned");

        SHIFT_TYPES = new HashSet<>();
        SHIFT_TYPES.add("shift");

        MESSAGE_TYPES = new HashSet<>();
        MESSAGE_TYPES.add("mx");
    }

    /**
     * Null until the first onMessageReceived; handleMessage is only reached after that point, so
     * it can use prefs directly.
     */
    private PrefsHelper prefs = null;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Runs before any filtering, so even messages that are later discarded or ignored wake the
        // screen.
        wakeUpScreen();

        VWLog.i(TAG, String.format(
                "Got FCM message: [%s] %s",
                message.getFrom(),
                message.getData()
        ));

        if (prefs == null) {
            prefs = new PrefsHelper(this);
        }

        long currentUserId = prefs.getUserId();

        Map data = message.getData();

        String messageType = (String) data.get("type");
        if (messageType == null) {
            return;
        }

        String jobId = (String) data.get("job_id");
        String displayId = (String) data.get("display_id");
        // Notification and activity text use the display id, falling back to the raw job id; both
        // may still be null.
        if (displayId == null) {
            displayId = jobId;
        }

        VWLog.i(TAG, "Got message of type " + messageType + " for job " + jobId);
        // -2 means "no usable user_id": an absent or unparseable value keeps -2 and the message is
        // accepted. For example, "abc" gives -2 and is processed, while "17" received when logged
        // in as 12 is discarded.
        long userId = -2;
        String userIdStr = (String) data.get("user_id");
        if (userIdStr != null) {
            try {
                userId = Long.parseLong(userIdStr);
            } catch (Exception be) {
                userId = -2;
            }
        }

        // if a userId is specified and does not match the user id that we're logged in as, discard
        if (userId != -2 && userId != currentUserId) {
            VWLog.i(TAG, String.format("userId %d != %d, ignoring message", userId, currentUserId));
            return;
        }

        if (CREATE_UPDATE_JOB_TYPES.contains(messageType)) {
            handleCreateUpdateJob(jobId);
        } else if (DELETE_JOB_TYPES.contains(messageType)) {
            handleDeleteJob(jobId);
        } else if (SHIFT_TYPES.contains(messageType)) {
            SyncScheduler.scheduleShiftSync(getApplicationContext());
        } else if (MESSAGE_TYPES.contains(messageType)) {
            // handle a message coming down in the background.
            handleMessage(data);
            // Messaging pushes return here, skipping the job flagging, notifications and activity
            // entry below.
            return;
        } else {
            VWLog.i(TAG, "Ignoring message type " + messageType);
            return;
        }

        // Mark the job as updated in the database
        try {
            // A missing or non-numeric job_id (for example a shift push with no job_id) throws
            // NumberFormatException, which is logged; execution still continues to the
            // notification step.
            long jobIdNum = Long.parseLong(jobId);
            JobDao jobDao = (JobDao) Daos.get(Job.class);

            // Builds UPDATE ... SET updated = true WHERE _id = jobIdNum; rowsChanged is 0 when no
            // local row has that id.
            UpdateBuilder<Job, Long> update = jobDao.updateBuilder();
            update.where().eq("_id", jobIdNum);
            update.updateColumnValue("updated", true);

            int rowsChanged = jobDao.update(update.prepare());
            VWLog.i(TAG, String.format("Mark job %d as updated: %d rows changed", jobIdNum, rowsChanged));
        } catch (NumberFormatException | SQLException e) {
            VWLog.e(TAG, "Error marking job as updated", e);
        }

        // Notifications need both the job-notification and extended-notification preferences to be
        // on.
        boolean createNotifications = prefs.isJobNotificationsEnabled() && prefs.isExtendedNotifications();
        String notificationTitle = null;

        SyncActivityEntry activityEntry = null;

        // Only job types have cases; for "shift" activityEntry stays null, so nothing is saved or
        // posted.
        switch (messageType) {
            case "job_update":
                notificationTitle = "Jobs updated";

                if (createNotifications) {
                    NotificationState.addUpdatedJob(displayId);
                    Notifier.showChangeNotifications(this, notificationTitle);
                }

                // Update and assigned entries pass 4 as the first argument, while the removal and
                // auto-decline entries pass 5.
                activityEntry = new SyncActivityEntry(4, true,
                        getString(R.string.job_id_updated, displayId),
                        null, null);

                break;

            case "job_removed":
            case "job_deallocate":
            case "job_destroy":
                notificationTitle = "Job deleted";

                if (createNotifications) {
                    NotificationState.addRemovedJob(displayId);
                    Notifier.showChangeNotifications(this, notificationTitle);
                }

                activityEntry = new SyncActivityEntry(5, true,
                        getString(R.string.job_id_removed, displayId),
                        null, null);

                break;

            case "job_auto_declined":
                notificationTitle = "Job auto-declined";

                if (createNotifications) {
                    NotificationState.addAutoDeclinedJob(displayId);
                    Notifier.showChangeNotifications(this, notificationTitle);
                }

                activityEntry = new SyncActivityEntry(5, true,
                        getString(R.string.job_id_auto_declined, displayId),
                        null, null);

                break;

            case "job_assigned":
                notificationTitle = "New jobs assigned";

                if (createNotifications) {
                    NotificationState.addAssignedJob(displayId);
                    Notifier.showChangeNotifications(this, notificationTitle);
                }

                activityEntry = new SyncActivityEntry(4, true,
                        getString(R.string.job_id_assigned, displayId),
                        null, null);

                break;
        }

        // The event is posted only after the row is created; if create throws, the UI receives no
        // event.
        if (activityEntry != null) {
            try {
                Daos.get(SyncActivityEntry.class).create(activityEntry);

                App.bus().post(new SyncActivityAddedEvent(activityEntry));
            } catch (SQLException e) {
                VWLog.e(TAG, "Error saving sync activity", e);
            }
        }
    }

    /**
     * Builds a Device from the new token, skips empty tokens, and PUTs it to the server under its
     * installation id with the stored access token. The send-success flag and stored registration
     * id are updated only after the call succeeds.
     */
    @Override
    public void onNewToken(String token) {
        VWLog.i(TAG, "Refreshed token");

        PrefsHelper prefsHelper = App.prefs();
        try {
            Device device = new Device(token, App.get().getApplicationContext());

            // Returns without touching the send-success flag, so its earlier value stays in place.
            if (device.token == null || device.token.length() <= 0) {
                VWLog.i(TAG, "FCM token null or empty");
                return;
            }

            String installationID = device.installation_id;
            Map<String, Object> params = JsonWrapper.wrap("device", device);
            String accessToken = prefsHelper.getAccessToken();

            try {
                VworkServiceInstance.get().putDevice(installationID, params, accessToken);
                prefsHelper.setFCMSendSuccess(true);
                prefsHelper.setFCMRegistrationId(token);
            } catch (RetrofitError re) {
                // On a Retrofit failure the flag is set to false and the previously stored
                // registration id is kept.
                prefsHelper.setFCMSendSuccess(false);
                VWLog.e(TAG, "onNewToken failed", re);
                re.printStackTrace();
                return;
            }

        } catch (Exception e) {
            // Catches anything else, including failures while building the Device or reading
            // preferences, and records the send as failed.
            prefsHelper.setFCMSendSuccess(false);
            VWLog.i(TAG, "Failed to complete token refresh", e);
            return;
        }
    }

    /**
     * Wakes the display only when the device is not interactive. The full lock with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on briefly after
     * release. Both locks use a 2000 ms timeout, so they release themselves without an explicit
     * release call.
     */
    private void wakeUpScreen() {
        Context context = getApplicationContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isInteractive()) {
            PowerManager.WakeLock wl1 = powerManager.newWakeLock((
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE
            ), "vwork:screenlock");
            wl1.acquire(2000);
            PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vwork:screenlock");
            wl2.acquire(2000);
        }
    }

    /**
     * Any parse or scheduling exception is logged and swallowed, so onMessageReceived goes on to
     * flag the job and notify.
     */
    private void handleCreateUpdateJob(String jobId) {
        try {
            SyncScheduler.scheduleSingleJobFetch(
                    getApplicationContext(),
                    Long.parseLong(jobId)
            );
        } catch (Exception e) {
            VWLog.e(TAG, "Exception creating job %s", e);
        }
    }

    /**
     * Same pattern as handleCreateUpdateJob: a bad id or scheduler error is logged, and processing
     * continues in the caller.
     */
    private void handleDeleteJob(String jobId) {
        try {
            SyncScheduler.scheduleSingleJobDelete(
                    getApplicationContext(),
                    Long.parseLong(jobId)
            );
        } catch (Exception e) {
            VWLog.e(TAG, "Exception deleting job %s", e);
        }
    }

    private void handleMessage(Map data) {
        // Scheduled before the permission check, so a message sync runs even when the user lacks
        // the messaging permission.
        SyncScheduler.scheduleMessageSync(getApplicationContext());

        if (!prefs.getUserPermissions().contains("messaging")) {
            VWLog.i(TAG, "Not handling messaging message, because we don't have permission.");
            return;
        }

        VWLog.i(TAG, "Model: " + data.get("model"));
        VWLog.i(TAG, "Action: " + data.get("action"));
        VWLog.i(TAG, "Model Data: " + data.get("model_data"));

        String model = (String)data.get("model");
        String action = (String)data.get("action");
        String modelData = (String)data.get("model_data");

        // The presenter is called only when model, action and model_data are all present;
        // otherwise the push only triggers the sync above.
        if (model != null && action != null && modelData != null) {
            MessagingPresenterImpl.get().handleMessage(model, action, modelData);
        }
    }

    @Override
    public void onDeletedMessages() {
        VWLog.i(TAG, "Received deleted messages");
    }
}
