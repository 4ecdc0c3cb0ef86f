package RalriTia;

import java.util.ArrayList;

//
// Lays out and draws an Axis: its line, ticks, tick labels, title, marks, zones, grid and label
// box, and gives its bounding box and image map. Pixels along the axis are offsets from the
// origin (getX, getY): rightwards on a horizontal axis, upwards on a vertical one, and along the
// angle on a radial (style 5) axis.
//
class AxisRenderer
{
    private DrawArea drawArea;
    private boolean visible = true;

    // Keypad side of the plot area: 2 bottom, 8 top, 4 left, 6 right, 5 radial (from a centre)
    private int alignment = 2;
    private int posX, posY, offsetX, offsetY, positionOffset;
    // The direction of a radial axis: degrees clockwise from 12 o'clock
    private double angle = 0;

    private LabelBox labelStyle;
    private int labelGap = 3;
    // Label placement against its tick (-1 before, 0 centred, 1 after) and the gap when not centred
    private int labelAlign = 0, labelPad = 3;
    private LabelBox title = null;
    // Title at an end of the axis (a keypad side), or -1 in the middle; and its gap to the end
    private int titlePos = -1, titleGap = 3;

    private int axisColor = 0xffff0001, axisWidth = 1;
    private int majorTickLength = 5, minorTickLength = 3;
    private int majorTickWidth = 1, minorTickWidth = -1;
    private int majorTickColor = -1, minorTickColor = -1;

    // The box drawn behind the axis (setBorder, setBoxVisibility)
    private int boxColor = Chart.Transparent, boxEdgeColor = Chart.Transparent;
    private boolean boxVisible = false;

    private ArrayList<Mark> marks = new ArrayList<Mark>();
    // Zones as {start, end, color}
    private ArrayList<double[]> zones = new ArrayList<double[]>();

    AxisRenderer(DrawArea d)
    {
        drawArea = d;
        labelStyle = new LabelBox(d);
    }

    void setVisible(boolean b)
    {
        visible = b;
    }

    boolean isVisible()
    {
        return visible;
    }

    // -65534 is the text colour of the palette, the default
    TextBox setLabelStyle(String font, double fontSize, int fontColor, double orientation)
    {
        labelStyle.setFontStyle(font);
        labelStyle.setFontSize(fontSize);
        labelStyle.setFontColor(fontColor);
        labelStyle.setFontAngle(orientation);
        return labelStyle;
    }

    TextBox getLabelBox()
    {
        return labelStyle;
    }

    void setLabelGap(int width)
    {
        labelGap = width;
    }

    TextBox setTitle(String text, String font, double fontSize, int fontColor)
    {
        if (title == null)
            title = new LabelBox(drawArea);
        title.setText(text);
        title.setFontStyle(font);
        title.setFontSize(fontSize);
        title.setFontColor(fontColor);
        return title;
    }

    boolean hasTitle()
    {
        return (title != null) && !title.isEmpty();
    }

    void setTitlePos(int pos, int gap)
    {
        titlePos = pos;
        titleGap = gap;
    }

    // -1 gives the tick colour the axis colour and the title colour the label colour; -65534 keeps
    // the label colour at the palette's text colour.
    void setColors(int axisColor, int labelColor, int tickColor, int titleColor)
    {
        this.axisColor = axisColor;
        labelStyle.setFontColor(labelColor);
        majorTickColor = tickColor;
        // The minor colour is reset so that it follows the new tick colour.
        minorTickColor = -1;
        if (title == null)
            setTitle(null, null, 8, Chart.TextColor);
        title.setFontColor((titleColor == -1) ? labelColor : titleColor);
    }

    void setTickLength(int majorTickLen, int minorTickLen)
    {
        majorTickLength = majorTickLen;
        minorTickLength = minorTickLen;
    }

    // The minor ticks are half as long, rounded up.
    void setTickLength(int majorTickLen)
    {
        // Adding the sign before the integer division rounds away from zero. For example, 5 gives
        // (5 + 1) / 2 = 3, and -5 gives (-5 - 1) / 2 = -3.
        setTickLength(majorTickLen, (majorTickLen + ((majorTickLen < 0) ? -1 : 1)) / 2);
    }

