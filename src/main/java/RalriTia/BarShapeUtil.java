package RalriTia;

import java.util.Arrays;
import java.util.HashMap;

class BarShapeUtil
{
    /**
     * Inserts query at a {queryParam} placeholder, or otherwise appends it after '?' or '&'. An
     * empty url always gives "".
     */
    static String appendQuery(String url, String query) {
        if (MathUtil.isNullOrEmpty(url)) return "";
        else if (url.indexOf("{queryParam}") != -1) {
            if (null != query)
                query.replace('&', (char)0x1e);
            return replaceAll(url, "{queryParam}", query);
        } else if (!MathUtil.isNullOrEmpty(query) && !query.equals(" ")) {
            StringBuffer buffer = new StringBuffer(url);
            char c = query.charAt(0);

            // If the query param does not start with '?' or '&', then add one appropriately.
            if ((c != '?') && (c != '&'))
                buffer.append((url.indexOf('?') != -1) ? '&' : '?');

            return buffer.append(query).toString();
        } else
            return url;
    }

    static String withDefault(String item, String currentValue) {
        // An empty item keeps currentValue. Otherwise each {default} in item is replaced by
        // currentValue.
        if (MathUtil.isNullOrEmpty(item)) return currentValue;
        else return replaceAll(item, "{default}", currentValue);
    }

    static String replaceAll(String s, String toReplace, String replacement) {
        if (null == s)
            return s;

        if (null == replacement)
            replacement = "";

        // Search for "toReplace" from "fromIndex".
        int fromIndex = 0;
        int foundIndex;
        // The search resumes after the inserted text, so a replacement that contains toReplace is
        // not expanded again: replacing "a" with "aa" in "aXa" gives "aaXaa".
        while ((fromIndex < s.length()) && ((foundIndex = s.indexOf(toReplace, fromIndex)) != -1)) {
            // Found the "toReplace" string at foundIndex.
            s = new StringBuffer(s).replace(foundIndex, foundIndex + toReplace.length(),
                replacement).toString();
            fromIndex = foundIndex + replacement.length(); // update search position for next search
        }

        return s;
    }

    static int[] sectorPoints(double baseRadiusX, double baseRadiusY, double topRadiusX,
        double topRadiusY, double sectorStartAngle, double sectorEndAngle) {
        // Each segment spans 30 degrees
        double segmentAngle = Math.PI / 6.0;

        // The scale factor applied to all radii
        final double heightScale = 1.035;

        // Adjust the radius
        baseRadiusX *= heightScale;
        baseRadiusY *= heightScale;
        topRadiusX *= heightScale;
        topRadiusY *= heightScale;

        // An end angle below the start angle wraps by 2 pi, so the sector runs clockwise through
        // 0.
        if (sectorEndAngle < sectorStartAngle)
            sectorEndAngle += Math.PI * 2;

        if (sectorStartAngle == sectorEndAngle)
            return null;

        // The approximate segments
        int segmentCount = (int)Math.max(1.0, Math.ceil(
            (sectorEndAngle - sectorStartAngle) / segmentAngle - 0.05));

        // Get the coordinates of the sector.
        int[] points;

        // With no top radius, the result is a wedge closed at the centre. Otherwise, base points
        // fill the front of the array and top points fill the back in reverse, so the polygon
        // traces one arc out and the other back.
        if (!((topRadiusX > 0) && (topRadiusY > 0))) {
            // Create the points for the base of the line shape
            points = new int[(segmentCount + 1) * 2 + 2];

            // Add the segments
            for (int i = 0; i <= segmentCount; ++i) {
                double angle = sectorStartAngle + segmentAngle * i;
                if (angle > sectorEndAngle)
                    angle = sectorEndAngle;

                points[i * 2] = (int)Math.round(baseRadiusX * Math.sin(angle));
                // Angle 0 points up (y is negated for screen coordinates), and angles increase
                // clockwise.
                points[i * 2 + 1] = -(int)Math.round(baseRadiusY * Math.cos(angle));
            }

            // The starting point to the center
            points[points.length - 2] = 0;
            points[points.length - 1] = 0;
        } else {
            points = new int[(segmentCount + 1) * 4];
            for (int i = 0; i <= segmentCount; ++i) {
                // Angle for this segment
                double angle = sectorStartAngle + segmentAngle * i;
                if (angle > sectorEndAngle)
                    angle = sectorEndAngle;

                int offset = i * 2;
                double x = Math.sin(angle);
                double y = Math.cos(angle);
                points[offset] = (int)Math.round(baseRadiusX * x);
                points[offset + 1] = -(int)Math.round(baseRadiusY * y);
                points[points.length - 2 - offset] = (int)Math.round(topRadiusX * x);
                points[points.length - 1 - offset] = -(int)Math.round(topRadiusY * y);
            }
        }

        return points;
    }

