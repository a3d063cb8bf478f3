package com.drabelia.android.ui.messaging;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats the time shown beside a chat message, relative to now: "5 min. ago" within the last
 * hour, the time of day for today, the weekday and time within the last week, the day and month
 * within this year, and the full date before that.
 */
public class MessagingDate {

    public static String formatMessageTime(Context context, Date date, long now) {
        if (date == null) {
            return "";
        }
        long time = date.getTime();
        long diff = now - time;

        if (diff >= 0 && diff < DateUtils.HOUR_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);

        int flags;
        if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else if (diff >= 0 && diff < DateUtils.WEEK_IN_MILLIS) {
            flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        } else if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }
}
