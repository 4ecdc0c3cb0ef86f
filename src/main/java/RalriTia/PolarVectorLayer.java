package RalriTia;

/// <summary>
/// PolarVectorLayer represents the vector layer in a PolarChart.
/// 
/// A vector layer contains vectors. Each vector is represented by a
/// polar coordinate, a direction, and a length.
/// </summary>
public class PolarVectorLayer extends PolarLayer
{
    /**
     * Per-vector directions and lengths supplied through setVector. They are copies, so later
     * changes to the caller's arrays have no effect on the layer.
     */
    private double []angles2;
    private double []lengths;
    private int vectorStyle;
    private int arrowAlignment = 2;
    private double vectorMargin = 0;
    private double endMargin = 0;
    private Marker arrowSymbol = new Marker();

    // The start point of the vector in pixels
    private int startX;
    private int startY;

    // The direction (in degrees) and length (in pixels) of the vector
    private double angle;
    private double length;

    //
    // Set the vector lengths and directions.
    //
    public void setVector(double []d, double []a, int vectorStyle)
    {
        // A null argument stays null. Later reads of a null array go through MathUtil.getValue,
        // which falls back to the default given in each call.
        angles2 = (a == null) ? a : (double [])a.clone();
        lengths = (d == null) ? d : (double [])d.clone();
        this.vectorStyle = vectorStyle;
    }

    //
    // Set the vector lengths and directions.
    //
    public void setVector(double []d, double []a)
    {
        setVector(d, a, 0);
    }

    //
    // Set the arrow head shape for the vector.
    //
    public void setArrowHead(int []points)
    {
        arrowSymbol.setShapeData(points);
    }

    //
    // Set the arrow head shape for the vector.
    //
    public void setArrowHead2(int []points)
    {
        setArrowHead(points);
    }

    //
    // Set the arrow head size for the vector.
    //
    public void setArrowHead(int width, int height)
    {
        arrowSymbol.setUnits(width, height);
    }

    //
    // Set the arrow head size for the vector.
    //
    public void setArrowHead(int size)
    {
        setArrowHead(size, 0);
    }

    //
    // Set the arrow stem as a polygon for the vector.
    //
    public void setArrowStem(int []points)
    {
        arrowSymbol.setBorderData(points);
    }

    //
    // Sets the alignment of the arrow 
    // 
    public void setArrowAlignment(int alignment)
    {
        arrowAlignment = alignment;
    }

    //
    // Set the gap between the arrow start (or end) and the polar vector point.
    //
    public void setVectorMargin(double startMargin, double endMargin)
    {
        this.vectorMargin = startMargin;
        // Chart.NoValue marks an omitted end margin, and in that case the end gap takes the start gap's
        // value. setVectorMargin(m) therefore applies the same gap m at both ends.
        this.endMargin = (endMargin == Chart.NoValue) ? startMargin : endMargin;
    }

    //
    // Set the gap between the arrow start (or end) and the polar vector point.
    //
    public void setVectorMargin(double margin)
    {
        setVectorMargin(margin, Chart.NoValue);
    }

    //
    // Set the icon size for the layer icon in the legend.
    //
    public void setIconSize(int width, int height) { arrowSymbol.setFixedSize(width, height); }

    //
    // Set the icon size for the layer icon in the legend.
    //
    public void setIconSize(int size) { setIconSize(size, 0); }

    @Override
    void applyLabelToken(DrawContext t, int dataItem, String token) {
        if (token.equals("dir"))
            t.replaceCurrent(valueFormatter.format(t.getFormat(), getAngle(dataItem)));
        else if (token.equals("len"))
            t.replaceCurrent(valueFormatter.format(t.getFormat(), getLength(dataItem)));
        else
            super.applyLabelToken(t, dataItem, token);
    }

    @Override
    String getImageMapTemplate() {
        return "x={x}&label={label}&name={name}&value={value}&dir={dir}&len={len}";
    }

    @Override
    String getDefaultLabelFormat() {
        return (vectorStyle == 3) ? "({x},{value})->({len},{dir})" :
            "({len},{dir|0})";
    }

    @Override
    double getMaxAbsValue() {
        double result = super.getMaxAbsValue();
        // Styles other than 0 and 3 measure lengths in axis units, so the arrow tips can reach
        // past the data radius and the scale has to cover them.
        if ((vectorStyle != 0) &&
            (vectorStyle != 3))
            result = Math.max(result, getExtent(true));
        
        // In style 3 the lengths are end-point radii in their own right, so their absolute values
        // join the range directly.
        if ((vectorStyle == 3) &&
            !MathUtil.isEmptyArray(lengths))
            result = Math.max(result, new ArrayMath(lengths).abs().max());
        return result;
    }

