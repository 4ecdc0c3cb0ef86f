package RalriTia;

//@cond
class ColorTable
{
    ColorTable(double[] thresholds, int[] gradient, int minColor, int maxColor, boolean isLog)
    {
        /*
        This method builds a color table from a list of thresholds and special colors.

        @param thresholds - an array of increasing or decreasing numbers, optionally interleaved with
        color definitions.
        @param gradient - the color gradient used to paint the regions between two
        thresholds.
        @param minColor - the color for all values below the minimum threshold. Use
        -1 if not specified.
        @param maxColor - the color for all values above the maximum threshold. Use
        -1 if not specified.
        */

        // The threshold array may be interleaved with color codes. The number of thresholds
        // can be determined as n / 2 for even n, and (n + 1) / 2 for odd n.
        int n = thresholds.length;
        // With n = 7 (four thresholds and three colors) the count is (7 + 1) / 2 = 4. With n = 8
        // it is also 4, the last slot then holding a color after the top threshold.
        int thresholdCount = (n + 1) / 2;

        // Sort into increasing order if necessary.
        if (thresholds[0] > thresholds[(thresholdCount - 1) * 2])
        {
            // Reverse the array to sort into increasing order.
            thresholds = (double[])thresholds.clone();
            // The array is cloned first so that reversing it never changes the caller's array.
            MathUtil.reverse(thresholds);

            // If there are color-codes, we should swap them as well.
            if (0 == n % 2)
            {
                // For even n the reversal leaves each color in front of its threshold. Swapping
                // each pair restores the threshold-then-color layout that the code below indexes
                // as thresholds[i * 2] and thresholds[i * 2 + 1].
                for (int i = 0; i < thresholds.length; i += 2)
                {
                    double temp = thresholds[i];
                    thresholds[i] = thresholds[i + 1];
                    thresholds[i + 1] = temp;
                }
            }
        }

        // Extract the threshold values
        values = new double[thresholdCount];
        for (int i = 0; i < thresholdCount; ++i)
            values[i] = thresholds[i * 2];

        // Odd n means the colors sit only between thresholds, so each band takes one flat color
        // and the thresholds serve directly as bounds.
        if (1 == n % 2)
        {
            // No color defined. The color table is defined solely by the threshold values only.
            // Distribute the colors evenly within each band.
            bounds = values;
            colors = new int[thresholdCount + 1];
            // With two or fewer thresholds the increment is 0, and colorAtValue then samples the
            // middle of the gradient.
            double boundIncr = (thresholdCount <= 2) ? 0 : 1.0 / (thresholdCount - 2);
            for (int j = 1; j < thresholdCount; ++j)
                colors[j] = colorAtValue(thresholds[j * 2 - 1], gradient, j - 1, boundIncr);
        }
        else
        {
            // At each threshold value, there is a color specified in the thresholds
            // array. Between each threshold value, there is no color specified for each value
            // in the range. We interpolate the value using the color gradient to produce the
            // color for each value.
            // In order to ensure a smooth gradient, each threshold region is further sub-divided
            // into sub-regions.

            // The regions are divided into about 1024 sub-regions in total, with at least 2
            // sub-regions per region.
            int subRegionCount = Math.max(2, (1024 + thresholdCount - 2) / (thresholdCount - 1));

            // The table bounds will be one element shorter than the color array. It must also
            // be extended to embrace the whole region including the minimum color.
            bounds = new double[(thresholdCount - 1) * subRegionCount + 2];
            colors = new int[bounds.length + 1];
            double boundIncr2 = 1.0 / (thresholdCount - 1);
            // Each region gets subRegionCount bounds starting at offset 1. For 3 thresholds that
            // is (1024 + 1) / 2 = 512 per region, 1026 bounds in all, and 1027 colors.
            for (int i1 = 0; i1 < thresholdCount - 1; ++i1)
            {
                // Sample each region between the thresholds defined by the indexes i1 and i1 + 1.
                double regionStartValue = values[i1];

                // Calculate the boundary values for the regions between the current threshold and
                // the next threshold.
                int baseOffset = i1 * subRegionCount + 1;
                // On a log scale the points are spaced geometrically, with the ratio taken from
                // the absolute quotient of the two thresholds. A region starting at 0 gets an
                // increment of 0, so all of its bounds collapse to 0.
                if (isLog)
                {
                    // Sample at exponentially increasing points
                    double increment = (regionStartValue == 0) ? 0 : Math.pow(Math.abs(values[i1 + 1] / regionStartValue), 1.0 / subRegionCount);
                    // Starting half a step in, at start * sqrt(increment), places each bound
                    // midway between geometric samples. This matches the increment / 2 offset in
                    // the linear branch.
                    double currentValue = regionStartValue * Math.sqrt(increment);
                    for (int i = 0; i < subRegionCount; ++i)
                    {
                        bounds[baseOffset + i] = currentValue;
                        currentValue *= increment;
                    }
                }
                else
                {
                    // Sample at linearly increasing points.
                    double increment = (values[i1 + 1] - regionStartValue) / subRegionCount;
                    double currentValue = regionStartValue + increment / 2.0;
                    for (int i = 0; i < subRegionCount; ++i)
                        bounds[baseOffset + i] = currentValue + increment * i;
                }

                // Interpolate to produce the color between the start color (at the current
                // threshold value) and the end color (at the next threshold value).
                long startColor = packColor(colorAtValue(thresholds[i1 * 2 + 1], gradient, i1, boundIncr2));
                long endColor = packColor(colorAtValue(thresholds[i1 * 2 + 3], gradient, i1 + 1, boundIncr2));
                // Adding halfWeight rounds the 0..255 blend ratio to nearest. For 512 sub-regions,
                // i = 1 gives (256 + 256) / 512 = 1.
                int halfWeight = subRegionCount >> 1;
                for (int i = 0; i < subRegionCount; ++i)
                    colors[baseOffset + i] = blendPacked(startColor, endColor, (i * 256 + halfWeight) / subRegionCount);
            }

            // Ensure the minimum and maximum threshold bands are filled.
            bounds[0] = values[0];
            bounds[bounds.length - 1] = values[thresholdCount - 1];
            // The top band takes the color that follows the last threshold, sampled at gradient
            // index 1 with weight 1, which is the gradient's end.
            colors[bounds.length - 1] = colorAtValue(thresholds[n - 1], gradient, 1, 1);
        }

        // Add a small delta to the last boundary so the >= condition for the comparison
        // will get applied even correctly for the top boundary.
        bounds[bounds.length - 1] += bounds[bounds.length - 1] / 1E12;
        // A top bound of 0 stays 0 after the relative delta, so a tiny positive value is used
        // instead to keep lookup(0) below it.
        if (0 == bounds[bounds.length - 1])
            bounds[bounds.length - 1] = 1E-300;

        //
        // Set the first color element to the minimum color and the last element
        // to the maximum color.
        //

        colors[0] = minColor;
        colors[colors.length - 1] = maxColor;

        // unless it is -1, which means copying the adjacent element
        if (colors[0] == -1) colors[0] = colors[1];
        // An unset end color (-1) repeats its neighbour. Colors are therefore never left at -1 at
        // either end.
        if (colors[colors.length - 1] == -1) colors[colors.length - 1] = colors[colors.length - 2];
    }

