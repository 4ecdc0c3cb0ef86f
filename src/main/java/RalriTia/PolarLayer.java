package RalriTia;

import java.util.ArrayList;
import java.util.HashMap;

//
// Base class for the polar chart layers.
//
abstract public class PolarLayer
{
    //
    // Component classes
    //
    static class Size
    {
        int width;
        int height;
        Size(int w, int h) { width = w; height = h; }
    }

    static class LayerLabelAdapter extends LabelProvider
    {
        private PolarLayer layer;
        LayerLabelAdapter(PolarLayer layer) { this.layer = layer; }

        @Override
        String formatText(String fmt, int idx) {
            return layer.buildLabel(new DrawContext(fmt, idx), -1);
        }
    }

    //
    // chart is the PolarChart object that owns the layer.
    //
    PolarChart chart;

    // 
    // Draw area.
    //
    DrawArea area;

    // 
    // The formatter used to format values in the labels.
    //
    ValueFormatter valueFormatter;

    // 
    // The data set name used to identify the layer in legend keys.
    //
    String dataSetName;

    //
    // The index number of the layer.
    //
    int layerIndex;

    // 
    // The radius values of the data points.
    //
    double [] data;

    // 
    // The angles of the data points. Can be null.
    //
    double [] angles;

    //
    // The x-coordinates of the data points.
    //
    double [] xCoords;

    //
    // The y-coordinates of the data points.
    //
    double [] yCoords;

    //
    // The data point indexes. 
    //
    int [] dataIndices;

    //
    // The number of data points in the layer.
    //
    int pointCount;

    //
    // The color used for the lines, or the fill color of the area.
    //
    int color;

    //
    // The border line color.
    //
    int borderColor;
    
    //
    // The width of the lines.
    //
    int lineWidth;

    //
    // Data set symbol.
    //
    ShapeMark dataSymbol;
    // 
    // Data set symbol x-offset
    //
    private int offsetX;
    // 
    // Data set symbol y-offset
    //
    private int offsetY;
    // 
    // Symbol scale mode:
    //     0 - unchanged
    //     1 - angular axis scale
    //     2 - radial axis scale
    //
    private int scaleMode;
    //
    // Data set symbol scales.
    //
    private double [] symbolScales;
    
    //
    // The default data label used when adding data labels to the data points.
    //
    BarDataStyle defaultLabel;

    //
    // Custom data labels for individual data points.
    //
    HashMap customLabels;

    //
    // HTML imagemap URL, Alt text and target templates.
    //
    private String imageMapUrl;
    private String imageMapAlt;
    private String imageMapTarget;

    //
    // The pixel dimensions of the imagemap for a data point without a symbol
    //
    private int imageMapWidth;

    //
    // Constructor
    //
    PolarLayer() {
        area = null;
        chart = null;
        valueFormatter = null;
        dataSetName = null;

        layerIndex = 0;

        data = null;
        angles = null;
        xCoords = null;
        yCoords = null;
        dataIndices = null;
        pointCount = 0;

        color = Chart.Transparent;
        borderColor = -1;
        lineWidth = 1;

        dataSymbol = new ShapeMark();
        symbolScales = null;
        scaleMode = 0;
        imageMapWidth = 10;

        defaultLabel = new BarDataStyle();
        defaultLabel.fontSizeX = 8;
        defaultLabel.fontColor = Chart.Transparent;
        defaultLabel.alignment = 2;
        customLabels = new HashMap();

        offsetX = 0;
        offsetY = 0;
    }

    //
    // Attach the layer to the chart.
    //
    void attach(int layerIndex, PolarChart chart, DrawArea a,
        ValueFormatter dlFormatter)
    {
        this.layerIndex = layerIndex;
        this.chart = chart;
        this.area = a;
        this.valueFormatter = dlFormatter;
    }

    abstract void drawLayer();

