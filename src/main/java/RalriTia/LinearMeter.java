package RalriTia;

/// <summary>
/// A linear meter.
/// </summary>
public class LinearMeter extends BaseMeter
{
    //
    // The pointer of a linear meter
    //
    private static class LinearPointer extends MeterPointer
    {
        //
        // Design coordinates of the built-in pointer shapes, as (x, y) pairs
        //
        private static final int[] upShape = {
                -60, 0,
                60, 0,
                0, 1000,
        };
        /**
         * Unlike the other tables, this shape starts at y = -150, so it reaches 15% of its length
         * behind the rail. It is also the shape drawn for any unknown shape code.
         */
        private static final int[] downShape = {
                0, -150,
                -50, 0,
                0, 1000,
                50, 0,
        };
        private static final int[] leftShape = {
                -20, 0,
                20, 0,
                20, 650,
                50, 650,
                0, 1000,
                -50, 650,
                -20, 700,
        };
        private static final int[] rightShape = {
                -20, 0,
                20, 0,
                20, 650,
                50, 500,
                0, 1000,
                -50, 500,
                -20, 650,
        };
        /**
         * Starts at y = -50, so the box reaches 5% of its length past the rail.
         */
        private static final int[] boxShape = {
                -5, -50,
                5, -50,
                5, 1000,
                -5, 1000,
        };
        /**
         * The sides run straight up to y = 768 and then taper to a point at y = 1000.
         */
        private static final int[] barShape = {
                -30, 0,
                30, 0,
                30, 768,
                0, 1000,
                -30, 768,
        };

        /**
         * The pointer reads this meter's origin, size, side and rail offset each time it is drawn,
         * so later setMeter or setRail calls move it.
         */
        LinearMeter meter;

        //
        // Constructor
        //
        LinearPointer(LinearMeter meter, double value, int fillColor, int borderColor)
        {
            // The linear meter containing this pointer
            this.meter = meter;

            // Position of the pointer as represented as values on the axis
            setPos(value);

            // The pointer colors
            setColor(fillColor, borderColor);

            // Default shape is the bar shape at 75% width
            setShape(5, 0.75);
        }

        //
        // Draw the pointer
        //
        @Override
        void draw(DrawArea d)
        {
            // Set the pointer shape to the points given by the user
            int[] shape = points;

            // If the pointer is using a pre-defined shape
            if (shape == null)
                switch (this.shape) {
                    // A non-null points array always wins over the shape code. Codes 0 to 5 pick
                    // the tables above, and any other code draws downShape.
                    case 0:
                        shape = downShape;
                        break;
                    case 1:
                        shape = upShape;
                        break;
                    case 2:
                        shape = leftShape;
                        break;
                    case 3:
                        shape = rightShape;
                        break;
                    case 4:
                        shape = boxShape;
                        break;
                    case 5:
                        shape = barShape;
                        break;
                    default:
                        shape = downShape;
                        break;
                }

            // Pixel position of the pointer value along the meter
            double p = meter.getCoor(pos);

            // The x and y coordinates of the pointer shape
            double[] x = new double[shape.length / 2];
            // One point per (x, y) pair. An odd-length custom array loses its last entry: 7 ints
            // give 3 points.
            double[] y = new double[x.length];

            // Map the design coordinates to the meter orientation
            for (int i = 0; i < x.length; ++i) {
                // Design y runs from the rail (0) across the meter (1000), scaled by the rail
                // offset plus width times the meter thickness. Design x runs along the scale at
                // height * 0.1 pixels per unit. Side 2 and 8 meters are horizontal; every other
                // side is vertical.
                switch (meter.side) {
                    case 2:
                        // Horizontal meter, pointer grows downwards from the rail
                        x[i] = p - height * 0.1 * shape[i * 2];
                        // Example: originY = 50, barLength = 6, meter height 20, width 0.75. Then
                        // y = 0 maps to 44 (the rail) and y = 1000 maps to 44 + 21 = 65. With
                        // height 1, barShape's x = 30 lies 3 px from p.
                        y[i] = meter.originY - meter.barLength +
                                (meter.barLength + width * meter.height) / 1000.0 * shape[i * 2 + 1];
                        break;
                    case 6:
                        // Vertical meter, pointer grows to the right from the rail
                        x[i] = meter.originX - meter.barLength +
                                (meter.barLength + width * meter.width) / 1000.0 * shape[i * 2 + 1];
                        y[i] = p + height * 0.1 * shape[i * 2];
                        break;
                    case 8:
                        // Horizontal meter, pointer grows upwards from the rail
                        x[i] = p + height * 0.1 * shape[i * 2];
                        // Mirror image of side 2: the rail lies below the meter, so y is
                        // subtracted from the rail line.
                        y[i] = meter.originY + meter.height + meter.barLength -
                                (meter.barLength + width * meter.height) / 1000.0 * shape[i * 2 + 1];
                        break;
                    default:
                        // Vertical meter, pointer grows to the left from the rail
                        x[i] = meter.originX + meter.width + meter.barLength -
                                (meter.barLength + width * meter.width) / 1000.0 * shape[i * 2 + 1];
                        y[i] = p - height * 0.1 * shape[i * 2];
                        break;
                }
            }

            // Draw the pointer
            d.polygon(x, y, borderColor, fillColor);
        }
    }

