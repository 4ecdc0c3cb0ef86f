package RalriTia;

// Marker describes a symbol drawn along a line of a given length and orientation.
class Marker
{
    // The shape data of the marker, as x and y coordinate pairs. By defining the shape using its
    // own coordinates, it can be drawn with an arbitrary orientation.
    private int[] shapeData = null;

    // The background border data of the line. If set, it is drawn instead of the default border.
    private int[] borderData = null;

    // The x and y units of the shape coordinates. If the y units is not specified, it is the same
    // as the x units.
    private int unitSize = 8;
    /**
     * The y unit of the shape coordinates. setUnits makes it equal to unitSize when given a value
     * of 0 or less.
     */
    private int unitCount = 8;

    // The fixed length and scale of the marker. 0 means they are determined automatically.
    private int fixedWidth = 0;
    private int fixedScale = 0;

    // The default shapes, used if no shape is specified.
    private static final int[] defaultBorder = {-5, 0, -5, 100, 5, 100, 5, 0};
    private static final int[] defaultShape = {-5, -5, 0, 0, 5, -5, 0, 5};

    // Constructor.
    Marker() {
        // Bounds are computed here so that createMarker, drawShape and getPoints have valid values
        // before any setter is called. The default shape gives x -5..5 and y -5..5, and the
        // default border gives x -5..5 and y 0..100.
        computeBounds();
        computeBorderBounds();
    }

    // Set the shape data of the line.
    // @param shapeData - the shape data of the line. Shapes with fewer than 6 values use the
    // default shape.
    void setShapeData(int[] shapeData) {
        if ((null != shapeData) && (shapeData.length >= 5)) {
            this.shapeData = shapeData.clone();
            setUnits(1, 0);
        } else {
            this.shapeData = null; // using the default shape
            // The default shape is measured in units of 8, while custom shapes use units of 1.
            setUnits(8, 0);
        }
    }

    // Set the units for the shape data.
    void setUnits(int unitSize, int unitCount) {
        this.unitSize = unitSize;
        // A unit count of 0 or less falls back to the unit size, so setUnits(8, 0) gives 8 and 8.
        this.unitCount = (unitCount <= 0) ? this.unitSize : unitCount;
        computeBounds();
    }

    // Set the border data for the marker.
    void setBorderData(int[] borderData) {
        if ((null != borderData) && (borderData.length >= 5)) {
            this.borderData = borderData.clone();
        } else {
            this.borderData = null; // no border
        }
        // The bounds must be recomputed after each change. A null border measures defaultBorder
        // instead.
        computeBorderBounds();
    }

    private int[] activeShape() {
        // Arrays with fewer than 6 values (under three points) fall back to the default shape.
        return ((shapeData != null) && (shapeData.length >= 6)) ? shapeData : defaultShape;
    }

    // Compute the bounding box of the active shape.
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    /**
     * The shape is read as x,y pairs. A trailing odd value is ignored because the loop stops at
     * length - 1.
     */
    private void computeBounds() {
        int[] shape = activeShape();
        minX = maxX = shape[0];
        minY = maxY = shape[1];
        for (int i = 2; i < (shape.length - 1); i += 2) {
            minX = Math.min(minX, shape[i]);
            maxX = Math.max(maxX, shape[i]);
            minY = Math.min(minY, shape[i + 1]);
            maxY = Math.max(maxY, shape[i + 1]);
        }
    }

    // Compute the bounding box of the background border shape.
    private int borderMaxX;
    private int borderMinX;
    private int borderMaxY;
    private int borderMinY;
    private void computeBorderBounds() {
        int[] border = (null == borderData) ? defaultBorder : borderData;
        borderMinX = borderMaxX = border[0];
        borderMinY = borderMaxY = border[1];
        for (int i = 2; i < (border.length - 1); i += 2) {
            borderMinX = Math.min(borderMinX, border[i]);
            borderMaxX = Math.max(borderMaxX, border[i]);
            borderMinY = Math.min(borderMinY, border[i + 1]);
            borderMaxY = Math.max(borderMaxY, border[i + 1]);
        }
    }

    // Set the fixed size of the marker.
    // @param fixedScale - used instead of the unit size if positive
    // @param fixedWidth - the length of the marker. 0 means automatic determination.
    void setFixedSize(int fixedScale, int fixedWidth) {
        this.fixedScale = fixedScale;
        this.fixedWidth = fixedWidth;
    }

    // Create a layer element that draws the marker.
    Drawable createMarker(int offsetX, int width, int middleX, int middleY, int height) {
        // The size of the marker
        int cxSize = (fixedScale <= 0) ? unitSize : fixedScale;
        // The y scale is the x scale multiplied by unitCount / unitSize. For the default 8/8 with
        // no fixed scale, both are 8. A unit size of 0 gives 0 so there is no division by zero.
        int cySize = (0 == unitSize) ? 0 : (cxSize * unitCount / unitSize);
        int bestHeight = (fixedWidth <= 0) ?
            Math.max(20, (maxY - minY) * cySize / 4) : fixedWidth;
        // With the default shape and scale 8, bestHeight = max(20, 10 * 8 / 4) = 20, so minDeltaY
        // = 20 - 5 * 8 / 10 = 16.
        int minDeltaY = Math.max(0, bestHeight - maxY * cySize / 10);

        // One of the corners of the bounding box of the symbol
        int minDeltaX = Math.min(minX * cxSize, borderMinX);
        int maxDeltaX = Math.max(maxX * cxSize, borderMaxX);
        int cornerX = minDeltaX / 10;
        int xSize = maxDeltaX / 10 - cornerX;

        // The border y runs 0..100 and is stretched to minDeltaY. For the defaults, min(0, -4 +
        // 16) = 0 and max(16, 4 + 16) = 20.
        int minBorderY = Math.min(borderMinY * minDeltaY / 100, minY * cySize / 10 + minDeltaY);
        int maxBorderY = Math.max(borderMaxY * minDeltaY / 100, maxY * cySize / 10 + minDeltaY);

        return new MarkerInstance(this, -minBorderY, -cornerX, xSize, bestHeight, cxSize, cySize,
            offsetX, width, middleX, middleY, height);
    }

