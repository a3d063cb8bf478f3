/*
 * Shows a progress dialog that can't be cancelled while a background task builds a new messaging
 * thread from the parcelled CreateThreadData plus every locally stored contact, then posts it to
 * the REST service. getInstance puts the data into the fragment arguments; onCreate reads it back
 * and starts the task. The hosting activity must implement the listener interface: onAttach stores
 * it, and the task reports success or the Retrofit error through it before dismissing the dialog.
 */
package com.drabelia.android.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.MessagingContact;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.ui.messaging.model.CreateThreadData;

import java.sql.SQLException;
import java.util.List;

import retrofit.RetrofitError;

public class CreateThreadAsyncTaskDialogFragment extends VworkDialogFragment {

    @BindView(R.id.fragment_progress_progress_bar) ProgressBar progressBar;
    @BindView(R.id.fragment_progress_text) TextView description;

    private static final String ARG_DATA = "data";

    private CreateThreadData data;
    /**
     * Set in onAttach; the task checks it for null before each call.
     */
    private OnAsyncTaskFragmentProgressListener listener;

    /**
     * One of the two methods is called per task run, from onPostExecute on the main thread.
     */
    public interface OnAsyncTaskFragmentProgressListener {
        public void onCreateMessageThreadSuccess(MessagingThread messagingThread);

        public void onCreateMessageThreadError(Exception e);
    }

    /**
     * data goes into the arguments, which also come back when the system recreates the fragment
     * after process death.
     */
    public static CreateThreadAsyncTaskDialogFragment getInstance(CreateThreadData _Data) {
        CreateThreadAsyncTaskDialogFragment result = new CreateThreadAsyncTaskDialogFragment();
        result.setData(_Data);
        return result;
    }

    private void setData(CreateThreadData _Data) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA, _Data);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across configuration changes, so onCreate, and with it the
        // task start, does not repeat on rotation.
        setRetainInstance(true);
        // Back presses and outside touches don't close the dialog; only the task's onPostExecute
        // dismisses it.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);

        // create the thread in the background
        data = getArguments().getParcelable(ARG_DATA);
        // The task starts before any view exists, so it uses only the data passed in and the
        // listener, never the bound views.
        new CreateThreadAsyncTask(data).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind all views here
        ButterKnife.bind(this, view);

        description.setText(getActivity().getString(R.string.messaging_creating_thread));
    }

    /**
     * Wrapping the ClassCastException makes a host that doesn't implement the listener fail right
     * at attach time rather than when the result arrives.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnAsyncTaskFragmentProgressListener) activity;

        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the error or null, and keeps the built thread in a field so onPostExecute can hand
     * it to the listener.
     */
    private class CreateThreadAsyncTask extends AsyncTask<Void, Void, Exception> {

        private final CreateThreadData data;
        private MessagingThread messagingThread;

        public CreateThreadAsyncTask(CreateThreadData _Data) {
            data = _Data;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            // A failed query is only logged and leaves contacts null, which is still passed to
            // createNew.
            List<MessagingContact> contacts = null;
            try {
                contacts = Daos.get(MessagingContact.class).queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            messagingThread = MessagingThread.createNew(data, contacts);
            PrefsHelper prefs = App.prefs();
            try {
                // The response is not read; only a RetrofitError counts as failure here.
                VworkServiceInstance.get().postCreateMessagingThread(messagingThread.getUpdateEntity(), prefs.getAccessToken());
            } catch (RetrofitError e) {
                VWLog.e("CreateThreadAsyncTask", "doInBackground failed", e);
                // Returning the error lets onPostExecute report it on the main thread.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            // A null result means the post completed without a RetrofitError.
            if (e == null) {
                if (listener != null) listener.onCreateMessageThreadSuccess(messagingThread);
            } else {
                if (listener != null) listener.onCreateMessageThreadError(e);
            }
            // Avoids calling dismiss when the dialog is gone or the fragment is no longer attached
            // to a fragment manager. A dialog hidden while the app is in the background is
            // dismissed too, which may come after its state was saved.
            if (getDialog() != null && getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
        }
    }
}
