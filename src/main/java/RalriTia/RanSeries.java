package RalriTia;

public class RanSeries
{
    /**
     * The RanSeries class represents a random number generator for generating a
     * list of numbers.
     * 
     * After a RanSeries object is constructed, the getSeries methods can be
     * called repeatedly to generate different lists of numbers.
     * 
     * @param seed
     *            The random seed value
     */
    public RanSeries(int seed)
    {
        m_Random = new UniformRandom(seed);
    }

    /**
     * Fill an array with uniformly distributed random numbers between min and
     * max.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
     * @param min
     *            The minimum value for the generated random values.
     * @param max
     *            The maximum value for the generated random values.
     */
    public void fillSeries(double[] dataSeries, int offset, int len, double min, double max)
    {
        //ensure the dataSeries array is large enough
        if (!MathUtil.isValidIndex(MathUtil.arrayLength(dataSeries), offset))
            return;
        //compute how many items should be filled
        len = Math.min(len, MathUtil.arrayLength(dataSeries) - offset);

        //filled the array
        double range = max - min;
        for (int i = 0; i < len; ++i)
            dataSeries[offset++] = m_Random.next(range) + min;
    }

    /**
     * Fill an array with random numbers between min and max. The random numbers
     * generated are continuous, such that the change between one random number
     * and the next number is no smaller than minDiff and no greater than
     * maxDiff.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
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
    public void fillSeries2(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff,
        double min, double max)
    {
        //ensure the dataSeries array is large enough
        if (!MathUtil.isValidIndex(MathUtil.arrayLength(dataSeries), offset))
            return;
        //compute how many items should be filled
        len = Math.min(len, MathUtil.arrayLength(dataSeries) - offset);

        //filled the array
        for (int i = 0; i < len; ++i)
        {
            // The value written is the current base before stepping, so the first element always
            // equals the caller's base even if it lies outside min..max.
            dataSeries[offset++] = base;
            // Each step depends on the previous value, so the order of elements matters and the
            // walk cannot be filled in parallel or out of order.
            base = randomWalk(base, minDiff, maxDiff, min, max);
        }
    }

    /**
     * Fill an array with random numbers with lower bound min. The random
     * numbers generated are continuous, such that the change between one random
     * number and the next number is no smaller than minDiff and no greater than
     * maxDiff.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     */
    public void fillSeries2(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff,
        double min)
    {
        // 1E308 acts as an effectively unbounded upper limit while staying a finite double, so
        // comparisons in the walk behave normally.
        fillSeries2(dataSeries, offset, len, base, minDiff, maxDiff, min, 1E308);
    }

    /**
     * Fill an array with random numbers. The random numbers generated are
     * continuous, such that the change between one random number and the next
     * number is no smaller than minDiff and no greater than maxDiff.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     */
    public void fillSeries2(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff)
    {
        // Both bounds near the double limits make the walk unconstrained in practice.
        fillSeries2(dataSeries, offset, len, base, minDiff, maxDiff, -1E308, 1E308);
    }

    //the following fillSeries overloads are aliases for fillSeries2

    public void fillSeries(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff,
        double min, double max)
    {
        fillSeries2(dataSeries, offset, len, base, minDiff, maxDiff, min, max);
    }

    public void fillSeries(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff,
        double min)
    {
        fillSeries2(dataSeries, offset, len, base, minDiff, maxDiff, min);
    }

    public void fillSeries(double[] dataSeries, int offset, int len, double base, double minDiff, double maxDiff)
    {
        fillSeries2(dataSeries, offset, len, base, minDiff, maxDiff);
    }

