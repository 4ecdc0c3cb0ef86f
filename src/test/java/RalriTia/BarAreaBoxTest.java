package RalriTia;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class BarAreaBoxTest
{
    private static XYChart chart()
    {
        XYChart c = new XYChart(400, 300, 0xffffff);
        c.setPlotArea(50, 40, 300, 200);
        return c;
    }

    // Whether the pixel at (x, y) is within 40 of the colour in each channel
    private static boolean is(BufferedImage img, int x, int y, int rgb)
    {
        int p = img.getRGB(x, y);
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((p >> s & 255) - (rgb >> s & 255)) > 40)
                return false;
        return true;
    }

    @Test
    public void barCombineMethodsStackAndPercentageKeepSignsApart()
    {
        // Side by side, stacked, percentage; blue is negative at point 2
        for (int mode : new int[]{3, Chart.Stack, Chart.Percentage})
        {
            XYChart c = chart();
            BarLayer layer = c.addBarLayer2(mode);
            layer.addDataSet(new double[]{10, 30, 20}, 0xff0000, "Red");
            layer.addDataSet(new double[]{20, 10, -10}, 0x0000ff, "Blue");
            BufferedImage img = c.makeChart3().outImage();
            int x0 = c.getXCoor(0), x2 = c.getXCoor(2);
            if (mode == 3)
            {
                // Red left of the group centre, blue right of it, the negative bar below zero
                assertTrue(is(img, x0 - 10, c.getYCoor(5), 0xff0000) && is(img, x0 + 10, c.getYCoor(15), 0x0000ff));
                assertFalse(is(img, x0 - 10, c.getYCoor(15), 0xff0000));
                assertTrue(is(img, x2 + 10, c.getYCoor(-5), 0x0000ff) && !is(img, x2 + 10, c.getYCoor(5), 0x0000ff));
            }
            else if (mode == Chart.Stack)
            {
                // Blue stacks on red at point 0; a negative value stacks down from zero, not on red
                assertTrue(is(img, x0, c.getYCoor(5), 0xff0000) && is(img, x0, c.getYCoor(25), 0x0000ff));
                assertTrue(is(img, x2, c.getYCoor(15), 0xff0000) && is(img, x2, c.getYCoor(-5), 0x0000ff));
                assertTrue(is(img, x2, c.getYCoor(25), 0xffffff));
            }
            else
            {
                // Shares of the absolute values: 10 of 30 and 20 of 30, both bars reach 100
                assertTrue(is(img, x0, c.getYCoor(30), 0xff0000) && is(img, x0, c.getYCoor(40), 0x0000ff));
                assertTrue(is(img, x2, c.getYCoor(60), 0xff0000) && is(img, x2, c.getYCoor(75), 0x0000ff));
                assertTrue(is(img, x2, c.getYCoor(98), 0x0000ff));
            }
        }
    }

    @Test
    public void stackedDataGroupsStandSideBySide()
    {
        // Blue stacks on red in the first group; green on yellow in the second, to its right
        XYChart c = chart();
        BarLayer layer = c.addBarLayer2(Chart.Stack);
        layer.addDataSet(new double[]{10, 20}, 0xff0000, "Red");
        layer.addDataSet(new double[]{10, 10}, 0x0000ff, "Blue");
        layer.addDataGroup();
        layer.addDataSet(new double[]{5, 5}, 0xffff00, "Yellow");
        layer.addDataSet(new double[]{20, 5}, 0x00ff00, "Green");
        BufferedImage img = c.makeChart3().outImage();
        int x0 = c.getXCoor(0);
        assertTrue(is(img, x0 - 10, c.getYCoor(5), 0xff0000) && is(img, x0 - 10, c.getYCoor(15), 0x0000ff));
        assertTrue(is(img, x0 + 10, c.getYCoor(3), 0xffff00) && is(img, x0 + 10, c.getYCoor(20), 0x00ff00));
        // The y axis reaches the tallest stack (30), not all four values stacked (45)
        assertTrue(c.yAxis().getMaxValue() < 40);
    }

    @Test
    public void threeDBarsWithShapeAndAggregateLabel()
    {
        // A row across the bars: a diamond prism is the depth (10) narrower than a box
        int[] span = new int[2];
        for (int shaped = 0; shaped < 2; ++shaped)
        {
            XYChart c = chart();
            BarLayer layer = c.addBarLayer(new double[]{10, 40}, 0xcc8800, "Bars", 10);
            if (shaped == 1)
            {
                layer.setBarShape(2);
                layer.setAggregateLabelStyle();
            }
            BufferedImage img = c.makeChart3().outImage();
            int x = c.getXCoor(1), y = c.getYCoor(40);
            for (int i = x - 100; i < x + 100; ++i)
                span[shaped] += is(img, i, c.getYCoor(22), 0xffffff) ? 0 : 1;
            // The total above the bar in black text
            boolean text = false;
            for (int i = x - 10; (shaped == 1) && (i < x + 20); ++i)
                for (int j = y - 30; j < y - 10; ++j)
                    text |= is(img, i, j, 0);
            assertEquals(shaped == 1, text);
        }
        assertEquals(span[0] - 10, span[1], 2);
    }

    @Test
    public void cylinderEffectShadesBarsAcross()
    {
        XYChart c = chart();
        c.addBarLayer(new double[]{10, 40}, 0x0000cc).setBorderColor(Chart.Transparent, Chart.cylinderEffect());
        BufferedImage img = c.makeChart3().outImage();
        int x = c.getXCoor(1), y = c.getYCoor(20);
        // Brightest left of the middle, darker at both sides
        int mid = img.getRGB(x - 10, y) & 255;
        assertTrue((mid - (img.getRGB(x - 45, y) & 255) > 30) && (mid - (img.getRGB(x + 45, y) & 255) > 30));
    }

    @Test
    public void stackedAreaChart()
    {
        XYChart c = chart();
        AreaLayer layer = c.addAreaLayer2(Chart.Stack);
        layer.addDataSet(new double[]{10, 30, 20}, 0xff0000);
        layer.addDataSet(new double[]{20, 10, 20}, 0x0000ff);
        BufferedImage img = c.makeChart3().outImage();
        int x = (c.getXCoor(0) + c.getXCoor(1)) / 2;
        // Halfway: red up to 20, blue from 20 to 35
        assertTrue(is(img, x, c.getYCoor(15), 0xff0000));
        assertTrue(is(img, x, c.getYCoor(30), 0x0000ff));
        assertTrue(is(img, x, c.getYCoor(38), 0xffffff));
    }

    @Test
    public void hlocAndCandleStickOfSimulatedPrices()
    {
        FinanceSimulator f = new FinanceSimulator(1, 0, 86400 * 30, 86400);
        double[] high = f.getHighData(), low = f.getLowData(), open = f.getOpenData(), close = f.getCloseData();
        XYChart hloc = chart();
        hloc.addHLOCLayer(high, low, open, close, 0x008800);
        XYChart candle = chart();
        candle.addCandleStickLayer(high, low, open, close, 0x00ff00, 0xff0000);
        BufferedImage h = hloc.makeChart3().outImage();
        BufferedImage k = candle.makeChart3().outImage();
        int up = 0, down = 0;
        for (int i = 0; i < high.length; ++i)
        {
            int x = hloc.getXCoor(i);
            assertTrue(is(h, x, hloc.getYCoor((high[i] + low[i]) / 2), 0x008800));
            // The body takes the up colour when close >= open, else the down colour
            if (Math.abs(candle.getYCoor(open[i]) - candle.getYCoor(close[i])) > 4)
            {
                boolean rise = close[i] >= open[i];
                assertTrue(is(k, candle.getXCoor(i) + 2, candle.getYCoor((open[i] + close[i]) / 2), rise ? 0x00ff00 : 0xff0000));
                up += rise ? 1 : 0;
                down += rise ? 0 : 1;
            }
        }
        assertTrue((up > 0) && (down > 0));
    }

    @Test
    public void boxWhiskerChart()
    {
        XYChart c = chart();
        c.addBoxWhiskerLayer(new double[]{40, 40}, new double[]{20, 20}, new double[]{50, 50}, new double[]{10, 10},
            new double[]{30, 30}, 0x9999ff, 0x0000cc, 0);
        BufferedImage img = c.makeChart3().outImage();
        int x = c.getXCoor(1);
        assertTrue(is(img, x + 10, c.getYCoor(25), 0x9999ff));
        assertTrue(is(img, x, c.getYCoor(45), 0x0000cc));
        assertTrue(is(img, x + 10, c.getYCoor(30), 0x0000cc));
        assertTrue(is(img, x + 10, c.getYCoor(45), 0xffffff));
    }

    @Test
    public void missingValueHasNoAreaAndLegendKeyFieldsAreEmpty()
    {
        XYChart c = chart();
        c.addLegend(50, 5, false, null, 8);
        AreaLayer layer = c.addAreaLayer2(Chart.Stack);
        layer.addDataSet(new double[]{10, Chart.NoValue, 20}, 0xff0000, "A");
        layer.addDataSet(new double[]{20, 10, 20}, 0x0000ff, "B");
        c.makeChart3();
        String map = c.getHTMLImageMap("u", "", "title='{dataSetName}|{x}|{xLabel}|{value}'");
        assertTrue(map.contains("title='A|||'") && map.contains("title='B|||'"));
        assertTrue(map.contains("title='B|1|1.0|10'") && !map.contains("title='A|1|"));
        assertEquals(7, map.split("<area").length - 1);
    }

    @Test
    public void stackedAreaWithAnEmptyDataSetAndAMissingValueDraws()
    {
        // One data set is empty, the other misses a value
        XYChart c = chart();
        AreaLayer layer = c.addAreaLayer2(Chart.Stack);
        layer.addDataSet(new double[]{10, Chart.NoValue, 20}, 0xff0000);
        layer.addDataSet(new double[0], 0x0000ff);
        BufferedImage img = c.makeChart3().outImage();
        assertTrue(is(img, c.getXCoor(0) + 2, c.getYCoor(5), 0xff0000));
    }

    @Test
    public void barImageMap()
    {
        XYChart c = chart();
        c.addBarLayer(new double[]{10, 30}, 0xff0000, "Sales");
        c.makeChart3();
        String map = c.getHTMLImageMap("x.html", "", "title='{dataSetName}: {value}'");
        assertTrue(map.contains("title='Sales: 30'"));
        // The area of point 1 spans from its top to the zero line around its centre
        String tag = map.substring(map.lastIndexOf("coords=\"", map.indexOf("x=1&")) + 8);
        String[] xy = tag.substring(0, tag.indexOf('"')).split(",");
        assertEquals(c.getYCoor(30), Integer.parseInt(xy[1]), 1);
        assertEquals(c.getYCoor(0), Integer.parseInt(xy[3]), 1);
        assertTrue(Integer.parseInt(xy[0]) < c.getXCoor(1) && Integer.parseInt(xy[2]) > c.getXCoor(1));
    }

    // {noescape_cdml} keeps the CDML tags of the fields after it, {escape_cdml} strips them
    @Test
    public void imageMapCdmlModifiers()
    {
        XYChart c = chart();
        c.addBarLayer(new double[]{1}, 0xff0000, "<*b*>A");
        c.makeChart();
        assertTrue(c.getHTMLImageMap("u", "", "title='{noescape_cdml}{dataSetName}'").contains("title='&#60;*b*&#62;A'"));
        assertTrue(c.getHTMLImageMap("u", "", "title='{noescape_cdml}{escape_cdml}{dataSetName}'").contains("title='A'"));
    }
}
