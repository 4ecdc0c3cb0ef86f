package RalriTia;

//
// @brief Contains a data series in the chart.
//
public class DataSet
{
    // Reference to the layer containing this data set.
    Layer layer;

    // Index number of the data set as added to the layer
    int index;

    // The group the dataset belong to
    int groupIndex;

    // The name of the data set
    String name;

    // The data of the data set
    double[] data = null;

    // The name of the series in the layer's data accelerator, if any
    String dataSource = null;

    // The color of the data set
    int color;

    // The border color of the data set
    int borderColor;

    // The y-axis that the data set use
    Axis yAxis;

    // The label style for the data set
    BarDataStyle labelStyle = new BarDataStyle();

    // Line width for line based data
    int lineWidth;

    // The symbol type to use for the data item
    ShapeMark symbolStyle = new ShapeMark();

    // The offset of the symbols from the data point
    int symbolOffsetX;
    int symbolOffsetY;

    String lastLabel;

    //////////////////////////////////////////////////////////////////////////
    //                         Internal methods
    //////////////////////////////////////////////////////////////////////////

    //
    // Constructor
    //
    DataSet(Layer layer, int index, int groupIndex)
    {
        // index is this set's position in the layer and groupIndex its stack group. getPosition
        // only combines sets of one group that are adjacent in index order.
        this.layer = layer;
        this.index = index;
        this.groupIndex = groupIndex;

        // Configure data set to attributes
        setDataColor(-1);

        // Use the normal y-axis by default;
        yAxis = null;

        // Default label style
        labelStyle.fontSizeX = 8;
        // Chart.Transparent stays as the font color until setDataLabelFormat or setDataLabelStyle changes
        // it, and setDataLabelFormat tests for this exact value.
        labelStyle.fontColor = Chart.Transparent;
        labelStyle.alignment = -1;

        lineWidth = -1;
        symbolOffsetX = 0;
        symbolOffsetY = 0;

        lastLabel = null;
    }

    //
    // Get the draw area of the data symbol
    //
    DrawArea getDrawArea()
    {
        return symbolStyle.getActiveArea();
    }

    //////////////////////////////////////////////////////////////////////////
    //                         External methods
    //////////////////////////////////////////////////////////////////////////

    //
    // @brief Assign the data for this data set.
    //
    // @param values The data for the data set.
    //
    public void setData(double[] values)
    {
        data = layer.prepareData(values);
        layer.pointCount = Math.max(layer.pointCount, MathUtil.arrayLength(data));
    }

    //
    // @brief Read a value in the data set.
    //
    // @param i The array index of the value.
    //
    // @return The value. Returns Chart::NoValue if there is no value at the array index.
    //
    public double getValue(int i)
    {
        // When the set is bound to a named series in the layer's accelerator, values come from
        // there, at the accelerator's index of the point's x value, and data is not read.
        if (dataSource != null)
        {
            double x = layer.getXValue(i);
            return (x == Chart.NoValue) ? x : layer.dataAccelerator.getSeriesValue(dataSource,
                (int)Math.round(layer.dataAccelerator.getIndexInRange(x)));
        }
        else
        {
            return MathUtil.valueAt(data, i, Chart.NoValue);
        }
    }

