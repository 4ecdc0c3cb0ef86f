package RalriTia;

//
//A ColorAxis is an axis that presents the color scale used by a chart.
//
public class ColorAxis extends Axis {

    //The default colors to use when there is no user selected color gradient.
    private final static int defaultColors[] = { 0x0000c0, 0x0000ff, 0x0030ff, 0x0060ff,
        0x0090ff, 0x00c0ff, 0x00ffff, 0x30ffc0, 0x60ff90, 0x90ff60, 0xc0ff30, 0xffff00,
        0xffcc00, 0xff8800, 0xff5500, 0xff0000  };

    // The color table mapping values to colors.
    private ColorTable colorScale = null;

    // Stores the user's choice of color gradient
    private int[] colorGradient = null;
    /**
     * -1 means not chosen, and is passed on as is to ColorTable.
     */
    private int gradientStep = -1;
    private int gradientLevel = -1;
    private boolean smooth = false;
    // The width of the colour bar
    private int barWidth;

    /**
     * Creates a color axis.
     * @param c The base chart containing the color axis.
     * @param d The drawing area that is used to render the axis.
     * @param s The axis scale for the axis.
     */
    ColorAxis(BaseChart c, DrawArea d, ValueFormatter s) {
        super(c, d, s);

        // Always on.
        setVisible(true);
        setAutoScale(0, 0, 0);

        // The default width is 15 pixels
        setWidth(15);

        // The labels are drawn with a 3-pixel gap
        setLabelGap(3);

        // The default length is 50 pixels per level
        setLength(levels * 50);

        setRounding(true, true);
    }

    /**
     * Sets the colors used to build the color scale of the color axis.
     * @param smooth if smooth gradient is enabled.
     * @param colorArray the colors, or null for the default colors.
     */
    public void setColorGradient(boolean smooth, int[] colorArray, int level, int step) {
        this.smooth = smooth;
        // This only affects colour tables built afterwards. Call it before setColorScale, which
        // reads colorGradient when it runs.
        colorGradient = MathUtil.copyArray(colorArray);
        gradientStep = step;
        gradientLevel = level;
    }

    public void setColorGradient(boolean smooth, int[] colorArray, int level) {
        setColorGradient(smooth, colorArray, level, -1);
    }

    public void setColorGradient(boolean smooth, int[] colorArray) {
        setColorGradient(smooth, colorArray, -1, -1);
    }

    public void setColorGradient(boolean smooth) {
        setColorGradient(smooth, null, -1, -1);
    }

    public void setColorGradient() {
        setColorGradient(true, null, -1, -1);
    }

    /**
     * Explicitly define the color scale for this color axis.
     * @param values The user defining color scale values
     */
    public void setColorScale(double[] values, int level, int step) {
        // Record user selection
        gradientStep = step;
        // With fewer than 3 values, any earlier scale is dropped, so updateAutoScale builds one
        // from the tick values instead.
        gradientLevel = level;
        // Color scale must have 3 or more values.
        if (MathUtil.arrayLength(values) < 3)
            colorScale = null;
        else
            colorScale = new ColorTable(values, (colorGradient == null) ?
                defaultColors : colorGradient, level, step, isLogScale());
    }

    public void setColorScale(double[] values, int level) {
        setColorScale(values, level, -1);
    }

    public void setColorScale(double[] values) {
        setColorScale(values, -1, -1);
    }

    /**
     * Set the width of the color axis and set relevant parameters as well.
     * @param width the width of the color bar (the axis line keeps its own width)
     */
    @Override
    public void setWidth(int width) {
        // Ticks are set to the full bar width, for both major and minor ticks.
        if (barWidth != width)
            clearCachedBounds();
        barWidth = width;
        setTickLength(width, width);
    }

    /**
     * Set the length of the axis.
     * @param length the length of the axis in pixels.
     */
    @Override
    public void setLength(int length) {
        // Label bounds depend on the length, so they are dropped when it changes.
        if (getAxisLength() != length) {
            clearCachedBounds();
        }
        super.setLength(length);
    }

