package RalriTia;

import java.util.ArrayList;

// Perform contour tracing.
class ContourLineDrawer extends PolylineJoiner
{
    private double[] data;
    private int columns;
    private double[] maxValues;
    private double[] minValues;

    // Constructor. Precomputes the min/max value of each 16 x 16 tile of the data (including one
    // extra row and column of overlap), so that tiles that cannot contain a level can be skipped.
    ContourLineDrawer(double[] data, int columns)
    {
        this.data = data;
        this.columns = columns;
        // This is integer division, so columns must be non-zero, and a partial last row is
        // ignored.
        int rows = data.length / columns;

        final int tileSize = 16;
        final int tileColumns = (columns + tileSize - 1) / tileSize;
        final int tileRows = (rows + tileSize - 1) / tileSize;

        maxValues = new double[tileColumns * tileRows];
        minValues = new double[tileColumns * tileRows];

        for (int tileY = 0; tileY < tileRows; ++tileY) {
            int key1 = tileY * tileColumns;
            int yStart = tileY * tileSize;
            // Tiles overlap by one row and one column because a cell spans two adjacent rows and
            // columns. Without the overlap, cells straddling a tile border would never be traced.
            // For example, with 40 columns there are 3 tile columns, and the last covers columns
            // 32 to 39.
            int yEnd = Math.min(rows, yStart + tileSize + 1);
            for (int tileX = 0; tileX < tileColumns; ++tileX) {
                int xStart = tileX * tileSize;
                int xEnd = Math.min(columns, xStart + tileSize + 1);
                // These start values lie below the 1.7E308 missing-value mark. A tile whose values
                // are all missing keeps min above max, so traceLevel skips it for every level.
                double l1 = 1.7E300;
                double l2 = -1.7E300;
                for (int y = yStart; y < yEnd; ++y) {
                    int key2 = y * columns;
                    int val1 = key2 + xStart;
                    int val2 = key2 + xEnd;
                    for (int x = val1; x < val2; ++x) {
                        double d1 = data[x];
                        // Chart.NoValue marks a missing value, so it is left out of the tile's range.
                        if (d1 != Chart.NoValue) {
                            if (d1 < l1)
                                l1 = d1;
                            if (d1 > l2)
                                l2 = d1;
                        }
                    }
                }
                minValues[key1 + tileX] = l1;
                maxValues[key1 + tileX] = l2;
            }
        }
    }

    // Trace a contour level.
    void traceLevel(double level, double step, int direction)
    {
        // Segments from a previous level are discarded; each call traces one level from scratch.
        clear();

        int rows = data.length / columns;
        final int tileSize = 16;
        final int tileColumns = (columns + tileSize - 1) / tileSize;
        final int tileRows = (rows + tileSize - 1) / tileSize;

        // Here yStart counts tile rows, and tileY is the first data row of that tile.
        for (int yStart = 0; yStart < tileRows; ++yStart) {
            int key1 = yStart * tileColumns;
            int tileY = yStart * tileSize;
            int yEnd = Math.min(rows, tileY + tileSize + 1);
            for (int tileX = 0; tileX < tileColumns; ++tileX) {
                // A tile is traced only if the level lies within its closed [min, max] range. A
                // level equal to a tile's extreme must still be traced, because corners exactly on
                // the level produce segments.
                if (minValues[key1 + tileX] <= level && maxValues[key1 + tileX] >= level)
                    traceBlock(tileX * tileSize, tileY, Math.min(columns, tileX * tileSize + tileSize + 1), yEnd, level, direction);
            }
        }
    }

