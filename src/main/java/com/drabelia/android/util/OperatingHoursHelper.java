package com.drabelia.android.util;

import java.util.Calendar;

/**
 * Decides whether a moment falls inside the operating hours set in the preferences: the
 * operating days (Monday to Sunday) and either the whole day ("all day") or the span from the
 * start time to the end time. An end time earlier than the start time runs past midnight into the
 * next day, and belongs to the day it started on. Equal start and end times cover the whole day.
 */
public class OperatingHoursHelper {

    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * The next moment at which the operating-hours state changes.
     */
    public static class NextEvent {
        public Calendar at;

        public NextEvent(Calendar at) {
            this.at = at;
        }
    }

    public static boolean isDuringOperatingHours(Calendar when, PrefsHelper prefs) {
        return isDuring(when, Settings.read(prefs));
    }

    /**
     * The first start or end of operating hours after the given moment, to the minute. Null when
     * the state never changes, e.g. no operating day is set, or every day is operated all day.
     */
    public static NextEvent calculateNextEvent(Calendar now, PrefsHelper prefs) {
        Settings settings = Settings.read(prefs);
        boolean current = isDuring(now, settings);

        // State can only change at a start time, an end time or midnight. Looking 8 days ahead
        // covers a full week of day settings.
        Calendar best = null;
        for (int day = 0; day <= 8; day++) {
            for (int minuteOfDay : new int[]{0, settings.startMinute, settings.endMinute}) {
                Calendar candidate = (Calendar) now.clone();
                candidate.add(Calendar.DAY_OF_YEAR, day);
                candidate.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
                candidate.set(Calendar.MINUTE, minuteOfDay % 60);
                candidate.set(Calendar.SECOND, 0);
                candidate.set(Calendar.MILLISECOND, 0);
                if (!candidate.after(now)) {
                    continue;
                }
                if (best != null && !candidate.before(best)) {
                    continue;
                }
                if (isDuring(candidate, settings) != current) {
                    best = candidate;
                }
            }
        }
        return best == null ? null : new NextEvent(best);
    }

    private static boolean isDuring(Calendar when, Settings settings) {
        int dayIndex = mondayBasedIndex(when);
        int minute = when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE);
        boolean today = settings.days[dayIndex];

        if (settings.allDay || settings.startMinute == settings.endMinute) {
            return today;
        }
        if (settings.startMinute < settings.endMinute) {
            return today && minute >= settings.startMinute && minute < settings.endMinute;
        }
        // Overnight span: the evening part belongs to today, the early morning part to yesterday.
        boolean yesterday = settings.days[(dayIndex + 6) % 7];
        return (today && minute >= settings.startMinute) || (yesterday && minute < settings.endMinute);
    }

    /**
     * Calendar.DAY_OF_WEEK starts with Sunday = 1; the preferences list Monday first.
     */
    private static int mondayBasedIndex(Calendar when) {
        return (when.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static class Settings {
        boolean[] days;
        boolean allDay;
        int startMinute;
        int endMinute;

        static Settings read(PrefsHelper prefs) {
            Settings s = new Settings();
            s.days = prefs.getOperatingDays();
            s.allDay = prefs.getOperatingAllDay();
            try {
                s.startMinute = prefs.getOperatingStartHour() * 60 + prefs.getOperatingStartMinute();
                s.endMinute = prefs.getOperatingEndHour() * 60 + prefs.getOperatingEndMinute();
            } catch (RuntimeException e) {
                // Start or end time not set yet (the getters throw): treat the days as whole days.
                s.startMinute = 0;
                s.endMinute = 0;
            }
            s.startMinute = Math.max(0, Math.min(MINUTES_PER_DAY - 1, s.startMinute));
            s.endMinute = Math.max(0, Math.min(MINUTES_PER_DAY - 1, s.endMinute));
            return s;
        }
    }
}