    // -16777215 means the position has not been set
    private int axisX = -16777215;
    private int axisY = -16777215;
    // Alignment of the bounding box relative to (axisX, axisY).
    private int axisAlignment = 7;

    /**
     * The sentinel means no margin was typed in, so computeMargin derives one from the label box.
     */
    private int marginLeft = -16777215;
    private int marginRight = -16777215;
    private int marginBottom = -16777215;
    private int marginTop = -16777215;
    private int cornerTopLeft = -1;
    private int cornerTopRight = -1;
    private int cornerBottomRight = -1;
    private int cornerBottomLeft = -1;
    private boolean hasCustomBox = false;

    // Appearance
    private int boundingBorderColor = -65535;
    private int boundingBoxFill = Chart.Transparent;
    private int boundingBorderWidth = 0;
    private int axisBorderColor = Chart.Transparent;
    private int axisBorderWidth = 0;

    // Cache label bounds to avoid recalculating it all the time
    private boolean boundsCached = false;
    private AxisBounds labelBounds = null;

    // Number of levels on the color axis. Defaults at 16.
    private int levels = 16;
    private boolean levelsFixed = false;
    private boolean compactAxis = false;

    public void setAxisPos(int x, int y, int alignment) {
        this.axisX = x;
        this.axisY = y;
        this.axisAlignment = alignment;
    }

    private void applyLevels(int levels, boolean levelsFixed) {
        this.levels = levels;
        this.levelsFixed = levelsFixed;
    }

    /**
     * Sets the number of levels on the axis.
     */
    public void setLevels(int numLevels) {
        applyLevels(numLevels, false);
    }

    public void setCompactAxis(boolean flag) {
        compactAxis = flag;
    }

    public void setCompactAxis() {
        setCompactAxis(true);
    }

    public void setAxisBorder(int color, int width) {
        axisBorderColor = color;
        axisBorderWidth = width;
    }

    public void setAxisBorder(int color) {
        setAxisBorder(color, 0);
    }

    public void setBoundingBox(int fillColor, int edgeColor, int width) {
        // Any call enables the custom box
        hasCustomBox = true;
        boundingBoxFill = fillColor;
        boundingBorderColor = edgeColor;
        boundingBorderWidth = width;
    }

    public void setBoundingBox(int fillColor, int edgeColor) {
        setBoundingBox(fillColor, edgeColor, 0);
    }

    public void setBoundingBox(int fillColor) {
        setBoundingBox(fillColor, Chart.Transparent, 0);
    }

    public void setBoxMargin(int margin) {
        setBoxMargin(margin, margin, margin, margin);
    }

    public void setBoxMargin(int left, int right, int bottom, int top) {
        // Any call enables the custom box
        hasCustomBox = true;
        marginLeft = left;
        marginRight = right;
        marginBottom = bottom;
        marginTop = top;
    }

    public void setBoxMargin2(int left, int right, int bottom, int top) {
        setBoxMargin(left, right, bottom, top);
    }

    public void setRoundedCorners(int left, int right, int bottom, int top) {
        // Any call enables the custom box
        hasCustomBox = true;
        // -1 for right, bottom or top copies the left radius.
        if (right == -1)
            right = left;
        if (bottom == -1)
            bottom = left;
        if (top == -1)
            top = left;
        cornerTopLeft = left;
        cornerTopRight = right;
        cornerBottomRight = bottom;
        cornerBottomLeft = top;
    }