    // Meter attributes
    private int originX, originY, width, height;
    /**
     * 2 and 8 are horizontal. Any other value is treated as vertical, with 6 handled separately
     * and the rest sharing the default branches.
     */
    private int side;
    private boolean reverse;

    // Rail attributes: distance from the meter, color and line width
    private int barLength = 6;
    private int barBgColor = 0xffff0001;
    private int barWidth = 2;

    // Track which defaults the user has set. Once a bar is added, the unset ones fall back to
    // bar-specific defaults.
    private boolean barSet;
    /**
     * These flags stay false until the user calls the matching setter. Together with barAdded they
     * choose between the user values and the bar defaults at draw time.
     */
    private boolean outLineWidthSet;
    private boolean inLabelPosSet;
    private boolean barAdded;

    /// <summary>
    /// Create a LinearMeter object of the specified size, background color, frame color and frame
    /// effect.
    /// </summary>
    public LinearMeter(int width, int height, int background, int border, int raisedEffect)
    {
        // Initialize using BaseMeter
        super(width, height, background, border, raisedEffect);

        // Bold labels of size 8
        setLabelStyle("bold", 8.0).setAlignment(-1);

        // Tick lengths relative to the meter thickness: full, 60% and 30%
        setTickLength(0x7fff, 0x7ffe, 0x7ffd);

        // setLabelPos and setLineWidth are overridden below to mark themselves as user-set. The
        // flags must be cleared after these calls so the defaults do not count as user settings.
        setLabelPos(false, 0);
        setLineWidth(2, 2, 1, 1);
        setMeterColors(Chart.Transparent, Chart.TextColor, 0xffff0001);

        // The calls above are defaults, not user settings
        barSet = false;
        outLineWidthSet = false;
        inLabelPosSet = false;
        barAdded = false;
    }

    /// <summary>
    /// Create a LinearMeter object of the specified size, background color and frame color.
    /// </summary>
    public LinearMeter(int width, int height, int background, int border)
    {
        this(width, height, background, border, 0);
    }

    /// <summary>
    /// Create a LinearMeter object of the specified size and background color.
    /// </summary>
    public LinearMeter(int width, int height, int background)
    {
        this(width, height, background, Chart.Transparent, 0);
    }

    /// <summary>
    /// Create a LinearMeter object of the specified size.
    /// </summary>
    public LinearMeter(int width, int height)
    {
        this(width, height, 0xffff0000, Chart.Transparent, 0);
    }

    //
    // Remember that the line widths have been set by the user
    //
    @Override
    public void setLineWidth(int minorTickWidth, int midTickWidth, int majorTickWidth,
                             int indicatorWidth)
    {
        // Set before delegating, so the tick drawing knows not to force width 1 once bars are
        // added.
        outLineWidthSet = true;
        super.setLineWidth(minorTickWidth, midTickWidth, majorTickWidth, indicatorWidth);
    }

