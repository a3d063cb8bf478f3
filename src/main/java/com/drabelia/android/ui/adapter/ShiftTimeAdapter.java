/*
 * Backs a spinner of five fixed shift-off durations, with the custom option placed last. The
 * closed spinner uses getView and the open list uses getDropDownView, and both inflate the same
 * item layout. Once setCustomTime has stored a date, getView shows that date in place of the
 * custom label, while the drop-down always shows the plain labels. The label array is built once
 * from string resources in the constructor, so the count, item ids and positions never change.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.util.TimeFunctions;

import java.text.DateFormat;
import java.util.Date;

public class ShiftTimeAdapter extends ArrayAdapter implements SpinnerAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    final String[] items;
    private static final DateFormat customTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Minimum drop-down row height in pixels: 48dp times the screen density, truncated by the
     * cast, so density 1.5 gives 72 and density 3 gives 144.
     */
    private final int dp48;
    private Date customTime;

    public ShiftTimeAdapter(Context context) {
        super(context, 0);

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The order sets the positions: getView treats the last entry as the custom option through
        // items.length - 1, so a new option must go before it.
        items = new String[]{
                context.getString(R.string.shift_off_duration_indefinite),
                context.getString(R.string.shift_off_duration_half_hour),
                context.getString(R.string.shift_off_duration_hour),
                context.getString(R.string.shift_off_duration_two_hour),
                context.getString(R.string.shift_off_duration_custom)
        };
        final float density = context.getResources().getDisplayMetrics().density;
        dp48 = (int) (48 * density);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    /**
     * Always non-empty, because the labels are fixed.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions can serve as ids, and hasStableIds can return true, because the array never
        // changes after construction.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field that can differ between positions
        // is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.date_time_editor_item_layout, parent, false);
        }

        final TextView textView = convertView
                .findViewById(R.id.date_time_editor_item_text1);

        // The closed spinner row is transparent, unlike the grey drop-down rows, so it blends with
        // the host layout.
        convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        // Only the custom option, position 4, shows the chosen time, wrapped in date_until; with
        // no custom time it falls back to its plain label.
        if (position == (items.length - 1) && customTime != null) {
            textView.setText(context.getString(R.string.date_until, TimeFunctions.formatDateTimeWithDayIfNeeded(context, customTime)));
        } else {
            textView.setText(items[position]);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.date_time_editor_item_layout, parent, false);
        }

        final TextView textView = convertView
                .findViewById(R.id.date_time_editor_item_text1);

        convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_800));

        // Drop-down rows always show the plain label, even for the custom option after a time is
        // set.
        textView.setText(items[position]);

        convertView.setMinimumHeight(dp48);

        return convertView;
    }


    /**
     * Only stores the date; the closed spinner shows it the next time getView runs, and null
     * restores the plain custom label.
     */
    public void setCustomTime(Date date) {
        customTime = date;
    }
}