    // A minor width or colour of -1 follows the major one.
    void setTickWidth(int majorTickWidth, int minorTickWidth)
    {
        this.majorTickWidth = majorTickWidth;
        this.minorTickWidth = minorTickWidth;
    }

    void setTickColor(int majorTickColor, int minorTickColor)
    {
        this.majorTickColor = majorTickColor;
        this.minorTickColor = minorTickColor;
    }

    void setWidth(int axisWidth)
    {
        this.axisWidth = axisWidth;
    }

    void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    // The origin, moved outwards from the plot area by offset pixels
    void setPositionOffset(int x, int y, int offset)
    {
        posX = x;
        posY = y;
        positionOffset = offset;
    }

    void setStyle(int alignment)
    {
        this.alignment = alignment;
    }

    int getAlignment()
    {
        return alignment;
    }

    boolean isVertical()
    {
        return (alignment == 4) || (alignment == 6);
    }

    void setBorder(int color, int edgeColor)
    {
        boxColor = color;
        boxEdgeColor = edgeColor;
    }

    void setBoxVisibility(boolean visible)
    {
        boxVisible = visible;
    }

    void setAngle(double angle)
    {
        this.angle = angle;
    }

    void setLabelAlignment(int alignment, int pad)
    {
        labelAlign = alignment;
        labelPad = pad;
    }

    // The pixels between major ticks aimed at by auto-scaling: labels stack tighter on a vertical
    // axis than side by side on a horizontal one.
    int getDefaultTickSpacing()
    {
        return isVertical() ? 20 : 50;
    }

    int getBoxGap()
    {
        return labelGap;
    }

    int getX()
    {
        // The origin moves along the outward normal. For example, a bottom axis (normal 0, 1) with
        // an offset of 10 moves down 10 pixels.
        return posX + offsetX + (int)Math.round(direction()[2] * positionOffset);
    }

    int getY()
    {
        return posY + offsetY + (int)Math.round(direction()[3] * positionOffset);
    }

    // {along x, along y, outward normal x, outward normal y}: unit vectors in chart pixels
    private double[] direction()
    {
        switch (alignment)
        {
            case 8: return new double[] {1, 0, 0, -1};
            // Vertical axes run upwards, and chart y grows downwards, hence -1.
            case 4: return new double[] {0, -1, -1, 0};
            case 6: return new double[] {0, -1, 1, 0};
            // At angle 0 a radial axis runs up with its normal to the left; at 90 it runs right
            // with its normal up.
            case 5:
                double a = Math.toRadians(angle);
                return new double[] {Math.sin(a), -Math.cos(a), -Math.cos(a), -Math.sin(a)};
            // Style 2 (bottom) and any unknown style: the axis runs rightwards and outwards is
            // down.
            default: return new double[] {1, 0, 0, 1};
        }
    }

    // The keypad point of a label box that touches its anchor beside the axis
    private int anchorAlignment()
    {
        // For example, labels under a bottom axis touch their anchor with their top centre (8),
        // and labels left of a left axis touch it with their right middle (6).
        switch (alignment)
        {
            case 8: return 2;
            case 4: return 6;
            case 6: return 4;
            case 5: return 5;
            default: return 8;
        }
    }

    Mark addMark(DrawArea d, Axis axis, double value, int color, String label, String font, double fontSize)
    {
        Mark m = new Mark(d, axis);
        m.setValue(value);
        m.setMarkColor(color);
        m.setText(label);
        m.setFontStyle(font);
        m.setFontSize(fontSize);
        marks.add(m);
        return m;
    }

    Mark getMark(int i)
    {
        return ((i >= 0) && (i < marks.size())) ? marks.get(i) : null;
    }

    void addZone(double startValue, double endValue, int color)
    {
        zones.add(new double[] {startValue, endValue, color});
    }

