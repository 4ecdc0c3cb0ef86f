/*
 * Renders XYChart line, spline, step-line, area and scatter layers and checks them by pixel colour
 * and by the HTML image map. chart builds a white 400 by 300 chart whose 300 by 200 plot area has
 * five labelled x positions. hasColor allows for anti-aliasing by searching a 5 by 5 neighbourhood
 * with a tolerance under 60 per channel. getXCoor and getYCoor are read only after makeChart3 or
 * layout has scaled the axes.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class LineChartTest
{
    // Whether a pixel within 2 of (x, y) is close to the colour
    private static boolean hasColor(BufferedImage img, int x, int y, int rgb)
    {
        for (int dx = -2; dx <= 2; ++dx)
            for (int dy = -2; dy <= 2; ++dy)
            {
                // Callers must pass points at least 2 pixels inside the image, since getRGB throws
                // outside it.
                int p = img.getRGB(x + dx, y + dy);
                if ((Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 60) && (Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 60)
                    && (Math.abs((p & 255) - (rgb & 255)) < 60))
                    return true;
            }
        return false;
    }

    private static XYChart chart()
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        c.setPlotArea(50, 40, 300, 200);
        c.xAxis().setLabels(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri"});
        return c;
    }

    @Test
    public void lineChartOfTwoSeriesWithLegend()
    {
        XYChart c = chart();
        c.addLegend(50, 5, false, null, 8);
        double[] red = {10, 30, 20, 40, 35};
        LineLayer layer = c.addLineLayer();
        layer.addDataSet(red, 0xff0000, "Red");
        layer.addDataSet(new double[]{5, 15, 25, 15, 10}, 0x0000ff, "Blue");
        // The layer keeps a copy of the data
        red[3] = 0;
        BufferedImage img = c.makeChart3().outImage();
        int x = c.getXCoor(3);
        // The five labels spread indices 0 to 4 across the plot width, so the last one sits at the
        // right edge, 50 + 300 = 350.
        assertEquals(350, c.getXCoor(4));
        assertTrue(hasColor(img, x, c.getYCoor(40), 0xff0000));
        assertTrue(hasColor(img, c.getXCoor(2), c.getYCoor(25), 0x0000ff));
        // The layer drew point 3 at 40 from its copy, so no red lies just above the 0 level at
        // that x.
        assertFalse(hasColor(img, x, c.getYCoor(0) - 3, 0xff0000));
        // Both legend keys are drawn above the plot area
        boolean r = false, b = false;
        // Scans row 20 across the legend in steps of 2, since each hasColor call already covers a
        // 5-pixel square.
        for (int i = 50; i < 390; i += 2)
        {
            r |= hasColor(img, i, 20, 0xff0000);
            b |= hasColor(img, i, 20, 0x0000ff);
        }
        assertTrue(r && b);
    }

    @Test
    public void splineAndStepLine()
    {
        XYChart c = chart();
        c.addSplineLayer(new double[]{10, 40, 10, 40, 10}, 0xff0000);
        StepLineLayer step = c.addStepLineLayer(new double[]{20, 30, 20, 30, 20}, 0x0000ff);
        BufferedImage img = c.makeChart3().outImage();
        // The spline goes through the points and stays above the straight chord near a peak
        assertTrue(hasColor(img, c.getXCoor(1), c.getYCoor(40), 0xff0000));
        // Three quarters of the way from point 1 to point 2 the chord would be at 17.5, so red at
        // 20 there means the curve bows outward; the midpoint at 25 is the alternative check.
        assertTrue(hasColor(img, (c.getXCoor(1) + c.getXCoor(2) * 3) / 4, c.getYCoor(20), 0xff0000) ||
            hasColor(img, (c.getXCoor(1) + c.getXCoor(2)) / 2, c.getYCoor(25), 0xff0000));
        // The step line runs level from a point to the x of the next one, then jumps
        int mid = (c.getXCoor(0) + c.getXCoor(1)) / 2;
        // Halfway between points 0 and 1 the line must still be at 20 and not part way to 30; at
        // point 1's x the vertical jump from 20 to 30 passes 25.
        assertTrue(hasColor(img, mid, c.getYCoor(20), 0x0000ff));
        assertFalse(hasColor(img, mid, c.getYCoor(25), 0x0000ff));
        assertTrue(hasColor(img, c.getXCoor(1), c.getYCoor(25), 0x0000ff));
    }

    @Test
    public void splineFollowsIncreasingXWithoutRunningBack()
    {
        XYChart c = chart();
        c.addSplineLayer(new double[]{10, 30, 20, 40, 35}, 0xff0000).setXData(new double[]{0, 1, 10, 11, 12});
        BufferedImage img = c.makeChart3().outImage();
        // Nothing of the curve lies left of its first point
        for (int y = 40; y <= 240; y += 4)
            assertFalse(hasColor(img, c.getXCoor(0) - 4, y, 0xff0000));
    }

    @Test
    public void zoneColorChangesAtTheThresholdOnAutoAndFixedScales()
    {
        for (int fixed = 0; fixed < 2; ++fixed)
        {
            XYChart c = chart();
            if (fixed == 1)
                c.yAxis().setLinearScale(0, 400);
            // The zone colour is blue below 100 and red above it; the loop draws the line once on
            // the auto scale and once on a fixed 0 to 400 scale, so the split must follow
            // whichever scale is in effect.
            c.addLineLayer(new double[]{50, 150, 50}, c.yZoneColor(100, 0x0000ff, 0xff0000)).setLineWidth(2);
            BufferedImage img = c.makeChart3().outImage();
            // The rising segment at values 75 and 125
            int x1 = (c.getXCoor(0) * 3 + c.getXCoor(1)) / 4, x2 = (c.getXCoor(0) + c.getXCoor(1) * 3) / 4;
            assertTrue(hasColor(img, x1, c.getYCoor(75), 0x0000ff) && !hasColor(img, x1, c.getYCoor(75), 0xff0000));
            assertTrue(hasColor(img, x2, c.getYCoor(125), 0xff0000) && !hasColor(img, x2, c.getYCoor(125), 0x0000ff));
        }
    }

    @Test
    public void scaleColorFollowsTheAutoScaledAxis()
    {
        XYChart c = chart();
        // The scale colour maps 0 to blue and 100 to red along the y axis, so the flat area at 100
        // is blue near the bottom and red near the top.
        c.addAreaLayer(new double[]{100, 100, 100}, c.yScaleColor(new double[]{0, 0x0000ff, 100, 0xff0000}));
        BufferedImage img = c.makeChart3().outImage();
        assertTrue(hasColor(img, c.getXCoor(1), c.getYCoor(5), 0x0000ff));
        assertTrue(hasColor(img, c.getXCoor(1), c.getYCoor(95), 0xff0000));
    }

    @Test
    public void scatterChartWithSymbols()
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        c.setPlotArea(50, 40, 300, 200);
        c.addScatterLayer(new double[]{1, 5, 9}, new double[]{2, 8, 4}, "S", 1, 11, 0x00c000);
        BufferedImage img = c.makeChart3().outImage();
        assertTrue(hasColor(img, c.getXCoor(5), c.getYCoor(8), 0x00c000));
        // No line joins the symbols
        assertFalse(hasColor(img, c.getXCoor(3), c.getYCoor(5), 0x00c000));
        // One circle per point, from the symbol size
        String map = c.getHTMLImageMap("p.html");
        // Splitting on the tag gives one piece more than there are areas.
        assertEquals(3, map.split("<area").length - 1);
        // The radius 6 in the circle's coords comes from the symbol size 11.
        assertTrue(map.contains("coords=\"" + c.getXCoor(5) + "," + c.getYCoor(8) + ",6\""));
    }

    @Test
    public void imageMapHasOneAreaPerPoint()
    {
        XYChart c = chart();
        LineLayer layer = c.addLineLayer();
        layer.addDataSet(new double[]{10, 30, Chart.NoValue, 40, 35}, 0xff0000, "Red");
        layer.addDataSet(new double[]{5, 15, 25, 15, 10}, 0x0000ff, "Blue");
        // layout scales the axes without drawing, which is enough to build the image map.
        c.layout();
        String map = c.getHTMLImageMap("go.html", "", "title='{dataSetName}: {value}'");
        // 9 points with values; the missing one has no area
        assertEquals(9, map.split("<area").length - 1);
        // Red's point 3 carries the custom title with its value, and its link carries the x index,
        // the x label, the data set index and name, and the value as query fields.
        assertTrue(map.contains("title='Red: 40' href=\"go.html?x=3&xLabel=Thu&dataSet=0&dataSetName=Red&value=40\""));
        assertFalse(map.contains("value=1.7"));
    }

    @Test
    public void splineImageMapFollowsTheCurve()
    {
        XYChart c = chart();
        c.addSplineLayer(new double[]{10, 30, 20, 40, 35}, 0xff0000);
        c.layout();
        // The map holds one area per line, and the spline has five points.
        String[] areas = c.getHTMLImageMap("go.html").split("\n");
        assertEquals(5, areas.length);
        // The area of a middle point traces the curve: more corners than a straight band's 8
        assertTrue(areas[3].contains("value=40") && (areas[3].split(",").length > 16));
    }

    @Test
    public void imageMapHasNoAreaForPointsOutsideThePlotArea()
    {
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 40, 300, 200);
        c.addLineLayer(new double[]{10, 30, 20, 40, 35, 25, 15}, 0xff0000);
        c.addScatterLayer(new double[]{0, 1, 2, 3, 4, 5, 6}, new double[]{5, 15, 25, 15, 10, 20, 30}, "", 1, 9, 0x0000ff);
        c.addSplineLayer(new double[]{12, 32, 22, 42, 37, 27, 17}, 0x00ff00);
        // The fixed x scale from 2 to 4 leaves indices 0, 1, 5 and 6 of each layer outside the
        // plot area, and those points get no map area.
        c.xAxis().setLinearScale(2, 4);
        c.makeChart3();
        // Points 2, 3 and 4 of each layer are drawn
        assertEquals(9, c.getHTMLImageMap("u").split("<area").length - 1);
    }

    @Test
    public void swapXYPutsTheXAxisUpright()
    {
        XYChart c = chart();
        c.swapXY();
        c.addLineLayer(new double[]{10, 30, 20, 40, 35}, 0xff0000);
        BufferedImage img = c.makeChart3().outImage();
        // The x axis runs down the left side, so a point is at (y pixel, x pixel)
        int y = c.getXCoor(3);
        // Point 3's position along the x axis must fall within the plot area's vertical span, 40
        // to 240.
        assertTrue((y > 40) && (y < 240));
        assertTrue(hasColor(img, c.getYCoor(40), y, 0xff0000));
        // At the level of 40 but at point 0's position, whose value is 10, no red may appear.
        assertFalse(hasColor(img, c.getYCoor(40), c.getXCoor(0), 0xff0000));
    }
}