    private void traceBlock(int minX, int minY, int maxX, int maxY, double level, int direction)
    {
        int y = minY;
        int key1 = y * columns;
        for (++y; y < maxY; ++y) {
            int key2 = y * columns;
            // p10 and p11 hold column minX of rows y - 1 and y. Each step of x shifts them into
            // p00 and p01, so each value is read once per row pair.
            double p10 = data[key1 + minX];
            double p11 = data[key2 + minX];

            for (int x = minX + 1; x < maxX; ++x) {
                // pXY is a corner of the cell: X = 0 for column x - 1, 1 for column x;
                // Y = 0 for row y - 1, 1 for row y.
                double p00 = p10;
                double p01 = p11;
                p10 = data[key1 + x];
                p11 = data[key2 + x];

                if (p00 == Chart.NoValue || p01 == Chart.NoValue || p10 == Chart.NoValue || p11 == Chart.NoValue)
                    continue;     // skip cells with missing data

                int refNum = 0;
                if (p10 == level)
                    ++refNum;
                if (p11 == level)
                    ++refNum;
                if (p00 == level)
                    ++refNum;
                if (p01 == level)
                    ++refNum;

                int testNum = 0;
                if (p10 > level)
                    ++testNum;
                if (p11 > level)
                    ++testNum;
                if (p00 > level)
                    ++testNum;
                if (p01 > level)
                    ++testNum;

                if (refNum == 0) { // no value equals level, general case
                    // With all corners strictly on one side (testNum 0 or 4), the level does not
                    // cross the cell and nothing is added.
                    if (testNum != 0 && testNum != 4) {
                        // interpolationRatio(a, level, b) is the fraction from a towards b, so x -
                        // ratio or y - ratio measures the crossing back from column x or row y.
                        // For example, p11 = 10, p01 = 0 and level 4 give 0.6, which puts the
                        // point at x - 0.6 on the bottom edge.
                        if (MathUtil.isBetween(p00, level, p10)) {
                            if (MathUtil.isBetween(p10, level, p11)) {
                                if (MathUtil.isBetween(p11, level, p01)) {
                                    // all four edges are crossed
                                    addSegment(x - interpolationRatio(p11, level, p01), y, x - interpolationRatio(p10, level, p00), y - 1);
                                    addSegment(x - 1, y - interpolationRatio(p01, level, p00), x, y - interpolationRatio(p11, level, p10));
                                }
                                else {
                                    addSegment(x, y - interpolationRatio(p11, level, p10), x - interpolationRatio(p10, level, p00), y - 1);
                                }
                            }
                            else if (MathUtil.isBetween(p11, level, p01)) {
                                addSegment(x - interpolationRatio(p11, level, p01), y, x - interpolationRatio(p10, level, p00), y - 1);
                            }
                            else {
                                addSegment(x - 1, y - interpolationRatio(p01, level, p00), x - interpolationRatio(p10, level, p00), y - 1);
                            }
                        }
                        else if (MathUtil.isBetween(p10, level, p11)) {
                            if (MathUtil.isBetween(p11, level, p01)) {
                                addSegment(x, y - interpolationRatio(p11, level, p10), x - interpolationRatio(p11, level, p01), y);
                            }
                            else {
                                addSegment(x - 1, y - interpolationRatio(p01, level, p00), x, y - interpolationRatio(p11, level, p10));
                            }
                        }
                        else if (MathUtil.isBetween(p11, level, p01)) {
                            addSegment(x - 1, y - interpolationRatio(p01, level, p00), x - interpolationRatio(p11, level, p01), y);
                        }
                    }
                }
                else if (refNum == 1) { // one value equals level
                    // With one corner on the level and the other three all above (testNum 3) or
                    // all below (testNum 0), the contour only touches that corner and no segment
                    // is added.
                    if (testNum != 0 && testNum != 3) {
                        int sign00 = MathUtil.sign(p00 - level);
                        int sign01 = MathUtil.sign(p01 - level);
                        int sign10 = MathUtil.sign(p10 - level);
                        int sign11 = MathUtil.sign(p11 - level);

                        if (sign00 != sign10 && sign01 != sign11) {
                            if (sign00 != sign01 && sign10 != sign11) {
                                // the line passes through the corner that equals the level
                                if (p00 == level) {
                                    addSegment(x, y - interpolationRatio(p11, level, p10), x - interpolationRatio(p11, level, p01), y);
                                }
                                else if (p10 == level) {
                                    addSegment(x - 1, y - interpolationRatio(p01, level, p00), x - interpolationRatio(p11, level, p01), y);
                                }
                                else if (p01 == level) {
                                    addSegment(x, y - interpolationRatio(p11, level, p10), x - interpolationRatio(p10, level, p00), y - 1);
                                }
                                else {
                                    addSegment(x - 1, y - interpolationRatio(p01, level, p00), x - interpolationRatio(p10, level, p00), y - 1);
                                }
                            }
                            else {
                                addSegment(x - interpolationRatio(p11, level, p01), y, x - interpolationRatio(p10, level, p00), y - 1);
                            }
                        }
                        else {
                            addSegment(x - 1, y - interpolationRatio(p01, level, p00), x, y - interpolationRatio(p11, level, p10));
                        }
                    }
                }
                else if (refNum == 2) { // two values equal level
                    if (p00 == level) {
                        // An edge whose two corners both equal the level is drawn outright, except
                        // when the cell's other corners lie on the side given by direction (both
                        // below for -1, both above for 1). In that case it is drawn only if the
                        // pair of values across that edge passes crossesLevel, which decides which
                        // of the two cells sharing a flat edge contributes it.
                        boolean isTrusted = !(direction == -1 && testNum == 0 || direction == 1 && testNum == 2);

                        if (p10 == level) {
                            if (isTrusted || hasOpenAbove(level, key1, x, direction))
                                addSegment(x - 1, y - 1, x, y - 1);  // p00 - p10
                        }
                        else if (p01 == level) {
                            if (isTrusted || hasOpenBelow(level, key1, x, direction))
                                addSegment(x - 1, y - 1, x - 1, y);  // p00 - p01
                        }
                    }

                    if (testNum == 1) {
                        if (p00 == level) {
                            if (p10 == level) {
                                addSegment(x - interpolationRatio(p11, level, p01), y, x - 0.5, y - 1);
                            }
                            else if (p01 == level) {
                                addSegment(x - 1, y - 0.5, x, y - interpolationRatio(p11, level, p10));
                            }
                            else {
                                addSegment(x - 1, y - 1, x, y);  // p00 - p11
                            }
                        }
                        else if (p10 == level) {
                            if (p11 == level) {
                                addSegment(x - 1, y - interpolationRatio(p01, level, p00), x, y - 0.5);
                            }
                            else {
                                addSegment(x - 1, y, x, y - 1);  // p01 - p10
                            }
                        }
                        else {
                            addSegment(x - 0.5, y, x - interpolationRatio(p10, level, p00), y - 1);
                        }
                    }
                }
                else if (refNum == 3) { // three values equal level
                    // Same rule with three corners on the level, except that for direction 1 any
                    // corner above the level makes the edges depend on the neighbouring pair.
                    boolean isTrusted = !(direction == -1 && testNum == 0 || direction == 1 && testNum != 0);

                    if (p00 == p10 && (isTrusted || hasOpenAbove(level, key1, x, direction)))
                        addSegment(x - 1, y - 1, x, y - 1);  // p00 - p10

                    if (p01 == p00 && (isTrusted || hasOpenBelow(level, key1, x, direction)))
                        addSegment(x - 1, y - 1, x - 1, y);  // p00 - p01
                }
                else {                    // all four values equal level
                    // With all four corners on the level, every edge depends on the neighbouring
                    // pair, so a flat region yields lines only along its border.
                    if (hasOpenAbove(level, key1, x, direction))
                        addSegment(x - 1, y - 1, x, y - 1);  // p00 - p10

                    if (hasOpenBelow(level, key1, x, direction))
                        addSegment(x - 1, y - 1, x - 1, y);  // p00 - p01
                }

                // Only cells with at least two corners on the level can have a flat edge to close.
                if (refNum >= 2) {
                    // Close the bottom and right edges if the data beyond them is missing
                    int key3 = key2 + columns;
                    // Edges are normally drawn only on the top and left of a cell. The bottom edge
                    // is added here when the cell is on the last row, or when the row below has a
                    // missing value at either corner. Otherwise the cell below draws it as its own
                    // top edge.
                    if (key3 >= data.length || data[key3 + x - 1] == Chart.NoValue || data[key3 + x] == Chart.NoValue)
                        addSegment(x - 1, y, x, y);  // p01 - p11

                    double p20 = (x < columns - 1) ? data[key1 + x + 1] : Chart.NoValue;
                    double p21 = (x < columns - 1) ? data[key2 + x + 1] : Chart.NoValue;
                    // Likewise, the right edge is added when x is the last column or the column to
                    // the right has a missing value in either row, because no cell to the right
                    // will draw it as its left edge.
                    if (x >= columns - 1 || data[key1 + x + 1] == Chart.NoValue || data[key2 + x + 1] == Chart.NoValue)
                        addSegment(x, y - 1, x, y);  // p10 - p11
                }
            } // for x
            // The current row becomes the upper row of the next row of cells.
            key1 = key2;
        }
    }

