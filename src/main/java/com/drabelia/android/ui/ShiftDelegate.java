/*
 * Drives the shift on/off panel of a screen. It reads and writes the on-shift flag and the auto
 * shift-on time through PrefsHelper, stores each change as a ShiftStateUpdate row, schedules or
 * cancels the AutoShiftOnReceiver alarm, and redraws the bound views. showShiftState is the
 * central refresh: performShiftChange changes the state and then calls it, and applyShiftStatus
 * opens or closes the panel from shiftStatusIsExpanded. The owner must forward save/restore and
 * resume/pause calls, because the custom time and the expanded flag travel through the Bundle, and
 * the date-time dialog is found again on resume and torn down on pause.
 */
package com.drabelia.android.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.ui.adapter.ShiftTimeAdapter;
import com.drabelia.android.ui.dialog.DateTimeDurationEditorDialogFragment;
import com.drabelia.android.util.AutoShiftOnReceiver;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import icepick.Icepick;
import icepick.State;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import jonathanfinerty.once.Once;

public class ShiftDelegate {
    /**
     * Fragment tag under which the date-time dialog is shown, and by which onResume looks it up
     * again.
     */
    public static final String TAG_DATE_TIME_PICKER = "date_time_picker";

    // Shift
    @BindView(R.id.job_list_shift_on_button)
    TextView shiftOnButton;
    @BindView(R.id.job_list_shift_off_button)
    TextView shiftOffButton;
    @BindView(R.id.job_list_shift_status_text)
    TextView shiftStatusText;
    @BindView(R.id.job_list_shift_container)
    View shiftContainer;
    @BindView(R.id.job_list_shift_on_container)
    View shiftOnContainer;
    @BindView(R.id.job_list_shift_off_container)
    View shiftOffContainer;
    @BindView(R.id.job_list_shift_off_spinner)
    Spinner shiftOffSpinner;
    @BindView(R.id.job_list_shift_status_icon)
    ImageView shiftStatusIcon;
    @BindView(R.id.job_list_shift_toggle_button)
    View shiftToggleButton;
    @BindView(R.id.job_list_shift_status_container)
    View shiftStatusContainer;

    /**
     * Supplies the FragmentManager used to show, find and remove the date-time dialog.
     */
    private final ShiftContainer owner;
    private final PrefsHelper prefsHelper;

    /**
     * Chosen time for spinner item 4. It starts at construction time, so until the dialog sets a
     * later value, that item counts as not after now and gives no end time.
     */
    @State Date shiftOffCustomTime = new Date();
    /**
     * True while the on/off panel is open. Taps on the status row flip it, and every shift change
     * resets it to false.
     */
    @State boolean shiftStatusIsExpanded = false;

    /**
     * The last date-time dialog shown or found by tag, kept so onPause can remove it. It is null
     * until one has been opened or found.
     */
    private DateTimeDurationEditorDialogFragment dte;

    private final Context context;

