package RalriTia;

public class RanTable
{
    /**
     * The RanTable class represents a random number generator for generating a
     * data table.
     * 
     * @param seed
     *            The seed value to start the random number generator. Using the
     *            same seed value will ensure the same dataset is generated.
     * @param colCount
     *            The number of columns, including the timestamp column.
     * @param rowCount
     *            The number of rows available for each column.
     */
    public RanTable(int seed, int colCount, int rowCount)
    {
        //create empty var arrays for performance data
        colCount = Math.max(0, colCount);
        // Negative sizes are treated as zero, giving an empty table rather than an exception.
        rowCount = Math.max(0, rowCount);
        m_Random = new UniformRandom(seed);
        m_Table = new double[colCount][];
        for (int i = 0; i < colCount; ++i)
            m_Table[i] = new double[rowCount];
    }

    /**
     * This method removes all data outside the currently selected period.
     * 
     * @param dateCol
     *            The column number that contains the timestamps.
     * @param startDate
     *            The actual starting date selected.
     * @param endDate
     *            The actual ending date selected.
     * @return The number of data records within the given dates.
     */
    public int selectDate(int dateCol, double startDate, double endDate)
    {
        //find the start and end index
        int startIndex = java.util.Arrays.binarySearch(m_Table[dateCol], startDate);
        // Not found: binarySearch returns -(insertion point)-1, so ~ gives the first index at or
        // after startDate.
        if (startIndex < 0)
            startIndex = ~startIndex;
        int endIndex = java.util.Arrays.binarySearch(m_Table[dateCol], endDate);
        if (endIndex < 0)
            endIndex = Math.max(0, ~endIndex - 1);
        // The date column must be sorted ascending for binarySearch; if no rows fall in range len
        // can be zero or negative, and a negative len makes the array allocation fail.
        int len = endIndex - startIndex + 1;

        // create new arrays with the selected date range and assign to the columns
        for (int i = 0; i < m_Table.length; ++i)
        {
            double[] col = new double[len];
            // Every column is replaced by a new, shorter array, so arrays previously returned by
            // getCol keep the old contents.
            System.arraycopy(m_Table[i], startIndex, col, 0, len);
            m_Table[i] = col;
        }
        return len;
    }

    /**
     * This method removes all data outside the currently selected period.
     * 
     * @param dateCol
     *            The column number that contains the timestamps.
     * @param startDate
     *            The actual starting date selected.
     * @param endDate
     *            The actual ending date selected.
     */
    public int selectDate(int dateCol, java.util.Date startDate, java.util.Date endDate)
    {
        return selectDate(dateCol, Chart.CTime(startDate), Chart.CTime(endDate));
    }

    /**
     * Set data into a column with uniformly distributed random numbers between
     * min and max.
     * 
     * @param valueCol
     *            The column number to fill with the values.
     * @param min
     *            The minimum value for the generated random values.
     * @param max
     *            The maximum value for the generated random values.
     */
    public void setCol(int valueCol, double min, double max)
    {
        // Out-of-range column numbers are ignored silently.
        if ((valueCol >= 0) && (valueCol < m_Table.length))
        {
            //min must be less than max - will swap them if min > max
            if (min > max)
            {
                double t = max;
                max = min;
                min = t;
            }

            //perform the filling
            double range = max - min;
            double[] dataSeries = m_Table[valueCol];
            for (int i = 0; i < dataSeries.length; ++i)
                dataSeries[i] = m_Random.next(range) + min;
        }
    }

    /**
     * Set data into a column with random numbers between min and max. The
     * random numbers generated continuous, such that the change between one
     * random number and the next number is no smaller than minDiff and no
     * greater than maxDiff.
     * 
     * @param valueCol
     *            The column number to fill with the values.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     * @param max
     *            The maximum value for the generated random value.
     */
    public void setCol(int valueCol, double base, double minDiff, double maxDiff, double min, double max)
    {
        if ((valueCol >= 0) && (valueCol < m_Table.length))
        {
            //minDiff must be less than maxDiff - will swap them if minDiff > maxDiff
            if (minDiff > maxDiff)
            {
                double t = maxDiff;
                maxDiff = minDiff;
                minDiff = t;
            }

            //perform the filling
            double[] dataSeries = m_Table[valueCol];
            for (int i = 0; i < dataSeries.length; ++i)
            {
                // The first row holds the caller's base unchanged, as in RanSeries.
                dataSeries[i] = base;
                base = randomWalk(base, minDiff, maxDiff, min, max);
            }
        }
    }

    /**
     * Set data into a column with random numbers with lower bound min. The
     * random numbers generated continuous, such that the change between one
     * random number and the next number is no smaller than minDiff and no
     * greater than maxDiff.
     * 
     * @param valueCol
     *            The column number to fill with the values.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     */
    public void setCol(int valueCol, double base, double minDiff, double maxDiff, double min)
    {
        setCol(valueCol, base, minDiff, maxDiff, min, 1E308);
    }

