package RalriTia;

//
// The data range of an axis: the layers widen it with their value arrays. Chart.NoValue is no
// value and is skipped. An empty range has minValue > maxValue.
//
class RangeHelper
{
    double minValue = Chart.NoValue;
    double maxValue = -Chart.NoValue;

    // Widens the range to include the values, and passes the caller's result through, so that a
    // layer's range hook can end with it. No array adds nothing.
    double includeValues(double[] values, double extra)
    {
        // A null array leaves the range as it is but still hands extra back.
        if (values == null)
            return extra;
        for (double v : values)
        {
            // Only the NoValue marker is skipped; every other value widens the range.
            if (v != Chart.NoValue)
            {
                minValue = Math.min(minValue, v);
                maxValue = Math.max(maxValue, v);
            }
        }
        return extra;
    }
}