    @Override
    double getMinAbsValue() {
        double result = super.getMinAbsValue();
        if ((vectorStyle != 0) &&
            (vectorStyle != 3))
            result = Math.min(result, getExtent(false));
        
        if ((vectorStyle == 3) &&
            !MathUtil.isEmptyArray(lengths))
            result = Math.min(result, new ArrayMath(lengths).abs().min());
        return result;
    }

    @Override
    void addToLegend() {
        if (borderColor == -1)
            borderColor = color;

        dataSymbol.createBuffer(area);
        if ((chart.getLegend() != null) && !MathUtil.isNullOrEmpty(dataSetName))
            drawLegend();
    }

    private void drawLegend() {
        chart.getLegend().addLayerKey(getLayerId(), new LayerLabelAdapter(this),
             color, 0, arrowSymbol.createMarker(lineWidth, color, 
             borderColor, color, borderColor));
    }

    @Override
    void drawLayer()
    {
        // Only display data points within the data range
        int count = MathUtil.arrayLength(data);
        if (!MathUtil.isEmptyArray(angles))
            count = Math.min(count, angles.length);
        for(int i = 0; i < count; ++i)
            if (isPointVisible(i))
                arrowSymbol.draw(area, startX, startY, angle, length, lineWidth, color, borderColor, color, borderColor);
    }

    @Override
    void drawSymbols()
    {
        // Only display data points within the data range
        int count = MathUtil.arrayLength(data);
        if (!MathUtil.isEmptyArray(angles))
            count = Math.min(count, angles.length);
        for(int i = 0; i < count; ++i) {
            BarDataStyle dataLabel = getDataLabel(i);
            if ((dataLabel != null) && isPointVisible(i))
            {
                // The default alignment depends on whether the vector points upwards or downwards
                double normalizedAngle = MathUtil.positiveMod(angle, 360);
                int hAlign = (((normalizedAngle >= 270) || (normalizedAngle <= 90)) ? 8 : 2);
                int px = startX;
                int py = startY;
	    
                // End point style - place the label at the middle of the vector.
                if (vectorStyle == 3) {
                    double theta = Math.toRadians(angle);
                    // The label anchor moves to the midpoint of the vector. Pixel y grows
                    // downwards, so the cosine term is subtracted.
                    px += (int)MathUtil.round(Math.sin(theta) * length / 2);
                    py -= (int)MathUtil.round(Math.cos(theta) * length / 2);
                    hAlign = dataLabel.alignment;
                    if (hAlign != Chart.Center) {
                        // The mirror flag is captured before hAlign is replaced. This lets a
                        // mirrored user alignment flip the direction-based choice below.
                        int mirror = ((hAlign == 8) || BarShapeUtil.isFlippable(hAlign)) ? 1 : 0;
                        // Choose the alignment from the direction of the vector
                        double theta2 = normalizedAngle % 180;
                        if ((theta2 <= 30) || (theta2 >= 150))
                            hAlign = 4;
                        else if (theta2 <= 85)
                            hAlign = 7;
                        else if (theta2 < 90)
                            hAlign = 8;
                        else if (theta2 < 95)
                            hAlign = 2;
                        else
                            hAlign = 1;
                        if (mirror != 0)
                            hAlign = BarShapeUtil.rotateAndMirror(hAlign);
                    }
                }

                drawDataLabel(i, dataLabel, px, py, hAlign);
            }
        }
    }

    @Override
    public String getImageCoor(int i, int dx, int dy)
    {
        return isPointVisible(i) ? BarShapeUtil.getAreaCoords(arrowSymbol.getPoints(startX, startY, length, 
            angle, lineWidth), dx, dy) : null;
    }

    //
    // Get the angle of the i-th vector
    //
    private double getAngle(int i)
    {
        // In style 3 with no angles2 array, the end angle comes from the next item's angle,
        // falling back to i+1. The vector then runs from point i to point i+1.
        return (vectorStyle == 3) && MathUtil.isEmptyArray(angles2) ?
            MathUtil.valueAt(angles, i + 1, (double)(i + 1)) : MathUtil.valueAt(angles2, i, Chart.NoValue);
    }

    //
    // Get the length of the i-th vector
    //
    private double getLength(int i)
    {
        // Likewise, in style 3 with no lengths array, the next data value becomes the end radius.
        // Past the last item it is undefined, so the last point is skipped.
        return (vectorStyle == 3) && MathUtil.isEmptyArray(lengths) ?
            MathUtil.valueAt(data, i + 1, Chart.NoValue) : MathUtil.valueAt(lengths, i, Chart.NoValue);
    }