    //
    // @brief Read a value in the data set, combined with the data sets stacked with it.
    //
    // @param i The array index of the value.
    //
    // @return The value. Returns Chart::NoValue if there is no value at the array index.
    //
    public double getPosition(int i)
    {
        double v = getValue(i);
        // A missing value stays missing in every stack mode.
        if (v == Chart.NoValue)
        {
            return v;
        }

        // Only stack modes 1 and 4 combine values; every other mode returns the set's own value.
        switch (layer.stackMode)
        {
        case 1:
        {
            //
            // Stacked - sum the values of all data series stacked together (all dataset that have the
            // same data set group index)
            //
            for (int i2 = index - 1; i2 >= 0; --i2)
            {
                // Stacking covers only the unbroken run of same-group data sets just before this
                // one, and the first set from another group ends it.
                if (layer.getDataSet(i2).groupIndex != groupIndex)
                {
                    break;
                }

                double currValue;
                // The XOR is nonzero only when both values share a sign, with zero counting as
                // positive, so positive and negative values stack separately. For example, a value
                // of 3 above earlier sets 2 and -5 gives 5, while -1 above the same sets gives -6.
                if ((((currValue = layer.getDataSet(i2).getValue(i)) != Chart.NoValue)) && 
                    ((v >= 0 ? 1 : 0) ^ (currValue < 0 ? 1 : 0)) != 0)
                {
                    // Another stacked DataSet found - stacks on top of previous one
                    v += currValue;
                }
            }
        }
        break;

        case 4:
        {
            //
            // 100% Percentage - sum the absolute values of all data series stacked together, so it can be
            // used as the divisor for percentage computations
            //

            //
            // The sum of absolute values of this dataSet and the dataSets stacked before it
            //
            double absSum = Math.abs(v);

            //
            // Number of dataSets stacked up to this one. This is used for setting zero values to 100/n% if
            // everything is equal to zero.
            //
            int stackedCount = 1;

            //
            // Backward scan direction
            //
            for (int i2 = index - 1; i2 >= 0; --i2)
            {
                if (layer.getDataSet(i2).groupIndex != groupIndex)
                {
                    break;
                }

                double currValue = layer.getDataSet(i2).getValue(i);
                // Sets with NoValue at this index are left out of both the sum and the count.
                if (currValue != Chart.NoValue)
                {
                    // Another stacked dataSet - stacks on top of previous one
                    ++stackedCount;

                    // Negative values are still positioned upwards. Remember the absolute value.
                    absSum += Math.abs(currValue);
                }
            }

            // The total of all dataSets stacked together, and their count
            double currSum = absSum;
            int stackedCount2 = stackedCount;

            //
            // Forward scan direction
            //
            for (int i2 = index + 1; i2 < layer.dataSets.size(); ++i2)
            {
                // The forward scan only totals the rest of the group to form the divisor; it does
                // not change this set's own cumulative sum.
                if (layer.getDataSet(i2).groupIndex != groupIndex)
                {
                    break;
                }

                double currValue = layer.getDataSet(i2).getValue(i);
                if (currValue != Chart.NoValue)
                {
                    // Another stacked dataSet - stacks on top of previous one
                    ++stackedCount2;

                    // Negative values are still positioned upwards. Remember the absolute value.
                    currSum += Math.abs(currValue);
                }
            }

            // The result is the cumulative share of absolute values up to and including this set.
            // For example, sets 20, -30, 50 in one group give 50 for the second set (50 of 100).
            // If every counted value is zero, the sets split 100 evenly by count using integer
            // division, so the second of three gets 2 * 100 / 3 = 66.
            return currSum <= 0 ? (stackedCount * 100 / stackedCount2) : (absSum * 100 / currSum);
        }
        default:
            break;
        }

        return v;
    }

    //
    // @brief Assign the name of the data set.
    //
    // @param name The name of the data set.
    //
    public void setDataName(String name)
    {
        this.name = name;
    }

    //
    // @brief Get the name of the data set.
    //
    // @return The name of the data set, or an empty string if no name is set.
    //
    public String getDataName()
    {
        return (name == null) ? "" : name;
    }

    //
    // @brief Assign the color parameters of this data set.
    //
    // @param color The color of the data set.
    // @param edgeColor Edge color of the data set.
    // @param lineColor Not used.
    // @param errorColor Not used.
    // 
    public void setDataColor(int color, int edgeColor, int lineColor, int errorColor)
    {
        this.color = color;
        this.borderColor = edgeColor;
    }

    //
    // @brief Read the color of this data set.
    //
    // @return The color of the data set.
    //
    public int getDataColor()
    {
        return color;
    }

    //
    // @brief Assign the color parameters of this data set.
    //
    // @param color The color of the data set.
    // @param edgeColor Edge color of the data set.
    // @param lineColor Not used.
    // 
    public void setDataColor(int color, int edgeColor, int lineColor)
    {
        setDataColor(color, edgeColor, lineColor, -1);
    }

    //
    // @brief Assign the color parameters of this data set.
    //
    // @param color The color of the data set.
    // @param edgeColor Edge color of the data set.
    // 
    public void setDataColor(int color, int edgeColor)
    {
        setDataColor(color, edgeColor, -1, -1);
    }

    //
    // @brief Assign the color parameters of this data set.
    //
    // @param color The color of the data set.
    // 
    public void setDataColor(int color)
    {
        setDataColor(color, -1, -1, -1);
    }

