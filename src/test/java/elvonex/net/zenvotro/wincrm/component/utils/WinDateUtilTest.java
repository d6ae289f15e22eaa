/*
 * Checks WinDateUtil's date arithmetic. dayDiff counts calendar dates rather than 24-hour spans
 * and is signed by argument order. daysBetween parses yyyy-MM-dd strings. isAfterToday compares a
 * date with the current day. isDateIn counts the range end as inside.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day counting the calendar screens rest on (GrowthLogLogic.getDayOf, the vaccine date picks).
 */
@RunWith(RobolectricTestRunner.class)
public class WinDateUtilTest {

    @Test
    public void daysAreCountedByCalendarDate() throws Exception {
        Calendar evening = Calendar.getInstance();
        evening.set(2014, Calendar.MARCH, 1, 23, 30);
        // Cloned so both calendars share zone and unset fields; set then overwrites only date,
        // hour and minute.
        Calendar nextMorning = WinDateUtil.cloneCalendar(evening);
        nextMorning.set(2014, Calendar.MARCH, 2, 0, 10);
        // 40 minutes apart but on the next date; the later date second gives a positive count
        assertEquals(1, WinDateUtil.dayDiff(evening.getTime(), nextMorning.getTime()));
        assertEquals(-1, WinDateUtil.dayDiff(nextMorning.getTime(), evening.getTime()));
        // 2013-03-01 to 2014-03-01 crosses no 29 February, so 365 days.
        assertEquals(365, WinDateUtil.daysBetween("2013-03-01", "2014-03-01"));
        assertEquals("2014-03-05", WinDateUtil.getyyyyMMdd(2014, Calendar.MARCH, 5));

        Calendar today = Calendar.getInstance();
        // Calendar months start at 0 while isAfterToday takes months from 1, hence the +1; today
        // itself is not after today.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DATE);
        assertFalse(WinDateUtil.isAfterToday(y, m, d));
        today.add(Calendar.DATE, 1);
        // add rolls month and year over, so this also holds on the last day of a month or year.
        assertTrue(WinDateUtil.isAfterToday(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)));
        // The end date itself counts as inside the range.
        assertTrue(WinDateUtil.isDateIn("2014-03-31", "2014-03-01", "2014-03-31"));
    }
}
