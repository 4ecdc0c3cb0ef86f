package RalriTia;

//
// Automatic axis scale computation routines.
//
class AxisScale
{
	private int scaleType = 0;							// Axis scale type - linear (0), time (2) or log (3) scale
	private double topRatio = UNSET_RATIO;				// Margin at top, as a ratio of the axis range.
	private double bottomRatio = UNSET_RATIO;			// Margin at bottom, as a ratio of the axis range.
	private double minRatio = UNSET_RATIO;				// Margin at zero, as a ratio of the axis range.
	private double defaultTopRatio = DEFAULT_TOP_MARGIN;		// The value of topRatio if it is UNSET_RATIO.
	private double defaultBottomRatio = DEFAULT_BOTTOM_MARGIN;	// The value of bottomRatio if it is UNSET_RATIO.
	private double defaultMinRatio = DEFAULT_ZERO_MARGIN;		// The value of minRatio if it is UNSET_RATIO.
	private int upperFlag = -1;							// Automatic top end scale flag (-1 = use default)
	private int lowerFlag = -1;							// Automatic bottom end scale flag (-1 = use default)
	private int defaultUpperFlag = -1;					// The value of upperFlag if it is -1.
	private int defaultLowerFlag = -1;					// The value of lowerFlag if it is -1.
	private double minStep = 0;							// Minimum step
	private double [] majorTicks = null;				// The major ticks generated
	private double [] minorTicks = null;				// The minor ticks generated

	/**
	 * Sentinel meaning "not set"; the getters then fall back to the default ratio fields, so 0
	 * stays a real margin.
	 */
	private static final double UNSET_RATIO = Chart.NoValue;
	private static final double DEFAULT_TOP_MARGIN = 0.1;
	private static final double DEFAULT_BOTTOM_MARGIN = 0.1;
	private static final double DEFAULT_ZERO_MARGIN = 0;

	//
	// Nice tick intervals for date time axis. Format is {majorTickInterval, minorTickInterval1,
	// minorTickInterval2, ...}. Zero entries are ignored.
	//
	private static final int [][] tickIntervals = new int [][]{ {15, 1, 5},
		{20, 1, 5, 10}, {30, 5, 10, 15}, {60, 10, 15, 30}, {120, 20, 30, 60}, {300, 60, 150},
		{600, 60, 120, 300}, {1200, 120, 300, 600}, {1800, 300, 600, 900}, {3600, 300, 900,
		1800 }, {7200, 900, 1800, 3600}, {10800, 900, 1800, 3600}, {21600, 3600, 7200, 10800},
		{43200, 7200, 10800, 21600}, {86400, 10800, 21600, 43200}, {172800, 21600, 43200,
		86400}, {259200, 21600, 43200, 86400}, {345600, 43200, 86400, 172800}, {432000, 21600,
		43200, 86400}, {864000, 86400, 172800, 432000}, {1296000, 86400, 259200, 432000},
		{2592000, 432000, 864000, 1296000}, {5184000, 864000, 1296000, 2592000}, {7776000,
		864000, 1296000, 2592000}, {15552000, 2592000, 5184000, 7776000}, {31104000, 5184000,
		7776000, 15552000}, {62208000, 15552000, 31104000}, {93312000, 31104000}, {124416000,
		31104000, 62208000}, {155520000, 31104000}, {311040000, 31104000, 62208000, 155520000}
	};

	/**
	 * Major and minor tick intervals, both in axis units (seconds on a time axis, log10 units on a
	 * log axis).
	 */
	private class TickPair
	{
		double major;
		double minor;
		TickPair(double major, double minor)
		{
			this.major = major;
			this.minor = minor;
		}
	};

	/**
	 * A calendar-aligned first tick and the calendar step it was aligned to.
	 */
	private class TickStart
	{
		double start;
		double step;
		TickStart(double start, double step) { this.start = start; this.step = step; }
	};

	class Range
	{
		double min;
		double max;
		Range(double min, double max)
		{
			this.min = min;
			this.max = max;
		}
	};

	//
	// Routines to compute the best tick densities and tick positions for linear axis
	//
	private TickPair niceStep(double maxRange, int minorTicks)
	{
		//
		// get initial guess for major tick interval based on order of magnitude
		//
		double logRange = MathUtil.log10(maxRange);
		// Splits the range into mantissa and power of ten, e.g. 37 gives digitCount 1 and mantissa
		// 3.7, which rounds up to 5, so the interval is 50.
		int digitCount = (int)Math.floor(logRange);
		double mantissa = Math.pow(10, logRange - digitCount);
		double niceMantissa;
		// The tiny tolerance stops floating point error, such as log10(200) giving a mantissa a
		// hair above 2, from pushing a value up to the next nice mantissa.
		if (mantissa <= 1.0000001)
			niceMantissa = 1;
		else if (mantissa <= 2.0000001)
			niceMantissa = 2;
		else if (mantissa <= 5.0000001)
			niceMantissa = 5;
		else
			niceMantissa = 10;

		double majorInterval = niceMantissa * Math.pow(10, digitCount);

		//
		// get the minor tick interval
		//
		double minorInterval;
		// With a 5 mantissa and fewer than 5 minor ticks, halving keeps the minor interval a nice
		// number that divides the major one evenly.
		if (1 >= minorTicks)
			minorInterval = majorInterval;
		else if ((5 == niceMantissa) && (minorTicks < 5))
			minorInterval = majorInterval / 2;
		else
			minorInterval = niceStep(majorInterval / minorTicks, 0).minor;

		return new TickPair(majorInterval, minorInterval);
	}

