package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/// <summary>
/// Represents an angular axis in a PolarChart. It is a circular axis around a polar
/// chart. 
/// </summary>
public class AngularAxis {
    private PolarChart polarChart;
    private DrawArea drawArea;
    private ValueFormatter formatter;

    private double minValue;
    private double maxValue;
    private double angle;
    private boolean reverse;

    private TreeMap labels = new TreeMap(); // from double to string
    private TreeMap labelBoxes = new TreeMap(); // from double to TextBox
    private int labelGap;
    private LabelBox labelBox;

    //
    // A zone on this axis.
    //
    private static class Zone {
        double startValue;
        double endValue;
        double innerRadius;
        double outerRadius;
        int fillColor;
        int edgeColor;

        Zone(double startValue, double endValue, double innerRadius,
            double outerRadius, int fillColor, int edgeColor) {
            this.startValue = startValue;
            this.endValue = endValue;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.fillColor = fillColor;
            this.edgeColor = edgeColor;
        }
    };

    private ArrayList zones = new ArrayList();


    //
    // Create the angular axis. This constructor is internal.
    //
    AngularAxis(PolarChart polarChart, DrawArea drawArea, ValueFormatter formatter) {
        this.polarChart = polarChart;
        this.drawArea = drawArea;
        this.formatter = formatter;

        minValue = 0.0;
        maxValue = 360.0;
        angle = 0.0;
        reverse = false;

        labelGap = 10;
        labelBox = new LabelBox(drawArea);
        labelBox.setFontStyle("bold");
        labelBox.setFontSize(10.0);
        labelBox.setText("{value}");
    }


