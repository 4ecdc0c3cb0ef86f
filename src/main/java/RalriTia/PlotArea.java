package RalriTia;

import java.util.ArrayList;

//
// The plot area of an XYChart: its rectangle, background, grid and border, its axes (x, y, the
// secondary x2 and y2 and any added ones) with the mapping of values to pixels both ways, and the
// layers drawn in it.
//
public class PlotArea
{
    private XYChart chart;
    private DrawArea drawArea;
    private ValueFormatter formatter;

    // The rectangle: (x, y) is the top-left corner; the axes lie on its edges at x + width and
    // y + height.
    private int x, y, width, height;
    // The box packPlotArea fits the plot area and its axes into, or null
    private int[] packBox;

    // Colours: -1 alternate background or edge means none
    private int bgColor = Chart.Transparent, altBgColor = -1, edgeColor = -1;
    private int hGridColor = 0xc0c0c0, vGridColor = Chart.Transparent;

    private Axis xAxis, yAxis, xAxis2, yAxis2;
    private ArrayList<Axis> addedAxes = new ArrayList<Axis>();
    private boolean yAxisOnRight, xAxisOnTop, swapXY;
    // setAxisAtOrigin: 1 the x axis, 2 the y axis, 3 both at the zero of the other; 0 none
    private int axisAtOrigin = 0;

    // The clipping margin round the plot area while the layers draw; -1 draws unclipped
    private int clipMargin = -1;
    // The kind of layer that sets the axis defaults (setLayerKind): 0 line or bar, 1 scatter,
    // 2 vector, 3 price (HLOC, candlestick), 4 contour, 5 discrete heat map
    private int layerKind = 0;

    private ArrayList<Layer> layers = new ArrayList<Layer>();
    private boolean axesDone;

    PlotArea(XYChart chart, DrawArea drawArea, ValueFormatter formatter)
    {
        this.chart = chart;
        this.drawArea = drawArea;
        this.formatter = formatter;
        xAxis = new Axis(chart, drawArea, formatter);
        yAxis = new Axis(chart, drawArea, formatter);
        xAxis2 = new Axis(chart, drawArea, formatter);
        yAxis2 = new Axis(chart, drawArea, formatter);
        // The axes know their sides from the start (Axis.makeLabelTable builds on them)
        placeAxes();
    }

    Axis xAxis()
    {
        return xAxis;
    }

    Axis xAxis2()
    {
        return xAxis2;
    }

    Axis yAxis()
    {
        return yAxis;
    }

    Axis yAxis2()
    {
        return yAxis2;
    }

    // A further axis; its side is set by the caller (setStyle)
    Axis addAxis()
    {
        Axis a = new Axis(chart, drawArea, formatter);
        addedAxes.add(a);
        return a;
    }

    // 0 x, 1 y, 2 x2, 3 y2, then the added axes; null is the y axis
    int getAxisIndex(Axis a)
    {
        if ((a == null) || (a == yAxis))
            return 1;
        if (a == xAxis)
            return 0;
        if (a == xAxis2)
            return 2;
        if (a == yAxis2)
            return 3;
        return 4 + addedAxes.indexOf(a);
    }

    // All axes: x, y, x2, y2, the added ones
    private ArrayList<Axis> axes()
    {
        ArrayList<Axis> ret = new ArrayList<Axis>();
        ret.add(xAxis);
        ret.add(yAxis);
        ret.add(xAxis2);
        ret.add(yAxis2);
        ret.addAll(addedAxes);
        return ret;
    }

    void setYAxisOnRight(boolean b)
    {
        yAxisOnRight = b;
        // Every side change places all axes again, so x2 and y2 always stay opposite x and y.
        placeAxes();
    }

    void setXAxisOnTop(boolean b)
    {
        xAxisOnTop = b;
        placeAxes();
    }

    void swapXY(boolean b)
    {
        swapXY = b;
        placeAxes();
    }

    boolean isSwapXY()
    {
        return swapXY;
    }

    void setAxisAtOrigin(int pos, int posOffset)
    {
        axisAtOrigin = pos;
    }

