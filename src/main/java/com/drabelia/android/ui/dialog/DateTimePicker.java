/*
 * Shows a dialog fragment with two spinners: preset dates plus a custom entry, and preset times
 * plus a custom entry. When Done is pressed it reports the combined choice to an
 * OnDatePickedListener. Spinner selections and the callbacks of the custom date dialog and the
 * TimePickerDialog all write the shared selected fields, where -1 means not chosen yet. Icepick
 * keeps those fields across recreation; they are restored in onCreate before initItems builds the
 * lists that onCreateView hands to the adapters. onResume attaches the listeners, and onPause
 * tears down an open date dialog.
 */
package com.drabelia.android.ui.dialog;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.util.VWLog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker extends VworkDialogFragment {


	/**
	 * Receives the result of the date dialog; month is used unchanged as a zero-based
	 * Calendar.MONTH value.
	 */
	public interface OnDatePickedFromDialogListener {

		void onDatePicked(int year, int month, int day);

		void onDismissedWithoutSelection();

	}

	public interface OnTimePickedFromDialogListener {

		void onTimePicked(int hour, int minute);

		void onDismissed();

	}

	/**
	 * Callback for the date and time the user has picked. It returns the selected date and time in a
	 * java.util.Date object.
	 * <p>The date could be today, tomorrow, the following monday, or any date the user has picked using
	 * the spinner item "Custom".
	 */
	public static interface OnDatePickedListener {

		/**
		 * This will be called when a date is picked.
		 *
		 * @param picked The date and time that the user has picked
		 */
		void onDatePicked(Date picked);


		/**
		 * This will be called when the user didn't pick any date.
		 */
		void onDismissed();
	}


	/**
	 * Fragment tag under which showDatePicker shows the date dialog and onResume looks it up
	 * again.
	 */
	public final static String TAG_DATE_PICKER = "tag_date_picker";
	private final static String TAG = "DateTimePicker";
	/**
	 * Argument key for the start time, stored by getInstance as epoch milliseconds.
	 */
	private static final String ARG_START_TIME = "start_time";

	@BindView(R.id.date_time_picker_spinner_date)
	Spinner dateSpinner;

	@BindView(R.id.date_time_picker_spinner_time)
	Spinner timeSpinner;

	@BindView(R.id.date_time_picker_done_button)
	Button doneButton;

	private OnDatePickedListener listener;


	/**
	 * Each stays -1 until chosen; month follows Calendar.MONTH, so January is 0.
	 */
	@State int selectedHour = -1;
	@State int selectedMinute = -1;
	@State int selectedDay = -1;
	@State int selectedMonth = -1;
	@State int selectedYear = -1;

	private VDatePickerDialog datePickerDialog;

	/**
	 * Rows as label and value: for times the hour of day, for dates a day offset from today; the
	 * last row holds the custom sentinel -2.
	 */
	private List<Pair<String, Integer>> timeItems;
	private List<Pair<String, Integer>> dateItems;

	/**
	 * Number of upcoming date-spinner selection callbacks that OnDateItemSelectedListener skips;
	 * getInstance lowers it to 1.
	 */
	public int dateClicksToIgnore = 2;


	/**
	 * Needs getResources, so it runs from onCreate. The custom entry is appended last in each
	 * list, and the listeners treat the last position as custom.
	 */
	public void initItems() {
		timeItems = new ArrayList<>(4);
		timeItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_time_morning), 8));
		timeItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_time_afternoon), 13));
		timeItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_time_evening), 18));
		timeItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_custom), DateTimePickerTimeAdapter.CUSTOM_TIME_ITEM));

		dateItems = new ArrayList<>(4);
		dateItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_date_today), 0));
		dateItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_date_tomorrow), 1));
		/*
		If the current day is not monday, we will show next monday.
			If the current day is sunday, the next monday is 1 day away
			If the current day is saturday, the next monday is 2 days away
			If the current day is friday, the next monday is 3 days away
		 */
		Calendar instance = Calendar.getInstance();
		if(instance.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (9 - day) % 7 is the number of days
			// until Monday: Sunday gives 8%7=1, Saturday 2, Tuesday 6.
			int days = (9 - calendar.get(Calendar.DAY_OF_WEEK)) % 7;
			calendar.add(Calendar.DAY_OF_MONTH, days);
			dateItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_date_monday), days));
		}
		dateItems.add(new Pair<>(getResources().getString(R.string.date_time_editor_custom), DateTimePickerDateAdapter.CUSTOM_DATE_ITEM));

	}

	/**
	 * This will create a new DateTimePicker
	 *
	 * @param startTime The start time stored in the arguments; the current time if null
	 * @return A new DateTimePicker
	 */
	public static DateTimePicker getInstance(Date startTime) {
		DateTimePicker picker = new DateTimePicker();

		Bundle args = new Bundle();
		args.putLong(ARG_START_TIME, startTime != null ? startTime.getTime() : System.currentTimeMillis());

		// Pickers built here skip one date selection callback instead of the default two.
		picker.dateClicksToIgnore = 1;

		picker.setArguments(args);
		return picker;
	}


	@Override
	public void onResume() {
		super.onResume();

		// A value of 1 from getInstance is kept; any other value, including 0 once earlier
		// callbacks were consumed, goes back to 2.
		if(dateClicksToIgnore != 1) {
			dateClicksToIgnore = 2;
		}

		// The fragment manager can still hold the date dialog after recreation; it gets a new
		// listener so its result reaches this instance.
		datePickerDialog = (VDatePickerDialog) getFragmentManager().findFragmentByTag(TAG_DATE_PICKER);
		if (datePickerDialog != null) {
			datePickerDialog.setOnDateSetListener(new CustomDatePickedListener());
		}

		// If the custom date row is selected but no date is stored, fall back to the first row
		// (today).
		if ((selectedDay == -1 || selectedMonth == -1 || selectedYear == -1)
				&& dateSpinner.getSelectedItemPosition() == dateSpinner.getAdapter().getCount() - 1) {
			dateSpinner.setSelection(0, true);
		}

		if ((selectedMinute == -1 || selectedHour == -1)
				&& timeSpinner.getSelectedItemPosition() == timeSpinner.getAdapter().getCount() - 1) {
			timeSpinner.setSelection(0, true);
		}

		dateSpinner.setOnItemSelectedListener(new OnDateItemSelectedListener());
		timeSpinner.setOnItemSelectedListener(new OnTimeItemSelectedListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remove any alerts when the Pickers are removed
		if (datePickerDialog != null) {
			VWLog.i(TAG, "onPause: Removing dialog");
			getFragmentManager().beginTransaction().remove(datePickerDialog).commit();
			datePickerDialog.dismiss();
			dateSpinner.setSelection(0, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
		View view = aInflater.inflate(R.layout.date_time_picker, aContainer, false);

		if (savedInstanceState != null) {
			Icepick.restoreInstanceState(this, savedInstanceState);
		}
		// Binding must come before the adapter calls below, which use the bound spinners; the item
		// lists already exist because onCreate ran initItems.
		ButterKnife.bind(this, view);


		timeSpinner.setAdapter(new DateTimePickerTimeAdapter(getActivity(), timeItems));
		dateSpinner.setAdapter(new DateTimePickerDateAdapter(getActivity(), dateItems));

		doneButton.setOnClickListener(new DoneButtonClickListener());

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Icepick.restoreInstanceState(this, savedInstanceState);
		}
		initItems();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}


	public void setOnDatePickedListener(OnDatePickedListener aListener) {
		listener = aListener;
	}

	/**
	 * Opens the date dialog on the stored date, or on today when any part is unset, with the
	 * current time as the lower bound of the range; the result arrives in
	 * CustomDatePickedListener.
	 */
	public void showDatePicker() {
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.HOUR_OF_DAY, 0);
		instance.set(Calendar.MINUTE, 0);

		int currentYear = selectedYear;
		int currentMonth = selectedMonth;
		int currentDay = selectedDay;
		if (currentYear == -1 || currentMonth == -1 || currentDay == -1) {
			currentYear = instance.get(Calendar.YEAR);
			currentMonth = instance.get(Calendar.MONTH);
			currentDay = instance.get(Calendar.DAY_OF_MONTH);
		}

		datePickerDialog = VDatePickerDialog.getInstance(currentYear, currentMonth, currentDay);
		datePickerDialog.setOnDateSetListener(new CustomDatePickedListener());
		datePickerDialog.setDateRange(System.currentTimeMillis(), -1L);
		datePickerDialog.show(getFragmentManager(), TAG_DATE_PICKER);
	}

	/**
	 * dayInMonth is a day offset from today: offset 1 with hour 8 means tomorrow at 08:00:00.
	 * Returns false for -1 inputs or a time already past, e.g. offset 0 with hour 8 at 10:00.
	 */
	public boolean dateIsValid(int dayInMonth, int hour) {
		if (dayInMonth == -1 || hour == -1) {
			return false;
		}
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.DAY_OF_MONTH, dayInMonth);
		instance.set(Calendar.HOUR_OF_DAY, hour);
		instance.set(Calendar.MINUTE, 0);
		instance.set(Calendar.SECOND, 0);
		Date date = instance.getTime();
		return !date.before(new Date());
	}

	/**
	 * Takes an absolute date with a zero-based month; any -1 part makes it invalid, otherwise it
	 * is valid unless that moment has passed.
	 */
	public boolean dateIsValid(int year, int month, int dayInMonth, int hour, int minute) {
		if (year == -1 || month == -1 || dayInMonth == -1 || hour == -1 || minute == -1) {
			return false;
		}
		Calendar instance = Calendar.getInstance();
		instance.set(year, month, dayInMonth, hour, minute);
		Date date = instance.getTime();
		return !date.before(new Date());
	}


	private class OnDateItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			VWLog.i(TAG, String.format(
					"onItemSelected: dateClicksToIgnore=%d, position=%d",
					dateClicksToIgnore, position
			));
			Thread.dumpStack();

			// The first dateClicksToIgnore callbacks are consumed without touching the stored
			// date.
			if(dateClicksToIgnore > 0) {
				--dateClicksToIgnore;
				return;
			}

			int adapterCount = parent.getAdapter().getCount();
			// The last row is the custom entry; its date is stored only when the dialog reports
			// one.
			if (position == adapterCount - 1) {
				showDatePicker();
				return;
			}

			Pair<String, Integer> item = dateItems.get(position);
			Calendar instance = Calendar.getInstance();
			// The preset value is a day offset: 1 on the 31st rolls over to the 1st of the next
			// month, so day, month and year are all read back.
			instance.add(Calendar.DAY_OF_MONTH, item.second);


			selectedDay = instance.get(Calendar.DAY_OF_MONTH);
			selectedMonth = instance.get(Calendar.MONTH);
			selectedYear = instance.get(Calendar.YEAR);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private class OnTimeItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			int adapterCount = parent.getAdapter().getCount();
			// The last row is custom: the 24-hour dialog opens on the stored time, or on the
			// current time when either part is unset, and its result arrives in
			// CustomTimePickedListener.
			if (position == adapterCount - 1) {
				// Pick a custom time
				int selected_hour;
				int selected_minute;
				if (selectedHour == -1 || selectedMinute == -1) {
					Calendar instance = Calendar.getInstance();
					selected_hour = instance.get(Calendar.HOUR_OF_DAY);
					selected_minute = instance.get(Calendar.MINUTE);
				} else {
					selected_hour = selectedHour;
					selected_minute = selectedMinute;
				}

				new TimePickerDialog(getActivity(), new CustomTimePickedListener(), selected_hour, selected_minute, true).show();
				return;
			}

			// Preset items hold the hour of the day
			Pair<String, Integer> item = timeItems.get(position);
			// For example, the afternoon row stores 13:00.
			selectedHour = item.second;
			selectedMinute = 0;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class DoneButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				Calendar instance = Calendar.getInstance();
				int year = selectedYear;
				int month = selectedMonth;
				int day = selectedDay;
				// A preset entry that was never stored is taken from the spinner's current position.
				if (year == -1 || month == -1 || day == -1) {
					int position = dateSpinner.getSelectedItemPosition();
					// The upper bound excludes the last row, whose -2 sentinel is not a day
					// offset.
					if (position >= 0 && position < dateItems.size() - 1) {
						Calendar date = Calendar.getInstance();
						date.add(Calendar.DAY_OF_MONTH, dateItems.get(position).second);
						year = date.get(Calendar.YEAR);
						month = date.get(Calendar.MONTH);
						day = date.get(Calendar.DAY_OF_MONTH);
					}
				}
				// Seconds are zeroed; hour and minute are used as stored.
				instance.set(year, month, day, selectedHour, selectedMinute, 0);
				listener.onDatePicked(instance.getTime());
			}
		}
	}

	private class CustomDatePickedListener implements OnDatePickedFromDialogListener {
		@Override
		public void onDatePicked(int year, int month, int dayOfMonth) {
			selectedDay = dayOfMonth;
			selectedMonth = month;
			selectedYear = year;

			Calendar instance = Calendar.getInstance();
			// clear() also zeros the milliseconds, so the date given to the adapter is exactly
			// midnight.
			instance.clear();
			instance.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);

			DateTimePickerDateAdapter adapter = (DateTimePickerDateAdapter) dateSpinner.getAdapter();
			adapter.setCustomDate(instance.getTime());
		}

		@Override
		public void onDismissedWithoutSelection() {
			// Cancelling puts the spinner back on the first row, so the custom row is not left
			// selected without a date.
			dateSpinner.setSelection(0, true);
		}
	}

	/**
	 * Stores the time from the TimePickerDialog and shows it in the custom row.
	 */
	private class CustomTimePickedListener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			selectedHour = hourOfDay;
			selectedMinute = minute;

			DateTimePickerTimeAdapter adapter = (DateTimePickerTimeAdapter) timeSpinner.getAdapter();
			adapter.setCustomTime(hourOfDay, minute);
		}
	}
}
