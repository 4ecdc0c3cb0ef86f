/*
 * Exercises the data helpers as a chart feeds on them. ArrayMath does element-wise algebra, moving
 * statistics and bucket aggregation, and DataAccelerator feeds a line layer. RanSeries and
 * RanTable give seeded random and date columns, FinanceSimulator gives open, high, low and close
 * series, and DBTable turns a JDBC result set into columns. NoValue marks a missing point
 * throughout, and dates travel as chart seconds. The database test needs the H2 in-memory driver
 * on the class path.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

// The data tools as a chart's data preparation uses them.
public class DataToolsTest
{
    /**
     * Short alias for the missing-value marker, used in the expected arrays.
     */
    private static final double NV = Chart.NoValue;
    /**
     * Later tests reach other days by adding multiples of 86400 seconds to this midnight.
     */
    private static final double jan1 = new DateTimeValue(2024, 1, 1).toEpochSeconds(); // a Monday

    @Test
    public void arrayMathChainsAlgebraAndMovingAverageOverNoValues()
    {
        // Each step returns the ArrayMath itself, so the calls chain: (1 + 1) * 2 - 2 = 2 and (4 +
        // 1) * 2 - 2 = 8, while the NoValue at index 2 passes through every step unchanged.
        assertArrayEquals(new double[]{2, 4, NV, 8},
            new ArrayMath(new double[]{1, 2, NV, 4}).add(1).mul(new double[]{2, 2, 2, 2}).sub(2).result(), 0);
        // The window holds the last 2 valid points; a NoValue neither enters it nor gets a result.
        assertArrayEquals(new double[]{NV, 1.5, NV, 2.5},
            new ArrayMath(new double[]{1, 2, NV, 3}).movAvg(2).result(), 1e-12);
        // A moving correlation has no value until its window is full
        assertArrayEquals(new double[]{NV, NV, 1, 1, 1},
            new ArrayMath(new double[]{0, 2, 4, 6, 8}).movCorr(3).result(), 1e-9);
        // selectGTZ keeps a value where the selector is above zero and puts the fallback 9 in its
        // place otherwise, so both the -1 and the 0 selectors give 9.
        assertArrayEquals(new double[]{5, 9, 9},
            new ArrayMath(new double[]{5, 6, 7}).selectGTZ(new double[]{1, -1, 0}, 9).result(), 0);
    }

    @Test
    public void arrayMathAggregatesHourlyDataByDay()
    {
        double[] hours = new double[48];
        double[] values = new double[48];
        for (int i = 0; i < 48; ++i)
        {
            hours[i] = jan1 + i * 3600;
            values[i] = i + 1;
        }
        // selectStartOfDay marks the first hour of each day as a bucket start, and aggregate with
        // method 0 sums each bucket: 1 to 24 gives 300 and 25 to 48 gives 876.
        assertArrayEquals(new double[]{300, 876}, new ArrayMath(hours).selectStartOfDay().aggregate(values, 0), 0);
    }

    @Test
    public void arrayMathAggregatesByBucketsHoldingNaN()
    {
        // A moving correlation over a flat window is NaN; each NaN bucket still starts a segment
        assertArrayEquals(new double[]{3, 7, 11}, new ArrayMath(new double[]{1, NV, 1, NV, 1, NV}).movCorr(2)
            .aggregate(new double[]{1, 2, 3, 4, 5, 6}, 0), 0);
    }

    @Test
    public void acceleratorExtendsNoFurtherThanItsXData()
    {
        // The y buffer has room for 4000 points but only 3000 x values exist; extending past them stops at 3000
        double[] x = new double[3000], y = new double[4000];
        for (int i = 0; i < y.length; ++i)
        {
            if (i < x.length)
                x[i] = i;
            y[i] = i % 10;
        }
        // extendLength(4000) asks for more points than the 3000 x values can supply.
        DataAccelerator a = new DataAccelerator(x, 2500);
        a.setDataSeries("y", y);
        a.extendLength(4000);
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 20, 300, 200);
        c.addLineLayer().addDataSet(a, "y", 0xff0000, "y");
        c.makeChart();
        // The axis maximum must stay within 100 of the last x value, 2999.
        assertEquals(2999, c.xAxis().getMaxValue(), 100);
    }

    @Test
    public void ranSeriesRepeatsPerSeedAndWalksWithinBounds()
    {
        // The same seed must give the same 20 values and another seed a different array; this form
        // draws each value from 0 up to, but not including, 10.
        double[] a = new RanSeries(7).getSeries(20, 0, 10);
        assertArrayEquals(a, new RanSeries(7).getSeries(20, 0, 10), 0);
        assertFalse(Arrays.equals(a, new RanSeries(8).getSeries(20, 0, 10)));
        assertTrue(Arrays.stream(a).allMatch(v -> v >= 0 && v < 10));

        // The walk form starts at 100, moves at most 5 either way per step and never leaves 90 to
        // 110.
        double[] walk = new RanSeries(7).getSeries(200, 100, -5, 5, 90, 110);
        assertEquals(100, walk[0], 0);
        for (int i = 1; i < walk.length; ++i)
        {
            assertTrue(Math.abs(walk[i] - walk[i - 1]) <= 5);
            assertTrue(walk[i] >= 90 && walk[i] <= 110);
        }
    }

    @Test
    public void ranSeriesDateSeriesSkipsWeekendsAndStepsByMonth()
    {
        // With a one-day step and weekdays only, a start on the Friday sends the second date over
        // the weekend to the Monday, 7 days after jan1, and no date may fall on a weekend.
        double[] days = new RanSeries(1).getDateSeries(10, jan1 + 4 * 86400, 86400, true); // from Friday
        assertEquals(jan1 + 7 * 86400, days[1], 0); // then Monday
        for (double d : days)
            assertTrue(Chart.getChartWeekDay(d) >= 1 && Chart.getChartWeekDay(d) <= 5);

        // A 30-day step is taken as one calendar month, so the third entry lands on the first of
        // the month two months on, not 60 days later.
        double[] months = new RanSeries(1).getDateSeries(3, jan1, 30 * 86400);
        assertEquals(new DateTimeValue(2024, 3, 1).toEpochSeconds(), months[2], 0);
        // Going back a month from Friday March 31 (weekdays only) gives February 28, not "February 31"
        double mar31 = new DateTimeValue(2023, 3, 31).toEpochSeconds();
        assertEquals(new DateTimeValue(2023, 2, 28).toEpochSeconds(),
            new RanSeries(1).getDateSeries(2, mar31, -30 * 86400, true)[1], 0);
    }

    @Test
    public void ranTableRepeatsPerSeedAndSelectsDates()
    {
        RanTable t = new RanTable(3, 2, 10);
        t.setDateCol(0, jan1, 86400);
        t.setCol(1, 100, -5, 5);
        RanTable u = new RanTable(3, 2, 10);
        u.setDateCol(0, jan1, 86400);
        u.setCol(1, 100, -5, 5);
        // Two tables built and filled with the same arguments must hold identical random column
        // values.
        assertArrayEquals(t.getCol(1), u.getCol(1), 0);

        // Column 1 is copied first because selectDate rewrites the table in place: the 4 rows
        // dated day 2 to day 5 are kept and moved to the front, so old row 2 becomes row 0.
        double[] col1 = t.getCol(1).clone();
        assertEquals(4, t.selectDate(0, jan1 + 2 * 86400, jan1 + 5 * 86400));
        assertEquals(jan1 + 2 * 86400, t.getCol(0)[0], 0);
        assertEquals(col1[2], t.getCol(1)[0], 0);
    }

    @Test
    public void financeSimulatorTradesOnWeekdayHoursWithConsistentOHLC()
    {
        // Runs from one Friday to the next with a 3600-second step; the same arguments are used
        // again at the end to check that the close series repeats.
        FinanceSimulator f = new FinanceSimulator("ABC", new GregorianCalendar(2024, 0, 5).getTime(),
            new GregorianCalendar(2024, 0, 12).getTime(), 3600);
        Date[] ts = f.getTimeStamps();
        double[] high = f.getHighData(), low = f.getLowData(), open = f.getOpenData(), close = f.getCloseData();
        assertTrue(ts.length > 30);
        assertEquals(ts.length, close.length);
        double last = 0;
        for (int i = 0; i < ts.length; ++i)
        {
            double t = Chart.CTime(ts[i]);
            assertTrue(t > last);
            last = t;
            // Each stamp lies between 34200 and 57600 seconds into the day, that is 9.5 to 16
            // hours, on a weekday, and its high and low bound both the open and the close.
            assertTrue(t % 86400 >= 34200 && t % 86400 <= 57600);
            assertTrue(Chart.getChartWeekDay(t) >= 1 && Chart.getChartWeekDay(t) <= 5);
            assertTrue(high[i] >= Math.max(open[i], close[i]) && low[i] <= Math.min(open[i], close[i]));
        }
        assertArrayEquals(close, new FinanceSimulator("ABC", new GregorianCalendar(2024, 0, 5).getTime(),
            new GregorianCalendar(2024, 0, 12).getTime(), 3600).getCloseData(), 0);
    }

    @Test
    public void dbTableReadsNullsAsNoValueAndDatesAsChartTime() throws Exception
    {
        // A named in-memory H2 database lives while this connection is open, and
        // try-with-resources closes it.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:datatools"))
        {
            c.createStatement().execute("create table t(id int, v double, d timestamp, n varchar(10))");
            PreparedStatement p = c.prepareStatement("insert into t values(?, ?, ?, ?)");
            p.setInt(1, 1);
            p.setDouble(2, 1.5);
            p.setTimestamp(3, Timestamp.valueOf("2024-03-05 10:00:00"));
            p.setString(4, "a");
            p.execute();
            p.setInt(1, 2);
            p.setNull(2, java.sql.Types.DOUBLE);
            p.setNull(3, java.sql.Types.TIMESTAMP);
            p.setNull(4, java.sql.Types.VARCHAR);
            p.execute();

            // Row 1 fills every column and row 2 leaves them all null, so each column shows how a
            // null is read: NoValue from getCol, null from getColAsDate and getColAsString.
            DBTable t = new DBTable(c.createStatement().executeQuery("select v, d, n from t order by id"));
            assertArrayEquals(new double[]{1.5, NV}, t.getCol(0), 0);
            assertArrayEquals(new double[]{new DateTimeValue(2024, 3, 5, 10, 0, 0).toEpochSeconds(), NV},
                t.getCol(1), 0);
            assertNull(t.getColAsDate(1)[1]);
            assertArrayEquals(new String[]{"a", null}, t.getColAsString(2));
        }
    }
}
