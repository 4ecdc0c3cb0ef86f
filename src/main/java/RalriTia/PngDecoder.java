/*
 * Decodes a PNG byte stream into one int per pixel, stored row by row. Red, green and blue sit in
 * the low three bytes, and the top byte holds an inverted alpha, so 0 means opaque and 255 << 24
 * marks a fully transparent pixel. decode checks the signature, then reads chunks until IEND and
 * verifies each chunk's CRC; IHDR must come first. PLTE and tRNS fill the palette and transparency
 * fields that the pixel conversion reads. The first IDAT chunk starts the whole image decode, and
 * IdatInflater pulls any further IDAT chunks from the stream as rows need them. All reads share
 * one scratch buffer and one running CRC, so the getters are meaningful only after decode returns.
 */
package RalriTia;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

//
// A class for decoding Png images. This class only implements the basic Pngs for use in
// RalriTia. It does not support all the Png formats.
//
class PngDecoder
{
   //
   // A utility class to handle the details of decoding the compressed data stream in the IDAT
   // chunks
   //
   private static class IdatInflater
   {
      PngDecoder decoder;
      private Inflater inflater;
      /**
       * Bytes of the current IDAT chunk's data not yet read from the stream. It starts at the
       * first chunk's length because readChunk has already consumed that chunk's length and type.
       */
      private int remaining;

      //
      // Constructor for IdatInflater.
      //
      IdatInflater(PngDecoder parent, int firstIdat)
      {
         decoder = parent;
         inflater = new Inflater();
         remaining = firstIdat;
      }

      //
      // Inflate data from the compressed data stream.
      //
      void inflate(byte[] buffer, int offset, int length) throws IOException
      {
         try
         {
            // Loops until exactly length output bytes exist or an exception is thrown, so one
            // filtered row may be built from data spread over several IDAT chunks.
            while (length > 0)
            {
               int res = inflater.inflate(buffer, offset, length);
               // A zero result is taken to mean more input is needed. The branch below closes any
               // used-up IDAT chunk by checking its CRC, requires the next chunk to be IDAT, and
               // then feeds the next piece of data.
               if (res > 0)
               {
                  // Inflated something - continue inflating until the buffer is full
                  offset += res;
                  length -= res;
               }
               else
               {
                  // If no more data in current IDAT chunk, move to next one.
                  while (remaining == 0)
                  {
                     // Verify the CRC of the current chunk
                     decoder.verifyCrc(0);

                     // Length of the next chunk
                     remaining = decoder.readChunkLength();

                     // The next chunk must be an IDAT chunk
                     if (decoder.readInt() != 0x49444154)
                         throw new IOException("Invalid PNG format - pixel stream too short");
                  }

                  // Feed more compressed data to the inflater
                  int n1 = Math.min(remaining, decoder.buffer.length);
                  // Pieces are never larger than the shared buffer, so readBytes does not
                  // reallocate it here. The inflater reads straight from that buffer, which the
                  // next readBytes or readInt call overwrites.
                  decoder.readBytes(n1);
                  remaining -= n1;
                  inflater.setInput(decoder.buffer, 0, n1);
               }
            }
         }
         catch (DataFormatException e)
         {
            // Corrupt compressed data is reported as the same IOException type as every other
            // format error.
            throw new IOException("Invalid PNG format - image compression error");
         }
      }

      //
      // Get the remaining length.
      //
      int getRemaining()
      {
         return remaining;
      }
   }

   //
   // Constructor for PngDecoder.
   //
   PngDecoder(InputStream inputStream)
   {
      input = inputStream;
   }

   //
   // Check Png signature
   //
   private void checkSignature() throws IOException
   {
      // Both words are read raw, so they stay out of the CRC. The || skips the second read once
      // the first word mismatches.
      if (readRawInt() != ((int)0x89504e47) || readRawInt() != ((int)0x0d0a1a0a))
            throw new IOException("Invalid PNG format - incorrect signature");
   }

