package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents an axis on a chart.
 */
public class Axis {
    //
    // The underlying DrawArea.
    //
    DrawArea drawArea;

    //
    // Label formatters
    //
    BaseChart chart;
    ValueFormatter valueFormatter;
    private DrawContext templateParser;

    //
    // Axis scale.
    //
    private int scaleType; // The type of axis scaling.
    /**
     * Holds the resolved range used for value-to-pixel mapping; scaleType records how it was
     * produced (0 unknown, 1 auto, 2 fixed, 3 linear, 4 log, 5 date/time, 6 synced, 7 copied), as
     * assigned throughout this class.
     */
    private AxisScale3 axisScale = new AxisScale3(); // The AxisScale3 object.

    //
    // These are the major data members for automatic axis scaling.
    //
    private AxisScale autoScale = new AxisScale(); // The AxisScale object.
    /**
     * Chart.NoValue in upperLimit or lowerLimit means "not set, let auto-scaling choose". Every limit
     * check in this class compares against that exact value.
     */
    private double upperLimit; // Upper axis limit.
    private double lowerLimit; // Lower axis limit.
    private boolean reversed; // The axis scaling is reversed.
    private int tickSpacing; // The desired tick spacing.
    private int tickSubdivision; // The desired minor tick spacing as ticking
                                 // spacing divided by subdivision.
    private double unitSpan; // The value difference between two major ticks.
    /**
     * When non-null, getMinValue, getMaxValue, the normalized mapping and the offsets are all
     * taken from this axis, transformed as value * syncRatio + syncOffset.
     */
    private Axis syncedAxis; // A sync source axis.
    private double syncRatio; // The ratio for synchronization.
    private double syncOffset; // The offset for synchronization.
    /**
     * When true, the scale follows syncedAxis but ticks are computed locally (computeAutoTicks),
     * and getPixel uses its own mapping even when the axis is hidden.
     */
    private boolean scaleLocked; // true if only the scale is synchronized.
    /**
     * Set around every call into syncedAxis. A cycle of synced axes therefore ends with a neutral
     * result (0, or 3 for the scale type) instead of unbounded recursion.
     */
    private boolean inRecursion; // Protects against recursion through synced axes.

    //
    // A map from coordinates to labels.
    //
    private TreeMap labelMap = new TreeMap(); // TreeMap<double,Label>
    /**
     * Values whose magnitude lies between 1E194 and 1E206 are read as multiples of unitSpan,
     * scaled by 1E200 (see getTickOffsetPixels). Other values are used as they stand.
     */
    private double tickOffset = 0; // Used to offset the ticks and axis.
    private double labelOffset = 0; // Used to offset the labels drawn with a tick.

    //
    // Label Format
    //
    private static class LabelFormat {
        String text; // The label format.
        int index; // Which data to check.
        int span; // Alignment span.
        /**
         * In matchFormats, a final format committed to the first tick is swapped for the nearest
         * earlier applicable non-final format.
         */
        boolean isFinal; // How to resolve ambiguous label.
        double threshold; // threshold of a condition label

        // A normal label format.
        LabelFormat(String text, int index, int span, boolean isFinal) {
            this.text = text;
            this.index = index;
            this.span = span;
            this.isFinal = isFinal;
            threshold = Chart.NoValue;
        }

        // A condition label format.
        LabelFormat(String text, double threshold) {
            this.text = text;
            this.index = 0;
            this.span = 1;
            this.isFinal = true;
            this.threshold = threshold;
        }
    }

    private ArrayList labelFormats = new ArrayList(); // The label formats. ArrayList<LabelFormat>
    /**
     * While false, setLabelFormat replaces the whole list. Once any multi or condition format has
     * been added, later formats are appended instead.
     */
    private boolean hasMultiFormat = false; // true if setMultiFormat has been called.

    //
    // These determine the major properties of an axis, such as its length and
    // margins.
    //
    private int axisLength; // The axis length.
    private int marginStart; // The start margin of the axis.
    private int marginEnd; // The end margin of the axis.
    /**
     * -1 means undecided, and both getPixel and isInRange treat -1 the same as 0. Only 1 reserves
     * half a unit at each end.
     */
    private int indentMode; // 0 for non-indented, 1 for indented

    //
    // The AxisRenderer handles the actual layout and drawing of the axis.
    //
    private AxisRenderer axisRenderer; // The renderer object.

    //
    // Misc
    //
    private boolean layoutDone; // Indicates if the layout has been updated

    //
    // Internal use only. Set the min and max values of the axis.
    //
    private void setRange(double lowerLimit, double upperLimit) {
        // No swap happens if either limit is unset, because an unset limit is not a real bound to
        // compare.
        if ((lowerLimit != Chart.NoValue) && (upperLimit != Chart.NoValue) && (lowerLimit > upperLimit)) {
            double tmp = lowerLimit;
            lowerLimit = upperLimit;
            upperLimit = tmp;
            reversed = !reversed;
        }
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        autoScale.setMargins((upperLimit == Chart.NoValue) ? Chart.NoValue : 0, (lowerLimit == Chart.NoValue) ? Chart.NoValue : 0, Chart.NoValue);
    }

    //
    // Compute ticks for linear, log, date/time axis.
    //
    private void autoScaleTicks(double minValue, double maxValue) {
        //
        // Use user specified limits.
        //
        if (upperLimit != Chart.NoValue)
            maxValue = upperLimit;
        if (lowerLimit != Chart.NoValue)
            minValue = lowerLimit;

        //
        // Make sure the range is valid
        //
        if ((minValue > maxValue) || (minValue == Chart.NoValue) || (maxValue == Chart.NoValue))
            return;

        //
        // Determine what scale to use for the axis
        //
        if (autoScale.getScaleType() == 0) {
            if (BarShapeUtil.isWithinRange(minValue) && BarShapeUtil.isWithinRange(maxValue))
                autoScale.setScaleType(2);
            else
                autoScale.setScaleType(1);
        }

        //
        // Obtain the total number of slots for ticks.
        //
        int majorTickCountL = Math.max(1, (axisLength - marginStart - marginEnd) / getTickSpacing());

        //
        // Compute the number of minor ticks per major tick.
        //
        int minorTickCountL = (tickSubdivision <= 0) ? 1 : Math.max(1, (axisLength - marginStart - marginEnd) /
                majorTickCountL / tickSubdivision);

        //
        // Compute the actual max, min, and best ticks.
        //
        AxisScale.Range r = autoScale.computeRange(minValue, maxValue, majorTickCountL, minorTickCountL);

        double minV = r.min;
        double maxV = r.max;

        //
        // Set the axis to the new scale
        //
        switch (autoScale.getScaleType()) {
        case 1: // Linear scale
            axisScale.setLinearRange(minV, maxV);
            scaleType = 3;
            break;

        case 2: // Date/time scale
            axisScale.setLinearRange(minV, maxV);
            scaleType = 5;
            break;

        case 3: // Log scale
            axisScale.setLogRange(minV, maxV);
            scaleType = 4;
            break;
        }

        //
        // Actually set the major and minor tick values
        //
        applyAutoScale(autoScale);
    }

    //
    // Update the auto-scale ticks for the axis by synchronizing with another
    // axis.
    //
    private void computeAutoTicks() {
        // Obtain the total number of slots for ticks.
        int majorTickCountL = Math.max(1, (axisLength - marginStart - marginEnd) / getTickSpacing());

        //
        // Compute the number of minor ticks per major tick.
        //
        int minorTickCountL = (tickSubdivision <= 0) ? 1 : Math.max(1, (axisLength - marginStart - marginEnd) /
                majorTickCountL / tickSubdivision);

        //
        // Create a temporary AxisScale object to compute the ticks
        //
        AxisScale scale = new AxisScale();
        scale.setMargins(0, 0, 0);
        scale.setAutoFlags(false, false);

        //
        // Determine what scale to use for setting the ticks
        //
        if (syncedAxis.isLogScale())
            scale.setScaleType(3); // Use a log scale
        else {
            if (BarShapeUtil.isWithinRange(getMinValue()) && BarShapeUtil.isWithinRange(getMaxValue()))
                scale.setScaleType(2); // The data range looks like a
                                       // date/time range
            else
                scale.setScaleType(1); // Use a linear scale
        }

        //
        // Create the scale
        //
        scale.computeRange(getMinValue(), getMaxValue(), majorTickCountL, minorTickCountL);

        //
        // Set up the ticks
        //
        applyAutoScale(scale);
    }

    //
    // Set the auto-scale ticks onto the axis.
    //
    private void applyAutoScale(AxisScale scale) {
        double[] majorTickLL = scale.getMajorTicks();
        double[] minorTickLL = scale.getMinorTicks();

        //
        // Special case for 2 major ticks straddling zero. If zero is not close
        // to either axis end, add a tick at zero.
        //
        if ((MathUtil.arrayLength(majorTickLL) == 2) && (majorTickLL[0] * majorTickLL[1] < 0) &&
                (MathUtil.arrayLength(minorTickLL) == 0) && (scale.getScaleType() == 1)) {
            double range = majorTickLL[1] - majorTickLL[0];
            int length = axisLength - marginStart - marginEnd;
            if (Math.min(-majorTickLL[0] / range, majorTickLL[1] / range) * length >= getTickSpacing())
                majorTickLL = new double[] { majorTickLL[0], 0, majorTickLL[1] };
        }

        setTickValues(majorTickLL, minorTickLL);
    }

    //
    // Set the major and minor tick values of the axis.
    //
    void setTickValues(double[] majorTickLL, double[] minorTickLL) {
        //
        // Determine the unit span (value difference between the first two major
        // ticks). This is used in the tickOffset and labelOffset.
        //
        unitSpan = (majorTickLL.length > 1) ? Math.abs(majorTickLL[1] - majorTickLL[0]) : 0;

        //
        // Use dummy labels for placing the major ticks.
        //
        for (int i = 0; i < majorTickLL.length; ++i) {
            //
            // Place a dummy label at the tick.
            //
            putValueLabel(majorTickLL[i], majorTickLL[i], 8);
        }

        //
        // Use dummy labels for placing the minor ticks.
        //
        if (null == minorTickLL)
            return;
        // A null minor array is allowed and adds no minor ticks. The major array must not be null.
        for (int i = 0; i < minorTickLL.length; ++i) {
            //
            // Place a dummy label at the tick.
            //
            putValueLabel(minorTickLL[i], minorTickLL[i], 13);
        }
    }

    //
    // The constructor for the Axis object.
    //
    Axis(BaseChart c, DrawArea d, ValueFormatter f) {
        //
        // Initialize all data members
        //
        chart = c;
        drawArea = d;
        valueFormatter = f;

        //
        // Create and initialize the axis renderer.
        //
        axisRenderer = new AxisRenderer(d);

        //
        // Label formatter
        //
        templateParser = new DrawContext(null, 0);

        //
        // Axis scales
        //
        scaleType = 0; // Initially unknown
        layoutDone = false;

        //
        // Axis sync
        //
        syncedAxis = null;
        syncRatio = 0;
        syncOffset = 0;
        inRecursion = false;

        //
        // For automatic axis scaling.
        //
        upperLimit = Chart.NoValue; // The upper axis limit.
        lowerLimit = Chart.NoValue; // The lower axis limit.
        reversed = false; // Scaling is not reversed.
        // -1 means "use the renderer's default spacing"; see getTickSpacing.
        tickSpacing = -1; // Desired ticking spacing is undefined.
        tickSubdivision = -1; // Desired minor ticking spacing undefined.
        unitSpan = 0; // The tick unit span.

        //
        // The major attributes are set to default values. They can also be
        // altered by the user, such as the axisLength and the margins.
        //
        axisLength = 100; // Default is 100 pixels.
        marginStart = 0; // Default is no margin.
        marginEnd = 0; // Default is no margin.
        indentMode = -1; // Indentation not yet decided.
        // labelTable stays null until makeLabelTable is called.
        labelTable = null;
    }