    // Create a thick line shape - a polygon that draw an approximate thick line
    // (x1, y1) - (x2, y2)
    // Return the line shape
    static int[] thickLinePoints(int x1, int y1, int x2, int y2, int lineWidth) {
        // For a diagonal, the normal has length lineWidth and is split into an inner and outer
        // part. For an axis-aligned line, the width is split the same way (width 5 gives 2 and 3)
        // and a 4-value rectangle is returned instead of a polygon.
        if (lineWidth <= 0) return null;
        else if ((x1 != x2) && (y1 != y2)) {
            // Calculate the normal vector of the line
            double vectorXInner = x2 - x1;
            double vectorYInner = y2 - y1;
            double scale = lineWidth / Math.sqrt(vectorXInner * vectorXInner +
                vectorYInner * vectorYInner);

            int vectorX = (int)MathUtil.round(-vectorYInner * scale);
            int vectorY = (int)MathUtil.round(vectorXInner * scale);
            int vectorInnerX = vectorX / 2;
            int vectorInnerY = vectorY / 2;
            int vectorOuterX = vectorX - vectorInnerX;
            int vectorOuterY = vectorY - vectorInnerY;

            // Calculate the four corner points
            return new int[]{x1 + vectorInnerX, y1 + vectorInnerY, x1 - vectorOuterX,
                y1 - vectorOuterY, x2 - vectorOuterX, y2 - vectorOuterY, x2 + vectorInnerX,
                y2 + vectorInnerY};
        } else {
            int innerDelta = lineWidth / 2;
            int outerDelta = lineWidth - innerDelta;

            if (x1 == x2) {
                x1 -= innerDelta;
                x2 += outerDelta;
            }
            if (y1 == y2) {
                y1 -= innerDelta;
                y2 += outerDelta;
            }
            return new int[]{x1, y1, x2, y2};
        }
    }

    // Swaps sequential coordinate pairs in the array.
    static int[] swapPairs(int[] points) {
        if (null != points) {
            for (int i = 0; i < points.length; i += 2) {
                int tmp = points[i];
                points[i] = points[i + 1];
                points[i + 1] = tmp;
            }
        }
        return points;
    }

    // Removes bad points from the array. Bad points have the y coordinate = 1.7e308, and they do
    // not use the x coordinate. The indexes of the starting point and ending point must all be
    // valid.
    private static int compactPoints(double[] x, double[] y, int startIndex, int endIndex) {
        int out = startIndex;
        for (int in = startIndex; in <= endIndex; ++in) {
            // The no-value marker 1.7e308 is matched by exact equality.
            if (y[in] != 1.7e308) {
                x[out] = x[in];
                y[out++] = y[in];
            }
        }
        return out - startIndex; // new length of the array
    }

    // Remove redundant points along a path so that the path is approximately represented without
    // significant errors.
    //
    // [x[startIndex], y[startIndex]] and [x[endIndex], y[endIndex]] are the first and last point
    // of the path. They are not considered redundant and will neither be removed nor modified.
    //
    // Redundant points are marked by setting y[] = 1.7e308 and are then removed. Returns the new
    // number of points.
    static int simplifyPath(double[] x, double[] y, int startIndex, int endIndex, double tolerance)
    {
        markDouglasPeucker(x, y, startIndex, endIndex, tolerance);
        return compactPoints(x, y, startIndex, endIndex);
    }

