package RalriTia;

import java.util.ArrayList;

//
// A layer of lines joining the data points, with symbols and labels at the points: the base of
// SplineLayer and StepLineLayer, and of ScatterLayer (symbols without lines).
//
public class LineLayer extends Layer
{
    //
    // A point of a line, in pixels from the plot box corner; gap tells that the segment from it
    // to the next point crosses missing data.
    //
    static class LinePoint
    {
        double x;
        double y;
        boolean gap;

        LinePoint(double x, double y, boolean gap)
        {
            this.x = x;
            this.y = y;
            this.gap = gap;
        }
    }

    //
    // The line of a data set. Subclasses reshape the points once they are final.
    //
    class DataSetLine extends LineObj
    {
        /**
         * Holds the points in data order, without the missing ones. A gap flag marks a segment
         * that crosses missing data.
         */
        ArrayList pointList = new ArrayList();

        // The y of the line at x (both from the plot box corner), between the points around x;
        // Chart.NoValue off the line. d tells a segment across missing data.
        @Override
        double getValue(double x)
        {
            // The first segment whose x span holds x wins, so a line that doubles back answers
            // from its earliest segment.
            for (int i = 0; i + 1 < pointList.size(); ++i)
            {
                LinePoint p = (LinePoint)pointList.get(i);
                LinePoint q = (LinePoint)pointList.get(i + 1);
                if ((x >= Math.min(p.x, q.x)) && (x <= Math.max(p.x, q.x)))
                {
                    // Callers read useAltColor after the call to learn whether the matched segment
                    // crosses missing data.
                    useAltColor = p.gap;
                    // A vertical segment gives its first y, which avoids dividing by zero. For p
                    // (0,10), q (4,30) and x 1: 10 + 20·1/4 = 15.
                    return (p.x == q.x) ? p.y : p.y + (q.y - p.y) * (x - p.x) / (q.x - p.x);
                }
            }
            return Chart.NoValue;
        }

        // Adds the point of data item i
        void addPoint(double x, double y, int i)
        {
            pointList.add(new LinePoint(x, y, false));
        }

        // Called once all points are added: moves them by the depth offset of the data set
        void finishPoints(int dataSetIndex, int depthIndex, int offsetX, int offsetY)
        {
            // The points are shifted in place, so this must run once, after the last point is
            // added.
            for (int i = 0; i < pointList.size(); ++i)
            {
                ((LinePoint)pointList.get(i)).x += offsetX;
                ((LinePoint)pointList.get(i)).y += offsetY;
            }
        }
    }

    // The colour and width of the segments across missing data (transparent: the line breaks)
    int gapColor = Chart.Transparent;
    /**
     * A negative width draws gap segments at the data set's own line width.
     */
    int gapLineWidth = -1;
    // The half width of the image map area round a line
    int imageMapWidth = 5;
    // The lines of the data sets, made by prepare
    private DataSetLine[] lines;

    public void setGapColor(int color, int lineWidth)
    {
        gapColor = color;
        gapLineWidth = lineWidth;
    }

    public void setGapColor(int color)
    {
        setGapColor(color, -1);
    }

    public void setImageMapWidth(int width)
    {
        imageMapWidth = width;
    }

    // Makes the line of a data set
    DataSetLine createLine()
    {
        return new DataSetLine();
    }

    // The line of a data set: the layer's own once laid out, else (for XYChart.addInterLineLayer)
    // one that follows the line laid out when the chart is drawn
    public LineObj getLine(int dataSetIndex)
    {
        // Before prepare, lines is null, so a proxy line is returned.
        if ((lines != null) && (dataSetIndex >= 0) && (dataSetIndex < lines.length))
            return lines[dataSetIndex];
        return new LineObj()
        {
            @Override
            double getValue(double x)
            {
                // The lookup happens on every call, so the proxy sees the lines made by a later
                // prepare.
                DataSetLine line = ((lines != null) && (dataSetIndex >= 0) && (dataSetIndex < lines.length)) ? lines[dataSetIndex] : null;
                double ret = (line == null) ? Chart.NoValue : line.getValue(x);
                // This passes on the gap flag that the real line set in its own getValue.
                useAltColor = (line != null) && line.useAltColor;
                return ret;
            }
        };
    }

