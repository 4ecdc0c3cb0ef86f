package RalriTia;

import java.util.ArrayList;

//
// A PyramidLayer represents a layer in a PyramidChart.
//
public class PyramidLayer
{
    //
    // Constructor
    //
    PyramidLayer(PyramidChart chart, int layerIndex, double layerValue, String layerName)
    {
        this.chart = chart;
        this.layerIndex = layerIndex;
        this.layerValue = layerValue;
        this.layerName = layerName;

        // Default layer properties
        layerGap = Chart.NoValue;
        // Each layer gets a distinct palette entry, offset by its index, until setColor overrides
        // it.
        layerColor = -65528 + layerIndex;
        borderColor = -1;
        borderWidth = -1;
        joinLineColor = -1;
        joinLineWidth = -1;
        // -2147483647 means "inherit from the chart". The getters treat any value at or below
        // -9999 as unset.
        joinGap1 = -2147483647;
        joinGap2 = -2147483647;
        joinGap3 = -2147483647;

        topShape = null;
        bottomShape = null;
        groupCount = 1;

        // Label text is resolved through the chart at the time of drawing, using this layer's
        // index, so placeholders reflect the final layer values.
        TextResolver r = new TextResolver() {
            @Override
            public String resolve(String s, Object obj) {
                return formatText(s, obj);
            }
        };
        centerLabel = new LinkedTextBox(chart.drawArea, chart.centerLabel, r, null);
        leftLabel = new LinkedTextBox(chart.drawArea, chart.leftLabel, r, null);
        rightLabel = new LinkedTextBox(chart.drawArea, chart.rightLabel, r, null);
    }

    /**
     * Calling getWidth has the side effect of making each label work out its layout before
     * drawing. The return values are not used.
     */
    void layoutLabels()
    {
        centerLabel.getWidth();
        leftLabel.getWidth();
        rightLabel.getWidth();
    }

    //
    // To draw the layer. [Internal]
    //
    void drawLayer(DrawLayer drawLayer, DrawArea area, boolean alwaysOnTop, boolean inLabelLayer)
    {
        area.setPaletteColor(getLayerColor(), Chart.SameAsMainColor);
        int color = area.getARGBColor(getBorderColor());
        int width = getBorderWidth();
        // The border is skipped when its width is not positive or its color resolves to
        // Chart.Transparent. With no border, the joiner is never created.
        boolean drawLine = (width > 0) && (color != Chart.Transparent);
        boolean markTop = (width == 2);
        PolylineJoiner joiner = drawLine ? new PolylineJoiner() : null;
        DrawLayer.Drawable obj;

        // The end caps swap order with alwaysOnTop, so the cap drawn first is always the one that
        // ends up behind the other shapes.
        if (alwaysOnTop)
            obj = bottomShape;
        else
            obj = topShape;
        if ((obj != null) && isDrawable(obj, inLabelLayer)) {
            obj.draw(drawLayer, area);
            if (drawLine) {
                joiner.clear();
                obj.addOutline(joiner, drawLayer);
                joiner.draw(area, 0, 0, color, width, 0, false, markTop);
            }
        }

        for (int g = 0; g < groupCount; ++g) {
            // The group order reverses with alwaysOnTop, so the groups are painted back to front
            // from the viewer's side.
            int gc = alwaysOnTop ? g : groupCount - g - 1;
            // The items are split into groupCount contiguous slices by integer division. For
            // example, 7 items in 2 groups gives slices [0,3) and [3,7).
            int start = gc * layerItems.size() / groupCount;
            int end = (gc + 1) * layerItems.size() / groupCount;

            for (int i = start; i < end; ++i) {
                obj = (DrawLayer.Drawable)layerItems.get(i);
                if (isDrawable(obj, inLabelLayer))
                    obj.draw(drawLayer, area);
            }

            // Each group's outline is joined separately, so borders of adjacent items inside one
            // group merge into a single outline.
            if (drawLine) {
                joiner.clear();
                for (int j = start; j < end; ++j) {
                    obj = (DrawLayer.Drawable)layerItems.get(j);
                    if (isDrawable(obj, inLabelLayer))
                        obj.addOutline(joiner, drawLayer);
                }
                joiner.draw(area, 0, 0, color, width, 0, false, markTop);
            }
        }

        if (alwaysOnTop)
            obj = topShape;
        else
            obj = bottomShape;
        if ((obj != null) && isDrawable(obj, inLabelLayer)) {
            obj.draw(drawLayer, area);
            if (drawLine) {
                joiner.clear();
                obj.addOutline(joiner, drawLayer);
                joiner.draw(area, 0, 0, color, width, 0, false, markTop);
            }
        }
    }