    //
    // Draw the data symbols on the data points.
    //
    void drawSymbols() {
        // Points are taken in compacted order, so i is a position in xCoords/yCoords and not the
        // data index. The symbol offset is applied to both the symbol and the label anchor.
        for (int i = 0; i < pointCount; ++i) {
            int x = (int)MathUtil.round(xCoords[i]) + offsetX;
            int y = (int)MathUtil.round(yCoords[i]) + offsetY;

            // Get data index of the data point
            int dataIndex = dataIndices[i];

            // Draw the symbol at the data point
            Size d = getSymbolSize(dataIndex);
            int symbolWidth = d.width;
            int symbolHeight = d.height;
            // A size of 0 in either direction means there is no symbol, but the label is still
            // drawn.
            if ((symbolWidth > 0) && (symbolHeight > 0)) {
                dataSymbol.draw(area, x, y, symbolWidth, symbolHeight);
            }

            // Draw the data label at the data point
            BarDataStyle label = getDataLabel(dataIndex);
            if (null != label) {
                int alignment = label.alignment;
                // Move the label anchor to the edge of the symbol
                switch (alignment) {
                case 1:
                case 2:
                case 3:
                    y -= symbolHeight/2;
                    break;
                case 7:
                case 8:
                case 9:
                    y += symbolHeight/2;
                    break;
                }
                // Alignments 4 and 6 place the label beside the symbol, so the anchor moves out by
                // half the symbol width.
                switch (alignment) {
                case 4:
                    x += symbolWidth/2;
                    break;
                case 6:
                    x -= symbolWidth/2;
                    break;
                }

                // Draw the data label at the data point
                drawDataLabel(dataIndex, label, x, y, alignment);
            }
        }
    }

    //
    // Gets the data label for a data point. Returns the custom data label if
    // one is defined for the data point, otherwise the default data label.
    // Returns null if the font color of the label is transparent.
    //
    BarDataStyle getDataLabel(int dataIndex) {
        // Find custom data label
        BarDataStyle customLabel = (BarDataStyle)customLabels.get(dataIndex);
        BarDataStyle label = (null != customLabel) ? customLabel : defaultLabel;

        // To hide the label, the custom label can set its colors to transparent
        if (label.fontColor == Chart.Transparent)
            return null;    // transparent font color hides the label

        return label;
    }

    //
    // Get symbol size
    //
    Size getSymbolSize(int dataIndex) {
        // Only the width is derived from symbolScales. The height starts at -1 and copies the
        // width below, so scaled symbols are always square.
        int symbolWidth = -1;
        int symbolHeight = -1;

        // Get symbol size
        if ((null != symbolScales) && (symbolScales.length > dataIndex)) {
            // Calculate actual symbol size
            double symbolSize = symbolScales[dataIndex];
            // In mode 0 the scale value is used directly as pixels. In modes 1 and 2 it is a span
            // in axis units centred on the point, converted to pixels through the axis.
            switch (scaleMode) {
            case 1:
                {
                    // Using angular axis scale
                    double angle = dataIndex;
                    // Without an angle array the angle is the data index, matching computePoints.
                    if (null != angles && angles.length > dataIndex) {
                        angle = angles[dataIndex];
                    }

                    symbolSize = chart.angularAxis().valueToAngle(angle + symbolSize / 2.0) -
                        chart.angularAxis().valueToAngle(angle - symbolSize / 2.0);
                    break;
                }
            case 2:
                {
                    // Using radial scale
                    double r = data[dataIndex];

                    // The radial difference can be negative depending on the axis direction. abs()
                    // below makes the size positive either way.
                    symbolSize = chart.radialAxis().getPixel(r - symbolSize / 2.0) -
                        chart.radialAxis().getPixel(r + symbolSize / 2.0);
                    break;
                }
            }

            symbolWidth = (int)Math.round(Math.abs(symbolSize));
        }

        // If width or height not set, use the other dimension as default
        if (symbolWidth < 0)
            symbolWidth = symbolHeight;
        if (symbolHeight < 0)
            symbolHeight = symbolWidth;

        // This is reached only when no scale applied: the symbol's own image size is used, or 0
        // when there is no image.
        if (symbolWidth < 0) {
            // If the symbol has an image, use its size as the default,
            // otherwise use zero symbol size
            DrawArea symbol = dataSymbol.getActiveArea();
            if (null != symbol) {
                symbolWidth = symbol.getWidth();
                symbolHeight = symbol.getHeight();
            } else
                symbolWidth = symbolHeight = 0;
        }

        return new Size(symbolWidth, symbolHeight);
    }

