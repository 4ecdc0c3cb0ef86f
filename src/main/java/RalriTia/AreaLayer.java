/*
 * Draws area-chart layers, either as independent areas that each sit at their own depth offset or
 * as cumulative stacks (absolute or percentage), and records a hit polygon for every data point.
 * draw() first allocates one EdgeRange per data value and then picks a drawing path. Both paths
 * feed screen points into an AreaPainter, which buffers (x, top, base) triples into filled
 * polygons and, when a depth offset is set, draws the 3D side faces and the faces along the
 * baseline. Each quadrilateral the painter returns is split between the two points it joins.
 * getImageMapCoords later turns those ranges into polygons, so it finds no ranges until draw has
 * run.
 */
package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;

public class AreaLayer extends Layer
{
    /**
     * Screen position of one plotted value, with the index of that value in its data array. gap is
     * set when the value after it is missing; drawOutline and the cumulative fill pass then leave
     * out the next segment (transparent gapColor) or draw it in gapColor.
     */
    private static class AreaPoint
    {
        AreaPoint(int x, int y, int pointIndex) {
            this.xCoord = x;
            this.yCoord = y;
            this.pointIndex = pointIndex;
            this.gap = false;
        }

        int xCoord;
        int yCoord;
        int pointIndex;
        boolean gap;
    }

    /**
     * Builds the hit region of one data point from the quadrilaterals on either side of it. The
     * left half reaches from the midpoint of the incoming segment to the point's own x, and the
     * right half runs from the point's x to the midpoint of the outgoing segment. A value of -1 in
     * leftX, rightX or midX means that side has not been set.
     */
    private static class EdgeRange
    {
        private int leftX = -1;
        private int rightX = -1;
        private int midX = -1;
        private int topMin = 0;
        private int topMax = 0;
        private int bottomMin = 0;
        private int bottomMax = 0;
        private int midMin = 0;
        private int midMax = 0;

        /**
         * Takes the quadrilateral {prevX, prevY, x, y, x, base, prevX, prevBase} that ends at this
         * point. Example: prev (10, 50) and point (30, 70), with base 100 on both sides, give
         * leftX 20, topMin 60, topMax 100, rightX 30, bottomMin 70 and bottomMax 100. The swaps
         * keep each min at or below its max.
         */
        void setLeftEdge(int[] verticals)
        {
            // The +1 rounds a half-way x up here, while setRightEdge truncates: for x 10 and 31,
            // this point's left edge is 21 and the previous point's mid edge is 20.
            leftX = (verticals[0] + verticals[2] + 1) / 2;
            topMin = (verticals[1] + verticals[3] + 1) / 2;
            topMax = (verticals[5] + verticals[7] + 1) / 2;
            if (topMin > topMax)
            {
                int temp = topMin;
                topMin = topMax;
                topMax = temp;
            }

            rightX = verticals[2];
            bottomMin = verticals[3];
            bottomMax = verticals[5];
            if (bottomMin > bottomMax)
            {
                int temp = bottomMin;
                bottomMin = bottomMax;
                bottomMax = temp;
            }
        }

        /**
         * Takes the quadrilateral that starts at this point, so its first pair is this point. The
         * point's own column is filled in here only if setLeftEdge never ran, as for the first
         * point of a run. Continuing the example on the previous point gives rightX 10, bottomMin
         * 50, bottomMax 100, midX 20, midMin 60 and midMax 100.
         */
        void setRightEdge(int[] verticals)
        {
            if (rightX == -1)
            {
                rightX = verticals[0];
                bottomMin = verticals[1];
                bottomMax = verticals[7];
                if (bottomMin > bottomMax)
                {
                    int temp = bottomMin;
                    bottomMin = bottomMax;
                    bottomMax = temp;
                }
            }

            midX = (verticals[0] + verticals[2]) / 2;
            midMin = (verticals[1] + verticals[3]) / 2;
            midMax = (verticals[5] + verticals[7]) / 2;
            if (midMin > midMax)
            {
                int temp = midMin;
                midMin = midMax;
                midMax = temp;
            }
        }

        /**
         * Returns null when neither side was set. Returns four vertices (8 ints) when only the
         * right half exists (first point of a run) or only the left half exists (last point).
         * Otherwise returns six vertices: down the left edge, to the bottom of the point's column,
         * across to the mid edge, up the mid edge, and back to the top of the point's column.
         */
        int[] toPolygon()
        {
            if (rightX == -1)
                return null;
            else if (leftX == -1)
            {
                int[] coords =  new int[8];
                coords[0] = coords[2] = rightX;
                coords[1] = bottomMin;
                coords[3] = bottomMax;
                coords[4] = coords[6] = midX;
                coords[5] = midMax;
                coords[7] = midMin;
                return coords;
            }
            else if (midX == -1)
            {
                int[] coords =  new int[8];
                coords[0] = coords[2] = leftX;
                coords[1] = topMin;
                coords[3] = topMax;
                coords[4] = coords[6] = rightX;
                coords[5] = bottomMax;
                coords[7] = bottomMin;
                return coords;
            }
            else
            {
                int[] coords =  new int[12];
                coords[0] = coords[2] = leftX;
                coords[1] = topMin;
                coords[3] = topMax;
                coords[4] = coords[10] = rightX;
                coords[5] = bottomMax;
                coords[11] = bottomMin;
                coords[6] = coords[8] = midX;
                coords[7] = midMax;
                coords[9] = midMin;
                return coords;
            }
        }

