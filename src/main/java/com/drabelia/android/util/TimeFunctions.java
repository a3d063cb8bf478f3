package com.drabelia.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.drabelia.android.ISO8601Serializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the date, time and duration texts shown across the app. Durations are in
 * seconds throughout.
 */
public class TimeFunctions {

    /**
     * Parses an ISO 8601 date or date-time as the server sends it ("2024-03-05T10:15:00Z",
     * "2024-03-05T10:15:00.123+13:00", "2024-03-05"), the same way Gson reads dates. Without a
     * zone the time is local time.
     *
     * @throws ParseException when the text is null or not ISO 8601
     */
    public static Date parseDate(String value) throws ParseException {
        Date date = ISO8601Serializer.parseDate(value);
        if (date == null) {
            throw new ParseException("Not an ISO 8601 date: " + value, 0);
        }
        return date;
    }

    /**
     * Date and time stamped onto a proof-of-delivery image, e.g. "5 Mar 2024 10:15:00".
     */
    public static String formatPODDateTime(Date date) {
        return new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * The time alone for today, otherwise the date alone, e.g. "10:15 AM" or "5 Mar 2024".
     */
    public static String formatSameDayDate(Context context, long millis) {
        return DateUtils.formatSameDayTime(millis, System.currentTimeMillis(),
                java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).toString();
    }

    public static boolean isThisYear(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The number part of a duration: minutes under an hour ("45"), otherwise hours with minutes
     * when there are any ("2", "1:30"). Pair it with formatDurationUnit. Null gives "".
     */
    public static String formatDuration(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        int minutesTotal = Math.abs(seconds) / 60;
        int hours = minutesTotal / 60;
        int minutes = minutesTotal % 60;
        String sign = seconds < 0 ? "-" : "";
        if (hours == 0) {
            return sign + minutes;
        }
        if (minutes == 0) {
            return sign + hours;
        }
        return String.format(Locale.US, "%s%d:%02d", sign, hours, minutes);
    }

    /**
     * The unit that goes with formatDuration: "min"/"mins" under an hour, otherwise "hr"/"hrs".
     */
    public static String formatDurationUnit(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        int minutesTotal = Math.abs(seconds) / 60;
        if (minutesTotal < 60) {
            return minutesTotal == 1 ? "min" : "mins";
        }
        return minutesTotal == 60 ? "hr" : "hrs";
    }

    /**
     * A duration spelt out, e.g. "45 mins", "2 hrs", "1 hr 30 mins".
     */
    public static String formatDurationWithUnit(long seconds) {
        long minutesTotal = Math.abs(seconds) / 60;
        long hours = minutesTotal / 60;
        long minutes = minutesTotal % 60;
        StringBuilder sb = new StringBuilder();
        if (seconds < 0) {
            sb.append('-');
        }
        if (hours > 0) {
            sb.append(hours).append(hours == 1 ? " hr" : " hrs");
        }
        if (minutes > 0 || hours == 0) {
            if (hours > 0) {
                sb.append(' ');
            }
            sb.append(minutes).append(minutes == 1 ? " min" : " mins");
        }
        return sb.toString();
    }

    /**
     * The clock time without any am/pm marker: "09:30"/"21:30" on a 24 hour clock, "9:30" on a
     * 12 hour one. Callers append friendlyTimeAmPm for the 12 hour clock.
     */
    public static String friendlyTime(Date date, boolean is24h) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(is24h ? "HH:mm" : "h:mm", Locale.getDefault()).format(date);
    }

    /**
     * "am" or "pm" for the 12 hour clock, "" for the 24 hour clock.
     */
    public static String friendlyTimeAmPm(Date date, boolean is24h) {
        if (date == null || is24h) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
    }

    /**
     * The device's medium date format, e.g. "5 Mar 2024".
     */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * "Today" or "Tomorrow" when it applies, otherwise the weekday and the date, e.g.
     * "Wed, 5 Mar 2024".
     */
    public static String formatDateWithDayIfNeeded(Context context, Date date) {
        if (date == null) {
            return "";
        }
        long days = daysFromToday(date);
        if (days == 0) {
            return "Today";
        }
        if (days == 1) {
            return "Tomorrow";
        }
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date) + ", "
                + DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * formatDateWithDayIfNeeded followed by the time in the device's format, e.g.
     * "Tomorrow, 5:00 PM".
     */
    public static String formatDateTimeWithDayIfNeeded(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return formatDateWithDayIfNeeded(context, date) + ", " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The first line of a job list day header: "Yesterday", "Today", "Tomorrow", or the weekday
     * name. Null for a job without a date.
     */
    public static String formatJobListRelativeDay(Date date) {
        if (date == null) {
            return null;
        }
        long days = daysFromToday(date);
        if (days == 0) {
            return "Today";
        }
        if (days == 1) {
            return "Tomorrow";
        }
        if (days == -1) {
            return "Yesterday";
        }
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * The second line of a job list day header, e.g. "5 March", with the year added outside the
     * current year. "Unscheduled" for a job without a date.
     */
    public static String formatJobListDate(Date date) {
        if (date == null) {
            return "Unscheduled";
        }
        String pattern = isThisYear(date) ? "d MMMM" : "d MMMM yyyy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Midnight at the start of the date's day, in local time. Null stays null.
     */
    public static Date startOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Calendar days between today and the date: 0 today, 1 tomorrow, -1 yesterday.
     */
    private static long daysFromToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(startOfDay(date));
        Calendar today = Calendar.getInstance();
        today.setTime(startOfDay(new Date()));
        // Rounding absorbs the hour lost or gained across a daylight saving change.
        return Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }
}
