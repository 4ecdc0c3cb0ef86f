/*
 * Checks DateTimeValue, which maps a year, month, day and time of day to chart seconds and back,
 * numbers weekdays from Sunday as 0, and shifts dates by adding or subtracting fields. Round trips
 * through toEpochSeconds check the leap year rules, and the add and subtract cases check carries
 * and borrows across minute, day, month and year ends.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The chart-time calendar: seconds since 0001-01-01 00:00:00, which the date axes rest on.
public class DateTimeValueTest
{
    /**
     * Compares all six fields, so a carry or borrow that lands in the wrong field is caught.
     */
    private static void assertDate(DateTimeValue d, int y, int m, int day, int h, int n, int s)
    {
        assertEquals(y, d.getYear());
        assertEquals(m, d.getMonth());
        assertEquals(day, d.getDay());
        assertEquals(h, d.getHour());
        assertEquals(n, d.getMinute());
        assertEquals(s, d.getSecond());
    }

    @Test
    public void secondsRoundTripAndWeekday()
    {
        assertEquals(0, new DateTimeValue(1, 1, 1).toEpochSeconds());
        // day 0 is a Monday (0 = Sunday)
        assertEquals(1, new DateTimeValue(1, 1, 1).getWeekday());
        // 2000-02-29 was a Tuesday
        DateTimeValue leap = new DateTimeValue(2000, 2, 29, 13, 14, 15);
        assertEquals(2, leap.getWeekday());
        assertDate(new DateTimeValue(leap.toEpochSeconds()), 2000, 2, 29, 13, 14, 15);
        // the last day of a leap year and the first of the next
        assertDate(new DateTimeValue(new DateTimeValue(2000, 12, 31).toEpochSeconds()), 2000, 12, 31, 0, 0, 0);
        assertDate(new DateTimeValue(new DateTimeValue(2001, 1, 1).toEpochSeconds()), 2001, 1, 1, 0, 0, 0);
        // A year divisible by 400 is a leap year of 366 days, while a century year not divisible
        // by 400, the 1900 case, has 365.
        assertEquals(366L * 86400, new DateTimeValue(2001, 1, 1).toEpochSeconds() - new DateTimeValue(2000, 1, 1).toEpochSeconds());
        assertEquals(365L * 86400, new DateTimeValue(1901, 1, 1).toEpochSeconds() - new DateTimeValue(1900, 1, 1).toEpochSeconds());
    }

    @Test
    public void addAcrossMonthEndAndLeapDay()
    {
        DateTimeValue d = new DateTimeValue(2024, 1, 31, 23, 59, 30);
        // 45 seconds added to 23:59:30 carries through minute, hour, day and month to 00:00:15 on
        // the next month's first day.
        d.add(0, 0, 0, 0, 0, 45);
        assertDate(d, 2024, 2, 1, 0, 0, 15);
        d = new DateTimeValue(2024, 2, 28);
        d.addDate(0, 0, 2);
        assertDate(d, 2024, 3, 1, 0, 0, 0);
        d = new DateTimeValue(2023, 11, 15);
        // Three months on from month 11 carries into the next year.
        d.addDate(0, 3, 0);
        assertDate(d, 2024, 2, 15, 0, 0, 0);
    }

    @Test
    public void subtractAcrossMonthEndAndLeapDay()
    {
        DateTimeValue d = new DateTimeValue(2024, 3, 1, 0, 0, 10);
        // Taking 11 seconds from 00:00:10 borrows back into the previous day, which in this leap
        // year is February 29.
        d.subtract(0, 0, 0, 0, 0, 11);
        assertDate(d, 2024, 2, 29, 23, 59, 59);
        d = new DateTimeValue(2023, 3, 1);
        d.subtract(0, 0, 1, 0, 0, 0);
        assertDate(d, 2023, 2, 28, 0, 0, 0);
        d = new DateTimeValue(2024, 1, 15);
        // Thirteen months back from January moves the year back by two and lands in December.
        d.subtract(0, 13, 0, 0, 0, 0);
        assertDate(d, 2022, 12, 15, 0, 0, 0);
    }
}
