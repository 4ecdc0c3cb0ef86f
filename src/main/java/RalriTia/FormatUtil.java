/*
 * Decodes one glyph bitmap from packed font bytes. A compact or long header gives the metrics, and
 * the pixels are read either raw or run-length coded, sometimes stored column by column. They are
 * then expanded to one byte each and either scaled to the full byte range or thresholded to 0/-1.
 * When the header's upper six bits are nonzero and ch is at least 128, the bitmap is XOR-merged
 * with another glyph fetched from the font, and blank right-hand columns are trimmed last.
 */
package RalriTia;

class FormatUtil extends Glyph {
    FormatUtil(TrueTypeFont font, char ch, byte[] data, int offset, int baseOffset, int bitsPerPixel, boolean antiAlias) {
        super();
        this.font = font;
        // The low two bits select the pixel coding: 0 means raw pixels, any other value means
        // run-length coding, and 2 also means column-major order.
        int encoding = data[offset] & 3;
        int composeCode = data[offset] >> 2 & 63;
        // A second byte of exactly 128 marks the long header, whose 16-bit fields start two bytes
        // later; any other value is itself the signed advance of the 6-byte compact header.
        boolean compact = (data[offset + 1] & 255) != 128;
        int headerSize;
        if(compact) {
            this.advance = data[offset + 1];
            this.bearingX = -baseOffset;
            this.offsetX = data[offset + 2];
            this.offsetY = data[offset + 3];
            this.width = data[offset + 4] & 255;
            this.height = data[offset + 5] & 255;
            headerSize = 6;
        } else {
            this.advance = FontFile.readShort(data, offset + 2);
            this.bearingX = -baseOffset;
            this.offsetX = FontFile.readShort(data, offset + 4);
            this.offsetY = FontFile.readShort(data, offset + 6);
            this.width = FontFile.readUShort(data, offset + 8);
            this.height = FontFile.readUShort(data, offset + 10);
            headerSize = 12;
        }

        // One byte per pixel, with width columns in each of height rows.
        this.bitmap = new byte[this.width * this.height];
        this.bitDepth = antiAlias?1:0;
        int pos;
        BitReader reader;
        if(encoding == 0) {
            reader = new BitReader(data, offset + headerSize);

            for(pos = 0; pos < this.bitmap.length; ++pos) {
                this.bitmap[pos] = (byte)reader.readBits(bitsPerPixel);
            }
        } else {
            reader = new BitReader(data, offset + headerSize);
            pos = 0;

            // Run-length coded pixels: code 2 is a literal pixel, other codes are runs of blank or full pixels
            while(pos < this.bitmap.length) {
                // Code 0 starts a run of zeros and code 1 a run of full pixels, each 2 to 5 long
                // from a 2-bit count; code 3 reads one bit to choose zero or full, then a 5-bit
                // count giving 2 to 33.
                int code = reader.readBits(2);
                if(code == 2) {
                    this.bitmap[pos++] = (byte)reader.readBits(bitsPerPixel);
                    continue;
                }

                int runLength;
                if(code == 3) {
                    code = reader.readBits(1);
                    runLength = reader.readBits(5) + 2;
                } else {
                    runLength = reader.readBits(2) + 2;
                }

                // Full means every bit set, so with bitsPerPixel 4 the fill is 15.
                byte fill = (byte)(code == 0?0:(1 << bitsPerPixel) - 1);

                while(--runLength >= 0) {
                    this.bitmap[pos++] = fill;
                }
            }

            if(encoding == 2) {
                // Pixels were stored column by column
                byte[] transposed = new byte[this.bitmap.length];

                for(int row = 0; row < this.height; ++row) {
                    int rowStart = row * this.width;

                    for(int col = 0; col < this.width; ++col) {
                        // The source is column-major: with height 2, the pixel at row 1, column 2
                        // comes from index 2*2+1 = 5.
                        transposed[rowStart + col] = this.bitmap[col * this.height + row];
                    }
                }

                this.bitmap = transposed;
            }
        }

        if(antiAlias && bitsPerPixel > 1) {
            if(bitsPerPixel == 2) {
                for(pos = 0; pos < this.bitmap.length; ++pos) {
                    // Multiplying by 85 stretches 2-bit values 0..3 to 0..255, and multiplying by
                    // 17 stretches 4-bit values 0..15 the same way; 255 is stored as the byte -1,
                    // and other depths stay unscaled.
                    this.bitmap[pos] = (byte)(85 * this.bitmap[pos]);
                }
            } else if(bitsPerPixel == 4) {
                for(pos = 0; pos < this.bitmap.length; ++pos) {
                    this.bitmap[pos] = (byte)(17 * this.bitmap[pos]);
                }
            }
        } else {
            // Shift binds after subtraction, so the threshold is 1 << (bitsPerPixel - 1), which is
            // 1 for one bit and 8 for four; pixels at or above it become -1, the rest 0.
            int threshold = 1 << bitsPerPixel - 1;

            for(pos = 0; pos < this.bitmap.length; ++pos) {
                this.bitmap[pos] = this.bitmap[pos] >= threshold?(byte)-1:(byte)0;
            }
        }

        // Combine with the glyph referenced by the header code by XOR-ing it over a shared bitmap
        if(composeCode != 0 && ch >= 128) {
            // The partner is the character composeCode + 64 (code 1 selects character 65), fetched
            // with the same anti-alias setting.
            Glyph other = font.getGlyph((char)(composeCode + 64), antiAlias?1:0);
            // Here offsetX serves as the x origin and offsetY as the y origin, with rows running
            // downward to offsetY - height. The shared box covers both glyphs on each axis.
            int minTop = Math.min(other.offsetX, this.offsetX);
            int maxRight = Math.max(other.offsetX + other.width, this.offsetX + this.width);
            int maxLeft = Math.max(other.offsetY, this.offsetY);
            int minBottom = Math.min(other.offsetY - other.height, this.offsetY - this.height);
            // Example: this glyph at x 2 with width 4 and the other at x 0 with width 3 give left
            // 0, right 6, newWidth 6; y origins 10 and 12 with heights 10 and 3 give top 12,
            // bottom 0, newHeight 12.
            int newWidth = maxRight - minTop;
            int newHeight = maxLeft - minBottom;
            byte[] combined = new byte[newWidth * newHeight];

            int row;
            int srcStart;
            int dstStart;
            int colOffset;
            for(row = 0; row < this.height; ++row) {
                srcStart = row * this.width;
                // Each row moves down by how far its glyph's y origin lies below the shared top;
                // in the example, this glyph starts at row 2.
                dstStart = (row + maxLeft - this.offsetY) * newWidth;
                colOffset = this.offsetX - minTop;

                for(int col = 0; col < this.width; ++col) {
                    combined[dstStart + col + colOffset] = this.bitmap[srcStart + col];
                }
            }

            for(row = 0; row < other.height; ++row) {
                srcStart = row * other.width;
                dstStart = (row + maxLeft - other.offsetY) * newWidth;
                colOffset = other.offsetX - minTop;

                for(int col = 0; col < other.width; ++col) {
                    // XOR over the copy already written makes pixels that are full in both glyphs
                    // cancel to 0.
                    combined[dstStart + col + colOffset] ^= other.bitmap[srcStart + col];
                }
            }

            this.offsetX = minTop;
            this.offsetY = maxLeft;
            this.width = newWidth;
            this.height = newHeight;
            this.bitmap = combined;
        }

        // Drop empty columns on the right
        int width;
        for(width = this.width - 1; width >= 0; --width) {
            int index;
            // Starts at this column's entry in the last row and climbs one row per step, stopping
            // at the first nonzero pixel or once the index drops below 0.
            for(index = width + this.bitmap.length - this.width; index >= 0 && this.bitmap[index] == 0; index -= this.width) {
            }

            if(index >= 0) {
                break;
            }
        }

        // width now counts the columns to keep; a fully blank bitmap gives 0, leaving zero-length
        // rows.
        ++width;
        if(width != this.width) {
            byte[] trimmed = new byte[width * this.height];

            for(pos = 0; pos < this.height; ++pos) {
                System.arraycopy(this.bitmap, pos * this.width, trimmed, pos * width, width);
            }

            this.bitmap = trimmed;
            this.width = width;
        }

    }
}
