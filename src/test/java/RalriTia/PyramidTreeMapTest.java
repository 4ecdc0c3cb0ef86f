/*
 * Checks pyramid, cone and funnel charts and tree maps through their drawn images and HTML image
 * maps. The pyramid tests parse each layer's polygon coords to measure its vertical extent against
 * its share of the data, and compare whole maps across settings that should give the same outline.
 * The tree map tests build a three-level tree and check, for layout methods 1 to 5, that children
 * stay inside their parent and split its area in proportion to value.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class PyramidTreeMapTest
{
    private static final String[] NAMES = {"A", "B", "C"};

    /**
     * Scans columns x1 (inclusive) to x2 (exclusive) over the full height for any pixel whose blue
     * channel is under 100, which on the white background marks label text.
     */
    private static boolean hasDarkPixel(BufferedImage img, int x1, int x2)
    {
        for (int x = x1; x < x2; ++x)
            for (int y = 0; y < img.getHeight(); ++y)
                if ((img.getRGB(x, y) & 0xff) < 100)
                    return true;
        return false;
    }

    @Test
    public void drawsPyramidConeAndFunnelWithLabels()
    {
        // kind 0, 1 and 2 select pyramid, cone and funnel sizing with the same geometry arguments,
        // so one label check fits all three shapes.
        for (int kind = 0; kind < 3; ++kind)
        {
            PyramidChart c = new PyramidChart(300, 300, 0xffffff);
            if (kind == 0)
                c.setPyramidSize(100, 150, 60, 200);
            else if (kind == 1)
                c.setConeSize(100, 150, 60, 200);
            else
                c.setFunnelSize(100, 150, 60, 200);
            c.setData(new double[] {10, 20, 30}, NAMES);
            c.setViewAngle(20);
            c.setRightLabel("{label}");
            BufferedImage img = c.makeChart().outImage();
            assertNotEquals(0xffffff, img.getRGB(100, 150) & 0xffffff);
            // Labels drawn on the right must leave dark pixels somewhere in columns 175 to 299.
            assertTrue("labels of shape " + kind, hasDarkPixel(img, 175, 300));
        }
    }

    // Seen from the side, each layer's area in the image map is as tall as its share of the data.
    @Test
    public void pyramidImageMapHasLayersAsTallAsTheirValues()
    {
        PyramidChart c = new PyramidChart(300, 300);
        c.setPyramidSize(150, 150, 100, 240);
        c.setData(new double[] {1, 2, 3}, NAMES);
        c.makeChart();
        String map = c.getHTMLImageMap("u");
        // Captures each polygon's coords, the layer index and its one-word label from the href.
        Matcher m = Pattern.compile("poly\" coords=\"([-0-9,]+)\" href=\"u\\?index=(\\d)&label=(\\w)").matcher(map);
        int n = 0;
        for (; m.find(); ++n)
        {
            String[] p = m.group(1).split(",");
            int top = 9999, bottom = -9999;
            // Odd positions in the x,y list are y values, and their min and max give the layer's
            // vertical extent.
            for (int i = 1; i < p.length; i += 2)
            {
                top = Math.min(top, Integer.parseInt(p[i]));
                bottom = Math.max(bottom, Integer.parseInt(p[i]));
            }
            int index = Integer.parseInt(m.group(2));
            assertEquals(NAMES[index], m.group(3));
            // Height 240 over a data sum of 6 gives 40 pixels per unit, so indexes 0, 1 and 2
            // (values 1, 2, 3) span 40, 80 and 120 pixels, within one pixel of rounding.
            assertEquals(40 * (index + 1), bottom - top, 1);
        }
        assertEquals(3, n);
        // Value 3 of the total 6 is 50 percent.
        assertTrue(map.contains("percent=50"));
    }

    // Seen from the side, a square pyramid turned by a whole side looks as it does unturned.
    @Test
    public void pyramidTurnedByWholeSideKeepsItsOutline()
    {
        String[] maps = new String[2];
        for (int i = 0; i < 2; ++i)
        {
            PyramidChart c = new PyramidChart(300, 300);
            c.setData(new double[] {1, 2}, NAMES);
            // The second run turns the view by 90 degrees, and the two maps must be identical down
            // to their coords.
            c.setViewAngle(0, 90 * i);
            c.makeChart();
            maps[i] = c.getHTMLImageMap("u");
        }
        // Without a polygon, the equality below could hold between two maps with no layers.
        assertTrue(maps[0].contains("poly"));
        assertEquals(maps[0], maps[1]);
    }

    // With a layer gap, a trailing zero adds no layer: the pyramid still reaches its apex as high
    // as without it.
    @Test
    public void trailingZeroLayerKeepsTheApex()
    {
        int[] top = new int[2];
        for (int k = 0; k < 2; ++k)
        {
            PyramidChart c = new PyramidChart(300, 300);
            c.setPyramidSize(150, 150, 100, 240);
            // k = 0 has three layers; k = 1 adds a trailing zero value.
            c.setData((k == 0) ? new double[] {1, 2, 3} : new double[] {1, 2, 3, 0}, NAMES);
            c.setLayerGap(0.05);
            c.makeChart();
            Matcher m = Pattern.compile("coords=\"([-0-9,]+)\"").matcher(c.getHTMLImageMap("u"));
            // 9999 lies below no real coordinate, so it is a starting point for the minimum over
            // all areas.
            top[k] = 9999;
            while (m.find())
            {
                String[] p = m.group(1).split(",");
                for (int i = 1; i < p.length; i += 2)
                    top[k] = Math.min(top[k], Integer.parseInt(p[i]));
            }
        }
        // The expected top, 30, equals 150 - 240 / 2, and the zero layer must not pull the apex
        // down.
        assertEquals(30, top[0], 1);
        assertEquals(top[0], top[1]);
    }

    private static TreeMapChart treeMap(int method)
    {
        TreeMapChart c = new TreeMapChart(600, 400);
        TreeMapNode root = c.getRootNode();
        root.setData(null, NAMES);
        // The leaf values under A, B and C total 100, 80 and 95.
        root.getNode(0).setData(new double[] {50, 30, 20}, new String[] {"a1", "a2", "a3"});
        root.getNode(1).setData(new double[] {40, 40}, new String[] {"b1", "b2"});
        root.getNode(2).setData(new double[] {60, 10, 10, 10, 5}, new String[] {"c1", "c2", "c3", "c4", "c5"});
        // Levels 1 and 2 both use the method under test; only the leaves at level 2 get a label
        // format.
        for (int level = 1; level <= 2; ++level)
            c.getLevelPrototype(level).setLayoutMethod(method);
        c.getLevelPrototype(2).setLabelFormat("{label}");
        return c;
    }

    // Every layout method fills each node with its children, each taking its share of the area.
    @Test
    public void layoutsFillEachNodeWithChildrenInProportion()
    {
        for (int method = 1; method <= 5; ++method)
        {
            TreeMapChart c = treeMap(method);
            c.makeChart();
            TreeMapNode[] parents = {c.getRootNode(), c.getRootNode().getNode(0), c.getRootNode().getNode(1),
                c.getRootNode().getNode(2)};
            for (TreeMapNode p : parents)
            {
                double area = p.getWidth() * (double)p.getHeight(), sum = 0;
                for (int i = 0; i < p.getNodeCount(); ++i)
                {
                    TreeMapNode k = p.getNode(i);
                    assertTrue((k.getLeftX() >= p.getLeftX()) && (k.getRightX() <= p.getRightX()) &&
                        (k.getTopY() >= p.getTopY()) && (k.getBottomY() <= p.getBottomY()));
                    double share = k.getWidth() * (double)k.getHeight();
                    // A child's pixel area fraction must match its value fraction within 0.02; a1,
                    // with 50 of A's 100, covers about half of A.
                    assertEquals("method " + method, k.getValue() / p.getValue(), share / area, 0.02);
                    sum += share;
                }
                // With zero tolerance, the children's pixel areas must add up to exactly the
                // parent's area.
                assertEquals("method " + method, area, sum, 0);
            }
        }
    }

    @Test
    public void treeMapImageMapHasOneAreaPerLeaf()
    {
        TreeMapChart c = treeMap(1);
        c.makeChart();
        String map = c.getHTMLImageMap("u");
        // 3 + 2 + 5 leaves give 10 area tags, and splitting on "<area" yields one piece more than
        // the number of matches.
        assertEquals(10, map.split("<area").length - 1);
        TreeMapNode c1 = c.getRootNode().getNode(2).getNode(0);
        // The area for c1 uses the node's own edges as rect coords, with its index within C, its
        // label and its value in the query.
        assertTrue(map.contains("coords=\"" + c1.getLeftX() + "," + c1.getTopY() + "," + c1.getRightX() + "," +
            c1.getBottomY() + "\" href=\"u?index=0&label=c1&value=60\""));
    }
}
