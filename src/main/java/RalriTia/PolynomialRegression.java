package RalriTia;

//
// Least squares polynomial of a given degree (TrendLayer regression types 2 to 255). The sums
// are taken about the first x added (u = x - shift), which keeps chart times and pixel
// coordinates well conditioned; the normal equations are solved when first asked.
//
class PolynomialRegression implements Regression
{
    private int degree;
    private double shift = Chart.NoValue;
    // sumU[k] = sum of u^k (k <= 2 * degree), sumUY[k] = sum of u^k * y, sumYY = sum of y^2
    private double[] sumU;
    private double[] sumUY;
    private double sumYY;
    private int count;
    // The coefficients in u and the inverse of the normal matrix; null until solved or if singular
    private double[] coef;
    private double[][] inverse;

    PolynomialRegression(int degree)
    {
        this.degree = degree;
        sumU = new double[2 * degree + 1];
        sumUY = new double[degree + 1];
    }

    @Override
    public void setOrigin(double originX, double originY)
    {
    }

    @Override
    public void addPoint(double x, double y)
    {
        // Points with a NaN or infinite coordinate are dropped without being counted, so one bad
        // value cannot turn every sum into NaN.
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y))
            return;
        // The first accepted x becomes the shift, so u is 0 there and the powers of u stay on the
        // scale of the data's spread.
        if (shift == Chart.NoValue)
            shift = x;
        double p = 1;
        // p walks u^0, u^1, ... up to u^(2 * degree); sumUY only takes the first degree + 1 of
        // those powers.
        for (int k = 0; k < sumU.length; ++k, p *= x - shift)
        {
            sumU[k] += p;
            if (k < sumUY.length)
                sumUY[k] += p * y;
        }
        sumYY += y * y;
        ++count;
        // Any new point makes the fit stale; the next query solves again.
        coef = null;
    }

    // Solves the normal equations by Gauss-Jordan inversion (the matrix is symmetric positive
    // definite, so no pivoting); false when the points cannot fix the polynomial
    private boolean solve()
    {
        if (coef != null)
            return true;
        int n = degree + 1;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; ++i)
        {
            for (int j = 0; j < n; ++j)
                a[i][j] = sumU[i + j];
            a[i][n + i] = 1;
        }
        for (int i = 0; i < n; ++i)
        {
            double pivot = a[i][i];
            // The pivot is compared with the diagonal entry sumU[2 * i] it came from; the negated
            // test also fails on NaN. No points, or fewer distinct x than degree + 1, stop here.
            if (!(pivot > 1e-12 * sumU[2 * i]))
                return false;
            for (int j = 0; j < 2 * n; ++j)
                a[i][j] /= pivot;
            for (int r = 0; r < n; ++r)
            {
                double f = a[r][i];
                if ((r != i) && (f != 0))
                    for (int j = 0; j < 2 * n; ++j)
                        a[r][j] -= f * a[i][j];
            }
        }
        inverse = new double[n][];
        double[] c = new double[n];
        for (int i = 0; i < n; ++i)
        {
            // After elimination the right half of each row holds the inverse, which errorAt reads.
            inverse[i] = java.util.Arrays.copyOfRange(a[i], n, 2 * n);
            for (int j = 0; j < n; ++j)
                c[i] += inverse[i][j] * sumUY[j];
        }
        coef = c;
        return true;
    }

    @Override
    public double predict(double x)
    {
        if (!solve())
            return Chart.NoValue;
        double ret = 0;
        // Horner's rule in u = x - shift.
        for (int k = degree; k >= 0; --k)
            ret = ret * (x - shift) + coef[k];
        return ret;
    }

    @Override
    public int getDegreesOfFreedom()
    {
        // Zero or negative with too few points; standardError then gives 0.
        return count - degree - 1;
    }

    // The coefficient of x^i: sum over k >= i of coef[k] * C(k, i) * (-shift)^(k - i)
    @Override
    public double getCoefficient(int i)
    {
        if ((i < 0) || (i > degree) || !solve())
            return Chart.NoValue;
        double ret = 0;
        double term = 1;
        for (int k = i; k <= degree; ++k)
        {
            ret += coef[k] * term;
            // Moves term from C(k, i) * (-shift)^(k - i) to the next k, as C(k + 1, i) = C(k, i) *
            // (k + 1) / (k + 1 - i). For i = 1 and shift 2 it goes 1, then -4.
            term = term * (k + 1) / (k + 1 - i) * -shift;
        }
        return ret;
    }

    // The residual sum of squares: sum y^2 - coef . sum u^k y
    private double residual()
    {
        double ret = sumYY;
        for (int k = 0; k <= degree; ++k)
            ret -= coef[k] * sumUY[k];
        // Rounding can leave a tiny negative difference.
        return Math.max(0, ret);
    }

    // The multiple correlation coefficient, sqrt(1 - SSE / SST); 1 when y does not vary
    @Override
    public double correlation()
    {
        // SST = sum y^2 - (sum y)^2 / count; NaN with no points, which the test below turns into
        // 1.
        double sst = sumYY - sumUY[0] * sumUY[0] / count;
        if (!solve() || !(sst > 0))
            return 1;
        return MathUtil.safeSqrt(1 - residual() / sst);
    }

    @Override
    public double standardError()
    {
        return (solve() && (getDegreesOfFreedom() > 0)) ? Math.sqrt(residual() / getDegreesOfFreedom()) : 0;
    }

    // The standard error times sqrt(extra + v' (X'X)^-1 v), v = (1, u, u^2, ...)
    private double errorAt(double x, double extra)
    {
        if (!solve())
            return Chart.NoValue;
        int n = degree + 1;
        double[] v = new double[n];
        v[0] = 1;
        for (int k = 1; k < n; ++k)
            v[k] = v[k - 1] * (x - shift);
        double q = extra;
        for (int i = 0; i < n; ++i)
            for (int j = 0; j < n; ++j)
                q += v[i] * inverse[i][j] * v[j];
        return standardError() * MathUtil.safeSqrt(q);
    }

    @Override
    public double meanErrorAt(double x)
    {
        return errorAt(x, 0);
    }

    @Override
    public double predictionErrorAt(double x)
    {
        return errorAt(x, 1);
    }
}
