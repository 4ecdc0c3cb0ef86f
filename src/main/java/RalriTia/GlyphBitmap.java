package RalriTia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.reflect.Constructor;

//
// A Glyph for normal Java Fonts
//
class GlyphBitmap extends Glyph
{
    /**
     * Renders one character. offsetX receives the padded image's x offset and offsetY receives
     * yStart; trimBitmap later moves both inward.
     */
    GlyphBitmap(FontHandle handle, Font f, char w, int advance, int xStart, int yStart, int maxHeight, int renderMode) {

        // Render modes 4 and 5 use LCD sub-pixel anti-aliasing.
        boolean lcdMode = (renderMode != 5) && (renderMode != 4) ? false : true;
        FontRenderContext frc = null;
        RenderingHints.Key renderQualityKey = null;

        //
        // Set the FontRenderContext to use LCD anti-aliasing
        //
        if (lcdMode) {
            // Reflection keeps this class loadable on runtimes without the LCD hint fields or
            // constructor. Any failure falls back to mode 1 grayscale anti-aliasing.
            try {
                //
                // Use reflection to get LCD handles, in case of running on a Java version which
                // does not have LCD support.
                //
                renderQualityKey = (RenderingHints.Key)RenderingHints.class.getField("KEY_TEXT_LCD_CONTRAST").get(null);
                Constructor FontRenderContextJ6 = FontRenderContext.class.getConstructor(
                    new Class[]{AffineTransform.class, Object.class, Object.class}); 
                frc = (FontRenderContext)FontRenderContextJ6.newInstance(new Object[]{null,
                    RenderingHints.class.getField("VALUE_TEXT_ANTIALIAS_LCD_HRGB").get(null),
                    RenderingHints.VALUE_FRACTIONALMETRICS_OFF});
            } catch (Exception e) {
                renderMode = 1;
                lcdMode = false;
            }
        }

        // Outside LCD mode, anti-aliasing is on for every mode except 0, and fractional metrics
        // are off.
        if (null == frc)
            frc = new FontRenderContext(null, renderMode != 0, false);

        GlyphVector gv = f.createGlyphVector(frc, new char[]{w});
        GlyphMetrics metrics = gv.getGlyphMetrics(0);

        font = handle;
        this.advance = metrics.getAdvanceX();
        bearingX = xStart;

        Rectangle2D bounds = metrics.getBounds2D();
        // One pixel of padding on each side. With bounds minX 0.4 and width 5.2: offsetX = -1 and
        // width = 6 + 1 + 1 = 8.
        offsetX = (int)Math.floor(bounds.getMinX()) - 1;
        offsetY = yStart;
        width = (int)Math.ceil(bounds.getWidth() + bounds.getMinX()) - offsetX + 1;
        height = maxHeight;
        bitmap = null;
        bitDepth = renderMode;

        // An empty bound or zero height gives no bitmap, and the check at the end zeroes the
        // geometry.
        if ((width > 0) && (height > 0)) {
            //
            // Draw the glyph image into a buffered image
            //
            BufferedImage bitmapResource = new BufferedImage(width, height,
                lcdMode ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D bitmapResourceGraphics = bitmapResource.createGraphics();

            //
            // Fill the background in the LCD anti-aliasing mode.
            //
            if (lcdMode) {
                // The LCD image has no alpha, so the glyph is drawn white on black and coverage is
                // read from the color.
                bitmapResourceGraphics.setBackground(Color.black);
                bitmapResourceGraphics.setColor(Color.white);
                bitmapResourceGraphics.clearRect(0, 0, bitmapResource.getWidth(), bitmapResource.getHeight());
                // 100 is the lowest contrast value the LCD hint accepts; the range is 100 to 250.
                bitmapResourceGraphics.setRenderingHint(renderQualityKey, new Integer(100));
            }

            // Shifting by -offsetX puts the padded left column at x = 0.
            bitmapResourceGraphics.drawGlyphVector(gv, -offsetX, offsetY);
            final int subPixelRatio = (bitDepth == 5) ? 3 : 1;

            // Band 3 of an ARGB raster is alpha, which holds the coverage.
            if (!lcdMode) {
                // In anti-alias mode, we use the alpha channel for the glyph alpha value.
                trimBitmap(bitmapResource.getRaster().getSamples(0, 0, width, height, 3, (int[])null), false);
            } else {
                // The clone lets the loops below rewrite pixels without touching the image's own
                // buffer.
                int[] rawPixels = (int[])((DataBufferInt)bitmapResource.getRaster().getDataBuffer()).getData().clone();
                boolean rgbBitmap = (bitDepth == 5);

                if (!rgbBitmap) {
                    //
                    // Generate the alpha value from the weighted average of the RGB values
                    //
                    for (int i = rawPixels.length - 1; i >= 0; i--) {
                        int pixel = rawPixels[i];
                        // Red, green and blue are weighted 1:2:1 with rounding. White gives (255 +
                        // 255 + 510 + 2) / 4 = 255; pure green gives 128.
                        rawPixels[i] = ((pixel & 0xff) + (pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) * 2 + 2) / 4;
                    }
                } else {
                    // Keep the RGB color bands only
                    for (int i = rawPixels.length - 1; i >= 0; i--) {
                        // Only the 24 color bits are kept, so trimBitmap treats any pixel with
                        // color as used.
                        rawPixels[i] &= 0xffffff;
                    }
                }
                trimBitmap(rawPixels, rgbBitmap);
            }

            bitmapResourceGraphics.dispose();
        }

        // Blank glyphs keep zero geometry so nothing is drawn or offset.
        if (bitmap == null) {
            height = width = offsetX = offsetY = 0;
        }
    }

    //
    // Trim the non-used parts of the bitmap and store the result as one byte per pixel, or as
    // three bytes (red, green, blue) per pixel if rgb is true.
    //
    private void trimBitmap(int[] rawPixels, boolean rgb) {
        // Scans back from the end for the last nonzero pixel.
        int lastOpaquePixel = rawPixels.length;
        while (lastOpaquePixel > 0) {
            --lastOpaquePixel;
            if (rawPixels[lastOpaquePixel] != 0)
                break;
        }

        // All pixels are zero, so the glyph has no image.
        if (lastOpaquePixel == 0) {
            // The glyph is invisible (like a space)
            bitmap = null;
            return;
        }

        // A nonzero pixel is known to exist, so this forward scan stops inside the array.
        int firstOpaquePixel = -1;
        do {
            ++firstOpaquePixel;
        } while (rawPixels[firstOpaquePixel] == 0);

        //
        // The glyph has image data
        //
        int firstRow = firstOpaquePixel / width;
        // lastRow is exclusive.
        int lastRow = (lastOpaquePixel / width) + 1;

        // Find the left and right non-used columns
        int firstCol = 0;
        for(firstCol = 0; firstCol < width; ++firstCol) {
            // Each column is scanned bottom-up, one row (width) at a time, starting from the last
            // row.
            int checkPos = firstCol + rawPixels.length - width;
            while ((checkPos >= 0) && (rawPixels[checkPos] == 0))
                checkPos -= width;
            if (checkPos >= 0)
                break;
        }

        int lastCol = width - 1;
        for (lastCol = width - 1; lastCol >= 0; --lastCol) {
            int checkPos = lastCol + rawPixels.length - width;
            while ((checkPos >= 0) && (rawPixels[checkPos] == 0))
                checkPos -= width;
            if (checkPos >= 0)
                break;
        }
        // lastCol is now exclusive.
        ++lastCol;

        //
        // Update the glyph position and dimension
        //
        offsetY -= firstRow;
        // For example, width 8 with firstCol 2 and lastCol 6 gives a new width of 4 and adds 2 to
        // offsetX.
        height = lastRow - firstRow;
        offsetX += firstCol;
        int oldPitch = width;
        width = lastCol - firstCol;

        // Copy the trimmed bitmap
        if (rgb) {
            bitmap = new byte[width * height * 3];
            for (int row = 0; row < height; ++row) {
                // Source rows keep the untrimmed stride oldPitch.
                int src = (row + firstRow) * oldPitch + firstCol;
                int dest = row * width * 3;
                for (int col = 0; col < width; ++col) {
                    int pixel = rawPixels[src++];
                    // Stored in red, green, blue order, three bytes per pixel.
                    bitmap[dest++] = (byte)(pixel >> 16 & 0xff);
                    bitmap[dest++] = (byte)(pixel >> 8 & 0xff);
                    bitmap[dest++] = (byte)(pixel & 0xff);
                }
            }
            return;
        }

        bitmap = new byte[width * height];
        for (int row = 0; row < height; ++row) {
            int src = (row + firstRow) * oldPitch + firstCol;
            int dest = row * width;
            // Each byte takes the low 8 bits, a value from 0 to 255.
            for (int col = 0; col < width; ++col)
                bitmap[dest++] = (byte)rawPixels[src++];
        }
    }
}