    private int colorAtValue(double x, int[] palette, int paletteIndex, double weight)
    {
        // If the threshold has defined a color use it, otherwise pick one from the gradient.
        int result = MathUtil.toInt(x);
        // toInt gives -1 for a threshold that carries no explicit color. In that case the color
        // comes from the gradient at paletteIndex * weight.
        return (result != -1) ? result :
            sampleColor(palette, (weight == 0) ? 0.5 : paletteIndex * weight);
    }

    // Spread the 4 color bytes of an int into the low bytes of 4 16-bit lanes.
    private static long packColor(int c)
    {
        long result = c;
        // Shifting left by 24 moves bytes 3 and 1 up by 24 bits; the mask then keeps every byte in
        // the low half of its own 16-bit lane. Each lane has 8 bits of headroom, so the
        // multiplications in blendPacked cannot carry into the next lane.
        result = ((result << 24) | (result & 0xffffff)) & 0xff00ff00ff00ffL;
        return result;
    }

    // Blend two packed colors with the ratio in 1/256 units and unpack the result.
    private static int blendPacked(long p1, long p2, int ratio)
    {
        // Each lane becomes c1 * (256 - r) + c2 * r + 128, at most 255 * 256 + 128. This fits in
        // 16 bits, and the 0x80 per lane rounds the later shift by 8 to nearest.
        p1 = p1 * (256 - ratio) + p2 * ratio + 0x80008000800080L;
        p1 = (p1 >> 8) & 0xff00ff00ff00ffL;
        // This reverses packColor by folding lanes 3 and 1 back down 24 bits.
        return (int)(p1 >> 24 | p1 & 0xff00ff);
    }

