/*
 * Each test builds CDML text through one helper that sets arial at size 10 with no wrapping limit
 * beyond the given width and line cap, on a fresh 300 by 120 white DrawArea. Results are checked
 * by comparing the measured width and height against plain text, or by drawing and counting pixels
 * near a colour. Two tests call static helpers directly: the keypad alignment offsets and the font
 * loader's mapping log.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

// CDML text laid out and drawn on a DrawArea: markup, inline shapes, wrapping, anchors.
public class TextTest
{
    private static DrawArea area()
    {
        DrawArea d = new DrawArea();
        d.setSize(300, 120, 0xffffff);
        return d;
    }

    private static TTFText text(DrawArea d, String s, int wrapWidth, int maxLines)
    {
        // The width and line cap vary per test, so wrapping and cutting are driven only by these
        // two arguments.
        return d.createText(s, "arial", 0, 10, 0, 0, false, wrapWidth, maxLines);
    }

    // Pixels whose red, green and blue are each within 60 of rgb
    private static int count(DrawArea d, int rgb)
    {
        BufferedImage img = d.outImage();
        int n = 0;
        for (int y = 0; y < img.getHeight(); ++y)
            for (int x = 0; x < img.getWidth(); ++x)
            {
                int p = img.getRGB(x, y), diff = 0;
                for (int s = 0; s < 24; s += 8)
                    diff = Math.max(diff, Math.abs((p >> s & 0xff) - (rgb >> s & 0xff)));
                // A pixel counts when its largest channel difference stays under 60, so
                // antialiased glyph edges can fall on either side.
                n += (diff < 60) ? 1 : 0;
            }
        return n;
    }

    @Test
    public void markupChangesFontSizeAndColourAndBreaksLines()
    {
        DrawArea d = area();
        TTFText plain = text(d, "AbCdEf", 1000, 10);
        TTFText t = text(d, "Ab<*font=courier,size=16,color=FF0000*>Cd<*/font*>Ef\nGh", 1000, 10);
        assertTrue(t.getWidth() > plain.getWidth());
        // A line raised to size 16 plus the second line after the newline must exceed twice the
        // height of one size-10 line.
        assertTrue(t.getHeight() > 2 * plain.getHeight());
        t.draw(10, 10, 0x000000);
        assertTrue(count(d, 0xff0000) > 10);
        assertTrue(count(d, 0x000000) > 10);
    }

    @Test
    public void inlineShapeTakesItsWidthAndIsDrawn()
    {
        DrawArea d = area();
        TTFText t = text(d, "A<*img=@square,width=12,color=0000FF*>B", 1000, 10);
        // The shape adds exactly its declared width of 12 to the width of the surrounding letters.
        assertEquals(text(d, "AB", 1000, 10).getWidth() + 12, t.getWidth());
        assertTrue(t.getHeight() >= 12);
        t.draw(10, 10, 0x000000);
        assertTrue(count(d, 0x0000ff) > 20);
    }

    @Test
    public void textWrapsAndTheLastAllowedLineIsCut()
    {
        DrawArea d = area();
        String s = "one two three four five six";
        TTFText cut = text(d, s, 60, 2);
        assertTrue(cut.getWidth() <= 60);
        // Capping at 2 lines gives the same height as two explicit lines, so nothing past the
        // second line is laid out.
        assertEquals(text(d, "one\ntwo", 1000, 10).getHeight(), cut.getHeight());
        assertTrue(cut.toString().contains("..."));
        TTFText all = text(d, s, 60, 10);
        assertFalse(all.toString().contains("..."));
        assertTrue(all.getHeight() > cut.getHeight());
    }

    @Test
    public void keypadAnchorOffsets()
    {
        int[] x = {0, 5, 9};
        for (int i = 0; i < 3; ++i)
        {
            // Keypad positions 7 to 9 and 1 to 3 give x offsets 0, 5 and 9 for a span of 10;
            // positions 7, 4 and 1 give the same y offsets.
            assertEquals(x[i], DrawArea.getAlignOffsetX(10, 7 + i));
            assertEquals(x[i], DrawArea.getAlignOffsetX(10, 1 + i));
            assertEquals(x[i], DrawArea.getAlignOffsetY(10, 7 - 3 * i));
        }
    }

    // A style word before a '|' still picks the bold internal font
    @Test
    public void internalFontNameWithABarKeepsItsStyle()
    {
        String log = FontLoader.fontLoadLog("cd:Arial Bold|1", 0, 10, 10);
        assertTrue(log.contains("Font Arial Bold|1 is mapped to helvbd.font."));
        assertFalse(log.contains("is mapped to helv.font."));
    }
}
