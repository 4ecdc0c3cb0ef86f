package RalriTia;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/// <summary>
/// ViewPortControl is a JLabel component that displays a miniature chart with a
/// rectangle reflecting the current view port of a ChartViewer.
/// 
/// Associate it with a ChartViewer using the ViewPortControl.setViewer method to 
/// control its view port. ViewPortControl uses mouse clicks, mouse dragging and
/// mouse wheel events to adjust the ChartViewer's view port.
/// </summary>
public class ViewPortControl extends JLabel
{
    /// <summary>
    /// Creates a ViewPortControl component.
    /// </summary>
    public ViewPortControl()
    {
        // Register the cursors to use during dragging
        setCursor(4, Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));        // left
        // Handles follow the numeric keypad layout, so 4 is the left edge and 6 the right;
        // setCursor maps each handle to a slot in handleCursors through toCursorIndex.
        setCursor(6, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));        // right
        setCursor(8, Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));        // top
        setCursor(2, Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));        // bottom
        setCursor(7, Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));       // top-left
        setCursor(9, Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));       // top-right
        setCursor(1, Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));       // bottom-left
        setCursor(3, Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));       // bottom-right
        // The inside handle gets a null cursor, so getHandleCursor falls back to defaultCursor
        // while the pointer is over the view port body.
        setCursor(5, null);                                                      // inside

        // Listen to the parent ChartViewer, if it changes re-draw us to reflect the changes
        parentVpChangedHandler = new ViewPortAdapter()
        {
            public void viewPortChanged(ViewPortChangedEvent e)
            {
                // Redrawing goes through onViewPortChanged, so it happens only when the event asks
                // for a chart update.
                onViewPortChanged(e);
            }
        };
    }

    // AlignX and alignY translate the mouse coordinates to the position within the chart
    // image inside the container, taking into consideration the alignment setting.
    private double alignX(int x)
    {
        Icon icon = getIcon();
        if (null != icon)
        {
            Dimension size = getSize();
            switch (getHorizontalAlignment())
            {
                case JLabel.CENTER:
                    // The centered offset rounds up: with a 201 pixel label and a 100 pixel icon,
                    // (201 - 100 + 1) / 2 = 51 pixels are removed.
                    x -= ((size.width - icon.getIconWidth() + 1) / 2);
                    break;

                case JLabel.RIGHT:
                    x -= (size.width - icon.getIconWidth());
                    break;

                // LEADING and TRAILING depend on component orientation; with LEFT or no icon, x
                // passes through unchanged.
                case JLabel.LEADING:
                    if (!getComponentOrientation().isLeftToRight())
                        x -= (size.width - icon.getIconWidth());
                    break;

                case JLabel.TRAILING:
                    if (getComponentOrientation().isLeftToRight())
                        x -= (size.width - icon.getIconWidth());
                    break;
            }
        }
        return x;
    }

    private double alignY(int y)
    {
        Icon icon = getIcon();
        if (null != icon)
        {
            Dimension size = getSize();
            switch (getVerticalAlignment())
            {
                case JLabel.CENTER:
                    // Only CENTER and BOTTOM shift y; TOP and any other value leave the coordinate
                    // as the label reports it.
                    y -= ((size.height - icon.getIconHeight() + 1) / 2);
                    break;

                case JLabel.BOTTOM:
                    y -= (size.height - icon.getIconHeight());
                    break;
            }
        }
        return y;
    }

    //
    // Conversion between viewport coordinates and pixel coordinates within the plot area
    //
    private int toPixelX(double rx) { return getPlotLeft() + (int)MathUtil.round(rx * Math.max(0, getPlotWidth())); }
    /**
     * A negative plot height, as before setChart has run, is treated as zero, so every relative
     * value maps to the plot top.
     */
    private int toPixelY(double ry) { return getPlotTop() + (int)MathUtil.round(ry * Math.max(0, getPlotHeight())); }
    /**
     * A plot one pixel wide or less returns 0 rather than dividing by a zero or negative width.
     */
    private double toRelativeX(double px) { return (getPlotWidth() <= 1) ? 0 : (px - getPlotLeft()) / getPlotWidth(); }
    private double toRelativeY(double py) { return (getPlotHeight() <= 1) ? 0 : (py - getPlotTop()) / getPlotHeight(); }

    private int getPlotLeft() { return plotLeft; }
    private int getPlotTop() { return plotTop; }
    private int getPlotWidth() { return plotWidth; }
    private int getPlotHeight() { return plotHeight; }

    /**
     * The plot rectangle stays at -1 until setChart reads it from the chart; isInsidePlot and the
     * pixel conversions use these values unchanged.
     */
    private int plotLeft = -1;
    private int plotTop = -1;
    private int plotWidth = -1;
    private int plotHeight = -1;

    // Mouse handles are numbered like a numeric keypad: 7, 8, 9 are top-left, top, top-right;
    // 4, 5, 6 are left, inside, right; 1, 2, 3 are bottom-left, bottom, bottom-right.
    // 0 means no handle and 100 means outside the view port.
    private int dragHandle = 0;		                        // The handle being dragged
    /**
     * Drag coordinates are held after alignment, so they are relative to the chart image and not
     * to the label.
     */
    private double dragStartX = 0, dragStartY = 0;          // Mouse coordinates at the starting of dragging.

    // Mouse coordinates during dragging. It is stored so that we can detect if the mouse dragged enough to
    // drag outside of the range in order to do zooming/selection.
    private double dragX = 0, dragY = 0;

    // The view port settings of the ChartViewer when the dragging starts.
    private double startViewLeft = 0, startViewTop = 0, startViewWidth = 0, startViewHeight = 0;

    private boolean zooming = false;                        // Whether it is zooming or panning
    private boolean dragged = false;                        // Whether it has dragged during panning
    /**
     * Once set during a press, exceededMinDrag stays true until the next press, so a drag that
     * wanders back to its start is still not treated as a click.
     */
    private boolean exceededMinDrag = false;                // Whether the drag has exceeded the miminal drag
    private boolean zoomRectVisible = false;                // Whether the zoom rect has been shown

    /// <summary>
    /// Sets whether dragging outside the view port area will start a new selection.
    /// 
    /// The default is true.
    /// </summary>
    ///
    /// <value>
    /// True if dragging outside the view port area will start a new selection,
    /// False otherwise.
    /// </value>
    public void setDragOutsideToSelect(boolean b)
    {
        dragOutsideToSelect = b;
    }

    public boolean getDragOutsideToSelect()
    {
        return dragOutsideToSelect;
    }

    private boolean dragOutsideToSelect = true;

    /// <summary>
    /// Sets whether dragging inside the view port will move the view port.
    /// 
    /// The default is true.
    /// </summary>
    /// 
    /// <value>
    /// True if dragging inside the view port will move the view port.
    /// </value>    
    public void setDragInsideToMove(boolean b)
    {
        dragInsideToMove = b;
    }

    public boolean getDragInsideToMove()
    {
        return dragInsideToMove;
    }

    private boolean dragInsideToMove = true;

    /// <summary>
    /// Sets whether dragging the border of the view port to resize the
    /// view port.
    /// 
    /// The default is true.
    /// </summary>
    /// <value>
    /// True if dragging the border of the view port to resize the
    /// view port.
    /// </value>
    public void setDragBorderToResize(boolean b)
    {
        dragBorderToResize = b;
    }

    public boolean getDragBorderToResize()
    {
        return dragBorderToResize;
    }

    private boolean dragBorderToResize = true;

    /// <summary>
    /// Sets whether clicking in a position outside the view port will center
    /// the view port to that position.
    /// 
    /// The default is true.
    /// </summary>
    /// 
    /// <value>
    /// True if clicking in a position outside the view port will center
    /// the view port to that position.
    /// </value>
    public void setClickToCenter(boolean b)
    {
        clickToCenter = b;
    }

    public boolean getClickToCenter()
    {
        return clickToCenter;
    }

    private boolean clickToCenter = true;

    //
    // Customization settings
    //

    /// <summary>
    /// Gets or sets the fill color of the view port.
    /// 
    /// The default value is Chart.Transparent.
    /// </summary>
    /// <value>
    /// The fill color of the view port.
    /// </value>
    public void setViewPortFillColor(Color c)
    {
        viewPortFillColor = c;
    }

    public Color getViewPortFillColor()
    {
        return viewPortFillColor;
    }

    private Color viewPortFillColor = Chart.NColor(Chart.Transparent);

    /// <summary>
    /// Gets or sets the border color of the view port.
    /// 
    /// The default value is 0x7f000000.
    /// </summary>
    /// <value>
    /// The border color of the view port.
    /// </value>
    public void setViewPortBorderColor(Color c)
    {
        viewPortBorderColor = c;
    }

    public Color getViewPortBorderColor()
    {
        return viewPortBorderColor;
    }

    private Color viewPortBorderColor = Chart.NColor(0x7f000000);


    /// <summary>
    /// Gets or sets the border width of the view port.
    /// 
    /// The default value is 1.
    /// </summary>
    /// <value>
    /// The border width of the view port.
    /// </value>
    public void setViewPortBorderWidth(int width)
    {
        viewPortBorderWidth = width;
    }

    public int getViewPortBorderWidth()
    {
        return viewPortBorderWidth;
    }

    private int viewPortBorderWidth = 1;


    /// <summary>
    /// Gets or sets the color to use for the externally visible area.
    /// That is, the area outside the view port.
    /// 
    /// The default value is 0x7fffffff.
    /// </summary>
    /// <value>
    /// The color to use for the externally visible area.
    /// </value>
    public void setViewPortExternalColor(Color c)
    {
        viewPortExternalColor = c;
    }

    public Color getViewPortExternalColor()
    {
        return viewPortExternalColor;
    }

    private Color viewPortExternalColor = Chart.NColor(0x7fffffff);

    /// <summary>
    /// Gets or sets the border color of the selection box when dragging to
    /// select a zoom region.
    /// 
    /// The default value is 0x7f000000.
    /// </summary>
    /// <value>
    /// The border color of the selection box.
    /// </value>
    public void setSelectionBorderColor(Color c)
    {
        selectionBorderColor = c;
    }

    public Color getSelectionBorderColor()
    {
        return selectionBorderColor;
    }

    private Color selectionBorderColor = Chart.NColor(0x7f000000);

    /// <summary>
    /// Gets or sets the border width of the selection box when dragging to
    /// select a zoom region.
    /// 
    /// The default value is 1.
    /// </summary>
    /// <value>
    /// The border width of the selection box.
    /// </value>
    public void setSelectionBorderWidth(int width)
    {
        selectionBorderWidth = width;
    }

    public int getSelectionBorderWidth()
    {
        return selectionBorderWidth;
    }

    private int selectionBorderWidth = 1;

    private Cursor defaultCursor = Cursor.getDefaultCursor();
    /**
     * Nine slots, one per handle 1 to 9; the slot order is set by toCursorIndex and not by handle
     * number.
     */
    private Cursor[] handleCursors = new Cursor[9];

    // Return the index of the cursor for the mouse handle
    private int toCursorIndex(int handle)
    {
        switch(handle)
        {
            // 0 and 100 have no slot and get -1, which makes getHandleCursor use defaultCursor.
            case 5: return 0;
            case 4: return 1;
            case 6: return 2;
            case 8: return 3;
            case 2: return 4;
            case 7: return 5;
            case 9: return 6;
            case 1: return 7;
            case 3: return 8;
        }
        return -1;
    }

    // Return the mouse cursor for the mouse handle
    private Cursor getHandleCursor(int handle)
    {
        int i = toCursorIndex(handle);
        return (i == -1) ? defaultCursor : (null != handleCursors[i] ? handleCursors[i] : defaultCursor);
    }

    /// <summary>
    /// Defines the cursor to use for the mouse.
    /// </summary>
    /// 
    /// <param name="handle">
    /// 0 for the default cursor, otherwise, it should be one of the mouse handles
    /// to define the cursor for the various handles.
    /// </param>
    /// <param name="cursor">
    /// The cursor to associate with the handle.
    /// </param>
    public void setCursor(int handle, Cursor cursor)
    {
        // Handle 0 replaces the default cursor; any other handle without a slot, such as 100, is
        // ignored.
        if (handle == 0)
            defaultCursor = cursor;
        else
        {
            int i = toCursorIndex(handle);
            if ((i >= 0) && (i < handleCursors.length))
                handleCursors[i] = cursor;
        }
    }    
    
     @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // The superclass runs first so registered listeners see the event before the drag state
        // changes.
        super.processMouseMotionEvent(e);
        onMouseMove(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // Forward the event to the protected methods
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            onMousePressed(e);
        }

        if (e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            onMouseReleased(e);
        }
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e)
    {
        // Forward the event to the protected methods
        super.processMouseWheelEvent(e);
        onMouseWheel(e);
    }

    //
    // ChartViewer event handlers
    //

    // Handler for ViewPortChanged event
    private void onViewPortChanged(ViewPortChangedEvent e)
    {
        if (e.needUpdateChart())
            // When the view port changed, we need to redraw the view port.
            redrawViewPort();
    }

    //
    // MouseEvent handlers
    //

    // Handler for mouse down event. Initiate dragging.
    private void onMousePressed(MouseEvent e)
    {
        // The exact equality check means a press with a modifier key held, or with another button
        // down, starts no drag.
        if ((null != viewer) && (e.getModifiers() == InputEvent.BUTTON1_MASK))
        {
            // Dragging to either pan or zoom
            dragStartX = dragX = alignX(e.getX());
            dragStartY = dragY = alignY(e.getY());
            dragHandle = findHandle(e);

            // remember the starting viewport
            startViewLeft = viewer.getViewPortLeft();
            startViewTop = viewer.getViewPortTop();
            startViewWidth = viewer.getViewPortWidth();
            startViewHeight = viewer.getViewPortHeight();

            // All four flags clear on each press; a stale zooming or dragged flag would replay the
            // previous gesture on release.
            zooming = dragged = exceededMinDrag = zoomRectVisible = false;
        }
    }

    // Handler for mouse up event. Terminates dragging to either pan or zoom
    private void onMouseReleased(MouseEvent e)
    {
        if ((null != viewer) && (e.getModifiers() == InputEvent.BUTTON1_MASK))
        {
            // Dragging ends.
            dragHandle = 0;
            if (zooming)
            {
                // Zooming - complete the zooming operation
                if (zoomRectVisible)
                {
                    // Zoom direction 1 is vertical only, so x is kept; direction 0 is horizontal
                    // only, so y is kept, as in findHandle.
                    if (viewer.getZoomDirection() != 1)
                    {
                        double x1 = MathUtil.clamp(0, toRelativeX(dragStartX), 1);
                        double x2 = MathUtil.clamp(0, toRelativeX(dragX), 1);
                        viewer.setViewPortLeft(Math.min(x1, x2));
                        // The width is kept at or above the zoom-in limit, so a zero-width
                        // selection still gives a usable view port.
                        viewer.setViewPortWidth(Math.max(viewer.getZoomInWidthLimit(), Math.abs(x1 - x2)));
                    }
                    if (viewer.getZoomDirection() != 0)
                    {
                        double y1 = MathUtil.clamp(0, toRelativeY(dragStartY), 1);
                        double y2 = MathUtil.clamp(0, toRelativeY(dragY), 1);
                        viewer.setViewPortTop(Math.min(y1, y2));
                        viewer.setViewPortHeight(Math.max(viewer.getZoomInHeightLimit(), Math.abs(y1 - y2)));
                    }
                    // The view port is validated after the new left and width are set, so any
                    // overshoot past 1 is pulled back before the update.
                    viewer.validateViewPort();
                    viewer.updateViewPort(true, true);
                }
            }
            else if (dragged)
            {
                // View port moved - just need to update the chart
                viewer.updateViewPort(false, true);
            }
            else if (clickToCenter && !exceededMinDrag)
            {
                // In this case, the mouse down and mouse up events must be in the same location,
                // so it is considered as a mouse click to center the viewer there.
                double newViewPortLeft = viewer.getViewPortLeft();
                double newViewPortTop = viewer.getViewPortTop();
                if (viewer.getScrollDirection() != 1)
                    newViewPortLeft = toRelativeX(dragX) - viewer.getViewPortWidth() / 2;
                if (viewer.getScrollDirection() != 0)
                    newViewPortTop = toRelativeY(dragY) - viewer.getViewPortHeight() / 2;

                viewer.setViewPort(newViewPortLeft, newViewPortTop, viewer.getViewPortWidth(), viewer.getViewPortHeight(), true);
            }
        }
    }

    // Handler for mouse move
    protected void onMouseMove(MouseEvent e)
    {
        if (null == viewer)
            return;

        // Update the screen pointer if no button is down. if a button is down, the 
        // screen pointer should remain unchanged even if the mouse moves outside the chart
        // (because the user is still dragging inside the chart).
        super.setCursor(getHandleCursor((dragHandle != 0) ? dragHandle : findHandle(e)));
        // The mouse coordinates
        dragX = alignX(e.getX());
        dragY = alignY(e.getY());

        // The drag amount
        double dx = toRelativeX(dragX) - toRelativeX(dragStartX);
        double dy = toRelativeY(dragY) - toRelativeY(dragStartY);

        double newViewPortLeft = viewer.getViewPortLeft();
        double newViewPortWidth = viewer.getViewPortWidth();
        double newViewPortTop = viewer.getViewPortTop();
        double newViewPortHeight = viewer.getViewPortHeight();
        switch (dragHandle)
        {
            case 0:
                // do nothing
                break;
                
            case 5:
                // Dragging inside the view port. Move the viewport to the new location
                if (viewer.getScrollDirection() != 1)
                    newViewPortLeft = Math.min(1 - viewer.getViewPortWidth(), MathUtil.clamp(0, dx + startViewLeft, 1));
                if (viewer.getScrollDirection() != 0)
                    newViewPortTop = Math.min(1 - viewer.getViewPortHeight(),MathUtil.clamp(0, dy + startViewTop, 1));
                dragged = true;
                break;

            // A drag that started outside the view port: zooming turns on once the drag passes the
            // minimum distance and selection is allowed. A redraw is made whenever the selection
            // box must appear or be cleared.
            case 100:
                // The mouse is stepping outside the view port, repaint anything to clear the previous
                // trackiong cursor
                if (canStartSelection() || zooming)
                    redrawViewPort();
                zooming = canStartSelection();
                break;

            default:
                // Dragging a border handle - resize the view port
                if (viewer.getZoomDirection() != 1)
                {
                    switch (dragHandle)
                    {
                        case 7:
                        case 4:
                        case 1:
                            // Dragging the left edge - update the left while keeping the right edge fixed,
                            // unless it is dragged beyond the right edge
                            if ((dx > startViewWidth) && (startViewLeft + startViewWidth + viewer.getZoomInWidthLimit() <= 1))
                            {
                                newViewPortWidth = MathUtil.clamp(viewer.getZoomInWidthLimit(), dx - startViewWidth, 1 -
                                    (startViewLeft + startViewWidth));
                                newViewPortLeft = startViewLeft + startViewWidth;
                            }
                            else
                            {
                                // The left edge is clamped so the width never falls below the
                                // zoom-in width limit.
                                newViewPortLeft = MathUtil.clamp(0, startViewLeft + dx, startViewLeft + startViewWidth -
                                    viewer.getZoomInWidthLimit());
                                newViewPortWidth = startViewLeft + startViewWidth - newViewPortLeft;
                            }
                            break;
                    
                        case 9:
                        case 6:
                        case 3:
                            // Dragging the right edge - update the right while keeping the left edge fixed
                            if ((startViewWidth + dx >= 0) || (startViewLeft < viewer.getZoomInWidthLimit()))
                            {
                                newViewPortLeft = startViewLeft;
                                newViewPortWidth = MathUtil.clamp(viewer.getZoomInWidthLimit(), startViewWidth + dx, 1 -
                                    (startViewLeft));
                            }
                            else
                            {
                                newViewPortLeft = MathUtil.clamp(0, startViewLeft + startViewWidth + dx, startViewLeft -
                                    viewer.getZoomInWidthLimit());
                                newViewPortWidth = startViewLeft - newViewPortLeft;
                            }
                            break;
                    }
                }

                if (viewer.getZoomDirection() != 0)
                {
                    switch (dragHandle)
                    {
                        case 1:
                        case 2:
                        case 3:
                            // Dragging the bottom edge - update the bottom while keeping the top edge fixed
                            if ((startViewHeight + dy >= 0) || (startViewTop < viewer.getZoomInHeightLimit()))
                            {
                                newViewPortHeight = MathUtil.clamp(viewer.getZoomInHeightLimit(), startViewHeight + dy, 1
                                    - (startViewTop));
                                newViewPortTop = startViewTop;
                            }
                            else
                            {
                                newViewPortTop = MathUtil.clamp(0, startViewTop + startViewHeight + dy, startViewTop -
                                    viewer.getZoomInHeightLimit());
                                newViewPortHeight = startViewTop - newViewPortTop;
                            }
                            break;

                        case 7:
                        case 8:
                        case 9:
                            // Dragging the top edge - update the top while keeping the bottom edge fixed,
                            // unless it is dragged beyond the bottom edge
                            if ((dy > startViewHeight) && (startViewTop + startViewHeight + viewer.getZoomInHeightLimit() <= 1))
                            {
                                newViewPortTop = startViewTop + startViewHeight;
                                newViewPortHeight = MathUtil.clamp(viewer.getZoomInHeightLimit(), dy - startViewHeight, 1 -
                                    (startViewTop + startViewHeight));
                            }
                            else
                            {
                                newViewPortTop = MathUtil.clamp(0, startViewTop + dy, startViewTop + startViewHeight -
                                    viewer.getZoomInHeightLimit());
                                newViewPortHeight = (startViewTop + startViewHeight) - newViewPortTop;
                            }
                            break;
                    }
                }

                dragged = true;
                break;
        }

        // The minimum drag check always uses direction 2, so movement on either axis counts,
        // whatever the zoom direction.
        exceededMinDrag = exceededMinDrag || hasDraggedBeyondMinimum();
                
        // Update the view port according to the new left, top, width and height
        viewer.setViewPort(newViewPortLeft, newViewPortTop, newViewPortWidth, newViewPortHeight, false);
    }

    // Handler for mouse wheel event.
    protected void onMouseWheel(MouseWheelEvent e)
    {
        if ((null != viewer) && (isInsidePlot(alignX(e.getX()), alignY(e.getY()))))
            // Forward the mouse wheel event to the viewer. The center is at 0.5, which means
            // the plot area will zoom towards (or away from) its center.
            viewer.zoomByWheel(e, 0.5, 0.5);
    }

    // Tests if a point is in the plot area of the viewer
    private boolean isInsidePlot(double x, double y)
    {
        // Bounds are inclusive on both ends, so the right and bottom edge pixels count as inside.
        return (plotLeft <= x) && (x <= (plotLeft + plotWidth)) && (plotTop <= y) && (y <= (plotTop + plotHeight));
    }

    // Determines which handle was the mouse located at
    private int findHandle(MouseEvent e)
    {
        // Pixel coordinates of the view port
        int vpLeft = toPixelX(viewer.getViewPortLeft());
        int vpRight = toPixelX(viewer.getViewPortLeft() + viewer.getViewPortWidth());
        int vpTop = toPixelY(viewer.getViewPortTop());
        int vpBottom = toPixelY(viewer.getViewPortTop() + viewer.getViewPortHeight());

        // Find out which handle is nearest to the mouse.
        int mouseX = MathUtil.roundToInt(alignX(e.getX()));
        int mouseY = MathUtil.roundToInt(alignY(e.getY()));
        // Nine slots hold the largest set: inside plus eight borders and corners.
        int[] availableHandles = new int[9];
        int n = 0;
        // Handle 5 is added first, but because the smallest distance wins, a border close to the
        // pointer still beats the inside.
        if (dragInsideToMove)
            availableHandles[n++] = 5;
        if (dragBorderToResize)
        {
            switch (viewer.getZoomDirection())
            {
                case 0:
                    // Horizontal zooming
                    availableHandles[n++] = 4;
                    availableHandles[n++] = 6;
                    break;

                case 1:
                    // Vertical zooming
                    availableHandles[n++] = 8;
                    availableHandles[n++] = 2;
                    break;

                case 2:
                    // Horizontal and vertical zooming
                    availableHandles[n++] = 4;
                    availableHandles[n++] = 6;
                    availableHandles[n++] = 8;
                    availableHandles[n++] = 2;
                    availableHandles[n++] = 7;
                    availableHandles[n++] = 9;
                    availableHandles[n++] = 1;
                    availableHandles[n++] = 3;
                    break;
            }
        }
        int nearestHandleIndex = -1;

        // We need to search for the handle that has the smallest "distance" as defined by
        // handleDistance.
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < n; ++i)
        {
            int d = handleDistance(availableHandles[i], mouseX, mouseY, vpLeft, vpTop, vpRight, vpBottom);
            // A distance of -1 means out of range. Strict less-than keeps the earlier handle on a
            // tie.
            if ((d >= 0) && (d < nearestDistance))
            {
                nearestHandleIndex = i;
                nearestDistance = d;
            }
        }

        // No nearby handle - return 100 (outside)
        return (nearestHandleIndex >= 0) ? availableHandles[nearestHandleIndex] : 100;
    }

    // Tests if a point has moved beyond a minimum limit
    private boolean exceedsMinDrag(double xDelta, double yDelta, int direction, int minPixels)
    {
        double absDx = Math.abs(xDelta);
        double absDy = Math.abs(yDelta);
        // The minimum drag is a distance, so the alignment offset of positions does not apply.
        double minX = minPixels;
        double minY = minPixels;

        switch (direction)
        {
            case 1:
                return absDy >= minY;
            case 0:
                return absDx >= minX;
            default:
                return (absDx >= minX) || (absDy >= minY);
        }
    }

    // Determines if mouse has drag beyond minimum drag distance
    private boolean hasDraggedBeyondMinimum()
    {
        // This compares image-pixel deltas against the viewer's minimum drag, which is a pixel
        // count.
        return exceedsMinDrag(dragX - dragStartX, dragY - dragStartY, 2, viewer.getMinimumDrag());
    }

    // Determines if mouse drag can start a selection
    private boolean canStartSelection()
    {
        // Only a drag that started outside the view port can select, and it counts only along the
        // axes allowed by the zoom direction.
        return (dragHandle == 100) && dragOutsideToSelect && exceedsMinDrag(dragX - dragStartX, dragY -
            dragStartY, viewer.getZoomDirection(), viewer.getMinimumDrag());
    }

    //
    // Distance functions for finding the nearest object on the image to the mouse pointer.
    //

    // Mouse proximity margins
    private int mouseMarginX = 4, mouseMarginY = 8;

    /// <summary>
    /// Defines the margins for the mouse proximity when detecting the view port
    /// borders and corners. x is the margin around the borders, and y is the length
    /// along the borders within which the mouse is considered to be at a corner.
    ///
    /// The default values are x = 4, y = 8.
    /// </summary>
    public void setMouseMargin(int x, int y)
    {
        mouseMarginX = x;
        mouseMarginY = y;
    }

    // The square of the distance. It is using square of distance to avoid the extra
    // sqrt computation.
    private int squaredDistance(int x, int y, int x1, int y1, int x2, int y2)
    {
        // The doubled point is compared with the sum of the corners, giving four times the squared
        // distance to the rectangle's center. The ranking is unchanged and no division is needed.
        int d1 = (x + x - x1 - x2);
        int d2 = (y + y - y1 - y2);
        return d1 * d1 + d2 * d2;
    }

    private int squaredDistanceIfInside(int x, int y, int xmin, int ymin, int xmax, int ymax)
    {
        // A point outside the rectangle gets -1 so findHandle skips it; a point inside is ranked
        // by closeness to the center.
        if (MathUtil.isBetween(xmin, x, xmax) && MathUtil.isBetween(ymin, y, ymax))
            return squaredDistance(x, y, xmin, ymin, xmax, ymax);
        else
            return -1;
    }

    // Tests if (d, p) is within margin of the border line at dPos, starting from pPos and
    // extending by length along the border - used by edgeHitDistance() below
    private boolean isInBorderZone(int d, int p, int dPos, int pPos, int length, int margin)
    {
        // The zone runs back past the corner by the margin and forward along the border by length;
        // the sign of length gives the direction.
        return (MathUtil.isBetween(dPos - margin, d, dPos + margin)) &&
            (MathUtil.isBetween(pPos - margin * MathUtil.sign(length), p, pPos + length));
    }

    private int edgeHitDistance(int x, int y, int x1, int y1, int x2, int y2, int minDx, int minDy)
    {
        // (x1, y1) is the corner and (x2, y2) is the opposite corner. The mouse is at the corner
        // if it is within minDx of one of the two borders meeting at the corner, and within minDy
        // from the corner along that border.
        if (minDx > minDy)
            // The margin is larger than the length along the border - use a square around the corner
            return squaredDistanceIfInside(x, y, x1 - minDx, y1 - minDx, x1 + minDx, y1 + minDx);

        int xLength = minDy * MathUtil.sign(x2 - x1);
        // The mouse hits the corner if it is in the zone along the vertical border or along the
        // horizontal border that leads away from (x1, y1).
        if (isInBorderZone(x, y, x1, y1, minDy * MathUtil.sign(y2 - y1), minDx) || isInBorderZone(y, x, y1, x1, xLength, minDx))
            return squaredDistance(x, y, x1, y1, x1, y1);
        else
            return -1;
    }

    // The distance from the mouse to the given handle, or -1 if the mouse is not near the handle
    private int handleDistance(int handle, int mouseX, int mouseY, int vpLeft, int vpTop, int vpRight, int vpBottom)
    {
        // The hit margin is the larger of half the border width and mouseMarginX, so thick borders
        // are easier to grab.
        int borderWidth = Math.max(getViewPortBorderWidth() / 2, mouseMarginX);

        switch (handle)
        {
            case 4:
                // left
                return squaredDistanceIfInside(mouseX, mouseY, vpLeft - borderWidth, vpTop, vpLeft + borderWidth, vpBottom);

            case 6:
                // right
                return squaredDistanceIfInside(mouseX, mouseY, vpRight - borderWidth, vpTop, vpRight + borderWidth, vpBottom);

            case 8:
                // top
                return squaredDistanceIfInside(mouseX, mouseY, vpLeft, vpTop - borderWidth, vpRight, vpTop + borderWidth);

            case 2:
                // bottom
                return squaredDistanceIfInside(mouseX, mouseY, vpLeft, vpBottom - borderWidth, vpRight, vpBottom + borderWidth);

            case 7:
                // top-left
                return edgeHitDistance(mouseX, mouseY, vpLeft, vpTop, vpRight, vpBottom, borderWidth, mouseMarginY);

            case 9:
                // top-right
                return edgeHitDistance(mouseX, mouseY, vpRight, vpTop, vpLeft, vpBottom, borderWidth, mouseMarginY);
                
            case 1:
                // bottom-left
                return edgeHitDistance(mouseX, mouseY, vpLeft, vpBottom, vpRight, vpTop, borderWidth, mouseMarginY);

            case 3:
                // bottom-right
                return edgeHitDistance(mouseX, mouseY, vpRight, vpBottom, vpLeft, vpTop, borderWidth, mouseMarginY);

            case 5:
                // inside
                return squaredDistanceIfInside(mouseX, mouseY, vpLeft, vpTop, vpRight, vpBottom);
        }
        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Drawing
    ////////////////////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Updates the display according to the current view portal settings.
    /// </summary>
    public void updateDisplay()
    {
        redrawViewPort();
    }

    private void redrawViewPort()
    {
        // Without both a chart and a viewer there is no view port to draw; the image is left as it
        // is.
        if ((null == chart) || (null == viewer))
            return;

        // Obtain the dynamic layer to draw the highlights and zoom box (if any)
        DrawArea d = chart.initDynamicLayer();

        // The pixel coordinates of the view port
        int vpLeft = toPixelX(viewer.getViewPortLeft());
        int vpRight = toPixelX(viewer.getViewPortLeft() + viewer.getViewPortWidth());
        int vpTop = toPixelY(viewer.getViewPortTop());
        int vpBottom = toPixelY(viewer.getViewPortTop() + viewer.getViewPortHeight());

        OnPaintViewPort(d, vpLeft, vpRight, vpTop, vpBottom);

        if (canStartSelection())
        {
            boolean canUpdateX = viewer.getZoomDirection() != 1;
            boolean canUpdateY = viewer.getZoomDirection() != 0;

            // Draw the selection rectangle
            int selLeft = MathUtil.roundToInt(Math.min(dragStartX, dragX));
            int selRight = MathUtil.roundToInt(Math.max(dragStartX, dragX));
            int selTop = MathUtil.roundToInt(Math.min(dragStartY, dragY));
            int selBottom = MathUtil.roundToInt(Math.max(dragStartY, dragY));

            int plotCoorLeft = toPixelX(0), plotCoorRight = toPixelX(1);
            int plotCoorTop = toPixelY(0), plotCoorBottom = toPixelY(1);
            // The box shows only if it overlaps the plot on each axis that can zoom. An axis that
            // cannot zoom uses the current view port edges.
            zoomRectVisible = ((!canUpdateX) || ((selLeft <= plotCoorRight) && (selRight >= plotCoorLeft))) &&
                ((!canUpdateY) || ((selTop <= plotCoorBottom) && (selBottom >= plotCoorTop)));

            if (zoomRectVisible)
                d.rect(canUpdateX ? MathUtil.clamp(plotCoorLeft, selLeft, plotCoorRight) : vpLeft,
                    canUpdateY ? MathUtil.clamp(plotCoorTop, selTop, plotCoorBottom) : vpTop,
                    canUpdateX ? MathUtil.clamp(plotCoorLeft, selRight, plotCoorRight) : vpRight,
                    canUpdateY ? MathUtil.clamp(plotCoorTop, selBottom, plotCoorBottom) : vpBottom,
                    Chart.CColor(selectionBorderColor), Chart.Transparent,
                    Chart.flatBorder(selectionBorderWidth));
        }

        // Re-draw the chart with the highlights and zoom box
        updateChartImage();
    }

    /// <summary>
    /// Internal method to do the actual drawing of the view port. You can override
    /// this method in a derived class to provide a more customized view port
    /// drawing. 
    /// </summary>
    /// <param name="d">The DrawArea onto which the view port should be drawn.</param>
    /// <param name="vpLeft">The x coordinate of the left side of the view port in pixels.</param>
    /// <param name="vpRight">The x coordinate of the right side of the view port in pixels.</param>
    /// <param name="vpTop">The y coordinate of the top side of the view port in pixels.</param>
    /// <param name="vpBottom">The y coordinate of the bottom side of the view port in pixels.</param>
    protected void OnPaintViewPort(DrawArea d, int vpLeft, int vpRight, int vpTop, int vpBottom)
    {
        int externalColor = Chart.CColor(viewPortExternalColor);

        // The four areas outside the view port are painted: left and right strips at full height,
        // then top and bottom strips only between vpLeft and vpRight so they do not overlap.
        if (vpLeft > plotLeft)
            d.rect(plotLeft, plotTop, vpLeft - 1, plotTop + plotHeight, externalColor, externalColor);

        if (vpRight < plotLeft + plotWidth)
            d.rect(vpRight + 1, plotTop, plotLeft + plotWidth, plotTop + plotHeight, externalColor, externalColor);

        if (vpTop > plotTop)
            d.rect(vpLeft, plotTop, vpRight, vpTop - 1, externalColor, externalColor);

        if (vpBottom < plotTop + plotHeight)
            d.rect(vpLeft, vpBottom + 1, vpRight, plotTop + plotHeight, externalColor, externalColor);

        // The view port is drawn last so its border sits on top of the outside strips.
        d.rect(vpLeft, vpTop, vpRight, vpBottom, Chart.CColor(viewPortBorderColor), Chart.CColor(viewPortFillColor),
            Chart.flatBorder(viewPortBorderWidth));
    }

    private void setChartImage(Image i)
    {
        __chartImage = i;
        // Text is cleared so the label shows only the chart image.
        setText("");
        if (i == null)
            this.setIcon(null);
        else
            this.setIcon(new ImageIcon(i));
    }

    // Update the chart being displayed on the ChartViewer according to the current dynamic
    // states.
    private void updateChartImage()
    {
        if (null != chart)
        {
            // Create the chart image, and display it
            if ((null != __chartImage) && (__chartImage instanceof BufferedImage))
                setChartImage(chart.makeChart3().outImage((BufferedImage)__chartImage));
            else
                setChartImage(chart.makeChart3().outImage());
        }
        else
            setChartImage(null);
    }

    /// <summary>
    /// Associates this ViewPortControl with a ChartViewer. ViewPortControl can be used to
    /// control the ChartViewer's view port. 
    /// </summary>
    /// 
    /// <para name="viewer">
    /// The ChartViewer to associate with the ViewPortControl.
    /// </para>
    public void setViewer(ChartViewer viewer)
    {
        // The listener is detached from the old viewer first, so a replaced viewer no longer
        // triggers redraws here.
        if (null != this.viewer)
            this.viewer.removeViewPortListener(parentVpChangedHandler);

        this.viewer = viewer;

        if (null != this.viewer)
        {
            this.viewer.addViewPortListener(parentVpChangedHandler);
            redrawViewPort();
        }
    }

    /// <summary>
    /// Gets the associated ChartViewer.
    /// </summary>
    public ChartViewer getViewer()
    {
        return viewer;
    }

    private ChartViewer viewer;
    private Image __chartImage;
    
    private BaseChart chart;
    public ViewPortAdapter parentVpChangedHandler;

    /// <summary>
    /// Sets the chart to be displayed on the ViewPortControl component.
    /// The chart should contain only an XYChart that does not have
    /// plot area background, gridline, axis labels, etc. In general, It
    /// should only contain a single data series plot (although it is
    /// possible to contain multiple layers).
    /// </summary>
    public void setChart(BaseChart chart)
    {
        this.chart = chart;

        if (null != this.chart)
        {
            // Will need to track mouse events to support dragging (panning) of the view port
            plotLeft = (int)this.chart.getRectProperty(516);
            plotTop = (int)this.chart.getRectProperty(520);
            plotWidth = (int)this.chart.getRectProperty(518) - plotLeft;
            plotHeight = (int)this.chart.getRectProperty(514) - plotTop;

            // Mouse events are enabled only when a chart is set, so the process*Event overrides
            // get no events before that.
            enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent
                .MOUSE_WHEEL_EVENT_MASK);
        }

        if ((null != viewer) && (null != this.chart))
            // Update the view port
            redrawViewPort();
        else
            // No initial view port - just update the chart image
            updateChartImage();
    }

    /// <summary>
    /// Gets the chart being displayed.
    /// </summary>    
    public BaseChart getChart()
    {
        return chart;
    }
}
