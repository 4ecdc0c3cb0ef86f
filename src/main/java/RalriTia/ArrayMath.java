package RalriTia;

import java.util.Arrays;
import java.util.Date;

//
// An ArrayMath object stores an array of real numbers as the default array. Each time a method is
// called in the ArrayMath object, the method is applied to the default array and the result is
// stored in the same default array. In the end, the "result" method is called to retrieve the
// result.
//
// The input array is copied by the constructor, so later changes to it are not reflected in the
// ArrayMath object.
//
public class ArrayMath
{
	//
	// Constructors
	//
	public ArrayMath(double[] initData)
	{
		// The copy keeps later caller changes out. fixNoValues normalises the copy's no-value
		// entries against Chart.NoValue before any operation runs.
		if (null == initData)
			values = new double[0];
		else
			values = MathUtil.fixNoValues(initData.clone(), Chart.NoValue);
	}

	public ArrayMath(Date[] initTimes)
	{
		this(Chart.CTime(initTimes));
	}
	
	//
	// +
	//
	public ArrayMath add(double[] dat)
	{
		return applyBinary(dat, new BinaryOp() 
			{ double apply(double x, double y) { return x + y; } }
		);
	}
	
	public ArrayMath add(double num)
	{
		return applyBinary(num, new BinaryOp() 
			{ double apply(double x, double y) { return x + y; } }
		);
	}
	
	public ArrayMath add2(double num) { return add(num); }
	
	//
	// -
	//
	public ArrayMath sub(double[] dat)
	{
		return applyBinary(dat, new BinaryOp() 
			{ double apply(double x, double y) { return x - y; } }
		);
	}
	
	public ArrayMath sub(double num)
	{
		return applyBinary(num, new BinaryOp() 
			{ double apply(double x, double y) { return x - y; } }
		);
	}
	
	public ArrayMath sub2(double num) { return sub(num); }
	
	//
	// *
	//
	public ArrayMath mul(double[] dat)
	{
		return applyBinary(dat, new BinaryOp() 
			{ double apply(double x, double y) { return x * y; } }
		);
	}
	
	public ArrayMath mul(double num)
	{
		return applyBinary(num, new BinaryOp() 
			{ double apply(double x, double y) { return x * y; } }
		);
	}
	
	public ArrayMath mul2(double num) { return mul(num); }
	
	//
	// /
	//
	public ArrayMath div(double[] dat)
	{
		return applyBinary(dat, new BinaryOp() 
			{ double apply(double x, double y) { return x / y; } }
		);
	}
	
	public ArrayMath div(double num)
	{
		return applyBinary(num, new BinaryOp() 
			{ double apply(double x, double y) { return x / y; } }
		);
	}
	
	public ArrayMath div2(double num) { return div(num); }
	
	//
	// Division, using defaultValue when both operands are zero
	//
	public ArrayMath financeDiv(double[] dat, double defaultValue)
	{
		double nv0 = MathUtil.fixNoValue(defaultValue, Chart.NoValue);
		return applyBinary(dat, new DivideOp(nv0));
	}

	//
	// Shift
	//
	public ArrayMath shift(int period, double defaultValue)
	{
		double nv0 = MathUtil.fixNoValue(defaultValue, Chart.NoValue);
		// A window of period + 1 points lets ShiftOp return the value period valid points back.
		applyWindow(period + 1, new ShiftOp());
		// The first period slots are then overwritten with the default. This uses indices, not
		// valid-point counts, so it can differ from the window's own no-value prefix when the data
		// has gaps.
		Arrays.fill(values, 0, Math.min(period, values.length), nv0);
		return this;
	}
	
	public ArrayMath shift(int period) { return shift(period, Chart.NoValue); }
	
	public ArrayMath shift() { return shift(1, Chart.NoValue); }
	
	//
	// Delta
	//
	public ArrayMath delta(int period) { return applyWindow(period + 1, new DeltaOp()); }
	
	public ArrayMath delta() { return delta(1); }
	
	//
	// Rate
	//
	public ArrayMath rate(int period) { return applyWindow(period + 1, new RateOp()); }
	
	public ArrayMath rate() { return rate(1); }
	