    // This method recursively mark redundant points along the path for deletion using
    // the Douglas-Peucker algorithm. The points have y coordinates set to 1.7e308.
    static void markDouglasPeucker(double[] x, double[] y, int startIndex, int endIndex,
        double tolerance) {
        // With fewer than 3 points there is nothing between the ends to remove. A tolerance of 0
        // or less keeps every point.
        if (endIndex < startIndex + 2) return;
        if (tolerance <= 0.0) return;

        double startX = x[startIndex];
        double startY = y[startIndex];
        double deltaX = x[endIndex] - startX;
        double deltaY = y[endIndex] - startY;
        double deltaXYSquare = deltaX * deltaX + deltaY * deltaY;

        // The point furthest to the side of the line (distance scaled by the line length)
        int indexSide = 0;
        double sideDistance = 0.0;

        // The point furthest beyond either end of the line (squared distance)
        int indexOutside = 0;
        double outsideSquareDistance = 0.0;

        for (int i = startIndex + 1; i < endIndex; ++i) {
            if (y[i] != 1.7e308) {
                double deltaXStart = x[i] - startX;
                double deltaYStart = y[i] - startY;

                // A dot product at or below 0 lies before the start, and one above the squared
                // length lies past the end. Only points in between are measured sideways.
                double dotProduct = deltaX * deltaXStart + deltaY * deltaYStart;
                if (dotProduct <= 0.0) {
                    // Point is before the start point
                    double startPointSquareDistance = deltaXStart * deltaXStart + deltaYStart * deltaYStart;
                    if (startPointSquareDistance > outsideSquareDistance) {
                        indexOutside = i;
                        outsideSquareDistance = startPointSquareDistance;
                    }
                } else if (dotProduct > deltaXYSquare) {
                    // Point is beyond the end point
                    double deltaXEnd = deltaXStart - deltaX;
                    double deltaYEnd = deltaYStart - deltaY;
                    double endPointSquareDistance = deltaXEnd * deltaXEnd + deltaYEnd * deltaYEnd;
                    if (endPointSquareDistance > outsideSquareDistance) {
                        indexOutside = i;
                        outsideSquareDistance = endPointSquareDistance;
                    }
                } else {
                    // Point is to the side of the line from start point to end point
                    double distance = Math.abs(deltaX * deltaYStart - deltaY * deltaXStart);
                    if (distance > sideDistance) {
                        indexSide = i;
                        sideDistance = distance;
                    }
                }
            }
        }

        // Split at the point furthest from the line if it is significant.
        double sideDistanceSquare = sideDistance * sideDistance;
        int splitIndex = indexSide;
        boolean needSplit;
        // Both distances are compared on the same footing by multiplying the outside squared
        // distance by the squared length.
        if (outsideSquareDistance * deltaXYSquare >= sideDistanceSquare) {
            needSplit = outsideSquareDistance > tolerance * tolerance;
            splitIndex = indexOutside;
        } else
            needSplit = sideDistanceSquare > tolerance * tolerance * deltaXYSquare;

        if (needSplit) {
            // The split point stays as the shared endpoint of both halves, so it is never marked.
            markDouglasPeucker(x, y, startIndex, splitIndex, tolerance);
            markDouglasPeucker(x, y, splitIndex, endIndex, tolerance);
        } else {
            for (int j = startIndex + 1; j < endIndex; ++j)
                y[j] = 1.7e308;
        }
    }

    // Test if the coordinates form a usable shape
    private static boolean hasNonZeroValue(int[] pointCoord) {
        // Check that there are at least 3 values, and that not all of them are 0
        if ((null == pointCoord) || (3 > pointCoord.length)) return false;
        int i = 0;
        while ((i < pointCoord.length) && (0 == pointCoord[i]))
            ++i;
        // All values are 0 - not a good shape.
        return i != pointCoord.length;
    }

