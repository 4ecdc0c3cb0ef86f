package RalriTia;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

//
// A Swing label that displays a RalriTia chart and supports hot spots, track cursors,
// zooming and scrolling with the mouse.
//
public class ChartViewer extends JLabel
{
    //
    // The currently displayed image
    //
    private Image image;

    //
    // The image map attached to the image
    //
    private ImageMap imageMap;
    private String imageMapText;

    //
    // The user specified tooltip text
    //
    private String tooltipText;

    //
    // Parsed image map used for hot spot lookup.
    //
    private static final class ImageMap
    {
        private String[] areaPaths;
        private Hashtable[] areaAttrs;
        private int[][] areaCoords;
        private int lastHit = -1;

        ImageMap(String imageMap)
        {
            //
            // Split the image map string into its area tags
            //
            areaPaths = split(imageMap, ">");
            areaCoords = new int[areaPaths.length][];
            areaAttrs = new Hashtable[areaPaths.length];

            //
            // Pre-parse the coordinates arrays
            //
            for (int i = 0; i < areaPaths.length; ++i)
            {
                //
                // Get the coordinate string
                //
                String coorStr = getAttribute(areaPaths[i], "coords");
                String[] coorLst = split(coorStr, ",");
                // Fewer than three numbers cannot form a circle, rectangle or polygon. A
                // non-numeric coordinate throws NumberFormatException out of the constructor.
                if (coorLst.length >= 3)
                {
                    //
                    // Convert to integer array
                    //
                    int coor[] = new int[coorLst.length];
                    for (int j = 0; j < coorLst.length; ++j)
                        coor[j] = Integer.parseInt(coorLst[j]);
                    areaCoords[i] = coor;
                }
                else
                {
                    //
                    // Entries without coordinates are kept null. They are appended to the
                    // preceding area when its attributes are parsed in lookup().
                    //
                    areaCoords[i] = null;
                }
            }
        }


        //
        // Lookup on the image map for the point (x, y). Returns a hashtable containing the
        // area attributes corresponding to that point. The lookup is based on simple
        // linear search. The last hit spot is cached to improve performance.
        //
        public Hashtable lookup(int x, int y)
        {
            //
            // No imagemap defined - return null
            //
            if (areaCoords == null)
                return null;

            //
            // If there are a large number of hotspots, check the last hit spot first and
            // return it directly if it is still a hit.
            //
            if ((lastHit >= 0 ) && (areaCoords.length > 200) &&
                containsPoint(areaCoords[lastHit], x, y))
                return areaAttrs[lastHit];

            //
            // Lookup the hotspots
            //
            for (int i = 0; i < areaCoords.length; ++i)
            {
                // The search runs in map order and the first containing area wins, so earlier
                // areas take precedence where areas overlap.
                if ((areaCoords[i] != null) && containsPoint(areaCoords[i], x, y))
                {
                    if (areaAttrs[i] == null)
                    {
                        //
                        // Parsing the attributes is deferred until needed. Following entries
                        // without coordinates are combined into this area.
                        //
                        String areaPath = areaPaths[i];
                        // Entries with null coords that follow this area are joined back with ">"
                        // before parsing. This recovers attribute text that the initial split cut
                        // apart.
                        for (int j = i + 1; (j < areaCoords.length) && (areaCoords[j] == null); ++j)
                            areaPath += ">" + areaPaths[j];
                        areaAttrs[i] = parseArea(areaPath);
                    }

                    //
                    // Update fast cache for "lastHit"
                    //
                    String url = (String)(areaAttrs[i].get("path"));
                    // An area whose path starts with "!" or "~!" is never cached as lastHit, so
                    // every move over it runs the full linear search.
                    if (((url != null) && (url.length() > 0) && (url.charAt(0) == '!'))||
                        ((url != null) && (url.length() > 1) && (url.charAt(0) == '~') && (url.charAt(1) == '!')))
                        lastHit = -1;       // "skipable" areas not to be subjected to fast cache
                    else
                        lastHit = i;

                    return areaAttrs[i];
                }
            }

            //
            // Not in any imagemap area - clear lastHit (for fast cache) and return null
            //
            lastHit = -1;
            return null;
        }


        //
        // Determines if a coordinate is inside an area
        //
        private boolean containsPoint(int[] coor, int x, int y)
        {
            // Three values are centre x, centre y and radius. Comparing squared distances avoids a
            // square root. For example, a point (3,4) from the centre with radius 5 gives 25 <=
            // 25, which is inside.
            if (coor.length == 3)
            {
                //
                // The special 3-coordinate format for a circle
                //
                if ((x - coor[0]) * (x - coor[0]) + (y - coor[1]) * (y - coor[1]) <=
                    coor[2] * coor[2])
                    return true;
                else
                    return false;
            }
            else if (coor.length == 4)
            {
                //
                // We special case rectangles for performance reasons
                //
                if (((x >= coor[0]) && (x <= coor[2]) || (x >= coor[2]) && (x <= coor[0])) &&
                    ((y >= coor[1]) && (y <= coor[3]) || (y >= coor[3]) && (y <= coor[1])))
                    return true;
                else
                    return false;
            }
            else
            {
                //
                // For other polygons, uses the ray intersection algorithm.
                //
                // The ray casts horizontally from the point. If the ray crosses the polygon
                // edges an even number of times, then the point is outside of the polygon.
                // Otherwise, it is inside.
                //
                boolean isInside = false;
                for (int i = 0, j = coor.length - 2; i < coor.length; j = i,  i += 2)
                {
                    if ( ((coor[i + 1] <= y && y < coor[j + 1]) ||
                        (coor[j + 1] <= y && y < coor[i + 1])) &&
                        (x < (double)(coor[i] - coor[j]) * (y - coor[j + 1]) / (coor[i + 1] - coor[j + 1]) + coor[j]) )
                    {
                        isInside = !isInside;
                    }
                }
                return isInside;
            }
        }


        //
        // Get a attribute from a tag string
        //
        private String getAttribute(String areaTag, String attrID)
        {
            // The match is case-insensitive and takes the first occurrence of "name=". A longer
            // attribute whose name ends with attrID, such as "xcoords=", would also match.
            int attrP = areaTag.toUpperCase().indexOf(attrID.toUpperCase() + "=");
            // The name must be followed by at least one more character; if it is not, or the name
            // is absent, "" is returned.
            if ((attrP < 0) || (attrP + attrID.length() + 1 >= areaTag.length()))
                return "";
            else
            {
                char quote = areaTag.charAt(attrP + attrID.length() + 1);
               // For an unquoted value, the space becomes the terminator. attrP is moved back by
               // one so that startPos still lands on the first value character.
               if ((quote != '"') && (quote != '\''))
                {
                    quote = ' ';
                    --attrP;
                }
                int startPos = attrP + (attrID.length() + 2);
                int endPos = areaTag.indexOf(quote, startPos);
                // With no closing terminator, the value runs to the end of the tag.
                return (endPos >= startPos) ? areaTag.substring(startPos, endPos) :
                    areaTag.substring(startPos);
            }
        }


        //
        // Parse the full text of an area into its attributes: the href path and parameters,
        // the coordinates and the title.
        //
        private Hashtable parseArea(String areaEdges)
        {
            Hashtable hash = parseHref(getAttribute(areaEdges, "href"));
            hash.put("coords", getAttribute(areaEdges, "coords"));
            hash.put("title", decodeNumericEntities(getAttribute(areaEdges, "title")));
            return hash;
        }


        //
        // Parses the href string (including both the url and the parameters). The return value
        // gives the url in the "path" entry, and each parameter under its own name.
        //
        private Hashtable parseHref(String hrefStr)
        {
            Hashtable hash = new Hashtable();

            //
            // Split the href into url and params
            //
            String[] hrefLst = splitLimit(decodeNumericEntities(hrefStr), "?", 2);
            hash.put("path", hrefLst[0]);

            //
            // Handles each parameter
            //
            if (hrefLst.length > 1)
            {
                String[] paramLst = split(hrefLst[1], "&");
                for (int i = 0; i < paramLst.length; ++i)
                {
                    //
                    // parameter name and value
                    //
                    String[] param = splitLimit(paramLst[i], "=", 2);
                    String paramName = param[0];
                    String paramValue = "";
                    if (param.length > 1)
                        paramValue = decodeUrlEncoding(param[1]);

                    //
                    // Append the parameters to the hash table. Since duplicate parameter
                    // names can occur, we concatenate the values.
                    //
                    if (hash.containsKey(paramName))
                    {
                        hash.put(paramName, (String)(hash.get(paramName)) + "\u001F" +
                            paramValue);
                    }
                    else
                        hash.put(paramName, paramValue);
                }
            }

            return hash;
        }


        //
        // Decodes the string by replacing SGML numeric entities with real characters
        //
        private String decodeNumericEntities(String src)
        {
            // The search restarts one character after p0. A replaced entity becomes a single
            // character, so the characters that follow are still scanned.
            for (int p0 = (src.indexOf("&#")); p0 >= 0; p0 = (src.indexOf("&#", p0 + 1)))
            {
                int p1 = src.indexOf(";", p0);
                try
                {
                    // If the ";" is missing (p1 is -1) or the digits do not parse, the exception
                    // is swallowed and that "&#" is left as it is.
                    src = src.substring(0, p0) + (char)Integer.parseInt(src.substring(p0 + 2, p1)) +
                        src.substring(p1 + 1);
                }
                catch (Exception e) {}
            }
            return src;
        }


        //
        // Decodes the string by replacing URL encodings with original characters
        //
        private String decodeUrlEncoding(String src)
        {
            // A "%" in the last position is never decoded. A failing substring or parse leaves the
            // text unchanged at that spot.
            for (int p0 = src.indexOf("%"); (p0 >= 0) && (p0 < src.length() - 1);
                p0 = src.indexOf("%", p0 + 1))
            {
                try
                {
                    // Exactly two hex digits are taken. For example, "%41" becomes 'A' and "%2" at
                    // the end is left as it is.
                    src = src.substring(0, p0) + (char)Integer.parseInt(src.substring(p0 + 1,
                        p0 + 3), 16) + src.substring(p0 + 3);
                }
                catch (Exception e) {}
            }
            return src;
        }


        //
        // Splits the text at the delimiter into at most "limit" parts. The "limit" has to be
        // a positive number.
        //
        private static String[] splitLimit(String text, String delim, int limit)
        {
            //
            // Find the length of the array needed
            //
            int count = 1;
            // Counting stops once limit parts are found. For example, splitting "a?b?c" with limit
            // 2 gives {"a", "b?c"}.
            for (int pos = text.indexOf(delim); pos != -1; pos = text.indexOf(delim, pos + delim.length()))
                if (++count >= limit)
                    break;

            //
            // Obtain the array of strings by extracting the areas between separators
            //
            String[] result = new String[count];
            int pos = 0;
            for (int i = 0; i < count - 1; ++i)
            {
                int nextPos = text.indexOf(delim, pos);
                result[i] = text.substring(pos, nextPos);
                pos = nextPos + delim.length();
            }
            // The last part takes the rest of the text, delimiters included. Empty text yields a
            // single empty string, never an empty array.
            result[count - 1] = text.substring(pos);

            //
            // return the string array
            //
            return result;
        }


