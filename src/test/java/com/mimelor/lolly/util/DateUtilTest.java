/*
 * Exercises DateUtil's conversions between text, Date and millis, its age count and its local-day
 * checks, all in the JVM's default time zone.
 */
package com.mimelor.lolly.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Birthdays, ages and day boundaries as the profile, chat and call-record screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    @Test
    public void birthdayPickedAsTextIsShownBackAsTheSameDate() {
        // CompleteUserInfoActivity stores the picker's "y-M-d" text as millis and shows it again.
        long birthday = DateUtil.string2Long("1995-1-9", "yyyy-MM-dd");

        // The unpadded month and day parse under the padded pattern and format back zero padded.
        assertEquals("1995-01-09", DateUtil.formatDateByLong(birthday));
        assertEquals("01/09/1995", DateUtil.formatDateByLong(birthday, "MM/dd/yyyy"));
        // Another pattern reached through string2Date and date2Long gives the same millis, so the
        // two routes agree.
        assertEquals(birthday, DateUtil.date2Long(DateUtil.string2Date("1995/1/9", "yyyy/MM/dd")));
        // Unparseable text gives 0 rather than throwing.
        assertEquals(0, DateUtil.string2Long("not a date", "yyyy-MM-dd"));
    }

    @Test
    public void ageCountsAYearOnlyFromTheBirthdayOn() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -20);
        // Exactly 20 years back makes today the birthday, which counts; one day later it isn't
        // reached yet, giving 19.
        assertEquals(20, DateUtil.getAge(born.getTimeInMillis()));

        born.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, DateUtil.getAge(born.getTimeInMillis()));
    }

    @Test
    public void chatDaysAndMonthStartFollowLocalMidnight() {
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, which can't move these times across
        // midnight.
        c.set(2020, Calendar.MARCH, 5, 0, 0, 1);
        long earlyMorning = c.getTimeInMillis();
        c.set(2020, Calendar.MARCH, 5, 23, 59, 59);
        assertTrue(DateUtil.isSameDay(earlyMorning, c.getTimeInMillis()));
        c.set(2020, Calendar.MARCH, 4, 23, 59, 59);
        // Two seconds before earlyMorning, across midnight, is another day.
        assertFalse(DateUtil.isSameDay(earlyMorning, c.getTimeInMillis()));

        Calendar first = Calendar.getInstance();
        // getFirstDayOfMonth gives millis for midnight on the 1st of the current month.
        first.setTimeInMillis(DateUtil.getFirstDayOfMonth());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH), first.get(Calendar.MONTH));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertEquals(0, first.get(Calendar.MILLISECOND));
    }
}
