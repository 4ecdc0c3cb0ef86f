package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

// This object writes a list of 0's or 1's as a WBMP format binary into an OutputStream.
class WbmpWriter
{
    // Write a multibyte integer
    private static void writeMbInt(OutputStream s, int i)
        throws IOException {
        // The byte count follows the highest 7-bit group that holds a set bit. For example, 200
        // needs 2 bytes: 0x81 0x48.
        int bytes = 1;
        if ((i & 0xf0000000) != 0)
            bytes = 5;
        else if ((i & 0xfe00000) != 0)
            bytes = 4;
        else if ((i & 0x1fc000) != 0)
            bytes = 3;
        else if ((i & 0x3f80) != 0)
            bytes = 2;

        // The cases fall through on purpose, so each one writes its group and then every lower
        // group, all with the continuation bit set.
        switch (bytes) {
            case 5: s.write(((i >>> 28) & 0x7f) | 0x80);
            case 4: s.write(((i >>> 21) & 0x7f) | 0x80);
            case 3: s.write(((i >>> 14) & 0x7f) | 0x80);
            case 2: s.write(((i >>> 7) & 0x7f) | 0x80);
        }
        // The final group has its high bit clear, which marks the end of the integer.
        s.write(i & 0x7f);
    }

    // Save the bitmap into an OutputStream
    // @param s - the OutputStream for writing
    // @param data - one byte per pixel, either 0 or 1
    // @param width - the image width
    static void writeBitmap(OutputStream s, byte[] data, int width)
        throws IOException {
        // Header (WBMP type = 0, flag = 0)
        s.write(0);
        s.write(0);

        // Dimensions
        writeMbInt(s, width);
        // Height is whole rows only, so a trailing partial row in data is not written. A width of
        // 0 gives height 0.
        int height = (width == 0) ? 0 : (data.length / width);
        writeMbInt(s, height);

        // Pixel data (8 pixels per byte)
        for (int y = 0; y < height; ++y) {
            int byteOut = 0;
            int bitsInByteOut = 0;
            for (int x = y * width; x < (y * width + width); ++x) {
                // Only the low bit of each data byte is used.
                byteOut = (byteOut << 1) | (((int)data[x]) & 1);
                ++bitsInByteOut;
                if (bitsInByteOut >= 8) {
                    s.write(byteOut);
                    bitsInByteOut = byteOut = 0;
                }
            }
            if (bitsInByteOut > 0) {
                // A partial final byte is left-aligned with zero padding, so bits 101 become
                // 10100000.
                byteOut <<= 8 - bitsInByteOut;
                s.write((byte)byteOut);
            }
        }
    }
}
