package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

// The pie chart: flat, donut and 3D pies, explodes, label layouts, the image map and the
// angle and percentage rules.
public class PieChartTest
{
    /**
     * pie() colours slice i with COLORS[i], so it supports at most six slices.
     */
    private static final int[] COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff};
    private static final String[] NAMES = {"Labor", "Machinery", "Facilities", "Taxes", "Other"};

    // A 400 x 300 chart with a pie of radius 100 at (150, 150), slices coloured by COLORS
    private static PieChart pie(double[] data, String[] labels)
    {
        PieChart c = new PieChart(400, 300);
        c.setPieSize(150, 150, 100);
        c.setData(data, labels);
        for (int i = 0; i < data.length; ++i)
            c.getSector(i).setColor(COLORS[i]);
        return c;
    }

    private static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
    }

    // The colour at distance r from (150, 150) at a pie angle (degrees, clockwise from 12 o'clock)
    private static int at(BufferedImage img, double angle, double r)
    {
        double a = Math.toRadians(angle);
        // Image y grows downward, hence the minus.
        return rgb(img, (int)Math.round(150 + r * Math.sin(a)), (int)Math.round(150 - r * Math.cos(a)));
    }

    // The coords of the image map areas of one shape ("poly" or "rect")
    private static ArrayList<int[]> areas(String map, String shape)
    {
        ArrayList<int[]> ret = new ArrayList<>();
        // The pattern allows '-' because coords can be negative.
        Matcher m = Pattern.compile("shape=\"" + shape + "\" coords=\"([0-9,-]+)\"").matcher(map);
        while (m.find())
        {
            String[] s = m.group(1).split(",");
            int[] v = new int[s.length];
            for (int i = 0; i < s.length; ++i)
                v[i] = Integer.parseInt(s[i]);
            ret.add(v);
        }
        return ret;
    }

    @Test
    public void fiveSlicePieHasLabelsAndLegend()
    {
        PieChart c = pie(new double[]{25, 18, 15, 12, 30}, NAMES);
        c.addLegend(300, 20);
        BufferedImage img = c.makeChart().outImage();
        String map = c.getHTMLImageMap("x");
        double start = 0;
        double[] share = {25, 18, 15, 12, 30};
        for (int i = 0; i < 5; ++i)
        {
            // The shares add to 100, so times 3.6 gives degrees. This is the slice's mid-angle,
            // sampled at radius 50.
            double a = Math.toRadians((start + share[i] / 2) * 3.6);
            assertEquals(COLORS[i], rgb(img, (int)(150 + 50 * Math.sin(a)), (int)(150 - 50 * Math.cos(a))));
            start += share[i];
            assertTrue(map.contains("dataSetName=" + NAMES[i]));
        }
        // every label is drawn: its box holds dark text pixels
        ArrayList<int[]> rects = areas(map, "rect");
        // Legend keys come first (0 to 4), then slice labels (5 to 9).
        assertEquals(10, rects.size());
        for (int[] r : rects.subList(5, 10))
        {
            boolean text = false;
            for (int x = r[0]; x <= r[2]; ++x)
                for (int y = r[1]; y <= r[3]; ++y)
                    text |= rgb(img, x, y) < 0x404040;
            assertTrue(text);
        }
        // the legend key of the first slice has its colour
        int[] key = rects.get(0);
        boolean red = false;
        for (int x = key[0]; x <= key[2]; ++x)
            red |= rgb(img, x, (key[1] + key[3]) / 2) == 0xff0000;
        assertTrue(red);
    }

    @Test
    public void donutLeavesItsCentreEmpty()
    {
        PieChart c = pie(new double[]{1, 1}, null);
        c.setDonutSize(150, 150, 100, 50);
        // A blank label keeps label text off the sampled pixels.
        c.setLabelFormat(" ");
        BufferedImage img = c.makeChart().outImage();
        // Radius 20 is inside the inner radius 50, 75 is within the ring, and 110 is beyond the
        // outer radius 100.
        assertEquals(0xffffff, at(img, 90, 20));
        // Two equal slices: slice 0 covers the right half, slice 1 the left.
        assertEquals(0xff0000, at(img, 90, 75));
        assertEquals(0x00ff00, at(img, 270, 75));
        assertEquals(0xffffff, at(img, 90, 110));
    }

    @Test
    public void explodedSlicesAndGroupsMoveOutOf3DPie()
    {
        // quarters: 0 upper right, 1 lower right, 2 lower left, 3 upper left
        PieChart c = pie(new double[]{1, 1, 1, 1}, null);
        c.set3D(20);
        c.setLabelFormat(" ");
        c.setExplode(0, 20);
        c.setExplodeGroup(2, 3, 20);
        BufferedImage img = c.makeChart().outImage();
        // the exploded slice and the group left the centre; slice 1 stays
        assertEquals(0xffffff, rgb(img, 155, 140));
        assertEquals(0xffffff, rgb(img, 140, 140));
        assertEquals(0x00ff00, rgb(img, 170, 160));
        // no side wall of the exploded slice shows behind the pie
        assertEquals(0xffffff, rgb(img, 120, 78));
        // the group moved as one piece: no gap between its two slices
        assertEquals(0xffff00, rgb(img, 80, 147));
        assertEquals(0x0000ff, rgb(img, 80, 153));
        // the flattened top face (ry = 70 at the default 45 degrees) and the darker side wall below
        assertEquals(0x00ff00, rgb(img, 180, 210));
        int wall = rgb(img, 180, 227);
        assertNotEquals(0xffffff, wall);
        // A wall of a green slice with less than full green is drawn darker than the face.
        assertTrue((wall & 0xff00) < 0xff00);
        assertEquals(0xffffff, rgb(img, 180, 250));
    }

    @Test
    public void sideLabelsAreJoinedAndKeptApart()
    {
        // six thin slices crowd their labels at the top right
        PieChart c = pie(new double[]{1, 1, 1, 1, 1, 30}, null);
        c.setLabelLayout(0);
        BufferedImage img = c.makeChart().outImage();
        String map = c.getHTMLImageMap("x");
        ArrayList<int[]> rects = areas(map, "rect");
        assertEquals(6, rects.size());
        for (int i = 0; i < rects.size(); ++i)
        {
            int[] r = rects.get(i);
            // The pie spans x 50..250, so each label lies wholly outside it.
            assertTrue((r[0] > 250) || (r[2] < 50));
            // a join line reaches the side of the label facing the pie
            boolean line = false;
            for (int y = r[1]; y <= r[3]; ++y)
                line |= rgb(img, (r[0] > 250) ? r[0] - 2 : r[2] + 2, y) != 0xffffff;
            assertTrue(line);
            for (int j = 0; j < i; ++j)
            {
                int[] q = rects.get(j);
                // No two label boxes overlap.
                assertTrue((q[3] < r[1]) || (r[3] < q[1]) || (q[2] < r[0]) || (r[2] < q[0]));
            }
        }
    }

    @Test
    public void insideLabelsSitInTheirSlices()
    {
        PieChart c = pie(new double[]{1, 1, 1, 1}, NAMES);
        // -40 puts label centres 60 from the centre. Equal quarters place them at 45 + 90i
        // degrees.
        c.setLabelPos(-40);
        c.makeChart();
        ArrayList<int[]> rects = areas(c.getHTMLImageMap("x"), "rect");
        assertEquals(4, rects.size());
        for (int i = 0; i < 4; ++i)
        {
            int[] r = rects.get(i);
            double a = Math.toRadians(45 + 90 * i);
            assertEquals(150 + 60 * Math.sin(a), (r[0] + r[2]) / 2.0, 2);
            assertEquals(150 - 60 * Math.cos(a), (r[1] + r[3]) / 2.0, 2);
        }
    }

    @Test
    public void imageMapHasOneAreaPerSlice()
    {
        PieChart c = pie(new double[]{25, 18, 15, 12, 30}, NAMES);
        c.makeChart();
        String map = c.getHTMLImageMap("x", "", "title='{label}'");
        ArrayList<int[]> polys = areas(map, "poly");
        assertEquals(5, polys.size());
        for (int i = 0; i < 5; ++i)
            assertTrue(map.contains("href=\"x?sector=" + i + "&label=" + NAMES[i]));
        assertTrue(map.contains("title='Taxes'"));
        // the first slice runs from 12 o'clock clockwise: its polygon starts at the top
        int[] p = polys.get(0);
        // p[0], p[1] is the first vertex; p[2] is the x of the second.
        assertEquals(150, p[0], 1);
        assertTrue(p[1] < 50);
        assertTrue(p[2] > 150);
    }

    @Test
    public void anglesStartAtTwelveAndRunClockwise()
    {
        double[] quarterAndRest = {1, 3};
        PieChart c = pie(quarterAndRest, null);
        c.setLabelFormat(" ");
        BufferedImage img = c.makeChart().outImage();
        assertEquals(0xff0000, at(img, 45, 50));
        assertEquals(0x00ff00, at(img, 135, 50));
        // The other three quarters, 90 to 360, all belong to slice 1.
        assertEquals(0x00ff00, at(img, 315, 50));

        c = pie(quarterAndRest, null);
        c.setLabelFormat(" ");
        c.setStartAngle(90);
        img = c.makeChart().outImage();
        // Starting at 90 moves slice 0 to 90..180.
        assertEquals(0xff0000, at(img, 135, 50));
        assertEquals(0x00ff00, at(img, 45, 50));

        c = pie(quarterAndRest, null);
        c.setLabelFormat(" ");
        // Counterclockwise from 0, slice 0 covers 270..360.
        c.setStartAngle(0, false);
        img = c.makeChart().outImage();
        assertEquals(0xff0000, at(img, 315, 50));
        assertEquals(0x00ff00, at(img, 45, 50));

        // a zero slice takes no room and leaves no trace
        c = pie(new double[]{1, 0, 1}, null);
        c.setLabelFormat(" ");
        img = c.makeChart().outImage();
        assertEquals(0xff0000, at(img, 90, 50));
        assertEquals(0x0000ff, at(img, 270, 50));
        // This scans the whole image, since a zero slice must draw no edge either.
        for (int x = 0; x < 400; ++x)
            for (int y = 0; y < 300; ++y)
                assertNotEquals(0x00ff00, rgb(img, x, y));
    }

    @Test
    public void percentagesAreFormattedFromTheTotal()
    {
        String query = "p={percent}&q={percent|0}&v={value}";
        // NoValue gets no slice. -3 counts as 3, so the total is 4: 1/4 = 25%, 3/4 = 75%.
        PieChart c = pie(new double[]{1, Chart.NoValue, -3}, null);
        c.makeChart();
        String map = c.getHTMLImageMap("x", query);
        // {percent} shows two decimals and {percent|0} none. {value} keeps the sign.
        assertTrue(map.contains("p=25.00&q=25&v=1\""));
        assertTrue(map.contains("p=75.00&q=75&v=-3\""));
        assertEquals(2, areas(map, "poly").size());

        // the default label shows the label and the percent; a zero total shares equally
        c = pie(new double[]{0, 0, 0, 0}, NAMES);
        c.setLabelFormat(" ");
        c.makeChart();
        map = c.getHTMLImageMap("x", query);
        assertEquals(4, map.split("p=25.00&q=25&v=0\"").length - 1);
        c = pie(new double[]{2, 6}, NAMES);
        c.setLabelLayout(0);
        c.makeChart();
        // 6 / 8 = 75%.
        assertEquals("Machinery (75.00%)", c.getSector(1).label.text);
    }
}