    private static class MarkerInstance extends Drawable
    {
        Marker owner;
        int offsetX;
        int offsetY;
        int width;
        int height;
        int scale;
        int units;
        int baseline;
        int spacing;
        int step;
        int limit;
        int extent;

        MarkerInstance(Marker owner, int offsetX, int offsetY, int width, int height,
            int scale, int units, int baseline, int spacing, int step, int limit, int extent) {
            this.owner = owner;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.units = units;
            this.baseline = baseline;
            this.spacing = spacing;
            this.step = step;
            this.limit = limit;
            this.extent = extent;
        }

        // The marker is drawn rotated by 90 degrees, so its length runs horizontally.
        @Override
        int getWidth() { return height + 1; }

        @Override
        int getHeight() { return width + 1; }

        @Override
        void draw(DrawArea d, int x, int y) {
            owner.drawShape(d, x + offsetX, y + offsetY, 90, height, scale, units,
                baseline, spacing, step, limit, extent);
        }
    }

    // Draw the marker using the specified parameters.
    private void drawShape(DrawArea d, int x, int y, double orientation, double length,
        int scale, int units, int baseline, int spacing, int step, int limit, int extent) {
        // The unit length radial line
        double shapeLen = Math.max(0.0, length - maxY * units / 10.0);
        double rad = Math.toRadians(orientation);
        // The shape anchor is rounded to whole pixels before being stored as a double.
        double shapeEndX = (int)Math.round(x + shapeLen * Math.sin(rad));
        double shapeEndY = (int)Math.round(y - shapeLen * Math.cos(rad));

        // draw the border background shape
        if ((shapeLen > 0) && (baseline > 0)) {
            if (null == borderData) {
                if (1 == baseline)
                    d.line(x, y, shapeEndX, shapeEndY, limit);
                else
                    d.drawShape(defaultBorder, x, y, orientation, 0.1 * baseline,
                        0.01 * shapeLen, extent, limit);
            } else
                d.drawShape(borderData, x, y, orientation, 0.1 * baseline, 0.01 * shapeLen,
                    extent, limit);
        }

        // draw the shape
        if ((scale > 0) && (units > 0)) {
            d.drawShape(activeShape(), shapeEndX, shapeEndY, orientation,
                0.1 * scale, 0.1 * units, step, spacing);
        }
    }

    // Draw the marker using the specified parameters.
    void draw(DrawArea d, int x, int y, double orientation, double length, int baseline,
        int spacing, int step, int limit, int extent) {
        drawShape(d, x, y, orientation, length, unitSize, unitCount, baseline, spacing, step, limit,
            extent);
    }

    // Get the 4 corner points
    int[] getPoints(int x1, int y1, double length, double orientation, int baselineScale) {
        // Returns the four corners of the marker's bounding box in polygon order. Example with the
        // default shape, units 8/8, baselineScale 1 and length 50: unitLen is 46, x runs -4..4 and
        // y runs 0..50.
        double unitLen = length - maxY * unitCount / 10.0;
        double deltaX1 = Math.min(unitSize * minX, baselineScale * borderMinX) / 10.0;
        double deltaX2 = Math.max(unitSize * maxX, baselineScale * borderMaxX) / 10.0;
        double deltaY1 = Math.min(unitLen * borderMinY / 100.0, unitLen + unitCount * minY / 10.0);
        double deltaY2 = Math.max(unitLen * borderMaxY / 100.0, unitLen + unitCount * maxY / 10.0);

        double rad = Math.toRadians(orientation);
        // For orientation 0, vectorX is 1 and vectorY is 0, so the corners are (x1-4,y1),
        // (x1-4,y1-50), (x1+4,y1-50) and (x1+4,y1), with screen y decreasing upward.
        double vectorX = Math.cos(rad);
        double vectorY = Math.sin(rad);
        return new int[]{(int)Math.round(x1 + vectorX * deltaX1 + vectorY * deltaY1),
            (int)Math.round(y1 + vectorY * deltaX1 - vectorX * deltaY1),
            (int)Math.round(x1 + vectorX * deltaX1 + vectorY * deltaY2),
            (int)Math.round(y1 + vectorY * deltaX1 - vectorX * deltaY2),
            (int)Math.round(x1 + vectorX * deltaX2 + vectorY * deltaY2),
            (int)Math.round(y1 + vectorY * deltaX2 - vectorX * deltaY2),
            (int)Math.round(x1 + vectorX * deltaX2 + vectorY * deltaY1),
            (int)Math.round(y1 + vectorY * deltaX2 - vectorX * deltaY1)};
    }
}
