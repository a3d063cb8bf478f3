/*
 * Shows a job's steps in a list and lets the user complete the next step with a tap or undo the
 * last completed one with a long press. The job comes from the hosting activity, which must
 * implement TabbedJobParent, and is fetched again on resume, on data reloads and on
 * JobUpdatedEvents for the same job from the app bus. Taps are delayed by 200 ms and handled
 * through StepCompleter, while undo writes the step and a StepCompletion record to the database
 * directly, then posts an update event and asks the parent to reload.
 */
package com.drabelia.android.ui.jobdetail;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.PopupMenuProxy;
import com.drabelia.android.ui.adapter.StepListAdapter;
import com.drabelia.android.ui.events.JobUpdatedEvent;
import com.drabelia.android.util.ApiAdapterFactory;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StepCompleter;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

public class JobStepsFragment extends BaseFragment implements TabbedJobChild {

    private static final String TAG = "vwork.JobStepsActivity";

    /**
     * Index of the first step with no completion time, or -1 when every step is done; only
     * updateViews recomputes it.
     */
    private int nextStepIndex = -1;
    private StepListAdapter stepArrayAdapter;

    private PopupMenuProxy popup;

    private PrefsHelper prefs;
    private ListView stepListView;
    private Job activeJob;
    private long jobRemoteId;
    /**
     * Holds the delayed tap handling; pending callbacks are dropped on each new tap and in
     * onDestroyView.
     */
    private final Handler handler = new Handler();

    public JobStepsFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jobRemoteId = Arguments.getJobId(getArguments());
        // -1 marks a missing job id in the arguments, in which case the hosting activity is closed
        // and no adapter is created.
        if (jobRemoteId == -1) {
            getActivity().finish();
            return;
        }

        stepArrayAdapter = new StepListAdapter((AppCompatActivity) getActivity(),
                new StepItemClickListener(),
                new StepItemLongClickListener(),
                true);

        setHasOptionsMenu(true);

