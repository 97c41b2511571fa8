package com.talnerel;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reminder date maths other screens use (ReminderActivity's statics). */
@RunWith(RobolectricTestRunner.class)
public class ReminderDateTest {
    private static Calendar dateOf(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }

    /** A listed date packs the day above the month (day << 4 | month): 5 March stays 5 March. */
    @Test
    public void listedDateKeepsDayAndMonth() {
        int[] dates = {5 << 4 | Calendar.MARCH};
        Calendar next = dateOf(ReminderActivity.nextForwardTime(1, Calendar.JANUARY, 2040, -1L, dates));
        assertEquals(5, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, next.get(Calendar.MONTH));
        assertEquals(2040, next.get(Calendar.YEAR));
        // Past the last listed date the list starts again the next year.
        assertEquals(2041, dateOf(ReminderActivity.nextForwardTime(6, Calendar.MARCH, 2040, -1L, dates)).get(Calendar.YEAR));
    }

    /** A monthly reminder (type 4) moves on to the same day and time of the next month. */
    @Test
    public void monthlyReminderMovesOneMonth() {
        Calendar now = Calendar.getInstance();
        long offset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2040, Calendar.JANUARY, 15, 9, 30);
        Calendar next = dateOf(ReminderActivity.nextAlarmTime(start.getTimeInMillis() + offset, 4, 1) - offset / 1000L);
        assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
    }

    /** A day mask that picks no day (only the odd-day filter) gives no date at all. */
    @Test
    public void maskWithoutDaysIsRefused() {
        assertEquals(-1L, ReminderActivity.computeNextOccurrence(86400L * 25000, 0x200, 0, 86400L * 20000));
    }
}