	/**
	 * Picks one interval so that zero falls on a tick when the range crosses zero, e.g. [-30, 70]
	 * with 5 ticks gives 4 positive and 1 negative ticks, and the interval is nice(max(17.5, 30))
	 * = 50.
	 */
	private TickPair tickStepFromRange(double maxValue, double minValue, int majorTickCount, int minorTickCount)
	{
		//
		// special case if there is no positive or no negative range, or if neither end is auto-scaled
		//
		if ((minValue >= 0) || (maxValue <= 0) || ((upperFlag == 0) && (this.lowerFlag == 0)))
			return niceStep((maxValue - minValue) / majorTickCount, minorTickCount);

		//
		// compute the number of positive ticks
		//
		if (majorTickCount < 2)
			majorTickCount = 2;

		// The positive share is clamped to 1..majorTickCount-1 so that neither side gets zero
		// ticks, which would divide by zero below.
		int positiveTicks = (int)Math.round(maxValue / (maxValue - minValue) * majorTickCount);
		if (positiveTicks == 0)
		{
			positiveTicks = 1;
		}
		else if (positiveTicks == majorTickCount)
		{
			--positiveTicks;
		}

		//
		// get the tick intervals for the positive or negative axis
		//
		return niceStep(Math.max(maxValue / positiveTicks, -minValue / (majorTickCount - positiveTicks)),
			minorTickCount);
	}

	private void padRange(Range range)
	{
		//
		// The range is zero if i) the values are all zero ii) there is only one unique value.
		//
		if (range.min == range.max)
		{
			//
			// Expand the range to +/- 50% of the value
			//
			range.max += Math.abs(range.min / 2.0);
			// Uses abs so that a negative single value still gives min < max, e.g. -10 becomes
			// [-15, -5].
			range.min -= Math.abs(range.min / 2.0);

			//
			// What to do iff range.min == range.max == 0? The following sets the scale to
			// [0, 100].
			//
			if (range.min == 0)
			{
				range.max = 100;
			}
		}

		//
		// Get top and bottom margins
		//
		double topAdj = (topRatio == UNSET_RATIO) ? defaultTopRatio : topRatio;
		double bottomAdj = (bottomRatio == UNSET_RATIO) ? defaultBottomRatio : bottomRatio;
		double minRatioAdj = (minRatio == UNSET_RATIO) ? defaultMinRatio : minRatio;

		//
		// Extend the axis to zero, if the margin at zero is large enough
		//
		if ((range.min > 0) && (range.max * minRatioAdj >= range.min))
			range.min = 0;
		else if ((range.max < 0) && (range.min * minRatioAdj <= range.max))
			range.max = 0;

		//
		// No margin is needed if the axis is extended to zero
		//
		if (range.min == 0)
			bottomAdj = 0;

		if (range.max == 0)
			topAdj = 0;

		//
		// Add margins if they are non-zero and their total is less than 100%.
		//
		if (((topAdj != 0) || (bottomAdj != 0)) && (topAdj + bottomAdj < 1))
		{
			//
			// Compute how much to expand top and bottom to add to give the desired margins
			//
			double t = (range.max - range.min) * topAdj / (1 - topAdj - bottomAdj);
			// Divides by the leftover share so that the margins are those fractions of the final
			// range, e.g. range 80 with 0.1 at each end gives t = b = 10 and a final range of 100
			// with 10 each side.
			double b = (range.max - range.min) * bottomAdj / (1 - topAdj - bottomAdj);

			if (range.min >= 0)
			{
				//
				// Axis Range is positive. Do not extend the range below zero.
				//
				range.max = range.max + t;
				range.min = Math.max(0, range.min - b);
			}
			else if (range.max <= 0)
			{
				//
				// Axis Range is negative. Do not extend the range above zero.
				//
				range.max = Math.min(0, range.max + t);
				range.min = range.min - b;
			}
			else
			{
				//
				// Axis crosses zero
				//
				range.max = range.max + t;
				range.min = range.min - b;
			}
		}
	}