   //
   // Read Png header.
   //
   private int readHeader(int length) throws IOException
   {
      // Only the first 13 bytes are parsed. readChunk skips any longer remainder before it checks
      // the CRC.
      if (length < 13)
         throw new IOException("Invalid PNG format - header too short");
      width = readInt();
      height = readInt();
      bitDepth = readUnsignedByte();
      colorType = readUnsignedByte();
      readUnsignedByte(); // Compress, ignored
      readUnsignedByte(); // filter, ignored
      interlaced = readUnsignedByte() != 0;
      // The product is computed in long so an oversized image is rejected before the pixel array
      // is allocated; for example, 65536 by 65536 exceeds Integer.MAX_VALUE.
      if ((width <= 0) || (height <= 0) || ((long)width * height > Integer.MAX_VALUE))
         throw new IOException("Invalid PNG format - invalid image size");
      if ((bitDepth != 1) && (bitDepth != 2) && (bitDepth != 4) && (bitDepth != 8) && (bitDepth != 16))
         throw new IOException("Invalid PNG format - invalid bit depth");
      // Allocating pixels marks the header as seen, and readChunk relies on that for every later
      // chunk.
      pixels = new int[width * height];

      return 13;
   }

   //
   // Read Png palette.
   //
   private int readPalette(int length) throws IOException
   {
      // Returning 0 makes readChunk skip the whole chunk, so a palette is ignored for non-palette
      // color types.
      if (colorType != 3)
         return 0;

      // Read the palette data
      readBytes(length);
      // Each entry takes 3 bytes. A 9-byte chunk gives 3 entries, and the 256-entry array accepts
      // any 8-bit index; entries not filled stay 0, which is opaque black.
      int noOfEntries = Math.min(256, length / 3);
      palette = new int[256];
      for (int i = 0; i < noOfEntries; ++i)
      {
         int j = i * 3;
         palette[i] = (buffer[j] & 255) << 16 | (buffer[j + 1] & 255) << 8 | buffer[j + 2] & 255;
      }

      return length;
   }

   //
   // Read Png transparent colors.
   //
   private int readTransparency(int length) throws IOException
   {
      // Each case returns how many bytes it consumed. Returning 0 for an unexpected length lets
      // readChunk skip the chunk unchanged.
      switch (colorType)
      {
      case 0:
         // grey scale - only one transparent color
         if (length != 2)
            return 0;
         transparentColor = readUnsignedShort();
         return 2;

      case 2:
         // RGB - only one transparent color
         if (length != 6)
            return 0;

         // At 8 bits only the low byte of each 16-bit sample is kept, packed as 0xRRGGBB to match
         // the packed pixel values compared later. The 16-bit path keeps three separate full
         // samples.
         if (bitDepth == 8)
            transparentColor = (readUnsignedShort() << 16 & 0xff0000) | (readUnsignedShort() << 8 &
               0xff00) | (readUnsignedShort() & 0xff);
         else
         {
            transparentRed = readUnsignedShort();
            transparentGreen = readUnsignedShort();
            transparentBlue = readUnsignedShort();
         }
         return 6;

      case 3:
         // Palette color
         if (palette == null)
            return 0;

         readBytes(length);
         // Capped at 256 entries; a tRNS chunk read before PLTE is skipped because palette is
         // still null.
         for (int i = 0; i < Math.min(length, palette.length); ++i)
         {
            // Stored alpha is inverted. A tRNS byte of 0x80 gives 0x7f in the top byte, and a byte
            // of 0 replaces the whole entry with the fully transparent marker, dropping its color.
            int alpha = (buffer[i] ^ 255) & 255;
            if (alpha == 255)
               palette[i] = (255 << 24);
            else if (alpha > 0)
               palette[i] |= (alpha << 24);
         }

         return length;

      default:
         // No transparent color for other colorTypes
         return 0;
      }
   }

   //
   // Decode the Png image.
   //
   void decode() throws IOException
   {
      // IEND itself passes through readChunk, so its CRC is verified before decode returns.
      checkSignature();
      while (readChunk() != 0x49454e44) // loop till IEND
         ;
   }

   //
   // Read 4 bytes from input without advancing CRC.
   //
   private int readRawInt() throws IOException
   {
      if (input.readNBytes(buffer, 0, 4) != 4)
         throw new IOException("Unexpected EOF");
      // Bytes are big-endian. The sign extension of buffer[0] is shifted out, so bytes 00 00 00 0D
      // give 13.
      return buffer[0] << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
   }

