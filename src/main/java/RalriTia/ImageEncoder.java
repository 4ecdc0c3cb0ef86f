/*
 * Reads the picture's ARGB pixels once and sends them to the encoder for the format id. JPG, WBMP,
 * BMP and PDF are first laid on white by onWhite, since they carry no alpha. SVG and SVGZ embed
 * the same PNG that writePng makes, as base64 data. PDF is built in memory so that each object's
 * byte offset is known for the cross-reference table. Each known format ends by flushing the
 * stream, and an unknown id throws IOException.
 */
package RalriTia;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

//
// Writes a surface's picture in the image formats of the format ids (0 PNG, 1 GIF, 2 JPG, 3 WBMP,
// 4 BMP, 5 SVG, 6 SVGZ, 7 PDF), through the codecs of the library and javax.imageio.
//
final class ImageEncoder
{
    private ImageEncoder()
    {
    }

    // A colour quantizer: the palette of an image and the index of a colour in it
    interface Quantizer
    {
        int lookupIndex(int color);

        int lookupRgb(int red, int green, int blue);

        int[] getPalette();

        int getColorCount();
    }

    static void write(BufferedImage img, OutputStream out, int format) throws IOException
    {
        int w = img.getWidth();
        int h = img.getHeight();
        // Default sRGB ARGB ints, row by row, w per row, which every encoder below indexes as y *
        // w + x.
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        switch (format)
        {
        case 0:
            writePng(px, w, h, out);
            break;
        case 1:
            writeGif(px, w, h, out);
            break;
        case 2:
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            rgb.setRGB(0, 0, w, h, onWhite(px), 0, w);
            javax.imageio.ImageIO.write(rgb, "jpg", out);
            break;
        case 3:
            int[] c = onWhite(px);
            byte[] bits = new byte[c.length];
            // Luminance weights 3, 6 and 1 add up to 10, so the sum runs from 0 to 2550 and 1280
            // is about half. A grey of 128 gives 1280 and bit 1, while 127 gives 1270 and bit 0.
            for (int i = 0; i < c.length; ++i)
                bits[i] = (byte)((((c[i] >> 16 & 255) * 3 + (c[i] >> 8 & 255) * 6 + (c[i] & 255)) >= 1280) ? 1 : 0);
            WbmpWriter.writeBitmap(out, bits, w);
            break;
        case 4:
            new BmpWriter(out).writeTrueColorImage(onWhite(px), w);
            break;
        case 5:
            out.write(svg(px, w, h));
            break;
        case 6:
            // finish() writes the gzip trailer without closing the caller's stream.
            GZIPOutputStream z = new GZIPOutputStream(out);
            z.write(svg(px, w, h));
            z.finish();
            break;
        case 7:
            // Gets the image itself, because writePdf reads and composites the pixels on its own.
            writePdf(List.of(img), out);
            break;
        default:
            throw new IOException("Unknown image format " + format);
        }
        out.flush();
    }

    // Java ARGB pixels laid on white
    private static int[] onWhite(int[] px)
    {
        int[] ret = new int[px.length];
        for (int i = 0; i < px.length; ++i)
        {
            int a = px[i] >>> 24;
            int c = 0;
            for (int s = 0; s < 24; s += 8)
                c |= (((px[i] >> s & 255) * a + 255 * (255 - a) + 127) / 255) << s;
            ret[i] = c;
        }
        return ret;
    }

    private static void writePng(int[] px, int w, int h, OutputStream out) throws IOException
    {
        boolean opaque = true;
        int[] c = new int[px.length];
        for (int i = 0; i < px.length; ++i)
        {
            // Flips the alpha byte, so a fully opaque pixel has top byte 0. opaque stays true only
            // if every pixel is fully opaque, which picks PNG colour type 2 (RGB) over 6 (RGBA).
            c[i] = px[i] ^ 0xff000000;
            opaque &= (c[i] >>> 24) == 0;
        }
        PngEncoder enc = new PngEncoder(out);
        enc.writeHeader(w, h, 8, opaque ? 2 : 6, false);
        enc.writeImage(c);
        enc.finish();
    }

