package RalriTia;

/**
 * <p>HLOC (high/low/open/close) layer represents the HLOC data in an HLOC chart.</p>
 *
 */
public class HLOCLayer extends BaseBoxLayer {
    //
    // Color method for up/down
    //
    private int colorMethod = 0;
    /**
     * Fallback previous close for method 2 until setColorMethod supplies one.
     */
    private double colorThreshold = -Chart.NoValue;
    private int upColor;
    private int downColor;

    /**
     * <p>Set the coloring method.</p>
     *
     * <p>Method 0 uses the colors of the data sets. Method 1 uses "downColor" when the open value
     * is higher than the close value, and "upColor" otherwise. Method 2 uses "downColor" when the
     * close value is lower than the previous close value, and "upColor" otherwise.</p>
     *
     * @param method 0 = data set colors, 1 = open/close comparison, 2 = previous close comparison
     * @param upColor the color used for up points.
     * @param downColor the color used for down points.
     * @param flatColor for method 2, the previous close value used when there is no earlier close value.
     */
    public void setColorMethod(int method, int upColor, int downColor, double flatColor) {
        colorMethod = method;
        this.upColor = upColor;
        this.downColor = downColor;
        // For method 2, flatColor is the comparison value used when no earlier close exists.
        colorThreshold = flatColor;
    }

    /**
     * <p>Set the coloring method.</p>
     *
     * @param method 0 = data set colors, 1 = open/close comparison, 2 = previous close comparison
     * @param upColor the color used for up points.
     * @param downColor the color used for down points.
     */
    public void setColorMethod(int method, int upColor, int downColor) {
        setColorMethod(method, upColor, downColor, -Chart.NoValue);
    }

    @Override
    void assignColors() {
        // The dataset index is 0 (high)
        if (dataSets.size() > 0) {
            // A data set color of -1 means unset, so the chart's automatic color is assigned
            // instead.
            int baseColor = getDataSet(0).color;
            if (baseColor == -1)
                baseColor = chart.autoColor();
            assignDefaultColor(baseColor);
        }

        super.assignColors();
    }

    // get data from datasets and draw them
    @Override
    void drawBar(BarBoxDrawer barDrawer, int i, int x) {
        // Find the datasets
        DataSet high = getDataSet(0);
        getDataSet(1);
        DataSet open = getDataSet(2);
        DataSet close = getDataSet(3);

        // Get the data items
        double h = getValue(0, i);
        double l = getValue(1, i);
        double o = getValue(2, i);
        double c = getValue(3, i);

        // Determine the colors
        int color;
        switch (colorMethod) {
        case 1:
            // open/close comparison
            color = ((o != Chart.NoValue) && (c != Chart.NoValue) && (o > c)) ? downColor : upColor;
            break;

        case 2:
            // previous close comparison
            color = upColor;
            if (c != Chart.NoValue) {
                double previousClose = colorThreshold;
                // Walks back to the nearest non-missing close, so gaps in the data are skipped.
                // Each point may scan all earlier points.
                for (int j = i - 1; j >= 0; --j) {
                    double previousClose2 = getValue(3, j);
                    if (previousClose2 != Chart.NoValue) {
                        previousClose = previousClose2;
                        break;
                    }
                }

                // A close equal to the previous close counts as up.
                color = (previousClose > c) ? downColor : upColor;
            }
            break;

        default:
            // use the data set colors
            color = high.color;
        }

        // draw high-low line
        drawArea.setPaletteColor(color, Chart.SameAsMainColor);
        if ((h != Chart.NoValue) && (l != Chart.NoValue)) {
            int yh = getYCoor(h, high.yAxis);
            int yl = getYCoor(l, high.yAxis);
            // Orders the two ends the same way relative to swapXY, so the line is drawn in a
            // consistent direction whichever of high and low maps higher.
            if ((yh < yl) ^ swapXY) {
                int tmp = yh;
                yh = yl;
                yl = tmp;
            }
            barDrawer.drawLine(x, yh, x, yl, Chart.SameAsMainColor, lineWidth);
        }

        // draw open tick
        if (o != Chart.NoValue) {
            int yo = getYCoor(o, high.yAxis);
            // The open tick sits on the left offset side, and on the right when exactly one of
            // swapXY or a reversed x axis applies.
            int xOpen = x + (((swapXY ^ chart.xAxis().isDescending())) ?
                barOffsetRight : (-barOffsetLeft));
            int xOpenSide = x;
            if ((xOpen > xOpenSide) ^ swapXY) {
                int tmp = xOpen;
                xOpen = xOpenSide;
                xOpenSide = tmp;
            }

            // Only method 0 gives the open tick its own data set color; the other methods reuse
            // the main color set on lineStyle above.
            barDrawer.drawLine(xOpen, yo, xOpenSide, yo, (colorMethod == 0) ? open.color :
                Chart.SameAsMainColor, lineWidth);
        }

        // draw close tick
        if (c != Chart.NoValue) {
            int ycn = getYCoor(c, high.yAxis);
            int xCloseSide = x;
            // The close tick is placed opposite the open tick under the same swapXY and
            // reversed-axis rule.
            int xClose = x + (((swapXY ^ chart.xAxis().isDescending())) ?
                (-barOffsetLeft) : barOffsetRight);
            if ((xCloseSide > xClose) ^ swapXY) {
                int tmp = xCloseSide;
                xCloseSide = xClose;
                xClose = tmp;
            }

            barDrawer.drawLine(xCloseSide, ycn, xClose, ycn, (colorMethod == 0) ?
                close.color : Chart.SameAsMainColor, lineWidth);
        }
    }

    @Override
    String getDefaultUrlParams() {
        // Field names must match those used by HLOC_FIELDS and the label template.
        return "x={x}&xLabel={xLabel}&high={high}&low={low}&open={open}&close={close}";
    }

    @Override
    String getDefaultDataLabelFormat() {
        return "{open}\n{high}\n{low}\n{close}";
    }

    //
    // HLOC field sets used by (addLabelHint)
    //
    static final String[] HLOC_FIELDS = {"high", "low", "open", "close"};

    @Override
    void formatField(DrawContext drawContext, String iconText, int iconPos, int dataPointIndex,
        double dataPoint) {
        // When no label hint is added for these fields, the default single-value label is used.
        if (!addLabelHint(drawContext, HLOC_FIELDS, iconText, dataPointIndex))
            super.formatField(drawContext, iconText, iconPos, dataPointIndex, dataPoint);
    }
}