    //
    // Lays the axis out, and draws it on d unless d is null. Returns the box of the line, ticks,
    // labels, title and centred mark labels, relative to the origin (y downwards). A hidden axis
    // takes no room.
    //
    AxisBounds computeBoundingBox(Axis axis, DrawArea d)
    {
        AxisBounds b = new AxisBounds();
        if (!visible)
            return b;
        int ox = getX(), oy = getY(), len = axis.getAxisLength();
        if ((d != null) && boxVisible)
        {
            // The axis is measured first without drawing, so the box covers everything and is
            // painted beneath it.
            AxisBounds bb = computeBoundingBox(axis, null);
            d.rect(ox + bb.minX, oy + bb.minY, ox + bb.maxX, oy + bb.maxY, boxEdgeColor, boxColor);
        }
        double[] dir = direction();
        // The bounds always hold the whole axis line, even with no ticks or labels.
        b.extend(0, 0);
        b.extend((int)Math.round(dir[0] * len), (int)Math.round(dir[1] * len));

        // Ticks: minor ones come with the top bit set
        int[] ticks = axis.getTickPixels(true);
        for (int t : ticks)
        {
            boolean minor = (t < 0);
            // Clearing the top bit gives the pixel. For example, a minor tick at pixel 40 arrives
            // as 0x80000028.
            int p = t & 0x7fffffff;
            int tl = minor ? minorTickLength : majorTickLength;
            int tw = (minor && (minorTickWidth != -1)) ? minorTickWidth : majorTickWidth;
            // A minor tick's colour falls back to the major colour, then to the axis colour; a
            // major tick's colour falls back to the axis colour only.
            int tc = (minor && (minorTickColor != -1)) ? minorTickColor : ((majorTickColor != -1) ? majorTickColor : axisColor);
            double x = dir[0] * p, y = dir[1] * p;
            // A tick counts in the bounds even when it is not drawn, so the layout is the same
            // with or without d.
            b.extend((int)Math.round(x + dir[2] * tl), (int)Math.round(y + dir[3] * tl));
            if ((d != null) && (tl != 0) && (tw > 0))
                d.line(ox + x, oy + y, ox + x + dir[2] * tl, oy + y + dir[3] * tl, tc, tw);
        }
        // The axis line is drawn after the ticks, so it lies over their bases.
        if ((d != null) && (axisWidth > 0))
            d.line(ox, oy, ox + dir[0] * len, oy + dir[1] * len, axisColor, axisWidth);

        // Tick labels (or the label table in their place) and the labels of centred marks sit
        // beyond the ticks
        int dist = Math.max(0, majorTickLength) + labelGap;
        double labelShift = axis.getLabelOffsetPixels();
        CDMLTable table = axis.getLabelTable();
        if (table != null)
            placeTable(table, axis, dist, ox, oy, dir, b, d);
        for (double v : axis.getTicks())
        {
            Label label = axis.getVisibleTickLabel(v);
            // With a label table the tick labels are not placed; the table stands in for them.
            if ((label == null) || (table != null))
                continue;
            LabelBox box = label.getLayer();
            // The box stays on the label across layouts and is rebuilt from labelStyle only when
            // the label's text has changed.
            if ((box == null) || !label.getText().equals(box.getText()))
            {
                box = (LabelBox)labelStyle.cloneBox();
                box.setText(label.getText());
                label.setLayer(box);
            }
            // Labels sit dist pixels out: the tick length, taken as 0 if negative, plus labelGap,
            // for example 5 + 3 = 8. The label offset shifts the value before it is mapped to a
            // pixel.
            placeLabel(box, axis.getPixel(v + labelShift), dist, ox, oy, dir, b, d);
        }
        // Only centred marks take room here; the labels of other marks are drawn inside the plot
        // area by drawMarks.
        for (Mark m : marks)
            if (m.centered && m.hasLabel() && axis.isInRange(m.value))
                placeLabel(m, axis.getPixel(m.value), dist, ox, oy, dir, b, d);

        // The title beyond the labels
        if (hasTitle())
        {
            // The title is turned before it is measured, so its rotated size is what counts.
            turnTitle();
            // depth is how far the bounds reach outward on this axis's side, and 0 for a radial
            // axis.
            int depth = Math.max(0, (alignment == 2) ? b.maxY : ((alignment == 8) ? -b.minY : ((alignment == 4) ? -b.minX :
                ((alignment == 6) ? b.maxX : 0))));
            int align = anchorAlignment();
            double p = len / 2.0;
            // The far end is the top of a vertical axis (8) or the right of a horizontal one (6);
            // the near end is 2 or 4.
            if (titlePos == (isVertical() ? 8 : 6))
                p = len + titleGap;
            else if (titlePos == (isVertical() ? 2 : 4))
                p = -titleGap;
            else
                depth += labelGap;
            // At the far end the title touches the point with its bottom (vertical) or left side
            // (horizontal); at the near end it uses its top or right side.
            if (p != len / 2.0)
            {
                // At an end of the axis, beside it
                align = (p > 0) ? (isVertical() ? 2 : 4) : (isVertical() ? 8 : 6);
                // At an end, the title lies in line with the axis rather than beyond its labels.
                depth = 0;
            }
            title.setPos((int)Math.round(ox + dir[0] * p + dir[2] * depth), (int)Math.round(oy + dir[1] * p + dir[3] * depth));
            title.setOffset(0, 0, align);
            extend(b, title, ox, oy);
            if (d != null)
                title.draw(d);
        }

        return b;
    }

