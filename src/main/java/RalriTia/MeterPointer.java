package RalriTia;

/// <summary>
/// Represents a meter pointer, which points to a value on the meter.
/// </summary>
public abstract class MeterPointer extends DrawObj
{
    // Internal attributes
    int shape;
    int[] points;
    int fillColor;
    int borderColor;
    /**
     * Both scales default to 1 and change only when a setShape call passes a value other than
     * Chart.NoValue.
     */
    double width = 1;
    double height = 1;
    double offset = 0;

    // Position of the pointer. Represented by a value on the axis.
    double pos;

    /// <summary>
    /// Set the fill color and border color of the pointer.
    /// </summary>
    /// <param name="fillColor">Fill color of the pointer.</param>
    /// <param name="borderColor">Border color of the pointer. -1 means the fill color.</param>
    public void setColor(int fillColor, int borderColor)
    {
        // -1 is resolved here, so later fill color changes do not update the border.
        if (borderColor == -1)
            borderColor = fillColor;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public void setColor(int color)
    {
        setColor(color, -1);
    }

    /// <summary>
    /// Position the pointer at the specified value.
    /// </summary>
    /// <param name="pos">The value at which to position the pointer.</param>
    public void setPos(double pos)
    {
        this.pos = pos;
    }

    /// <summary>
    /// Set the pointer shape to one of the built-in shapes. A scale of Chart.NoValue keeps the current
    /// scale.
    /// </summary>
    /// <param name="pointerShape">The built-in shape.</param>
    /// <param name="widthScale">The scaling factor of the pointer width.</param>
    /// <param name="heightScale">The scaling factor of the pointer height.</param>
    public void setShape(int pointerShape, double widthScale, double heightScale)
    {
        shape = pointerShape;
        // Chart.NoValue is compared exactly. Any other value, including 0 or a negative one, is stored.
        if (widthScale != Chart.NoValue)
            this.width = widthScale;
        if (heightScale != Chart.NoValue)
            this.height = heightScale;
        // Cleared because drawing uses points whenever they are non-null, which would hide the
        // chosen built-in shape.
        points = null;
    }

    /// <summary>
    /// Same as setShape(pointerShape, widthScale, Chart.NoValue).
    /// </summary>
    public void setShape(int pointerShape, double widthScale)
    {
        setShape(pointerShape, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShape(pointerShape, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShape(int pointerShape)
    {
        setShape(pointerShape, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Set the pointer shape to a custom polygon. A scale of Chart.NoValue keeps the current scale.
    /// </summary>
    /// <param name="points">The polygon as (x, y) pairs.</param>
    /// <param name="widthScale">The scaling factor of the pointer width.</param>
    /// <param name="heightScale">The scaling factor of the pointer height.</param>
    public void setShape(int[] points, double widthScale, double heightScale)
    {
        // The shape code is left as it was. The array is kept as given, so later edits to it
        // change the pointer. Passing null brings back the built-in shape.
        this.points = points;
        if (widthScale != Chart.NoValue)
            this.width = widthScale;
        if (heightScale != Chart.NoValue)
            this.height = heightScale;
    }

    /// <summary>
    /// Same as setShape(points, widthScale, Chart.NoValue).
    /// </summary>
    public void setShape(int[] points, double widthScale)
    {
        setShape(points, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShape(points, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShape(int[] points)
    {
        setShape(points, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Identical to setShape(points, widthScale, heightScale).
    /// </summary>
    public void setShape2(int[] points, double widthScale, double heightScale)
    {
        setShape(points, widthScale, heightScale);
    }

    /// <summary>
    /// Identical to setShape(points, widthScale, Chart.NoValue).
    /// </summary>
    public void setShape2(int[] points, double widthScale)
    {
        setShape(points, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Identical to setShape(points).
    /// </summary>
    public void setShape2(int[] points)
    {
        setShape(points, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Set the pointer shape together with its offset. Arguments of Chart.NoValue select the defaults.
    /// </summary>
    /// <param name="pointerShape">The shape.</param>
    /// <param name="offset">The offset of the pointer.</param>
    /// <param name="widthScale">The end of the pointer width, the width being widthScale - offset.</param>
    /// <param name="heightScale">The scaling factor of the pointer height.</param>
    public void setShapeAndOffset(int pointerShape, double offset, double widthScale,
                                  double heightScale)
    {
        // Built-in shapes 0 to 5 use different defaults from other shapes
        int shapeAnchor;
        // Codes 0 to 5 are the built-in shapes; every other code gets the custom-shape defaults.
        switch (pointerShape) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                shapeAnchor = 1;
                break;
            default:
                shapeAnchor = 0;
                break;
        }

        // Default offset is 0 for built-in shapes and -0.15 otherwise
        if (offset == Chart.NoValue)
            offset = (shapeAnchor != 0) ? 0 : -0.15;

        // Default width is 1 for built-in shapes and 0.95 otherwise
        if (widthScale == Chart.NoValue)
            widthScale = (shapeAnchor != 0) ? 1 : 0.95;

        // The default height is 1.0.
        if (heightScale == Chart.NoValue)
            heightScale = 1;

        // The stored width is the span from offset to widthScale. Custom defaults give 0.95 -
        // (-0.15) = 1.1, and built-in defaults give 1 - 0 = 1.
        setShape(pointerShape, widthScale - offset, heightScale);
        this.offset = offset;
    }

    /// <summary>
    /// Same as setShapeAndOffset(pointerShape, offset, widthScale, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int pointerShape, double offset, double widthScale)
    {
        setShapeAndOffset(pointerShape, offset, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShapeAndOffset(pointerShape, offset, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int pointerShape, double offset)
    {
        setShapeAndOffset(pointerShape, offset, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShapeAndOffset(pointerShape, Chart.NoValue, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int pointerShape)
    {
        setShapeAndOffset(pointerShape, Chart.NoValue, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Set the pointer shape to a custom polygon together with its offset. The defaults are those
    /// of shape 6.
    /// </summary>
    /// <param name="points">The polygon as (x, y) pairs.</param>
    /// <param name="offset">The offset of the pointer.</param>
    /// <param name="widthScale">The end of the pointer width.</param>
    /// <param name="heightScale">The scaling factor of the pointer height.</param>
    public void setShapeAndOffset(int[] points, double offset, double widthScale,
                                  double heightScale)
    {
        // Must come before the assignment below, because setShape clears points. With defaults
        // this gives offset -0.15 and width 1.1.
        setShapeAndOffset(6, offset, widthScale, heightScale);
        this.points = points;
    }

    /// <summary>
    /// Same as setShapeAndOffset(points, offset, widthScale, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int[] points, double offset, double widthScale)
    {
        setShapeAndOffset(points, offset, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShapeAndOffset(points, offset, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int[] points, double offset)
    {
        setShapeAndOffset(points, offset, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Same as setShapeAndOffset(points, Chart.NoValue, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset(int[] points)
    {
        setShapeAndOffset(points, Chart.NoValue, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Identical to setShapeAndOffset(points, offset, widthScale, heightScale).
    /// </summary>
    public void setShapeAndOffset2(int[] points, double offset, double widthScale,
                                   double heightScale)
    {
        setShapeAndOffset(points, offset, widthScale, heightScale);
    }

    /// <summary>
    /// Identical to setShapeAndOffset(points, offset, widthScale, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset2(int[] points, double offset, double widthScale)
    {
        setShapeAndOffset(points, offset, widthScale, Chart.NoValue);
    }

    /// <summary>
    /// Identical to setShapeAndOffset(points, offset, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset2(int[] points, double offset)
    {
        setShapeAndOffset(points, offset, Chart.NoValue, Chart.NoValue);
    }

    /// <summary>
    /// Identical to setShapeAndOffset(points, Chart.NoValue, Chart.NoValue, Chart.NoValue).
    /// </summary>
    public void setShapeAndOffset2(int[] points)
    {
        setShapeAndOffset(points, Chart.NoValue, Chart.NoValue, Chart.NoValue);
    }

}
