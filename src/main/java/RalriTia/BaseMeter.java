/*
 * Keeps a meter's value range and a sorted map from tick values to label strings, and draws them.
 * The setScale overloads fill that map. The first character of each label picks the tick kind: '^'
 * is a major tick using the default label format, '-' a minor tick, ':' a mid tick, '~' no tick,
 * and '\' escapes the next character. drawLayers paints low-z draw objects, then the pointer, then
 * ticks and labels through drawLabels, then the remaining draw objects. Subclasses supply the
 * geometry: valueToPosition, drawTick, drawLabelText and the pointer and colour-scale factories.
 */
package RalriTia;

import java.util.Iterator;
import java.util.TreeMap;

public abstract class BaseMeter extends BaseChart
{
    //
    // MeterItem objects
    //
    abstract static class MeterItem extends DrawObj {};

    //
    // General style
    //
    int meterColor = -65535;
    /**
     * Set by the first argument of setLineWidth and passed by drawLayers as the last argument of
     * drawPointer.
     */
    int lineWidth = 1;
    /**
     * Default range is 0 to 100; setScale replaces both ends only when the new ends differ.
     */
    double minValue = 0;
    double maxValue = 100;

    //
    // Label style
    //
    TreeMap labels = new TreeMap();
    int labelOffset = 0;
    boolean labelInside = true;
    /**
     * Shared default label style; drawLabels clones it for each label, so per-label text never
     * overwrites it, and its text field holds the format that "^" labels use.
     */
    BarDataStyle labelStyle = new BarDataStyle();


    //
    // Tick style
    //
    int majorTickLength = -10;
    int minorTickLength = -6;
    int midTickLength = -3;

    int majorTickWidth = 1;
    int minorTickWidth = 1;
    int midTickWidth = 1;

    int majorTickColor = -65535;
    int minorTickColor = -65535;
    int midTickColor = -65535;

    //
    // Constructor
    //
    BaseMeter(int width, int height, int bgColor, int edgeColor, 
        int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
    }

    public MeterPointer addPointer(double value, int pointerColor,
        int cap_color)
    {
        // A cap colour of -1 means the cap takes the pointer colour.
        if (cap_color == -1)
            cap_color = pointerColor;

        MeterPointer ret = createPointer(
            BarShapeUtil.orDefault(value, 0), pointerColor, cap_color);
        // The pointer is registered as a draw object and also returned so the caller can configure
        // it further.
        addDrawObj(ret);
        return ret;
    }

    public MeterPointer addPointer(double value, int pointerColor)
    {
        return addPointer(value, pointerColor, -1);
    }

    public MeterPointer addPointer(double value)
    {
        return addPointer(value, -65535, -1);
    }

