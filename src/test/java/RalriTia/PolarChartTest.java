package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class PolarChartTest
{
    private static final String[] LABELS = {"N", "E", "S", "W"};

    // A chart of radius 100 at (150, 150) whose radial axis runs 0..100, so a value is its pixels.
    private static PolarChart chart()
    {
        PolarChart c = new PolarChart(300, 300, 0xffffff);
        // Radius 100 at (150, 150), with a white background and a black edge.
        c.setPlotArea(150, 150, 100, 0xffffff, 0x000000, 1);
        c.angularAxis().setLabels(LABELS);
        c.radialAxis().setLinearScale(0, 100, 50);
        return c;
    }

    private static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void drawsRadarWithTwoLineLayersAndAnAreaLayer()
    {
        PolarChart c = chart();
        c.addAreaLayer(new double[] {30, 30, 30, 30}, 0xff0000, "area");
        c.addLineLayer(new double[] {60, 60, 60, 60}, 0x0000ff, "in").setLineWidth(3);
        PolarLineLayer out = c.addLineLayer(new double[] {90, 90, 90, Chart.NoValue}, 0x00ff00, "out");
        out.setLineWidth(3);
        out.setGapColor(0xff00ff);
        BufferedImage img = c.makeChart().outImage();
        // The area is a diamond of radius 30, and (160, 140) is 10 + 10 = 20 from the centre that
        // way.
        assertEquals(0xff0000, rgb(img, 160, 140));     // inside the area diamond
        assertEquals(0x0000ff, rgb(img, 180, 120));     // on the N-E side of the inner line
        assertEquals(0x00ff00, rgb(img, 195, 195));     // on the E-S side of the outer line
        // The gap runs from S (150, 240) through the centre to N (150, 60). x 151 is within the
        // width of 3.
        assertEquals(0xff00ff, rgb(img, 151, 75));      // the gap from S back to N, in line width
        // 20 + 20 = 40 lies between the area's 30 and the inner line's 60.
        assertEquals(0xffffff, rgb(img, 170, 170));     // between the area and the inner line
    }

    // Angle 0 is at 12 o'clock and values go clockwise, or counterclockwise from the start angle.
    @Test
    public void mapsPolarCoordinatesToPixels()
    {
        PolarChart c = chart();
        c.makeChart();
        // Four labels are 90 degrees apart, so index 1 (E) is at 3 o'clock: x = 150 + 100.
        assertEquals(250, c.getXCoor(100, 1));
        assertEquals(150, c.getYCoor(100, 1));
        // Index 2 (S) at value 50 gives y = 150 + 50.
        assertEquals(200, c.getYCoor(50, 2));
        c = chart();
        c.setStartAngle(90, false);
        c.makeChart();
        // Counterclockwise from 90, index 1 is at 0 degrees (top, y 50) and index 2 at -90 (left,
        // x 100).
        assertEquals(150, c.getXCoor(100, 1));
        assertEquals(50, c.getYCoor(100, 1));
        assertEquals(100, c.getXCoor(50, 2));
    }

    // A vector 8 units long pointing right from radius 8 at 12 o'clock: its tip (radius 11.3)
    // widens the auto-scaled radial axis and the arrow is drawn from its start to the right.
    @Test
    public void drawsPolarVectorsInAxisUnits()
    {
        PolarChart c = new PolarChart(300, 300, 0xffffff);
        c.setPlotArea(150, 150, 100, 0xffffff, 0x000000, 1);
        c.addVectorLayer(new double[] {8}, new double[] {0}, null, null, 0, 0xff0000)
            .setVector(new double[] {8}, new double[] {90}, 1);
        BufferedImage img = c.makeChart().outImage();
        // The tip is at sqrt(8 * 8 + 8 * 8) = 11.31 from the centre.
        assertTrue(c.radialAxis().getMaxValue() >= 11.32);
        // len is the pixel length of 8 units along the 90-degree direction.
        int y = c.getYCoor(8, 0), len = c.getXCoor(16, 90) - c.getXCoor(8, 90);
        assertEquals(0xff0000, rgb(img, 150 + len / 2, y));
        // The vector is drawn only to the right of its start.
        assertNotEquals(0xff0000, rgb(img, 150 - len / 2, y));
    }

    @Test
    public void imageMapHasAnAreaPerPointAndAxisSectors()
    {
        PolarChart c = chart();
        c.addLineLayer(new double[] {100, 50, Chart.NoValue, 20}, 0x0000ff, "s");
        c.makeChart();
        String map = c.getHTMLImageMap("u", null, "title='{label}'");
        // E at value 50 sits at (200, 150), and its area is a box 5 pixels each way.
        assertTrue(map, map.contains("coords=\"195,145,205,155\" title='E' href=\"u?x=1&label=E&name=s&value=50\""));
        assertTrue(map, map.contains("coords=\"125,145,135,155\" title='W' href=\"u?x=3&label=W&name=s&value=20\""));
        // Index 2 has no value and so no area.
        assertFalse(map, map.contains("x=2&"));
        // two sectors round the axis: the second is centred at 270 degrees, the value 3
        String axis = c.angularAxis().getAxisImageMap(2, 10, "u");
        assertTrue(axis, axis.contains("u?value=1&label=E") && axis.contains("u?value=3&label=W"));
    }
}
