/*
 * Measures label boxes, bar data styles and a table with a spanned cell on a 300 x 200 white
 * drawing area. Each test reads back computed sizes and positions and compares them with boxes
 * measured the same way, so the expected values come from the measured boxes rather than from
 * fixed font metrics.
 */
package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Text boxes and tables: the keypad anchor, the margin rule, truncation, spanned table cells.
public class TextBoxTest
{
    private static DrawArea area()
    {
        DrawArea d = new DrawArea();
        d.setSize(300, 200, 0xffffff);
        return d;
    }

    /**
     * A margin of -1 leaves the margin unset, so it follows the font size; 0 and positive values
     * are kept as given.
     */
    private static LabelBox box(DrawArea d, String text, int margin)
    {
        LabelBox b = new LabelBox(d);
        b.setText(text);
        b.setMargin(margin);
        return b;
    }

    @Test
    public void boxIsAnchoredByItsAlignmentUnlessItsSizeIsGiven()
    {
        LabelBox b = box(area(), "Anchor", -1);
        b.setPos(100, 50);
        int w = b.getWidth(), h = b.getHeight();
        // Alignment 3 puts the bottom-right pixel on the anchor, so left = 100 - (w - 1) and top =
        // 50 - (h - 1); alignment 5 centres horizontally.
        b.setAlignment(3);
        assertEquals(100 - (w - 1), b.getLeftX());
        assertEquals(50 - (h - 1), b.getTopY());
        b.setAlignment(5);
        assertEquals(100 - w / 2, b.getLeftX());
        // With alignment 7 the top-left corner sits at the anchor moved by the offset: 100 + 10
        // and 50 + 20.
        b.setOffset(10, 20, 7);
        assertEquals(110, b.getLeftX());
        assertEquals(70, b.getTopY());
        LabelBox fixed = box(area(), "Anchor", -1);
        fixed.setPos(100, 50);
        fixed.setSize(40, 20);
        fixed.setAlignment(3);
        // Once the size is given, alignment 3 no longer shifts the box, so its left edge stays at
        // 100.
        assertEquals(100, fixed.getLeftX());
    }

    @Test
    public void unsetMarginsFollowTheFontSizeAndSetOnesAreKept()
    {
        DrawArea d = area();
        LabelBox none = box(d, "Margin", 0);
        LabelBox auto = box(d, "Margin", -1);
        // 8 points: 3 left and right, 1 top and bottom, one more each for a label box
        assertEquals(none.getWidth() + 8, auto.getWidth());
        assertEquals(none.getHeight() + 4, auto.getHeight());
        assertEquals(none.getWidth() + 10, box(d, "Margin", 5).getWidth());
        auto.setBackground(0xffffff, 0x000000, 2);
        // A 2-pixel border adds 2 per side on top of the unset margin, so +8 becomes +12.
        assertEquals(none.getWidth() + 12, auto.getWidth());

        BarDataStyle plain = new BarDataStyle();
        plain.setText("Margin");
        plain.computeLayout(d);
        BarDataStyle noMargin = new BarDataStyle();
        noMargin.setText("Margin");
        noMargin.setMargin(0);
        noMargin.computeLayout(d);
        // The default margin of a bar data style adds 6 to its width, not the label box's 8.
        assertEquals(noMargin.getWidth() + 6, plain.getWidth());
    }

    @Test
    public void truncateWrapsTheBoxAndCutsItsLastLine()
    {
        DrawArea d = area();
        LabelBox b = box(d, "one two three four five six", 0);
        // The width limit of 60 forces wrapping, and the 2-line limit cuts the rest, so the height
        // must equal that of an explicit two-line box.
        b.setTruncate(60, 2);
        assertTrue(b.getWidth() <= 60);
        assertEquals(box(d, "one<*br*>two", 0).getHeight(), b.getHeight());
    }

    @Test
    public void spannedCellWidensTheColumnsWithoutAFixedWidth()
    {
        DrawArea d = area();
        CDMLTable t = new CDMLTable(d, 3, 2);
        t.getColStyle(0).setSize(30, 0);
        TextBox span = t.setCell(0, 0, 3, 1, "A spanned cell much wider than thirty");
        t.setText(1, 1, "x");
        t.setText(2, 1, "a longer one");
        int[] w = {t.getColWidth(0), t.getColWidth(1), t.getColWidth(2)};
        // The column widths are read before this call, which resets the span so that its own width
        // can be measured.
        span.setWidth(0);
        int cell = span.getWidth();
        int x = box(d, "x", -1).getWidth(), y = box(d, "a longer one", -1).getWidth();
        // The span's width beyond the fixed 30 is shared between columns 1 and 2 in proportion to
        // their content widths x and y, and each share is rounded up: ceil(x * f) and ceil(y * f).
        double f = (double)(cell - 30) / (x + y);
        assertEquals(30, w[0]);
        assertEquals((int)Math.ceil(x * f), w[1]);
        assertEquals((int)Math.ceil(y * f), w[2]);
        assertEquals(t.getRowHeight(0) + t.getRowHeight(1), t.getHeight());
        t.setPos(5, 5);
        t.draw(d);
        // The table's top-left pixel at (5, 5) is expected to be black.
        assertEquals(0, d.outImage().getRGB(5, 5) & 0xffffff);
    }
}
