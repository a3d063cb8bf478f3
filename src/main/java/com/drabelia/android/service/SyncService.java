/*
 * Runs background sync work queued through JobIntentService. The static request methods build an
 * intent with an action, and sometimes a job id, and enqueue it under one job id. onHandleWork
 * then picks a path by action: full sync, send-only sync, message fetch, single-job fetch or
 * delete, or shift refresh. Four of the six paths bracket their work with the same signals: a
 * started broadcast, the SyncState running flag and a bus event, then in finally the flag cleared,
 * the last sync time stored and a complete broadcast. Network work is an ordered array of
 * SyncExecutor objects passed to runSyncExecutors, and its first exception goes to
 * handleSyncException. A static AtomicBoolean makes overlapping intents skip instead of run
 * together.
 */
package com.drabelia.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.SyncActivityEntryDao;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.exception.UserLoggedOutException;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.sync.AssetFetcher;
import com.drabelia.android.sync.CannedResponseFetcher;
import com.drabelia.android.sync.CustomerFetcher;
import com.drabelia.android.sync.EmailReportUpdateSender;
import com.drabelia.android.sync.Fetcher;
import com.drabelia.android.sync.HazardTemplateFetcher;
import com.drabelia.android.sync.JobCreateSender;
import com.drabelia.android.sync.JobFetcher;
import com.drabelia.android.sync.MessagingFetcher;
import com.drabelia.android.sync.MessagingSender;
import com.drabelia.android.sync.OrderedJobUpdateSender;
import com.drabelia.android.sync.PODSender;
import com.drabelia.android.sync.RegistrationSender;
import com.drabelia.android.sync.Sender;
import com.drabelia.android.sync.ShiftStateFetcher;
import com.drabelia.android.sync.StreamingPriceBookFetcher;
import com.drabelia.android.sync.SyncEvents;
import com.drabelia.android.sync.SyncExecutor;
import com.drabelia.android.sync.SyncQueue;
import com.drabelia.android.sync.SyncState;
import com.drabelia.android.sync.UserSessionFetcher;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.events.SyncStartedEvent;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.LogoutManager;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.util.Wakelocks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.RetrofitError;

/**
 * onHandleWork runs on JobIntentService's background thread, so the blocking database and network
 * calls below happen off the main thread.
 */
public class SyncService extends JobIntentService {

    /**
     * Every enqueueWork call in this class passes this id, as JobIntentService expects one id per
     * service class.
     */
    public static final int JOB_ID = 1000;

    private static final String TAG = "SyncService";

    /**
     * Both broadcasts carry no extras; the started one is sent by the full, single-job and shift
     * paths, the complete one by every path that reaches its finally block.
     */
    public static final String SYNC_STARTED_BROADCAST = "com.drabelia.android.SyncService.SyncStartEvent";
    public static final String SYNC_COMPLETE_BROADCAST = "com.drabelia.android.SyncService.SyncCompleteEvent";

    /**
     * Read only by doFullSync's log line; an intent with this action reaches the final else branch
     * of onHandleWork, a full sync with isUserRequested false.
     */
    public static final String PERIODIC_SYNC = "com.drabelia.android.SyncService.PeriodicSync";

    /**
     * Both single-job actions carry EXTRA_JOB_ID, read back as a long with a default of 0.
     */
    public static final String SINGLE_JOB_UPDATE = "com.drabelia.android.SyncService.UpdateSingleJob";
    public static final String SINGLE_JOB_DELETE = "com.drabelia.android.SyncService.DeleteSingleJob";

    /**
     * These private actions are only reachable through requestUserSync, requestShiftFetch and
     * requestMessageSync.
     */
    private static final String USER_SYNC_REQUEST = "com.drabelia.android.SyncService.UserSyncRequestedEvent";
    public static final String SEND_ONLY_SYNC_REQUEST = "com.drabelia.android.SyncService.ScheduleFutureSync";

    private static final String SHIFT = "com.drabelia.android.SyncService.Shift";
    private static final String MESSAGE_SYNC_REQUEST =
        "com.drabelia.android.SyncService.MessageSyncRequestedEvent";

