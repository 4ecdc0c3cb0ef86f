package RalriTia;

//
// The value range of an axis, mapping values to a 0 to 1 ratio along it and back, on a linear or
// a log scale (a log range must not cross zero).
//
class AxisScale3
{
    private double min = 0;
    private double max = 0;
    private boolean log = false;

    void setLinearRange(double min, double max)
    {
        this.min = min;
        this.max = max;
        log = false;
    }

    void setLogRange(double min, double max)
    {
        this.min = min;
        this.max = max;
        log = true;
    }

    double getMin()
    {
        return min;
    }

    double getMax()
    {
        return max;
    }

    // The 0 to 1 ratio of a value from min to max; an empty range gives 0.
    double normalize(double v)
    {
        // An empty range returns 0 instead of dividing by zero.
        if (min == max)
            return 0;
        // On a log range 1 to 100, 10 gives 0.5; on a linear range 0 to 200, 50 gives 0.25.
        return log ? Math.log(v / min) / Math.log(max / min) : (v - min) / (max - min);
    }

    // The value at a 0 to 1 ratio
    double denormalize(double r)
    {
        // This is the inverse of normalize. For example, 0.5 on a log range 1 to 100 gives 10.
        return log ? min * Math.pow(max / min, r) : min + r * (max - min);
    }
}