   //
   // Read the length of a chunk.
   //
   private int readChunkLength() throws IOException
   {
      // The length field sits outside the CRC, so the reset comes before the type, which readInt
      // then adds.
      crc.reset();
      return readRawInt();
   }

   //
   // Read a sequence of bytes into buffer and advancing CRC.
   //
   private void readBytes(int n) throws IOException
   {
      // The buffer grows to the largest n requested and is never shrunk; later reads reuse the
      // larger array.
      if (buffer.length < n)
         buffer = new byte[n];
      if (input.readNBytes(buffer, 0, n) != n)
         throw new IOException("Unexpected EOF");
      crc.update(buffer, 0, n);
   }

   //
   // Read an unsigned byte from input.
   //
   private int readUnsignedByte() throws IOException
   {
      readBytes(1);
      return buffer[0] & 255;
   }

   //
   // Read an unsigned short from input.
   //
   private int readUnsignedShort() throws IOException
   {
      readBytes(2);
      return (buffer[0] & 255) << 8 | buffer[1] & 255;
   }

   //
   // Read an int (4 bytes) from input.
   //
   private int readInt() throws IOException
   {
      readBytes(4);
      return buffer[0] << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
   }

   //
   // Skip bytes (still advancing CRC).
   //
   private void skipBytes(int n) throws IOException
   {
      // Reads in buffer-sized pieces so that skipping a large chunk never grows the buffer, while
      // the skipped bytes still enter the CRC.
      while (n > 0)
      {
         int chunkLen = Math.min(n, buffer.length);
         readBytes(chunkLen);
         n -= chunkLen;
      }
   }

   //
   // Verify CRC
   //
   private void verifyCrc(int skip) throws IOException
   {
      skipBytes(skip);
      // CRC32 yields a 32-bit value in a long. Casting to int matches the signed int that
      // readRawInt assembles from the stored bytes.
      if ((int)crc.getValue() != readRawInt())
          throw new IOException("Invalid PNG format - CRC error");
   }

   //
   // Read a chunk.
   //
   boolean dataStarted = false;
   /**
    * Reads one chunk and returns its type. Handlers report how many data bytes they consumed, and
    * verifyCrc skips the rest, so unknown chunk types are passed over whole but still CRC-checked.
    */
   private int readChunk() throws IOException
   {
      int length = readChunkLength();
      int type = readInt();

      if ((pixels == null) && (type != 0x49484452))
         throw new IOException("Invalid PNG format - no header");

      int bytesRead = 0;
      switch (type)
      {
      case 0x49484452: // IHDR
         bytesRead = readHeader(length);
         break;

      case 0x504c5445: // PLTE
         bytesRead = readPalette(length);
         break;

      case 0x74524e53: // tRNS
         bytesRead = readTransparency(length);
         break;

      case 0x49444154: // IDAT
         // Later IDAT chunks seen here keep bytesRead at 0 and are skipped whole.
         if (!dataStarted)
         {
            // only inflate the first IDAT chunk. All other IDAT chunks are inflated on
            // demand by the IdatInflater.
            dataStarted = true;

            if ((colorType == 3) && (palette == null))
               throw new IOException("Invalid PNG format - no palatte");

            bytesRead = decodeImageData(length);
         }
         break;
      }
      verifyCrc(length - bytesRead);
      return type;
   }

   //
   // Filter type 1
   //
   private static void unfilterSub(byte[] currentLine, int bytesPerPixel)
   {
      // Byte compound addition wraps modulo 256, as the unfiltering needs. The first bytesPerPixel
      // bytes have no left neighbour and stay unchanged.
      for (int i = bytesPerPixel; i < currentLine.length; ++i)
         currentLine[i] += currentLine[i - bytesPerPixel];
   }

   //
   // Filter type 2
   //
   private static void unfilterUp(byte[] currentLine, byte[] previousLine)
   {
      for (int i = 0; i < currentLine.length; ++i)
         currentLine[i] += previousLine[i];
   }

