package RalriTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

// Linear meters: horizontal and vertical meters with colour scale, zone, labels, ticks and
// pointer, and the value-to-pixel mapping.
public class LinearMeterTest
{
    /**
     * The scale is given as value, colour pairs: 0 is green, 100 is red.
     */
    private static final double[] SCALE = {0, 0x00ff00, 100, 0xff0000};

    private static int rgb(BufferedImage img, int x, int y)
    {
        return img.getRGB(x, y) & 0xffffff;
    }

    // Whether the box x0..x1, y0..y1 holds a dark (label text) pixel
    private static boolean hasText(BufferedImage img, int x0, int y0, int x1, int y1)
    {
        for (int x = x0; x <= x1; ++x)
            for (int y = y0; y <= y1; ++y)
                if ((rgb(img, x, y) & 0xff) < 0x60 && (rgb(img, x, y) >> 8 & 0xff) < 0x60)
                    return true;
        return false;
    }

    private static boolean isRed(int c)
    {
        // c holds 24 bits, so c >> 16 is the red channel alone.
        return (c >> 16) > 0xc0 && (c >> 8 & 0xff) < 0x40;
    }

    private static boolean isGreen(int c)
    {
        return (c >> 16) < 0x40 && (c >> 8 & 0xff) > 0xc0;
    }

    @Test
    public void horizontalMeterDrawsScaleZoneTicksLabelsAndPointer()
    {
        // Meter on x 15..235, y 25..45, labels above, rail and pointer below
        LinearMeter m = new LinearMeter(250, 75, 0xeeeeee);
        m.setMeter(15, 25, 220, 20, Chart.Top);
        m.setScale(0, 100, 10);
        m.addColorScale(SCALE);
        m.addZone(60, 80, 0x0000ff);
        m.addPointer(40, 0xff00ff);
        BufferedImage img = m.makeChart().outImage();

        assertTrue(isGreen(rgb(img, m.getCoor(5), 35)));
        assertTrue(isRed(rgb(img, m.getCoor(95), 35)));
        // The zone 60..80 covers 65 and is drawn in its own colour over the colour scale.
        assertEquals(0x0000ff, rgb(img, m.getCoor(65), 35));
        // 50 falls on a tick, one every 10 from setScale(0, 100, 10).
        assertEquals(0x000000, rgb(img, m.getCoor(50), 35));
        // y 48 lies 3 below the meter's bottom edge (45), where the pointer sits.
        assertEquals(0xff00ff, rgb(img, m.getCoor(40), 48));
        assertTrue(hasText(img, m.getCoor(50) - 8, 5, m.getCoor(50) + 8, 21));
    }

    @Test
    public void verticalMeterDrawsScaleTicksLabelsAndPointer()
    {
        // Meter on x 30..50, y 18..223, labels on the left, rail and pointer on the right
        LinearMeter m = new LinearMeter(70, 240, 0xeeeeee);
        m.setMeter(30, 18, 20, 205, Chart.Left);
        m.setScale(0, 100, 10);
        m.addColorScale(SCALE);
        m.addPointer(75, 0xff00ff);
        BufferedImage img = m.makeChart().outImage();

        assertTrue(isGreen(rgb(img, 40, m.getCoor(5))));
        assertTrue(isRed(rgb(img, 40, m.getCoor(95))));
        assertEquals(0x000000, rgb(img, 40, m.getCoor(50)));
        // x 53 lies 3 right of the meter's right edge (50).
        assertEquals(0xff00ff, rgb(img, 53, m.getCoor(75)));
        assertTrue(hasText(img, 2, m.getCoor(50) - 3, 28, m.getCoor(50) + 3));
    }

    @Test
    public void valuesMapAlongTheMeterAndVerticalOrReversedMetersRunBackwards()
    {
        LinearMeter m = new LinearMeter(300, 300);
        m.setScale(0, 100);
        m.setMeter(20, 10, 200, 30, Chart.Bottom);
        assertEquals(20, m.getCoor(0));
        // 20 + 200 * 25 / 100 = 70.
        assertEquals(70, m.getCoor(25));
        assertEquals(220, m.getCoor(100));
        m.setMeter(20, 10, 200, 30, Chart.Bottom, true);
        // Reversed, 25 maps to 220 - 50 = 170.
        assertEquals(170, m.getCoor(25));
        // Vertical meters put the minimum at the bottom unless reversed
        m.setMeter(20, 10, 30, 200, Chart.Left);
        // The bottom edge is 10 + 200 = 210, and 25 maps to 210 - 50 = 160.
        assertEquals(210, m.getCoor(0));
        assertEquals(160, m.getCoor(25));
        m.setMeter(20, 10, 30, 200, Chart.Right, true);
        // Reversed, 25 maps to 10 + 50 = 60, measured from the top.
        assertEquals(60, m.getCoor(25));
    }

    // A pointer at a missing value points at 0
    @Test
    public void pointerAtNoValuePointsAtZero()
    {
        LinearMeter m = new LinearMeter(250, 75, 0xeeeeee);
        m.setMeter(15, 25, 220, 20, Chart.Top);
        m.setScale(-50, 50, 10);
        m.addPointer(Chart.NoValue, 0xff00ff);
        // On a -50..50 scale, 0 is mid-meter, not its left end.
        assertEquals(0xff00ff, rgb(m.makeChart().outImage(), m.getCoor(0), 48));
    }
}
