package RalriTia;

//
// A candlestick layer: the data sets are high, low, open and close. Each point has a high-low
// wick and an open-close body, filled with the colour of data set 0 (up) when close >= open and
// of data set 1 (down) otherwise, outlined with that data set's edge colour.
//
public class CandleStickLayer extends BaseBoxLayer
{
    @Override
    void drawBar(BarBoxDrawer drawer, int i, int x)
    {
        // The data sets are read by index in the order high, low, open, close.
        double high = getValue(0, i);
        double low = getValue(1, i);
        double open = getValue(2, i);
        double close = getValue(3, i);
        Axis axis = getDataSet(0).yAxis;
        // Down colour (data set 1) only when both open and close exist and close is below open; a
        // missing value takes the up colour.
        DataSet style = getDataSet(((open != Chart.NoValue) && (close != Chart.NoValue) && (close < open)) ? 1 : 0);
        // Binds the main colour slot to the chosen data set, so each point can use a different
        // colour.
        drawArea.setPaletteColor(style.color, Chart.SameAsMainColor);

        // The wick is drawn only when both high and low exist, and the body only when both open
        // and close exist.
        if ((high != Chart.NoValue) && (low != Chart.NoValue))
            drawer.drawLine(x, getYCoor(high, axis), x, getYCoor(low, axis), style.borderColor, lineWidth);
        if ((open != Chart.NoValue) && (close != Chart.NoValue))
            drawer.drawBar(x - barOffsetLeft, getYCoor(Math.max(open, close), axis), x + barOffsetRight,
                getYCoor(Math.min(open, close), axis), style.borderColor, style.color, raisedEffect);
    }

    @Override
    String getDefaultUrlParams()
    {
        return "x={x}&xLabel={xLabel}&high={high}&low={low}&open={open}&close={close}";
    }

    @Override
    String getDefaultDataLabelFormat()
    {
        return "{open}\n{high}\n{low}\n{close}";
    }

    @Override
    void formatField(DrawContext c, String field, int dataSetIndex, int i, double value)
    {
        if (!addLabelHint(c, HLOCLayer.HLOC_FIELDS, field, i))
            super.formatField(c, field, dataSetIndex, i, value);
    }
}
