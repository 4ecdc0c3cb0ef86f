/*
 * Holds one dataset of a 3D scatter chart: cloned x, y and z arrays, a symbol shape with its
 * colors and pixel offset, drop line settings and legend icon settings. ThreeDScatterChart reads
 * the data arrays directly for axis scaling and point placement, calls drawSymbols from
 * updateLayout to prepare the symbol, and then calls drawDropLine and drawSymbol once per point
 * while drawing. Every per-point draw first writes that point's color into the shared
 * Chart.SameAsMainColor palette slot through setSymbolColor, so the color is set just before each
 * symbol or line is drawn. Legend keys call back into the chart through LegendTextFormatter and
 * into this group through LegendSymbolIcon.
 */
package RalriTia;

//
// A dataset in a scatter chart
//
public class ThreeDScatterGroup {
    /**
     * Position of this group in the chart's group list; it picks the default fill color, the
     * legend key seed and the group whose name formatGroupLabel uses.
     */
    private int index = 0;
    /**
     * Package-visible so the chart can read them directly; a null array means that coordinate was
     * not given, and the chart then derives it from the array lengths.
     */
    String name = null;
    double[] xData = null;
    double[] yData = null;
    double[] zData = null;

    private ShapeMark symbol = new ShapeMark();
    private ThreeDScatterChart chart = null;

    /**
     * Pixel shift added to symbol positions, drop line ends and image map bounds alike, so hot
     * spots stay over the drawn symbols.
     */
    private int offsetX;
    private int offsetY;
    private int symbolColor = Chart.Transparent;
    private int symbolEdgeColor = -65535;

    private int dropLineColor = Chart.Transparent;
    private int dropLineWidth = 0;

    /**
     * A value of -1 means automatic, and a width or height of 0 disables this group's legend key;
     * legendIconStyle, when not -1, is the color put into the palette slot for the legend icon.
     */
    private int legendIconWidth = -1;
    private int legendIconHeight = -1;
    private int legendIconStyle = -1;

    /**
     * The index must equal the group's position in the chart's list, because the chart looks
     * groups up by it; addScatterGroup passes groups.size() before adding.
     */
    ThreeDScatterGroup(ThreeDScatterChart chart, int index, String name)
    {
        this.chart = chart;
        this.index = index;
        this.name = name;
        offsetX = 0;
        offsetY = 0;
    }

    void setData(double[] xData, double[] yData, double[] zData)
    {
        // Each array is cloned, so later changes to the caller's array do not affect the chart.
        // Invalid entries become Chart.NoValue, the missing-value marker that the chart skips.
        this.xData = (null != xData) ? MathUtil.fixNoValues((double[])xData.clone(),
            Chart.NoValue) : null;
        this.yData = (null != yData) ? MathUtil.fixNoValues((double[])yData.clone(),
            Chart.NoValue) : null;
        this.zData = (null != zData) ? MathUtil.fixNoValues((double[])zData.clone(),
            Chart.NoValue) : null;
    }

    //
    // Update the legend icon
    //
    void updateLegend()
    {
        symbol.createBuffer(chart.drawArea);

        // Only named groups get a legend key when a legend exists; the symbol buffer is created
        // either way.
        if ((null != chart.getLegend()) && (!MathUtil.isNullOrEmpty(name)))
        {
            int iconWidth = legendIconWidth;
            int iconHeight = legendIconHeight;

            if ((0 == iconHeight) || (0 == iconWidth))
                return; //disabled

            // A negative width uses the symbol's own area as the icon; otherwise a missing height
            // defaults to the width, so setLegendIcon(12) gives a 12 by 12 icon.
            if (iconWidth < 0)
            {
                //
                // Autogen
                //
                chart.getLegend().addLayerKey(getSymbolSeed(), new LegendTextFormatter(this), Chart.Transparent, 0, symbol.getActiveArea());
            }
            else
            {
                //
                // Use user specified icon size
                //
                chart.getLegend().addLayerKey(getSymbolSeed(), new LegendTextFormatter(this), Chart.Transparent, 0, new LegendSymbolIcon(this, iconWidth, (iconHeight < 0) ? iconWidth : iconHeight));
            }

        }
    }

    //
    // Use the legend icon color, or the color axis color at the middle of its range, as the
    // symbol color
    //
    private void applyColorAxisColor()
    {
        if (legendIconStyle == -1)
        {
            ColorAxis colorAxis = chart.colorAxis();

            double colorValue = 0;
            // Takes the middle of the color axis. On a log scale this is the geometric mean with
            // the sign of the minimum, for example min 1 and max 100 gives 10; limits of opposite
            // sign give 1. On a linear scale min 0 and max 50 gives 25.
            if (colorAxis.isLogScale())
            {
                double productOfLimits = colorAxis.getMaxValue() * colorAxis.getMinValue();
                colorValue = (productOfLimits < 0) ? 1 : (Math.sqrt(productOfLimits) * MathUtil.sign(colorAxis.getMinValue()));
            }
            else
            {
                colorValue = (colorAxis.getMaxValue() + colorAxis.getMinValue()) / 2;
            }
            setSymbolColor(colorValue);
        }
        else
        {
            chart.drawArea.setPaletteColor(legendIconStyle, Chart.SameAsMainColor);
        }
    }