    // Fraction of the way from p1 to p2 at which the level is reached.
    private double interpolationRatio(double p1, double level, double p2)
    {
        return (level - p1) / (p2 - p1);
    }

    // Checks the pair of points in the row above the top edge of the cell.
    private boolean hasOpenAbove(double level, int key, int x, int direction)
    {
        // key is the start of row y - 1, so key2 indexes column x of row y - 2, and the pair
        // checked is columns x - 1 and x one row up. key2 is at most 0 only when the top edge lies
        // on row 0; there is no row above, so the edge counts as open.
        int key2 = key - columns + x;
        if (key2 <= 0)
            return true;
        return crossesLevel(level, data[key2 - 1], data[key2], direction);
    }

    // Checks the pair of points in the column left of the left edge of the cell.
    private boolean hasOpenBelow(double level, int key, int x, int direction)
    {
        // At x = 1 the left edge is column 0 and nothing lies to its left, so the edge counts as
        // open. Otherwise the pair is column x - 2 in rows y - 1 and y.
        if (x <= 1)
            return true;
        int key2 = key + x - 2;
        return crossesLevel(level, data[key2], data[key2 + columns], direction);
    }

    // direction 0: true unless both points equal the level. direction > 0 (< 0): true if a point is
    // missing or both points are at or below (above) the level with at least one strictly.
    private boolean crossesLevel(double level, double p1, double p2, int direction)
    {
        if (direction == 0)
            return p1 != level || p2 != level;
        if (direction > 0)
            return (p1 == Chart.NoValue || p2 == Chart.NoValue) ||
                (p1 < level && p2 <= level) ||
                (p1 <= level && p2 < level);
        else
            return (p1 == Chart.NoValue || p2 == Chart.NoValue) ||
                (p1 > level && p2 >= level) ||
                (p1 >= level && p2 > level);
    }

    //
    // Clever Label Placement
    //

    private static class Polyline
    {
        private double[] xs;
        private double[] ys;
        private double[] cumLength;
        private int startIndex;
        private int endIndex;

        /**
         * Keeps the caller's arrays rather than copying them. numPoints must be at least 1.
         * cumLength[i] is the length from point 0 to point i; for example, points (0,0), (3,4) and
         * (3,10) give 0, 5 and 11.
         */
        Polyline(double[] xData, double[] yData, int numPoints)
        {
            // Store the x, y points.
            xs = xData;
            ys = yData;

            // Curve starts/end at the full range of the XY data
            setRange(0, numPoints - 1);

            // Also precalculate the cumulative length along the curve, to speed up length calculations
            cumLength = new double[numPoints];
            cumLength[0] = 0;
            for (int i = 1; i < numPoints; ++i) {
                cumLength[i] = cumLength[i - 1] + MathUtil.hypot(xData[i] - xData[i - 1],
                    yData[i] - yData[i - 1]);
            }
        }

