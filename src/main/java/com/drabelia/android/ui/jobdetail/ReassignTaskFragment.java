package com.drabelia.android.ui.jobdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

import retrofit.RetrofitError;

/**
 * Retained fragment with no UI of its own. It sends one reassignment request and reports the
 * outcome to the hosting Activity through Callbacks.
 */
public class ReassignTaskFragment extends BaseFragment {
	private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
	private static final String KEY_USE_SSL = "KEY_USE_SSL";
	private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
	private static final String KEY_JOB_ID = "KEY_JOB_ID";
	private static final String KEY_NEW_USER_ID = "KEY_NEW_USER_ID";

	/**
	 * Callback interface through which the fragment will report the task's result back
	 * to the Activity.
	 */
	public static interface Callbacks {
		void onReassignFinished(Exception ex);
	}

	private Callbacks mCallbacks;
	private ReassignJobTask mTask;

	private ProgressDialog progress;

	private long jobId;
	private long newWorkerId;
	private String accessToken;

	/**
	 * reasonId is stored as the id of the user the job is reassigned to.
	 */
	public static ReassignTaskFragment newInstance(Long jobId, Long reasonId, Context c) {
		ReassignTaskFragment f = new ReassignTaskFragment();
		Bundle args = new Bundle();
		PrefsHelper prefs = new PrefsHelper(c.getApplicationContext());
		args.putString(KEY_SERVER_URL, prefs.getServerName());
		args.putBoolean(KEY_USE_SSL, prefs.getUseSSL());
		args.putString(KEY_ACCESS_TOKEN, prefs.getAccessToken());
		args.putLong(KEY_JOB_ID, jobId);
		args.putLong(KEY_NEW_USER_ID, reasonId);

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

		progress = new ProgressDialog(activity);
		progress.setMessage(getString(R.string.reassign_progress));
		progress.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so the request in onCreate runs only once across configuration
		// changes.
		setRetainInstance(true);

		Bundle args = getArguments();
		jobId = args.getLong(KEY_JOB_ID);
		newWorkerId = args.getLong(KEY_NEW_USER_ID);
		accessToken = args.getString(KEY_ACCESS_TOKEN);

		mTask = new ReassignJobTask();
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

	private class ReassignJobTask extends AsyncTask<Context, Integer, Exception> {
		@Override
		protected Exception doInBackground(Context... contexts) {
			try {
				// The local job is deleted only after the server call returns without error. A
				// RetrofitError leaves the stored job in place.
				VworkServiceInstance.get().putReassignJob(jobId, JsonWrapper.wrap("job", "user_id", Long.valueOf(newWorkerId)), accessToken);
				((JobDao) Daos.get(Job.class)).deleteById(jobId);

				return null;
			}
			catch (RetrofitError ex) {
				VWLog.e("ReassignJobTask", "doInBackground failed", ex);
				ex.printStackTrace();
				return ex;
			} catch (SQLException e) {
                e.printStackTrace();
				return e;
            }
		}

		@Override
		protected void onPostExecute(Exception ex) {
			// If the task finishes while detached, the result is not delivered, because mCallbacks
			// is null until the next attach.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			if (mCallbacks != null) {
				mCallbacks.onReassignFinished(ex);
			}
		}
	}
}