	private void computeLinearTicks(Range range, int majorTickCount, int minorTickCount)
	{
		//
		// Find the major and minor tick intervals as nice numbers (1, 2 or 5 times a power of 10).
		// majorTickCount and minorTickCount are only initial guesses of the number of ticks.
		//
		double tickInter;
		double minorInter;
		double axisStartValue;
		// With one or fewer major ticks, the whole axis is one major interval aligned to minor
		// ticks, and the ticks are placed as minor ticks.
		if (majorTickCount <= 1)
		{
			//
			// If there is no way to specify major tick positions, then all ticks are minor
			// ticks.
			//

			// Get the initial guess for the minor tick interval
			minorInter = tickStepFromRange(range.max, range.min, minorTickCount, 1).minor;
			if (minorInter < minStep)
				minorInter = niceStep(minStep, 1).major;

			// The start and end values
			axisStartValue = Math.floor(range.min / minorInter) * minorInter;
			tickInter = Math.ceil(range.max / minorInter) * minorInter - axisStartValue;

			// Adjust the minor interval and no majorInter ticks will be needed
			if (minorTickCount == 1)
				minorInter = tickInter;
		}
		else
		{
			TickPair ticks = tickStepFromRange(range.max, range.min, majorTickCount, minorTickCount);
			tickInter = ticks.major;
			minorInter = ticks.minor;
			if (tickInter < minStep)
			{
				// The step is too small, so use the minimum step instead.
				tickInter = niceStep(minStep, 1).major;
				minorInter = tickInter;
			}
			else if (minorInter < minStep)
			{
				//
				// The tick step is acceptable, but the minor step size is too small. If minStep is
				// also the Euclidean minor step size, set the minor step size to minStep.
				// Otherwise, we need to make it a nice number.
				//
				if (MathUtil.isMultipleOf(tickInter, minStep, 0.0001))
				{
					// This is the case when minStep is also the Euclidean minor step size.
					minorInter = minStep;
				}
				else
				{
					// Make the minor step size to a nice number
					minorInter = niceStep(minStep, 1).major;
					// The minor step must divide the major step, or the minor ticks would drift
					// off the major ticks.
					if (!MathUtil.isMultipleOf(tickInter, minorInter, 0.0001))
					{
						// Euclidean step size is not a multiple of the minimum step, so just use the
						// major step as minor step.
						minorInter = tickInter;
					}
				}
			}

			//
			// Determine the starting tick value by rounding the range down to the nearest tick.
			//
			axisStartValue = Math.floor(range.min / tickInter) * tickInter;
		}

		//
		// The top and bottom margins added above is expecting tight scale. It produces a very
		// bad result if the range is then rounded to multiples of the major tick step.
		// Therefore we need to adjust the range to exactly match the major tick step.
		//
		if (getLowerFlag() != 0)
			range.min = axisStartValue;
		// Without the tolerance, a count of 3.0000000001 would round up to 4 and add an empty
		// interval at the top.
		if (getUpperFlag() != 0)
		{
			//
			// (range.max - axisStartValue) is likely an integer multiple of tickInter. However,
			// floating point errors may make it become (N-epsilon) or (N+epsilon). A tiny
			// tolerance is subtracted before taking the ceiling so that N+epsilon becomes N.
			//
			double nTicksToTop = (range.max - axisStartValue) / tickInter;
			double endTick = axisStartValue + Math.ceil(nTicksToTop - 1E-10) * tickInter;
			range.max = endTick;
		}

		//
		// Now we know the starting position, the tick interval, and the ending position. so
		// we can build the tick array accordingly
		//
		setTicks(new LinearTickGenerator(), range.min, range.max, axisStartValue, tickInter, minorInter);
	}

	//
	// Pads the range of a logarithmic axis
	//
	private void padLogRange(Range range)
	{
		// Pad zero ranges
		if (range.min == range.max)
		{
			// Expand the range to +/- 50% of the value
			range.max += Math.abs(range.min / 2.0);
			// Same zero-range padding as the linear axis; a min that is still zero or negative is
			// raised to max/10000 just below.
			range.min -= Math.abs(range.min / 2.0);

			// What to do iff range.min == range.max == 0? The following sets the scale to
			// [0,100].
			if (range.min == 0)
				range.max = 100;
		}

		// The axis min can never be zero or negative. If it is, we'll adjust it to be a
		// small value.
		if (range.min <= 0)
			range.min = range.max / 10000;

		//
		// Step 1: Get top and bottom margins
		//
		double topAdj = (topRatio == UNSET_RATIO) ? defaultTopRatio : topRatio;
		double bottomAdj = (bottomRatio == UNSET_RATIO) ? defaultBottomRatio : bottomRatio;
		double minRatioAdj = (minRatio == UNSET_RATIO) ? defaultMinRatio : minRatio;

		//
		// Step 2: Add margins
		//

		// Add margins if they are non-zero and their total is less than 100%.
		if (((topAdj != 0) || (bottomAdj != 0)) && (topAdj + bottomAdj < 1))
		{
			// Compute logMax, logMin
			double logMax = Math.log(range.max);
			// The margins are added in log space, so they take equal screen fractions on a log
			// axis.
			double logMin = Math.log(range.min);

			// Compute how much to expand top and bottom to add to give the desired margins. We
			// want
			// t / (log(range.max) - log(range.min)) = topAdj / (1 - topAdj - bottomAdj)
			// b / (log(range.max) - log(range.min)) = bottomAdj / (1 - topAdj - bottomAdj)
			double t = (logMax - logMin) * topAdj / (1 - topAdj - bottomAdj);
			double b = (logMax - logMin) * bottomAdj / (1 - topAdj - bottomAdj);

			logMax = logMax + t;
			logMin = logMin - b;

			range.max = Math.exp(logMax);
			range.min = Math.exp(logMin);
		}
	}

