/*
 * Wraps the platform DatePickerDialog in a dialog fragment, shown as spinners. It starts on the
 * day, month and year stored in its arguments, which default to today. onCreateDialog reads those
 * arguments and applies optional minimum and maximum dates. A confirmed date reaches the listener
 * through OnDateSetListenerDelegate, and a cancel reports onDismissedWithoutSelection.
 */
package com.drabelia.android.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class VDatePickerDialog extends VworkDialogFragment {

    private static final String KEY_DAY = "day";
    private static final String KEY_MONTH = "month";
    private static final String KEY_YEAR = "year";

    /**
     * These limits are static, so a range set on one instance applies to every instance whose
     * dialog is built later in the process. A value of -1 means no limit.
     */
    private static long minDate = -1L;
    private static long maxDate = -1L;

    private DatePickerDialog datePickerDialog;
    private DateTimePicker.OnDatePickedFromDialogListener listener;

    public static VDatePickerDialog getInstance() {
        VDatePickerDialog datePicker = new VDatePickerDialog();
        Bundle bundle = new Bundle();
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, with January as 0, which matches what DatePickerDialog
        // expects. Callers of the three-argument getInstance must pass months the same way.
        int month = now.get(Calendar.MONTH);
        int year = now.get(Calendar.YEAR);

        bundle.putInt(KEY_DAY, day);
        bundle.putInt(KEY_MONTH, month);
        bundle.putInt(KEY_YEAR, year);

        datePicker.setArguments(bundle);

        return datePicker;
    }

    public static VDatePickerDialog getInstance(int day, int month, int year) {
        VDatePickerDialog d = new VDatePickerDialog();
        Bundle b = new Bundle();
        b.putInt(KEY_DAY, day);
        b.putInt(KEY_MONTH, month);
        b.putInt(KEY_YEAR, year);
        d.setArguments(b);
        return d;
    }

    /**
     * Set a hard-limit on the date range which is displayed by this date picker
     * @param min The earliest date for the date picker
     * @param max The latest date for the date picker
     */
    public void setDateRange(long min, long max) {
        // The range takes effect only when onCreateDialog next builds a dialog.
        minDate = min;
        maxDate = max;
    }

    public void setOnDateSetListener(DateTimePicker.OnDatePickedFromDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        datePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListenerDelegate(),
                getArguments().getInt(KEY_YEAR),
                getArguments().getInt(KEY_MONTH),
                getArguments().getInt(KEY_DAY)
        );

        // Turning off the calendar view leaves only the spinners.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.getDatePicker().setSpinnersShown(true);

        if (minDate != -1L) {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }

        if (maxDate != -1L) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }

        return datePickerDialog;
    }

    private class OnDateSetListenerDelegate implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (listener != null) {
                listener.onDatePicked(year, month, dayOfMonth);
            }

            // The dialog closes only after the listener has received the date.
            getDialog().dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDismissedWithoutSelection();
        }
    }
}