    /**
     * Set data into a column with random numbers. The random numbers generated
     * continuous, such that the change between one random number and the next
     * number is no smaller than minDiff and no greater than maxDiff.
     * 
     * @param valueCol
     *            The column number to fill with the values.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     */
    public void setCol(int valueCol, double base, double minDiff, double maxDiff)
    {
        setCol(valueCol, base, minDiff, maxDiff, -1E308, 1E308);
    }

    //the following setCol2 overloads are aliases for setCol
    public void setCol2(int valueCol, double base, double minDiff, double maxDiff, double min, double max)
    {
        setCol(valueCol, base, minDiff, maxDiff, min, max);
    }

    public void setCol2(int valueCol, double base, double minDiff, double maxDiff, double min)
    {
        setCol(valueCol, base, minDiff, maxDiff, min);
    }

    public void setCol2(int valueCol, double base, double minDiff, double maxDiff)
    {
        setCol(valueCol, base, minDiff, maxDiff);
    }

    /**
     * Set data into a column with date/time values. Each value is the previous
     * value advanced by the given resolution.
     * 
     * @param dateCol
     *            The column number to fill with the date/time values.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @param ignoreWeekend
     *            Set to True to ignore weekends.
     */
    public void setDateCol(int dateCol, double base, double resolution, boolean ignoreWeekend)
    {
        if ((dateCol < 0) || (dateCol >= m_Table.length))
            return;

        //perform the filling
        double[] dataSeries = m_Table[dateCol];
        // 30 * 24 * 60 * 60 is 2592000 seconds, the 30-day month used as the threshold and in the
        // breakdown below.
        if ((resolution < (30 * 24 * 60 * 60)) && !ignoreWeekend)
        {
            //if the resolution is smaller than 1 month, optimize by only logging the date, and using a constant
            //date increment. This will ensure the dates are evenly spaced, without any round off errors.
            for (int i = 0; i < dataSeries.length; ++i)
            {
                dataSeries[i] = base;
                base += resolution;
            }
        }
        else
        {
            //resolution is 1 month or more, must add dates using a variable date increment to allow for different
            //number of days in a month.
            boolean increasing = true;
            long resolution2 = Math.round(resolution);
            if (resolution2 < 0)
            {
                resolution2 = -resolution2;
                increasing = false;
            }
            int secs = (int) (resolution2 % 60);
            resolution2 /= 60;
            int min = (int) (resolution2 % 60);
            resolution2 /= 60;
            int hour = (int) (resolution2 % 24);
            resolution2 /= 24;
            // A 30-day unit is used for a month, so 2592000 seconds maps to exactly 1 month.
            int day = (int) (resolution2 % 30);
            resolution2 /= 30;
            int mon = (int) (resolution2 % 12);
            int year = (int) (resolution2 / 12);

            //perform the additions
            DateTimeValue dateCounter = new DateTimeValue(Math.round(base));
            for (int i = 0; i < dataSeries.length; ++i)
            {
                dataSeries[i] = dateCounter.toEpochSeconds();

                // Weekend skipping can repeat the step several times per row; weekday 0 and 6 are
                // the excluded values.
                do
                {
                    if (increasing)
                        dateCounter.add(year, mon, day, hour, min, secs);
                    else
                        dateCounter.subtract(year, mon, day, hour, min, secs);
                }
                while (ignoreWeekend && ((dateCounter.getWeekday() == 0) || (dateCounter.getWeekday() == 6)));
            }
        }
    }

    /**
     * Set data into a column with date/time values. Each value is the previous
     * value advanced by the given resolution.
     * 
     * @param dateCol
     *            The column number to fill with the date/time values.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     */
    public void setDateCol(int dateCol, double base, double resolution)
    {
        setDateCol(dateCol, base, resolution, false);
    }

    /**
     * Set data into a column with date/time values. Each value is the previous
     * value advanced by the given resolution.
     * 
     * @param dateCol
     *            The column number to fill with the date/time values.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @param ignoreWeekend
     *            Set to True to ignore weekends.
     */
    public void setDateCol(int dateCol, java.util.Date base, double resolution, boolean ignoreWeekend)
    {
        setDateCol(dateCol, Chart.CTime(base), resolution, ignoreWeekend);
    }

    /**
     * Set data into a column with date/time values. Each value is the previous
     * value advanced by the given resolution.
     * 
     * @param dateCol
     *            The column number to fill with the date/time values.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     */
    public void setDateCol(int dateCol, java.util.Date base, double resolution)
    {
        setDateCol(dateCol, base, resolution, false);
    }

