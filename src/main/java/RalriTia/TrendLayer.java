package RalriTia;

import java.util.ArrayList;

  //
  //Trend Layer
  //
  public class TrendLayer extends Layer {
    //
    //The regression type
    //
    private int regressionType;

    //
    //The regression calculator used for drawing, in pixel coordinates
    //
    private Regression lineFitter;

    //
    //The regression calculator used for the statistics, in data values
    //
    private Regression statsFitter;

    //
    //The confidence/prediction bands.
    //
    private ArrayList bands = new ArrayList();

    //
    //The line for the regression
    //
    private RegressionLine regressionLine = new RegressionLine();

    //
    //The thickness of the image map areas
    //
    private int imageMapWidth = 5;

    //
    //Constructor
    //
    TrendLayer() {
        // Default to linear regression
        regressionType = 1;

        //
        // Regression models not yet initialized
        //
        lineFitter = null;
        statsFitter = null;

        raisedEffect = 0;
    }

    //
    //Set the regression type.
    //
    public void setRegressionType(int regressionType)
    {
        this.regressionType = regressionType;
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor
        , int upperFillColor, int lowerLineColor, int lowerLineShadowColor, int lowerFillColor)
    {
        bands.add(new Band(true, confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor
            , lowerLineColor, lowerLineShadowColor, lowerFillColor));
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor, int lowerLineColor, int lowerLineShadowColor)
    {
        addConfidenceBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, lowerLineColor, lowerLineShadowColor, -1);
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor, int lowerLineColor)
    {
        addConfidenceBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, lowerLineColor, -1, -1);
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor)
    {
        addConfidenceBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, -1, -1, -1);
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor)
    {
        // The fill color 1 is passed when none is given, and the lower settings are -1 so the Band
        // copies the upper ones.
        addConfidenceBand(confidenceLevel, upperLineColor, upperLineShadowColor, 1, -1, -1, -1);
    }

    //
    //Add a confidence band to the trend line.
    //
    public void addConfidenceBand(double confidenceLevel, int upperLineColor)
    {
        // The shadow color given when none is passed is Chart.Transparent.
        addConfidenceBand(confidenceLevel, upperLineColor, Chart.Transparent, 1, -1, -1, -1);
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor
        , int upperFillColor, int lowerLineColor, int lowerLineShadowColor, int lowerFillColor)
    {
        bands.add(new Band(false, confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor
            , lowerLineColor, lowerLineShadowColor, lowerFillColor));
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor, int lowerLineColor, int lowerLineShadowColor)
    {
        addPredictionBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, lowerLineColor, lowerLineShadowColor, -1);
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor, int lowerLineColor)
    {
        addPredictionBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, lowerLineColor, -1, -1);
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor,
        int upperFillColor)
    {
        addPredictionBand(confidenceLevel, upperLineColor, upperLineShadowColor, upperFillColor, -1, -1, -1);
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor, int upperLineShadowColor)
    {
        addPredictionBand(confidenceLevel, upperLineColor, upperLineShadowColor, 1, -1, -1, -1);
    }

    //
    //Add a prediction band to the trend line.
    //
    public void addPredictionBand(double confidenceLevel, int upperLineColor)
    {
        addPredictionBand(confidenceLevel, upperLineColor, Chart.Transparent, 1, -1, -1, -1);
    }

    //
    //Get the coefs of the trend line.
    //
    public double getCoefficient(int coefIndex)
    {
        // The statistics fit in data values is built on first use, separately from the pixel fit
        // used for drawing.
        fitStatistics();

        return statsFitter.getCoefficient(coefIndex);
    }

    //
    //Get the slope of the trend line.
    //
    public double getSlope()
    {
        return getCoefficient(1);
    }

    //
    //Get the intercept of the trend line.
    //
    public double getIntercept()
    {
        return getCoefficient(0);
    }

    //
    //Get the correlation coefficient.
    //
    public double getCorrelation()
    {
        fitStatistics();

        return statsFitter.correlation();
    }

    //
    //Get the standard error.
    //
    public double getStdError()
    {
        fitStatistics();

        return statsFitter.standardError();
    }

    //
    //Set the thickness of the image map areas
    //
    public void setImageMapWidth(int imageMapWidth){
        // Negative widths are raised to 0, which turns the image map area off.
        this.imageMapWidth = Math.max(0, imageMapWidth);
    }

    //
    //Get the trend line object.
    //
    public LineObj getLine()
    {
        return regressionLine;
    }

    //
    //An object representing the trend line.
    //
    private static class RegressionLine extends LineObj {
        //
        //The current offset for coordinate conversions
        //
        private int xOffset, yOffset;

        //
        //The current regression model
        //
        private Regression fitter;

        //
        //Configure the line object with the coordinate offsets and regression model.
        //
        void configure(int xOffset, int yOffset, Regression fitter)
        {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.fitter = fitter;
        }

        //
        //Convert an index of the trend line using a regression model
        //
        @Override
        double getValue(double index)
        {
            double result = fitter.predict(index + xOffset);
            // Predictions are made at the absolute pixel x and the result is shifted back by
            // yOffset; NoValue is passed through unchanged.
            return (result == Chart.NoValue) ? Chart.NoValue : result - yOffset;
        }
    }

    //
    //An object representing a line based on an array of values.
    //
    private static class ValueLine extends LineObj {
        //
        //The value array
        //
        private double[] values;

        //
        //Constructor
        //
        ValueLine(double[] values)
        {
            this.values = (double[])values.clone();
        }

        //
        //Convert an index of the array into a value.
        //
        @Override
        double getValue(double index)
        {
            // The index is truncated to an int, and any index outside the array throws.
            return values[(int)index];
        }
    }

    //
    //The confidence/prediction band object
    //
    private static class Band {
        //
        //Whether it is a confidence or prediction band
        //
        boolean confidence;

        //
        //The confidence level
        //
        double confidenceLevel;

        //
        //The settings for the upper limit line
        //
        int upperColor;
        int upperEdgeColor;
        int upperFillColor;

        //
        //The settings for the lower limit line
        //
        int lowerColor;
        int lowerEdgeColor;
        int lowerFillColor;

        //
        //Constructor
        //
        Band(boolean confidence, double confidenceLevel, int upperColor, int upperEdgeColor
            , int upperFillColor, int lowerColor, int lowerEdgeColor, int lowerFillColor)
        {
            // A lower setting of -1 means the same as the upper one.
            if (lowerColor == -1)
                lowerColor = upperColor;

            if (lowerEdgeColor == -1)
                lowerEdgeColor = upperEdgeColor;

            if (lowerFillColor == -1)
                lowerFillColor = upperFillColor;

            this.confidence = confidence;
            // The level is kept within 0.00001 to 99.99999, never reaching either end of the
            // range.
            this.confidenceLevel = (double) (MathUtil.clamp(0.00001, confidenceLevel, 99.99999));
            this.upperColor = upperColor;
            this.upperEdgeColor = upperEdgeColor;
            this.upperFillColor = upperFillColor;
            this.lowerColor = lowerColor;
            this.lowerEdgeColor = lowerEdgeColor;
            this.lowerFillColor = lowerFillColor;
        }
    }

    //
    //A 2D line segment as the clipped regression line.
    //
    private static class ClippedLine {
        //
        //The start and end points of the line.
        //
        int startX;
        int startY;
        int endX;
        int endY;

        //
        //Constructor
        //
        ClippedLine(int startX, int startY, int endX, int endY)
        {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    //
    //Prepare the regression model for drawing.
    //
    @Override
    void prepare()
    {
        super.prepare();

        // Create the regression model
        lineFitter = createFitter();

        // Initialize the logarithmic transformation parameter
        Axis yAxis = resolveYAxis(getDataSet(0).yAxis);
        double offsetX = chart.xAxis().isLogScale() ? MathUtil.scaleExponent(chart.xAxis().getMaxValue()) : 0;
        double offsetY = yAxis.isLogScale() ? MathUtil.scaleExponent(yAxis.getMaxValue()) : 0;
        // The offset is given in pixels, so the model fitted on pixel points shares its origin
        // with the value at the top of a log axis instead of at zero.
        lineFitter.setOrigin(toPixelX(offsetX), toPixelY(offsetY, yAxis));

        // Add the points in pixel coordinates to the regression model
        for (int dataSetIndex = 0; dataSetIndex < dataSets.size(); ++dataSetIndex) {
            DataSet dataSet = getDataSet(dataSetIndex);
            for(int i = 0, size = dataSet.data == null ? 0 : dataSet.data.length; i < size; ++i) {
                double x = getXValue(i);
                double y = dataSet.data[i];
                if ((x != Chart.NoValue) && (y != Chart.NoValue))
                    lineFitter.addPoint(toPixelX(x), toPixelY(y, dataSet.yAxis));
            }
        }

        // Configure the line object
        regressionLine.configure(plotLeft, plotTop, lineFitter);
    }

    //
    //Draw the layer on the chart.
    //
    @Override
    void draw()
    {
        // Nothing is drawn when the layer has no points; the fitter built in prepare is assumed to
        // exist past this check.
        if (pointCount <= 0)
            return;

        DataSet dataSet = getDataSet(0);
        drawArea.setPaletteColor(dataSet.color, Chart.SameAsMainColor);
        Layer.Renderer r = getRenderer(groupOffsetX, groupOffsetY);

        //
        // Shift the drawing origin by the layer offsets
        //
        int offsetX = plotLeft + (swapXY ? -groupOffsetX : groupOffsetX);
        int offsetY = plotTop + (swapXY ? groupOffsetY : -groupOffsetY);

        //
        //Draw the confidence/prediction bands
        //
        if (lineFitter.getDegreesOfFreedom() > 0) {
            // The y coordinate of the logarithmic transformation offset
            Axis yAxis = resolveYAxis(getDataSet(0).yAxis);
            double yOffset = toPixelY(yAxis.isLogScale() ? MathUtil.scaleExponent(yAxis.getMaxValue()) : 0, yAxis);

            // Draw the bands in reverse order so that the bands that are first added will be
            // placed at the top.
            double[] upperLimit = new double[plotWidth];
            double[] lowerLimit = new double[plotWidth];
            // Bands are drawn from last to first, so the first band added is painted last and ends
            // up on top; both arrays are refilled for every band.
            for(int bandIndex = bands.size() - 1; bandIndex >= 0; --bandIndex) {
                Band band = (Band)bands.get(bandIndex);
                // The critical value is taken at the two-sided point (100 + level) / 200 (the level
                // is a percentage) with the fitter's degrees of freedom; bands are only drawn when
                // that count is above zero.
                double multiplier = MathUtil.tValue((100 + band.confidenceLevel) / 200, lineFitter.getDegreesOfFreedom());

                // Compute the limit values for each x
                for(int i = 0; i < plotWidth; i++) {
                    double center = lineFitter.predict(i + plotLeft);

                    double err = band.confidence ? lineFitter.meanErrorAt(i + plotLeft)
                        : lineFitter.predictionErrorAt(i + plotLeft);

                    if ((center != Chart.NoValue) && (err != Chart.NoValue)) {
                        double deltaVal = err * multiplier;

                        if (regressionType == -1) {
                            // Logarithmic transformation is used
                            double deltaValMultiplier = Math.exp(deltaVal);
                            // For the log-transformed fit the error is multiplicative: the
                            // distance from yOffset is scaled by exp(delta) for the upper limit
                            // and divided by it for the lower limit, so both limits stay on the
                            // same side of yOffset.
                            upperLimit[i] = (center - yOffset) * deltaValMultiplier - offsetY + yOffset;
                            lowerLimit[i] = (center - yOffset) / deltaValMultiplier - offsetY + yOffset;
                        } else {
                            // Linear transformation is used
                            upperLimit[i] = center - deltaVal - offsetY;
                            lowerLimit[i] = center + deltaVal - offsetY;
                        }
                    } else
                        lowerLimit[i] = upperLimit[i] = Chart.NoValue;
                }

                ValueLine upper = new ValueLine(upperLimit);
                // The fill between the limit and the trend line uses the band line color for both
                // arguments; the edge and fill colors are then used for the limit line itself.
                LineObj.fillBetween(r, upper, getLine(), band.upperColor, band.upperColor
                    , offsetX, offsetY, plotWidth, plotHeight);
                LineObj.drawLine(r, upper, band.upperEdgeColor, band.upperFillColor, offsetX, offsetY, plotWidth, plotHeight);

                ValueLine lower = new ValueLine(lowerLimit);
                LineObj.fillBetween(r, lower, getLine(), band.lowerColor, band.lowerColor
                    , offsetX, offsetY, plotWidth, plotHeight);
                LineObj.drawLine(r, lower, band.lowerEdgeColor, band.lowerFillColor
                    , offsetX, offsetY, plotWidth, plotHeight);
            }
        }

        if (isLinear()) {
            //
            // The regression line is clipped to the plot area.
            //
            ClippedLine line = clipLine();
            if (line == null) {
                //
                // If it is outside the plot area, no need to draw the line
                //
                return;
            }

            int startX = line.startX;
            int startY = line.startY;
            int endX = line.endX;
            int endY = line.endY;

            if ((groupOffsetX == 0) && (groupOffsetY == 0)) {
                //
                // Not shifted - draw the line within the plot area clip rectangle.
                //
                int[] rect = r.setClipRect(offsetX, offsetY, plotWidth, plotHeight);
                r.drawLine((double)startX, (double)startY, (double)endX, (double)endY, dataSet.color
                    , dataSet.lineWidth);
                r.restoreClipRect(rect);

            } else {
                //
                // Shifted - use the line drawing routine with the edge color.
                //
                r.drawSideFace(startX, startY, endX, endY, dataSet.borderColor, dataSet.color);
            }
        } else {
            //
            // For non-linear model, we use the non-linear line drawing routine
            //
            LineObj.drawLine(r, this.regressionLine, dataSet.color, dataSet.lineWidth, offsetX, offsetY, plotWidth, plotHeight);
        }
    }

    //
    //Get the formatted text for the trend layer.
    //
    @Override
    void formatField(DrawContext c, String expr, int dataSetIndex, int pointIndex, double z)
    {
        // The trend layer has keywords to show the slope, intercept, correlation,
        // standard error and coefficients
        if (expr.equals("slope"))
            c.replaceCurrent(formatter.format(c.getFormat(), getSlope()));

        else if (expr.equals("intercept"))
            c.replaceCurrent(formatter.format(c.getFormat(), getIntercept()));

        else if (expr.equals("corr"))
            c.replaceCurrent(formatter.format(c.getFormat(), getCorrelation()));

        else if (expr.equals("stderr"))
            c.replaceCurrent(formatter.format(c.getFormat(), getStdError()));

        else {
            int coeffIndex;
            if ((coeffIndex = BarShapeUtil.parseSuffixInt(expr, "coeff")) >= 0)
               c.replaceCurrent(formatter.format(c.getFormat(), getCoefficient(coeffIndex)));
            else
                super.formatField(c, expr, dataSetIndex, pointIndex, z);
        }
    }

    //
    //Set the legend entry for a data set of the trend layer.
    //
    @Override
    void addLegendEntry(int includeTitle)
    {
        DataSet dataSet = getDataSet(includeTitle);
        chart.getLegend().addLayerKey(getLegendOrder(includeTitle),
            new LegendCallback(this, includeTitle), dataSet.color, dataSet.lineWidth);
    }

    //
    //Set the hidden legend entry for a data set of the trend layer.
    //
    @Override
    void addHiddenLegendEntry(int includeTitle)
    {
        DataSet dataSet = getDataSet(includeTitle);
        chart.getLegend().addLayerKey(Integer.MAX_VALUE, null, dataSet.color, dataSet.lineWidth);
    }

    //
    //The drawable for the legend icon
    //
    private class TrendLegendIcon extends LayerDrawable {
        //
        //Constructor
        //
        TrendLegendIcon(DataSet b)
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
            // For the trend layer, the icon just shows a line.
            //
            getIconDrawer().drawKey(dest, centerX, centerY, dataSet.color, dataSet.lineWidth, null, null,
                Chart.Transparent);
        }
    }

    //
    //Get the icon for the legend of the trend layer
    //
    @Override
    int getLegendIconId(int dataSetIndex)
    {
        return drawArea.addDrawable(new TrendLegendIcon(getDataSet(dataSetIndex)));
    }

    //
    //The default URL parameters used by the trend layer.
    //
    @Override
    String getDefaultUrlParams()
    {
        return "dataSetName={dataSetName}";
    }

    //
    //The trend layer supports none of the fields.
    //
    @Override
    boolean supportsField(String formatString)
    {
        return false;
    }

    //
    //Get the image map area for the trend line.
    //
    @Override
    int[] getImageMapCoords(int imageMapId, int x)
    {
        // Only the call with a negative id and x of 0 yields an area, so the single trend line has
        // one image map entry; a width of 0 turns it off.
        if ((imageMapWidth == 0) || (imageMapId >= 0) || (x != 0))
            return null; // Not the correct imageMapId/x.

        if (isLinear()) {
            ClippedLine line = clipLine();
            if (line == null)
                return null;

            // Create a thick line using image map for the clipped area
            int[] result = BarShapeUtil.thickLinePoints(line.startX, line.startY, line.endX,
                line.endY, imageMapWidth * 2);

            return swapXY ? BarShapeUtil.swapPairs(result) : result;
        } else {
            // We will generate an area path to represent the line. We first reduce the
            // number of sample points on the line.
            double[] lineX = new double[plotWidth];
            double[] lineY = new double[plotWidth];
            int maxY = plotTop + plotHeight - 1;
            for(int i = 0; i < plotWidth; ++i) {
                lineX[i] = (double)i;
                // Predicted y is clamped to the plot rows so the sampled path never leaves the
                // plot area.
                lineY[i] = MathUtil.clamp((double)plotTop, lineFitter.predict(i + plotLeft),
                    (double)maxY);
            }
            // The tolerance is at least 2 pixels and grows with the map width, e.g. width 8 allows
            // 6 pixels of deviation.
            int noOfSamplePoints = BarShapeUtil.simplifyPath(lineX, lineY, 0, plotWidth - 1, Math.max(2.0,
                imageMapWidth * 0.75));

            // Generate the path from the sample points.
            int[] pathArea = new int[noOfSamplePoints * 4];
            int nextFreeIndex = 0;
            double dx = lineX[1] - lineX[0];
            double dy = lineY[1] - lineY[0];
            double len = Math.sqrt(dx * dx + dy * dy);
            double vx1 = dx / len;
            double vy1 = dy / len;
            double vx2 = -vx1;
            double vy2 = vy1;
            for(int i = 0; i < noOfSamplePoints; ++i) {
                // The offset direction is the bisector of the incoming and outgoing unit vectors,
                // so corners widen evenly; at both ends the missing segment is the mirror of the
                // existing one.
                double mx = vy2 - vy1;
                double my = vx1 - vx2;
                len = Math.sqrt(mx * mx + my * my);
                mx /= len;
                my /= len;

                pathArea[nextFreeIndex++] = (int)Math.ceil(plotLeft + lineX[i] + mx *
                    imageMapWidth);
                pathArea[nextFreeIndex++] = (int)Math.ceil(lineY[i] + my * imageMapWidth);
                pathArea[pathArea.length - nextFreeIndex] = (int)Math.ceil(plotLeft + lineX[i] -
                    mx * imageMapWidth);
                pathArea[pathArea.length - nextFreeIndex + 1] = (int)Math.ceil(lineY[i] - my *
                    imageMapWidth);

                vx2 = -vx1;
                vy2 = -vy1;
                if ((i + 2) < noOfSamplePoints) {
                    dx = lineX[i + 2] - lineX[i + 1];
                    dy = lineY[i + 2] - lineY[i + 1];
                    len = Math.sqrt(dx * dx + dy * dy);
                    vx1 = dx / len;
                    vy1 = dy / len;
                } else {
                    vx1 = -vx2;
                    vy1 = vy2;
                }
            }

            // Return the area
            return swapXY ? BarShapeUtil.swapPairs(pathArea) : pathArea;
        }
    }

    //
    //Get a 2D line segment as the clipped regression line.
    //
    ClippedLine clipLine()
    {
        double slope = lineFitter.getCoefficient(1);
        double intercept = lineFitter.getCoefficient(0);
        int startX, startY, endX;
        int endY;
        // A NoValue slope means a vertical line whose x is given by the intercept; it is dropped
        // when that x falls outside the plot width.
        if (slope == Chart.NoValue) {
            // A vertical line at the intercept
            if ((intercept < plotLeft) || (intercept >= (plotLeft + plotWidth)))
                return null;

            startX = (int)MathUtil.round(intercept);
            endX = startX;
            startY = plotTop;
            endY = plotTop + plotHeight;
            return new ClippedLine(startX, startY, endX, endY);
        }
        startY = (int)MathUtil.round(plotLeft * slope + intercept);
        endY = (int)MathUtil.round((plotLeft + plotWidth) * slope + intercept);
        // The line is dropped only when both ends are above the plot or both are below it.
        if ((startY < plotTop) && (endY < plotTop))
            return null;

        if ((startY >= (plotTop + plotHeight)) && (endY >= (plotTop + plotHeight)))
            return null;

        startX = plotLeft;
        // An end that leaves the plot vertically is moved to the top or bottom edge, and its x is
        // found by solving y = slope * x + intercept.
        if (startY < plotTop) {
            startY = plotTop;
            startX = (int)MathUtil.round((startY - intercept) / slope);
        }
        if (startY > plotTop + plotHeight) {
            startY = plotTop + plotHeight;
            startX = (int)MathUtil.round((startY - intercept) / slope);
        }

        endX = plotLeft + plotWidth;
        if (endY < plotTop) {
            endY = plotTop;
            endX = (int)MathUtil.round((endY - intercept) / slope);
        }
        if (endY > plotTop + plotHeight) {
            endY = plotTop + plotHeight;
            endX = (int)MathUtil.round((endY - intercept) / slope);
        }
        return new ClippedLine(startX, startY, endX, endY);
    }

    //
    //Check if the regression model is linear.
    //
    private boolean isLinear()
    {
        // Types 1 and 0 give a straight line, which is drawn and mapped as one clipped segment
        // rather than sampled per column.
        if ((regressionType == 1) || (regressionType == 0))
            return true;
        else
            return false;
    }

    //
    //Compute the statistics for the points using selected regression model.
    //
    void fitStatistics()
    {
        // We only do the statistics when it has not been done yet.
        if (statsFitter != null)
            return;

        statsFitter = createFitter();
        if (dataSets.size() <= 0)
            return;

        boolean xLogScale = chart.xAxis().isLogScale();
        boolean yLogScale = resolveYAxis(getDataSet(0).yAxis).isLogScale();

        for (int dataSetIndex = 0; dataSetIndex < dataSets.size(); ++dataSetIndex) {
            DataSet dataSet = getDataSet(dataSetIndex);
            for(int i = 0, size = dataSet.data == null ? 0 : dataSet.data.length; i < size; ++i) {
                double x = getXValue(i);
                double y = dataSet.data[i];
                if ((x != Chart.NoValue) && (y != Chart.NoValue)) {
                    // On log-scaled axes values are replaced by the log of their absolute value,
                    // so the statistics describe the fit as drawn on those axes.
                    if (xLogScale)
                        x = Math.log(Math.abs(x));

                    if (yLogScale)
                        y = Math.log(Math.abs(y));

                    statsFitter.addPoint(x, y);
                }
            }
        }
    }

    //
    //Create a regression model from the current regression type.
    //
    private Regression createFitter()
    {
        // Type 0 is linear, -1 the log transform and -2 logarithmic; types 2 to 255 are
        // polynomials of that degree, and 1 or any other value falls to the default model.
        switch (regressionType) {
            case 0:  return new LinearRegression();
            case -1: return new ExponentialRegression();
            case -2: return new LogRegression();
        }
        if ((regressionType > 1) && (regressionType < 256))
            return new PolynomialRegression(regressionType);
        else
            return new LeastSquaresLine();
    }
}