    //
    // Draw a data label
    //
    void drawDataLabel(int dataIndex, BarDataStyle label,
        int x, int y, int alignment) {
        // Generate the data label text
        BarDataStyle textBox = (BarDataStyle)label.clone();
        // An empty label text means the layer's default format is used, {value} for this class.
        String fmt = MathUtil.isNullOrEmpty(textBox.text) ? getDefaultLabelFormat() : textBox.text;
        textBox.text = buildLabelText(dataIndex, fmt, 0);

        // Draw the data label at the given position
        textBox.leftX += x;
        textBox.topY += y;
        textBox.alignment = alignment;
        textBox.draw(area);
    }

    //
    // Substitute the {} tokens in a format string with chart data
    //
    String buildLabel(DrawContext target, int dataIndex) {
        // Each token is replaced in place. nextToken returns null once the format has no more {}
        // tokens.
        for (String token = target.nextName(); token != null; token = target.nextName())
            applyLabelToken(target, dataIndex, token);
        return target.substitute(valueFormatter);
    }

    String buildLabelText(int dataIndex, String fmt, int mode)
    {
        return buildLabel(new DrawContext(fmt, mode), dataIndex);
    }

    //
    // Build the spline path by populating the curve points into the pts
    // array. m is the basis matrix for the first segment, mParam for the
    // intermediate segments and mParam2 for the last segment.
    //
    void buildSplinePath(ArrayList pts, double [] m, double [] mParam,
        double [] mParam2) {
        // Precondition: pointCount >= 3. Indices 0, 1 and 2 are read unconditionally.
        pts.clear();

        // The first segment uses the last point as the preceding point.
        addSplineSegment(pts, m, xCoords[pointCount - 1], yCoords[pointCount -
            1], xCoords[0], yCoords[0], xCoords[1], yCoords[1], xCoords[2],
            yCoords[2], dataIndices[1] != dataIndices[0] + 1);

        // Calculate the points of the intermediate segments
        int i = 1;
        // With pointCount == 3 this loop does not run and i stays 1. The final segment then covers
        // points 1 to 2, using point 0 as its trailing control point. The segment from the last
        // point back to the first is left to the subclasses.
        for (; i < pointCount - 2; ++i) {
            addSplineSegment(pts, mParam, xCoords[i - 1], yCoords[i - 1], xCoords[i],
                yCoords[i], xCoords[i + 1], yCoords[i + 1], xCoords[i + 2],
                yCoords[i + 2], dataIndices[i + 1] != dataIndices[i] + 1);
        }

        // The last segment uses the first point as the following point.
        addSplineSegment(pts, mParam2, xCoords[i - 1], yCoords[i - 1], xCoords[i], yCoords[i],
            xCoords[i + 1], yCoords[i + 1], xCoords[0], yCoords[0],
            dataIndices[i + 1] != dataIndices[i] + 1);
    }

    //
    // Add the curve points between (x1, y1) and (x2, y2), using (x0, y0) and
    // (x3, y3) as the neighbouring control points. All added points are
    // flagged with gapAtEnd.
    //
    void addSplineSegment(ArrayList pts, double [] m, double x0, double y0,
        double x1, double y1, double x2, double y2, double x3, double y3,
        boolean gapAtEnd)
    {
        // (x1, y1) to (x2, y2) segment
        pts.add(new SplinePoint(x1, y1, gapAtEnd));

        // Calculates the number of points to create on the curve, about one
        // point per 2 pixels.
        int npoint = (int)Math.ceil(Math.max(Math.abs(x1 - x2), Math.abs(y1 -
            y2)) / 2);

        // A segment of 2 pixels or less adds only its start point, so it is drawn as a straight
        // line.
        if (npoint > 1) {
            double [] px = new double [4];
            // The product gives the cubic's coefficients from t^3 down to the constant, evaluated
            // below by Horner's rule.
            multiplyMatrix(px, m, new double [] {x0, x1, x2, x3});

            double [] py = new double [4];
            multiplyMatrix(py, m, new double [] {y0, y1, y2, y3});

            // npoint >= 2
            for (int i = 1; i < npoint; ++i) {
                // t never reaches 1, so the end point is never duplicated. At t = 0 the matrix's
                // constant row gives (x1, y1).
                double t = (double)i / (double)npoint;
                double x = ((px[0] * t + px[1]) * t + px[2]) * t + px[3];
                double y = ((py[0] * t + py[1]) * t + py[2]) * t + py[3];
                pts.add(new SplinePoint(x, y, gapAtEnd));
            }
        }
    }

