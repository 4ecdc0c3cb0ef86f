/*
 * Keeps running sums of x, y, x², y² and xy over every finite point, and derives the least-squares
 * slope, intercept, correlation and error estimates from those sums alone, so points are never
 * stored. Slope and intercept are computed lazily and cached until the next addPoint.
 * Chart.NoValue marks a result that cannot be derived, such as the slope when all x values are
 * equal or any coefficient before points are added.
 */
package RalriTia;

/// <summary>
/// A Regression that implements a linear regression model.
/// </summary>
class LeastSquaresLine implements Regression
{
    /**
     * The linear model ignores the origin.
     */
    @Override
    public void setOrigin(double originX, double originY) { }
    @Override
    public void addPoint(double x, double y) {
        // NaN or infinite coordinates are dropped without touching the sums or caches.
        if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isInfinite(x) && !Double.isInfinite(y)) {
            sumX += x;
            sumY += y;
            sumXX += x * x;
            sumYY += y * y;
            sumXY += x * y;
            ++ mPointCount;

            // Clear the cached params
            cachedSlope = Chart.NoValue;
            cachedIntercept = Chart.NoValue;
        }
    }

    @Override
    public double predict(double x) {
        // For case where slope is infinite (ie. x = const), if x == a, then 0 * Chart.NoValue + a
        // = Chart.NoValue, otherwise Chart.NoValue * x = Chart.NoValue
        double m = slope();
        double c = intercept();
        // A NoValue slope means every x is equal, and the intercept then holds that shared x, so
        // only that exact x maps to a value.
        if (m == Chart.NoValue)
            return (x == c) ? c : Chart.NoValue;
        else
            return m * x + c;
    }

    @Override
    public int getDegreesOfFreedom() { return mPointCount - 2; }
    @Override
    public double getCoefficient(int degree) {
        if (degree == 0)
            return intercept();
        else if (degree == 1)
            return slope();
        else
            return Chart.NoValue;
    }
    @Override
    public double correlation() {
        double d = MathUtil.safeSqrt((mPointCount * sumXX - sumX * sumX)
            * (mPointCount * sumYY - sumY * sumY));
        // A zero spread in x or in y gives a correlation of 1.0.
        return (d == 0) ? 1.0 : (mPointCount * sumXY - sumX * sumY) / d;
    }

    @Override
    public double standardError() {
        double t = (mPointCount * sumXX - sumX * sumX) * (mPointCount * sumYY - sumY * sumY);
        if (t == 0)
            return 0;

        double t3 = mPointCount * sumXY - sumX * sumY;
        double sse = t - t3 * t3;
        double variance;
        // With two or fewer points the divisor is n rather than n - 2, which would be zero or
        // negative.
        if (mPointCount <= 2)
            variance = sse * ((sumYY - sumY * sumY / mPointCount) / mPointCount);
        else
            variance = sse * ((sumYY - sumY * sumY / mPointCount) / (mPointCount - 2));
        return MathUtil.safeSqrt(variance / t);
    }

    @Override
    public double meanErrorAt(double x) {
        if (mPointCount <= 0)
            return Chart.NoValue;
        // t2 is the sum of squared deviations of x from its mean; it is zero when all x are equal.
        double t2 = sumXX - sumX * sumX / mPointCount;
        if (t2 == 0)
            return Chart.NoValue;
        return standardError() * MathUtil.safeSqrt(1.0 / mPointCount + (x - sumX /
            mPointCount) * (x - sumX / mPointCount) / t2);
    }

    @Override
    public double predictionErrorAt(double x) {
        if (mPointCount <= 0)
            return Chart.NoValue;
        double t2 = sumXX - sumX * sumX / mPointCount;
        if (t2 == 0)
            return Chart.NoValue;
        return standardError() * MathUtil.safeSqrt(1.0 + 1.0 / mPointCount + (x - sumX /
            mPointCount) * (x - sumX / mPointCount) / t2);
    }

    //
    // Helper methods
    //
    private double slope() {
        // A real slope equal to Chart.NoValue would be recomputed on every call.
        if (cachedSlope != Chart.NoValue)
            return cachedSlope;

        // For (1,2) and (2,4): n = 2, sumX = 3, sumXX = 5, sumY = 6, sumXY = 10, so the
        // denominator is 1, the slope is 2 and the intercept is 0.
        double m = (mPointCount * sumXX - sumX * sumX);
        if (m == 0)
            return Chart.NoValue;
        else {
            cachedSlope = (mPointCount * sumXY - sumX * sumY) / m;
            return cachedSlope;
        }
    }

    private double intercept() {
        if (cachedIntercept != Chart.NoValue)
            return cachedIntercept;

        double c = (mPointCount * sumXX - sumX * sumX);
        if (c == 0) {
            double result;
            // With no points NoValue is returned uncached; otherwise the shared x is cached.
            if (mPointCount == 0)
                result = Chart.NoValue;
            else
                cachedIntercept = result = sumX / mPointCount;
            return result;
        } else {
            cachedIntercept = (sumY * sumXX - sumX * sumXY) / c;
            return cachedIntercept;
        }
    }

    private double sumX = 0;
    private double sumY = 0;
    private double sumXX = 0;
    private double sumYY = 0;
    private double sumXY = 0;
    private int mPointCount = 0;
    private double cachedSlope = Chart.NoValue;
    private double cachedIntercept = Chart.NoValue;
}