    public void setScale(double minValue, double maxValue, double majorTickStep,
        double minorTickStep, double midTickStep)
    {
        // Equal ends would give a zero-length scale, so the call is ignored and the previous range
        // and labels stay.
        if (minValue == maxValue)
            return;

        this.minValue = minValue;
        this.maxValue = maxValue;

        // Without a major step only the range changes; the existing labels are kept because
        // clearing happens after this check.
        if ((majorTickStep == 0) || (majorTickStep == Chart.NoValue))
            return;

        labels.clear();

        double realMin = minValue;
        double realMax = maxValue;

        // The loops below always climb from low to high, even for a descending range; the minValue
        // and maxValue fields keep the caller's order.
        if (realMin > realMax)
        {
            double t = realMin;
            realMin = realMax;
            realMax = t;
        }

        // make sure we do not repeat more than 2000 times
        double majorTickStep_0 = Math.max((realMax - realMin) / 2000,
            Math.abs(majorTickStep)); 

        // make sure we do not repeat more than 10000 times
        double minorTickStep_0 = (minorTickStep == 0 || 
            minorTickStep == Chart.NoValue) ? 0 : Math.max(
            (realMax - realMin) / 10000, Math.abs(minorTickStep));

        // make sure we do not repeat more than 50000 times
        double midTickStep_0 = (midTickStep == 0 || midTickStep == Chart.NoValue) ?
            0 : Math.max((realMax - realMin) / 50000, Math.abs(midTickStep));

        // tickSpace is a tolerance of one ten-thousandth of the major step that absorbs
        // floating-point drift in the loop counters. The steps above have floors: for a 0 to 100
        // range with a major step of 0.01, the floor 100/2000 = 0.05 is used instead.
        double tickSpace = majorTickStep_0 * 0.0001;

        // A positive k lets the last major tick land on realMax despite rounding; when isReversed
        // is true the end shrinks instead. Example: range 0 to 100 with major step 10 gives
        // tickSpace 0.001 and eleven "^" labels at 0, 10, ..., 100.
        double k = isReversed() ? -tickSpace : tickSpace;
        for (double i = realMin; i <= realMax + k; i += majorTickStep_0)
        {
            // draw Major tick
            addLabel(i, "^");

            // draw minor ticks
            if (minorTickStep_0 != 0 && minorTickStep_0 != Chart.NoValue)
            {
                // Minor ticks stop just short of the next major tick or realMax, so they never
                // overwrite those labels, and the first one, at the major tick itself, is skipped.
                // Example: major 10, minor 2 adds "-" at 2, 4, 6 and 8 in each major interval.
                for (double i2 = i; i2 < Math.min(realMax, i + majorTickStep_0) -
                    tickSpace; i2 += minorTickStep_0)
                {
                    // draw minor ticks
                    if (i2 != i)
                        addLabel(i2, "-");
                    // Mid ticks are produced only inside the minor loop, so they need a nonzero
                    // minor step. Example: minor 2, mid 1 adds ":" at 1, 3, 5, 7 and 9.
                    if (midTickStep_0 != 0 && midTickStep_0 != Chart.NoValue)
                    {
                        // draw mid ticks
                        for (double i3 = i2 + midTickStep_0; i3 < Math.min(
                            realMax, i2 + minorTickStep_0) - tickSpace; i3 += 
                            midTickStep_0)
                        {
                            // Keys compare by exact double value, so a summed position that drifts
                            // slightly from an earlier key becomes a separate entry.
                            addLabel(i3, ":");
                        }
                    }
                }
            }
        }
    }

    public void setScale(double minValue, double maxValue, double majorTickStep,
        double minorTickStep)
    {
        setScale(minValue, maxValue, majorTickStep, minorTickStep, 0);
    }

    public void setScale(double minValue, double maxValue, double majorTickStep)
    {
        setScale(minValue, maxValue, majorTickStep, 0, 0);
    }

    public void setScale(double minValue, double maxValue)
    {
        // With a major step of 0 only the range is updated; the current labels remain.
        setScale(minValue, maxValue, 0, 0, 0);
    }

    public void setScale(double minValue, double maxValue, String[] labels)
    {
        if (minValue == maxValue)
            return;

        this.minValue = minValue;
        this.maxValue = maxValue;

        this.labels.clear();
        if (labels != null)
        {
            // Labels are spread evenly from minValue. Normally n labels span n-1 gaps, so the last
            // one lands on maxValue; when reversed, the division is by n. Example: range 0 to 100
            // with five labels gives 0, 25, 50, 75, 100, or 0, 20, 40, 60, 80 when reversed.
            // Math.max keeps the divisor at least 1 for one or zero labels.
            double step = (maxValue - minValue) / Math.max(1, isReversed() ? 
                labels.length : labels.length - 1);
            for (int i = 0; i < labels.length; ++i)
            {
                // Strings are stored as given, so drawLabels reads their first character as a tick
                // marker; for example "-5" draws a minor tick with text "5".
                addLabel(minValue + step * i, labels[i]);
            }
        }
    }