	/**
	 * Snaps down to the nearest of the decade start, lowerMark or upperMark in log space; a value
	 * within tolerance below a mark snaps up to that mark.
	 */
	private double snapDown(double value, double tolerance)
	{
		double floorValue = Math.floor(value);
		double fractional = value - floorValue;
		if (fractional > 1 - tolerance)
			return floorValue + 1;
		else if (fractional > LogTickGenerator.upperMark - tolerance)
			return floorValue + LogTickGenerator.upperMark;
		else if (fractional > LogTickGenerator.lowerMark - tolerance)
			return floorValue + LogTickGenerator.lowerMark;
		else
			return floorValue;
	}

	/**
	 * Mirror of snapDown that rounds up to the next mark, ignoring an overshoot of up to
	 * tolerance.
	 */
	private double snapUp(double value, double tolerance)
	{
		double floorValue = Math.floor(value);
		double fractional = value - floorValue;
		if (fractional > LogTickGenerator.upperMark + tolerance)
			return floorValue + 1;
		else if (fractional > LogTickGenerator.lowerMark + tolerance)
			return floorValue + LogTickGenerator.upperMark;
		else if (fractional > tolerance)
			return floorValue + LogTickGenerator.lowerMark;
		else
			return floorValue;
	}

	private double logFloor(double logValue, double tolerance)
	{
		double floorLog = Math.floor(logValue);
		// Floors to an integer multiple of the decade's power, e.g. log10(370) gives log10(300);
		// the tolerance stops 299.9999 from falling to 200.
		return floorLog + MathUtil.log10(Math.floor(Math.pow(10, logValue - floorLog + tolerance)));
	}

	private double logCeil(double logValue, double tolerance)
	{
		double floorLog = Math.floor(logValue);
		return floorLog + MathUtil.log10(Math.ceil(Math.pow(10, logValue - floorLog - tolerance)));
	}

