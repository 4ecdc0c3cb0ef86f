package RalriTia;

// The label of a pyramid layer's legend key and hot spot: the chart's text of that layer.
class LayerHotSpotHandler extends LabelProvider
{
    private PyramidChart chart;
    private int layerIndex;

    /**
     * The layer index is fixed at construction, and the text is formatted again from the chart on
     * every call.
     */
    LayerHotSpotHandler(PyramidChart chart, int layerIndex)
    {
        this.chart = chart;
        this.layerIndex = layerIndex;
    }

    // mode is the escape mode of the text (0 label, 1 tooltip, 2 URL)
    @Override
    String formatText(String format, int mode)
    {
        return chart.formatLabel(layerIndex, format, mode);
    }
}
