package RalriTia;

//@cond
class LinearRegression implements Regression
{
    private double sumX;				// Sum of (x - mean x)
    private double sumY;				// Sum of (y - mean y)
    private double sumXX;				// Sum of (x - mean x)^2
    private double sumYY;				// Sum of (y - mean y)^2
    private double sumXY;				// Sum of (x - mean x) * (y - mean y)
    private int count;					// Number of points we have
    private double meanX;				// Mean X origin
    private double meanY;				// Mean Y origin

	LinearRegression()
    {
		sumX = 0;
		sumY = 0;
		sumXX = 0;
		sumYY = 0;
		sumXY = 0;
		count = 0;
		meanX = 0;
		meanY = 0;
	}

	//
	// Set the origin of linear regression.
	//
	// @param meanX The mean x-value of the dataset.
	// @param meanY The mean y-value of the dataset.
	//
    @Override
    public void setOrigin(double meanX, double meanY)
    {
		this.meanX = meanX;
		this.meanY = meanY;
	}

	//
	// Add a point (x, y) to the dataset.
	//
	// @param x The x-coordinate of the point.
	// @param y The y-coordinate of the point.
	//
    @Override
    public void addPoint(double x, double y)
    {
		double dx = x - meanX;
		double dy = y - meanY;
		sumX += dx;
		sumY += dy;
		sumXX += dx * dx;
		sumYY += dy * dy;
		sumXY += dx * dy;
		count++;
	}

	//
	// Predict the y-value of a point with the specified x-coordinate from all the
	// points added so far.
	//
	// @param x The x-coordinate of the dataset.
	//
	// @return The y-value of the line at the x-coordinate.
	//
	@Override
	public double predict(double x)
    {
		double dx = x - meanX;
		// When all x are equal the slope is undefined, and only x at the mean can be answered.
		if (0 == sumXX)
        {
			return (0 == dx) ? meanY : Chart.NoValue;
		}

		return meanY + dx * sumXY / sumXX;
	}

	//
	// Get the degrees of freedom of the linear regression dataset, which is the
	// number of points in the dataset minus 1.
	//
	@Override
	public int getDegreesOfFreedom()
    {
		return count - 1;
	}

	//
	// Get the coefficients of the line. The line is expressed in the form y = ax + b.
	//
	// @param i Set to 0 to return b. Set to 1 to return a.
	//
	// @return The coefficient of the corresponding index.
	//
	@Override
	public double getCoefficient(int i)
    {
		if (0 == i)
        {
			// With no x spread the intercept falls back to meanX.
			return (0 == sumXX) ? meanX : (meanY - sumXY / sumXX * meanX);
		}
        else if (1 == i)
        {
			return (0 == sumXX) ? Chart.NoValue : (sumXY / sumXX);
		}
        else
        {
			return Chart.NoValue;
		}
	}

	/*
	 * Get the error variance.
	 */
	private double errorVariance()
    {
		// The divisor uses count - 1. With one point or no x spread the result is NoValue.
		double divisor = sumXX * getDegreesOfFreedom();
		if (0 == divisor)
        {
			return Chart.NoValue;
		}
		else
        {
			// This equals (Syy - Sxy^2 / Sxx) / (n - 1), the residual variance.
			return (sumXX * sumYY - sumXY * sumXY) / divisor;
		}
	}

	//
	// Get the square root of (n * Sxy^2 - Sxx * Sy^2) / (Sxx * (n * Syy - Sy^2)), with
	// the sums taken relative to the origin. Returns 1 if the divisor is 0.
	//
    @Override
    public double correlation()
    {
		// Because sums are taken about the origin, sumX and sumY are nonzero only when the
		// supplied means differ from the data means.
		double m = sumXX * (-sumY * sumY + count * sumYY);
		if (0 == m)
        {
            return 1;
        }
		else
        {
			return MathUtil.safeSqrt((count * sumXY * sumXY - sumXX * sumY * sumY) / m);
		}
	}

	//
	// Get the standard error of the linear regression dataset, which is the square
	// root of the error variance.
	//
	// @return The standard error of the linear regression dataset.
	//
    @Override
    public double standardError()
    {
		double v = errorVariance();
		if (v == Chart.NoValue) return Chart.NoValue;
		return MathUtil.safeSqrt(v);
	}

	//
	// Get the prediction interval at the specified x-coordinate, which is the standard
	// error scaled by sqrt(1 + dx^2 / Sxx).
	//
	// @param x The x-coordinate of the interval centre.
	//
	// @return The radius of the interval centered at the regression line.
	//
	@Override
	public double predictionErrorAt(double x)
    {
		double dx = x - meanX;
		double v = errorVariance();
		// When sumXX is 0 the divisor above is also 0, so this division is never reached with v
		// set.
		return (v == Chart.NoValue) ? Chart.NoValue : MathUtil.safeSqrt(v * (1 + dx * dx / sumXX));
	}
			
	//
	// Get the confidence interval for the regression line at the specified x-coordinate,
	// which is |dx| * sqrt(error variance / Sxx).
	//
	// @param x The x-coordinate of the interval centre.
	//
	// @return The radius of the interval centered at the regression line.
	//
	@Override
	public double meanErrorAt(double x)
    {
		double dx = x - meanX;
		double v = errorVariance();
		return (v == Chart.NoValue) ? Chart.NoValue : (MathUtil.safeSqrt(v / sumXX) * Math.abs(dx));
	}
}
//@endcond