    //
    // Set the axis to be visible or hidden.
    //
    void setVisible(boolean b) {
        axisRenderer.setVisible(b);
    }

    //
    // Query if the axis is visible or hidden.
    //
    private boolean isVisible() {
        return axisRenderer.isVisible();
    }

    //
    // Set the axis labels.
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor, double orientation) {
        return axisRenderer.setLabelStyle(font, fontSize, fontColor, orientation);
    }

    //
    // Set the axis labels.
    //
    public TextBox setLabelStyle(String font, double fontSize, int fontColor) {
        return setLabelStyle(font, fontSize, fontColor, 0);
    }

    //
    // Set the axis labels.
    //
    public TextBox setLabelStyle(String font, double fontSize) {
        // Chart.TextColor is passed as the font colour whenever the caller gives none.
        return setLabelStyle(font, fontSize, Chart.TextColor, 0);
    }

    public TextBox setLabelStyle(String font) {
        return setLabelStyle(font, 8, Chart.TextColor, 0);
    }

    public TextBox setLabelStyle() {
        return setLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // Get the axis labels.
    //
    TextBox getLabelBox() {
        return axisRenderer.getLabelBox();
    }

    //
    // Set the format of the axis labels.
    //
    public void setLabelFormat(String format) {
        //
        // Set the multi-labels format.
        //
        if (!hasMultiFormat)
            labelFormats.clear();

        labelFormats.add(new LabelFormat(format, 0, 1, false));
    }

    //
    // Format the tick label according to the label format
    //
    public String getFormattedLabel(double value, String format) {
        //
        // Is this a dummy label?
        //
        Label labelLL = getTickLabel(value);
        if (labelLL != null) {
            value = labelLL.getValue();
            if (value == Chart.NoValue)
                return labelLL.getText(); // Return the text part.
        }

        //
        // For label format for date/time axis
        //
        if (MathUtil.isNullOrEmpty(format) && (value != Chart.NoValue) &&
                ((value >= 5.67709344E10) && (value <= 6.93937152E10))) {
            format = (value % 86400 == 0) ? "mmm dd, yyyy" : "mmm dd, yyyy hh:nn:ss";
        }

        //
        // Format the label using the label format specifier
        //
        return valueFormatter.format(format, value);
    }

    //
    // Format the tick label according to the label format of the axis.
    //
    public String getFormattedLabel(double value) {
        return getFormattedLabel(value, null);
    }

    //
    // Get the format of the label marks
    //
    String getLabelFormat() {
        if (labelFormats.size() > 0)
            return ((LabelFormat) labelFormats.get(0)).text;
        else
            return null;
    }

    //
    // Set multi-format.
    //
    public void setMultiFormat(int index1, String format1, int index2, String format2, int agg2, boolean match2) {
        // Both formats are registered with the same span and finality (agg2, match2). index1's own
        // aggregation is not separate.
        setMultiFormat(index1, format1, agg2, match2);
        setMultiFormat(index2, format2, agg2, match2);
    }

    public void setMultiFormat(int index1, String format1, int index2, String format2, int agg2) {
        setMultiFormat(index1, format1, index2, format2, agg2, true);
    }

    public void setMultiFormat(int index1, String format1, int index2, String format2) {
        setMultiFormat(index1, format1, index2, format2, 1, true);
    }

    //
    // Set multi-format.
    //
    public void setMultiFormat(int index, String format, int agg, boolean match) {
        hasMultiFormat = true;
        // A span below 1 is raised to 1, because matchFormats uses it as a window width.
        labelFormats.add(new LabelFormat(format, index, Math.max(1, agg), match));
    }

    public void setMultiFormat(int index, String format, int agg) {
        setMultiFormat(index, format, agg, true);
    }

    public void setMultiFormat(int index, String format) {
        setMultiFormat(index, format, 1, true);
    }

    //
    // Set multi-format.
    //
    public void setMultiFormat2(int index, String format, int agg, boolean match) {
        setMultiFormat(index, format, agg, match);
    }

    public void setMultiFormat2(int index, String format, int agg) {
        setMultiFormat(index, format, agg, true);
    }

    public void setMultiFormat2(int index, String format) {
        setMultiFormat(index, format, 1, true);
    }

    //
    // Set conditional format.
    //
    public void setFormatCondition(String condition, double threshold) {
        hasMultiFormat = true;
        // Marks multi-format mode even when the condition is rejected. An empty condition, or a
        // threshold of Chart.NoValue (which would be read as a plain format), adds nothing.
        if (!MathUtil.isNullOrEmpty(condition) && (threshold != Chart.NoValue))
            labelFormats.add(new LabelFormat(condition.trim(), threshold));
    }

    public void setFormatCondition(String condition) {
        setFormatCondition(condition, 0);
    }

    //
    // Set the label gap of the axis.
    //
    public void setLabelGap(int width) {
        axisRenderer.setLabelGap(width);
    }

    //
    // Add a title to the axis.
    //
    public TextBox setTitle(String title, String font, double fontSize, int fontColor) {
        return axisRenderer.setTitle(title, font, fontSize, fontColor);
    }

    public TextBox setTitle(String title, String font, double fontSize) {
        return setTitle(title, font, fontSize, Chart.TextColor);
    }

    public TextBox setTitle(String title, String font) {
        return setTitle(title, font, 8, Chart.TextColor);
    }

    public TextBox setTitle(String title) {
        return setTitle(title, null, 8, Chart.TextColor);
    }

    //
    // Set the title position of the axis.
    //
    public void setTitlePos(int pos, int align) {
        axisRenderer.setTitlePos(pos, align);
    }

    public void setTitlePos(int pos) {
        setTitlePos(pos, 3);
    }

    //
    // Set the colors of the axis
    //
    public void setColors(int axisColor, int labelColor, int ticColor, int titleColor) {
        axisRenderer.setColors(axisColor, labelColor, ticColor, titleColor);
    }

    public void setColors(int axisColor, int labelColor, int ticColor) {
        setColors(axisColor, labelColor, ticColor, -1);
    }

    public void setColors(int axisColor, int labelColor) {
        setColors(axisColor, labelColor, -1, -1);
    }

    public void setColors(int axisColor) {
        setColors(axisColor, Chart.TextColor, -1, -1);
    }

    //
    // Set the tick length.
    // @param major - the tick length for major ticks.
    // @param minor - the tick length for minor ticks.
    //
    public void setTickLength(int majorTickLen, int minorTickLen) {
        axisRenderer.setTickLength(majorTickLen, minorTickLen);
    }

    public void setTickLength(int majorTickLen) {
        axisRenderer.setTickLength(majorTickLen);
    }

    public void setTickLength2(int majorTickLen, int minorTickLen) {
        setTickLength(majorTickLen, minorTickLen);
    }

    //
    // Set the tick width.
    // @param major - the tick width for major ticks.
    // @param minor - the tick width for minor ticks.
    //
    public void setTickWidth(int majorTickWidth, int minorTickWidth) {
        axisRenderer.setTickWidth(majorTickWidth, minorTickWidth);
    }

    public void setTickWidth(int majorTickWidth) {
        setTickWidth(majorTickWidth, -1);
    }

    //
    // Set the tick color
    //
    public void setTickColor(int majorTickColor, int minorTickColor) {
        axisRenderer.setTickColor(majorTickColor, minorTickColor);
    }

    public void setTickColor(int majorTickColor) {
        setTickColor(majorTickColor, -1);
    }

    //
    // Set the axis width.
    // @param axisWidth - The width of the axis line
    //
    public void setWidth(int axisWidth) {
        axisRenderer.setWidth(axisWidth);
    }

    //
    // Set the axis length.
    // @param length - The length of the axis in pixels
    //
    public void setLength(int length) {
        axisLength = length;
    }

    //
    // Set the axis offset.
    //
    public void setOffset(int x, int y) {
        axisRenderer.setOffset(x, y);
    }

    //
    // Set the position of the axis.
    // @param x, y - the x and y coordinate in pixels.
    //
    void setPosition(int x, int y) {
        setPositionOffset(x, y, 0);
    }

    //
    // Set the position of the axis.
    // @param x, y - the x and y coordinate in pixels.
    //
    void setPositionOffset(int x, int y, int offset) {
        axisRenderer.setPositionOffset(x, y, offset);
    }

    //
    // Set the alignment style of the axis.
    //
    void setStyle(int alignment) {
        axisRenderer.setStyle(alignment);
    }

    int getStyle() {
        return axisRenderer.getAlignment();
    }

    boolean isVertical() {
        return axisRenderer.isVertical();
    }

    //
    // Set the border colors of the axis.
    // @param color - the color of the border
    // @param edgeColor - the color of the edge of the border.
    //
    void setBorder(int color, int edgeColor) {
        axisRenderer.setBorder(color, edgeColor);
    }

    //
    // Set the label angle.
    //
    public void setAngle(double angle) {
        axisRenderer.setAngle(angle);
    }

    //
    // Set the margins of the axis.
    // @param start - the starting offset margin.
    // @param end - the ending offset margin.
    //
    public void setMargin(int start, int end) {
        marginStart = start;
        marginEnd = end;
    }

    public void setMargin(int start) {
        setMargin(start, 0);
    }

    public void setTopMargin(int start) {
        setMargin(start);
    }

    //
    // Set the axis indentation. An indented axis reserves half a unit on each
    // end of the axis.
    // @param indent - set to true to indent, or false to not indent.
    //
    public void setIndent(boolean indented) {
        indentMode = indented ? 1 : 0;
    }

    int getIndent() {
        return indentMode;
    }

    //
    // Set the tick offset.
    //
    public void setTickOffset(double offset) {
        tickOffset = offset;
    }

    /**
     * Tick offset in axis units. A synced, auto-synced axis uses its source's offset times
     * syncRatio. Inside a sync cycle it returns 0.
     */
    double getTickOffsetPixels() {
        //
        // Handle axis synchronization
        //
        if ((syncedAxis != null) && isAutoSynced()) {
            //
            // If this axis is synchronizing to another axis, use the tick offset
            // of the other axis.
            //
            if (inRecursion)
                return 0;

            inRecursion = true;
            double result = syncedAxis.getTickOffsetPixels() * syncRatio;
            inRecursion = false;
            return result;
        }

        //
        // Offsets around 1E200 are in units of the major tick spacing.
        //
        if (isNormalMagnitude(tickOffset))
            return tickOffset / 1E200 * unitSpan;
        else
            return tickOffset;
    }

    //
    // Set the label offset.
    //
    public void setLabelOffset(double offset) {
        labelOffset = offset;
    }

    /**
     * Same rules as getTickOffsetPixels, applied to labelOffset.
     */
    double getLabelOffsetPixels() {
        //
        // Handle axis synchronization
        //
        if ((syncedAxis != null) && isAutoSynced()) {
            //
            // If this axis is synchronizing to another axis, use the label offset
            // of the other axis.
            //
            if (inRecursion)
                return 0;

            inRecursion = true;
            double result = syncedAxis.getLabelOffsetPixels() * syncRatio;
            inRecursion = false;
            return result;
        }

        //
        // Offsets around 1E200 are in units of the major tick spacing.
        //
        if (isNormalMagnitude(labelOffset))
            return labelOffset / 1E200 * unitSpan;
        else
            return labelOffset;
    }

    //
    // Set the axis label alignment.
    //
    public void setLabelAlignment(int val, int pos) {
        axisRenderer.setLabelAlignment(val, pos);
    }

    public void setLabelAlignment(int val) {
        setLabelAlignment(val, 3);
    }

    //
    // Set the axis scale to auto-scaling mode.
    // @param topExtension - Extra space above the top of the axis.
    // @param bottomExtension - Extra space below the bottom of the axis.
    // @param zeroExtension - Extra space for the zero line.
    //
    public void setAutoScale(double topExtension, double bottomExtension, double zeroExtension) {
        //
        // Set the scale to auto-scaling mode.
        //
        autoScale.setMargins(topExtension, bottomExtension, zeroExtension);
        // scaleType 1 makes updateAutoScale recompute ticks from the data.
        scaleType = 1;
    }

    public void setAutoScale(double topExtension, double bottomExtension) {
        setAutoScale(topExtension, bottomExtension, 0.8);
    }

    public void setAutoScale(double topExtension) {
        setAutoScale(topExtension, 0.1, 0.8);
    }

    public void setAutoScale() {
        setAutoScale(0.1, 0.1, 0.8);
    }

    public void setRounding(boolean top, boolean bottom) {
        //
        // Set the "round to tick" flag.
        //
        autoScale.setAutoFlags(top, bottom);
    }

    void setDefaultRatios(double topExtension, double bottomExtension, double zeroExtension) {
        autoScale.setDefaultRatios(topExtension, bottomExtension, zeroExtension);
    }

    void setDefaultAutoFlags(boolean top, boolean btm) {
        autoScale.setDefaultAutoFlags(top, btm);
    }

    //
    // Set the visibility of the box surrounding the axis labels.
    //
    void setBoxVisibility(boolean visible) {
        axisRenderer.setBoxVisibility(visible);
    }

    //
    // Check if the axis has labels or title
    //
    boolean hasLabelsOrTitle() {
        if (!axisRenderer.hasTitle() && (labelMap.size() <= 0))
            return false;
        return true;
    }

    //
    // Set the density of ticks needed for auto-axis scaling.
    //
    public void setTickDensity(int majorTickSpacing, int minorTickSpacing) {
        tickSpacing = majorTickSpacing;
        tickSubdivision = minorTickSpacing;
    }

    public void setTickDensity(int majorTickSpacing) {
        setTickDensity(majorTickSpacing, -1);
    }

    //
    // Internal method to retrieve the major and minor tick spacing attributes.
    //
    int getTickSpacing() {
        return (tickSpacing > 0) ? tickSpacing : axisRenderer.getDefaultTickSpacing();
    }

    int getTickSubdivision() {
        return tickSubdivision;
    }

    //
    // Set the minimum tick increment for auto scaling.
    //
    public void setMinTickInc(double minTickInc) {
        autoScale.setMinStep(minTickInc);
    }

    //
    // Set the axis direction to be reversed.
    //
    public void setReverse(boolean b) {
        reversed = b;
    }

    public void setReverse() {
        setReverse(true);
    }

    /**
     * "Descending" is decided from the effective min and max, which already include the reversed
     * flag and any sync transform.
     */
    boolean isDescending() {
        //
        // Determine if the axis is reversed.
        //
        if (getMinValue() > getMaxValue())
            return true;
        else
            return false;
    }

    //
    // Set label step.
    //
    public void setLabelStep(int majorTickStep, int minorTickStep, int majorTickOffset, int minorTickOffset) {
        //
        // If minorTickOffset is not specified, use the same as majorTickOffset
        //
        if (minorTickOffset == -0x7fffffff)
            minorTickOffset = majorTickOffset;

        //
        // Normalize the tick steps and offsets
        //
        majorTickStep = Math.max(1, majorTickStep);
        // Example: offset -1 with step 3 becomes 2, so positions 2, 5, 8 and so on stay unflagged.
        majorTickOffset = MathUtil.positiveMod(majorTickOffset, majorTickStep);
        if (minorTickStep > 0) {
            // A negative minor offset falls back to the major offset, then is reduced modulo the
            // minor step. A minor step of 0 or less disables minor labels.
            if (minorTickOffset < 0)
                minorTickOffset = majorTickOffset;
            minorTickOffset = minorTickOffset % minorTickStep;
        }

        //
        // Set label flags for labels not on the major step
        //
        int ii = -1;
        for (Label tlL : (Collection<Label>) labelMap.values()) {
            ++ii;

            if (((ii - majorTickOffset) % majorTickStep) == 0)
                continue;

            tlL.addFlags((minorTickStep > 0) && (((ii - minorTickOffset) % minorTickStep) == 0) ? 5 : 6);
        }
    }

    public void setLabelStep(int majorTickStep, int minorTickStep, int majorTickOffset) {
        setLabelStep(majorTickStep, minorTickStep, majorTickOffset, -0x7fffffff);
    }

    public void setLabelStep(int majorTickStep, int minorTickStep) {
        setLabelStep(majorTickStep, minorTickStep, 0, -0x7fffffff);
    }

    public void setLabelStep(int majorTickStep) {
        setLabelStep(majorTickStep, 0, 0, -0x7fffffff);
    }

    //
    // Set the axis to text label scale.
    // @param labels - the axis labels.
    //
    public TextBox setLabels(String[] labels) {
        //
        // Add the labels if specified.
        //
        String[] labels2 = chart.filterData(labels);
        if ((labels2 != null) && (labels2.length > 0)) {
            // A single label gives the range 0..0.
            setFixedRange(0, labels2.length - 1);

            for (int i = 0; i < labels2.length; ++i) {
                //
                // Add the labels.
                //
                putTextLabel(i, labels2[i]);
            }
        }

        return axisRenderer.getLabelBox();
    }

    //
    // Set the axis to the text label scale.
    // @param labels - the axis labels in numeric form.
    //
    public TextBox setLabels(double[] values, String format) {
        //
        // Add the labels if specified.
        //
        double[] values2 = chart.filterData(values);
        if ((values2 != null) && (values2.length > 0)) {
            setFixedRange(0, values2.length - 1);

            for (int i = 0; i < values2.length; ++i) {
                // A numeric label whose value is NoValue removes any entry at that index.
                Label labelLL = putValueLabel(i, values2[i], 0);

                //
                // Remember the label format for the label
                //
                if ((labelLL != null) && (!MathUtil.isNullOrEmpty(format)))
                    labelLL.setText(formatTickLabel(values2[i], format));
            }
        }

        return axisRenderer.getLabelBox();
    }

    public TextBox setLabels(double[] values) {
        return setLabels(values, null);
    }

    //
    // Set the axis to the text label scale.
    // @param labels - the axis labels in numeric form.
    //
    public TextBox setLabels2(double[] values, String format) {
        return setLabels(values, format);
    }

    public TextBox setLabels2(double[] values) {
        return setLabels(values);
    }

    //
    // Set the axis to the text label scale using date/time axis labels.
    //
    public void setLabels(Date[] labels, String format) {
        setLabels(Chart.CTime(labels), format);
    }

    public void setLabels(Date[] labels) {
        setLabels(labels, null);
    }

    //
    // Set the axis to the text label scale using date/time axis labels.
    //
    public void setLabels2(Date[] labels, String format) {
        setLabels(labels, format);
    }

    public void setLabels2(Date[] labels) {
        setLabels(labels);
    }

    //
    // The label table created by makeLabelTable.
    //
    private CDMLTable labelTable;

    //
    // Create a label table representing the visible, non-blank axis labels.
    // @return a label table representing the axis labels.
    //
    public CDMLTable makeLabelTable() {
        //
        // Indent axis to avoid overlapping with the labels
        //
        setIndent(true);
        setTickOffset(0.5);
        updateLabels();

        //
        // Count how many non-blank axis labels need to be in the label table
        //
        double[] ticks = getTicks();
        // First pass counts the cells, so the table can be created at its final size.
        int labelCount = 0;
        for (int i = 0; i < ticks.length; ++i)
            if (getVisibleTickLabel(ticks[i]) != null)
                ++labelCount;

        //
        // Build the label table
        //
        if (isVertical()) {
            //
            // A table with one column and a row per label. Blank labels are
            // dropped.
            //
            labelTable = new CDMLTable(drawArea, 1, labelCount);
            // Each cell's style carries "*!" plus its axis coordinate; the table renders
            // column/row 0 with "*!0".
            labelTable.getColStyle(0).setText("*!0");
            int colPos = 0;
            for (int i = 0; i < ticks.length; ++i) {
                //
                // To handle reversed axis, the logical axis position is computed
                //
                double ticki = ticks[isDescending() ? i : (ticks.length - i - 1)];

                //
                // Add the non-blank labels to the table
                //
                Label labelLL = getVisibleTickLabel(ticki);
                if (labelLL != null) {
                    labelTable.setText(0, colPos, labelLL.getText());
                    // labelCount matches this loop's hits because both use getVisibleTickLabel on
                    // the same ticks, so colPos never passes the table size.
                    labelTable.getRowStyle(colPos++).setText("*!" + MathUtil.formatNumber(ticki));
                }
            }
        } else {
            //
            // A table with one row and a column per label. Blank labels are
            // dropped.
            //
            labelTable = new CDMLTable(drawArea, labelCount, 1);
            labelTable.getRowStyle(0).setText("*!0");
            int rowPos = 0;
            for (int i = 0; i < ticks.length; ++i) {
                //
                // To handle reversed axis, the logical axis position is computed
                //
                double ticki = ticks[isDescending() ? (ticks.length - i - 1) : i];

                //
                // Add the non-blank labels to the table
                //
                Label labelLL = getVisibleTickLabel(ticki);
                if (labelLL != null) {
                    labelTable.setText(rowPos, 0, labelLL.getText());
                    labelTable.getColStyle(rowPos++).setText("*!" + MathUtil.formatNumber(ticki));
                }
            }
        }

        return labelTable;
    }

    /**
     * Returns null for labels that are out of range after labelOffset, hidden by flag 4, or blank.
     */
    Label getVisibleTickLabel(double value) {
        //
        // For a label to be visible, it must be in-range and not blank
        //
        if (!isInRange(value + labelOffset))
            return null;

        Label labelLL = getTickLabel(value);
        if ((labelLL == null) || labelLL.hasFlag(4) || MathUtil.isNullOrEmpty(labelLL.getText()))
            return null;

        return labelLL;
    }

    //
    // Get the label table created by makeLabelTable.
    // @return the axis label table. It is null if no label table has been
    // created yet.
    //
    public CDMLTable getLabelTable() {
        return labelTable;
    }

    //
    // Set the axis to a fixed scale.
    // @param minValue - the lower axis limit.
    // @param maxValue - the upper axis limit.
    //
    void setFixedRange(double minValue, double maxValue) {
        // scaleType 2 blocks auto-scaling (see updateAutoScale).
        axisScale.setLinearRange(minValue, maxValue);
        scaleType = 2;
    }

    //
    // Set the axis to linear auto scale.
    // @param format - if not null or empty, set this as axis label format.
    //
    public void setLinearScale(String format) {
        autoScale.setScaleType(1);

        //
        // Set the user specified format if given.
        //
        if (!MathUtil.isNullOrEmpty(format))
            setLabelFormat(format);
    }

    public void setLinearScale() {
        setLinearScale(null);
    }

    public void setLinearScale3(String format) {
        setLinearScale(format);
    }

    public void setLinearScale3() {
        setLinearScale();
    }

    //
    // Set the axis to linear scale.
    // @param minValue - the lower axis limit.
    // @param maxValue - the upper axis limit.
    // @param labels - Labels for the major ticks. If not null, their positions
    // will be evenly spaced between minValue and maxValue.
    //
    public void setLinearScale(double minValue, double maxValue, String[] labels) {
        axisScale.setLinearRange(minValue, maxValue);
        scaleType = 3;
        // Existing ticks and labels are dropped, including auto ones, before the explicit labels
        // go in.
        clearLabels();

        //
        // Add the ticks and labels if specified.
        //
        if (labels != null) {
            //
            // Need to space the ticks evenly to accommodate the given labels
            //
            double dv = (maxValue - minValue) / Math.max(1, labels.length - 1);
            for (int i = 0; i < labels.length; ++i)
                putTextLabel(minValue + dv * i, labels[i]);
        }
    }

    public void setLinearScale2(double minValue, double maxValue, String[] labels) {
        setLinearScale(minValue, maxValue, labels);
    }

    //
    // Set the axis to linear scale.
    // @param min - the lower axis limit. Use Chart.NoValue for auto-scaling.
    // @param max - the upper axis limit. Use Chart.NoValue for auto-scaling.
    // @param majorInc - the value increment for major tick marks. Use 0 for
    // auto-ticking.
    // @param base - passed on to the tick generator.
    //
    public void setLinearScale(double min, double max, double majorInc, double base) {
        // All three values must be given for a fixed scale. Otherwise the unset limits auto-scale.
        if ((min != Chart.NoValue) && (max != Chart.NoValue) && (majorInc != 0)) {
            //
            // Now we scale the ticks
            //
            axisScale.setLinearRange(min, max);
            scaleType = 3;

            //
            // Compute the ticks according to the increment requirements. This is
            // not done if majorInc equals Chart.NoValue.
            //
            if (majorInc != Chart.NoValue) {
                // Unless rounding is set, ticks align to multiples of majorInc. Example: min 7,
                // inc 5 gives base 5, then 10, 15 and so on.
                double base2 = autoScale.resolveFlag(true, true) ? min : (min - min % majorInc);
                LinearTickGenerator tg = new LinearTickGenerator();
                if (tg.generate(min, max, base2, majorInc, base))
                    setTickValues(tg.getMajorTicks(), tg.getMinorTicks());
            }
        } else {
            //
            // Use the auto scaling algorithm
            //
            setRange(min, max);
            scaleType = 1;
            autoScale.setScaleType(1);

            //
            // The lower and upper limits can be auto-scaling.
            //
            if ((min != Chart.NoValue) && (max != Chart.NoValue))
                autoScale.setMargins(0, 0, 0);
            else if (min != Chart.NoValue)
                autoScale.setMargins(Chart.NoValue, 0, (min >= 0) ? 0 : Chart.NoValue);
            else if (max != Chart.NoValue)
                autoScale.setMargins(0, Chart.NoValue, (max <= 0) ? 0 : Chart.NoValue);
        }
    }

    //
    // Set the axis to linear scale.
    // @param minValue - the lower axis limit. Use 1.7E308 for auto-scaling.
    // @param maxValue - the upper axis limit. Use 1.7E308 for auto-scaling.
    // @param majorTickInc - the value increment for major tick marks. Use 0 for
    // auto-ticking.
    //
    public void setLinearScale(double min, double max, double majorInc) {
        setLinearScale(min, max, majorInc, 0);
    }

    //
    // Set the axis to linear scale.
    // @param minValue - the lower axis limit. Use 1.7E308 for auto-scaling.
    // @param maxValue - the upper axis limit. Use 1.7E308 for auto-scaling.
    //
    public void setLinearScale(double min, double max) {
        setLinearScale(min, max, 0, 0);
    }

    //
    // Set the axis to log auto scale.
    // @param format - if not null or empty, set this as axis label format.
    //
    public void setLogScale(String format) {
        autoScale.setScaleType(3);

        //
        // Set the user specified format if given.
        //
        if (!MathUtil.isNullOrEmpty(format))
            setLabelFormat(format);
    }

    public void setLogScale() {
        setLogScale(null);
    }

    public void setLogScale3(String format) {
        setLogScale(format);
    }

    public void setLogScale3() {
        setLogScale();
    }

    //
    // Set the axis to log scale.
    // @param minValue - the lower axis limit.
    // @param maxValue - the upper axis limit.
    // @param labels - labels for the major ticks. If not null, their positions
    // will be evenly spaced on the log scale between minValue and maxValue.
    //
    public void setLogScale(double minValue, double maxValue, String[] labels) {
        //
        // Check for validity
        //
        if (minValue * maxValue <= 0)
            return; // Log scale cannot cross or touch zero.

        axisScale.setLogRange(minValue, maxValue);
        scaleType = 4;
        clearLabels();

        //
        // Add the ticks and labels if specified.
        //
        if (labels != null) {
            //
            // Need to space the ticks evenly to accommodate the given labels
            //
            double dv = Math.log(maxValue / minValue) / Math.max(1, labels.length - 1);
            for (int i = 0; i < labels.length; ++i)
                putTextLabel(minValue * Math.exp(dv * i), labels[i]);
        }
    }

    public void setLogScale2(double minValue, double maxValue, String[] labels) {
        setLogScale(minValue, maxValue, labels);
    }

    //
    // Set the axis to a log scale.
    // @param min - the lower axis limit. Use Chart.NoValue for auto-scaling.
    // @param max - the upper axis limit. Use Chart.NoValue for auto-scaling.
    // @param majorInc - the value increment for major tick marks. Use 0 for
    // auto-ticking. 1.6E308 and 1.5E308 are special values.
    //
    public void setLogScale(double min, double max, double majorInc, double base) {
        if ((min != Chart.NoValue) && (max != Chart.NoValue) && (majorInc != 0)) {
            //
            // Check for validity
            //
            if (min * max <= 0)
                return; // Log scale cannot cross or touch zero.

            //
            // Now we scale the ticks
            //
            axisScale.setLogRange(min, max);
            scaleType = 4;

            //
            // Compute the ticks according to the ticking spacing requirements. This
            // is not done when majorInc is Chart.NoValue or not positive.
            //
            if ((majorInc > 0) && (majorInc != Chart.NoValue)) {
                //
                // Special combinations for negative min and max
                //
                boolean inversed = (min < 0) && (max < 0);
                if (inversed) {
                    min = -min;
                    max = -max;
                }

                //
                // Special combinations for base
                //
                if (base < 0)
                    base = 0;
                else if ((base != 1.6e308) && (base != 1.5e308)) // 1.6e308 and 1.5e308 are
                                                                 // special values
                    base = MathUtil.log10(base);

                //
                // Special combinations for majorTickStep
                //
                if ((majorInc != 1.6e308) && (majorInc != 1.5e308)) // 1.6e308 and 1.5e308 are
                                                                    // special values
                    majorInc = MathUtil.log10(majorInc);

                //
                // Special combinations for descending scales
                //
                if ((min > max)) {
                    if ((majorInc == 1.6e308) || (majorInc == 1.5e308))
                        majorInc = -majorInc;
                    if ((base == 1.6e308) || (base == 1.5e308))
                        base = -base;
                }

                //
                // Compute the increments.
                //
                double base2 = MathUtil.log10(min);
                double absTickInc = Math.abs(majorInc);
                // Marker increments start at a whole decade. Numeric ones align base2 to the
                // increment unless rounding is set.
                if ((absTickInc == 1.6e308) || (absTickInc == 1.5e308))
                    base2 = Math.floor(base2);
                else {
                    if (!autoScale.resolveFlag(true, true)) {
                        base2 = base2 - (base2 % absTickInc);
                    }
                }

                LogTickGenerator tg = new LogTickGenerator();
                if (tg.generate(MathUtil.log10(min), MathUtil.log10(max), base2, majorInc, base)) {
                    double[] majorTicks = tg.getMajorTicks();
                    double[] minorTicks = tg.getMinorTicks();

                    //
                    // Take the reverse log to convert the ticks
                    //
                    for (int i = 0; i < majorTicks.length; ++i)
                        majorTicks[i] = Math.pow(10, majorTicks[i]);
                    for (int i = 0; i < minorTicks.length; ++i)
                        minorTicks[i] = Math.pow(10, minorTicks[i]);

                    //
                    // Apply the inverse transform for negative scales
                    //
                    if (inversed) {
                        for (int i = 0; i < majorTicks.length; ++i)
                            majorTicks[i] = -majorTicks[i];
                        for (int i = 0; i < minorTicks.length; ++i)
                            minorTicks[i] = -minorTicks[i];
                    }

                    setTickValues(majorTicks, minorTicks);
                }
            }
        } else {
            //
            // Use the auto scaling algorithm.
            //
            setRange(min, max);
            scaleType = 1;
            autoScale.setScaleType(3);

            // The log auto-scale never gets a zero margin, since zero cannot appear on a log axis.
            autoScale.setMargins((max == Chart.NoValue) ? Chart.NoValue : 0, (min == Chart.NoValue) ? Chart.NoValue : 0, 0);
        }
    }

    //
    // Set the axis to log scale.
    // @param minValue - the lower axis limit. Use 1.7E308 for auto-scaling.
    // @param maxValue - the upper axis limit. Use 1.7E308 for auto-scaling.
    // @param majorTickInc - the value increment for major tick marks. Use 0 for
    // auto-ticking.
    //
    public void setLogScale(double min, double max, double majorInc) {
        setLogScale(min, max, majorInc, 0);
    }

    //
    // Set the axis to log scale.
    // @param minValue - the lower axis limit. Use 1.7E308 for auto-scaling.
    // @param maxValue - the upper axis limit. Use 1.7E308 for auto-scaling.
    //
    public void setLogScale(double min, double max) {
        setLogScale(min, max, 0, 0);
    }

    //
    // Set the axis to date/time auto scale.
    // @param format - if not null or empty, set this as axis label format.
    //
    public void setDateScale(String format) {
        autoScale.setScaleType(2);

        //
        // Set the user specified format if given.
        //
        if (!MathUtil.isNullOrEmpty(format))
            setLabelFormat(format);
    }

    public void setDateScale() {
        setDateScale(null);
    }

    public void setDateScale3(String format) {
        setDateScale(format);
    }

    public void setDateScale3() {
        setDateScale();
    }

    //
    // Set the axis to date/time scale.
    // @param minValue - the lower axis limit.
    // @param maxValue - the upper axis limit.
    // @param labels - labels for the major ticks. If not null, their positions
    // will be evenly spaced between minValue and maxValue.
    //
    public void setDateScale(double minValue, double maxValue, String[] labels) {
        // Must run before scaleType is set, because setLinearScale writes 3 and this overwrites it
        // with 5.
        setLinearScale(minValue, maxValue, labels);
        scaleType = 5;
    }

    public void setDateScale2(double minValue, double maxValue, String[] labels) {
        setDateScale(minValue, maxValue, labels);
    }

    //
    // Set the axis to date/time scale.
    // @param minValue - the lower axis limit.
    // @param maxValue - the upper axis limit.
    // @param labels - labels for the major ticks. If not null, their positions
    // will be evenly spaced between minValue and maxValue.
    //
    public void setDateScale(Date minValue, Date maxValue, String[] labels) {
        setDateScale(Chart.CTime(minValue), Chart.CTime(maxValue), labels);
    }

    public void setDateScale2(Date minValue, Date maxValue, String[] labels) {
        setDateScale(minValue, maxValue, labels);
    }

    //
    // Set the axis to date/time scale.
    // @param min - the lower axis limit. Use Chart.NoValue for auto scaling.
    // @param max - the upper axis limit. Use Chart.NoValue for auto scaling.
    // @param majorInc - the tick increment. 0 means auto-scale.
    // @param base - passed on to the tick generator.
    //
    public void setDateScale(double min, double max, double majorInc, double base) {
        if ((min != Chart.NoValue) && (max != Chart.NoValue) && (majorInc != 0)) {
            axisScale.setLinearRange(min, max);
            scaleType = 5;

            //
            // Compute the ticks according to the ticking spacing requirements. This
            // is not done when majorInc is Chart.NoValue
            //
            if (majorInc != Chart.NoValue) {
                // Unless rounding is set, the tick base is min floored to a unit of majorInc.
                double base2 = autoScale.resolveFlag(true, true) ? min : MathUtil.floorToUnit(min, majorInc);
                DateTickGenerator tg = new DateTickGenerator();
                if (tg.generate(min, max, base2, majorInc, base))
                    setTickValues(tg.getMajorTicks(), tg.getMinorTicks());
            }
        } else {
            setRange(min, max);
            scaleType = 1;
            autoScale.setScaleType(2);
        }
    }

    public void setDateScale(double min, double max, double majorInc) {
        setDateScale(min, max, majorInc, 0);
    }

    public void setDateScale(double min, double max) {
        setDateScale(min, max, 0, 0);
    }

    public void setDateScale(Date min, Date max, double majorInc, double base) {
        setDateScale(Chart.CTime(min), Chart.CTime(max), majorInc, base);
    }

    public void setDateScale(Date min, Date max, double majorInc) {
        setDateScale(min, max, majorInc, 0);
    }

    public void setDateScale(Date min, Date max) {
        setDateScale(min, max, 0, 0);
    }

    //
    // Synchronize the axis with another axis. Values of this axis are mapped
    // as (syncAxisValue * scaleRatio + offset).
    // @param syncAxis - the other axis to synchronize with.
    // @param scaleRatio - the scale ratio.
    // @param offset - the offset.
    //
    public void syncAxis(Axis syncAxis, double scaleRatio, double offset) {
        //
        // If the sync axis is itself, treat it as no sync axis
        //
        if (syncAxis == this)
            syncAxis = null;

        //
        // Setup for axis sync or scale lock.
        //
        syncedAxis = syncAxis;
        syncRatio = scaleRatio;
        syncOffset = offset;
        scaleLocked = false;
        scaleType = (syncedAxis == null) ? 1 : 6;
    }

    public void syncAxis(Axis syncAxis, double scaleRatio) {
        syncAxis(syncAxis, scaleRatio, 0);
    }

    public void syncAxis(Axis syncAxis) {
        syncAxis(syncAxis, 1, 0);
    }

    //
    // Synchronize only the scale with another axis.
    //
    public void syncScale(Axis syncAxis, double scaleRatio, double offset) {
        syncAxis(syncAxis, scaleRatio, offset);
        scaleLocked = true;
    }

    public void syncScale(Axis syncAxis, double scaleRatio) {
        syncScale(syncAxis, scaleRatio, 0);
    }

    public void syncScale(Axis syncAxis) {
        syncScale(syncAxis, 1, 0);
    }

    //
    // Copy the data range and ticks from another axis.
    // @param syncAxis - the other axis to copy from.
    //
    public void copyAxis(Axis syncAxis) {
        // Copying from itself restores normal auto scaling. scaleLocked is not changed here.
        if (syncAxis == this) {
            // Copy to itself is just set an existing axis back to normal
            syncAxis = null;
        }

        //
        // Copy axis ticks
        //
        syncedAxis = syncAxis;
        syncRatio = 1;
        syncOffset = 0;
        scaleType = (syncedAxis == null) ? 1 : 7;
    }

    //
    // Add an axis mark.
    // @param value - the position of the mark on the axis.
    // @param color - the color of the mark.
    // @param label - the label at the mark.
    // @param font - the font of the label.
    // @param fontSize - the font size of the label.
    //
    public Mark addMark(double value, int color, String label, String font, double fontSize) {
        return axisRenderer.addMark(drawArea, this, value, color, label, font, fontSize);
    }

    public Mark addMark(double value, int color, String label, String font) {
        return addMark(value, color, label, font, 8);
    }

    public Mark addMark(double value, int color, String label) {
        return addMark(value, color, label, null, 8);
    }

    public Mark addMark(double value, int color) {
        return addMark(value, color, null, null, 8);
    }

    //
    // Get an axis mark currently added to the axis.
    // @param i - the index of the axis mark.
    // @return the axis mark at the given index.
    //
    Mark getMark(int i) {
        return axisRenderer.getMark(i);
    }

    //
    // Add a colored zone to the axis.
    // @param startValue - the starting position of the zone on the axis.
    // @param endValue - the ending position of the zone on the axis.
    // @param color - the color of the zone.
    //
    public void addZone(double startValue, double endValue, int color) {
        axisRenderer.addZone(startValue, endValue, color);
    }

    //
    // Convert an axis coordinate to a pixel offset from the start of the axis.
    // @param axisValue - the axis coordinate. double.
    // @return the corresponding pixel offset from the start of the axis. int.
    //
    int getPixelInt(double v) {
        // Vertical axes round the negated value so that exact halves round the opposite way from
        // horizontal axes.
        if (isVertical())
            return -(int) (MathUtil.round(-getPixel(v)));
        else
            return (int) (MathUtil.round(getPixel(v)));
    }

    //
    // Convert an axis coordinate to a pixel offset from the start of the axis.
    // @param axisValue - the axis coordinate. double.
    // @return the corresponding pixel offset from the start of the axis. double.
    //
    double getPixel(double v) {
        double result;

        //
        // Use the synchronized axis for axis coordinate and pixel conversion
        // only if sync is required and the axis itself is not visible.
        //
        if ((syncedAxis != null) && !scaleLocked && !isVisible()) {
            if (inRecursion)
                return 0;
            inRecursion = true;
            result = syncedAxis.getPixel((v - syncOffset) / syncRatio);
            inRecursion = false;
            return result;
        }

        //
        // Convert the axis coordinate to the normalized zero to one range.
        //
        double v2 = (syncedAxis != null) ? getNormalizedValue(v) : axisScale.normalize(v);

        if (reversed)
            v2 = 1 - v2;

        //
        // Convert the ratio to the axis offset
        //
        if (indentMode == 1) {
            //
            // If the axis is indented, half a unit is reserved on each side.
            //
            double axisTickCount = Math.abs(getMaxValue() - getMinValue());
            // Indent maps 0..1 to n+1 slots with half a slot at each end. Example: span 4, v2 0
            // gives 0.5/5 = 0.1 of the length.
            v2 = (.5 + v2 * axisTickCount) / (1 + axisTickCount);
        }

        // The ratio is scaled by the usable length and shifted by marginEnd; getValueAtPixel must
        // undo it in the same order.
        return v2 * (axisLength - marginStart - marginEnd) + marginEnd;
    }

    //
    // Convert an axis coordinate to a zero-to-one ratio along the axis.
    // @param axisValue - the axis coordinate.
    // @return a zero-to-one ratio along the axis.
    //
    private double getNormalizedValue(double v) {
        //
        // If axis synchronization is specified, use the mapping of the synced
        // axis.
        //
        if (syncedAxis != null) {
            if (inRecursion)
                return 0;
            inRecursion = true;
            double result = syncedAxis.getNormalizedValue((v - syncOffset) / syncRatio);
            inRecursion = false;
            return result;
        }

        return axisScale.normalize(v);
    }

    //
    // Convert a pixel offset from the start of the axis to an axis coordinate.
    // @param scaleValue - the pixel offset from the start of the axis.
    // @return the corresponding axis coordinate.
    //
    double getValueAtPixel(double cpx) {
        // Exact inverse of getPixel: remove the margin, undo the indent, then undo the reversal.
        // An axis whose usable length is zero divides by zero here.
        double mapped = (cpx - marginEnd) / (axisLength - marginStart - marginEnd);

        //
        // Convert the ratio to the axis offset
        //
        if (indentMode == 1) {
            //
            // If the axis is indented, half a unit is reserved on each side.
            //
            double n = Math.abs(getMaxValue() - getMinValue());
            // If max equals min, n is 0 and this divides by zero.
            mapped = (mapped * (1 + n) - 0.5) / n;
        }

        //
        // We need to handle if the axis scale is reversed
        //
        if (reversed)
            mapped = 1 - mapped;

        return valueFromNormalized(mapped);
    }

    //
    // Convert a zero-to-one ratio along the axis to an axis coordinate.
    // @param scaleValue - the ratio (normalized value).
    // @return the corresponding axis coordinate.
    //
    private double valueFromNormalized(double v) {
        //
        // If axis synchronization is specified, use the mapping of the synced
        // axis.
        //
        if (syncedAxis != null) {
            if (inRecursion)
                return 0;
            inRecursion = true;
            // The sync transform is applied in the value-to-pixel direction here, and inverted in
            // getPixel.
            double result = syncedAxis.valueFromNormalized(v) * syncRatio + syncOffset;
            inRecursion = false;
            return result;
        }

        return axisScale.denormalize(v);
    }

    //
    // Get the thickness of the axis in pixels, measured from the bounding box
    // on the side given by the axis alignment.
    // @return the thickness of the axis in pixels.
    //
    public int getThickness() {
        //
        // Compute the bounding box.
        //
        AxisBounds b = getBoundingBox();

        // Alignment codes 2, 4, 6 and 8 pick the bounding-box side facing away from the plot.
        // Other codes report 0.
        switch (axisRenderer.getAlignment()) {
        case 2:
            return Math.max(0, b.maxY);
        case 4:
            return Math.max(0, -b.minX);
        case 6:
            return Math.max(0, b.maxX);
        case 8:
            return Math.max(0, -b.minY);
        default:
            return 0;
        }
    }

    //
    // Get the distance between the axis and the rim of its containing box.
    //
    int getBoxGap() {
        return axisRenderer.getBoxGap();
    }

    //
    // Get the length of the axis in pixels.
    // @return the length of the axis in pixels.
    //
    int getAxisLength() {
        return axisLength;
    }

    //
    // Get the bounding box of the axis.
    // @return the bounding box of the axis. An AxisBounds object is returned.
    //
    AxisBounds getBoundingBox() {
        return axisRenderer.computeBoundingBox(this, null);
    }

    //
    // Get the x coordinate of the axis on the containing chart.
    // @return the x coordinate of the axis on the containing chart.
    //
    int getOriginX() {
        return axisRenderer.getX();
    }

    //
    // Get the y coordinate of the axis on the containing chart.
    // @return the y coordinate of the axis on the containing chart.
    //
    int getOriginY() {
        return axisRenderer.getY();
    }

    public int getX() {
        return getOriginX();
    }

    public int getY() {
        return getOriginY();
    }

    //
    // Get the alignment of the axis.
    // @return the alignment of the axis.
    //
    public int getAlignment() {
        return axisRenderer.getAlignment();
    }

    //
    // Get the minimum axis value.
    // @return the minimum axis value.
    //
    public double getMinValue() {
        double result;

        //
        // Handle axis synchronization
        //
        if (syncedAxis != null) {
            if (inRecursion)
                return 0;
            inRecursion = true;
            result = syncedAxis.getMinValue() * syncRatio + syncOffset;
            inRecursion = false;
            return result;
        }

        // reversed swaps which end of the scale is reported as min.
        return reversed ? axisScale.getMax() : axisScale.getMin();
    }

    //
    // Get the maximum axis value.
    // @return the maximum axis value.
    //
    public double getMaxValue() {
        double result;

        //
        // Handle axis synchronization
        //
        if (syncedAxis != null) {
            if (inRecursion)
                return 0;
            inRecursion = true;
            result = syncedAxis.getMaxValue() * syncRatio + syncOffset;
            inRecursion = false;
            return result;
        }

        return reversed ? axisScale.getMin() : axisScale.getMax();
    }

    //
    // Query if an axis coordinate is within the axis range.
    //
    boolean isInRange(double v) {
        //
        // If axis is indented, the range extends half a unit on each side.
        //
        if (indentMode == 1)
            return MathUtil.isWithin(Math.min(getMinValue(), getMaxValue()) - .5, v,
                    Math.max(getMinValue(), getMaxValue()) + .5, 1e-4);
        else
            return MathUtil.isWithin(getMinValue(), v, getMaxValue(), 1e-4);
    }

    //
    // Check if an offset is given in units of the major tick spacing (its
    // magnitude is between 1E194 and 1E206).
    //
    boolean isNormalMagnitude(double v) {
        // Identifies offsets written as multiples of 1E200 tick units; see getTickOffsetPixels.
        return MathUtil.isInRange(1E194, Math.abs(v), 1E206);
    }

    //
    // Get the edge value (an value that should not have ticks due to indent).
    //
    double getEdgeValue() {
        double tickOffset = getTickOffsetPixels();
        if ((getIndent() == 1) && (tickOffset == 0.5))
            return Math.min(getMaxValue(), getMinValue());
        else if ((getIndent() == 1) && (tickOffset == -0.5))
            return Math.max(getMaxValue(), getMinValue());
        return Chart.NoValue;
    }

    //
    // Get the scale type of the axis.
    //
    // @return The scale type of the axis.
    //
    int getScaleType() {
        return scaleType;
    }

    //
    // Get the effective scale type of the axis.
    //
    // @return The effective scale type of the axis.
    //
    int getEffectiveScaleType() {
        //
        // Handle axis synchronization
        //
        if (syncedAxis != null) {
            // A sync cycle falls back to linear (3).
            if (inRecursion)
                return 3;
            inRecursion = true;
            int result = syncedAxis.getEffectiveScaleType();
            inRecursion = false;
            return result;
        }

        int st = getScaleType();
        // Auto modes report what the auto-scale will produce: date maps to 5, log to 4, anything
        // else to 3.
        if ((st == 0) || (st == 1)) {
            st = autoScale.getScaleType();
            switch (st) {
            case 2:
                return 5;

            case 3:
                return 4;

            default:
                return 3;
            }
        } else
            return st;
    }

    //
    // Returns true if the effective scale is a log scale.
    //
    boolean isLogScale() {
        return getEffectiveScaleType() == 4;
    }

    //
    // Retrieve the axis tick values
    //
    public double[] getTicks() {
        return getTickValues(false);
    }

    //
    // Internal method to retrieve the tick values
    //
    double[] getTickValues(boolean includeDummies) {
        // The array is sized for every entry and trimmed afterwards if some were skipped.
        double[] result = new double[labelMap.size()];
        int resultIndex = 0;
        for (Object item : labelMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            double value = (Double) entry.getKey();
            Label labelLL = (Label) entry.getValue();

            //
            // Unless all entries are requested, skip out-of-range entries and
            // entries that have neither a tick nor a label.
            //
            if (!includeDummies && (!isInRange(value) || (labelLL.hasFlag(2) &&
                    labelLL.hasFlag(4))))
                continue; // Skip the tick.

            result[resultIndex++] = value;
        }

        if (resultIndex == result.length)
            return result; // All ticks are retrieved

        // Remove any blank entries
        double[] result2 = new double[resultIndex];
        System.arraycopy(result, 0, result2, 0, resultIndex);
        return result2;
    }

    //
    // Internal method to retrieve the axis tick pixels
    //
    int[] getTickPixels(boolean dummyTicks) {
        double edgeValue = getEdgeValue();
        // One extra slot for the edge-tick copy.
        int[] result = new int[labelMap.size() + ((edgeValue != Chart.NoValue) ? 1 : 0)];
        int resultIndex = 0;
        for (Object item : labelMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Label labelLL = (Label) entry.getValue();
            if (labelLL.hasFlag(2))
                continue; // Skip the tick.

            double value = (Double) entry.getKey();
            // The edge tick is mirrored to the side opposite the offset, before or after the main
            // tick so the output stays in axis order.
            if ((value == edgeValue) && (tickOffset > 0))
                result[resultIndex++] = getPixelInt(edgeValue - tickOffset);
            if (isInRange(value + tickOffset)) {
                int pxi = getPixelInt(value + tickOffset);
                // Flag-1 ticks are emitted only when dummyTicks is set, with the top bit set as a
                // marker; callers must mask it off.
                if (!labelLL.hasFlag(1))
                    result[resultIndex++] = pxi;
                else if (dummyTicks)
                    result[resultIndex++] = pxi | (int) 0x80000000;
            }
            if ((value == edgeValue) && (tickOffset < 0))
                result[resultIndex++] = getPixelInt(edgeValue - tickOffset);
        }

        if (resultIndex == result.length)
            return result; // All ticks are retrieved

        // Remove any blank entries
        int[] result2 = new int[resultIndex];
        System.arraycopy(result, 0, result2, 0, resultIndex);
        return result2;
    }

    //
    // Internal method to retrieve the axis tick values
    //
    Object[] getTickValuesAndFlags() {
        // Same walk as getTickPixels, but returns axis values together with each one's flag-1
        // state, as {double[], boolean[]}.
        double edgeValue = getEdgeValue();
        double[] ticks = new double[labelMap.size() + ((edgeValue != Chart.NoValue) ? 1 : 0)];
        boolean[] tickFlags = new boolean[ticks.length];
        int resultIndex = 0;
        for (Object item : labelMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Label labelLL = (Label) entry.getValue();
            if (labelLL.hasFlag(2))
                continue; // Skip the tick.

            double value = (Double) entry.getKey();
            if ((value == edgeValue) && (tickOffset > 0)) {
                ticks[resultIndex] = edgeValue - tickOffset;
                tickFlags[resultIndex++] = false;
            }
            if (isInRange(value + tickOffset)) {
                ticks[resultIndex] = value + tickOffset;
                tickFlags[resultIndex++] = labelLL.hasFlag(1);
            }
            if ((value == edgeValue) && (tickOffset < 0)) {
                ticks[resultIndex] = edgeValue - tickOffset;
                tickFlags[resultIndex++] = false;
            }
        }

        if (resultIndex == ticks.length)
            return new Object[] { ticks, tickFlags }; // All ticks are retrieved

        // Remove any blank entries
        double[] result2 = new double[resultIndex];
        System.arraycopy(ticks, 0, result2, 0, resultIndex);
        boolean[] result3 = new boolean[resultIndex];
        System.arraycopy(tickFlags, 0, result3, 0, resultIndex);
        return new Object[] { result2, result3 };
    }

    //
    // Get all visible labels on the axis.
    //
    private ArrayList getVisibleLabels() {
        //
        // Return all the visible labels.
        //
        ArrayList result = new ArrayList(); // ArrayList<Label>
        for (Object item : labelMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            double value = (Double) entry.getKey();
            Label labelLL = (Label) entry.getValue();
            // Only in-range labels that carry a numeric value and are not hidden by flags 4 or 16
            // get formatted.
            if ((isInRange(value) && !labelLL.hasFlag(4)) && !labelLL.hasFlag(16) &&
                    (labelLL.getValue() != Chart.NoValue))
                result.add(labelLL);
        }

        return result;
    }

    //
    // Put a label at the given axis coordinate.
    // @param value - the axis coordinate position of the label.
    // @param label - the label to place at the given axis coordinate position.
    //
    private Label putLabel(double value, Label labelLL) {
        // An entry with no text, no value and flag 2 carries nothing. It removes any existing
        // entry instead of being stored.
        if (MathUtil.isNullOrEmpty(labelLL.getText()) && (labelLL.getValue() == Chart.NoValue) &&
                labelLL.hasFlag(2)) {
            labelMap.remove(value);
            return null;
        }

        labelMap.put(value, labelLL);
        return labelLL;
    }

    //
    // Set dummy labels.
    //
    private Label putValueLabel(double value, double label, int flags) {
        // NoValue deletes the entry at that coordinate.
        if (label == Chart.NoValue) {
            labelMap.remove(value);
            return null;
        }

        return putLabel(value, new Label(label, flags));
    }

    //
    // Set a text label.
    //
    private Label putTextLabel(double value, String label) {
        // An empty text deletes the entry. Text labels store NoValue as their value, so formatting
        // later returns the text unchanged.
        if (MathUtil.isNullOrEmpty(label)) {
            labelMap.remove(value);
            return null;
        }

        Label labelLL = new Label(Chart.NoValue, 0);
        labelLL.setText(label);
        return putLabel(value, labelLL);
    }

    //
    // Get the label at the given axis coordinate position.
    // @param value - the axis coordinate position of interest.
    // @return the label at the given axis coordinate position. Returns null if
    // there is no label at the given axis coordinate position.
    //
    public String getLabel(double value) {
        Label labelLL = getTickLabel(value);
        return (labelLL == null) ? null : labelLL.getText();
    }

    //
    // Add a text label at the given axis coordinate.
    //
    public void addLabel(double value, String str) {
        putTextLabel(value, str);
    }

    //
    // Generate a HTML image map area for the axis surface.
    //
    public String getHTMLImageMap(String url, String target, String hoverText, int shiftX, int shiftY) {
        return axisRenderer.getHTMLImageMap(this, url, target, hoverText, shiftX, shiftY);
    }

    public String getHTMLImageMap(String url, String target, String hoverText) {
        return getHTMLImageMap(url, target, hoverText, 0, 0);
    }

    public String getHTMLImageMap(String url, String target) {
        return getHTMLImageMap(url, target, null, 0, 0);
    }

    public String getHTMLImageMap(String url) {
        return getHTMLImageMap(url, null, null, 0, 0);
    }

    //
    // Generate a HTML image map for the axis surface.
    //
    public String getAxisImageMap(int left, int top, String url, String target, String hoverText, int shiftX,
            int shiftY) {
        return axisRenderer.getAxisImageMap(this, left, top, url, target, hoverText, shiftX, shiftY);
    }

    public String getAxisImageMap(int left, int top, String url, String target, String hoverText) {
        return getAxisImageMap(left, top, url, target, hoverText, 0, 0);
    }

    public String getAxisImageMap(int left, int top, String url, String target) {
        return getAxisImageMap(left, top, url, target, null, 0, 0);
    }

    public String getAxisImageMap(int left, int top, String url) {
        return getAxisImageMap(left, top, url, null, null, 0, 0);
    }

    //
    // Write the axis description to the stream.
    //
    void writeTo(XmlWriter ds, String elemName) {
        //
        // Write element type
        //
        ds.beginElement();

        //
        // Write element attributes
        //
        int style = axisRenderer.getAlignment();
        // Alignments 8 and 2 are horizontal. minC and maxC are chart coordinates, and y grows
        // opposite to pixel offset.
        boolean horizontal = (style == 8) || (style == 2);
        ds.attribute("x", axisRenderer.getX()).attribute("y", axisRenderer.getY()).attribute("l", getAxisLength()).attribute("dir", style)
                .attribute("th", getThickness()).attribute("st", getEffectiveScaleType()).attribute("minV", getMinValue())
                .attribute("maxV", getMaxValue()).attribute("minC", (int) MathUtil.round(horizontal ?
                        (axisRenderer.getX() + getPixel(getMinValue())) : (axisRenderer.getY() - getPixel(getMinValue()))))
                .attribute("maxC", (int) MathUtil.round(horizontal ?
                        (axisRenderer.getX() + getPixel(getMaxValue())) : (axisRenderer.getY() - getPixel(getMaxValue()))));

        //
        // Write axis labels
        //
        ds.beginChild("labels").beginElement();
        for (Object item : labelMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Label labelLL = (Label) entry.getValue();
            ds.beginEntry((Double) entry.getKey()).beginValue().writeText(labelLL.getText())
                    .writeValue(labelLL.getValue()).endEntry();
        }
        ds.endElement();

        ds.endElement();
    }

    //
    // Get the tick label at the given axis coordinate position.
    // @param value - the axis coordinate position of interest.
    // @return the axis label at the given axis coordinate position. Returns
    // null if there is no tick at the given axis coordinate position.
    //
    Label getTickLabel(double value) {
        // Lookup is by exact double key, so callers must pass the very coordinate that was stored.
        return (Label) labelMap.get(value);
    }

    //
    // Remove all labels and ticks.
    //
    private void clearLabels() {
        labelMap.clear();
    }

    /**
     * Returns null for NoValue and "-" for -NoValue. A result beginning with '-' is prefixed with
     * a backslash, unless the format itself starts with '-'.
     */
    private String formatTickLabel(double value, String format) {
        //
        // Blank labels are ignored
        //
        if (value == Chart.NoValue)
            return null;
        if (value == -Chart.NoValue)
            return "-";

        // "@" and the empty or plain {value} format take the direct path, without template
        // parsing.
        boolean needFix = (format != null) && format.equals("@");

        if (needFix || MathUtil.isNullOrEmpty(format) || format.equals("{value}")) {
            //
            // Plain format
            //
            String result2 = valueFormatter.format(needFix ? "@" : null, value);
            return (result2.charAt(0) == '-') ? ("\\" + result2) : result2;
        }

        //
        // Check for "value" and "tickInc" tokens
        //
        templateParser.reset(format, 4);
        // {value} and {tickInc} are replaced. Example: "{value} of {tickInc}" with value 10 and
        // unitSpan 5 gives "10 of 5" under default formatting.
        String id;
        while ((id = templateParser.nextName()) != null) {
            String argsArg = templateParser.getFormat();
            if (id.equals("value"))
                templateParser.replaceCurrent(valueFormatter.format(argsArg, value));
            else if (id.equals("tickInc"))
                templateParser.replaceCurrent(valueFormatter.format(argsArg, unitSpan));
        }

        String result2 = templateParser.substitute(valueFormatter);

        //
        // Escape a leading "-" produced by formatting with a backslash.
        //
        if ((result2.length() > 0) && (result2.charAt(0) == '-') && (format.charAt(0) != '-'))
            result2 = "\\" + result2;
        return result2;
    }

    //
    // Format the label using a format string
    //
    String formatLabelTemplate(String f, double value, int tickIndex) {
        //
        // Parse the argument
        //
        templateParser.reset(f, tickIndex);
        String id;
        while ((id = templateParser.nextName()) != null) {
            String argsArg = templateParser.getFormat();
            if (id.equals("value"))
                templateParser.replaceCurrent(valueFormatter.format(argsArg, value));
            else if (id.equals("label"))
                templateParser.replaceCurrent(formatLabel(argsArg, value));
            else
                chart.expandDefaultToken(templateParser, valueFormatter, 0, (int) MathUtil.round(value), id);
        }

        return templateParser.substitute(valueFormatter);
    }

    //
    // Get the label at the given tick.
    //
    String formatLabel(String format, double value) {
        //
        // Get the tick
        //
        Label labelLL = getTickLabel(value);
        if (labelLL == null)
            return null;

        String str;
        if (MathUtil.isNullOrEmpty(format)) {
            //
            // Use the existing label text, or a default format of its value
            //
            str = labelLL.getText();
            if (MathUtil.isNullOrEmpty(str)) {
                value = labelLL.getValue();
                if (value != Chart.NoValue) {
                    if (BarShapeUtil.isWithinRange(value)) {
                        str = valueFormatter.format((value % 86400 == 0) ? "mmm dd, yyyy" : "mmm dd, yyyy hh:nn:ss",
                                value);
                    } else
                        str = valueFormatter.format(null, value);
                }
            }
        } else {
            //
            // Use the user provided format to format the label
            //
            value = labelLL.getValue();
            if (value != Chart.NoValue)
                str = valueFormatter.format(format, value);
            else
                // If there is no value, just return the text. It is a pre-formatted
                // label.
                str = labelLL.getText();
        }

        return str;
    }

    //
    // Check if a number is an integer multiple of another number, within
    // tolerance.
    //
    private boolean isAlignedTo(double m, double n) {
        //
        // A missing value is considered as aligned
        //
        if (m == Chart.NoValue)
            return true;

        //
        // Check for monthly interval or yearly interval
        //
        if (n == 2592000) {
            //
            // Check it is the start of a month.
            //
            if (((new DateTimeValue((long) m)).getDay() == 1) && (m % 86400 == 0))
                return true;
            return false;
        }
        if (n == 31104000) {
            //
            // Check it is the start of a year.
            //
            DateTimeValue dt = new DateTimeValue((long) m);
            if ((dt.getMonth() == 1) && (dt.getDay() == 1) && (m % 86400 == 0))
                return true;
            return false;
        }

        //
        // For most cases, simply use modulo to check.
        //
        // Check for integers
        if (MathUtil.isInRange(-Integer.MAX_VALUE, n, Integer.MAX_VALUE) && (n == Math.floor(n))) {
            if (m % n == 0)
                return true;
            else
                return false;
        }

        //
        // For floating point values, allow a tolerance of n / 1.0E8.
        //
        double residural = Math.abs(m) % Math.abs(n);
        double minThreshold = n / 1.0E8;
        double maxThreshold = n - minThreshold;

        return !MathUtil.isInRange(minThreshold, residural, maxThreshold);
    }

    //
    // Checks if a list of values are all aligned to an increment.
    //
    private boolean allAligned(double[] values, double inc) {
        for (int i = 0; i < values.length; ++i) {
            if (!isAlignedTo(values[i], inc))
                return false;
        }

        return true;
    }

    //
    // Evaluate the condition
    //
    private boolean compareCondition(String cond, double val) {
        // Condition strings compare val, which is (max abs tick minus threshold), with zero.
        // Unknown or null strings count as true.
        if (cond != null) {
            if (cond.equals(">"))
                return (val > 0);
            else if (cond.equals("<"))
                return (val < 0);
            else if ((cond.equals(">=")))
                return (val >= 0);
            else if ((cond.equals("<=")))
                return (val <= 0);
            else if (cond.equals("=") || cond.equals("=="))
                return (val == 0);
            else if (cond.equals("<>") || cond.equals("!="))
                return (val != 0);
        }

        return true;
    }

    //
    // Compute the best match label format for given ticks.
    //
    private int[] matchFormats(double[] ticks) {
        //
        // Applicability of each format is determined by the conditional labels.
        //
        int[] w2 = new int[ticks.length]; // The selected format index for each tick
        boolean[] bb = new boolean[ticks.length]; // true if coordinates are covered by committed formats
        boolean[] cf = new boolean[labelFormats.size()]; // true if the format is applicable

        // Normally applicable
        Arrays.fill(w2, -1);
        boolean applicable = true;

        for (int i = 0; i < labelFormats.size(); ++i) {
            LabelFormat format = (LabelFormat) labelFormats.get(i);
            // A condition entry is never chosen itself. "align", "true", "false" and comparisons
            // set the state, and "else" flips the previous state.
            if (format.threshold != Chart.NoValue) {
                // Need to check for condition
                cf[i] = false;

                if (format.text.equals("align")) {
                    applicable = allAligned(ticks, format.threshold);
                } else if (format.text.equals("else")) {
                    applicable = !applicable;
                } else if (format.text.equals("true")) {
                    applicable = true;
                } else if (format.text.equals("false")) {
                    applicable = false;
                } else {
                    applicable = compareCondition(format.text,
                            (new ArrayMath(ticks)).abs().max() - format.threshold);
                }

                // Continue to next format
                continue;
            }

            cf[i] = applicable;
            if (!applicable || MathUtil.isNullOrEmpty(format.text))
                continue;

            //
            // Selection values: -1 for not selected, 0 or greater for the format
            // index, and 0x7fffffff for already taken by a later format.
            //
            double[] values = Chart.mapByIndex(format.index, ticks);
            // When no mapped values exist for the index the ticks are used, and the break below
            // ends the scan after this format.
            if (values == null)
                values = ticks;

            for (int i2 = 0; i2 < values.length; ++i2) {
                //
                // Skip confirmed blank and committed format.
                //
                if ((values[i2] == Chart.NoValue) || (w2[i2] != -1) && (w2[i2] != 0x7fffffff))
                    continue;

                //
                // For aggregated mode, only apply to a range of format.span if
                // available.
                //
                int startMismatchI = Math.max(0, (i2 - format.span + 1));
                int endI = Math.min((i2 + format.span), values.length);
                int gotoI = startMismatchI;
                if (!bb[i2]) {
                    for (; (gotoI < endI) && ((w2[gotoI] == -1) || (w2[gotoI] == 0x7fffffff)); ++gotoI) {
                        // No Statements
                    }
                }

                if (gotoI < endI)
                    w2[i2] = 0x7fffffff; // Cannot find an uncommitted span
                else {
                    w2[i2] = i; // commit the format and cover the span
                    Arrays.fill(bb, startMismatchI, endI, true);
                }
            }

            if (values == ticks)
                break; // Format is not masked.
        }

        //
        // For the first tick with a final format, find the best replacement
        // format.
        //
        for (int i = 0; i < w2.length; ++i) {
            //
            // Only interested in final formats
            //
            int committed = w2[i];
            if ((committed < 0) || (committed >= labelFormats.size()))
                continue;
            LabelFormat format = (LabelFormat) labelFormats.get(committed);
            if (!format.isFinal)
                continue;

            //
            // We need to find the best replacement for the final format
            //
            for (; (committed > 0) && (!cf[committed] || ((LabelFormat) labelFormats.get(committed)).isFinal);
                    (committed) -= 1) {
                // No Statements
            }

            while (!cf[committed] && (committed < w2[i]))
                ++committed;
            w2[i] = committed;
            break;
        }

        return w2;
    }

    //
    // Create the texts of the visible labels.
    //
    private void updateLabels() {
        ArrayList labels = getVisibleLabels(); // ArrayList<Label>
        if (labels.size() == 0)
            return;

        double[] labels2 = new double[labels.size()];
        for (int labelIndex = 0; labelIndex < labels2.length; ++labelIndex)
            labels2[labelIndex] = ((Label) labels.get(labelIndex)).getValue();

        //
        // Set the precision for auto format
        //
        boolean allFinite = allFinite(labels2);
        // All-date labels use default precision. Otherwise precision follows the labels' spacing.
        // It is restored at the end.
        int oldPrecision = valueFormatter.setPrecision(allFinite ? -1 : getDecimalPrecision(labels2));

        //
        // Check if need special date/time format
        //
        if (labelFormats.size() == 0) {
            //
            // There is no format specified. Use simple auto-scaling.
            //
            String format = allFinite ? getDateFormat(labels2) : "@";

            for (int n1 = 0; n1 < labels2.length; ++n1)
                ((Label) labels.get(n1)).setText(formatTickLabel(labels2[n1], format));
        } else {
            //
            // There are one or more label format specified. Select a format for
            // each label.
            //
            int[] formatIndexes = matchFormats(labels2);

            for (int n0 = 0; n0 < formatIndexes.length; ++n0) {
                int n2 = formatIndexes[n0];
                Label labelLL = (Label) labels.get(n0);
                // The index counts from the end of the format list, so earlier formats get higher
                // indexes.
                labelLL.setIndex(labelFormats.size() - 1 - n2);

                // "~~" marks ticks with no matching format and "-" marks blocked ones.
                if (n2 < 0)
                    labelLL.setText("~~");
                else if (n2 >= labelFormats.size())
                    labelLL.setText("-");
                else {
                    labelLL.setText(formatTickLabel(labels2[n0], ((LabelFormat) labelFormats.get(n2)).text));
                }
            }
        }

        //
        // Restore the previous precision.
        //
        valueFormatter.setPrecision(oldPrecision);
    }

    //
    // Update auto-scale ticks and labels for the axis.
    //
    void updateAutoScale(double minValue, double maxValue) {
        // Only auto or unknown scales recompute ticks. Fixed scales just refresh their labels.
        if ((getScaleType() == 0) || (getScaleType() == 1))
            autoScaleTicks(minValue, maxValue);
        updateLabels();
    }

    //
    // Update the ticks and labels from the synced axis.
    //
    void updateLayout() {
        //
        // This method should only be called once
        //
        if (layoutDone)
            return;
        layoutDone = true;

        //
        // The remaining part assumes the axis is synchronized to another axis
        //
        if (syncedAxis == null)
            return;

        //
        // Ensure the synced axis is updated first
        //
        syncedAxis.updateLayout();

        if (scaleType == 7) { // Copied axis
            //
            // When copying an axis, all its ticks and labels are added
            //
            double[] ticks = syncedAxis.getTickValues(true);
            if (ticks == null)
                return;

            for (int i = 0; i < ticks.length; ++i) {
                double tickv = ticks[i];
                if (!labelMap.containsKey(tickv)) {
                    // Copying keeps the source's own labels, including dummies, and skips
                    // coordinates that already have an entry.
                    labelMap.put(tickv, syncedAxis.getTickLabel(tickv).copy());
                }
            }
            return;
        } else if (isAutoSynced()) {
            //
            // Add the mapped ticks of the synced axis.
            //
            double[] ticks = syncedAxis.getTicks();
            if (ticks == null)
                return;

            for (int i = 0; i < ticks.length; ++i) {
                // Only the source's major ticks (flag 8) are mirrored, with flag 0x10 cleared, and
                // mapped through ratio and offset.
                double ticki = ticks[i] * syncRatio + syncOffset;
                if (getTickLabel(ticki) == null) {
                    Label synclabelLL = syncedAxis.getTickLabel(ticks[i]);
                    if (synclabelLL.hasFlag(8))
                        putValueLabel(ticki, ticki, synclabelLL.getFlags() & ~0x10);
                }
            }
        } else {
            //
            // Compute own ticks for the synced range.
            //
            computeAutoTicks();
        }

        //
        // Because labels are added, labels need to be updated.
        //
        updateLabels();
    }

    //
    // Draw the axis.
    //
    void render() {
        axisRenderer.renderAxis(this, drawArea);
    }

    //
    // Draw the title touching (x, y) with its keypad point align, for an axis not on a side of
    // a plot area.
    //
    void drawTitle(int x, int y, int align) {
        axisRenderer.drawTitle(drawArea, x, y, align);
    }

    //
    // Draw the zones of the axis as bands across the plot area (x1, y1)-(x2, y2).
    //
    void drawZones(int x1, int y1, int x2, int y2) {
        axisRenderer.drawZones(drawArea, this, x1, y1, x2, y2);
    }

    //
    // Draw the lines of the marks on top of the layers, or behind them, across the plot area.
    //
    void drawMarks(int x1, int y1, int x2, int y2, boolean onTop) {
        axisRenderer.drawMarks(drawArea, this, x1, y1, x2, y2, onTop);
    }

    //
    // Method to draw a grid using the axis ticks.
    //
    void drawGrid(int startX, int startY, int endX, int endY, int c, boolean hideLine1, boolean hideLine2) {
        axisRenderer.drawGrid(drawArea, this, startX, startY, endX, endY, c, hideLine1, hideLine2);
    }

    //
    // Method to fill a grid using the axis ticks.
    //
    void drawGridFill(int x1, int y1, int x2, int y2, int c, boolean hideLine1, boolean hideLine2) {
        axisRenderer.drawGridFill(drawArea, this, x1, y1, x2, y2, c, hideLine1, hideLine2);
    }

    //
    // Method to draw a polyline using the axis.
    //
    void drawPolyline(int startX, int startY, double[] data, boolean smooth) {
        axisRenderer.drawPolyline(drawArea, this, startX, startY, data, smooth);
    }

    //
    // Method to draw a polygon using the axis.
    //
    void drawPolygon(int startX, int startY, double[] data) {
        axisRenderer.drawPolygon(drawArea, this, startX, startY, data);
    }

    //
    // Query if the axis follows the ticks of the synced axis.
    //
    private boolean isAutoSynced() {
        // Scale-locked axes compute their own ticks. Other synced axes follow the source ticks
        // only when both rounding flags resolve to true.
        if (scaleLocked)
            return false;
        else
            return autoScale.resolveFlag(true, true);
    }

    //
    // Check if all values in an array pass BarShapeUtil.isWithinRange.
    //
    private boolean allFinite(double[] values) {
        for (int n = 0; n < values.length; ++n) {
            if (!BarShapeUtil.isWithinRange(values[n]))
                return false;
        }

        return true;
    }

    //
    // Gets the number of decimal digits needed for a set of values. Returns -1
    // if there are fewer than 2 values, or for unevenly spaced log axis values.
    //
    private int getDecimalPrecision(double[] values) {
        if ((values == null) || (values.length < 2))
            return -1;

        //
        // Find out the minimum and maximum unit of precision needed
        //
        int maxPrecision = 0; // for treating value as discrete values.
        int logPrecision = 0; // for treating value as spacing values.
        double maxDiff = 0; // for log axis check
        double minDiff = 1.7e300; // for log axis check

        boolean isLog = isLogScale();
        for (int n0 = 0; n0 < values.length; ++n0) {
            //
            // For maxPrecision, we test the decimal part, allowing one, two,
            // three or four decimal digits.
            //
            double v = values[n0];
            if (maxPrecision < 4) {
                int rrv = (int) Math.round((v - Math.floor(v)) * 10000.0);
                if ((rrv > 0) && (rrv < 10000)) {
                    if (rrv % 1000 == 0)
                        maxPrecision = Math.max(maxPrecision, 1); // 1 digit after decimal point
                    else if (rrv % 100 == 0)
                        maxPrecision = Math.max(maxPrecision, 2); // 2 digit after decimal point
                    else if (rrv % 10 == 0)
                        maxPrecision = Math.max(maxPrecision, 3); // 3 digit after decimal point
                    else
                        maxPrecision = Math.max(maxPrecision, 4); // 4 digit after decimal point
                }
            }

            //
            // For logPrecision, we test the difference of tick values.
            //
            if (n0 == 0)
                continue; // no difference yet.
            double difference = Math.abs(v - values[n0 - 1]);
            if (isLog) {
                maxDiff = Math.max(difference, maxDiff);
                minDiff = Math.min(difference, minDiff);
                // On log axes spacing varying by about 10x or more returns -1 (auto precision).
                if (minDiff * 9.9999 < maxDiff)
                    return -1;
            }

            // Example: difference 0.05 gives zeroPos 2, m = 500, which is a multiple of 100, so 2
            // digits.
            int zeroPos = (int) Math.ceil(-MathUtil.log10(difference));
            if (zeroPos > -1) {
                int m = (int) Math.round(difference * Math.pow(10, zeroPos + 2));
                if (m >= 1000)
                    --zeroPos;
                else if (m % 100 != 0) {
                    ++zeroPos;
                    if (m % 10 != 0)
                        ++zeroPos;
                }

                logPrecision = Math.max(logPrecision, zeroPos);
            }
        }

        return Math.max(maxPrecision, logPrecision);
    }

    //
    // Compute a date/time format that can differentiate a list of dates and
    // times.
    //
    private String getDateFormat(double[] values) {
        boolean hasTimeOnly = true;
        boolean hasDayOnly = true;
        boolean hasMonthOnly = true;

        for (int n = 0; n < values.length; ++n) {
            double v = values[n];
            if (v != Chart.NoValue) {
                DateTimeValue dtValue = new DateTimeValue((long) v);

                if (dtValue.getHour() != 0)
                    hasTimeOnly = false;

                if (dtValue.getDay() != 1)
                    hasDayOnly = false;

                if (dtValue.getMonth() != 1)
                    hasMonthOnly = false;

                // Only the hour is checked: any non-midnight value ends the scan, and the
                // date-and-time format is used.
                if (!hasTimeOnly)
                    break;
            }
        }

        // Generate the needed formats
        if (!hasTimeOnly)
            return (axisRenderer.getDefaultTickSpacing() > 20) ? "{value|mm/dd/yy\nhh:nn:ss}" : "{value|mm/dd/yy hh:nn:ss}";
        else if (!hasDayOnly)
            return "{value|mm/dd/yyyy}";
        else if (!hasMonthOnly)
            return "{value|mm/yyyy}";
        else
            return "{value|yyyy}";
    }
}