    // GIF: the colours quantized to a palette; fully transparent pixels take index 0
    private static void writeGif(int[] px, int w, int h, OutputStream out) throws IOException
    {
        boolean clear = false;
        for (int p : px)
            clear |= (p >>> 24) == 0;
        int[] c = onWhite(px);
        OctreeQuantizer q = new OctreeQuantizer(clear ? 255 : 256, clear ? 1 : 0);
        // When some pixel is fully clear, only the other pixels feed the quantizer, so clear
        // pixels take no palette entry.
        for (int i = 0; i < c.length; ++i)
            if (!clear || (px[i] >>> 24) != 0)
                q.addColor(c[i]);
        int[] pal = q.getPalette();
        // At least two palette entries, even for a one-colour picture.
        int n = Math.max(2, q.getColorCount());
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; ++i)
        {
            r[i] = (byte)(pal[i] >> 16);
            g[i] = (byte)(pal[i] >> 8);
            b[i] = (byte)pal[i];
        }
        // The last argument makes index 0 the transparent entry, which the clear pixels are given
        // below.
        IndexColorModel cm = clear ? new IndexColorModel(8, n, r, g, b, 0) : new IndexColorModel(8, n, r, g, b);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
        // One byte per pixel in the indexed raster, in the same order as c.
        byte[] data = ((DataBufferByte)img.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < c.length; ++i)
            data[i] = (byte)((clear && (px[i] >>> 24) == 0) ? 0 : q.lookupIndex(c[i]));
        javax.imageio.ImageIO.write(img, "gif", out);
    }

    // The plainest SVG document: the picture as an embedded PNG
    private static byte[] svg(int[] px, int w, int h) throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        writePng(px, w, h, png);
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" "
            + "xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + w + "\" height=\"" + h + "\" viewBox=\"0 0 "
            + w + " " + h + "\">\n<image width=\"" + w + "\" height=\"" + h + "\" xlink:href=\"data:image/png;base64,"
            + java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/>\n</svg>\n")
            .getBytes(StandardCharsets.UTF_8);
    }

    // A PDF document with one page per picture, each page the picture's size in points
    static void writePdf(List<BufferedImage> pages, OutputStream os) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // offsets[k] is the byte position of object k + 1. pdfObject numbers objects by this
        // list's size, so they must be written in the numbered order.
        java.util.ArrayList<Integer> offsets = new java.util.ArrayList<>();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); ++i)
            kids.append(3 + i * 3).append(" 0 R ");
        pdfObject(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        pdfObject(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); ++i)
        {
            BufferedImage img = pages.get(i);
            int w = img.getWidth();
            int h = img.getHeight();
            int n = 3 + i * 3;
            pdfObject(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                + "] /Resources << /XObject << /Im0 " + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>", null);
            // Scales the unit-square image to w by h points, filling the MediaBox.
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
            // The bare "<<" becomes "<< /Length n >>" in pdfObject.
            pdfObject(out, offsets, "<<", content);
            int[] c = onWhite(img.getRGB(0, 0, w, h, null, 0, w));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The try block closes the deflater, so the compressed data is complete before
            // toByteArray.
            try (DeflaterOutputStream z = new DeflaterOutputStream(data))
            {
                for (int p : c)
                {
                    // write(int) keeps only the low 8 bits, giving R, G and B bytes.
                    z.write(p >> 16);
                    z.write(p >> 8);
                    z.write(p);
                }
            }
            pdfObject(out, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", data.toByteArray());
        }
        int xref = out.size();
        // Entry 0 is the free-list head with generation 65535. Every entry is 20 bytes, ending in
        // space and newline.
        StringBuilder s = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets)
            s.append(String.format("%010d 00000 n \n", o));
        s.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
            .append("\n%%EOF\n");
        out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.writeTo(os);
        os.flush();
    }

    // Writes the next object: a dictionary, or a stream whose dictionary is completed with its length
    private static void pdfObject(ByteArrayOutputStream out, List<Integer> offsets, String dict, byte[] stream)
        throws IOException
    {
        // The offset is taken before the object header is written, so it points at "n 0 obj".
        offsets.add(out.size());
        StringBuilder s = new StringBuilder().append(offsets.size()).append(" 0 obj\n").append(dict);
        if (stream != null)
            s.append(" /Length ").append(stream.length).append(" >>\nstream\n");
        out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (stream != null)
        {
            out.write(stream);
            out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
    }
}