        /**
         * Unions another point's range into this one for the all-data-sets image map. A side
         * missing here is copied from other, and a side present in both widens to the extreme x
         * and y values, except rightX, which keeps this range's value. Returns this, so
         * getImageMapCoords can fold over the data sets; a null argument leaves the range
         * unchanged.
         */
        EdgeRange mergeWith(EdgeRange other)
        {
            if (other == null)
                return this;

            if (leftX == -1)
            {
                leftX = other.leftX;
                topMin = other.topMin;
                topMax = other.topMax;
            }
            else if (other.leftX != -1)
            {
                leftX = Math.min(leftX, other.leftX);
                topMin = Math.min(topMin, other.topMin);
                topMax = Math.max(topMax, other.topMax);
            }

            if (rightX == -1)
            {
                rightX = other.rightX;
                bottomMin = other.bottomMin;
                bottomMax = other.bottomMax;
            }
            else if (other.rightX != -1)
            {
                bottomMin = Math.min(bottomMin, other.bottomMin);
                bottomMax = Math.max(bottomMax, other.bottomMax);
            }

            if (midX == -1)
            {
                midX = other.midX;
                midMin = other.midMin;
                midMax = other.midMax;
            }
            else if (other.midX != -1)
            {
                // The outer mid edge takes the larger x, just as the outer left edge above takes
                // the smaller one.
                midX = Math.max(midX, other.midX);
                midMin = Math.min(midMin, other.midMin);
                midMax = Math.max(midMax, other.midMax);
            }

            return this;
        }
    }

    /**
     * Paints one area run at a time. start must come before the first point, and reset after a run
     * is closed. Each point goes through advance, drawStep or stepAndGetPolygon, which all work
     * against the previous point stored by addPoint, so addPoint comes last in each step. Fill
     * polygons are buffered in pending and drawn by flushPending when the fill colour changes,
     * when the buffered polygon does not continue, or when finish is called.
     */
    private static class AreaPainter
    {
        /**
         * A baseLine of -2147483647 turns off the baseline crossing faces and the bottom edge that
         * finish draws; drawCumulative passes it for every layer above the first.
         */
        void start(Renderer p, int offsetX, int offsetY, int baseLine)
        {
            this.canvas = p;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.baseline = baseLine;
            reset();
        }

        void reset()
        {
            pointCount = 0;
            pending.clear();
            // breakX uses -2147483647 to mean that no baseline stretch is open.
            breakX = -2147483647;
        }

        /**
         * value is this point's lower boundary: the layer baseline, or the layer below in
         * cumulative charts. recordPoints, drawBand and finish read it back as lastValue.
         */
        private void addPoint(int x, int y, int value)
        {
            ++pointCount;
            if (pointCount == 1)
                startX = x;

            this.lastX = x;
            this.lastY = y;
            this.lastValue = value;
        }

        /**
         * Full step for independent areas: the side face, the baseline faces and the polygon
         * points are all worked out against the previous point before addPoint replaces it.
         * Returns the segment quadrilateral, or null for the first point of a run.
         */
        int[] advance(int x, int y, int fillColor, int edgeColor)
        {
            drawShadow(x, y, fillColor, edgeColor);
            drawCrossings(x, y, fillColor, edgeColor);
            int[] result = recordPoints(x, y, baseline, fillColor, edgeColor);
            addPoint(x, y, baseline);
            return result;
        }

        /**
         * Closes the current run. drawBand adds the depth faces at the last point, starting from
         * its lower boundary, then finish flushes the fill and draws the closing edges in the
         * second argument's colour. drawStacked calls reset afterwards when a gap cuts the area.
         */
        void extend(int baselineIfNecessary, int fillColor)
        {
            drawBand(lastValue, baselineIfNecessary, fillColor);
            finish(baselineIfNecessary, fillColor);
        }

        /**
         * Treats (lastX, start) as one extra point, so the vertical wall at the end of the area
         * gets a side face and a depth line. drawCrossings then closes any open baseline stretch
         * at lastX. Does nothing before the first point.
         */
        void drawBand(int start, int end, int fillColor)
        {
            if (pointCount <= 0)
                return;

            drawShadow(lastX, start, end, fillColor);
            if (pointCount > 0 && (offsetX != 0 || offsetY != 0))
                canvas.line(lastX, start, lastX + offsetX, start + offsetY, fillColor);

            drawCrossings(lastX, baseline, end, fillColor);
        }

        /**
         * Like advance but records no fill points. drawCumulative uses it for the depth-face pass,
         * while a separate painter does the fills.
         */
        void drawStep(int x, int y, int fillColor, int edgeColor)
        {
            drawShadow(x, y, fillColor, edgeColor);
            drawCrossings(x, y, fillColor, edgeColor);
            addPoint(x, y, baseline);
        }

