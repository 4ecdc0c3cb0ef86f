package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;

/// <summary>
/// A spline layer interpolates the data points to produce a smooth line. By default the layer
/// detects whether the data are monotonic in x and/or y and keeps the curve monotonic in that
/// direction.
/// </summary>
public class SplineLayer extends LineLayer
{
    /**
     * Polyline for one data series that, once its screen coordinates are final, is replaced by a
     * curve through the points. Entry i of indexes is the data index of the ith point in pointList.
     */
    private class SplineLine extends DataSetLine
    {
        SplineLine(Layer l)
        {
            indexes = new ArrayList();
            segmentIndexMap = null;
            layer = l;
            tension = 0;
            monotonicity = 0;
        }
        private Layer layer;
        private double tension;
        private int monotonicity;
        void setTension2(double tension)
        {
            this.tension = tension;
        }
        void setMonotonicity2(int monotonicity)
        {
            this.monotonicity = monotonicity;
        }
        private boolean isMonotoneX()
        {
            // Monotonicity values: 1 keeps x monotone, 2 keeps y monotone, 3 keeps both, 0 keeps
            // neither.
            return (monotonicity == 1) || (monotonicity == 3);
        }
        private boolean isMonotoneY()
        {
            return (monotonicity == 2) || (monotonicity == 3);
        }
        private ArrayList indexes;

        @Override
        void addPoint(double x, double y, int i)
        {
            //remember the data index of every point added
            super.addPoint(x, y, i);
            // A single add may append several points to pointList, so the same data index is
            // repeated until indexes and pointList have equal length.
            while (indexes.size() < pointList.size())
                indexes.add(i);
        }

        @Override
        void finishPoints(int i0, int i1, int i2, int i3)
        {
            //smooth the line when the final coordinates are known
            super.finishPoints(i0, i1, i2, i3);
            // Smoothing must run after the base call, because the base call is what fixes the
            // coordinates in pointList.
            smoothPoints();
        }

        /**
         * Maps a data index to the index in pointList of the curve point at that data point; -1
         * marks a data index with no point.
         */
        int[] segmentIndexMap;
        /**
         * Returns a fractional index into pointList lying halfway along the polyline between points
         * low and high, measured by path length. For example, with low 0 and high 2 and segments of
         * length 3 and 1, half the length is 2, which gives 0 + 2/3, about 0.667.
         */
        double findMidpointIndex(int low, int high)
        {
            if (low > high)
            {
                int swap = low;
                low = high;
                high = swap;
            }
            if (low == high)
                return low;
            else if (low + 1 == high)
                return (low + high) / 2.0;

            LinePoint p1;
            LinePoint p2;
            double d = 0;
            for (int i = low; i < high; ++i)
            {
                p1 = (LinePoint)pointList.get(i);
                p2 = (LinePoint)pointList.get(i + 1);
                double dx = p2.x - p1.x;
                double dy = p2.y - p1.y;
                d += Math.sqrt(dx * dx + dy * dy);
            }

            // All the points coincide, so any index is correct and dividing by zero is avoided.
            if (d == 0)
                return low;
            d /= 2;

            for (int i = low; i < high; ++i)
            {
                p1 = (LinePoint)pointList.get(i);
                p2 = (LinePoint)pointList.get(i + 1);
                double dx = p2.x - p1.x;
                double dy = p2.y - p1.y;
                double dp = Math.sqrt(dx * dx + dy * dy);
                // The midpoint falls in this segment, so interpolate the index linearly within it.
                if (dp >= d)
                    return (i * (dp - d) + (i + 1) * d) / dp;
                d -= dp;
            }
            return high;
        }

