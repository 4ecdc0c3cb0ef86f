package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class ThreeDScatterTest
{
    private static boolean rowHas(BufferedImage img, int y, int color)
    {
        // Only the low 24 bits are compared, so alpha is ignored.
        for (int x = 0; x < img.getWidth(); ++x)
            if ((img.getRGB(x, y) & 0xffffff) == (color & 0xffffff))
                return true;
        return false;
    }

    // The box {minX, minY, maxX, maxY} of the pixels of a colour
    private static int[] bounds(BufferedImage img, int color)
    {
        // With no pixel of the colour the box stays {MAX_VALUE, MAX_VALUE, -1, -1}.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < img.getHeight(); ++y)
            for (int x = 0; x < img.getWidth(); ++x)
                if ((img.getRGB(x, y) & 0xffffff) == color)
                    b = new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
        return b;
    }

    // Each axis title is drawn outside the box, beyond the tick labels beside the middle of its
    // edge: x below right, y below left, z upright on the left
    @Test
    public void drawsAxisTitlesBesideTheLabels()
    {
        ThreeDScatterChart c = new ThreeDScatterChart(500, 400);
        c.addScatterGroup(new double[] {1, 2, 3, 4}, new double[] {2, 5, 1, 4}, new double[] {10, 40, 20, 60});
        c.xAxis().setTitle("X", null, 10, 0xff0000);
        c.yAxis().setTitle("Y", null, 10, 0x00ff00);
        c.zAxis().setTitle("Zzzz", null, 10, 0x0000ff);
        BufferedImage img = c.makeChart().outImage();
        int[] x = bounds(img, 0xff0000), y = bounds(img, 0x00ff00), z = bounds(img, 0x0000ff);
        double[] xMid = c.toScreen(new double[] {c.plotWidth / 2.0, 0, c.plotHeight});
        double[] yMid = c.toScreen(new double[] {0, 0, c.plotHeight / 2.0});
        double[] zMid = c.toScreen(new double[] {0, c.depthOffset / 2.0, 0});
        assertTrue((x[0] > xMid[0] + 10) && (x[1] > xMid[1] + 10));
        assertTrue((y[2] < yMid[0] - 10) && (y[1] > yMid[1] + 10));
        // Left of the z labels ("70" and the like), level with the middle of the edge
        assertTrue((z[2] < zMid[0] - 20) && (z[3] - z[1] > 2 * (z[2] - z[0])));
        assertEquals(zMid[1], (z[1] + z[3]) / 2.0, 3);
    }

    // Two groups, one with blue drop lines, a placed colour axis and the image map of the points
    @Test
    public void drawsTwoGroupsWithDropLinesColorAxisAndImageMap()
    {
        ThreeDScatterChart c = new ThreeDScatterChart(500, 400);
        c.addScatterGroup(new double[] {1, 2, 3, 4}, new double[] {2, 5, 1, 4}, new double[] {10, 40, 20, 60}, "A", 1, 11,
            0xff0000).setDropLine(0x0000ff, 1);
        c.addScatterGroup(new double[] {1.5, 4.5}, new double[] {5.5, 1.5}, new double[] {15, 55}, "B", 2, 13,
            Chart.SameAsMainColor).setDropLine();
        c.colorAxis().setAxisPos(470, 60, 9);
        BufferedImage img = c.makeChart().outImage();
        String map = c.getHTMLImageMap("u");

        // One href for each point: 4 in group A and 2 in B.
        assertEquals(6, map.split("href=\"u\\?x=").length - 1);
        // dataSet counts groups from 0, so B is 1.
        assertTrue(map.contains("href=\"u?x=4.5&y=1.5&z=55&dataSet=1&dataSetName=B\""));
        // The extra attributes, with {dataSetNo} filled in, come before the href.
        assertTrue(c.getHTMLImageMap("u", "", "title='{dataSetNo}'").contains("title='1' href=\"u?x=4.5"));
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\" href=\"u\\?x=3&y=1&z=20&dataSet=0").matcher(map);
        assertTrue(m.find());
        // The centre of the point's area is the centre of its red symbol.
        int cx = (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3))) / 2;
        assertEquals(0xff0000, img.getRGB(cx, (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4))) / 2) & 0xffffff);
        // The drop line goes straight down from the symbol (anti-aliased over two pixels)
        int blue = 0;
        for (int x = cx - 1; x <= cx + 1; ++x)
        {
            // Five pixels below the area lies the drop line. Blue minus red is 0 on white and
            // negative on red, so only the line gives more than 100.
            int rgb = img.getRGB(x, Integer.parseInt(m.group(4)) + 5);
            blue = Math.max(blue, (rgb & 0xff) - (rgb >> 16 & 0xff));
        }
        assertTrue(blue > 100);

        // The colour axis bar runs from the lowest colour at the bottom to the highest at the top
        assertTrue(rowHas(img, 60 + c.depthOffset - 5, c.colorAxis().getColor(10)));
        assertTrue(rowHas(img, 65, c.colorAxis().getColor(60)));
    }

    // The box fits the chart, seen from above with the x and y minimum corner in front
    @Test
    public void projectsBoxCornersIntoTheChart()
    {
        ThreeDScatterChart c = new ThreeDScatterChart(400, 300);
        double[][] s = new double[8][];
        double minX = 1e9, maxX = -1e9, minY = 1e9, maxY = -1e9;
        for (int i = 0; i < 8; ++i)
        {
            // Bits 0, 1 and 2 of i pick the minimum or the maximum of each coordinate, in that
            // order.
            s[i] = c.toScreen(new double[] {(i & 1) * c.plotWidth, (i >> 1 & 1) * c.depthOffset, (i >> 2 & 1) * c.plotHeight});
            minX = Math.min(minX, s[i][0]);
            maxX = Math.max(maxX, s[i][0]);
            minY = Math.min(minY, s[i][1]);
            maxY = Math.max(maxY, s[i][1]);
        }
        // The box is centred in the 400 x 300 chart.
        assertEquals(200, (minX + maxX) / 2, 1e-6);
        assertEquals(150, (minY + maxY) / 2, 1e-6);
        // 225 is three quarters of the 300 px height.
        assertEquals(225, maxY - minY, 2);
        assertTrue(maxX - minX <= 300);
        // Corner 4 (x min, floor, y min) is the lowest and the nearest of the floor; 6 is straight above it
        for (int i = 0; i < 8; ++i)
            assertTrue((i == 4) || ((s[i][1] < s[4][1]) && (((i & 2) != 0) || (s[i][2] < s[4][2]))));
        assertEquals(s[4][0], s[6][0], 1e-9);
        // The 30 degree view shortens the vertical edge to cos 30, about 0.866 of depthOffset.
        assertEquals(s[4][1] - c.depthOffset * Math.cos(Math.toRadians(30)), s[6][1], 1e-6);
        DrawLayer.Vector3 v = new DrawLayer.Vector3(0, 0, 0);
        // The projection hands back the very object it is given.
        assertSame(v, c.projector.project(v));
    }
}