    public void setRoundedCorners(int cornerRadius) {
        setRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public void setRoundedCorners() {
        setRoundedCorners(10, 10, 10, 10);
    }

    /**
     * Computes the left margin of the bounding box.
     */
    private int getLeftMargin() {
        return computeMargin(marginLeft, getLabelBox().getMarginX(), 6);
    }

    /**
     * Computes the right margin of the bounding box.
     */
    private int getRightMargin() {
        return computeMargin(marginRight, getLabelBox().getMarginX(), 4);
    }

    /**
     * Computes the bottom margin of the bounding box.
     */
    private int getBottomMargin() {
        return computeMargin(marginBottom, getLabelBox().getMarginY(), 2);
    }

    /**
     * Computes the top margin of the bounding box.
     */
    private int getTopMargin() {
        return computeMargin(marginTop, getLabelBox().getMarginY(), 8);
    }

    /**
     * One computation for the four sides.
     * @param customMargin Margin on this side that they typed in.
     * @param labelBound Default margin for this side.
     * @param pos Axis style for which this side is shortened (2, 4, 6 or 8).
     * @return Margin pixels on this side.
     */
    private int computeMargin(int customMargin, double labelBound, int pos) {
        // Without a custom bounding box there is no margin
        if (!hasCustomBox)
            return 0;
        // If a custom size was given, use it instead
        if (customMargin != -16777215)
            return customMargin;
        // When the style does not match this side, the label margin is used as is, truncated to
        // whole pixels.
        if (getStyle() != pos)
            return (int)labelBound;
        // This side is reduced by the extent of the label bounds
        int dist = 0;
        AxisBounds bounds = getCachedBounds();
        if (bounds != null) {
            switch (pos) {
                // minY and minX lie on the negative side of the origin, so they are negated to
                // give a positive distance.
                case 2:  dist = -bounds.minY; break;
                case 4:  dist = bounds.maxX; break;
                case 6:  dist = -bounds.minX; break;
                case 8:  dist = bounds.maxY; break;
                default: break;
            }
        }
        // The side named by the axis style gets one and a half times its label margin, less how
        // far the labels reach past the origin on that side, but never less than the plain margin.
        // For example, a margin of 4 with labels reaching 3 pixels gives max(4, 6 - 3) = 4, and
        // with no reach it gives 6.
        return (int)Math.max(labelBound, labelBound * 1.5 - Math.max(0, dist));
    }

    private AxisBounds getCachedBounds() {
        // Bounds are only computed once updateAutoScale has set boundsCached. Until then this
        // returns null, and callers count the label extent as 0.
        if (labelBounds == null && boundsCached)
            labelBounds = getBoundingBox();
        return labelBounds;
    }

    private void clearCachedBounds() {
        labelBounds = null;
    }

    /**
     * A horizontal axis without a custom box is exactly as wide as the axis is long.
     */
    public int getBoxWidth() {
        // Without a custom bounding box, the axis length is used
        if (!hasCustomBox && !isVertical())
            return getAxisLength();

        AxisBounds labelBox = getCachedBounds();
        // Width is the two side margins plus the horizontal span of the label bounds.
        return (getLeftMargin() + getRightMargin()
            + ((labelBox != null) ? (labelBox.maxX - labelBox.minX) : 0));
    }

    public int getBoxHeight() {
        // Without a custom bounding box, the axis length is used
        if (!hasCustomBox && isVertical())
            return getAxisLength();

        AxisBounds labelBox = getCachedBounds();
        return (getBottomMargin() + getTopMargin()
            + ((labelBox != null) ? (labelBox.maxY - labelBox.minY) : 0));
    }

    /**
     * Left edge of the bounding box.
     */
    private int getBoxX() {
        return axisX - DrawArea.getAlignOffsetX(getBoxWidth(), axisAlignment);
    }

    /**
     * Vertical position of the bounding box.
     */
    private int getBoxY() {
        return axisY - DrawArea.getAlignOffsetY(getBoxHeight(), axisAlignment);
    }

    /**
     * X position of the axis origin.
     */
    private int getAxisOriginX() {
        if (!hasCustomBox && !isVertical())
            return getBoxX();

        AxisBounds labelBox = getCachedBounds();
        // The origin sits past the left margin, shifted by -minX so that labels reaching left of
        // the origin stay inside the box.
        return getBoxX() + getLeftMargin() - ((labelBox != null) ? labelBox.minX : 0);
    }

    /**
     * Y position of the axis origin.
     */
    private int getAxisOriginY() {
        if (!hasCustomBox && isVertical())
            return getBoxY() + getAxisLength();

        AxisBounds labelBox = getCachedBounds();
        // This is the same as getAxisOriginX, vertically: past the bottom margin and shifted by
        // -minY.
        return getBoxY() + getBottomMargin() - ((labelBox != null) ? labelBox.minY : 0);
    }

    /**
     * Sets up the scale, ticks and color table of the axis.
     */
    @Override
    void updateAutoScale(double autoMinValue, double autoMaxValue) {

        int tickSpace;
        int tickSubSpace;
        int labelSpace;
        int levelLength;
        tickSpace = getTickSpacing();
        tickSubSpace = getTickSubdivision();
        // Levels is 16 by default.
        labelSpace = (levels > 0) ? levels : 16;
        // Divide the length of the axis by number of levels to get right spacing
        levelLength = (getAxisLength() / labelSpace);
        // Make the tick spacing at least the length of one level.
        if (levelLength > tickSpace || (tickSubSpace > 0 && levelLength > tickSubSpace)) {
            // Major and minor spacings are both raised to at least one level's length. For
            // example, a spacing of 30 with 50-pixel levels becomes 50.
            if (tickSubSpace > 0)
                setTickDensity(Math.max(levelLength, tickSpace), Math.max(levelLength, tickSubSpace));
            else
                setTickDensity(Math.max(levelLength, tickSpace));
        }
        // Encourage the ticks to follow the color scale if there is a user defined color scale
        if (colorScale != null && (getScaleType() == 0 || getScaleType() == 1)) {
            // A user-given scale fixes the axis ends to its first and last values and puts a tick
            // at each value. This applies only to scale types 0 and 1.
            double[] tickData = colorScale.getValues();
            if (MathUtil.arrayLength(tickData) >= 1) {
                if (isLogScale())
                    setLogScale2(tickData[0], tickData[tickData.length - 1], null);
                else
                    setLinearScale2(tickData[0], tickData[tickData.length - 1], null);
                setTickValues(tickData, null);
            }
        }
        // Parent does the main work.
        super.updateAutoScale(autoMinValue, autoMaxValue);
        // Tick values are read below, after layout has settled them.
        super.updateLayout();

        // Store the raw ticks
        Object[] rawTicks = getTickValuesAndFlags();
        double[] scaleArray = (double[])rawTicks[0];
        boolean[] flagsArray = (boolean[])rawTicks[1];

        // In compact mode, shrink the axis to fit the ticks
        if (compactAxis) {
            int labelCount = 0;
            for (int i = 0; i < flagsArray.length; i++) {
                // Only ticks whose flag is false are counted. Six of them give a length of 5 *
                // tickSpace. The max keeps the length positive when there are zero or one.
                if (!flagsArray[i])
                    labelCount++;
            }

            // tickSpace was read before setTickDensity may have raised it. setLength also drops
            // the cached label bounds when the length changes.
            setLength(Math.max(1, labelCount - 1) * tickSpace);
        }

        // If colorScale hasn't been initialized, do so now
        if (colorScale == null)
            colorScale = new ColorTable(scaleArray, (colorGradient == null) ? defaultColors : colorGradient,
                                        smooth, gradientLevel, gradientStep, isLogScale());

        // Label bounds can now be computed
        boundsCached = true;
    }

    /**
     * Lays out the scale once updateAutoScale has set it to the data range.
     */
    void buildScale() {
        updateLayout();
    }

    /**
     * Draws the scale (box, colour bar and labels) at the chart's axis step, outside the plot
     * area's clip.
     */
    void applyScale() {
        render();
    }

    /**
     * Fills in the colors for the given data values.
     * @param values The colors to fill in.
     * @param data The data values.
     */
    void mapColors(int[] values, double[] data, int valueStep, boolean shareValues) {
        if (colorScale != null)
            colorScale.mapColors(values, data, valueStep, shareValues);
    }

    /**
     * Gets the color for a value.
     *
     * @param value a data value.
     *
     * @return the color assigned to the value.
     */
    public int getColor(double value) {
        return (colorScale != null)? colorScale.lookup(value) : Chart.Transparent;
    }

    /**
     * Gets the color scale of the color axis.
     *
     * @return the color scale as an array of values and colors.
     */
    public double[] getColorScale() {
        if (colorScale == null)
            return null;

        double[] colorVals = colorScale.getValues();

        // Layout: the first value and the colour just before it, then a value/colour pair per
        // value, then two tail slots. One extra slot is added when not expanded. For example, 3
        // values give 10 slots expanded and 11 otherwise.
        double[] colorValueScale = new double[colorVals.length * 2 + (colorScale.isExpanded() ? 0 : 1) + 4];
        // negativeSpace is +1 when pixels grow with value and -1 otherwise. It points "one pixel
        // off" outward at each end.
        double firstTCPt = getPixel(colorVals[0]);
        double lastTCpt = getPixel(colorVals[colorVals.length - 1]);
        // Direction of increasing values in pixels
        int negativeSpace = (firstTCPt <= lastTCpt) ? 1 : -1;

        // Map out the color scale, using getValueAtPixel
        colorValueScale[0] = colorVals[0];
        // Initial color is just one pixel off the first end
        colorValueScale[1] = getColor(getValueAtPixel(firstTCPt - negativeSpace));

        for (int i = 0; i < colorVals.length; ++i) {
            colorValueScale[2 + i * 2] = colorVals[i];
            colorValueScale[2 + i * 2 + 1] = getColor(colorVals[i]);
        }

        // Last color is just one pixel off the last end
        if (colorScale.isExpanded()) {
            // Expanded tables end with value then colour; otherwise the tail is colour then value.
            colorValueScale[colorValueScale.length - 2] = colorVals[colorVals.length - 1];
            colorValueScale[colorValueScale.length - 1] = getColor(getValueAtPixel(lastTCpt + negativeSpace));
        }
        else {
            colorValueScale[colorValueScale.length - 2] = getColor(getValueAtPixel(lastTCpt + negativeSpace));
            colorValueScale[colorValueScale.length - 1] = colorVals[colorVals.length - 1];
        }

        return colorValueScale;
    }

    private int buildGradientImage() {
        // Gradient positions run from 0 to 1,000,000. Value stops are shifted by 2 so they stay
        // clear of the end stops at 0 and 1,000,000.
        int intSteps = 1000000;
        if (colorScale == null)
            return Chart.Transparent;
        double[] colorVals = colorScale.getValues();

        double firstTCPt = getPixelInt(colorVals[0]);
        double lastTCpt = getPixelInt(colorVals[colorVals.length - 1]);
        // If there's no range, add a dot width to range
        if (firstTCPt == lastTCpt) {
            // Equal end pixels are spread one pixel apart on each side, so the scale below divides
            // by 2 rather than 0.
            firstTCPt -= 1;
            lastTCpt += 1;
        }
        // Scale from pixels to gradient positions
        double highPrecisionScale = (intSteps - 4) / (lastTCpt - firstTCPt);
        // The stop list has an off-end stop at each end. Between them, each value gets one stop
        // when expanded, or two when not. Expanded, the length is 2n + 4; otherwise it is 4n + 4.
        int[] colorValueScale = new int[colorVals.length * (colorScale.isExpanded() ? 2 : 4) + 4];

        // Map out the color scale, using getValueAtPixel
        colorValueScale[0] = 0;
        // First slice of the range is just off the first end
        colorValueScale[1] = getColor(getValueAtPixel(firstTCPt - MathUtil.round(highPrecisionScale)));
        // Last slice of the range is just off the last end
        colorValueScale[colorValueScale.length - 2] = intSteps;
        colorValueScale[colorValueScale.length - 1] = getColor(getValueAtPixel(lastTCpt + MathUtil.round(highPrecisionScale)));

        // Not expanded: each value starts a sharp color step
        if (!colorScale.isExpanded()) {
            for (int i = 0; i < colorVals.length; ++i) {
                double startPt = getPixelInt(colorVals[i]);
                // Not expanded, each value becomes two adjacent stops, so the colour changes
                // sharply. The first stop keeps the colour before it, the second takes the value's
                // colour. Every value except the last is moved back one position. For two values,
                // pos is 2 and 6, filling slots 2 to 9, with the tail in slots 10 and 11.
                int startPix = 2 + (int)MathUtil.round((startPt - firstTCPt) * highPrecisionScale) + ((i == colorVals.length - 1) ? 0 : -1);
                int pos = (i * 2 + 1) * 2;
                colorValueScale[pos] = startPix;
                colorValueScale[pos + 1] = colorValueScale[pos - 1];
                colorValueScale[pos + 2] = startPix + 1;
                colorValueScale[pos + 3] = getColor(colorVals[i]);
            }
        }
        // Expanded: colors blend between the values
        else {
            for (int i = 0; i < colorVals.length; ++i) {
                double startPt = getPixelInt(colorVals[i]);
                colorValueScale[2 + i * 2] = 2 + (int)MathUtil.round((startPt - firstTCPt) * highPrecisionScale);
                colorValueScale[2 + i * 2 + 1] = getColor(colorVals[i]);
            }
        }

        boolean horizontal = !isVertical();
        int xOrigin = horizontal ? getOriginX() : 0;
        int yOrigin = horizontal ? 0 : getOriginY();
        // Use some extra pixels to make sure we cover all the drawing area
        double extra = 2 / highPrecisionScale;

        // Two gradient positions equal 2 / highPrecisionScale pixels, so the gradient line is
        // stretched by that much at both ends. A vertical bar runs along y, with pixels
        // subtracted from the origin because values grow upward.
        return horizontal
            ? drawArea.linearGradientColor(xOrigin + firstTCPt - extra, 0, xOrigin + lastTCpt + extra, 0, colorValueScale, false)
            : drawArea.linearGradientColor(0, yOrigin - firstTCPt + extra, 0, yOrigin - lastTCpt - extra, colorValueScale, false);
    }

    double[] getVisibleLabels() {
        if (colorScale == null)
            return new double[] {1e-300}; // default value
        return colorScale.getValues();
    }

    boolean clearLabels() {
        return (colorScale != null) ? colorScale.isExpanded() : false;
    }

    /**
     * Render box and then all other elements on top of that
     */
    @Override
    void render() {

        if ((axisX == -16777215) || (axisY == -16777215))
            return; // Position not set

        if (hasCustomBox) {
            int boxX = getBoxX();
            int boxY = getBoxY();
            // Box corners are inclusive, hence the -1 on the far edges.
            Box.drawBoxWithCorners(drawArea, chart, boxX, boxY,
                boxX + getBoxWidth() - 1, boxY + getBoxHeight() - 1, cornerTopLeft, cornerTopRight,
                cornerBottomRight, cornerBottomLeft, boundingBorderColor,
                boundingBoxFill, boundingBorderWidth);
        }

        // The origin is derived from the box position, so it is set after the box is drawn and
        // before the bar and labels.
        setPosition(getAxisOriginX(), getAxisOriginY());

        // Render the color axis image.
        int imageHandle = buildGradientImage();
        int originX = getOriginX();
        int originY = getOriginY();
        int markerStyle = getStyle();
        int boxGap = barWidth;

        // Styles 2 and 6 extend the bar in the positive direction from the origin; other styles
        // extend it the negative way. It starts one pixel behind the origin.
        int multiplier = ((markerStyle == 6) || (markerStyle == 2)) ? 1
            : -1;
        // Draw the gradient bar
        if (isVertical())
            drawArea.rect(originX - multiplier, originY, originX + boxGap * multiplier, originY
                - getAxisLength(), axisBorderColor, imageHandle, axisBorderWidth);
        else
            drawArea.rect(originX, originY - multiplier, originX + getAxisLength(), originY
                + boxGap * multiplier, axisBorderColor, imageHandle, axisBorderWidth);
        // Now display labels
        super.render();
    }
}
