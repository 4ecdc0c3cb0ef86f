package RalriTia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

//
// A class for encoding Png images. This class only implements the basic Pngs for use in
// RalriTia. It does not support all the Png formats.
//
class PngEncoder
{
   //
   // A utility class to handle the details of encoding the uncompressed data stream into a
   // compressed data stream in IDAT chunks
   //
   private static class IdatDeflater
   {
      PngEncoder encoder;
      private Deflater deflater;
      private byte[] buffer;
      /**
       * Compressed bytes waiting in buffer; a full buffer is emitted as one IDAT chunk.
       */
      private int bufferLength;

      //
      // Constructor for IdatDeflater.
      //
      IdatDeflater(PngEncoder parent,int bufferSize)
      {
         encoder = parent;
         deflater = new Deflater();
         buffer = new byte[bufferSize];
         bufferLength = 0;
      }

      //
      // Deflate the data.
      //
      void deflate(byte[] raw) throws IOException
      {
         // The caller reuses raw for every row. The loop drains until the deflater asks for input
         // again, so the next row may overwrite it.
         if (raw == null)
             return;
         deflater.setInput(raw);
         while (!deflater.needsInput())
            deflateChunk();
      }

      //
      // Complete all pending IDAT chunks.
      //
      void finish() throws IOException
      {
         // Order matters: the deflater's held data is flushed first, then the partial buffer
         // becomes the last IDAT. An empty remainder writes no chunk.
         deflater.finish();
         while (!deflater.finished())
            deflateChunk();
         if (bufferLength > 0)
             encoder.writeChunk(0x49444154, buffer, 0, bufferLength);
      }

      //
      // Deflate a chunk of data.
      //
      private void deflateChunk() throws IOException
      {
         // deflate is limited to the free space, so bufferLength never exceeds buffer.length.
         bufferLength += deflater.deflate(buffer, bufferLength, buffer.length - bufferLength);
         if (bufferLength >= buffer.length)
         {
             // The two-argument writeChunk sends the whole array, which is correct only because
             // the buffer is full here.
             encoder.writeChunk(0x49444154, buffer);
             bufferLength = 0;
         }
      }
   }

   //
   // Constructor for PngEncoder.
   //
   PngEncoder(OutputStream outputStream)
   {
      output = outputStream;
   }

   //
   // Write the Png header
   //
   void writeHeader(int width, int height, int bitDepth, int colorType, boolean interlaced)
      throws IOException
   {
      // Must be called first. It writes the signature and IHDR and stores the format that
      // writeImage and the pass encoders rely on.
      writeRawInt(((int)0x89504e47));
      writeRawInt(((int)0x0d0a1a0a));
      this.width = width;
      this.height = height;
      this.bitDepth = bitDepth;
      this.colorType = colorType;
      this.interlaced = interlaced;
      writeIHDR(width, height, bitDepth, colorType, interlaced ? 1 : 0, 0, 0);
   }

   //
   // Write the IHDR
   //
   private void writeIHDR(int width, int height, int bitDepth, int colorType, int interlace,
      int compress, int filterType) throws IOException
   {
      // The length 13 must match the bytes written below.
      beginChunk(0x49484452, 13);
      writeInt(width);
      writeInt(height);
      writeCrcByte(bitDepth); // Bit depth
      writeCrcByte(colorType); // Color type
      writeCrcByte(compress); // Compression type
      writeCrcByte(filterType); // Filter type
      writeCrcByte(interlace); // Interlace type
      endChunk();
   }

   //
   // Write the PLTE
   //
   void writePalette(int[] palette, int noOfEntries) throws IOException
   {
      // create the palette data
      byte[] pal = new byte[noOfEntries * 3];
      // The top byte of each entry is dropped; only RGB goes into PLTE, 3 bytes per entry.
      int p = 0;
      for (int i = 0; i < noOfEntries; i++)
      {
         int c = palette[i];
         pal[p++] = (byte)(c >> 16 & 255);
         pal[p++] = (byte)(c >> 8 & 255);
         pal[p++] = (byte)(c & 255);
      }

      // write the palette
      writeChunk(0x504c5445, pal);
   }