    //
    // Prepare the data symbol with the group colors
    //
    void drawSymbols()
    {
        applyColorAxisColor();
        // An edge color of -1 is replaced with -65535 before the symbol is prepared.
        symbol.prepare(chart.drawArea, symbolColor, (symbolEdgeColor == -1) ? -65535 : symbolEdgeColor);
    }

    // Draws the legend icon
    void drawLegendIcon(DrawArea d, int x, int y, int w, int h)
    {
        applyColorAxisColor();
        // The symbol is centered in the icon box and scaled to its full width and height.
        symbol.draw(d, x + w / 2, y + h / 2, w, h);
    }

    //
    // Obtain the image map area for the data symbol
    //
    int[] getBounds(double deviceX, double deviceY)
    {
        // Rounds to whole pixels before adding the offset, the same way drawSymbol places the
        // symbol.
        int centerX = (int)Math.round(deviceX) + offsetX;
        int centerY = (int)Math.round(deviceY) + offsetY;
        DrawArea a = symbol.getActiveArea();
        int width = a.getWidth();
        int height = a.getHeight();

        // Returns left, top, right, bottom; the odd pixel goes to the right and bottom, so width 5
        // at center 11 spans 9 to 14.
        return new int[]{centerX - width / 2, centerY - height / 2, centerX + (width + 1) / 2,
            centerY + (height + 1) / 2};
    }

    private void setSymbolColor(double zValue)
    {
        //
        // Set the symbol color using the zValue. If auto-coloring is enabled, the symbol color
        // is based on the zValue. Otherwise, it is just a fixed color.
        //
        final int AUTO_SYMBOL_COLOR = Chart.SameAsMainColor;
        // Chart.SameAsMainColor is the palette slot that symbols are prepared with. In auto mode it is refilled
        // per point from the color axis, and otherwise it takes the fixed symbol color.
        chart.drawArea.setPaletteColor((symbolColor == AUTO_SYMBOL_COLOR) ? chart.colorAxis().getColor(zValue)
            : symbolColor, AUTO_SYMBOL_COLOR);
    }

    void drawSymbol(double x, double y, double zValue)
    {
        // The palette slot is shared by every point and group, so it must be refilled right before
        // each symbol is drawn.
        setSymbolColor(zValue);

        //
        // draw symbol
        //
        DrawArea a = symbol.getActiveArea();
        symbol.draw(chart.drawArea, (int)MathUtil.round(x) + offsetX, (int)MathUtil.round(y) + offsetY, a.getWidth(),
            a.getHeight());
    }

    boolean hasDropLine()
    {
        return (dropLineColor != Chart.Transparent) && (dropLineWidth > 0);
    }

    void drawDropLine(double x1, double y1, double x2, double y2, double zValue)
    {
        // Puts this point's color in the palette slot before the line is drawn with the drop line
        // color and width.
        setSymbolColor(zValue);
        chart.drawArea.line(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY, dropLineColor,
            dropLineWidth);
    }

    /**
     * Expands legend text through the chart with only the group index, so data-value tokens see
     * zeros and the name tokens give this group's name.
     */
    private class LegendTextFormatter extends LabelProvider {
        private ThreeDScatterGroup owner;

        LegendTextFormatter(ThreeDScatterGroup owner) {
            this.owner = owner;
        }

        @Override
        String formatText(String textTemplate, int outputType) {
            return owner.chart.formatGroupLabel(new DrawContext(textTemplate, outputType), owner.index);
        }
    }

    /**
     * The icon width is kept in iconIndex and the height in iconSize.
     */
    private class LegendSymbolIcon extends Drawable {
        private ThreeDScatterGroup owner;
        private int iconIndex;
        private int iconSize;

        LegendSymbolIcon(ThreeDScatterGroup owner, int iconIndex, int iconSize) {
            this.owner = owner;
            this.iconIndex = iconIndex;
            this.iconSize = iconSize;
        }

        @Override
        int getWidth() {
            return iconIndex;
        }

        @Override
        int getHeight() {
            return iconSize;
        }

        @Override
        void draw(DrawArea d, int x, int y) {
            owner.drawLegendIcon(d, x, y, iconIndex, iconSize);
        }
    }

    //
    // Obtains a seed for key generation
    //
    private int getSymbolSeed()
    {
        // Spaces the seeds of the groups apart: index 0 gives 10000, index 2 gives 30000.
        return (1 + index) * 10000;
    }

