/*
 * Pins down the helper arithmetic and parsing that chart code relies on: Student t quantiles,
 * rounding of large magnitudes, a modulo that stays non-negative, clamping and range checks that
 * take arguments as min, value, max, lenient number parsing, and array access that tolerates null.
 */
package RalriTia;

import static org.junit.Assert.*;

import org.junit.Test;

// Rules of MathUtil that the charts rest on.
public class MathUtilTest
{
    @Test
    public void tValueMatchesTable()
    {
        // A lower-tail probability of 0.05 gives the negative of the 0.95 quantile, so the sign
        // flips.
        assertEquals(2.228, MathUtil.tValue(0.975, 10), 1e-3);
        assertEquals(63.657, MathUtil.tValue(0.995, 1), 1e-3);
        assertEquals(-2.015, MathUtil.tValue(0.05, 5), 1e-3);
    }

    @Test
    public void roundKeepsChartTimes()
    {
        double t = 6.3e10;
        // At a magnitude near 6.3e10, a half must still round up to the next whole number.
        assertEquals(t + 1, MathUtil.round(t + 0.5), 0);
        assertEquals(t, MathUtil.round(t + 0.4), 0);
        // -2.5 rounds up toward positive infinity, to -2, as Math.round does.
        assertEquals(-2, MathUtil.round(-2.5), 0);
    }

    @Test
    public void positiveModOfNegatives()
    {
        assertEquals(270, MathUtil.positiveMod(-90, 360.0), 0);
        assertEquals(2, MathUtil.positiveMod(-1, 3));
        // -1e-20 + 360 is exactly 360.0 in doubles, so the result must not reach the modulus
        // itself.
        assertTrue(MathUtil.positiveMod(-1e-20, 360) < 360);
    }

    @Test
    public void clampAndRangeTakeMinValueMax()
    {
        assertEquals(3, MathUtil.clamp(0, 5, 3));
        assertEquals(0, MathUtil.clamp(0, -1, 3));
        assertEquals(0.5, MathUtil.clamp(0, 0.5, 1), 0);
        assertTrue(MathUtil.isInRange(0, 3, 3));
        // An inverted range (min 0, max -1) contains nothing, while isBetween accepts its bounds
        // in either order.
        assertFalse(MathUtil.isInRange(0, 0, -1));
        assertTrue(MathUtil.isBetween(10, 4, 0));
    }

    @Test
    public void lenientParse()
    {
        // 0xff000000 exceeds Integer.MAX_VALUE, so the result is the int with those bits, which is
        // negative.
        assertEquals(0xff000000, MathUtil.parseInt("ff000000", 16));
        // Trailing non-digits are ignored; with radix 0 the leading-space string still reads as
        // 12.
        assertEquals(12, MathUtil.parseInt(" 12px", 0));
        assertEquals(0, MathUtil.parseInt("px", 10));
        assertEquals(1500, MathUtil.parseDouble("1.5e3x"), 0);
        assertEquals(0, MathUtil.parseDouble(null), 0);
    }

    @Test
    public void arraysAreNullSafe()
    {
        assertEquals(0, MathUtil.arrayLength((double[])null));
        // An index past the end, like a null array, returns the supplied default.
        assertEquals(-1, MathUtil.valueAt(new double[] {1}, 1, -1), 0);
        assertEquals(1.7E308, MathUtil.valueAt((double[])null, 0, 1.7E308), 0);
    }
}