    // A title along a vertical axis reads along it, unless given an angle
    private void turnTitle()
    {
        // Only an unturned title is rotated: 90 on a left axis and 270 on a right one.
        if (isVertical() && (title.getFontAngle() == 0))
            title.setFontAngle((alignment == 4) ? 90 : 270);
    }

    //
    // Draws the title touching (x, y) with its keypad point align: the title of an axis that is
    // not on a side of a plot area, as on a 3D chart
    //
    void drawTitle(DrawArea d, int x, int y, int align)
    {
        if (!hasTitle())
            return;
        turnTitle();
        title.setPos(x, y);
        title.setOffset(0, 0, align);
        title.draw(d);
    }

    // Places a label box at pixel p of the axis, dist pixels out, and draws it if d is given
    private void placeLabel(LabelBox box, double p, int dist, int ox, int oy, double[] dir, AxisBounds b, DrawArea d)
    {
        int align = anchorAlignment();
        if (labelAlign != 0)
        {
            // Beside the tick instead of centred on it
            p += labelAlign * labelPad;
            // Moving a keypad digit by 3 changes its row, and by 1 its column. For example, on a
            // bottom axis 8 becomes 7, so the label's top-left sits at the tick and the label
            // falls after it.
            align = isVertical() ? ((labelAlign < 0) ? align + 3 : align - 3) : ((labelAlign < 0) ? align + 1 : align - 1);
        }
        box.setPos((int)Math.round(ox + dir[0] * p + dir[2] * dist), (int)Math.round(oy + dir[1] * p + dir[3] * dist));
        box.setOffset(0, 0, align);
        extend(b, box, ox, oy);
        if (d != null)
            box.draw(d);
    }

    //
    // Places the label table of the axis (Axis.makeLabelTable) dist pixels out, and draws it if d
    // is given. The style of each row or column along the axis holds "*!" and the tick of its
    // cells; a cell reaches halfway to the next tick, and the outer cells to the ends of the axis,
    // so each is centred on its tick when the ticks are evenly spaced.
    //
    private void placeTable(CDMLTable table, Axis axis, int dist, int ox, int oy, double[] dir, AxisBounds b, DrawArea d)
    {
        int n = isVertical() ? table.getRowCount() : table.getColCount(), len = axis.getAxisLength();
        double[] p = new double[n];
        // substring(2) drops the "*!" to leave the tick value.
        for (int i = 0; i < n; ++i)
            p[i] = axis.getPixel(MathUtil.parseDouble(((LabelBox)(isVertical() ? table.getRowStyle(i) :
                table.getColStyle(i))).getText().substring(2)));
        // A vertical table runs downwards, from the top end of the axis
        double edge = isVertical() ? len : 0, start = edge;
        for (int i = 0; i < n; ++i)
        {
            // Each cell ends halfway to the next tick, and the last one ends at the far end (len -
            // start). For example, with len 300 and ticks at 50, 150 and 250, the cells are each
            // 100 wide.
            double next = (i + 1 < n) ? (p[i] + p[i + 1]) / 2 : len - start;
            // abs is needed because a vertical table runs downwards while pixels decrease.
            int w = Math.abs((int)Math.round(next) - (int)Math.round(edge));
            if (isVertical())
                table.getRowStyle(i).setHeight(w);
            else
                table.getColStyle(i).setWidth(w);
            edge = next;
        }
        table.layout();

        // Anchored at the corner at the start of the axis that faces the axis
        int align = isVertical() ? anchorAlignment() + 3 : anchorAlignment() - 1;
        int x = (int)Math.round(ox + dir[0] * start + dir[2] * dist), y = (int)Math.round(oy + dir[1] * start + dir[3] * dist);
        // For example, a bottom axis uses corner 8 - 1 = 7 (top-left), and a left axis uses 6 + 3
        // = 9 (top-right).
        table.setPos(x, y, align);
        int left = x - DrawArea.getAlignOffsetX(table.getWidth(), align), top = y - DrawArea.getAlignOffsetY(table.getHeight(), align);
        b.extend(left - ox, top - oy);
        b.extend(left + table.getWidth() - ox, top + table.getHeight() - oy);
        if (d != null)
            table.draw(d);
    }

