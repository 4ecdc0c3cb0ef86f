/*
 * Checks how XYChart axes turn values into pixels and back, how they choose ticks and labels on
 * linear, log and date scales, and how label tables, zones, marks, scale colours and image-map
 * escaping come out. Each test builds a fresh chart through chart, sets scales on xAxis, yAxis or
 * yAxis2, then calls layoutAxes or makeChart before it asks for coordinates, ticks or pixels.
 * Pixels are read from makeChart().outImage() through rgb.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class AxisTest
{
    // A 400 x 300 chart whose plot area spans x 50..350 and y 20..220
    private static XYChart chart(double[] data)
    {
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 20, 300, 200);
        // The line layer gives the axes data to scale from when a test sets no scale of its own.
        c.addLineLayer(data);
        return c;
    }

    private static double time(int y, int m, int d)
    {
        // Expected tick positions are built through the same DateTimeValue conversion the date
        // axis reports, with 1-based months as time(2020, i + 1, 15) shows.
        return new DateTimeValue(y, m, d).toEpochSeconds();
    }

    private static int rgb(BufferedImage img, int x, int y)
    {
        // Masking off the alpha byte lets a pixel compare equal to a 0xRRGGBB constant.
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void mapsValuesToPixelsBothWays()
    {
        XYChart c = chart(new double[] {1, 2});
        c.xAxis().setLinearScale(0, 10);
        c.yAxis().setLinearScale(0, 100);
        c.yAxis2().setLinearScale(0, 50);
        c.layoutAxes();
        assertEquals(50, c.getXCoor(0));
        // The x range 0..10 spans pixels 50..350, 30 pixels per unit, so 5 maps to 50 + 150 = 200.
        assertEquals(200, c.getXCoor(5));
        assertEquals(350, c.getXCoor(10));
        // The y axis runs upward: 0 sits on the bottom edge 220, and 25 of 0..100 is a quarter of
        // 200 pixels, so 220 - 50 = 170.
        assertEquals(220, c.getYCoor(0));
        assertEquals(170, c.getYCoor(25));
        // With yAxis2 passed, the value goes through that axis's own 0..50 scale, so 50 lands on
        // the top edge 20.
        assertEquals(20, c.getYCoor(50, c.yAxis2()));
        assertEquals(5, c.getXValue(200), 1e-9);
        assertEquals(25, c.getYValue(170), 1e-9);
        // Pixel 120 is halfway up, which reads as 25 on the 0..50 axis.
        assertEquals(25, c.getYValue(120, c.yAxis2()), 1e-9);
        // A NoValue input gives this sentinel rather than a pixel.
        assertEquals(-0x7fffffff, c.getYCoor(Chart.NoValue));

        XYChart r = chart(new double[] {1, 2});
        r.yAxis().setLinearScale(0, 100);
        r.yAxis().setReverse();
        r.layoutAxes();
        // Reversed, 0 is at the top edge, and pixel 170, three quarters of the way down, reads 75.
        assertEquals(20, r.getYCoor(0));
        assertEquals(75, r.getYValue(170), 1e-9);
    }

    @Test
    public void linearTicksStepByOneTwoOrFive()
    {
        XYChart c = chart(new double[] {3, 41, 97});
        c.layoutAxes();
        double[] t = c.yAxis().getTicks();
        double step = t[1] - t[0];
        // Dividing by the step's power of ten leaves its leading figure; a step of 20 gives 20 /
        // 10 = 2.
        double mantissa = step / Math.pow(10, Math.floor(Math.log10(step)));
        assertTrue(Math.abs(mantissa - 1) < 1e-9 || Math.abs(mantissa - 2) < 1e-9 || Math.abs(mantissa - 5) < 1e-9);
        for (int i = 1; i < t.length; ++i)
            assertEquals(step, t[i] - t[i - 1], 1e-9);
        // The ticks must reach past both ends of the data 3..97.
        assertTrue(t[0] <= 3 && t[t.length - 1] >= 97);

        XYChart f = chart(new double[] {3, 97});
        // The third argument fixes the major step at 25 in place of an automatic one.
        f.yAxis().setLinearScale(0, 100, 25);
        f.layoutAxes();
        assertArrayEquals(new double[] {0, 25, 50, 75, 100}, f.yAxis().getTicks(), 1e-9);
        assertEquals("75", f.yAxis().getLabel(75));

        // Minor ticks fill the major steps, leaving out the major ticks
        LinearTickGenerator g = new LinearTickGenerator();
        // The expected arrays hold the multiples of 20 inside 3..47 as majors and the multiples of
        // 5 inside it, minus 20 and 40, as minors.
        assertTrue(g.generate(3, 47, 0, 20, 5));
        assertArrayEquals(new double[] {20, 40}, g.getMajorTicks(), 1e-9);
        assertArrayEquals(new double[] {5, 10, 15, 25, 30, 35, 45}, g.getMinorTicks(), 1e-9);
    }

    @Test
    public void logAxisPutsTicksOnDecades()
    {
        XYChart c = chart(new double[] {3, 40, 970});
        c.yAxis().setLogScale();
        c.yAxis2().syncScale(c.yAxis(), 10);
        c.layoutAxes();
        for (double v : c.yAxis().getTicks())
            assertEquals(Math.rint(Math.log10(v)), Math.log10(v), 1e-9);
        // An axis that follows only the scale of a log axis gets log ticks of its own
        for (double v : c.yAxis2().getTicks())
            assertEquals(Math.rint(Math.log10(v)), Math.log10(v), 1e-9);
        assertEquals("100", c.yAxis().getLabel(100));
        // Each decade gets the same pixel height, so 1 to 10 and 10 to 100 span equal distances,
        // allowing one pixel of rounding.
        assertEquals(c.getYCoor(1) - c.getYCoor(10), c.getYCoor(10) - c.getYCoor(100), 1);
        // The round trip goes through an integer pixel, hence the tolerance of 3.
        assertEquals(100, c.getYValue(c.getYCoor(100)), 3);

        // The 1-2-5 step puts ticks at 1, 2 and 5 of every decade
        XYChart m = chart(new double[] {1, 2});
        m.yAxis().setLogScale(1, 100, 1.6E308);
        m.layoutAxes();
        // Two decades at 1, 2 and 5, plus the top 100, make seven ticks.
        assertArrayEquals(new double[] {1, 2, 5, 10, 20, 50, 100}, m.yAxis().getTicks(), 1e-9);
    }

    @Test
    public void dateAxisStepsByCalendarMonths()
    {
        XYChart c = chart(new double[] {1, 2});
        // A 30-day step in seconds; the ticks still fall on the 15th of each month rather than
        // every 30 days.
        c.xAxis().setDateScale(time(2020, 1, 15), time(2020, 7, 3), 30 * 86400);
        c.layoutAxes();
        double[] t = c.xAxis().getTicks();
        // 15 July lies past the 3 July upper bound, so six ticks, January to June.
        assertEquals(6, t.length);
        for (int i = 0; i < t.length; ++i)
            assertEquals(time(2020, i + 1, 15), t[i], 0);
        assertEquals("03/15/2020", c.xAxis().getLabel(t[2]));

        XYChart a = chart(new double[] {1, 2});
        a.getLayer(0).setXData(new double[] {time(2020, 1, 15), time(2020, 7, 3)});
        // With no bounds given, the range comes from the layer's x data; the automatic ticks fall
        // on the first of each month.
        a.xAxis().setDateScale();
        a.layoutAxes();
        for (double v : a.xAxis().getTicks())
            assertEquals(1, new DateTimeValue((long)v).getDay());
        assertEquals("03/2020", a.xAxis().getLabel(time(2020, 3, 1)));
    }

    // The label table takes the place of the tick labels: a cell holding its label between the
    // ticks round it, and the axis's thickness reaching the bottom of the table
    @Test
    public void drawsTheLabelTableAtTheTicks()
    {
        XYChart c = chart(new double[] {3, 5, 2, 6});
        c.xAxis().setLabels(new String[] {"A", "B", "C", "D"});
        c.xAxis().makeLabelTable().getStyle().setBackground(0xffff00, 0x0000ff);
        BufferedImage img = c.makeChart().outImage();
        // The table ends at the plot bottom, 220, plus the thickness found by makeChart, so its
        // border is on that row and the row below is white background.
        int bottom = 220 + c.xAxis().getThickness();
        assertEquals(0x0000ff, rgb(img, 60, bottom));
        assertEquals(0xffffff, rgb(img, 60, bottom + 1));
        for (int i = 0; i < 4; ++i)
        {
            // Ticks at 50, 125, 200, 275 and 350, the table from y 228 (past the 5 pixel ticks and
            // the 3 pixel gap); the label ink only in the middle of its cell
            int left = 50 + 75 * i, ink = 0, inkInMiddle = 0;
            // Border colour at the tick closing each cell and fill colour three pixels inside its
            // left tick.
            assertEquals(0x0000ff, rgb(img, left + 75, bottom - 5));
            assertEquals(0xffff00, rgb(img, left + 3, bottom - 5));
            // Scans each cell without its border columns; any pixel within 8 of the centre, left +
            // 37, counts as middle ink.
            for (int x = left + 1; x < left + 75; ++x)
                for (int y = 229; y < bottom; ++y)
                    if (rgb(img, x, y) != 0xffff00)
                    {
                        ++ink;
                        inkInMiddle += (Math.abs(x - left - 37) < 8) ? 1 : 0;
                    }
            assertTrue((ink > 10) && (ink == inkInMiddle));
        }

        // On a y axis the table is a column, its rows between the ticks at y 20, 120 and 220
        XYChart v = chart(new double[] {3, 5});
        v.yAxis().setLabels(new String[] {"A", "B"});
        v.yAxis().makeLabelTable().getStyle().setBackground(0xffff00, 0x0000ff);
        img = v.makeChart().outImage();
        // The column's left edge is the plot's left edge, 50, less the axis thickness.
        int left = 50 - v.yAxis().getThickness();
        for (int y = 20; y <= 220; y += 100)
            assertEquals(0x0000ff, rgb(img, left + 2, y));
        // Row 70 lies between the ticks at 20 and 120, so it shows fill.
        assertEquals(0xffff00, rgb(img, left + 2, 70));
    }

    @Test
    public void drawsMarksAndZones()
    {
        XYChart c = chart(new double[] {0, 100});
        c.yAxis().setLinearScale(0, 100);
        c.yAxis().addZone(60, 80, 0x00ff00);
        Mark m = c.yAxis().addMark(40, 0x0000ff, "Limit");
        m.setLineWidth(2);
        c.xAxis().addZone(0, 0.5, 0xffff00);
        BufferedImage img = c.makeChart().outImage();
        // Pixel 73 lies inside the 60..80 zone.
        assertEquals(0x00ff00, rgb(img, 300, c.getYCoor(73)));
        assertEquals(0x0000ff, rgb(img, 300, c.getYCoor(40)));
        // At y 93 the probe is clear of the y zone and of the mark, so only the x zone's colour
        // can show.
        assertEquals(0xffff00, rgb(img, 60, c.getYCoor(93)));
        assertTrue(m.hasLabel());
    }

    @Test
    public void zoneAndScaleColorsFollowTheAxes()
    {
        XYChart c = chart(new double[] {1, 2});
        c.xAxis().setLinearScale(0, 10);
        c.layoutAxes();
        c.getPlotArea().setBackground(c.xZoneColor(5, 0xff0000, 0x0000ff), -1, -1);
        // Transparent grid lines cannot cover the probed pixels.
        c.getPlotArea().setGridColor(Chart.Transparent, Chart.Transparent);
        BufferedImage img = c.makeChart().outImage();
        assertEquals(0xff0000, rgb(img, c.getXCoor(2), 100));
        assertEquals(0x0000ff, rgb(img, c.getXCoor(8), 100));

        XYChart s = chart(new double[] {1, 2});
        s.yAxis().setLinearScale(0, 100);
        s.layoutAxes();
        s.getPlotArea().setBackground(s.yScaleColor(new double[] {0, 0xff0000, 100, 0x0000ff}), -1, -1);
        img = s.makeChart().outImage();
        // The probes sit one pixel inside the ends of the 0..100 scale, where the colours should
        // be nearly pure red and pure blue.
        int low = rgb(img, 200, s.getYCoor(0) - 1), high = rgb(img, 200, s.getYCoor(100) + 1);
        int mid = rgb(img, 200, s.getYCoor(50));
        assertTrue((low >> 16) > 240 && (low & 0xff) < 15);
        assertTrue((high >> 16) < 15 && (high & 0xff) > 240);
        // Midway, both red and blue are strong, so the colour blends across the scale.
        assertTrue((mid >> 16) > 100 && (mid & 0xff) > 100);
    }

    @Test
    public void labelLinksAreUrlEscapedAndTitlesHtmlEscaped()
    {
        XYChart c = chart(new double[] {1, 2});
        // The CDML tag should vanish from the title and the link, and the ampersand and spaces
        // should be escaped differently in each.
        c.xAxis().setLabels(new String[] {"<*size=7*>North", "East & West"});
        c.makeChart();
        String map = c.xAxis().getHTMLImageMap("u", "", "title='{label}'");
        // Passing the map as the message shows the whole text when the check fails.
        assertTrue(map, map.contains("title='North' href=\"u?label=North\""));
        assertTrue(map, map.contains("title='East &#38; West' href=\"u?label=East%20%26%20West\""));
    }
}
