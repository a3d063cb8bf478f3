/*
 * Lets the user edit a date-time and, optionally, a duration in seconds inside a dialog, then
 * reports both to a listener when Done is pressed. A factory packs the initial values into
 * arguments. onCreateView restores them, preferring saved state so that edits survive recreation,
 * and shows them as list rows. Tapping a row opens a date, time or duration picker. Its callback
 * updates the shared Calendar or the duration, refreshes the adapter and checks the value again
 * against the optional minimum time, which can disable Done.
 */
package com.drabelia.android.ui.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.ui.adapter.DateTimeListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeDurationEditorDialogFragment extends VworkDialogFragment {
    public static final String ARG_DATE = "arg_date";
    public static final String ARG_DURATION = "arg_duration";
    public static final String ARG_TITLE = "arg_title";

    /**
     * Private, unlike the other keys, because it is only read from the arguments and is not
     * written to saved state.
     */
    private static final String ARG_SHOW_DURATION = "arg_show_duration";

    @BindView(R.id.dtp_list)
    ListView list;

    @BindView(R.id.dtp_button_done)
    Button doneButton;

    @BindView(R.id.dtp_status)
    TextView status;

    DateTimeListAdapter mListAdapter;
    /**
     * date is the working Calendar shared by every picker callback and the Done handler; duration
     * is in seconds, as the hour and minute split in handleTap shows.
     */
    Calendar date;
    long duration;
    /**
     * Held only in this field, not in arguments or saved state, so a recreated fragment starts
     * without a minimum.
     */
    private Date minTime;


    public interface DateTimeDurationSelectedListener {
        void onDateTimeDurationSelected(Date date, long duration);
    }

    /**
     * Called from Done with the chosen date and duration; when it is null, Done only closes the
     * dialog.
     */
    public DateTimeDurationSelectedListener listener = null;

    public void setMinTime(Date minTime) {
        this.minTime = minTime;
    }

    public static DateTimeDurationEditorDialogFragment getInstance(Date date, long duration, boolean showDuration, String title) {
        if (date == null) {
            // if no date given, default to current date/time
            date = new Date();
        }
        // Example: getInstance(null, 5400, true, "Start") stores the current time in millis, a
        // duration of 5400 (1 h 30 min), the title and the flag to show the duration row.
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_DATE, date.getTime());
        arguments.putLong(ARG_DURATION, duration);
        arguments.putString(ARG_TITLE, title);
        arguments.putBoolean(ARG_SHOW_DURATION, showDuration);

        DateTimeDurationEditorDialogFragment fragment = new DateTimeDurationEditorDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(DateTimeDurationSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the arguments, so onCreateView can read either source in the same
        // way.
        outState.putLong(ARG_DATE, date.getTimeInMillis());
        outState.putLong(ARG_DURATION, duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        date = Calendar.getInstance();

        // Saved state wins over arguments so that picker edits survive recreation; a missing key
        // reads as 0, the epoch.
        if (savedInstanceState != null) {
            Date d = new Date(savedInstanceState.getLong(ARG_DATE, 0));
            date.setTime(d);
            duration = savedInstanceState.getLong(ARG_DURATION, 0);
        } else if (getArguments() != null) {
            Date d = new Date(getArguments().getLong(ARG_DATE, 0));
            date.setTime(d);
            duration = getArguments().getLong(ARG_DURATION, 0);
        } else {
            date = Calendar.getInstance();
            duration = 0;
        }

        // Not part of saved state; it is always taken from the arguments and defaults to showing
        // the duration row.
        boolean showDuration = getArguments().getBoolean(ARG_SHOW_DURATION, true);

        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }

        // The adapter receives a Date snapshot, so each picker callback pushes the new value with
        // setDate or setDuration before calling notifyDataSetChanged.
        mListAdapter = new DateTimeListAdapter(getActivity(), date.getTime(), duration, showDuration);

        View view = inflater.inflate(R.layout.activity_date_time_duration_editor, container);
        ButterKnife.bind(this, view);

        list.setAdapter(mListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleTap(i);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra(ARG_DATE, date.getTime().getTime());
                data.putExtra(ARG_DURATION, duration);
                if (listener != null) {
                    listener.onDateTimeDurationSelected(date.getTime(), duration);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * The argument is the tapped list position. Positions other than 0 to 2 are ignored.
     */
    private void handleTap(int position) {
        switch (position) {
            case DateTimeListAdapter.ITEM_DATE:
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Picker months are zero-based like Calendar.MONTH, so the value is stored
                        // unchanged; the hour and minute stay as they were.
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DATE, day);
                        mListAdapter.setDate(date.getTime());
                        mListAdapter.notifyDataSetChanged();

                        validate();
                    }

                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
                if (minTime != null) {
                    // This only blocks days before minTime; an earlier time on the same day is
                    // caught by validate.
                    datePickerDialog.getDatePicker().setMinDate(minTime.getTime());
                }
                datePickerDialog.setTitle(R.string.dte_set_date_picker_title);
                datePickerDialog.show();
                break;
            case DateTimeListAdapter.ITEM_TIME:
                TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hour);
                        date.set(Calendar.MINUTE, minute);
                        mListAdapter.setDate(date.getTime());
                        mListAdapter.notifyDataSetChanged();

                        validate();
                    }
                }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), false);
                timePicker.setTitle(R.string.dte_set_time_picker_title);
                timePicker.show();
                break;
            case DateTimeListAdapter.ITEM_DURATION:
                // Example: 5430 seconds gives hour 1 and min 30; the leftover 30 seconds are not
                // shown and are dropped once a new duration is picked, so 1 h 30 becomes 5400.
                long hour = duration / 3600;
                long min = (duration % 3600) / 60;

                TimePickerDialog durationPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Computed in int and then widened to long; the largest pick, 23 h 59 min,
                        // gives 86340.
                        duration = hour * 3600 + minute * 60;
                        mListAdapter.setDuration(duration);
                        mListAdapter.notifyDataSetChanged();

                        validate();
                    }
                }, (int) hour, (int) min, true);
                durationPicker.setTitle(R.string.dte_set_duration_picker_title);
                durationPicker.show();

                break;
        }
    }

    /**
     * Runs only from picker callbacks, so the initial values go unchecked until something changes.
     * The only rule is the minimum time. Failures are collected as messages and shown one per line
     * in the status view, and Done stays disabled until the value passes again.
     */
    private void validate() {
        boolean valid = true;
        List<String> statusTextList = null;

        if (minTime != null && date.getTimeInMillis() < minTime.getTime()) {
            valid = false;

            statusTextList = new ArrayList<>();
            statusTextList.add(getResources().getString(R.string.dte_error_too_early));
        }

        doneButton.setEnabled(valid);
        if (!valid) {
            status.setText(TextUtils.join("\n",statusTextList));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

    }
}