    /**
     * Fill an array with date/time values. Each value is the previous value
     * advanced by the given resolution.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @param ignoreWeekend
     *            Set to True to ignore weekends.
     */
    public void fillDateSeries(double[] dataSeries, int offset, int len, double base, double resolution,
        boolean ignoreWeekend)
    {
        //ensure the dataSeries array is large enough
        if (!MathUtil.isValidIndex(MathUtil.arrayLength(dataSeries), offset))
            return;
        //compute how many items should be filled
        len = Math.min(len, MathUtil.arrayLength(dataSeries) - offset);

        //create a date counter and a resolution counter
        if ((resolution < (30 * 24 * 60 * 60)) && !ignoreWeekend)
        {
            //if the resolution is smaller than 1 month, optimize by only logging the date, and using a constant
            //date increment. This will ensure the dates are evenly spaced, without any round off errors.
            for (int i = 0; i < len; ++i)
            {
                // Constant increment path: values stay exact multiples of resolution from base
                // with no calendar adjustment.
                dataSeries[offset++] = base;
                base += resolution;
            }
        }
        else
        {
            //resolution is 1 month or more, must add dates using a variable date increment to allow for different
            //number of days in a month.
            boolean increasing = true;
            // Rounded to whole seconds because the calendar breakdown below works in integer
            // units.
            long resolution2 = (long) MathUtil.round(resolution);
            // A negative resolution walks backwards in time; the magnitude is decomposed and
            // subtract is used instead of add.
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
            // Months are taken as 30 days and years as 12 such months when splitting the seconds,
            // so 31536000 (365 days) becomes 1 year, 0 months, 5 days.
            int day = (int) (resolution2 % 30);
            resolution2 /= 30;
            int mon = (int) (resolution2 % 12);
            int year = (int) (resolution2 / 12);

            //perform the additions
            DateTimeValue dateCounter = new DateTimeValue((long) MathUtil.round(base));
            for (int i = 0; i < len; ++i)
            {
                dataSeries[offset++] = dateCounter.toEpochSeconds();

                // With ignoreWeekend, the step is repeated until the counter leaves weekday 0 or
                // 6, so one logical step can advance several increments and a resolution that
                // always lands on a weekend would never exit.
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
     * Fill an array with date/time values. Each value is the previous value
     * advanced by the given resolution.
     * 
     * @param dataSeries
     *            The array to be filled.
     * @param offset
     *            The index in the array to start filling.
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first date/time value.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     */
    public void fillDateSeries(double[] dataSeries, int offset, int len, double base, double resolution)
    {
        fillDateSeries(dataSeries, offset, len, base, resolution, false);
    }

    /**
     * Generates a new array with uniformly distributed random numbers between
     * min and max.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param min
     *            The minimum value for the generated random values.
     * @param max
     *            The maximum value for the generated random values.
     * @return An array containing the random numbers.
     */
    public double[] getSeries(int len, double min, double max)
    {
        double[] ret = new double[len];
        fillSeries(ret, 0, len, min, max);
        return ret;
    }

    /**
     * Generates a new array with random numbers between min and max. The random
     * numbers generated are continuous, such that the change between one random
     * number and the next number is no smaller than minDiff and no greater than
     * maxDiff.
     * 
     * @param len
     *            The number of elements to be filled.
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
     * @return An array containing the random numbers.
     */
    public double[] getSeries2(int len, double base, double minDiff, double maxDiff, double min, double max)
    {
        double[] ret = new double[len];
        fillSeries2(ret, 0, len, base, minDiff, maxDiff, min, max);
        return ret;
    }

    /**
     * Generates a new array with random numbers with lower bound min. The random
     * numbers generated are continuous, such that the change between one random
     * number and the next number is no smaller than minDiff and no greater than
     * maxDiff.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @param min
     *            The minimum value for the generated random value.
     * @return An array containing the random numbers.
     */
    public double[] getSeries2(int len, double base, double minDiff, double maxDiff, double min)
    {
        return getSeries2(len, base, minDiff, maxDiff, min, 1E308);
    }

    /**
     * Generates a new array with random numbers. The random numbers generated
     * are continuous, such that the change between one random number and the
     * next number is no smaller than minDiff and no greater than maxDiff.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param minDiff
     *            The minimum change between two random numbers.
     * @param maxDiff
     *            The maximum change between two random numbers.
     * @return An array containing the random numbers.
     */
    public double[] getSeries2(int len, double base, double minDiff, double maxDiff)
    {
        return getSeries2(len, base, minDiff, maxDiff, -1E308, 1E308);
    }

    //the following getSeries overloads are aliases for getSeries2

    public double[] getSeries(int len, double base, double minDiff, double maxDiff, double min, double max)
    {
        return getSeries2(len, base, minDiff, maxDiff, min, max);
    }

    public double[] getSeries(int len, double base, double minDiff, double maxDiff, double min)
    {
        return getSeries2(len, base, minDiff, maxDiff, min);
    }

    public double[] getSeries(int len, double base, double minDiff, double maxDiff)
    {
        return getSeries2(len, base, minDiff, maxDiff);
    }

    /**
     * Generates a new array of date/time values. The date/time values generated
     * are continuous, such that the change between one random number and the
     * next number is equals to resolution.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @param ignoreWeekend
     *            Set to True to ignore weekends.
     * @return A new array of date/time values.
     */
    public double[] getDateSeries(int len, double base, double resolution, boolean ignoreWeekend)
    {
        double[] ret = new double[len];
        fillDateSeries(ret, 0, len, base, resolution, ignoreWeekend);
        return ret;
    }

    /**
     * Generates a new array of date/time values. The date/time values generated
     * are continuous, such that the change between one random number and the
     * next number is equals to resolution.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @return A new array of date/time values.
     */
    public double[] getDateSeries(int len, double base, double resolution)
    {
        return getDateSeries(len, base, resolution, false);
    }

    /**
     * Generates a new array of date/time values. The date/time values generated
     * are continuous, such that the change between one random number and the
     * next number is equals to resolution.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @param ignoreWeekend
     *            Set to True to ignore weekends.
     * @return A new array of date/time values.
     */
    public java.util.Date[] getDateSeries(int len, java.util.Date base, double resolution, boolean ignoreWeekend)
    {
        return Chart.NTime(getDateSeries(len, Chart.CTime(base), resolution, ignoreWeekend));
    }

    /**
     * Generates a new array of date/time values. The date/time values generated
     * are continuous, such that the change between one random number and the
     * next number is equals to resolution.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param base
     *            The first value to be used as the base of the random numbers.
     * @param resolution
     *            The resolution between each subsequent date/time values in
     *            seconds.
     * @return A new array of date/time values.
     */
    public java.util.Date[] getDateSeries(int len, java.util.Date base, double resolution)
    {
        return getDateSeries(len, base, resolution, false);
    }

    /**
     * Generates a new 2D array with uniformly distributed random numbers between
     * min and max. The generated numbers are continuous in both the x and y
     * direction, such so that the color values won't change dramatically between
     * adjacent cells.
     * 
     * @param xSize
     *            The width of the 2D array.
     * @param ySize
     *            The height of the 2D array.
     * @param min
     *            The minimum value for the generated random values.
     * @param max
     *            The maximum value for the generated random values.
     * @return An array containing the random numbers, stored row by row.
     */
    public double[] get2DSeries(int xSize, int ySize, double min, double max)
    {
        //get an array of uniformly distributed random numbers
        double[] dataSeries = getSeries(xSize * ySize, -1.0, 1.0);
        // Guards len of zero (xSize or ySize zero), where there is nothing to accumulate or
        // rescale.
        if ((dataSeries == null) || (dataSeries.length == 0))
            return dataSeries;

        //the min and max values of series
        double min2 = dataSeries[0];
        double max2 = dataSeries[0];

        //add values to make the series continuous in x and in y
        for (int y = 0; y < ySize; ++y)
        {
            int offset = y * xSize;
            for (int x = 0; x < xSize; ++x)
            {
                int p = offset + x;
                // Cell 0 keeps its raw random value as the seed of the accumulation.
                if (p != 0)
                {
                    // First row accumulates left-to-right and first column top-to-bottom; inner
                    // cells add the average of their left and upper neighbours, which must already
                    // be final, so the row-major order is required.
                    if (y == 0)
                        dataSeries[p] += dataSeries[p - 1];
                    else if (x == 0)
                        dataSeries[p] += dataSeries[p - xSize];
                    else
                        dataSeries[p] += (dataSeries[p - 1] + dataSeries[p - xSize]) / 2;

                    //update min and max values
                    min2 = Math.min(min2, dataSeries[p]);
                    max2 = Math.max(max2, dataSeries[p]);
                }
            }
        }

        //rescale all values into the range min to max
        double range2 = max2 - min2;
        // All values equal would make the scale divide by zero, so every cell is set to the
        // midpoint instead.
        if (range2 == 0)
        {
            //set all values to the mid value
            double mid = (max + min) / 2;
            for (int i = 0; i < dataSeries.length; i++)
                dataSeries[i] = mid;
        }
        else
        {
            //ensure they are scaled within the min and max values
            double scale = (max - min) / range2;
            // Linear map sending min2 to min and max2 to max; e.g. min2 -3, max2 5, min 0, max 100
            // gives scale 12.5 and origin 37.5.
            double origin = min - min2 * scale;
            for (int i = 0; i < dataSeries.length; i++)
                dataSeries[i] = (dataSeries[i] * scale) + origin;
        }

        return dataSeries;
    }

    /**
     * Generates a new array with Gaussian distributed random numbers.
     * 
     * @param len
     *            The number of elements to be filled.
     * @param mean
     *            The mean value.
     * @param sd
     *            The standard deviation.
     * @return An array containing the random numbers.
     */
    public double[] getGaussianSeries(int len, double mean, double sd)
    {
        double[] values = new double[len];
        // Each Box-Muller pass yields two values, so the index advances by 2 and the second is
        // dropped when len is odd.
        for (int i = 0; i < len; i += 2)
        {
            // Use the polar form of the Box-Muller algorithm
            double x, y;
            double s;
            do
            {
                x = m_Random.next(2.0) - 1.0;
                y = m_Random.next(2.0) - 1.0;
                s = x * x + y * y;
            }
            while (s > 1 || s == 0);
            // Scales by sd here so both outputs share one multiplication.
            s = Math.sqrt(-2 * Math.log(s) / s) * sd;
            values[i] = x * s + mean;
            if (i + 1 < len)
                values[i + 1] = y * s + mean;
        }
        return values;
    }

    // The uniformly distributed random number generator
    private UniformRandom m_Random;

    // helper used in the getSeries methods
    private double randomWalk(double base, double minDiff, double maxDiff, double min, double max)
    {
        // compute the data value, ensure the value is within min and max.
        double val = 0;
        // Retries up to 10 times to land inside min..max; if all attempts miss, the result is
        // clamped to the nearer bound, so long runs at a bound are possible when base sits near
        // it.
        for (int attempt = 0; attempt < 10; ++attempt)
        {
            // minDiff is not swapped here, so callers passing minDiff > maxDiff get a negative
            // range handed to next; RanSeries callers pass the values through unchanged.
            val = base + m_Random.next(maxDiff - minDiff) + minDiff;
            if ((val >= min) && (val <= max))
                break;
        }
        // Clamping guarantees the returned step is within min..max whenever min <= max, regardless
        // of how the attempts went.
        return (val < min) ? min : ((val > max) ? max : val);
    }
};
