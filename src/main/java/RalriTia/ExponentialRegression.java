package RalriTia;

/**
 * An exponential regression: a least squares line through the natural log of the distance of the
 * y values from an origin.
 */
class ExponentialRegression extends LeastSquaresLine
{
    /**
     * magnitude stays 0 until a point off the origin is added. Until then, expOf returns the
     * origin.
     */
    private double origin = 0;
    private int magnitude = 0;

    // The log transformation of the data. The given origin is subtracted from the data.
    private double logOf(double v)
    {
        // The absolute value makes values below and above the origin map alike, and the sign is
        // kept only in magnitude.
        return Math.log(Math.abs(v - origin));
    }

    // The reverse of the log transformation.
    private double expOf(double v)
    {
        // Chart.NoValue is passed through untouched as a no-value marker.
        return (v == Chart.NoValue) ? v : (origin + magnitude * Math.exp(v));
    }

    // Sets the origin of the transformation. The first argument is not used.
    @Override
    public void setOrigin(double ignored, double origin)
    {
        this.origin = origin;
    }

    // Adds a point with its value log transformed. Values at the origin are skipped. The first
    // value added sets the magnitude used by the reverse transformation.
    @Override
    public void addPoint(double label, double v)
    {
        // A value at the origin would give log(0) = -infinity and spoil the fit.
        if (v == origin)
            return;

        // The sign of the first non-origin value is kept, and expOf later multiplies by it.
        if (magnitude == 0)
            magnitude = MathUtil.sign(v - origin);

        super.addPoint(label, logOf(v));
    }

    // Predicts a value, reversing the log transformation unless the slope has no value.
    @Override
    public double predict(double coor)
    {
        // When the slope holds the no-value marker, coordinates are returned untransformed.
        return (getCoefficient(1) == Chart.NoValue) ? super.predict(coor) : expOf(super.predict(coor));
    }
}