	//
	// Compute log ticks
	//
	private void computeLogTicks(Range range, int majorTickCount, int minorTickCount)
	{
		//
		// Convert to logarithmic
		//
		double logMax = MathUtil.log10(range.max);
		double logMin = MathUtil.log10(range.min);

		//
		// If the range spans less than 0.8 decades, it will be considered as a linear axis
		//
		if (logMax - logMin < 0.8)
		{
			computeLinearTicks(range, majorTickCount, minorTickCount);
			// Under 0.8 decades a linear scale is used, but linear padding can pull min to 0,
			// which a log axis cannot show, so that case goes on to the log ticks.
			if (range.min != 0) // Keep the linear ticks unless the axis reaches zero
				return;
		}

		//
		// Tick density
		//
		double tickDensity = (logMax - logMin) / majorTickCount;

		//
		// Tick step is the distance between two major ticks in logarithmic scale. Start is the
		// first major tick on the axis.
		//
		double tickStep;
		double minorTickStep;
		double start;
		// The 1.5E308 and 1.6E308 step values are markers for the generator: integer-multiple
		// ticks and mark-based ticks, not real distances.
		if (tickDensity < 0.05)
		{
			//
			// Many major ticks per decade - ticks at integer multiples of powers of 10.
			//

			// First tick at an integer multiple of a power of 10.
			start = logFloor(logMin, 1E-6);
			if (minStep > 0)
			{
				double d = MathUtil.log10(minStep);
				if (start < d)
					start = logCeil(d, 1E-6);
			}

			tickStep = 1.5E308;
			minorTickStep = 0;
		}
		else if (tickDensity < 0.3)
		{
			//
			// A few major ticks per decade. Major ticks are placed at the power of 10 and
			// at the two marks within each decade.
			//

			// First tick at a mark boundary
			start = snapDown(logMin, 1E-6);
			if (minStep > 0)
			{
				double d = MathUtil.log10(minStep);
				if (start < d)
					start = snapUp(d, 1E-6);
			}

			// Ticks at the marks within each decade
			tickStep = 1.6E308;

			// If there is enough space between the major ticks, align minor ticks to log scale.
			if (0.3 * minorTickCount / tickDensity >= 6)
				minorTickStep = 1.5E308; // Align minor ticks to log scale
			else
				minorTickStep = 0;
		}
		else
		{
			//
			// Each major tick spans at least 0.3 decades. Major ticks are placed at powers of 10.
			//

			// The first major tick is at floor(logMin) (or a number >= minStep)
			start = Math.floor(logMin);
			if (minStep > 0)
				start = Math.max(start, Math.ceil(MathUtil.log10(minStep) - 1E-6));

			// The tick steps are in log distances
			tickStep = Math.ceil(tickDensity);
			minorTickStep = tickStep;

			if (tickStep > 1)
			{
				// If tick step is 2 or more, see if we can avoid putting all minor grids on the
				// last log interval. i.e. For tickStep == 9 and if minorTickCount is 4, we use
				// 3+3+3 instead of 2+2+2+3.
				for (int ii = 1; ii < ((double)tickStep / 2); ++ii)
					if (MathUtil.isMultipleOf(tickStep, ii, 1E-5) && (tickStep / ii < minorTickCount))
					{
						// For tickStep = 9, use 3 minor intervals (for minorTickCount <= 4)
						minorTickStep = Math.round(tickStep / ii);
						break;
					}
			}
			else
			{
				// The space available for minor ticks between two major ticks
				double distinctLabelRatio = minorTickCount / tickDensity;

				if (distinctLabelRatio >= 20)
					minorTickStep = 1.5E308; // Align minor ticks to log scale
				else if ((distinctLabelRatio >= 3) && (minorTickCount > 1))
					minorTickStep = 1.6E308; // Minor ticks at the marks within each decade
			}
		}

		//
		// Align the axis ends to the ticks if they are auto-scaled
		//
		if (getLowerFlag() != 0)
		{
			// Use the first tick as lower end of axis
			logMin = start;
			range.min = Math.pow(10, logMin);
		}

		if (getUpperFlag() != 0)
		{
			//
			// Extend the axis top to the next tick position.
			//
			if (tickStep == 1.6E308)
			{
				logMax = snapUp(logMax, 1E-6);
			}
			else if (tickStep == 1.5E308)
			{
				logMax = logCeil(logMax, 1E-6);
			}
			else
			{
				// Moves the top end up to a whole number of steps from start.
				logMax = start + Math.ceil((logMax - start) / tickStep) * tickStep;
			}
			range.max = Math.pow(10, logMax);
		}

		//
		// Convert major and minor ticks in logarithmic scale into linear positions
		//
		setTicks(new LogTickGenerator(), logMin, logMax, start, tickStep, minorTickStep);

		// The generator works in log10 units, so the ticks go back to linear values here, after
		// setTicks.
		for (int i = 0; i < majorTicks.length; ++i)
		{
			majorTicks[i] = Math.pow(10, majorTicks[i]);
		}

		for (int i = 0; i < minorTicks.length; ++i)
		{
			minorTicks[i] = Math.pow(10, minorTicks[i]);
		}
	}

	//
	// Routines to compute the best major tick and minor tick intervals for nice tick positions for date
	// axis
	//
	private TickPair timeStep(double tickInterval, int minorTickCount)
	{
		if (tickInterval < tickIntervals[0][0])
			return niceStep(tickInterval, minorTickCount);
		else if (tickInterval > tickIntervals[tickIntervals.length - 1][0])
		{
			// Above the table, niceStep works in 360-day years, so the steps are whole years of
			// the 30-day-month calendar.
			TickPair ret = niceStep(tickInterval / 360 / 86400, minorTickCount);
			ret.major *= 86400 * 360;
			ret.minor *= 86400 * 360;
			return ret;
		}
		else
			for (int i = 0; i < tickIntervals.length; ++i)
				if (tickInterval <= tickIntervals[i][0])
				{
					int bestMinorInterval = tickIntervals[i][0];
					// This reduces to tickInterval / minorTickCount; the first table minor
					// interval above it is taken, and the major itself when none is.
					double density = (double)tickIntervals[i][0] / minorTickCount * tickInterval / tickIntervals[i][0];
					for (int j = 1; j < tickIntervals[i].length; j++)
						if ((tickIntervals[i][j] != 0) && (density < tickIntervals[i][j]))
						{
							bestMinorInterval = tickIntervals[i][j];
							break;
						}
					return new TickPair(tickIntervals[i][0], bestMinorInterval);
				}

		// reached only if tickInterval is not a number
		return new TickPair(tickInterval, tickInterval);
	}