    public ShiftDelegate(Context context, ShiftContainer shiftContainer, View rootView) {
        this.owner = shiftContainer;
        this.prefsHelper = App.prefs();

        this.context = context;

        // Fills the @BindView fields and wires the @OnClick handlers from rootView, which must
        // contain every bound id.
        ButterKnife.bind(this, rootView);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    public void onResume() {
        // If a dialog is still registered under the tag, it gets a fresh listener here, so its
        // picked time reaches shiftOffCustomTime.
        this.dte = (DateTimeDurationEditorDialogFragment) owner.getContainerFragmentManager().findFragmentByTag(TAG_DATE_TIME_PICKER);

        if (this.dte != null) {
            this.dte.setListener(new ShiftOffDateTimeDurationSelectedListener());
        }
    }

    public void onPause() {
        if (dte != null) {
            // Removes the dialog's fragment and dismisses it. dte is not cleared here; onResume
            // overwrites it with the result of the tag lookup.
            owner.getContainerFragmentManager().beginTransaction().remove(dte).commit();
            dte.dismiss();
        }
    }

    public void applyShiftStatus(boolean animate) {
        // When expanded, the toggle turns from 0 to 180 degrees and only the panel for the
        // opposite action shows: the off panel when on shift, the on panel when off shift.
        if (shiftStatusIsExpanded) {
            if (animate) {
                ObjectAnimator a = ObjectAnimator.ofFloat(shiftToggleButton, "rotation", 0.0f, 180.0f);
                a.setDuration(200);
                a.setInterpolator(new DecelerateInterpolator());
                a.start();
            } else {
                shiftToggleButton.setRotation(180.0f);
            }

            if (prefsHelper.isOnShift()) {
                shiftOnContainer.setVisibility(View.GONE);
                shiftOffContainer.setVisibility(View.VISIBLE);
            } else {
                shiftOnContainer.setVisibility(View.VISIBLE);
                shiftOffContainer.setVisibility(View.GONE);
            }
        } else {
            // When collapsed, the toggle turns on to 360 degrees, which looks the same as 0. The
            // next expand, from 0 to 180, therefore starts without a visible jump. Both panels
            // hide.
            if (animate) {
                ObjectAnimator a = ObjectAnimator.ofFloat(shiftToggleButton, "rotation", 180.0f, 360.0f);
                a.setDuration(200);
                a.setInterpolator(new DecelerateInterpolator());
                a.start();
            } else {
                shiftToggleButton.setRotation(360.0f);
            }

            shiftOffContainer.setVisibility(View.GONE);
            shiftOnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The first call installs the ShiftTimeAdapter. Later calls push shiftOffCustomTime into it,
     * so the custom item shows the restored or picked time.
     */
    void refreshShiftOffSpinnerItems() {
        if (shiftOffSpinner.getAdapter() == null) {
            shiftOffSpinner.setAdapter(new ShiftTimeAdapter(context));
        } else {
            ((ShiftTimeAdapter) shiftOffSpinner.getAdapter()).setCustomTime(shiftOffCustomTime);
        }

        if (shiftOffSpinner.getOnItemClickListener() == null) {
            shiftOffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Item 4 is the custom time. The dialog opens at one hour from now, with the
                    // current moment as its earliest allowed time, and the result comes back
                    // through ShiftOffDateTimeDurationSelectedListener. Other items only change
                    // the selection, which performShiftChange reads later.
                    if (position == 4) {
                        Calendar now = Calendar.getInstance();

                        now.add(Calendar.HOUR_OF_DAY, 1);

                        dte = DateTimeDurationEditorDialogFragment.getInstance(now.getTime(), 0L, false, "Select shift on time");
                        dte.setMinTime(new Date());
                        dte.setListener(new ShiftOffDateTimeDurationSelectedListener());
                        dte.show(owner.getContainerFragmentManager(), TAG_DATE_TIME_PICKER);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void showShiftState() {
        refreshShiftOffSpinnerItems();

        // Without the shift_on_off_enabled permission, the whole shift panel hides and nothing
        // below runs.
        if (prefsHelper.getUserPermissions().contains("shift_on_off_enabled")) {
            shiftContainer.setVisibility(View.VISIBLE);

            Drawable drawable = context.getResources().getDrawable(R.drawable.status_circle);

            // In each state only the button that switches to the opposite state is enabled. The
            // icon is tinted with the in-progress colour on shift and the required colour off
            // shift.
            if (prefsHelper.isOnShift()) {
                shiftOnButton.setEnabled(false);
                shiftOnButton.setText(R.string.shift_on_shift);
                shiftOffButton.setEnabled(true);
                shiftOffButton.setText(R.string.shift_shift_off);

                shiftStatusText.setText(R.string.shift_status_you_are_on_shift);

                drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.job_in_progress), PorterDuff.Mode.ADD));
                shiftStatusIcon.setImageDrawable(drawable);
            } else {
                shiftOnButton.setEnabled(true);
                shiftOnButton.setText(R.string.shift_shift_on);
                shiftOffButton.setEnabled(false);
                shiftOffButton.setText(R.string.shift_off_shift);

                drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.required), PorterDuff.Mode.ADD));
                shiftStatusIcon.setImageDrawable(drawable);

                // When an auto shift-on time is set, the text shows when the shift resumes.
                // formatSameDayTime gives just the time for a moment later today, such as 17:30,
                // and a date for other days.
                Date autoShift = prefsHelper.getAutoShiftOnTime();

                if (autoShift != null) {
                    shiftStatusText.setText(context.getString(R.string.shift_status_you_are_off_shift_until, DateUtils.formatSameDayTime(autoShift.getTime(), System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT)));
                } else {
                    shiftStatusText.setText(R.string.shift_status_you_are_off_shift);
                }
            }

            // showShiftState runs after every change, so this guard attaches the row's click
            // listener only once.
            if (!shiftStatusContainer.hasOnClickListeners()) {
                shiftStatusContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shiftStatusIsExpanded = !shiftStatusIsExpanded;

                        applyShiftStatus(true);
                    }
                });
            }

            // Syncs the panel and toggle without animation. For example, after a restore with
            // shiftStatusIsExpanded true, the toggle sits at 180 degrees.
            applyShiftStatus(false);
        } else {
            shiftContainer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.job_list_shift_off_button)
    public void onShiftOffButtonClicked(final View shiftButton) {
        // Taps on the off button first show a confirmation, until the user confirms once with the
        // checkbox ticked. Once records that, and later taps go straight to performShiftChange.
        if (shiftButton.getId() == R.id.job_list_shift_off_button && !Once.beenDone(Once.THIS_APP_INSTALL, "notify_shift_off")) {
            View checkboxDialogView = View.inflate(context, R.layout.shift_notification, null);
            final CheckBox checkBox = checkboxDialogView.findViewById(R.id.shift_notification_checkbox);

            new AlertDialog.Builder(context)
                    .setTitle("Shift Off")
                    .setView(checkboxDialogView)
                    .setPositiveButton("Shift off", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            VWLog.logToAnswers(new VWCustomEvent("Shift Off Dialog")
                                    .putResult("OK"), context);

                            if (checkBox.isChecked()) {
                                Once.markDone("notify_shift_off");
                            }

                            performShiftChange(shiftButton);
                        }
                    })
                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        // "Go back" only logs and closes the dialog; the shift state is untouched.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VWLog.logToAnswers(new VWCustomEvent("Shift Off Dialog")
                                    .putResult("Cancelled"), context);

                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            performShiftChange(shiftButton);
        }
    }

    @OnClick(R.id.job_list_shift_on_button)
    public void onShiftOnButtonClicked(final View shiftButton) {
        performShiftChange(shiftButton);
    }

    public void performShiftChange(final View shiftButton) {
        // The tapped button is disabled at once. showShiftState, called below, sets the enabled
        // state of both buttons again to match the new state.
        shiftButton.setEnabled(false);

        boolean shiftOn = shiftButton.getId() == R.id.job_list_shift_on_button;

        // The flag is written before showShiftState runs below, which reads isOnShift to redraw.
        prefsHelper.setOnShift(shiftOn);
        prefsHelper.setShiftModificationTime(new Date());

        ShiftStateUpdate shiftStateUpdate = new ShiftStateUpdate(shiftButton.getId() == R.id.job_list_shift_on_button ? "on" : "off");

        shiftStateUpdate.setLocationData(context);

        // An end time is used only when going off shift with spinner item 1 to 4, and for item 4
        // only if the custom time is after now. For example, at 14:10 item 2 gives end_at 15:10,
        // which is stored as the auto shift-on time with an alarm set for it. Item 0, a shift on,
        // or a custom time of 13:00 instead clear the stored time and cancel the alarm.
        if (!shiftOn && shiftOffSpinner.getSelectedItemPosition() > 0
                && !(shiftOffSpinner.getSelectedItemPosition() == 4 && !shiftOffCustomTime.after(new Date()))) {
            Calendar endAtCalendar = Calendar.getInstance();

            // Shift_off pref with end time is set here
            if (shiftOffSpinner.getSelectedItemPosition() == 1)
                endAtCalendar.add(Calendar.MINUTE, 30);
            else if (shiftOffSpinner.getSelectedItemPosition() == 2)
                endAtCalendar.add(Calendar.HOUR, 1);
            else if (shiftOffSpinner.getSelectedItemPosition() == 3)
                endAtCalendar.add(Calendar.HOUR, 2);
            else if (shiftOffSpinner.getSelectedItemPosition() == 4)
                endAtCalendar.setTime(shiftOffCustomTime);

            shiftStateUpdate.end_at = endAtCalendar.getTime();

            prefsHelper.setAutoShiftOnTime(endAtCalendar.getTime());

            AutoShiftOnReceiver.setAlarm(context, endAtCalendar);
        } else {
            // And here shift on pref. Without end time.
            prefsHelper.setAutoShiftOnTime(null);
            AutoShiftOnReceiver.cancelAlarm(context);
        }

        try {
            // A failed insert is only printed. The prefs, alarm and UI still change, so local
            // state can differ from the stored rows.
            Daos.get(ShiftStateUpdate.class).create(shiftStateUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Every change closes the panel. The views are hidden here directly, and
        // applyShiftStatus(false) inside showShiftState then sets the toggle to 360 degrees.
        shiftStatusIsExpanded = false;

        shiftOffContainer.setVisibility(View.GONE);
        shiftOnContainer.setVisibility(View.GONE);

        showShiftState();

        // Resets the spinner to item 0 after the change. That item opens no dialog and gives no
        // end time on the next change.
        shiftOffSpinner.setSelection(0, true);

        // The logged duration is end_at minus now, in whole seconds, truncated. For example, item
        // 1 logs 1800 minus the time spent since endAtCalendar was taken, so 1799 after 5 ms.
        if (shiftOn) {
            VWLog.logToAnswers(new VWCustomEvent("Shift On Clicked").putAccountId(), context);
        } else if (shiftStateUpdate.end_at == null) {
            VWLog.logToAnswers(new VWCustomEvent("Shift Off Clicked").putAccountId(), context);
        } else {
            long durationSecs = (long) ((shiftStateUpdate.end_at.getTime() - System.currentTimeMillis()) / 1000f);
            VWLog.logToAnswers(new VWCustomEvent("Shift Off Clicked").putAccountId().putLong("Duration", durationSecs), context);
        }
    }

    /**
     * Receives the dialog's picked time and stores it as shiftOffCustomTime. It pushes the time to
     * the adapter and notifies it so the custom item redraws, then logs the seconds from now until
     * that time.
     */
    private class ShiftOffDateTimeDurationSelectedListener implements DateTimeDurationEditorDialogFragment.DateTimeDurationSelectedListener {
        @Override
        public void onDateTimeDurationSelected(Date time, long duration) {
            shiftOffCustomTime = time;

            ((ShiftTimeAdapter) shiftOffSpinner.getAdapter()).setCustomTime(shiftOffCustomTime);
            ((ShiftTimeAdapter) shiftOffSpinner.getAdapter()).notifyDataSetChanged();

            long durationSecs = (long) ((time.getTime() - System.currentTimeMillis()) / 1000f);
            VWLog.logToAnswers(new VWCustomEvent("Shift Off Custom Time Selected").putAccountId().putLong("Duration", durationSecs), context);
        }
    }
}
