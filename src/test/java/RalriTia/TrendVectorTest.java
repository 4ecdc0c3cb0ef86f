package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class TrendVectorTest
{
    private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, YELLOW = 0xffff00;

    // A 400 x 300 chart, plot area x 50..350 for 0..10 and y 220..20 for 0..10 (30 and 20 px a unit)
    private static XYChart chart()
    {
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 20, 300, 200, 0xffffff, -1, -1, Chart.Transparent, Chart.Transparent);
        c.xAxis().setLinearScale(0, 10, 2);
        c.yAxis().setLinearScale(0, 10, 2);
        return c;
    }

    private static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
    }

    // The pixel of the value (x, y), or one above or below it, has about the colour (lines are antialiased)
    private static void assertColorAt(XYChart c, BufferedImage img, double x, double y, int color)
    {
        int px = c.getXCoor(x), py = c.getYCoor(y);
        for (int d = -1; d <= 1; ++d)
        {
            int p = rgb(img, px, py + d);
            // The pixel has no alpha, so p >> 16 is red alone. Each channel may differ by up to
            // 99.
            if ((Math.abs((p >> 16) - (color >> 16)) < 100) && (Math.abs((p >> 8 & 255) - (color >> 8 & 255)) < 100)
                && (Math.abs((p & 255) - (color & 255)) < 100))
                return;
        }
        fail("no " + Integer.toHexString(color) + " at " + x + "," + y);
    }

    // Trend layer of a regression type over scatter points on the curve f, drawn in red
    private static TrendLayer trend(XYChart c, int type, double[] x, java.util.function.DoubleUnaryOperator f)
    {
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; ++i)
            y[i] = f.applyAsDouble(x[i]);
        c.addScatterLayer(x, y, "points", 1, 5, 0x808080);
        TrendLayer t = c.addTrendLayer(x, y, RED, "trend");
        t.setRegressionType(type);
        t.setLineWidth(3);
        t.addConfidenceBand(95, GREEN);
        return t;
    }

    @Test
    public void trendLinesOfEachTypeFollowTheirFits()
    {
        double[] x = {1, 2, 3, 4, 5, 6};
        java.util.function.DoubleUnaryOperator[] curves = {v -> 1 + v, v -> 2 * Math.exp(0.25 * v),
            v -> 1 + 2 * Math.log(v), v -> 2 + (v - 3) * (v - 3) / 2};
        // Types pair with the curves in order: 1 line, -1 exponential, -2 logarithmic, 2 second
        // degree.
        int[] types = {1, -1, -2, 2};
        // The coefficients in the statistics' terms: log y for the exponential fit
        double[][] coeffs = {{1, 1}, {Math.log(2), 0.25}, {1, 2}, {6.5, -3, 0.5}};
        for (int k = 0; k < types.length; ++k)
        {
            XYChart c = chart();
            TrendLayer t = trend(c, types[k], x, curves[k]);
            BufferedImage img = c.makeChart3().outImage();
            for (double v : new double[] {1.5, 3.5, 5.5})
                assertColorAt(c, img, v, curves[k].applyAsDouble(v), RED);
            for (int i = 0; i < coeffs[k].length; ++i)
                assertEquals(coeffs[k][i], t.getCoefficient(i), 1e-9);
            // Points exactly on each curve give a correlation of 1.
            assertEquals(1, t.getCorrelation(), 1e-9);
        }
    }

    @Test
    public void linearTrendStatisticsAndConfidenceBandMatchHandValues()
    {
        XYChart c = chart();
        TrendLayer t = c.addTrendLayer(new double[] {1, 2, 3, 4, 5}, new double[] {2, 3, 5, 4, 6}, RED);
        t.setLineWidth(3);
        t.addConfidenceBand(95, GREEN);
        // Sxx = 10, Sxy = 9, Syy = 10: slope 0.9, intercept 1.3, r = 0.9, s = sqrt(1.9 / 3)
        assertEquals(0.9, t.getSlope(), 1e-12);
        assertEquals(1.3, t.getIntercept(), 1e-12);
        assertEquals(0.9, t.getCorrelation(), 1e-12);
        assertEquals(Math.sqrt(1.9 / 3), t.getStdError(), 1e-12);
        BufferedImage img = c.makeChart3().outImage();
        // At x = 3 (y = 4) the 95% band is t(0.975, 3) * s / sqrt(5) = 3.182 * 0.356 = 1.13 units
        assertColorAt(c, img, 3, 4, RED);
        // 0.9 units is 18 px from the line, past its 3 px width and inside the 1.13 band; 1.4
        // units lies outside it on the white plot.
        assertColorAt(c, img, 3, 4 + 0.9, GREEN);
        assertColorAt(c, img, 3, 4 - 0.9, GREEN);
        assertColorAt(c, img, 3, 4 + 1.4, 0xffffff);
        assertColorAt(c, img, 3, 4 - 1.4, 0xffffff);
    }

    @Test
    public void regressionNumbersMatchHandValues()
    {
        // y = 1 + 2x^2 fits (-1, 2), (0, 1), (1, 4), (-1, 4), (0, 1), (1, 2) with residuals -1, 0, 1, 1, 0, -1
        Regression p = new PolynomialRegression(2);
        double[] px = {-1, 0, 1, -1, 0, 1}, py = {2, 1, 4, 4, 1, 2};
        for (int i = 0; i < px.length; ++i)
            p.addPoint(px[i], py[i]);
        assertEquals(1, p.getCoefficient(0), 1e-12);
        assertEquals(0, p.getCoefficient(1), 1e-12);
        assertEquals(2, p.getCoefficient(2), 1e-12);
        // Six points less three coefficients.
        assertEquals(3, p.getDegreesOfFreedom());
        // 1 + 2 * 2^2 = 9.
        assertEquals(9, p.predict(2), 1e-12);
        // SSE 4, SST 42 - 14^2 / 6 = 28 / 3: s = sqrt(4 / 3), r = sqrt(1 - 3 / 7)
        assertEquals(Math.sqrt(4.0 / 3), p.standardError(), 1e-12);
        assertEquals(Math.sqrt(4.0 / 7), p.correlation(), 1e-12);
        // (X'X)^-1 at x = 0 is 1/2: errors s * sqrt(1/2) and s * sqrt(3/2)
        assertEquals(Math.sqrt(2.0 / 3), p.meanErrorAt(0), 1e-12);
        assertEquals(Math.sqrt(2), p.predictionErrorAt(0), 1e-12);

        // Through the origin (type 0): slope Sxy / Sxx = 23 / 14, s^2 = (38 - 23^2 / 14) / 2
        XYChart c = chart();
        TrendLayer t = c.addTrendLayer(new double[] {1, 2, 3}, new double[] {2, 3, 5});
        t.setRegressionType(0);
        assertEquals(23.0 / 14, t.getSlope(), 1e-12);
        assertEquals(0, t.getIntercept(), 1e-12);
        assertEquals(Math.sqrt((38 - 529.0 / 14) / 2), t.getStdError(), 1e-12);
    }

    @Test
    public void interLineLayerFillsBetweenTwoLinesByWhichIsAbove()
    {
        XYChart c = chart();
        // Line 1 rises from 2 to 8, line 2 falls from 8 to 2: they cross at x = 5
        LineLayer l = c.addLineLayer(new double[] {2, 8}, 0x000000);
        l.setXData(new double[] {0, 10});
        LineObj l2 = c.addTrendLayer(new double[] {0, 10}, new double[] {8, 2}, 0x000000).getLine();
        // Blue where the first line is above the second, yellow where it is below. At x = 8 the
        // lines stand at 6.8 and 3.2.
        c.addInterLineLayer(l.getLine(), l2, BLUE, YELLOW);
        BufferedImage img = c.makeChart3().outImage();
        assertColorAt(c, img, 8, 5, BLUE);
        assertColorAt(c, img, 2, 5, YELLOW);
        // Above both lines nothing is filled.
        assertColorAt(c, img, 2, 8, 0xffffff);
        // Between a mark at 9 and the line y = x, clipped to the plot area (y from 2)
        c = chart();
        c.yAxis().setLinearScale(2, 10, 2);
        // y data 0 and 10 over x 0 and 10 make the line y = x.
        l = c.addLineLayer(new double[] {0, 10}, 0x000000);
        l.setXData(new double[] {0, 10});
        c.addInterLineLayer(c.yAxis().addMark(9, 0x000000).getLine(), l.getLine(), GREEN);
        img = c.makeChart3().outImage();
        assertColorAt(c, img, 5, 7, GREEN);
        // At x = 1 the fill would reach down to y = 1, but 1.4 lies below the axis minimum of 2
        // and stays white.
        assertEquals(0xffffff, rgb(img, c.getXCoor(1), c.getYCoor(1.4)));
    }

    @Test
    public void vectorLayerDrawsArrowsOfLengthAndDirection()
    {
        XYChart c = chart();
        // A 60 px arrow pointing right (90 degrees) from (2, 5): the lengths come before the directions
        c.addVectorLayer(new double[] {2}, new double[] {5}, new double[] {60}, new double[] {90}, 0, BLUE, "wind");
        BufferedImage img = c.makeChart3().outImage();
        int x = c.getXCoor(2), y = c.getYCoor(5);
        // 40 px along the arrow lies on it; 10 px behind its start and 10 px past its 60 px tip
        // are white.
        assertEquals(BLUE, rgb(img, x + 40, y));
        assertEquals(0xffffff, rgb(img, x - 10, y));
        assertEquals(0xffffff, rgb(img, x + 70, y));
        // The image map carries each vector's direction and length.
        assertTrue(c.getHTMLImageMap("u").contains("dir=90&len=60"));
    }

    @Test
    public void acceleratedSeriesDrawsItsSubsetRange()
    {
        double[] x = new double[100000], y = new double[100000];
        for (int i = 0; i < x.length; ++i)
        {
            x[i] = i;
            // y = x / 10000 runs from 0 to 10, matching the y scale.
            y[i] = i / 10000.0;
        }
        DataAccelerator a = new DataAccelerator(x);
        a.setDataSeries("y", y);
        a.setSubsetRange(20000, 30000);
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 20, 300, 200, 0xffffff, -1, -1, Chart.Transparent, Chart.Transparent);
        c.yAxis().setLinearScale(0, 10, 2);
        LineLayer l = c.addLineLayer();
        l.setLineWidth(3);
        DataSet ds = l.addDataSet(a, "y", RED, "y");
        BufferedImage img = c.makeChart3().outImage();
        // The subset holds 10001 points, but far fewer are drawn.
        assertTrue(l.pointCount < 10000);
        // Sampled at the 300 pixels, the subset reaches to the stored points just outside the range
        assertEquals(20000, c.xAxis().getMinValue(), 2000);
        assertEquals(30000, c.xAxis().getMaxValue(), 2000);
        assertColorAt(c, img, 25000, 2.5, RED);
        // The data set reads the value at each sample's x through the accelerator
        int i = l.pointCount / 2;
        // With y = x / 10000, the value at any sample's x is that x / 10000.
        assertEquals(l.getXValue(i) / 10000, ds.getValue(i), 1e-9);
        // A narrower plot area takes fewer samples
        XYChart n = new XYChart(400, 300);
        // Only 100 px wide, against 300 above.
        n.setPlotArea(50, 20, 100, 200);
        LineLayer m = n.addLineLayer();
        m.addDataSet(a, "y", RED, "y");
        n.makeChart();
        assertTrue(m.pointCount < l.pointCount);
    }
}
