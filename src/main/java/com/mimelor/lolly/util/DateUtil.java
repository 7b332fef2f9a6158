/*
 * Static conversions between text dates, Date objects and epoch millis, plus age, month-start and
 * same-day checks. Each SimpleDateFormat and Calendar is created per call with the default locale
 * and time zone. Results therefore follow the device settings, and no formatter is shared between
 * threads.
 */
package com.mimelor.lolly.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions in the device's time zone: birthdays are stored as epoch millis.
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * Null when the text does not match the pattern.
     */
    public static Date string2Date(String date, String pattern) {
        try {
            // DateFormat.parse may stop before the end of the text, so trailing characters after a
            // matching date are ignored.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long date2Long(Date date) {
        return date.getTime();
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long string2Long(String date, String pattern) {
        Date d = string2Date(date, pattern);
        // 0 is also the epoch itself, so callers cannot tell a failed parse from that instant.
        return d == null ? 0 : d.getTime();
    }

    public static String formatDateByLong(long time) {
        return formatDateByLong(time, DEFAULT_PATTERN);
    }

    public static String formatDateByLong(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Full years from the birth date to today: the year is not counted until the birthday is
     * reached.
     */
    public static int getAge(long birth) {
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birth);
        // Example: if the birthday is the 20th of the sixth month and today is the 19th of that
        // month, the year difference drops by one; on the 20th it stands.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Midnight at the start of the first day of the current month.
     */
    public static long getFirstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The time fields are zeroed after the day is set, so the result is 00:00:00.000 local
        // time on day 1.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Comparing year and day of year in the local zone means two instants a minute apart
        // across local midnight count as different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