        //
        // Replaces the points of the line by a curve through them, using 4-point curve
        // interpolation.
        //
        private final int offsetX = 20;
        private final int offsetY = 10;
        private double boundX;
        private double boundY;
        private boolean pointFlag;
        /**
         * Needs at least 3 points, since the first and last segments each use three of them. The
         * bounds are the plot size plus a margin, swapped when the layer is drawn with x and y
         * exchanged.
         */
        private void smoothPoints()
        {
            if (pointList.size() < 3)
                return;
            boundX = layer.chart.getPlotArea().getWidth() + offsetX;
            boundY = layer.chart.getPlotArea().getHeight() + offsetX;
            if (layer.swapXY)
            {
                double tmp = boundX;
                boundX = boundY;
                boundY = tmp;
            }

            LinePoint[] points = (LinePoint[])pointList.toArray(
                new LinePoint[pointList.size()]);
            // The original points are kept in the array while pointList is rebuilt from the curve.
            pointList.clear();

            // The map is sized by the larger of the first and last data index, so the data indexes
            // are expected to run in one direction along the line.
            segmentIndexMap = new int[Math.max((int)indexes.get(0),
                (int)indexes.get(indexes.size() - 1)) + 1];
            Arrays.fill(segmentIndexMap, -1);

            //obtain the first segment
            pointList.add(points[0]);
            segmentIndexMap[(int)indexes.get(0)] = pointList.size() - 1;
            addCurveSegment(null, points[0], points[1], points[2]);
            segmentIndexMap[(int)indexes.get(1)] = pointList.size() - 1;

            //obtain segments numbered 1 .. num - 3
            for (int i = 1; i < points.length - 2; ++i)
            {
                addCurveSegment(points[i - 1], points[i],
                    points[i + 1], points[i + 2]);
                segmentIndexMap[(int)indexes.get(i + 1)] = pointList.size() - 1;
            }

            //obtain the last segment
            addCurveSegment(points[points.length - 3],
                points[points.length - 2], points[points.length - 1], null);
            segmentIndexMap[(int)indexes.get(points.length - 1)] = pointList.size() - 1;            
        }

        private void addCurveSegment(LinePoint b4, LinePoint start, LinePoint end, LinePoint aft)
        {
            // A segment that does not move along the monotone axis is drawn straight. Bending it
            // would make the curve overshoot and break monotonicity.
            if (((isMonotoneX() && (start.x == end.x)) || (isMonotoneY() && (start.y == end.y))))
            {
                //the monotone coordinate does not change, no interpolation
                pointList.add(end);
            }
            else
            {
                // 1.7E308 marks an end segment that has no neighbour on that side, so its tangent
                // is derived later from the other end.
                double wXL = (b4 == null) ? 1.7E308 : 0.5;
                double wXR = (aft == null) ? 1.7E308 : 0.5;
                double wYL = (b4 == null) ? 1.7E308 : 0.5;
                double wYR = (aft == null) ? 1.7E308 : 0.5;
                if (isMonotoneX())
                {
                    // Weights are proportional to the neighbouring interval lengths along x.
                    // Uneven spacing then gives a tangent that does not overshoot along x.
                    if (b4 != null)
                        wXL = wYL = Math.abs(start.x - b4.x) /
                            (Math.abs(end.x - start.x) +
                            Math.abs(start.x - b4.x));
                    if (aft != null)
                        wXR = wYR = Math.abs(end.x - start.x) /
                            (Math.abs(aft.x - end.x) +
                            Math.abs(end.x - start.x));
                }
                if (isMonotoneY())
                {
                    if (b4 != null)
                        wYL = Math.abs(start.y - b4.y) /
                            (Math.abs(end.y - start.y) +
                            Math.abs(start.y - b4.y));
                    if (aft != null)
                        wYR = Math.abs(end.y - start.y) /
                            (Math.abs(aft.y - end.y) +
                            Math.abs(end.y - start.y));
                    // Monotone in y only: x reuses the y weights so that both coordinates share
                    // one tangent direction.
                    if (!isMonotoneX())
                    {
                        wXL = wYL;
                        wXR = wYR;
                    }
                }
                //derive x-coordinates of bezier control points
                double scale = 1 - tension;
                double xa = (wXL == 1.7E308) ? 1.7E308 : (scale * (
                    (wXL * (end.x - start.x)) +
                    ((1 - wXL) * (start.x - b4.x))));
                double xb = (wXR == 1.7E308) ? 1.7E308 : (scale * (
                    (wXR * (aft.x - end.x)) +
                    ((1 - wXR) * (end.x - start.x))));
                // For a missing end tangent, derive it so that the end has zero curvature. For
                // example, with xb 2 over a span of 4, xa is -1 + 6, which is 5.
                if (xa == 1.7E308)
                    xa = (-0.5 * xb) + (1.5 * end.x) - (1.5 * start.x);
                if (xb == 1.7E308)
                    xb = (-0.5 * xa) + (1.5 * end.x) - (1.5 * start.x);
                //derive y-coordinates of bezier control points
                double ya = (wYL == 1.7E308) ? 1.7E308 : (scale * (
                    (wYL * (end.y - start.y)) +
                    ((1 - wYL) * (start.y - b4.y))));
                double yb = (wYR == 1.7E308) ? 1.7E308 : (scale * (
                    (wYR * (aft.y - end.y)) +
                    ((1 - wYR) * (end.y - start.y))));
                if (ya == 1.7E308)
                    ya = (-0.5 * yb) + (1.5 * end.y) - (1.5 * start.y);
                if (yb == 1.7E308)
                    yb = (-0.5 * ya) + (1.5 * end.y) - (1.5 * start.y);
                // Each curve point takes the start point's flag, and the final point then takes
                // the end point's flag.
                pointFlag = start.gap;
                subdivideBezier(start.x, end.x, xa, xb, start.y, end.y, ya, yb, 10);
                if (pointList.size() > 0)
                    ((LinePoint)pointList.get(pointList.size() - 1)).gap = end.gap;
            }
        }