        /**
         * Records fill points with a per-point lower boundary, such as the y of the layer below,
         * and draws no depth faces.
         */
        int[] stepAndGetPolygon(int x, int y, int baseLine, int fillColor, int edgeColor)
        {
            int[] result = recordPoints(x, y, baseLine, fillColor, edgeColor);
            addPoint(x, y, baseLine);
            return result;
        }

        /**
         * Flushes the buffered fill and draws the right closing edge, from the last lower boundary
         * to the last point. Unless the baseline is turned off, it also draws the bottom edge from
         * the run's first x to its last x.
         */
        void finish(int fillColor, int edgeColor)
        {
            if (pointCount <= 0)
                return;

            flushPending();
            canvas.line(lastX, lastValue, lastX, lastY, edgeColor);
            if (baseline != -2147483647)
                canvas.line(startX, baseline, lastX, baseline, edgeColor);
        }

        /**
         * Acts only when there is a depth offset and a previous point. Draws the side face between
         * the previous and the new point in the third argument's colour, then the offset back edge
         * and the depth line at the previous point in the fourth argument's colour.
         */
        private void drawShadow(int x, int y, int edgeColor, int shadowColor)
        {
            if (pointCount > 0 && (offsetX != 0 || offsetY != 0))
            {
                canvas.drawSideFace(lastX, lastY, x, y, Chart.Transparent, edgeColor);
                canvas.line(lastX + offsetX, lastY + offsetY, x + offsetX, y + offsetY, shadowColor);
                canvas.line(lastX, lastY, lastX + offsetX, lastY + offsetY, shadowColor);
            }
        }

        /**
         * Tracks where the outline passes through the baseline on the side facing the depth
         * direction: y below the baseline for a positive offsetY, above it for a negative one.
         * This way the baseline face is drawn only between a crossing out and the crossing back.
         * breakX holds the x where the open stretch began, and breakStartX the x where its current
         * colour began.
         */
        private void drawCrossings(int x, int y, int edgeColor, int fillColor)
        {
            if (baseline == -2147483647)
                return;

            if (pointCount == 0)
            {
                // A run that begins on that side opens its stretch at its first x.
                if ((offsetY > 0 && y < baseline) || (offsetY < 0 && y > baseline))
                {
                    breakX = x;
                    breakStartX = x;
                }
            }
            else if ((offsetY > 0 && y < baseline && lastY >= baseline) || (offsetY < 0 && y > baseline && lastY <= baseline))
            {
                // Linear interpolation of the crossing. Example: last (10, 120), new (30, 80) and
                // baseline 100 give 10 + 20 * 20 / 40 = 20.
                breakX = (int)MathUtil.truncate(((x - lastX) * ((double)lastY - baseline)) / (lastY - y)) + lastX;
                breakStartX = breakX;
            }
            else if ((offsetY > 0 && y >= baseline && lastY < baseline) || (offsetY < 0 && y <= baseline && lastY > baseline))
            {
                // Crossed the base line.
                int newBreakX = (int)Math.round(((x - lastX) * ((double)lastY - baseline)) / (lastY - y)) + lastX;
                // When the stretch has width, any part drawn in an earlier stroke colour is
                // emitted first. The rest of the baseline face follows, with its two depth lines
                // and its back edge. A zero-width stretch gets only one depth line.
                if (breakX != newBreakX)
                {
                    if (breakStartX != lastX && canvas.colorsDiffer(lastStrokeColor, edgeColor))
                    {
                        canvas.drawSideFace(breakStartX, baseline, lastX, baseline, Chart.Transparent, lastStrokeColor);
                        breakStartX = lastX;
                    }

                    canvas.drawSideFace(breakStartX, baseline, newBreakX, baseline, Chart.Transparent, edgeColor);
                    canvas.line(breakX, baseline, breakX + offsetX, baseline + offsetY, fillColor);
                    canvas.line(newBreakX, baseline, newBreakX + offsetX, baseline + offsetY, fillColor);
                    canvas.line(breakX + offsetX, baseline + offsetY, newBreakX + offsetX, baseline + offsetY, fillColor);
                }
                else
                    canvas.line(breakX, baseline, breakX + offsetX, baseline + offsetY, fillColor);

                breakX = -2147483647;
            }
            else if (offsetY != 0 && breakX != -2147483647 && breakStartX != lastX && canvas.colorsDiffer(lastStrokeColor, edgeColor))
            {
                // Change of stroke color.
                canvas.drawSideFace(breakStartX, baseline, lastX, baseline, Chart.Transparent, lastStrokeColor);
                breakStartX = lastX;
            }

            // Kept so the next call can tell whether the colour changed inside an open stretch.
            lastStrokeColor = edgeColor;
        }

