package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.databinding.JobListHeaderBinding;
import com.drabelia.android.databinding.JobListJobRowBinding;
import com.drabelia.android.model.Job;
import com.drabelia.android.util.TimeFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The job list: one card per job, with a full-width header above each run of jobs on the same day
 * (by cell_point_date). Jobs are shown in the order given; a new header starts wherever the day
 * changes.
 *
 * View types: {@link #VIEW_TYPE_HEADER} spans the whole row, {@link #VIEW_TYPE_JOB} takes one
 * column (JobListFragment2 sizes the grid spans from these two values).
 */
public class JobRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_JOB = 2;

    /**
     * Actions from a job card. The view holder is passed along so a listener can reach the card.
     */
    public interface JobListActionListener {
        void acceptJobClicked(Job job, JobViewHolder viewHolder);

        void declineJobClicked(Job job, JobViewHolder viewHolder);

        void unpauseJobClicked(Job job, JobViewHolder viewHolder);

        void onJobClicked(Job job, JobViewHolder viewHolder);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private JobListActionListener listener;
    private Set<String> permissions;

    /**
     * One entry per row: a Job for a card, or a {@link DayHeader} for a section header.
     */
    private final List<Object> rows = new ArrayList<>();

    public JobRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.permissions = App.prefs().getUserPermissions();
    }

    public void setJobListActionListener(JobListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list. Permissions are read again so a change shows on the next refresh.
     */
    public void setData(List<Job> jobs) {
        permissions = App.prefs().getUserPermissions();
        rows.clear();
        if (jobs != null) {
            DayHeader current = null;
            for (Job job : jobs) {
                Date day = job.cell_point_date == null ? null : TimeFunctions.startOfDay(job.cell_point_date);
                if (current == null || !sameDay(current.day, day)) {
                    current = new DayHeader(day);
                    rows.add(current);
                }
                rows.add(job);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean sameDay(Date a, Date b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof DayHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_JOB;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(JobListHeaderBinding.inflate(inflater, parent, false));
        }
        return new JobViewHolder(JobListJobRowBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof DayHeader) {
            ((HeaderViewHolder) holder).bind((DayHeader) row);
        } else {
            ((JobViewHolder) holder).bind((Job) row);
        }
    }

    /**
     * A job awaits the worker's answer while it has a pending confirmation (or an auto-decline
     * period that has not been accepted yet) and has not been started or canceled. Only users with
     * the confirm_job permission can answer.
     */
    private boolean awaitsConfirmation(Job job) {
        if (permissions == null || !permissions.contains("confirm_job") || job.is_canceled) {
            return false;
        }
        if (Job.CONFIRMATION_STATE_ACCEPTED.equals(job.confirmation)
                || Job.CONFIRMATION_STATE_DECLINED.equals(job.confirmation)) {
            return false;
        }
        return (job.auto_decline_period != null || Job.CONFIRMATION_STATE_PENDING.equals(job.confirmation))
                && !isStarted(job);
    }

    private static boolean isStarted(Job job) {
        return job.steps != null && job.isStarted();
    }

    private static boolean isCompleted(Job job) {
        return job.steps != null && !job.steps.isEmpty() && job.isCompleted();
    }

    /**
     * A day header. day is the start of the day, or null for jobs without a date.
     */
    private static final class DayHeader {
        final Date day;

        DayHeader(Date day) {
            this.day = day;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final JobListHeaderBinding binding;

        HeaderViewHolder(JobListHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(DayHeader header) {
            // e.g. "Today, 5 March"; jobs without a date come under the undated heading.
            String relative = TimeFunctions.formatJobListRelativeDay(header.day);
            String date = TimeFunctions.formatJobListDate(header.day);
            binding.jobListHeaderText.setText(TextUtils.isEmpty(relative) ? date : relative + ", " + date);
        }
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        public final JobListJobRowBinding binding;
        private Job job;

        JobViewHolder(JobListJobRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.jobRowCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && job != null) {
                        listener.onJobClicked(job, JobViewHolder.this);
                    }
                }
            });
            binding.jobRowAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && job != null) {
                        listener.acceptJobClicked(job, JobViewHolder.this);
                    }
                }
            });
            binding.jobRowDeclineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && job != null) {
                        listener.declineJobClicked(job, JobViewHolder.this);
                    }
                }
            });
            binding.jobRowUnpauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && job != null) {
                        listener.unpauseJobClicked(job, JobViewHolder.this);
                    }
                }
            });
        }

        public Job getJob() {
            return job;
        }

        void bind(Job job) {
            this.job = job;
            boolean pendingConfirmation = awaitsConfirmation(job);

            // Progress pie: completed versus total steps, plus the new / updated / blocked badges.
            binding.jobProgressPie.setStepsTotal(job.steps == null ? 0 : job.getStepCount());
            binding.jobProgressPie.setStepsCompleted(job.steps == null ? 0 : job.getCompletedStepCount());
            binding.jobProgressPie.setSeen(Boolean.TRUE.equals(job.opened));
            binding.jobProgressPie.setUpdated(Boolean.TRUE.equals(job.updated));
            binding.jobProgressPie.setBlocked(job.hasUnmetDependencies());
            binding.jobProgressPie.setCanceled(job.is_canceled);
            binding.jobProgressPie.setConfirmed(!pendingConfirmation);
            binding.jobProgressPie.invalidate();

            // Job type tag. Every branch sets text and background because rows are recycled.
            switch (job.getJobType()) {
                case 1:
                    binding.jobRowJobType.setBackgroundResource(R.drawable.round_rect_quote_tag);
                    binding.jobRowJobType.setText(R.string.job_type_quote);
                    break;
                case 2:
                    binding.jobRowJobType.setBackgroundResource(R.drawable.round_rect_incident_tag);
                    binding.jobRowJobType.setText(R.string.job_type_health_and_safety);
                    break;
                default:
                    binding.jobRowJobType.setBackgroundResource(R.drawable.round_rect_job_tag);
                    binding.jobRowJobType.setText(R.string.job_type_job);
                    break;
            }

            // Labels: the first falls back to "# 42 • Template" when the job has no label.
            String label1 = JobLabelFormatter.format(job.label_1, context);
            if (TextUtils.isEmpty(label1)) {
                label1 = TextUtils.isEmpty(job.template_name)
                        ? String.format("# %s", job.display_id)
                        : String.format("# %s \u2022 %s", job.display_id, job.template_name);
            }
            binding.jobRowLabel1.setText(label1);
            setOptionalText(binding.jobRowLabel2, JobLabelFormatter.format(job.label_2, context));
            setOptionalText(binding.jobRowLabel3, JobLabelFormatter.format(job.label_3, context));

            // Times: the start (actual once the first step is done), the duration and the deadline.
            Date start = job.getDisplayStartTime();
            setOptionalText(binding.jobRowStartTime, start == null ? null : DateFormat.getTimeFormat(context).format(start));
            setOptionalText(binding.jobRowPlannedDuration, displayDuration(job));
            bindDeadline(job);

            // Paused: a status line, and the unpause button once the job has been started.
            boolean unpausable = job.is_paused && isStarted(job);
            if (job.is_paused) {
                binding.jobRowPausedStatus.setVisibility(View.VISIBLE);
                if (job.paused_at != null) {
                    binding.jobRowPausedStatus.setText(context.getString(R.string.job_list_paused_with_date,
                            DateUtils.formatSameDayTime(job.paused_at.getTime(), System.currentTimeMillis(),
                                    java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)));
                } else {
                    binding.jobRowPausedStatus.setText(R.string.job_list_paused);
                }
            } else {
                binding.jobRowPausedStatus.setVisibility(View.GONE);
            }

            // Canceled jobs say so on the card.
            if (job.is_canceled) {
                binding.jobCanceledContainer.setVisibility(View.VISIBLE);
                binding.jobRowCanceledText.setText(R.string.job_list_canceled);
            } else {
                binding.jobCanceledContainer.setVisibility(View.GONE);
            }

            // Jobs that wait on other jobs say how many are still open.
            int unmet = job.getUnmetDependencies().size();
            if (unmet > 0) {
                binding.jobRowDependencyText.setVisibility(View.VISIBLE);
                binding.jobRowDependencyText.setText(context.getString(R.string.job_list_waiting_on_dependencies, unmet));
            } else {
                binding.jobRowDependencyText.setVisibility(View.GONE);
            }

            // Buttons: accept/decline for a job awaiting confirmation, unpause for a paused one.
            if (pendingConfirmation) {
                binding.jobRowAcceptDeclineContainer.setVisibility(View.VISIBLE);
                switch (job.getJobType()) {
                    case 2:
                        binding.jobRowAcceptButton.setText(R.string.accept_incident_button_text);
                        binding.jobRowDeclineButton.setText(R.string.decline_incident_button_text);
                        break;
                    case 1:
                        binding.jobRowAcceptButton.setText(R.string.accept_quote_button_text);
                        binding.jobRowDeclineButton.setText(R.string.decline_quote_button_text);
                        break;
                    default:
                        binding.jobRowAcceptButton.setText(R.string.accept_job_button_text);
                        binding.jobRowDeclineButton.setText(R.string.decline_job_button_text);
                        break;
                }
            } else {
                binding.jobRowAcceptDeclineContainer.setVisibility(View.GONE);
            }
            binding.jobRowUnpauseContainer.setVisibility(unpausable ? View.VISIBLE : View.GONE);
            binding.jobRowButtonsContainer.setVisibility(pendingConfirmation || unpausable ? View.VISIBLE : View.GONE);
        }

        /**
         * The same "Due: ..." text as the job details screen; hidden once the job is completed.
         */
        private void bindDeadline(Job job) {
            if (job.completionDeadline == null || isCompleted(job)) {
                binding.jobRowDeadline.setVisibility(View.GONE);
                return;
            }
            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            binding.jobRowDeadline.setVisibility(View.VISIBLE);
            binding.jobRowDeadline.setText("Due: " + TimeFunctions.friendlyTime(job.completionDeadline, is24HourFormat)
                    + (is24HourFormat ? "" : TimeFunctions.friendlyTimeAmPm(job.completionDeadline, is24HourFormat)
                    + ", " + TimeFunctions.formatDate(context, job.completionDeadline)));
        }

        /**
         * getDisplayDuration unboxes planned_duration, so a job with no planned duration and no
         * completed steps has none to show.
         */
        private String displayDuration(Job job) {
            if (job.steps == null || job.steps.isEmpty()) {
                return job.planned_duration == null ? null : TimeFunctions.formatDurationWithUnit(job.planned_duration);
            }
            boolean measured = job.getFirstUncompletedStep() == null && job.getLastCompleteStep() != null;
            if (!measured && job.planned_duration == null) {
                return null;
            }
            return TimeFunctions.formatDurationWithUnit(job.getDisplayDuration());
        }

        private void setOptionalText(TextView view, String text) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            }
        }
    }
}