    //
    // Is the data item visible
    //
    private boolean isPointVisible(int i)
    {
        double a = MathUtil.valueAt(angles, i, (double)i);
        double v = MathUtil.valueAt(data, i, Chart.NoValue);
        angle = getAngle(i);
        length = getLength(i);
        if ((a == Chart.NoValue) || (v == Chart.NoValue) || (angle == Chart.NoValue) || (length == Chart.NoValue))
            // Skip the point if any of its values is undefined
            return false;

        // Get the start point in pixels
        startY = chart.getYCoor(v, a);
        startX = chart.getXCoor(v, a);
        if (vectorStyle == 3) {

            // End point style - the vector end is given in polar coordinates. Need to convert 
            // to angle and length relative to the start point.
            double dx = chart.getXCoor(length, angle) - startX;
            double dy = startY - chart.getYCoor(length, angle);
            length = Math.sqrt(dx * dx + dy * dy);
            angle = MathUtil.atan2Deg(dx, dy);
        } else if (length < 0) {
            // Display as pointing in opposite direction for negative length values
            angle = (angle + 180) % 360;
        }

        if ((vectorStyle != 0) && (vectorStyle != 3)) {
            // The length is in axis units. Need to convert to pixels relative
            // to the start point.
            double dx = startX - chart.polarToX(v + length, a);
            double dy = startY - chart.polarToY(v + length, a);
            length = Math.sqrt(dx * dx + dy * dy);
        }

        // Use the absolute length
        length = Math.abs(length);

        // Calculate start (end) margin. Automatically adjust margin according to the arrow alignment.
        double margin = vectorMargin;
        // With alignment 8 the start moves back by the full length, so the vector ends at the data
        // point. With Center it moves back by half, so the vector straddles the point.
        if (arrowAlignment == 8) 
            margin -= length;
        else if (arrowAlignment == Chart.Center) 
            margin -= length / 2;

        // Adjust for vector margin
        if (margin != 0) {
            double theta = Math.toRadians(angle);
            startX += (int)MathUtil.round(Math.sin(theta) * margin);
            startY -= (int)MathUtil.round(Math.cos(theta) * margin);
        }

        // Both gaps come out of the drawn length. For example, a 20px vector with margins 3 and 4
        // draws 13px, while margins totalling 20 or more hide the vector.
        length -= vectorMargin + endMargin;
        if (length > 0) 
            return true;                
        return false;   // Vector is zero or shorter - do not draw
    }

    // Find the maximum and minimum extent of the vectors. Used in getMaxAbsValue and getMinAbsValue.
    private double maxExtent = 0;
    /**
     * The sentinel values (max 0 below min 1E304) mean the extent has not been computed yet. After
     * one scan max >= min, so the extent is computed once and cached even if the data changes
     * later.
     */
    private double minExtent = 1E304;
    private double getExtent(boolean findMax)
    {
        if ((maxExtent < minExtent) && (data != null))
            for (int i = 0; i < data.length; ++i)
            {
                double r = MathUtil.valueAt(data, i, Chart.NoValue);
                double theta1 = MathUtil.valueAt(angles, i, (double)i);
                double theta2 = MathUtil.valueAt(angles2, i, Chart.NoValue);
                double r2 = MathUtil.valueAt(lengths, i, Chart.NoValue);

                if ((theta1 != Chart.NoValue) && (r != Chart.NoValue) && (theta2 != Chart.NoValue) && (r2 != Chart.NoValue))
                {
                    theta1 = chart.angularAxis().valueToAngle(theta1);
                    // The alignment shifts the vector relative to the data point in the same way
                    // isPointVisible does, so the extent covers the same tips that are drawn.
                    if (arrowAlignment == 8) 
                        updateExtent(r, theta1, -r2, theta2);
                    else if (arrowAlignment == Chart.Center) {
                        updateExtent(r, theta1, r2 / 2, theta2);
                        updateExtent(r, theta1, r2 / 2, (theta2 + 180) % 360);
                    } else
                        updateExtent(r, theta1, r2, theta2);
                } 
            }
        
        return findMax ? maxExtent : minExtent;
    }

    private void updateExtent(double r1, double theta1, double r2, double theta2)
    {
        // The law of cosines gives the distance from the origin to the tip of the sum of two polar
        // vectors. For example, r1=3 and r2=4 at 90 degrees apart gives 5. The angles are degrees.
        double r3 = Math.sqrt(r1 * r1 + r2 * r2 + 2 * r1 * r2 * Math.cos(Math.toRadians(theta1 - theta2)));
        maxExtent = Math.max(maxExtent, r3);
        minExtent = Math.min(minExtent, r3);
    }
}
