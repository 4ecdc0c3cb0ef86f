package RalriTia;

/// <summary>
/// A Regression that implements a logarithmic regression model.
/// </summary>
class LogRegression extends LeastSquaresLine
{
    // The linear model only does regression on linear xy pairs. When x is logarithmic, this
    // can be done using x' = log(x), followed by the linear regression.
    //
    // Logarithmic values of negative values are undefined. To work around this, the origin
    // can be shifted to another place of the axis using setOrigin.

    private double origin = 0;
    private int direction = 0;

    /**
     * abs lets points left of the origin be used; direction restores the sign in expOffset.
     */
    private double logOffset(double value) { return Math.log(Math.abs(value - origin)); }
    /**
     * Maps a fitted log value back to x on the same side of the origin as the first point.
     */
    private double expOffset(double value) { return (value == Chart.NoValue) ? value : (origin + direction * Math.exp(value)); }

    @Override
    public void setOrigin(double originX, double originY) { this.origin = originX; }
    @Override
    public void addPoint(double x, double y) {
        // log(0) is undefined, so a point at the origin is skipped.
        if (x == origin)
            return;

        // When we see the first point, we know if it is on the right or left of the origin.
        // As a result, we know that x-origin is either always positive or always negative.
        if (direction == 0)
            direction = MathUtil.sign(x - origin);

        // Add the transformed point to the linear model
        super.addPoint(logOffset(x), y);
    }

    @Override
    public double predict(double x) {
        // An x at the origin or on the other side from the first point gives the Chart.NoValue sentinel.
        return (direction * (x - origin) > 0) ? super.predict(logOffset(x)) : Chart.NoValue;
    }

    @Override
    public double getCoefficient(int degree) {
        // With an undefined slope, the intercept is the mean of log|x - origin|. For origin 0 and
        // all x = 100, this maps back to 100.
        if ((0 == degree) && (super.getCoefficient(1) == Chart.NoValue))
            return expOffset(super.getCoefficient(0));
        else
            return super.getCoefficient(degree);
    }

    @Override
    public double meanErrorAt(double x) {
        return (direction * (x - origin) > 0) ? super.meanErrorAt(logOffset(x)) : Chart.NoValue;
    }

    @Override
    public double predictionErrorAt(double x) {
        return (direction * (x - origin) > 0) ? super.predictionErrorAt(logOffset(x)) : Chart.NoValue;
    }
}
