package RalriTia;

import java.awt.event.MouseEvent;

//
// Empty implementation of the track cursor listener
//
public abstract class TrackCursorAdapter implements TrackCursorListener {
    //
    // Mouse Movement over the chart
    //
    @Override
    public void mouseMovedChart(MouseEvent e){}

    //
    // Mouse exiting the chart
    //
    @Override
    public void mouseExitedChart(MouseEvent e){}

    //
    // Mouse Movement over the plot area
    //
    @Override
    public void mouseMovedPlotArea(MouseEvent e){}

    //
    // Mouse exiting the plot area
    //
    @Override
    public void mouseExitedPlotArea(MouseEvent e){}
}