        /**
         * Adds points of the cubic segment from (x1,y1) to (x2,y2), with the control offsets given
         * as tangents. The segment is split in half recursively, to at most 10 levels.
         */
        private void subdivideBezier(double x1, double x2, double ctx1, double ctx2,
            double y1, double y2, double cty1, double cty2, int level)
        {
            double xx = x2 - x1;
            double xx1 = xx - ctx1;
            double xx2 = xx - ctx2;
            double yy = y2 - y1;
            double yy1 = yy - cty1;
            double yy2 = yy - cty2;
            // Stop and emit only the endpoint when the tangents are within 2 pixels of the chord,
            // or when the whole hull lies beyond one side of the margined plot area. Off-screen
            // parts therefore cost no extra points.
            if ((level <= 0) || ((Math.max(xx1 * xx1, xx2 * xx2) + Math.max(yy1 * yy1,
                yy2 * yy2) <= 4)) || ((x1 < -offsetX) && (x2 < -offsetX) &&
                (x1 + ctx1 / 3 < -offsetX) && (x2 - ctx2 / 3 < -offsetX)) ||
                ((y1 < -offsetX) && (y2 < -offsetX) && (y1 + cty1 / 3 < -offsetX) &&
                (y2 - cty2 / 3 < -offsetX)) || ((x1 > boundX) && (x2 > boundX) &&
                (x1 + ctx1 / 3 > boundX) && (x2 - ctx2 / 3 > boundX)) ||
                ((y1 > boundY) && (y2 > boundY) && (y1 + cty1 / 3 > boundY) &&
                (y2 - cty2 / 3 > boundY)))
            {
                pointList.add(new LinePoint(x2, y2, pointFlag));
            }
            else
            {
                double ctneg1 = -ctx1;
                // This is the de Casteljau midpoint at t=0.5, with the tangents halved for each
                // half curve.
                double xn = (ctx1 - ctx2 + 4 * (x2 + x1)) / 8;
                double yn = (cty1 - cty2 + 4 * (y2 + y1)) / 8;
                double ctxn = (ctneg1 - ctx2 + 6 * (x2 - x1)) / 4;
                double ctyn = (-cty1 - cty2 + 6 * (y2 - y1)) / 4;
                subdivideBezier(x1, xn, ctx1 / 2, ctxn / 2, y1, yn, cty1 / 2,
                    ctyn / 2, level - 1);
                subdivideBezier(xn, x2, ctxn / 2, ctx2 / 2, yn, y2, ctyn / 2,
                    cty2 / 2, level - 1);
            }
        }

    }

