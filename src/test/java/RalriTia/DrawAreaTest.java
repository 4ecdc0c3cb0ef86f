/*
 * Checks the raster DrawArea, starting with how colours with a transparency byte blend over the
 * background. It covers palette slots and colour tables that an int colour can refer to, shader
 * colours for gradients, clipping, and drawing a ShapeMark around a centre point. It also writes
 * the image in each numbered output format. The helper area creates a sized area, rgb reads a
 * pixel back through outImage, and out writes one format to memory for decoding or for checking
 * its first bytes.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;
import org.junit.Test;

public class DrawAreaTest
{
    private static DrawArea area(int w, int h, int bg)
    {
        DrawArea d = new DrawArea();
        d.setSize(w, h, bg);
        return d;
    }

    private static int rgb(DrawArea d, int x, int y)
    {
        return d.outImage().getRGB(x, y);
    }

    @Test
    public void compositesByTheTransparencyByte()
    {
        // Top byte 0x80 is about half transparent: red over white keeps red at 0xff and brings
        // blue to about 127, the stored pixel stays opaque, and a fully Transparent rect then
        // leaves it unchanged.
        DrawArea d = area(4, 4, 0xffffff);
        d.rect(0, 0, 3, 3, 0x80ff0000, 0x80ff0000);
        int c = rgb(d, 1, 1);
        assertEquals(0xff, c >>> 24);
        assertEquals(0xff, c >> 16 & 0xff);
        assertEquals(127, c & 0xff, 2);
        d.rect(0, 0, 3, 3, Chart.Transparent, Chart.Transparent);
        assertEquals(c, rgb(d, 1, 1));
    }

    @Test
    public void bindsPaletteSlots()
    {
        DrawArea d = area(4, 4, 0xffffff);
        // The green is stored in a palette slot and then resolved into SameAsMainColor through
        // that slot, so rebinding the slot to blue afterwards does not change what SameAsMainColor
        // draws.
        d.setPaletteColor(0x00ff00, 0xffff0008);
        d.setPaletteColor(0xffff0008, Chart.SameAsMainColor);
        assertEquals(0x00ff00, d.getARGBColor(Chart.SameAsMainColor));
        d.setPaletteColor(0x0000ff, 0xffff0008);
        d.rect(0, 0, 3, 3, Chart.SameAsMainColor, Chart.SameAsMainColor);
        assertEquals(0xff00ff00, rgb(d, 2, 2));
        // setColorTable fills consecutive slots from the given one, so the table's second entry is
        // read from the next slot.
        d.setColorTable(new int[]{0x123456, 0x654321}, 0xffff0010);
        assertEquals(0x654321, d.getARGBColor(0xffff0011));
    }

    @Test
    public void paintsAGradientFromEndToEnd()
    {
        DrawArea d = area(20, 3, 0xffffff);
        // linearGradientColor returns a shader id rather than a plain colour, and a rect filled
        // with it runs from black at x 0 to blue at x 19.
        int c = d.linearGradientColor(0, 0, 19, 0, 0x000000, 0x0000ff);
        assertTrue(d.isShaderColor(c));
        d.rect(0, 0, 19, 2, c, c);
        assertEquals(0xff000000, rgb(d, 0, 1));
        assertEquals(0xff0000ff, rgb(d, 19, 1));
        // The check pins only the ends of this gradient over the base colour 0xff0000: half red at
        // x 0 and full red at x 19.
        int s = d.gradientColor(new int[]{0, 512, 256, 1024}, 0xff0000, 0, 0, 19, 0);
        d.rect(0, 0, 19, 2, s, s);
        assertEquals(0xff800000, rgb(d, 0, 1));
        assertEquals(0xffff0000, rgb(d, 19, 1));
    }

    @Test
    public void drawsInsideTheClipBox()
    {
        DrawArea d = area(10, 10, 0xffffff);
        // The clip box includes both corners, so (2, 3) and (5, 6) are painted while the pixel
        // just left of it and the pixel just below it stay white.
        d.setClipRect(2, 3, 5, 6);
        assertArrayEquals(new int[]{2, 3, 5, 6}, d.getClipRect());
        d.rect(0, 0, 9, 9, 0xff0000, 0xff0000);
        assertEquals(0xffff0000, rgb(d, 2, 3));
        assertEquals(0xffff0000, rgb(d, 5, 6));
        assertEquals(0xffffffff, rgb(d, 1, 3));
        assertEquals(0xffffffff, rgb(d, 5, 7));
    }

    @Test
    public void drawsAShapeMarkAroundItsCentre()
    {
        DrawArea d = area(40, 40, 0xffffff);
        ShapeMark m = new ShapeMark();
        m.configure(2, 11, 11, 0x0000ff, 0x0000ff, 1);
        m.createBuffer(d);
        m.prepare(d, 0, 0);
        // Drawn at (20, 20) with size 11, the mark covers the centre and the points 4 pixels up
        // and right of it, while the corner (16, 16) and the point 7 above stay white.
        m.draw(d, 20, 20, 11, 11);
        assertEquals(0xff0000ff, rgb(d, 20, 20));
        assertEquals(0xff0000ff, rgb(d, 20, 16));
        assertEquals(0xff0000ff, rgb(d, 24, 20));
        assertEquals(0xffffffff, rgb(d, 16, 16));
        assertEquals(0xffffffff, rgb(d, 20, 13));
    }

    private static byte[] out(DrawArea d, int format) throws Exception
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        d.write(o, format);
        return o.toByteArray();
    }

    private static void assertStart(int[] head, byte[] data)
    {
        for (int i = 0; i < head.length; ++i)
            assertEquals(head[i], data[i] & 0xff);
    }

    @Test
    public void writesEachFormatReadableBack() throws Exception
    {
        DrawArea d = area(9, 5, 0xffffff);
        d.rect(0, 0, 3, 4, 0x000000, 0x000000);
        d.rect(4, 0, 6, 4, 0xff0000, 0xff0000);
        // The pixels as drawn, row by row, against which each decoded copy is compared.
        int[] want = d.outImage().getRGB(0, 0, 9, 5, null, 0, 9);

        PngDecoder png = new PngDecoder(new ByteArrayInputStream(out(d, 0)));
        png.decode();
        int[] px = png.getPixels();
        for (int i = 0; i < want.length; ++i)
            assertEquals(want[i], px[i] ^ 0xff000000);

        // Formats 1 and 4 are read back by ImageIO and must match the drawing pixel for pixel.
        for (int format : new int[]{1, 4})
        {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(out(d, format)));
            assertArrayEquals(want, img.getRGB(0, 0, 9, 5, null, 0, 9));
        }

        WbmpReader wbmp = new WbmpReader();
        int[] bits = wbmp.readBitmap(new ByteArrayInputStream(out(d, 3)));
        // Index 1 lies in the black block, which spans x 0 to 3, and index 8 in the untouched
        // white column at x 8.
        assertEquals(0, bits[1]);
        assertEquals(0xffffff, bits[8]);

        // Each format number's output must open with its own fixed signature bytes.
        assertStart(new int[]{0x47, 0x49}, out(d, 1));
        assertStart(new int[]{0xff, 0xd8}, out(d, 2));
        assertStart(new int[]{0, 0}, out(d, 3));
        assertStart(new int[]{0x42, 0x4d}, out(d, 4));
        assertStart(new int[]{0x3c, 0x3f, 0x78, 0x6d}, out(d, 5));
        assertStart(new int[]{0x1f, 0x8b}, out(d, 6));
        assertStart(new int[]{0x25, 0x50, 0x44, 0x46}, out(d, 7));

        // PdfPages collects several areas into one document; the text must hold one page object
        // per added area and close with the end marker.
        DrawArea.PdfPages pdf = new DrawArea.PdfPages();
        pdf.addPage(d);
        pdf.addPage(area(3, 3, 0));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        pdf.write(o);
        String s = new String(o.toByteArray(), StandardCharsets.ISO_8859_1);
        // split leaves one more piece than there are matches, so two pages give three pieces.
        assertEquals(2, s.split("/Type /Page ").length - 1);
        assertTrue(s.endsWith("%%EOF\n"));
    }
}