        // Set the start/end points of the curve we consider
        void setRange(int startIndex, int endIndex)
        {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        // Get the logical start/end of the curve we consider
        int getStartIndex() { return startIndex; }
        int getEndIndex() { return endIndex; }

        // Given a fractional starting index, find the index reached by moving the specified length forwards
        // (positive distance) or backwards (negative distance) along the curve. Returns a negative value if
        // the move leaves the range of the curve.
        double advanceAlongCurve(double srcIndex, double totalDistance)
        {
            if (totalDistance == 0)
                return srcIndex;

            // Only the integer part selects the segment. A source at or past the range end, or
            // before its start, fails immediately.
            int index = (int) srcIndex;
            if ((index >= getEndIndex()) || (index < getStartIndex()))
                return -1;

            if (totalDistance < 0) {
                // Need to move backwards. Subtract the distance to the source point.
                totalDistance += segmentLength(index) * (srcIndex - index);
                while ((totalDistance < 0) && (index > getStartIndex())) {
                    --index;
                    totalDistance += segmentLength(index);
                }

                if (totalDistance < 0)
                    return -1;
                else
                    srcIndex = index;
            }

            // Add the distance to the destination point
            double segLength = segmentLength(index);
            // This is the distance from srcIndex to the end of its segment. For example, with
            // segments of length 10, srcIndex 0.5 and distance 12, 5 is used here and the
            // remaining 7 falls in segment 1, giving 1.7.
            double finalDistance = segLength * (index + 1 - srcIndex);
            if (finalDistance >= totalDistance)
                return index + 1 - (finalDistance - totalDistance) / segLength;

            totalDistance -= finalDistance;
            while (totalDistance > 0) {
                ++index;
                if (index >= getEndIndex())
                    break;
                segLength = segmentLength(index);
                if (segLength >= totalDistance)
                    return index + totalDistance / segLength;

                totalDistance -= segLength;
            }

            // Reached only by running past the range end. totalDistance is then positive, so the
            // result is negative.
            return -totalDistance;
        }

        // Starting at a specified point, inside the curve, walk forwards until the curve is at least the distance
        // radius from the point. Returns the fractional index of the new point, or -1 if there is none.
        double intersectCircle(double startIndex, double radius)
        {
            double startX = xAt(startIndex);
            double startY = yAt(startIndex);

            double targetDist = radius * radius;
            for (int index = (int) startIndex + 1; index <= getEndIndex(); ++index) {
                double distSqr = MathUtil.lengthSquared(startX - xs[index], startY - ys[index]);
                if (distSqr >= targetDist) {
                    double ret = -1;
                    if (index == (int) startIndex + 1)
                        ret = Math.min(index, startIndex + radius / segmentLength(index - 1));
                    else {
                        // Intersects circle within current segment. Solve the quadratic for the crossing point.
                        double x2 = xs[index - 1] - startX;
                        double y2 = ys[index - 1] - startY;
                        double x3 = xs[index] - startX;
                        double y3 = ys[index] - startY;

                        // Solves |P(index-1) + u (P(index) - P(index-1)) - start|² = radius² for u
                        // within the segment. The discriminant is clamped at 0 so rounding cannot
                        // produce NaN.
                        double a = MathUtil.lengthSquared(x3 - x2, y3 - y2);
                        double b = 2 * (x2 * (x3 - x2) + y2 * (y3 - y2));
                        double c = MathUtil.lengthSquared(x2, y2) - targetDist;

                        double discriminant = Math.sqrt(Math.max(0, b * b - 4 * a * c));

                        double u1 = (-b + discriminant) / (2 * a);
                        double u2 = (-b - discriminant) / (2 * a);
                        // The smaller root is taken when both are non-negative, otherwise the
                        // larger one, so the crossing is not placed before the segment start.
                        ret = index - 1 + (!(u1 < 0) && !(u2 < 0) ? Math.min(u1, u2) : Math.max(u1, u2));
                    }

                    return ret;
                }
            }

            return -1;
        }

        // Check if the path between two points in the polyline is basically a straight line.
        boolean isStraightPath(double fromIndex, double toIndex, double tolerance)
        {
            double fromX = xAt(fromIndex);
            double fromY = yAt(fromIndex);
            double toX = xAt(toIndex);
            double toY = yAt(toIndex);

            double dx = toX - fromX;
            double dy = toY - fromY;
            double lengthSqr = dx * dx + dy * dy;
            // perpDistance is the cross product, i.e. the distance from the chord times the chord
            // length. Comparing its square with tolerance² × length² therefore tests distance ≤
            // tolerance without a square root.
            double errorSqr = tolerance * tolerance * lengthSqr;

            for (int index = (int) fromIndex + 1, endIndex = (int) Math.ceil(toIndex); index < endIndex; ++index) {
                double perpDistance = Math.abs((xs[index] - fromX) * dy - (ys[index] - fromY) * dx);
                if (perpDistance * perpDistance > errorSqr)
                    return false;

                // The dot product must lie in (0, length²]: every inner point projects strictly
                // past the start of the chord and not beyond its end, so a path that doubles back
                // is rejected.
                double newDx = (xs[index] - fromX) * dx + (ys[index] - fromY) * dy;
                if ((newDx <= 0) || (newDx > lengthSqr))
                    return false;
            }

            return true;
        }

        // Get position of point at a specified fractional index
        double xAt(double index) { return xs[(int)index] + (xs[(int)index + 1] - xs[(int)index]) * (index - (int)index); }
        double yAt(double index) { return ys[(int)index] + (ys[(int)index + 1] - ys[(int)index]) * (index - (int)index); }

        // The length of a segment (that starts at the specified index of a control point)
        private double segmentLength(int index) { return cumLength[index + 1] - cumLength[index]; }

        // Calculate the cumulative length between two points. The points do not need to be control points - they can be any points on the
        // straight line segments of the polyline - just specify the fractional index of the points.
        double arcLengthBetween(double index1, double index2)
        {
            // Example with segments of length 10: from 0.5 to 2.25 gives 5 + 10 + 2.5 = 17.5.
            int startIndex = (int) Math.ceil(index1);      // First integer index after index1
            int endIndex = (int) Math.floor(index2);       // Last integer index before index2

            if (startIndex > endIndex)        // Only one segment in range
                return segmentLength(endIndex) * (index2 - index1);

            // The path start in the middle of a segment
            double distance = 0;
            if (startIndex != index1)
                distance += segmentLength(startIndex - 1) * (startIndex - index1);

            // Calculate the cumulative length of all segments within range fully
            if (endIndex != startIndex)
                distance += cumLength[endIndex] - cumLength[startIndex];

            // The path ends within a segment
            if (endIndex != index2)
                distance += segmentLength(endIndex) * (index2 - endIndex);

            return distance;
        }
    }

