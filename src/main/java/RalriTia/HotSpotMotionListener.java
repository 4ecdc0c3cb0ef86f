package RalriTia;

import java.util.EventListener;

//
// Receives the mouse motion events on the hot spots of a ChartViewer.
//
public interface HotSpotMotionListener extends EventListener
{
    /**
     * The two methods follow mouseMoved and mouseDragged of MouseMotionListener.
     */
    void hotSpotMoved(HotSpotEvent e);
    void hotSpotDragged(HotSpotEvent e);
}
