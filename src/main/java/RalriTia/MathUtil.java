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

    //
    // Strings
    //

    static boolean isNullOrEmpty(String s)
    {
        return (s == null) || (s.length() == 0);
    }

    // Index of the first character of s at or after from that is not white space, or -1.
    static int skipWhitespace(String s, int from)
    {
        for (int i = from; i < s.length(); ++i)
            if (!Character.isWhitespace(s.charAt(i)))
                return i;
        return -1;
    }

    // Index of the first character of s at or after from that is one of chars, or -1.
    static int indexOfAny(String s, int from, String chars)
    {
        for (int i = from; i < s.length(); ++i)
            if (chars.indexOf(s.charAt(i)) != -1)
                return i;
        return -1;
    }

    // Reads an integer the lenient way of C strtol: spaces, a sign, "0x" for radix 16 (radix 0
    // takes "0x" as hex and anything else as decimal), then digits up to the first other
    // character. Gives 0 when there are no digits. Read as long, so "ff000000" is 0xff000000.
    static int parseInt(String s, int radix)
    {
        s = (s == null) ? "" : s.trim();
        int i = (s.startsWith("-") || s.startsWith("+")) ? 1 : 0;
        if (((radix == 0) || (radix == 16)) && s.regionMatches(true, i, "0x", 0, 2))
        {
            radix = 16;
            i += 2;
        }
        else if (radix == 0)
            radix = 10;
        long v = 0;
        for (int d; (i < s.length()) && ((d = Character.digit(s.charAt(i), radix)) >= 0); ++i)
            v = v * radix + d;
        return (int)(s.startsWith("-") ? -v : v);
    }

    private static final java.util.regex.Pattern leadingNumber =
        java.util.regex.Pattern.compile("\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    // Reads the number at the start of s the lenient way of C strtod; 0 for null or no number.
    static double parseDouble(String s)
    {
        java.util.regex.Matcher m = (s == null) ? null : leadingNumber.matcher(s);
        return ((m != null) && m.lookingAt()) ? Double.parseDouble(m.group()) : 0;
    }

    // A number as text that parseDouble reads back exactly; whole numbers have no ".0".
    static String formatNumber(double v)
    {
        return (v == (long)v) ? Long.toString((long)v) : Double.toString(v);
    }

    static String base64Encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    private static long lastId;

    // A number not handed out before in this JVM.
    static synchronized long uniqueId()
    {
        return ++lastId;
    }

    //
    // Arrays (null counts as empty)
    //

    static int arrayLength(double[] a) { return (a == null) ? 0 : a.length; }
    static int arrayLength(int[] a) { return (a == null) ? 0 : a.length; }
    static int arrayLength(Object[] a) { return (a == null) ? 0 : a.length; }

    static boolean isEmptyArray(double[] a)
    {
        return arrayLength(a) == 0;
    }

    static boolean isValidIndex(int length, int index)
    {
        return (index >= 0) && (index < length);
    }

    // a[i], or def when a is null or i is outside it.
    static double valueAt(double[] a, int i, double def) { return isValidIndex(arrayLength(a), i) ? a[i] : def; }
    static int valueAt(int[] a, int i, int def) { return isValidIndex(arrayLength(a), i) ? a[i] : def; }
    static <T> T valueAt(T[] a, int i, T def) { return isValidIndex(arrayLength(a), i) ? a[i] : def; }

    static int indexOf(double[] a, double v)
    {
        for (int i = 0; i < a.length; ++i)
            if (a[i] == v)
                return i;
        return -1;
    }

    static double[] copyArray(double[] a) { return (a == null) ? null : a.clone(); }
    static int[] copyArray(int[] a) { return (a == null) ? null : a.clone(); }

    // A copy of the first n items (padded when n is larger).
    static double[] resize(double[] a, int n) { return java.util.Arrays.copyOf(a, n); }
    static <T> T[] resize(T[] a, int n) { return java.util.Arrays.copyOf(a, n); }

    static void reverse(double[] a)
    {
        for (int i = 0, j = a.length - 1; i < j; ++i, --j)
        {
            double t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    static <T> void reverse(T[] a)
    {
        java.util.Collections.reverse(java.util.Arrays.asList(a));
    }

    // NaN, the invalid number, becomes noValue.
    static double fixNoValue(double v, double noValue)
    {
        return Double.isNaN(v) ? noValue : v;
    }

    // fixNoValue on every item, in place; returns a.
    static double[] fixNoValues(double[] a, double noValue)
    {
        for (int i = 0; i < arrayLength(a); ++i)
            a[i] = fixNoValue(a[i], noValue);
        return a;
    }

    //
    // Numbers
    //

    static int clamp(int min, int v, int max)
    {
        return Math.max(min, Math.min(v, max));
    }

    static double clamp(double min, double v, double max)
    {
        return Math.max(min, Math.min(v, max));
    }

    // min <= v <= max
    static boolean isInRange(double min, double v, double max)
    {
        return (v >= min) && (v <= max);
    }

    // v lies between a and b inclusive, in either order.
    static boolean isBetween(double a, double v, double b)
    {
        return (a <= b) ? isInRange(a, v, b) : isInRange(b, v, a);
    }

    // isBetween, widened on both sides by tolerance times the distance from a to b.
    static boolean isWithin(double a, double v, double b, double tolerance)
    {
        double margin = Math.abs(b - a) * tolerance;
        return isBetween(Math.min(a, b) - margin, v, Math.max(a, b) + margin);
    }

    // m is a whole multiple of n, up to tolerance in the quotient.
    static boolean isMultipleOf(double m, double n, double tolerance)
    {
        double q = m / n;
        return Math.abs(q - Math.rint(q)) <= tolerance;
    }

    // v modulo m in [0, m) for m > 0, also for negative v.
    static double positiveMod(double v, double m)
    {
        double r = v % m;
        if ((r < 0) && ((r += m) == m))
            r = 0;
        return r;
    }

    static int positiveMod(int v, int m)
    {
        int r = v % m;
        return (r < 0) ? r + m : r;
    }

    // Rounds half up. Stays in double, so chart times (about 6e10) neither overflow nor truncate.
    static double round(double v)
    {
        return Math.floor(v + 0.5);
    }

    static int roundToInt(double v)
    {
        return (int)round(v);
    }

    // v rounded to the nearest multiple of step.
    static double roundTo(double v, double step)
    {
        return round(v / step) * step;
    }

    // v rounded to the given number of decimal places.
    static double roundDecimals(double v, int decimals)
    {
        double scale = Math.pow(10, decimals);
        return round(v * scale) / scale;
    }

    // Drops the fraction (toward zero).
    static long truncate(double v)
    {
        return (long)v;
    }

    // Through long, so colours above 0x7fffffff (such as 0xff000000) keep their bits.
    static int toInt(double v)
    {
        return (int)(long)v;
    }

    static int sign(double v)
    {
        return (v > 0) ? 1 : ((v < 0) ? -1 : 0);
    }

    // Square root that gives 0 for zero or negative input (rounding below 0).
    static double safeSqrt(double v)
    {
        return (v > 0) ? Math.sqrt(v) : 0;
    }

    static double lengthSquared(double x, double y)
    {
        return x * x + y * y;
    }

    static double hypot(double x, double y)
    {
        return Math.sqrt(lengthSquared(x, y));
    }

    static double sinDeg(double degrees)
    {
        return Math.sin(Math.toRadians(degrees));
    }

    static double cosDeg(double degrees)
    {
        return Math.cos(Math.toRadians(degrees));
    }

    // Math.atan2(y, x) in degrees, in [0, 360).
    static double atan2Deg(double y, double x)
    {
        return positiveMod(Math.toDegrees(Math.atan2(y, x)), 360);
    }

    // The power of ten just above v: the origin TrendLayer puts above the values of a log axis.
    static double scaleExponent(double v)
    {
        return Math.pow(10, Math.floor(log10(v)) + 1);
    }

    // Student t quantile: the t with P(T <= t) = p for df degrees of freedom. P(|T| < t) rises
    // with theta = atan(t / sqrt(df)), so theta is found by bisection on [0, pi/2).
    static double tValue(double p, int df)
    {
        if (p < 0.5)
            return -tValue(1 - p, df);
        double lo = 0, hi = Math.PI / 2;
        for (int i = 0; i < 60; ++i)
        {
            double theta = (lo + hi) / 2;
            if ((1 + tCentral(theta, df)) / 2 < p)
                lo = theta;
            else
                hi = theta;
        }
        return Math.sqrt(df) * Math.tan((lo + hi) / 2);
    }

    // P(|T| < sqrt(df) tan(theta)) by the finite series of Abramowitz and Stegun 26.7.3 (even df)
    // and 26.7.4 (odd df): each term is the last times cos^2(theta) (k - 1) / k.
    private static double tCentral(double theta, int df)
    {
        boolean even = (df % 2 == 0);
        double c = Math.cos(theta);
        double term = even ? 1 : c, sum = term;
        for (int k = even ? 2 : 3; (k <= df - 2) && (term > 1e-17 * sum); k += 2)
            sum += (term *= c * c * (k - 1) / k);
        if (even)
            return Math.sin(theta) * sum;
        return 2 / Math.PI * (theta + ((df > 1) ? Math.sin(theta) * sum : 0));
    }
}