    private static double interpolate(double[] table, double x, boolean isLog)
    {
        if ((null == table) || (0 == table.length)) return 0;

        if (x < 0) return table[0];
        // Since x is below 1 here, i never exceeds length - 2, so table[i + 1] stays in range.
        if (x >= 1) return table[table.length - 1];

        // Find the index i such that x is between table[i] and table[i + 1]
        double pos = x * (table.length - 1);
        int i = (int)Math.floor(pos);
        double ratio = pos - i;

        // In log mode a zero entry yields 0 rather than dividing by zero.
        return isLog ? ((table[i] == 0) ? 0 : (table[i] * Math.pow(Math.abs(table[i + 1] / table[i]), ratio)))
            : (table[i] * (1 - ratio) + table[i + 1] * ratio);
    }

    ColorTable(double[] thresholds, int[] palette, boolean expandTable, int minColor, int maxColor, boolean isLog)
    {
        // When arrayLength reports zero, thresholds is replaced by a single 0. This leaves tableSize at
        // 0, so the code takes the unexpanded path with a one-element bounds array.
        if (MathUtil.arrayLength(thresholds) == 0)
            thresholds = new double[]{0};

        values = (double[])thresholds.clone();
        int tableSize = thresholds.length - 1;

        if (expandTable && (tableSize < 1024) && (tableSize > 0))
        {
            // Expand the table to at least 1024 entries (plus the max value boundary).
            int step = (1024 + tableSize - 1) / tableSize;
            bounds = new double[tableSize * step + 1];
            for (int i1 = 0; i1 < tableSize; ++i1)
            {
                // Sample each region between the thresholds defined by the indexes i1 and i1 + 1.
                double regionStartValue = thresholds[i1];

                // Calculate the boundary values for the regions between the current threshold and
                // the next threshold.
                int baseOffset = i1 * step;
                if (isLog)
                {
                    // Sample at exponentially increasing points
                    double increment = (regionStartValue == 0) ? 0 : Math.pow(Math.abs(thresholds[i1 + 1] / regionStartValue), 1.0 / step);
                    // As in the linear branch, the first bound of each region is the threshold
                    // itself. With start 0 the whole region collapses to 0.
                    double currentValue = regionStartValue;
                    for (int i = 0; i < step; ++i)
                    {
                        bounds[baseOffset + i] = currentValue;
                        currentValue *= increment;
                    }
                }
                else
                {
                    // Sample at linearly increasing points.
                    double increment = (thresholds[i1 + 1] - regionStartValue) / step;
                    double currentValue = regionStartValue;
                    for (int i = 0; i < step; ++i)
                        bounds[baseOffset + i] = currentValue + increment * i;
                }
            }

            bounds[bounds.length - 1] = thresholds[tableSize];

            // Resample the values at the positions of the palette colors
            if ((palette != null) && (palette.length > 0))
            {
                // values is replaced by one value per palette color, so getValues then differs in
                // length from the threshold list.
                values = new double[palette.length];
                for (int i = 0; i < palette.length; ++i)
                    values[i] = interpolate(thresholds, (double)i / (palette.length - 1), isLog);
            }
        }
        else
        {
            bounds = values;
        }

        // Add a small delta to the last boundary so the >= condition for the comparison
        // will get applied even correctly for the top boundary.
        bounds[bounds.length - 1] += bounds[bounds.length - 1] / 1E12;
        if (0 == bounds[bounds.length - 1])
            bounds[bounds.length - 1] = 1E-300;

        buildColorTable(palette, bounds.length - 1, minColor, maxColor);
    }

