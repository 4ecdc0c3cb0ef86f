/*
 * Writes an uncompressed BMP stream: a 14-byte file header, a 40-byte info header, a palette for
 * 8-bit images, then pixel rows from the bottom row up, each padded to a multiple of 4 bytes. Both
 * public writers take the height from the array length divided by width, then write the two
 * headers and then the rows. Every multi-byte field goes out little-endian through writeInt and
 * writeShort.
 */
package RalriTia;

import java.io.IOException;
import java.io.OutputStream;

//
//class for writing bmp files
//
class BmpWriter
{
    private OutputStream bmp;
    
    BmpWriter(OutputStream bmp)
    {
        this.bmp = bmp;
    }

    private void writeFileHeader(int width, int height, int palColors) throws IOException
    {
        int palSize = 4 * palColors;
        
        //line width should be 4-byte aligned
        int lineWidth = (((palColors == 0) ? (width * 3) : width) + 3) / 4 * 4;
        writeShort(0x4d42);
        // File size is the 54 header bytes plus the palette plus the padded rows; for example, a
        // 24-bit image of width 5 has rows of 16 bytes.
        writeInt(54 + palSize + lineWidth * height);
        writeInt(0);
        // Offset from the start of the file to the first pixel row.
        writeInt(54 + palSize);
    }
    
    private void writeInfoHeader(int width, int height, int palColors) throws IOException
    {
        int bitCount = (palColors == 0) ? 24 : 8;
        
        //line width should be 4-byte aligned
        int lineWidth = (((palColors == 0) ? (width * 3) : width) + 3) / 4 * 4;
        // Info header size 40, then width, height, one plane, bits per pixel, no compression,
        // image byte size, zero resolution and the two palette color counts.
        writeInt(40);
        writeInt(width);
        writeInt(height);
        writeShort(1);
        writeShort(bitCount);
        writeInt(0);
        writeInt(lineWidth * height);
        writeInt(0);
        writeInt(0);
        writeInt(palColors);
        writeInt(palColors);
    }

    private void writeBytes(byte[] buffer, int offset, int len) throws IOException
    {
        bmp.write(buffer, offset, len);
    }
    
    private void writeInt(int i) throws IOException
    {
        // OutputStream.write keeps only the low 8 bits, so the int is emitted least significant
        // byte first.
        bmp.write(i);
        bmp.write(i >> 8);
        bmp.write(i >> 16);
        bmp.write(i >> 24);
    }

    private void writeShort(int s) throws IOException
    {
        bmp.write(s);
        bmp.write(s >> 8);
    }
    
    //
    // Write a paletted image to bmp
    //
    void writePalettedImage(int[] palette, int palColors,
        byte[] image, int width) throws IOException
    {
        int height = (width == 0) ? 0 : image.length / width;
        
        //write headers
        writeFileHeader(width, height, palColors);
        writeInfoHeader(width, height, palColors);
        
        //write palette
        for(int i = 0; i < palColors; ++i)
        {
            writeInt(palette[i]);
        }

        //write data
        int lineWidth = (width + 3) / 4 * 4;
        byte[] padding = new byte[4];
        // BMP stores rows bottom-up, so the last image row is written first.
        for(int i = height - 1; i >= 0; --i)
        {
            writeBytes(image, i * width, width);
            if (lineWidth > width)
                writeBytes(padding, 0, lineWidth - width);            
        }
    }

    
    //
    // Write a true color image to bmp
    //
    void writeTrueColorImage(int[] image, int width) throws IOException
    {
        if ((null == image) || (0 == width))
            return;

        // Pixels left over beyond the last full row are not written.
        int height = image.length / width;

        //write headers
        writeFileHeader(width, height, 0);
        writeInfoHeader(width, height, 0);

        //write data
        int lineWidth = (width * 3 + 3) / 4 * 4;
        byte[] line = new byte[lineWidth];
        for(int i = width * 3; i < lineWidth; ++i) line[i] = 0;
        for(int i = height - 1; i >= 0; --i)
        {
            int ii = i * width;
            int j = 0;
            for(int v = ii; v < ii + width; ++v)
            {
                int pixel = image[v];
                // Bytes go out low to high, so a 0xRRGGBB pixel is stored as blue, green, red.
                line[j++] = (byte)pixel;
                line[j++] = (byte)(pixel >> 8);
                line[j++] = (byte)(pixel >> 16);
            }
            writeBytes(line, 0, lineWidth);
        }
    }
}
