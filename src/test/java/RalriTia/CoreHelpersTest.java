/*
 * Checks the conversions and small helpers that chart code builds on. It covers local Date to
 * chart seconds and back, weekday numbering, and packing a java.awt.Color into an int with
 * transparency in the top byte. It also covers fractional index search in a sorted array and the
 * number and date patterns of ValueFormatter. Only the first test changes JVM-wide state, the
 * default time zone, and it restores it in a finally block.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

// The rules the core helpers rest on: chart time, colours, fractional search, value formats.
public class CoreHelpersTest
{
    @Test
    public void chartTimeRoundTripsInLocalTimeAcrossDaylightSaving()
    {
        // The default zone is shared by the whole JVM, so the old one is saved here and restored
        // in finally even when an assertion fails.
        TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try
        {
            // Zero-based months 0 and 6 put one instant outside daylight saving and one inside it,
            // so CTime must use the offset in force on each date; DateTimeValue takes one-based
            // months, hence month + 1.
            for (int month : new int[]{0, 6})
            {
                Date d = new GregorianCalendar(2024, month, 15, 13, 45, 30).getTime();
                double t = Chart.CTime(d);
                assertEquals(new DateTimeValue(2024, month + 1, 15, 13, 45, 30).toEpochSeconds(), t, 0);
                assertEquals(d, Chart.NTime(t));
            }
            assertNull(Chart.NTime(Chart.NoValue));
        }
        finally
        {
            TimeZone.setDefault(old);
        }
    }

    @Test
    public void weekDayCountsFromSunday()
    {
        assertEquals(1, Chart.getChartWeekDay(new DateTimeValue(2024, 1, 1).toEpochSeconds()));
        assertEquals(0, Chart.getChartWeekDay(new DateTimeValue(2024, 1, 7, 23, 59, 59).toEpochSeconds()));
    }

    @Test
    public void colourTopByteIsTransparency()
    {
        // Alpha 128 becomes top byte 0x7f, that is 255 - 128, so the top byte counts transparency
        // rather than opacity, and NColor turns it back into alpha 128.
        assertEquals(0x7fff0000, Chart.CColor(new Color(255, 0, 0, 128)));
        assertEquals(128, Chart.NColor(0x7fff0000).getAlpha());
        assertEquals(new Color(0x12, 0x34, 0x56), Chart.NColor(0x123456));
    }

    @Test
    public void bSearchInterpolatesAndClampsToEnds()
    {
        double[] data = {0, 10, 20, 30};
        // 15 lies halfway between 10 at index 1 and 20 at index 2, giving 1.5; values below the
        // first or above the last element clamp to index 0 and index 3.
        assertEquals(1.5, Chart.bSearch(data, 0, 4, 15), 1e-12);
        assertEquals(2, Chart.bSearch(data, 0, 4, 20), 0);
        assertEquals(0, Chart.bSearch(data, 0, 4, -5), 0);
        assertEquals(3, Chart.bSearch(data, 0, 4, 99), 0);
    }

    @Test
    public void numberPatternsFollowDigitsOrPrecision()
    {
        ValueFormatter f = new ValueFormatter();
        // The pattern gives the digit count after the point: 2.5 with 0 digits prints 3, -0.001
        // rounds to zero with no sign, and a null pattern trims 0.1 + 0.2 to 0.3.
        assertEquals("3.14", f.format("2", 3.14159));
        assertEquals("3", f.format("0", 2.5));
        assertEquals("0.00", f.format("2", -0.001));
        assertEquals("0.3", f.format(null, 0.1 + 0.2));
        // setPrecision returns the previous setting, -1 on a fresh formatter; once it is 2, an
        // empty pattern prints two decimals.
        assertEquals(-1, f.setPrecision(2));
        assertEquals("1.00", f.format("", 1));
        assertEquals(2, f.setPrecision(-1));
    }

    @Test
    public void datePatternsFormatChartTime()
    {
        ValueFormatter f = new ValueFormatter();
        double t = new DateTimeValue(2024, 3, 5, 14, 7, 9).toEpochSeconds();
        // mmm and mmmm give the short and full month name, mm and dd zero-padded numbers, d an
        // unpadded day, yy two year digits, hh a 24-hour hour and nn minutes, and other text, a
        // newline included, passes through.
        assertEquals("Mar 05, 2024 14:07:09", f.format("mmm dd, yyyy hh:nn:ss", t));
        assertEquals("03/05/24\n14:07:09", f.format("mm/dd/yy\nhh:nn:ss", t));
        assertEquals("March 5, 2024", f.format("mmmm d, yyyy", t));
    }
}