    private static class LabelBox
    {
        double startIndex;
        double endIndex;
        double centerX;
        double centerY;
        double angle;
        private double[] corners;
        private double minX, maxX, minY, maxY;

        LabelBox(double startIndex, double endIndex, double centerX, double centerY, int labelWidth, int labelHeight, double angle)
        {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.centerX = centerX;
            this.centerY = centerY;
            this.angle = angle;

            // The corners are the label rectangle rotated by angle about its centre, stored as x,
            // y pairs in order around the rectangle. The axis-aligned bounds are kept for a quick
            // reject in overlaps.
            double sinTheta = MathUtil.sinDeg(-angle);
            double cosTheta = MathUtil.cosDeg(-angle);

            double w2 = labelWidth / 2.0;
            double h2 = labelHeight / 2.0;
            double w2cos = w2 * cosTheta;
            double h2sin = h2 * sinTheta;
            double w2sin = w2 * sinTheta;
            double h2cos = h2 * cosTheta;

            corners = new double[8];
            corners[0] = centerX + w2cos + h2sin;
            corners[1] = centerY - w2sin + h2cos;
            corners[2] = centerX - w2cos + h2sin;
            corners[3] = centerY + w2sin + h2cos;
            corners[4] = centerX - w2cos - h2sin;
            corners[5] = centerY + w2sin - h2cos;
            corners[6] = centerX + w2cos - h2sin;
            corners[7] = centerY - w2sin - h2cos;

            minX = maxX = corners[0];
            minY = maxY = corners[1];
            for (int i = 2; i < corners.length; i += 2) {
                minX = Math.min(minX, corners[i]);
                maxX = Math.max(maxX, corners[i]);
                minY = Math.min(minY, corners[i + 1]);
                maxY = Math.max(maxY, corners[i + 1]);
            }
        }

        boolean fitsWithin(int xMin, int yMin, int xMax, int yMax)
        {
            return !(minX < xMin) && !(minY < yMin) && !(maxX > xMax) && !(maxY > yMax);
        }

        // Determine if two rotated rectangles overlap
        boolean overlaps(LabelBox other)
        {
            // Disjoint bounding boxes cannot overlap, so the axis test runs only when the boxes
            // meet.
            if ((minX > other.maxX) || (maxX < other.minX) || (minY > other.maxY) || (maxY < other.minY))
                return false;

            return separatedByAxes(corners, other.corners, true);
        }

        // Use the Separating Axis Theorem (SAT) to find if two polygons overlap. If evenOnly is true, only the
        // first half of the edges of each polygon are used as axes (enough for rectangles).
        private boolean separatedByAxes(double[] p1, double[] p2, boolean evenOnly)
        {
            for (int polys = 0; polys < 2; ++polys) {
                // Check all separating axes on the 1st and then the 2nd polygon
                double[] s1 = (polys == 0) ? p1 : p2;
                // A rectangle's opposite edges are parallel, so with evenOnly the first two edges
                // (points 0-1 and 1-2) give every needed axis: e is 4 and i takes 0 and 2.
                for (int i = 0, e = s1.length / (evenOnly ? 2 : 1); i < e; i += 2) {
                    int k = (i + 2) % s1.length;    // Index of next point

                    // (dx, dy) is the normal of the edge from point i to point k, used as the separating axis.
                    double xR1 = s1[i];
                    double yR1 = s1[i + 1];
                    double xR2 = s1[k];
                    // (dx, dy) = (y2 - y1, x1 - x2) is perpendicular to the edge. It need not be
                    // unit length, since only the order of the projections matters.
                    double dx = s1[k + 1] - yR1;
                    double dy = xR1 - xR2;

                    // Calculate the min/max projections of polygon 1 onto the separating axis
                    double minProj1 = 1.7E308;
                    double maxProj1 = -1.7E308;
                    for (int j = 0; j < p1.length; j += 2) {
                        double proj = dx * p1[j] + dy * p1[j + 1];
                        if (proj < minProj1)
                            minProj1 = proj;
                        if (proj > maxProj1)
                            maxProj1 = proj;
                    }

                    // Calculate the min/max projections of polygon 2 onto the separating axis
                    double minProj2 = 1.7E308;
                    double maxProj2 = -1.7E308;
                    for (int j = 0; j < p2.length; j += 2) {
                        double proj = dx * p2[j] + dy * p2[j + 1];
                        if (proj < minProj2)
                            minProj2 = proj;
                        if (proj > maxProj2)
                            maxProj2 = proj;
                    }

                    // The polygons are separated if their projections do not overlap on this axis.
                    if ((maxProj1 < minProj2) || (maxProj2 < minProj1))
                        return false;
                }
            }

            // No tested axis separates the polygons, so true means they overlap and false means
            // they are separated.
            return true;
        }