        /**
         * Appends the segment from the previous point to (x, y) to pending as (x, top, base)
         * triples and returns its quadrilateral {lastX, lastY, x, y, x, baseLine, lastX,
         * lastValue}. A vertical step (same x) adds nothing to pending but still returns a
         * quadrilateral.
         */
        private int[] recordPoints(int x, int y, int baseLine, int fillColor, int edgeColor)
        {
            if (pointCount <= 0)
                return null;
            // The edge colour of the run's first segment is kept for the left closing edge that
            // flushPending draws.
            if (pointCount == 1)
                pendingEdgeColor = edgeColor;

            // When we reach a new fill color, it is necessary to draw the previous set of points with the previous
            // fill color. Therefore, the current set of pending points, if any, needs to be cleared first.
            if (canvas.colorsDiffer(this.fillColor, fillColor))
                flushPending();

            this.fillColor = fillColor;
            if (lastX != x)
            {
                // The previous point is appended only when it differs from the last buffered
                // triple, which avoids duplicate vertices.
                int i = pending.size() - 3;
                if (i < 0)
                {
                    pending.add((double)lastX);
                    pending.add((double)lastY);
                    pending.add((double)lastValue);
                }
                else if ((lastX != pending.get(i)) || (lastY != pending.get(i + 1)) || (lastValue != pending.get(i + 2)))
                {
                    // A different x means the buffered polygon does not end where this segment
                    // starts, so it is drawn first. A different y or base at the same x only adds
                    // a vertical step to the same polygon.
                    if (lastX != pending.get(i))
                        flushPending();
                    pending.add((double)lastX);
                    pending.add((double)lastY);
                    pending.add((double)lastValue);
                }

                pending.add((double)x);
                pending.add((double)y);
                pending.add((double)baseLine);
            }

            return new int[] {lastX, lastY, x, y, x, baseLine, lastX, lastValue};
        }

        /**
         * Turns n buffered triples into one polygon of 2n vertices: the tops in order, then the
         * bases in reverse. Example: (10, 50, 100) and (30, 70, 100) give x [10, 30, 30, 10] and y
         * [50, 70, 100, 100].
         */
        private void flushPending()
        {
            if (pending.size() == 0)
                return;

            // A transparent fill skips the polygon but still draws the left edge below and clears
            // the buffer.
            if (fillColor != Chart.Transparent)
            {
                int numPoints = pending.size() / 3; // (x, y, base) triples
                int paddedPointCount = numPoints * 2;

                double[] xCoords = new double[paddedPointCount];
                double[] yCoords = new double[paddedPointCount];
                int src = 0;
                int dest = paddedPointCount;

                for (int i = 0; i < numPoints; ++i)
                {
                    xCoords[i] = xCoords[--dest] = pending.get(src++);
                    yCoords[i] = pending.get(src++);
                    yCoords[dest] = pending.get(src++);
                }

                // Simplify the upper and the lower path
                int z1 = BarShapeUtil.simplifyPath(xCoords, yCoords, 0, numPoints - 1, 0.25);
                // Each half is simplified on its own with tolerance 0.25. z1 and z2 are the counts
                // kept at the start of each half, and the copies below join them.
                int z2 = BarShapeUtil.simplifyPath(xCoords, yCoords, numPoints, paddedPointCount - 1, 0.25);

                if (z1 + z2 != paddedPointCount)
                {
                    double[] newXCoords = new double[z1 + z2];
                    double[] newYCoords = new double[newXCoords.length];
                    System.arraycopy(xCoords, 0, newXCoords, 0, z1);
                    System.arraycopy(yCoords, 0, newYCoords, 0, z1);
                    System.arraycopy(xCoords, numPoints, newXCoords, z1, z2);
                    System.arraycopy(yCoords, numPoints, newYCoords, z1, z2);
                    xCoords = newXCoords;
                    yCoords = newYCoords;
                }

                canvas.drawPolygon(xCoords, yCoords, Chart.Transparent, fillColor);
            }

            if (pending.size() >= 3 && pendingEdgeColor != Chart.Transparent)
            {
                // Left closing edge of the run, at the first buffered x from its top to its base.
                // pendingEdgeColor is then cleared so that later flushes in the same run do not
                // repeat it.
                canvas.line(pending.get(0), pending.get(1), pending.get(0), pending.get(2), pendingEdgeColor);
                pendingEdgeColor = Chart.Transparent;
            }

            pending.clear();
        }

        private Renderer canvas;
        private int baseline;
        private int offsetX;
        private int offsetY;
        private int startX;
        private int lastX;
        private int lastY;
        private int lastValue;
        /**
         * Flat list of (x, top, base) triples for the polygon being built.
         */
        private ArrayList<Double> pending = new ArrayList<Double>(2000);
        private int pendingEdgeColor;
        private int fillColor;
        private int breakX;
        private int lastStrokeColor;
        private int breakStartX;
        /**
         * Points added since the last reset; 0 means the next point starts a run.
         */
        private int pointCount;
    }

    AreaLayer()
    {
        // The edges default to the colour of their area (SameAsMainColor is bound to it)
        borderColor = Chart.SameAsMainColor;
    }

    /**
     * Sets the minimum area height for data labels in stacked area charts.
     *
     * @param size The minimum height. Areas lower than this are not labeled.
     */
    public void setMinLabelSize(int size)
    {
        // Only stacked labels read this. With the default -1 every band passes and its height goes
        // to drawDataLabel as a limit; any value of 0 or more drops that limit.
        minLabelSize = size;
    }

    /**
     * Sets the color used to fill the regions of gaps (missing values).
     *
     * @param color The gap color. Transparent means the area is broken at the gaps.
     */
    public void setGapColor(int color)
    {
        // drawStacked and drawCumulative fill the segment after a missing value with this colour.
        // Transparent instead closes the run, and drawOutline leaves that segment out.
        gapColor = color;
    }