    //
    // @brief Assigns the data symbol shape to use.
    //
    // @param shape The symbol shape to use.
    // @param radius The size of the data symbol in pixels.
    // @param fillColor The fill color for the data symbol.
    // @param borderColor The border color for the data symbol.
    // @param borderWidth The border width for the data symbol.
    //
    public void setDataSymbol(int shape, int radius, int fillColor, int borderColor, int borderWidth)
    {
        symbolStyle.configureByIndex(shape, radius, fillColor, borderColor, borderWidth);
    }

    //
    // @brief Assigns the data symbol shape to use, with a border width of 1.
    //
    public void setDataSymbol(int shape, int radius, int fillColor, int borderColor)
    {
        setDataSymbol(shape, radius, fillColor, borderColor, 1);
    }

    //
    // @brief Assigns the data symbol shape to use, with the default border color.
    //
    public void setDataSymbol(int shape, int radius, int fillColor)
    {
        setDataSymbol(shape, radius, fillColor, -1, 1);
    }

    //
    // @brief Assigns the data symbol shape to use, with the default colors.
    //
    public void setDataSymbol(int shape, int radius)
    {
        setDataSymbol(shape, radius, -1, -1, 1);
    }

    //
    // @brief Assigns the data symbol shape to use, with a size of 5 pixels and the default colors.
    //
    public void setDataSymbol(int shape)
    {
        setDataSymbol(shape, 5, -1, -1, 1);
    }

    //
    // @brief Use an image as the data symbol.
    //
    public void setDataSymbol(String symbolId)
    {
        symbolStyle.setImageName(symbolId);
    }
    public void setDataSymbol2(String symbolId) { setDataSymbol(symbolId); }

    // 
    // @brief Use a DrawArea as the data symbol.
    //
    public void setDataSymbol(DrawArea d)
    {
        symbolStyle.setPrimaryArea(d);
    }
    public void setDataSymbol3(DrawArea d) { setDataSymbol(d); }

    //
    // @brief Assigns a custom data symbol shape to use.
    //
    // @param path The array of coordinates that defines the symbol shape.
    // @param width The width of the data symbol in pixels.
    // @param height The height of the data symbol in pixels.
    // @param borderColor The color used for drawing the border of the symbol.
    //
    public void setDataSymbol(int[] path, int width, int height, int borderColor)
    {
        symbolStyle.configureCustomPathByIndex(path, width, height, borderColor);
    }

    //
    // @brief Assigns a custom data symbol shape to use, with the default border color.
    //
    public void setDataSymbol(int[] path, int width, int height)
    {
        setDataSymbol(path, width, height, -1);
    }

    //
    // @brief Assigns a custom data symbol shape to use, with the default height and border color.
    //
    public void setDataSymbol(int[] path, int width)
    {
        setDataSymbol(path, width, -1, -1);
    }

    //
    // @brief Assigns a custom data symbol shape to use, with a width of 11 pixels.
    //
    public void setDataSymbol(int[] path)
    {
        setDataSymbol(path, 11, -1, -1);
    }

    //
    // Same as setDataSymbol with a custom path
    //
    public void setDataSymbol4(int[] path, int width, int height, int borderColor)
    {
        setDataSymbol(path, width, height, borderColor);
    }
    /**
     * Each setDataSymbol4 overload applies the same defaults as the matching setDataSymbol
     * overload: -1 for height and border color, and a width of 11.
     */
    public void setDataSymbol4(int[] path, int width, int height) { setDataSymbol(path, width, height, -1); }
    public void setDataSymbol4(int[] path, int width) { setDataSymbol(path, width, -1, -1); }
    public void setDataSymbol4(int[] path) { setDataSymbol(path, 11, -1, -1); }

    //
    // @brief Adjust the symbol positions so they do not actually align with the data point.
    //
    // @param x X-offset of the symbols.
    // @param y Y-offset of the symbols.
    //
    public void setSymbolOffset(int x, int y)
    {
        symbolOffsetX = x;
        symbolOffsetY = y;
    }

    //
    // @brief Set the line width for line based data
    //
    // @param width Width of the line in pixels.
    //
    public void setLineWidth(int width)
    {
        lineWidth = width;
    }

    //
    // @brief Get the legend icon of this data set from the layer
    //
    public String getLegendIcon()
    {
        return layer.getLegendIcon(index);
    }