    /**
     * Set data into four columns to represent high, low, open and close values.
     * This method will ensure the high is always larger than the low, and the
     * open and close values are within the high/low range.
     * 
     * @param startValueCol
     *            The column number in which the high value will be stored. The
     *            low value will be stored in the column after this value, and
     *            the open and close values will stores in the columns that
     *            follow after.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     * @param max
     *            The maximum value for the generated random value.
     */
    public void setHLOCCols(int startValueCol, double base, double minDiff, double maxDiff, double min, double max)
    {
        // Needs four consecutive columns from startValueCol, so it must be less than length - 3.
        if ((startValueCol < 0) || (startValueCol >= (m_Table.length - 3)))
            return;

        //minDiff must be less than maxDiff - will swap them if minDiff > maxDiff
        if (minDiff > maxDiff)
        {
            double t = maxDiff;
            maxDiff = minDiff;
            minDiff = t;
        }
        // Row count is taken from the high column; all columns were allocated the same length in
        // the constructor, though selectDate also keeps them equal.
        for (int i = 0; i < m_Table[startValueCol].length; ++i)
        {
            // The four data series to fill
            m_Table[startValueCol + 2][i] = base;
            double close = roundSignificant(randomWalk(base, minDiff, maxDiff, min, max));
            m_Table[startValueCol + 3][i] = close;
            base = roundSignificant(randomWalk(close, minDiff, maxDiff, min, max));
            // High walks upward only (minDiff 0) from the larger of open and close, so it is never
            // below either unless min/max clamping pulls it down.
            m_Table[startValueCol + 0][i] = roundSignificant(
                randomWalk(Math.max(m_Table[startValueCol + 2][i], m_Table[startValueCol + 3][i]), 0, maxDiff, min,
                    max));
            // Low walks downward only (maxDiff 0) from the smaller of open and close.
            m_Table[startValueCol + 1][i] = roundSignificant(
                randomWalk(Math.min(m_Table[startValueCol + 2][i], m_Table[startValueCol + 3][i]), minDiff, 0, min,
                    max));
        }
    }

    /**
     * Set data into four columns to represent high, low, open and close values.
     * This method will ensure the high is always larger than the low, and the
     * open and close values are within the high/low range.
     * 
     * @param startValueCol
     *            The column number in which the high value will be stored. The
     *            low value will be stored in the column after this value, and
     *            the open and close values will stores in the columns that
     *            follow after.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     */
    public void setHLOCCols(int startValueCol, double base, double minDiff, double maxDiff, double min)
    {
        setHLOCCols(startValueCol, base, minDiff, maxDiff, min, 1E308);
    }

    /**
     * Set data into four columns to represent high, low, open and close values.
     * This method will ensure the high is always larger than the low, and the
     * open and close values are within the high/low range.
     * 
     * @param startValueCol
     *            The column number in which the high value will be stored. The
     *            low value will be stored in the column after this value, and
     *            the open and close values will stores in the columns that
     *            follow after.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     */
    public void setHLOCCols(int startValueCol, double base, double minDiff, double maxDiff)
    {
        setHLOCCols(startValueCol, base, minDiff, maxDiff, -1E308, 1E308);
    }

    /**
     * Get the data currently stored in a column
     * 
     * @param valueCol
     *            The column to get the data from
     */
    public double[] getCol(int valueCol)
    {
        // Returns the live column array, so writes by the caller change the table; an invalid
        // index gets a fresh empty array.
        if ((valueCol >= 0) && (valueCol < m_Table.length))
            return m_Table[valueCol];
        else
            return new double[0];
    }

    // The uniformly distributed random number generator
    private UniformRandom m_Random;

    // The data table
    private double[][] m_Table;

    // helper used in the setXXXX methods
    private double randomWalk(double base, double minDiff, double maxDiff, double min, double max)
    {
        // compute the data value, ensure the value is within min and max.
        double val = 0;
        for (int attempt = 0; attempt < 10; ++attempt)
        {
            // The range passed to next is non-negative here because every setCol and setHLOCCols
            // caller swaps minDiff and maxDiff first.
            val = base + m_Random.next(maxDiff - minDiff) + minDiff;
            if ((val >= min) && (val <= max))
                break;
        }
        // Clamp after up to 10 failed tries so the value always ends inside min..max.
        return (val < min) ? min : ((val > max) ? max : val);
    }

    // helper to round off values to avoid too many fractional digits
    // Values >= 200 are rounded to integers
    // Values >= 20 keep 1 fractional digit
    // Values >= 2 keep 2 fractional digits
    // Smaller values are unchanged
    private double roundSignificant(double v)
    {
        // Examples: 123.456 -> 123, 45.678 -> 45.7, 3.14159 -> 3.14; values below 2, including
        // negatives, pass through unchanged.
        return (v >= 200.0) ? (MathUtil.round(v)) : ((v >= 20.0) ? MathUtil.roundDecimals(v, 1) : ((v >= 2.0) ? MathUtil
            .roundDecimals(v, 2) : v));
    }

}