    private int colorOrNone(int color) {
        // Only the Chart.SameAsMainColor palette reference is passed to the symbol. Any other color becomes -1,
        // and the group colors are applied through the palette later.
        return (color == Chart.SameAsMainColor) ? color : -1;
    }

    //
    //Sets the data symbol for the representing the data points in the layer
    //
    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor, int lineWidth)
    {
        // A fill color of -1 becomes a per-group palette color offset by the index, so group 2
        // gets -65526; any other value is kept as given.
        this.symbolColor = (fillColor == -1) ? (-65528 + index) :
            fillColor;
        this.symbolEdgeColor = edgeColor;
        this.symbol.configureByIndex(symbol, size, colorOrNone(fillColor), colorOrNone(edgeColor), lineWidth);
    }

    public void setDataSymbol(int symbol, int size, int fillColor, int edgeColor)
    {
        setDataSymbol(symbol, size, fillColor, edgeColor, 1);
    }

    public void setDataSymbol(int symbol, int size, int fillColor)
    {
        setDataSymbol(symbol, size, fillColor, -1, 1);
    }

    public void setDataSymbol(int symbol, int size)
    {
        setDataSymbol(symbol, size, -1, -1, 1);
    }

    public void setDataSymbol(int symbol)
    {
        setDataSymbol(symbol, 5, -1, -1, 1);
    }

    /**
     * Image symbols reset the fill to Chart.Transparent and the edge to -65535, so setSymbolColor
     * then writes Chart.Transparent into the slot rather than a color-axis color.
     */
    public void setDataSymbol(String symbolNameOrPointers)
    {
        symbolColor = Chart.Transparent;
        symbolEdgeColor = -65535;
        symbol.setImageName(symbolNameOrPointers);
    }

    public void setDataSymbol2(String symbolNameOrPointers)
    {
        setDataSymbol(symbolNameOrPointers);
    }

    public void setDataSymbol(DrawArea symbol)
    {
        symbolColor = Chart.Transparent;
        symbolEdgeColor = -65535;
        this.symbol.setPrimaryArea(symbol);
    }

    public void setDataSymbol3(DrawArea symbol)
    {
        setDataSymbol(symbol);
    }

    public void setDataSymbol(int[] symbolPath, int mode, int fillColor, int edgeColor)
    {
        // Unlike the shape overload, a fill color of -1 is stored unchanged here.
        this.symbolColor = fillColor;
        this.symbolEdgeColor = edgeColor;
        symbol.configureCustomPathByIndex(symbolPath, mode, colorOrNone(fillColor), colorOrNone(edgeColor));
    }

    public void setDataSymbol(int[] symbolPath, int mode, int fillColor)
    {
        setDataSymbol(symbolPath, mode, fillColor, -1);
    }

    public void setDataSymbol(int[] symbolPath, int mode)
    {
        setDataSymbol(symbolPath, mode, -1, -1);
    }

    public void setDataSymbol(int[] symbolPath)
    {
        // Mode 11 is the default used when none is given.
        setDataSymbol(symbolPath, 11, -1, -1);
    }

    public void setDataSymbol4(int[] symbolPath, int mode, int fillColor, int edgeColor)
    {
        setDataSymbol(symbolPath, mode, fillColor, edgeColor);
    }

    public void setDataSymbol4(int[] symbolPath, int mode, int fillColor)
    {
        setDataSymbol(symbolPath, mode, fillColor, -1);
    }

    public void setDataSymbol4(int[] symbolPath, int mode)
    {
        setDataSymbol(symbolPath, mode, -1, -1);
    }

    public void setDataSymbol4(int[] symbolPath)
    {
        setDataSymbol(symbolPath, 11, -1, -1);
    }

    public void setSymbolOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Drop lines are drawn only if the color is not Chart.Transparent and the width is above 0;
     * any group having them makes the chart sort points by drop line base depth.
     */
    public void setDropLine(int color, int width)
    {
        dropLineColor = color;
        dropLineWidth = width;
    }

    public void setDropLine(int color)
    {
        setDropLine(color, 1);
    }

    /**
     * Defaults to color -65535 with width 1.
     */
    public void setDropLine()
    {
        setDropLine(-65535, 1);
    }

    /**
     * The fillColor is stored as legendIconStyle, which replaces the color-axis midpoint color
     * when the legend icon is drawn.
     */
    public void setLegendIcon(int width, int height, int fillColor)
    {
        legendIconWidth = width;
        legendIconHeight = height;
        legendIconStyle = fillColor;
    }

    public void setLegendIcon(int width, int height)
    {
        setLegendIcon(width, height, -1);
    }

    public void setLegendIcon(int iconSize)
    {
        // A height of -1 makes the icon square when it is created.
        setLegendIcon(iconSize, -1, -1);
    }
}