    //
    // Multiply the 4x4 matrix m (row-major) with the vector pt.
    //
    void multiplyMatrix(double [] ret, double [] m, double [] pt) {
        for (int i = 0; i < 4; ++i) {
            ret[i] = 0;
            for (int j = 0; j < 4; ++j) {
                // ret must be a separate array from pt, because ret is overwritten while pt is
                // still being read.
                ret[i] += m[i * 4 + j] * pt[j];
            }
        }
    }

    //
    // Add to legend
    //
    void addToLegend()
    {
        // Derive border color if needed
        if (borderColor == -1)
            borderColor = area.halfColor(color);

        // Create the symbol buffer image for rendering
        dataSymbol.createBuffer(area);

        // Use layer name as legend key.
        if ((null != chart.getLegend()) && (null != dataSetName) &&
            (dataSetName.length() > 0))
            chart.getLegend().addLayerKey(getLayerId(), new LayerLabelAdapter(this), color,
                lineWidth, dataSymbol.getActiveArea());
    }

    /**
     * Fills xCoords, yCoords and dataIndices with only the valid points. dataIndices maps each
     * compacted position back to its original data index.
     */
    void computePoints() {
        dataSymbol.prepare(area, color, borderColor);

        int numPoints = (null == data) ? 0 : data.length;
        // An empty angle array is treated like no angle array. Otherwise the point count is the
        // shorter of the two arrays.
        if (null != angles && angles.length > 0)
            numPoints = Math.min(numPoints, angles.length);

        xCoords = new double[numPoints];
        yCoords = new double[numPoints];
        dataIndices = new int[numPoints];
        pointCount = 0;

        for (int i = 0; i < numPoints; ++i) {
            // Get the angle of current position
            double angle = i;
            if (null != angles && angles.length > i)
                angle = angles[i];

            // A point is skipped if its radius or its angle is NoValue. Leaving it out of
            // dataIndices is what later marks the neighbouring segment as a gap.
            if ((angle == Chart.NoValue) || (data[i] == Chart.NoValue))
                continue;

            // Get x and y coordinates of current position
            xCoords[pointCount] = chart.polarToX(data[i], angle);
            yCoords[pointCount] = chart.polarToY(data[i], angle);
            dataIndices[pointCount] = i;

            // Only count the valid points
            ++pointCount;
        }
    }

    //
    // Draw the layer and its symbols and labels.
    //
    void draw() {
        // Skip if data array is null or have 0 length
        if ((null == data) || (data.length == 0))
            return;

        int numPoints = data.length;
        if (null != angles && angles.length > 0)
            numPoints = Math.min(numPoints, angles.length);

        // The layer color is registered so that later drawing can refer to it through the color
        // table.
        area.setColorTable(new int[] {color}, Chart.SameAsMainColor);

        // Draw the layer
        drawLayer();

        // Draw symbols and labels to the drawing area
        drawSymbols();
    }
    
    //
    // Get the maximum absolute value of any data points in the layer.
    //
    double getMaxAbsValue() {
        // Result is 0 for null, empty or all-NoValue data.
        double result = 0.0;

        if (null == data)
            return result;

        for (int i = 0; i < data.length; ++i) {
            if (data[i] != Chart.NoValue)
                result = Math.max(result, Math.abs(data[i]));
        }

        return result;
    }

    //
    // Get the minimum absolute value of any data points in the layer.
    //
    double getMinAbsValue() {
        // A large sentinel is returned when there is no valid value, so callers should not treat
        // the result as a real minimum in that case.
        double result = 1E304;

        if (null == data)
            return result;

        for (int i = 0; i < data.length; ++i) {
            if (data[i] != Chart.NoValue)
                result = Math.min(result, Math.abs(data[i]));
        }

        return result;
    }