   //
   // Filter type 3
   //
   private static void unfilterAverage(byte[] currentLine, byte[] previousLine, int
      bytesPerPixel)
   {
      // With no left neighbour the average uses 0, so each of these bytes adds half the byte
      // above.
      for (int i = 0; i < bytesPerPixel; ++i)
         currentLine[i] += (previousLine[i] & 255) / 2;

      for (int i = bytesPerPixel; i < currentLine.length; ++i)
         currentLine[i] += ((previousLine[i] & 255) + (currentLine[i - bytesPerPixel] & 255)) / 2;
   }

   //
   // Absolute value of x
   //
   private final static int abs(int x)
   {
      return (x < 0) ? (-x) : (x);
   }

   //
   // Paeth Predictor function
   //
   private final static int paethPredictor(int a, int b, int c)
   {
      int p = a + b - c;
      int pa = abs(p - a);
      int pb = abs(p - b);
      int pc = abs(p - c);
      // Ties prefer a, then b. With a=10, b=20, c=15: p=15, pa=5, pb=5, pc=0, so c is chosen.
      return (pa <= pb && pa <= pc) ? (a) : (pb <= pc ? b : c);
   }

   //
   // Filter type 4
   //
   private static void unfilterPaeth(byte[] currentLine, byte[] prevLine, int bytesPerPixel)
   {
      // With no left or upper-left neighbour both are 0, so the predictor always picks the byte
      // above.
      for (int i = 0; i < bytesPerPixel; ++i)
         currentLine[i] += prevLine[i];

      for (int i = bytesPerPixel; i < currentLine.length; ++i)
         currentLine[i] += paethPredictor(currentLine[i - bytesPerPixel] & 255, prevLine[i] & 255,
            prevLine[i - bytesPerPixel] & 255);
   }

   //
   // Inflate and filter the compressed data in the IDAT chunks. Returns the no. of bytes read.
   //
   private int decodeImageData(int firstIdat) throws IOException
   {
      // Each call builds a fresh inflater for one image, starting from the first IDAT chunk's
      // length.
      IdatInflater idat = new IdatInflater(this, firstIdat);

      if (interlaced)
      {
         // Adam7 interlacing - the image is stored in 7 passes

         for (int pass = 0; pass < 7; ++pass)
            decodePass(idat, InterlacePasses.firstPassStep[pass],
               InterlacePasses.secondPassStep[pass], InterlacePasses.passSteps[pass],
               InterlacePasses.passStrides[pass]);
      }
      else
         decodePass(idat, 0, 0, 1, 1);
      return firstIdat - idat.getRemaining();
   }