    private static void extend(AxisBounds b, LabelBox box, int ox, int oy)
    {
        // An empty box adds nothing to the bounds.
        if ((box.getWidth() <= 0) || (box.getHeight() <= 0))
            return;
        b.extend(box.getLeftX() - ox, box.getTopY() - oy);
        // A box of width w covers pixels left to left + w - 1.
        b.extend(box.getLeftX() + box.getWidth() - 1 - ox, box.getTopY() + box.getHeight() - 1 - oy);
    }

    void renderAxis(Axis axis, DrawArea d)
    {
        computeBoundingBox(axis, d);
    }

    //
    // The zones of an x/y axis as bands across the plot rectangle (x1, y1)-(x2, y2)
    //
    void drawZones(DrawArea d, Axis axis, int x1, int y1, int x2, int y2)
    {
        for (double[] z : zones)
        {
            double p1 = axis.getPixel(z[0]), p2 = axis.getPixel(z[1]);
            // Vertical axis pixels count up from the bottom edge y2.
            if (isVertical())
                d.rect(x1, (int)Math.round(y2 - p1), x2, (int)Math.round(y2 - p2), Chart.Transparent, (int)z[2]);
            else
                d.rect((int)Math.round(x1 + p1), y1, (int)Math.round(x1 + p2), y2, Chart.Transparent, (int)z[2]);
        }
    }

    //
    // The lines of the marks drawn on top (or not) across the plot rectangle, with the labels of
    // marks given an alignment inside it
    //
    void drawMarks(DrawArea d, Axis axis, int x1, int y1, int x2, int y2, boolean onTop)
    {
        for (Mark m : marks)
        {
            if ((m.drawOnTop != onTop) || !axis.isInRange(m.value))
                continue;
            double p = axis.getPixel(m.value);
            double x = isVertical() ? x1 : x1 + p, y = isVertical() ? y2 - p : y1;
            if (m.isVisible())
                d.line(x, y, isVertical() ? x2 : x, isVertical() ? y : y2, m.lineColor, m.lineWidth);
            if (m.centered || !m.hasLabel())
                continue;
            // Keypad columns run 0 to 2 from left to right, and rows run 0 to 2 from top to
            // bottom. For example, 7 gives column 0, row 0, and 3 gives column 2, row 2.
            int a = m.getAlignment(), col = (a - 1) % 3, row = 2 - (a - 1) / 3;
            if (isVertical())
            {
                // On a horizontal line: the column picks the end, the row above or below
                m.setPos((col == 0) ? x1 + 3 : ((col == 1) ? (x1 + x2) / 2 : x2 - 3), (int)Math.round(y));
                m.setOffset(0, 0, BarShapeUtil.rotateKeypadDigit(a));
            }
            else
            {
                // On a vertical line: the row picks the end, the column left or right of it
                m.setPos((int)Math.round(x), (row == 0) ? y1 + 3 : ((row == 1) ? (y1 + y2) / 2 : y2 - 3));
                m.setOffset(0, 0, BarShapeUtil.mirrorKeypadDigit(a));
            }
            m.draw(d);
        }
    }