    // Append the corrdinates in an array to a StringBuffer as area coordinate
    static boolean appendAreaShape(StringBuffer buffer, int[] pointCoord, int dataX, int dataY) {
        // Three values give a circle (x, y, radius), four give a rectangle with its corners put
        // into min/max order, and anything longer gives a polygon of x,y pairs. All are offset by
        // dataX and dataY except the radius.
        if (!hasNonZeroValue(pointCoord)) return false;
        else if (3 == pointCoord.length) {
            // Length is 3 - draw a circle
            buffer.append("shape=\"circle\" coords=\"");
            buffer.append(pointCoord[0] + dataX);
            buffer.append(',');
            buffer.append(pointCoord[1] + dataY);
            buffer.append(',');
            buffer.append(pointCoord[2]);
            buffer.append('"');
            return true;
        } else if (4 == pointCoord.length) {
            // Length is 4 - draw a rectangle
            buffer.append("shape=\"rect\" coords=\"");
            buffer.append(Math.min(pointCoord[0], pointCoord[2]) + dataX);
            buffer.append(',');
            buffer.append(Math.min(pointCoord[1], pointCoord[3]) + dataY);
            buffer.append(',');
            buffer.append(Math.max(pointCoord[0], pointCoord[2]) + dataX);
            buffer.append(',');
            buffer.append(Math.max(pointCoord[1], pointCoord[3]) + dataY);
            buffer.append('"');
            return true;
        } else {
            // Draw a polygon
            buffer.append("shape=\"poly\" coords=\"");
            for (int i = 0; i < pointCoord.length; i += 2) {
                buffer.append(pointCoord[i] + dataX);
                buffer.append(',');
                buffer.append(pointCoord[i + 1] + dataY);
                buffer.append(',');
            }
            // Remove last "," and add the ending double quote
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append('"');
            return true;
        }
    }

    // Get the corrdinates of the area to an area map tag
    static String getAreaCoords(int[] pointCoord, int dataX, int dataY) {

        if (!hasNonZeroValue(pointCoord))
            return null;

        StringBuffer o = new StringBuffer();
        appendAreaShape(o, pointCoord, dataX, dataY);
        return o.toString();
    }

    // Append the extra attributes and hyperlink to an area map tag
    private static void appendAltAndHref(StringBuffer s, String img, String href) {

        // Append the extra attributes and the hyperlink
        if (null != img && img.length() > 0)
            s.append(' ').append(img);
        if (href != null && href.length() > 0)
            s.append(" href=\"").append( href).append('"');
        s.append(" />\n");
    }

    // Format the extra attributes and hyperlink into an area map tag
    static void appendAreaTag(StringBuffer s, String coords, String  href, String img) {

        // Append the coordinates
        s.append("<area ").append( coords);
        appendAltAndHref(s, img, href);
    }

    // Format the corrdinates in an array to an area tag
    static void appendAreaElement(StringBuffer s, int[] pointCoord, int dataX, int dataY,
        String href, String img) {
        if (!hasNonZeroValue(pointCoord)) return;
        else {
            // Append the coordinates
            s.append("<area ");
            appendAreaShape(s, pointCoord, dataX, dataY);
            appendAltAndHref(s, img, href);
        }
    }

    // Parses the integer suffix after a prefix. Returns -2 if the prefix does not match, and -1
    // if there is no suffix or it is not a number.
    static int parseSuffixInt(String id, String prefix) {
        // For prefix "data": "data12" gives 12, "data" and "data1x" give -1, and "x1" gives -2.
        if (id.startsWith(prefix)) {
            if (id.length() <= prefix.length())
                return -1;

            int p1 = 0;
            for (int i = prefix.length(); i < id.length(); ++i) {
                char c = id.charAt(i);
                if ((c >= '0') && (c <= '9'))
                    p1 = p1 * 10 + c - '0';
                else
                    return -1;
            }
            return p1;
        } else
            return -2;
    }

    // Get the angle in the range 0 <= angle < 2 * pi.
    static double normalizeAngle(double angle) {
        return MathUtil.positiveMod(angle, Math.PI * 2);
    }

    static double midAngle(double angle1, double angle2) {
        // When angle2 is not greater than angle1, the arc wraps past 2 pi. For 5.5 and 0.5 the
        // result is 3 + pi, about 6.14, halfway along the wrapped arc.
        if (angle2 > angle1)
            return (angle1 + angle2) / 2.0;
        else
            return normalizeAngle((angle1 + angle2) / 2.0 + Math.PI);
    }

