package RalriTia;

import java.util.ArrayList;

//
// The base of every XY chart layer: its data sets, the mapping of their values to pixels, their
// colours, legend entries, data labels and image map areas. Coordinates named x go along the x
// axis and y along the y axis; with swapXY the x axis is vertical, so the plot box fields and the
// layer coordinates are swapped against the screen (see Renderer and toScreen).
//
public abstract class Layer
{
    XYChart chart;
    DrawArea drawArea;
    ValueFormatter formatter;
    // The index of the layer in the chart
    int layerId;
    // The plot box along the x axis (plotLeft, plotWidth) and the y axis (plotTop, plotHeight)
    int plotLeft;
    int plotTop;
    int plotWidth;
    int plotHeight;
    // The 3D depth of the layer: right and up on the screen
    int groupOffsetX;
    int groupOffsetY;
    boolean swapXY;
    /**
     * Holds DataSet objects in index order; a data set's index is its position here.
     */
    ArrayList dataSets = new ArrayList();
    // The index of the first data set of each data set group
    ArrayList groupStarts = new ArrayList();
    // The data combine method: 0 overlay, 1 stack, 2 depth, 3 side, 4 percentage
    int stackMode;
    // The number of data points (the longest data set)
    int pointCount;
    int lineWidth = 1;
    // The edge colour given to data sets that have none (-1), and the border effect
    int borderColor = -1;
    int raisedEffect;
    // The x values of the points; null means the point index is its x value
    double[] xData;
    DataAccelerator dataAccelerator;
    // The layer-wide data label style; hidden (transparent font) until set
    BarDataStyle dataLabelStyle = new BarDataStyle();
    // The style of the labels of combined values (stack totals); hidden until set
    BarDataStyle aggregateLabelStyle = new BarDataStyle();

    Layer()
    {
        // A transparent font colour is what marks a label style as unset (see getDataStyle).
        dataLabelStyle.fontColor = aggregateLabelStyle.fontColor = Chart.Transparent;
        // -1 lets drawDataLabel use the caller's alignment.
        dataLabelStyle.alignment = aggregateLabelStyle.alignment = -1;
    }

    //
    // Called by the plot area when the layer is added to the chart.
    //
    void initialize(int layerIndex, XYChart chart, DrawArea area, ValueFormatter formatter)
    {
        this.layerId = layerIndex;
        this.chart = chart;
        this.drawArea = area;
        this.formatter = formatter;
    }

    //
    // The chart's trim of a data array, always as a copy the caller cannot change afterwards.
    //
    double[] prepareData(double[] data)
    {
        double[] d = (chart == null) ? data : chart.filterData(data);
        // When the chart's filter hands back the same array, it is copied, so later changes by the
        // caller cannot reach the layer.
        return (d == data) ? MathUtil.copyArray(d) : d;
    }

    public DataSet addDataSet(double[] data, int color, String name)
    {
        // The new data set joins the last group. With no group yet it starts group 0 at its own
        // index; with starts [0, 3] it joins group 1.
        int group = Math.max(0, groupStarts.size() - 1);
        if (groupStarts.size() <= group)
            groupStarts.add(dataSets.size());
        DataSet ds = new DataSet(this, dataSets.size(), group);
        dataSets.add(ds);
        ds.setData(data);
        ds.setDataColor(color);
        ds.setDataName(name);
        return ds;
    }

    public DataSet addDataSet(double[] data, int color)
    {
        return addDataSet(data, color, null);
    }

    public DataSet addDataSet(double[] data)
    {
        return addDataSet(data, -1, null);
    }

    //
    // Binds the named series of an accelerator to a new data set, which reads its values through
    // the accelerator; the samples are taken at layout (takeSubset).
    //
    public DataSet addDataSet(DataAccelerator accelerator, String seriesName, int color, String name)
    {
        // One accelerator per layer: a later call rebinds every data set with a dataSource to the
        // new one.
        dataAccelerator = accelerator;
        DataSet ds = addDataSet(null, color, name);
        ds.dataSource = seriesName;
        return ds;
    }