   //
   // Write the image data in palette, greyscale or rgb formats.
   //
   void writeImage(int[] pixels) throws IOException
   {
      // Pixels are row-major, width*height entries. PNG needs PLTE and tRNS before this call, and
      // finish must write IEND after it.
      IdatDeflater idat = new IdatDeflater(this, 32768);
      if (interlaced)
      {
         // Passes go in order into one compressed stream, matching the order the decoder reads
         // them.
         for (int pass = 0; pass < 7; ++pass)
            encodePass(idat, pixels, InterlacePasses.firstPassStep[pass],
               InterlacePasses.secondPassStep[pass], InterlacePasses.passSteps[pass],
               InterlacePasses.passStrides[pass]);
      }
      else
         encodePass(idat, pixels, 0, 0, 1, 1);
      idat.finish();
   }

   //
   // Write the image data in byte array format. The image data must be in palette format already.
   //
   void writeImage(byte[] pixels) throws IOException
   {
      // since the image is already byte array, we just skip the pixel to byte conversion and
      // copy the data directly.
      IdatDeflater idat = new IdatDeflater(this, 32768);
      // Each byte holds one sample in its low bitDepth bits. bitDepth must be 1, 2, 4 or 8, since
      // 8/bitDepth is used as a divisor.
      if (interlaced)
      {
         for (int pass = 0; pass < 7; ++pass)
            encodePassBytes(idat, pixels, InterlacePasses.firstPassStep[pass],
               InterlacePasses.secondPassStep[pass], InterlacePasses.passSteps[pass],
               InterlacePasses.passStrides[pass]);
      }
      else
         encodePassBytes(idat, pixels, 0, 0, 1, 1);
      idat.finish();
   }

