package RalriTia;

import java.util.EventListener;

//
// Receives the mouse button and enter/exit events on the hot spots of a ChartViewer.
//
public interface HotSpotListener extends EventListener
{
    /**
     * Each call carries the hot spot's attributes through get and getAttrValues of the event.
     */
    void hotSpotPressed(HotSpotEvent e);
    void hotSpotReleased(HotSpotEvent e);
    void hotSpotClicked(HotSpotEvent e);
    void hotSpotEntered(HotSpotEvent e);
    void hotSpotExited(HotSpotEvent e);
}