    private double tension;
    private int monotonicity;

    public SplineLayer()
    {
        tension = 0;
        // 4 means detect the monotonicity from the data when the line is laid out.
        monotonicity = 4;
        setGapColor(Chart.SameAsMainColor, 0xffffffff);
    }

    public void setTension(double tension)
    {
        this.tension = tension;
    }

    public void setMonotonicity(int monotonicity)
    {
        this.monotonicity = monotonicity;
    }

    @Override
    DataSetLine createLine()
    {
        return new SplineLine(this);
    }

    @Override
    void layoutLine(int i0, int i1, DataSetLine line)
    {
        SplineLine splineLine = (SplineLine)line;
        splineLine.setTension2(tension);
        if (monotonicity == 4)
        {
            //this is the default value (auto-detect)
            boolean isx = true;
            boolean isy = true;
            int dirx = 0;
            int diry = 0;
            ArrayList points = line.pointList;
            // Detection needs more than 2 points. An axis stays monotone while every non-zero step
            // keeps the sign of the first non-zero step.
            if ((points != null) && (points.size() > 2))
            {
                for (int i = 1; (i < points.size()) && (isx || isy); ++i)
                {
                    LinePoint p1 = (LinePoint)points.get(i - 1);
                    LinePoint p2 = (LinePoint)points.get(i);
                    if (isx)
                    {
                        int o = MathUtil.sign(p2.x - p1.x);
                        if (o != 0)
                        {
                            if (dirx == 0)
                                dirx = o;
                            else if (dirx != o)
                                isx = false;
                        }
                    }
                    if (isy)
                    {
                        int o = MathUtil.sign(p2.y - p1.y);
                        if (o != 0)
                        {
                            if (diry == 0)
                                diry = o;
                            else if (diry != o)
                                isy = false;
                        }
                    }
                }
                // The detected value is stored back in the field, so later lines reuse it instead
                // of detecting again.
                if (isx)
                    monotonicity = isy ? 3 : 1;
                else
                    monotonicity = isy ? 2 : 0;
            }
        }
        splineLine.setMonotonicity2(monotonicity);
        super.layoutLine(i0, i1, line);
    }