    public LineObj getLine()
    {
        return getLine(0);
    }

    // The offset of depth slot n in layer coordinates (each data set takes a share of the depth)
    private int[] depthOffset(int n)
    {
        // With 3 data sets and groupOffsetX 30, slot 2 moves 2·30/3 = 20 pixels. max(1, …) avoids
        // dividing by zero when there are no data sets.
        int dx = n * groupOffsetX / Math.max(1, dataSets.size());
        int dy = n * groupOffsetY / Math.max(1, dataSets.size());
        // Pixel y grows downward, so the depth y is negated. Swapped axes exchange the two
        // components.
        return swapXY ? new int[]{-dy, dx} : new int[]{dx, -dy};
    }

    // Adds the points of data set dataSetIndex to its line
    private void addPoints(int dataSetIndex, DataSetLine line)
    {
        DataSet ds = getDataSet(dataSetIndex);
        for (int i = 0; i < pointCount; ++i)
        {
            double x = getXValue(i);
            double v = ds.getPosition(i);
            // A missing point flags the previous point, so its segment to the next valid point is
            // a gap. Missing points before the first valid one flag nothing.
            if ((x == Chart.NoValue) || (v == Chart.NoValue))
            {
                if (line.pointList.size() > 0)
                    ((LinePoint)line.pointList.get(line.pointList.size() - 1)).gap = true;
                continue;
            }
            // Points are kept relative to the plot box corner, and plotLeft and plotTop are added
            // back when drawing.
            line.addPoint(toPixelX(x) - plotLeft, toPixelY(v, ds.yAxis) - plotTop, i);
        }
        // A trailing gap has no segment after it
        if (line.pointList.size() > 0)
            ((LinePoint)line.pointList.get(line.pointList.size() - 1)).gap = false;
    }

    //
    // Lays out the line of data set dataSetIndex, its points added, at depth slot depthIndex.
    //
    void layoutLine(int dataSetIndex, int depthIndex, DataSetLine line)
    {
        int[] o = depthOffset(depthIndex);
        line.finishPoints(dataSetIndex, depthIndex, o[0], o[1]);
    }

