package com.drabelia.android.ui.jobdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.DeclineWithResponse;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.util.PrefsHelper;

import java.sql.SQLException;

import retrofit.RetrofitError;

/**
 * Retained fragment with no UI of its own. It runs the decline request once and reports the
 * outcome to the hosting Activity through Callbacks.
 */
public class ReasonForDeclineTaskFragment extends BaseFragment {
	private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
	private static final String KEY_USE_SSL = "KEY_USE_SSL";
	private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
	private static final String KEY_JOB_ID = "KEY_JOB_ID";
	private static final String KEY_CANNED_RESPONSE_ID = "KEY_CANNED_RESPONSE_ID";

	/**
	 * Callback interface through which the fragment will report the task's result back
	 * to the Activity.
	 */
	public static interface Callbacks {
		void onDeclineFinished(Exception ex);
	}

	private Callbacks mCallbacks;
	private DeclineJobTask mTask;

	private ProgressDialog progress;

	private long jobId;
    private long cannedResponseId;
    private String accessToken;

	/**
	 * Server settings and the access token are read from preferences when the fragment is created.
	 * reasonId is stored as the canned response id.
	 */
	public static ReasonForDeclineTaskFragment newInstance(Long jobId, Long reasonId, Context c) {
		ReasonForDeclineTaskFragment f = new ReasonForDeclineTaskFragment();
		Bundle args = new Bundle();
		PrefsHelper prefs = new PrefsHelper(c.getApplicationContext());
		args.putString(KEY_SERVER_URL, prefs.getServerName());
		args.putBoolean(KEY_USE_SSL, prefs.getUseSSL());
		args.putString(KEY_ACCESS_TOKEN, prefs.getAccessToken());
        args.putLong(KEY_JOB_ID, jobId);
		args.putLong(KEY_CANNED_RESPONSE_ID, reasonId);

		f.setArguments(args);
		return f;
	}

	/**
	 * Hold a reference to the parent Activity so we can report the task's result.
	 * The Android framework will pass us a reference to the newly created Activity after each
	 * configuration change.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host Activity must implement Callbacks, or this cast throws ClassCastException.
		mCallbacks = (Callbacks) activity;

		// A new progress dialog is shown on every attach. The previous dialog belonged to the
		// earlier Activity and was dismissed in onDetach.
		progress = new ProgressDialog(activity);
		progress.setMessage(getString(R.string.decline_progress));
		progress.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance means onCreate, and with it the request, runs only once across
		// configuration changes. Only onAttach and onDetach repeat.
		setRetainInstance(true);

		Bundle args = getArguments();
		jobId = args.getLong(KEY_JOB_ID);
		cannedResponseId = args.getLong(KEY_CANNED_RESPONSE_ID);
		accessToken = args.getString(KEY_ACCESS_TOKEN);

		mTask = new DeclineJobTask();
		mTask.execute(getActivity().getApplicationContext());
	}

	/**
	 * Set the callback to null so we don't accidentally leak the Activity instance.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
        progress.dismiss();
	}

	private class DeclineJobTask extends AsyncTask<Context, Integer, Exception> {
		@Override
		protected Exception doInBackground(Context... contexts) {
			try {
				final PrefsHelper prefsHelper = App.prefs();
                DeclineWithResponse dr = new DeclineWithResponse(jobId, cannedResponseId);

                // getLong returns 0 when the key is absent. That case is logged to Crashlytics
                // before the request so the call can be traced.
                if(jobId==0){

                    FirebaseCrashlytics.getInstance().log("Function: putAcceptDeclineJobWithCannedResponse"+"||Date: "+System.currentTimeMillis());
                }

                // The server call comes before the local update. If it throws, the stored job
                // keeps its confirmation and a failed sync entry is recorded instead.
                VworkServiceInstance.get().putAcceptDeclineJobWithCannedResponse(jobId,dr,prefsHelper.getAccessToken());

				final Job job = Daos.get(Job.class).queryForId(jobId);
				if (job != null) {
					job.confirmation = "declined";
					Daos.get(Job.class).update(job);
				}

				Daos.get(SyncActivityEntry.class).create(
						new SyncActivityEntry(1, true, "Declined job", null, null));

				return null;
			}
			catch (RetrofitError | SQLException ex) {
				ex.printStackTrace();
				try {
					// If writing the failure entry itself fails, that error is ignored and the
					// original exception is still returned.
					Daos.get(SyncActivityEntry.class).create(
							new SyncActivityEntry(1, false, "Decline job", ex.getMessage(), ex));
				} catch (SQLException e1) {
				}

				return ex;
			}
		}

		@Override
		protected void onPostExecute(Exception ex) {
			// If the task finishes while no Activity is attached, the dialog is already gone and
			// the result is not delivered.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			if (mCallbacks != null) {
				mCallbacks.onDeclineFinished(ex);
			}
		}
	}
}