   //
   // A utility method to decode an image pass.
   //
   private void decodePass(IdatInflater idat, int firstXStep, int firstYStep, int xStep, int yStep)
      throws IOException
   {
      // Number of pixels in each row of this pass

      int passWidth = (width - firstXStep + xStep - 1) / xStep;
      // This return must stay ahead of the division by passWidth below; an empty pass could
      // otherwise give 0 there.
      if ((firstXStep >= width) || (firstYStep >= height))
         return;
      int rowSize;
      if (bitDepth < 8)
      {
         int pixelsPerByte = 8 / bitDepth;
         // For example, 10 pixels at 4 bits give pixelsPerByte 2 and rowSize (10 + 1) / 2 = 5
         // bytes.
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
      byte[] lineBuffer = new byte[rowSize];
      byte[] previousLine = new byte[rowSize];
      for (int i = 0; i < rowSize; i++)
         lineBuffer[i] = 0;
      // Bytes per complete pixel, used as the left-neighbour distance in filters: 8-bit RGB with
      // 10 pixels gives 30 / 10 = 3. Sub-byte depths give 0 here, which max raises to 1.
      int bytesPerPixel = Math.max(1, rowSize / passWidth);
      // Each pass gets fresh buffers, so its first row filters against an all-zero row above.
      for (int y = firstYStep; y < height; y += yStep)
      {
         // swap currentLine and prevLine, then read in new line
         byte[] tmpLine = lineBuffer;
         lineBuffer = previousLine;
         previousLine = tmpLine;

         // The filter type byte is read into position 0 and saved. The next call then overwrites
         // the buffer with the row's data bytes.
         idat.inflate(lineBuffer, 0, 1);
         int filterType = lineBuffer[0];
         idat.inflate(lineBuffer, 0, lineBuffer.length);
         // The type is read as a signed byte; any value other than 0 to 4 leaves the row as
         // inflated.
         switch (filterType)
         {
         case 0:
            break;
         case 1:
            unfilterSub(lineBuffer, bytesPerPixel);
            break;
         case 2:
            unfilterUp(lineBuffer, previousLine);
            break;
         case 3:
            unfilterAverage(lineBuffer, previousLine, bytesPerPixel);
            break;
         case 4:
            unfilterPaeth(lineBuffer, previousLine, bytesPerPixel);
            break;
         }

         // xPos is the first pixel this pass writes in row y, and destLineStart is the index just
         // past that row's end.
         int xPos = y * width + firstXStep;
         int destLineStart = y * width + width;
         int linePos = 0;

         switch (colorType)
         {
         case 0:
            // Pixel is in grey scale format
            switch (bitDepth)
            {
            case 16:
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // 16-bit grey keeps only its high byte for each channel, so 0xABCD becomes
                  // 0xABABAB. Transparency is compared against the full 16-bit sample.
                  int c = (lineBuffer[linePos++] & 255) << 8 | lineBuffer[linePos++] & 255;
                  if (c == transparentColor)
                     pixels[x] = (255 << 24);
                  else
                     pixels[x] = (c << 8 & 0xff0000) | (c & 0xff00) | (c >> 8 & 0xff);
               }
               break;
            case 8:
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  int g = lineBuffer[linePos++] & 255;
                  if (g == transparentColor)
                     pixels[x] = (255 << 24);
                  else
                     pixels[x] = (g << 16) | (g << 8) | g;
               }
               break;
            default:
               // Samples are unpacked from the high bits down. shift starts at 0 so the first
               // pixel loads a byte; at 2 bits the shifts then go 6, 4, 2, 0. The mask removes the
               // sign bits of the signed byte.
               int mask = (1 << bitDepth) - 1;
               int shift = 0;
               int c = 0;
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  if (shift <= 0)
                  {
                     c = lineBuffer[linePos++];
                     shift = 8 - bitDepth;
                  }
                  else
                     shift -= bitDepth;
                  int g = (c >> shift) & mask;
                  if (g == transparentColor)
                     pixels[x] = (255 << 24);
                  else
                  {
                     // expand the grey level to 8 bits
                     for (int i = bitDepth; i < 8; i += bitDepth)
                        g |= (g << bitDepth);
                     // The loop repeats the sample across 8 bits: at 2 bits, 2 becomes 10, then
                     // 42, then 170 (0xAA), so the maximum maps to 255.
                     pixels[x] = (g << 16) | (g << 8) | g;
                  }
               }
            }
            break;
         case 2:
            // Pixel is a RGB
            if (bitDepth == 8)
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  int c = (lineBuffer[linePos++] & 255) << 16 | (lineBuffer[linePos++] & 255) <<
                     8 | lineBuffer[linePos++] & 255;

                  // The default transparentColor has its top byte set, and a packed 24-bit value
                  // never has, so without a tRNS chunk no pixel matches.
                  if (c == transparentColor)
                     pixels[x] = (255 << 24);
                  else
                     pixels[x] = c;
               }
            }
            else
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  int r = (lineBuffer[linePos++] & 255) << 8 | lineBuffer[linePos++] & 255;
                  int g = (lineBuffer[linePos++] & 255) << 8 | lineBuffer[linePos++] & 255;
                  int b = (lineBuffer[linePos++] & 255) << 8 | lineBuffer[linePos++] & 255;

                  // The defaults of -1 never equal a 16-bit sample, so without tRNS every pixel is
                  // opaque. Only the high byte of each channel is kept.
                  if (r == transparentRed && g == transparentGreen && b == transparentBlue)
                     pixels[x] = (255 << 24);
                  else
                     pixels[x] = (r << 8 & 0xff0000) | (g & 0xff00) | (b >> 8);
               }
            }
            break;
         case 3:
            // Pixel is in palette format
            if (bitDepth == 8)
               for (int x = xPos; x < destLineStart; x += xStep)
                  pixels[x] = palette[lineBuffer[linePos++] & 255];
            else
            {
               int mask = (1 << bitDepth) - 1;
               int shift = 0;
               int c = 0;
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  if (shift <= 0)
                  {
                     c = lineBuffer[linePos++];
                     shift = 8 - bitDepth;
                  }
                  else
                     shift -= bitDepth;
                  // The palette already holds inverted alpha from tRNS, so the lookup yields the
                  // finished pixel value.
                  pixels[x] = palette[(c >> shift) & mask];
               }
            }
            break;
         case 4:
            // Pixel is in a grey scale with alpha format
            if (bitDepth == 8)
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // A zero alpha byte yields the fully transparent marker and skips the two-byte
                  // sample without keeping its grey level.
                  if (lineBuffer[linePos + 1] == 0)
                  {
                     pixels[x] = (255 << 24);
                     linePos += 2;
                  }
                  else
                  {
                     int g = lineBuffer[linePos++] & 255;
                     pixels[x] = (g << 16) | (g << 8) | g | (((lineBuffer[linePos++] ^ 255) &
                        255) << 24);
                  }
               }
            }
            else
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Tests only the high byte of the 16-bit alpha. Both grey and alpha keep their
                  // high bytes, and linePos steps over each low byte.
                  if (lineBuffer[linePos + 2] == 0)
                  {
                     pixels[x] = (255 << 24);
                     linePos += 4;
                  }
                  else
                  {
                     int g = lineBuffer[linePos++] & 255;
                     linePos++;
                     pixels[x] = (g << 16) | (g << 8) | g | (((lineBuffer[linePos++] ^ 255) &
                        255) << 24);
                     linePos++;
                  }
               }
            }
            break;
         case 6:
            // Pixel is in RGB with alpha
            if (bitDepth == 8)
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Alpha is the fourth byte of each pixel. When it is zero, the whole four-byte
                  // sample is skipped and the pixel becomes fully transparent.
                  if (lineBuffer[linePos + 3] == 0)
                  {
                     pixels[x] = (255 << 24);
                     linePos += 4;
                  }
                  else
                  {
                     pixels[x] = (lineBuffer[linePos++] & 255) << 16 | (lineBuffer[linePos++] &
                        255) << 8 | lineBuffer[linePos++] & 255 | (((lineBuffer[linePos++] ^ 255)
                        & 255) << 24);
                  }
               }
            }
            else
            {
               for (int x = xPos; x < destLineStart; x += xStep)
               {
                  // Offset 6 is the high byte of the 16-bit alpha. Each channel keeps its high
                  // byte, and linePos steps over each low byte.
                  if (lineBuffer[linePos + 6] == 0)
                  {
                     pixels[x] = (255 << 24);
                     linePos += 8;
                  }
                  else
                  {
                     int c = (lineBuffer[linePos++] & 255) << 16;
                     linePos++;
                     c |= (lineBuffer[linePos++] & 255) << 8;
                     linePos++;
                     c |= lineBuffer[linePos++] & 255;
                     linePos++;
                     c |= ((lineBuffer[linePos++] ^ 255) & 255) << 24;
                     linePos++;
                     pixels[x] = c;
                  }
               }
            }
            break;
         }
      }
   }

   //
   // Get the image width.
   //
   int getWidth()
   {
      return width;
   }

   //
   // Get the image height.
   //
   int getHeight()
   {
      return height;
   }

   /// <summary>
   /// Get the image pixels.
   /// </summary>
   int[] getPixels()
   {
      // Returns the decoder's own array, not a copy; it is null until decode has read IHDR.
      return pixels;
   }

   private InputStream input;
   /**
    * Shared scratch space for every read, including the compressed input fed to IdatInflater.
    */
   private byte[] buffer = new byte[32768];
   /**
    * Running CRC of the current chunk's type and data, reset at each chunk length.
    */
   private CRC32 crc = new CRC32();

   private int width;
   private int height;
   private int bitDepth;
   private int colorType;
   private boolean interlaced;

   private int[] pixels;
   private int[] palette;
   /**
    * Holds a packed grey or 8-bit RGB value set by tRNS, compared against decoded samples.
    */
   private int transparentColor = ((int)0xff000000);
   private int transparentRed = -1;
   private int transparentBlue = -1;
   private int transparentGreen = -1;
}
