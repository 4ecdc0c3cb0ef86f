package RalriTia;

import java.util.ArrayList;

/// <summary>
/// MultiChart is a chart that contains other charts.
/// </summary>
public class MultiChart extends BaseChart
{
    // The charts contained by this multi-chart.
    private ArrayList charts = new ArrayList();

    // The main chart of the chart.
    private BaseChart mainChart = null;

    // Guards getOffset against recursing through nested multi-charts.
    private boolean computingOffset = false;
    private boolean layoutPending = false;

    /// <summary>
    /// Create a MultiChart object of the specified size, background color, frame color and frame
    /// effect.
    /// </summary>
    public MultiChart(int width, int height, int background, int border, int raisedEffect)
    {
        setSize(width, height);
        setBackground(background, border, raisedEffect);
    }

    /// <summary>
    /// Create a MultiChart object of the specified size, background color and frame color.
    /// </summary>
    public MultiChart(int width, int height, int background, int border)
    {
        this(width, height, background, border, 0);
    }

    /// <summary>
    /// Create a MultiChart object of the specified size and background color.
    /// </summary>
    public MultiChart(int width, int height, int background)
    {
        this(width, height, background, Chart.Transparent, 0);
    }

    /// <summary>
    /// Create a MultiChart object of the specified size.
    /// </summary>
    public MultiChart(int width, int height)
    {
        this(width, height, 0xffff0000, Chart.Transparent, 0);
    }

    /// <summary>
    /// Adds a chart to the multi-chart at the specified position. Null is ignored.
    /// </summary>
    /// <param name="x">The x offset of the chart.</param>
    /// <param name="y">The y offset of the chart.</param>
    /// <param name="c">The chart to add.</param>
    public void addChart(int x, int y, BaseChart c)
    {
        if (c != null) {
            // Adding the same chart twice stores two entries, but indexOf and getOffset only ever
            // find the first.
            charts.add(new PlacedChart(x, y, c));
            c.parent = this;
        }
    }

    /// <summary>
    /// Get the first chart in this multi-chart.
    /// </summary>
    /// <returns>The chart. Return null if there are no charts in this multi-chart.</returns>
    public BaseChart getChart()
    {
        return getChart(0);
    }

    /// <summary>
    /// Get the chart at the specified position.
    /// </summary>
    /// <param name="i">The position of the chart in this multi-chart.</param>
    /// <returns>The chart. If i is -1, the main chart is returned. Return null if there is no
    /// chart at the specified position.</returns>
    public BaseChart getChart(int i)
    {
        // -1 returns the main chart even when it was never added with addChart.
        if (i == -1)
            return mainChart;
        else if ((i >= 0) && (i < charts.size()))
            return ((PlacedChart)charts.get(i)).chart;
        else
            return null;
    }

    /// <summary>
    /// Get the number of charts in the multi-chart.
    /// </summary>
    /// <returns>The number of charts.</returns>
    public int getChartCount()
    {
        return charts.size();
    }

    /// <summary>
    /// Selects the main chart of the multi-chart.
    /// </summary>
    /// <param name="c">The main chart.</param>
    public void setMainChart(BaseChart c)
    {
        mainChart = c;
    }

    //
    // Get the index of a given chart in this multi-chart: -1 for this chart itself, -2 if not
    // found.
    //
    private int indexOf(BaseChart c)
    {
        // -1 for this chart itself is kept apart from -2 (not found); getOffset gives (0, 0) for
        // both.
        if (c == this)
            return -1;
        for (int i = 0; i < charts.size(); ++i)
            if (((PlacedChart)charts.get(i)).chart == c)
                return i;
        return -2;
    }

    //
    // Get the offset of a contained chart, including the offsets of the parent charts.
    //
    private PlacedChart getOffset(BaseChart c)
    {
        PlacedChart o = new PlacedChart(0, 0, c);
        // A nested call made while an offset is being computed returns (0, 0) instead of
        // recursing. Example: a chart at (10, 20) here, with this chart at (100, 0) in f, gives
        // (110, 20).
        if (!computingOffset) {
            computingOffset = true;
            int index = indexOf(c);
            if (index >= 0) {
                PlacedChart t = (PlacedChart)charts.get(index);
                o.offsetX += t.offsetX;
                o.offsetY += t.offsetY;
                if (parent != null) {
                    t = parent.getOffset(this);
                    o.offsetX += t.offsetX;
                    o.offsetY += t.offsetY;
                }
            }
            computingOffset = false;
        }
        return o;
    }

    // Get x-offset
    int getOffsetX(BaseChart c)
    {
        return getOffset(c).offsetX;
    }

    // Get y-offset
    int getOffsetY(BaseChart c)
    {
        return getOffset(c).offsetY;
    }

