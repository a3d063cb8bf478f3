/*
 * Shows one job's details as a tab inside a host activity that implements TabbedJobParent, and
 * turns the user's actions on that screen into dialogs, database writes and background work. The
 * host supplies the Job through refreshData(), which keeps it in activeJob, clears its update
 * indicators and saves it. updateViews() then redraws every section (labels, dates, deadline,
 * field counts, step and custom-field pagers, customer, asset, notes, accept/decline, pause
 * banner, equipment). Actions go out to dialog fragments, headless task fragments or WorkManager.
 * Their results come back through the listener methods this class implements, through the event
 * bus, or through animator end callbacks, and each of these reloads or redraws. onAttach must run
 * before onCreate, because refreshData reads the parent field that onAttach sets. onResume
 * registers with the bus and reattaches listeners, and onPause undoes the bus registration.
 */
package com.drabelia.android.ui.jobdetail;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.worker.FileDownloadWorker;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.exception.InvalidDateInJobException;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobEvent;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.JobUpdate;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.Worker;
import com.drabelia.android.ui.AcceptDeclineTaskFragment;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.PopupMenuProxy;
import com.drabelia.android.ui.PrintPreviewActivity;
import com.drabelia.android.ui.SignatureActivity;
import com.drabelia.android.ui.adapter.JobLabelFormatter;
import com.drabelia.android.ui.animation.HeightEvaluator;
import com.drabelia.android.ui.customer.CustomerDetailsKotlinHelper;
import com.drabelia.android.ui.dialog.DateTimeDurationEditorDialogFragment;
import com.drabelia.android.ui.dialog.EmailPickerDialogFragment;
import com.drabelia.android.ui.events.JobUpdatedEvent;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.ConditionalLogicValidator;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StepCompleter;
import com.drabelia.android.util.TagUtil;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the listener interfaces of the email picker, date/time editor, worker picker, reason
 * picker and accept/decline task, so that those fragments can report back here.
 */
