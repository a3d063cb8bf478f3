/*
 * Shows stored and offline jobs as events in a WeekView calendar, and lets the user open a job or
 * start a new one from an empty time slot. The view pulls events one month at a time through its
 * month listener, which calls getEvents with the job lists held by the base fragment. Any change
 * to jobs, permissions or the placeholder event is pushed by calling notifyDatasetChanged, so the
 * view asks for its months again. Event ids carry the source: the click handler treats positive
 * ids as stored jobs, negative ids as offline jobs with the sign flipped, and 0 as the single
 * "create job" placeholder kept in dummyEvent. The visible-day count lives in preferences, and the
 * first visible date survives recreation through the saved-state bundle.
 */
package com.drabelia.android.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobLists;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.ui.adapter.JobLabelFormatter;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.OfflineJobActivity;
import com.drabelia.android.ui.jobcreator.SelectTemplateDialogFragment;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.VWLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Displays jobs in a calendar view.
 */
public class CalendarViewFragment extends BaseJobFragment
        implements SelectTemplateDialogFragment.TemplateSelectionListener {

    private static final String TAG = "CalendarViewFragment";

    /**
     * The argument bundle is empty; this fragment reads nothing from it.
     */
    public static CalendarViewFragment newInstance() {
        Bundle args = new Bundle();
        CalendarViewFragment fragment = new CalendarViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by ButterKnife in onViewCreated and null before then, which is why onJobsLoaded checks
     * it.
     */
    @BindView(R.id.weekView) WeekView weekView;

    private Menu menu;
    /**
     * Bundle key for the first visible day in epoch millis; -1 is written and read as "none".
     */
    private static final String KEY_FIRST_VISIBLE_DATE = "FirstVisibleDate";
    /**
     * The one temporary "create job" event with id 0, shown after an empty slot is tapped and null
     * when none is shown; getEvents adds it only for the month of its start, and any event tap or
     * loss of the create permission clears it.
     */
    private WeekViewEvent dummyEvent;

    @Override
    public void onResume() {
        super.onResume();

        // Posting defers the lookup until the toolbar menu has been laid out; if the options item
        // view is still not found, no showcase is shown, and the singleUse key ties the hint to
        // that id.
        weekView.post(new Runnable() {
            @Override
            public void run() {
                final View target = getActivity().findViewById(R.id.menu_calendar_options_item);
                if (target != null) {
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(target)
                            .setMaskColour(ContextCompat.getColor(getContext(), R.color.vwork_primary_translucent))
                            .setDismissOnTouch(true)
                            .setDismissText(getResources().getString(R.string.btn_got_it).toUpperCase())
                            .setContentText(R.string.showcase_calendar_options)
                            .setTargetTouchable(true)
                            .singleUse("job_calendar_view_options")
                            .show();
                }
            }
        });
    }

    /**
     * Dispatch incoming menu events from the Activity.
     *
     * @param item The menu item that was selected.
     *
     * @return True if the menu item was handled by this fragment, otherwise the result of the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item writes 3 as the calendar hint count before acting.
        if (item.getItemId() == R.id.menu_calendar_today) {
            App.prefs().setCalendarHintShownCount(3);
            weekView.goToToday();
            return true;
        }

        if (item.getItemId() == R.id.menu_calendar_one_day) {
            App.prefs().setCalendarHintShownCount(3);
            // The day count is both applied to the view and saved, so onViewCreated restores it
            // when the fragment is next built.
            weekView.setNumberOfVisibleDays(1);
            App.prefs().setCalendarVisibleDays(1);

            return true;
        }

        if (item.getItemId() == R.id.menu_calendar_three_day) {
            App.prefs().setCalendarHintShownCount(3);
            weekView.setNumberOfVisibleDays(3);
            App.prefs().setCalendarVisibleDays(3);

            return true;
        }

        if (item.getItemId() == R.id.menu_calendar_week) {
            App.prefs().setCalendarHintShownCount(3);
            weekView.setNumberOfVisibleDays(7);
            App.prefs().setCalendarVisibleDays(7);

            return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calendar_view, menu);
        this.menu = menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutInflater(savedInstanceState).inflate(R.layout.calendar_fragment, container, false);
    }

    @Override
    public void onFilterChanged() {
        // no-op -- filters are not used here
    }

    @Override
    public void onJobCreated() {
        // Job changes only trigger a reload; the month listener then rebuilds each month's events
        // from the current job lists.
        weekView.notifyDatasetChanged();
    }

    @Override
    public void onJobDeleted() {
        weekView.notifyDatasetChanged();
    }

    @Override
    public void onJobUpdated() {
        weekView.notifyDatasetChanged();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The saved day count is applied before any events are requested.
        weekView.setNumberOfVisibleDays(App.prefs().getCalendarVisibleDays());

        weekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                // getEvents compares newMonth with Calendar.MONTH + 1, so it treats newMonth as 1
                // to 12.
                return getEvents(getJobs(), getMyOfflineJobs(), newYear, newMonth);
            }
        });

        weekView.setOnEventClickListener(new WeekView.EventClickListener() {
            @Override
            public void onEventClick(WeekViewEvent event, RectF eventRect) {
                // event.id > 0 means real jobs, event.id < 0 offline jobs
                if (event.getId() == 0) {
                    // the dummy event
                    dummyEvent = null;
                    weekView.notifyDatasetChanged();
                    // Tapping the placeholder removes it and opens the template picker with 0 and
                    // the placeholder's start time, which comes back as scheduledStartAt in
                    // onTemplateSelected.
                    SelectTemplateDialogFragment.getInstance(0, event.getStartTime().getTime())
                            .show(getChildFragmentManager(), "tag_select_template_fragment");
                } else if (event.getId() > 0) {
                    // remove "Create Job" dummy event if showing
                    dummyEvent = null;
                    // The details screen needs is_quote, taken from the loaded job whose id
                    // matches the event.
                    weekView.notifyDatasetChanged();

                    // real job event
                    startActivity(JobDetailsActivity.newIntent(getContext(), event.getId(), getJob(event.getId()).is_quote, ""));
                } else if (event.getId() < 0) {
                    dummyEvent = null;
                    weekView.notifyDatasetChanged();
                    // Negating the id recovers the offline job's own id, since getEvents stored it
                    // as -newJob.id.
                    OfflineJobActivity.startWithExistingJob(getContext(), -event.getId());
                }
            }
        });

        // Only users with mobile_jobs_create can tap empty slots; onPermissionsChanged keeps this
        // in step when permissions change later.
        if (hasPermission("mobile_jobs_create")) {
            weekView.setEmptyViewClickListener(new CreateJobEmptyViewClickListener());
        }

        weekView.setShowDistinctWeekendColor(true);
        weekView.setShowNowLine(true);

        // Run 50 ms later so the view has a measured height; contentHeight / 25 is integer
        // division with a floor of 25 dp per hour, e.g. a height of 1000 px at density 2 gives
        // max(40, 50) = 50 px per hour.
        weekView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    final float scale = getResources().getDisplayMetrics().density;
                    int contentHeight = weekView.getMeasuredHeight();
                    // allow for 24 hours plus half hour above and below limit
                    weekView.setHourHeight(Math.max(contentHeight / 25, (int)(25 * scale)));
                }
            }
        }, 50);

        // default start position is "now"
        if (savedInstanceState == null) {
            // Each delayed task checks isAdded, because the fragment may have been removed before
            // the 50 ms run out.
            weekView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        weekView.goToDate(Calendar.getInstance());
                    }
                }
            }, 50);
        } else {
            // -1 is what onSaveInstanceState writes when there is no first visible day; in that
            // case the view is not moved at all.
            final long loadedFirstVisibleDate = savedInstanceState.getLong(KEY_FIRST_VISIBLE_DATE, -1);
            if (loadedFirstVisibleDate != -1) {
                // there's a specific date they were viewing on orientation change
                weekView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            Calendar goToCal = Calendar.getInstance();
                            goToCal.setTimeInMillis(loadedFirstVisibleDate);
                            weekView.goToDate(goToCal);
                        }
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_FIRST_VISIBLE_DATE,
                         weekView.getFirstVisibleDay() == null ? -1 : weekView.getFirstVisibleDay().getTimeInMillis());
    }

    /**
     * Builds a new list on every call, from both job lists plus the placeholder, keeping only
     * events whose start falls in the requested month; an event that runs past the month's end is
     * still listed under the month it starts in.
     */
    List<WeekViewEvent> getEvents(List<Job> jobs, List<NewJob> offlineJobs, int newYear, int newMonth) {
        VWLog.i(TAG, "--- Loading %d jobs for year %d, month %d", jobs.size(), newYear, newMonth);
        final List<WeekViewEvent> events = new ArrayList<>();

        for (Job job : jobs) {
            // Jobs without cell_point_date, or marked as prototypes, are skipped even when they
            // have an actual start.
            if (job.cell_point_date == null || job.is_prototype) {
                continue;
            }

            Calendar startTime = Calendar.getInstance();

            if (job.getActualStartAt() != null) {
                VWLog.i(TAG, "Using job.getActualStartAt() = %s", job.getActualStartAt());
                startTime.setTime(job.getActualStartAt());
            } else {
                VWLog.i(TAG, "Using job.cell_point_date = %s", job.cell_point_date);
                startTime.setTime(job.cell_point_date);
            }

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(startTime.getTime());

            // Durations are in seconds with a floor of 600, so every event is at least ten minutes
            // long; e.g. a planned_duration of 300 gives an end ten minutes after start, and an
            // actual_duration of 5400 gives ninety minutes.
            if (job.actual_duration != null) {
                endTime.add(Calendar.SECOND, Math.max(job.actual_duration, 600));
            } else {
                endTime.add(Calendar.SECOND, Math.max(job.planned_duration, 600));
            }

            // Calendar.MONTH is zero-based, so a start in March has MONTH 2 and matches when
            // newMonth is 3.
            if ((startTime.get(Calendar.MONTH) + 1 == newMonth) && (startTime.get(Calendar.YEAR) == newYear)) {

                // The event built below takes label_1 as its name, and its third argument is a
                // newline followed by label_2 and label_3 joined by a newline.
                VWLog.i(TAG, "Matched. startTime month +1: %d == newMonth %d AND startTime year %d == newYear %d",
                        startTime.get(Calendar.MONTH) + 1, newMonth, startTime.get(Calendar.YEAR), newYear);

                // Job falls within requested month/year range
                WeekViewEvent event = new WeekViewEvent(
                        job._id,
                        JobLabelFormatter.format(job.label_1, App.get()),
                        "\n" + StringUtils.join(new String[] {
                                JobLabelFormatter.format(job.label_2, App.get()),
                                JobLabelFormatter.format(job.label_3, App.get())
                        }, "\n"),
                        startTime,
                        endTime
                );

                // Colour precedence: for users with confirm_job, a job with an auto-decline period
                // or a "pending" confirmation shows as pending even if it is completed or started;
                // otherwise completed wins over in progress, and the rest are new.
                if (App.prefs().getUserPermissions().contains("confirm_job") &&
                        (job.auto_decline_period != null || "pending".equals(job.confirmation))) {
                    event.setColor(ContextCompat.getColor(getContext(), R.color.job_pending));
                } else if (job.isCompleted()) {
                    event.setColor(ContextCompat.getColor(getContext(), R.color.job_completed));
                } else if (job.isStarted()) {
                    event.setColor(ContextCompat.getColor(getContext(), R.color.job_in_progress));
                } else {
                    event.setColor(ContextCompat.getColor(getContext(), R.color.job_new));
                }

                events.add(event);

                VWLog.i(TAG, "+++ Creating event for job %d: [start:%s, end:%s, duration:%s]",
                        job._id,
                        DateFormat.getDateTimeInstance().format(event.getStartTime().getTime()),
                        DateFormat.getDateTimeInstance().format(event.getEndTime().getTime()),
                        job.actual_duration == null ? job.planned_duration : job.actual_duration);
            } else {
                VWLog.i(TAG, "Not matched. startTime month +1: %d != newMonth %d OR startTime year %d != newYear %d",
                        startTime.get(Calendar.MONTH) + 1, newMonth, startTime.get(Calendar.YEAR), newYear);
            }
        }

        // Offline jobs are listed only when they have planned_start_at, and they start at
        // actual_start_at when it is set.
        for (NewJob newJob : offlineJobs) {
            if (newJob.planned_start_at == null) {
                continue;
            }

            Calendar startTime = Calendar.getInstance();

            if (newJob.actual_start_at != null) {
                VWLog.i(TAG, "Using newjob.actual_start_at = %s", newJob.actual_start_at);
                startTime.setTime(newJob.actual_start_at);
            } else {
                VWLog.i(TAG, "Using job.planned_start_at = %s", newJob.planned_start_at);
                startTime.setTime(newJob.planned_start_at);
            }

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(startTime.getTime());

            // The end comes from actual_end_at as whole seconds after the start, with the same 600
            // s floor; e.g. 10:00 to 10:45 gives 2700 s, while 10:00 to 10:03 or an end before the
            // start gives 600 s.
            if (newJob.actual_end_at != null) {
                endTime.add(Calendar.SECOND, Math.max(
                        (int) ((newJob.actual_end_at.getTime() - startTime.getTimeInMillis()) / 1000), 600));

            } else {
                endTime.add(Calendar.SECOND, Math.max(newJob.planned_duration, 600));
            }

            if ((startTime.get(Calendar.MONTH) + 1 == newMonth) && (startTime.get(Calendar.YEAR) == newYear)) {

                VWLog.i(TAG, "Matched. startTime month +1: %d == newMonth %d AND startTime year %d == newYear %d",
                        startTime.get(Calendar.MONTH)+1, newMonth, startTime.get(Calendar.YEAR), newYear);

                // Job falls within requested month/year range
                WeekViewEvent event = new WeekViewEvent(
                        -newJob.id,
                        "New Job",
                        startTime,
                        endTime
                );

                // Every offline event is titled "New Job" and shares one colour; the negated id
                // set above is what the click handler uses to tell them apart.
                event.setColor(ContextCompat.getColor(getContext(), R.color.brown_700));

                events.add(event);
            } else {
                VWLog.i(TAG, "Not matched. startTime month +1: %d != newMonth %d OR startTime year %d != newYear %d",
                        startTime.get(Calendar.MONTH) + 1, newMonth, startTime.get(Calendar.YEAR), newYear);
            }
        }

        if (dummyEvent != null) {
            if (dummyEvent.getStartTime().get(Calendar.YEAR) == newYear &&
                    dummyEvent.getStartTime().get(Calendar.MONTH) + 1 == newMonth) {
                events.add(dummyEvent);
            }
        }

        return events;
    }

    @Override
    public void onJobsLoaded(JobLists result, boolean hasOfflineData) {
        super.onJobsLoaded(result, hasOfflineData);
        // Before the view exists there is nothing to redraw: its month listener reads these jobs.
        if (weekView != null) {
            weekView.notifyDatasetChanged();
        }
    }

    @Override
    protected void onPermissionsChanged() {
        // The listener is added only when none is set, so an existing one is kept; losing the
        // permission removes both the listener and any placeholder.
        if (hasPermission("mobile_jobs_create")) {
            if (weekView.getEmptyViewClickListener() == null) {
                weekView.setEmptyViewClickListener(new CreateJobEmptyViewClickListener());
            }
        } else {
            weekView.setEmptyViewClickListener(null);
            dummyEvent = null;
            weekView.notifyDatasetChanged();
        }
    }

    /**
     * Toggles the placeholder: a tap on an empty slot with none shown creates a one-hour event
     * starting at the tapped time (14:00 gives 14:00 to 15:00), and the next empty-slot tap
     * anywhere removes it.
     */
    private class CreateJobEmptyViewClickListener implements WeekView.EmptyViewClickListener {

        @Override
        public void onEmptyViewClicked(Calendar time) {
            if (dummyEvent == null) {
                Calendar end = Calendar.getInstance();
                end.setTime(time.getTime());
                end.add(Calendar.HOUR_OF_DAY, 1);
                // Id 0 is how the click handler recognises the placeholder.
                dummyEvent = new WeekViewEvent(
                        0,
                        CalendarViewFragment.this.getResources().getString(R.string.calendar_view_create_job),
                        time,
                        end
                );
                dummyEvent.setColor(CalendarViewFragment.this.getResources().getColor(R.color.grey_400));
            } else {
                dummyEvent = null;
            }

            // Redraws whichever way the toggle went, so the placeholder appears or disappears at
            // once.
            CalendarViewFragment.this.weekView.notifyDatasetChanged();
        }
    }

    /**
     * Called back by the template picker opened for the placeholder, with the slot time that was
     * passed to it.
     */
    @Override
    public void onTemplateSelected(long templateId, int jobType, Date scheduledStartAt) {
        startActivity(CreateJobActivity.getLaunchIntent(getContext(), jobType, templateId, scheduledStartAt));
    }
}