    void setPlotArea(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    //
    // Fits the plot area with its axes into (x0, y0)-(x1, y1) at layout, no wider or higher than
    // maxWidth and maxHeight when they are positive.
    //
    void packPlotArea(int x0, int y0, int x1, int y1, int maxWidth, int maxHeight)
    {
        // The box is only recorded here. layoutAxes applies it, replacing any rectangle set by
        // setPlotArea.
        packBox = new int[] {x0, y0, x1, y1, maxWidth, maxHeight};
    }

    public int getLeftX()
    {
        return x;
    }

    public int getTopY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    // The plot area edges: 0x204 left, 0x206 right, 0x208 top, 0x202 bottom
    double getRectProperty(int id)
    {
        // Only the low byte selects the edge, and any other id gives 0.
        switch (id & 0xff)
        {
            case 4: return x;
            case 6: return x + width;
            case 8: return y;
            case 2: return y + height;
            default: return 0;
        }
    }

    // The background, the alternate background of every other band between the y axis ticks and
    // the edge colour (-1 alternate or edge: none)
    public void setBackground(int color, int altBgColor, int edgeColor)
    {
        bgColor = color;
        this.altBgColor = altBgColor;
        this.edgeColor = edgeColor;
    }

    // The colours of the horizontal and vertical grid lines
    public void setGridColor(int hGridColor, int vGridColor)
    {
        this.hGridColor = hGridColor;
        this.vGridColor = vGridColor;
    }

    void setClipping(int margin)
    {
        clipMargin = margin;
    }

    // Sets the kind of layer that decides the axis defaults (see layerKind)
    void setLayerKind(int kind)
    {
        layerKind = kind;
    }

    //
    // Value to pixel and back. The pixels are chart coordinates along the axis: x pixels for a
    // horizontal axis, y pixels for a vertical one (the x axis is vertical after swapXY).
    //
    double getXCoor(double v)
    {
        return toPixel(xAxis, v);
    }

    double getYCoor(double v, Axis axis)
    {
        return toPixel((axis == null) ? yAxis : axis, v);
    }

    double getXValue(double pixel)
    {
        return toValue(xAxis, pixel);
    }

    double getYValue(double pixel, Axis axis)
    {
        return toValue((axis == null) ? yAxis : axis, pixel);
    }

    private double toPixel(Axis a, double v)
    {
        // Vertical pixels count up from the bottom edge, horizontal ones from the left edge. With
        // y 50, height 200 and axis pixel 30, the chart y is 220.
        return a.isVertical() ? y + height - a.getPixel(v) : x + a.getPixel(v);
    }

    private double toValue(Axis a, double pixel)
    {
        return a.getValueAtPixel(a.isVertical() ? y + height - pixel : pixel - x);
    }

    Layer addLayer(Layer layer)
    {
        layers.add(layer);
        // The layer's index is its position in the list, the count less one.
        layer.initialize(layers.size() - 1, chart, drawArea, formatter);
        return layer;
    }

    int getLayerCount()
    {
        return layers.size();
    }

    Layer getLayer(int i)
    {
        return ((i >= 0) && (i < layers.size())) ? layers.get(i) : null;
    }

    // The layers in drawing order: the first added is drawn on top, so z 0 is the last one
    Layer getLayerByZ(int z)
    {
        // With 3 layers, z 0 is layer 2 and z 2 is layer 0, so layer 0 draws last and ends up on
        // top.
        return getLayer(layers.size() - 1 - z);
    }

    // The legend hook: the layers colour their data sets, then add their keys.
    void updateLegendIcons()
    {
        // Every layer has its colours before any key is added, since the keys use those colours.
        for (Layer layer : layers)
            layer.assignColors();
        for (Layer layer : layers)
            layer.addLegendEntries();
    }

    // The layout hook: the axes, then the layers take the plot box and scale their colour axes.
    void updateLayout()
    {
        // The axes are scaled before prepare turns values into pixels.
        layoutAxes();
        for (Layer layer : layers)
            layer.prepare();
        // Colour axes are laid out only after every layer has prepared.
        for (Layer layer : layers)
            layer.layoutColorAxis();
    }

    //
    // Scales and places the axes (once): the axis sides, the data ranges of the layers, the
    // auto-scaling and synchronization, the packing and the axes at the origin.
    //
    void layoutAxes()
    {
        // Later calls return at once, so the axes keep their first scaling.
        if (axesDone)
            return;
        axesDone = true;
        // The whole box is taken first. It is shrunk below once the reach of the axes is known.
        if (packBox != null)
            setPlotArea(packBox[0], packBox[1], packBox[2] - packBox[0], packBox[3] - packBox[1]);
        placeAxes();

        // Axis defaults of the layer kind: an x axis of point indexes fits them exactly, the y
        // axes of lines, bars and areas reach to zero as setAutoScale() does (the other kinds
        // are set apart because their values are not measured from zero), a contour or heat map
        // fills the plot area on both axes
        if ((layerKind == 0) || (layerKind == 3))
            xAxis.setDefaultRatios(0, 0, 0);
        if (layerKind == 0)
            for (Axis a : axes())
                if ((a != xAxis) && (a != xAxis2))
                    a.setDefaultRatios(0.1, 0.1, 0.8);
        if (layerKind >= 4)
            for (Axis a : new Axis[] {xAxis, yAxis})
            {
                a.setDefaultRatios(0, 0, 0);
                a.setDefaultAutoFlags(false, false);
            }

        // Accelerated data is sampled at the plot area's pixels along the x axis
        for (Layer layer : layers)
            layer.takeSubset(swapXY ? height : width);
        RangeHelper r = new RangeHelper();
        for (Layer layer : layers)
            layer.getXRangeExtra(r);
        // The x axis is scaled from the x ranges of all layers.
        xAxis.updateAutoScale(r.minValue, r.maxValue);
        for (Axis a : axes())
        {
            if ((a == xAxis) || (a == xAxis2))
                continue;
            r = new RangeHelper();
            for (Layer layer : layers)
                layer.getYRangeExtra(a, r);
            a.updateAutoScale(r.minValue, r.maxValue);
        }
        // x2 takes no data range and is scaled with empty bounds.
        xAxis2.updateAutoScale(Chart.NoValue, Chart.NoValue);
        // Axes are laid out only after all of them are scaled.
        for (Axis a : axes())
            a.updateLayout();
        // The secondary axes show only when they have ticks, labels or a title
        xAxis2.setVisible(xAxis2.hasLabelsOrTitle());
        yAxis2.setVisible(yAxis2.hasLabelsOrTitle());

        if (packBox != null)
        {
            // Shrink the box by how far the axes reach out on each side
            int[] reach = new int[10];
            // reach is indexed by the side code (2, 4, 6 or 8), hence 10 slots.
            for (Axis a : axes())
            {
                // This is how far the axis stands off its plot edge, measured outward.
                int side = a.getAlignment(), edge = (side == 4) ? x - a.getX() : ((side == 6) ? a.getX() - x - width :
                    ((side == 8) ? y - a.getY() : a.getY() - y - height));
                // The farthest axis on a side sets that side's margin. An axis 3 pixels off the
                // left edge and 40 thick reserves 43.
                reach[side] = Math.max(reach[side], edge + a.getThickness());
            }
            // A box from 0 to 600 with 50 reserved on the left and 20 on the right leaves a width
            // of 530.
            int w = packBox[2] - packBox[0] - reach[4] - reach[6], h = packBox[3] - packBox[1] - reach[8] - reach[2];
            // The cap applies only when positive, and the left and top stay fixed, so a capped
            // area leaves spare room on the right or bottom.
            setPlotArea(packBox[0] + reach[4], packBox[1] + reach[8], ((packBox[4] > 0) ? Math.min(w, packBox[4]) : w),
                ((packBox[5] > 0) ? Math.min(h, packBox[5]) : h));
            // The axes are placed again to match the shrunk rectangle.
            placeAxes();
        }

        // An axis at the origin lies where the other axis has its zero
        if (((axisAtOrigin & 1) != 0) && yAxis.isInRange(0))
            moveToOrigin(xAxis, getYCoor(0, yAxis));
        // An axis moves only when 0 lies within the other axis's range. Otherwise it stays on its
        // edge.
        if (((axisAtOrigin & 2) != 0) && xAxis.isInRange(0))
            moveToOrigin(yAxis, getXCoor(0));
    }

    private void moveToOrigin(Axis a, double pixel)
    {
        int p = (int)Math.round(pixel);
        // A vertical axis keeps its bottom at the plot bottom and moves in x; a horizontal one
        // keeps x and moves in y.
        if (a.isVertical())
            a.setPosition(p, y + height);
        else
            a.setPosition(x, p);
    }

    // The sides, origins and lengths of the axes
    private void placeAxes()
    {
        // Side codes are 2 bottom, 4 left, 6 right and 8 top, so 10 − side is the opposite edge.
        // When swapped, x lies left or right and y bottom or top.
        int xSide = swapXY ? (xAxisOnTop ? 6 : 4) : (xAxisOnTop ? 8 : 2);
        int ySide = swapXY ? (yAxisOnRight ? 8 : 2) : (yAxisOnRight ? 6 : 4);
        place(xAxis, xSide);
        place(xAxis2, 10 - xSide);
        place(yAxis, ySide);
        place(yAxis2, 10 - ySide);
        // Added axes keep the side they were given.
        for (Axis a : addedAxes)
            place(a, a.getAlignment());
    }

    private void place(Axis a, int side)
    {
        // Vertical sides take the height, and horizontal sides the width.
        a.setStyle(side);
        a.setLength(((side == 4) || (side == 6)) ? height : width);
        a.setPosition((side == 6) ? x + width : x, (side == 8) ? y : y + height);
    }

    //
    // Draw pass 1: the background, the alternate bands, the zones, the grid and the border
    //
    void drawPlotArea()
    {
        int x2 = x + width, y2 = y + height;
        if (bgColor != Chart.Transparent)
            drawArea.rect(x, y, x2, y2, Chart.Transparent, bgColor);
        // Bands the same colour as the background would not show, so they are skipped.
        if ((altBgColor != -1) && (altBgColor != bgColor))
            yAxis.drawGridFill(x, y, x2, y2, altBgColor, false, false);
        for (Axis a : axes())
            a.drawZones(x, y, x2, y2);
        // When swapped, the y axis is horizontal and its grid lines are vertical, so the two
        // colours trade places.
        yAxis.drawGrid(x, y, x2, y2, swapXY ? vGridColor : hGridColor, false, false);
        xAxis.drawGrid(x, y, x2, y2, swapXY ? hGridColor : vGridColor, false, false);
        if (edgeColor != -1)
            drawArea.rect(x, y, x2, y2, edgeColor, Chart.Transparent);
    }

    // Draw passes 2 and 4: the lines of the axis marks behind (false) or in front of the layers
    void drawMarks(boolean onTop)
    {
        for (Axis a : axes())
            a.drawMarks(x, y, x + width, y + height, onTop);
    }

    // Draw pass 3: the layers, clipped to the plot area and the clipping margin if set
    void drawLayerObjects()
    {
        // The clip is saved so it can be restored after the layers draw.
        int[] clip = drawArea.getClipRect();
        if (clipMargin >= 0)
            drawArea.setClipRect(x - clipMargin, y - clipMargin, x + width + clipMargin, y + height + clipMargin);
        for (int z = 0; z < layers.size(); ++z)
            getLayerByZ(z).draw();
        if (clipMargin >= 0)
            drawArea.setClipRect(clip[0], clip[1], clip[2], clip[3]);
    }

    // Draw pass 5: the axes with their labels and titles, then what the layers add to them
    void drawAxes()
    {
        for (Axis a : axes())
            a.render();
        // This runs after the axes render, so what the layers add is drawn over them.
        for (Layer layer : layers)
            layer.updateAxis();
    }

    // Draw pass 6: the layers' own legends
    void drawLegends()
    {
        for (Layer layer : layers)
            layer.layoutLegend();
    }

    // The image map of the layers, the top layer first; a layer's own query is used when none
    // is given
    String buildImageMap(String url, String query, String extraAttr, int offsetX, int offsetY)
    {
        StringBuffer buf = new StringBuffer();
        for (Layer layer : layers)
            buf.append(layer.getImageMapHtml(BarShapeUtil.appendQuery(url, MathUtil.isNullOrEmpty(query) ?
                layer.getDefaultUrlParams() : query), extraAttr, offsetX, offsetY));
        return buf.toString();
    }

    // The chart model: the plot area rectangle, the axes and the layers' parts
    void writeTo(XmlWriter w, String filename)
    {
        // swapXY is written as 1 or 0.
        w.beginChild("plotArea").beginElement().attribute("x", x).attribute("y", y).attribute("w", width)
            .attribute("h", height).attribute("swapXY", swapXY ? 1 : 0).endElement();
        w.beginChild("axes").beginValue();
        for (Axis a : axes())
            a.writeTo(w, null);
        w.endEntry().beginChild("layers").beginValue();
        for (Layer layer : layers)
            layer.writeImageMap(w, filename);
        w.endEntry();
    }
}
