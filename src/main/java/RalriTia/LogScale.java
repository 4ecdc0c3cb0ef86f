package RalriTia;

/**
 * A scale that applies a natural log transform to the distance of the values from an origin.
 */
class LogScale extends bw
{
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
        // 1.7E308 is passed through untouched as a no-value marker.
        return (v == 1.7E308) ? v : (origin + magnitude * Math.exp(v));
    }

    // Sets the origin of the transformation. The first argument is not used.
    @Override
    public void a(double ignored, double origin)
    {
        this.origin = origin;
    }

    // Adds a point with its value log transformed. Values at the origin are skipped. The first
    // value added sets the magnitude used by the reverse transformation.
    @Override
    public void b(double label, double v)
    {
        if (v == origin)
            return;

        // The sign of the first non-origin value is kept, and expOf later multiplies by it.
        if (magnitude == 0)
            magnitude = MathUtil.sign(v - origin);

        super.b(label, logOf(v));
    }

    // Looks up a coordinate, reversing the log transformation unless a(1) has no value.
    @Override
    public double a(double coor)
    {
        // When a(1) holds the no-value marker, coordinates are returned untransformed.
        return (a(1) == 1.7E308) ? super.a(coor) : expOf(super.a(coor));
    }
}
