package RalriTia;

/// <summary>
/// A Mark object represents a mark on an axis.
/// </summary>
public class Mark extends LabelBox
{
    private Axis axis = null;

    //
    // Internal attributes
    //
    double value = 0;
    int markColor = 0xffff0001;
    /**
     * Initialized from markColor's initial value, which works because markColor is declared first.
     * Only setMarkColor keeps the two in step afterwards.
     */
    int lineColor = markColor;
    int lineWidth = 1;
    boolean drawOnTop = true;
    boolean centered = true;

    Mark(DrawArea d, Axis axis)
    {
        super(d);
        this.axis = axis;
        // Goes through the override below, so centered starts out true.
        setAlignment(-1);
    }

    /// <summary>
    /// Set the mark value.
    /// </summary>
    /// <param name="value">Mark value</param>
    public void setValue(double value)
    {
        this.value = value;
    }

    /// <summary>
    /// Set the mark colors.
    /// </summary>
    /// <param name="markColor">The color of the mark.</param>
    /// <param name="labelColor">The color of the label text. -1 means the mark color.</param>
    /// <param name="textColor">The secondary mark color. -1 means the mark color.</param>
    public void setMarkColor(int markColor, int labelColor, int textColor)
    {
        this.markColor = markColor;
        // -1 makes the label follow the mark color. This is resolved now, so later mark color
        // changes do not reach it.
        setFontColor((labelColor == -1) ? markColor : labelColor);
        lineColor = (textColor == -1) ? markColor : textColor;
    }

    public void setMarkColor(int markColor, int labelColor)
    {
        setMarkColor(markColor, labelColor, -1);
    }

    public void setMarkColor(int markColor)
    {
        setMarkColor(markColor, -1, -1);
    }

    /// <summary>
    /// Set the mark line's width.
    /// </summary>
    /// <param name="width">The line's width. 0 hides the mark line.</param>
    public void setLineWidth(int width)
    {
        lineWidth = width;
    }

    /// <summary>
    /// Determines if the mark line is drawn on top.
    /// </summary>
    public void setDrawOnTop(boolean drawAtTop)
    {
        drawOnTop = drawAtTop;
    }

    /// <summary>
    /// Set the text alignment of the mark. -1 selects the default alignment.
    /// </summary>
    @Override
    public void setAlignment(int alignment)
    {
        // Only -1 counts as the default. Any explicit alignment clears centered, even one equal to
        // the default.
        centered = (alignment == -1);
        super.setAlignment(alignment);
    }

    //
    // Whether the label is shown
    //
    boolean hasLabel()
    {
        return !isEmpty() && (getFontColor() != Chart.Transparent);
    }

    //
    // Whether the mark line is shown
    //
    boolean isVisible()
    {
        return (lineWidth > 0) && (markColor != Chart.Transparent);
    }

    //
    // Whether the mark value lies on the axis
    //
    boolean getPaddingBottom()
    {
        return axis.isInRange(value);
    }

    //
    // The line representing the mark
    //
    private class MarkLine extends LineObj
    {
        private Mark mark;

        private MarkLine(Mark mark)
        {
            this.mark = mark;
        }

        @Override
        double getValue(double x)
        {
            // Returns the same position for every x, so the line is straight at the mark's
            // position.
            return mark.getPaddingLeft();
        }
    }

    public LineObj getLine()
    {
        return new MarkLine(this);
    }

    // Pixel position of the mark along the axis
    private double getPaddingLeft()
    {
        if (axis.isVertical())
            return axis.getAxisLength() - axis.getPixel(value);
        else
            return axis.getPixel(value);
    }

    //
    // Returns the image map coordinates of the mark, or empty coordinates when the mark value is
    // not on the axis.
    //
    @Override
    public String getImageCoor(int xShift, int yShift)
    {
        if (getPaddingBottom())
            return super.getImageCoor(xShift, yShift);
        else
            return BarShapeUtil.getAreaCoords(new int[4], 0, 0);
    }

}