        //
        // Splits the text at every occurrence of the delimiter
        //
        private static String[] split(String text, String delim)
        {
            // The huge limit means the split is effectively unlimited.
            return splitLimit(text, delim, 99999999);
        }
    }

    //
    // Set when the mouse wheel has changed the view port; the change is reported on the next
    // mouse move
    //
    private boolean zoomPending = false;

    //
    // The current hot spot and its related events
    //
    private HotSpotEvent currentHotSpot;
    private boolean hasTitle;
    private ArrayList hotSpotListeners = new ArrayList();
    private ArrayList hotSpotMotionListeners = new ArrayList();
    private ArrayList viewPortListeners = new ArrayList();
    private ArrayList trackCursorListeners = new ArrayList();

    private boolean hasLink = false;
    private boolean inPlotBounds = false;

    //
    // Is a mouse drag in progress
    //
    private boolean dragging = false;
    private boolean scrolling = false;
    private boolean inViewPortEvent = false;

    //
    // Last mouse location
    //
    private int mouseX = 0;
    private int mouseY = 0;

    //
    // The slightly delayed viewPortChanged raiser
    //
    private Timer viewPortTimer;
    private int timerDelay = 20;    // in msec
    private boolean pendingChartUpdate;
    private boolean pendingImageMapUpdate;

    //
    // State of the mouse move handling and of redraws requested during it.
    //
    private final int MODE_NONE = 0;     // Not inside a mouse move handler
    private final int MODE_X = 1;        // Inside a mouse move handler
    private final int MODE_Y = 2;        // A redraw is requested
    private final int MODE_XY = 3;       // A redraw is requested by updateDisplay
    private int redrawLevel = MODE_NONE;

