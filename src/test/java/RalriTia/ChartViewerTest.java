/*
 * Drives ChartViewer without a screen by feeding built MouseEvents straight into processMouseEvent
 * and processMouseMotionEvent. It checks image-map parsing and hit testing, drag and click zoom of
 * the x view port, and the order of hot-spot, motion and track-cursor callbacks. viewer sets the
 * full x range 0..100 before the chart, whose x axis is synced to the view port. The zoom test
 * rebuilds the chart in viewPortChanged to read the new axis range.
 */
package RalriTia;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class ChartViewerTest {
    // A viewer showing a 300x200 line chart with the plot area at (50,20)-(250,170).
    private static XYChart chart(ChartViewer v) {
        XYChart c = new XYChart(300, 200);
        c.setPlotArea(50, 20, 200, 150);
        c.addLineLayer(new double[] {1, 4, 2, 5, 3});
        // Syncing ties the x axis to the viewer's "x" range, so the axis shows the view port's
        // share of 0..100.
        if (v != null)
            v.syncLinearAxisWithViewPort("x", c.xAxis());
        return c;
    }

    private static ChartViewer viewer() {
        ChartViewer v = new ChartViewer();
        v.setSize(300, 200);
        v.setFullRange("x", 0, 100);
        v.setChart(chart(v));
        return v;
    }

    private static void mouse(ChartViewer v, int id, int x, int y) {
        // Button 1 is held only while pressing and dragging.
        int mods = (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED)
            ? InputEvent.BUTTON1_DOWN_MASK : 0;
        int button = (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED
            || id == MouseEvent.MOUSE_EXITED) ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        MouseEvent e = new MouseEvent(v, id, 0, mods, x, y, 1, false, button);
        // Motion events go through the motion path and all others through processMouseEvent, as
        // AWT routes them.
        if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED)
            v.processMouseMotionEvent(e);
        else
            v.processMouseEvent(e);
    }

    @Test
    public void imageMapParsingAndHitTest() {
        ChartViewer v = new ChartViewer();
        v.setImageMap("<area shape=\"rect\" coords=\"10,10,50,50\" href=\"a.html?x=1&x=2&n=%41B\""
            + " title=\"p&#38;q\">\n<area shape=\"circle\" coords=\"100,100,10\" title=\"x>y\">\n"
            + "<area shape=\"poly\" coords=\"200,0,250,50,200,50\" href=\"b\">\n"
            + "<area shape=\"rect\" coords=\"0,0,300,300\" href=\"all\">");
        // 30, 30 lies in the first rectangle; its href splits into the path and query parameters,
        // with %41 and &#38; decoded.
        Hashtable r = v.getHotSpot(30, 30);
        assertEquals("a.html", r.get("path"));
        assertEquals("1\u001F2", r.get("x"));     // repeated parameters are joined
        assertEquals("AB", r.get("n"));
        assertEquals("p&q", r.get("title"));
        assertSame(r, v.getHotSpot(50, 10));      // edges inside; attributes parsed once
        assertEquals("x>y", v.getHotSpot(105, 105).get("title"));   // '>' in a title
        assertEquals("b", v.getHotSpot(210, 40).get("path"));
        // Later areas are matched only when earlier ones miss, so the catch-all rectangle answers
        // outside the triangle.
        assertEquals("all", v.getHotSpot(240, 10).get("path"));     // outside the triangle
        assertEquals("all", v.getHotSpot(108, 108).get("path"));    // outside the circle
        // x 301 is past the catch-all rectangle's right edge of 300.
        assertNull(v.getHotSpot(301, 5));
    }

    @Test
    public void dragZoomChangesViewPortAndAxis() {
        ChartViewer v = viewer();
        List<SelectionEvent> sel = new ArrayList<>();
        XYChart[] redrawn = new XYChart[1];
        v.addViewPortListener(new ViewPortAdapter() {
            public void viewPortChanged(ViewPortChangedEvent e) {
                assertTrue(e.needUpdateChart());
                v.setChart(redrawn[0] = chart(v));
            }
            public void selectionChanged(SelectionEvent e) {
                sel.add(e);
            }
        });
        v.setMouseUsage(3);
        v.setZoomInCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));  // no GIF headless
        mouse(v, MouseEvent.MOUSE_PRESSED, 100, 60);
        mouse(v, MouseEvent.MOUSE_DRAGGED, 200, 60);
        mouse(v, MouseEvent.MOUSE_RELEASED, 200, 60);
        // The plot spans x 50..250, so 100 and 200 are 0.25 and 0.75 of it: left 0.25, width 0.5.
        assertEquals(0.25, v.getViewPortLeft(), 1e-9);
        assertEquals(0.5, v.getViewPortWidth(), 1e-9);
        // Only the x direction zooms, so the height stays whole.
        assertEquals(1, v.getViewPortHeight(), 1e-9);
        // One event shows the selection during the drag, and the other hides it on release.
        assertEquals(2, sel.size());
        assertTrue(sel.get(0).isVisible());
        assertEquals(0.25, sel.get(0).getLeft(), 1e-9);
        assertEquals(0.5, sel.get(0).getWidth(), 1e-9);
        assertFalse(sel.get(1).isVisible());
        assertEquals(25, redrawn[0].xAxis().getMinValue(), 1e-9);
        // A view port of 0.25 to 0.75 of the full range 0..100 gives an axis of 25..75.
        assertEquals(75, redrawn[0].xAxis().getMaxValue(), 1e-9);
    }

    @Test
    public void clickZoomIsBoundedToTheFullRange() {
        ChartViewer v = viewer();
        v.setMouseUsage(3);
        mouse(v, MouseEvent.MOUSE_PRESSED, 250, 60);    // the right edge of the plot area
        mouse(v, MouseEvent.MOUSE_RELEASED, 250, 60);
        // A single click halves the width around the clicked point, here the right end at 1.0.
        assertEquals(0.5, v.getViewPortWidth(), 1e-9);
        assertEquals(0.5, v.getViewPortLeft(), 1e-9);   // 0.75 clamped to 1 - width
    }

    @Test
    public void eventsReachEachListener() {
        ChartViewer v = viewer();
        v.setImageMap("<area shape=\"rect\" coords=\"60,30,80,50\" href=\"pt?i=2\" title=\"two\">");
        List<String> log = new ArrayList<>();
        v.addHotSpotListener(new HotSpotAdapter() {
            public void hotSpotEntered(HotSpotEvent e) { log.add("enter"); }
            public void hotSpotClicked(HotSpotEvent e) { log.add("click " + e.get("i")); }
            public void hotSpotExited(HotSpotEvent e) { log.add("exit"); }
        });
        v.addHotSpotMotionListener(new HotSpotMotionAdapter() {
            public void hotSpotMoved(HotSpotEvent e) { log.add("move"); }
        });
        v.addTrackCursorListener(new TrackCursorAdapter() {
            public void mouseMovedPlotArea(MouseEvent e) {
                // a track cursor: a vertical line on the dynamic layer
                DrawArea d = v.getChart().initDynamicLayer();
                // The line is drawn at the mouse's chart x, so the red pixel at x 70 proves where
                // it landed.
                d.line(v.getPlotAreaMouseX(), 20, v.getPlotAreaMouseX(), 170, 0xff0000, 1);
                v.updateDisplay();
                log.add("plot");
            }
            public void mouseExitedPlotArea(MouseEvent e) { log.add("leave plot"); }
            public void mouseExitedChart(MouseEvent e) { log.add("leave chart"); }
        });
        mouse(v, MouseEvent.MOUSE_MOVED, 70, 40);
        assertEquals("two", v.getToolTipText());
        assertEquals(0xffff0000, ((java.awt.image.BufferedImage)v.getImage()).getRGB(70, 100));
        mouse(v, MouseEvent.MOUSE_CLICKED, 70, 40);
        mouse(v, MouseEvent.MOUSE_MOVED, 290, 190);
        // At 290, 190 the mouse is outside the plot area and the hot spot.
        assertTrue(v.getToolTipText().endsWith("(unregistered)"));
        mouse(v, MouseEvent.MOUSE_EXITED, 299, 199);
        // Entering the plot area fires before the hot-spot callbacks, and leaving it fires before
        // the hot-spot exit.
        assertEquals("[plot, enter, move, click 2, leave plot, exit, leave chart]", log.toString());
    }
}
