package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

// Contour charts (grid and scattered data), their colour axis, the grid interpolation, and the
// discrete heat map
public class ContourHeatMapTest
{
    private static XYChart chart()
    {
        XYChart c = new XYChart(400, 300);
        c.setPlotArea(50, 20, 250, 250);
        return c;
    }

    // The pixel at a value position has the colour the colour axis gives z (NoValue: the
    // contour layer's z at that pixel)
    private static void assertColorAt(BufferedImage img, Layer l, ColorAxis a, double x, double y, double z)
    {
        int px = l.getXCoor(x), py = l.getYCoor(y);
        if (z == Chart.NoValue)
            z = ((ContourLayer)l).getZAtPixel(px, py);
        assertEquals(a.getColor(z) & 0xffffff, img.getRGB(px, py) & 0xffffff);
    }

    // z = x * x + y on a 4 x 3 grid
    private static ContourLayer gridLayer(XYChart c)
    {
        double[] z = new double[12];
        for (int j = 0; j < 3; ++j)
            for (int i = 0; i < 4; ++i)
                z[j * 4 + i] = i * i + j;
        return c.addContourLayer(new double[]{0, 1, 2, 3}, new double[]{0, 1, 2}, z);
    }

    @Test
    public void contourFromGridDataWithColorAxis()
    {
        XYChart c = chart();
        ContourLayer l = gridLayer(c);
        ColorAxis a = l.setColorAxis(320, 20, Chart.TopLeft, 250, Chart.Right);
        l.setContourColor(Chart.Transparent);
        BufferedImage img = c.makeChart().outImage();
        assertColorAt(img, l, a, 1.5, 1.5, Chart.NoValue);
        // The colour bar: its top band holds the values 10 to 11
        assertEquals(a.getColor(10.5) & 0xffffff, img.getRGB(327, 30) & 0xffffff);
    }

    @Test
    public void contourFromScatteredData()
    {
        XYChart c = chart();
        // z = x + y at the corners and the centre
        ContourLayer l = c.addContourLayer(new double[]{0, 10, 0, 10, 5}, new double[]{0, 0, 10, 10, 5},
            new double[]{0, 10, 10, 20, 10});
        l.setContourColor(Chart.Transparent);
        BufferedImage img = c.makeChart().outImage();
        assertEquals(5, l.getZAtValue(2.5, 2.5), 0.01);
        assertColorAt(img, l, l.colorAxis(), 7, 2, Chart.NoValue);

        // A single valid point has nothing to triangulate
        XYChart c2 = chart();
        ContourLayer l2 = c2.addContourLayer(new double[]{0, 1}, new double[]{0, Chart.NoValue}, new double[]{1, 2});
        c2.makeChart();
        assertEquals(Chart.NoValue, l2.getZAtValue(0, 0), 0);
    }

    @Test
    public void gridInterpolation()
    {
        // Smooth: cubic through the nodes, exact for x * x inside; bilinear when not smooth
        XYChart c = chart();
        ContourLayer l = gridLayer(c);
        c.makeChart();
        assertEquals(3.25, l.getZAtValue(1.5, 1), 0.01);

        XYChart c2 = chart();
        ContourLayer l2 = gridLayer(c2);
        l2.setSmoothInterpolation(false);
        c2.xAxis().setLinearScale(-1, 3);
        c2.makeChart();
        assertEquals(3.5, l2.getZAtValue(1.5, 1), 0.01);
        assertEquals(2.5 + 0.5, l2.getZAtValue(1.5, 0.5), 0.01);
        // Pixels outside the grid are left without a value
        assertEquals(Chart.NoValue, l2.getZAtValue(-0.5, 1), 0);
    }