   //
   // A utility method to encode an image pass.
   //
   private void encodePass(IdatDeflater idat, int[] pixels, int firstXStep, int firstYStep, int
      xStep, int yStep) throws IOException
   {
      // Number of pixels in each row of this pass

      int passWidth = (width - firstXStep + xStep - 1) / xStep;
      // Empty passes write no rows. Example: width 3, first x 4, step 8 gives (3-4+7)/8 = 0
      // pixels.
      if ((firstXStep >= width) || (firstYStep >= height))
          return;
      int rowSize;
      if (bitDepth < 8)
      {
         int pixelsPerByte = 8 / bitDepth;
         rowSize = (passWidth + pixelsPerByte - 1) / pixelsPerByte;
      }
      else
      {
         int bytesPerPixel = (bitDepth / 8);
         rowSize = passWidth * bytesPerPixel;
         switch (colorType)
         {
         case 2:
            rowSize *= 3;
            break;
         case 4:
            rowSize *= 2;
            break;
         case 6:
            rowSize *= 4;
            break;
         }
      }
      // One extra byte for the filter type, which stays 0 (no filtering) for every row.
      byte[] lineBuffer = new byte[rowSize + 1];
      lineBuffer[0] = 0;
      for (int y = firstYStep; y < height; y += yStep)
      {
         int xPos = y * width + firstXStep;
         int destLineStart = y * width + width;
         // Row data starts after the filter byte.
         int linePos = 1;

         switch (colorType)
         {
         case 0:
            // Pixel is in grey scale format
         case 3:
            // Pixel is in palette format
            switch (bitDepth)
            {
            case 16:
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Writes the low 16 bits of each entry, high byte first.
                  int c = pixels[x];
                  lineBuffer[linePos++] = (byte)(c >> 8);
                  lineBuffer[linePos++] = (byte)c;
               }
               break;
            // Writes the low byte of each entry.
            case 8:
               for (int x = xPos; x < destLineStart; x += xStep)
                  lineBuffer[linePos++] = (byte)pixels[x];
               break;
            default:
               int mask = (1 << bitDepth) - 1;
               int linePart = 0;
               int lineIndex = 0;
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Packs from the high bits; the byte cast keeps only the low 8 bits between
                  // steps.
                  linePart = (byte)(linePart << bitDepth | (pixels[x] & mask));
                  lineIndex += bitDepth;
                  if (lineIndex >= 8)
                  {
                     lineBuffer[linePos++] = (byte)linePart;
                     lineIndex = 0;
                     linePart = 0;
                  }
               }
               // A partial last byte is left-aligned: 2-bit samples 1, 2, 3 give 0b011011, shifted
               // to 0x6C.
               if (lineIndex > 0)
                  lineBuffer[linePos++] = (byte)(linePart << (8 - lineIndex));
            }
            break;
         case 2:
            // Pixel is a RGB
            for (int x = xPos; x < destLineStart; x += xStep)
            {
               // Entries are 0xRRGGBB; one byte is written per channel.
               int c = pixels[x];
               lineBuffer[linePos++] = (byte)(c >> 16);
               lineBuffer[linePos++] = (byte)(c >> 8);
               lineBuffer[linePos++] = (byte)c;
            }
            break;
         case 4:
            // Pixel is in a grey scale with alpha format
            if (bitDepth == 8)
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Grey comes from bits 0-7 and transparency from bits 8-15, inverted into PNG
                  // alpha.
                  int c = pixels[x];
                  lineBuffer[linePos++] = (byte)c;
                  lineBuffer[linePos++] = (byte)((c >> 8) ^ 255);
               }
            }
            else
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  int c = pixels[x];
                  lineBuffer[linePos++] = (byte)(c >> 8);
                  lineBuffer[linePos++] = (byte)c;
                  // The high 16 bits hold transparency; 0 becomes alpha 65535.
                  c = 65535 - (c >>> 16);
                  lineBuffer[linePos++] = (byte)(c >>> 8);
                  lineBuffer[linePos++] = (byte)c;
               }
            }
            break;
         case 6:
            // Pixel is in RGB with alpha
            for (int x = xPos; x < destLineStart; x += xStep)
            {
               int c = pixels[x];
               lineBuffer[linePos++] = (byte)(c >> 16);
               lineBuffer[linePos++] = (byte)(c >> 8);
               lineBuffer[linePos++] = (byte)c;
               // The top byte is transparency, so 0 is written as alpha 255.
               lineBuffer[linePos++] = (byte)((c >>> 24) ^ 255);
            }
            break;
         }

         // deflate the filter type byte + line data
         idat.deflate(lineBuffer);
      }
   }

   //
   // A utility method to handle the case when the image data is held in byte array format.
   //
   private void encodePassBytes(IdatDeflater idat, byte[] pixels, int firstXStep, int firstYStep,
      int xStep, int yStep) throws IOException
   {
      // Number of pixels in each row of this pass

      int passWidth = (width - firstXStep + xStep - 1) / xStep;
      if ((firstXStep >= width) || (firstYStep >= height))
          return;
      // Rows are sized in packed bytes plus the filter byte.
      int pixelsPerByte = 8 / bitDepth;
      byte[] lineBuffer = new byte[(passWidth + pixelsPerByte - 1) / pixelsPerByte + 1];
      lineBuffer[0] = 0;
      for (int y = firstYStep; y < height; y += yStep)
      {
         int xPos = y * width + firstXStep;
         int destLineStart = y * width + width;
         int linePos = 1;
         if (bitDepth == 8)
         {
            for (int x = xPos; x < destLineStart; x += xStep)
               lineBuffer[linePos++] = pixels[x];
         }
         else
         {
            int mask = (1 << bitDepth) - 1;
            int linePart = 0;
            int lineIndex = 0;
            for (int x = xPos; x < destLineStart; x += xStep)
            {
               linePart = (byte)(linePart << bitDepth | (pixels[x] & mask));
               lineIndex += bitDepth;
               if (lineIndex >= 8)
               {
                  lineBuffer[linePos++] = (byte)linePart;
                  lineIndex = 0;
                  linePart = 0;
               }
            }
            if (lineIndex > 0)
               lineBuffer[linePos++] = (byte)(linePart << (8 - lineIndex));
         }

         // deflate the filter type byte + line data
         idat.deflate(lineBuffer);
      }
   }

   //
   // Write the IEND.
   //
   void finish() throws IOException
   {
      // IEND carries no data; a null array gives length 0 and is never read.
      writeChunk(0x49454e44, null);
   }

   //
   // Write the tRNS byte array. The image must be in palette format already.
   //
   void writeTransparencyBytes(byte[] tRNS) throws IOException
   {
      // One alpha byte per palette entry, in palette order.
      beginChunk(0x74524e53, tRNS.length);
      writeData(tRNS);
      endChunk();
   }

   //
   // Write the tRNS
   //
   void writeTransparency(int transparentColor) throws IOException
   {
      beginChunk(0x74524e53, 6);
      // Writes the 6-byte RGB form, each channel as a 16-bit value in 0-255; 0x00FF8000 gives
      // 0x00FF, 0x0080, 0x0000.
      writeShort((transparentColor >> 16) & 255);
      writeShort((transparentColor >> 8) & 255);
      writeShort(transparentColor & 255);
      endChunk();
   }

   //
   // Write a chunk.
   //
   private void writeChunk(int type, byte[] data, int offset, int length) throws IOException
   {
      beginChunk(type, length);
      writeCrcBytes(data, offset, length);
      endChunk();
   }

   //
   // Write a chunk.
   //
   private void writeChunk(int type, byte[] data) throws IOException
   {
      writeChunk(type, data, 0, (data == null) ? (0) : (data.length));
   }

   //
   // Begin a chunk.
   //
   private CRC32 crc = new CRC32();
   /**
    * The length is written outside the CRC. Resetting before the type makes the CRC cover type and
    * data, as PNG requires.
    */
   private final void beginChunk(int type, int length) throws IOException
   {
      writeRawInt(length);
      crc.reset();
      writeInt(type);
   }

   //
   // End a chunk.
   //
   private final void endChunk() throws IOException
   {
      // Must follow all data writes of the chunk; it is written raw so it is not fed into itself.
      writeRawInt((int)crc.getValue());
   }

   //
   // Write the int (4 bytes).
   //
   private final void writeInt(int i) throws IOException
   {
      // No masking is needed, because CRC32.update(int) and OutputStream.write(int) use only the
      // low 8 bits.
      writeCrcByte(i >> 24);
      writeCrcByte(i >> 16);
      writeCrcByte(i >> 8);
      writeCrcByte(i);
   }

   //
   // Write the short (2 bytes).
   //
   private final void writeShort(int i) throws IOException
   {
      writeCrcByte(i >> 8);
      writeCrcByte(i);
   }

   //
   // Write the byte and update CRC.
   //
   private final void writeCrcByte(int b) throws IOException
   {
      crc.update(b);
      writeRawByte(b);
   }

   //
   // Write the bytes and update CRC.
   //
   private final void writeCrcBytes(byte[] buffer, int offset, int length) throws IOException
   {
      // Returning on zero length lets a null array stand for an empty chunk.
      if (length == 0)
         return;
      crc.update(buffer, offset, length);
      writeRawBytes(buffer, offset, length);
   }

   //
   // Write the data and update CRC
   //
   private final void writeData(byte[] data) throws IOException
   {
      if (data == null)
         return;
      writeCrcBytes(data, 0, data.length);
   }

   //
   // Write the int (4 bytes) without updating CRC
   //
   private final void writeRawInt(int i) throws IOException
   {
      writeRawByte(i >> 24);
      writeRawByte(i >> 16);
      writeRawByte(i >> 8);
      writeRawByte(i);
   }

   //
   // Write the byte without updating CRC
   //
   private final void writeRawByte(int b) throws IOException
   {
      output.write(b);
   }

   //
   // Write the bytes without updating CRC
   //
   private final void writeRawBytes(byte[] buffer, int offset, int length) throws IOException
   {
      output.write(buffer, offset, length);
   }

   private OutputStream output;
   private int width;
   private int height;
   private int bitDepth;
   private int colorType;
   private boolean interlaced;
}