    //
    // Takes the accelerator's samples of the bound series within its subset range, at a
    // resolution of the given pixels, as the layer's x data and the data sets' values.
    //
    void takeSubset(int resolution)
    {
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet ds = getDataSet(k);
            if (ds.dataSource == null)
                continue;
            // Each bound data set resets the layer's x data, so the last bound data set's samples
            // become the layer's x values.
            setXData(dataAccelerator.getSubset(ds.dataSource, resolution));
            ds.setData(dataAccelerator.getSubsetOfCache(ds.dataSource, resolution));
        }
    }

    // Starts a new data group: the data sets added after it stack among themselves, and the
    // stacked groups of a bar layer stand side by side
    public void addDataGroup()
    {
        // Called before any data set, it records start 0 and the first data set joins that group.
        // Two calls in a row leave an empty group, which getGroupEnd handles.
        groupStarts.add(dataSets.size());
    }

    // The data set at an index, or null
    public DataSet getDataSet(int i)
    {
        return ((i >= 0) && (i < dataSets.size())) ? (DataSet)dataSets.get(i) : null;
    }

    public void setXData(double[] xData)
    {
        this.xData = prepareData(xData);
    }

    public void setDataCombineMethod(int m)
    {
        stackMode = m;
    }

    public void set3D(int depth)
    {
        groupOffsetX = groupOffsetY = Math.max(0, depth);
    }

    public void setLineWidth(int w)
    {
        lineWidth = w;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    // The edge colour and the border effect (Chart.cylinderEffect(), flatBorder...) of the layer
    public void setBorderColor(int color, int raisedEffect)
    {
        borderColor = color;
        this.raisedEffect = raisedEffect;
    }

    public TextBox setDataLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        return setLabelStyle(dataLabelStyle, font, fontSize, fontColor, fontAngle);
    }

    private static TextBox setLabelStyle(BarDataStyle style, String font, double fontSize, int fontColor,
        double fontAngle)
    {
        style.fontName = font;
        style.fontSizeX = fontSize;
        style.fontColor = fontColor;
        style.fontAngle = fontAngle;
        return style;
    }

    public TextBox setDataLabelStyle()
    {
        return setDataLabelStyle(null, 8, Chart.TextColor, 0);
    }

    public TextBox setAggregateLabelStyle(String font, double fontSize, int fontColor, double fontAngle)
    {
        return setLabelStyle(aggregateLabelStyle, font, fontSize, fontColor, fontAngle);
    }

    public TextBox setAggregateLabelStyle()
    {
        return setAggregateLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // Group g of the data sets runs from data set getGroupStart(g) to getGroupEnd(g), exclusive.
    //
    int getGroupStart(int g)
    {
        return (Integer)groupStarts.get(g);
    }

    int getGroupEnd(int g)
    {
        // The last group runs to the end of the data sets.
        return (g + 1 < groupStarts.size()) ? (Integer)groupStarts.get(g + 1) : dataSets.size();
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Values and pixels
    //////////////////////////////////////////////////////////////////////////

    // The value of a data set at a point, Chart.NoValue if none
    double getValue(int dataSetIndex, int i)
    {
        DataSet ds = getDataSet(dataSetIndex);
        return (ds == null) ? Chart.NoValue : ds.getValue(i);
    }

    // The x value of a point: its x data, or its index when the layer has no x data
    double getXValue(int i)
    {
        // An index past the x data, or a negative index, gives Chart.NoValue.
        return (xData != null) ? MathUtil.valueAt(xData, i, Chart.NoValue) : (i < 0) ? Chart.NoValue : i;
    }

    double getMinX()
    {
        double ret = Chart.NoValue;
        for (int i = 0; i < pointCount; ++i)
            if (getXValue(i) != Chart.NoValue)
                ret = (ret == Chart.NoValue) ? getXValue(i) : Math.min(ret, getXValue(i));
        // No valid x value gives 0, and so does getMaxX.
        return (ret == Chart.NoValue) ? 0 : ret;
    }

    double getMaxX()
    {
        double ret = -Chart.NoValue;
        for (int i = 0; i < pointCount; ++i)
            if (getXValue(i) != Chart.NoValue)
                ret = Math.max(ret, getXValue(i));
        return (ret == -Chart.NoValue) ? 0 : ret;
    }

    // The y axis a data set uses: its own, or the chart's first y axis
    Axis resolveYAxis(Axis axis)
    {
        return (axis != null) ? axis : chart.yAxis();
    }

    // The pixel of an x value along the x axis
    double toPixelX(double v)
    {
        return chart.getPlotArea().getXCoor(v);
    }

    // The pixel of a y value along the y axis
    double toPixelY(double v, Axis axis)
    {
        return chart.getPlotArea().getYCoor(v, resolveYAxis(axis));
    }

    public int getXCoor(double v)
    {
        // -0x7fffffff (Integer.MIN_VALUE + 1) stands for a missing value instead of a pixel.
        return (v == Chart.NoValue) ? -0x7fffffff : (int)Math.round(toPixelX(v));
    }

    public int getYCoor(double v, Axis axis)
    {
        return (v == Chart.NoValue) ? -0x7fffffff : (int)Math.round(toPixelY(v, axis));
    }

    public int getYCoor(double v)
    {
        return getYCoor(v, null);
    }

    // The pixel along the y axis where bars and areas start: zero, or the axis end nearest to it
    double getBarOffset(Axis axis)
    {
        axis = resolveYAxis(axis);
        double lo = Math.min(axis.getMinValue(), axis.getMaxValue());
        double hi = Math.max(axis.getMinValue(), axis.getMaxValue());
        // A log axis has no zero, so bars start at its lower end. A linear axis starts at 0
        // clamped into the range: 10..50 gives 10, -20..30 gives 0, -50..-10 gives -10.
        double base = axis.isLogScale() ? lo : MathUtil.clamp(lo, 0, hi);
        return toPixelY(base, axis);
    }

    double getBarOffset()
    {
        // Bars follow the first data set's axis; a layer without data sets uses the chart's first
        // y axis.
        return getBarOffset(getDataSet(0) == null ? null : getDataSet(0).yAxis);
    }

    // Whether the values of the y axis run against its usual direction
    boolean isYAxisDescending(Axis axis)
    {
        return resolveYAxis(axis).isDescending();
    }

    boolean isYAxisDescending()
    {
        return isYAxisDescending(getDataSet(0) == null ? null : getDataSet(0).yAxis);
    }

    // The number of values, and the sum of their absolute values, of data sets start to end
    // (exclusive) at a point: the percentage shares, equal when all values are zero
    int countValues(int start, int end, int i)
    {
        int ret = 0;
        for (int k = start; k < end; ++k)
            if (getValue(k, i) != Chart.NoValue)
                ++ret;
        return ret;
    }

    double sumAbsValues(int start, int end, int i)
    {
        double ret = 0;
        for (int k = start; k < end; ++k)
            if (getValue(k, i) != Chart.NoValue)
                ret += Math.abs(getValue(k, i));
        return ret;
    }

    // The x value of the layer nearest to a pixel along the x axis, Chart.NoValue if none
    public double getNearestXValue(double pixel)
    {
        double ret = Chart.NoValue;
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < pointCount; ++i)
        {
            double x = getXValue(i);
            // Strict comparison keeps the first of equally near points. With no valid x value the
            // result stays Chart.NoValue.
            if ((x != Chart.NoValue) && (Math.abs(toPixelX(x) - pixel) < dist))
            {
                dist = Math.abs(toPixelX(x) - pixel);
                ret = x;
            }
        }
        return ret;
    }

    // A point in layer coordinates as screen coordinates
    int[] toScreen(int x, int y)
    {
        return swapXY ? new int[]{y, x} : new int[]{x, y};
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Hooks run by the plot area
    //////////////////////////////////////////////////////////////////////////

    //
    // Widens the x range by the layer's x values. The result is the caller's extra (0 here),
    // passed through by the overrides.
    //
    double getXRangeExtra(RangeHelper helper)
    {
        if (pointCount > 0)
            helper.includeValues((xData != null) ? xData : new double[]{0, pointCount - 1}, 0);
        return 0;
    }

    //
    // Widens the range of a y axis by the (combined) values of the data sets on it.
    //
    double getYRangeExtra(Axis axis, RangeHelper helper)
    {
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet ds = getDataSet(k);
            // Resolved axes are compared, so a data set with no axis of its own matches the
            // chart's first y axis.
            if (resolveYAxis(ds.yAxis) != resolveYAxis(axis))
                continue;
            double[] v = new double[pointCount];
            for (int i = 0; i < pointCount; ++i)
                v[i] = ds.getPosition(i);
            helper.includeValues(v, 0);
        }
        return 0;
    }

    //
    // Gives the data sets without a colour the chart's next colour, and those without a line
    // width or edge colour the layer's.
    //
    void assignColors()
    {
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet ds = getDataSet(k);
            // -1 means no colour. autoColor is called once per such data set, in index order, so
            // adding or reordering data sets shifts the automatic colours.
            if (ds.color == -1)
                ds.color = chart.autoColor();
            if (ds.borderColor == -1)
                ds.borderColor = borderColor;
            if (ds.lineWidth < 0)
                ds.lineWidth = lineWidth;
        }
    }

    //
    // Takes the plot box from the laid out plot area. Runs for every layer before any draws.
    //
    void prepare()
    {
        PlotArea p = chart.getPlotArea();
        swapXY = p.isSwapXY();
        // With swapXY the layer's x runs down the screen, so the plot area's top and height serve
        // as plotLeft and plotWidth.
        plotLeft = swapXY ? p.getTopY() : p.getLeftX();
        plotTop = swapXY ? p.getLeftX() : p.getTopY();
        plotWidth = swapXY ? p.getHeight() : p.getWidth();
        plotHeight = swapXY ? p.getWidth() : p.getHeight();
    }

    // Sets the scale of a colour axis the layer has (after prepare)
    void layoutColorAxis()
    {
    }

    // Draws the layer
    void draw()
    {
    }

    // Draws what the layer adds to the axes (a colour axis); run at the chart's axis step,
    // outside the plot area's clip
    void updateAxis()
    {
    }

    // Draws the layer's own legend (a colour legend); run at the chart's legend step, outside the
    // plot area's clip
    void layoutLegend()
    {
    }

    //
    // The hot spot of a point as image map coordinates (4 values: rectangle, 3: circle, more:
    // polygon), or null. Called with dataSetIndex -1 when supportsField is false.
    //
    int[] getImageMapCoords(int dataSetIndex, int i)
    {
        return null;
    }

    // Whether the image map has an area per data set and point (else one per point)
    boolean supportsField(String template)
    {
        return true;
    }

    // Whether the image map lists the data sets from the last to the first (the top one first)
    boolean isImageMapReversed()
    {
        return true;
    }

    // The offset in pixels of bar barIndex from the centre of its group (bar layers)
    int getBarOffsetFromCenter(int barIndex)
    {
        return 0;
    }

    String getDefaultUrlParams()
    {
        return "x={x}&xLabel={xLabel}&dataSet={dataSet}&dataSetName={dataSetName}&value={value}";
    }

    String getDefaultDataLabelFormat()
    {
        return "{value}";
    }

    //
    // The image map areas of the layer. url already holds the query (the caller appends
    // getDefaultUrlParams() when it has none); offsetX/Y move every area.
    //
    String getImageMapHtml(String url, String extraAttr, int offsetX, int offsetY)
    {
        StringBuffer ret = new StringBuffer();
        // The templates are joined, so a field in either the URL or the extra attributes makes the
        // areas per data set.
        boolean perDataSet = supportsField(url + extraAttr);
        int n = perDataSet ? dataSets.size() : 1;
        for (int k = 0; k < n; ++k)
        {
            // Without per data set areas n is 1 and ds is always 0.
            int ds = isImageMapReversed() ? n - 1 - k : k;
            for (int i = 0; i < pointCount; ++i)
            {
                int[] coords = getImageMapCoords(perDataSet ? ds : -1, i);
                // Per point areas are kept even where data set 0 has no value, but their fields
                // still read data set 0's value.
                if ((coords != null) && (!perDataSet || (getValue(ds, i) != Chart.NoValue)))
                    BarShapeUtil.appendAreaElement(ret, coords, offsetX, offsetY,
                        formatField(url, ds, i, getValue(ds, i), 2), formatField(extraAttr, ds, i, getValue(ds, i), 1));
            }
        }
        return ret.toString();
    }

    //
    // Writes the layer to the chart model (PlotArea's list of layers): its id, x data and data
    // sets.
    //
    void writeImageMap(XmlWriter w, String imageMapName)
    {
        w.beginElement().attribute("id", layerId).arrayAttribute("x", xData).beginChild("dataSets").beginValue();
        for (int k = 0; k < dataSets.size(); ++k)
            getDataSet(k).writeTo(w, null);
        w.endEntry().endElement();
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Templates and data labels
    //////////////////////////////////////////////////////////////////////////

    //
    // Expands a template for a point. escape: 1 HTML, 2 URL (DrawContext flags).
    //
    String formatField(String template, int dataSetIndex, int i, double value, int escape)
    {
        DrawContext c = new DrawContext(template, escape);
        String name;
        // Every field name is filled in turn; the formatter then produces the final text.
        while ((name = c.nextName()) != null)
            formatField(c, name, dataSetIndex, i, value);
        return c.substitute(formatter);
    }

    //
    // Fills one field of a template: x, xLabel and value here, the others in formatDefault.
    //
    void formatField(DrawContext c, String field, int dataSetIndex, int i, double value)
    {
        if (field.equals("x"))
            c.replaceCurrent(formatter.format(c.getFormat(), getXValue(i)));
        else if (field.equals("xLabel"))
        {
            String s = chart.xAxis().formatLabel(c.getFormat(), getXValue(i));
            // The axis label at that x, or the formatted number when the axis gives none.
            c.replaceCurrent((s != null) ? s : formatter.format(c.getFormat(), getXValue(i)));
        }
        else if (field.equals("value"))
            c.replaceCurrent(formatter.format(c.getFormat(), value));
        else
            formatDefault(c, field, dataSetIndex, i);
    }

    // The fields that do not depend on the value: the data set, item and layer, then the chart's
    void formatDefault(DrawContext c, String field, int dataSetIndex, int i)
    {
        if (field.equals("dataSet"))
            c.replaceCurrent(String.valueOf(dataSetIndex));
        else if (field.equals("dataSetName"))
            c.replaceCurrent((getDataSet(dataSetIndex) == null) ? "" : getDataSet(dataSetIndex).getDataName());
        else if (field.equals("dataItem"))
            c.replaceCurrent(String.valueOf(i));
        else if (field.equals("layerId"))
            c.replaceCurrent(String.valueOf(layerId));
        else
            chart.expandDefaultToken(c, formatter, dataSetIndex, i, field);
    }

    // The label style of a data set: its own once set, else the layer's
    BarDataStyle getDataLabelStyle(int dataSetIndex, int i)
    {
        BarDataStyle s = (getDataSet(dataSetIndex) == null) ? dataLabelStyle : getDataSet(dataSetIndex).labelStyle;
        // A data set's own style counts only once its font colour is set; otherwise the layer's
        // style applies.
        return (s.fontColor == Chart.Transparent) ? dataLabelStyle : s;
    }

    // The label style of a point when it has a label, else null; negative data sets are totals
    BarDataStyle getDataStyle(int dataSetIndex, int i)
    {
        // A negative index selects the style of the combined totals.
        BarDataStyle s = (dataSetIndex < 0) ? aggregateLabelStyle : getDataLabelStyle(dataSetIndex, i);
        // null means the point gets no label.
        return ((s == null) || (s.fontColor == Chart.Transparent)) ? null : s;
    }

    void drawDataLabel(int dataSetIndex, int i, double value, BarDataStyle style, int x, int y, int alignment)
    {
        drawDataLabel(dataSetIndex, i, value, style, x, y, alignment, -1, -1);
    }

    //
    // Draws a data label anchored at the screen point (x, y); a label wider than maxWidth or
    // higher than maxHeight (when >= 0) is left out.
    //
    void drawDataLabel(int dataSetIndex, int i, double value, BarDataStyle style, int x, int y, int alignment,
        int maxWidth, int maxHeight)
    {
        if ((style == null) || (value == Chart.NoValue))
            return;
        // Works on a copy, so the style shared by all points is never changed.
        BarDataStyle box = (BarDataStyle)style.cloneBox();
        box.text = formatField((style.text != null) ? style.text : getDefaultDataLabelFormat(), dataSetIndex, i, value, 0);
        // A style alignment of -1 defers to the alignment given by the caller.
        box.setOffset(x, y, (style.alignment >= 0) ? style.alignment : alignment);
        // Laid out before the size check; a label that does not fit is dropped, never clipped.
        box.computeLayout(drawArea);
        if (((maxWidth >= 0) && (box.width > maxWidth)) || ((maxHeight >= 0) && (box.height > maxHeight)))
            return;
        box.draw(drawArea);
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Legend
    //////////////////////////////////////////////////////////////////////////

    // The legend entries of the data sets: named ones are listed, the others only measured
    void addLegendEntries()
    {
        for (int k = 0; k < dataSets.size(); ++k)
        {
            if (MathUtil.isNullOrEmpty(getDataSet(k).name))
                addHiddenLegendEntry(k);
            else
                addLegendEntry(k);
        }
    }

    void addLegendEntry(int dataSetIndex)
    {
        chart.getLegend().addLayerKey(getLegendOrder(dataSetIndex), new LegendCallback(this, dataSetIndex),
            getDataSet(dataSetIndex).color);
    }

    void addHiddenLegendEntry(int dataSetIndex)
    {
        chart.getLegend().addLayerKey(Integer.MAX_VALUE, null, getDataSet(dataSetIndex).color);
    }

    // The position of a data set's entry among the legend entries
    int getLegendOrder(int dataSetIndex)
    {
        // Sorts by layer, then data set: layer 2, data set 5 gives 131077. This holds while
        // dataSetIndex stays below 65536 and layerId below 32768.
        return (layerId << 16) + dataSetIndex;
    }

    // Registers the legend icon of a data set with the DrawArea and returns its id
    int getLegendIconId(int dataSetIndex)
    {
        // Each call registers a new drawable with a new id.
        return drawArea.addDrawable(new LayerDrawable(getDataSet(dataSetIndex)));
    }

    // The legend icon of a data set as CDML, for texts
    public String getLegendIcon(int dataSetIndex)
    {
        // The CDML image tag refers to the drawable by its id; a missing data set gives null.
        return (getDataSet(dataSetIndex) == null) ? null : "<*img=@@" + getLegendIconId(dataSetIndex) + "*>";
    }

    //
    // The legend icon of a data set; it draws the data set's legend key.
    //
    static class LayerDrawable extends Drawable
    {
        DataSet dataSet;

        LayerDrawable(DataSet dataSet)
        {
            this.dataSet = dataSet;
        }

        // The legend box, which draws the keys
        LegendBox getIconDrawer()
        {
            // The legend is looked up when drawn, so the icon follows the legend's current key
            // size.
            return dataSet.layer.chart.getLegend();
        }

        @Override
        int getWidth()
        {
            return getIconDrawer().getKeyWidth();
        }

        @Override
        int getHeight()
        {
            return getIconDrawer().getKeyHeight();
        }

        @Override
        void draw(DrawArea d, int x, int y)
        {
            getIconDrawer().drawKey(d, x, y, dataSet.color, 0, null, null, Chart.Transparent);
        }
    }

    //
    // The texts of a data set's legend entry: the legend's template (default {dataSetName}) and
    // its image map templates, filled with the layer's fields.
    //
    static class LegendCallback extends LabelProvider
    {
        private Layer layer;
        private int dataSetIndex;

        LegendCallback(Layer layer, int dataSetIndex)
        {
            this.layer = layer;
            this.dataSetIndex = dataSetIndex;
        }

        @Override
        String formatText(String template, int escape)
        {
            // The legend's own text (escape 0) defaults to the data set name
            boolean text = (escape == 0) && MathUtil.isNullOrEmpty(template);
            // No point and no value: index -1 and Chart.NoValue.
            return layer.formatField(text ? "{dataSetName}" : template, dataSetIndex, -1, Chart.NoValue, escape);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Drawing lines
    //////////////////////////////////////////////////////////////////////////

    // A painter of the layer with a 3D depth (right and up on the screen)
    Renderer getRenderer(int depthX, int depthY)
    {
        return new Renderer(depthX, depthY);
    }

    //
    // Draws lines, faces and polygons given in layer coordinates (swapped to the screen with
    // swapXY), with a clip box and a 3D depth.
    //
    class Renderer
    {
        private int depthX;
        private int depthY;

        Renderer(int depthX, int depthY)
        {
            this.depthX = depthX;
            this.depthY = depthY;
        }

        private double screenX(double x, double y)
        {
            return swapXY ? y : x;
        }

        private double screenY(double x, double y)
        {
            return swapXY ? x : y;
        }

        // Clips to the box (x, y, width, height), widened by the depth; returns the old clip
        int[] setClipRect(int x, int y, int w, int h)
        {
            int[] old = drawArea.getClipRect();
            int x1 = (int)screenX(x, y);
            int y1 = (int)screenY(x, y);
            int x2 = (int)screenX(x + w, y + h);
            int y2 = (int)screenY(x + w, y + h);
            // The clip is widened right by depthX and up by depthY, so the 3D depth drawn behind
            // the box stays visible. The box corners are swapped to the screen first.
            drawArea.setClipRect(x1, y1 - depthY, x2 + depthX, y2);
            return old;
        }

        void restoreClipRect(int[] clip)
        {
            drawArea.setClipRect(clip[0], clip[1], clip[2], clip[3]);
        }

        // Starts a new polyline: the next drawLine joins nothing
        void beginLineDrawing()
        {
            drawArea.beginLineDrawing();
        }

        // A polyline segment, joined to the previous one
        void drawLine(double x1, double y1, double x2, double y2, int color, int width)
        {
            drawArea.drawLine(screenX(x1, y1), screenY(x1, y1), screenX(x2, y2), screenY(x2, y2), color, width);
        }

        // A single thin line
        void line(double x1, double y1, double x2, double y2, int color)
        {
            drawArea.line(screenX(x1, y1), screenY(x1, y1), screenX(x2, y2), screenY(x2, y2), color);
        }

        // The 3D face between a segment and its copy moved by the depth
        void drawSideFace(int x1, int y1, int x2, int y2, int edgeColor, int fillColor)
        {
            double ax = screenX(x1, y1), ay = screenY(x1, y1), bx = screenX(x2, y2), by = screenY(x2, y2);
            // Up on the screen is a smaller y, so the depth is subtracted from y.
            drawArea.polygon(new double[]{ax, bx, bx + depthX, ax + depthX},
                new double[]{ay, by, by - depthY, ay - depthY}, edgeColor, fillColor);
        }

        void drawPolygon(double[] x, double[] y, int edgeColor, int fillColor)
        {
            double[] px = new double[x.length];
            double[] py = new double[x.length];
            for (int i = 0; i < x.length; ++i)
            {
                px[i] = screenX(x[i], y[i]);
                py[i] = screenY(x[i], y[i]);
            }
            drawArea.polygon(px, py, edgeColor, fillColor);
        }

        boolean colorsDiffer(int c1, int c2)
        {
            return c1 != c2;
        }

        //
        // Fills between two lines given over len pixels from (startX, startY): color1 (altColor1
        // where line 1 flags its point) where line 1 has the smaller coordinate, else color2
        // (altColor2). Where the lines cross within a pixel, the strip is split at the crossing.
        //
        void fillBetween(LineObj l1, LineObj l2, int color1, int altColor1, int color2, int altColor2,
            int startX, int startY, int len, int height)
        {
            int[] clip = setClipRect(startX, startY, len, height);
            drawArea.beginBatch();
            // len pixels give len - 1 strips, each between pixel i and i + 1.
            for (int i = 0; i + 1 < len; ++i)
            {
                double a0 = l1.getValue(i);
                // Read right after getValue(i) and before getValue(i + 1), so the flag belongs to
                // point i.
                boolean alt = l1.useAltColor;
                double a1 = l1.getValue(i + 1);
                double b0 = l2.getValue(i);
                double b1 = l2.getValue(i + 1);
                // A strip with any missing end is left unfilled.
                if ((a0 == Chart.NoValue) || (a1 == Chart.NoValue) || (b0 == Chart.NoValue) || (b1 == Chart.NoValue))
                    continue;
                // Where the lines are equal, colour 2 is used.
                int c0 = (a0 < b0) ? (alt ? altColor1 : color1) : (alt ? altColor2 : color2);
                int c1 = (a1 < b1) ? (alt ? altColor1 : color1) : (alt ? altColor2 : color2);
                double x = startX + i;
                if ((a0 < b0) == (a1 < b1))
                    drawPolygon(new double[]{x, x + 1, x + 1, x}, new double[]{a0 + startY, a1 + startY, b1 + startY,
                        b0 + startY}, c0, c0);
                else
                {
                    // The fraction of the strip where a - b changes sign, within 0..1. It is never
                    // 0/0, because differences of opposite sign cannot be equal. With a0 - b0 = 2
                    // and a1 - b1 = -2, t is 0.5.
                    double t = (a0 - b0) / ((a0 - b0) - (a1 - b1));
                    double yc = a0 + (a1 - a0) * t + startY;
                    // Two triangles meet at the crossing, each in the colour of its own end.
                    drawPolygon(new double[]{x, x + t, x}, new double[]{a0 + startY, yc, b0 + startY}, c0, c0);
                    drawPolygon(new double[]{x + t, x + 1, x + 1}, new double[]{yc, a1 + startY, b1 + startY}, c1, c1);
                }
            }
            drawArea.endBatch();
            // The old clip is put back after the batch, so later drawing of the layer is not
            // clipped to this box.
            restoreClipRect(clip);
        }
    }
}
