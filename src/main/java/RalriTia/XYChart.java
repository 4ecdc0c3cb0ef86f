/*
 * Builds X/Y charts on top of BaseChart by handing nearly every axis, plot-area and layer request
 * to one PlotArea, which the constructor creates and the chart keeps for its whole life. Each
 * layer factory creates a layer and registers it with the plot area. It then sets the combine
 * method and 3D depth, attaches data sets and, for some kinds, sets a layer kind number on the
 * plot area. Coordinate conversions run from getXCoor/getYCoor through toPixelX/toPixelY to the
 * plot area, and AxisTransform wraps the same conversions so drawArea can work out zone and scale
 * colors along an axis. The trim window is state shared by both filterData overloads, and
 * drawLayers fixes the render order.
 */
package RalriTia;

/**
 * Axis, plot-area and layer requests all end in calls on plotArea; besides it, the only state held
 * here is the trim window that filterData reads.
 */
public class XYChart extends BaseChart {
    // plot area holding the axes and layers
    private PlotArea plotArea;
    // index of the first data point kept by filterData
    private int trimStart = 0;
    // maximum number of data points kept by filterData
    private int trimDuration = Integer.MAX_VALUE;

    // maps data values of an axis (or of a layer on that axis) to pixel coordinates
    private static class AxisTransform implements Transform
    {
        private XYChart chart;
        /**
         * When null, apply uses the chart's own toPixelX/toPixelY; otherwise it uses the layer's
         * conversion methods with the same arguments.
         */
        private Layer layer;
        private Axis axis;

        AxisTransform(XYChart chart, Layer layer, Axis axis) {
            this.chart = chart;
            this.layer = layer;
            this.axis = axis;
        }

        @Override
        public boolean isVertical() {
            return axis.isVertical();
        }

        /**
         * A vertical axis that is not descending returns true, as does a horizontal descending
         * one; a vertical descending axis returns false.
         */
        @Override
        public boolean isReversed() {
            // True when exactly one of the axis flags isDescending() and isVertical() is set.
            return axis.isDescending() ^ isVertical();
        }

        @Override
        public double apply(double v) {
            // A value belongs to the x dimension when this axis and the chart's primary y axis
            // differ in orientation. With a vertical y axis, a horizontal x axis gives false ^
            // true = true and goes to toPixelX, while a second vertical y axis gives true ^ true =
            // false and goes to toPixelY with this axis, so its own scale is used.
            if (isVertical() ^ chart.yAxis().isVertical())
                return (layer == null) ? chart.toPixelX(v) : layer.toPixelX(v);
            else
                return (layer == null) ? chart.toPixelY(v, axis) : layer.toPixelY(v, axis);
        }
    }

