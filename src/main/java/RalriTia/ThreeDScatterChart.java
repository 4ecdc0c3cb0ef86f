package RalriTia;

import java.util.Arrays;

//
// A chart for 3D scatter plots
//
public class ThreeDScatterChart extends ThreeDChart {
    //
    // Groups in the scatter plot
    //
    private java.util.ArrayList groups = new java.util.ArrayList();

    //
    // Data points in the plot area.
    //
    private class ScatterPoint extends DrawLayer.Vector3 implements Comparable {
        int groupIndex;
        int dataIndex;
        double xValue;
        double yValue;
        double zValue;
        DrawLayer.Vector3 position;

        int sortOrder;

        ScatterPoint(int groupIndex, int dataIndex, double xValue, double yValue, double zValue,
            double x, double y, double z, DrawLayer.Vector3 position) {
            super(x, y, z);
            this.groupIndex = groupIndex;
            this.dataIndex = dataIndex;
            this.xValue = xValue;
            this.yValue = yValue;
            this.zValue = zValue;
            this.position = position;
        }

        /**
         * Orders points by projected depth. The data index breaks ties so the drawing order is
         * stable.
         */
        public int compareByPosition(ScatterPoint another) {
            if (z < another.z) return -1; else if (z > another.z) return 1;
            if (dataIndex < another.dataIndex) return -1; else if (dataIndex > another.dataIndex)
                return 1;
            return 0;
        }

        @Override
        public int compareTo(Object another) {
            return compareByPosition((ScatterPoint)another);
        }
    }

    private ScatterPoint[] points;
    private int pointCount = 0;

    private class ScatterPointComparator implements java.util.Comparator {
        public int compareByPosition(ScatterPoint p1, ScatterPoint p2) {
            // Compares the projected depth of the drop line base rather than the point itself.
            double pos1 = p1.position.z;
            double pos2 = p2.position.z;
            if (pos1 < pos2) return -1; else if (pos1 > pos2) return 1;
            int dataIndex1 = p1.dataIndex;
            int dataIndex2 = p2.dataIndex;
            if (dataIndex1 < dataIndex2) return -1; else if (dataIndex1 > dataIndex2) return 1;
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByPosition((ScatterPoint)o1, (ScatterPoint)o2);
        }
    }

