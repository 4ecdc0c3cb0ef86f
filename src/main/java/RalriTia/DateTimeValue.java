/*
 * Holds a calendar date and time of day using the Gregorian leap rule back to year 1, and converts
 * it to and from a count of seconds since 0001/1/1 00:00:00. That count is also the basis of the
 * weekday. The helpers daysBeforeYear and daysBeforeMonth serve both directions of the conversion.
 * add and subtract change the fields in place, carrying or borrowing between units; add changes
 * months and years first, subtract changes them last.
 */
package RalriTia;

/**
 * Helper class holding a date and time (to second precision)
 */
class DateTimeValue
{
    private int year;
    private int month;              // 1 - 12
    private int day;                // 1 - 31
    private int hour;               // 0 - 23
    private int minute;             // 0 - 59
    private int second;             // 0 - 59

    /**
     * Gregorian leap rule applied to a year number: 2000 and 2024 are leap years, 1900 is not.
     */
    private static boolean isLeapYear(int totalDays)
    {
        return (totalDays % 400 == 0) || ((totalDays % 4 == 0) && (totalDays % 100 != 0));
    }

    private static int daysInMonth(int y, int m)
    {
        int r = (new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31})[m - 1];

        if (2 == m)
        {
            if (isLeapYear(y))
                ++r;
        }

        return r;
    }

    /**
     * Counts days from 0001/1/1 to the first day of year y as y-1 full years plus their leap days;
     * y=1 gives 0 and y=2 gives 365.
     */
    private static int daysBeforeYear(int y)
    {
        --y;
        return y * 365 + y / 4 - y / 100 + y / 400;
    }

    /**
     * Days from the start of year y to the first of month m, with m in 1..12; March of a leap year
     * gives 59+1=60.
     */
    private static int daysBeforeMonth(int y, int m)
    {
        // No leap day adjustment is needed for January and February.

        int r = (new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334})[m - 1];
        if ((m > 2) && isLeapYear(y))
            ++r;

        return r;
    }

    DateTimeValue(int y, int m, int d, int h, int n, int s)
    {
        year = y;
        month = m;
        day = d;
        hour = h;
        minute = n;
        second = s;
    }

    DateTimeValue(int y, int m, int d)
    {
        this(y, m, d, 0, 0, 0);
    }

    /**
     * Takes seconds since 0001/1/1 00:00:00, as produced by toEpochSeconds; the time fields come
     * from successive remainders, which leaves a day count.
     */
    DateTimeValue(long epochSeconds)
    {
        second = (int)(epochSeconds % 60);
        epochSeconds /= 60;
        minute = (int)(epochSeconds % 60);
        epochSeconds /= 60;
        hour = (int)(epochSeconds % 24);
        epochSeconds /= 24;

        // Now the value is the total number of days since 0001/1/1. First estimate the year from
        // the average year length of 365.2425 days, then increase the year by 1 if necessary.
        year = (int)(epochSeconds / 365.2425) + 1;

        // Remove the total days before the y year.
        epochSeconds -= daysBeforeYear(year);

        // Now adjust the year based on the remaining days
        if (isLeapYear(year))
        {
            // The estimate can be one year low: 365 days gives an estimate of year 1 with 365 days
            // left, and year 1 has only 365 days, so the result is year 2 with 0 left, i.e.
            // 0002/1/1.
            if (epochSeconds >= 366)
            {
                ++year;
                epochSeconds -= 366;
            }
        }
        else
        {
            if (epochSeconds >= 365)
            {
                ++year;
                epochSeconds -= 365;
            }
        }

        // Now find the month.
        month = 1;
        // Stops at the last month whose first day is not after the remaining day count.
        while ((month < 12) && (epochSeconds >= daysBeforeMonth(year, month + 1)))
            ++month;

        // remaining days are the "date" number
        day = (int)(epochSeconds - daysBeforeMonth(year, month)) + 1;
    }

    int getYear()
    {
        return year;
    }

    int getMonth()
    {
        return month;
    }

    int getDay()
    {
        return day;
    }

    int getWeekday()
    {
        // Day 0 (0001/1/1) gives 1, and each later day adds one modulo 7.
        return (int)((toEpochSeconds() / 86400 + 1) % 7);
    }

    int getHour()
    {
        return hour;
    }

    int getMinute()
    {
        return minute;
    }

    int getSecond()
    {
        return second;
    }

    long toEpochSeconds()
    {
        // The day count is widened to long before multiplying by 86400, since seconds since year 1
        // exceed the int range.
        return ((long)daysBeforeYear(year) + daysBeforeMonth(year, month) + day - 1L) *
            86400 + hour * 3600 + minute * 60 + second;
    }

    void add(int deltaYear, int deltaMonth, int deltaDay, int deltaHour, int deltaMinute, int deltaSecond)
    {
        // Months carry into years first, then seconds carry upward into days; a day past the
        // month's end rolls into the next month rather than being clamped, so Jan 31 plus one
        // month in a non-leap year gives Mar 3.
        month += deltaMonth;
        if (month > 12)
        {
            year  += (month - 1) / 12;
            month = (month - 1) % 12 + 1;
        }
        year += deltaYear;

        second += deltaSecond;
        if (second >= 60)
        {
            minute += second / 60;
            second %= 60;
        }
        minute += deltaMinute;
        if (minute >= 60)
        {
            hour += minute / 60;
            minute %= 60;
        }
        hour += deltaHour;
        if (hour >= 24)
        {
            day += hour / 24;
            hour %= 24;
        }
        day += deltaDay;
        while (day > daysInMonth(year, month))
        {
            day -= daysInMonth(year, month);
            ++month;

            if (month > 12)
            {
                ++year;
                month = 1;
            }
        }
    }

    void addDate(int deltaYear, int deltaMonth, int deltaDay)
    {
        add(deltaYear, deltaMonth, deltaDay, 0, 0, 0);
    }

    void subtract(int deltaYear, int deltaMonth, int deltaDay, int deltaHour, int deltaMinute, int deltaSecond)
    {
        second -= deltaSecond;
        if (second < 0)
        {
            // Borrows one minute per 60 seconds below zero: second -60 borrows one minute and
            // leaves 0, while -1 borrows one and leaves 59; minutes and hours borrow the same way.
            minute -= (- second - 1) / 60 + 1;
            second = 59 - (- second - 1) % 60;
        }
        minute -= deltaMinute;
        if (minute < 0)
        {
            hour -= (- minute - 1) / 60 + 1;
            minute = 59 - (- minute - 1) % 60;
        }
        hour -= deltaHour;
        if (hour < 0)
        {
            day -= (- hour - 1) / 24 + 1;
            hour = 23 - (- hour - 1) % 24;
        }
        day -= deltaDay;
        // Each borrowed month adds the length of the month moved into, so day 0 of March becomes
        // the last day of February.
        while (day < 1)
        {
            --month;
            if (month < 1)
            {
                --year;
                month = 12;
            }
            day += daysInMonth(year, month);
        }
        // Months change after days, and the day is clamped to the new month's length at the end,
        // so Mar 31 minus one month gives Feb 28 or 29.
        month -= deltaMonth;
        if (month < 1)
        {
            // Month 0 becomes December of the previous year; -12 goes back two years to December.
            year -= (- month) / 12 + 1;
            month = 12 - (- month) % 12;
        }
        year -= deltaYear;
        if (day > daysInMonth(year, month))
            day = daysInMonth(year, month);
    }
}
