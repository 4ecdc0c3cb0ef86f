package RalriTia;

//
// Useful mathematical utilities
//
class MathUtil
{
	private static final double invLn10 = 1 / Math.log(10);

	//
	// Compute log base 10
	//
	static double log10(double d)
	{
		return Math.log(d) * invLn10;
	}

	// 
	// Adds a time interval to an epoch second value
	//
	static double roundTime(double t, double u)
	{
		// Steps under 30 days are added as plain seconds, rounded to 1/10000 s against float
		// drift; longer steps are added in calendar units.
		if ((u < 30 * 86400) && (u > -30 * 86400))
			return Math.rint((t + u) * 10000) / 10000;
		else
		{
			// get the sign of u
			long v = Math.round(u);
			boolean positive = (v >= 0);
			if (!positive)
				v = -v;

			// Split the interval into calendar units (a month is 30 days, a year is 12 months)
			int second = (int)(v % 60);
			v /= 60;
			int minute = (int)(v % 60);
			v /= 60;
			int hour = (int)(v % 24);
			v /= 24;
			int day = (int)(v % 30);
			v /= 30;
			int month = (int)(v % 12);
			int year = (int)(v / 12);
			DateTimeValue d = new DateTimeValue(Math.round(t));
			if (positive)
				d.add(year, month, day, hour, minute, second);
			else
				d.subtract(year, month, day, hour, minute, second);
			return d.toEpochSeconds();
		}
	}

	//
	// Floor a date time to multiples of a time interval
	// 
	static double floorToUnit(double seconds, double t)
	{
		long whole = (long)seconds;
		long u = Math.abs((long)t);

		if (u == 0)
		{
			// no rounding
			return seconds;
		}
		else if (u <= 86400)
		{
			// units up to a day - just round down to a multiple of the unit
			return whole - whole % u;
		}
		else if ((u < 30 * 86400) || (u % (30 * 86400) != 0L))
		{
			// otherwise round down to the nearest day
			return whole - whole % (86400);
		}
		else
		{
			// For month based seconds, we round down the month
			DateTimeValue d = new DateTimeValue(whole);

			// rounding to whole years - round down to Jan
			long m = u / (30 * 86400);
			if (((m >= 12) && (m % 12 == 0)))
				return new DateTimeValue(d.getYear(), 1, 1).toEpochSeconds();

			// otherwise round down to the current month
			return new DateTimeValue(d.getYear(), d.getMonth(), 1).toEpochSeconds();
		}
	}
}
