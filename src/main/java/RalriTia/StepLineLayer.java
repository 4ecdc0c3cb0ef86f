/*
 * Draws each data series as steps. Once the base line has worked out a series' screen points, the
 * coordinates are rounded and the polyline is rebuilt with corner points, so every piece is
 * horizontal or vertical. At layout the layer's alignment value is copied into each line, where it
 * chooses where the vertical rise sits: at the next point, at the current point, or halfway
 * between. The same value sets how far a point's clickable image-map area reaches to each side.
 */
package RalriTia;

/// <summary>
/// A StepLineLayer layer displays data by connecting adjacent data points using horizontal
/// and vertical lines forming steps.
/// </summary>
public class StepLineLayer extends LineLayer
{
    private class StepLine extends DataSetLine
    {
        /**
         * Defaults to 4. Like 1 and 7, this picks horizontal-first steps; 2, 5 and 8 pick midpoint
         * steps, and any other value picks vertical-first steps.
         */
        private int stepMode = 4;

        void setStepMode(int mode)
        {
            stepMode = mode;
        }

        @Override
        void finishPoints(int i0, int i1, int x1, int x2)
        {
            super.finishPoints(i0, i1, x1, x2);
            // Every builder reads points[0], so an empty list must return here.
            if (pointList.size() <= 0)
                return;

            // The points are copied out before clearing, because the builders read the old points
            // while they refill pointList.
            LinePoint[] points = (LinePoint[])pointList.toArray(
                new LinePoint[pointList.size()]);
            pointList.clear();

            //round values
            for (int i = 0; i < points.length; ++i)
            {
                LinePoint point = points[i];
                // Rounding works in place on the shared point objects, so any corner built from
                // them lands on whole pixels.
                point.x = Math.round(point.x);
                point.y = Math.round(point.y);
            }

            switch (stepMode)
            {
                case 1:
                case 4:
                case 7:
                    buildHorizontalSteps(points, i0, i1, x1, x2);
                    break;
                case 2:
                case 5:
                case 8:
                    buildMidpointSteps(points, i0, i1, x1, x2);
                    break;
                default:
                    buildVerticalSteps(points, i0, i1, x1, x2);
                    break;
            }
        }

        private void buildMidpointSteps(LinePoint[] points, int i0, int i1, int x1, int x2)
        {
            LinePoint p1 = null;
            LinePoint p2 = null;
            LinePoint p = null;

            pointList.add(points[0]);
            for (int i = 0; i < (points.length - 1); ++i)
            {
                p1 = points[i];
                p2 = points[i + 1];
                p = (LinePoint)pointList.get(pointList.size() - 1);
                // The cast truncates: x values 3 and 8 put the rise at 5.
                int x = (int) ((p1.x + p2.x) / 2);
                boolean merge = false;
                if (pointList.size() > 1)
                {
                    p.gap = p1.gap;
                    LinePoint prev = (LinePoint)pointList.get(pointList.size() - 2);
                    // If the last two points and p1 all lie on one level with the same gap flag,
                    // and p sits between prev and x, p is slid to x instead of a new point being
                    // added. Example: prev (0,5), p (10,5), x 15 moves p to (15,5).
                    if ((prev.y == p1.y) && (prev.y == p.y) &&
                        (prev.gap == p1.gap))
                    {
                        if (((prev.x >= p.x) && (p.x >= x)) ||
                            ((prev.x <= p.x) && (p.x <= x)))
                        {
                            merge = true;
                        }
                    }

                }
                if (merge)
                    p.x = x;
                else
                    pointList.add(new LinePoint(x, p1.y, p1.gap));
                pointList.add(new LinePoint(x, p2.y, p1.gap));
                pointList.add(p2);
            }
        }

        private void buildHorizontalSteps(LinePoint[] points, int i0, int i1, int x1, int x2)
        {
            LinePoint p2 = null;
            LinePoint p = null;

            pointList.add(points[0]);
            for (int i = 1; i < points.length; ++i)
            {
                p = (LinePoint)pointList.get(pointList.size() - 1);
                p2 = points[i];
                // The corner takes the new x and the old y, so each value is held flat up to the
                // next point's x and then rises.
                pointList.add(new LinePoint(p2.x, p.y, p.gap));
                pointList.add(p2);
            }
        }

        private void buildVerticalSteps(LinePoint[] points, int i0, int i1, int x1, int x2)
        {
            LinePoint p2 = null;
            LinePoint p = null;

            pointList.add(points[0]);
            for (int i = 1; i < points.length; ++i)
            {
                p = (LinePoint)pointList.get(pointList.size() - 1);
                p2 = points[i];
                // The corner takes the old x and the new y, so the rise comes first at the earlier
                // point's x.
                pointList.add(new LinePoint(p.x, p2.y, p.gap));
                pointList.add(p2);
            }
        }
    }

    /// <summary>
    /// alignment for stepline
    /// </summary>
    private int alignment;

    /// <summary>
    /// Create a new step line layer.
    /// </summary>
    public StepLineLayer()
    {
        alignment = 4;
    }

    /// <summary>
    /// Set horizontal position to align the steps
    /// </summary>
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    @Override
    DataSetLine createLine()
    {
        return new StepLine();
    }

    @Override
    void layoutLine(int i0, int i1, DataSetLine line)
    {
        ((StepLine)line).setStepMode(alignment);
        // The mode is set before the base layout call, so the line uses this layer's current
        // alignment.
        super.layoutLine(i0, i1, line);
    }

    @Override
    int[] getLineImageMapCoords(int i0, int i1, int y0, int y1, int cx1, int y11)
    {
        if (chart.xAxis().isDescending())
        {
            //swap the two ends
            i0 = i0 + cx1;
            // This swaps i0 and cx1 without a temporary: after i0 = a + b, cx1 becomes a and i0
            // becomes b.
            cx1 = i0 - cx1;
            i0 = i0 - cx1;
        }
        //geometric alignment

        switch (alignment)
        {
            // these are left points
            case 1:
            case 4:
            case 7:
                i0 = y0;
                // The area starts at y0 and reaches twice as far right: y0 10 and cx1 14 give 10
                // to 18.
                cx1 = y0 + (cx1 - y0) * 2;
                break;
            // these are right points
            case 3:
            case 6:
            case 9:
                // This mirrors the left case: i0 6 and y0 10 give 2 to 10.
                i0 = y0 + (i0 - y0) * 2;
                cx1 = y0;
                break;
            // default is mid point, no nothing
            default:
                break;
        }
        if (i0 == cx1)
        {
            // A zero-width area is widened by one pixel on each side.
            --i0;
            ++cx1;
        }

        //expand dash to area
        if ((groupOffsetX == 0) && (groupOffsetY == 0))
            return toScreenRect(i0, y1 - imageMapWidth, cx1, y1 + imageMapWidth);
        else
            return toScreenFace(i0, y1, cx1, y1);
    }
}