	private void padTimeRange(Range range)
	{
		// Pad zero ranges
		if (range.min == range.max)
		{
			// The zero range case will be expanded to 2 minutes
			range.max += 60;
			range.min -= 60;

			// For epoch scale, ensure the axis range is not negative.
			if (range.min < 0)
			{
				range.min = 0;
				range.max = 120;
			}
		}

		//
		// Step 1: Get top and bottom margins
		//
		double topAdj = (topRatio == UNSET_RATIO) ? 0 : topRatio;
		double bottomAdj = (bottomRatio == UNSET_RATIO) ? 0 : bottomRatio;

		//
		// Step 2: Add the margins
		//

		// Add margins if they are non-zero and their total is less than 100%. The bottom margin
		// is computed from the range after the top margin has been added.
		if (((topAdj != 0) || (bottomAdj != 0)) && (topAdj + bottomAdj < 1))
		{
			double t = (range.max - range.min) * topAdj / (1 - topAdj - bottomAdj);
			range.max = range.max + t;
			// The bottom margin is taken from the range after the top margin is added, unlike
			// padRange, and min is kept at or above 0.
			double b = (range.max - range.min) * bottomAdj / (1 - topAdj - bottomAdj);
			range.min = range.min - b;
			range.min = Math.max(0, range.min);
		}
	}

	private TickStart timeTickStart(double r, double step, double span)
	{
		DateTimeValue d = new DateTimeValue(Math.round(r));
		int year = d.getYear();
		int month = d.getMonth();
		int day = d.getDay();
		int hour = d.getHour();
		int minute = d.getMinute();
		int second = d.getSecond();

		// Steps are measured in 30-day months and 360-day years; the start is set to the calendar
		// boundary of the coarser unit.
		if (step >= 86400 * 30 * 12)
			return new TickStart(new DateTimeValue(year, 1, 1).toEpochSeconds(), 86400 * 30 * 12);
		else if (step >= 86400 * 30)
		{
			if ((span >= 3 * step) && (span >= 86400 * 30 * 12))
				return new TickStart(new DateTimeValue(year, 1, 1).toEpochSeconds(), step);
			else
				return new TickStart(new DateTimeValue(year, month, 1).toEpochSeconds(), 86400 * 30);
		}
		else if (step >= 86400)
			return new TickStart(new DateTimeValue(year, month, day).toEpochSeconds(), 86400);
		else if (step >= 3600)
		{
			if ((span >= 3 * step) && (span >= 86400))
				return new TickStart(new DateTimeValue(year, month, day).toEpochSeconds(), step);
			else
				return new TickStart(new DateTimeValue(year, month, day, hour, 0, 0).toEpochSeconds(),
					3600);
		}
		else if (step >= 60)
		{
			if ((span >= 3 * step) && (span >= 3600))
				return new TickStart(new DateTimeValue(year, month, day, hour, 0, 0).toEpochSeconds(),
					step);
			else
				return new TickStart(new DateTimeValue(year, month, day, hour, minute,
					0).toEpochSeconds(), 60);
		}
		else if (step > 1)
			return new TickStart(new DateTimeValue(year, month, day, hour, minute, 0).toEpochSeconds(),
				step);
		else
			return new TickStart(Math.floor(r), step);
	}

