/*
 * Sends a job's accept or decline confirmation to the server off the main thread, writes it into
 * the local Job row, logs a sync activity entry and reports the outcome to the host activity. The
 * fragment is retained, so onCreate and the task run once. onAttach and onDetach repeat on every
 * re-attach, rebinding the callback and replacing the progress dialog.
 */
package com.drabelia.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.PrefsHelper;

import java.sql.SQLException;

import retrofit.RetrofitError;

/**
 * Can run in background and gracefully handle device rotations for AcceptDecline Task.
 * Includes handling output to the user of success or failure.
 */
public class AcceptDeclineTaskFragment extends BaseFragment {

    private static final String KEY_JOB_ID = "KEY_JOB_ID";
    private static final String KEY_ACCEPT = "KEY_ACCEPT_JOB";

    private AcceptDeclineJobTask mTask;
    private Callbacks mCallbacks;

    private ProgressDialog progress;

    private long jobId;
    private boolean accept;

    /**
     * The job id and choice go into the arguments so they survive the framework recreating the
     * fragment. Both boxed parameters are unboxed, so a null throws.
     */
    public static AcceptDeclineTaskFragment newInstance(Long jobId, Boolean accept) {
        final AcceptDeclineTaskFragment acceptDeclineTaskFragment = new AcceptDeclineTaskFragment();
        final Bundle args = new Bundle();
        args.putLong(KEY_JOB_ID, jobId);
        args.putBoolean(KEY_ACCEPT, accept);
        acceptDeclineTaskFragment.setArguments(args);
        return acceptDeclineTaskFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callbacks or this cast throws ClassCastException. onDetach
        // clears the reference so a finished task never calls a detached activity.
        mCallbacks = (Callbacks) context;
        jobId = getArguments().getLong(KEY_JOB_ID);
        accept = getArguments().getBoolean(KEY_ACCEPT);

        progress = new ProgressDialog(context);
        if (accept) {
            progress.setMessage(getString(R.string.job_accepting));
        } else {
            progress.setMessage(getString(R.string.job_declining));
        }
        progress.show();
    }

    //CHECKSTYLE:OFF
    private static Dialog getFailureDialog(Context context, Exception e,
                                           final boolean accept) {
        //CHECKSTYLE:ON
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The button listener keeps the application context, not the activity, so the sync is
        // scheduled with a context that outlives the dialog.
        final Context appContext = context.getApplicationContext();
        // The title follows the accept flag and the message is the exception's own text, which may
        // be null. Dismissing cancels the dialog, then requests a fetch-only sync.
        builder.setTitle((accept) ? context.getResources().getString(R.string.job_accept_failed)
                : context.getResources().getString(R.string.job_decline_failed))
                .setMessage(e.getMessage())
                .setNeutralButton(context.getResources().getString(R.string.btn_dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Attempt a fetch sync in case any have failed.
                                SyncScheduler.scheduleFetchOnlySync(appContext);
                            }
                        });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes
        setRetainInstance(true);

        // The framework calls onAttach before onCreate, so accept and jobId are already read here.
        // Because onCreate is not repeated on rotation, the request is sent only once.
        mTask = new AcceptDeclineJobTask(accept);
        mTask.execute(jobId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        progress.dismiss();
    }

    /**
     * This interface handles the output to the user from the Task in the fragment.
     */
    public interface Callbacks {
        void onAcceptDeclineResult(boolean accept, Exception e, Long jobId);
    }

    /**
     * The result is null on success, or the caught RetrofitError or SQLException. The task keeps
     * its own accept and jobId, shadowing the fragment's fields, and onPostExecute reports those
     * values.
     */
    private class AcceptDeclineJobTask extends AsyncTask<Long, Integer, Exception> {
        private boolean accept;
        private Long jobId;

        public AcceptDeclineJobTask(boolean accept) {
            this.accept = accept;
        }

        protected Exception doInBackground(Long... longs) {
            SyncActivityEntry syncActivityEntry;
            try {
                final PrefsHelper prefs = App.prefs();
                jobId = longs[0];
                // A zero id only adds a Crashlytics log line; the request is still made with it.
                if (jobId == 0) {
                    FirebaseCrashlytics.getInstance().log("Function: putAcceptDeclineJob"
                            + "||Date: " + System.currentTimeMillis());
                }
                // A RetrofitError from this call skips the local update and goes straight to the
                // failure entry.
                VworkServiceInstance.get().putAcceptDeclineJob(jobId,
                        JsonWrapper.wrap("job", "confirmation",
                                (accept) ? "accepted" : "declined"),
                        prefs.getAccessToken());

                // Store the new confirmation state locally.
                Job job = Daos.get(Job.class).queryForId(jobId);
                // A job missing from the local database is not an error; only the sync entry is
                // written. Accepting also clears auto_decline_period.
                if (job != null) {
                    if (accept) {
                        job.confirmation = "accepted";
                        job.auto_decline_period = null;
                    } else {
                        job.confirmation = "declined";
                    }
                    Daos.get(Job.class).update(job);
                }

                // A SQLException from the update or from this insert is caught below and returned.
                // The callback then reports failure even though the server call already succeeded.
                syncActivityEntry = new SyncActivityEntry(1, true,
                        (accept) ? "Accepted job" : "Declined job", null, null);
                Daos.get(SyncActivityEntry.class).create(syncActivityEntry);
            } catch (RetrofitError | SQLException e) {
                e.printStackTrace();
                // If even this failure record cannot be stored, the original exception is still
                // returned.
                try {
                    syncActivityEntry = new SyncActivityEntry(1, false,
                            (accept) ? "Accept job" : "Decline job",
                            e.getMessage(), e);
                    Daos.get(SyncActivityEntry.class).create(syncActivityEntry);
                } catch (SQLException sqlEx) {
                    // Failing to record the sync entry is ignored.
                }
                return e;
            }
            return null;
        }

        /**
         * This runs on the main thread. If no activity is attached at that moment, the result is
         * dropped and is not delivered on a later attach.
         */
        protected void onPostExecute(Exception ex) {
            if (mCallbacks != null) {
                mCallbacks.onAcceptDeclineResult(accept, ex, jobId);
            }
        }
    }
}