    /**
     * Builds the hot-spot outline for data point i1 as the part of the curve between the midpoints
     * toward its neighbouring data points. It returns null when i1 has no curve point.
     */
    @Override
    int[] getImageMapCoords(int i0, int i1)
    {
        // A point that is not drawn has no area
        if (!isDrawn(getPoint(i0, i1)))
            return null;
        //obtain the line
        SplineLine line = (SplineLine)getLine(i0);
        if (line == null)
            return super.getImageMapCoords(i0, i1);
        //obtain segment map
        int[] segIdx = line.segmentIndexMap;
        if (segIdx == null)
            return super.getImageMapCoords(i0, i1);

        if (!MathUtil.isValidIndex(segIdx.length, i1))
            return null;
        int start = segIdx[i1];
        if (start < 0)
            return null;

        //locate the segments that belongs to previous and next data points
        int low = -1;
        for (int i = i1 - 1; i >= 0; --i)
        {
            low = segIdx[i];
            // When gapColor is transparent, the search stops at the adjacent index even when it is
            // unmapped, so gaps are not bridged.
            if ((low >= 0) || (gapColor == Chart.Transparent))
                break;
        }
        if (low == -1)
            low = start;
        int high = -1;
        for (int i = i1 + 1; i < segIdx.length; ++i)
        {
            high = segIdx[i];
            if ((high >= 0) || (gapColor == Chart.Transparent))
                break;
        }
        if (high == -1)
            high = start;
        if (low > high)
        {
            int swap = low;
            low = high;
            high = swap;
        }

        //find the midpoint that belong to the two neighbouring data points
        double s = line.findMidpointIndex(start, low);
        double e = line.findMidpointIndex(start, high);

        //collect the points of the line between the two midpoints
        int cs = (int)Math.ceil(s);
        int ce = (int)Math.floor(e);
        // The length covers the interpolated start point, the whole points from cs to ce, and the
        // interpolated end point.
        int len = ce - cs + 3;
        double[] x = new double[len];
        double[] y = new double[len];
        int n = 0;
        LinePoint p0 = (LinePoint)line.pointList.get((int)Math.floor(s));
        LinePoint p1 = (LinePoint)line.pointList.get(cs);
        x[n] = p1.x + (p0.x - p1.x) * (cs - s);
        y[n++] = p1.y + (p0.y - p1.y) * (cs - s);
        for (int i = cs; i <= ce; ++i)
        {
            LinePoint p = (LinePoint)line.pointList.get(i);
            x[n] = p.x;
            y[n++] = p.y;
        }
        p0 = (LinePoint)line.pointList.get(ce);
        p1 = (LinePoint)line.pointList.get((int)Math.ceil(e));
        x[n] = p0.x + (p1.x - p0.x) * (e - ce);
        y[n++] = p0.y + (p1.y - p0.y) * (e - ce);

        // Without 3D depth, the line is outlined as a band of half-width imageMapWidth round it.
        // Otherwise the stroke outline is used.
        if ((groupOffsetX == 0) && (groupOffsetY == 0))
        {
            //this is a region from the segments
            return buildOutline(x, y);
        }
        else
        {
            return buildStrokeOutline(x, y);
        }
    }

    private int[] buildOutline(double[] x, double[] y)
    {
        //simplify path
        double diff = Math.max(2.0, imageMapWidth * 0.5);
        int cnt = BarShapeUtil.simplifyPath(x, y, 0, x.length - 1, diff);

        if (cnt == 2)
        {
            int x0 = (int)MathUtil.round(x[0]);
            int y0 = (int)MathUtil.round(y[0]);
            int x2 = (int)MathUtil.round(x[1]);
            int y2 = (int)MathUtil.round(y[1]);
            int x1 = (x0 + x2) / 2;
            int y1 = (y0 + y2) / 2;
            // A very short piece would make a degenerate band, so it gets a square of side
            // 2 * imageMapWidth instead.
            if ((Math.abs(x0 - x1) < imageMapWidth) && (Math.abs(x2 - x1) < imageMapWidth) &&
                (Math.abs(y0 - y1) < imageMapWidth) && (Math.abs(y2 - y1) < imageMapWidth))
            {
                //use a filled square instead
                return toScreenRect(x1 - imageMapWidth, y1 - imageMapWidth, x1 + imageMapWidth, y1 + imageMapWidth);
            }
        }

        double[] p = new double[4 * cnt];
        double prevDx, prevDy, dx1, dy1;
        dx1 = dy1 = 0;
        int s = 0;
        for (int i = 0; i < cnt; ++i)
        {
            prevDx = -dx1;
            prevDy = -dy1;
            if ((i + 1) < cnt)
            {
                dx1 = x[i + 1] - x[i];
                dy1 = y[i + 1] - y[i];
                double dp = Math.sqrt(dx1 * dx1 + dy1 * dy1);
                dx1 /= dp;
                dy1 /= dp;
            }
            else
                dx1 = dy1 = 0;
            // The offset direction follows the bisector of the incoming and outgoing unit
            // directions. The first and last points use only one neighbour.
            double dx = prevDy - dy1;
            double dy = dx1 - prevDx;
            double dp = Math.sqrt(dx * dx + dy * dy);
            dx /= dp;
            dy /= dp;
            p[s++] = x[i] + dx * imageMapWidth;
            p[s++] = y[i] + dy * imageMapWidth;
            // The second side of the band is filled backwards from the end of the array, so p
            // traces one closed polygon.
            p[p.length - s] = x[i] - dx * imageMapWidth;
            p[p.length - s + 1] = y[i] - dy * imageMapWidth;
        }
        return toScreenPolygon(p);
    }