    // Determines if angle1 is closer to angle0 than angle2, with the differences normalized to
    // the range 0 to 2 * pi.
    static boolean isCloserAngle(double angle0, double angle1, double angle2) {
        return normalizeAngle(angle1 - angle0) < normalizeAngle(angle2 - angle0);
    }

    // Tests if the position is 3, 6 or 9 (the right column of a keypad layout)
    static boolean isFlippable(int quadrant) {
        return quadrant == 6 || quadrant == 9 || quadrant == 3;
    }

    // Swaps the left and right columns of a keypad layout position
    static int mirrorKeypadDigit(int quadrant) {
        switch (quadrant) {
            case 1:
                return 3;
            case 3:
                return 1;
            case 4:
                return 6;
            case 6:
                return 4;
            case 7:
                return 9;
            case 9:
                return 7;
            default:
                return quadrant;
        }
    }

    // Swaps the top and bottom rows of a keypad layout position
    static int rotateKeypadDigit(int quadrant) {
        switch (quadrant) {
            case 1:
                return 7;
            case 2:
                return 8;
            case 3:
                return 9;
            case 7:
                return 1;
            case 8:
                return 2;
            case 9:
                return 3;
            default:
                return quadrant;
        }
    }

    static int rotateAndMirror(int quadrant) {
        // Rotate plus mirror is a point reflection through 5: 1 and 9, 2 and 8, 3 and 7, and 4 and
        // 6 swap.
        return mirrorKeypadDigit(rotateKeypadDigit(quadrant));
    }

    // Tests if a value is a date from the year 1800 to 2200.
    private static final double minDate = new DateTimeValue(1800, 1, 1).toEpochSeconds();
    private static final double maxDate = new DateTimeValue(2200, 1, 1).toEpochSeconds();
    /**
     * The bounds are epoch seconds for 1800-01-01 and 2200-01-01.
     */
    static boolean isWithinRange(double d) {
        return MathUtil.isBetween(minDate, d, maxDate);
    }