    private boolean isDrawable(DrawLayer.Drawable obj, boolean inLabelLayer)
    {
        // Every drawable is painted in exactly one of the two passes, chosen by which layer it
        // declares.
        return ((!inLabelLayer) && obj.drawsInMainLayer()) || (inLabelLayer && obj.drawsInLabelLayer());
    }

    //
    // Set the properties of the center label for the layer.
    //
    public TextBox setCenterLabel(String text, String fontName, double fontSize, int fontColor)
    {
        // "{skip}" leaves the field unchanged. The check compares references, so only the literal
        // passed by the no-argument overloads, or another string that is the same object, is
        // skipped.
        if ("{skip}" != text) 
            centerLabel.setText(text);
        if ((null != fontName) && ("{skip}" != fontName))
            centerLabel.setFontStyle(fontName);
        // A negative font size or Chart.NoValue means "keep the current size".
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            centerLabel.setFontSize(fontSize);
        if (-1 != fontColor)
            centerLabel.setFontColor(fontColor);
        return centerLabel;
    }

    //
    // Set the properties of the center label for the layer.
    //
    public TextBox setCenterLabel(String text, String fontName, double fontSize)
    { return setCenterLabel(text, fontName, fontSize, -1); }

    //
    // Set the properties of the center label for the layer.
    //
    public TextBox setCenterLabel(String text, String fontName)
    { return setCenterLabel(text, fontName, -1, -1); } 

    //
    // Set the properties of the center label for the layer.
    //
    public TextBox setCenterLabel(String text)
    { return setCenterLabel(text, null, -1, -1); } 

    //
    // Set the properties of the center label for the layer.
    //
    public TextBox setCenterLabel()
    { return setCenterLabel("{skip}", null, -1, -1); } 

    //
    // Set the properties of the right label for the layer.
    //
    public TextBox setRightLabel(String text, String fontName, double fontSize, int fontColor)
    {
        if ("{skip}" != text) 
            rightLabel.setText(text);
        if ((null != fontName) && ("{skip}" != fontName))
            rightLabel.setFontStyle(fontName);
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            rightLabel.setFontSize(fontSize);
        if (-1 != fontColor)
            rightLabel.setFontColor(fontColor);
        return rightLabel;
    }

    //
    // Set the properties of the right label for the layer.
    //
    public TextBox setRightLabel(String text, String fontName, double fontSize)
    { return setRightLabel(text, fontName, fontSize, -1); }

    //
    // Set the properties of the right label for the layer.
    //
    public TextBox setRightLabel(String text, String fontName)
    { return setRightLabel(text, fontName, -1, -1); } 

    //
    // Set the properties of the right label for the layer.
    //
    public TextBox setRightLabel(String text)
    { return setRightLabel(text, null, -1, -1); } 

    //
    // Set the properties of the right label for the layer.
    //
    public TextBox setRightLabel()
    { return setRightLabel("{skip}", null, -1, -1); } 

    //
    // Set the properties of the left label for the layer.
    //
    public TextBox setLeftLabel(String text, String fontName, double fontSize, int fontColor)
    {
        if ("{skip}" != text) 
            leftLabel.setText(text);
        if ((null != fontName) && ("{skip}" != fontName))
            leftLabel.setFontStyle(fontName);
        if ((fontSize >= 0) && (Chart.NoValue != fontSize))
            leftLabel.setFontSize(fontSize);
        if (-1 != fontColor)
            leftLabel.setFontColor(fontColor);
        return leftLabel;
    }

    //
    // Set the properties of the left label for the layer.
    //
    public TextBox setLeftLabel(String text, String fontName, double fontSize)
    { return setLeftLabel(text, fontName, fontSize, -1); }

    //
    // Set the properties of the left label for the layer.
    //
    public TextBox setLeftLabel(String text, String fontName)
    { return setLeftLabel(text, fontName, -1, -1); } 

    //
    // Set the properties of the left label for the layer.
    //
    public TextBox setLeftLabel(String text)
    { return setLeftLabel(text, null, -1, -1); } 