    public static final String EXTRA_JOB_ID = "job_id";

    /**
     * Set in onCreate and null until then; every handler method relies on them being set.
     */
    private PrefsHelper prefsHelper;
    private SyncActivityEntryDao syncActivityEntryDao;
    private Wakelocks wakelocks;

    /**
     * Static so the guard is shared across service instances; set in onHandleWork and always
     * cleared in its finally block.
     */
    private static final AtomicBoolean isSyncInProgress = new AtomicBoolean(false);

    public SyncService() {
        this(TAG);
    }

    /**
     * The name argument is neither stored nor passed on.
     */
    public SyncService(String name) {
    }

    /**
     * Runs all fifteen executors in a fixed order after re-checking SyncState.shouldSync. On
     * success it clears the stored sync exception and logs a successful activity entry; on failure
     * handleSyncException reports the error. The finally block always restores tracking, clears
     * the running flag and announces completion.
     */
    private void doFullSync(final boolean isUserRequested, Intent intent, SyncEvents syncEvents) {
        VWLog.i(TAG, String.format("--- Starting sync (periodic: %b)",
            intent != null && SyncService.PERIODIC_SYNC.equals(intent.getAction())));
        // When sync is not allowed the method returns before any start signal, so no started or
        // finished event is emitted for this request.
        if (!SyncState.shouldSync(this, syncEvents, isUserRequested)) {
            stopSelf();
            return;
        }

        PositionTrackerService.forceBeaconIfInOperatingHours(this);

        syncEvents.send(0, getString(R.string.sync_progress_starting_sync), false);
        sendBroadcast(new Intent(SYNC_STARTED_BROADCAST));
        SyncState.setSyncRunning(true);
        App.bus().post(new SyncStartedEvent());

        // Upload work is queued as its own JobIntentService job and is not awaited; it proceeds
        // independently of the executors below.
        UploadDataService.enqueueWork(this, new Intent(this, UploadDataService.class));

        // The endpoint is rebuilt from stored preferences on every sync, so changed server
        // settings take effect on the next run.
        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefsHelper));

        // List order is run order. Because runSyncExecutors stops at the first exception, a
        // failure in UserSessionFetcher skips every later executor.
        List<SyncExecutor> executors = new ArrayList<>();
        executors.add(new UserSessionFetcher(this, syncEvents));
        executors.add(new JobFetcher(this, syncEvents));
        executors.add(new RegistrationSender(this, syncEvents));
        executors.add(new JobCreateSender(this, syncEvents));
        executors.add(new PODSender(this, syncEvents));
        executors.add(new MessagingFetcher(this, syncEvents));
        executors.add(new MessagingSender(this, syncEvents));
        executors.add(new OrderedJobUpdateSender(this, syncEvents));
        executors.add(new EmailReportUpdateSender(this, syncEvents));
        executors.add(new ShiftStateFetcher(this, syncEvents));
        executors.add(new HazardTemplateFetcher(this, syncEvents));
        executors.add(new CustomerFetcher(this, syncEvents));
        executors.add(new StreamingPriceBookFetcher(this, syncEvents));
        executors.add(new CannedResponseFetcher(this, syncEvents));
        executors.add(new AssetFetcher(this, syncEvents));

        // Copied to an array to match runSyncExecutors' varargs parameter.
        SyncExecutor[] executorArray = new SyncExecutor[executors.size()];
        executors.toArray(executorArray);

        try {
            runSyncExecutors(syncEvents, executorArray);
            App.get().setSyncException(null);
            syncEvents.send(100, getString(R.string.sync_progress_done), false);
            // This insert is inside the try, so an SQLException while logging success is handled
            // as a sync failure.
            syncActivityEntryDao.create(new SyncActivityEntry(0, true,
                getString(R.string.sync_activity_sync_with_server), null, null));
        } catch (Exception e) {
            handleSyncException(syncEvents, e);
        } finally {
            // Runs on success and failure alike, so listeners always see the running flag cleared
            // and the complete broadcast.
            PositionTrackerService.setupPositionTrackingService(this);
            SyncState.setSyncRunning(false);
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            VWLog.i(TAG, "--- Sync complete.");
            // Progress 101 with null text is the final completion signal, sent only when App
            // reports no sync error message.
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }

    /**
     * Removes a job locally with no network call: the database row first, then every file attached
     * to custom fields of the job, its assets and its hazards. It also releases the wakelock taken
     * in onCreate.
     */
    private void deleteSingleJob(long jobId, SyncEvents syncEvents) {
        sendBroadcast(new Intent(SYNC_STARTED_BROADCAST));
        SyncState.setSyncRunning(true);
        App.bus().post(new SyncStartedEvent());
        try {
            // queryForId returns null for an unknown id; nothing is deleted, but the start and
            // finish signals are still emitted.
            Job jobToDelete = Daos.get(Job.class).queryForId(jobId);
            if (jobToDelete != null) {
                Daos.get(Job.class).delete(jobToDelete);
                // File cleanup reads the collections on the already-loaded object, so it still
                // works after the row has been deleted.
                CustomFieldFileManager manager = new CustomFieldFileManager();
                for (CustomField customField : jobToDelete.getCustom_fields()) {
                    manager.deleteAllFiles(customField);
                }
                for (Asset asset : jobToDelete.assets) {
                    for (CustomField customField : asset.custom_fields) {
                        manager.deleteAllFiles(customField);
                    }
                }
                for (Hazard hazard : jobToDelete.hazards) {
                    for (CustomField customField : hazard.customFields) {
                        manager.deleteAllFiles(customField);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            SyncState.setSyncRunning(false);
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            wakelocks.release(TAG);
            VWLog.i(TAG, "--- Sync complete.");
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }
    /**
     * Refreshes one job: session first, then JobFetcher limited to jobId, followed by customers,
     * price book and messages. It uses the same success, failure and finally handling as the full
     * sync.
     */
    private void fetchSingleJob(long jobId, SyncEvents syncEvents) {
        sendBroadcast(new Intent(SYNC_STARTED_BROADCAST));
        SyncState.setSyncRunning(true);
        App.bus().post(new SyncStartedEvent());

        UploadDataService.enqueueWork(this, new Intent(this, UploadDataService.class));

        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefsHelper));

        try {
            runSyncExecutors(syncEvents,
                new UserSessionFetcher(this, syncEvents),
                new JobFetcher(this, syncEvents, jobId),
                new CustomerFetcher(this, syncEvents),
                new StreamingPriceBookFetcher(this, syncEvents),
                new MessagingFetcher(this, syncEvents)
            );
            App.get().setSyncException(null);
            syncEvents.send(100, getString(R.string.sync_progress_done), false);
            syncActivityEntryDao.create(new SyncActivityEntry(0, true,
                getString(R.string.sync_activity_sync_with_server), null, null));
        } catch (Exception e) {
            handleSyncException(syncEvents, e);
        } finally {
            SyncState.setSyncRunning(false);
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            wakelocks.release(TAG);
            VWLog.i(TAG, "--- Sync complete.");
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }

    /**
     * Refreshes only the session and shift state, with the same signalling as the other refresh
     * paths.
     */
    private void refreshShift(SyncEvents syncEvents) {
        sendBroadcast(new Intent(SYNC_STARTED_BROADCAST));
        SyncState.setSyncRunning(true);
        App.bus().post(new SyncStartedEvent());

        UploadDataService.enqueueWork(this, new Intent(this, UploadDataService.class));

        VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(prefsHelper));

        try {
            runSyncExecutors(syncEvents,
                new UserSessionFetcher(this, syncEvents),
                new ShiftStateFetcher(this, syncEvents)
            );
            App.get().setSyncException(null);
            syncEvents.send(100, getString(R.string.sync_progress_done), false);
            syncActivityEntryDao.create(new SyncActivityEntry(0, true,
                getString(R.string.sync_activity_sync_with_server), null, null));
        } catch (Exception e) {
            handleSyncException(syncEvents, e);
        } finally {
            SyncState.setSyncRunning(false);
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            wakelocks.release(TAG);
            VWLog.i(TAG, "--- Sync complete.");
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }

    /**
     * Pushes pending local changes without fetching. It neither sets the running flag nor sends
     * the started broadcast, yet it still posts the finished event and stores the last sync time.
     */
    private void doSendSync(Intent intent, SyncEvents syncEvents) {
        List<SyncExecutor> executors = new ArrayList<>();
        executors.add(new JobCreateSender(this, syncEvents));
        executors.add(new PODSender(this, syncEvents));
        executors.add(new MessagingSender(this, syncEvents));
        executors.add(new OrderedJobUpdateSender(this, syncEvents));
        executors.add(new PODSender(this, syncEvents));
        executors.add(new MessagingSender(this, syncEvents));
        executors.add(new EmailReportUpdateSender(this, syncEvents));

        SyncExecutor[] executorArray = new SyncExecutor[executors.size()];
        executors.toArray(executorArray);

        try {
            runSyncExecutors(syncEvents, executorArray);
            syncEvents.send(100, getString(R.string.sync_progress_done), false);
        } catch (Exception e) {
            handleSyncException(syncEvents, e);
            // On failure a user sync is enqueued, so the next handled intent retries with a full
            // sync.
            SyncService.requestUserSync(this);
        } finally {
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }

    /**
     * Fetches messages only, with the same retry-by-full-sync on failure as doSendSync.
     */
    private void doMessageFetchSync(Intent intent, SyncEvents syncEvents) {
        SyncExecutor[] executors = new SyncExecutor[1];
        executors[0] = new MessagingFetcher(this, syncEvents);
        try {
            runSyncExecutors(syncEvents, executors);
            syncEvents.send(100, getString(R.string.sync_progress_done), false);
        } catch (Exception e) {
            handleSyncException(syncEvents, e);
            SyncService.requestUserSync(this);
        } finally {
            App.bus().post(new SyncFinishedEvent());
            prefsHelper.setLastSyncTime(new Date().getTime());
            sendBroadcast(new Intent(SYNC_COMPLETE_BROADCAST));
            if (App.get().getSyncErrorMessage() == null) {
                syncEvents.send(101, null, false);
            }
        }
    }

    /**
     * A logged-out error forces logout and sends no error progress or activity entry. Any other
     * error sends progress 101 with the text flagged as an error, stores the text on App, and
     * records a failed activity entry.
     */
    private void handleSyncException(SyncEvents syncEvents, Exception e) {
        if (e instanceof UserLoggedOutException) {
            LogoutManager.doForceLogout(getApplicationContext(), prefsHelper.getAccessToken());
        } else {
            String messageText;
            // Retrofit errors get their text from HttpUtil; other exceptions use getMessage, which
            // may be null and then appears as "Error: null".
            if (e instanceof RetrofitError) {
                messageText = HttpUtil.getErrorMessage((RetrofitError)e);
            } else {
                messageText = e.getMessage();
            }
            VWLog.e(TAG, "Sync failed: " + messageText, e);
            e.printStackTrace();
            syncEvents.send(101, "Error: " + messageText, true);
            App.get().setSyncException(messageText);
            VWLog.e(TAG, "Thrown exception while syncing:", e);
            // An SQLException while recording the failure is swallowed, so the handler itself
            // never throws back into the caller's catch block.
            try {
                syncActivityEntryDao.create(new SyncActivityEntry(0, false,
                    getString(R.string.sync_activity_sync_with_server), messageText, e));
            } catch (SQLException e1) {
                // no action to take
            }
        }
    }

    /**
     * Runs executors in array order and divides 0 to 100 percent evenly among them. Executors that
     * are neither a Sender nor a Fetcher are skipped without logging, and any exception stops the
     * loop and propagates to the caller.
     */
    private void runSyncExecutors(SyncEvents syncEvents, SyncExecutor... syncExecutors)
            throws Exception {
        int total = syncExecutors.length;
        // For example, 15 executors give each one 6.67 percent; an empty array gives Infinity
        // here, but the loop body never runs.
        float progressPercentPerExecutor = 100.0f / total;
        for (int index = 0; index < total; index++) {
            SyncExecutor executor = syncExecutors[index];
            // Start point of this executor's share: with 5 executors, index 2 gives 40. The int
            // cast truncates, so with 15 executors index 1 reports 6 rather than 6.67.
            float progressPercent = (index / (float) total) * 100;
            long start = System.currentTimeMillis();
            if (executor instanceof Sender) {
                syncEvents.send((int) progressPercent, "Sending", false);
                VWLog.i(TAG, "SYNC -> ⧖ | " + executor.getClass().getSimpleName());
                ((Sender) executor).send(progressPercent, progressPercentPerExecutor);
                VWLog.i(TAG, String.format("SYNC -> √ %dms | %s", System.currentTimeMillis() - start,
                    executor.getClass().getSimpleName()));
            } else if (executor instanceof Fetcher) {
                syncEvents.send((int) progressPercent, "Receiving", false);
                VWLog.i(TAG, "SYNC <- ⧖ | " + executor.getClass().getSimpleName());
                ((Fetcher) executor).fetch(progressPercent, progressPercentPerExecutor);
                VWLog.i(TAG, String.format("SYNC <- √ %dms | %s", System.currentTimeMillis() - start,
                    executor.getClass().getSimpleName()));
            }
        }
    }

    /**
     * Keeps the 50 newest activity rows by timestamp and deletes the rest. A database error is
     * only printed, leaving the table untrimmed.
     */
    private void deleteOldSyncActivity(final SyncActivityEntryDao syncActivityEntryDao) {
        List<Long> idsToKeep = new ArrayList<>();
        QueryBuilder<SyncActivityEntry, Long> qb = syncActivityEntryDao.queryBuilder();
        qb.selectColumns("_id");
        qb.limit(50L);
        qb.orderBy("timestamp", false);
        try {
            // DataType.LONG makes ORMLite convert the single selected column, so rs[0] can be cast
            // to Long.
            GenericRawResults<Object[]> results = syncActivityEntryDao.queryRaw(qb.prepare().getStatement(),
                new DataType[] { DataType.LONG });
            for (Object[] rs : results.getResults()) {
                idsToKeep.add((Long) rs[0]);
            }
            DeleteBuilder<SyncActivityEntry, Long> deleteBuilder = syncActivityEntryDao.deleteBuilder();
            // Deletes every row whose id is not among the 50 collected above.
            deleteBuilder.where().notIn("_id", idsToKeep);
            int rowResults = syncActivityEntryDao.delete(deleteBuilder.prepare());
            VWLog.i(TAG, "Deleted old sync activity rows: " + rowResults +
                ", remaining: " + syncActivityEntryDao.countOf());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the shared fields and acquires the wakelock, which is held until onDestroy or
     * until the single-job and shift paths release it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        VWLog.i(TAG, "Starting sync");
        syncActivityEntryDao = (SyncActivityEntryDao) Daos.get(SyncActivityEntry.class);
        prefsHelper = new PrefsHelper(this);
        wakelocks = new Wakelocks(this);
        wakelocks.acquire(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakelocks.release(TAG);
        VWLog.i(TAG, "Sync service shutdown.");
    }

    /**
     * Full sync requested by the user; onHandleWork checks shouldSync with true before running it.
     */
    public static void requestUserSync(Context context) {
        JobIntentService.enqueueWork(context, SyncService.class, JOB_ID,
                new Intent(context.getApplicationContext(), SyncService.class)
                        .setAction(USER_SYNC_REQUEST));
    }

    /**
     * Queues the send-only sync now and also arms a one-shot alarm that fires the same intent
     * later through a service PendingIntent.
     */
    public static void requestSendOnlySync(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SyncService.class)
                .setAction(SEND_ONLY_SYNC_REQUEST);
        // Request code 0 and the same action give an equal PendingIntent on every call, so
        // AlarmManager.set replaces any earlier pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        enqueueWork(context, SyncService.class, JOB_ID, intent);

        AlarmManager am = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // Send sync in the near future
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5 * 1000, pendingIntent);
    }

    public static void requestSingleJobFetch(Context context, long jobId) {
        // The job is marked in SyncQueue before enqueueing, and onHandleWork only fetches it when
        // SyncQueue.needToUpdate still reports it.
        SyncQueue.addJobToUpdate(jobId);

        Intent singleJobFetchIntent = new Intent(context.getApplicationContext(), SyncService.class)
                .setAction(SINGLE_JOB_UPDATE);
        singleJobFetchIntent.putExtra(EXTRA_JOB_ID, jobId);

        enqueueWork(context, SyncService.class, JOB_ID, singleJobFetchIntent);
    }

    public static void requestSingleJobDelete(Context context, long jobId) {
        // Recorded in SyncQueue, but the delete branch of onHandleWork does not consult the queue
        // before deleting.
        SyncQueue.addJobToDelete(jobId);

        Intent singleJobDeleteIntent = new Intent(context.getApplicationContext(),
                SyncService.class)
                .setAction(SINGLE_JOB_DELETE);
        singleJobDeleteIntent.putExtra(EXTRA_JOB_ID, jobId);

        enqueueWork(context, SyncService.class, JOB_ID, singleJobDeleteIntent);
    }

    public static void requestShiftFetch(Context context) {
        enqueueWork(context, SyncService.class, JOB_ID,
                new Intent(context.getApplicationContext(), SyncService.class)
                        .setAction(SHIFT));
    }

    public static void requestMessageSync(Context context) {
        enqueueWork(context, SyncService.class, JOB_ID,
                new Intent(context.getApplicationContext(), SyncService.class)
                        .setAction(MESSAGE_SYNC_REQUEST));
    }

    /**
     * Picks a path by action, comparing case-insensitively. A null or unmatched action fails every
     * equalsIgnoreCase test and falls to the final branch, a non-user full sync.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        VWLog.i(TAG, "Handling intent: " + intent.getAction());

        SyncEvents syncEvents = new SyncEvents();
        // Writes a fixed value on every intent, before the in-progress check, so skipped intents
        // write it as well.
        prefsHelper.setLastSyncVersion(1511261350);
        // If another intent already holds the flag, this one is logged and dropped, not requeued.
        if (!isSyncInProgress.compareAndSet(false, true)) {
            VWLog.w(TAG, "Sync already in progress. Skipping new sync: " + intent.getAction());
            return;
        }
        try {
            if (SINGLE_JOB_UPDATE.equalsIgnoreCase(intent.getAction())) {
                // A missing extra yields job id 0, which then goes through the SyncQueue check
                // like any other id.
                long jobId = intent.getLongExtra(EXTRA_JOB_ID, 0);
                if (SyncQueue.needToUpdate(jobId)) {
                    fetchSingleJob(jobId, syncEvents);
                }
            } else if (SINGLE_JOB_DELETE.equalsIgnoreCase(intent.getAction())) {
                long jobId = intent.getLongExtra(EXTRA_JOB_ID, 0);
                deleteSingleJob(jobId, syncEvents);
            } else if (SHIFT.equalsIgnoreCase(intent.getAction())) {
                refreshShift(syncEvents);
            } else if (USER_SYNC_REQUEST.equalsIgnoreCase(intent.getAction())) {
                // shouldSync is checked here with true and again inside doFullSync with the
                // caller's flag, so both checks must pass.
                if (SyncState.shouldSync(this, syncEvents, true)) {
                    doFullSync(true, intent, syncEvents);
                }
            } else if (SEND_ONLY_SYNC_REQUEST.equalsIgnoreCase(intent.getAction())) {
                if (SyncState.shouldSync(this, syncEvents, true)) {
                    doSendSync(intent, syncEvents);
                }
            } else if (MESSAGE_SYNC_REQUEST.equalsIgnoreCase(intent.getAction())) {
                doMessageFetchSync(intent, syncEvents);
            } else {
                if (SyncState.shouldSync(this, syncEvents, true)) {
                    doFullSync(false, intent, syncEvents);
                }
            }
            // The trim runs after every branch that returns normally, even when the chosen branch
            // did no work.
            deleteOldSyncActivity(syncActivityEntryDao);
        } finally {
            // Clearing the flag in finally means an exception from any branch cannot block later
            // syncs.
            SyncService.isSyncInProgress.set(false);
            stopSelf();
        }
    }
}
