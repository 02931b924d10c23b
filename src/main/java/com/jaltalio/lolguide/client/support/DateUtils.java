package com.jaltalio.lolguide.client.support;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities to deal with dates and times.
 */
public class DateUtils {

    /**
     * Formats the current date according to the given pattern.
     *
     * @param pattern The pattern to use when formatting the date.
     * @return The formatted date.
     */
    public static String formatDate(String pattern) {
        return formatDate(pattern, new Date());
    }

    /**
     * Formats the given date according to the given pattern.
     *
     * @param pattern The pattern to use when formatting the date.
     * @param date    The date to format.
     * @return The formatted date.
     */
    public static String formatDate(String pattern, Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Formats the current date according to the given pattern, for the GMT timezone.
     *
     * @param pattern The pattern to use when formatting the date.
     * @return The formatted date.
     */
    public static String formatUtcDate(String pattern) {
        return formatUtcDate(pattern, new Date());
    }

    /**
     * Formats the given date according to the given pattern, for the GMT timezone.
     *
     * @param pattern The pattern to use when formatting the date.
     * @param date    The date to format.
     * @return The formatted date.
     */
    public static String formatUtcDate(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Forced to GMT, so the result does not depend on the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static String formatTodayUtc() {
        // This is the GMT day, which can differ from the local date near midnight.
        return formatUtcDate("yyyy-MM-dd");
    }

    /**
     * Formats the given date according to the system user-preferred date format.
     *
     * @param context The application's context.
     * @param date    The date to format, given by a time in milliseconds.
     * @return The formatted date.
     */
    public static String formatMediumDate(Context context, long date) {
        Date d = new Date(date);

        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTime(d);
        String goodDateFormatted;

        // Formats in the device time zone using the user's medium date style. No time is included.
        goodDateFormatted = DateFormat.getMediumDateFormat(context).format(d);

        return goodDateFormatted;
    }

    /**
     * Formats the given date according to the system user-preferred date format, adding the time
     * if the hour of day is after midnight.
     *
     * @param context The application's context.
     * @param date    The date to format, given by a time in milliseconds.
     * @return The formatted string.
     */
    public static String formatMediumDateTime(Context context, long date) {
        Date d = new Date(date);

        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTime(d);
        String goodDateFormatted;

        goodDateFormatted = DateFormat.getMediumDateFormat(context).format(d);

        // Hour 0 covers 00:00 to 00:59 local time, so any moment in that hour is shown as a date
        // only.
        if (now.get(Calendar.HOUR_OF_DAY) > 0) {
            goodDateFormatted += " " + DateFormat.getTimeFormat(context).format(d);
        }
        return goodDateFormatted;
    }
}