    @Test
    public void colorLegendsShowWithClipping()
    {
        // The colour bars of a contour (0 to 11) and a heat map (1 to 6) lie outside the clip
        for (int k = 0; k < 2; ++k)
        {
            XYChart c = chart();
            c.setClipping(0);
            Layer l = (k == 0) ? gridLayer(c) : c.addDiscreteHeatMapLayer(new double[]{1, 2, 3, 4, 5, 6}, 3);
            ColorAxis a = (k == 0) ? ((ContourLayer)l).setColorAxis(320, 20, Chart.TopLeft, 250, Chart.Right) :
                ((DiscreteHeatMapLayer)l).setColorAxis(320, 20, Chart.TopLeft, 250, Chart.Right);
            BufferedImage img = c.makeChart().outImage();
            // The top band of the bar
            assertEquals(a.getColor(a.getMaxValue() - 0.3) & 0xffffff, img.getRGB(327, 30) & 0xffffff);
        }
    }

    @Test
    public void discreteHeatMap()
    {
        XYChart c = chart();
        // 3 columns, 2 rows: cell (column, row) holds 1 + column + 3 * row
        DiscreteHeatMapLayer h = c.addDiscreteHeatMapLayer(new double[]{1, 2, 3, 4, 5, 6}, 3);
        ColorAxis a = h.setColorAxis(320, 20, Chart.TopLeft, 250, Chart.Right);
        BufferedImage img = c.makeChart().outImage();
        assertColorAt(img, h, a, 0.5, 0.5, 1);
        assertColorAt(img, h, a, 2.5, 1.5, 6);
        assertNotEquals(a.getColor(1), a.getColor(6));
        // With no border colour set, the boundary between cells 1 and 2 has the colour of one of them
        int edge = img.getRGB(h.getXCoor(1), h.getYCoor(0.5)) & 0xffffff;
        assertTrue(edge == (a.getColor(1) & 0xffffff) || edge == (a.getColor(2) & 0xffffff));
    }

    @Test
    public void centerModeHeatMapImageMapFields()
    {
        // Center mode: 3 x 2 cell centres, 6 values; the first cell of row 2 is item 3, value 40
        XYChart c = chart();
        c.addDiscreteHeatMapLayer(new double[]{0, 1, 2}, new double[]{0, 1}, new double[]{10, 20, 30, 40, 50, 60});
        c.makeChart();
        String map = c.getHTMLImageMap("u", "", "title='{dataItem}:{value}'");
        assertTrue(map, map.contains("title='3:40'"));
        assertTrue(map, map.contains("title='5:60'"));
    }

    @Test
    public void threeScatteredPointsFillTheTriangle()
    {
        // z = x + y at the corners of one triangle; its centroid (5, 10 / 3) gets about 8.3
        XYChart c = chart();
        ContourLayer l = c.addContourLayer(new double[]{0, 10, 5}, new double[]{0, 0, 10}, new double[]{0, 10, 15});
        l.setContourColor(Chart.Transparent);
        BufferedImage img = c.makeChart().outImage();
        assertEquals(25.0 / 3, l.getZAtValue(5, 10.0 / 3), 0.5);
        assertColorAt(img, l, l.colorAxis(), 5, 10.0 / 3, Chart.NoValue);
    }

    // On a log colour axis, a smooth scale with its own colours gives values above its top
    // threshold the overflow colour, and a smooth gradient gives its lowest threshold the first colour
    @Test
    public void logColorScalesKeepTheirEndThresholds()
    {
        for (int k = 0; k < 2; ++k)
        {
            XYChart c = chart();
            ColorAxis a = gridLayer(c).setColorAxis(320, 20, Chart.TopLeft, 250, Chart.Right);
            a.setLogScale(1, 100);
            if (k == 0)
                a.setColorScale(new double[]{1, 0xff0000, 100, 0x0000ff}, 0x000000, 0x00ff00);
            else
                a.setColorGradient(true, new int[]{0xff0000, 0x0000ff}, 0x000000, 0x00ff00);
            c.makeChart();
            if (k == 0)
                assertEquals(0x00ff00, a.getColor(100.1));
            else
                assertEquals(0xff0000, a.getColor(1));
        }
    }
}