    public void setScale(double minValue, double maxValue, double[] labels,
        String labelFormat)
    {
        if (minValue == maxValue)
            return;

        this.minValue = minValue;
        this.maxValue = maxValue;

        this.labels.clear();
        if (labels != null)
        {
            // A null or empty format falls back to "{value}".
            if (MathUtil.isNullOrEmpty(labelFormat))
                labelFormat = "{value}";

            double step = (maxValue - minValue) / Math.max(1.0, isReversed() ?
                labels.length : labels.length - 1);
            for (int i = 0; i < labels.length; ++i)
            {
                // -1.7E308 and -1.6E308 put a minor or mid tick with no label at that spot, and
                // Chart.NoValue leaves the spot empty.
                if (labels[i] == -1.7E308)
                    addLabel(minValue + step * i, "-");
                else if (labels[i] == -1.6E308)
                    addLabel(minValue + step * i, ":");
                else if (labels[i] != Chart.NoValue)
                {
                    String label = formatLabel(labelFormat, labels[i]);
                    // A negative number such as -5 formats as "-5", which drawLabels would take as
                    // a minor-tick marker. Prefixing a backslash gives "\-5", drawn as a major
                    // tick with text "-5". A format that itself starts with '-' is left alone so
                    // its marker still works.
                    if (label.length() > 0 && label.charAt(0) == '-' &&
                        labelFormat.charAt(0) != '-')
                        label = '\\' + label;

                    addLabel(minValue + step * i, label);
                }
            }
        }
    }

    public void setScale(double minValue, double maxValue, double[] labels)
    {
        setScale(minValue, maxValue, labels, null);
    }

    /**
     * Alias that forwards to the matching setScale overload; the setScale3 methods below do the
     * same.
     */
    public void setScale2(double minValue, double maxValue, String[] labels)
    {
        setScale(minValue, maxValue, labels);
    }

    public void setScale3(double minValue, double maxValue, double[] labels, 
        String labelFormat)
    {
        setScale(minValue, maxValue, labels, labelFormat);
    }

    public void setScale3(double minValue, double maxValue, double[] labels)
    {
        setScale(minValue, maxValue, labels);
    }

    // Whether the scale runs in reverse; subclasses may override
    boolean isReversed()
    {
        // Returning false here means normal tick-end tolerance and label spacing in setScale.
        return false;
    }

    public void addLabel(double value, String label)
    {
        // A null or empty label removes the entry at that value, so addLabel also deletes ticks.
        if (MathUtil.isNullOrEmpty(label))
            labels.remove(new Double(value));
        else
            labels.put(new Double(value), label);
    }

    public String getLabel(double value)
    {
        // Looks up by exact value and returns null when no label exists there.
        return (String)labels.get(new Double(value));
    }

    public double[] getTicks()
    {
        // Filled in ascending key order from the TreeMap.
        double[] result = new double[labels.size()];
        int i = 0;
        Iterator iter = labels.keySet().iterator();
        while (iter.hasNext())
        {
            double t = ((Double)iter.next()).doubleValue();
            result[i++] = t;
        }
        return result;
    }

    public TextBox setLabelStyle(String font, double fontSize, int fontColor,
        double fontAngle)
    {
        labelStyle.fontName = font;
        // A negative size, as the shorter overloads pass, keeps the current font size.
        if  (fontSize >= 0)
            labelStyle.fontSizeX = fontSize;
        labelStyle.fontColor = fontColor;
        labelStyle.fontAngle = fontAngle;

        // Returns the shared style, so later changes to it apply to every label drawn afterwards.
        return labelStyle;
    }

    public TextBox setLabelStyle(String font, double fontSize, int fontColor)
    {
        return setLabelStyle(font, fontSize, fontColor, 0);
    }

    public TextBox setLabelStyle(String font, double fontSize)
    {
        return setLabelStyle(font, fontSize, Chart.TextColor, 0);
    }

    public TextBox setLabelStyle(String font)
    {
        return setLabelStyle(font, -1, Chart.TextColor, 0);
    }

    public TextBox setLabelStyle()
    {
        return setLabelStyle("bold", -1, Chart.TextColor, 0);
    }

    public void setLabelPos(boolean inside, int offset)
    {
        labelInside = inside;
        labelOffset = offset;
    }