    //
    // Sets the data values, and optionally the color and the name of the data
    // set.
    //
    // If no angles are specified, the angles of the data points are assumed
    // to be 0, 1, 2, 3, etc.
    //
    public void setData(double [] data, int color, String dataSetName)
    {
        // The caller's array is copied, so later edits to it do not affect the layer. Invalid
        // numbers are stored as NoValue.
        this.data = MathUtil.fixNoValues(MathUtil.copyArray(data), Chart.NoValue);
        this.color = color;
        this.dataSetName = dataSetName;
    }

    public void setData(double [] data, int color)
    { setData(data, color, null); }    

    public void setData(double [] data)
    { setData(data, -1, null); }


    // 
    // Specifies the angles of the data points.
    //
    public void setAngles(double [] angles) {
        // Same rule as setData: the array is copied and invalid values become NoValue.
        this.angles = MathUtil.fixNoValues(MathUtil.copyArray(angles), Chart.NoValue);
    }

    //
    // Set the border color for the layer. If it is -1, the border color is
    // derived from the layer color.
    //
    public void setBorderColor(int borderColor)
    { this.borderColor = borderColor; }

    //
    // Set the line width.
    //
    public void setLineWidth(int width) 
    { lineWidth = width; }

    //
    // Sets the data symbol using an image file.
    //
    public void setDataSymbol(String filename)
    { dataSymbol.setImageName(filename); }
    public void setDataSymbol2(String filename)
    { setDataSymbol(filename); }

    //
    // Sets the data symbol using an image in a DrawArea.
    //
    public void setDataSymbol(DrawArea symbol)
    { dataSymbol.setPrimaryArea(symbol); }
    public void setDataSymbol3(DrawArea symbol)
    { setDataSymbol(symbol); }

    //
    // Sets the data symbol using a stock shape number.
    //
    // size is the size of the symbol in pixels.
    //
    public void setDataSymbol(int shape, int size, int fillColor, int edgeColor, int lineWidth)
    { dataSymbol.configureByIndex(shape, size, fillColor, edgeColor, lineWidth); }

    public void setDataSymbol(int shape, int size, int fillColor, int edgeColor)
    { setDataSymbol(shape, size, fillColor, edgeColor, 1); }

    public void setDataSymbol(int shape, int size, int fillColor)
    { setDataSymbol(shape, size, fillColor, -1, 1); }

    public void setDataSymbol(int shape, int size)
    { setDataSymbol(shape, size, -1, -1, 1); }

    /**
     * The default symbol size is 7.
     */
    public void setDataSymbol(int shape)
    { setDataSymbol(shape, 7, -1, -1, 1); }

    //
    // Sets the data symbol using a shape specified by a path.
    //
    // path is an array specifying the shape path.
    //
    // size is the size of the shape.
    //
    public void setDataSymbol(int[] path, int size, int line, int fill)
    { dataSymbol.configureCustomPathByIndex(path, size, line, fill); }

    public void setDataSymbol(int[] path, int size, int line)
    { setDataSymbol(path, size, line, -1); }

    public void setDataSymbol(int[] path, int size)
    { setDataSymbol(path, size, -1, -1); }

    /**
     * The default custom path size is 11.
     */
    public void setDataSymbol(int[] path)
    { setDataSymbol(path, 11, -1, -1); }
    public void setDataSymbol4(int[] path, int size, int line, int fill)
    { setDataSymbol(path, size, line, fill); }
    public void setDataSymbol4(int[] path, int size, int line)
    { setDataSymbol(path, size, line, -1); }
    public void setDataSymbol4(int[] path, int size)
    { setDataSymbol(path, size, -1, -1); }
    public void setDataSymbol4(int[] path)
    { setDataSymbol(path, 11, -1, -1); }

