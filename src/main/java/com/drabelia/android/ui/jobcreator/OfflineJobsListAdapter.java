/*
 * Displays a list of NewJob records as rows built from unsent_job_item_layout, reusing inflated
 * rows through a ViewHolder kept in each view's tag. The adapter reads the caller's list directly
 * on every getCount, getItem and getView, so changes to that list appear once the list view
 * refreshes. getView fills each row from the job's first step, its step counts, planned start,
 * duration and type. It also wires the row's delete button to the DeleteJobListener with that
 * row's job.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.NewStep;
import com.drabelia.android.ui.component.JobPieChart;
import com.drabelia.android.util.TimeFunctions;

import java.util.List;

public class OfflineJobsListAdapter extends BaseAdapter {

	/**
	 * Callback for the delete button; it receives the job bound to the row whose button was
	 * pressed.
	 */
	public interface DeleteJobListener {
		public void deleteJob(NewJob job);
	}

	List<NewJob> jobs;
	Context context;
	DeleteJobListener listener;
	boolean want24Hour;
	
	public OfflineJobsListAdapter(Context context, List<NewJob> jobs, DeleteJobListener listener) {
		this.jobs = jobs;
		this.context = context;
		this.listener = listener;
		// Read once here, so a later change to the device's 24-hour setting shows only in a new
		// adapter.
		this.want24Hour = DateFormat.is24HourFormat(context);
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public NewJob getItem(int i) {
		return jobs.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The job's own id is the row id, so ids stay tied to jobs rather than to list positions.
		return jobs.get(i).id;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup root) {

		View viewToUse = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle: inflate one with attachToRoot
		// false, since the list view attaches it itself, and keep its view lookups in the tag for
		// reuse.
		if (viewToUse == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewToUse = inflater.inflate(R.layout.unsent_job_item_layout, root, false);
			holder = new ViewHolder(viewToUse);
			viewToUse.setTag(holder);
		} else {
			holder = (ViewHolder) viewToUse.getTag();
		}

		NewJob job = getItem(i);

		holder.title.setText(job.template_name);

		// Takes the first step from steps_attributes; a job with no steps makes next() throw
		// NoSuchElementException, so each listed job needs at least one step.
		NewStep step = job.steps_attributes.iterator().next();
		
		if (step.getLocation() != null) {
			holder.address.setText(step.getLocation().toString());
			holder.address.setVisibility(View.VISIBLE);
		} else {
			// Optional fields are shown or hidden on every bind, since a recycled row keeps
			// whatever state the previous job left on it.
			holder.address.setVisibility(View.GONE);
		}
		holder.pie.setConfirmed(true);
		holder.pie.setSeen(true);
		int totalSteps = job.steps_attributes.size();
		holder.pie.setStepsTotal(totalSteps);
		int completed = 0;
		
		// Counts steps that have a completion time; e.g. three steps with two completed_at values
		// set give a pie of 2 of 3.
		for (NewStep jobStep : job.steps_attributes) {
			if (jobStep.completed_at != null) {
				completed++;
			}
		}
		holder.pie.setStepsCompleted(completed);

		
		if (job.planned_start_at != null) {
			// In 24-hour mode only friendlyTime is shown, otherwise friendlyTimeAmPm is appended
			// to it; the string resource goes through Html.fromHtml so any markup in it renders as
			// styled text.
			holder.startTime.setText(Html.fromHtml(context.getString(R.string.offline_job_start_time,
					TimeFunctions.friendlyTime(job.planned_start_at, want24Hour)
							+ (want24Hour ? "" : TimeFunctions.friendlyTimeAmPm(job.planned_start_at, want24Hour)))));
			holder.startTime.setVisibility(View.VISIBLE);
		} else {
			holder.startTime.setText(Html.fromHtml(context.getString(R.string.offline_job_start_time_not_set)));
			holder.startTime.setVisibility(View.VISIBLE);
		}

		if (job.planned_duration != null) {
			holder.duration.setText(Html
					.fromHtml(context
							.getString(R.string.offline_job_duration,
									TimeFunctions.formatDuration(job.planned_duration) + " " + TimeFunctions.formatDurationUnit(job.planned_duration))));
			holder.duration.setVisibility(View.VISIBLE);
		} else {
			holder.duration.setVisibility(View.GONE);
		}
		
		// Type 1 is tagged as a quote and type 2 as health and safety; any other value gets the
		// plain job tag.
		if (job.getJobType() == 1) {
			holder.jobType.setBackgroundResource(R.drawable.round_rect_quote_tag);
			holder.jobType.setText(R.string.job_type_quote);
		} else if (job.getJobType() == 2) {
			holder.jobType.setBackgroundResource(R.drawable.round_rect_incident_tag);
			holder.jobType.setText(R.string.job_type_health_and_safety);
		} else {
			holder.jobType.setBackgroundResource(R.drawable.round_rect_job_tag);
			holder.jobType.setText(R.string.job_type_job);
		}

		// A fresh listener on every bind, so a recycled row's button deletes the job it shows now,
		// not the one it showed before.
		holder.deleteButton.setOnClickListener(new DeleteButtonOnClickListener(job));

		return viewToUse;
	}

	/**
	 * Holds the job captured when the row was bound and hands it to the adapter's listener on
	 * click.
	 */
	private class DeleteButtonOnClickListener implements View.OnClickListener {
		private final NewJob item;

		public DeleteButtonOnClickListener(NewJob item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			listener.deleteJob(item);
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView address;
		public TextView duration;
		public TextView startTime;
		public TextView jobType;
		public ImageView deleteButton;
		public JobPieChart pie;

		public ViewHolder(View viewToUse) {
			title = (TextView) viewToUse.findViewById(R.id.unsent_job_template_name);
			address = (TextView) viewToUse.findViewById(R.id.unsent_job_address);
			startTime = (TextView) viewToUse.findViewById(R.id.unsent_job_start_time);
			duration = (TextView) viewToUse.findViewById(R.id.unsent_job_duration);
			this.jobType = (TextView) viewToUse.findViewById(R.id.unsent_job_job_type);
			this.pie = (JobPieChart) viewToUse.findViewById(R.id.unsent_job_pie);
			deleteButton = (ImageView) viewToUse.findViewById(R.id.unsent_job_delete_button);
		}

	}

}