    private int[] buildStrokeOutline(double[] x, double[] y)
    {
        //horizontal and vertical offset of the outline
        int cdx = Math.max(1, groupOffsetX / dataSets.size());
        int cdy = Math.max(1, groupOffsetY / dataSets.size());
        if (swapXY)
        {
            int tmp = cdx;
            cdx = -cdy;
            cdy = -tmp;
        }

        //round the coordinates and drop repeated points
        int xres = 256;
        int acnt = 0;
        for (int i = 0; i < x.length; i++)
        {
            // Rounding to 1/256 pixel lets nearly equal points compare equal, so they are dropped.
            x[acnt] = Math.round(x[i] * xres) / (long)xres;
            y[acnt] = Math.round(y[i] * xres) / (long)xres;
            if ((acnt == 0) || (x[acnt] != x[acnt - 1]) || (y[acnt] != y[acnt - 1]))
                acnt++;
        }
        if (acnt == 0)
            return null;
        else if ((acnt == 1) && (x.length >= 2))
        {
            x[1] = x[0] + MathUtil.sign(cdy);
            y[1] = y[0] + MathUtil.sign(cdx);
            ++acnt;
        }

        double fct = -1.0 / xres;
        double yoff = 0;
        double[] result = null;
        double[] p = null;
        int lastDir = 0;
        int startx = 0;
        for (int i = 1; i < acnt; i++)
        {
            y[i] += yoff;
            double dx = x[i - 1] - x[i];
            double dy = y[i - 1] - y[i];
            double vnx = dx * cdy + dy * cdx;
            int dir = MathUtil.sign(vnx);
            if (lastDir == 0)
            {
                //first non-zero direction: shift the earlier points
                lastDir = dir;
                if (lastDir != 0)
                {
                    double ady = (fct * lastDir * MathUtil.sign(cdx));
                    for (int j = 1; j < i; ++j)
                    {
                        yoff += ady;
                        y[j] += yoff;
                    }
                    y[i] += yoff;
                }
            }
            else if (dir == 0)
            {
                //no direction: keep shifting
                double ady = (fct * lastDir * MathUtil.sign(cdx));
                y[i] += ady;
                yoff += ady;
            }

            // Runs of consistent direction relative to the offset are emitted as separate
            // polygons. This keeps a polygon from folding over itself where the line turns back.
            if (((lastDir * dir) < 0) || (i == (acnt - 1)))
            {
                //direction changed or last point: add the outline of the run
                int seg;
                if ((lastDir * dir) >= 0)
                {
                    seg = i + 1;
                    lastDir = dir;
                }
                else
                {
                    seg = i;
                    lastDir = dir;
                    yoff = 0;
                    y[seg] -= yoff;
                }
                int pbase = (seg - startx) * 4;
                p = new double[pbase];
                for (int j = startx; j < seg; ++j)
                {
                    int pidx = (j - startx) * 2;
                    p[pidx] = x[j];
                    p[pidx + 1] = y[j];
                    p[pbase - pidx - 2] = x[j] + cdx;
                    p[pbase - pidx - 1] = y[j] - cdy;
                }
                startx = seg - 1;
                result = joinPolygons(result, p);
                if (seg == (acnt - 1))
                {
                    //outline of the last piece
                    p = new double[8];
                    p[0] = x[seg - 1];
                    p[1] = y[seg - 1];
                    p[2] = x[seg];
                    p[3] = y[seg];
                    p[4] = x[seg] + cdx;
                    p[5] = y[seg] - cdy;
                    p[6] = x[seg - 1] + cdx;
                    p[7] = y[seg - 1] - cdy;
                    result = joinPolygons(result, p);
                }
            }
        }
        return toScreenPolygon(result);
    }
}