    //
    // Remember that the label position has been set by the user
    //
    @Override
    public void setLabelPos(boolean hideLabels, int labelPos)
    {
        // Set before delegating, so label placement keeps the user's position once bars are added.
        inLabelPosSet = true;
        super.setLabelPos(hideLabels, labelPos);
    }

    /// <summary>
    /// Set the position, size and orientation of the meter.
    /// </summary>
    /// <param name="x">The x coordinate of the top-left corner of the meter.</param>
    /// <param name="y">The y coordinate of the top-left corner of the meter.</param>
    /// <param name="width">Width of the meter in pixels.</param>
    /// <param name="height">Height of the meter in pixels.</param>
    /// <param name="side">The orientation of the meter.</param>
    /// <param name="reverseDir">Whether the direction of the scale is reversed.</param>
    public void setMeter(int x, int y, int width, int height, int side, boolean reverseDir)
    {
        // Stored without checks. Zones, pointers, ticks and bands all read these fields when
        // drawn, so the last call before drawing wins.
        originX = x;
        originY = y;
        this.width = width;
        this.height = height;
        this.side = side;
        this.reverse = reverseDir;
    }

    /// <summary>
    /// Same as setMeter(x, y, width, height, side, false).
    /// </summary>
    public void setMeter(int x, int y, int width, int height, int side)
    {
        setMeter(x, y, width, height, side, false);
    }

    /// <summary>
    /// Same as setMeter(x, y, width, height, 4, false).
    /// </summary>
    public void setMeter(int x, int y, int width, int height)
    {
        // Side 4 is not 2 or 8, so the default meter is vertical.
        setMeter(x, y, width, height, 4, false);
    }

    /// <summary>
    /// Set the rail drawn beside the meter.
    /// </summary>
    /// <param name="color">Color of the rail.</param>
    /// <param name="width">Line width of the rail.</param>
    /// <param name="offset">Distance between the rail and the meter in pixels.</param>
    public void setRail(int color, int width, int offset)
    {
        // Once set, barBgColor is used even after bars are added. Otherwise a bar switches the
        // rail to Chart.Transparent.
        barSet = true;
        barBgColor = color;
        barWidth = width;
        barLength = offset;
    }

    /// <summary>
    /// Same as setRail(color, width, 6).
    /// </summary>
    public void setRail(int color, int width)
    {
        setRail(color, width, 6);
    }

    /// <summary>
    /// Same as setRail(color, 2, 10).
    /// </summary>
    public void setRail(int color)
    {
        // Uses offset 10, unlike the 6 of the two-argument form and the field default.
        setRail(color, 2, 10);
    }

    /// <summary>
    /// Add a colored bar between two values on the scale.
    /// </summary>
    /// <param name="startValue">Value of one end of the bar</param>
    /// <param name="endValue">Value of the other end of the bar</param>
    /// <param name="color">Color of the bar</param>
    /// <param name="effect">Shading effect of the bar</param>
    /// <param name="cornerRadius">Radius of the rounded corners at the end with the larger value</param>
    /// <returns>A TextBox object representing the bar</returns>
    public TextBox addBar(double startValue, double endValue, int color, int effect,
                          int cornerRadius)
    {
        // From here on, any rail color, tick width and label offset the user has not set fall back
        // to bar defaults.
        barAdded = true;
        // The zone is created with color -1; its background is replaced further down.
        TextBox r = addZone(startValue, endValue, -1);
        double p0 = valueToPosition(startValue);
        double p1 = valueToPosition(endValue);
        int bgEffect;
        // When Chart.isGradientEffect accepts the effect, it becomes a gradient spanning the bar's
        // pixel extent, and the box itself gets no background effect.
        if (Chart.isGradientEffect(effect)) {
            // Gradient fill along the bar
            int[] gradient = Chart.getEffectGradient(effect, 1.0);
            bgEffect = 0;
            int minPos = MathUtil.toInt(Math.min(p0, p1));
            int maxPos = MathUtil.toInt(Math.max(p0, p1));
            if (isHorizontal())
                color = drawArea.gradientColor(gradient, color, maxPos, 0, minPos, 0);
            else
                color = drawArea.gradientColor(gradient, color, 0, minPos, 0, maxPos);
        } else {
            // Otherwise the effect is passed to Chart.applyEffectDirection with 4 for horizontal
            // meters and 8 for vertical ones.
            bgEffect = Chart.applyEffectDirection(effect, isHorizontal() ? 4 : 8);
        }

        r.setBackground(color, color, bgEffect);
        // The rounded pair of corners follows endValue. Which pair that is depends on whether
        // endValue maps to a larger pixel coordinate than startValue, so reversed scales round the
        // other side.
        if (isHorizontal()) {
            if (p0 <= p1)
                r.setRoundedCorners(0, cornerRadius, cornerRadius, 0);
            else
                r.setRoundedCorners(cornerRadius, 0, 0, cornerRadius);
        } else {
            if (p0 <= p1)
                r.setRoundedCorners(0, 0, cornerRadius, cornerRadius);
            else
                r.setRoundedCorners(cornerRadius, cornerRadius, 0, 0);
        }
        return r;
    }

