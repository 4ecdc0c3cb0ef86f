package RalriTia;

//
//Vector Layer
//
public class VectorLayer extends Layer {
    //
    //The vector direction and length data.
    //
    private double[] directions;
    private double[] lengths;

    //
    //Which mode to generate the vectors
    //
    private int vectorMode;

    //
    //Decides which part of the vector is aligned with the x, y coordinate of the data point
    //
    private int arrowAlignment = 2;

    //
    //The margin at the start of the vector, in pixels.
    //
    private double startMargin = 0;

    //
    //The margin at the end of the vector, in pixels.
    //
    private double endMargin = 0;

    //
    //The shape used to draw the vector arrows.
    //
    private Marker arrowShape = new Marker();

    //
    //The current coordinate of the data point which the vector starts at.
    //
    private int xCoor, yCoor;

    //
    //The angle in degrees and length of the current vector
    //
    private double currentAngle, currentLength;

    //
    //Set the vector lengths, directions and vector mode.
    //
    public void setVector(double[] lengths, double[] directions, int vectorMode)
    {
        // Clone the data arrays to ensure no further user modification.
        this.directions = (directions == null) ? directions : (double[])directions.clone();
        this.lengths = (lengths == null) ? lengths : (double[])lengths.clone();
        this.vectorMode = vectorMode;
    }

    //
    //Set the vector lengths and directions.
    //
    public void setVector(double[] lengths, double[] directions)
    {
        setVector(lengths, directions, 0);
    }

    //
    //Set the shape of the vector head for the vector.
    //
    public void setArrowHead(int[] shapeData)
    {
        arrowShape.setShapeData(shapeData);
    }

    //
    //Same as setArrowHead.
    //
    public void setArrowHead2(int[] shapeData)
    {
        setArrowHead(shapeData);
    }

    //
    //Set the shape of the vector head by shape number.
    //
    public void setArrowHead(int shapeNo, int reserved)
    {
        arrowShape.setUnits(shapeNo, reserved);
    }

    //
    //Set the shape of the vector head by shape number.
    //
    public void setArrowHead(int shapeNo)
    {
        setArrowHead(shapeNo, 0);
    }

    //
    //Set the line for the vector.
    //
    public void setArrowStem(int[] stemData)
    {
        arrowShape.setBorderData(stemData);
    }

    //
    //Decides which part of the vector is aligned with the x, y coordinate of the data point
    //
    public void setArrowAlignment(int arrowAlignment)
    {
        this.arrowAlignment = arrowAlignment;
    }

    //
    //Set margins on the vector.
    //
    public void setVectorMargin(double startMargin, double endMargin)
    {
        this.startMargin = startMargin;

        this.endMargin = (endMargin == Chart.NoValue) ? startMargin : endMargin;
    }

    //
    //Set margins on the vector.
    //
    public void setVectorMargin(double startMargin)
    {
        setVectorMargin(startMargin, Chart.NoValue);
    }

    //
    //Set the fixed size of the vector arrow
    //
    public void setIconSize(int width, int lineWidth)
    {
        arrowShape.setFixedSize(width, lineWidth);
    }

    //
    //Set the fixed size of the vector arrow
    //
    public void setIconSize(int width)
    {
        setIconSize(width, 0);
    }

    //
    //In vector mode 3, the lengths array also extends the x range.
    //
    @Override
    double getXRangeExtra(RangeHelper helper)
    {
        double extra = super.getXRangeExtra(helper);

        // In mode 3 the lengths are end point x values, so they must lie within the x axis range.
        return (vectorMode == 3) ? helper.includeValues(lengths, extra) : extra;
    }

    //
    //In vector mode 3, the directions array also extends the range of the y axis used by
    //the first data set.
    //
    @Override
    double getYRangeExtra(Axis yAxis, RangeHelper helper)
    {
        double extra = super.getYRangeExtra(yAxis, helper);

        if (vectorMode == 3) {
            DataSet dDataSet = getDataSet(0);
            // The directions are end point y values measured on the first data set's axis, so they
            // only extend that axis.
            if ((dDataSet != null) && (resolveYAxis(dDataSet.yAxis) == resolveYAxis(yAxis)))
                extra = helper.includeValues(directions, extra);
        }

        return extra;
    }