    //
    // Get a layout property. Properties in the 0x200 group come from the main chart.
    //
    @Override
    double getRectProperty(int property)
    {
        // The low byte is a side code. Example: 0x208 belongs to the group and has side 8.
        if ((property & ~0xff) != 0x200)
            // Not plot area related
            return super.getRectProperty(property);

        if (mainChart == null)
            return super.getRectProperty(property);

        // The main chart is used as the layout anchor
        int mainIdx = indexOf(mainChart);
        if (mainIdx >= 0) {
            // The main chart is inside the multi-chart, so has an offset
            PlacedChart mainCord = (PlacedChart)charts.get(mainIdx);
            int baseFrame = property & 0xff;
            // For sides 2 and 8 the main chart's y offset is added; for all other sides its x
            // offset is added.
            int mainOffset = ((baseFrame != 2) && (baseFrame != 8)) ? 
                    mainCord.offsetX : mainCord.offsetY;
            return mainChart.getRectProperty(property) + mainOffset;
        } else {
            // The main chart is not inside the multi-chart
            if (this != mainChart) {
                // We use mainChart as the layout anchor
                return mainChart.getRectProperty(property);
            } else {
                // This multi-chart is the layout anchor

                //
                // Combine the property over all the charts: the minimum for sides 8 and 4,
                // otherwise the maximum.
                //
                if (charts.size() == 0)
                    return super.getRectProperty(property);
                
                int baseFrame = property & 0xff;
                boolean findMin = (baseFrame == 8) ||
                        (baseFrame == 4);
                boolean addXOffset = (baseFrame == 4) || 
                        (baseFrame == 6);
                // Start from the opposite extreme so the first chart always replaces it.
                double result = findMin ? 1E308 : -1E308;
                for (int i = 0; i < charts.size(); ++i) {
                    PlacedChart o = (PlacedChart)charts.get(i);
                    double t = o.chart.getRectProperty(property) + 
                            (addXOffset ? o.offsetX : o.offsetY);
                    result = findMin ? Math.min(result, t) : Math.max(result, t);
                }
                return result;
            }
        }
    }

    //
    // Get the HTML image map of the child charts.
    //
    @Override
    String buildImageMap(String filename, String imageMapHandler,
                               String extraAttrs, int xOffset, int yOffset)
    {
        StringBuffer mapBuffer = new StringBuffer();
        for (int i = 0; i < charts.size(); ++i) {
            PlacedChart o = (PlacedChart)charts.get(i);
            String s = o.chart.getHTMLImageMap(filename, imageMapHandler,
                                                           extraAttrs, xOffset + o.offsetX, yOffset + o.offsetY);
            // Empty maps are skipped; the rest are joined in chart order.
            if (!MathUtil.isNullOrEmpty(s))
                mapBuffer.append(s);
        }
        return mapBuffer.toString();
    }

    //
    // Write the child charts with their offsets.
    //
    @Override
    void writeTo(XmlWriter w, String filename)
    {
        super.writeTo(w, filename);

        w.beginChild("charts").beginValue();
        for (int i = 0; i < charts.size(); ++i) {
            // Uses getOffset, so the written offsets include the parent offsets as well as the
            // stored ones.
            PlacedChart o = getOffset(((PlacedChart)charts.get(i)).chart);
            w.beginElement().attribute("x", o.offsetX).attribute("y", o.offsetY).beginChild("c").beginElement();
            o.chart.writeTo(w, filename);
            w.endElement().endElement();
        }
        w.endEntry();
    }

    //
    // For sub-charts, invoke the layoutLegend to perform their own adjustments.
    //
    @Override
    void updateLegendIcons()
    {
        // Each sub-chart runs its own layoutLegend, in the order the charts were added.
        for (int i = 0; i < charts.size(); ++i)
            ((PlacedChart)charts.get(i)).chart.layoutLegend();
    }

    //
    // For sub-charts, invoke the layout to perform their own adjustments.
    //
    @Override
    void updateLayout()
    {
        for (int i = 0; i < charts.size(); ++i)
            ((PlacedChart)charts.get(i)).chart.layout();
    }

    //
    // Draw the sub-charts and merge them into this chart at their offsets.
    //
    @Override
    void drawLayers()
    {
        for (int i = 0; i < charts.size(); ++i) {
            PlacedChart o = (PlacedChart)charts.get(i);
            DrawArea d = o.chart.makeChart();
            // Each sub-chart is drawn in full and then merged at its stored offset, in the order
            // the charts were added.
            drawArea.merge(d, o.offsetX, o.offsetY, 7, 0);
        }
    }

    // A contained chart and its offset
    private static class PlacedChart
    {
        int offsetX, offsetY;
        BaseChart chart;

        PlacedChart(int x, int y, BaseChart chart)
        {
            offsetX = x;
            offsetY = y;
            this.chart = chart;
        }
    }
}
