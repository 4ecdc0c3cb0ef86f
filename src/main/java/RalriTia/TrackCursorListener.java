package RalriTia;

import java.awt.event.MouseEvent;
import java.util.EventListener;

//
// Receives the mouse moves over, and exits from, the chart and the plot area of a ChartViewer.
//
public interface TrackCursorListener extends EventListener
{
    /**
     * Moves and exits are reported separately for the whole chart and for its plot area.
     */
    void mouseMovedChart(MouseEvent e);
    void mouseExitedChart(MouseEvent e);
    void mouseMovedPlotArea(MouseEvent e);
    void mouseExitedPlotArea(MouseEvent e);
}