    @Override
    void assignColors()
    {
        super.assignColors();
        // The symbols are drawn once now, so that the legend can show them
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet ds = getDataSet(k);
            // The buffer must exist before prepare draws the symbol into it.
            ds.symbolStyle.createBuffer(drawArea);
            // A border colour of -1 uses the fill colour.
            ds.symbolStyle.prepare(drawArea, ds.color, (ds.borderColor == -1) ? ds.color : ds.borderColor);
        }
    }

    // Lays the lines out before any layer draws: an InterLineLayer may fill between them first
    @Override
    void prepare()
    {
        super.prepare();
        int n = dataSets.size();
        lines = new DataSetLine[n];
        // Each data set's depth slot is its own index, so later data sets sit deeper.
        for (int k = n - 1; k >= 0; --k)
        {
            lines[k] = createLine();
            addPoints(k, lines[k]);
            layoutLine(k, k, lines[k]);
        }
    }

    @Override
    void draw()
    {
        // All lines are drawn before any symbol, so no line covers another data set's symbol.
        int n = dataSets.size();
        // The data sets behind are drawn first
        for (int k = n - 1; k >= 0; --k)
        {
            drawArea.setPaletteColor(getDataSet(k).color, Chart.SameAsMainColor);
            drawLine(k);
        }
        for (int k = n - 1; k >= 0; --k)
        {
            drawArea.setPaletteColor(getDataSet(k).color, Chart.SameAsMainColor);
            drawSymbols(k);
        }
    }

    // Draws the line of a data set: flat, or as a 3D ribbon
    private void drawLine(int k)
    {
        DataSet ds = getDataSet(k);
        ArrayList p = lines[k].pointList;
        // This is one data set's share of the depth. A nonzero share draws a ribbon even at zero
        // line width.
        int depthX = groupOffsetX / Math.max(1, dataSets.size());
        int depthY = groupOffsetY / Math.max(1, dataSets.size());
        // A segment needs at least two points.
        if (((ds.lineWidth <= 0) && (depthX == 0) && (depthY == 0)) || (p.size() < 2))
            return;
        Renderer r = getRenderer(depthX, depthY);
        r.beginLineDrawing();
        for (int i = 0; i + 1 < p.size(); ++i)
        {
            LinePoint p0 = (LinePoint)p.get(i);
            LinePoint p1 = (LinePoint)p.get(i + 1);
            int color = p0.gap ? gapColor : ds.color;
            // A transparent segment restarts the line drawing, so the path breaks rather than
            // joining across the gap.
            if (color == Chart.Transparent)
            {
                r.beginLineDrawing();
                continue;
            }
            // With depth, the segment is a side face on whole pixels. Otherwise it is a line, at
            // gapLineWidth for a gap segment when that width is not negative.
            if ((depthX != 0) || (depthY != 0))
                r.drawSideFace((int)Math.round(p0.x + plotLeft), (int)Math.round(p0.y + plotTop),
                    (int)Math.round(p1.x + plotLeft), (int)Math.round(p1.y + plotTop), ds.borderColor, color);
            else
                r.drawLine(p0.x + plotLeft, p0.y + plotTop, p1.x + plotLeft, p1.y + plotTop, color,
                    (p0.gap && (gapLineWidth >= 0)) ? gapLineWidth : ds.lineWidth);
        }
    }

    // The position of a data point (with its depth offset) in layer coordinates, or null
    int[] getPoint(int k, int i)
    {
        DataSet ds = getDataSet(k);
        double x = getXValue(i);
        // A null data set counts as missing, and null is returned before ds is used.
        double v = (ds == null) ? Chart.NoValue : ds.getPosition(i);
        if ((x == Chart.NoValue) || (v == Chart.NoValue))
            return null;
        int[] o = depthOffset(k);
        // The point is moved by the depth offset of the data set's own slot, matching its line.
        return new int[]{getXCoor(x) + o[0], getYCoor(v, ds.yAxis) + o[1]};
    }

    // Whether a point from getPoint is drawn (has a symbol and label): it lies in the plot area
    boolean isDrawn(int[] p)
    {
        // One pixel of slack on each side keeps points on the plot edges drawn.
        return (p != null) && (p[0] >= plotLeft - 1) && (p[0] <= plotLeft + plotWidth + 1) && (p[1] >= plotTop - 1) &&
            (p[1] <= plotTop + plotHeight + 1);
    }

    // Draws the symbols and data labels of a data set
    private void drawSymbols(int k)
    {
        DataSet ds = getDataSet(k);
        DrawArea s = ds.getDrawArea();
        for (int i = 0; i < pointCount; ++i)
        {
            int[] p = getPoint(k, i);
            if (!isDrawn(p))
                continue;
            // Symbols and labels are placed in screen coordinates.
            p = toScreen(p[0], p[1]);
            if (s != null)
                ds.symbolStyle.draw(drawArea, p[0] + ds.symbolOffsetX, p[1] + ds.symbolOffsetY, s.getWidth(),
                    s.getHeight());
            BarDataStyle style = getDataStyle(k, i);
            if (style != null)
            {
                // The label goes above the point (right of it when swapped), clear of the symbol
                int gap = (s == null) ? 2 : (swapXY ? s.getWidth() : s.getHeight()) / 2 + 1;
                // A symbol 9 pixels high gives a gap of 9/2 + 1 = 5 pixels; without a symbol the
                // gap is 2.
                drawDataLabel(k, i, ds.getValue(i), style, p[0] + (swapXY ? gap : 0), p[1] - (swapXY ? 0 : gap),
                    swapXY ? 4 : 2);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Legend
    //////////////////////////////////////////////////////////////////////////

    @Override
    void addLegendEntry(int k)
    {
        DataSet ds = getDataSet(k);
        chart.getLegend().addLayerKey(getLegendOrder(k), new LegendCallback(this, k), ds.color, ds.lineWidth,
            ds.getDrawArea());
    }

    @Override
    void addHiddenLegendEntry(int k)
    {
        DataSet ds = getDataSet(k);
        // Hidden entries get no callback and, with the largest order, sort last.
        chart.getLegend().addLayerKey(Integer.MAX_VALUE, null, ds.color, ds.lineWidth, ds.getDrawArea());
    }

    @Override
    int getLegendIconId(int k)
    {
        return drawArea.addDrawable(new LayerDrawable(getDataSet(k))
        {
            @Override
            void draw(DrawArea d, int x, int y)
            {
                DrawArea s = dataSet.getDrawArea();
                getIconDrawer().drawKey(d, x, y, dataSet.color, dataSet.lineWidth, (s == null) ? null :
                    new AreaWrapper(s), null, Chart.Transparent);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //                      Image map
    //////////////////////////////////////////////////////////////////////////

    //
    // The hot spot of a point: its symbol, or (without symbol) the line from halfway to the
    // previous point to halfway to the next.
    //
    @Override
    int[] getImageMapCoords(int k, int i)
    {
        DataSet ds = getDataSet(k);
        int[] p = getPoint(k, i);
        if (!isDrawn(p))
            return null;
        DrawArea s = ds.getDrawArea();
        if (s != null)
        {
            int[] q = toScreen(p[0], p[1]);
            // The radius is at least imageMapWidth, else half the larger symbol side rounded up.
            // An 11 by 7 symbol gives (11 + 1)/2 = 6.
            return new int[]{q[0], q[1], Math.max(imageMapWidth, (Math.max(s.getWidth(), s.getHeight()) + 1) / 2)};
        }
        // With neither symbol nor line there is nothing to click.
        if (ds.lineWidth <= 0)
            return null;
        int[] q = {p[0] - plotLeft, p[1] - plotTop};
        int[] prev = neighbour(k, i, -1);
        int[] next = neighbour(k, i, 1);
        // An end point is its own neighbour, so that half of the band shrinks to the point.
        if (prev == null)
            prev = q;
        if (next == null)
            next = q;
        // The band is given from its smaller pixel end
        if (chart.xAxis().isDescending())
        {
            int[] t = prev;
            prev = next;
            next = t;
        }
        // The band runs between the midpoints. A previous point at (0,0) and q at (10,20) give the
        // start (5,10).
        return getLineImageMapCoords((prev[0] + q[0]) / 2, (prev[1] + q[1]) / 2, q[0], q[1], (next[0] + q[0]) / 2, (next[1] + q[1]) / 2);
    }

    // The nearest point before (dir -1) or after (dir 1) point i joined to it, in layer coordinates
    private int[] neighbour(int k, int i, int dir)
    {
        for (int j = i + dir; (j >= 0) && (j < pointCount); j += dir)
        {
            int[] p = getPoint(k, j);
            if (p != null)
                return new int[]{p[0] - plotLeft, p[1] - plotTop};
            // With transparent gaps the line breaks at a missing point, so nothing beyond it is
            // joined. Otherwise the search goes on past it.
            if (gapColor == Chart.Transparent)
                return null;
        }
        return null;
    }

    //
    // The hot spot of the line through the point (x, y) from (x0, y0) to (x1, y1), in layer
    // coordinates from the plot box corner: a band imageMapWidth wide each side, or with 3D depth
    // the faces of the two halves.
    //
    int[] getLineImageMapCoords(int x0, int y0, int x, int y, int x1, int y1)
    {
        // With depth, the hot spot is the side faces of both halves, joined into one polygon.
        if ((groupOffsetX != 0) || (groupOffsetY != 0))
            return toScreenPolygon(joinPolygons(face(x0, y0, x, y), face(x, y, x1, y1)));
        double[] n1 = normal(x0, y0, x, y);
        double[] n2 = normal(x, y, x1, y1);
        // When both halves have zero length, the hot spot is a square reaching imageMapWidth to
        // each side.
        if ((n1 == null) && (n2 == null))
            return toScreenRect(x - imageMapWidth, y - imageMapWidth, x + imageMapWidth, y + imageMapWidth);
        // A zero-length half borrows the other half's normal, so the outline keeps eight points.
        if (n1 == null)
            n1 = n2;
        if (n2 == null)
            n2 = n1;
        // The outline goes out along one side of the band from x0 to x1, then back along the other
        // side.
        return toScreenPolygon(new double[]{x0 + n1[0], y0 + n1[1], x + n1[0], y + n1[1], x + n2[0], y + n2[1], x1 + n2[0],
            y1 + n2[1], x1 - n2[0], y1 - n2[1], x - n2[0], y - n2[1], x - n1[0], y - n1[1], x0 - n1[0], y0 - n1[1]});
    }

    // The normal of a segment, imageMapWidth long, or null for a point
    private double[] normal(int x0, int y0, int x1, int y1)
    {
        double len = Math.hypot(x1 - x0, y1 - y0);
        // The segment is turned a quarter turn and scaled to imageMapWidth. (0,0)-(3,4) with width
        // 5 gives (−4, 3).
        return (len == 0) ? null : new double[]{-(y1 - y0) * imageMapWidth / len, (x1 - x0) * imageMapWidth / len};
    }

    // A polygon of (x, y) pairs in layer coordinates as screen coordinates
    int[] toScreenPolygon(double[] p)
    {
        if (p == null)
            return null;
        int[] ret = new int[p.length];
        for (int i = 0; i + 1 < p.length; i += 2)
        {
            // Values are rounded only after plotLeft and plotTop are added back.
            int[] q = toScreen((int)Math.round(p[i] + plotLeft), (int)Math.round(p[i + 1] + plotTop));
            ret[i] = q[0];
            ret[i + 1] = q[1];
        }
        return ret;
    }

    // Joins polygon p to polygon r (either may be null): r, then p, then back to the end of r
    double[] joinPolygons(double[] r, double[] p)
    {
        if ((r == null) || (p == null))
            return (r == null) ? p : r;
        // The two extra slots close the outline at r's last point.
        double[] ret = new double[r.length + p.length + 2];
        System.arraycopy(r, 0, ret, 0, r.length);
        System.arraycopy(p, 0, ret, r.length, p.length);
        ret[ret.length - 2] = r[r.length - 2];
        ret[ret.length - 1] = r[r.length - 1];
        return ret;
    }

    // The rectangle (x1, y1) - (x2, y2) in layer coordinates as screen coordinates
    int[] toScreenRect(int x1, int y1, int x2, int y2)
    {
        return toScreenPolygon(new double[]{x1, y1, x2, y2});
    }

    // The 3D face of the segment (x0, y0) - (x1, y1) in layer coordinates, as screen coordinates
    int[] toScreenFace(int x0, int y0, int x1, int y1)
    {
        return toScreenPolygon(face(x0, y0, x1, y1));
    }

    private double[] face(int x0, int y0, int x1, int y1)
    {
        // A face is one depth slot deep, the share of a single data set.
        int[] o = depthOffset(1);
        return new double[]{x0, y0, x1, y1, x1 + o[0], y1 + o[1], x0 + o[0], y0 + o[1]};
    }
}
