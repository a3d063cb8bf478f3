/*
 * Provides a date-and-time input: a horizontal row with a date button, a time button and an
 * optional clear button, all backed by one Calendar that is null when no date is set. Tapping date
 * or time opens the platform picker dialog, seeded from the current value or from now. A pick
 * writes the chosen fields into the Calendar, notifies the OnDateChangedListener and relabels the
 * buttons. setDate and setText set the value in code without notifying anyone, and getText
 * serialises it as ISO 8601. updateButtons refreshes the labels and the clear button's visibility,
 * and every path that changes the Calendar ends by calling it.
 */
package com.drabelia.android.ui.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.drabelia.android.App;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.R;
import com.drabelia.android.ui.ViewUtil;
import com.drabelia.android.util.TimeFunctions;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateTimeEditor extends LinearLayout {

    /**
     * When true, the date and time buttons ignore taps and the clear button is kept hidden.
     */
    private boolean isReadOnly = false;
    /**
     * The clear button shows only when this is true, a date is set and the editor is not
     * read-only; it is false by default.
     */
    private boolean showClearButton = false;

    public interface OnDateChangedListener {
        public void onDateChanged(Date newDate);
    }

    public interface OnClearButtonClickedListener {
        void onClearClicked(DateTimeEditor sender);
    }

    private OnDateChangedListener listener;
    private OnClearButtonClickedListener clearClickedListener;

    private Button dateButton;
    private Button timeButton;
    private ImageButton clearButton;
    /**
     * Current value; null means no date and is shown as dash placeholders. The pickers change its
     * fields in place, while setDate replaces it with a fresh Calendar.
     */
    private Calendar theDate;



    /**
     * Buttons are added in this order, so the row reads date, time, clear from left to right.
     * updateButtons runs last so the row starts with dash placeholders and a hidden clear button.
     */
    public DateTimeEditor(Context context) {
        super(context);
        initDateButton(context);
        initTimeButton(context);
        initClearButton(context);
        setOrientation(HORIZONTAL);
        updateButtons();
    }

    /**
     * Same set-up as the one-argument constructor; this is the form used when the view is inflated
     * from XML with attributes.
     */
    public DateTimeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDateButton(context);
        initTimeButton(context);
        initClearButton(context);
        setOrientation(HORIZONTAL);
        updateButtons();
    }

    public OnClearButtonClickedListener getClearClickedListener() {
        return clearClickedListener;
    }

    public void setClearClickedListener(OnClearButtonClickedListener clearClickedListener) {
        this.clearClickedListener = clearClickedListener;
    }

    /**
     * A tap clears the value, then tells the clear listener and passes this editor, so one
     * listener can serve several editors. The OnDateChangedListener is not called on this path.
     */
    private void initClearButton(Context context) {
        clearButton = new AppCompatImageButton(context);
        clearButton.setImageResource(R.drawable.ic_clear_black_24dp);
        ViewUtil.setBackgroundAttr(clearButton, context, R.attr.selectableItemBackgroundBorderless);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateWithUiDelay(null);
                if(clearClickedListener != null) clearClickedListener.onClearClicked(DateTimeEditor.this);
            }
        });

        addView(clearButton);
        // Hides the new button at once, because showClearButton is still false during
        // construction.
        setClearButtonVisibility();
    }

    /**
     * Stores the value immediately but refreshes the labels and the clear button 250 ms later. It
     * uses a Handler bound to the calling thread's Looper, which exists on the UI thread where the
     * click handler runs. getText already returns the new value during that delay.
     */
    private void setDateWithUiDelay(Date date){
        if(date == null) {
            theDate = null;
        }else {
            theDate = Calendar.getInstance();
            theDate.setTimeInMillis(date.getTime());
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateButtons();
            }
        }, 250);
    }

    /**
     * Uses clickability rather than enabled state, so the buttons keep their normal look.
     * Clear-button visibility is recomputed only in updateButtons and setShowClearButton, so
     * read-only affects it from the next such call.
     */
    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
        if(isReadOnly){
            dateButton.setClickable(false);
            timeButton.setClickable(false);
        }else{
            dateButton.setClickable(true);
            timeButton.setClickable(true);
        }
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
        setClearButtonVisibility();
    }

    /**
     * Visible only when all three hold: showClearButton is true, a date is set, and the editor is
     * not read-only; every other combination gives GONE, which also frees its space in the row.
     * The null check lets this return quietly before the button exists.
     */
    private void setClearButtonVisibility(){
        if(clearButton == null){
            return;
        }
        if(showClearButton){
            if(theDate == null){
                clearButton.setVisibility(GONE);
            }else{
                if(isReadOnly){
                    clearButton.setVisibility(GONE);
                }else{
                    clearButton.setVisibility(VISIBLE);
                }
            }
        }else{
            clearButton.setVisibility(GONE);
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    private void initTimeButton(Context context) {
        timeButton = new AppCompatButton(context);
        // Puts the icon left of the label; the null casts select the Drawable overload for the
        // other three sides instead of the resource-id one.
        timeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_access_time_black_24dp),  (Drawable)null, (Drawable)null, (Drawable)null);
        timeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                timeButtonClicked();
            }
        });
        timeButton.setTextColor(getResources().getColor(R.color.black));
        this.addView(timeButton);
    }

    private void initDateButton(Context context) {
        dateButton = new AppCompatButton(context);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_event_black_24dp),  (Drawable)null, (Drawable)null, (Drawable)null);
        dateButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dateButtonClicked();
            }
        });
        dateButton.setTextColor(getResources().getColor(R.color.black));
        this.addView(dateButton);
    }

    /**
     * Date and time text follow the device locale and its 12/24-hour setting through
     * android.text.format.DateFormat. The null checks on the buttons let this run even before they
     * are created.
     */
    private void updateButtons() {
        if (theDate == null) {
            if (this.dateButton != null) {
                this.dateButton.setText("--/--/--");
            }
            if (this.timeButton != null) {
                this.timeButton.setText("--:--");
            }
        } else {
            if (this.dateButton != null) {
                this.dateButton.setText(DateFormat.getMediumDateFormat(this.getContext()).format(this.theDate.getTime()));
            }
            if (this.timeButton != null) {
                this.timeButton.setText(DateFormat.getTimeFormat(this.getContext()).format(this.theDate.getTime()));
            }
        }

        setClearButtonVisibility();
    }

    private void dateButtonClicked() {
        // The view's context must be an Activity, or this cast throws. The soft keyboard for the
        // focused view is hidden before the dialog opens.
        Activity activity = (Activity)getContext();
        App.hideSoftKeyboard(activity, activity.getCurrentFocus());
        // The dialog is seeded from a clone, so cancelling it leaves theDate untouched; with no
        // date set, it opens on the current date.
        Calendar cal = theDate == null ? Calendar.getInstance() : (Calendar)theDate.clone();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
                // With no previous date, the hour and minute come from the current time, since
                // only year, month and day are set below.
                if(theDate == null) {
                    theDate = Calendar.getInstance();
                }
                // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The picker's month
                // is zero-based like Calendar's, so it is stored unchanged; March arrives as 2.
                theDate.set(1, arg1);
                theDate.set(2, arg2);
                theDate.set(5, arg3);
                // The listener gets the new instant before the labels are refreshed.
                if(listener != null) {
                    listener.onDateChanged(theDate.getTime());
                }
                updateButtons();
            }
        };
        // Uses the same YEAR, MONTH and DAY_OF_MONTH field numbers to seed the dialog from the
        // clone.
        DatePickerDialog dpd = new DatePickerDialog(this.getContext(), dateListener, cal.get(1), cal.get(2), cal.get(5));
        dpd.show();
    }

    private void timeButtonClicked() {
        Activity activity = (Activity)getContext();
        App.hideSoftKeyboard(activity, activity.getCurrentFocus());
        Calendar cal = theDate == null ? Calendar.getInstance() : (Calendar)theDate.clone();
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int arg1, int arg2) {
                if(theDate == null) {
                    theDate = Calendar.getInstance();
                }

                // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE. The hour arrives as 0 to
                // 23 even though the dialog shows a 12-hour clock, so 3 PM is stored as 15.
                // Seconds and milliseconds keep their previous values.
                theDate.set(11, arg1);
                theDate.set(12, arg2);
                if(listener != null) {
                    listener.onDateChanged(theDate.getTime());
                }
                updateButtons();
            }
        };
        // false selects the 12-hour AM/PM clock face, whatever the device's 24-hour setting.
        TimePickerDialog tpd = new TimePickerDialog(this.getContext(), timeListener, cal.get(11), cal.get(12), false);
        tpd.show();
    }

    /**
     * Copies the instant into a new Calendar in the default time zone, so later picker edits never
     * touch the caller's Date; null clears the value. Labels update at once, and no listener is
     * notified.
     */
    public void setDate(Date date) {

        if(date == null) {
            theDate = null;
        }else {
            theDate = Calendar.getInstance();
            theDate.setTimeInMillis(date.getTime());
        }
        updateButtons();
    }

    /**
     * Null clears the value. A string the parser rejects also clears it, because decodeString
     * turns the failure into null instead of throwing.
     */
    public void setText(CharSequence s) {
        if(s == null) {
            this.setDate(null);
        } else {
            this.setDate(this.decodeString(s.toString()));
        }

    }

    /**
     * Returns an empty string when no date is set, otherwise the ISO 8601 form produced by
     * ISO8601Serializer.
     */
    public String getText() {
        if(theDate == null) {
            return "";
        } else {
            return ISO8601Serializer.iso8601Date(theDate.getTime());
        }
    }

    /**
     * Only ParseException becomes null here; any other exception from the parser propagates to the
     * caller.
     */
    private Date decodeString(String s) {
        try {
            return TimeFunctions.parseDate(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Passes the enabled state to the date and time buttons, which receive the taps; the clear
     * button keeps its own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (timeButton != null) {
            timeButton.setEnabled(enabled);
        }

        if ( dateButton != null) {
            dateButton.setEnabled(enabled);
        }
    }
}