    //
    // Sets the offset of the symbol from its original position.
    //
    // x is the offset in the x-coordinate direction in pixel units.
    //
    // y is the offset in the y-coordinate direction in pixel units.
    //
    public void setSymbolOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    //
    // Sets the symbol to scale with the given values.
    //
    // symbolScale is an array of numbers specifying the scale of each symbol.
    //
    // scaleType specifies how to map the scale value to the actual symbol size:
    //
    //   scaleType = 0 => in pixel units.
    //   scaleType = 1 => in angular axis units.
    //   scaleType = 2 => in radial axis units.
    //
    public void setSymbolScale(double [] symbolScale, int scaleType) {
        // The scales are cloned, so the caller's array can be reused safely. Null turns scaling
        // off.
        if (null == symbolScale)
            symbolScales = null;
        else
            symbolScales = (double [])symbolScale.clone();
        scaleMode = scaleType;
    }

    public void setSymbolScale(double [] symbolScale) {
        setSymbolScale(symbolScale, 0);
    }

    //
    // Sets the pixel dimensions of the imagemap for data points without a
    // symbol
    //
    public void setImageMapWidth(int width) { imageMapWidth = width; }

    //
    // Gets the coordinates of the imagemap area of a data point in the layer.
    //
    // i represents the data array index.
    //
    // xOffset and yOffset are added to the coordinates.
    //
    // Returns null if the data point does not have an imagemap area.
    //
    public String getImageCoor(int i, int xOffset, int yOffset) {

        // Just return null if there is no angle for the data point
        if ((angles != null) && (angles.length > 0) && ((i >= angles.length) ||
            (angles[i] == Chart.NoValue)))
            return null;

        // Get the angle of current position
        double angle = i;
        if (null != angles && angles.length > i)
            angle = angles[i];

        if (data != null && i < data.length && data[i] != Chart.NoValue) {
            // Symbol dimensions
            Size d = getSymbolSize(i);
            int symbolWidth = d.width;
            int symbolHeight = d.height;

            // Apply the symbol offset only if there is a symbol
            if ((symbolWidth != 0) && (symbolHeight != 0)) {
                xOffset += offsetX;
                yOffset += offsetY;
            }

            // Use the imagemap width if there is no symbol
            if (symbolWidth == 0)
                symbolWidth = imageMapWidth;
            if (symbolHeight == 0)
                symbolHeight = imageMapWidth;

            // The box leans right and down for odd sizes. For example, width 7 gives -3 and 4,
            // which together span 7 pixels.
            int coor[] = new int [] {-symbolWidth / 2, -symbolHeight / 2,
                (symbolWidth + 1) / 2, (symbolHeight + 1) / 2};

            // Get x and y coordinates of current position
            return BarShapeUtil.getAreaCoords(coor, chart.getXCoor(data[i], angle) + xOffset,
                chart.getYCoor(data[i], angle) + yOffset);
        }

        // No data value. No imagemap.
        return null;
    }

    public String getImageCoor(int i) {
        return getImageCoor(i, 0, 0);
    }

    //
    // Sets the HTML imagemap URL, Alt text and target templates for the data
    // points in the layer. Use "{disable}" as the URL template to disable the
    // image map for the layer.
    //
    public void setHTMLImageMap(String urlTemplate, String alt, String target)
    {
        imageMapUrl = urlTemplate;
        imageMapAlt = alt;
        imageMapTarget = target;
    }

    public void setHTMLImageMap(String urlTemplate, String alt)
    { setHTMLImageMap(urlTemplate, alt, null); }
    public void setHTMLImageMap(String urlTemplate)
    { setHTMLImageMap(urlTemplate, null, null); }