    /// <summary>
    /// Same as addBar(startValue, endValue, color, effect, 0).
    /// </summary>
    public TextBox addBar(double startValue, double endValue, int color, int effect)
    {
        return addBar(startValue, endValue, color, effect, 0);
    }

    /// <summary>
    /// Same as addBar(startValue, endValue, color, 0, 0).
    /// </summary>
    public TextBox addBar(double startValue, double endValue, int color)
    {
        return addBar(startValue, endValue, color, 0, 0);
    }

    /// <summary>
    /// Add a colored zone between two values on the scale.
    /// </summary>
    /// <param name="startValue">Value of one end of the zone.</param>
    /// <param name="endValue">Value of the other end of the zone.</param>
    /// <param name="color">Color of the zone.</param>
    /// <param name="label">Text shown in the zone, or null.</param>
    /// <returns>A TextBox object representing the zone</returns>
    public TextBox addZone(double startValue, double endValue, int color, String label)
    {
        Zone p = new Zone(this, startValue, endValue, color, label);
        addDrawObj(p).setZOrder(0xfff);
        return p;
    }

    /// <summary>
    /// Same as addZone(startValue, endValue, color, null).
    /// </summary>
    public TextBox addZone(double startValue, double endValue, int color)
    {
        return addZone(startValue, endValue, color, null);
    }

    /**
     * A zone keeps only values, not pixels. Its box is sized from the meter geometry at draw time.
     */
    private static class Zone extends LabelBox
    {
        private LinearMeter meter;

        // The value range of the zone
        private double startValue;
        private double endValue;

        //
        // Constructor
        //
        Zone(LinearMeter meter, double startValue, double endValue, int color, String label)
        {
            super(meter.drawArea);
            this.meter = meter;
            this.startValue = startValue;
            this.endValue = endValue;

            setBackground(color);
            setText(label);
            setFontStyle("bold", 1);
        }

        //
        // Size and position the zone over the meter, then draw it
        //
        @Override
        void draw(DrawArea d)
        {
            // Convert value to pixel positions
            int y1 = meter.getCoor(startValue);
            int y2 = meter.getCoor(endValue);
            // Either order of values, and a reversed scale, still yield a non-negative extent.
            // Example: getCoor(10) = 120 and getCoor(20) = 80 give y1 = 80 and y2 = 120.
            if (y1 > y2) {
                // Swapping positions if y1 > y2
                int tmp = y1;
                y1 = y2;
                y2 = tmp;
            }

            if (meter.isHorizontal()) {
                // Horizontal zone
                setSize(y2 - y1 + 1, meter.height + 1);
                super.drawAt(d, y1, meter.originY);
            } else {
                // Vertical zone
                setSize(meter.width + 1, y2 - y1 + 1);
                super.drawAt(d, meter.originX, y1);
            }
        }

        @Override
        void drawRect(DrawArea d, int x, int y, int dx, int dy)
        {
            // When the edge color equals the fill color (getBorderWidth) and Chart.hasPlainEdge
            // accepts the style, grow the box by one pixel on each side and draw it with a
            // transparent edge.
            int edgeColor = getBorderColor();
            int bgStyle = getBgStyle();

            boolean isFixed = false;
            // Example: x = 10 and dx = 20 become x = 9 and dx = 22, so the box covers 9 to 30
            // instead of 10 to 29.
            if ((edgeColor == getBorderWidth()) && Chart.hasPlainEdge(bgStyle)) {
                x--;
                y--;
                dx += 2;
                dy += 2;
                edgeColor = Chart.Transparent;
                isFixed = true;
            }
            // Passes the right and bottom edges as inclusive pixel positions: x + dx - 1.
            drawBox(d, x, y, x + dx - 1, y + dy - 1, edgeColor, getBorderWidth(),
                      bgStyle, isFixed);
        }

    }