    /**
     * Constructor.
     *
     * @param width The width of the chart.
     * @param height The height of the chart.
     * @param bgColor The background color of the chart.
     * @param edgeColor The edge color of the chart.
     * @param raisedEffect The raised effect of the chart.
     */
    public ThreeDScatterChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        super(width, height, bgColor, edgeColor, raisedEffect);
    }

    public ThreeDScatterChart(int width, int height, int bgColor, int edgeColor)
    {
        this(width, height, bgColor, edgeColor, 0);
    }

    public ThreeDScatterChart(int width, int height, int bgColor)
    {
        this(width, height, bgColor, Chart.Transparent, 0);
    }

    public ThreeDScatterChart(int width, int height)
    {
        this(width, height, 0xffff0000, Chart.Transparent, 0);
    }

    /**
     * Add a scatter group to the chart.
     *
     * @param xData The x-coordinate data points.
     * @param yData The y-coordinate data points.
     * @param zData The z-coordinate data points.
     * @param name The name of the scatter group.
     * @param symbol The shape of the symbol to use to represent the points in the scatter group.
     * @param size The size of the symbol in pixels.
     * @param fillColor The fill color of the symbol.
     * @param edgeColor The edge color of the symbol.
     *
     * @return The ThreeDScatterGroup object representing the newly added scatter group.
     */
    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int size, int fillColor, int edgeColor)
    {
        ThreeDScatterGroup g = new ThreeDScatterGroup(this, groups.size(), name);
        g.setDataSymbol(symbol, size, fillColor, edgeColor);
        g.setData(xData, yData, zData);
        groups.add(g);
        return g;
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int size, int fillColor)
    {
        return addScatterGroup(xData, yData, zData, name, symbol, size, fillColor, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol, int size)
    {
        return addScatterGroup(xData, yData, zData, name, symbol, size, -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name, int symbol)
    {
        return addScatterGroup(xData, yData, zData, name, symbol, 5, -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData,
        String name)
    {
        return addScatterGroup(xData, yData, zData, name, 7, 5, -1, -1);
    }

    public ThreeDScatterGroup addScatterGroup(double[] xData, double[] yData, double[] zData)
    {
        return addScatterGroup(xData, yData, zData, null, 7, 5, -1, -1);
    }

    @Override
    void updateLegendIcons()
    {
        for(int i = 0; i < groups.size(); ++i)
            ((ThreeDScatterGroup)groups.get(i)).updateLegend();
    }

    @Override
    void updateLayout()
    {
        double xMin = 1.7E308;
        double xMax = -1.7E308;
        double yMin = 1.7E308;
        double yMax = -1.7E308;
        double zMin = 1.7E308;
        double zMax = -1.7E308;

        //
        // Determine the x, y and z axis scale ranges from the data
        //
        for(int i = 0; i < groups.size(); ++i)
        {
            ThreeDScatterGroup g = (ThreeDScatterGroup)groups.get(i);
            double xCount = MathUtil.arrayLength(g.xData);
            double yCount = MathUtil.arrayLength(g.yData);
            double zCount = MathUtil.arrayLength(g.zData);

            //
            // If x-data is given, we need to consider it in determining the x-axis scale. If
            // x-data is not given, the x-axis scale will be 0 to zCount / yCount - 1.
            //
            if (xCount > 0)
            {
                xMin = Math.min(xMin, ArrayMath.arrayMin(g.xData));
                xMax = Math.max(xMax, ArrayMath.arrayMax(g.xData));
            }
            else if ((yCount > 0) && (zCount >= yCount))
            {
                xMin = Math.min(xMin, 0);
                xMax = Math.max(xMax, zCount / yCount - 1);
            }

            //
            // If y-data is given, we need to consider it in determining the y-axis scale. If
            // y-data is not given, the y-axis scale will be 0 to zCount / xCount - 1.
            //
            if (yCount > 0)
            {
                yMin = Math.min(yMin, ArrayMath.arrayMin(g.yData));
                yMax = Math.max(yMax, ArrayMath.arrayMax(g.yData));
            }
            else if ((xCount > 0) && (zCount >= xCount))
            {
                yMin = Math.min(yMin, 0);
                yMax = Math.max(yMax, zCount / xCount - 1);
            }

            //
            // The z-axis scale is always based on the z-values
            //
            zMin = Math.min(zMin, ArrayMath.arrayMin(g.zData));
            zMax = Math.max(zMax, ArrayMath.arrayMax(g.zData));
        }

        //
        // Apply the data ranges to the axes. The color axis uses the z-axis range.
        //
        xAxis().updateAutoScale(xMin, xMax);
        yAxis().updateAutoScale(yMin, yMax);
        zAxis().updateAutoScale(zMin, zMax);
        colorAxis().updateAutoScale(zMin, zMax);

        //
        // Lay out the axes, then prepare the symbols of each group
        //
        xAxis().updateLayout();
        yAxis().updateLayout();
        zAxis().updateLayout();

        for(int i = 0; i < groups.size(); ++i)
            ((ThreeDScatterGroup)groups.get(i)).drawSymbols();
    }

    private void addPoints(int groupIndex, double[] xData, double[] yData, double[] zData,
        int plotDepth)
    {
        //
        // We need to take care of all the missing x-data or y-data combinations.
        //
        int yLen = MathUtil.arrayLength(yData);
        int zLen = MathUtil.arrayLength(zData);
        int xLen = MathUtil.arrayLength(xData);
        // Sparse when the x and y lengths multiply past the z count. For example x=3, y=4, z=12
        // gives a 3 by 4 matrix, while x=3, y=3, z=3 makes three independent points. The long
        // casts keep the product from overflowing int.
        boolean sparsePlot = (long)xLen * (long)yLen > (long)zLen;
        int len;

        if (!sparsePlot) {
            //
            // This is a regular plot for which the z-data is expected to be arranged in a
            // (xLen * yLen) rectangular matrix formed from the xData and yData. A missing xLen or
            // yLen is derived from the other one.
            //
            if ((xLen == 0) && (yLen != 0)) xLen = zLen / yLen;
            if ((yLen == 0) && (xLen != 0)) yLen = zLen / xLen;
            len = xLen * yLen;
        } else {
            //
            // This is a sparse plot where each point has its own x, y and z values.
            //
            len = Math.min(zLen, Math.min(xLen, yLen));
        }
        // This covers empty or absent arrays, and also both x and y missing in the matrix case.
        if (len <= 0)
            return;

        //
        // For optimzation, we only add points within the plot area range.
        //
        double xAxisMin = xAxis().getMinValue();
        double xAxisMax = xAxis().getMaxValue();
        double yAxisMin = yAxis().getMinValue();
        double yAxisMax = yAxis().getMaxValue();
        double zAxisMin = zAxis().getMinValue();
        double zAxisMax = zAxis().getMaxValue();

        if (sparsePlot) {
        
            //
            // In the sparse dataset case, we need to consider the x, y and z data of each point in
            // order to determine whether to add it.
            //
            for (int i = 0; i < len; ++i)
            {
                double x = xData[i];
                // Chart.NoValue marks a missing or invalid value, because setData replaces invalid
                // entries with it. Such points are skipped.
                if (x != Chart.NoValue)
                {
                    if (MathUtil.isWithin(xAxisMin, x, xAxisMax, 1E-4))
                    {
                        double y = yData[i];
                        if (y != Chart.NoValue)
                        {
                            if (MathUtil.isWithin(yAxisMin, y, yAxisMax, 1E-4))
                            {
                                double z = zData[i];
                                if (z != Chart.NoValue)
                                {
                                    if (MathUtil.isWithin(zAxisMin, z, zAxisMax, 1E-4))
                                    {
                                        addPoint(groupIndex, i, x, y, z, plotDepth);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
        
            //
            // In the regular matrix dataset case, each z value lies at the crossing of a y row
            // and an x column. A missing x or y value defaults to its index.
            //
            for (int yIndex = 0; yIndex < yLen; ++yIndex)
            {
                // z is laid out row by row. Each y row holds xLen z values, so row yIndex starts
                // at yIndex * xLen.
                int yOffset = yIndex * xLen;
                double y = MathUtil.valueAt(yData, yIndex, (double) yIndex);
                if (y != Chart.NoValue)
                {
                    if (MathUtil.isWithin(yAxisMin, y, yAxisMax, 1E-4))
                    {
                        for (int xIndex = 0; xIndex < xLen; ++xIndex)
                        {
                            double x = MathUtil.valueAt(xData, xIndex, (double) xIndex);
                            if (x != Chart.NoValue)
                            {
                                if (MathUtil.isWithin(xAxisMin, x, xAxisMax, 1E-4))
                                {
                                    // yOffset + xIndex is also the data index reported for the
                                    // point, so labels refer to the flat z position.
                                    double z = zData[yOffset + xIndex];
                                    if (z != Chart.NoValue)
                                    {
                                        if (MathUtil.isWithin(zAxisMin, z, zAxisMax, 1E-4))
                                        {
                                            addPoint(groupIndex, yOffset + xIndex, x, y, z, plotDepth);
                                        }
                                    }
                                }

                            }

                        }

                    }

                }

            }

        }
    }

    private void addPoint(int groupIndex, int dataIndex, double x, double y, double z, int plotDepth)
    {
        double xPoint = xAxis().getPixel(x);
        // The pixel y axis runs downward, so it is flipped against plotHeight to make larger
        // values higher.
        double yPoint = plotHeight - yAxis().getPixel(y);
        double zPoint = zAxis().getPixel(z);
        // This is the base of the drop line, on the floor of the plot. The axis y pixel goes in as
        // the third coordinate and the depth in the middle, matching the y/z swap in the point
        // below. A negative plotDepth means no drop lines, and pos stays null.
        DrawLayer.Vector3 pos = plotDepth >= 0 ? projector.project(new DrawLayer.Vector3(xPoint,
            (plotDepth % 2) * depthOffset, yPoint)) : null;
        // The z pixel goes in the second coordinate and the y pixel in the third, so the projector
        // treats data z as vertical. The points array must have room. drawScatter sizes it from
        // the z lengths, and addPoints never adds more than zLen per group.
        points[pointCount++] = (ScatterPoint)projector.project(new ScatterPoint(groupIndex,
            dataIndex, x, y, z, xPoint, zPoint, yPoint, pos));
    }

    //
    // Draw the scatter chart
    //
    @Override
    void drawScatter(int plotDepth)
    {
        //
        // Count the highest number of data points. Overestimate is okay. 
        //
        boolean hasDropLine = false;
        int numOfPoints = 0;
        for(int i = 0; i < groups.size(); ++i) {
            ThreeDScatterGroup g = (ThreeDScatterGroup)groups.get(i);
            hasDropLine = hasDropLine || g.hasDropLine();
            numOfPoints += MathUtil.arrayLength(g.zData);
        }

        points = new ScatterPoint[numOfPoints];
        pointCount = 0;

        for(int i = 0; i < groups.size(); ++i)
        {
            ThreeDScatterGroup g = (ThreeDScatterGroup)groups.get(i);
            // When no group has drop lines, -1 is passed, so no base positions are projected and
            // position stays null.
            addPoints(i, g.xData, g.yData, g.zData, hasDropLine ? plotDepth : -1);
        }

        // Points are painted in this depth order, so nearer symbols cover farther ones.
        Arrays.sort(points, 0, pointCount);

        //
        // If any group has drop lines, sort the points by the depth of their drop line bases as
        // well, and record the position of each point in that order.
        //
        ScatterPoint[] sortedPoints = null;
        if (hasDropLine)
        {
            sortedPoints = new ScatterPoint[pointCount];
            for(int i = 0; i < pointCount; ++i)
                sortedPoints[i] = points[i];

            // Ties on base depth fall back to the data index, like the point ordering.
            Arrays.sort(sortedPoints, new ScatterPointComparator());

            for(int i = 0; i < pointCount; ++i)
                sortedPoints[i].sortOrder = i;
        }

        //
        // Draw the data points as symbols. They are painted in the pre-sorted sequence to achieve
        // the Z-ordering effect. If any group has drop lines, the drop lines up to the sort order
        // of a point are drawn before the point.
        //
        int sortedPtr = 0;
        for (int i = 0; i < pointCount; ++i)
        {
            if (sortedPoints != null)
            {
                // Drop lines are drawn in base-depth order, interleaved so every line up to this
                // point's rank is drawn before its symbol. sortedPtr only moves forward, so each
                // line is drawn exactly once.
                int sortOrder = points[i].sortOrder;
                for (int j = sortedPtr; j <= sortOrder; ++j)
                {
                    ScatterPoint p = sortedPoints[j];

                    //
                    // If the group has drop lines, we need to draw the drop line.
                    //
                    ThreeDScatterGroup g = (ThreeDScatterGroup)groups.get(p.groupIndex);
                    if (g.hasDropLine())
                    {
                        //
                        // The line goes from the data point to its base.
                        //
                        double pointX = projector.screenX(p.x);
                        double pointY = projector.screenY(p.y);
                        double bottomX = projector.screenX(p.position.x);
                        double bottomY = projector.screenY(p.position.y);
                        g.drawDropLine(pointX, pointY, bottomX, bottomY, p.zValue);
                    }
                }
                sortedPtr = Math.max(sortedPtr, sortOrder + 1);
            }

            ScatterPoint p = points[i];
            double pointX = projector.screenX(p.x);
            double pointY = projector.screenY(p.y);
            ((ThreeDScatterGroup)groups.get(p.groupIndex)).drawSymbol(pointX, pointY, p.zValue);
        }
    }

    //
    // Default label template of the image map
    //
    private String defaultLabelFormat()
    {
        return "x={x}&y={y}&z={z}&dataSet={dataSet}&dataSetName={name}";
    }

    @Override
    String buildImageMap(String hotSpotTemplate, String labelTemplate, String tooltipTemplate,
        int hotSpotX, int hotSpotY)
    {
        //
        // The "{disable}" hot spot template disables the image map.
        //
        if ((hotSpotTemplate != null && hotSpotTemplate.equals("{disable}")))
            return null;

        //
        // Use default label template if necessary
        //
        labelTemplate = BarShapeUtil.withDefault(labelTemplate, defaultLabelFormat());

        //
        // Remove the "{none}" placeholders from the templates
        //
        hotSpotTemplate = BarShapeUtil.replaceAll(hotSpotTemplate, "{none}", "");
        String labelHref = BarShapeUtil.replaceAll(labelTemplate, "{none}", "");
        String tooltipHref = BarShapeUtil.replaceAll(tooltipTemplate, "{none}", "");

        //
        // Append the label template to the hot spot template.
        //
        labelHref = BarShapeUtil.appendQuery(hotSpotTemplate, labelHref);

        //
        // Add all data points to the imagemap
        //
        StringBuffer buffer = new StringBuffer();
        DrawContext drawTarget = new DrawContext(null, 0);
        // Goes in reverse paint order, so the front-most symbols come first in the map and take
        // priority where areas overlap.
        for(int i = pointCount - 1; i >= 0; --i)
        {
            ScatterPoint p = points[i];
            ThreeDScatterGroup g = (ThreeDScatterGroup)groups.get(p.groupIndex);

            int[] coor = g.getBounds(projector.screenX(p.x), projector.screenY(p.y));
            if (coor != null)
            {
                BarShapeUtil.appendAreaElement(buffer, coor, hotSpotX, hotSpotY, formatLabel(drawTarget,
                    labelHref, p, 2), formatLabel(drawTarget,
                    tooltipHref, p, 1));
            }
        }
        return buffer.toString();
    }

    private String formatLabel(DrawContext drawTarget, String labelTemplate, ScatterPoint p, int outputType)
    {
        drawTarget.reset(labelTemplate, outputType);
        return expandTemplate(drawTarget, p);
    }

    //
    // Format the label used to represent a scatter group
    //
    String formatGroupLabel(DrawContext drawTarget, int groupIndex)
    {
        //
        // Only need to format name - do not need data values.
        //
        return expandTemplate(drawTarget, new ScatterPoint(groupIndex, 0, 0, 0, 0, 0, 0, 0, null));
    }

    private String expandTemplate(DrawContext drawTarget, ScatterPoint p)
    {
        //
        // Replace the tokens of the format {<field>}
        //
        String token;
        while (null != (token = drawTarget.nextName()))
            applyTemplateToken(drawTarget, p, token);

        return drawTarget.substitute(formatter);
    }

    private void applyTemplateToken(DrawContext drawTarget, ScatterPoint p, String token)
    {
        if (token == null)
            return;

        //
        // Fields of the data point
        //
        if (p != null)
        {
            // The value tokens are checked before the axis label tokens. Each match returns at
            // once, so only one replacement is made per token.
            if (replaceValueToken(drawTarget, token, "z", p.zValue))
                return;

            if (replaceValueToken(drawTarget, token, "x", p.xValue))
                return;

            if (replaceValueToken(drawTarget, token, "y", p.yValue))
                return;

            if (replaceAxisToken(drawTarget, token, "xLabel", xAxis(), p.xValue))
                return;

            if (replaceAxisToken(drawTarget, token, "yLabel", yAxis(), p.yValue))
                return;

            if (replaceAxisToken(drawTarget, token, "zLabel", zAxis(), p.zValue))
                return;

                if (token.equals("dataSetName") ||
                    token.equals("name"))
                {
                    //
                    // "name" and "dataSetName" both give the group name
                    //
                    drawTarget.replaceCurrent(((ThreeDScatterGroup)groups.get(p.groupIndex)).name);
                    return;
                }

            if (replaceValueToken(drawTarget, token, "dataItem", p.dataIndex))
                return;

            if (replaceValueToken(drawTarget, token, "dataSetNo", p.groupIndex))
                return;

        }

        //
        // Other fields are handled by the base chart
        //
        expandDefaultToken(drawTarget, formatter, p.groupIndex, p.dataIndex, token);
    }

     private boolean replaceValueToken(DrawContext drawTarget, String token, String fieldName,
         double value) {
         if (!(token.equals(fieldName)))
             return false;

         drawTarget.replaceCurrent(formatter.format(drawTarget.getFormat(), value));
         return true;
    }

    private boolean replaceAxisToken(DrawContext drawTarget, String token, String fieldName, Axis axis,
        double value) {
        if (!(token.equals(fieldName)))
            return false;

        drawTarget.replaceCurrent(axis.formatLabel(drawTarget.getFormat(), value));
        return true;
    }
}