    /// <summary>
    /// Set the font of the axis labels.
    /// </summary>
    /// <param name="fontName">Font name.</param>
    /// <param name="fontSize">Font size.</param>
    /// <param name="fontColor">Font color.</param>
    /// <param name="fontAngle">Font angle.</param>
    /// <returns>TextBox object for setting other font attributes.</returns>
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor,
        double fontAngle) {
        labelBox.setFontStyle(fontName);
        labelBox.setFontSize(fontSize);
        labelBox.setFontColor(fontColor);
        labelBox.setFontAngle(fontAngle);
        return labelBox;
    }

    /// <summary>
    /// Set the font of the axis labels.
    /// </summary>
    public TextBox setLabelStyle(String fontName, double fontSize, int fontColor) {
        return setLabelStyle(fontName, fontSize, fontColor, 0);
    }

    /// <summary>
    /// Set the font of the axis labels.
    /// </summary>
    public TextBox setLabelStyle(String fontName, double fontSize) {
        return setLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    /// <summary>
    /// Set the font of the axis labels.
    /// </summary>
    public TextBox setLabelStyle(String fontName) {
        return setLabelStyle(fontName, 10.0, Chart.TextColor, 0);
    }

    /// <summary>
    /// Set the font of the axis labels.
    /// </summary>
    public TextBox setLabelStyle() {
        return setLabelStyle("bold", 10.0, Chart.TextColor, 0);
    }


    /// <summary>
    /// Sets the gap between the axis and its labels.
    /// </summary>
    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    /// <summary>
    /// Sets the angle at which the axis starts.
    /// </summary>
    public void setAngle(double angle) {
        this.angle = angle;
    }

    /// <summary>
    /// Sets whether the axis runs in the reverse direction.
    /// </summary>
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /// <summary>
    /// Makes the axis run in the reverse direction.
    /// </summary>
    public void setReverse() {
        setReverse(true);
    }

    /// <summary>
    /// Set the labels of the angular axis.
    /// </summary>
    /// <param name="labels">Labels to add. If null or empty, the axis is left
    /// unchanged.</param>
    /// <returns>TextBox object for setting further text box attributes.</returns>
    public TextBox setLabels(String[] labels) {
        // Category labels sit at 0, 1, ... and the range ends at the count, so the last label does
        // not land on top of the first.
        if ((null != labels) && (labels.length > 0)) {
            minValue = 0;
            maxValue = labels.length;

            //
            // Just set the labels as the ticks.
            //
            this.labels.clear();
            for (int i = 0; i < labels.length; ++i)
                addLabel(i, labels[i]);
        }
        return labelBox;
    }

    /// <summary>
    /// Set the labels of the angular axis from values.
    /// </summary>
    /// <param name="values">Values to add.</param>
    /// <param name="format">Format string. Can be null or empty string, which means
    /// use the default format of "{value}".</param>
    /// <returns>TextBox object for setting further text box attributes.</returns>
    public TextBox setLabels(double[] values, String format) {
        if ((null != values) && (values.length > 0)) {
            minValue = 0;
            maxValue = values.length;

            //
            // Just set the labels as the ticks.
            //
            if (MathUtil.isNullOrEmpty(format))
                format = "{value}";

            labels.clear();
            for (int i = 0; i < values.length; ++i) {
                // A NoValue entry still takes a slot, with an empty label, so the following labels
                // keep their positions.
                if (values[i] != Chart.NoValue)
                    addLabel(i, formatValue(format, values[i], true));
                else
                    addLabel(i, "");
            }
        }

        return labelBox;
    }

    /// <summary>
    /// Set the labels of the angular axis from values.
    /// </summary>
    /// <param name="values">Values to add.</param>
    /// <returns>TextBox object for setting further text box attributes.</returns>
    public TextBox setLabels(double[] values) {
        return setLabels(values, null);
    }

    public TextBox setLabels2(double[] values, String format) {
        return setLabels(values, format);
    }

    public TextBox setLabels2(double[] values) {
        return setLabels(values);
    }

    /// <summary>
    /// Adds a label at the given position on the axis.
    /// </summary>
    /// <param name="value">The position of the label.</param>
    /// <param name="label">The label text. null is stored as an empty string.</param>
    public void addLabel(double value, String label) {
        // Keys are exact doubles, so adding a label at a position that already has one replaces
        // it.
        labels.put(new Double(value), (null == label) ? "" : label);
    }

    /// <summary>
    /// Set a linear scale on the angular axis.
    /// </summary>
    public void setLinearScale(double minValue, double maxValue, String[] labels) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.labels.clear();
        if ((null == labels) || (labels.length <= 0))
            return;

        //
        // Just set the labels as the ticks.
        //
        double step = (maxValue - minValue) / labels.length;
        for (int i = 0; i < labels.length; ++i)
            addLabel(minValue + step * i, labels[i]);
    }

    /// <summary>
    /// Set a linear scale on the angular axis.
    /// </summary>
    public void setLinearScale2(double minValue, double maxValue, String[] labels) {
        setLinearScale(minValue, maxValue, labels);
    }

    /// <summary>
    /// <para>Set a linear scale on the angular axis, and generate the axis ticks
    /// from the given increments.</para>
    /// 
    /// <para>If the major tick increment is 0 or NoValue, only the axis range is set
    /// and the existing labels are kept.</para>
    /// 
    /// <para>Each label can have some special characters to control the axis label
    /// layout:</para>
    /// 
    /// <para>- A label starting with "-" marks a minor tick.</para>
    /// 
    /// <para>- A label starting with "~" marks a hidden tick.</para>
    /// 
    /// <para>- A label starting with "~~" is not treated as a tick.</para>
    /// 
    /// <para>- The label string "^" is replaced by the value formatted with the label
    /// format.</para>
    /// 
    /// </summary>
    /// <param name="minValue">The minimum value on the axis.</param>
    /// <param name="maxValue">The maximum value on the axis.</param>
    /// <param name="majorTickInc">The increment between major ticks.</param>
    /// <param name="minorTickInc">
    /// The increment between minor ticks. 0 means no minor ticks on the axis.</param>
    public void setLinearScale(double minValue, double maxValue, double majorTickInc,
        double minorTickInc) {
        this.minValue = minValue;
        this.maxValue = maxValue;

        //
        //Check if auto-scaling is disabled.
        //
        if ((majorTickInc == 0) || (majorTickInc == Chart.NoValue))
            return;

        //
        // Auto-scaling
        //
        this.labels.clear();

        //
        // Swap the min and max values if min > max.
        //
        if (minValue > maxValue) {
            double temp = minValue;
            minValue = maxValue;
            maxValue = temp;
        }

        //
        // Allocate the major tick positions
        //
        majorTickInc = Math.max((maxValue - minValue) / 2000.0,
            Math.abs(majorTickInc));

        if (minorTickInc != 0)
            minorTickInc = Math.max((maxValue - minValue) / 10000.0,
                Math.abs(minorTickInc));

        // The tolerance keeps rounding drift from adding a tick at maxValue, which is the same
        // angle as minValue on a circle.
        double tickOffset = 0.0001 * majorTickInc;

        for (double i = minValue; i < maxValue - tickOffset; i = i + majorTickInc) {
            addLabel(i, "^");

            if (minorTickInc != 0)
                for (double j = i + minorTickInc; j < i + majorTickInc - tickOffset; j = j + minorTickInc)
                    addLabel(j, "-");
        }
    }

    /// <summary>
    /// Set a linear scale on the angular axis with major ticks only.
    /// </summary>
    /// <param name="minValue">The minimum value on the axis.</param>
    /// <param name="maxValue">The maximum value on the axis.</param>
    /// <param name="majorTickInc">The increment between major ticks.</param>
    public void setLinearScale(double minValue, double maxValue, double majorTickInc) {
        setLinearScale(minValue, maxValue, majorTickInc, 0);
    }

    /// <summary>
    /// Set the range of the angular axis without generating ticks.
    /// </summary>
    /// <param name="minValue">The minimum value on the axis.</param>
    /// <param name="maxValue">The maximum value on the axis.</param>
    public void setLinearScale(double minValue, double maxValue) {
        setLinearScale(minValue, maxValue, 0, 0);
    }


    //
    // Convert a value to an angle rounded to an integer
    //
    int angleToPixel(double value) {
        return (int)Math.round(valueToAngle(value));
    }

    //
    // Convert a value to an angle.
    //
    double valueToAngle(double value) {
        // A full axis span maps to 360 degrees. For example, on a 0 to 8 axis, value 2 gives 90
        // degrees, which is then offset by the start angle and wrapped.
        double angle = (value - minValue) / (maxValue - minValue) * 360;
        if (reverse)
            return MathUtil.positiveMod(this.angle - angle, 360);
        else
            return MathUtil.positiveMod(this.angle + angle, 360);
    }

    //
    // Convert an angle to a value.
    //
    double angleToValue(double angle) {
        // This is the inverse of valueToAngle; the result is not wrapped, so it always lies
        // between minValue and maxValue.
        if (reverse)
            angle = MathUtil.positiveMod(this.angle - angle, 360);
        else
            angle = MathUtil.positiveMod(angle - this.angle, 360);
            
		return angle / 360 * (maxValue - minValue)+ minValue;
    }

    //
    // Checks if the angular axis is inverted
    //
    boolean isInverted() {
        // The axis draws inverted when exactly one of reverse or a descending range applies; if
        // both apply, they cancel.
        return reverse ^ (minValue > maxValue);
    }

    private String getLabel(double value) {
        return (String)labels.get(new Double(value));
    }

    String getLabelText(double tickValue) {
        return formatLabel(getLabel(tickValue), tickValue, true);
    }

    private String formatLabel(String label, double value, boolean allowSwap) {
        //
        // Strip the leading "-" or "~" control characters
        //
        if (MathUtil.isNullOrEmpty(label))
            return null;
        else if (label.equals("^"))
            return formatValue(labelBox.getText(), value, false);
        else {
            char ch = label.charAt(0);
            char ch2 = (label.length() > 1) ? label.charAt(1) : 0;

            // "~~" labels are returned only when allowSwap is set, so they appear in image map
            // text but are never drawn. A backslash escapes a leading "-" or "~" that is part of
            // the text.
            if ((ch == '-') || (ch == '~'))
                if (ch2 == '~')
                    return allowSwap ? label.substring(2) : null;
                else if ((ch2 == '\\') && (label.length() > 2) && (label.charAt(2) == '~'))
                    return label.substring(2);
                else
                    return label.substring(1);
            else if ((ch == '\\') && ((ch2 == '-') || (ch2 == '~')))
                return label.substring(1);
            else
                return label;
        }
    }


    /// <summary>
    /// Get the tick positions
    /// </summary>
    /// <returns>The tick positions</returns>
    public double[] getTicks() {
        return getFilteredTicks(true, true);
    }

    //
    // Get minor and major ticks
    //
    double[] getFilteredTicks(boolean includeMinor, boolean includeHidden) {
        //
        // Convert the axis labels into a tick array to filter out the hidden ticks
        //
        double[] tickPos = new double[labels.size()];
        int i = 0;
        for (Iterator p = labels.entrySet().iterator(); p.hasNext(); ) {
            Map.Entry v = (Map.Entry)p.next();

            String label = (String)v.getValue();
            // Empty labels and labels starting with "~~" are label text only and never become
            // ticks.
            if (!MathUtil.isNullOrEmpty(label) && !label.startsWith("~~")) {
                char ch = label.charAt(0);
                if (!(((ch == '-') && !includeMinor) || ((ch == '~') && !includeHidden)))
                    tickPos[i++] = ((Double)v.getKey()).doubleValue();
            }
        }

        //
        // Array trimming
        //
        if (i == tickPos.length)
            return tickPos;
        else {
            double[] ret = new double[i];
            System.arraycopy(tickPos, 0, ret, 0, i);
            return ret;
        }
    }


    /// <summary>
    /// Add a zone to the polar chart along this axis.
    /// </summary>
    /// <param name="startValue">The beginning of the zone.</param>
    /// <param name="endValue">The end of the zone.</param>
    /// <param name="innerRadius">The inside radius of the zone. NoValue means the
    /// center.</param>
    /// <param name="outerRadius">The outside radius of the zone. NoValue means the
    /// full radius.</param>
    /// <param name="fillColor">The fill color of the zone.</param>
    /// <param name="edgeColor">The border color of the zone. -1 means the same color
    /// as fillColor.</param>
    public void addZone(double startValue, double endValue, double innerRadius,
        double outerRadius, int fillColor, int edgeColor)
    {
        // -1 is a sentinel meaning "use the fill color", so an edge color of exactly -1 cannot be
        // requested.
        if (edgeColor == -1)
            edgeColor = fillColor;

        zones.add(new Zone(startValue, endValue, innerRadius, outerRadius, fillColor,
            edgeColor));
    }

    /// <summary>
    /// Add a zone to the polar chart along this axis.
    /// </summary>
    /// <param name="startValue">The beginning of the zone.</param>
    /// <param name="endValue">The end of the zone.</param>
    /// <param name="innerRadius">The inside radius of the zone.</param>
    /// <param name="outerRadius">The outside radius of the zone.</param>
    /// <param name="fillColor">The fill color of the zone.</param>
    public void addZone(double startValue, double endValue, double innerRadius,
        double outerRadius, int fillColor)
    {
        addZone(startValue, endValue, innerRadius, outerRadius, fillColor, -1);
    }

    /// <summary>
    /// Add a zone covering the full radius of the polar chart.
    /// </summary>
    /// <param name="startValue">The beginning of the zone.</param>
    /// <param name="endValue">The end of the zone.</param>
    /// <param name="fillColor">The fill color of the zone.</param>
    /// <param name="edgeColor">The border color of the zone. -1 means the same color
    /// as fillColor.</param>
    public void addZone(double startValue, double endValue, int fillColor, int edgeColor)
    {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, edgeColor);
    }

    /// <summary>
    /// Add a zone covering the full radius of the polar chart.
    /// </summary>
    /// <param name="startValue">The beginning of the zone.</param>
    /// <param name="endValue">The end of the zone.</param>
    /// <param name="fillColor">The fill color of the zone.</param>
    public void addZone(double startValue, double endValue, int fillColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, -1);
    }

    public void addZone2(double startValue, double endValue, int fillColor, int edgeColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, edgeColor);
    }

    public void addZone2(double startValue, double endValue, int fillColor) {
        addZone(startValue, endValue, Chart.NoValue, Chart.NoValue, fillColor, -1);
    }


    /// <summary>
    /// <para>Create an image map for the axis labels.</para>
    /// 
    /// <para>During string substitution, {value} is the tick position and {label}
    /// is the tick label.</para>
    /// </summary>
    /// <param name="filter">If this parameter is the string "{disable}", no image map
    /// is created.</param>
    /// <param name="format">The format string. If null or empty, the default format
    /// is used.</param>
    /// <param name="hrefFormat">Additional format string.</param>
    /// <param name="offsetX">Offset to add to the imagemap coordinates.</param>
    /// <param name="offsetY">Offset to add to the imagemap coordinates.</param>
    /// <returns>The image map for the labels. Returns null if the filter
    /// parameter is the string "{disable}".</returns>
    public String getHTMLImageMap(String filter, String format, String hrefFormat,
        int offsetX, int offsetY) {
        //
        // Is image map disabled?
        //
        if ((null != filter) && filter.equals("{disable}"))
            return null;

        // 
        // Append the format, or the default one
        //
        filter = BarShapeUtil.appendQuery(filter, BarShapeUtil.withDefault(format,
            defaultFormat()));

        StringBuffer ret = new StringBuffer();

        //
        // Add regions for all labels
        //
        double[] xyPos = getTicks();
        for (int i = 0; i < xyPos.length; ++i) {
            // Only ticks whose labels were laid out get an image map region; layoutLabels must run
            // first to fill labelBoxes.
            LabelBox labelBox = (LabelBox)labelBoxes.get(new Double(xyPos[i]));
            if (labelBox == null) 
                continue;
            
            BarShapeUtil.appendAreaTag(ret, BarShapeUtil.getAreaCoords(labelBox.getCorners(),
                offsetX, offsetY), formatTemplate(filter, xyPos[i], 2),
                formatTemplate(hrefFormat, xyPos[i], 1));
        }

        return ret.toString();
    }

    /// <summary>
    /// Create an image map for the axis labels.
    /// </summary>
    public String getHTMLImageMap(String filter, String format, String hrefFormat) {
        return getHTMLImageMap(filter, format, hrefFormat, 0, 0);
    }

    /// <summary>
    /// Create an image map for the axis labels.
    /// </summary>
    public String getHTMLImageMap(String filter, String format) {
        return getHTMLImageMap(filter, format, null, 0, 0);
    }

    /// <summary>
    /// Create an image map for the axis labels.
    /// </summary>
    public String getHTMLImageMap(String filter) {
        return getHTMLImageMap(filter, null, null, 0, 0);
    }


    /// <summary>
    /// <para>Create an image map of sectors along the angular axis.</para>
    /// 
    /// <para>During string substitution, {value} is the axis value at the middle
    /// of the sector and {label} is the label at that value.</para>
    /// </summary>
    /// <param name="segments">The number of sectors in a circle. At least 2 are used.</param>
    /// <param name="width">The width of the sectors, centered on the axis radius.</param>
    /// <param name="filter">If this parameter is the string "{disable}", no image map
    /// is created.</param>
    /// <param name="format">The format string. If null or empty, the default format
    /// is used.</param>
    /// <param name="hrefFormat">Additional format string.</param>
    /// <param name="offsetX">Offset to add to the imagemap coordinates.</param>
    /// <param name="offsetY">Offset to add to the imagemap coordinates.</param>
    /// <returns>The image map for the axis. Returns null if the filter
    /// parameter is the string "{disable}".</returns>
    public String getAxisImageMap(int segments, int width, String filter, String format,
        String hrefFormat, int offsetX, int offsetY) {
        // At least two segments are needed so that each sector spans at most 180 degrees.
        segments = Math.max(2, segments);  // block division by zero
        int centerX = offsetX + polarChart.getCenterX();
        int centerY = offsetY + polarChart.getCenterY();

        //
        // Is image map disabled?
        //
        if ((null != filter) && filter.equals("{disable}"))
            return null;

        // 
        // Append the format, or the default one
        //
        filter = BarShapeUtil.appendQuery(filter, BarShapeUtil.withDefault(format,
            defaultFormat()));

        //
        // Add regions for the axis
        //
        int axisRadius = polarChart.getRadius();
        int radius = axisRadius + width / 2;
        int insideRadius = radius - width;
        StringBuffer ret = new StringBuffer();
        // Rounds the centre values to 1/10000 of a segment's share of the range, so floating-point
        // noise does not appear in the generated text.
        double roundTo = Math.abs(maxValue - minValue) / (segments * 10000);

        for (int i = 0; i < segments; ++i)
        {
            // The sectors split the circle evenly; the centre is taken before the end angle wraps.
            double startAngle = angle + 360.0 * i / segments;
            double endAngle = MathUtil.positiveMod(startAngle + 360.0 / segments, 360);
            double centreAngle = MathUtil.roundTo(
                angleToValue(startAngle + 180.0 / segments), roundTo);
    
            //
            // Get the sector's coordinates, and add it to the image map
            //
            BarShapeUtil.appendAreaTag(ret, BarShapeUtil.getAreaCoords(
                BarShapeUtil.sectorPoints(radius, radius, insideRadius, insideRadius,
                Math.toRadians(startAngle), Math.toRadians(endAngle)), centerX, centerY),
                formatTemplate(filter, centreAngle, 2),
                formatTemplate(hrefFormat, centreAngle, 1));
        }

        return ret.toString();
    }

    /// <summary>
    /// Create an image map of sectors along the angular axis.
    /// </summary>
    public String getAxisImageMap(int segments, int width, String filter, String format,
        String hrefFormat) {
        return getAxisImageMap(segments, width, filter, format, hrefFormat, 0, 0);
    }

    /// <summary>
    /// Create an image map of sectors along the angular axis.
    /// </summary>
    public String getAxisImageMap(int segments, int width, String filter,
        String format) {
        return getAxisImageMap(segments, width, filter, format, null, 0, 0);
    }

    /// <summary>
    /// Create an image map of sectors along the angular axis.
    /// </summary>
    public String getAxisImageMap(int segments, int width, String filter) {
        return getAxisImageMap(segments, width, filter, null, null, 0, 0);
    }


    //
    // Draw the labels
    //
    void layoutLabels(int centerX, int centerY, int radius) {
        //
        // Clear previous image map
        //
        labelBoxes.clear();

        //
        // Check if labels are visible
        //
        if (labelBox.getFontColor() == Chart.Transparent)
            return;

        //
        // Draw the labels
        //
        double[] ticks = getTicks();
        for (int i = 0; i < ticks.length; ++i) {
            //
            // Skip ticks without a visible label
            //
            String label = formatLabel(getLabel(ticks[i]), ticks[i], false);
            if (!MathUtil.isNullOrEmpty(label)) {
                //
                // Check the angle of the grid line to determine the label alignment
                //
                double tickAngle = angleToPixel(ticks[i]);
                int alignment;
                if (tickAngle < 5)
                    alignment = 2;
                else if (tickAngle < 60)
                    alignment = 1;
                else if (tickAngle < 120)
                    alignment = 4;
                else if (tickAngle < 175)
                    alignment = 7;
                else if (tickAngle < 185)
                    alignment = 8;
                else if (tickAngle < 240)
                    alignment = 9;
                else if (tickAngle < 300)
                    alignment = 6;
                else if (tickAngle < 355)
                    alignment = 3;
                else 
                    alignment = 2;

                //
                // Draw the tick label
                //
                double radian = Math.toRadians(tickAngle);
                // Angles are clockwise from 12 o'clock, so x uses the sine and y subtracts the
                // cosine, because screen y grows downward.
                double x = centerX + (radius + labelGap) * Math.sin(radian);
                double y = centerY - (radius + labelGap) * Math.cos(radian);
                // Each label gets its own copy so that per-label text and position do not change
                // the shared style box.
                LabelBox box = (LabelBox)labelBox.cloneBox();
                box.setText(label);
                box.setAlignment(alignment);
                box.setPos((int)x, (int)y);
                box.draw(drawArea);
                labelBoxes.put(new Double(ticks[i]), box);
            }
        }
    }

    //
    // Draw all the zones on this axis
    //
    void drawZones(int centerX, int centerY, int radius, boolean autoGrid) {
        double[] gridValues = null;
        if (autoGrid)
            gridValues = getFilteredTicks(false, false);

        // With fewer than three visible major ticks, or no auto grid, there is no polygonal grid
        // to follow, so zones are drawn as true circular sectors.
        if (MathUtil.arrayLength(gridValues) < 3)
        {
            for (int j = 0; j < zones.size(); ++j) {
                Zone zone = (Zone)zones.get(j);

                int innerR = (zone.innerRadius == Chart.NoValue) ? 0 :
                    polarChart.radialAxis().getPixelInt(zone.innerRadius);

                int outerR = (zone.outerRadius == Chart.NoValue) ? radius :
                    polarChart.radialAxis().getPixelInt(zone.outerRadius);

                // Sector angles must run in drawing order, so an inverted axis swaps the start and
                // end angles.
                if (isInverted())
                    drawArea.drawSector(centerX, centerY, innerR, innerR, outerR, outerR,
                        valueToAngle(zone.endValue), valueToAngle(zone.startValue),
                        zone.edgeColor, zone.fillColor);
                else
                    drawArea.drawSector(centerX, centerY, innerR, innerR, outerR, outerR,
                        valueToAngle(zone.startValue), valueToAngle(zone.endValue),
                        zone.edgeColor, zone.fillColor);
            }
            return;
        }

        for (int i = 0; i < zones.size(); ++i) {
            Zone zone = (Zone)zones.get(i);

            double startX = normalizeValue(zone.startValue);
            double endX = normalizeValue(zone.endValue);

            //
            // We need to handle both clockwise and anti-clockwise cases, as well as
            // normalised ranges (such as -360 to 0) and non normalised ranges (such as 0 to
            // 360)
            //
            int ii = 0;
            // At most every tick plus one interpolated point at each end can be added, hence two
            // extra slots.
            double[] dx = new double[gridValues.length + 2];
            double[] dy = new double[gridValues.length + 2];

            //
            // if the start value is not a tick, add it
            //
            int startIndex = Arrays.binarySearch(gridValues, startX);
            if (startIndex < 0) {
                // A value between two ticks starts at the next tick; the modulo sends a value past
                // the last tick back to tick 0, so the zone wraps around the circle.
                startIndex = (-startIndex - 1) % gridValues.length;
                // Adds a point on the chord between the surrounding ticks, at the start value's
                // angle, so the polygon edge follows the straight grid segments instead of a true
                // arc.
                ii = addArcPoints(valueToAngle(gridValues[(startIndex + gridValues.length -
                    1) % gridValues.length]), valueToAngle(startX), valueToAngle(
                    gridValues[startIndex]), dx, dy, ii);
            }

            //
            // Find the tick at or after the end value
            //
            int endIndex = Arrays.binarySearch(gridValues, endX);
            // Records whether the end value fell between ticks; such an end needs an interpolated
            // point rather than the tick itself.
            boolean terminatedAtEndX = (endIndex < 0);
            if (endIndex < 0)
                endIndex = (-endIndex - 1) % gridValues.length;

            //
            // Edge case: startX and endX between the same pair of samples and the
            // direction is reversed. In this case, we need to add an extra side.
            //
            if ((startIndex == endIndex) && (endX < startX)) {
                double a = Math.toRadians(valueToAngle(gridValues[startIndex]));
                dx[ii] = Math.sin(a);
                dy[ii++] = -Math.cos(a);
                startIndex = (startIndex + 1) % gridValues.length;
            }

            //
            // add in the ticks
            //
            for (int t = startIndex; t != endIndex; t = (t + 1) % gridValues.length) {
                double a = Math.toRadians(valueToAngle(gridValues[t]));
                dx[ii] = Math.sin(a);
                dy[ii++] = -Math.cos(a);
            }

            //
            // if the end value is not a tick, add it
            //
            if (terminatedAtEndX)
                ii = addArcPoints(valueToAngle(gridValues[(endIndex + gridValues.length -
                    1) % gridValues.length]), valueToAngle(endX),
                    valueToAngle(gridValues[endIndex]), dx, dy, ii);
            else {
                double a = Math.toRadians(valueToAngle(gridValues[endIndex]));
                dx[ii] = Math.sin(a);
                dy[ii++] = -Math.cos(a);
            }

            //
            // Convert the points to x and y coordinates
            //
            int innerR = (zone.innerRadius == Chart.NoValue) ? 0 : polarChart.radialAxis(
                ).getPixelInt(zone.innerRadius);

            int outerR = (zone.outerRadius == Chart.NoValue) ? radius :
                polarChart.radialAxis().getPixelInt(zone.outerRadius);

            double[] xPos;
            double[] yPos;
            // With no inner radius the zone is a fan closed at the center, giving one extra point.
            if (innerR == 0) {
                xPos = new double[ii + 1];
                yPos = new double[ii + 1];

                for (int j = 0; j < ii; ++j) {
                    xPos[j] = centerX + dx[j] * outerR;
                    yPos[j] = centerY + dy[j] * outerR;
                }
                xPos[ii] = centerX;
                yPos[ii] = centerY;
            }
            else {
                // A ring zone traces the outer edge forward and the inner edge backward, so the
                // polygon has twice the points and closes without crossing itself.
                xPos = new double[ii * 2];
                yPos = new double[ii * 2];
                for (int j = 0; j < ii; ++j) {
                    xPos[j] = centerX + dx[j] * outerR;
                    yPos[j] = centerY + dy[j] * outerR;
                    xPos[xPos.length - j - 1] = centerX + dx[j] * innerR;
                    yPos[yPos.length - j - 1] = centerY + dy[j] * innerR;
                }
            }

            //
            // Draw the polygon
            //
            drawArea.polygon(xPos, yPos, zone.edgeColor, zone.fillColor);
        }
    }

    //
    // Normalise the value to ensure it is within the minValue and maxValue in the axis
    //
    private double normalizeValue(double v) {
        // Values already inside the range are kept unchanged, so an end value equal to maxValue is
        // not wrapped back to minValue.
        if (MathUtil.isInRange(minValue, v, maxValue))
            return v;

        double min = Math.min(minValue, maxValue);
        // Wraps an out-of-range value into the axis span. For example, on a 0 to 360 axis, -90
        // becomes 270.
        return MathUtil.positiveMod(v - min, Math.abs(maxValue - minValue)) + min;
    }

    //
    // Add point necessary to the arc if the arc ends outside the next grid line
    //
    private int addArcPoints(double t1, double t, double inc, double[] dx, double[] dy,
        int ii) {
        // a1 is the angle from the value to the next tick and a2 the angle between the two
        // surrounding ticks, both measured in the axis direction.
        double a1 = MathUtil.positiveMod(isInverted() ? t - inc : inc - t, 360);
        double a2 = MathUtil.positiveMod(isInverted() ? t1 - inc : inc - t1, 360);
        // Segments wider than 180 degrees are not chords of a convex grid polygon, so no
        // interpolated point is added.
        if (a2 <= 180) {
            //
            // Draw arc
            //
            double r0 = Math.cos(Math.toRadians(a2 / 2));
            // Scales the radius so the point lies on the straight chord between the two ticks. For
            // example, with ticks 90 degrees apart and the value midway, r = cos 45 / cos 0, about
            // 0.707.
            double r = r0 / Math.cos(Math.toRadians(a2 / 2 - a1));
    
            dx[ii] = r * Math.sin(Math.toRadians(t));
            dy[ii++] = -r * Math.cos(Math.toRadians(t));
        }
        return ii;
    }


    private String formatValue(String format, double val, boolean validate) {
        //
        // If format is null or empty, formatting is not necessary.
        //
        if (MathUtil.isNullOrEmpty(format))
            return null;

        //
        // We need to parse the expression to ensure all parameters are formatted. To do
        // it, we must first "walk' through all arguments to extract them.
        //
        DrawContext dt = new DrawContext(format, 0);

        String token;
        while ((token = dt.nextName()) != null) {
            if (token.equals("value"))
                dt.replaceCurrent(formatter.format(dt.getFormat(), val));
        }

        String result = dt.substitute(formatter);
        // A formatted negative number would begin with "-" and be read as a minor tick marker, so
        // it is escaped with a backslash unless the format itself begins with "-".
        if (validate && (result.length() > 0) && (result.charAt(0) == '-') && (format
            .charAt(0) != '-'))
            result = "\\" + result;

        return result;
    }

    //
    // Substitutes label formats
    //
    private String formatTemplate(String format, double val, int mode) {
        //
        // We need to parse the expression to ensure all parameters are formatted. To do
        // it, we must first "walk' through all arguments to extract them.
        //
        DrawContext dt = new DrawContext(format, mode);
        String token;
        while ((token = dt.nextName()) != null) {
            if (token.equals("value"))
                dt.replaceCurrent(formatter.format(dt.getFormat(), val));
            else if (token.equals("label"))
                dt.replaceCurrent(getLabelText(val));
            else {
                //
                // All other common parameters
                //
                polarChart.expandDefaultToken(dt, formatter, 0, (int)Math.round(val), token);
            }
        }
        return dt.substitute(formatter);
    }

    //
    // Format label for image map if user does not specify one
    //
    private String defaultFormat() {
        return "value={value}&label={label}";
    }
}