    //
    // @brief Assigns the format to use for the data labels.
    //
    // @param formatStr The format to use.
    //
    public void setDataLabelFormat(String formatStr)
    {
        labelStyle.text = formatStr;
        // Only that starting value is replaced; any other font color already set is kept, and the
        // replacement is the same value the setDataLabelStyle overloads default to.
        if (labelStyle.fontColor == Chart.Transparent)
        {
            labelStyle.fontColor = Chart.TextColor;
        }
    }

    //
    // @brief Set the style of the data labels.
    //
    // @param fontName The font for the data labels.
    // @param fontSize The font size for the data labels.
    // @param fontColor The color for data labels.
    // @param fontAngle Rotation angle (ie. text orientation).
    //
    // @return A TextBox object to draw the data label item.
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor, double fontAngle)
    {
        labelStyle.fontName = fontName;
        labelStyle.fontSizeX = fontSize;
        labelStyle.fontSizeY = 0;
        labelStyle.fontColor = fontColor;
        labelStyle.fontAngle = fontAngle;
        return labelStyle;
    }

    //
    // @brief Set the style of the data labels.
    //
    // @param fontName The font for the data labels.
    // @param fontSize The font size for the data labels.
    // @param fontColor The color for data labels.
    //
    // @return A TextBox object to draw the data label item.
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize, int fontColor)
    {
        return setDataLabelStyle(fontName, fontSize, fontColor, 0);
    }

    //
    // @brief Set the style of the data label items.
    //
    // @param fontName The font for the data labels.
    // @param fontSize The font size for the data labels.
    //
    // @return A TextBox object to draw the data label item.
    //
    public TextBox setDataLabelStyle(String fontName, double fontSize)
    {
        return setDataLabelStyle(fontName, fontSize, Chart.TextColor, 0);
    }

    //
    // @brief Set the style of the data label items using the default font size.
    //
    // @param fontName The font for the data labels.
    //
    // @return A TextBox object to draw the data label item.
    //
    public TextBox setDataLabelStyle(String fontName)
    {
        return setDataLabelStyle(fontName, 8, Chart.TextColor, 0);
    }

    //
    // @brief Set the style of the data label items using the default font and size.
    //
    // @return A TextBox object to draw the data label item.
    //
    public TextBox setDataLabelStyle()
    {
        return setDataLabelStyle(null, 8, Chart.TextColor, 0);
    }

    //
    // @brief Attach to the right axis (ie. Y2-axis) or the left y-axis.
    //
    // @param useRightAxis Set to true to attach to the Y2-axis, false to attach to the left Y-axis.
    //
    public void setUseYAxis2(boolean useRightAxis)
    {
        // The axis object is taken from the chart at call time and stored like any custom axis.
        setUseYAxis(useRightAxis ? layer.chart.yAxis2() : layer.chart.yAxis());
    }

    //
    // @brief Attach to the right axis (ie. Y2-axis).
    //
    public void setUseYAxis2()
    {
        setUseYAxis2(true);
    }

    //
    // @brief Attach the dataset to a custom y-axis.
    //
    // @param axis The y-axis to attach to.
    //
    public void setUseYAxis(Axis axis)
    {
        yAxis = axis;
    }

    //
    // @brief Get the Y-axis that this data set attach to. 
    //
    // @return The Axis that this data set attach to.
    //
    public Axis getUseYAxis()
    {
        // The stored axis, null until one is set, always goes through the layer's resolveYAxis.
        return layer.resolveYAxis(yAxis);
    }

    //
    // @brief Write data to XML output.
    //
    void writeTo(XmlWriter w, int[] subsetIndex)
    {
        w.beginElement().attribute("id", name).attribute("g", groupIndex)
            .attribute("color", layer.drawArea.getARGBColor(color))
            .attribute("axis", layer.chart.getPlotArea().getAxisIndex(getUseYAxis()));

        // subsetIndex maps each output position to a data index. Only as many values as the
        // shorter of the two arrays are written, and every entry used must be a valid data index.
        // For example, subsetIndex 0, 5, 9 over 20 values writes data[0], data[5] and data[9].
        if ((subsetIndex != null) && (data != null))
        {
            // Need to take into account of the subset
            double[] subsetData = new double[Math.min(subsetIndex.length, data.length)];
            for (int i = 0; i < subsetData.length; ++i)
            {
                subsetData[i] = data[subsetIndex[i]];
            }
            w.arrayAttribute("data", subsetData);
        }
        else
        {
            w.arrayAttribute("data", data);
        }
        w.endElement();
    }
}