        prefs = new PrefsHelper(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.job_steps_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        VWLog.i(TAG, "onResume");
        // Registered only while resumed, so onJobUpdated is not called while paused; onPause
        // unregisters.
        App.bus().register(this);

        setupViews();

        if (!refreshData()) {
            getActivity().finish();
            return;
        }
        updateViews();
        // Count - 1 is the index of the last completed step, e.g. three completed steps check step
        // index 2.
        stepArrayAdapter.setCanUncomplete(JobStateChecker.stepCanBeUncompleted(activeJob, activeJob.getCompletedStepCount() - 1),
                JobStateChecker.getIncompleteReason(activeJob, getContext()));

        // Scrolls so the last completed step sits at the top of the list.
        stepListView.setSelectionFromTop(activeJob.getCompletedStepCount() - 1, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        VWLog.i(TAG, "onPause");
        App.bus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Drops any tap still waiting out the 200 ms delay, so it cannot run after the views are
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // Returns false if the job could not be retrieved
    private boolean refreshData() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return false;

        // The host activity is cast to TabbedJobParent; activeJob becomes null when it has no job,
        // and callers treat the false result as a reason to stop.
        activeJob = ((TabbedJobParent) activity).getJob();
        return activeJob != null;
    }

    private void setupViews() {
        stepListView = ((ListView) getView().findViewById(R.id.step_list_view));
        stepListView.setDividerHeight(0);
        stepListView.setAdapter(stepArrayAdapter);
        stepListView.setItemsCanFocus(false);
        Util.disableSamsungExcessScroll(stepListView);
    }

    private void updateViews() {
        if (activeJob == null)
            return;

        stepArrayAdapter.updateData(activeJob.steps);
        stepArrayAdapter.setCanUncomplete(JobStateChecker.stepCanBeUncompleted(activeJob, activeJob.getCompletedStepCount() - 1),
                JobStateChecker.getIncompleteReason(activeJob, getContext()));
        findNextIncompleteStep();
        stepListView.invalidate();
    }

    /**
     * Example: steps done, done, open, open give index 2; when all steps have completion times the
     * index stays -1, which jobIsComplete reads as finished.
     */
    private void findNextIncompleteStep() {
        nextStepIndex = -1;
        int index = -1;
        for (final Step step : activeJob.steps) {
            index++;
            if (nextStepIndex == -1 && step.getCompletedAtLong() == -1) {
                nextStepIndex = index;
            }
        }
    }

    private boolean jobIsComplete() {
        return nextStepIndex == -1;
    }

    public static JobStepsFragment newInstance(long jobId) {
        final Bundle args = new Bundle();
        Arguments.putJobIds(args, jobId);

        final JobStepsFragment f = new JobStepsFragment();
        f.setArguments(args);
        return f;
    }

    @Subscribe
    public void onJobUpdated(final JobUpdatedEvent event) {
        // Ignores events for other jobs and for jobs with no local id yet.
        if (event.getJob()._id == null || !event.getJob()._id.equals(activeJob._id)) {
            return;
        }

        // Posted to the UI thread, since the bus delivers on whichever thread posted the event and
        // the refresh touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshData();
                updateViews();
            }
        });
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabDeselected() {

    }

    @Override
    public void onDataReloaded() {
        refreshData();
        updateViews();
    }

    @Override
    public void onAcceptDeclineResult(boolean accepted, Exception e, Long staleJobId) {

    }

    private final class StepItemClickListener implements View.OnClickListener {
        public StepItemClickListener() {
        }

        /**
         * A step may be completed only if it is the first or the step before it is done, e.g.
         * position 3 needs step 2 completed.
         */
        public boolean stepCanBeCompleted(int position) {
            if (position == 0) { // The first step has no predecessor
                return true;
            } else {
                Step prevStep = stepArrayAdapter.getItem(position - 1);
                return prevStep.isCompleted();
            }
        }

        @Override
        public void onClick(final View view) {
            // Clearing pending callbacks first means several taps within 200 ms lead to only the
            // last one being handled.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                final Integer position = (Integer) view.getTag();

                if (activeJob == null) {
                    VWLog.e(TAG, "activeJob is null in JobStepsFragment.onClick()");
                    return;
                }

                // The job is fetched again and the views refreshed before the step is looked up,
                // so the checks below use current step states.
                if (!refreshData()) {
                    return;
                }

                updateViews();

                final Step step = stepArrayAdapter.getItem(position);
                if (step == null) {
                    VWLog.e(TAG, "Step is null at position " + position);
                    return;
                }

                // Complete the next step, through StepCompleter
                if (!step.isCompleted() && stepCanBeCompleted(position)) {
                    // Reached only for an incomplete step that is first or follows a completed
                    // one; StepCompleter then completes the job's next step rather than a step
                    // picked by position.
                    if (StepCompleter.completeNextStep(activeJob, getActivity())) {
                        ((TabbedJobParent) getActivity()).notifyDataShouldReload();

                        // Clamped at 0 so a job with no completed steps scrolls to the first row
                        // rather than to -1.
                        int nextSelected = Math.max(0, activeJob.getCompletedStepCount() - 1);
                        ApiAdapterFactory.getApiAdapter().smoothScrollToPositionFromTop(stepListView, nextSelected, 0);

                        // Log the step completion event
                        VWLog.logToAnswers(new VWCustomEvent("Step Completed").putSource("Step List"), App.get().getApplicationContext());
                    } else {
                        VWLog.i(TAG, String.format(
                                "StepCompleter.completeNextStep returned false (JobStepsFragment) for job %d (%s)",
                                activeJob._id, activeJob.display_id
                        ));
                    }

                    // nextStepIndex here is the value set by the updateViews call above; when it
                    // marks the job complete and the preference is on, the parent is dismissed.
                    if (jobIsComplete() && prefs.returnToJobs()) {
                        ((TabbedJobParent) getActivity()).dismiss();
                    }
                } else if (step.isCompleted() && JobStateChecker.stepCanBeUncompleted(activeJob, position)) {
                    // A completed step that may still be undone only gets a hint to long-press
                    // instead.
                    Snackbar.make(getView(), getResources().getString(R.string.step_long_press_to_uncomplete),
                            Snackbar.LENGTH_LONG).show();
                }
            }, 200);
        }
    }

    private final class StepItemLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            final Integer position = (Integer) view.getTag();
            final Step step = stepArrayAdapter.getItem(position);

            // Only a completed step that JobStateChecker allows to be undone is changed; any other
            // long press is still consumed.
            if (step.isCompleted() && JobStateChecker.stepCanBeUncompleted(activeJob, position)) {
                VWLog.i(TAG, "About to uncomplete step " + Integer.toString(position) + ", " +
                        step.name + " (" + Long.toString(step.remote_id) + ").");

                // Create step uncompletion record
                StepCompletion sc = new StepCompletion(step, StepCompletion.ACTION_UNCOMPLETE);
                sc.setLocationData(getContext());

                // Let's persist it to db
                try {
                    // completed_at is cleared before the update so the stored step becomes
                    // incomplete; the uncomplete record is created after it.
                    step.completed_at = null; // Go back to being incomplete

                    Daos.get(Step.class).update(step);
                    Daos.get(StepCompletion.class).create(sc);
                } catch (SQLException ex) {
                    // A database error is only logged; the event, reload and scroll below still
                    // run.
                    VWLog.e(TAG, "Unable to complete step", ex);
                }

                // Refresh the view
                App.bus().post(new JobUpdatedEvent(activeJob));
                ((TabbedJobParent) getActivity()).notifyDataShouldReload();

                // Scroll to the last completed step
                int nextSelected = activeJob.getCompletedStepCount() - 1;
                ApiAdapterFactory.getApiAdapter().smoothScrollToPositionFromTop(stepListView, nextSelected, 0);
            }

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }
}
