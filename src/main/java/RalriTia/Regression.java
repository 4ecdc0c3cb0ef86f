package RalriTia;

//
// A regression model that TrendLayer fits to points: LeastSquaresLine, LinearRegression (line
// through an origin), LogRegression (y against log x), ExponentialRegression (log y against x)
// and PolynomialRegression.
//
interface Regression
{
    // Sets the origin the model is taken about (models without one ignore it)
    void setOrigin(double originX, double originY);

    void addPoint(double x, double y);

    // The fitted y at x, or Chart.NoValue
    double predict(double x);

    /**
     * PolynomialRegression gives the points added less degree + 1, which can be zero or negative.
     */
    int getDegreesOfFreedom();

    // The coefficient of x to the power degree (0 = intercept, 1 = slope)
    double getCoefficient(int degree);

    /**
     * PolynomialRegression returns 1 when y does not vary or the fit cannot be solved.
     */
    double correlation();

    double standardError();

    // The standard error of the fitted mean at x (confidence band), and of a new point at x
    // (prediction band)
    double meanErrorAt(double x);

    double predictionErrorAt(double x);
}
