/*
 * Shows the list of messaging threads, either all of them or only those for one job, and passes
 * selection, creation, deletion and header dismissal on to the host activity through
 * OnThreadListFragmentInteractionListener. newInstance packs the job id and two visibility flags
 * into the arguments, and onCreate reads them back. onResume registers on the messaging bus and
 * starts loader 1. That loader is a ThreadListLoader that reads threads from
 * MessagingPresenterImpl in the background and hands them to onLoadFinished, which fills the
 * adapter and switches the empty view. Bus events, header dismissal, reloadData, deletion and undo
 * all refresh through getLoader(1).forceLoad(), so they need the loader that onResume creates and
 * that onPause has not yet destroyed.
 */
package com.drabelia.android.ui.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.model.Partner;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.jobdetail.TabbedJobChild;
import com.drabelia.android.ui.messaging.event.MessagingThreadCreateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadDestroyEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadLocalUpdateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadUpdateEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ThreadListFragment.OnThreadListFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ThreadListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<MessagingThread>>, TabbedJobChild {

    private static final String TAG = "ThreadListFragment";

    /**
     * Argument keys. KEY_JOB_ID is missing when no job filter applies, and ThreadListLoader reads
     * the same key with a default of -1.
     */
    private static final String KEY_JOB_ID = "ThreadListFragment.jobId";
    private static final String KEY_SHOW_HEADER = "ThreadListFragment.showHeader";
    /**
     * Holds the deleted thread ids in the undo bundle, not in the fragment arguments.
     */
    private static final String KEY_DELETED_IDS = "ThreadListFragment.deletedItems";


    @BindView(android.R.id.list)
    ListView mListView;

    @BindView(R.id.thread_list_job_header_container)
    ViewGroup jobHeaderTag;

    @BindView(R.id.thread_list_job_header_text)
    TextView jobHeaderText;

    @BindView(R.id.thread_list_empty_text)
    TextView emptyText;

    @BindView(R.id.thread_list_empty_button)
    Button emptyButton;

    @BindView(android.R.id.empty)
    ViewGroup emptyView;

    @BindView(R.id.thread_list_job_header_dismiss_button)
    ImageView jobHeaderDismissButton;

    @BindView(R.id.thread_list_new_message_button)
    Button newMessageButton;

    /**
     * A null value or -1 both mean no job filter: onCreateView hides the header in either case.
     */
    private Long jobId = null;
    /**
     * Stays true unless newInstance stored a header flag, which it does only for a real job id.
     */
    private boolean doShowHeader = true;
    private boolean showNewMessageButton = false;

    private ThreadListAdapter mAdapter;
    private OnThreadListFragmentInteractionListener mListener;

    public static ThreadListFragment newInstance(Long jobId, boolean showJobHeader) {
        return newInstance(jobId, showJobHeader, false);
    }

    /**
     * The job id is stored only when non-null, and the header flag only when the id is neither
     * null nor -1. For example, newInstance(-1L, true) stores id -1 but no flag, so doShowHeader
     * keeps its default and onCreateView still hides the header.
     */
    public static ThreadListFragment newInstance(Long jobId, boolean showJobHeader, boolean showNewMessageButton) {
        ThreadListFragment fragment = new ThreadListFragment();
        final Bundle parcel = new Bundle();
        if (jobId != null) {
            parcel.putLong(KEY_JOB_ID, jobId);
        }
        // if this is for a specific job and we are supposed to show the header, show it
        if (jobId != null && jobId != -1L) {
            parcel.putBoolean(KEY_SHOW_HEADER, showJobHeader);
        }
        // A literal key, unlike the constants above; it must match the string read in onCreate.
        parcel.putBoolean("showNewMessageButton", showNewMessageButton);
        fragment.setArguments(parcel);
        return fragment;
    }

    public ThreadListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(KEY_JOB_ID)) {
            jobId = getArguments().getLong(KEY_JOB_ID);
        }

        if (getArguments() != null && getArguments().containsKey(KEY_SHOW_HEADER)) {
            doShowHeader = getArguments().getBoolean(KEY_SHOW_HEADER);
        }

        if (getArguments() != null && getArguments().containsKey("showNewMessageButton")) {
            showNewMessageButton = getArguments().getBoolean("showNewMessageButton");
        }

        // If the query throws, partners stays null and the adapter is built with null.
        List<Partner> partners = null;
        try {
            partners = Daos.get(Partner.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The adapter starts empty and lives across view recreation, since it is created here and
        // not in onCreateView. onLoadFinished fills it.
        mAdapter = new ThreadListAdapter(getActivity(), new ArrayList<MessagingThread>(), partners);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_thread_list, container, false);
        ButterKnife.bind(this, view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setFocusable(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // A long press asks to archive the pressed thread. Returning true consumes the press, so
        // onItemClick does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                final MessagingThread thread = mAdapter.getItem(position);
                showArchiveConfirmationDialog(thread.id);
                return true;
            }
        });
        // ListView swaps in this view whenever the adapter is empty; setupEmptyView also sets its
        // visibility directly.
        mListView.setEmptyView(view.findViewById(android.R.id.empty));

        // With a real job id the header follows doShowHeader and names the job through the
        // string's format argument.
        if (jobId == null || jobId == -1L) {
            jobHeaderTag.setVisibility(View.GONE);
        } else {
            jobHeaderTag.setVisibility(doShowHeader ? View.VISIBLE : View.GONE);

            jobHeaderText.setText(getString(R.string.thread_list_only_showing_messages_for_job, jobId));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener interface, or attaching fails with a
            // ClassCastException.
            mListener = (OnThreadListFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while detached. Otherwise the host is told first, and then the row is
        // highlighted.
        if (null != mListener) {
            mListener.onThreadSelected(((ThreadListAdapter) parent.getAdapter()).getItem(position).id);
            selectThread(((ThreadListAdapter) parent.getAdapter()).getItem(position).id);
        }
    }

    @Override
    public void onAcceptDeclineResult(boolean accept, Exception e, Long jobId) {
    }


    @Override
    public void onResume() {
        // initLoader reuses loader 1 if it exists, or builds one through onCreateLoader from the
        // current arguments. ThreadListLoader does not override onStartLoading, so nothing is
        // fetched until forceLoad is called.
        super.onResume();
        App.messagingBus().register(this);
        getLoaderManager().initLoader(1, getArguments(), this);
        getLoaderManager().getLoader(1).forceLoad();
        mAdapter.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering stops bus events from reaching a paused fragment. Destroying the loader
        // means the next onResume builds a fresh one from the arguments as they are then.
        super.onPause();
        App.messagingBus().unregister(this);
        getLoaderManager().destroyLoader(1);
        mAdapter.onPause();
    }

    /**
     * Each of the four thread events below triggers a full reload of the list rather than an
     * in-place change.
     */
    @Subscribe
    public void onThreadUpdated(MessagingThreadUpdateEvent event) {
        getLoaderManager().getLoader(1).forceLoad(); // update the list
    }

    @Subscribe
    public void onLocalThreadUpdateEvent(MessagingThreadLocalUpdateEvent event) {
        getLoaderManager().getLoader(1).forceLoad(); // update the list
    }

    @Subscribe
    public void onThreadCreated(MessagingThreadCreateEvent event) {
        getLoaderManager().getLoader(1).forceLoad(); // update the list
    }

    @Subscribe
    public void onThreadDeleted(MessagingThreadDestroyEvent event) {
        getLoaderManager().getLoader(1).forceLoad(); // update the list
    }

    @OnClick(R.id.thread_list_job_header_dismiss_button)
    public void onJobHeaderDismissButtonClicked() {
        // The key must be removed before restartLoader, because the new loader reads these
        // arguments. Without the key it falls back to -1 and loads every thread. Clearing jobId
        // keeps the header hidden if the view is created again.
        getArguments().remove(KEY_JOB_ID);
        jobHeaderTag.setVisibility(View.GONE);
        jobId = null;
        mListener.onJobHeaderTagDismissed();
        getLoaderManager().restartLoader(1, getArguments(), this);
        getLoaderManager().getLoader(1).forceLoad();
    }

    /**
     * Both the new-message button and the empty-view button end here; the host is told only while
     * attached.
     */
    @OnClick({R.id.thread_list_new_message_button, R.id.thread_list_empty_button})
    public void onCreateNewMessage() {
        if (mListener != null) {
            mListener.onCreateThreadClicked();
        }
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabDeselected() {
    }

    @Override
    public void onDataReloaded() {
    }

    /**
     * An empty list shows the empty view with its create button and hides the new-message button.
     * Otherwise the empty view is hidden and the new-message button follows showNewMessageButton.
     * The click listener set here replaces the bound one, and it calls the host directly.
     */
    public void setupEmptyView() {
        if (mAdapter.isEmpty()) {
            emptyButton.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.messaging_no_threads);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onCreateThreadClicked();
                }
            });
            emptyView.setVisibility(View.VISIBLE);
            newMessageButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            newMessageButton.setVisibility(showNewMessageButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the loader for the thread list, filtered by the job id in the arguments if present.
     */
    @Override
    public Loader<List<MessagingThread>> onCreateLoader(int id, Bundle args) {

        // args is whatever bundle was passed to initLoader or restartLoader, so a dismissed header
        // yields an unfiltered loader.
        return new ThreadListLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<MessagingThread>> loader, final List<MessagingThread> messagingThreads) {
        // The adapter is changed on the UI thread. setupEmptyView must run after setItems, since
        // it checks the adapter's emptiness.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VWLog.i(TAG, "messagingThreads: %s", String.valueOf(messagingThreads));
                mAdapter.setItems(messagingThreads);
                mAdapter.notifyDataSetChanged();
                VWLog.i(TAG, "Refreshing thread list");

                setupEmptyView();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<MessagingThread>> loader) {

    }


    public void reloadData() {
        // Skips the reload when the fragment is not attached to an activity.
        if (isAdded() && getActivity() != null) {
            getLoaderManager().getLoader(1).forceLoad();
        }
    }

    public void deselectThread() {
        // A null id clears the highlight, and notifyDataSetChanged redraws the rows.
        mAdapter.setSelectedItem(null);
        mAdapter.notifyDataSetChanged();

    }

    public void selectThread(String id) {
        mAdapter.setSelectedItem(id);
        mAdapter.notifyDataSetChanged();
    }

    private void showArchiveConfirmationDialog(final String threadId) {
        // The positive button archives the thread through deleteThread. The negative button does
        // nothing beyond closing the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.messaging_delete_thread_title)
                .setMessage(R.string.messaging_delete_thread_message)
                .setPositiveButton(R.string.btn_archive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteThread(threadId);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();

    }

    /**
     * Deletes a single thread but wraps it in a Set, because the presenter and the host listener
     * take collections.
     */
    private void deleteThread(String threadId) {
        final Set<String> targets = new HashSet<>();
        targets.add(threadId);

        // Soft-deletes through the presenter first, then reloads so the list reflects the change.
        MessagingPresenterImpl.get().softDeleteThreads(targets);
        // update the list
        getLoaderManager().getLoader(1).forceLoad();

        // The undo action gets its own bundle with the id list, which UndeleteThreadsListener
        // reads back when tapped.
        final Bundle parcel = new Bundle();
        final ArrayList<String> deletedItems = new ArrayList<>();
        deletedItems.add(threadId);
        parcel.putStringArrayList(KEY_DELETED_IDS, deletedItems);

        Snackbar.make(mListView, R.string.messaging_thread_items_deleted, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.colorPrimary))
                .setAction(R.string.btn_undo, new UndeleteThreadsListener(parcel))
                .show();

        // let listeners know we deleted threads
        if (mListener != null) {
            mListener.onThreadsDeleted(targets);
        }
    }

    /**
     * Loader that fetches the messaging threads, optionally for a single job, in the background
     */
    public static class ThreadListLoader extends AsyncTaskLoader<List<MessagingThread>> {
        /**
         * Set to -1 when args is null or has no job id; -1 is what getAllThreads receives for the
         * unfiltered list.
         */
        private long jobId;

        public ThreadListLoader(final Context context, final Bundle args) {
            super(context);
            if (args != null) {
                jobId = args.getLong(KEY_JOB_ID, -1);
            } else {
                jobId = -1;
            }
        }


        @Override
        public List<MessagingThread> loadInBackground() {
            final List<MessagingThread> threads =
                    MessagingPresenterImpl.get().getAllThreads(jobId);
            return threads;
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnThreadListFragmentInteractionListener {
        /**
         * Called with the clicked thread's id before the row is highlighted.
         */
        void onThreadSelected(String id);

        void onCreateThreadClicked();

        /**
         * Receives the same id set that was just soft-deleted.
         */
        void onThreadsDeleted(Collection<String> ids);

        void onJobHeaderTagDismissed();

    }


    /**
     * Restores the threads whose ids were saved in the bundle, then reloads. The host listener is
     * not told about the restore.
     */
    private class UndeleteThreadsListener implements View.OnClickListener {

        private Bundle parcel;

        public UndeleteThreadsListener(Bundle parcel) {
            this.parcel = parcel;
        }

        @Override
        public void onClick(View view) {
            final ArrayList<String> deletedItems = parcel.getStringArrayList(KEY_DELETED_IDS);
            MessagingPresenterImpl.get().unSoftDeleteThreads(deletedItems);

            // update the list
            getLoaderManager().getLoader(1).forceLoad();
        }
    }



}
