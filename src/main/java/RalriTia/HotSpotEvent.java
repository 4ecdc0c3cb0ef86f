package RalriTia;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

//
// A mouse event on a hot spot of a ChartViewer: a copy of the mouse event under the given id,
// carrying the attributes of the hot spot (path, url parameters, coords, title).
//
public class HotSpotEvent extends MouseEvent
{
    private Hashtable attrValues;

    public HotSpotEvent(MouseEvent e, int id, Hashtable attrValues)
    {
        // Every field but the id is copied, including the source component and the screen
        // position.
        super(e.getComponent(), id, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
            e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
        this.attrValues = attrValues;
    }

    // The attributes of the hot spot
    public Hashtable getAttrValues()
    {
        return attrValues;
    }

    // One attribute of the hot spot, or null if it has none
    public String get(String key)
    {
        // A null key throws, as Hashtable does. A value that is not a String throws
        // ClassCastException.
        return (String)attrValues.get(key);
    }
}