    //
    //Assign colors to the data sets that have no color.
    //
    @Override
    void assignColors()
    {
        for(int i = 0; i < dataSets.size(); ++i) {
            DataSet dataSet = getDataSet(i);
            // Edge color is filled from the main color only after the main color has been
            // assigned.
            if (dataSet.color == -1)
                dataSet.color = chart.autoColor();

            if (dataSet.borderColor == -1)
                dataSet.borderColor = dataSet.color;
        }

        super.assignColors();
    }

    //
    //The drawable for the legend icon
    //
    private class VectorLegendIcon extends LayerDrawable
    {
        //
        //Constructor
        //
        VectorLegendIcon(DataSet b)
        {
            super(b);
        }

        //
        //Draw the icon
        //
        @Override
        void draw(DrawArea dest, int centerX, int centerY)
        {
            //
            // For the vector layer, the icon shows the vector arrow.
            //
            VectorLayer layer = (VectorLayer)dataSet.layer;
            getIconDrawer().drawKey(dest, centerX, centerY, dataSet.color, 0,
                layer.arrowShape.createMarker(dataSet.lineWidth, dataSet.color, dataSet.borderColor, dataSet.color, dataSet.borderColor), null,
                Chart.Transparent);
        }
    }

    //
    //Set the legend entry for a data set
    //
    @Override
    void addLegendEntry(int dataSetIndex)
    {
        DataSet currentEntry = getDataSet(dataSetIndex);
        chart.getLegend().addLayerKey(getLegendOrder(dataSetIndex),
            new LegendCallback(this, dataSetIndex), currentEntry.color,
            0, arrowShape.createMarker(currentEntry.lineWidth, currentEntry.color,
            currentEntry.borderColor, currentEntry.color, currentEntry.borderColor));
    }

    //
    //Set the hidden legend entry for the vector layer.
    //
    @Override
    void addHiddenLegendEntry(int i)
    {
        DataSet dataSet = getDataSet(i);
        chart.getLegend().addLayerKey(Integer.MAX_VALUE, null, dataSet.color, 0
            , arrowShape.createMarker(dataSet.lineWidth, dataSet.color, dataSet.borderColor, dataSet.color, dataSet.borderColor));
    }

    //
    //Get the icon for the legend of the vector layer
    //
    @Override
    int getLegendIconId(int dataSetIndex)
    {
        return drawArea.addDrawable(new VectorLegendIcon(getDataSet(dataSetIndex)));
    }

    //
    //Get the formatted text for a vector layer.
    //
    @Override
    void formatField(DrawContext c, String expr, int dataSetIndex, int pointIndex, double z)
    {
        // The vector layer supports the dir and len keywords for showing the vector
        // direction and length for the data points.
        if (pointIndex >= 0) {
            if (expr.equals("dir"))
                c.replaceCurrent(formatter.format(c.getFormat(), getDirection(pointIndex)));

            else if (expr.equals("len"))
                c.replaceCurrent(formatter.format(c.getFormat(), getLength(pointIndex)));

            else
                super.formatField(c, expr, dataSetIndex, pointIndex, z);
        } else
            super.formatField(c, expr, dataSetIndex, pointIndex, z);
    }

    //
    //The vector layer has the additional URL parameters {dir} and {len}.
    //
    @Override
    String getDefaultUrlParams()
    {
        return "x={x}&xLabel={xLabel}&dataSetName={dataSetName}&value={value}"
            + "&dir={dir}&len={len}";
    }

    //
    //The default data label format of the vector layer.
    //
    @Override
    String getDefaultDataLabelFormat()
    {
        return (vectorMode == 3) ? "({x},{value})->({len},{dir})" : "({len},{dir|0})";
    }