        // Paint the label on the chart.
        void placeOn(DrawArea dest, DrawArea labelPic)
        {
            // Rotation angle, normalized by 360
            double theta = MathUtil.positiveMod(-angle, 360);

            double sinTheta = MathUtil.sinDeg(theta);
            double cosTheta = MathUtil.cosDeg(theta);
            double centerX1 = centerX;
            double centerY1 = centerY;
            double w2 = (labelPic.getWidth() - 1) / 2.0;
            double h2 = (labelPic.getHeight() - 1) / 2.0;
            // Moves from the label centre to the position passed to drawRotated, using the
            // picture's half size rotated by theta.
            centerX1 -= w2 * cosTheta + h2 * sinTheta;
            centerY1 -= -w2 * sinTheta + h2 * cosTheta;

            if (theta <= 90)
                centerY1 += sinTheta;
            else if (theta <= 180) {
                centerX1 -= cosTheta;
                centerY1 += 1;
            }
            else if (theta <= 270) {
                centerX1 += 1;
                centerY1 -= cosTheta;
            }
            else
                centerX1 -= sinTheta;

            // Draw the label
            dest.drawRotated(labelPic, centerX1, centerY1, theta);
        }
    }

    // Signed squared cosine of the angle at (x0, y0) between the directions to (x1, y1) and (x2, y2).
    private double angleCosine(double x1, double y1, double x0, double y0, double x2, double y2)
    {
        double dx1 = x1 - x0;
        double dy1 = y1 - y0;
        double dx2 = x2 - x0;
        double dy2 = y2 - y0;
        double dot = dx1 * dx2 + dy1 * dy2;
        double dd = MathUtil.lengthSquared(dx1, dy1) * MathUtil.lengthSquared(dx2, dy2);
        // Returns cos·|cos| of the angle. A zero-length direction gives -1, the value of a
        // straight continuation, so repeated points never count as sharp turns. The callers'
        // threshold of -0.067 is about -(0.259)², so an angle below roughly 105 degrees counts as
        // a sharp turn.
        return (0 == dd) ? -1 : Math.abs(dot) * dot / dd;
    }

    /**
     * Kept across chains, so labels on later contour lines avoid those already placed. Each
     * chain's boxes begin at the startIndex recorded for that chain.
     */
    private ArrayList<LabelBox> labelBoxes = new ArrayList<>();