	//
	// Absolute value
	//
	public ArrayMath abs()
	{
		for (int i = 0; i < values.length; ++i)
			if (values[i] != Chart.NoValue)
				values[i] = Math.abs(values[i]);
		return this;
	}

	
	//
	// Accumulate
	//
	public ArrayMath acc()
	{
		double total = 0;
		for (int i = 0; i < values.length; ++i)
			if (values[i] != Chart.NoValue)
				values[i] = total += values[i];
		return this;
	}

	
	//
	// Keep values where the selector is greater than zero, others become <num0>
	//
	public ArrayMath selectGTZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x > 0; } }
		);
	}
	
	public ArrayMath selectGTZ(double[] dat) { return selectGTZ(dat, 0); }
	
	public ArrayMath selectGTZ() { return selectGTZ(null, 0); }

	//
	// Keep values where the selector is greater than or equal to zero, others become <num0>
	//
	public ArrayMath selectGEZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x >= 0; } }
		);
	}
	
	public ArrayMath selectGEZ(double[] dat) { return selectGEZ(dat, 0); }
	
	public ArrayMath selectGEZ() { return selectGEZ(null, 0); }

	
	//
	// Keep values where the selector is less than zero, others become <num0>
	//
	public ArrayMath selectLTZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x < 0; } }
		);
	}
	
	public ArrayMath selectLTZ(double[] dat) { return selectLTZ(dat, 0); }
	
	public ArrayMath selectLTZ() { return selectLTZ(null, 0); }

	//
	// Keep values where the selector is less than or equal to zero, others become <num0>
	//
	public ArrayMath selectLEZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x <= 0; } }
		);
	}
	
	public ArrayMath selectLEZ(double[] dat) { return selectLEZ(dat, 0); }
	
	public ArrayMath selectLEZ() { return selectLEZ(null, 0); }

	
	//
	// Keep values where the selector is equal to zero, others become <num0>
	//
	public ArrayMath selectEQZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x == 0; } }
		);
	}
	
	public ArrayMath selectEQZ(double[] dat) { return selectEQZ(dat, 0); }
	
	public ArrayMath selectEQZ() { return selectEQZ(null, 0); }

	
	//
	// Keep values where the selector is NOT equal to zero, others become <num0>
	//
	public ArrayMath selectNEZ(double[] dat, double num0)
	{
		double nv0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		if (null == dat || dat.length == 0)
			dat = values;
		return applyBinary(dat, new FilterOp(nv0) 
			{ boolean test(double x) { return x != 0; } }
		);
	}
	
	public ArrayMath selectNEZ(double[] dat) { return selectNEZ(dat, 0); }
	
	public ArrayMath selectNEZ() { return selectNEZ(null, 0); }


	//
	// Select the start of Second
	//
	public ArrayMath selectStartOfSecond(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ long toBucket(long x) { return x; } }
		);
	}
	
	public ArrayMath selectStartOfSecond(int mod)
	{
		return selectStartOfSecond(mod, 0.1);
	}
	
	public ArrayMath selectStartOfSecond()
	{
		return selectStartOfSecond(1, 0.1);
	}
	
	//
	// Select the start of Minute
	//
	public ArrayMath selectStartOfMinute(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ long toBucket(long x) { return x / 60; } }
		);
	}
	
	public ArrayMath selectStartOfMinute(int mod)
	{
		return selectStartOfMinute(mod, 5);
	}
	
	public ArrayMath selectStartOfMinute()
	{
		return selectStartOfMinute(1, 5);
	}
	
	//
	// Select the start of Hour
	//
	public ArrayMath selectStartOfHour(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ long toBucket(long x) { return x / 3600; } }
		);
	}
	
	public ArrayMath selectStartOfHour(int mod)
	{
		return selectStartOfHour(mod, 300);
	}
	
	public ArrayMath selectStartOfHour()
	{
		return selectStartOfHour(1, 300);
	}
	
	//
	// Select the start of Day
	//
	public ArrayMath selectStartOfDay(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ long toBucket(long x) { return x / 86400; } }
		);
	}
	
	public ArrayMath selectStartOfDay(int mod)
	{
		return selectStartOfDay(mod, 10800);
	}
	
	public ArrayMath selectStartOfDay()
	{
		return selectStartOfDay(1, 10800);
	}
	
	//
	// Select the start of Week
	//
	public ArrayMath selectStartOfWeek(int mod, double tolerance)
	{
		// The +1 day shifts the week boundaries relative to whole multiples of 7 days from time 0.
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ long toBucket(long x) { return (x / 86400 + 1) / 7; } }
		);
	}
	
	public ArrayMath selectStartOfWeek(int mod)
	{
		return selectStartOfWeek(mod, 86400 * 2);
	}
	
	public ArrayMath selectStartOfWeek()
	{
		return selectStartOfWeek(1, 86400 * 2);
	}
	
	//
	// Select the start of Month
	//
	public ArrayMath selectStartOfMonth(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ 
				long toBucket(long x)
				{
					DateTimeValue d = new DateTimeValue(x);
					// Year * 12 + month gives a distinct, increasing number for each calendar
					// month.
					return d.getYear() * 12 + d.getMonth(); 
				}
			}
		);
	}
	
	public ArrayMath selectStartOfMonth(int mod)
	{
		return selectStartOfMonth(mod, 86400 * 5);
	}
	
	public ArrayMath selectStartOfMonth()
	{
		return selectStartOfMonth(1, 86400 * 5);
	}
	
	//
	// Select the start of Year
	//
	public ArrayMath selectStartOfYear(int mod, double tolerance)
	{
		return selectByBucket(mod, tolerance, new TimeBucket()
			{ 
				long toBucket(long x)
				{
					DateTimeValue d = new DateTimeValue(x);
					return d.getYear(); 
				}
			}
		);
	}
	
	public ArrayMath selectStartOfYear(int mod)
	{
		return selectStartOfYear(mod, 86400 * 60);
	}
	
	public ArrayMath selectStartOfYear()
	{
		return selectStartOfYear(1, 86400 * 60);
	}
	
	//
	// Select every regular points in a series.
	//
	public ArrayMath selectRegularSpacing(int mainPeriod, int interPeriod, int offset)
	{
		if (interPeriod <= 0)
			interPeriod = mainPeriod;
		for (int i = 0; i < values.length; ++i)
		{
			// The distance is taken from offset in both directions, so points before offset are
			// selected symmetrically. A mainPeriod or interPeriod of 0 would divide by zero here.
			int dist = Math.abs(i - offset);
			if (dist % mainPeriod != 0)
				values[i] = (dist % interPeriod == 0) ? -Chart.NoValue + 1 : Chart.NoValue;
		}
		return this;
	}
	
	public ArrayMath selectRegularSpacing(int mainPeriod, int interPeriod)
	{
		return selectRegularSpacing(mainPeriod, interPeriod, 0);
	}
	
	public ArrayMath selectRegularSpacing(int mainPeriod)
	{
		return selectRegularSpacing(mainPeriod, 0, 0);
	}
	
	//
	// Trim array
	//
	public ArrayMath trim(int startPos, int len)
	{
		if (startPos <= 0)
		{
			if (len >= 0)
			{
				// Keeps the first len elements
				double[] newValues = new double[MathUtil.clamp(0, len, values.length)];
				System.arraycopy(values, 0, newValues, 0, newValues.length);
				values = newValues;
			}
		}
		else if (startPos >= values.length)
			values = new double[0];
		else
		{
			double[] newValues = new double[MathUtil.clamp(0, 
				(len >= 0) ? len : values.length - startPos, values.length - startPos)];
			System.arraycopy(values, startPos, newValues, 0, newValues.length);
			values = newValues;
		}
		return this;
	}
	
	public ArrayMath trim(int startPos) { return trim(startPos, -1); }
	
	public ArrayMath trim() { return trim(0, -1); }

	//
	// Insert Array
	//
	public ArrayMath insert(double[] dat, int insertPos)
	{
		if ((null != dat) && (dat.length > 0))
		{
			double[] newValues = new double[values.length + dat.length];
			// An out-of-range position appends at the end.
			if ((insertPos < 0) || (insertPos > values.length))
				insertPos = values.length;
			System.arraycopy(values, 0, newValues, 0, insertPos);
			System.arraycopy(dat, 0, newValues, insertPos, dat.length);
			System.arraycopy(values, insertPos, newValues, insertPos + dat.length, 
				(values.length - insertPos));
			// fixNoValues runs over the whole merged array, not only the inserted part.
			values = MathUtil.fixNoValues(newValues, Chart.NoValue);
		}
		return this;
	}
	
	public ArrayMath insert(double[] dat) { return insert(dat, -1); }
	
	public ArrayMath insert(double newValue, int count, int insertPos)
	{
		// A count of zero or less leaves the array unchanged.
		newValue = MathUtil.fixNoValue(newValue, Chart.NoValue);
		if (count > 0)
		{
			double[] newValues = new double[values.length + count];
			if ((insertPos < 0) || (insertPos > values.length))
				insertPos = values.length;
			System.arraycopy(values, 0, newValues, 0, insertPos);
			Arrays.fill(newValues, insertPos, insertPos + count, newValue);
			System.arraycopy(values, insertPos, newValues, insertPos + count, 
				(values.length - insertPos));
			values = newValues;
		}
		return this;
	}
	
	public ArrayMath insert(double newValue, int count) { return insert(newValue, count, -1); }
	
	public ArrayMath insert2(double newValue, int count, int insertPos)
		{ return insert(newValue, count, insertPos); }
	
	public ArrayMath insert2(double newValue, int count) { return insert(newValue, count); }
	
	//
	// Replace <num0> with <num1>
	//
	public ArrayMath replace(double num0, double num1)
	{
		// Both values are normalised first, so no-value variants match and can be replaced.
		num0 = MathUtil.fixNoValue(num0, Chart.NoValue);
		num1 = MathUtil.fixNoValue(num1, Chart.NoValue);
		
		for (int i = 0; i < values.length; ++i)
			if (values[i] == num0)
				values[i] = num1;
		return this;
	}

	//	
	// Moving Average
	//
	public ArrayMath movAvg(int period)
	{
		return applyWindow(period, new MovAvgOp());
	}

	//	
	// Exponential Average
	//
	public ArrayMath expAvg(double percentWeight)
	{
		double last = Chart.NoValue;
		for (int i = 0; i < values.length; ++i)
			if (values[i] != Chart.NoValue)
			{
				if (last == Chart.NoValue)
					last = values[i];
				else
					last = values[i] = values[i] * percentWeight + (1 - percentWeight) * last;
			}
		return this;
	}
	
	//	
	// Moving Median
	//
	public ArrayMath movMed(int period)
	{
		return movPercentile(period, 50);
	}

	//	
	// Moving Percentile
	//
	public ArrayMath movPercentile(int period, double p)
	{
		return applyWindow(period, new MovPercentileOp(p));
	}
	
	//	
	// Moving Max
	//
	public ArrayMath movMax(int period) { return applyWindow(period, new MovMaxOp()); }
	
	//	
	// Moving Min
	//
	public ArrayMath movMin(int period) { return applyWindow(period, new MovMinOp()); }

	//	
	// Moving StdDev
	//
	public ArrayMath movStdDev(int period)
	{
		return applyWindow(period, new MovStdDevOp());
	}

	//	
	// Moving Correlation
	//
	public ArrayMath movCorr(int period, double[] dat1)
	{
		// If dat1 is undefined, use 0, 1, 2, ...
		if ((null == dat1) || (dat1.length <= 0))
		{
			dat1 = new double[values.length];
			for (int i = 0; i < dat1.length; ++i)
				dat1[i] = i;
		}
		
		// Trim off points beyond the end of one of the specified arrays
		int applicablePoints = Math.min(values.length, dat1.length);
		// Points beyond the shorter array cannot be paired, so they become no value.
		Arrays.fill(values, applicablePoints, values.length, Chart.NoValue);
		
		if (period > 1)
		{
			int count = 0;
			double[] buffer0 = new double[period];
			double[] buffer1 = new double[period];
			double c00 = 0;		//sum of values-squared
			double c11 = 0;		//sum of dat1-squared
			double c01 = 0;		//sum of values * dat1
			double c0 = 0;		//sum of values
			double c1 = 0;		//sum of dat1
			
			// At the start of any iteration, count contains the number of active elements in 
			// values and dat1.
			for (int i = 0; i < applicablePoints; ++i)
			{
				if (isNoValue(values[i]) || isNoValue(dat1[i]))
					values[i] = Chart.NoValue;
				else
				{
					c0 += values[i];
					c1 += dat1[i];
					c00 += values[i] * values[i];
					c11 += dat1[i] * dat1[i];
					c01 += dat1[i] * values[i];
					// Paired circular buffers remember the values in the window so that their
					// contributions can be subtracted when they expire.
					buffer0[count % period] = values[i];
					buffer1[count % period] = dat1[i];
					++count;
					if (count >= period)
					{
						// This is the Pearson correlation over the last period valid pairs: (n*Sxy
						// - SxSy) / sqrt((n*Sxx - Sx^2)(n*Syy - Sy^2)).
						double s0 = (period * c01 - c0 * c1) /
							MathUtil.safeSqrt((period * c00 - c0 * c0) * (period * c11 - c1 * c1));
						values[i] = s0;

						// count % period now points at the oldest pair, which will be overwritten
						// next, so its sums are removed here. This removal happens only after a
						// result has been produced.
						int expiringIndex = count % period;
						c0 -= buffer0[expiringIndex];
						c1 -= buffer1[expiringIndex];
						c00 -= buffer0[expiringIndex] * buffer0[expiringIndex];
						c11 -= buffer1[expiringIndex] * buffer1[expiringIndex];
						c01 -= buffer1[expiringIndex] * buffer0[expiringIndex];
					}
					else
						values[i] = Chart.NoValue;
				}
			}
		}
		else
			Arrays.fill(values, 0, applicablePoints, 1);
		
		return this;
	}

	public ArrayMath movCorr(int period) { return movCorr(period, null); }
	
	//	
	// Weighted Moving Linear Regression
	//
	public ArrayMath lowess(double fraction, int iter)
	{
		int numPoints = values.length;
		if (numPoints >= 2)
		{
			double[] x = new double[numPoints];
			for (int i = 0; i < numPoints; ++i)
				x[i] = i;
			lowess(x, fraction, iter);
		}
		return this;
	}
	
	public ArrayMath lowess(double fraction) { return lowess(fraction, 0); }
	
	public ArrayMath lowess() { return lowess(0.25, 0); }
	
	//
	// LOWESS Smooth
	//
	public ArrayMath lowess(double[] xValues, double fraction, int iter)
	{
		int applicablePoints = (null != xValues) ? Math.min(xValues.length, values.length) : 0;
		if (applicablePoints <= 0)
		{
			Arrays.fill(values, Chart.NoValue);
			return this;
		}
		
		// Make sure x and y has the same number of elements, and that there are no NaN or no data
		// values in them.
		double[] x = new double[applicablePoints];
		double[] y = new double[applicablePoints];
		int i, j;
		// Valid pairs are compacted to the front of x and y, with i counting them and j scanning.
		// The write-back loop repeats the same test so that result[i] lines up with its source
		// index.
		for (i = j = 0; j < applicablePoints; ++j)
			if ((!isNoValue(values[j])) && (!isNoValue(xValues[j])))
			{
				x[i] = xValues[j];
				y[i] = values[j];
				++i;
			}
		
		// If no valid data, just fill the array with no values and return
		if (i == 0)
		{
			Arrays.fill(values, Chart.NoValue);
			return this;
		}
		
		// Calculate weighted locally-tuned linear regression
		int numPoints = i;
		double[] result = new double[numPoints];
		double[] w = new double[numPoints];
		double[] residual = new double[numPoints];
		lowessSmooth(x, y, numPoints, 
			MathUtil.clamp(0, fraction, 1),
			MathUtil.clamp(0, iter, 50),
			0, result, w, residual);
		
		// Fill the result into the original arrays, leaving unprocessed points with no values
		for (i = j = 0; j < applicablePoints; ++j)
			if ((!isNoValue(values[j])) && (!isNoValue(xValues[j])))
				values[j] = result[i++];
			else
				values[j] = Chart.NoValue;
		// values beyond the length of xValues have no x, so they become no value.
		Arrays.fill(values, applicablePoints, values.length, Chart.NoValue);
		
		return this;
	}

	public ArrayMath lowess(double[] dat, double fraction) { return lowess(dat, fraction, 0); }

	public ArrayMath lowess(double[] dat) { return lowess(dat, 0.25, 0); }

	// Aliases of lowess
	public ArrayMath lowess2(double[] dat, double fraction, int iter) 
		{ return lowess(dat, fraction, iter); }

	public ArrayMath lowess2(double[] dat, double fraction) { return lowess(dat, fraction); }

	public ArrayMath lowess2(double[] dat) { return lowess(dat); }

	//
	// Returns the resulting array
	//
	public double[] result() { return values; }

	//
	// Max
	//
	public double max() { return arrayMax(values); }
	
	static double arrayMax(double[] values)
	{
		// A null array gives the lowest possible result. maxRange and minRange start at -NoValue
		// and NoValue and return those values when no valid element exists.
		if (null == values)
			return -Chart.NoValue;
		else
			return maxRange(values, 0, values.length);
	}
	
	private static double maxRange(double[] values, int start, int end)
	{
		double result = -Chart.NoValue;
		for (int i = start; i < end; ++i)
			if (!isNoValue(values[i]))
				result = Math.max(result, values[i]);
		return result;
	}

	//
	// Min
	//
	public double min() { return minRange(values, 0, values.length); }

	static double arrayMin(double[] values)
	{
		if (null == values)
			return Chart.NoValue;
		else
			return minRange(values, 0, values.length);
	}

	private static double minRange(double[] values, int start, int end)
	{
		double result = Chart.NoValue;
		for (int i = start; i < end; ++i)
			if (!isNoValue(values[i]))
				result = Math.min(result, values[i]);
		return result;
	}

	//
	// Avg
	//
	public double avg() { return meanRange(values, 0, values.length); }
		
	private static double meanRange(double[] values, int start, int end)
	{
		double total = 0;
		int count = 0;
		for (int i = start; i < end; ++i)
			if (!isNoValue(values[i]))
			{
				total += values[i];
				++count;
			}
		
		// An all-no-value or empty range averages to 0, not to no value.
		if (count == 0)
			return 0;
		else
			return total / count;
	}

	//
	// Sum
	//
	public double sum() { return sumRange(values, 0, values.length); }
	
	private static double sumRange(double[] values, int start, int end)
	{
		double result = 0;
		for (int i = start; i < end; ++i)
			if (!isNoValue(values[i]))
				result += values[i];
		return result;
	}

	//
	// Median
	//
	public double med() { return percentile(50); }

	//
	// Percentile
	//
	public double percentile(double p) { return percentileRange(values, 0, values.length, p); }
		
	private static double percentileRange(double[] values, int start, int end, double p)
	{
		// Empty ranges give 0. A single-element range returns that element even if it is no value,
		// whereas larger ranges drop no values first.
		if (start >= end)
			return 0;
		else if (start + 1 == end)
			return values[start];
		else
		{
			// Copy the active elements to a temporary array
			double[] tempArray = new double[end - start];
			int count = 0;
			for (int i = start; i < end; ++i)
				if (!isNoValue(values[i]))
					tempArray[count++] = values[i];
		
			return percentileOf(tempArray, count, p);
		}
	}

	//
	// maxIndex
	//
	public int maxIndex()
	{
		int result = -1;
		for (int i = 0; i < values.length; ++i)
			if ((values[i] != Chart.NoValue) && ((result < 0) || (values[result] < values[i])))
				result = i;
		return result;
	}

	//
	// minIndex
	//
	public int minIndex()
	{
		int result = -1;
		for (int i = 0; i < values.length; ++i)
			if ((values[i] != Chart.NoValue) && ((result < 0) || (values[result] > values[i])))
				result = i;
		return result;
	}

	// 
	// Find a percentile of the first size elements of an array. This method will modify the
	// contents of the array in an attempt to partially sort it.
	//
	private static final double percentileOf(double[] values, int size, double p)
	{
		if (size == 0)
			return 0;
		else if (size == 1)
			return values[0];

		// Interpolate at a position p_pos in the *sorted* array where p_pos = (size - 1) * p / 100.
		// Note that p is clamped to the range 0 to 100, so p_pos is in the range 0 to size - 1.
		double p_pos = (size - 1) * MathUtil.clamp(0, p, 100) / 100;
		int lowerIndex = (int)Math.floor(p_pos);

		// Put the element in the array that will be at position (lowerIndex) when the array it is
		// sorted into the results array. Note that this will only partially sort the array.
		selectRange(values, 0, lowerIndex, size);
		double low_value = values[lowerIndex];
		if (p_pos == lowerIndex)
			return values[lowerIndex];
		else
		{
			// Put the element in the array that will be at position (lowerIndex + 1) when the
			// array it is sorted into the results array.
			selectRange(values, 0, lowerIndex + 1, size);
			return low_value * (1.0 - p_pos + lowerIndex) + values[lowerIndex + 1] *
				(p_pos - lowerIndex);
		}
	}

	// Move the kth element in the array to the kth position, by sorting all elements <= k to
	// before k, and all elements >= k to after k. The two parts are not sorted in order. This
	// method is used for finding the kth element in an array.
	private static final void selectRange(double[] values, int start, int pos, int end)
	{
		// Quickselect narrows the range to at most 3 elements around pos, then sorts that range.
		while ((end - start) > 3)
		{
			int mid = partitionPivot(values, start, end);
			if (mid <= pos)
				start = mid;
			else
				end = mid;
		}

		// Fully sort the remaining small range so that pos matches the kth element of a fully
		// sorted array.
		Arrays.sort(values, start, end);
	}

	// Partition the array into two parts. Values <= pivot will be placed on the left part of the
	// array, and values >= pivot will be placed on the right part of the array. The two parts are
	// not sorted in order.
	private static final int partitionPivot(double[] values, int start, int end)
	{
		double startVal = values[start];
		double endVal = values[end - 1];
		// The pivot is the median of the first, middle and last elements. Because it is one of the
		// range's values, both inner scans stop inside the range without bounds checks.
		double pivot = values[start + (end - start) / 2];
		if (pivot < startVal)
		{
			if (startVal < endVal)
				pivot = startVal;
			else if (pivot < endVal)
				pivot = endVal;
		}
		else if (endVal < startVal)
			pivot = startVal;
		else if (endVal < pivot)
			pivot = endVal;

		--start;
		while (true)
		{
			while (values[++start] < pivot) {}
			// start and end cross at a split where everything left of the returned index is <=
			// pivot and everything from it onward is >= pivot.
			while (pivot < values[--end]) {}
			
			if (start >= end)
				return start;
			else
			{
				double temp = values[start];
				values[start] = values[end];
				values[end] = temp;
			}
		}
	}

	//
	// StdDev
	//
	public double stdDev() { return stdDevRange(values, 0, values.length); }

	private static double stdDevRange(double[] values, int start, int end)
	{
		double c1 = 0;		// sum of values
		double c2 = 0;		// sum of values-squared
		int count = 0;
		for (int i = start; i < end; ++i)
			if (!isNoValue(values[i]))
			{
				c1 += values[i];
				c2 += values[i] * values[i];
				++count;
			}

		if (count <= 0)
			return 0;
		else
			return MathUtil.safeSqrt(
				count * c2 - c1 * c1) / count;
	}

	//
	// Calculate aggregate
	//
	public Date[] aggregate(Date[] timeStamps, int aggregateFunction) { return aggregate(timeStamps, aggregateFunction, 50); }
	
	public Date[] aggregate(Date[] timeStamps, int aggregateFunction, double percentile)
	{
		return Chart.NTime(aggregate(Chart.CTime(timeStamps), aggregateFunction, percentile));
	}
	
	public double[] aggregate(double[] dat, int aggregateFunction) { return aggregate(dat, aggregateFunction, 50); }
	
	public double[] aggregate(double[] dat, int aggregateFunction, double percentile)
	{
		// Can only apply aggregate function if both arrays are non-empty.
		if ((null == values) || (values.length == 0) || (null == dat) || (dat.length == 0))
		{
			// With either array empty, dat itself is returned and not a copy.
			return dat;
		}

		// The end value array should contain segments comprising of non-noValue, and ended with a
		// noValue.
		int commonLengths = Math.min(values.length, dat.length);

		// If input data is larger than bucket data, preserve all data after bucket data.
		int extraValues = Math.max(0, dat.length - values.length);

		// Count number of valid segments to find the size of the result array.
		int resultLength = 1;
		for (int i = 1; i < commonLengths; ++i)
			if (values[i] != Chart.NoValue)
				++resultLength;

		// Data beyond the bucket array is copied through unchanged after the aggregated segments.
		double[] result = new double[resultLength + extraValues];

		// Go through each segment and apply the aggregate function on it.
		int segmentStartPos = 0;
		int resultPos = 0;
		while (segmentStartPos < commonLengths)
		{
			// Find the end position of this segment
			int segmentEndPos = segmentStartPos + 1;
			// A segment runs until the next valid bucket value. Only exact no-values extend it;
			// NaN does not.
			while ((segmentEndPos < commonLengths) && (values[segmentEndPos] == Chart.NoValue))
				++segmentEndPos;

			// Calculate size of segment - it is size of gap minus no values.
			int segmentSize = 0;
			for (int i = segmentStartPos; i < segmentEndPos; ++i)
				if (!isNoValue(dat[i]))
					++segmentSize;

			// Now we can apply the aggregate function
			if (segmentSize == 0)
			{
				// An empty segment counts as 0 under the count function and as no value under
				// every other function.
				result[resultPos++] = (aggregateFunction == 9) ? 0 :
					Chart.NoValue;
			}
			else
			{
				switch (aggregateFunction)
				{
				case 0:		// sum
					result[resultPos++] = sumRange(dat, segmentStartPos, segmentEndPos);
					break;
				case 2:		// standard deviation
					result[resultPos++] = stdDevRange(dat, segmentStartPos, segmentEndPos);
					break;
				case 3:		// minimum
					result[resultPos++] = minRange(dat, segmentStartPos, segmentEndPos);
					break;
				case 4:		// median
					result[resultPos++] = percentileRange(dat, segmentStartPos, segmentEndPos, 50);
					break;
				case 5:		// maximum
					result[resultPos++] = maxRange(dat, segmentStartPos, segmentEndPos);
					break;
				case 6:		// percentile
					result[resultPos++] = percentileRange(dat, segmentStartPos, segmentEndPos,
						percentile);
					break;
				case 7:		// first
					// The first and last functions take the edge element even when it is no value,
					// unlike the other aggregates.
					result[resultPos++] = MathUtil.fixNoValue(dat[segmentStartPos], Chart.NoValue);
					break;
				case 8:		// last
					result[resultPos++] = MathUtil.fixNoValue(dat[segmentEndPos - 1], Chart.NoValue);
					break;
				case 9:		// count
					int count = 0;
					for (int i = segmentStartPos; i < segmentEndPos; ++i)
						if (!isNoValue(dat[i]))
							++count;
					result[resultPos++] = count;
					break;
				default:	// average
					result[resultPos++] = meanRange(dat, segmentStartPos, segmentEndPos);
					break;
				}
			}

			segmentStartPos = segmentEndPos;
		}

		// Copies any extra data to the end
		if (extraValues > 0)
			System.arraycopy(dat, values.length, result, resultPos, extraValues);
		return result;
	}

	//
	// Statics
	//
	private static boolean isNoValue(double v) { return (v == Chart.NoValue) || Double.isNaN(v); }

	private static final double square(double x) { return x * x; }

	private static final double cube(double x) { return x * x * x; }

	private static double localFit(double[] x, double[] y, double[] robustWeights, int sz, int start, int end,
		double xs, double[] w)
	{
		// Calculate the maximum distance on both sides of xs.
		double h = Math.max(xs - x[start], x[end] - xs);

		// Calculate the cutoff points for the local weighting calculation.
		final double cuttoffPoint = 0.999;
		final double c0 = cuttoffPoint * h;
		final double c1 = 0.001 * h;

		// Compute the weights. The weight function is (1 - dist ^ 3) ^ 3, with dist normalized
		// by h.
		double sumW = 0;
		int i = start;
		// The loop runs past end to include points beyond the span that are still within c0 (ties
		// at distance h). It stops at the first point right of xs that is outside the cutoff.
		for (; i < sz; ++i)
		{
			w[i] = 0;

			// Compute the weight if the distance is within the the range
			double dist = Math.abs(x[i] - xs);
			if (dist <= c0)
			{
				if (dist <= c1)
					w[i] = 1;
				else
					w[i] = cube(1 - cube(dist / h));

				// if robustWeights are available, combine with the weights computed from the
				// local estimation.
				if (robustWeights != null)
					w[i] *= robustWeights[i];

				// Sums of weights. Note that weights may happen to be all 0.
				sumW += w[i];
			}
			else if (x[i] > xs)
				break;
		}

		// If all weights are zero, the result is no value.
		if (sumW <= 0)
			return Chart.NoValue;

		// Normalize the weights so that they sum to 1
		int last = i - 1;
		for (i = start; i <= last; ++i)
			w[i] /= sumW;

		// Compute the weighted regression of y on x. Take care to handle the case of all x's being
		// identical. weighted mean of x values
		if (h > 0)
		{
			double b = 0;
			for (i = start; i <= last; ++i)
				b += w[i] * x[i];

			// weighted deviation of x
			double d = 0;
			for (i = start; i <= last; ++i)
				d += w[i] * square(x[i] - b);

			// A regression slope is applied only if the weighted x spread is not negligible
			// relative to the whole x range. Otherwise the result is the weighted mean of y.
			if (Math.sqrt(d) > (0.001 * (x[sz - 1] - x[0])))
			{
				// Regression is required, so multply the weights by a weighted function
				// (i.e. (xs - b) * (x - b) / d + 1), in addition to just the weights.
				double c = (xs - b) / d;
				for (i = start; i <= last; ++i)
					w[i] *= c * (x[i] - b) + 1;
			}
		}

		// Compute the value of the smoother at the point xs, and return that value.
		double sumy = 0;
		for (i = start; i <= last; ++i)
			sumy += w[i] * y[i];
		return sumy;
	}

	//
	// LOWESS smoothing of the first sz points
	//
	private static void lowessSmooth(double[] x, double[] y, int sz, double fraction, int iter,
		double deltaX, double[] result, double[] robustWeights, double[] workingWeights)
	{
		// Check if there are sufficient points for linear regression
		if (sz < 2)
		{
			if (sz > 0)
				result[0] = y[0];
			return;
		}

		// Determine the number of neighbours for local estimation
		int nn = Math.max(2, Math.min(sz, (int)(fraction * sz + 1e-7)));

		// Do up to (iter + 1) local weighted regressions at xs. 0 for the first pass, then the the
		// procedure "re-smoothes" the data using weights that depend on the size of the residuals
		// of using the smooth at the previous iteration.
		for (int iteration = 0; iteration <= iter; ++iteration)
		{
			int nLeft = 0;
			int nRight = nn - 1;
			int lastFitted = -1;

			// At each x[i] determine span and compute a linear weighted regression of the data
			// within the span.
			for (int i = 0; i < sz; )
			{
				// Shift the span to the right while x[i] is farther from x[nLeft] than from
				// x[nRight + 1]
				while ((nRight < (sz - 1)) && ((x[i] - x[nLeft]) > (x[nRight + 1] - x[i])))
				{
					++nLeft;
					++nRight;
				}

				// Compute the weighted mean and then perform a local estimation at each x.
				result[i] = localFit(x, y, (iteration > 0) ? robustWeights : null, sz,
					nLeft, nRight, x[i], workingWeights);
				// A fit where every weight is zero falls back to the raw y.
				if (result[i] == Chart.NoValue)
					result[i] = y[i];

				// Points skipped since the last fitted point are linearly interpolated.
				if (lastFitted < (i - 1))
				{
					double d = x[i] - x[lastFitted];
					for (int j = lastFitted + 1; j < i; ++j)
					{
						double c = (x[j] - x[lastFitted]) / d;
						result[j] = c * result[i] + (1 - c) * result[lastFitted];
					}
				}

				// Mark this point as fitted
				lastFitted = i;

				// Find the next point[i] that include more than "deltaX" difference
				double cutpoint = x[lastFitted] + deltaX;
				for (i = lastFitted + 1; i < sz; ++i)
					if (x[i] > cutpoint)
						break;
					else if (x[i] == x[lastFitted])
					{
						result[i] = result[lastFitted];
						lastFitted = i;
					}
				// The loop stops at the first x beyond cutpoint. Stepping back one lets the point
				// just before it be fitted.
				i = Math.max(lastFitted + 1, i - 1);
			}
			// end of regression for this iteration

			// unless we are at the last iteration, compute robustness weights using the current
			// residuals
			if (iteration < iter)
			{
				// Compute the absolute residuals (a copy is kept in the workingWeights array).
				for (int i = 0; i < sz; ++i)
					robustWeights[i] = workingWeights[i] = Math.abs(y[i] - result[i]);

				// Scale is six times the median absolute residual
				partialSort(robustWeights, 0, sz / 2 + 1, sz);
				// 3 * (a + b) is six times the median, whether sz is odd (a == b) or even (the
				// mean of the two middle values).
				double median = 3 * (robustWeights[sz / 2] + robustWeights[sz - sz / 2 - 1]);

				// Compute the robustness weight from the residuals.
				final double cuttoffPoint = 0.999;
				final double c0 = cuttoffPoint * median;
				final double c1 = 0.001 * median;

				for (int i = 0; i < sz; ++i)
				{
					if (workingWeights[i] <= c1)
						robustWeights[i] = 1;
					else if (workingWeights[i] <= c0)
					{
						double c = workingWeights[i] / median;
						// This is the bisquare weight (1 - (r/6m)^2)^2. Residuals beyond the
						// cutoff get weight 0, and tiny ones get weight 1.
						robustWeights[i] = square(1 - square(c));
					}
					else
						robustWeights[i] = 0;
				}
			}
		}
	}

	//
	// In-place partial sort. The smallest (nQuartile - start) elements end up sorted in
	// ascending order at the front, so that the remaining elements do not need to be sorted.
	//
	private static void partialSort(double[] values, int start, int nQuartile, int end)
	{
		buildHeap(values, start, nQuartile);

		// Any element smaller than the top of the heap replaces it, so that the heap always
		// contains the smallest elements seen so far.
		for (int i = nQuartile; i < end; ++i)
			if (values[i] < values[start])
			{
				double temp = values[i];
				values[i] = values[start];
				values[start] = temp;
				siftDown(values, start, start, nQuartile);
			}

		// Sort the heap in ascending order.
		heapSortDown(values, start, nQuartile);
	}

	//
	// Sift down an element in the heap
	///
	private static void siftDown(double[] heap, int start, int i, int end)
	{
		double val = heap[i];
		int count = end - start;
		int origin = i - start;

		// Find the child element of the tree which is larger, and promote it up the tree
		// to the position i.
		int child = 2 * (i - start) + 2;
		for (; child < count; child *= 2)
		{
			// Finds the child with the largest value
			if (heap[start + child] < heap[start + (child - 1)])
				child--;

			// Promote the child with the largest value up to replace the parent at (i - start)
			heap[start + (i - start)] = heap[start + child];
			i = child + start;
			child++;
		}

		// child was advanced past the last full pair. If it equals count, only a left child exists
		// at child - 1.
		if (child-- == count)
		{
			// Only a left child exists
			heap[start + (i - start)] = heap[start + child];
			i = child + start;
		}

		// We have reached the bottom of the tree. Move val up to restore the heap property,
		// not going above the starting position.
		int parent = (i - start - 1) / 2;
		// val moves back up, but never above origin, so the subtree rooted at origin becomes a
		// max-heap.
		while (((i - start) != origin) && (heap[start + parent] < val))
			{
			heap[start + (i - start)] = heap[start + parent];
			i = start + parent;
			parent = (i - start - 1) / 2;
		}
		heap[start + (i - start)] = val;
	}

	//
	// Build a complete heap from the data in the array value[start] to value[end-1]
	private static void buildHeap(double[] heap, int start, int end)
	{
		int count = end - start;
		if (count < 2)
			return;

		// Sifting starts from the last parent index, (count - 2) / 2, and goes down to the root.
		int i = (count - 2) / 2;
		do
		{
			siftDown(heap, start, start + i, end);
			--i;
		}
		while (i != -1);
	}

	//
	// Sorts the heap in heap[start] to heap[nQuartile - 1] in ascending order
	private static void heapSortDown(double[] heap, int start, int nQuartile)
	{
		int end = nQuartile;
		while (end - start > 1)
		{
			--end;

			// Swap the top of heap with the last element
			double temp = heap[end];
			heap[end] = heap[start];
			heap[start] = temp;

			// Each pass moves the current maximum to the end of the shrinking heap, which leaves
			// the range in ascending order.
			siftDown(heap, start, start, end);
		}
	}

	//
	// Local classes
	//
	private abstract static class BinaryOp { abstract double apply(double a, double b); }
	
	private abstract static class FilterOp extends BinaryOp
	{ 
		abstract boolean test(double b);

		FilterOp(double fallback) { nv0 = fallback; }

		/**
		 * a is the current value and b is the selector. The current value is kept when the
		 * selector passes the test and replaced with the fallback otherwise.
		 */
		double apply(double a, double b) { return test(b) ? a : nv0; }

		private double nv0;
	}
	
	private static class DivideOp extends BinaryOp
	{
		// if divisor is zero, result is no value unless the dividend is also zero
		DivideOp(double nv0) { this.nv0 = nv0; }

		/**
		 * A zero divisor gives nv0 when the dividend is also zero (0/0), and no value otherwise.
		 * It never returns an infinity.
		 */
		double apply(double a, double b)
			{ return (b == 0) ? (a == 0 ? nv0 : Chart.NoValue) : a / b; }

		private double nv0;
	}
	
	private abstract static class TimeBucket { abstract long toBucket(long v); }
	
	private abstract static class WindowOp
	{
		abstract void accept(double v);
		abstract double evaluate(double[] buffer, int oldIndex);
	}
	
	private static class MovAvgOp extends WindowOp
	{
		void accept(double v) { sum += v; }
		
		double evaluate(double[] buffer, int oldIndex)
		{
			// Dividing by buffer.length gives the mean of the full window. sum is reduced by the
			// expiring entry after the result is taken, ready for the next accept.
			double result = sum / buffer.length;
			sum -= buffer[oldIndex];
			return result;
		}
		
		private double sum = 0;
	}
	
	private static class MovStdDevOp extends WindowOp
	{
		void accept(double v) 
		{
			sum += v;
			sumSq += v * v;
		}
		
		double evaluate(double[] buffer, int oldIndex)
		{
			// This is the population standard deviation, sqrt(n*sumSq - sum^2) / n. For example,
			// the window {1, 3} gives sqrt(2*10 - 16) / 2 = 1.
			double result = MathUtil.safeSqrt(buffer.length * sumSq - sum * sum) / buffer.length;
			sum -= buffer[oldIndex];
			sumSq -= buffer[oldIndex] * buffer[oldIndex];
			return result;
		}
		
		private double sum = 0;
		private double sumSq = 0;
	}
	
	private static class MovMaxOp extends WindowOp
	{
		void accept(double v) {}
		
		double evaluate(double[] buffer, int oldIndex)
		{
			double result = buffer[0];
			for (int j = 1; j < buffer.length; ++j)
				if (result < buffer[j])
					result = buffer[j];
			return result;
		}
	}
	
	private static class MovMinOp extends WindowOp
	{
		void accept(double v) {}
		
		double evaluate(double[] buffer, int oldIndex)
		{
			double result= buffer[0];
			for (int j = 1; j < buffer.length; ++j)
				if (result > buffer[j])
					result = buffer[j];
			return result;
		}
	}
	
	private static class ShiftOp extends WindowOp
	{
		void accept(double v) {}
		double evaluate(double[] buffer, int oldIndex) { return buffer[oldIndex]; }
	}
	
	private static class DeltaOp extends WindowOp
	{
		void accept(double v) {}
		
		double evaluate(double[] buffer, int oldIndex)
			{ return buffer[oldIndex == 0 ? buffer.length - 1 : oldIndex - 1] - buffer[oldIndex]; }
	}
	
	private static class RateOp extends WindowOp
	{
		void accept(double v) {}
		
		double evaluate(double[] buffer, int oldIndex)
		{
			// A zero old value gives 1 if the new value is also zero, otherwise no value, which
			// avoids division by zero.
			if (buffer[oldIndex] == 0)
				return (buffer[oldIndex == 0 ? buffer.length - 1 : oldIndex - 1] == 0) ?
					1 : Chart.NoValue;
			else
				return buffer[oldIndex == 0 ? buffer.length - 1 : oldIndex - 1] / buffer[oldIndex];
		}
	}
	
	private static class MovPercentileOp extends WindowOp
	{
		MovPercentileOp(double p) { percentile = p; }
	
		void accept(double v) {}

		// Allow percentileOf method to modify the array without affecting outside code by cloning
		// a copy
		double evaluate(double[] buffer, int oldIndex)
			{ return percentileOf((double[])buffer.clone(), buffer.length, percentile); }
	
		private double percentile;
	}

	//
	// Apply a binary operator
	//
	private ArrayMath applyBinary(double[] dat, BinaryOp op)
	{
		// If dat is not defined, do not apply any operation.
		if (null == dat)
			return this;

		// Only the overlapping prefix is combined. Values beyond dat's length are left untouched,
		// and a no value or NaN on either side yields no value.
		int applicablePoints = Math.min(values.length, dat.length);
		for (int i = 0; i < applicablePoints; ++i)
			if (isNoValue(values[i]) || isNoValue(dat[i]))
				values[i] = Chart.NoValue;
			else
				values[i] = op.apply(values[i], dat[i]);
		return this;
	}

	private ArrayMath applyBinary(double num, BinaryOp op)
	{
		for (int i = 0; i < values.length; ++i)
			if (isNoValue(values[i]) || isNoValue(num))
				values[i] = Chart.NoValue;
			else
				values[i] = op.apply(values[i], num);
		return this;
	}

	//
	// Apply a moving window operator
	//
	private ArrayMath applyWindow(int period, WindowOp op)
	{
		// A period of 1 or less leaves values unchanged. This means shift(0), delta(0) and rate(0)
		// are no-ops on the data.
		if (period > 1)
		{
			int count = 0;
			double[] buffer = new double[period];
			
			for (int i = 0; i < values.length; ++i)
			{
				if (values[i] != Chart.NoValue)
				{
					op.accept(values[i]);
					// buffer is circular. After the increment, count % period indexes the oldest
					// entry, which the next accept will overwrite. Ops read it as the expiring
					// value.
					buffer[count % period] = values[i];
					++count;
					// The window result is written only after period valid points have been seen;
					// earlier valid points become no value. No-value points are skipped, neither
					// entering the window nor being overwritten, so the window spans the last
					// period valid points rather than the last period indices.
					values[i] = (count >= period) ? op.evaluate(buffer, count % period) : 
						Chart.NoValue;
				}
			}
		}
		return this;
	}

	//
	// Keep only the first point of each time bucket; other points become no value. Of the kept
	// points, every timeBucket-th one stays unchanged and the others are marked with -NoValue.
	//
	private ArrayMath selectByBucket(int timeBucket, double tolerance, TimeBucket op)
	{
		long lastBucket = -1;
		// A mod of 0 or less behaves like 1 here, because nextKeep >= timeBucket always holds
		// after the increment.
		int nextKeep = timeBucket;

		for (int i = 0; i < values.length; ++i)
		{
			if (values[i] != Chart.NoValue)
			{
				// Points already marked by an earlier select pass are skipped and keep their mark;
				// they do not update lastBucket.
				if (values[i] != -Chart.NoValue + 1)
				{
					// Timestamps are rounded to whole seconds before bucketing, so the bucket
					// functions only ever see integer seconds.
					long t = op.toBucket(Math.round(values[i]));
					if (lastBucket == -1)
					{
						// The last bucket value should be tolerance + 1 epsilon before this
						lastBucket = op.toBucket(Math.round(values[i] - tolerance) - 1);
					}
					
					if (lastBucket == t)
						values[i] = Chart.NoValue;
					else
					{
						// nextKeep starts at timeBucket, so the first new bucket wraps it to 0 and
						// is kept unchanged. After that only every timeBucket-th new bucket keeps
						// its value. With mod 1 every new bucket is kept.
						++nextKeep;
						if (nextKeep >= timeBucket)
							nextKeep = 0;
						else
							values[i] = -Chart.NoValue + 1;
					}
					lastBucket = t;
				}
			}
		}

		return this;
	}

	//
	// Members
	//
	private double[] values;
}