    //
    // Create a ChartViewer.
    //
    public ChartViewer()
    {
        //
        // Install the default tooltip text. On Java versions before 1.4, "" is used in place
        // of null.
        //
        String defaultTip = buildToolTip();
        // This compares version strings lexically, so on versions before 1.4 a null tooltip is
        // replaced by "".
        if ((defaultTip == null) && (System.getProperty("java.version").compareTo("1.4.0") < 0))
            defaultTip = "";
        super.setToolTipText(defaultTip);

        // At design time no timer is created, so the view-port timer code must not be reached in
        // that mode.
        if (Beans.isDesignTime())
        {
            //
            // In the design time, we do not support interactivity, and is just displaying
            // a message that it is "RalriTia Chart Viewer" only.
            //
            setText("RalriTia Chart Viewer");
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        else
        {
            //
            // The viewPortTimer is used to delay viewPortChanged event for n msec from the last
            // viewPortChanged event.
            //
            viewPortTimer = new Timer(timerDelay, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        onViewPortTimer();
                    }
                } );
        }
    }


    //
    // Helper function for converting mouse x coordinates to chart image x coordinates.
    //
    private double iconOffsetX(int x)
    {
        //
        // Find out the offset of the icon relative to the component depending on the
        // horizontal alignment.
        //
        Icon icon = getIcon();
        if (icon != null)
        {
            Dimension componentSize = getSize();
            switch (getHorizontalAlignment())
            {
            case SwingConstants.CENTER:
                // When centred, the image starts at half the spare width, rounded up. For example,
                // a 301-wide component with a 200-wide icon gives an offset of (301 - 200 + 1) / 2
                // = 51.
                x -= (componentSize.width - icon.getIconWidth() + 1) / 2;
                break;
            case SwingConstants.RIGHT:
                x -= (componentSize.width - icon.getIconWidth());
                break;
            case SwingConstants.LEADING:
                // LEADING and TRAILING resolve to right alignment according to the component
                // orientation. Other alignments leave x unchanged.
                if (!getComponentOrientation().isLeftToRight())
                    x -= (componentSize.width - icon.getIconWidth());
                break;
            case SwingConstants.TRAILING:
                if (getComponentOrientation().isLeftToRight())
                    x -= (componentSize.width - icon.getIconWidth());
                break;
            }
        }
        return x;
    }


    //
    // Helper function for converting mouse y coordinates to chart image y coordinates.
    //
    private double iconOffsetY(int y)
    {
        Icon icon = getIcon();
        if (icon != null)
        {
            Dimension componentSize = getSize();
            switch (getVerticalAlignment())
            {
            case SwingConstants.CENTER:
                // TOP and other vertical alignments leave y unchanged.
                y -= (componentSize.height - icon.getIconHeight() + 1) / 2;
                break;
            case SwingConstants.BOTTOM:
                y -= (componentSize.height - icon.getIconHeight());
                break;
            }
        }
        return y;
    }


    //
    // Helper function for converting mouse dx coordinates to chart image dx coordinates.
    //
    private double deltaX(int dx)
    {
        return dx;
    }


    //
    // Helper function for converting mouse dy coordinates to chart image dy coordinates.
    //
    private double deltaY(int dy)
    {
        return dy;
    }


    //
    // Convert a chart image x coordinate to component coordinates
    //
    private int componentLeft(int left)
    {
        // iconOffsetX(left) is left minus the icon offset, so this evaluates to left plus the
        // offset. For example, left 10 with an offset of 51 gives 61.
        return 2 * left - (int)iconOffsetX(left);
    }


    //
    // Convert a chart image y coordinate to component coordinates
    //
    private int componentTop(int top)
    {
        // As with componentLeft, this evaluates to top plus the vertical icon offset.
        return 2 * top - (int)iconOffsetY(top);
    }


    //
    // Convert a chart image width to component coordinates
    //
    private int toWidth(int w)
    {
        return w;
    }


    //
    // Convert a chart image height to component coordinates
    //
    private int toHeight(int h)
    {
        return h;
    }


    //
    // Get the hot spot at a particular position in the component. Returns the hot spot
    // attributes, or null if there is no hot spot at that position.
    //
    public Hashtable getHotSpot(int x, int y)
    {
        //
        // Return null if there is no image map
        //
        if (imageMap == null)
            return null;

        //
        // Lookup the imageMap using chart image coordinates.
        //
        return imageMap.lookup((int)Math.round(iconOffsetX(x)), (int)Math.round(iconOffsetY(y)));
    }


    //
    // Processes hot spot events and call user listeners. A HotSpotListener is invoked based on
    // the type of the event.
    //
    protected void processHotSpotEvent(HotSpotEvent e)
    {
        //
        // Handling hot spot tool tips
        //
        int eventID = e.getID();
        if (eventID == MouseEvent.MOUSE_ENTERED)
        {
            String hotSpotTitle = e.get("title");
            // The tooltip is replaced only when the hot spot has a non-empty title. hasTitle
            // records this so that the exit event knows whether to restore the default tooltip.
            hasTitle = (hotSpotTitle != null) && !(hotSpotTitle.equals(""));
            if (hasTitle)
                super.setToolTipText(hotSpotTitle);

            String path = e.get("path");
            // A path starting with "~" is not treated as a link, so it does not switch to the hot
            // spot cursor.
            hasLink = (path != null) && !(path.equals("")) && (path.charAt(0) != '~');
        }

        if (eventID == MouseEvent.MOUSE_EXITED)
        {
            //
            // A previous hot spot is reset
            //
            if (hasTitle)
                super.setToolTipText(buildToolTip());
            hasLink = false;
        }

        //
        // Get a local copy of the current list of HotSpot listeners.
        //
        if (hotSpotListeners.size() == 0)
            return;
        // Listeners are iterated over a copy, so a listener may add or remove listeners during
        // dispatch.
        ArrayList listeners = (ArrayList)(hotSpotListeners.clone());

        //
        // Processes all HotSpot listeners
        //
        for (int i = 0; i < listeners.size(); ++i)
        {
            HotSpotListener hsl = (HotSpotListener)(listeners.get(i));
            switch (eventID)
            {
            case MouseEvent.MOUSE_CLICKED:
                hsl.hotSpotClicked(e);
                break;

            case MouseEvent.MOUSE_PRESSED:
                hsl.hotSpotPressed(e);
                break;

            case MouseEvent.MOUSE_RELEASED:
                hsl.hotSpotReleased(e);
                break;

            case MouseEvent.MOUSE_ENTERED:
                hsl.hotSpotEntered(e);
                break;

            case MouseEvent.MOUSE_EXITED:
                hsl.hotSpotExited(e);
                break;
            }
        }
    }


    //
    // Processes hot spot motion events and call user listeners. A HotSpotMotionListener is
    // invoked based on the type of the event.
    //
    protected void processHotSpotMotionEvent(HotSpotEvent e)
    {
        //
        // Get a local copy of the current list of HotSpotMotion listeners.
        //
        if (hotSpotMotionListeners.size() <= 0)
            return;
        ArrayList listeners = (ArrayList)(hotSpotMotionListeners.clone());

        //
        // Processes all HotSpotMotion listeners
        //
        for (int i = 0; i < listeners.size(); ++i)
        {
            HotSpotMotionListener hsml = (HotSpotMotionListener)(listeners.get(i));
            switch (e.getID())
            {
            case MouseEvent.MOUSE_MOVED:
                hsml.hotSpotMoved(e);
                break;

            case MouseEvent.MOUSE_DRAGGED:
                hsml.hotSpotDragged(e);
                break;
            }
        }
    }


    //
    // Handles mouse motion for dragging, track cursors, hot spot enter/exit/move events and the
    // cursor shape.
    //
    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);

        //
        // Record the last mouse location
        //
        mouseX = e.getX();
        mouseY = e.getY();

        //
        // Mark that we are inside the mouse move handler, so redraws requested by listeners
        // are deferred until the end of the handler.
        //
        redrawLevel = MODE_X;
        // While dragging, the mouse counts as inside the plot even if it leaves, so the drag keeps
        // updating until release.
        boolean wasInPlotBounds = inPlotBounds;
        inPlotBounds = dragging || isInPlotBounds(e.getX(), e.getY());
        if (inPlotBounds)
        {
            onPlotAreaEnter(e);
            if (dragging)
                updateDrag(e);
        }
        else if (wasInPlotBounds)
            onPlotAreaExit(e);

        //
        // Call the chart tracking callback functions
        //
        notifyTrackCursor(e);

        //
        // Perform any redraw requested during the handler
        //
        if (redrawLevel > MODE_X)
            redraw();
        // The level must be reset before hot spot events below, so that listeners called from
        // there redraw immediately.
        redrawLevel = MODE_NONE;

        //
        // Report a pending mouse wheel zoom, unless we are still dragging
        //
        if (zoomPending)
        {
            zoomPending = false;
            // A wheel zoom is reported only once the drag has finished.
            if (!dragging)
                updateViewPort(false, true);
        }

        //
        // get the hot spot at the current mouse location
        //
        Hashtable hotSpotParams = getHotSpot(e.getX(), e.getY());

        if (hotSpotParams == null)
        {
            //
            // No longer moving over a hot spot - if there was a current hot spot, send an
            // exited event.
            //
            if (currentHotSpot != null)
            {
                //
                // The currentHotSpot just died
                //
                processHotSpotEvent(new HotSpotEvent(e, MouseEvent.MOUSE_EXITED,
                    currentHotSpot.getAttrValues()));

                //
                // No more hotspot
                //
                currentHotSpot = null;
            }
        }
        else
        {
            //
            // There are hot spot at this location.
            //
            if (currentHotSpot == null)
            {
                //
                // This is a new hot spot
                //
                processHotSpotEvent(new HotSpotEvent(e, MouseEvent.MOUSE_ENTERED,
                    hotSpotParams));
            }
            else if (currentHotSpot.getAttrValues() != hotSpotParams)
            {
                //
                // This is a new hot spot, which replaces the old one
                //
                processHotSpotEvent(new HotSpotEvent(e, MouseEvent.MOUSE_EXITED,
                    currentHotSpot.getAttrValues()));

                processHotSpotEvent(new HotSpotEvent(e, MouseEvent.MOUSE_ENTERED,
                    hotSpotParams));
            }

            //
            // Record the new HotSpotEvent to be the current hot spot
            //
            currentHotSpot = new HotSpotEvent(e, e.getID(), hotSpotParams);
            processHotSpotMotionEvent(currentHotSpot);
        }

        //
        // Updates the cursor for the current mouse location
        //
        super.setCursor(selectCursor());
    }


    //
    // Handles mouse press, release, click and exit events. Clicks, presses and releases on hot
    // spots are passed on as hot spot events. A MOUSE_EXITED event ends the current hot spot.
    //
    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);

        //
        // Record the last mouse location
        //
        mouseX = e.getX();
        mouseY = e.getY();

        int id = e.getID();
        // A press inside the plot starts a drag even if startDrag then ignores it because of the
        // modifier check. The release below always clears dragging.
        if (isInPlotBounds(e.getX(), e.getY()) && (id == MouseEvent.MOUSE_PRESSED))
        {
            dragging = true;
            startDrag(e);
        }
        if (dragging && (id == MouseEvent.MOUSE_RELEASED))
        {
            dragging = false;
            endDrag(e);
        }

        switch (id)
        {
        case MouseEvent.MOUSE_CLICKED:
        case MouseEvent.MOUSE_PRESSED:
        case MouseEvent.MOUSE_RELEASED:
            //
            // Only mouse actions on hot spots are passed on.
            //
            Hashtable hotSpotParams = getHotSpot(e.getX(), e.getY());
            if (hotSpotParams != null)
                processHotSpotEvent(new HotSpotEvent(e, id, hotSpotParams));
            break;

        case MouseEvent.MOUSE_EXITED:
            //
            // Remove the dynamic layer if it is set to be removed on mouse exit
            //
            onLayerEvent("mouseexited");
            onLayerEvent("mouseleave");

            //
            // Handles mouse exits if there is any current hot spot
            //
            if (currentHotSpot != null)
            {
                processHotSpotEvent(new HotSpotEvent(e, id, currentHotSpot.getAttrValues()));
                currentHotSpot = null;
            }

            //
            // Notifies plot area exiting, if necessary
            //
            if (inPlotBounds)
            {
                inPlotBounds = false;
                onPlotAreaExit(e);
            }

            //
            // Notifies track cursor and other listeners that the mouse is no longer
            // on the chart.
            //
            notifyChartExited(e);
            break;
        }

        //
        // Update the cursor for the current mouse location
        //
        super.setCursor(selectCursor());
    }


    //
    // MouseWheel handling
    //
    protected void processMouseWheelEvent(MouseWheelEvent e)
    {
        super.processMouseWheelEvent(e);

        //
        // We will only process the mouse wheel if it is over the plot area
        //
        if (!isMouseOnPlotArea())
            return;

        //
        // Process the zoom action
        //
        zoomByWheel(e, (double)(getChartMouseX() - plotLeft) / (double)plotWidth,
            (double)(getChartMouseY() - plotTop) / (double)plotHeight);
    }


    //
    // Zoom by the wheel with the given relative x and y location
    //
    void zoomByWheel(MouseWheelEvent e, double relX, double relY)
    {
        //
        // Wheel can only be applicable if there is actually zooming
        //
        if (!canWheelZoom())
            return;

        //
        // Compute the visible range after zooming (zoom direction 0 is horizontal only,
        // 1 is vertical only)
        //
        double wheelZoomRatio = 1;
        double wheelZoomRatioY = 1;
        // Direction values other than 0 and 1 zoom both axes. A negative rotation, which is wheel
        // up, divides by the ratio, so the view shrinks and the chart zooms in.
        if (zoomDirection != 1)
            wheelZoomRatio = (e.getWheelRotation() < 0) ? (1 / mouseWheelZoomRatio) :
                mouseWheelZoomRatio;
        if (zoomDirection != 0)
            wheelZoomRatioY = (e.getWheelRotation() < 0) ? (1 / mouseWheelZoomRatio) :
                mouseWheelZoomRatio;
        // Only the zoom-in limit is applied here. setViewPort then clamps the result to 0 - 1.
        double newViewWidth = Math.max(getZoomInWidthLimit(), viewPortWidth * wheelZoomRatio);
        // The edges move so that the point at relX stays under the mouse. For example, width 1
        // shrinking to 0.5 with relX 0.5 moves left by 0.25.
        double newViewLeft = viewPortLeft + relX * (viewPortWidth - newViewWidth);
        double newViewHeight = Math.max(getZoomInHeightLimit(), viewPortHeight * wheelZoomRatioY);
        double newViewTop = viewPortTop + relY * (viewPortHeight - newViewHeight);

        // Passing false defers the scroll-bar part of the report to the next mouse move, through
        // zoomPending.
        if (setViewPort(newViewLeft, newViewTop, newViewWidth, newViewHeight, false))
            zoomPending = true;
    }


    //
    // Determines if wheel zooming is enabled.
    //
    private boolean canWheelZoom()
    {
        // A ratio of 1 or a non-positive ratio disables wheel zoom. 1 is the default.
        return ((mouseWheelZoomRatio != 1) && (mouseWheelZoomRatio > 0));
    }


    //
    // Set new view port left, top, width, height. Returns true if the view port has changed
    //
    boolean setViewPort(double newViewLeft, double newViewTop, double newViewWidth,
        double newViewHeight, boolean changeScrollBars)
    {
        //
        // Save old view port
        //
        double oldViewLeft = viewPortLeft;
        double oldViewTop = viewPortTop;
        double oldViewWidth = viewPortWidth;
        double oldViewHeight = viewPortHeight;

        //
        // Set new view port
        //
        viewPortLeft = newViewLeft;
        viewPortTop = newViewTop;
        viewPortWidth = newViewWidth;
        viewPortHeight = newViewHeight;

        //
        // Ensure the new view port is valid
        //
        validateViewPort();

        //
        // Check for view port changes
        //
        boolean viewPortChanged = (oldViewLeft != viewPortLeft) || (oldViewTop != viewPortTop) ||
            (oldViewWidth != viewPortWidth) || (oldViewHeight != viewPortHeight);

        if (viewPortChanged)
            updateViewPort(true, changeScrollBars);

        return viewPortChanged;
    }


    //
    // Returns true if called from within the mouse move event handling of the viewer.
    //
    public boolean isInMouseMoveEvent()
    {
        return (redrawLevel != MODE_NONE);
    }


    //
    // Is a mouse drag in progress?
    //
    public boolean isMouseDragging()
    {
        return dragging;
    }


    //
    // Builds the full tooltip text from the user tooltip text, adding the "unregistered"
    // label if necessary.
    //
    private String buildToolTip()
    {
        String ret = "Created with RalriTia (unregistered)";
        try
        {
            // When licensed, the user text is returned unchanged and may be null. If the license
            // check throws, the exception text becomes the tooltip.
            if (Chart.isLicensed())
                return tooltipText;
        }
        catch (Exception e)
        {
            return e.toString();
        }

        //
        // Prepend the user tool tip text, if any
        //
        if ((tooltipText != null) && !(tooltipText.equals("")))
            ret = tooltipText + "\n" + ret;
        return ret;
    }


    //
    // Sets the text to show in the viewers tooltip.
    //
    public void setToolTipText(String tooltip)
    {
        //
        // The text is only stored here; the displayed tooltip is managed by the viewer.
        //
        tooltipText = tooltip;
    }


    //
    // Gets the tool tip text.
    //
    public String getToolTipText()
    {
        if (Beans.isDesignTime())
            return tooltipText;
        else
            return super.getToolTipText();
    }


    //
    // Gets the tooltip text corresponding to a MouseEvent
    //
    public String getToolTipText(MouseEvent e)
    {
        return getToolTipText();
    }


    //
    // Sets the image to display.
    //
    public void setImage(Image image_param)
    {
        //
        // A plain image has no image map and no plot area.
        //
        setImageMap(null);
        // -1 marks that there is no plot area.
        plotLeft = plotTop = plotWidth = plotHeight = -1;
        setImageInternal(image_param);
    }


    //
    // Set the image as the label's icon
    //
    private void setImageInternal(Image img)
    {
        image = img;

        //
        // The text in the control is always blank
        //
        setText("");

        //
        // Set the icon.
        //
        if (img == null)
            setIcon(null);
        else
            setIcon(new ImageIcon(img));
    }


    //
    // Gets the current chart image.
    //
    public Image getImage()
    {
        return image;
    }


    //
    // Sets the chart. Setting a chart clears the image map, so the image map of the chart
    // should be set after calling this method.
    //
    public void setChart(BaseChart newChart)
    {
        chart = newChart;
        if (chart != null)
        {
            //
            // We have a new chart, so all existing image map information no longer applies.
            //
            setImageMap(null);

            //
            // Apply any pending axis sync request.
            //
            applyPendingSyncs(chart);

            //
            // Inside a mouse move handler, draw the chart now; the display is updated at the
            // end of the handler.
            //
            if (redrawLevel != MODE_NONE)
                chart.makeChart3();

            //
            // Enable events
            //
            enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        //
        // update the display
        //
        if (redrawLevel == MODE_NONE)
            redraw();
        else if (redrawLevel < MODE_Y)
            redrawLevel = MODE_Y;
    }


    //
    // Draw the chart into the viewer and record the plot area position
    //
    private void redraw()
    {
        if (chart != null)
        {
            // An existing BufferedImage is passed to outImage, presumably for the chart to draw
            // into. Any other image gets a new one.
            if ((image != null) && (image instanceof BufferedImage))
                setImageInternal(chart.makeChart3().outImage((BufferedImage)image));
            else
                setImageInternal(chart.makeChart3().outImage());
            plotLeft = (int)chart.getRectProperty(516);
            plotTop = (int)chart.getRectProperty(520);
            plotWidth = (int)chart.getRectProperty(518) - plotLeft;
            plotHeight = (int)chart.getRectProperty(514) - plotTop;
        }
    }


    //
    // Get the chart attached to this viewer.
    //
    public BaseChart getChart()
    {
        return chart;
    }
    private BaseChart chart;


    //
    // Sets the image map used for hot spots. The image map is a sequence of HTML area tags
    // separated by ">". The href, coords and title attributes of each area are used.
    //
    public void setImageMap(String imageMapText)
    {
        //
        // Keep the original HTML text
        //
        this.imageMapText = imageMapText;

        //
        // Parse the image map to improve the performance of getHotSpot.
        //
        imageMap = (imageMapText == null) ? null : new ImageMap(imageMapText);
    }


    //
    // Returns the image map text currently in use by the viewer.
    //
    public String getImageMap()
    {
        return imageMapText;
    }


    //
    // Dropping the reference to the BaseChart and image map text.
    //
    public void disposeReference()
    {
        // The parsed image map is kept, so hot spots keep working after this call.
        chart = null;
        imageMapText = null;
    }


    //
    // Add a hot spot Listener.
    //
    public void addHotSpotListener(HotSpotListener listener)
    {
        if (listener != null)
            hotSpotListeners.add(listener);
    }


    //
    // Remove a hot spot Listener.
    //
    public void removeHotSpotListener(HotSpotListener listener)
    {
        if (listener != null)
            hotSpotListeners.remove(listener);
    }


    //
    // Add a hot spot motion Listener.
    //
    public void addHotSpotMotionListener(HotSpotMotionListener listener)
    {
        if (listener != null)
            hotSpotMotionListeners.add(listener);
    }


    //
    // Remove a hot spot motion Listener.
    //
    public void removeHotSpotMotionListener(HotSpotMotionListener listener)
    {
        if (listener != null)
            hotSpotMotionListeners.remove(listener);
    }


    //
    // Add a track cursor Listener.
    //
    public void addTrackCursorListener(TrackCursorListener listener)
    {
        if (listener != null)
            trackCursorListeners.add(listener);
    }


    //
    // Remove a track cursor Listener.
    //
    public void removeTrackCursorListener(TrackCursorListener listener)
    {
        if (listener != null)
            trackCursorListeners.remove(listener);
    }


    //----------------------------------------------------------------------------
    //          Cursor Management
    //----------------------------------------------------------------------------

    //
    // The normal cursor
    //
    private final Cursor defaultCursor = Cursor.getDefaultCursor();
    /**
     * Every cursor here starts as the shared default. cursorOrLoad treats the default or null as
     * "not set".
     */
    private Cursor hotSpotCursor = defaultCursor;
    private Cursor normalCursor = defaultCursor;
    private Cursor zoomInCursor = null;
    private Cursor zoomOutCursor = null;
    private Cursor noZoomCursor = null;
    private Cursor scrollCursor = null;
    private Hashtable cursorCache = null;

    //
    // Sets the default mouse cursor when the mouse pointer on the ChartViewer control.
    //
    public void setCursor(Cursor c)
    {
        normalCursor = c;
        super.setCursor(c);
    }


    //
    // Gets the mouse cursor when the mouse pointer is over the hot spot.
    //
    public Cursor getHotSpotCursor()
    {
        return hotSpotCursor;
    }


    //
    // Sets the mouse cursor when the mouse pointer is over the hot spot.
    //
    public void setHotSpotCursor(Cursor c)
    {
        hotSpotCursor = c;
    }


    //
    // Gets the zoom in cursor
    //
    public Cursor getZoomInCursor()
    {
        return zoomInCursor;
    }


    //
    // Sets the zoom in cursor
    //
    public void setZoomInCursor(Cursor c)
    {
        zoomInCursor = c;
    }


    //
    // Gets the zoom out cursor
    //
    public Cursor getZoomOutCursor()
    {
        return zoomOutCursor;
    }


    //
    // Sets the zoom out cursor
    //
    public void setZoomOutCursor(Cursor c)
    {
        zoomOutCursor = c;
    }


    //
    // Gets the cursor used if there is no more zooming allowed.
    //
    public Cursor getNoZoomCursor()
    {
        return noZoomCursor;
    }


    //
    // Sets the cursor used if there is no more zooming allowed.
    //
    public void setNoZoomCursor(Cursor c)
    {
        noZoomCursor = c;
    }


    //
    // Gets the cursor used when scrolling.
    //
    public Cursor getScrollCursor()
    {
        return scrollCursor;
    }


    //
    // Sets the cursor used when scrolling.
    //
    public void setScrollCursor(Cursor c)
    {
        scrollCursor = c;
    }


    //
    // Load a custom cursor
    //
    private Cursor loadCursor(String iconName, int hotSpotX, int hotSpotY)
    {
        try
        {
            //
            // We cache the loaded cursors as they can be reused many times
            //
            if (cursorCache == null)
                cursorCache = new Hashtable();
            Cursor ret = (Cursor)(cursorCache.get(iconName));
            if (ret != null)
                return ret;

            //
            // Read the cursor file into a byte array
            //
            InputStream inp = getClass().getClassLoader().getResourceAsStream(iconName);
            byte[] buffer = new byte[4096];
            // A single read of at most 4096 bytes is used, so a larger or partially delivered file
            // is truncated. A missing resource gives a null stream, and the resulting
            // NullPointerException is not caught here.
            int bytesRead = inp.read(buffer);
            inp.close();

            //
            // Create a cursor
            //
            Toolkit tk = Toolkit.getDefaultToolkit();
            ret = tk.createCustomCursor(tk.createImage(buffer, 0, bytesRead), new Point(hotSpotX,
                hotSpotY), iconName);

            //
            // Cache the cursor
            //
            cursorCache.put(iconName, ret);
            return ret;
        }
        catch (IOException e)
        {
            //
            // If we cannot load the cursor icon, no cursor is returned.
            //
            return null;
        }
    }


    //
    // Get cursor, loading it as a fallback if necessary
    //
    private Cursor cursorOrLoad(Cursor cursor, String iconName, int hotSpotX, int hotSpotY)
    {
        if ((cursor == null) || (cursor == defaultCursor))
            return loadCursor(iconName, hotSpotX, hotSpotY);
        else
            return cursor;
    }


    //
    // Selects a suitable cursor depending on the current mouse state.
    //
    private Cursor selectCursor()
    {
        if (scrolling)
        {
            //
            // Use the user scroll cursor if set, otherwise one depending on the scroll direction
            //
            if ((scrollCursor != null) && (scrollCursor != defaultCursor))
                return scrollCursor;
            else if (scrollDirection == 0)
                return loadCursor("RalriTia/ew.gif", 16, 15);
            else if (scrollDirection == 1)
                return loadCursor("RalriTia/ns.gif", 16, 15);
            else
                return loadCursor("RalriTia/nesw.gif", 15, 14);
        }
        else if (inPlotBounds)
        {
            switch (mouseUsage)
            {
            case 3:     // zoom in
                if (canZoomIn())
                {
                    // The loaded cursor is written back to the field, so the getter then returns
                    // it instead of null.
                    zoomInCursor = cursorOrLoad(zoomInCursor, "RalriTia/zoomin.gif", 13, 13);
                    return zoomInCursor;
                }
                else
                {
                    noZoomCursor = cursorOrLoad(noZoomCursor, "RalriTia/nozoom.gif", 13, 13);
                    return noZoomCursor;
                }
            case 4:     // zoom out
                if (canZoomOut())
                {
                    zoomOutCursor = cursorOrLoad(zoomOutCursor, "RalriTia/zoomout.gif", 13, 13);
                    return zoomOutCursor;
                }
                else
                {
                    noZoomCursor = cursorOrLoad(noZoomCursor, "RalriTia/nozoom.gif", 13, 13);
                    return noZoomCursor;
                }
            default:
                break;
            }
        }

        // The hot spot cursor is used only for areas whose path is a real link; see
        // processHotSpotEvent.
        return hasLink ? hotSpotCursor : normalCursor;
    }


    //
    // The plot area position in chart image coordinates
    //
    private int plotLeft = -1;
    private int plotTop = -1;
    private int plotWidth = -1;
    private int plotHeight = -1;

    //
    // Determines if a mouse x, y is inside the plot area of the chart
    //
    private boolean isInPlotBounds(int x, int y)
    {
        return (MathUtil.isInRange(plotLeft, iconOffsetX(x), plotLeft + plotWidth)) &&
            (MathUtil.isInRange(plotTop, iconOffsetY(y), plotTop + plotHeight));
    }


    //----------------------------------------------------------------------------
    //              Selection box support
    //----------------------------------------------------------------------------

    private JLabel selTop = null;                   // The top selection bar
    private JLabel selBottom = null;                // The bottom selection bar
    private JLabel selLeft = null;                  // The left selection bar
    private JLabel selRight = null;                 // The right selection bar
    private int selectionBorderWidth = 2;           // The width of the selection bar
    private Color selectionBorderColor = Color.black;   // The color of the selection bar

    //
    // Sets the boundary width of the selection box.
    //
    public void setSelectionBorderWidth(int width)
    {
        selectionBorderWidth = width;

        //
        // Resize existing selection bars based on the selection border width
        //
        if (selTop != null)
        {
            selTop.setSize(selTop.getWidth(), selectionBorderWidth);
            selBottom.setSize(selBottom.getWidth(), selectionBorderWidth);
            selLeft.setSize(selectionBorderWidth, selLeft.getHeight());
            selRight.setSize(selectionBorderWidth, selRight.getHeight());
        }
    }


    //
    // Gets the boundary width of the selection box.
    //
    public int getSelectionBorderWidth()
    {
        return selectionBorderWidth;
    }


    //
    // Sets the boundary color of the selection box.
    //
    public void setSelectionBorderColor(Color color)
    {
        selectionBorderColor = color;

        //
        // Recolor existing selection bars
        //
        if (selTop != null)
        {
            selTop.setBackground(selectionBorderColor);
            selBottom.setBackground(selectionBorderColor);
            selLeft.setBackground(selectionBorderColor);
            selRight.setBackground(selectionBorderColor);
        }
    }


    //
    // Gets the boundary color of the selection box.
    //
    public Color getSelectionBorderColor()
    {
        return selectionBorderColor;
    }


    //
    // Creates the selection border bars
    //
    private void createSelectionBorder()
    {
        selTop = createBorderLabel(true);
        selBottom = createBorderLabel(true);
        selLeft = createBorderLabel(false);
        selRight = createBorderLabel(false);
    }


    //
    // Creates a selection border bar
    //
    private JLabel createBorderLabel(boolean horizontalBar)
    {
        JLabel label = new JLabel();
        label.setBackground(selectionBorderColor);
        label.setOpaque(true);
        label.setVisible(false);
        label.setSize(horizontalBar ? 1 : selectionBorderWidth, horizontalBar ?
            selectionBorderWidth : 1);
        // The bars are child components of this label, positioned in component coordinates.
        add(label);
        return label;
    }


    //
    // Updates the selection box with the current mouse location
    //
    private void updateSelection(MouseEvent e, int left, int top, int width, int height)
    {
        if (selTop == null)
            createSelectionBorder();

        //
        // Report the selection in view port coordinates and move the selection bars
        //
        double widthFactor = viewPortWidth / toWidth(plotWidth);
        // These factors convert component pixels to view port units across the plot area. For
        // example, view port width 0.5 over a plot 400 wide gives 0.00125 per pixel.
        double heightFactor = viewPortHeight / toHeight(plotHeight);
        double selLeftPos = viewPortLeft + (left - componentLeft(plotLeft)) * widthFactor;
        double selTopPos = viewPortTop + (top - componentTop(plotTop)) * heightFactor;
        fireViewPortEvent(new SelectionEvent(e, true, selLeftPos, selTopPos, width * widthFactor,
            height * heightFactor), 3);
        selTop.setBounds(left, top, width, selTop.getHeight());
        // The +1 and the bar size put the bottom and right bars inside the box, so the box spans
        // exactly width by height.
        selBottom.setBounds(left, top + height - selBottom.getHeight() + 1, width,
            selBottom.getHeight());
        selLeft.setBounds(left, top, selLeft.getWidth(), height);
        selRight.setBounds(left + width - selRight.getWidth() + 1, top, selRight.getWidth(), height);
    }


    //
    // Shows or hides the selection box
    //
    private void setSelectionVisible(MouseEvent e, boolean visible)
    {
        if (visible && (selTop == null))
            createSelectionBorder();

        if (!visible && (selTop != null) && selTop.isVisible())
        {
            // The hidden selection is reported only when it was showing before, as a dummy 0,0 1x1
            // box with the flag false.
            fireViewPortEvent(new SelectionEvent(e, false, 0, 0, 1, 1), 3);
        }

        if (selTop != null)
        {
            selTop.setVisible(visible);
            selBottom.setVisible(visible);
            selLeft.setVisible(visible);
            selRight.setVisible(visible);
        }
    }


    //----------------------------------------------------------------------------
    //              Scroll support
    //----------------------------------------------------------------------------

    //
    //  Specifies and gets the margins for enabling mouse operations on plot area
    //
    private int mouseMarginLeft = 5;
    private int mouseMarginRight = 5;
    private int mouseMarginTop = 5;
    private int mouseMarginBottom = 5;

    //
    // Sets the margin in pixels around the plot area within which the mouse counts as being
    // on the plot area.
    //
    public void setPlotAreaMouseMargin(int margin)
    {
        setPlotAreaMouseMargin2(margin, margin, margin, margin);
    }


    //
    // Sets the margins in pixels around the plot area within which the mouse counts as being
    // on the plot area.
    //
    public void setPlotAreaMouseMargin2(int left, int right, int top, int bottom)
    {
        mouseMarginLeft = left;
        mouseMarginRight = right;
        mouseMarginTop = top;
        mouseMarginBottom = bottom;
    }


    //
    // Sets the margins in pixels around the plot area within which the mouse counts as being
    // on the plot area.
    //
    public void setPlotAreaMouseMargin(int left, int right, int top, int bottom)
    {
        setPlotAreaMouseMargin2(left, right, top, bottom);
    }


    //
    // Obtain the mouse x-coordinate based on the chart image's coordinate system. The return
    // value is not limited to the chart image's width. For example, if the mouse cursor is
    // on the left of the chart image, the return value is negative.
    //
    public int getChartMouseX()
    {
        return (int)Math.round(iconOffsetX(mouseX));
    }


    //
    // Obtain the mouse y-coordinate based on the chart image's coordinate system.
    //
    public int getChartMouseY()
    {
        return (int)Math.round(iconOffsetY(mouseY));
    }


    //
    // Determines whether the current mouse position is within the chart image.
    //
    public boolean isMouseOnChart()
    {
        int chartWidth;
        int chartHeight;
        BaseChart c = getChart();
        // A chart with non-positive size counts as off-chart.
        if ((c == null) || ((chartWidth = c.getWidth()) <= 0) ||
            ((chartHeight = c.getHeight()) <= 0))
            return false;
        else
        {
            //
            // Check if the mouse pos is inside the chart bounds
            //
            int mouseChartX = getChartMouseX();
            int mouseChartY = getChartMouseY();
            return MathUtil.isInRange(0, mouseChartX, chartWidth - 1) &&
                MathUtil.isInRange(0, mouseChartY, chartHeight - 1);
        }
    }


    //
    // Determines whether the current mouse position is within the plot area plus margins.
    //
    public boolean isMouseOnPlotArea()
    {
        if (!isMouseOnChart())
            return false;

        //
        // Determines the bounds of the plot area.
        //
        int bottomY = plotTop + plotHeight + mouseMarginBottom;
        int topY = plotTop - mouseMarginTop;
        int leftY = plotLeft - mouseMarginLeft;
        int rightY = plotLeft + plotWidth + mouseMarginRight;

        //
        // Check if the mouse pos is inside the bounds
        //
        int mouseX = getChartMouseX();
        int mouseY = getChartMouseY();
        // The plot bounds are extended by the margins, which can be set per side.
        return (mouseX >= leftY) && (mouseX <= rightY) && (mouseY >= topY) && (mouseY <= bottomY);
    }


    //
    // Obtain the mouse x-coordinate clipped to the plot area when the mouse was last on the
    // plot area.
    //
    public int getPlotAreaMouseX()
    {
        int ret = plotMouseX;
        // Before the mouse ever enters the plot area, the bottom-right corner of the plot is
        // returned.
        return (ret < 0) ? (plotLeft + plotWidth) : ret;
    }


    //
    // Obtain the mouse y-coordinate clipped to the plot area when the mouse was last on the
    // plot area.
    //
    public int getPlotAreaMouseY()
    {
        int ret = plotMouseY;
        return (ret < 0) ? (plotTop + plotHeight) : ret;
    }


    //
    // This method is invoked from the mouse move event handler to notify track cursor listeners
    // of the current mouse position.
    //
    private void notifyTrackCursor(MouseEvent e)
    {
        //
        // Update the track cursors
        //
        if (trackCursorListeners.size() != 0)
        {
            ArrayList listeners = (ArrayList)(trackCursorListeners.clone());
            for (int i = 0; i < listeners.size(); ++i)
                ((TrackCursorListener)(listeners.get(i))).mouseMovedChart(e);
        }

        //
        // Examines if the mouse pointer is on or has left the plot area, and notifies the
        // listeners if applicable.
        //
        if (isMouseOnPlotArea())
            enterPlotArea(e);
        else
            leavePlotArea(e);
    }


    //
    // This method is invoked to notify track cursor listeners of the mouse leaving the chart.
    //
    private void notifyChartExited(MouseEvent e)
    {
        onLayerEvent("mouseexitedchart");
        onLayerEvent("mouseleavechart");

        //
        // If the mouse pointer was in the plot area, it has left it now.
        //
        leavePlotArea(e);

        //
        // Invoke the track cursor listeners for the chartExited event.
        //
        if (trackCursorListeners.size() != 0)
        {
            ArrayList listeners = (ArrayList)(trackCursorListeners.clone());
            for (int i = 0; i < listeners.size(); ++i)
                ((TrackCursorListener)(listeners.get(i))).mouseExitedChart(e);
        }
    }


    //
    //  Defines and gets the current state of mouse position with respect to plot area
    //
    private boolean plotAreaHover = false;
    private int plotMouseX = -1;
    private int plotMouseY = -1;

    //
    // Called when the mouse moves on the plot area.
    //
    private void enterPlotArea(MouseEvent e)
    {
        plotAreaHover = true;

        //
        // Record the mouse position clipped to the plot area's bounds.
        //
        plotMouseX = MathUtil.clamp(plotLeft, getChartMouseX(), plotLeft + plotWidth);
        plotMouseY = MathUtil.clamp(plotTop, getChartMouseY(), plotTop + plotHeight);

        //
        // Invoke the track cursor listeners for the plot area move.
        //
        notifyPlotAreaMoved(e);
    }


    //
    // Called when the mouse is not on the plot area.
    //
    private void leavePlotArea(MouseEvent e)
    {
        //
        // If previously on the plot area, the mouse is now leaving the plot area.
        //
        if (plotAreaHover)
        {
            plotAreaHover = false;
            onLayerEvent("mouseexitedplotarea");
            onLayerEvent("mouseleaveplotarea");
            notifyPlotAreaExited(e);
        }
    }


    //
    // Notifies track cursor listeners that the mouse has moved on the plot area.
    //
    private void notifyPlotAreaMoved(MouseEvent e)
    {
        if (trackCursorListeners.size() != 0)
        {
            ArrayList listeners = (ArrayList)(trackCursorListeners.clone());
            for (int i = 0; i < listeners.size(); ++i)
                ((TrackCursorListener)(listeners.get(i))).mouseMovedPlotArea(e);
        }
    }


    //
    // Notifies track cursor listeners that the mouse has left the plot area.
    //
    private void notifyPlotAreaExited(MouseEvent e)
    {
        if (trackCursorListeners.size() != 0)
        {
            ArrayList listeners = (ArrayList)(trackCursorListeners.clone());
            for (int i = 0; i < listeners.size(); ++i)
                ((TrackCursorListener)(listeners.get(i))).mouseExitedPlotArea(e);
        }
    }


    //----------------------------------------------------------------------------
    //              Dynamic Layer Management Methods
    //----------------------------------------------------------------------------

    //
    // The mouse event name on which the dynamic layer is to be removed
    //
    private String dynamicLayerName = null;


    //
    // Requests removal of the dynamic layer when the named mouse event occurs ("mouseexited",
    // "mouseleave", "mouseexitedchart", "mouseleavechart", "mouseexitedplotarea" or
    // "mouseleaveplotarea"). The name "now" removes it immediately.
    //
    public void removeDynamicLayer(String layerName)
    {
        dynamicLayerName = (layerName == null) ? layerName : layerName.toLowerCase();
        // Only "now" acts immediately. Any other name waits for the matching mouse event, and the
        // most recent request replaces earlier ones.
        if ("now".equals(dynamicLayerName))
            clearLayerIfNamed(dynamicLayerName);
    }


    //
    // Remove the dynamic layer if "layerName" is the event it is to be removed on.
    //
    private void clearLayerIfNamed(String layerName)
    {
        layerName = (layerName == null) ? layerName : layerName.toLowerCase();
        // The name is cleared once used, so the removal happens only once per request.
        if ((layerName != null) && layerName.equals(dynamicLayerName))
        {
            BaseChart c = getChart();
            if (c != null)
                c.removeDynamicLayer();
            dynamicLayerName = null;
            updateDisplay();
        }
    }


    //
    // Redraw the chart and update the chart viewer. Inside a mouse move handler, the redraw
    // is deferred to the end of the handler.
    //
    public void updateDisplay()
    {
        requestRedraw(true);
    }


    //
    // Redraw the chart now, or mark it for redraw if inside a mouse move handler.
    //
    private void requestRedraw(boolean updateX)
    {
        // Inside a handler the level only rises, so MODE_XY is never downgraded to MODE_Y.
        if (redrawLevel > MODE_NONE)
            redrawLevel = Math.max(redrawLevel, updateX ? MODE_XY : MODE_Y);
        else
            redraw();
    }


    //
    // Called when a mouse event occurs that may remove the dynamic layer.
    //
    private void onLayerEvent(String layerName)
    {
        clearLayerIfNamed(layerName);
    }


    //----------------------------------------------------------------------------
    //              View port management methods
    //----------------------------------------------------------------------------

    //
    // Set the view port to start at the given x position (relative to the chart width)
    //
    public void setViewPortLeft(double left)
    {
        viewPortLeft = left;
    }


    //
    // Get the current view port left position (as a ratio of the chart width)
    //
    public double getViewPortLeft()
    {
        return viewPortLeft;
    }
    private double viewPortLeft = 0;


    //
    // Set the view port to start at the given y position (relative to the chart height)
    //
    public void setViewPortTop(double top)
    {
        viewPortTop = top;
    }


    //
    // Get the current view port top position (as a ratio of the chart height)
    //
    public double getViewPortTop()
    {
        return viewPortTop;
    }
    private double viewPortTop = 0;


    //
    // Set the view port to the given width (relative to the chart width)
    //
    public void setViewPortWidth(double width)
    {
        viewPortWidth = width;
    }


    //
    // Get the current view port width
    //
    public double getViewPortWidth()
    {
        return viewPortWidth;
    }
    private double viewPortWidth = 1;


    //
    // Set the view port to the given height (relative to the chart height)
    //
    public void setViewPortHeight(double height)
    {
        viewPortHeight = height;
    }


    //
    // Get the current view port height
    //
    public double getViewPortHeight()
    {
        return viewPortHeight;
    }
    private double viewPortHeight = 1;


    //
    // Bounds the view port to the 0 - 1 range.
    //
    public void validateViewPort()
    {
        viewPortWidth = MathUtil.clamp(0.0, viewPortWidth, 1.0);
        viewPortHeight = MathUtil.clamp(0.0, viewPortHeight, 1.0);
        // The width is clamped first, so the left bound 1 - width never goes below 0. For example,
        // left 0.8 with width 0.5 becomes 0.5.
        viewPortLeft = MathUtil.clamp(0.0, viewPortLeft, 1 - viewPortWidth);
        viewPortTop = MathUtil.clamp(0.0, viewPortTop, 1 - viewPortHeight);
    }


    //----------------------------------------------------------------------------
    //                Mouse interactivity management methods
    //----------------------------------------------------------------------------


    //
    // Return the current mouse usage
    //
    public int getMouseUsage()
    {
        return mouseUsage;
    }


    //
    // Set the mouse usage.
    //
    public void setMouseUsage(int mouseUsage)
    {
        this.mouseUsage = mouseUsage;
    }
    private int mouseUsage = 0;


    //
    // Return the current scroll direction
    //
    public int getScrollDirection()
    {
        return scrollDirection;
    }


    //
    // Set the scroll direction. 0 (horizontal) by default.
    //
    public void setScrollDirection(int direction)
    {
        scrollDirection = direction;
    }
    private int scrollDirection = 0;


    //
    // Return the current zoom direction
    //
    public int getZoomDirection()
    {
        return zoomDirection;
    }


    //
    // Set the zoom direction. 0 (horizontal) by default
    //
    public void setZoomDirection(int direction)
    {
        zoomDirection = direction;
    }
    private int zoomDirection = 0;


    //
    // The amount to zoom in (2 for 2x zoom, 3 for 3x zoom, and so on)
    //
    public double getZoomInRatio()
    {
        return zoomInRatio;
    }
    public void setZoomInRatio(double ratio)
    {
        //
        // Non-positive ratios are ignored
        //
        if (ratio > 0)
            zoomInRatio = ratio;
    }
    private double zoomInRatio = 2;


    //
    // The amount to zoom out (0.5 for 1/2 zoom, and so on)
    //
    public double getZoomOutRatio()
    {
        return zoomOutRatio;
    }
    public void setZoomOutRatio(double ratio)
    {
        //
        // Non-positive ratios are ignored
        //
        if (ratio > 0)
            zoomOutRatio = ratio;
    }
    /**
     * This is the x where the edge crosses the horizontal line through y, computed in double to
     * avoid integer truncation. A crossing to the right of the point toggles the inside state.
     */
    private double zoomOutRatio = 0.5;


    //
    // The zoom in limit for zooming in the x-axis
    //
    public double getZoomInWidthLimit()
    {
        return zoomInWidthLimit;
    }


    public void setZoomInWidthLimit(double limit)
    {
        // The limit is kept within 1e-30 to 1. The lower bound keeps the later divisions and
        // ratios away from zero.
        zoomInWidthLimit = MathUtil.clamp(1.0E-30, limit, 1.0);
    }
    private double zoomInWidthLimit = 0.01;


    //
    // The zoom out limit for x-axis zooming
    //
    public double getZoomOutWidthLimit()
    {
        return zoomOutWidthLimit;
    }


    public void setZoomOutWidthLimit(double limit)
    {
        zoomOutWidthLimit = MathUtil.clamp(1.0E-30, limit, 1.0);
    }
    private double zoomOutWidthLimit = 1;


    //
    // The zoom in limit for zooming in the y-axis
    //
    public double getZoomInHeightLimit()
    {
        return zoomInHeightLimit;
    }


    public void setZoomInHeightLimit(double limit)
    {
        zoomInHeightLimit = MathUtil.clamp(1.0E-30, limit, 1.0);
    }
    private double zoomInHeightLimit = 0.01;


    //
    // The zoom out limit for y-axis zooming
    //
    public double getZoomOutHeightLimit()
    {
        return zoomOutHeightLimit;
    }


    public void setZoomOutHeightLimit(double limit)
    {
        zoomOutHeightLimit = MathUtil.clamp(1.0E-30, limit, 1.0);
    }
    private double zoomOutHeightLimit = 1;


    //
    // The wheel zoom ratio
    //
    public double getMouseWheelZoomRatio()
    {
        return mouseWheelZoomRatio;
    }
    public void setMouseWheelZoomRatio(double ratio)
    {
        mouseWheelZoomRatio = ratio;
    }
    private double mouseWheelZoomRatio = 1;


    //
    // Determines if we can zoom in any more
    //
    private boolean canZoomIn()
    {
        // Direction 0 checks width only, 1 checks height only, and any other value allows zoom if
        // either axis can.
        return (((zoomDirection != 1) && (viewPortWidth > zoomInWidthLimit)) ||
            ((zoomDirection != 0) && (viewPortHeight > zoomInHeightLimit)));
    }


    //
    // Determines if we can zoom out any more
    //
    private boolean canZoomOut()
    {
        return (((zoomDirection != 1) && (viewPortWidth < zoomOutWidthLimit)) ||
            ((zoomDirection != 0) && (viewPortHeight < zoomOutHeightLimit)));
    }


    //
    // The minimum pixels for the mouse pointer to be moved from MouseDown to MouseUp for it to be
    // considered a mouse drag.
    //
    public int getMinimumDrag()
    {
        return minimumDrag;
    }
    public void setMinimumDrag(int pixels)
    {
        minimumDrag = pixels;
    }
    private int minimumDrag = 5;


    //
    // A mouse drag is only treated as drag if the mouse moves by at least the minimum in the
    // orientation of interest (0 = horizontal, 1 = vertical, other = either)
    //
    private boolean isDragBeyondThreshold(MouseEvent e, int dirtn)
    {
        int dx = Math.abs(e.getX() - dragStartX);
        int dy = Math.abs(e.getY() - dragStartY);
        // Direction 0 uses horizontal movement only and 1 uses vertical only. Any other value
        // counts movement on either axis.
        switch (dirtn)
        {
        case 0:
            return dx >= minimumDrag;
        case 1:
            return dy >= minimumDrag;
        }
        return (dx >= minimumDrag) || (dy >= minimumDrag);
    }


    private int dragStartX = -1;
    private int dragStartY = -1;
    private double dragStartViewLeft = 0;
    private double dragStartViewTop = 0;

    //
    // Handles mouse down event on the plot area. If only the left mouse button is down, record
    // the drag start point.
    //
    private void startDrag(MouseEvent e)
    {
        //
        // The left mouse button is held down
        //
        if (e.getModifiers() != InputEvent.BUTTON1_MASK)
            return;

        //
        // Record the mouse drag start point and view port position
        //
        dragStartX = e.getX();
        dragStartY = e.getY();
        dragStartViewLeft = viewPortLeft;
        dragStartViewTop = viewPortTop;
    }


    //
    // Called when the mouse moves on the plot area. Does nothing.
    //
    private void onPlotAreaEnter(MouseEvent e)
    {
    }


    //
    // Called when the mouse leaves the plot area. Does nothing.
    //
    private void onPlotAreaExit(MouseEvent e)
    {
    }



    //
    // Handles mousedrag event
    //
    private void updateDrag(MouseEvent e)
    {
        //
        // Only drags with the left mouse button alone are handled
        //
        if (e.getModifiers() != InputEvent.BUTTON1_MASK)
            return;

        switch (mouseUsage)
        {
        case 1:
        case 2:
        case 5:
        case 6:
            //
            // Requires mouse drag beyond threshold before scrolling or selecting a rectangle
            //
            if (!scrolling && !isDragBeyondThreshold(e, scrollDirection))
                break;
            scrolling = true;
            if ((mouseUsage == 1) || (mouseUsage == 5))
                panView(e, false);
            else
            {
                //
                // Show the plot area shifted by the drag distance. The dx and dy
                // is bounded to keep within the 0 - 1 area.
                //
                int dx = (scrollDirection == 1) ? 0 : (e.getX() -
                    dragStartX);
                int dy = (scrollDirection == 0) ? 0 : (e.getY() -
                    dragStartY);
                if ((dx < 0) && ((viewPortLeft + viewPortWidth - viewPortWidth * deltaX(dx) /
                    plotWidth) > 1))
                    dx = toWidth(Math.min(0, (int)Math.floor((viewPortLeft + viewPortWidth - 1) *
                        plotWidth / viewPortWidth)));
                if ((dx > 0) && ((viewPortWidth * deltaX(dx) / plotWidth) > viewPortLeft))
                    dx = toWidth(Math.max(0, (int)Math.ceil(viewPortLeft * plotWidth /
                        viewPortWidth)));
                if ((dy < 0) && ((viewPortTop + viewPortHeight - viewPortHeight * deltaY(dy) /
                    plotHeight) > 1))
                    dy = toHeight(Math.min(0, (int)Math.floor((viewPortTop + viewPortHeight - 1) *
                        plotHeight / viewPortHeight)));
                if ((dy > 0) && ((viewPortHeight * deltaX(dy) / plotHeight) > viewPortTop))
                    dy = toHeight(Math.max(0, (int)Math.ceil(viewPortTop * plotHeight /
                        viewPortHeight)));

                //
                // Updates the selection box with the current mouse location
                //
                updateSelection(e, componentLeft(plotLeft) + dx, componentTop(plotTop) + dy,
                    toWidth(plotWidth), toHeight(plotHeight));

                //
                // Shows the selection box
                //
                setSelectionVisible(e, true);
            }
            break;

        case 3:     // zoom in
            // The selection is shown only after a zoom is possible and the drag passes the
            // threshold. Otherwise it stays hidden.
            boolean hasSelection = canZoomIn() && isDragBeyondThreshold(e, zoomDirection);
            if (hasSelection)
            {
                //
                // Grabs the left, top, width, and height of the selection
                //
                int selLeft = Math.min(e.getX(), dragStartX);
                int selTop = Math.min(e.getY(), dragStartY);
                int selWidth = Math.abs(e.getX() - dragStartX);
                int selHeight = Math.abs(e.getY() - dragStartY);

                //
                // Updates the selection box with the current mouse location
                //
                switch (zoomDirection)
                {
                case 0:
                    updateSelection(e, selLeft, componentTop(plotTop), selWidth, toHeight(plotHeight));
                    break;
                case 1:
                    updateSelection(e, componentLeft(plotLeft), selTop, toWidth(plotWidth), selHeight);
                    break;
                default:
                    updateSelection(e, selLeft, selTop, selWidth, selHeight);
                    break;
                }
            }

            //
            // Shows the selection box
            //
            setSelectionVisible(e, hasSelection);
            break;
        }
    }


    //
    // Handles mouse up event
    //
    private void endDrag(MouseEvent e)
    {
        //
        // Only drags with the left mouse button alone are handled
        //
        if (e.getModifiers() != InputEvent.BUTTON1_MASK)
            return;

        //
        // Hides the selection box
        //
        setSelectionVisible(e, false);

        switch (mouseUsage)
        {
        case 3:     // zoom in
            if (canZoomIn())
            {
                //
                // Is dragging in progress (some drag threshold is reached)?
                //
                if (isDragBeyondThreshold(e, zoomDirection))
                {
                    //
                    // Dragging zooms to rectangle
                    //
                    zoomToDragRect(e);
                }
                else
                {
                    //
                    // Just clicking to zoom
                    //
                    zoomByRatio(e, zoomInRatio);
                }
            }
            break;

        case 4:     // zoom out
            if (canZoomOut())
                zoomByRatio(e, zoomOutRatio);
            break;

        default:
            if (scrolling)
            {
                //
                // A scroll event is completed
                //
                if ((mouseUsage != 2) && (mouseUsage != 6))
                    updateViewPort(false, true);
                else
                    panView(e, true);
            }
            break;
        }
        // Scrolling is reset on every left-button release, whatever the usage.
        scrolling = false;
    }


    //
    // Zoom by the given ratio, centered at the mouse position
    //
    private void zoomByRatio(MouseEvent e, double ratio)
    {
        //
        // The new view port size, bounded by the zoom limits
        //
        double newViewWidth = MathUtil.clamp(zoomInWidthLimit, viewPortWidth / ratio,
            zoomOutWidthLimit);
        double newViewHeight = MathUtil.clamp(zoomInHeightLimit, viewPortHeight / ratio,
            zoomOutHeightLimit);

        //
        // The new view position
        //
        double mouseRelX = (iconOffsetX(e.getX()) - plotLeft) * viewPortWidth / plotWidth;
        double mouseRelY = (iconOffsetY(e.getY()) - plotTop) * viewPortHeight / plotHeight;
        setViewPortRange(zoomDirection, mouseRelX - newViewWidth / 2, newViewWidth, mouseRelY -
            newViewHeight / 2, newViewHeight, true);
    }


    //
    // Scroll the view by the mouse dragging distance
    //
    private void panView(MouseEvent e, boolean commit)
    {
        int dx = dragStartX - e.getX();
        int dy = dragStartY - e.getY();
        if ((mouseUsage == 5) || (mouseUsage == 6))
        {
            //
            // Move in the opposite direction
            //
            dx = -dx;
            dy = -dy;
        }
        setViewPortRange(scrollDirection, viewPortWidth * deltaX(dx) / plotWidth, viewPortWidth,
            viewPortHeight * deltaY(dy) / plotHeight, viewPortHeight, commit);
    }


    //
    // Zoom by the current rectangular selection
    //
    private void zoomToDragRect(MouseEvent e)
    {
        //
        // The width and height of the selection rectangle
        //
        double newViewWidth = viewPortWidth * deltaX(Math.abs(dragStartX - e.getX())) / plotWidth;
        double newViewHeight = viewPortHeight * deltaY(Math.abs(dragStartY - e.getY())) / plotHeight;

        //
        // The new view position
        //
        double newViewX = viewPortWidth * (iconOffsetX(Math.min(dragStartX, e.getX())) - plotLeft)
            / plotWidth;
        double newViewY = viewPortHeight * (iconOffsetY(Math.min(dragStartY, e.getY())) - plotTop)
            / plotHeight;
        setViewPortRange(zoomDirection, newViewX, newViewWidth, newViewY, newViewHeight, true);
    }


    //
    // Sets the view port to the given width and height, with the position relative to the view
    // port position at the drag start. The width and height are bounded by the zoom limits.
    // Direction 0 changes only the horizontal range, 1 only the vertical range.
    //
    private void setViewPortRange(int dirtn, double newViewLeft, double newViewWidth,
        double newViewTop, double newViewHeight, boolean changeScrollBars)
    {
        //
        // Save the Original Parameters
        //
        double calcViewPortLeft = viewPortLeft;
        double calcViewPortTop = viewPortTop;
        double calcViewPortWidth = viewPortWidth;
        double calcViewPortHeight = viewPortHeight;

        //
        // Nothing to do if every direction involved is zooming in below the zoom in limit
        //
        if ((((newViewWidth < viewPortWidth) && (viewPortWidth < zoomInWidthLimit)) || (dirtn == 1)) &&
            (((newViewHeight < viewPortHeight) && (viewPortHeight < zoomInHeightLimit)) || (dirtn == 0)))
            return;

        if (dirtn != 1)
        {
            //
            // Horizontal zooming is involved
            //
            if (newViewWidth != viewPortWidth)
            {
                //
                // Limit the width
                //
                calcViewPortWidth = MathUtil.clamp(zoomInWidthLimit, newViewWidth, zoomOutWidthLimit);

                //
                // Keep everything centered
                //
                newViewLeft = newViewLeft - (calcViewPortWidth - newViewWidth) / 2;
            }

            //
            // Bound it to within 0 - 1 range
            //
            calcViewPortLeft = MathUtil.clamp(0.0, dragStartViewLeft + newViewLeft, 1 - calcViewPortWidth);
        }
        if (dirtn != 0)
        {
            //
            // Vertical zooming is involved
            //
            if (newViewHeight != viewPortHeight)
            {
                //
                // Limit the height
                //
                calcViewPortHeight = MathUtil.clamp(zoomInHeightLimit, newViewHeight, zoomOutHeightLimit);

                //
                // Keep everything centered
                //
                newViewTop = newViewTop - (calcViewPortHeight - newViewHeight) / 2;
            }
            //
            // Bound it to within 0 - 1 range
            //
            calcViewPortTop = MathUtil.clamp(0.0, dragStartViewTop + newViewTop, 1 - calcViewPortHeight);
        }

        //
        // Sets the new view port left, top, width, and height
        //
        setViewPort(calcViewPortLeft, calcViewPortTop, calcViewPortWidth, calcViewPortHeight,
            changeScrollBars);
    }


    //
    // Raises the viewPortChanged event. Requests made while the delay timer runs are kept
    // pending and raised when the timer fires. Requests made from within a viewPortChanged
    // handler are ignored.
    //
    public void updateViewPort(boolean xTransformed, boolean yTransformed)
    {
        // Reentrant calls from a viewPortChanged handler are dropped entirely, not queued.
        if (inViewPortEvent)
            return;

        // The chart flag accumulates over calls, but the image map flag keeps only the latest
        // request.
        pendingChartUpdate = pendingChartUpdate || xTransformed;
        pendingImageMapUpdate = yTransformed;

        // While the timer runs, requests just accumulate, and onViewPortTimer raises them at most
        // once per delay.
        if (viewPortTimer.isRunning())
            return;
        inViewPortEvent = true;

        //
        // Validate the view port before raising the event
        //
        validateViewPort();

        //
        // Triggers the viewPortChanged event
        //
        fireViewPortEvent(new ViewPortChangedEvent(this, pendingChartUpdate, pendingImageMapUpdate), 0);
        // Both flags are cleared after the event, so requests made by handlers are not carried
        // over.
        inViewPortEvent = false;
        pendingChartUpdate = pendingImageMapUpdate = false;
        if (timerDelay > 0)
        {
            //
            // Start the delay timer
            //
            viewPortTimer.setInitialDelay(timerDelay);
            viewPortTimer.restart();
        }
    }


    //
    // Determines whether the current event is a ViewPortChanged event.
    //
    public boolean isInViewPortChangedEvent()
    {
        return inViewPortEvent;
    }


    //
    // Called when the delay timer fires. Raises any pending viewPortChanged event.
    //
    private void onViewPortTimer()
    {
        viewPortTimer.stop();
        // When nothing accumulated during the delay, no event is raised and the timer stays
        // stopped.
        if (pendingChartUpdate || pendingImageMapUpdate)
            updateViewPort(pendingChartUpdate, pendingImageMapUpdate);
    }


    //
    // Add a ViewPort Listener.
    //
    public void addViewPortListener(ViewPortListener listener)
    {
        if (listener != null)
            viewPortListeners.add(listener);
    }


    //
    // Remove a ViewPort Listener.
    //
    public void removeViewPortListener(ViewPortListener listener)
    {
        if (listener != null)
            viewPortListeners.remove(listener);
    }


    //
    // Invokes the ViewPortListeners (event type 0 = view port changed, 3 = selection changed)
    //
    private void fireViewPortEvent(EventObject e, int eventType)
    {
        ArrayList listeners = (ArrayList)viewPortListeners.clone();
        for (int i = 0; i < listeners.size(); ++i)
        {
            ViewPortListener vpl = (ViewPortListener)(listeners.get(i));
            switch (eventType)
            {
            case 0:
                vpl.viewPortChanged((ViewPortChangedEvent)e);
                break;
            case 3:
                vpl.selectionChanged((SelectionEvent)e);
                break;
            }
        }
    }


    //----------------------------------------------------------------------------
    //              Axis synchronization with viewport
    //----------------------------------------------------------------------------


    //
    // An internal class use to track axes pending updates.
    //
    private class PendingAxis
    {
        Axis axis;
        String layerName;

        PendingAxis(Axis axis, String layerName)
        {
            this.axis = axis;
            this.layerName = layerName;
        }
    }
    private ArrayList pendingAxes = new ArrayList();

    //
    // The full ranges are stored in a hash map as Double values, keyed by the range name with
    // the '_min' and '_max' suffixes.
    //
    private HashMap rangeMap = new HashMap();


    //
    // Gets the value of a range
    //
    private double getRangeValue(String rangeName)
    {
        Object rangeValue = rangeMap.get(rangeName);
        return (rangeValue != null) ? ((Number)rangeValue).doubleValue() : 0;
    }


    //
    // Sets a range value
    //
    private void putRangeValue(String rangeName, double rangeValue)
    {
        rangeMap.put(rangeName, new Double(rangeValue));
    }


    //
    // Sets the full range of a named range.
    //
    public void setFullRange(String layerName, double minValue, double maxValue)
    {
        putRangeValue(layerName + "_min", minValue);
        putRangeValue(layerName + "_max", maxValue);
    }


    //
    // Sets the full range of a named range using dates.
    //
    public void setFullRange(String layerName, Date minValue, Date maxValue)
    {
        setFullRange(layerName, Chart.CTime(minValue), Chart.CTime(maxValue));
    }


    //
    // Update the full range of a named range used in the horizontal direction.
    //
    public boolean updateFullRangeH(String layerName, double minValue, double maxValue, int allowZoomInOut)
    {
        return updateFullRange(layerName, minValue, maxValue, allowZoomInOut, true);
    }


    //
    // Update the full range of a named range used in the horizontal direction, using dates.
    //
    public boolean updateFullRangeH(String layerName, Date minValue, Date maxValue, int allowZoomInOut)
    {
        return updateFullRange(layerName, Chart.CTime(minValue), Chart.CTime(maxValue),
            allowZoomInOut, true);
    }


    //
    // Update the full range of a named range used in the vertical direction.
    //
    public boolean updateFullRangeV(String layerName, double minValue, double maxValue, int allowZoomInOut)
    {
        return updateFullRange(layerName, minValue, maxValue, allowZoomInOut, false);
    }


    //
    // Update the full range of a named range used in the vertical direction, using dates.
    //
    public boolean updateFullRangeV(String layerName, Date minValue, Date maxValue, int allowZoomInOut)
    {
        return updateFullRange(layerName, Chart.CTime(minValue), Chart.CTime(maxValue),
            allowZoomInOut, false);
    }


    //
    // Update the full ranges. Returns true if the view port has to be updated.
    //
    private boolean updateFullRange(String layerName, double minValue, double maxValue, int
        allowZoomInOut, boolean update_x)
    {
        //
        // If nothing changes, just leave.
        //
        double oldMinValue = getRangeValue(layerName + "_min");
        double oldMaxValue = getRangeValue(layerName + "_max");
        // An unset range reads as 0,0, so the first call with a non-zero range always continues.
        if ((oldMinValue == minValue) && (oldMaxValue == maxValue))

        {

            //
            // Do not do anything if there is no change.
            //
            return false;

        }

        //
        // Remember the values at the view port ends before setting the new range.
        //
        double minX = getValueAtViewPort(layerName, update_x ? getViewPortLeft() : getViewPortTop());
        double maxX = getValueAtViewPort(layerName, (update_x ? getViewPortLeft() + getViewPortWidth() :
            getViewPortTop() + getViewPortHeight()));

        //
        // Set the range
        //
        setFullRange(layerName, minValue, maxValue);

        //
        // If the old or the new range is empty, there is nothing to rescale.
        //
        if ((oldMinValue == oldMaxValue) || (minValue == maxValue))
            return true;

        //
        // Mode 0 keeps the view port unchanged.
        //
        boolean changeViewPort = (allowZoomInOut == 0);

        //
        // Otherwise keep the visible value range, shifted for modes 2 and 3, and move the
        // view port to it.
        //
        if (!changeViewPort)
        {
            double shiftX = 0;
            // Mode 2 shifts the visible window by the change at the max end, so that a growing
            // range keeps showing the newest end. Mode 3 shifts by the change at the min end.
            if (allowZoomInOut == 2)
                shiftX = maxValue - oldMaxValue;
            else if (allowZoomInOut == 3)
                shiftX = minValue - oldMinValue;

            //
            // We need to shift if there is actually a shift
            //
            changeViewPort = (shiftX != 0);
            if (changeViewPort)
            {
                minX += shiftX;
                maxX += shiftX;
            }

            //
            // Calculate the new view port positions corresponding to the visible value range.
            //
            double viewPos0 = getViewPortAtValue(layerName, minX);
            double viewPos1 = getViewPortAtValue(layerName, maxX);

            //
            // Handle a range in reversed direction
            //
            if (viewPos0 > viewPos1)
            {
                double tmp = viewPos0;
                viewPos0 = viewPos1;
                viewPos1 = tmp;
            }

            if ((viewPos0 <= 0) && (viewPos1 >= 1))
            {
                //
                // old view port is wider than the new one
                //
                viewPos0 = 0;
                viewPos1 = 1;
                changeViewPort = true;
            }
            else if (viewPos0 < 0)
            {
                //
                // move forward
                //
                viewPos1 = Math.min(1, viewPos1 - viewPos0);
                viewPos0 = 0;
                changeViewPort = true;
            }
            else if (viewPos1 > 1)
            {
                //
                // move backward
                //
                viewPos0 = Math.max(0, viewPos0 + 1 - viewPos1);
                viewPos1 = 1;
                changeViewPort = true;
            }

            //
            // Set new view port
            //
            if (update_x)
            {
                setViewPortLeft(viewPos0);
                setViewPortWidth(viewPos1 - viewPos0);
            }
            else
            {
                setViewPortTop(viewPos0);
                setViewPortHeight(viewPos1 - viewPos0);
            }
        }

        //
        // Scale the zoom in limit based on the old range and new range.
        //
        if (allowZoomInOut != 0)
        {
            // The zoom-in limit scales so that it keeps the same value span. For example, old span
            // 100, new span 200 and limit 0.01 give 0.005.
            double zoomRatio = Math.abs((oldMaxValue - oldMinValue) / (maxValue - minValue));
            if (update_x)
                setZoomInWidthLimit(Math.min(1, getZoomInWidthLimit() * zoomRatio));
            else
                setZoomInHeightLimit(Math.min(1, getZoomInHeightLimit() * zoomRatio));
        }
        // Mode 0 always returns false here, since the view port is unchanged.
        return changeViewPort;
    }


    //
    // Clear all ranges and pending axes.
    //
    public void clearAllRanges()
    {
        rangeMap.clear();
        pendingAxes.clear();
    }


    //
    // Get the value of the given range at a view port position, assuming a linear range.
    //
    public double getValueAtViewPort(String layerName, double viewPortPosition)
    {
        return getValueAtViewPort(layerName, viewPortPosition, false);
    }


    //
    // Get the value of the given range at a view port position. The range extents are
    // determined by setFullRange/updateFullRange calls.
    //
    // If isLogScale is true, the values have an exponential relationship with the view port
    // position. Otherwise, they have a linear relationship.
    //
    public double getValueAtViewPort(String layerName, double viewPortPosition, boolean isLogScale)
    {
        //
        // Get the range extents
        //
        double minX = getRangeValue(layerName + "_min");
        double maxX = getRangeValue(layerName + "_max");

        if (minX == maxX)
            return minX;
        else
        {
            // The log form is geometric interpolation. For example, min 1, max 100 and position
            // 0.5 give 10. It needs a non-zero min.
            return (!isLogScale) ? (minX + (maxX - minX) * viewPortPosition) : (minX *
                Math.pow(Math.abs(maxX / minX), viewPortPosition));
        }
    }


    //
    // Get the view port position corresponding to a value, assuming a linear range.
    // The function is the inverse of getValueAtViewPort().
    //
    // @param layerName The name of the range.
    // @param value The value of interest.
    // @return The view port position corresponding to the value.
    //
    public double getViewPortAtValue(String layerName, double value)
    {
        return getViewPortAtValue(layerName, value, false);
    }


    //
    // Get the view port position corresponding to a value. The range can be a linear range
    // or a log scale range. The function is the inverse of getValueAtViewPort().
    //
    // @param layerName The name of the range.
    // @param value The value of interest.
    // @param isLogScale True if it is log-scale range, False if it is linear range.
    // @return The view port position corresponding to the value.
    //
    public double getViewPortAtValue(String layerName, double value, boolean isLogScale)
    {
        //
        // Get the range extents
        //
        double minX = getRangeValue(layerName + "_min");
        double maxX = getRangeValue(layerName + "_max");

        // With min equal to max, the linear form divides by zero. The log form needs value, min
        // and max of the same sign.
        return !isLogScale ? ((value - minX) / (maxX - minX)) : (Math.log(value / minX) / Math.log
            (maxX / minX));
    }


    //
    // Sets the scale of a linear axis to the range visible in the view port.
    //
    public void syncLinearAxisWithViewPort(String layerName, Axis a)
    {
        syncAxis(a, layerName, 3);
    }


    //
    // Sets the scale of a log axis to the range visible in the view port.
    //
    public void syncLogAxisWithViewPort(String layerName, Axis a)
    {
        syncAxis(a, layerName, 4);
    }


    //
    // Sets the scale of a date/time axis to the range visible in the view port.
    //
    public void syncDateAxisWithViewPort(String layerName, Axis a)
    {
        syncAxis(a, layerName, 5);
    }


    //
    // Common routine for syncing an axis to the view port (scale type 4 = log, 5 = date,
    // other = linear)
    //
    private void syncAxis(Axis a, String layerName, int scaleType)
    {
        //
        // If the full range is not yet available, it is derived from the axis when the chart
        // is set.
        //
        if (getRangeValue(layerName + "_min") == getRangeValue(layerName + "_max"))
        {
            pendingAxes.add(new PendingAxis(a, layerName));
            return;
        }

        //
        // Get the view port range in relative terms
        //
        boolean vertical = a.isVertical();
        // Vertical positions are flipped, because view port top 0 is the top of the plot while
        // axis values rise upward. For example, top 0.2 and height 0.3 give 0.5 to 0.8.
        double relViewPort0 = vertical ? (1 - getViewPortTop() -
            getViewPortHeight()) : getViewPortLeft();
        double relViewPort1 = vertical ? (1 - getViewPortTop()) :
            (getViewPortLeft() + getViewPortWidth());

        //
        // Update the axis extents using the full ranges and the view port range
        //
        switch (scaleType)
        {
        case 4:
            a.setLogScale(getValueAtViewPort(layerName, relViewPort0, true), getValueAtViewPort(
                layerName, relViewPort1, true));
            break;
        case 5:
            a.setDateScale(getValueAtViewPort(layerName, relViewPort0, false), getValueAtViewPort(
                layerName, relViewPort1, false));
            break;
        default:
            a.setLinearScale(getValueAtViewPort(layerName, relViewPort0, false), getValueAtViewPort
                (layerName, relViewPort1, false));
            break;
        }

        //
        // The axis extents should not be rounded.
        //
        a.setRounding(false, false);
    }


    //
    // Derive the full ranges of the pending axes from the newly created chart.
    //
    private void applyPendingSyncs(BaseChart c)
    {
        //
        // layout the chart so that the axis scales are available
        //
        if (pendingAxes.size() > 0)
            c.layout();

        int n = pendingAxes.size();
        for (int i = 0; i < n; ++i)
        {
            PendingAxis p = (PendingAxis)(pendingAxes.get(i));

            //
            // Only set the full range if it is still not initialized.
            //
            if (getRangeValue(p.layerName + "_min") == getRangeValue(p.layerName + "_max"))
            {
                //
                // The view port range in the direction of the axis
                //
                boolean vertical = p.axis.isVertical();
                double relViewPort = vertical ? (1 - getViewPortTop() -
                    getViewPortHeight()) : getViewPortLeft();
                double relViewWidth = vertical ? getViewPortHeight() :
                    getViewPortWidth();
                double v0 = p.axis.getMinValue();
                double v1 = p.axis.getMaxValue();

                //
                // Obtain a full range in which the view port range maps to the axis range.
                //
                double fv0 = (v0 * (relViewPort + relViewWidth) - v1 * relViewPort) / relViewWidth;
                double fv1 = (v1 - fv0 * (1 - relViewPort - relViewWidth)) / (relViewPort +
                    relViewWidth);
                setFullRange(p.layerName, fv0, fv1);
            }
        }
        // The queue is cleared even for ranges that were already set, so each request is used
        // once.
        pendingAxes.clear();
    }
}