    public void setLabelPos(boolean inside)
    {
        setLabelPos(inside, 0);
    }

    public void setLabelFormat(String format)
    {
        labelStyle.text = format;
    }

    public void setTickLength(int majorTickLength, int minorTickLength, 
        int midTickLength)
    {
        this.majorTickLength = majorTickLength;
        this.minorTickLength = minorTickLength;
        this.midTickLength = midTickLength;
    }

    public void setTickLength(int majorTickLength, int minorTickLength)
    {
        // Mid length defaults to half the minor length, rounded.
        setTickLength(majorTickLength, minorTickLength, (int)Math.round(
            minorTickLength * 0.5));
    }

    public void setTickLength(int majorTickLength)
    {
        // Example: setTickLength(10) gives a minor length of 6 and a mid length of 3.
        setTickLength(majorTickLength, (int)Math.round(majorTickLength * 0.6),
            (int)Math.round(majorTickLength * 0.3));
    }

    public void setLineWidth(int majorTickWidth, int majorTickLength,
        int minorTickLength, int midTickLength)
    {
        // The first argument goes to lineWidth and the next three to the major, minor and mid tick
        // widths.
        this.lineWidth = majorTickWidth;
        this.majorTickWidth = majorTickLength;
        this.minorTickWidth = minorTickLength;
        this.midTickWidth = midTickLength;
    }

    public void setLineWidth(int majorTickWidth, int majorTickLength,
        int minorTickLength)
    {
        setLineWidth(majorTickWidth, majorTickLength, minorTickLength, 1);
    }

    public void setLineWidth(int majorTickWidth, int majorTickLength)
    {
        setLineWidth(majorTickWidth, majorTickLength, 1, 1);
    }

    public void setLineWidth(int majorTickWidth)
    {
        setLineWidth(majorTickWidth, 1, 1, 1);
    }

    public void setMeterColors(int meterColor, int labelColor, int tickColor)
    {
        this.meterColor = meterColor;
        // -1 keeps the current label colour.
        if (labelColor != -1)
            labelStyle.fontColor = labelColor;

        // -1 keeps the tick colours; any other value sets all three.
        if (tickColor != -1)
            midTickColor = minorTickColor = majorTickColor = tickColor;
    }

    public void setMeterColors(int meterColor, int labelColor)
    {
        setMeterColors(meterColor, labelColor, -1);
    }

    public void setMeterColors(int meterColor)
    {
        setMeterColors(meterColor, -1, -1);
    }

    public void addColorScale(double[] steps, int startValue, int width,
        int gradientSize, int edgeWidth, int edgeColor)
    {
        // At least value, colour, value is needed to form one range.
        if (steps == null || steps.length < 3)
            return;

        // Odd-length input is a boundary list. Example: {0, c1, 50, c2, 100} becomes {0, c1, 50,
        // c1, 50, c2, 100, c2}. Even-length arrays are passed on unchanged as ranges.
        if (steps.length % 2 == 1)
        {
            // Convert value, color, value, color, ..., value into ranges of
            // start value, color, end value, color
            double[] d = new double[steps.length * 2 - 2];
            int j = 0;
            int i;
            for (i = 0; i < steps.length - 2; i += 2)
            {
                d[j++] = steps[i];
                d[j++] = steps[i+1];
                d[j++] = steps[i+2];
                d[j++] = steps[i+1];
            }
            steps = d;
        }

        // Z-order 4095 is below 8191, so the scale is painted in the first paintLayer pass of
        // drawLayers, before ticks and labels.
        addDrawObj(createColorScale(steps, startValue, width, gradientSize,
            edgeWidth, edgeColor)).setZOrder(4095);
    }

    public void addColorScale(double[] steps, int startValue, int width,
        int gradientSize, int edgeWidth)
    {
        addColorScale(steps, startValue, width, gradientSize, edgeWidth, -1);
    }

    public void addColorScale(double[] steps, int startValue, int width,
        int gradientSize)
    {
        addColorScale(steps, startValue, width, gradientSize, -2147483647, -1);
    }

