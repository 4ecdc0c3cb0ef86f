/*
 * Drives the chart base through MultiChart and MultiPagePDF, checking pixels and image-map
 * coordinates against each other. legendChart builds a shared 300 x 200 chart with a two-column
 * legend of three keys. Key boxes are read back from getImageCoor, whose fourth double-quoted
 * piece holds the comma-separated coordinates.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

// The chart base: makeChart and its output formats, the legend, the image map, MultiChart
// offsets, the z-ordered drawing objects and multi-page PDF.
public class BaseChartTest
{
    private static MultiChart legendChart()
    {
        MultiChart c = new MultiChart(300, 200);
        LegendBox legend = c.addLegend(10, 10);
        legend.setCols(2);
        legend.addKey("Apples", 0xff0000);
        legend.addKey("Pears", 0x00ff00);
        legend.addKey("Plums", 0x0000ff);
        return c;
    }

    @Test
    public void legendChartIsDrawnAndWrittenInEveryFormat()
    {
        MultiChart c = legendChart();
        DrawArea d = c.makeChart();
        String[] key = c.getLegend().getImageCoor(0).split("\"")[3].split(",");
        // The pixel 4 right and 8 down from the first key's box corner must show its red swatch.
        assertEquals(0xff0000, d.outImage().getRGB(Integer.parseInt(key[0]) + 4, Integer.parseInt(key[1]) + 8) & 0xffffff);
        // Row f holds the first two bytes expected from makeChart2(f), as unsigned values.
        int[][] heads = {{0x89, 'P'}, {'G', 'I'}, {0xff, 0xd8}, {0, 0}, {'B', 'M'}, {'<', '?'}, {0x1f, 0x8b}, {'%', 'P'}};
        for (int f = 0; f < heads.length; ++f)
        {
            byte[] b = c.makeChart2(f);
            // b & 0xff turns Java's signed bytes into 0..255 so they compare with the table.
            assertArrayEquals("format " + f, heads[f], new int[]{b[0] & 0xff, b[1] & 0xff});
        }
    }

    @Test
    public void legendKeysFlowIntoColumnsAndMapTheirText()
    {
        MultiChart c = legendChart();
        c.makeChart();
        // The first key's area sits ten pixels in from the legend's 10, 10 origin, and both
        // {dataSetName} and {label} are filled from the key name.
        assertEquals("<area shape=\"rect\" coords=\"20,20,77,36\" title='Apples' href=\"u.html?k=Apples\" />",
            c.getHTMLImageMap("u.html", "k={dataSetName}", "title='{label}'").split("\r?\n")[0]);
        String[] c0 = c.getLegend().getImageCoor(0).split("\"")[3].split(",");
        String[] c1 = c.getLegend().getImageCoor(1).split("\"")[3].split(",");
        String[] c2 = c.getLegend().getImageCoor(2).split("\"")[3].split(",");
        // The second key is on the first key's row but to its right; the third wraps to the first
        // column below the first key.
        assertTrue(Integer.parseInt(c1[0]) > Integer.parseInt(c0[2]));
        assertEquals(c0[1], c1[1]);
        assertEquals(c0[0], c2[0]);
        assertTrue(Integer.parseInt(c2[1]) > Integer.parseInt(c0[3]));
    }

    @Test
    public void containedChartIsMergedAndMappedAtItsOffsetInARaisedFrame()
    {
        MultiChart outer = new MultiChart(600, 400, 0x808080, 0x000000, 3);
        MultiChart inner = legendChart();
        outer.addChart(100, 50, inner);
        java.awt.image.BufferedImage im = outer.makeChart().outImage();
        // The inner chart's white background starts at its 100, 50 offset, and the pixel before it
        // is the outer grey.
        assertEquals(0xffffff, im.getRGB(100, 50) & 0xffffff);
        assertEquals(0x808080, im.getRGB(99, 49) & 0xffffff);
        assertTrue((im.getRGB(1, 1) & 0xff) > 0x80 && (im.getRGB(598, 398) & 0xff) < 0x80);
        String map = outer.getHTMLImageMap("u.html", "k={dataSetName}", null);
        // Inner map coordinates shift by the offset: 20 + 100 = 120 and 20 + 50 = 70.
        assertTrue(map, map.startsWith("<area shape=\"rect\" coords=\"120,70,177,86\" href=\"u.html?k=Apples\""));
    }

    @Test
    public void drawObjectsArePaintedInZOrderUpToTheLimit()
    {
        final ArrayList<Integer> order = new ArrayList<>();
        MultiChart c = new MultiChart(50, 50);
        for (int z : new int[]{65535, 9000, 10, 8191})
            c.addDrawObj(new DrawObj() {
                void draw(DrawArea d)
                {
                    // Each object records its z order when drawn, so the list gives the paint
                    // order.
                    order.add(zOrder);
                }
            }).setZOrder(z);
        c.paintLayer(8191);
        assertEquals(Arrays.asList(10, 8191), order);
        c.makeChart();
        // makeChart adds only the two objects above 8191, so the objects paintLayer already drew
        // are not drawn again.
        assertEquals(Arrays.asList(10, 8191, 9000, 65535), order);
    }

    @Test
    public void multiPagePdfHoldsOnePagePerChart()
    {
        MultiPagePDF pdf = new MultiPagePDF();
        pdf.addPage(legendChart());
        pdf.addPage(new MultiChart(100, 80));
        String s = new String(pdf.outPDF(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(s.startsWith("%PDF"));
        // The \b keeps /Pages from being counted, so only the two page objects match.
        assertEquals(2, s.split("/Type\\s*/Page\\b", -1).length - 1);
    }
}