    //
    //Draw the layer on the chart.
    //
    @Override
    void draw()
    {
        //
        // We do the drawing in two passes. The first pass draws the vectors, and the second
        // pass draws the data labels.
        //

        // Draw the vectors
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet dataSet = getDataSet(i);
            drawArea.setPaletteColor(dataSet.color, Chart.SameAsMainColor);
            for(int j = 0; j < MathUtil.arrayLength(dataSet.data); ++j) {
                //
                // Vectors are only drawn where the vector is valid and visible
                //
                if (prepareVector(dataSet, j)) {
                    arrowShape.draw(drawArea, xCoor, yCoor, currentAngle, currentLength
                        , dataSet.lineWidth, dataSet.color, dataSet.borderColor, dataSet.color,
                        dataSet.borderColor);
                }
            }
        }

        // Draw the data labels
        drawVectors();
    }

    //
    //Draw the data labels for the vectors.
    //
    private void drawVectors()
    {
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet dataSet = getDataSet(i);
            drawArea.setPaletteColor(dataSet.color, Chart.SameAsMainColor);
            for(int j = 0; j < MathUtil.arrayLength(dataSet.data); ++j) {
                BarDataStyle box = getDataStyle(i, j);
                if (box != null) {
                    //
                    // Labels are only drawn where the vector is valid and visible
                    //
                    if (prepareVector(dataSet, j)) {
                        //
                        // Do text label anchoring based on the vector angle
                        //
                        double simpleAngle = MathUtil.positiveMod(currentAngle,
                            360);
                        // Labels go on the side the vector does not point to: 8 for vectors
                        // pointing upward, 2 otherwise.
                        int textAlignment = (((simpleAngle >= 270) || (simpleAngle <= 90)) ?
                            8 : 2);
                        int coorX = xCoor;
                        int coorY = yCoor;

                        //
                        // In vector mode 3, the data label is placed at the middle of the vector
                        //
                        if (vectorMode == 3) {
                            double angleInRadian = Math.toRadians(currentAngle);
                            // Mode 3 labels sit at the vector's midpoint, moved by half the length
                            // along the angle, with y going up on screen.
                            coorX += (int)MathUtil.round(Math.sin(angleInRadian) *
                                currentLength / 2);
                            coorY -= (int)MathUtil.round(Math.cos(angleInRadian) *
                                currentLength / 2);

                            // Determine the best anchor point.
                            textAlignment = box.alignment;
                            if (textAlignment != 5) {
                                boolean mirror = (textAlignment == 8) ||
                                    BarShapeUtil.isFlippable(textAlignment);

                                // The anchor is chosen from the angle modulo 180, so opposite
                                // directions get the same anchor before any mirroring.
                                double halfAngle = simpleAngle % 180;
                                if ((halfAngle <= 30) || (halfAngle >= 150))
                                    textAlignment = 4;
                                else if (halfAngle <= 85)
                                    textAlignment = 7;
                                else if (halfAngle < 90)
                                    textAlignment = 8;
                                else if (halfAngle < 95)
                                    textAlignment = 2;
                                else
                                    textAlignment = 1;

                                if (mirror)
                                    textAlignment = BarShapeUtil.rotateAndMirror(textAlignment);
                            }
                        }

                        //
                        // Draw data label for the point
                        //
                        drawDataLabel(i, j, dataSet.data[j], box, coorX, coorY, textAlignment);
                    }
                }
            }
        }
    }

    //
    //Get the image map area for a vector.
    //
    @Override
    int[] getImageMapCoords(int imageMapId, int x)
    {
        if (!prepareVector(getDataSet(imageMapId), x))
            return null;

        return arrowShape.getPoints(xCoor, yCoor, currentLength, currentAngle, getDataSet(imageMapId).lineWidth);
    }

    //
    //Get the vector direction depending on the vector type
    //
    private double getDirection(int x)
    {
        // In mode 3 with no direction array, the next data point's y is used as the end point.
        if ((vectorMode == 3) && (MathUtil.isEmptyArray(directions)))
            return MathUtil.valueAt(getDataSet(0).data, x + 1, Chart.NoValue);
        else
            return MathUtil.valueAt(directions, x, Chart.NoValue);
    }

    //
    //Get the vector length depending on the vector type
    //
    private double getLength(int x)
    {
        // In mode 3 with no length array, the next point's x is used as the end point's x.
        if ((vectorMode == 3) && (MathUtil.isEmptyArray(lengths)))
            return getXValue(x + 1);
        else
            return MathUtil.valueAt(lengths, x, Chart.NoValue);
    }

    //
    //Update the cached position, angle and length for a vector.
    //
    private boolean prepareVector(DataSet dataSet, int x)
    {
        double y = dataSet.data[x];
        double z = getXValue(x);
        currentAngle = getDirection(x);
        currentLength = getLength(x);

        //
        // We do not draw the vector if any of the values are invalid
        //
        if (!(z != Chart.NoValue) || !(y != Chart.NoValue) ||
            (currentAngle == Chart.NoValue) || (currentLength == Chart.NoValue) )
            return false;

        //
        // Compute the arrow position
        //
        yCoor = getYCoor(y, dataSet.yAxis);
        xCoor = getXCoor(z);

        //
        // Compute the vector length and direction.
        //
        if (vectorMode == 3) {
            //
            // In this mode, the length and direction values are the x and y values of the
            // vector end point.
            //
            double dx = ((double)getXCoor(currentLength) - xCoor);
            double dy = ((double)yCoor - getYCoor(currentAngle, dataSet.yAxis));
            currentLength = Math.sqrt(dx * dx + dy * dy);
            // In mode 3 the length and direction hold the end point's x and y, so pixel length and
            // angle are derived here; dy is flipped because pixel y grows downward, e.g. a 30 by
            // 40 pixel offset gives length 50.
            currentAngle = swapXY ? MathUtil.atan2Deg(-dy, -dx) : MathUtil.atan2Deg(dx, dy);
        } else {
            // A negative length points the vector the opposite way
            if (currentLength < 0){
                // A negative length turns the angle by 180 degrees, e.g. -5 at 30 becomes 5 at
                // 210; the sign is removed later.
                currentAngle = (180 + currentAngle) % 360;
            }
        }

        switch (vectorMode) {
            case 1:
                // For x-unit mode, the vector length is the x axis units
                currentLength = toPixelX(z + currentLength) - toPixelX(z);
                break;
            case 2:
                // For y-unit mode, the vector length is the y axis units
                currentLength = toPixelY(y + currentLength, dataSet.yAxis) - toPixelY(y,
                    dataSet.yAxis);
                break;
            default:
                // Otherwise the length is already in pixels.
                break;
        }

        // The vector length should be positive
        currentLength = Math.abs(currentLength);

        // In the transposed chart style, all x-y coordinates is swapped
        if (swapXY) {
            // In the transposed chart style the computed coordinates are swapped after the angle
            // and length are found.
            int t = xCoor;
            xCoor = yCoor;
            yCoor = t;
        }

        //
        // Add margins
        //
        double margin = startMargin;
        // Alignment 8 moves the start back by the full length and 5 by half, so the point sits at
        // the head or the middle.
        if (arrowAlignment == 8)
            margin -= currentLength;
        else if (arrowAlignment == 5)
            margin -= currentLength / 2;

        if (margin != 0){
            // The new (xCoor, yCoor) coordinates are computed by vector offsetting to the original
            // location.
            double angleInRadian = Math.toRadians(currentAngle);
            xCoor += (int)MathUtil.round(Math.sin(angleInRadian) * margin);
            yCoor -= (int)MathUtil.round(Math.cos(angleInRadian) * margin);
        }
        // Both margins shorten the vector; a vector shortened to zero or less is neither drawn nor
        // mapped.
        currentLength -= startMargin + endMargin;

        return currentLength > 0;
    }
}