    // Remove bad points from a grid data
    static void compactGrid(double[][] grids) {
        // Get the arrays
        double[] x = grids[0];
        double[] y = grids[1];
        double[] z = grids[2];
        double[] color;
        if (grids.length > 3)
            color = grids[3];
        else
            color = null;

        // Do nothing unless all arrays have the same length of at least 4.
        if ((MathUtil.arrayLength(x) != MathUtil.arrayLength(z)) || (MathUtil.arrayLength(y) != MathUtil.arrayLength(z)) ||
            (MathUtil.arrayLength(z) < 4))
            return;

        boolean hasColor = (MathUtil.arrayLength(color) > 0);

        // The number of good points kept so far.
        int goodPointCount = 0;

        for (int i = 0; i < x.length; ++i) {
            if (((x[i] != Chart.NoValue) && (y[i] != Chart.NoValue)) && (z[i] != Chart.NoValue)) {
                if (i != goodPointCount) {
                    // Compact the arrays
                    x[goodPointCount] = x[i];
                    y[goodPointCount] = y[i];
                    z[goodPointCount] = z[i];
                    if (hasColor)
                        color[goodPointCount] = color[i];
                }
                ++goodPointCount;
            }
        }

        // Erase garbage data
        for (int i = goodPointCount; i < x.length; ++i) {
            x[i] = y[i] = z[i] = Chart.NoValue;
            if (hasColor)
                color[i] = Chart.NoValue;
        }

        if (goodPointCount < 4)
            return; // need at least 4 points to form a grid

        // Try to normalize x coordinates into logical x coordinates 0, 1, ... Each logical x
        // coordinate replaces all x values in the x[] array that are equal.
        //
        // Return without changes if the data do not form a grid.
        //
        // Use a HashMap to store the x values. The value is the occurance count of each unique x
        // value.
        HashMap xValues = new HashMap();
        // Capping distinct x values at half the point count ensures each x has at least 2 y
        // values.
        int maxXCount = goodPointCount / 2;
        for (int i = 0; i < goodPointCount; ++i) {
            Double m = x[i];
            Integer n = (Integer)xValues.get(m);
            if (n != null)
                xValues.put(m, n.intValue() + 1);
            else if (xValues.size() < maxXCount)
                xValues.put(m, 1);
            else
                // Too many different x coordinate
                return;
        }

        int logicalWidth = xValues.size();
        if ((logicalWidth < 2) || (goodPointCount % logicalWidth != 0))
            // A valid grid needs at least 2 logical x values along each x line, and has same number
            // of points and y values
            return;
        int logicalHeight = goodPointCount / logicalWidth;

        // In a full grid, every x value occurs exactly logicalHeight times and every y value
        // exactly logicalWidth times.
        for (Object n : xValues.values()) {
            if (((Integer)n).intValue() != logicalHeight)
                return;
        }

        // Try to convert the y values into logical y coordinates
        HashMap yValues = new HashMap();
        for (int i = 0; i < goodPointCount; ++i) {
            Double m = y[i];
            Integer n = (Integer)yValues.get(m);
            if (n != null)
                yValues.put(m, n.intValue() + 1);
            else if (yValues.size() < logicalHeight)
                yValues.put(m, 1);
            else
                // Too many different y coordinate
                return;
        }
        if (yValues.size() != logicalHeight)
            return;

        for (Object n : yValues.values()) {
            if (((Integer)n).intValue() != logicalWidth)
                return;
        }

        // Map each x value to its sorted logical position
        {
            // HashMap order is unspecified, so the keys are sorted before their logical indexes
            // are assigned.
            double[] logicalPositions = new double[logicalWidth];
            int position = 0;
            for (Object l : xValues.keySet())
                logicalPositions[position++] = (Double)l;
            Arrays.sort(logicalPositions);

            for (int i = 0; i < logicalWidth; ++i)
                xValues.put(logicalPositions[i], i);
        }

        // Map each y value to its sorted logical position
        {
            double[] logicalPositions = new double[logicalHeight];
            int position = 0;
            for (Object l : yValues.keySet())
                logicalPositions[position++] = (Double)l;
            Arrays.sort(logicalPositions);

            for (int i = 0; i < logicalHeight; ++i)
                yValues.put(logicalPositions[i], i);
        }

        // The replacement data
        double[] newZ = new double[goodPointCount];
        double[] newColor = hasColor ? new double[goodPointCount] : null;

        // Move the data to the positions given by the logical x and y coordinates
        Arrays.fill(newZ, Chart.NoValue);
        for (int i = 0; i < goodPointCount; ++i) {
            // Get the logical positions
            int position = ((Integer)xValues.get(x[i])).intValue() + ((Integer)yValues.get(y[i])).intValue() * logicalWidth;

            // Place the data into the corresponding positions
            newZ[position] = z[i];
            if (hasColor)
                newColor[position] = color[i];
        }

        // Test the new z array that should only contain good values
        if (MathUtil.indexOf(newZ, Chart.NoValue) != -1)
            return;

        // The sorted unique x and y values
        x = new double[logicalWidth];
        y = new double[logicalHeight];
        for (Object l : xValues.keySet())
            x[((Integer)xValues.get(l)).intValue()] = (Double)l;
        for (Object l : yValues.keySet())
            y[((Integer)yValues.get(l)).intValue()] = (Double)l;

        // On success, grids[0] and grids[1] become the sorted unique x and y values, and z (and
        // color) are laid out row-major over them.
        grids[0] = x;
        grids[1] = y;
        grids[2] = z = newZ;
        if (hasColor)
            grids[3] = color = newColor;
    }

    // Replaces the no-value marker Chart.NoValue with a default value.
    static double orDefault(double x, double defaultValue) {
        return x == Chart.NoValue ? defaultValue : x;
    }

    // Converts a double-precision floating point number to integer, clamping it to
    // +/-1073741823 to prevent integer overflow.
    static int clampToInt(double d) {
        // Clamping to +/-(2^30 - 1) keeps the sum or difference of two results within the int
        // range.
        return (int)MathUtil.round(MathUtil.clamp(-1.073741823E09, d, 1.073741823E09));
    }
}