public class JobDetailsFragment extends BaseFragment implements EmailPickerDialogFragment.EmailPickerDialogListener,
		DateTimeDurationEditorDialogFragment.DateTimeDurationSelectedListener, SelectWorkerFragment.WorkerSelectedListener,
		AcceptDeclineTaskFragment.Callbacks, SelectReasonFragment.ReasonSelectedListener, TabbedJobChild {
	/**
	 * Fragment manager tags. onResume finds the email picker, date/time editor, worker picker and
	 * reason picker by these tags and sets this fragment as their listener again.
	 */
	public final static String TAG_EMAIL_PICKER_FRAGMENT = "fragment_email_picker";
	public final static String TAG_ACCEPT_DECLINE_TASK = "AcceptDeclineJobDetailsTask";
	public final static String TAG_DATE_TIME_DURATION_EDITOR = "date_time_duration_editor";
	public final static String TAG_REASSIGN_FRAGMENT = "reassign_fragment";
	public static final String TAG_REASON_FOR_DECLINE_FRAGMENT = "reason_for_decline_fragment";
	private static final String TAG_SELECT_WORKER_FRAGMENT = "select_worker_fragment";
	private static final String TAG = "JobDetailsFragment";
    /**
     * Item ids added to the job options popup in setupJobOptionsPopup and dispatched in
     * jobOptionSelected; the numbers only need to differ from each other.
     */
    private static final int MENU_ITEM_DECLINE = 100;
    private static final int MENU_ITEM_REASSIGN = 101;
	private static final int MENU_ITEM_EDIT_TIME = 102;
	private static final int MENU_ITEM_UNPAUSE_JOB = 104;
	private static final int MENU_ITEM_PAUSE_JOB = 105;
	@BindView(R.id.job_details_step_switcher)
	ViewPager stepGallery;
	@BindView(R.id.job_details_custom_field_switcher)
	ViewPager customFieldGallery;
	@BindView(R.id.job_details_scroll_view)
	NestedScrollView scrollView;

	@BindView(R.id.required_fields)
	TextView requiredFields;
	@BindView(R.id.completed_fields)
	TextView completedFields;
	@BindView(R.id.job_details_deadline)
	TextView deadlineLabel;
	@BindView(R.id.job_details_time_type)
	TextView timeType;

	@BindView(R.id.job_details_signature_button)
	Button signatureButton;
	@BindView(R.id.job_details_more_button)
	Button reportsButton;
	@BindView(R.id.job_details_calendar_add_button)
	Button calendarAddButton;
	@BindView(R.id.job_details_paused_button)
	Button pausedButton;
	@BindView(R.id.job_details_paused_container)
	ViewGroup pausedContainer;
	@BindView(R.id.job_details_job_assets_layout)
	ViewGroup jobAssetContainer;
	@BindView(R.id.job_details_job_customer_layout)
	ViewGroup jobCustomerContainer;
	@BindView(R.id.job_details_job_notes_layout)
	ViewGroup jobNotesContainer;
	@BindView(R.id.job_details_job_customer_hint)
	TextView jobCustomerHint;
	@BindView(R.id.job_details_job_customer_title)
	TextView jobCustomerTitle;
	@BindView(R.id.job_details_job_customer_notes_content)
	TextView jobCustomerNotes;
	@BindView(R.id.job_details_job_assets_hint)
	TextView jobAssetsHint;
	@BindView(R.id.job_details_job_assets_title)
	TextView jobAssetTitle;
	@BindView(R.id.job_details_job_assets_content)
	TextView jobAssetNotes;
	@BindView(R.id.job_details_job_notes_hint)
	TextView jobNotesHint;
	@BindView(R.id.job_details_job_notes_title)
	TextView jobNotesTitle;
	@BindView(R.id.job_details_job_notes_content)
	TextView jobNotesContent;
	@BindView(R.id.job_details_paused_status)
	TextView pausedStatus;

	@BindView(R.id.job_details_decline_button)
	Button declineButton;
	@BindView(R.id.job_details_accept_button)
	Button acceptButton;
	@BindView(R.id.job_details_accept_decline)
	ViewGroup acceptDeclineContainer;

	@BindView(R.id.job_details_no_custom_fields_text)
	TextView noCustomFields;

	@BindView(R.id.job_start_time_text_view)
	TextView displayTimeView;
	@BindView(R.id.job_details_duration)
	TextView durationView;

	@BindView(R.id.job_details_label_three)
	TextView labelThreeView;
	@BindView(R.id.job_details_label_two)
	TextView labelTwoView;
	@BindView(R.id.job_details_label_one)
	TextView labelOneView;

	@BindView(R.id.job_details_job_id)
	TextView jobIdTextView;

	@BindView(R.id.job_details_job_type)
	TextView jobTypeView;

	@BindView(R.id.job_details_next_step_indicator)
	View nextStepIndicator;
	@BindView(R.id.job_details_previous_step_indicator)
	View previousStepIndicator;

	@BindView(R.id.job_details_next_custom_field_indicator)
	View nextFieldIndicator;
	@BindView(R.id.job_details_previous_custom_field_indicator)
	View previousFieldIndicator;

	@BindView(R.id.job_details_options_button)
	ImageView jobOptionsButton;
	@BindView(R.id.job_details_options_container)
	LinearLayout optionsContainer;

	@BindView(R.id.job_details_equipments_list)
	RecyclerView equipmentList;


	/**
	 * Permission names from PrefsHelper, read once in onCreate; checks such as "confirm_job",
	 * "mobile_report", "mobile_jobs_assign" and "reasons_for_decline" decide which controls
	 * appear.
	 */
	private Set<String> permissions;
	private PrefsHelper prefsHelper;

	/**
	 * Host activity, set in onAttach; refreshData takes the job from it.
	 */
	private TabbedJobParent parent;
	/**
	 * Created on first use and cleared, not recreated, on later redraws, so the options button
	 * keeps one popup.
	 */
	private PopupMenuProxy jobOptionsPopupMenu;

	/**
	 * The job being shown. refreshData, onJobUpdated and pauseClicked replace or change it, and
	 * every setup method reads it.
	 */
	private Job activeJob;

	/**
	 * Kept so that onPause can dismiss the decline confirmation if it is still showing.
	 */
	private AlertDialog declineDialog;

	/**
	 * Set in updateButtons; enables or disables the signature, reports and calendar buttons
	 * together.
	 */
	private boolean jobStartable;

	private RecyclerView.LayoutManager layoutManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		parent = (TabbedJobParent) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment adds no items to the activity's options menu; job actions live in the
		// popup on jobOptionsButton.
		setHasOptionsMenu(false);

		prefsHelper = new PrefsHelper(getActivity());
		permissions = prefsHelper.getUserPermissions();

		// With no job to show (parent returned null or the database update failed), the whole
		// activity is closed rather than showing an empty screen.
		if (!refreshData()) {
			getActivity().finish();
		}
	}

	/**
	 * Requested by verifyStoragePermissions; REQUEST_EXTERNAL_STORAGE is the request code passed
	 * with them.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are only bound here; their content is filled in by updateViews, which onResume
		// calls.
		View view = inflater.inflate(R.layout.job_details_layout, container, false);
		ButterKnife.bind(this, view);

		// Opening the details screen clears the unseen-jobs notification.
		Notifier.clearUnseenJobsNotification(getActivity());
		return view;
	}

	/**
	 * Hides the equipment section when the job has no equipment. Otherwise it builds a new layout
	 * manager and adapter on each redraw.
	 */
	public void setupEquipment(){
		if(activeJob.equipments == null || activeJob.equipments.isEmpty()){
			getView().findViewById(R.id.job_details_equipments_container).setVisibility(View.GONE);
		}else {
			// Turning off nested scrolling lets the list scroll along with the surrounding
			// NestedScrollView instead of on its own.
			equipmentList.setNestedScrollingEnabled(false);

			layoutManager = new LinearLayoutManager(getContext());
			equipmentList.setLayoutManager(layoutManager);
			equipmentList.setAdapter(new EquipmentListAdapter(getActivity(), activeJob.equipments));
		}
	}

	/**
	 * Sets up the signature, reports and calendar buttons and label one;
	 * JobStateChecker.jobIsEditable decides whether the three buttons are enabled.
	 */
	private void updateButtons() {
		jobStartable = JobStateChecker.jobIsEditable(activeJob, permissions);

		signatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VWLog.logToAnswers(new VWCustomEvent("POD Signature"), App.get().getApplicationContext());
				SignatureActivity.launch(getActivity(), Arguments.getJobId(getArguments()));
			}
		});

		String label_1 = JobLabelFormatter.format(activeJob.label_1, getContext());

		// Clickability is reset first; setupClickableLabel sets a click listener, which makes the
		// view clickable again, only when the text is a URL.
		labelOneView.setClickable(false);
		labelOneView.setEllipsize(TextUtils.TruncateAt.END);
		setupClickableLabel(labelOneView, label_1);

		signatureButton.setEnabled(jobStartable);
		reportsButton.setEnabled(jobStartable);
		calendarAddButton.setEnabled(jobStartable);

		// INVISIBLE instead of GONE keeps the button's space in the layout when the
		// "mobile_report" permission is missing.
		if (permissions.contains("mobile_report")) {
			reportsButton.setVisibility(View.VISIBLE);
		}
		else {
			reportsButton.setVisibility(View.INVISIBLE);
		}
		reportsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportsButtonClicked();
			}
		});

		calendarAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calendarAddButtonClicked();
			}
		});
	}

	/**
	 * Plain text is set as it is. Text that URLUtil.isValidUrl accepts, such as an http or https
	 * address, is underlined over its whole length, coloured white, and opens through an
	 * ACTION_VIEW intent when tapped.
	 */
	public void setupClickableLabel(TextView label, String text){
		if(!URLUtil.isValidUrl(text)) {
			label.setText(text);
			return;
		}

		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

		label.setTextColor(getContext().getColor(R.color.white));
		label.setText(spannableString);
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
				getContext().startActivity(browserIntent);
			}
		});
	}

	/**
	 * Shows a bottom sheet built from menu_reports. Each item logs an analytics event and then
	 * calls the matching download, email or print method, and every click is reported as handled.
	 */
	public void reportsButtonClicked() {
		BottomSheet.Builder bottomSheetBuilder = new BottomSheet.Builder(getActivity()).title(R.string.title_reports).sheet(R.menu.menu_reports)
				.listener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						if (menuItem.getItemId() == R.id.menu_reports_invoice_download) {
							VWLog.logToAnswers(new VWCustomEvent("Download PDF Invoice Clicked").putSource("Job Reports Menu"), App.get().getApplicationContext());
							downloadInvoiceClicked();
						}
						else if (menuItem.getItemId() == R.id.menu_reports_invoice_email) {
							VWLog.logToAnswers(new VWCustomEvent("Email Invoice Clicked").putSource("Job Reports Menu"), App.get().getApplicationContext());
							emailInvoiceClicked();
						}
						else if (menuItem.getItemId() == R.id.menu_reports_status_download) {
							VWLog.logToAnswers(new VWCustomEvent("Download PDF Job Status Clicked").putSource("Job Reports Menu"), App.get().getApplicationContext());
							downloadJobStatusClicked();
						}
						else if (menuItem.getItemId() == R.id.menu_reports_status_email) {
							VWLog.logToAnswers(new VWCustomEvent("Email Job Status Clicked").putSource("Job Reports Menu"), App.get().getApplicationContext());
							emailJobStatusClicked();
						}
						else if (menuItem.getItemId() == R.id.menu_reports_status_print) {
							VWLog.logToAnswers(new VWCustomEvent("Print Receipt Clicked").putSource("Job Reports Menu"), App.get().getApplicationContext());
							printJobStatusClicked();
						}

						return true;
					}
				});

		// The sheet must be shown before its menu exists to edit, so each change below is followed
		// by invalidate() to redraw it.
		BottomSheet sheet = bottomSheetBuilder.show();

		// Without an invoice the whole invoice group is removed, so the invoice download and email
		// paths, which read job.invoice, cannot be reached.
		if (activeJob.invoice == null) {
			sheet.getMenu().removeGroup(R.id.report_group_invoice);
			sheet.invalidate();
		}

		// Quotes reuse the invoice items and only change their titles.
		if (activeJob.is_quote) {
			sheet.getMenu().findItem(R.id.menu_reports_invoice_download).setTitle(R.string.reports_quote_download);
			sheet.getMenu().findItem(R.id.menu_reports_invoice_email).setTitle(R.string.reports_quote_email);
			sheet.invalidate();
		}
	}

	/**
	 * Opens the calendar app's insert screen with a title, a location, times and a description
	 * taken from the job.
	 */
	public void calendarAddButtonClicked() {
		Intent addEventIntent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);

		// With display_id "J12" and no customer name, the title becomes "Job ID: J12, No
		// Customer".
		String id_label = activeJob.display_id != null ? "Job ID: " + activeJob.display_id + ", " : "";
		String customer_label = activeJob.customer_name != null ? activeJob.customer_name : "No Customer";
		addEventIntent.putExtra(CalendarContract.Events.TITLE, id_label + customer_label);

		// The location comes from the first step not yet completed; with none, or no address, no
		// location is set.
		Step first_step = activeJob.getFirstUncompletedStep();

		if ((first_step != null) && (first_step.formatted_address != null)) {
			addEventIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, first_step.formatted_address);
		}

		addEventIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(new Date());
		long nowTimeMillis = nowCal.getTimeInMillis();

		// Without a planned start the event starts now.
		Calendar beginCal = Calendar.getInstance();

		if (activeJob.planned_start_at != null) {
			beginCal.setTime(activeJob.planned_start_at);
		}
		else {
			beginCal.setTime(new Date());
		}

		long beginTimeMillis = beginCal.getTimeInMillis();

		// A start in the past is moved to now; a job planned for yesterday at 09:00 starts at the
		// current time instead.
		if (beginTimeMillis < nowTimeMillis) {
			beginTimeMillis = nowTimeMillis;
		}

		// planned_duration is in seconds; 3600 adds 3,600,000 ms, making a one-hour event.
		long endTimeMillis = beginTimeMillis + (activeJob.planned_duration * 1000);

		addEventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeMillis);
		addEventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis);

		// Only the first note the collection's iterator returns becomes the event description.
		if (activeJob.notes != null && activeJob.notes.size() > 0) {
			JobNote jobNote = activeJob.notes.iterator().next();
			addEventIntent.putExtra(CalendarContract.Events.DESCRIPTION, jobNote.body);
		}

		startActivity(addEventIntent);
	}

	/**
	 * Refuses to decline once any step is completed, or while step completions are still stored
	 * locally for the job; in that second case it also schedules a fetch-only sync. Otherwise it
	 * shows the yes/no confirmation.
	 */
	public void doDeclineJob() {
		if (activeJob.getCompletedStepCount() > 0) {
			Resources resources = getResources();
			String message = resources.getString(R.string.job_decline_error_steps_completed);

			AlertDialog acceptDeclinErrorDialog = getAcceptDeclineErrorDialog(message);
			acceptDeclinErrorDialog.show();
		}
		else if (jobHasPendingStepCompletions(activeJob)) {
			Resources resources = getResources();
			String message = resources.getString(R.string.job_decline_error_not_in_sync);

			AlertDialog acceptDeclinErrorDialog = getAcceptDeclineErrorDialog(message);
			acceptDeclinErrorDialog.show();

			SyncScheduler.scheduleFetchOnlySync(getActivity());
		}
		else {
			declineDialog = getDeclineDialog(getActivity(), activeJob);
			declineDialog.show();
		}
	}

	/**
	 * Yes adds a headless AcceptDeclineTaskFragment with accept=false, and its result comes back
	 * through onAcceptDeclineResult; No only closes the dialog.
	 */
	private AlertDialog getDeclineDialog(Context context, final Job job) {
		AlertDialog.Builder decisionDialogBuilder = new AlertDialog.Builder(context);

		String declineQuestion = getResources().getString(R.string.job_decline_confirmation);
		decisionDialogBuilder.setMessage(declineQuestion);

		String positiveButtonLabel = getResources().getString(R.string.btn_decline_yes);
		String negativeButtonLabel = getResources().getString(R.string.btn_decline_no);

		decisionDialogBuilder.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				VWLog.logToAnswers(new VWCustomEvent("Job Declined").putSource("Job List"), App.get().getApplicationContext());
				AcceptDeclineTaskFragment asyncTask = AcceptDeclineTaskFragment.newInstance(job._id, false);

				getActivity().getSupportFragmentManager().beginTransaction().add(asyncTask, TAG_ACCEPT_DECLINE_TASK)
						.commit();

				arg0.dismiss();
			}
		});

		decisionDialogBuilder.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		return decisionDialogBuilder.create();
	}

	/**
	 * Single-button dialog used by both decline paths to explain why declining is refused.
	 */
	private AlertDialog getAcceptDeclineErrorDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String neutralButtonLabel = getResources().getString(R.string.btn_dismiss);
		builder.setMessage(errorMessage).setNeutralButton(neutralButtonLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		return builder.create();
	}

	/**
	 * Any StepCompletion row for the job counts as pending. If the query fails this returns true,
	 * so decline and reassign are refused rather than allowed.
	 */
	private boolean jobHasPendingStepCompletions(Job job) {
		Map<String, Object> queryColumns = new HashMap<String, Object>();
		queryColumns.put("job_id", job._id);

		try {
			List<StepCompletion> pendingStepCompletions = Daos.get(StepCompletion.class).queryForFieldValues(queryColumns);

			return !pendingStepCompletions.isEmpty();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Adds the same headless task as declining, but with accept=true; the result arrives in
	 * onAcceptDeclineResult.
	 */
	private void doAcceptJob() {
		VWLog.logToAnswers(new VWCustomEvent("Job Accepted").putSource("Job Details Screen"), getActivity());
		AcceptDeclineTaskFragment asyncTask = AcceptDeclineTaskFragment.newInstance(activeJob._id, true);

		getActivity().getSupportFragmentManager().beginTransaction().add(asyncTask, TAG_ACCEPT_DECLINE_TASK).commit();
	}

	/**
	 * Report type STATUS; the picker reports its outcome to onEmailPickerFinished.
	 */
	private void emailJobStatusClicked() {
		EmailPickerDialogFragment fragment = EmailPickerDialogFragment.getInstance(activeJob._id, EmailUpdate.REPORT_TYPE_STATUS);
		fragment.setEmailPickerDialogListener(this);
		fragment.show(getActivity().getSupportFragmentManager(), TAG_EMAIL_PICKER_FRAGMENT);
	}

	/**
	 * Same picker as the status email, but with report type INVOICE.
	 */
	private void emailInvoiceClicked() {
		EmailPickerDialogFragment fragment = EmailPickerDialogFragment.getInstance(activeJob._id, EmailUpdate.REPORT_TYPE_INVOICE);
		fragment.setEmailPickerDialogListener(this);
		fragment.show(getActivity().getSupportFragmentManager(), TAG_EMAIL_PICKER_FRAGMENT);
	}

	/**
	 * Only asks for the permission when it is missing and does not wait for the answer, so callers
	 * go on to queue their download straight away.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

	private void downloadJobStatusClicked() {
		VWLog.i(TAG, "downloadJobStatusClicked");

        verifyStoragePermissions(getActivity());

        // Inputs for FileDownloadWorker: job id, receipt type, file name and a display name built
        // from the customer. Job 42 gives "vwork_job_receipt_42.pdf".
        Data data = new Data.Builder()
				.putLong("jobId", activeJob._id)
				.putLong(FileDownloadWorker.KEY_DOWNLOAD_TYPE, FileDownloadWorker.DOWNLOAD_TYPE_RECEIPT)
				.putString("filename", "vwork_job_receipt_" + activeJob._id + ".pdf")
				.putString("displayName", getResources().getString(R.string.job_details_receipt_for, activeJob.getCustomerString()))
				.build();

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileDownloadWorker.class).setInputData(data).build();
		WorkManager.getInstance(requireContext()).enqueue(request);
		Snackbar.make(jobIdTextView, R.string.job_receipt_downloading, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * An InvoiceUpdate row still stored for the job blocks the download with a message. A database
	 * error is only printed, and the download is then queued anyway.
	 */
	private void downloadInvoiceClicked() {
		try {
			verifyStoragePermissions(getActivity());
			List<InvoiceUpdate> invoices = Daos.get(InvoiceUpdate.class).queryForEq("job_id", activeJob._id);
			if (invoices.size() > 0) {
				if (getActivity() != null) {
					Snackbar.make(jobIdTextView, R.string.job_details_invoice_not_in_sync_message, Snackbar.LENGTH_LONG).show();
				}
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Data data = new Data.Builder()
				.putLong("jobId", activeJob._id)
				.putLong(FileDownloadWorker.KEY_DOWNLOAD_TYPE, FileDownloadWorker.DOWNLOAD_TYPE_INVOICE)
				.putString("filename", getInvoiceDownloadFileName(activeJob))
				.putString("displayName", getInvoiceDownloadDisplayName(activeJob))
				.build();

		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileDownloadWorker.class).setInputData(data).build();
		WorkManager.getInstance(requireContext()).enqueue(request);

		Snackbar.make(jobIdTextView, activeJob.is_quote ? R.string.job_quote_downloading : R.string.job_invoice_downloading, Snackbar.LENGTH_LONG).show();
	}

	private String getInvoiceDownloadDisplayName(Job job) {
		if (job.is_quote) {
			return getResources().getString(R.string.job_details_quote_for, job.getCustomerString());
		}
		else {
			return getResources().getString(R.string.job_details_invoice_for, job.getCustomerString());
		}
	}

	/**
	 * Uses the invoice number when present, otherwise the job id: a quote numbered Q-7 gives
	 * "vwork_quote_Q-7.pdf", and an invoice with no number on job 42 gives "vwork_invoice_42.pdf".
	 * job.invoice must not be null.
	 */
	private String getInvoiceDownloadFileName(Job job) {
		if (job.is_quote) {
			return "vwork_quote_" + (job.invoice.number == null ? job._id : job.invoice.number) + ".pdf";
		}
		else {
			return "vwork_invoice_" + (job.invoice.number == null ? job._id : job.invoice.number) + ".pdf";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews();
		App.bus().register(this);

		EmailPickerDialogFragment fragment = (EmailPickerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_EMAIL_PICKER_FRAGMENT);

		if (fragment != null) {
			fragment.setEmailPickerDialogListener(this);
		}

		DateTimeDurationEditorDialogFragment dateTimeFragment = (DateTimeDurationEditorDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DATE_TIME_DURATION_EDITOR);

		if (dateTimeFragment != null) {
			dateTimeFragment.setListener(this);
		}

		SelectWorkerFragment worker_fragment = (SelectWorkerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_SELECT_WORKER_FRAGMENT);
		if (worker_fragment != null) {
			worker_fragment.setListener(this);
		}

		// The reason tag is also used by the ReasonForDeclineTaskFragment added in
		// onReasonSelected, so the type is checked before casting.
		Object decline_fragment = getActivity().getSupportFragmentManager().findFragmentByTag(TAG_REASON_FOR_DECLINE_FRAGMENT);
		if (decline_fragment instanceof SelectReasonFragment) {
			((SelectReasonFragment) decline_fragment).setListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the register in onResume, so onJobUpdated only runs while the fragment is
		// resumed.
		App.bus().unregister(this);

		// The dialog is dropped, not kept, after dismissal; doDeclineJob builds a new one on the
		// next decline.
		if (declineDialog != null && declineDialog.isShowing()) {
			declineDialog.dismiss();
			declineDialog = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void updateViews() {
		// Skips redrawing when the fragment has no activity, is detached or has no job, which can
		// happen when a bus event or animator callback arrives late.
		if (getActivity() == null || isDetached() || activeJob == null) {
			return;
		}

		String label_2 = JobLabelFormatter.format(activeJob.label_2, getContext());
		String label_3 = JobLabelFormatter.format(activeJob.label_3, getContext());

		// Labels two and three are set here; label one is set in updateButtons.
		setupClickableLabel(labelTwoView, label_2);
		setupClickableLabel(labelThreeView, label_3);

		jobIdTextView.setText(activeJob.display_id);

		// Type 0 is a job, 1 a quote, 2 health and safety; any other value leaves the previous
		// text.
		switch (activeJob.getJobType()) {
		case 0:
			jobTypeView.setText(R.string.job_type_job);
			break;
		case 1:
			jobTypeView.setText(R.string.job_type_quote);
			break;
		case 2:
			jobTypeView.setText(R.string.job_type_health_and_safety);
			break;
		}

		// Each helper reads activeJob and sets its own views, so they can be called in any order,
		// but all of them need the job to be non-null.
		updateDeadline();
		updateDates();
		updateButtons();
		updateFieldStatus();

		setupJobOptionsPopup();
		setupCustomFieldFlipper();
		setupStepsFlipper();
		setupCustomer();
		setupAssets();
		setupNotes();
		setupAcceptDecline();
		setupPause();
		setupEquipment();
	}

	/**
	 * A blank or missing customer name shows placeholder text. Otherwise tapping the section opens
	 * the customer's details when customer_id is set, and the customer's notes are loaded from the
	 * database.
	 */
	private void setupCustomer() {
		if (activeJob.customer_name == null || activeJob.customer_name.trim().isEmpty()) {
			jobCustomerHint.setText(null);
			jobCustomerHint.setVisibility(View.GONE);
			jobCustomerTitle.setText("No Customer");
			jobCustomerNotes.setText("This job has no customer.");
		}
		else {
			jobCustomerContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeJob.customer_id != null) {
						CustomerDetailsKotlinHelper.showCustomerDetails(getActivity(), activeJob.customer_id, activeJob._id);
					}
				}
			});

			jobCustomerHint.setText("Customer");
			jobCustomerTitle.setText(activeJob.customer_name);

			try {
				if (activeJob.customer_id != null) {
					Customer customer = Daos.get(Customer.class).queryForId(activeJob.customer_id);

					// Missing customer row, null notes and blank notes all show the same grey
					// placeholder; real notes use the primary colour.
					if ((customer == null) || (customer.notes == null) || (customer.notes.trim().isEmpty())) {
						jobCustomerNotes.setText("No customer notes");
						jobCustomerNotes.setTextColor(getResources().getColor(android.R.color.darker_gray));
					}
					else {
						jobCustomerNotes.setText(customer.notes);
						jobCustomerNotes.setTextColor(getResources().getColor(R.color.colorPrimary));
					}
				}
				else {
					jobCustomerNotes.setText("No customer notes");
					jobCustomerNotes.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
			}
			catch (SQLException e) {
				jobCustomerNotes.setText("No customer notes");
				jobCustomerNotes.setTextColor(getResources().getColor(android.R.color.darker_gray));
			}
		}
	}

	private void setupAssets() {
		// The section only appears for workers with the mobile job asset permission, and nothing
		// else is set up when it is hidden.
		if (prefsHelper.hasMobileJobAssetPermission()) {
			jobAssetContainer.setVisibility(View.VISIBLE);
		}
		else {
			jobAssetContainer.setVisibility(View.GONE);
			return;
		}

		try {
			Asset asset = Daos.get(Asset.class).queryForId(activeJob.asset_id);

			if (asset != null) {
				jobAssetsHint.setText("Asset");
				// Asset 7 named "Pump" shows as "7 - Pump".
				String titleText = String.format("%d - %s", asset._id, asset.name);
				jobAssetTitle.setText(titleText);

				if (asset.address != null) {
					jobAssetNotes.setText(asset.address);
				}
				else {
					jobAssetNotes.setText(R.string.job_asset_no_address);
				}
			}
			else {
				jobAssetsHint.setText(null);
				jobAssetsHint.setVisibility(View.GONE);
				jobAssetTitle.setText("No Assets");
				jobAssetNotes.setText(R.string.job_assets_none);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		jobAssetContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An asset_id of 0 means no asset, so the tap does nothing.
				if (activeJob.asset_id != 0) {
					Intent assetDetailsIntent = new Intent(view.getContext(), AssetDetailsActivity.class);
					assetDetailsIntent.putExtra("ASSET_ID", activeJob.asset_id);
					assetDetailsIntent.putExtra("JOB_ID", activeJob._id);
					startActivity(assetDetailsIntent);
				}
			}
		});
	}

	private void setupNotes() {
		// A null notes collection and an empty one produce the same "No Notes" display.
		if (activeJob.notes == null) {
			jobNotesHint.setText(null);
			jobNotesHint.setVisibility(View.GONE);
			jobNotesTitle.setVisibility(View.VISIBLE);
			jobNotesTitle.setText("No Notes");
			jobNotesContent.setText(R.string.job_notes_none);
		}
		else if (activeJob.notes.size() > 0) {
			JobNote jobNote = activeJob.notes.iterator().next();

			jobNotesContent.setText(jobNote.body);
			jobNotesTitle.setText(null);
			jobNotesTitle.setVisibility(View.GONE);
			// The hint gets 1 and the total note count as format arguments, while the content
			// shows the first note from the iterator.
			jobNotesHint.setText(getString(R.string.job_details_job_notes_count, 1, activeJob.notes.size()));
			jobNotesHint.setVisibility(View.VISIBLE);
		}
		else {
			jobNotesHint.setText(null);
			jobNotesHint.setVisibility(View.GONE);
			jobNotesTitle.setVisibility(View.VISIBLE);
			jobNotesTitle.setText("No Notes");
			jobNotesContent.setText(R.string.job_notes_none);
		}

		// Tapping the notes section switches the parent to tab index 6.
		jobNotesContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TabbedJobParent) getActivity()).switchTab(6);
			}
		});
	}

	@Subscribe
	public void onJobUpdated(final JobUpdatedEvent event) {
		if (event.getJob()._id.equals(activeJob._id)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activeJob = event.getJob();
					updateViews();
				}
			});
		}
	}

	private void setupPause() {
		// A paused job shows the banner, whose button unpauses. The pause time is shown as a time
		// if it is today and as a date otherwise, which is how formatSameDayTime formats it.
		if (activeJob.is_paused) {
			pausedContainer.setVisibility(View.VISIBLE);
			pausedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pauseClicked(false);
				}
			});

			if (activeJob.paused_at != null) {
				pausedStatus.setVisibility(View.VISIBLE);
				pausedStatus.setText(getActivity().getString(R.string.job_list_paused_with_date,
						DateUtils.formatSameDayTime(activeJob.paused_at.getTime(), System.currentTimeMillis(), java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)));
			}
			else {
				pausedStatus.setVisibility(View.GONE);
			}
		}
		else {
			pausedContainer.setVisibility(View.GONE);
		}
	}

	private void setupJobOptionsPopup() {
		// Each flag adds one popup item. The order values 0, 1, 2 and 4 fix the item positions,
		// and pause and unpause share order 4 because only one of them is added.
		boolean workerCanRescheduleJob = JobStateChecker.workerCanRescheduleJob(this.permissions, this.activeJob);
		boolean confirmAvailable = permissions.contains("confirm_job") && !activeJob.is_canceled;
		boolean reassignmentAvailable = permissions.contains("mobile_jobs_assign");
		// A started job that is neither completed nor paused offers Pause; a paused, started job
		// offers Unpause, which is checked first.
		boolean jobPausable = !activeJob.is_paused && activeJob.isStarted() && !activeJob.isCompleted();
		boolean jobUnpausable = activeJob.is_paused && activeJob.isStarted();

		if (jobOptionsPopupMenu == null) {
			jobOptionsPopupMenu = new PopupMenuProxy(getActivity(), jobOptionsButton);
		}
		else {
			jobOptionsPopupMenu.clear();
		}

		if (confirmAvailable) {
			jobOptionsPopupMenu.add(0, MENU_ITEM_DECLINE, 0, R.string.job_options_decline_job);
		}

		if (reassignmentAvailable) {
			jobOptionsPopupMenu.add(0, MENU_ITEM_REASSIGN, 1, R.string.job_options_reassign_button);
		}

		if (workerCanRescheduleJob) {
			jobOptionsPopupMenu.add(0, MENU_ITEM_EDIT_TIME, 2, R.string.job_options_reschedule);
		}

		if (jobUnpausable) {
			jobOptionsPopupMenu.add(0, MENU_ITEM_UNPAUSE_JOB, 4, R.string.job_options_unpause_job);
		}
		else if (jobPausable) {
			jobOptionsPopupMenu.add(0, MENU_ITEM_PAUSE_JOB, 4, R.string.job_options_pause_job);
		}

		// With no items the options button is hidden, so it never opens an empty popup.
		if (jobOptionsPopupMenu.hasItems()) {
			jobOptionsPopupMenu.setOnItemClickListener(new PopupMenuProxy.OnPopupProxyClickListener() {
				@Override
				public void onItemClicked(int item) {
					jobOptionSelected(item);
				}
			});
			jobOptionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jobOptionsPopupMenu.show();
				}
			});
			jobOptionsButton.setVisibility(View.VISIBLE);
		}
		else {
			jobOptionsButton.setVisibility(View.GONE);
		}
	}

	private void setupAcceptDecline() {
		// Decides whether decline goes through the reason picker (declineClicked) or straight to
		// the confirmation dialog (doDeclineJob).
		final boolean canHasDeclineReasons = permissions.contains("reasons_for_decline");

		if (permissions.contains("confirm_job") && !activeJob.is_canceled) {

			// Shown only if the job has an auto-decline period or its confirmation is "pending"; a
			// job confirmed as "accepted" with no auto-decline period hides the buttons.
			if (activeJob.auto_decline_period == null && !"pending".equals(activeJob.confirmation)) {
				acceptDeclineContainer.setVisibility(View.GONE);
				return;
			}

			acceptDeclineContainer.setVisibility(View.VISIBLE);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doAcceptJob();
				}
			});
			declineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (canHasDeclineReasons) {
						declineClicked();
					}
					else {
						doDeclineJob();
					}
				}
			});

			// Button texts follow the job type: 2 incident, 1 quote, anything else job.
			if (activeJob.getJobType() == 2) {
				acceptButton.setText(R.string.accept_incident_button_text);
				declineButton.setText(R.string.decline_incident_button_text);
			} else if (activeJob.getJobType() == 1) {
				acceptButton.setText(R.string.accept_quote_button_text);
				declineButton.setText(R.string.decline_quote_button_text);
			} else {
				acceptButton.setText(R.string.accept_job_button_text);
				declineButton.setText(R.string.decline_job_button_text);
			}
		}
		else {
			acceptDeclineContainer.setVisibility(View.GONE);
		}
	}

	private void updateFieldStatus() {
		// The cache must be built before isConditionallyVisible is asked about any field of this
		// job.
		ConditionalLogicValidator.buildCache(activeJob);
		int completed = 0;
		int required = 0;
		int total = 0;

		// Counts only fields that are conditionally visible, not section headers and not hidden.
		// "Required" counts required fields still incomplete, so a completed required field counts
		// as completed only.
		for (CustomField customField : activeJob.getCustom_fields()) {
			if (ConditionalLogicValidator.isConditionallyVisible(customField) &&
					!customField.isSectionHeader() &&
					!customField.isHidden()) {
				if (customField.completed()) {
					completed++;
				}
				else if (customField.isRequired()) {
					++required;
				}

				++total;
			}
		}

		// With 5 counted fields, 2 completed and 1 incomplete required, this shows "1 REQUIRED"
		// and "2/5 COMPLETED"; %S upper-cases the text but leaves the digits as they are.
		requiredFields.setText(String.format("%S REQUIRED", required));
		completedFields.setText(String.format("%S/%S COMPLETED", completed, total));
		// The required line is hidden when nothing required is left open.
		if (required == 0) {
			requiredFields.setVisibility(View.GONE);
		}
		else {
			requiredFields.setVisibility(View.VISIBLE);
		}
	}

	private void updateDeadline() {
		// Only open jobs with a completion deadline show it. In 24-hour mode only friendlyTime
		// follows "Due: "; in 12-hour mode the am/pm part and the formatted date are appended.
		if (activeJob.completionDeadline != null && !activeJob.isCompleted()) {
			deadlineLabel.setVisibility(View.VISIBLE);
			boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getActivity());

			deadlineLabel.setText("Due: " + TimeFunctions.friendlyTime(activeJob.completionDeadline, is24HourFormat) +
					(is24HourFormat ? "" : TimeFunctions.friendlyTimeAmPm(activeJob.completionDeadline, is24HourFormat) + ", " + TimeFunctions.formatDate(getActivity(), activeJob.completionDeadline)));
		}
		else {
			deadlineLabel.setVisibility(View.GONE);
		}
	}

	private void updateDates() {
		Date date;

		// Completed jobs show their actual end time, all others their display start time. A
		// missing date is logged with an InvalidDateInJobException and shown as the date_null
		// string.
		if (activeJob.isCompleted()) {
			date = activeJob.getActualEndAt();
			if (date == null) {
				VWLog.e("JobDetailsFragment", "activeJob.getActualEndAt is null", new InvalidDateInJobException(activeJob._id, "getActualEndAt()"));
			}
		}
		else {
			date = activeJob.getDisplayStartTime();
			if (date == null) {
				VWLog.e("JobDetailsFragment", "activeJob.getDisplayStartTime is null", new InvalidDateInJobException(activeJob._id, "getDisplayStartTime()"));
			}
		}

		if (date == null) {
			displayTimeView.setText(R.string.date_null);
		}
		else {
			// Formats as the locale's time, then its medium date, joined by ", ".
			displayTimeView.setText(String.format(
					"%s, %s",
					android.text.format.DateFormat.getTimeFormat(getActivity()).format(date),
					android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(date)));
		}

		long durationSeconds = activeJob.getDisplayDuration();

		durationView.setText(TimeFunctions.formatDurationWithUnit(durationSeconds));

		// The caption above the time is chosen in this order: completed, then started, then
		// scheduled.
		if (activeJob.isCompleted()) {
			timeType.setText(getResources().getString(R.string.job_time_completed_at));
		}
		else if (activeJob.isStarted()) {
			timeType.setText(getResources().getString(R.string.job_time_started_at));
		}
		else {
			timeType.setText(getResources().getString(R.string.job_time_scheduled_start_at));
		}
	}

	private void setupStepsFlipper() {
		// Taps on the pager itself or on a page (the adapter gets the same listener) switch to tab
		// 1, but only while the fragment is still added.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAdded()) {
					((TabbedJobParent) getActivity()).switchTab(1);
				}
			}
		};

		stepGallery.setClickable(true);
		stepGallery.setOnClickListener(onClickListener);

		// A new adapter is built on every redraw with the CompleteStepButtonListener for the
		// complete-step buttons.
		stepGallery.setAdapter(new StepsPagerAdapter(activeJob.steps, getActivity(), new CompleteStepButtonListener(), onClickListener));

		Step firstUncompletedStep = activeJob.getFirstUncompletedStep();

		stepGallery.setOnPageChangeListener(new UpdateIndicatorsOnPageChangedListener(activeJob.steps.size(),
				nextStepIndicator, previousStepIndicator));

		// Opens on the first uncompleted step, using its order as the page index; if all 4 steps
		// are done it opens page 3, the last one.
		stepGallery.setCurrentItem(firstUncompletedStep == null ? activeJob.getStepCount() - 1 : firstUncompletedStep.order, false);
	}

	private void setupCustomFieldFlipper() {
		// The arrow listener only reacts to page changes, so the arrows are hidden here for 0 or 1
		// fields, where no paging happens.
		int customFieldCount = activeJob.getDisplayableCustomFieldCount();
		if (customFieldCount == 0) {
			noCustomFields.setVisibility(View.VISIBLE);
			customFieldGallery.setVisibility(View.GONE);

			nextFieldIndicator.setVisibility(View.INVISIBLE);
			previousFieldIndicator.setVisibility(View.INVISIBLE);
			return;
		}
		else if (customFieldCount == 1) {
			nextFieldIndicator.setVisibility(View.INVISIBLE);
			previousFieldIndicator.setVisibility(View.INVISIBLE);
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAdded()) {
					((TabbedJobParent) getActivity()).switchTab(2);
				}
			}
		};

		noCustomFields.setVisibility(View.GONE);
		customFieldGallery.setVisibility(View.VISIBLE);

		// The current page is read before the new adapter replaces the old one, so the user stays
		// on the same field after a redraw.
		int currentItem = customFieldGallery.getCurrentItem();

		CustomFieldsPagerAdapter customFieldAdapter = new CustomFieldsPagerAdapter(activeJob, getActivity(), onClickListener);

		customFieldGallery.setAdapter(customFieldAdapter);
		customFieldGallery.setOnPageChangeListener(new UpdateIndicatorsOnPageChangedListener(customFieldCount,
				nextFieldIndicator, previousFieldIndicator));
		customFieldGallery.setCurrentItem(currentItem);
	}

	/**
	 * Takes the job from the parent, clears its update indicators and saves that change. It
	 * returns false when there is no job or the save fails, and onCreate then closes the activity.
	 */
	private boolean refreshData() {
		try {
			activeJob = parent.getJob();
			if (activeJob == null) {
				return false;
			}
			else {
				activeJob.clearUpdateIndicators();
				Daos.get(Job.class).update(activeJob);
				return true;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			VWLog.e(TAG, "Failed to load active job", e);

			return false;
		}
	}

	/**
	 * Only success and RESULT_ERROR show a message; any other result code shows nothing.
	 */
	public void onEmailPickerFinished(int result_code) {
		if (result_code == Activity.RESULT_OK) {
			Snackbar.make(jobIdTextView, getString(R.string.email_created_ok), Snackbar.LENGTH_LONG).show();
		}
		else if (result_code == EmailPickerDialogFragment.RESULT_ERROR) {
			Snackbar.make(jobIdTextView, getString(R.string.email_error_db), Snackbar.LENGTH_LONG).show();
		}
	}

	private void printJobStatusClicked() {
		if (getActivity() != null) {
			// Uses the job id from the fragment arguments, not activeJob.
			startActivity(PrintPreviewActivity.newIntent(getActivity(), Arguments.getJobId(getArguments())));
		}
	}

	/* DateTimeDurationSelectedListener delegate methods */
	@Override
	public void onDateTimeDurationSelected(Date cell_point_date, long duration) {
		Long job_id = Arguments.getJobId(getArguments());
		boolean jobExists = (job_id.longValue() != -1 && DB.jobExists(getActivity(), job_id));

		try {
			List<Worker> workers = Daos.get(Worker.class).queryForEq("id", prefsHelper.getUserId());

			if (workers != null && !workers.isEmpty() && !TagUtil.workerHasTagsAtTime(workers.get(0), activeJob.tags, cell_point_date)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.job_reschedule_failed)
						.setMessage(R.string.job_reschedule_fail_tags_missing)
						.setNeutralButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Snackbar.make(scrollView, R.string.job_reschedule_failed, Snackbar.LENGTH_LONG).show();
			return;
		}

		// The new time and duration go into the job row, and a JobUpdate row records the same
		// change, with the new time also as planned_start_at. A database error shows the failure
		// message and skips the redraw.
		if (jobExists) {
			activeJob.cell_point_date = cell_point_date;
			// The duration is cast to int to fit the job's planned_duration field.
			activeJob.planned_duration = (int) duration;

			JobUpdate jobUpdate = new JobUpdate(activeJob);
			jobUpdate.cell_point_date = cell_point_date;
			jobUpdate.planned_start_at = cell_point_date;
			jobUpdate.planned_duration = duration;

			try {
				Daos.get(Job.class).update(activeJob);
				Daos.get(JobUpdate.class).create(jobUpdate);
			}
			catch (SQLException e) {
				e.printStackTrace();
				Snackbar.make(scrollView, R.string.job_reschedule_failed, Snackbar.LENGTH_LONG).show();
				return;
			}

			updateViews();
		}
	}

	/* Job options popup functionality */
	public void jobOptionSelected(int itemId) {
		// Declining from the menu uses the same choice between the reason picker and the plain
		// confirmation as the decline button.
		final boolean canHasDeclineReasons = permissions.contains("reasons_for_decline");
		switch (itemId) {
		case MENU_ITEM_DECLINE:
			VWLog.logToAnswers(new VWCustomEvent("Job Declined").putSource("Job Details Menu"), getActivity());
			if (canHasDeclineReasons) {
				declineClicked();
			}
			else {
				doDeclineJob();
			}
			break;
		case MENU_ITEM_REASSIGN:
			reassignClicked();
			break;
		case MENU_ITEM_EDIT_TIME:
			editTimeClicked();
			break;
		case MENU_ITEM_UNPAUSE_JOB:
			VWLog.logToAnswers(new VWCustomEvent("Job Unpaused").putSource("Job Details Menu"), getActivity());
			pauseClicked(false);
			break;
		case MENU_ITEM_PAUSE_JOB:
			VWLog.logToAnswers(new VWCustomEvent("Job Paused").putSource("Job Details Menu"), getActivity());
			pauseClicked(true);
			break;
		default:
			break;
		}
	}

	private void pauseClicked(boolean is_paused) {
		// The pause event, with location data, is saved first. The job is then reloaded from the
		// database before the pause fields are set, so changes saved elsewhere are not overwritten
		// by the in-memory copy.
		JobEvent pause_event = new JobEvent(is_paused, activeJob);
		pause_event.setLocationData(getContext());
		try {
			Daos.get(JobEvent.class).createOrUpdate(pause_event);
			Daos.get(Job.class).refresh(activeJob);
			activeJob.is_paused = is_paused;
			activeJob.paused_at = is_paused ? new Date() : null;
			Daos.get(Job.class).update(activeJob);
		}
		catch (SQLException e) {
			e.printStackTrace();
			Snackbar.make(jobIdTextView, R.string.error_pausing, Snackbar.LENGTH_LONG).show();
		}

		// The banner animation and the bus event run even when saving failed, after the error
		// message.
		ValueAnimator valueAnimator;
		if (is_paused) {
			pausedContainer.setVisibility(View.VISIBLE);

			// Pausing grows the banner from 0 to the banner height dimension; unpausing shrinks it
			// from its current height to 0. When the animation ends,
			// UpdateWhenFinishedAnimatorListener reloads and redraws.
			valueAnimator = ValueAnimator.ofObject(new HeightEvaluator(pausedContainer), 0,
					(int) getResources().getDimension(R.dimen.job_details_banner_height));
		}
		else {
			valueAnimator = ValueAnimator.ofObject(new HeightEvaluator(pausedContainer), pausedContainer.getHeight(), 0);
		}

		valueAnimator.addListener(new UpdateWhenFinishedAnimatorListener());
		valueAnimator.start();

		// Lets other listeners, including this fragment's onJobUpdated, redraw with the new pause
		// state.
		App.bus().post(new JobUpdatedEvent(activeJob));
	}

	private void declineClicked() {
		// Same refusals as doDeclineJob, but a pending sync schedules a fetch of this one job, and
		// the success path opens the reason picker instead of a confirmation.
		if (activeJob.getCompletedStepCount() > 0) {
			String message = getResources().getString(R.string.job_decline_error_steps_completed);
			AlertDialog acceptDeclineErrorDialog = getAcceptDeclineErrorDialog(message);
			acceptDeclineErrorDialog.show();
		}
		else if (jobHasPendingStepCompletions(activeJob)) {
			String message = getResources().getString(R.string.job_decline_error_not_in_sync);
			AlertDialog acceptDeclineErrorDialog = getAcceptDeclineErrorDialog(message);
			acceptDeclineErrorDialog.show();
			SyncScheduler.scheduleSingleJobFetch(getContext(), activeJob._id);
		}
		else {
			SelectReasonFragment reasonFragment = SelectReasonFragment.getInstance();
			reasonFragment.setListener(this);
			reasonFragment.show(getActivity().getSupportFragmentManager(), TAG_REASON_FOR_DECLINE_FRAGMENT);
		}
	}

	@Override
	public void onReasonSelected(long selected_reason, long other_reason_id) {
		// The reason task is added under the same tag as the picker; onResume checks the type
		// before reattaching to whatever it finds there.
		ReasonForDeclineTaskFragment task = ReasonForDeclineTaskFragment.newInstance(activeJob._id,
				selected_reason, getActivity());

		getActivity().getSupportFragmentManager().beginTransaction()
				.add(task, TAG_REASON_FOR_DECLINE_FRAGMENT).commit();
	}

	private void reassignClicked() {
		// Reassigning is refused for completed jobs and for jobs with pending step completions,
		// each with its own message.
		if (activeJob.isCompleted()) {
			AlertDialog.Builder pending_sync_builder = new AlertDialog.Builder(getActivity());
			pending_sync_builder.setTitle(R.string.job_details_unable_to_reassign)
					.setMessage(R.string.job_details_reassign_job_completed)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = pending_sync_builder.create();
			dialog.show();
			return;
		} else if (jobHasPendingStepCompletions(activeJob)) {
			AlertDialog.Builder pending_sync_builder = new AlertDialog.Builder(getActivity());
			pending_sync_builder.setTitle(R.string.job_details_unable_to_reassign)
					.setMessage(R.string.job_details_reassign_sync_pending)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = pending_sync_builder.create();
			dialog.show();
			return;
		}

		// The worker picker receives the job's groups, tags and planned start, and reports the
		// choice to onWorkerSelected.
		SelectWorkerFragment fragment = SelectWorkerFragment.getInstance(activeJob.group_ids, activeJob.tags, activeJob.planned_start_at);
		fragment.setListener(this);
		fragment.show(getActivity().getSupportFragmentManager(), TAG_SELECT_WORKER_FRAGMENT);
	}

	@Override
	public void onWorkerSelected(long worker_id) {
		// A headless ReassignTaskFragment carries out the reassignment for the chosen worker.
		ReassignTaskFragment task = ReassignTaskFragment.newInstance(activeJob._id, worker_id, getActivity());

		getActivity().getSupportFragmentManager().beginTransaction()
				.add(task, TAG_REASSIGN_FRAGMENT)
				.commit();
	}

	/**
	 * The job id stored in the arguments is what signature, print and reschedule read back through
	 * Arguments.getJobId.
	 */
	public static JobDetailsFragment newInstance(long jobId) {
		JobDetailsFragment fragment = new JobDetailsFragment();

		Bundle args = new Bundle();
		Arguments.putJobIds(args, jobId);
		fragment.setArguments(args);

		return fragment;
	}

	/* AcceptDeclineTaskFragment delegate methods */
	@Override
	public void onAcceptDeclineResult(boolean confirmed, Exception e, Long job_id) {
		// A successful accept collapses the accept/decline bar, then reloads and redraws. A
		// successful decline closes the activity. A failure shows an accept or decline message
		// depending on which was attempted.
		if (e == null) {
			if (confirmed) {
				ValueAnimator animator = ValueAnimator.ofObject(new HeightEvaluator(acceptDeclineContainer),
						acceptDeclineContainer.getHeight(), 0);

				animator.addListener(new UpdateWhenFinishedAnimatorListener());
				animator.start();
			}
			else {
				getActivity().finish();
			}
		}
		else {
			if (confirmed) {
				Snackbar.make(labelOneView, R.string.job_accept_failed, Snackbar.LENGTH_LONG).show();
			}
			else {
				Snackbar.make(labelOneView, R.string.job_decline_failed, Snackbar.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDataReloaded() {
		refreshData();
	}

	@Override
	public void onTabSelected() {
		setupCustomFieldFlipper();
		updateFieldStatus();
	}

	@Override
	public void onTabDeselected() {

	}

	/* Listener for completing a step */
	private final class CompleteStepButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			VWLog.logToAnswers(new VWCustomEvent("Step Completed").putSource("Job Details Screen"), App.get().getApplicationContext());
			view.setEnabled(false);
			view.setClickable(false);
			if (StepCompleter.completeNextStep(activeJob, getActivity())) {
				refreshData();
				updateViews();

				((StepsPagerAdapter) stepGallery.getAdapter()).setItems(activeJob.steps);

				stepGallery.getAdapter().notifyDataSetChanged();
			}
			else {
				VWLog.i(TAG, String.format("StepCompleter.completeNextStep returned false (JobDetailsFragment) for job %d (%s)", activeJob._id, activeJob.display_id));
				view.setEnabled(true);
				view.setClickable(true);
			}
		}
	}

	/* Adjusts visibility of page navigation arrows */
	private static class UpdateIndicatorsOnPageChangedListener implements ViewPager.OnPageChangeListener {
		private final int size;
		private final View nextIndicator;
		private final View previousIndicator;

		public UpdateIndicatorsOnPageChangedListener(int size, View nextIndicator, View previousIndicator) {
			this.size = size;
			this.nextIndicator = nextIndicator;
			this.previousIndicator = previousIndicator;
		}

		@Override
		public void onPageSelected(int position) {
			boolean isNextVisible = position < size - 1 && size > 1;
			boolean isPreviousVisible = position > 0;

			nextIndicator.setVisibility(isNextVisible ? View.VISIBLE : View.INVISIBLE);
			previousIndicator.setVisibility(isPreviousVisible ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Reloads the job and redraws once a banner animation ends, if the fragment still has an
	 * activity; cancel, repeat and start do nothing.
	 */
	private class UpdateWhenFinishedAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationEnd(Animator animator) {
			if (getActivity() != null) {
				refreshData();
				updateViews();
			}
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			// Do nothing
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
			// Do nothing
		}

		@Override
		public void onAnimationStart(Animator animator) {
			// Do nothing
		}
	}

	/**
	 * Seeds the editor with the job's current time in milliseconds and its duration. The literal
	 * tag equals TAG_DATE_TIME_DURATION_EDITOR, which onResume looks up to reattach the listener;
	 * cell_point_date must not be null.
	 */
	public void editTimeClicked() {
		Bundle args = new Bundle();
		args.putLong("arg_date", activeJob.cell_point_date.getTime());
		args.putLong("arg_duration", activeJob.planned_duration);
		args.putString("arg_title", getResources().getString(R.string.title_activity_date_time_duration_editor));

		DateTimeDurationEditorDialogFragment date_time_fragment = new DateTimeDurationEditorDialogFragment();
		date_time_fragment.setArguments(args);
		date_time_fragment.setListener(this);
		date_time_fragment.show(getActivity().getSupportFragmentManager(), "date_time_duration_editor");
	}
}