    //
    // Draw the traced contour lines and the text boxes on them.
    //
    // dest - The drawing surface
    // x, y, w, h - The contour plotting region
    // reversedClip - If true, the x and y coordinates of the contour points are swapped.
    // lineColor - The color of the lines
    // lineStyle - The style of the lines
    // lineDensity - If positive, the tolerance used to simplify the lines
    // labelBox - The text to draw at the contour lines.
    // labelPadding - The spacing between labels along a line
    // labelDensity - The minimum length of a line part to get labels (defaults to 3 label widths)
    void drawLabeledContour(DrawArea dest, int x, int y, int w, int h, boolean reversedClip, int lineColor,
        int lineStyle, double lineDensity, TextBox labelBox, double labelPadding, int labelDensity)
    {
        // The region on the screen: x and y swap places with reversedClip, like the points
        final int xMin = reversedClip ? y : x;
        final int xMax = reversedClip ? y + h : x + w;
        final int yMin = reversedClip ? x : y;
        final int yMax = reversedClip ? x + w : y + h;

        // Calculate the label settings
        double minRadius = -1;

        int labelWidth = labelBox.getWidth();
        int labelHeight = labelBox.getHeight();

        // A negative labelDensity means three label widths.
        if (labelDensity < 0)
            labelDensity = 3 * labelWidth;

        // minRadius is the straightness tolerance for label positions: a quarter of the font size,
        // and at least 1.
        if (minRadius < 0)
            minRadius = Math.max(1.0, labelBox.getFontSizeX() / 4.0);

        // Iterate over all contour lines and add labels
        for (int idy = 0; idy < chains.size(); ++idy) {
            PointDeque polyline = (PointDeque)chains.get(idy);
            int m = polyline.size();
            if (m < 2)
                continue;

            double[] xData = new double[m];
            double[] yData = new double[xData.length];
            for (int i = xData.length - 1; i >= 0; --i) {
                long key = polyline.items[i + polyline.head];
                // Each point packs x in the high 32 bits and y in the low 32 bits, both signed and
                // in 1/16 units, offset by the plot origin; a stored 40 becomes 2.5.
                xData[i] = x + (int)((key >> 32) & 0xffffffffL) / 16.0;
                yData[i] = y + (int)(key & 0xffffffffL) / 16.0;
            }

            if (reversedClip) {
                double[] tmpData = xData;
                xData = yData;
                yData = tmpData;
            }

            int numPoints = yData.length;

            // Simplify the polyline to reduce the number of segments.
            if (lineDensity > 0)
                numPoints = BarShapeUtil.simplifyPath(xData, yData, 0, xData.length - 1, lineDensity);

            // Does the contour line start and end at the same point?
            int startIndex = labelBoxes.size();
            // A closed line needs at least 4 points: three corners plus the repeated start. It is
            // treated as a smooth loop only if the join at the start point is not a sharp turn.
            boolean isClosed = numPoints >= 4 && xData[0] == xData[numPoints - 1] && yData[0] == yData[numPoints - 1];
            boolean isClosedLoop = isClosed && (angleCosine(xData[numPoints - 2], yData[numPoints - 2],
                xData[0], yData[0], xData[1], yData[1]) <= -0.067);

            // Exceptions are the points where the polyline does not flow smoothly into the next segment.
            ArrayList<Integer> exceptions = new ArrayList<>();
            exceptions.add(0);

            for (int i = 1; i < (numPoints - 1) && labelWidth > 0; ++i) {
                // Signed squared cosine of the angle at this point between the segments before and after it
                double flowCos = angleCosine(xData[i - 1], yData[i - 1], xData[i], yData[i], xData[i + 1], yData[i + 1]);
                if (flowCos > -0.067) {
                    // The polyline makes a sharp turn at this point. We consider this an exception.
                    // If this is a closed loop, we shift the polyline to make this point the start/end.
                    if (isClosedLoop) {
                        // Rotates the loop to start and end at the sharp point: points i to
                        // numPoints - 1 (the last equals point 0), then points 1 to i. The count
                        // stays numPoints, and the duplicate of point 0 is dropped.
                        double[] tmpX = new double[numPoints];
                        double[] tmpY = new double[tmpX.length];
                        int j = 0;
                        for (int k = i; k < numPoints; ++k) {
                            tmpX[j] = xData[k];
                            tmpY[j++] = yData[k];
                        }
                        for (int k = 1; k <= i; ++k) {
                            tmpX[j] = xData[k];
                            tmpY[j++] = yData[k];
                        }

                        xData = tmpX;
                        yData = tmpY;
                        // The loop's ++i restarts the scan at 1 over the rotated line, now handled
                        // as open, so any later sharp points become exceptions.
                        i = 0;
                        isClosedLoop = false;
                    }
                    else
                        exceptions.add(i);
                }
            }
            // Exceptions always include both ends, so consecutive pairs split the whole line into
            // parts that are labelled separately.
            exceptions.add(numPoints - 1);

            Polyline polylineObj = new Polyline(xData, yData, numPoints);
            for (int i = 0; i < (exceptions.size() - 1) && labelWidth > 0; ++i) {
                polylineObj.setRange(exceptions.get(i), exceptions.get(i + 1));

                // Find label positions
                int oriLabelCount = labelBoxes.size();
                double polylineLength = polylineObj.arcLengthBetween(polylineObj.getStartIndex(), polylineObj.getEndIndex());
                // Parts shorter than the label, or shorter than labelDensity, get no labels.
                if ((polylineLength < labelWidth) || (polylineLength < labelDensity))
                    continue;

                double labelDistance = labelPadding;
                double startXStart = Math.max(labelWidth / 2.0, (labelDistance - labelWidth) / 2.0);

                if (isClosedLoop) {
                    // Number of labels that fit
                    int labelCount = (int)Math.floor(polylineLength / (labelDistance + labelWidth));
                    if (labelCount > 0) {
                        // Change labelDistance so that the labels are evenly spread out over the closed loop
                        labelDistance = (polylineLength / labelCount) - labelWidth;
                        startXStart = labelDistance / 2.0;
                    }
                }
                else {
                    // Number of labels that fit; center them along the line
                    int labelCount = (int)Math.floor(polylineLength / (labelDistance + labelWidth));
                    if (labelCount > 0)
                        startXStart = (polylineLength - labelDistance * (labelCount - 1) - labelWidth * labelCount) / 2.0;
                }

                // Each next label starts labelDistance past the previous label's end. A negative
                // advance means the end of the part was passed.
                for (double startX = polylineObj.advanceAlongCurve(polylineObj.getStartIndex(), startXStart); startX >= 0;
                    startX = polylineObj.advanceAlongCurve(labelBoxes.get(labelBoxes.size() - 1).endIndex, labelDistance))
                {
                    LabelBox newLabel = findLabelPosition(polylineObj, startX, polylineObj.getEndIndex(),
                        labelWidth, labelHeight, minRadius, xMin, yMin, xMax, yMax);
                    if (newLabel == null)
                        break;

                    labelBoxes.add(newLabel);
                }

                if (labelBoxes.size() == oriLabelCount) {
                    // No label found; try the middle of the line, then the part before it
                    startXStart = polylineObj.advanceAlongCurve(polylineObj.getStartIndex(), (polylineLength - labelWidth) / 2.0);
                    LabelBox newLabel = findLabelPosition(polylineObj, startXStart, polylineObj.getEndIndex(), labelWidth, labelHeight, minRadius, xMin, yMin, xMax, yMax);
                    if (newLabel == null) {
                        // When the middle fails, the search covers the stretch from the start to
                        // the middle. On an open part it first skips fontSize × 96 / 72, which is
                        // 16 for a size of 12.
                        double labelsXStart = isClosedLoop ? polylineObj.getStartIndex() : polylineObj.advanceAlongCurve(polylineObj.getStartIndex(), labelBox.getFontSizeX() * 96.0 / 72.0);
                        newLabel = findLabelPosition(polylineObj, labelsXStart, startXStart, labelWidth, labelHeight, minRadius, xMin, yMin, xMax, yMax);
                    }
                    if (newLabel != null)
                        labelBoxes.add(newLabel);
                }

                // Drop the last label if it is too close to the first one across the start of the loop
                if (isClosedLoop && (labelBoxes.size() > (oriLabelCount + 1)) && ((polylineObj.arcLengthBetween(0, labelBoxes.get(startIndex).startIndex) +
                    polylineObj.arcLengthBetween(labelBoxes.get(labelBoxes.size() - 1).endIndex, polylineObj.getEndIndex())) < labelPadding))
                    labelBoxes.remove(labelBoxes.size() - 1);
            }

            // Add a dummy label at the end of the polyline
            labelBoxes.add(new LabelBox(numPoints - 1, numPoints - 1, 0, 0, 0, 0, 0));
            polylineObj.setRange(0, numPoints - 1);

            // Draw the polyline, skipping the parts covered by labels
            if (isClosed)
                dest.setPreviousSegment(xData[numPoints - 2], yData[numPoints - 2], xData[0], yData[0], lineStyle);
            else
                dest.beginLineDrawing();

            // Draws the line from lastIndex to each label's start, then jumps to that label's end.
            // The dummy box at the last point makes this loop draw the final stretch after the
            // last label.
            double lastIndex = 0;
            for (int i = startIndex; i < labelBoxes.size(); ++i) {
                LabelBox labelBox0 = labelBoxes.get(i);        // The segment up to this label point
                int startSegment = (int)Math.ceil(lastIndex); // The first control point after the previous label
                int endSegment = (int)Math.floor(labelBox0.startIndex); // The last control point before this label

                if (startSegment <= endSegment) {
                    // Draw the first part of the polyline, from the end of the last label to the next control point
                    if (startSegment != lastIndex)
                        dest.drawLine(polylineObj.xAt(lastIndex), polylineObj.yAt(lastIndex), xData[startSegment], yData[startSegment], lineColor, lineStyle);

                    // Draw zero or more segments in between the labels
                    for (int i2 = startSegment; i2 < endSegment; ++i2)
                        dest.drawLine(xData[i2], yData[i2], xData[i2 + 1], yData[i2 + 1], lineColor, lineStyle);

                    // Draw the last part, from the last control point to the start of the current label
                    if (endSegment != labelBox0.startIndex)
                        dest.drawLine(xData[endSegment], yData[endSegment], polylineObj.xAt(labelBox0.startIndex), polylineObj.yAt(labelBox0.startIndex), lineColor, lineStyle);
                }
                else {
                    // Both ends are within the same segment - we can draw a straight line
                    dest.drawLine(polylineObj.xAt(lastIndex), polylineObj.yAt(lastIndex), polylineObj.xAt(labelBox0.startIndex), polylineObj.yAt(labelBox0.startIndex), lineColor, lineStyle);
                }

                lastIndex = labelBox0.endIndex;
            }
            labelBoxes.remove(labelBoxes.size() - 1);        // Remove the dummy point at the last of the polyline

            // Create a drawing area for drawing the text
            final int padding = 5;
            // The label is rendered once into a padded layer, and the same picture is placed at
            // every box of this chain.
            DrawArea pic = dest.createDrawArea(labelBox.getWidth() + 2 * padding, labelBox.getHeight() + 2 * padding);
            labelBox.setOffset(padding, padding, Chart.TopLeft);
            labelBox.draw(pic);

            // Draw the text
            for (int i = startIndex; i < labelBoxes.size(); ++i)
                labelBoxes.get(i).placeOn(dest, pic);
        }
    }

