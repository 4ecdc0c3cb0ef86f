package RalriTia;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

//
// The base of every chart: its surface, value formatter, legend and z-ordered drawing objects,
// and the steps of makeChart, with the hooks each chart type fills in.
//
public abstract class BaseChart
{
    // The chart's surface
    DrawArea drawArea = new DrawArea();
    // The formatter of numbers and dates in labels
    ValueFormatter formatter = new ValueFormatter();
    // The MultiChart holding this chart, or null
    MultiChart parent;

    // The legend: it always exists (layers add keys unasked) but is placed only by addLegend.
    private LegendBox legend = new LegendBox();
    // The objects drawn on the chart, in z-order, and how many of them are drawn
    private ArrayList<DrawObj> drawObjs = new ArrayList<>();
    private int painted;
    // The frame
    private int width, height, bgColor = 0xffff0000, edgeColor = Chart.Transparent, raisedEffect;
    // The next data colour of autoColor
    private int nextColor;
    // Steps already run
    private boolean legendDone, layoutDone, made;
    // The overlay of the Swing viewer (track cursors, zoom box), or null
    private DrawArea dynamicLayer;

    BaseChart()
    {
        // The far-off position keeps keys added by layers out of the image until addLegend moves
        // the legend.
        legend.setPos(-0x7fffffff, -0x7fffffff);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        // The surface is only sized here; makeChart fills it with the background.
        drawArea.setSize(width, height, Chart.Transparent);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    // The background colour, the frame (edge) colour and the frame effect (a raised or sunken
    // 3D border of that width, or another effect code of Chart)
    public void setBackground(int bgColor, int edgeColor, int raisedEffect)
    {
        this.bgColor = bgColor;
        this.edgeColor = edgeColor;
        this.raisedEffect = raisedEffect;
    }

    // Places the legend with its top-left corner at (x, y) and returns it.
    public LegendBox addLegend(int x, int y, boolean vertical, String font, double fontSize)
    {
        legend.setPos(x, y);
        legend.setCols(vertical ? 1 : 0);
        if (font != null)
            legend.setFontStyle(font);
        legend.setFontSize(fontSize);
        return legend;
    }

    public LegendBox addLegend(int x, int y)
    {
        return addLegend(x, y, true, null, 10);
    }

    LegendBox getLegend()
    {
        return legend;
    }

    //
    // A property by id: 0x200 | keypad side (4 left, 6 right, 8 top, 2 bottom) gives an edge of the
    // plot area, here the chart's own edges; 0x100 | keypad corner gives the radius of that
    // corner of the frame, which is square. Other ids give 0.
    //
    double getRectProperty(int id)
    {
        switch (id)
        {
            // Only the right (0x206) and bottom (0x202) edges are non-zero; left and top are 0.
            case 0x206: return width;
            case 0x202: return height;
            default: return 0;
        }
    }

    // The next automatic data colour (palette slots from 8 on)
    int autoColor()
    {
        // The first call gives 0xffff0008, the next 0xffff0009, and so on.
        return 0xffff0008 + nextColor++;
    }

    // Data as used by the chart: XYChart trims it, here it is kept as it is.
    protected double[] filterData(double[] data)
    {
        return data;
    }

    protected String[] filterData(String[] data)
    {
        return data;
    }

    //
    // The fallback for a label template field the caller does not know, given the data set and
    // item index of the label: {dataSet} and {dataItem} are those indexes; any other field is left
    // as written.
    //
    void expandDefaultToken(DrawContext template, ValueFormatter formatter, int dataSet, int item,
        String field)
    {
        if (field.equals("dataSet"))
            template.replaceCurrent(String.valueOf(dataSet));
        else if (field.equals("dataItem"))
            template.replaceCurrent(String.valueOf(item));
    }

    // Adds an object to be drawn in the order of its z-order, and returns it.
    <T extends DrawObj> T addDrawObj(T obj)
    {
        drawObjs.add(obj);
        return obj;
    }

    // Draws the objects not drawn yet whose z-order is at most zLimit.
    void paintLayer(int zLimit)
    {
        // Only the undrawn tail is sorted, so drawn objects keep their place. Collections.sort is
        // stable, so equal z-orders keep the order they were added in.
        Collections.sort(drawObjs.subList(painted, drawObjs.size()));
        // Drawing stops at the first object above zLimit; the rest wait for a later call, and
        // makeChart draws all that remain.
        while ((painted < drawObjs.size()) && (drawObjs.get(painted).zOrder <= zLimit))
            drawObjs.get(painted++).draw(drawArea);
    }

    // Hooks of the chart types: adding the legend keys, the layout and the drawing
    void updateLegendIcons()
    {
    }

    void updateLayout()
    {
    }

    void drawLayers()
    {
    }

    // Hook: the image map areas of the chart, shifted by the offsets
    String buildImageMap(String url, String query, String extraAttr, int offsetX, int offsetY)
    {
        return null;
    }

    // Hook: writes the chart model (the web viewer's script object)
    void writeTo(XmlWriter w, String filename)
    {
        w.attribute("width", width).attribute("height", height);
    }

    // Runs the legend hook (once), then lays out the legend.
    public void layoutLegend()
    {
        if (legendDone)
            return;
        // The flags run each step once per chart, so changes made after makeChart are not laid out
        // or drawn again.
        legendDone = true;
        updateLegendIcons();
        legend.computeLayout(drawArea);
    }

    // Runs the layout hook (once), after the legend.
    public void layout()
    {
        layoutLegend();
        if (layoutDone)
            return;
        layoutDone = true;
        updateLayout();
    }

    // Draws the chart (once) and returns its surface.
    public DrawArea makeChart()
    {
        if (made)
            return drawArea;
        made = true;
        // The layout runs before the surface is cleared to the background; then the frame, layers
        // and objects are drawn, and the legend goes last, on top of all.
        layout();
        drawArea.setSize(width, height, bgColor);
        Box.drawBoxWithCorners(drawArea, this, 0, 0, width - 1, height - 1, -1, -1, -1, -1, edgeColor,
            bgColor, raisedEffect);
        drawLayers();
        paintLayer(Integer.MAX_VALUE);
        legend.draw(drawArea);
        return drawArea;
    }

    // The chart in an image format (ids as DrawArea.write), or null when it cannot be written
    public byte[] makeChart2(int format)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            makeChart().write(out, format);
        }
        catch (java.io.IOException e)
        {
            // Callers get null when the image cannot be written.
            return null;
        }
        return out.toByteArray();
    }

    // The chart for the Swing viewer: its surface with the dynamic layer on top
    public DrawArea makeChart3()
    {
        DrawArea d = makeChart();
        // Without an overlay, the chart's own surface is returned uncopied.
        if (dynamicLayer == null)
            return d;
        // The overlay is merged into a copy, so the surface that makeChart keeps returning never
        // holds a cursor.
        DrawArea ret = d.createDrawArea(width, height);
        ret.merge(d, 0, 0, 7, 0);
        ret.merge(dynamicLayer, 0, 0, 7, 0);
        return ret;
    }

    // A new, empty overlay over the chart for the Swing viewer
    public DrawArea initDynamicLayer()
    {
        // Each call replaces the overlay with a blank one, so every cursor is drawn on an empty
        // layer.
        return dynamicLayer = drawArea.createDrawArea(width, height);
    }

    public void removeDynamicLayer()
    {
        dynamicLayer = null;
    }

    //
    // The HTML image map of the chart: the legend keys' areas, then the chart's (the hook), all
    // shifted by the offsets.
    //
    public String getHTMLImageMap(String url, String query, String extraAttr, int offsetX, int offsetY)
    {
        String keys = legend.getHTMLImageMap(url, query, extraAttr, offsetX, offsetY);
        String areas = buildImageMap(url, query, extraAttr, offsetX, offsetY);
        // A missing part counts as empty.
        return ((keys == null) ? "" : keys) + ((areas == null) ? "" : areas);
    }

    public String getHTMLImageMap(String url, String query, String extraAttr)
    {
        return getHTMLImageMap(url, query, extraAttr, 0, 0);
    }

    public String getHTMLImageMap(String url, String query)
    {
        return getHTMLImageMap(url, query, null, 0, 0);
    }

    public String getHTMLImageMap(String url)
    {
        return getHTMLImageMap(url, null, null, 0, 0);
    }

    // The plot area and the chart size as WebChartViewer reads them: "vl=..&vt=..&vw=..&vh=..&w=..&h=.."
    public String getChartMetrics()
    {
        // For a base chart of 640 by 400 this gives "vl=0&vt=0&vw=640&vh=400&w=640&h=400".
        int left = (int)getRectProperty(0x204), top = (int)getRectProperty(0x208);
        return "vl=" + left + "&vt=" + top + "&vw=" + ((int)getRectProperty(0x206) - left) + "&vh=" +
            ((int)getRectProperty(0x202) - top) + "&w=" + width + "&h=" + height;
    }

    // The web viewer's hint of where the page is; images and fonts load from files or the class
    // path, so it needs nothing.
    public void setSearchPath(javax.servlet.ServletContext context,
        javax.servlet.http.HttpServletRequest request)
    {
    }
}
