package RalriTia;

import java.io.IOException;
import java.io.InputStream;

// This object reads a WBMP format image
class WbmpReader
{
    // Dimensions of the last bitmap read
    private int width;
    private int height;

    // Get one WBMP multibyte integer
    private static int readMbInt(InputStream s)
        throws IOException {
        // A WBMP multibyte integer has 7 bits per byte, most significant group first. A set high
        // bit means more bytes follow, so 0x81 0x00 gives 128.
        int i = 0;
        while (true) {
            int c = s.read();
            if (c < 0) {
                throw new IOException("Invalid WBMP format - unexpected EOF");
            }
            // Checked before the shift so that i << 7 can never overflow into a negative value.
            if (i > (Integer.MAX_VALUE >> 7)) {
                throw new IOException("Invalid WBMP format - integer out of range");
            }
            i = (i << 7) | (c & 0x7f);
            if ((c & 0x80) == 0) {
                return i;
            }
        }
    }

    // Read a bitmap from a stream
    // @param s - the input stream
    int[] readBitmap(InputStream s)
        throws IOException {
        // Header
        int wbmpType = s.read();
        // Only WBMP type 0 is accepted.
        if (wbmpType != 0) {
            throw new IOException(
                "Invalid WBMP format - WBMP type is " + wbmpType + "???");
        }

        // Flag - ignored
        readMbInt(s);

        // Dimensions
        width = Math.max(0, readMbInt(s));
        height = Math.max(0, readMbInt(s));
        // Both the pixel count and the packed byte count are checked in long arithmetic so that
        // the array sizes below fit in an int.
        if (((long)width * height > Integer.MAX_VALUE) ||
            (((width + 7L) / 8) * height > Integer.MAX_VALUE)) {
            throw new IOException("Invalid WBMP format - image dimensions too large");
        }
        // An empty image returns a zero-length array without reading any pixel data.
        if ((width == 0) || (height == 0)) {
            return new int[width * height];
        }

        // Pixel data
        int bytesPerLine = (width + 7) / 8;
        byte[] data = new byte[bytesPerLine * height];
        // Reads repeat until the buffer is full. A stream that ends before then is reported as
        // EOF.
        if (s.readNBytes(data, 0, data.length) != data.length) {
            throw new IOException("Invalid WBMP format - unexpected EOF");
        }
        int[] pixels = new int[width * height];

        // Process pixel data
        int pos = 0;
        for (int y = 0; y < height; ++y) {
            // Unpack one line
            for (int xByte = 0; xByte < bytesPerLine; ++xByte) {
                int bits = ((int)data[y * bytesPerLine + xByte]) & 0xff;
                // The last byte of a row may hold fewer than 8 pixels. Its padding bits are
                // skipped so that pos stays row-aligned.
                int bitCount = Math.min(8, width - xByte * 8);
                for (int xBit = 0; xBit < bitCount; ++xBit) {
                    // The most significant bit is the leftmost pixel. A set bit becomes white
                    // 0xffffff and a clear bit becomes black 0.
                    pixels[pos++] = ((bits >> (7 - xBit)) & 1) == 0 ? 0 : 0xffffff;
                }
            }
        }

        return pixels;
    }

    // Get the width of the bitmap. Used to get image dimension after readBitmap.
    int getWidth() { return width; }

    // Get the height of the bitmap. Used to get image dimension after readBitmap.
    int getHeight() { return height; }
}