	//
	// Compute x axis ticks for time axis
	//
	private void computeTimeTicks(Range range, int majorTickCount, int minorTickCount)
	{
		//
		// Find nice tick positions
		//
		double span = range.max - range.min;
		TickPair ticks = timeStep(span / majorTickCount, minorTickCount);
		double tickInter = ticks.major;
		double minorInter = ticks.minor;

		//
		// Make exceptional case more consistant
		//
		if ((tickInter == 180 * 86400) && (span >= 1080 * 86400))
			tickInter = 360 * 86400; // 180 day -> 360 day
		else if ((tickInter == 10 * 86400) && (span >= 90 * 86400))
			tickInter = 30 * 86400; // 10 days -> 30 days
		else if ((tickInter == 15 * 86400) && (span >= 90 * 86400))
			tickInter = 30 * 86400; // 15 days -> 30 days
		else if ((tickInter == 12 * 3600) && (span >= 48 * 3600))
			tickInter = 24 * 3600; // 12 hours -> 24 hours
		else if (tickInter <= 0)
			tickInter = range.max - range.min;

		//
		// Make sure tick interval is not smaller than minStep
		//
		if (tickInter < minStep)
		{
			// The step is too small, so use the minimum step instead.
			tickInter = timeStep(minStep, 1).major;
			minorInter = tickInter;
		}
		else if (minorInter < minStep)
		{
			//
			// The tick step is acceptable, but the minor step size is too small. If minStep is
			// also the Euclidean minor step size, set the minor step size to minStep.
			// Otherwise, we need to make it a nice number.
			//
			if (MathUtil.isMultipleOf(tickInter, minStep, 0.0001))
			{
				// This is the case when minStep is also the Euclidean minor step size.
				minorInter = minStep;
			}
			else
			{
				// Make the minor step size to a nice number
				minorInter = timeStep(minStep, 1).major;
				if (!MathUtil.isMultipleOf(tickInter, minorInter, 0.0001))
				{
					// Euclidean step size is not a multiple of the minimum step, so just use the
					// major step as minor step.
					minorInter = tickInter;
				}
			}
		}

		//
		// Determine the starting tick value by rounding the range down to a calendar boundary.
		//
		TickStart tickStart = timeTickStart(range.min, tickInter, span);
		double axisStartValue = tickStart.start;

		//
		// Compute the starting position by moving forward
		//
		for (;;)
		{
			// Steps forward to the last tick at or below range.min; roundTime adds in calendar
			// units for steps of 30 days or more.
			double nextTickValue = MathUtil.roundTime(axisStartValue, tickInter);
			if (nextTickValue > range.min)
				break;
			axisStartValue = nextTickValue;
		}

		// only for auto-scaling
		if ((getLowerFlag() == 1) || (getLowerFlag() == -1 && bottomRatio != 0 && bottomRatio != UNSET_RATIO))
			range.min = axisStartValue;

		// Walks back by the calendar step while the next major tick still reaches range.min, so
		// the first tick sits as close to the minimum as the calendar grid allows.
		if ((axisStartValue != range.min) && (tickInter > tickStart.step))
		{
			//
			// the first tick on the axis is not at the range min - we check if we can move the
			// start back while the next tick still fits the range
			//
			for (double prevTick = MathUtil.roundTime(axisStartValue, -tickStart.step);
				MathUtil.roundTime(prevTick, tickInter) >= range.min;
				prevTick = MathUtil.roundTime(prevTick, -tickStart.step))
				axisStartValue = prevTick;
		}

		//
		// Compute the ending position by scrolling forward
		//
		if ((getUpperFlag() == 1) || (getUpperFlag() == -1 && topRatio != 0 && topRatio != UNSET_RATIO))
		{
			double endValue = axisStartValue;
			for (;;)
			{
				if (endValue >= range.max)
					break;
				endValue = MathUtil.roundTime(endValue, tickInter);
			}
			range.max = endValue;
		}

		//
		// Now we know the starting position, the tick interval, and the ending position. so
		// we can build the tick array accordingly
		//
		setTicks(new DateTickGenerator(), range.min, range.max, axisStartValue, tickInter,
			minorInter);
	}

	//
	// Set the tick values into a TickBuilder object
	//
	private void setTicks(TickBuilder t, double axisPosition1, double axisPosition2, double startValue,
		double majorTickInterval, double minorTickInterval)
	{
		//
		// Place the ticks
		//
		t.generate(axisPosition1, axisPosition2, startValue, majorTickInterval, minorTickInterval);

		//
		// No ticks. We will display the end points as major ticks.
		//
		if ((t.getMajorTicks().length < 2) && (t.getMinorTicks().length <= 0))
		{
			majorTicks = new double [] {axisPosition1, axisPosition2 };
		}
		else
		{
			majorTicks = t.getMajorTicks();
		}

		//
		// Extract the tick arrays
		//
		minorTicks = t.getMinorTicks();
	}

	//
	// Constructor
	//
	AxisScale()
	{
		scaleType = 0;

		topRatio = UNSET_RATIO;
		bottomRatio = UNSET_RATIO;
		minRatio = UNSET_RATIO;

		defaultTopRatio = DEFAULT_TOP_MARGIN;
		defaultBottomRatio = DEFAULT_BOTTOM_MARGIN;
		defaultMinRatio = DEFAULT_ZERO_MARGIN;

		upperFlag = -1;
		lowerFlag = -1;
		defaultUpperFlag = -1;
		defaultLowerFlag = -1;

		minStep = 0;
		majorTicks = null;
		minorTicks = null;
	}

	//
	// Set margins
	//
	void setMargins(double topMargin, double bottomMargin, double minMargin)
	{
		// backup old settings
		double oldTopRatio = topRatio;
		double oldBottomRatio = bottomRatio;

		// make the change
		if (topMargin != UNSET_RATIO)
			topRatio = Math.max(topMargin, 0D);

		if (bottomMargin != UNSET_RATIO)
			bottomRatio = Math.max(bottomMargin, 0D);

		// if the total margin of top and bottom is >= 100%, undo the change
		double a = (topRatio == UNSET_RATIO) ? 0 : topRatio;
		double b = (bottomRatio == UNSET_RATIO) ? 0 : bottomRatio;
		// Margins totalling 100% or more would leave no room for data, so both are restored
		// together.
		if (a + b >= 1)
		{
			topRatio = oldTopRatio;
			bottomRatio = oldBottomRatio;
		}

		// sets the minimum margin
		if (minMargin != UNSET_RATIO)
			minRatio = MathUtil.clamp(0, minMargin, 1);
	}

	//
	// Set the auto scale flags
	//
	void setAutoFlags(boolean axisLowerBound, boolean axisUpperBound)
	{
		lowerFlag = axisLowerBound ? 1 : 0;
		upperFlag = axisUpperBound ? 1 : 0;
	}