    // Starting at a specified index into the polyline, find a label box that lies on a straight part of the line,
    // does not sit on a plot area edge, fits within the plot area and does not overlap existing labels.
    private LabelBox findLabelPosition(Polyline polyline, double startIndex, double endIndex, int labelWidth, int labelHeight,
        double minRadius, int xMin, int yMin, int xMax, int yMax)
    {
        while ((startIndex >= 0) && (startIndex < endIndex)) {
            // The label spans the chord from startIndex to where the line first leaves a circle of
            // radius labelWidth + 1 around that point.
            double labelEnd = polyline.intersectCircle(startIndex, 1 + labelWidth);
            if (labelEnd < 0)
                return null;

            if (!polyline.isStraightPath(startIndex, labelEnd, minRadius)) {  // Must be straight line
                // On a bent or edge-hugging span, the search moves on to the next control point.
                startIndex = (int) startIndex + 1;
                continue;
            }

            double p1X = polyline.xAt(startIndex);        // Start position of the line
            double p1Y = polyline.yAt(startIndex);
            double p2X = polyline.xAt(labelEnd);          // End position of the line
            double p2Y = polyline.yAt(labelEnd);
            double dx = p2X - p1X;                        // Horizontal and vertical distance between the two end points
            double dy = p2Y - p1Y;

            if (((dx == 0) && ((p1X <= xMin) || (p1X >= xMax))) || ((dy == 0) && ((p1Y <= yMin) || (p1Y >= yMax)))) {
                // Special case - the line is vertical or horizontal and it touches the plot area edge. It should not be
                // placed at the plot area edge - we move it to the next point.
                startIndex = (int) startIndex + 1;
                continue;
            }

            // Direction of the line
            double angle = MathUtil.atan2Deg(dy, dx);

            // Labels that are more than 90 degrees and less than 270 degrees are upside down - we flip them to normalize
            if ((angle > 90) && (angle < 270))
                angle = (angle + 180) % 360;

            double centerX = (p1X + dx / 2.0);        // Calculate the center of the label
            double centerY = (p1Y + dy / 2.0);

            LabelBox box = new LabelBox(startIndex, labelEnd, centerX, centerY, labelWidth, labelHeight, angle);

            // The box must fit within the plot area and must not overlap any label found so far.
            boolean isOverlap = !box.fitsWithin(xMin, yMin, xMax, yMax);
            for (int j = 0; j < labelBoxes.size() && !isOverlap; ++j)
                isOverlap = labelBoxes.get(j).overlaps(box);

            if (isOverlap) {
                // On overlap, the search moves along the line by labelWidth, or by 1 if labelWidth
                // is less than 1.
                startIndex = polyline.advanceAlongCurve(startIndex, Math.max(1, labelWidth));
                continue;
            }

            return box;
        }

        return null;
    }
}