    /**
     * plotArea is built first, from the inherited drawArea and formatter, and only then are size
     * and background applied.
     */
    public XYChart(int width, int height, int bgColor, int edgeColor, int raisedEffect) {
        plotArea = new PlotArea(this, drawArea, formatter);
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    public XYChart(int width, int height, int bgColor, int edgeColor) {
        this(width, height, bgColor, edgeColor, 0);
    }

    public XYChart(int width, int height, int bgColor) {
        // The shorter constructors fill in Chart.Transparent as the edge color and 0 as the raised
        // effect.
        this(width, height, bgColor, Chart.Transparent, 0);
    }

    public XYChart(int width, int height) {
        // Given only a size, the background is -0x10000, with a Chart.Transparent edge and raised
        // effect 0.
        this(width, height, -0x10000, Chart.Transparent, 0);
    }

    /**
     * The test clears the low eight bits, so ids 0x200 through 0x2ff go to plotArea: 0x205 & ~0xff
     * is 0x200, while 0x105 gives 0x100 and goes to the superclass.
     */
    @Override
    double getRectProperty(int id) {
        // ids in the 0x200 range belong to the plot area
        if ((id & ~0xff) == 0x200)
            return plotArea.getRectProperty(id);
        else
            return super.getRectProperty(id);
    }

    public Axis addAxis(int alignment, int offset) {
        // Only alignments 2, 4, 6 and 8 are accepted; any other value returns null before an axis
        // is added to the plot area.
        if ((alignment != 4) && (alignment != 6) && (alignment != 8) && (alignment != 2))
            return null;
        Axis axis = plotArea.addAxis();
        axis.setStyle(alignment);
        // The sign of the offset depends on the side, for example addAxis(4, 10) sets (-10, 0) and
        // addAxis(8, 10) sets (0, -10).
        switch (alignment) {
            case 8: // top
                axis.setOffset(0, -offset);
                break;
            case 2: // bottom
                axis.setOffset(0, offset);
                break;
            case 4: // left
                axis.setOffset(-offset, 0);
                break;
            case 6: // right
                axis.setOffset(offset, 0);
                break;
        }
        return axis;
    }

    public Axis yAxis() {
        return plotArea.yAxis();
    }

    public Axis yAxis2() {
        return plotArea.yAxis2();
    }

    public void syncYAxis(double a, double b) {
        // The secondary y axis is synced to the primary one via syncAxis with a and b; the shorter
        // overloads pass a = 1 and b = 0.
        yAxis2().syncAxis(yAxis(), a, b);
    }

    public void syncYAxis(double a) {
        syncYAxis(a, 0);
    }

    public void syncYAxis() {
        syncYAxis(1, 0);
    }

    public void setYAxisOnRight(boolean b) {
        plotArea.setYAxisOnRight(b);
    }

    public void setYAxisOnRight() {
        setYAxisOnRight(true);
    }

    public Axis xAxis() {
        return plotArea.xAxis();
    }

    public Axis xAxis2() {
        return plotArea.xAxis2();
    }

    public void setXAxisOnTop(boolean b) {
        plotArea.setXAxisOnTop(b);
    }

    public void setXAxisOnTop() {
        setXAxisOnTop(true);
    }

    public void swapXY(boolean b) {
        plotArea.swapXY(b);
    }

    public void swapXY() {
        swapXY(true);
    }

    public void setAxisAtOrigin(int pos, int posOffset) {
        plotArea.setAxisAtOrigin(pos, posOffset);
    }

    public void setAxisAtOrigin(int pos) {
        setAxisAtOrigin(pos, 0);
    }

    public void setAxisAtOrigin() {
        // The no-argument form uses position 3 with offset 0.
        setAxisAtOrigin(3, 0);
    }

    /**
     * The plot area's double pixel position is rounded to the nearest int, so 12.5 becomes 13
     * under Math.round.
     */
    public int getXCoor(double v) {
        // The value Chart.NoValue marks missing data and maps to -0x7fffffff instead of being scaled
        // into pixels.
        return (v == Chart.NoValue) ? -0x7fffffff : (int)Math.round(toPixelX(v));
    }

    public int getYCoor(double v, Axis axis) {
        // Missing data (Chart.NoValue) yields -0x7fffffff here too; a null axis is passed through to the
        // plot area as is.
        return (v == Chart.NoValue) ? -0x7fffffff : (int)Math.round(toPixelY(v, axis));
    }

    public int getYCoor(double v) {
        return getYCoor(v, null);
    }

    /**
     * Goes the other way from getXCoor: the int pixel is widened to double and converted by the
     * plot area, with no rounding and no NoValue check.
     */
    public double getXValue(int x) {
        return toValueX(x);
    }

    public double getYValue(int y, Axis yAxis) {
        return toValueY(y, yAxis);
    }

    public double getYValue(int y) {
        return getYValue(y, null);
    }

    /**
     * These four package-level conversions return unrounded doubles; AxisTransform and
     * getNearestXValue call toPixelX/toPixelY directly instead of the rounding public methods.
     */
    double toPixelX(double v) {
        return plotArea.getXCoor(v);
    }

    double toPixelY(double v, Axis axis) {
        return plotArea.getYCoor(v, axis);
    }

    double toValueX(double v) {
        return plotArea.getXValue(v);
    }

    double toValueY(double v, Axis axis) {
        return plotArea.getYValue(v, axis);
    }

    public int xZoneColor(double threshold, int belowColor, int aboveColor) {
        return zoneColor(null, xAxis(), threshold, belowColor, aboveColor);
    }

    /**
     * A null yAxis selects the primary y axis, so the three-argument overload colors by the main y
     * scale.
     */
    public int yZoneColor(double threshold, int belowColor, int aboveColor, Axis yAxis) {
        return zoneColor(null, (yAxis == null) ? yAxis() : yAxis, threshold, belowColor, aboveColor);
    }

    public int yZoneColor(double threshold, int belowColor, int aboveColor) {
        return yZoneColor(threshold, belowColor, aboveColor, null);
    }

    /**
     * A null layer makes the transform use the chart's own conversions; the threshold and both
     * colors go to drawArea unchanged.
     */
    int zoneColor(Layer layer, Axis axis, double threshold, int belowColor, int aboveColor) {
        return drawArea.zoneColor(new AxisTransform(this, layer, axis), threshold, belowColor,
            aboveColor);
    }

    public int xScaleColor(double[] scale) {
        return scaleColor(null, xAxis(), scale);
    }

    public int yScaleColor(double[] scale, Axis yAxis) {
        return scaleColor(null, (yAxis == null) ? yAxis() : yAxis, scale);
    }

    public int yScaleColor(double[] scale) {
        return yScaleColor(scale, null);
    }

    int scaleColor(Layer layer, Axis axis, double[] scale) {
        // With fewer than two entries counted by arrayLength the scale gives no color, and Chart.Transparent is
        // returned.
        if (MathUtil.arrayLength(scale) < 2)
            return Chart.Transparent;
        // Two or three entries need no transform: the color is scale[1] turned into an int by
        // MathUtil.toInt, so {0, 0xff0000} yields 0xff0000. Only four or more entries are passed
        // to drawArea with an AxisTransform.
        if (scale.length < 4)
            return MathUtil.toInt(scale[1]);
        return drawArea.scaleColor(new AxisTransform(this, layer, axis), scale);
    }

    /**
     * Applies position and size, then background, then the alternate background and grid colors,
     * and returns the chart's single PlotArea so callers can go on configuring it.
     */
    public PlotArea setPlotArea(int x0, int y0, int width, int height, int bgColor, int edgeColor,
		int raisedEffect, int altBgColor, int gridColor) {
        plotArea.setPlotArea(x0, y0, width, height);
        plotArea.setBackground(bgColor, edgeColor, raisedEffect);
        plotArea.setGridColor(altBgColor, gridColor);
        return plotArea;
    }

    public PlotArea setPlotArea(int x0, int y0, int width, int height, int bgColor, int edgeColor,
		int raisedEffect, int altBgColor) {
        return setPlotArea(x0, y0, width, height, bgColor, edgeColor, raisedEffect, altBgColor, Chart.Transparent);
    }

    public PlotArea setPlotArea(int x0, int y0, int width, int height, int bgColor, int edgeColor,
		int raisedEffect) {
        // Shorter overloads fill in 0xc0c0c0 for the alternate background and Chart.Transparent
        // for the grid; below this one, edge color and raised effect also default to -1.
        return setPlotArea(x0, y0, width, height, bgColor, edgeColor, raisedEffect, 0xc0c0c0, Chart.Transparent);
    }

    public PlotArea setPlotArea(int x0, int y0, int width, int height, int bgColor,
		int edgeColor) {
        return setPlotArea(x0, y0, width, height, bgColor, edgeColor, -1, 0xc0c0c0, Chart.Transparent);
    }

    public PlotArea setPlotArea(int x0, int y0, int width, int height, int bgColor) {
        return setPlotArea(x0, y0, width, height, bgColor, -1, -1, 0xc0c0c0, Chart.Transparent);
    }

    public PlotArea setPlotArea(int x0, int y0, int width, int height) {
        // Default plot area: background and grid color Chart.Transparent, edge and raised effect -1,
        // alternate background 0xc0c0c0.
        return setPlotArea(x0, y0, width, height, Chart.Transparent, -1, -1, 0xc0c0c0, Chart.Transparent);
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public void packPlotArea(int x0, int y0, int x1, int y1, int maxPlotAreaWidth, int maxPlotAreaHeight) {
        plotArea.packPlotArea(x0, y0, x1, y1, maxPlotAreaWidth, maxPlotAreaHeight);
    }

    public void packPlotArea(int x0, int y0, int x1, int y1, int maxPlotAreaWidth) {
        packPlotArea(x0, y0, x1, y1, maxPlotAreaWidth, 0);
    }

    public void packPlotArea(int x0, int y0, int x1, int y1) {
        // Zero is passed for any omitted maximum width or height.
        packPlotArea(x0, y0, x1, y1, 0, 0);
    }

    public void setClipping(int b) {
        plotArea.setClipping(b);
    }

    public void setClipping() {
        // Without an argument the clipping value is 0.
        setClipping(0);
    }

    /**
     * Negative start or duration is raised to 0, and a duration of 0 makes filterData return null
     * for every array.
     */
    public void setTrimData(int start, int duration) {
        trimStart = Math.max(0, start);
        trimDuration = Math.max(0, duration);
    }

    public void setTrimData(int start) {
        // Keeps everything from start onward, since Integer.MAX_VALUE never wins the min in
        // filterData.
        setTrimData(start, Integer.MAX_VALUE);
    }

    protected double[] filterData(double[] data) {
        if (data == null)
            return null;
        // Example: a 10-element array with trimStart 3 and trimDuration 5 gives len 5 and copies
        // indices 3 to 7; with trimStart 12, len is -2 and null is returned. The subtraction
        // cannot overflow because trimStart is kept non-negative.
        int len = Math.min(data.length - trimStart, trimDuration);
        // An empty input also ends here, because its len is at most 0.
        if (len <= 0)
            return null;
        // len equals the length only when trimStart is 0 and trimDuration covers the whole array;
        // the caller then gets the very same array object back, not a copy.
        if (len == data.length)
            return data;
        double[] newData = new double[len];
        System.arraycopy(data, trimStart, newData, 0, len);
        return newData;
    }

    /**
     * Uses the same window and the same null, empty and no-copy cases as the double[] version,
     * applied to label arrays.
     */
    protected String[] filterData(String[] data) {
        if (data == null)
            return null;
        int len = Math.min(data.length - trimStart, trimDuration);
        if (len <= 0)
            return null;
        if (len == data.length)
            return data;
        String[] newData = new String[len];
        System.arraycopy(data, trimStart, newData, 0, len);
        return newData;
    }

    Layer addLayer(Layer layer) {
        return plotArea.addLayer(layer);
    }

    public BarLayer addBarLayer(double[] data, int color, String name, int depth) {
        // Single-series overloads build the layer with combine method 0 and then add one data set;
        // color defaults to -1 and name to null.
        BarLayer layer = addBarLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public BarLayer addBarLayer(double[] data, int color, String name) {
        return addBarLayer(data, color, name, 0);
    }

    public BarLayer addBarLayer(double[] data, int color) {
        return addBarLayer(data, color, null, 0);
    }

    public BarLayer addBarLayer(double[] data) {
        return addBarLayer(data, -1, null, 0);
    }

    public BarLayer addBarLayer(double[] topData, int[] colors, String[] names, int depth) {
        BarLayer layer = addBarLayer(0, depth);
        // A null topData leaves the returned layer without data sets.
        if (topData != null) {
            // each data set holds a single value, all other points are empty (Chart.NoValue)
            double[] data = new double[topData.length];
            for (int i = 0; i < data.length; i++)
                data[i] = Chart.NoValue;
            // The scratch array has only slot i set while addDataSet runs, and that slot is
            // cleared right after. For topData {5, 7} the first call sees {5, NoValue} and the
            // second {NoValue, 7}. Missing colors fall back to -1 and missing names to null, so
            // colors and names may be shorter than topData.
            for (int i = 0; i < topData.length; i++) {
                data[i] = topData[i];
                int c = -1;
                if ((colors != null) && (i < colors.length))
                    c = colors[i];
                String n = null;
                if ((names != null) && (i < names.length))
                    n = names[i];
                layer.addDataSet(data, c, n);
                data[i] = Chart.NoValue;
            }
        }
        return layer;
    }

    public BarLayer addBarLayer(double[] topData, int[] colors, String[] names) {
        return addBarLayer(topData, colors, names, 0);
    }

    public BarLayer addBarLayer(double[] topData, int[] colors) {
        return addBarLayer(topData, colors, null, 0);
    }

    /**
     * The addBarLayer3 variants forward to the multi-color overloads; the one-argument form passes
     * null colors.
     */
    public BarLayer addBarLayer3(double[] topData, int[] colors, String[] names, int topDepth) {
        return addBarLayer(topData, colors, names, topDepth);
    }

    public BarLayer addBarLayer3(double[] topData, int[] colors, String[] names) {
        return addBarLayer(topData, colors, names);
    }

    public BarLayer addBarLayer3(double[] topData, int[] colors) {
        return addBarLayer(topData, colors);
    }

    public BarLayer addBarLayer3(double[] topData) {
        return addBarLayer(topData, null);
    }

    public BarLayer addBarLayer(int combineMethod, int depth) {
        BarLayer layer = new BarLayer();
        addLayer(layer, combineMethod, depth);
        // The x axis indent is switched on only while it is still -1, so a value the caller
        // already set is kept.
        if (xAxis().getIndent() == -1)
            xAxis().setIndent(true);
        return layer;
    }

    public BarLayer addBarLayer(int combineMethod) {
        return addBarLayer(combineMethod, 0);
    }

    public BarLayer addBarLayer() {
        // The no-argument form uses combine method 3, unlike the single-series overloads, which
        // use 0.
        return addBarLayer(3, 0);
    }

    /**
     * addBarLayer2, addLineLayer2 and addAreaLayer2 forward unchanged to the matching addBarLayer,
     * addLineLayer and addAreaLayer overloads.
     */
    public BarLayer addBarLayer2(int combineMethod, int depth) {
        return addBarLayer(combineMethod, depth);
    }

    public BarLayer addBarLayer2(int combineMethod) {
        return addBarLayer(combineMethod);
    }

    public BarLayer addBarLayer2() {
        return addBarLayer();
    }

    public LineLayer addLineLayer(double[] data, int color, String name, int depth) {
        LineLayer layer = addLineLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public LineLayer addLineLayer(double[] data, int color, String name) {
        return addLineLayer(data, color, name, 0);
    }

    public LineLayer addLineLayer(double[] data, int color) {
        return addLineLayer(data, color, null, 0);
    }

    public LineLayer addLineLayer(double[] data) {
        return addLineLayer(data, -1, null, 0);
    }

    public LineLayer addLineLayer(int combineMethod, int depth) {
        LineLayer layer = new LineLayer();
        addLayer(layer, combineMethod, depth);
        return layer;
    }

    /**
     * Registers the layer with the plot area first, then sets combine method and 3D depth. Bar,
     * line, area, box-type, scatter, contour and heat map layers come through here; trend, spline,
     * step-line, inter-line and vector layers use the one-argument addLayer and set no combine
     * method.
     */
    void addLayer(Layer layer, int combineMethod, int depth) {
        addLayer(layer);
        layer.setDataCombineMethod(combineMethod);
        layer.set3D(depth);
    }

    public LineLayer addLineLayer(int combineMethod) {
        return addLineLayer(combineMethod, 0);
    }

    public LineLayer addLineLayer() {
        // Line layers default to combine method 0.
        return addLineLayer(0, 0);
    }

    public LineLayer addLineLayer2(int combineMethod, int depth) {
        return addLineLayer(combineMethod, depth);
    }

    public LineLayer addLineLayer2(int combineMethod) {
        return addLineLayer(combineMethod);
    }

    public LineLayer addLineLayer2() {
        return addLineLayer();
    }

    public AreaLayer addAreaLayer(double[] data, int color, String name, int depth) {
        AreaLayer layer = addAreaLayer(0, depth);
        layer.addDataSet(data, color, name);
        return layer;
    }

    public AreaLayer addAreaLayer(double[] data, int color, String name) {
        return addAreaLayer(data, color, name, 0);
    }

    public AreaLayer addAreaLayer(double[] data, int color) {
        return addAreaLayer(data, color, null, 0);
    }

    public AreaLayer addAreaLayer(double[] data) {
        return addAreaLayer(data, -1, null, 0);
    }

    public AreaLayer addAreaLayer(int combineMethod, int depth) {
        AreaLayer layer = new AreaLayer();
        addLayer(layer, combineMethod, depth);
        return layer;
    }

    public AreaLayer addAreaLayer(int combineMethod) {
        return addAreaLayer(combineMethod, 0);
    }

    public AreaLayer addAreaLayer() {
        // Area layers default to combine method 1, while their single-series overloads use 0.
        return addAreaLayer(1, 0);
    }

    public AreaLayer addAreaLayer2(int combineMethod, int depth) {
        return addAreaLayer(combineMethod, depth);
    }

    public AreaLayer addAreaLayer2(int combineMethod) {
        return addAreaLayer(combineMethod);
    }

    public AreaLayer addAreaLayer2() {
        return addAreaLayer();
    }

    /**
     * Box-type layers go in with combine 0 and depth 0 through addBaseBoxLayer, which also handles
     * the x axis indent; HLOC and candlestick layers then set layer kind 3.
     */
    public HLOCLayer addHLOCLayer() {
        HLOCLayer layer = new HLOCLayer();
        addBaseBoxLayer(layer);
        plotArea.setLayerKind(3);
        return layer;
    }

    public HLOCLayer addHLOCLayer2() {
        return addHLOCLayer();
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor, int colorMethod, double param) {
        // The color method is chosen before upColor is filled in, so it depends on whether the
        // caller gave an up color. With upColor -1 and colorMethod -1 the method is 0, upColor
        // becomes lineColor and setColorMethod is never called; with upColor 0x00ff00 the method
        // is 2 and setColorMethod runs.
        if (colorMethod == -1)
            colorMethod = (upColor == -1) ? 0 : 2;
        if (upColor == -1)
            upColor = lineColor;
        HLOCLayer layer = new HLOCLayer();
        addBaseBoxLayer(layer, highData, lowData, openData, closeData, lineColor);
        if (colorMethod != 0)
            layer.setColorMethod(colorMethod, lineColor, upColor, param);
        plotArea.setLayerKind(3);
        return layer;
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor, int colorMethod) {
        // Omitted param is -1.7E308; omitted upColor and colorMethod are -1, which the full
        // overload then resolves.
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, upColor, colorMethod, -1.7E308);
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor) {
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, upColor, -1, -1.7E308);
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor) {
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, -1, -1, -1.7E308);
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData, double[] closeData) {
        return addHLOCLayer(highData, lowData, openData, closeData, -1);
    }

    /**
     * Missing open or close series are passed on as null in their usual positions.
     */
    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData, double[] openData) {
        return addHLOCLayer(highData, lowData, openData, null, -1);
    }