    //
    // Generate the HTML fragment that represents the areas for the data points
    // in the imagemap.
    //
    // urlTemplate, alt and target are used only if the corresponding template
    // is not specified in the setHTMLImageMap method.
    //
    // xOffset and yOffset are added to the coordinates.
    //
    public String getHTMLImageMap(String urlTemplate, String alt,
        String target, int xOffset, int yOffset) {
        // Avoid error if data is undefined
        if ((data == null) || (data.length == 0))
            return null;

        // Process the image map Alt, target and URL templates
        String mapUrl = BarShapeUtil.withDefault(imageMapUrl, urlTemplate);
        // "{disable}" turns off the whole layer's image map, including when it comes from the
        // caller's urlTemplate.
        if ((mapUrl != null) && (mapUrl.equals("{disable}")))
            return null;

        // The layer's own templates take precedence over the arguments. The alt text finally
        // defaults to getImageMapTemplate().
        String mapAlt = BarShapeUtil.withDefault(BarShapeUtil.withDefault(imageMapAlt, alt),
            getImageMapTemplate());

        String mapTarget = BarShapeUtil.withDefault(imageMapTarget, target);

        // Replace "{none}" in the templates with empty string.
        mapUrl = BarShapeUtil.replaceAll(mapUrl, "{none}", "");
        mapAlt = BarShapeUtil.replaceAll(mapAlt, "{none}", "");
        mapTarget = BarShapeUtil.replaceAll(mapTarget, "{none}", "");

        // Combine the URL and Alt templates
        String hrefTemplate = BarShapeUtil.appendQuery(mapUrl, mapAlt);

        // The image map is constructed by sending each area to a StringBuffer.
        StringBuffer buffer = new StringBuffer();

        // Iterates through all the data points
        for (int i = 0; i < data.length; ++i) {
            // The image coordinates for the areas
            String areaCoor = getImageCoor(i, xOffset, yOffset);
            if (areaCoor != null) {
                // The HRef and target of the current imagemap area
                String href = buildLabelText(i, hrefTemplate, 2);
                String target2 = buildLabelText(i, mapTarget, 1);

                // Append the <area> tag to the buffer.
                BarShapeUtil.appendAreaTag(buffer, areaCoor, href, target2);
            }
        }

        return buffer.toString();
    }

    public String getHTMLImageMap(String urlTemplate, String alt, String target)
    { return getHTMLImageMap(urlTemplate, alt, target, 0, 0); }
    public String getHTMLImageMap(String urlTemplate, String alt)
    { return getHTMLImageMap(urlTemplate, alt, null, 0, 0); }
    public String getHTMLImageMap(String urlTemplate)
    { return getHTMLImageMap(urlTemplate, null, null, 0, 0); }

    String getImageMapTemplate()
    { return "x={x}&label={label}&name={name}&value={value}"; }

    //
    // Specifies the default data label format of the layer. If no format is
    // set, getDefaultLabelFormat is used.
    //
    public void setDataLabelFormat(String formatString) {
        defaultLabel.text = formatString;
        // A format set while labels are hidden by transparent color replaces that color, so
        // setting a format alone makes labels visible.
        if (defaultLabel.fontColor == Chart.Transparent)
            defaultLabel.fontColor = Chart.TextColor;
    }