    //
    // Major grid lines across the plot rectangle (x1, y1)-(x2, y2); hideStart and hideEnd leave out
    // a line lying on the start or end of the axis
    //
    void drawGrid(DrawArea d, Axis axis, int x1, int y1, int x2, int y2, int c, boolean hideStart, boolean hideEnd)
    {
        if (c == Chart.Transparent)
            return;
        int len = axis.getAxisLength();
        for (int p : axis.getTickPixels(false))
        {
            // A tick at or past the axis start or end is skipped when asked for.
            if ((hideStart && (p <= 0)) || (hideEnd && (p >= len)))
                continue;
            if (isVertical())
                d.line(x1, y2 - p, x2, y2 - p, c, 1);
            else
                d.line(x1 + p, y1, x1 + p, y2, c, 1);
        }
    }

    //
    // Fills every other band between major ticks across the plot rectangle in colour c
    //
    void drawGridFill(DrawArea d, Axis axis, int x1, int y1, int x2, int y2, int c, boolean hideStart, boolean hideEnd)
    {
        if (c == Chart.Transparent)
            return;
        int[] t = axis.getTickPixels(false);
        // Bands 0 to 1, 2 to 3 and so on are filled; an odd tick count leaves the last band empty.
        for (int i = 1; i < t.length; i += 2)
        {
            if (isVertical())
                d.rect(x1, y2 - t[i - 1], x2, y2 - t[i], Chart.Transparent, c);
            else
                d.rect(x1 + t[i - 1], y1, x1 + t[i], y2, Chart.Transparent, c);
        }
    }

    //
    // A radial axis round (cx, cy): its zones as rings, or polygons through the angles
    //
    void drawPolygon(DrawArea d, Axis axis, int cx, int cy, double[] angles)
    {
        for (double[] z : zones)
            RadialAxis.drawRadialArea(d, cx, cy, axis.getPixelInt(z[0]), axis.getPixelInt(z[1]), angles, (int)z[2]);
    }

    // A radial axis round (cx, cy): the lines of its marks drawn on top (or not) as rings
    void drawPolyline(DrawArea d, Axis axis, int cx, int cy, double[] angles, boolean onTop)
    {
        for (Mark m : marks)
            if ((m.drawOnTop == onTop) && m.isVisible() && axis.isInRange(m.value))
                RadialAxis.drawRadialLine(d, cx, cy, axis.getPixelInt(m.value), angles, m.lineColor, m.lineWidth);
    }

    //
    // Image map areas of the tick labels. The url, query and extra attributes are label templates
    // ({value}, {label} and the chart's fields); the query defaults to "label={label}".
    //
    String getHTMLImageMap(Axis axis, String url, String query, String extraAttr, int offsetX, int offsetY)
    {
        if (!visible)
            return "";
        // Laying the axis out first creates and positions the label boxes whose areas are read
        // below.
        computeBoundingBox(axis, null);
        String href = BarShapeUtil.appendQuery(url, MathUtil.isNullOrEmpty(query) ? "label={label}" : query);
        StringBuffer buf = new StringBuffer();
        double[] ticks = axis.getTicks();
        for (int i = 0; i < ticks.length; ++i)
        {
            Label label = axis.getVisibleTickLabel(ticks[i]);
            if ((label == null) || (label.getLayer() == null))
                continue;
            String coor = label.getLayer().getImageCoor(offsetX, offsetY);
            if (coor != null)
                BarShapeUtil.appendAreaTag(buf, coor, axis.formatLabelTemplate(href, ticks[i], 2),
                    MathUtil.isNullOrEmpty(extraAttr) ? null : axis.formatLabelTemplate(extraAttr, ticks[i], 1));
        }
        return buf.toString();
    }

    //
    // One image map area over the whole axis (its bounding box), at (left, top) plus the offsets
    // from where the axis is drawn
    //
    String getAxisImageMap(Axis axis, int left, int top, String url, String query, String extraAttr, int offsetX, int offsetY)
    {
        AxisBounds b = computeBoundingBox(axis, null);
        // An axis that laid nothing out, such as a hidden one, gives no area.
        if (b.minX > b.maxX)
            return "";
        // The bounds are relative to the axis origin, so they are shifted by the origin as well.
        int dx = getX() + left + offsetX, dy = getY() + top + offsetY;
        StringBuffer buf = new StringBuffer();
        BarShapeUtil.appendAreaTag(buf, BarShapeUtil.getAreaCoords(new int[] {b.minX, b.minY, b.maxX, b.maxY}, dx, dy),
            BarShapeUtil.appendQuery(url, query), extraAttr);
        return buf.toString();
    }
}
