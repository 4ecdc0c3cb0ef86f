/*
 * Checks the static shape and effect helpers on Chart. Shape codes from the StarShape,
 * PolygonShape and related factories expand through getShapePath into flat x, y arrays on a scale
 * of plus or minus 1000. Effect codes from applyEffectDirection and the effect factories report
 * their direction, edge and kind.
 */
package RalriTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartShapesTest
{
    @Test
    public void shapeCodesGiveTheirPaths()
    {
        // A five-point star has ten vertices, so twenty numbers.
        assertEquals(20, Chart.getShapePath(Chart.StarShape(5)).length);
        int[] hexagon = Chart.getShapePath(Chart.PolygonShape(6));
        assertArrayEquals(new int[]{0, 1000}, new int[]{hexagon[0], hexagon[1]});
        int[] pentagon = Chart.getShapePath(Chart.Polygon2Shape(5));
        // Indices 1 and 9 are the y values of the first and fifth vertex.
        assertEquals(pentagon[1], pentagon[9]);
        for (int v : Chart.getShapePath(Chart.CrossShape(0.2)))
            assertTrue(Math.abs(v) <= 1000);
        int[] arrow = Chart.getShapePath(Chart.ArrowShape(90, 1, 0.5, 0.5));
        assertArrayEquals(new int[]{500, 500}, new int[]{arrow[0], arrow[1]});
        assertEquals(0, Chart.getShapePath(7).length);
        // Code 7 gives an empty path, but code 0 gives no path at all.
        assertNull(Chart.getShapePath(0));
        assertEquals(7, Chart.getSymbolHeight(7));
        // A height in the bits from 16 up takes precedence over the low bits.
        assertEquals(9, Chart.getSymbolHeight(7 | 9 << 16));
    }

    @Test
    public void effectsKeepTheirLightAndEdge()
    {
        assertEquals(0, Chart.applyEffectDirection(0, 8));
        int raised = Chart.applyEffectDirection(3, 8);
        assertEquals(2, Math.abs(raised) >> 18 & 3);
        // A code that already has a direction keeps 8 when 4 is applied to it.
        assertEquals(8, Chart.getEffectDirection(Chart.applyEffectDirection(raised, 4)));
        assertEquals(2, Chart.getEffectDirection(Chart.applyEffectDirection(-3, 8)));
        assertTrue(Chart.hasPlainEdge(Chart.flatBorder(3)));
        assertFalse(Chart.hasPlainEdge(-3));
        assertTrue(Chart.isShadingEffect(Chart.applyEffectDirection(Chart.cylinderEffect(), 4)));
        assertFalse(Chart.isGradientEffect(Chart.cylinderEffect()));
        int[] g = Chart.getEffectGradient(-Chart.Gradient, 0.5);
        assertTrue(g[1] < g[3]);
    }
}