    //
    // Helpers
    //

    /// <summary>
    /// Check if the linear meter is horizontal or not.
    /// </summary>
    /// <returns>True if the linear meter is horizontal. False otherwise.</returns>
    private boolean isHorizontal()
    {
        return (side == 8) || (side == 2);
    }

    //
    // Creates a pointer for this meter.
    //
    @Override
    MeterPointer createPointer(double value, int fillColor, int borderColor)
    {
        return new LinearPointer(this, value, fillColor, borderColor);
    }

    //
    // Creates a color scale band for this meter.
    //
    @Override
    MeterItem createColorScale(double[] colorGradient, int startValue, int startSpan,
                  int endValue, int endSpan, int pointerBgColor) {
        return new GradientBand(this, colorGradient, startValue, startSpan, endValue,
                                                endSpan, pointerBgColor);
    }

    //
    // A band filled with a color gradient along the scale.
    //
    private class GradientBand extends MeterItem
    {
        // The linear meter containing this color scale
        private LinearMeter meter;

        // Pairs of (value, color) defining the gradient
        private double[] stops;

        // Edge position and span across the meter at the start and at the end of the scale.
        // -2147483647 selects the default.
        private double startValue;
        private double startSpan;
        private double endValue;
        private double endSpan;

        // The edge color. Chart.Transparent and -1 select the gradient color.
        private int borderColor;

        //
        // Constructor
        //
        private GradientBand(LinearMeter meter, double[] colorGradient, double startValue,
                             double startSpan, double endValue, double endSpan, int pointerBgColor)
        {
            this.meter = meter;

            // The array is copied here, so the caller may change its own array afterwards. It must
            // be non-null and hold at least one (position, color) pair.
            this.stops = (double[])colorGradient.clone();
            this.startValue = startValue;
            this.startSpan = startSpan;
            this.endValue = endValue;
            this.endSpan = endSpan;
            this.borderColor = pointerBgColor;
        }