    /**
     * Allocates one EdgeRange per data value of each data set, or none for a set without data.
     * Then it takes the cumulative path for percentage mode and for stack mode with more than one
     * data set; every other case, including stack mode with a single set, draws each set as an
     * independent area.
     */
    @Override
    void draw()
    {
        if (pointCount <= 0)
            return;

        // To support getPointCoords, the coordinates of each data point are recorded.
        edgeRanges = new EdgeRange[dataSets.size()][];
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet dataSet = getDataSet(i);
            EdgeRange[] ranges = new EdgeRange[(dataSet.data == null) ? 0 : dataSet.data.length];
            edgeRanges[i] = ranges;

            for (int j = 0; j < ranges.length; ++j)
                ranges[j] = new EdgeRange();
        }

        if (stackMode != Chart.Percentage && (stackMode != Chart.Stack || dataSets.size() <= 1))
            drawStacked();
        else
            drawCumulative();
    }

    /**
     * A negative dataSet merges the ranges of all data sets at dataItem into one polygon for the
     * whole column; otherwise that set's single range is used. Indexes out of range give null, and
     * with swapXY the result goes through BarShapeUtil.swapPairs.
     */
    @Override
    int[] getImageMapCoords(int dataSet, int dataItem)
    {
        int[] res = null;
        if (dataSet < 0)
        {
            EdgeRange range = new EdgeRange();
            int dsCount = (edgeRanges == null) ? 0 : edgeRanges.length;
            for (int i = 0; i < dsCount; ++i)
            {
                EdgeRange[] ranges = edgeRanges[i];
                if (ranges != null && dataItem < ranges.length)
                    range.mergeWith(ranges[dataItem]);
            }

            res = range.toPolygon();
        }
        else
        {
            if (dataSet >= ((edgeRanges == null) ? 0 : edgeRanges.length))
                return null;

            EdgeRange[] ranges = edgeRanges[dataSet];
            if (ranges == null || dataItem >= ranges.length)
                return null;

            res = ranges[dataItem].toPolygon();
        }

        return swapXY ? BarShapeUtil.swapPairs(res) : res;
    }

    /**
     * Joins consecutive points with lines. A segment that starts at a gap point is left out only
     * when gapColor is transparent, which matches the cut in the fill.
     */
    private void drawOutline(Renderer p, ArrayList ap, int color, int lineWidth)
    {
        p.beginLineDrawing();
        for (int i = 1; ap != null && i < ap.size(); ++i)
        {
            AreaPoint p1 = (AreaPoint)ap.get(i - 1);
            if (!p1.gap || gapColor != Chart.Transparent)
            {
                AreaPoint p2 = (AreaPoint)ap.get(i);
                p.drawLine(p1.xCoord, p1.yCoord, p2.xCoord, p2.yCoord, color, lineWidth);
            }
        }
    }

    /**
     * Labels each point that has both a value and a style. ap2 is the layer below for stacked
     * layers, and z is the baseline used when there is none. isStacked selects band-based sizing
     * and centring, while unstacked labels are moved by the depth offset instead.
     */
    private void drawDataLabels(ArrayList ap, ArrayList ap2, int dataSet, double[] data,
        int z, boolean isStacked, int offsetX, int offsetY)
    {
        for (int i = 0; ap != null && i < ap.size(); ++i)
        {
            AreaPoint p = (AreaPoint)ap.get(i);
            double d = (data != null && data.length > p.pointIndex) ? data[p.pointIndex] : Chart.NoValue;

            if (d == Chart.NoValue)
                continue;
            BarDataStyle style = getDataStyle(dataSet, p.pointIndex);
            if (style == null)
                continue;

            // upper and lower go to drawDataLabel as space limits. lower stays -1, and with
            // swapped axes the two trade places.
            int upper = -1, lower = -1;
            if (isStacked)
            {
                if (ap2 != null && ap2.size() > i)
                    upper = Math.abs(p.yCoord - ((AreaPoint)ap2.get(i)).yCoord);
                else
                    upper = Math.abs(p.yCoord - z);

                // A band thinner than minLabelSize gets no label.
                if (upper < minLabelSize)
                    continue;

                if (minLabelSize >= 0)
                    upper = -1;
            }

            int lx = p.xCoord;
            int ly = p.yCoord;
            // Without swapped axes, a point with y <= z gets Bottom and any other point gets Top.
            // isStacked inverts the choice, and the swapped case does the same with Left and
            // Right.
            int alignment = swapXY ? (((p.yCoord >= z) ^ isStacked) ? Chart.Left : Chart.Right) : (((p.yCoord <= z) ^ isStacked) ? Chart.Bottom : Chart.Top);

            // A centred label (alignment 5) sits halfway between this layer and the one below it.
            if (isStacked && style.alignment == 5)
            {
                alignment = Chart.Center;
                if (ap2 != null && ap2.size() > i)
                    ly = (p.yCoord + ((AreaPoint)ap2.get(i)).yCoord) / 2;
                else
                    ly = (p.yCoord + z) / 2;
            }

            // At or before the plot's left edge the alignment gains a left part, or a top part
            // with swapped axes; for example, Center becomes Left, or TopCenter when swapped.
            if (p.xCoord <= plotLeft)
            {
                if (swapXY)
                {
                    switch (alignment)
                    {
                    case Chart.Right: alignment = Chart.TopRight; break;
                    case Chart.Center: alignment = Chart.TopCenter; break;
                    case Chart.Left: alignment = Chart.TopLeft; break;
                    }
                }
                else
                {
                    switch (alignment)
                    {
                    case Chart.Bottom: alignment = Chart.BottomLeft; break;
                    case Chart.Center: alignment = Chart.Left; break;
                    case Chart.Top: alignment = Chart.TopLeft; break;
                    }
                }
            }

            // At or past the plot's right edge the alignment gains a right part, or a bottom part
            // with swapped axes.
            if (p.xCoord >= plotLeft + plotWidth)
            {
                if (swapXY)
                {
                    switch (alignment)
                    {
                    case Chart.Right: alignment = Chart.BottomRight; break;
                    case Chart.Center: alignment = Chart.BottomCenter; break;
                    case Chart.Left: alignment = Chart.BottomLeft; break;
                    }
                }
                else
                {
                    switch (alignment)
                    {
                    case Chart.Bottom: alignment = Chart.BottomRight; break;
                    case Chart.Center: alignment = Chart.Right; break;
                    case Chart.Top: alignment = Chart.TopRight; break;
                    }
                }
            }

            // Unstacked labels on the y <= z side (y >= z when swapped) move by the data set's
            // depth offset, with the signs flipped between the two orientations.
            if (!isStacked)
            {
                if (swapXY && p.yCoord >= z)
                {
                    lx -= offsetX;
                    ly += offsetY;
                }
                else if (!swapXY && p.yCoord <= z)
                {
                    lx += offsetX;
                    ly -= offsetY;
                }
            }

            // The position was worked out in unswapped form, so swapping gives the drawing
            // coordinates.
            if (swapXY)
            {
                int tmp;
                tmp = lx; lx = ly; ly = tmp;
                tmp = upper; upper = lower; lower = tmp;
            }

            drawDataLabel(dataSet, p.pointIndex, d, getDataStyle(dataSet, p.pointIndex), lx, ly, alignment, upper, lower);
        }
    }

    /**
     * Draws each data set as its own area from its own values, each moved by i times an equal
     * share of the group depth offset. Example: a group offset of 30 over 3 sets gives 10 per set,
     * so set 2 sits 20 deep.
     */
    private void drawStacked()
    {
        int offsetX = groupOffsetX / dataSets.size();
        int offsetY = groupOffsetY / dataSets.size();
        int z = (int)getBarOffset();
        Renderer p = getRenderer(offsetX, offsetY);
        AreaPainter ap = new AreaPainter();
        ArrayList points = new ArrayList();
        if (swapXY)
        {
            offsetX = -offsetX;
            offsetY = -offsetY;
        }

        // The data sets are drawn from the last to the first.
        for (int i = dataSets.size() - 1; i >= 0; --i)
        {
            // Set 0 has no offset and is drawn last, so it is painted over the deeper sets.
            DataSet ds = getDataSet(i);
            int myOffsetX = offsetX * i;
            int myOffsetY = offsetY * i;
            // The baseline moves with the set's depth, so the fill and crossing faces use the
            // set's own shifted baseline.
            int myZ = z - myOffsetY;
            boolean ongoingGap = false;
            points.clear();
            points.ensureCapacity(ds.data == null ? 0 : ds.data.length);
            drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);

            // start also clears any run state left over from the previous set.
            ap.start(p, offsetX, -offsetY, myZ);
            EdgeRange[] ranges = edgeRanges[i];

            for (int j = 0; ds.data != null && j < ds.data.length; ++j)
            {
                int px = chart.xAxis().isDescending() ? (ds.data.length - 1 - j) : j;
                double v = ds.data[px];
                double pr = getXValue(px);
                if (pr != Chart.NoValue && v != Chart.NoValue)
                {
                    int y = getYCoor(v, ds.yAxis) - myOffsetY;
                    int x = getXCoor(pr) + myOffsetX;
                    // The segment after a gap is filled with gapColor, while the edge keeps the
                    // set's border colour.
                    int[] coords = ap.advance(x, y, ongoingGap ? gapColor : ds.color, ds.borderColor);

                    if (coords != null)
                    {
                        // The quadrilateral that ends at this point gives this point's left half
                        // and the previous plotted point's right half. The previous point is found
                        // by its stored index because missing values may lie between the two.
                        ranges[px].setLeftEdge(coords);
                        if (points.size() > 0)
                            ranges[((AreaPoint)points.get(points.size() - 1)).pointIndex].setRightEdge(coords);
                    }

                    points.add(new AreaPoint(x, y, px));
                    ongoingGap = false;
                }
                else
                {
                    // Marks the previous point so that the outline and the fill treat the next
                    // segment as a gap.
                    if (points.size() > 0)
                        ((AreaPoint)points.get(points.size() - 1)).gap = true;
                    // With a transparent gap colour the area is cut: the run is closed and reset,
                    // so the next point starts a new polygon and returns no quadrilateral.
                    if (gapColor == Chart.Transparent)
                    {
                        ap.extend(ds.color, ds.borderColor);
                        ap.reset();
                    }

                    ongoingGap = true;
                }
            }
            // Closes the last run; the first argument is gapColor when the data ends inside a gap.
            ap.extend(ongoingGap ? gapColor : ds.color, ds.borderColor);

            if (points.size() > 0)
            {
                drawOutline(p, points, ds.borderColor, ds.lineWidth);
                drawDataLabels(points, null, i, ds.data, myZ, false, offsetX, offsetY);
            }
        }
    }

    /**
     * True when no data set has a value at this index. Only then does the cumulative chart break
     * its areas; a value missing in just some sets keeps the point.
     */
    private boolean isMissingAt(int point)
    {
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet ds = getDataSet(i);
            if (ds.data != null && ds.data.length > point && ds.data[point] != Chart.NoValue)
                return false;
        }

        return true;
    }

    /**
     * Builds one list of points per data set whose y values are running sums over the sets so far,
     * or their percentage of the column total. It then draws depth faces, fills between
     * neighbouring layers, outlines and labels in separate passes, each over the one before.
     */
    private void drawCumulative()
    {
        // Cumulated values
        double[] cumulatedData = new double[pointCount];
        // NoValue marks an index that no set has added to yet.
        Arrays.fill(cumulatedData, Chart.NoValue);

        // The denominator for cumulative percentage chart
        double[] totalData = null;
        if (stackMode == Chart.Percentage)
        {
            totalData = new double[pointCount];
            for (int i = 0; i < pointCount; ++i)
            {
                totalData[i] = sumAbsValues(0, dataSets.size(), i);
                // The total of the absolute values; when all are zero it is replaced by the negated
                // count of values, and the layers take equal shares. Values -2 and -6 give a total
                // of 8, so the layers reach 25 and 100; 0 and 0 give -2, so 50 and 100.
                if (totalData[i] <= 0)
                    totalData[i] = -countValues(0, dataSets.size(), i);
            }
        }

        int offsetX = swapXY ? -groupOffsetX : groupOffsetX;
        int offsetY = swapXY ? -groupOffsetY : groupOffsetY;
        int baseline = (int)getBarOffset();

        Axis yAxis = getDataSet(0).yAxis;
        ArrayList layers = new ArrayList(dataSets.size()); // layers <ArrayList<AreaPoint>>

        // Build the cumulated areas
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet ds = getDataSet(i);
            ArrayList points = new ArrayList(pointCount); // ArrayList<AreaPoint>
            layers.add(points);

            for (int p = 0; p < pointCount; ++p)
            {
                // The points are visited in reverse order for a descending x axis.
                int index = chart.xAxis().isDescending() ? pointCount - 1 - p : p;
                double xPosition = getXValue(index);
                double v = (ds.data != null && ds.data.length > index) ? ds.data[index] : Chart.NoValue;

                // The skip condition does not depend on the data set, so every layer has the same
                // length and its j-th point refers to the same index; the passes below rely on
                // this.
                if (xPosition == Chart.NoValue || (v == Chart.NoValue && isMissingAt(index)))
                {
                    if (points.size() > 0)
                        ((AreaPoint)points.get(points.size() - 1)).gap = true;
                    continue;
                }

                // Percentage mode sums magnitudes. A set missing at a kept index adds nothing, so
                // its layer runs along the layer below, or along the baseline while no set has a
                // value yet.
                if (v != Chart.NoValue && stackMode == Chart.Percentage)
                    v = Math.abs(v);
                if (cumulatedData[index] == Chart.NoValue)
                    cumulatedData[index] = v;
                else if (v != Chart.NoValue)
                    cumulatedData[index] += v;
                double cd = cumulatedData[index];

                if (cd != Chart.NoValue && stackMode == Chart.Percentage)
                {
                    if (totalData[index] < 0)
                        cd = 100.0 * countValues(0, i + 1, index) / -totalData[index];
                    else if (totalData[index] == 0)
                        cd = 100;
                    else
                        cd = (cd / totalData[index]) * 100;
                }

                int xCoor = getXCoor(xPosition);
                int yCoor = (cd == Chart.NoValue) ? baseline : getYCoor(cd, yAxis);
                points.add(new AreaPoint(xCoor, yCoor, index));
            }
        }

        // Number of kept points, which is the same for every layer; this local hides the layer's
        // own pointCount.
        int pointCount = ((ArrayList)layers.get(0)).size();
        if (pointCount <= 0)
            return;

        Renderer p = getRenderer(groupOffsetX, groupOffsetY);
        // Depth faces come first, one painter per layer. Only the bottom layer uses the real
        // baseline; the others pass -2147483647, so they get no baseline faces and no bottom
        // edges.
        if (groupOffsetX != 0 || groupOffsetY != 0)
        {
            AreaPainter[] shadowPainters = new AreaPainter[dataSets.size()];
            for (int i = 0; i < dataSets.size(); ++i)
            {
                shadowPainters[i] = new AreaPainter();
                shadowPainters[i].start(p, offsetX, -offsetY, (i == 0) ? baseline : -2147483647);
            }

            // Draw shadow areas
            for (int i = 0; i < pointCount; ++i)
            {
                for (int j = 0; j < dataSets.size(); ++j)
                {
                    DataSet ds = getDataSet(j);
                    drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);
                    ArrayList group = (ArrayList)layers.get(j); // ArrayList<AreaPoint>
                    AreaPoint lastPt = (AreaPoint)group.get(i);
                    boolean ongoingGap = (i == 0) ? false : ((AreaPoint)group.get(i - 1)).gap;

                    // After a transparent gap, the layer's wall is closed down to the previous
                    // point of the layer below (or the baseline), and its run restarts.
                    if (ongoingGap && gapColor == Chart.Transparent)
                    {
                        shadowPainters[j].drawBand((j == 0) ? baseline :
                            ((AreaPoint)((ArrayList)layers.get(j - 1)).get(i - 1)).yCoord, ds.color, ds.borderColor);
                        shadowPainters[j].reset();
                    }

                    shadowPainters[j].drawStep(lastPt.xCoord, lastPt.yCoord, ongoingGap ? gapColor : ds.color, ds.borderColor);
                }
            }

            ArrayList lastGroup = null;
            for (int j = 0; j < dataSets.size(); ++j)
            {
                DataSet ds = getDataSet(j);
                ArrayList group = (ArrayList)layers.get(j); // ArrayList<AreaPoint>
                AreaPoint lastPt = (AreaPoint)group.get(group.size() - 1);

                // Closes each layer's final wall down to the last point of the layer below.
                shadowPainters[j].drawBand((lastGroup == null) ? baseline :
                    ((AreaPoint)lastGroup.get(lastGroup.size() - 1)).yCoord, lastPt.gap ? gapColor : ds.color, ds.borderColor);

                lastGroup = group;
            }
        }

        // Fill pass: one painter is reused and restarted by start for each layer. The lower
        // boundary of each segment is the point of the layer below at the same position.
        AreaPainter ap = new AreaPainter();
        for (int i = 0; i < dataSets.size(); ++i)
        {
            // We re-configure Drawing Area to set the fill color for the area
            DataSet ds = getDataSet(i);
            drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);

            // Used to detect gaps.
            boolean ongoingGap = false;

            ap.start(p, offsetX, -offsetY, baseline);
            ArrayList group = (ArrayList)layers.get(i);
            ArrayList prevGroup = (i == 0) ? null : (ArrayList)layers.get(i - 1);
            EdgeRange[] ranges = edgeRanges[i];

            for (int j = 0; j < group.size(); ++j)
            {
                // Calculate the baseline for the cumulated area.
                AreaPoint lastPt = (AreaPoint)group.get(j);
                int z1 = (prevGroup == null) ? baseline : ((AreaPoint)prevGroup.get(j)).yCoord;

                // ongoingGap holds the previous point's gap flag, so it decides whether this
                // segment cuts the fill or is drawn in gapColor.
                if (ongoingGap && gapColor == Chart.Transparent)
                {
                    ap.finish(gapColor, ds.borderColor);
                    ap.reset();
                }

                int[] coords = ap.stepAndGetPolygon(lastPt.xCoord, lastPt.yCoord, z1,
                    ongoingGap ? gapColor : ds.color, ds.borderColor);

                if (coords != null)
                {
                    // Same split as in drawStacked. coords is null at j == 0 because start leaves
                    // the painter empty, so the previous point is read only when one exists.
                    if (ranges.length > lastPt.pointIndex)
                        ranges[lastPt.pointIndex].setLeftEdge(coords);
                    int prevIndex = ((AreaPoint)group.get(j - 1)).pointIndex;
                    if (j > 0 && ranges.length > prevIndex)
                        ranges[prevIndex].setRightEdge(coords);
                }

                ongoingGap = lastPt.gap;
            }

            // Closes the layer's last run, using gapColor if the data ended inside a gap.
            ap.finish(ongoingGap ? gapColor : ds.color, ds.borderColor);
        }

        // Draw the area borders after all filled areas.
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet ds = getDataSet(i);
            drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);
            drawOutline(p, (ArrayList)layers.get(i), ds.borderColor, ds.lineWidth);
        }

        // Display data labels
        for (int i = 0; i < dataSets.size(); ++i)
        {
            DataSet ds = getDataSet(i);
            drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);
            // Each layer is labelled inside its band down to the layer below; the bottom layer
            // measures down to the baseline.
            drawDataLabels((ArrayList)layers.get(i), (i > 0) ? (ArrayList)layers.get(i - 1) : 
                null, i, ds.data, baseline, true, groupOffsetX, groupOffsetY);
        }

        // Last, the top layer is labelled with the column totals from cumulatedData, as unstacked
        // labels with data set index -1. In percentage mode these are sums of magnitudes, not
        // percentages.
        drawArea.setPaletteColor(getDataSet(dataSets.size() - 1).color, Chart.SameAsMainColor);
        drawDataLabels((ArrayList)layers.get(layers.size() - 1), null, -1, cumulatedData, baseline,
            false, groupOffsetX, groupOffsetY);
    }

    /**
     * Filled by draw and read by getImageMapCoords; null until the first draw.
     */
    private EdgeRange[][] edgeRanges = null;
    private int minLabelSize = -1;
    private int gapColor = Chart.SameAsMainColor;
}