    //
    // Set the font style, size, color and angle of the data labels in this
    // layer.
    //
    // To hide the data label, you can set fontColor to 0xff000000 (transparent).
    //
    public TextBox setDataLabelStyle (String fontName, double fontSize, int fontColor, double angle) {
        defaultLabel.fontName = fontName;
        defaultLabel.fontSizeX = fontSize;
        // A Y size of 0 presumably lets the single font size apply to both directions.
        defaultLabel.fontSizeY = 0;
        defaultLabel.fontColor = fontColor;
        defaultLabel.fontAngle = angle;
        return defaultLabel;
    }

    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor) {
        return setDataLabelStyle(fontName, fontSize, fontColor, 0);
    }
    public TextBox setDataLabelStyle(String fontName, double fontSize) {
        return setDataLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }
    public TextBox setDataLabelStyle(String fontName) {
        return setDataLabelStyle(fontName, 8, Chart.TextColor, 0);
    }

    public TextBox setDataLabelStyle() {
        return setDataLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // Specifies a custom data label for a given data point in a layer.
    //
    // i is the array index of the data point.
    //
    // label is the text in the custom label.
    //
    // fontName, fontSize, fontColor and angle specify the font style, size,
    // color and text angle.
    //
    public TextBox addCustomDataLabel(int i, String label, String fontName,
        double fontSize, int fontColor, double angle) {
        // Create custom label object
        BarDataStyle text = new BarDataStyle();
        // A second call for the same index replaces the earlier custom label.
        customLabels.put(new Integer(i), text);

        // Configure custom label object
        text.setText(label);
        text.setFontStyle(fontName);
        text.setFontSize(fontSize);
        text.setFontColor(fontColor);
        text.setFontAngle(angle);
        text.setAlignment(2);

        return text;
    }

    public TextBox addCustomDataLabel(int i, String label, String fontName,
        double fontSize, int fontColor)
    { return addCustomDataLabel(i, label, fontName, fontSize, fontColor, 0); }

    public TextBox addCustomDataLabel(int i, String label, String fontName,
        double fontSize)
    { return addCustomDataLabel(i, label, fontName, fontSize, Chart.TextColor, 0); }

    public TextBox addCustomDataLabel(int i, String label, String fontName)
    { return addCustomDataLabel(i, label, fontName, 8, Chart.TextColor, 0); }

    public TextBox addCustomDataLabel(int i, String label)
    { return addCustomDataLabel(i, label, null, 8, Chart.TextColor, 0); }

    String getDefaultLabelFormat()
    { return "{value}"; }

    //
    // This is called by buildLabel for processing each token in a string.
    // Tokens not handled here are passed to the chart.
    //
    // target is the DrawContext on which the substitution is applied.
    //
    // dataIndex represents the data point index. -1 means the token does not
    // refer to a particular data point.
    //
    void applyLabelToken(DrawContext target, int dataIndex, String token)
    {
        if (null == token)
            return;

        // Check for {value}, optionally followed by a data index.
        int suffixIsDataSet = BarShapeUtil.parseSuffixInt(token, "value");
        // parseSuffixInt gives -1 for a plain {value} and an index for {valueN}. Anything lower
        // means the token is not a value token.
        if (suffixIsDataSet >= -1) {
            double value = Chart.NoValue;
            // {valueN} reads data[N] regardless of dataIndex. An out-of-range N gives NoValue.
            if (suffixIsDataSet >= 0) {
                if ((null != data) && (data.length > suffixIsDataSet))
                    value = data[suffixIsDataSet];
            } else if (dataIndex >= 0) {
                if ((null != data) && (dataIndex < data.length))
                    value = data[dataIndex];
            }
            target.replaceCurrent(valueFormatter.format(target.getFormat(), value));
            return;
        }

        // Match {dataSetName} or {name}
        if (token.equals("dataSetName") || token.equals("name")) {
            target.replaceCurrent(dataSetName);
            return;
        }

        //
        // For operations at the data point level, dataIndex >= 0. For
        // operations outside the data set, dataIndex = -1.
        //

        if (dataIndex >= 0) {
            if (token.equals("radius")) {
                // Match {radius}
                double value = Chart.NoValue;
                if ((null != data) && (data.length > dataIndex))
                    value = data[dataIndex];
                target.replaceCurrent(valueFormatter.format(target.getFormat(), value));
                return;
            }

            if (token.equals("x") || token.equals("angle")) {
                // Match {x} or {angle}
                double xValue = dataIndex;
                // Without angles, the angle is the data index. With angles, an index past the end
                // of the angle array gives NoValue.
                if (null != angles && angles.length > 0)
                    xValue = (dataIndex >= angles.length) ? Chart.NoValue : angles[dataIndex];

                target.replaceCurrent(valueFormatter.format(target.getFormat(), xValue));
                return;
            }

            if (token.equals("dataItem") || token.equals("i")) {
                // Match {dataItem}, {i}
                target.replaceCurrent(valueFormatter.format(target.getFormat(), dataIndex));
                return;
            }

            if (token.equals("xLabel") || token.equals("label")) {
                // Match {xLabel} or {label}
                double xValue = dataIndex;
                if (null != angles && angles.length > 0)
                    xValue = (dataIndex >= angles.length) ? Chart.NoValue : angles[dataIndex];

                target.replaceCurrent(chart.angularAxis().getLabelText(xValue));
                return;
            }

            if (token.equals("z")) {
                // Match {z}
                double zValue = (null != symbolScales && dataIndex < symbolScales.length) ?
                    symbolScales[dataIndex] : 0;
                // There is no return here, so {z} also falls through to the chart.
                target.replaceCurrent(valueFormatter.format(target.getFormat(), zValue));
            }
        }

        // Every token not handled and returned above, including all tokens when dataIndex is -1,
        // is passed to the chart.
        chart.attachLayer(target, valueFormatter, this, dataIndex, token);
    }

    //
    // Gets the layerId that uniquely identifies the layer in the chart.
    //
    int getLayerId()
    { return (layerIndex + 1) * 10000; }
}