    //
    // Set the properties of the left label for the layer.
    //
    public TextBox setLeftLabel()
    { return setLeftLabel("{skip}", null, -1, -1); } 

    //
    // Sets the color of the layer.
    //
    public void setColor(int color)
    { if (color != -1) layerColor = color; }

    //
    // Sets the join line color and width.
    //
    public void setJoinLine(int color, int width)
    {
        if (color != -1) joinLineColor = color;
        if (width >= 0) joinLineWidth = width;
    }

    //
    // Sets the join line color and width.
    //
    public void setJoinLine(int color)
    { setJoinLine(color, -1); }

    //
    // Sets the gaps of the join lines.
    //
    public void setJoinLineGap(int gap1, int gap2, int gap3)
    {
        if (gap1 != -2147483647)
            joinGap1 = gap1;
        if (gap2 != -2147483647)
            joinGap2 = gap2;
        if (gap3 != -2147483647)
            joinGap3 = gap3;
    }

    //
    // Sets the gaps of the join lines.
    //
    public void setJoinLineGap(int gap1, int gap2)
    { setJoinLineGap(gap1, gap2, -2147483647); }

    //
    // Sets the gaps of the join lines.
    //
    public void setJoinLineGap(int gap1)
    { setJoinLineGap(gap1, -2147483647, -2147483647); }

    //
    // Sets the layer gap for this layer.
    //
    public void setLayerGap(double scaleRatio)
    {
        // Values are clamped to be non-negative, except Chart.NoValue, which is kept so that getLayerGap
        // falls back to the chart-wide gap.
        if (scaleRatio != Chart.NoValue)
            scaleRatio = Math.max(0, scaleRatio);
        layerGap = scaleRatio;
    }

    //
    // Sets the boundary line color and width of the layer.
    //
    public void setLayerBorder(int color, int width)
    {
        if (color != -1) borderColor = color;
        if (width >= 0) borderWidth = width;
    }

    //
    // Sets the boundary line color and width of the layer.
    //
    public void setLayerBorder(int color)
    { setLayerBorder(color, -1); }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // The following part is internal used only
    //
    ////////////////////////////////////////////////////////////////////////////////

    private PyramidChart chart;
    private int layerIndex;        // the layer index
    ArrayList layerItems = new ArrayList();
    DrawLayer.Drawable topShape, bottomShape;
    int groupCount;

    double layerValue;     // the value of the layer
    String layerName;      // the name of the layer

    private double layerGap;
    private int layerColor;
    private int borderColor;
    private int borderWidth;
    private int joinLineColor;
    private int joinLineWidth;
    private int joinGap1;
    private int joinGap2;
    private int joinGap3;

    LinkedTextBox centerLabel;
    LinkedTextBox leftLabel;
    LinkedTextBox rightLabel;

    //
    // Get the layer color
    //
    int getLayerColor()
    { return layerColor; }

    //
    // Get the border color
    //
    int getBorderColor()
    { return (borderColor == -1) ? chart.layerBorderColor :
        borderColor; }

    //
    // Get the join line color
    //
    int getJoinLineColor()
    { return (joinLineColor == -1) ? chart.joinLineColor :
        joinLineColor; }

    //
    // Get the join line width
    //
    int getJoinLineWidth()
    { return (joinLineWidth < 0) ? chart.joinLineWidth : joinLineWidth; }

    //
    // Get the join gap for the top layer.
    //
    int getJoinGap1()
    { return (joinGap1 <= -9999) ? chart.joinGapTop : joinGap1; }

    //
    // Get the join gap for the middle layers.
    //
    int getJoinGap2()
    { return (joinGap2 <= -9999) ? chart.joinGapMiddle : joinGap2; }

    //
    // Get the join gap for the bottom layer.
    //
    int getJoinGap3()
    { return (joinGap3 <= -9999) ? chart.joinGapBottom : joinGap3; }

    //
    // Gets the layer gap for this layer.
    //
    double getLayerGap()
    { return (layerGap == Chart.NoValue) ? chart.layerGap : layerGap; }

    //
    // Get the layer border width.
    //
    int getBorderWidth()
    { return (borderWidth == -1) ? chart.layerBorderWidth :
        borderWidth; }

    private String formatText(String text, Object obj)
    { return chart.formatLabel(layerIndex, text, 0); }
}