    private void buildColorTable(int[] palette, int n, int minColor, int maxColor)
    {
        // n is clamped to 0 so that the colors array has at least the two end slots.
        n = Math.max(0, n);
        colors = new int[n + 2];

        //
        // Set the first color element to the minimum color and the last element
        // to the maximum color.
        //

        colors[0] = minColor;
        colors[n + 1] = maxColor;

        if ((palette != null) && (palette.length > 0))
        {
            // unless it is -1, which means copying the first/last palette color
            if (colors[0] == -1) colors[0] = palette[0];
            if (colors[n + 1] == -1) colors[n + 1] = palette[palette.length - 1];

            // With a single band there is no span to spread across, so the middle of the palette
            // is used.
            if (n != 1)
            {
                double incr2 = 1.0 / (n - 1.0);

                // Use the color gradient to interpolate to produce the color for each value.
                for (int i1 = 0; i1 < n; ++i1)
                    colors[i1 + 1] = sampleColor(palette, i1 * incr2);
            }
            else
                colors[1] = sampleColor(palette, 0.5);
        }
    }

    private int sampleColor(int[] palette, double value)
    {
        // The scaled index
        double i = value * (palette.length - 1);

        // The left index
        int index = (int)Math.floor(i);

        // If we are exactly on an index, return the color for that index.
        if (index == i) return palette[index];

        // If we are below the start point, use the start color
        if (index < 0) return palette[0];

        // If we are after the end point, use the end color
        if (index >= (palette.length - 1)) return palette[palette.length - 1];

        // For positions between the two indexes, use interpolation.

        //
        // If one of the colors is Chart.Transparent, it takes the RGB of the other color, so that
        // only the alpha channel is interpolated.
        //
        int c1 = palette[index];
        int c2 = palette[index + 1];
        // The exact value Chart.Transparent borrows the RGB of the neighbour, so only alpha is blended
        // between the two.
        if (c1 == Chart.Transparent) c1 = 0xff000000 | (c2 & 0xffffff);
        if (c2 == Chart.Transparent) c2 = 0xff000000 | (c1 & 0xffffff);
        double ratio = i - index;
        double remainder = 1 - ratio;
        return (int)((((c1 >> 24) & 255) * remainder + ((c2 >> 24) & 255) * ratio + 0.5)) << 24 |
            (int)(((c1 >> 16) & 255) * remainder + ((c2 >> 16) & 255) * ratio + 0.5) << 16 |
            (int)(((c1 >> 8) & 255) * remainder + ((c2 >> 8) & 255) * ratio + 0.5) << 8 |
            (int)((c1 & 255) * remainder + (c2 & 255) * ratio + 0.5);
    }

    // Map an array of z values to an array of colors
    void mapColors(int[] colors, double[] zValues, int sliceCount, boolean verticalContour)
    { 
        if (!verticalContour)
        {
            // Just Map each data point to a color
            for (int i = 0; i < zValues.length; ++i)
                if (zValues[i] != Chart.NoValue)
                    colors[i] = lookup(zValues[i]);
        }
        else
        {
            // Process each vertical slice separately
            int scanLen = zValues.length / sliceCount;

            // The 0th slice is zValues[0], zValues[sliceCount], zValues[sliceCount * 2] ...,
            // the 1st slice is zValues[1], zValues[sliceCount + 1], zValues[sliceCount * 2 + 1],
            // ..., etc
            for (int j = 0; j < sliceCount; ++j)
            {
                // Fill in the color array for the current vertical slice. Link each data point to a color.
                int xCoor = j;
                int dataOffset = j * scanLen;
                for (int k = 0; k < scanLen; ++k)
                {
                    // Points at Chart.NoValue keep whatever color the caller already had there.
                    if (zValues[xCoor] != Chart.NoValue)
                        colors[dataOffset + k] = lookup(zValues[xCoor]);

                    xCoor += sliceCount;
                }
            }
        }
    }

    // Map the z value to the color using binary search
    int lookup(double z)
    {
        int start = 0;
        int end = bounds.length;

        // This finds the first bound strictly greater than z, so a value equal to a bound falls
        // into the band above it. Values at or above the last bound map to colors[bounds.length],
        // which is the max color.
        while (start != end)
        {
            int mid = (start + end) / 2;
            if (z < bounds[mid])
                end = mid;
            else
                start = mid + 1;
        }
        return colors[start];
    }

    double[] getValues() { return values; }

    /**
     * The table counts as expanded once bounds and values no longer share the same length.
     */
    boolean isExpanded() { return bounds.length != values.length; }

    private int[] colors;					// The color table
    private double[] bounds;				// The boundaries between the colors
    private double[] values;				// The original thresholds within the bounds
}
//@endcond