    public HLOCLayer addHLOCLayer(double[] highData, double[] lowData) {
        return addHLOCLayer(highData, lowData, null, null, -1);
    }

    public HLOCLayer addHLOCLayer3(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor, int colorMethod, double param) {
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, upColor, colorMethod, param);
    }

    public HLOCLayer addHLOCLayer3(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor, int colorMethod) {
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, upColor, colorMethod);
    }

    public HLOCLayer addHLOCLayer3(double[] highData, double[] lowData, double[] openData, double[] closeData,
        int lineColor, int upColor) {
        return addHLOCLayer(highData, lowData, openData, closeData, lineColor, upColor);
    }

    /**
     * Same indent rule as addBarLayer: only a -1 indent is replaced.
     */
    private void addBaseBoxLayer(BaseBoxLayer layer)
    {
        addLayer(layer, 0, 0);
        if (xAxis().getIndent() == -1)
            xAxis().setIndent(true);
    }

    private void addBaseBoxLayer(BaseBoxLayer layer, double[] highData, double[] lowData, double[] openData,
        double[] closeData, int lineColor) {
        // Data sets are added in the fixed order high, low, open, close, so getDataSet(0) and
        // getDataSet(1) in the callers refer to the first two arrays passed in.
        addBaseBoxLayer(layer);
        layer.addDataSet(highData, lineColor);
        layer.addDataSet(lowData, lineColor);
        layer.addDataSet(openData, lineColor);
        layer.addDataSet(closeData, lineColor);
    }

    public CandleStickLayer addCandleStickLayer(double[] highData, double[] lowData, double[] openData,
        double[] closeData, int increaseColor, int decreaseColor, int lineColor) {
        CandleStickLayer layer = new CandleStickLayer();
        // Data sets are added with color -1 and recolored afterwards: data set 0 takes
        // increaseColor and data set 1 decreaseColor, each with lineColor as the second color.
        addBaseBoxLayer(layer, highData, lowData, openData, closeData, -1);
        layer.setDataGap(0.1);
        layer.getDataSet(0).setDataColor(increaseColor, lineColor);
        layer.getDataSet(1).setDataColor(decreaseColor, lineColor);
        plotArea.setLayerKind(3);
        return layer;
    }

    public CandleStickLayer addCandleStickLayer(double[] highData, double[] lowData, double[] openData,
        double[] closeData, int increaseColor, int decreaseColor) {
        return addCandleStickLayer(highData, lowData, openData, closeData, increaseColor, decreaseColor, 0xffff0001);
    }

    public CandleStickLayer addCandleStickLayer(double[] highData, double[] lowData, double[] openData,
        double[] closeData, int increaseColor) {
        return addCandleStickLayer(highData, lowData, openData, closeData, increaseColor, 0, 0xffff0001);
    }

    public CandleStickLayer addCandleStickLayer(double[] highData, double[] lowData, double[] openData,
        double[] closeData) {
        // Defaults are increaseColor 0xffffff, decreaseColor 0 and lineColor 0xffff0001.
        return addCandleStickLayer(highData, lowData, openData, closeData, 0xffffff, 0, 0xffff0001);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int whiskerColor, int boxColor, int medianColor) {
        BoxWhiskerLayer layer = new BoxWhiskerLayer();
        // Five data sets in the order midData, aveDevData, medData, bottomData, topData; data set
        // 0 then gets whiskerColor and medianColor, and data set 1 gets boxColor.
        addBaseBoxLayer(layer, midData, aveDevData, medData, bottomData, -1);
        layer.addDataSet(topData);
        layer.setDataGap(0.2);
        layer.getDataSet(0).setDataColor(whiskerColor, medianColor);
        layer.getDataSet(1).setDataColor(boxColor);
        return layer;
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int whiskerColor, int boxColor) {
        return addBoxWhiskerLayer(midData, aveDevData, medData, bottomData, topData, whiskerColor, boxColor, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int whiskerColor) {
        // Omitted boxColor is 0xffff0001; omitted whisker and median colors are -1.
        return addBoxWhiskerLayer(midData, aveDevData, medData, bottomData, topData, whiskerColor, 0xffff0001, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData) {
        return addBoxWhiskerLayer(midData, aveDevData, medData, bottomData, topData, -1, 0xffff0001, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData) {
        return addBoxWhiskerLayer(midData, aveDevData, medData, bottomData, null, -1, 0xffff0001, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData, double[] medData) {
        return addBoxWhiskerLayer(midData, aveDevData, medData, null, null, -1, 0xffff0001, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer(double[] midData, double[] aveDevData) {
        return addBoxWhiskerLayer(midData, aveDevData, null, null, null, -1, 0xffff0001, -1);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int[] boxColors, double whiskerBrightness, String[] names) {
        BoxWhiskerLayer layer = new BoxWhiskerLayer();
        addBaseBoxLayer(layer, midData, aveDevData, medData, bottomData, -1);
        layer.addDataSet(topData);
        layer.setDataGap(0.2);
        // Instead of per-data-set colors, this form hands box colors and names to the layer as
        // arrays and sets a whisker brightness, 0.5 when omitted.
        layer.setBoxColors(boxColors, names);
        layer.setWhiskerBrightness(whiskerBrightness);
        return layer;
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int[] boxColors, double whiskerBrightness) {
        return addBoxWhiskerLayer2(midData, aveDevData, medData, bottomData, topData, boxColors,
            whiskerBrightness, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData, int[] boxColors) {
        return addBoxWhiskerLayer2(midData, aveDevData, medData, bottomData, topData, boxColors, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData, double[] topData) {
        return addBoxWhiskerLayer2(midData, aveDevData, medData, bottomData, topData, null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData,
        double[] bottomData) {
        return addBoxWhiskerLayer2(midData, aveDevData, medData, bottomData, null, null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData, double[] medData) {
        return addBoxWhiskerLayer2(midData, aveDevData, medData, null, null, null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxWhiskerLayer2(double[] midData, double[] aveDevData) {
        return addBoxWhiskerLayer2(midData, aveDevData, null, null, null, null, 0.5, null);
    }

    public BoxWhiskerLayer addBoxLayer(double[] highData, double[] lowData, int boxColor, String name) {
        // A plain box is a box-whisker layer with only two series; boxColor is used for both
        // whisker and box, and name goes on data set 0.
        BoxWhiskerLayer layer = addBoxWhiskerLayer(highData, lowData, null, null, null, boxColor, boxColor, -1);
        layer.getDataSet(0).setDataName(name);
        return layer;
    }

    public BoxWhiskerLayer addBoxLayer(double[] highData, double[] lowData, int boxColor) {
        return addBoxLayer(highData, lowData, boxColor, null);
    }

    public BoxWhiskerLayer addBoxLayer(double[] highData, double[] lowData) {
        return addBoxLayer(highData, lowData, -1, null);
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol,
        int size, int fillColor, int edgeColor) {
        ScatterLayer layer = new ScatterLayer();
        // Scatter layers use combine 0 and depth 0, take xData only when it is non-null and
        // non-empty, and set layer kind 1.
        addLayer(layer, 0, 0);
        if ((xData != null) && (xData.length != 0))
            layer.setXData(xData);
        plotArea.setLayerKind(1);
        // The single y data set carries fill color and name; its symbol gets the size, -1 and
        // edgeColor.
        layer.addDataSet(yData, fillColor, name).setDataSymbol(symbol, size, -1, edgeColor);
        layer.setLineWidth(0);
        layer.setImageMapWidth(0);
        return layer;
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol,
        int size, int fillColor) {
        return addScatterLayer(xData, yData, name, symbol, size, fillColor, -1);
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol, int size) {
        return addScatterLayer(xData, yData, name, symbol, size, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name, int symbol) {
        return addScatterLayer(xData, yData, name, symbol, 5, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData, String name) {
        // Defaults are symbol 1 and size 5, with fill and edge colors -1.
        return addScatterLayer(xData, yData, name, 1, 5, -1, -1);
    }

    public ScatterLayer addScatterLayer(double[] xData, double[] yData) {
        return addScatterLayer(xData, yData, null, 1, 5, -1, -1);
    }

    public TrendLayer addTrendLayer(double[] data, int color, String name, int depth) {
        // Trend layers skip the combine-method setup and set their depth only after the data set
        // is added.
        TrendLayer layer = new TrendLayer();
        addLayer(layer);
        layer.addDataSet(data, color, name);
        layer.set3D(depth);
        return layer;
    }

    public TrendLayer addTrendLayer(double[] data, int color, String name) {
        return addTrendLayer(data, color, name, 0);
    }

    public TrendLayer addTrendLayer(double[] data, int color) {
        return addTrendLayer(data, color, null, 0);
    }

    public TrendLayer addTrendLayer(double[] data) {
        return addTrendLayer(data, -1, null, 0);
    }

    public TrendLayer addTrendLayer(double[] xData, double[] data, int color, String name, int depth) {
        TrendLayer layer = addTrendLayer(data, color, name, depth);
        // A null or empty xData leaves the layer without x values, as in the overloads that take
        // none.
        if ((xData != null) && (xData.length > 0))
            layer.setXData(xData);
        return layer;
    }

    public TrendLayer addTrendLayer(double[] xData, double[] data, int color, String name) {
        return addTrendLayer(xData, data, color, name, 0);
    }

    public TrendLayer addTrendLayer(double[] xData, double[] data, int color) {
        return addTrendLayer(xData, data, color, null, 0);
    }

    public TrendLayer addTrendLayer(double[] xData, double[] data) {
        return addTrendLayer(xData, data, -1, null, 0);
    }

    public TrendLayer addTrendLayer2(double[] xData, double[] data, int color, String name, int depth) {
        return addTrendLayer(xData, data, color, name, depth);
    }

    public TrendLayer addTrendLayer2(double[] xData, double[] data, int color, String name) {
        return addTrendLayer(xData, data, color, name);
    }

    public TrendLayer addTrendLayer2(double[] xData, double[] data, int color) {
        return addTrendLayer(xData, data, color);
    }

    public TrendLayer addTrendLayer2(double[] xData, double[] data) {
        return addTrendLayer(xData, data);
    }

    public SplineLayer addSplineLayer(double[] data, int color, String name) {
        SplineLayer layer = new SplineLayer();
        addLayer(layer);
        // A null or empty array creates the layer with no data set, which the no-argument overload
        // relies on.
        if ((data != null) && (data.length > 0))
            layer.addDataSet(data, color, name);
        return layer;
    }

    public SplineLayer addSplineLayer(double[] data, int color) {
        return addSplineLayer(data, color, null);
    }

    public SplineLayer addSplineLayer(double[] data) {
        return addSplineLayer(data, -1, null);
    }

    public SplineLayer addSplineLayer() {
        return addSplineLayer(null, -1, null);
    }

    public StepLineLayer addStepLineLayer(double[] data, int color, String name) {
        StepLineLayer layer = new StepLineLayer();
        addLayer(layer);
        if ((data != null) && (data.length > 0))
            layer.addDataSet(data, color, name);
        return layer;
    }

    public StepLineLayer addStepLineLayer(double[] data, int color) {
        return addStepLineLayer(data, color, null);
    }

    public StepLineLayer addStepLineLayer(double[] data) {
        return addStepLineLayer(data, -1, null);
    }

    public StepLineLayer addStepLineLayer() {
        return addStepLineLayer(null, -1, null);
    }

    public InterLineLayer addInterLineLayer(LineObj line1, LineObj line2, int filledColor, int filledBase) {
        InterLineLayer layer = new InterLineLayer(line1, line2, filledColor, filledBase);
        addLayer(layer);
        return layer;
    }

    public InterLineLayer addInterLineLayer(LineObj line1, LineObj line2, int filledColor) {
        // filledBase defaults to -1.
        return addInterLineLayer(line1, line2, filledColor, -1);
    }

    public VectorLayer addVectorLayer(double[] xData, double[] yData, double[] directions, double[] lengths,
        int size, int color, String name) {
        VectorLayer layer = new VectorLayer();
        addLayer(layer);
        // The single color is given for all four color arguments of the data set.
        layer.addDataSet(yData, -1, name).setDataColor(color, color, color, color);
        if ((xData != null) && (xData.length > 0))
            layer.setXData(xData);
        layer.setVector(directions, lengths, size);
        // Every size except 3 sets layer kind 2; the four-argument overload uses size 0 and color
        // -1.
        if (size != 3)
            plotArea.setLayerKind(2);
        return layer;
    }

    public VectorLayer addVectorLayer(double[] xData, double[] yData, double[] directions, double[] lengths,
        int size, int color) {
        return addVectorLayer(xData, yData, directions, lengths, size, color, null);
    }

    public VectorLayer addVectorLayer(double[] xData, double[] yData, double[] directions, double[] lengths,
        int size) {
        return addVectorLayer(xData, yData, directions, lengths, size, -1, null);
    }

    public VectorLayer addVectorLayer(double[] xData, double[] yData, double[] directions,
        double[] lengths) {
        return addVectorLayer(xData, yData, directions, lengths, 0, -1, null);
    }

    public ContourLayer addContourLayer(double[] xData, double[] yData, double[] zData) {
        ContourLayer layer = new ContourLayer();
        // xData and zData are set without a length check, and layer kind 4 is set afterwards.
        addLayer(layer, 0, 0);
        layer.addDataSet(yData);
        layer.setXData(xData);
        layer.setZData(zData);
        plotArea.setLayerKind(4);
        return layer;
    }

    // returns the sequence 0, 1, ..., n - 1
    private double[] indexSequence(int n) {
        double[] d = new double[n];
        for (int i = 0; i < n; ++i)
            d[i] = i;
        return d;
    }

    public DiscreteHeatMapLayer addDiscreteHeatMapLayer(double[] xData, double[] yData, double[] data) {
        DiscreteHeatMapLayer layer = new DiscreteHeatMapLayer();
        addLayer(layer, 0, 0);
        // When data is present, missing axes are filled with index sequences sized by ceiling
        // division. With 10 values and no axes, y gets ceil(sqrt(10)) = 4 entries {0,1,2,3} and x
        // gets (10 + 4 - 1) / 4 = 3 entries {0,1,2}.
        if (MathUtil.arrayLength(data) > 0) {
            if (MathUtil.arrayLength(xData) < 1)
            {
                if (MathUtil.arrayLength(yData) < 1) {
                    int n = (int)Math.ceil(Math.sqrt((double)data.length));
                    yData = indexSequence(n);
                }
                // Ceiling division: the smallest n with n * yData.length >= data.length.
                int n = (data.length + yData.length - 1) / yData.length;
                xData = indexSequence(n);
            }
            // A yData with fewer than two entries is replaced, even one the caller gave; with 3 x
            // entries and 10 values it becomes (10 + 3 - 1) / 3 = 4 entries.
            if (MathUtil.arrayLength(yData) < 2)
                yData = indexSequence((data.length + xData.length - 1) / xData.length);
        }
        layer.addDataSet(yData);
        layer.setXData(xData);
        layer.setValues(data);
        // Index 0 styles the layer-wide labels and index 1 the labels of data set 0; both get a
        // Chart.Transparent font color and alignment 5.
        for (int i = 0; i < 2; ++i) {
            TextBox style = (i == 0) ? layer.setDataLabelStyle() :
                layer.getDataSet(0).setDataLabelStyle();
            style.setFontColor(Chart.Transparent);
            style.setAlignment(5);
        }
        plotArea.setLayerKind(5);
        return layer;
    }

    public DiscreteHeatMapLayer addDiscreteHeatMapLayer(double[] data, int n) {
        // Empty data creates the heat map layer with all three arrays null.
        if (MathUtil.arrayLength(data) <= 0)
            return addDiscreteHeatMapLayer(null, null, null);
        // n <= 0 picks ceil(sqrt(length)), and m is the floor of length / n. For 12 values and n =
        // 0: n = 4, m = 3, so x gets {0,1,2,3,4} and y gets {0,1,2,3}, one entry more than each
        // count.
        if (n <= 0)
            n = (int)Math.ceil(Math.sqrt((double)(data.length)));
        int m = data.length / n;
        return addDiscreteHeatMapLayer(indexSequence(n + 1), indexSequence(m + 1), data);
    }

    public void layoutAxes() {
        plotArea.layoutAxes();
    }

    public Layer getLayer(int index) {
        return plotArea.getLayer(index);
    }

    public Layer getLayerByZ(int z) {
        return plotArea.getLayerByZ(z);
    }

    public int getLayerCount() {
        return plotArea.getLayerCount();
    }

    public double getNearestXValue(double v) {
        // Both r and d start at the missing-value marker, so a chart where no layer offers a
        // nearest value returns Chart.NoValue.
        double r = Chart.NoValue;
        double d = Chart.NoValue;
        xAxis();
        for (int i = 0; ; ++i) {
            Layer layer = getLayer(i);
            if (layer == null)
                break;
            // Each candidate t is scored as |toPixelX(t) - v|, so v is compared against pixel
            // positions while the returned r is a data value.
            double t = layer.getNearestXValue(v);
            if (Chart.NoValue != t) {
                double x = Math.abs(toPixelX(t) - v);
                // Only a strictly smaller distance replaces d, so on a tie the earlier layer's
                // value is kept.
                if ((Chart.NoValue == d) || (d > x)) {
                    r = t;
                    d = x;
                }
            }
        }
        return r;
    }

    @Override
    String buildImageMap(String text, String font, String fontStyle, int fontSize, int fontColor) {
        return plotArea.buildImageMap(text, font, fontStyle, fontSize, fontColor);
    }

    @Override
    void writeTo(XmlWriter gm, String imgCoor) {
        // The base chart is written first, then the plot area, both with the same coordinate
        // string.
        super.writeTo(gm, imgCoor);
        getPlotArea().writeTo(gm, imgCoor);
    }

    @Override
    void updateLegendIcons() {
        plotArea.updateLegendIcons();
    }

    @Override
    void updateLayout() {
        // Layout, like legend icons, is handled entirely by the plot area.
        plotArea.updateLayout();
    }

    @Override
    void drawLayers() {
        // The plot area itself is drawn before any layer, and axes and legends only after both
        // layer passes.
        plotArea.drawPlotArea();
        // The plot area work runs in two passes, each starting with a call to paintLayer and then
        // drawMarks, first with false and then with true. This order has to be kept.
        paintLayer(8191);
        plotArea.drawMarks(false);
        plotArea.drawLayerObjects();
        paintLayer(65534);
        plotArea.drawMarks(true);
        plotArea.drawAxes();
        plotArea.drawLegends();
    }
}
