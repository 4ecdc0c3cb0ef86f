package RalriTia;

import java.awt.event.MouseEvent;
import java.util.EventObject;

//
// The selection box of a ChartViewer changed: its position and size in view port units, and
// whether it is visible. The source is the viewer the mouse event came from.
//
public class SelectionEvent extends EventObject
{
    private boolean visible;
    private double left, top, width, height;

    /**
     * Only classes in this package create these; the values cannot change after construction.
     */
    SelectionEvent(MouseEvent e, boolean visible, double left, double top, double width,
        double height)
    {
        // The source is the component the mouse event came from, not the MouseEvent; EventObject
        // rejects a null source.
        super(e.getSource());
        this.visible = visible;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() { return visible; }
    public double getLeft() { return left; }
    public double getTop() { return top; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
}
