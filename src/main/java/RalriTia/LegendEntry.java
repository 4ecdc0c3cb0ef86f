package RalriTia;

/// <summary>
/// A LegendEntry contains information of an entry in the legend.
/// </summary>
class LegendEntry implements Comparable
{
    LegendBox legend;

    // The offset from the top-left corner of the legend box
    private int offsetX;
    private int offsetY;

    private int order; // The order of the entry in the legend box
    private LabelProvider formatter; // The label text
    private TTFText textLayout; // The TTFText object laying out the multi-line text for display
    private int colorIndex; // The color of the entry.
    /**
     * -999 marks a spacer. Only a positive style counts as having a line.
     */
    private int lineStyle; // The line style, or -999 for spacing.
    private Drawable symbolSize; // The symbol of the entry, or null for no symbol.

    /// <summary>
    /// Creates a LegendEntry object.
    /// </summary>
    /// <param name="myLegend">The legend box the LegendEntry belongs to.</param>
    /// <param name="order">The initial order of the item in the legend.</param>
    /// <param name="formatter">The provider of the label text.</param>
    /// <param name="colorIndex">The color of the entry.</param>
    /// <param name="lineStyle">The line style, or -999 for spacing</param>
    /// <param name="symbolSize">The symbol of the entry, or null for no symbol.</param>
    LegendEntry(LegendBox myLegend, int order, LabelProvider formatter, int colorIndex, int lineStyle,
        Drawable symbolSize) {
        legend = myLegend;

        // The Initial entry order derived from when the Legend box is created.
        this.order = order;

        this.formatter = formatter;

        // The color of the entry.
        this.colorIndex = colorIndex;

        // The line style, or -999 for spacing.
        this.lineStyle = lineStyle;

        // The symbol of the entry, or null for no symbol.
        this.symbolSize = symbolSize;

        // Entry offset within the legend box. By default, set to pos 0.
        offsetX = 0;
        offsetY = 0;

        // The TTFText object laying out the multi-line block for display.
        textLayout = null;
    }

    /// <summary>
    /// Compare the order of the LegendEntry with another LegendEntry object. This provides a
    /// method for sorting the legend entries.
    /// </summary>
    /// <param name="another">The other LegendEntry to compare to.</param>
    /// <returns>
    /// Returns a value less than zero if the order of the current LegendEntry is less than the
    /// other LegendEntry. Returns a value more than zero if the order of the current LegendEntry 
    /// is more than the other LegendEntry. Returns zero if the orders are the same.
    /// </returns>
    public int compareOrder(LegendEntry another) {
        // Only the sign of the order difference is used, and entries with equal order compare as
        // zero.
        return MathUtil.sign(order - another.order);
    }

    /// <summary>
    /// Tests if this legend entry is a spacer.
    /// </summary>
    /// <value> <b>true</b> if this legend entry is a spacer; otherwise, <b>false</b>.
    /// </value>
    private boolean isSpacer() {
        return lineStyle == -999;
    }

    /// <summary>
    /// Creates the TTFText for drawing the multi-line block of text within the LegendEntry within
    /// an allocated space.
    /// </summary>
    /// <param name="allocatedWidth">The width allocated to the LegendEntry.</param>
    /// <param name="allocatedHeight">The height allocated to the LegendEntry.</param>
    void layoutText(DrawArea d, int allocatedWidth, int allocatedHeight) {
        //
        // The symbol space on the left
        //
        int symbolMargin = isSpacer() ? 0 : (legend.keyWidth + legend.keyTextGap);

        //
        // The space available to the text
        //
        int textWidth = Math.max(1, allocatedWidth - symbolMargin);

        //
        // Create TTF text for drawing
        //
        textLayout = d.createText(formatter.formatText(legend.text, 0), legend.fontName,
            legend.fontStyle, legend.fontSizeX, legend.fontSizeY, 0.0, false, textWidth, allocatedHeight);
    }

    /// <summary>
    /// Draw the LegendEntry on a column in the legend box.
    /// </summary>
    /// <param name="d">The DrawArea object to draw on.</param>
    /// <param name="x">The x coordinate of the top-left corner of the column in the legend
    /// box.
    /// </param>
    /// <param name="y">The y coordinate of the top-left corner of the column in the legend
    /// box.
    /// </param>
    /// <param name="fontColor">The colour of the key text.</param>
    /// <param name="isDummy">Not used.</param>
    void draw(DrawArea d, int x, int y, int fontColor, boolean isDummy) {
        // The color is assigned before drawKey uses colorIndex. isDummy is ignored.
        d.setPaletteColor(colorIndex, Chart.SameAsMainColor);

        // Offsets are relative to the column origin given by x and y.
        legend.drawKey(d, x + offsetX, y + offsetY, colorIndex, lineStyle, symbolSize, textLayout, fontColor);
    }

    /// <summary>
    /// Get information about the symbol and key for this entry.
    /// </summary>
    /// <param name="d">The DrawArea object used for drawing.</param>
    /// <returns>An EntryInfo object containing information about the entry.</returns>
    EntryInfo getEntryInfo(DrawArea d) {
        EntryInfo info = new EntryInfo();
        // No symbol reports a size of 0 x 0.
        if (symbolSize != null) {
            info.width = symbolSize.getWidth();
            info.height = symbolSize.getHeight();
        } else {
            info.width = 0;
            info.height = 0;
        }

        // hasLine is true only if the enrty has a line
        info.hasLine = (lineStyle > 0);

        // hasTransparentColor is true only if the entry has a line has a fully transparent color
        info.hasTransparentColor = info.hasLine && ((d.getARGBColor(colorIndex) & 0xffff0000) == 0xfffe0000);
        return info;
    }

    /// <summary>
    /// Get the width of the LegendEntry.
    /// </summary>
    /// <value>The width of the LegendEntry in pixels.</value>
    int getWidth() {
        // Before layoutText runs there is no text, so only the key width counts.
        return ((textLayout == null) ? 0 : textLayout.getWidth())
            + (isSpacer() ? 0 : (legend.keyWidth + legend.keyTextGap));
    }
    /// <summary>
    /// The space between lines in the LegendEntry.
    /// </summary>
    /// <value>The line spacing in pixels.</value>
    int getLineSpacing() {
        // Rows never collapse: at least keyHeight + 1, or 1 for a spacer, even with empty text.
        return Math.max((textLayout == null) ? 0 : textLayout.getLineDistance(), isSpacer() ? 1
            : (legend.keyHeight + 1));
    }

    /// <summary>
    /// Sets the entry offset within the legend box.
    /// </summary>
    /// <value>The offset positon.</value>
    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /// <summary>
    /// Moves the entry offset within the legend box.
    /// </summary>
    /// <value>The offset positon.</value>
    void shiftOffset(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /// <summary>
    /// Gets the x offset within the legend box (relative to top-left corner).
    /// </summary>
    /// <value>The offsetX value.</value>
    int getOffsetX() { return offsetX; }
    /// <summary>
    /// Gets the y offset within the legend box (relative to top-left corner).
    /// </summary>
    /// <value>The offsetY value.</value>
    int getOffsetY() { return offsetY; }

    String formatLabel(String s, int n) { return formatter.formatText(s, n); }
    /**
     * Throws ClassCastException when compared with anything other than a LegendEntry.
     */
    @Override
    public int compareTo(Object o) { return compareOrder((LegendEntry)o); }
}