        @Override
        protected void draw(DrawArea d)
        {
            //
            // Resolve the defaults. The band covers the meter's own thickness unless positions
            // are given.
            //
            boolean isHorizontal = meter.isHorizontal();
            // -2.147483647E09 means no value was given. Example: a vertical meter with originX =
            // 100 and width 20 gets a band from 100 to 120 at both ends.
            double actualStartValue =
                    (startValue == -2.147483647E09 ? isHorizontal ? meter.originY : meter.originX
                            : startValue);
            double actualEndValue =
                    actualStartValue + (startSpan == -2.147483647E09 ? isHorizontal ? meter.height :
                            meter.width : startSpan);
            // A missing end position or span repeats the start one, which gives a band of constant
            // thickness.
            double actualStartValue2 =
                    (endValue == -2.147483647E09 ? actualStartValue : endValue);
            double actualEndValue2 =
                    actualStartValue2 + (endSpan == -2.147483647E09 ? actualEndValue -
                                                                             actualStartValue : endSpan);

            // Clamp the positions to a reasonable range
            actualStartValue = MathUtil.clamp(-4.194303E06, actualStartValue, 4.194303E06);
            actualEndValue = MathUtil.clamp(-4.194303E06, actualEndValue, 4.194303E06);
            actualStartValue2 = MathUtil.clamp(-4.194303E06, actualStartValue2, 4.194303E06);
            actualEndValue2 = MathUtil.clamp(-4.194303E06, actualEndValue2, 4.194303E06);

            //
            // Get the gradient colours from the stops table
            //
            double firstStop = stops[0];
            // Position of the last pair. stops must hold whole pairs: with an odd length, the loop
            // below reads past the end.
            double lastStop = stops[stops.length - 2];
            int transformNorm = 10000;
            int[] stopsAdjusted = new int[stops.length];
            for (int i = 0; i < stops.length; i += 2) {
                // The position is scaled to the range 0 to 10000 and kept from decreasing
                double adjustedPos = Math.round((stops[i] - firstStop) /
                                                            (lastStop - firstStop) * transformNorm);
                // Positions are clamped to 0..10000 and may not decrease. Example: positions 0,
                // 50, 40, 100 become 0, 5000, 5000, 10000. If the first and last positions are
                // equal, the ratio is NaN, Math.round gives 0, and every position becomes 0.
                adjustedPos = (int)Math.min(transformNorm, Math.max((i == 0) ? 0 :
                                                                                        stopsAdjusted[i - 2], adjustedPos));

                // Color does not need adjustment
                stopsAdjusted[i] = (int)adjustedPos;
                stopsAdjusted[i + 1] = MathUtil.toInt(stops[i + 1]);
            }

            //
            // Build the gradient along the scale in pixel coordinates
            //
            int p1 = (int)MathUtil.round(meter.valueToPosition(firstStop));
            int p2 = (int)MathUtil.round(meter.valueToPosition(lastStop));
            int startColor;
            // The gradient is anchored at the pixels of the first and last stop, so its colors
            // line up with the scale values.
            if (meter.isHorizontal()) {
                // The linear meter is horizontal, so the gradient runs along the x axis
                startColor = d.linearGradientColor(p1, 0, p2, 0, stopsAdjusted, false);
            } else {
                // The linear meter is vertical, so the gradient runs along the y axis
                startColor = d.linearGradientColor(0, p1, 0, p2, stopsAdjusted, false);
            }

            //
            // Compute the shape of the scale
            //

            // Pixel positions of the first and last stop along the meter
            double startPos = meter.valueToPosition(firstStop);
            double endPos = meter.valueToPosition(lastStop);

            // The shape of the scale is a quadrilateral defined by the following 4 points
            double[] px = {actualStartValue, actualEndValue, actualEndValue2, actualStartValue2};
            double[] py = {startPos, startPos, endPos, endPos};
            // The band coordinates were built for a vertical meter. On a horizontal meter they
            // become y and the scale positions become x.
            if (meter.isHorizontal()) {
                double[] tmp = px;
                px = py;
                py = tmp;
            }

            // Line color
            int edgeColor = borderColor;
            if ((edgeColor == Chart.Transparent) || (edgeColor == 0xffffffff))
                edgeColor = startColor;

            // Fill the shape with the gradient color
            d.polygon(px, py, edgeColor, startColor);
        }
    }

    //
    // Maps a value on the scale to a pixel coordinate along the meter.
    //
    @Override
    double valueToPosition(double value)
    {
        // Fraction of the scale range covered by the value
        double valueToPos = (value - minValue) / (maxValue - minValue);
        // minValue maps to 0 and maxValue to 1. Vertical meters are flipped so values rise unless
        // reverse is set, and horizontal ones are flipped only when reverse is set. Example: the
        // scale 0 to 100, value 25, originY = 50, height 200 gives 1 - 0.25 = 0.75, so y = 200.
        if (reverse ^ !isHorizontal())
            valueToPos = 1.0 - valueToPos;
        if (isHorizontal())
            return originX + valueToPos * width;
        else
            return originY + valueToPos * height;
    }

    //
    // Draws the scale line and the rail.
    //
    @Override
    void drawPointer(DrawArea d, int scaleColor, int scaleWidth)
    {
        // Bars switch an unset rail to Chart.Transparent. A rail set by the user keeps its color.
        int lineColor = (!barSet && barAdded) ? Chart.Transparent : barBgColor;

        // The scale line lies on one edge of the meter. The rail runs along the opposite edge,
        // barLength away, and extends 3 px past each end.
        switch (side) {
            case 2:
                d.line(originX, originY + height, originX + width, originY + height, scaleColor,
                          scaleWidth);
                d.line(originX - 3, originY - barLength, originX + width + 3, originY - barLength,
                          lineColor, barWidth);
                break;
            case 6:
                d.line(originX + width, originY, originX + width, originY + height, scaleColor,
                          scaleWidth);
                d.line(originX - barLength, originY - 3,
                          originX - barLength, originY + height + 3, lineColor, barWidth);
                break;
            case 8:
                d.line(originX, originY, originX + width, originY, scaleColor, scaleWidth);
                d.line(originX - 3, originY + height + barLength,
                          originX + width + 3, originY + height + barLength, lineColor, barWidth);
                break;
            default:
                d.line(originX, originY, originX, originY + height, scaleColor, scaleWidth);
                d.line(originX + width + barLength, originY - 3,
                          originX + width + barLength, originY + height + 3, lineColor, barWidth);
                break;
        }
    }

