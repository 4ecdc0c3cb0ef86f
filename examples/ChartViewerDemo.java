import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.*;

import RalriTia.*;

//
// A window with a ChartViewer showing a line chart with hot spots (its image map) and tooltips,
// zoomed and scrolled with the mouse (drag, click, wheel), with a track cursor, and a
// ViewPortControl beside it that moves the view.
//
public class ChartViewerDemo
{
    static final int N = 300;
    static final int PLOT_LEFT = 55, PLOT_TOP = 25, PLOT_WIDTH = 560, PLOT_HEIGHT = 330;
    static double[] xData = new double[N], yData = new double[N];
    static ChartViewer viewer = new ChartViewer();
    static JLabel status = new JLabel(" ");

    public static void main(String[] args)
    {
        // A fixed seed makes the noise, and so the chart, the same on every run.
        Random r = new Random(7);
        for (int i = 0; i < N; ++i)
        {
            xData[i] = i;
            yData[i] = 50 + 25 * Math.sin(i / 15.0) + 8 * r.nextGaussian();
        }
        // The frame and its components are built on the Swing event thread.
        SwingUtilities.invokeLater(ChartViewerDemo::open);
    }

    static void open()
    {
        // Mouse usage: 1 drag to scroll (a click hits the hot spots), 3 zoom in (click or drag a
        // box), 4 zoom out; the wheel zooms in every mode
        viewer.setFullRange("x", 0, N - 1);
        viewer.setMouseUsage(1);
        viewer.setMouseWheelZoomRatio(1.1);
        viewer.setZoomInWidthLimit(0.05);
        viewer.setToolTipText("Click a point, drag to scroll, wheel to zoom");
        viewer.addViewPortListener(new ViewPortAdapter() {
            public void viewPortChanged(ViewPortChangedEvent e)
            {
                // The chart is redrawn only when the event says the view port change needs a new
                // chart.
                if (e.needUpdateChart())
                    drawChart();
            }
        });
        viewer.addHotSpotListener(new HotSpotAdapter() {
            public void hotSpotClicked(HotSpotEvent e)
            {
                status.setText("Clicked " + e.get("title") + "   " + e.getAttrValues());
            }
        });
        viewer.addTrackCursorListener(new TrackCursorAdapter() {
            public void mouseMovedPlotArea(MouseEvent e)
            {
                trackCursor();
            }
        });
        drawChart();

        ViewPortControl control = new ViewPortControl();
        control.setViewer(viewer);
        control.setChart(overviewChart());

        JToolBar tools = new JToolBar();
        ButtonGroup group = new ButtonGroup();
        String[] names = {"Scroll", "Zoom in", "Zoom out"};
        int[] usages = {1, 3, 4};
        for (int i = 0; i < names.length; ++i)
        {
            // The loop variable i is not effectively final, so each button's lambda captures its
            // own copy of the usage.
            int usage = usages[i];
            // Only Scroll starts selected, matching the setMouseUsage(1) set in open().
            JToggleButton b = new JToggleButton(names[i], usage == 1);
            b.addActionListener(a -> viewer.setMouseUsage(usage));
            group.add(b);
            tools.add(b);
        }

        JPanel side = new JPanel(new BorderLayout());
        side.add(control, BorderLayout.NORTH);
        JFrame frame = new JFrame("RalriTia ChartViewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(tools, BorderLayout.NORTH);
        frame.add(viewer, BorderLayout.CENTER);
        frame.add(side, BorderLayout.EAST);
        frame.add(status, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
    }

    // The main chart, its x axis set to the part of the full range in the view port
    static void drawChart()
    {
        XYChart c = new XYChart(640, 400, 0xffffff);
        c.setPlotArea(PLOT_LEFT, PLOT_TOP, PLOT_WIDTH, PLOT_HEIGHT, 0xffffff);
        // When zoomed, the line runs past the plot area; clipping keeps the drawing inside it.
        c.setClipping();
        c.addLineLayer(yData, 0x3366cc, "Signal").setXData(xData);
        // The x axis gets the view port's part of the full range 0 to N - 1, so a zoom or scroll
        // redraws only that part.
        viewer.syncLinearAxisWithViewPort("x", c.xAxis());
        viewer.setChart(c);
        viewer.setImageMap(c.getHTMLImageMap("clickable", "", "title='x = {x}: {value|1}'"));
    }

    // The whole series, small, for the ViewPortControl
    static XYChart overviewChart()
    {
        XYChart c = new XYChart(200, 120, 0xffffff);
        c.setPlotArea(5, 5, 190, 110, 0xffffff);
        c.addLineLayer(yData, 0x3366cc).setXData(xData);
        // The overview always spans the full range, unrounded, so its x pixels match the range the
        // ViewPortControl moves the view port over.
        c.xAxis().setLinearScale(0, N - 1);
        c.xAxis().setRounding(false, false);
        c.xAxis().setColors(Chart.Transparent, Chart.Transparent);
        c.yAxis().setColors(Chart.Transparent, Chart.Transparent);
        return c;
    }

    // A vertical line at the mouse on the dynamic layer, removed when the mouse leaves the plot
    static void trackCursor()
    {
        XYChart c = (XYChart)viewer.getChart();
        int x = viewer.getPlotAreaMouseX();
        DrawArea d = c.initDynamicLayer();
        // The line runs from 25 to 355, the top and bottom of the plot area, so these constants
        // must stay equal to those given to setPlotArea in drawChart.
        d.line(x, PLOT_TOP, x, PLOT_TOP + PLOT_HEIGHT, 0x888888, 1);
        // The value under the mouse is clamped to 0 to N - 1 so it can index yData. For example,
        // -0.4 at the left edge gives 0.
        int i = Math.max(0, Math.min(N - 1, (int)Math.round(c.getXValue(x))));
        status.setText(String.format("x = %d   value = %.1f", i, yData[i]));
        viewer.updateDisplay();
        viewer.removeDynamicLayer("mouseexitedplotarea");
    }
}