    public void addColorScale(double[] steps, int startValue, int width)
    {
        addColorScale(steps, startValue, width, -2147483647, -2147483647, -1);
    }

    public void addColorScale(double[] steps)
    {
        addColorScale(steps, -2147483647, -2147483647, -2147483647,
            -2147483647, -1);
    }

    public int getCoor(double value)
    {
        // Rounds the subclass position to the nearest whole pixel.
        return (int)Math.round(valueToPosition(value));
    }

    @Override
    String buildImageMap(String toolTip, String url, String hrefTarget,
        int i, int j)
    {
        // Returns null for every data point.
        return null;
    }

    //
    // These methods should be implemented by derived clases
    //
    abstract MeterPointer createPointer(double value, int pointerColor, int
        cap_color);
    abstract MeterItem createColorScale(double[] steps, int startValue, int
        width, int gradientsize, int edgeWidth, int edgeColor);
    abstract double valueToPosition(double value);
    abstract void drawPointer(DrawArea d, int pointerColor, int cap_color);
    abstract void drawTick(DrawArea d, double value, int length, int
        tickWidth, int color);
    abstract void drawLabelText(DrawArea d, BarDataStyle labelStyle, double
        value);

    @Override
    void updateLegendIcons()
    {
    }

    @Override
    void updateLayout()
    {
    }

    @Override
    void drawLayers()
    {
        // Draw objects up to z-order 8191 (zones, colour scales) are painted under the scale and
        // labels; the rest up to 65534 are painted after them.
        paintLayer(8191);

        drawPointer(drawArea, meterColor, lineWidth);

        // Draw ticks and labels
        drawLabels(drawArea);

        paintLayer(65534);
    }

    // Draw labels
    void drawLabels(DrawArea d)
    {
        // Draw labels
        double[] ticks = getTicks();
        // Ticks arrive in ascending value order.
        for (int i = 0; i < ticks.length; ++i)
        {
            String label = getLabel(ticks[i]);
            if (MathUtil.isNullOrEmpty(label))
                continue;

            // '-' draws a minor tick, ':' a mid tick, '~' no tick, and anything else, including
            // '^' and '\', a major tick.
            char special = label.charAt(0);

            // Draw tick
            if (special == '-')
            {
                drawTick(d, ticks[i], minorTickLength, minorTickWidth,
                    minorTickColor);
            }
            else if (special == ':')
            {
                drawTick(d, ticks[i], midTickLength, midTickWidth, midTickColor);
            }
            else if (special != '~')
            {
                drawTick(d, ticks[i], majorTickLength, majorTickWidth,
                    majorTickColor);
            }

            // Draw label
            if (special == '\\' && label.length() >= 2)
                special = label.charAt(1);

            // After a backslash the second character is tested, so only the backslash is removed
            // and the marker stays as text; a lone "-" becomes empty and draws no text.
            if (special == '-' || special == '~' || special == ':')
            {
                label = label.substring(1);
            }

            if (!MathUtil.isNullOrEmpty(label))
            {
                // clone the default style
                BarDataStyle style = (BarDataStyle)labelStyle.clone();
                // The remaining label acts as a format string, where "^" means the default format.
                style.text = formatLabel(label, ticks[i]);

                drawLabelText(d, style, ticks[i]);
            }
        }
    }

    private String formatLabel(String format, double value)
    {
        // "^" uses the format set by setLabelFormat, or "{value}" when none is set.
        if (format.equals("^"))
        {
            format = labelStyle.text;
            if (MathUtil.isNullOrEmpty(format))
                format = "{value}";
        }

        DrawContext target = new DrawContext(format, 0);
        String hint;
        // Each field named "value" is replaced by the tick value, formatted with that field's own
        // format; other fields are left for substitute.
        while ((hint = target.nextName()) != null)
        {
            if (hint.equals("value"))
            {
                target.replaceCurrent(formatter.format(
                    target.getFormat(), value));
            }
        }

        return target.substitute(formatter);
    }
}