    // The special lengths 0x7fff, 0x7ffe and 0x7ffd stand for the full meter thickness, 60% of
    // it and 30% of it.
    int resolveTickLength(int len)
    {
        // Lengths are negative so ticks point into the meter. Integer division truncates toward
        // zero: a vertical meter 25 px wide gives -25, -15 and -7.
        if (len == 0x7fff)
            return isHorizontal() ? -height : -width;
        else if (len == 0x7ffe)
            return resolveTickLength(0x7fff) * 6 / 10;
        else if (len == 0x7ffd)
            return resolveTickLength(0x7fff) * 3 / 10;
        else
            return len;
    }

    //
    // Draws a tick.
    //
    @Override
    void drawTick(DrawArea d, double value, int tickLength, int lineWidth, int color)
    {
        int tickLen = resolveTickLength(tickLength);

        // A zero length, a non-positive width or color Chart.Transparent draws nothing.
        if ((tickLen == 0) || (lineWidth <= 0) || (color == Chart.Transparent))
            return;

        // After addBar, ticks are forced to width 1 unless setLineWidth was called after
        // construction.
        if (!outLineWidthSet && barAdded)
            lineWidth = 1;

        double p = getCoor(value);
        // Each tick starts on the scale line and runs tickLen pixels outward. Negative lengths run
        // across the meter, so 0x7fff spans it exactly.
        switch (side) {
            case 2:
                d.line(p, originY + height, p, originY + height + tickLen, color, lineWidth);
                break;
            case 6:
                d.line(originX + width, p, originX + width + tickLen, p, color, lineWidth);
                break;
            case 8:
                d.line(p, originY, p, originY - tickLen, color, lineWidth);
                break;
            default:
                d.line(originX, p, originX - tickLen, p, color, lineWidth);
                break;
        }
    }

    //
    // Positions and draws a label.
    //
    @Override
    void drawLabelText(DrawArea d, BarDataStyle label, double value)
    {
        // After addBar, the label offset is 2 unless setLabelPos was called after construction.
        int posDelta = (!inLabelPosSet && barAdded) ? 2 : labelOffset;

        // Inside labels negate the offset unless the major tick length is negative. Otherwise
        // a positive tick length is added so labels clear outward ticks: offset 3 with a 5 px tick
        // gives 8.
        int tickLen = resolveTickLength(majorTickLength);
        if (labelInside) {
            posDelta = -posDelta;
            if (tickLen < 0)
                posDelta = -posDelta;
        } else {
            if (tickLen > 0)
                posDelta += tickLen;
        }

        // An alignment still at -1 is replaced by a per-side value chosen by labelInside. One set
        // explicitly is kept.
        switch (side) {
            case 2:
                label.setPos(getCoor(value) + label.leftX, originY + height + posDelta + label.topY);
                if (label.alignment == -1) {
                    label.alignment = labelInside ? 2 : 8;
                }
                break;
            case 6:
                label.setPos(originX + width + posDelta + label.leftX, getCoor(value) + label.topY);
                if (label.alignment == -1) {
                    label.alignment = labelInside ? 6 : 4;
                }
                break;
            case 8:
                label.setPos(getCoor(value) + label.leftX, originY - posDelta + label.topY);
                if (label.alignment == -1) {
                    label.alignment = labelInside ? 8 : 2;
                }
                break;
            default:
                label.setPos(originX - posDelta + label.leftX, getCoor(value) + label.topY);
                if (label.alignment == -1) {
                    label.alignment = labelInside ? 4 : 6;
                }
                break;
        }

        label.draw(d);
    }
}