	//
	// Set the default auto scale flags
	//
	void setDefaultAutoFlags(boolean axisLowerBound, boolean axisUpperBound)
	{
		defaultLowerFlag = axisLowerBound ? 1 : 0;
		defaultUpperFlag = axisUpperBound ? 1 : 0;
	}

	//
	// Get the lower/upper flag
	//
	private int getLowerFlag()
	{
		return (lowerFlag == -1) ? defaultLowerFlag : lowerFlag;
	}

	private int getUpperFlag()
	{
		return (upperFlag == -1) ? defaultUpperFlag : upperFlag;
	}

	//
	// Resolve auto scale flags
	//
	boolean resolveFlag(boolean axisLowerBound2, boolean defaultFlag)
	{
		int flag = axisLowerBound2 ? getLowerFlag() : getUpperFlag();
		if (flag == -1)
			return defaultFlag;
		else
			return flag == 1;
	}

	//
	// Set the minimum step
	//
	void setMinStep(double minStep)
	{
		this.minStep = minStep;
	}

	//
	// Set the scale type of the axis
	//
	void setScaleType(int usesLogScale)
	{
		scaleType = usesLogScale;
	}

	//
	// Sets the default top, bottom and zero margin ratios
	//
	void setDefaultRatios(double topRatio, double bottomRatio, double minRatio)
	{
		defaultTopRatio = topRatio;
		defaultBottomRatio = bottomRatio;
		defaultMinRatio = minRatio;
	}

	//
	// Get the scale type
	//
	int getScaleType()
	{
		return scaleType;
	}

	//
	// Compute the best axis scale for a given data range
	//
	Range computeRange(double rangeMin, double rangeMax, int majorTickCount, int minorTickCount)
	{
		Range range = new Range(rangeMin, rangeMax);
		int majorTickCount2 = Math.max(1, majorTickCount);
		int minorTickCount2 = Math.max(1, minorTickCount);

		//
		// For log axis, if the range spans zero, keep the end with the larger magnitude and set
		// the other end to 1/10000 of it.
		//
		if (scaleType == 3)
		{
			// Log axes cannot show zero or a change of sign, so the smaller end is moved to
			// 1/10000 of the other end, with the same sign.
			if ((range.min < 0 && range.max >= 0) || (range.max < 0 && range.min >= 0))
			{
				if (Math.abs(range.min) > Math.abs(range.max))
					range.max = range.min / 10000;
				else
					range.min = range.max / 10000;
			}
		}

		//
		// Time axes cannot have negative coordinates. They can at most extend to zero.
		//
		if (scaleType == 2)
		{
			range.min = Math.max(0, range.min);
			range.max = Math.max(0, range.max);
		}

		//
		// Negate the axis range if it is a log axis and both ends are negative.
		//
		boolean isAxisNegated = ((scaleType == 3) && (range.min < 0 && range.max < 0));
		// Two negative ends are negated so that the log code only sees positive values; the ticks
		// are negated back at the end.
		if (isAxisNegated)
		{
			range.min = -range.min;
			range.max = -range.max;
		}

		//
		// Swap the axis range if the min is larger than the max. The ticks are computed on the
		// swapped range, and the range is swapped back afterwards.
		//
		boolean isAxisSwapped = (range.max < range.min);
		if (isAxisSwapped)
		{
			double d = range.max;
			range.max = range.min;
			range.min = d;
		}

		//
		// Add a margin on the axis depending on the margin setting
		//
		switch (scaleType)
		{
		case 3:
			padLogRange(range);
			break;
		case 2:
			padTimeRange(range);
			break;
		default:
			padRange(range);
			break;
		}

		//
		// Compute the ticks
		//
		switch (scaleType)
		{
		case 3:
			computeLogTicks(range, majorTickCount2, minorTickCount2);
			break;
		case 2:
			computeTimeTicks(range, majorTickCount2, minorTickCount2);
			break;
		default:
			computeLinearTicks(range, majorTickCount2, minorTickCount2);
			break;
		}

		// The swap and negation are undone in reverse order after the ticks are computed.
		if (isAxisSwapped)
		{
			double d = range.max;
			range.max = range.min;
			range.min = d;
		}

		if (isAxisNegated)
		{
			range.min = -range.min;
			range.max = -range.max;
			// negate the tick positions
			for (int i = 0; i < (majorTicks == null ? 0 : majorTicks.length); ++i)
				majorTicks[i] = -majorTicks[i];

			for (int j = 0; j < (minorTicks == null ? 0 : minorTicks.length); ++j)
				minorTicks[j] = -minorTicks[j];
		}
		return range;
	}

	//
	// Get the major tick positions
	//
	double [] getMajorTicks()
	{
		return majorTicks;
	}

	//
	// Get the minor tick positions
	//
	double [] getMinorTicks()
	{
		return minorTicks;
	}
}
