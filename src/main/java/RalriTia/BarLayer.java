/*
 * Draws bar charts, with bars clustered, stacked, stacked to percent or overlaid, flat or with a
 * 3D offset, and keeps the outline of each bar for image maps. For each x group, draw() works out
 * the group's pixel span from the bar gap settings and splits it among bars. Each bar is handed to
 * stackBars, percentBars or extremeBars, which turn values into pixel positions and pass them to
 * layoutGroup. layoutGroup builds a VerticalBarStrategy, or a ReversedBarStrategy when swapXY is
 * set; the strategy records one BarShapeRange per value into barBounds, draws faces and end caps
 * in finish(), and supplies label anchors. Data labels are queued in pendingDraws and rendered
 * only after every bar is drawn. Shapes come from shapeMap, keyed by group and item with wildcard
 * fallbacks, and legend icons are built by createDrawable.
 */
package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/// <summary>The standard bar chart.</summary>
public class BarLayer extends Layer {

    // Gap between bar groups as a proportion of the group spacing. 1.7E308 means the fixed
    // width barWidthPx is used; -1.7e-100 means the groups just touch.
    private double barGap = 0.25;

    // Gap between bars within a group. 1.7E308 means the fixed width barWidthFixed is used;
    // negative values are overlaps.
    private double overlapRatio = 0.2;
    /**
     * Set by setOverlapRatio; isImageMapReversed reads it, and draw() reverses the order of bars
     * inside a group when it is true and overlapRatio is negative.
     */
    private boolean overlapInverted = false;

    /**
     * Pixel width of a whole bar group. draw() uses it only while barGap holds the 1.7E308 marker
     * that setBarWidth stores.
     */
    private int barWidthPx = 0;
    /**
     * Pixel width of one bar, used only while overlapRatio holds 1.7E308. setBarWidth stores its
     * second argument here even when that argument is not positive.
     */
    private int barWidthFixed = 0;
    /**
     * Minimum segment length in pixels for a segment label in layoutGroup. At -1 every segment
     * passes and its length is passed on as the label size; at 0 or more, shorter segments get no
     * label and the size passed is -1.
     */
    private int minLabelSize = -1;
    /**
     * Bars thinner than this many pixels get their flat image map rectangle widened to this size
     * in getShapeOutline.
     */
    private int minImageMapSize = 5;
    /**
     * Shape ranges indexed by [data set][item]. draw() rebuilds the array, layoutGroup fills it,
     * and getImageMapCoords reads it. It stays null until the first draw().
     */
    private BarShapeRange[][] barBounds = null;

    /**
     * Corner radii set by setRoundedCorners and read by each strategy's drawBarRect. A negative
     * radius there becomes a default that depends on bar thickness.
     */
    private int cornerTopLeft = 0;
    private int cornerTopRight = 0;
    private int cornerBottomLeft = 0;
    private int cornerBottomRight = 0;

    /**
     * Legend icon size. -1 means the size is derived in createDrawable, and 0 in either field
     * makes createDrawable return null.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;

    /**
     * Maps keys from combineShapeKey to int[] shape paths. It is created lazily by setBarShape, so
     * null means no custom shapes.
     */
    HashMap shapeMap = null;

    // Shading colors are computed once and reused for all bars.
    private int[] shadingColors = null;

    /**
     * -2 marks the border color as unset. assignColors resolves it later, and getBarColor treats
     * -2 as a brightness-adjusted fill color.
     */
    BarLayer() {
        borderColor = -2;
    }

    /// <summary>Adds a data set to the layer.</summary>
    /// <returns>The DataSet object representing the data set.</returns>
    @Override
    public DataSet addDataSet(double[] data, int color, String name) {
        // Marks each new data set's border as unset so that assignColors can give it the layer's
        // border color.
        DataSet dataSet = super.addDataSet(data, color, name);
        dataSet.borderColor = -2;
        return dataSet;
    }

    /**
     * The first call fixes the cached array, so the width and height of every later call are not
     * used.
     */
    private int[] getShadingColors(int width, int height) {
        if (shadingColors == null) {
            // Uses raisedEffect when it is a shading effect, and the cylinder effect otherwise.
            shadingColors = Chart.getEffectShading(Chart.isShadingEffect(raisedEffect) ? raisedEffect : Chart.cylinderEffect(), width, height);
        }
        return shadingColors;
    }

    /**
     * Builds a gradient from raisedEffect scaled by brightness, then lets drawArea map it onto the
     * pixel span from (x1,y1) to (x2,y2) for the given color.
     */
    private int gradientColor(int color, double brightness, int x1, int y1, int x2, int y2) {
        int[] gradient = Chart.getEffectGradient(raisedEffect, brightness);
        return drawArea.gradientColor(gradient, color, x1, y1, x2, y2);
    }

    /**
     * Resolves an edge color. -1 gives Chart.Transparent (no edge), -2 gives the fill color
     * adjusted by brightness, and any other value is converted through getARGBColor.
     */
    int getBarColor(int edgeColor, int color, double brightness) {
        // With a gradient effect on a 3D-offset bar, a missing edge (-1) becomes an edge derived
        // from the fill color.
        if (Chart.isGradientEffect(raisedEffect) && edgeColor == -1 && (groupOffsetX != 0 || groupOffsetY != 0)) {
            edgeColor = -2;
        }
        if (edgeColor == -1) {
            // Chart.Transparent is the value this layer uses to mean "no edge". Callers compare against it
            // and substitute the fill colour.
            return Chart.Transparent;
        }
        if (edgeColor == -2) {
            return drawArea.adjustBrightness(color, brightness);
        }
        return drawArea.getARGBColor(edgeColor);
    }

    /**
     * Null, or arrays of at most 3 entries, count as simple. Arrays of 4 or 5 entries count as
     * simple only when shape[3] is 0, and arrays of 6 or more never do, so the 8-entry
     * defaultShape is not simple.
     */
    static boolean isSimpleShape(int[] shape) {
        if (shape != null && shape.length > 3 && (shape.length >= 6 || shape[3] != 0)) {
            return false;
        }
        return true;
    }

    /**
     * barGap is a proportion of the group spacing; for example 0.25 leaves bars filling 75% of
     * each group.
     */
    public void setBarGap(double barGap, double subBarGap) {
        this.barGap = barGap;
        // Chart.NoValue means "leave the sub-bar gap unchanged".
        if (subBarGap != Chart.NoValue) {
            overlapRatio = subBarGap;
        }
    }

    public void setBarGap(double barGap) {
        setBarGap(barGap, Chart.NoValue);
    }

    /**
     * Switches the group width to the fixed barWidth pixels by putting the 1.7E308 marker in
     * barGap. Fixed single-bar widths are switched on only when subBarWidth is positive.
     */
    public void setBarWidth(int barWidth, int subBarWidth) {
        barWidthPx = barWidth;
        barGap = 1.7E308;
        barWidthFixed = subBarWidth;
        if (subBarWidth > 0) {
            overlapRatio = 1.7E308;
        }
    }

    /**
     * The -1 sub width leaves overlapRatio, and so the proportional bar split, in effect.
     */
    public void setBarWidth(int barWidth) {
        setBarWidth(barWidth, -1);
    }

    /**
     * The ratio is stored negated, so the bars come out wider than an even share and overlap. For
     * example, with 100 pixels and 2 bars, ratio 0.3 gives 100 / (2 - 0.3) = 58 pixels per bar and
     * an overlapGap of (100 - 116) / 1 = -16, so the bars overlap by 16 pixels.
     */
    public void setOverlapRatio(double ratio, boolean inverted) {
        overlapRatio = -ratio;
        overlapInverted = inverted;
    }

    /**
     * Defaults to inverted overlap ordering.
     */
    public void setOverlapRatio(double ratio) {
        setOverlapRatio(ratio, true);
    }

    public void setMinLabelSize(int size) {
        minLabelSize = size;
    }

    public void setMinImageMapSize(int size) {
        minImageMapSize = size;
    }

    /**
     * Converts a built-in shape id through Chart.getShapePath and stores it in the same way as an
     * explicit path.
     */
    public void setBarShape(int shape, int group, int item) {
        setBarShape2(Chart.getShapePath(shape), group, item);
    }

    /**
     * -1 serves as the wildcard for item, and for group in the single-argument form; lookupShape
     * falls back to these keys.
     */
    public void setBarShape(int shape, int group) {
        setBarShape(shape, group, -1);
    }

    public void setBarShape(int shape) {
        setBarShape(shape, -1, -1);
    }

    /**
     * A null shape removes the entry for this group and item; it does not store null.
     */
    public void setBarShape(int[] shape, int group, int item) {
        // For example, group 2 and item 5 give 2 << 20 | 5 = 2097157, and group -1 with item -1
        // gives -1.
        int key = combineShapeKey(group, item);
        if (shape == null) {
            if (shapeMap != null) {
                shapeMap.remove(Integer.valueOf(key));
            }
        } else {
            if (shapeMap == null) {
                shapeMap = new HashMap<>();
            }
            // The key is autoboxed to Integer, so it matches the Integer.valueOf used in remove
            // and the lookups.
            shapeMap.put(key, shape);
        }
    }

    public void setBarShape(int[] shape, int group) {
        setBarShape(shape, group, -1);
    }

    public void setBarShape(int[] shape) {
        setBarShape(shape, -1, -1);
    }

    /**
     * Same as setBarShape with an int[] path.
     */
    public void setBarShape2(int[] shape, int group, int item) {
        setBarShape(shape, group, item);
    }

    public void setBarShape2(int[] shape, int group) {
        setBarShape(shape, group, -1);
    }

    public void setBarShape2(int[] shape) {
        setBarShape(shape, -1, -1);
    }

    /**
     * -2147483647 marks an omitted argument. Here both top corners keep that negative marker,
     * which drawBarRect turns into the default radius, and both bottom corners become 0.
     */
    public void setRoundedCorners() {
        setRoundedCorners(-2147483647, -2147483647, -2147483647, -2147483647);
    }

    /**
     * Sets the same radius on both top corners and leaves the bottom corners square.
     */
    public void setRoundedCorners(int radius) {
        setRoundedCorners(radius, -2147483647, -2147483647, -2147483647);
    }

    /**
     * radius1 goes to both top corners and radius2 to both bottom corners.
     */
    public void setRoundedCorners(int radius1, int radius2) {
        setRoundedCorners(radius1, radius2, -2147483647, -2147483647);
    }

    /**
     * The order is top-left, top-right, bottom-left, bottom-right. The two branches expand the
     * shorter forms that pass -2147483647 for omitted radii.
     */
    public void setRoundedCorners(int radius1, int radius2, int radius3, int radius4) {
        // With one radius given, it goes to both top corners and the bottom corners become 0.
        if (radius2 == -2147483647) {
            radius2 = radius1;
            radius4 = 0;
            radius3 = 0;
        } else if (radius3 == -2147483647) {
            // With two radii, the second goes to both bottom corners and the first to both top
            // corners.
            radius4 = radius2;
            radius3 = radius2;
            radius2 = radius1;
        }
        cornerTopLeft = radius1;
        cornerTopRight = radius2;
        cornerBottomLeft = radius3;
        cornerBottomRight = radius4;
    }

    /**
     * Height comes first. A value of -1 lets createDrawable copy the other dimension or use the
     * legend key size.
     */
    public void setIconSize(int height, int width) {
        iconHeight = height;
        iconWidth = width;
    }

    /**
     * The width of -1 makes createDrawable use the height, which gives a square icon.
     */
    public void setIconSize(int height) {
        setIconSize(height, -1);
    }

    //
    // Get the offset in pixels of the given bar from the center of its group.
    //
    @Override
    int getBarOffsetFromCenter(int barIndex) {
        // Bars per group: each data set in stackMode 3, otherwise each group of data sets. The
        // result uses the same width rules as draw(). For example, 80-pixel groups with barGap
        // 0.25 give 60 pixels; 3 bars at ratio 0.2 give 60 / 3.4 = 17 pixels, plus (60 - 51) / 2 =
        // 4, for a pitch of 21 and offsets of -21, 0 and 21.
        int totalCount = stackMode == 3 ? dataSets.size() : groupStarts.size();
        // With no points, or fewer than two bars per group, every bar sits at the group center.
        if (pointCount != 0 && totalCount >= 2) {
            // The index measured from the middle in bar widths; for 3 bars this gives -1, 0 and 1.
            double totalOffset = (2 * barIndex - totalCount + 1) / 2.0;

            double pixelsPerUnit = getBarSpacing();
            // The pixel span of the x range widened by half a spacing at each end, divided by the
            // number of groups: the pixels available to one group.
            double barSpace = (double) Math.abs(getXCoor(getMaxX() + pixelsPerUnit / 2.0)
                    - getXCoor(getMinX() - pixelsPerUnit / 2.0)) / pointCount;

            // For the touching marker, bars are spaced evenly across the full group space.
            if (-1.7e-100 == barGap) {
                return (int) Math.round(totalOffset * barSpace / totalCount);
            }

            int barWidth = Math.max(1, barWidthPx);
            // A proportional gap takes precedence over the fixed barWidthPx.
            if (1.7E308 != barGap) {
                barWidth = Math.max(1, (int) (barSpace * (1.0 - barGap)));
            }

            if (-1.7e-100 == overlapRatio) {
                return (int) Math.round(totalOffset * barWidth / totalCount);
            }

            int singleBarWidth = barWidthFixed;
            // The even share after the overlap ratio; 1.7E308 keeps the fixed barWidthFixed
            // instead.
            if (1.7E308 != overlapRatio) {
                singleBarWidth = Math.max(1, (int) (barWidth / (totalCount + overlapRatio * (totalCount - 1))));
            }

            // Adds the overlap gap to the single width to get the pitch between bar starts.
            if (totalCount > 1 && 0.0 != overlapRatio) {
                singleBarWidth += (int) (((double) barWidth - singleBarWidth * totalCount) / (totalCount - 1));
            }

            return (int) Math.round(totalOffset * singleBarWidth);
        }
        return 0;
    }

    /**
     * Picks the group as the data set index in stackMode 3 and the data set's groupIndex
     * otherwise. It then tries, in order, exact group and item, any group with this item, this
     * group with any item, and the full wildcard, and falls back to defaultShape.
     */
    private int[] lookupShape(int dataSetIndex, int itemIndex) {
        int group = stackMode == 3 ? dataSetIndex : getDataSet(dataSetIndex).groupIndex;

        if (shapeMap == null) {
            return defaultShape;
        }

        int[] shape = (int[]) shapeMap.get(combineShapeKey(group, itemIndex));
        if (shape == null) {
            shape = (int[]) shapeMap.get(combineShapeKey(-1, itemIndex));
        }
        if (shape == null) {
            shape = (int[]) shapeMap.get(combineShapeKey(group, -1));
        }
        if (shape == null) {
            shape = (int[]) shapeMap.get(combineShapeKey(-1, -1));
        }
        if (shape == null) {
            shape = defaultShape;
        }
        return shape;
    }

    private int combineShapeKey(int group, int item) {
        // Packs the group into the high bits and the low 20 bits of the item, so -1 becomes
        // 0xFFFFF and acts as a wildcard key distinct from real items below 2^20 - 1.
        return group << 20 | item & 0xfffff;
    }

    private double getBarSpacing() {
        // X units per group: for example, x values from 0 to 10 over 6 points give 2.
        double interBarSpace = getMaxX() - getMinX();
        // Falls back to 1.0 when there are fewer than two points or the range is not positive,
        // which avoids dividing by zero.
        return pointCount >= 2 && !(interBarSpace <= 0.0) ? interBarSpace / (pointCount - 1) : 1.0;
    }

    @Override
    boolean isImageMapReversed() {
        // Swaps the drawing order when the overlap is inverted, and flips it again when swapXY is
        // set.
        return !overlapInverted ^ swapXY;
    }

    @Override
    void assignColors() {
        // Data sets must be resolved before the layer's own -2 is replaced below; otherwise they
        // would copy the replacement value instead of staying unset.
        for (int index = 0; index < dataSets.size(); index++) {
            DataSet dataSet = getDataSet(index);
            if (dataSet.borderColor == -2) {
                dataSet.borderColor = borderColor;
            }
            // When neither the data set nor the layer sets a border and no custom shapes exist,
            // the bar gets no edge. With custom shapes it stays -2, so getBarColor derives the
            // edge from the fill.
            if (dataSet.borderColor == -2 && (shapeMap == null || shapeMap.size() == 0)) {
                dataSet.borderColor = -1;
            }
        }

        // A layer border left unset is replaced by the fixed value -65535 before the base class
        // assigns colors.
        if (borderColor == -2) {
            borderColor = -65535;
        }

        super.assignColors();
    }

    @Override
    void addLegendEntry(int index) {
        // The key's drawable comes from createDrawable, which may be null when no icon applies.
        chart.getLegend().addLayerKey(getLegendOrder(index), new LegendCallback(this, index), getDataSet(index).color, 0, createDrawable(index));
    }

    @Override
    void addHiddenLegendEntry(int index) {
        // Hidden entries sort last and have no callback.
        chart.getLegend().addLayerKey(Integer.MAX_VALUE, null, getDataSet(index).color, 0, createDrawable(index));
    }

    /**
     * A flat rectangle icon for the legend, shaded with the layer's shading colors along its
     * length.
     */
    class BarDrawable extends Drawable {
        private BarLayer owner;
        private int width;
        private int height;
        private int color;
        private int edgeColor;

        BarDrawable(BarLayer owner, int width, int height, int color, int edgeColor) {
            this.owner = owner;
            this.width = width;
            this.height = height;
            this.color = color;
            this.edgeColor = edgeColor;
        }

        @Override
        int getWidth() {
            return width;
        }

        @Override
        int getHeight() {
            return height;
        }

        @Override
        void draw(DrawArea area, int x, int y) {
            int fillColor;
            // With swapped axes the shading runs vertically over the icon height; otherwise it
            // runs horizontally over the width.
            if (owner.swapXY) {
                fillColor = area.gradientColor(owner.getShadingColors(height, 0), color, 0, y, 0, y + height - 1);
            } else {
                fillColor = area.gradientColor(owner.getShadingColors(width, 0), color, x, 0, x + width - 1, 0);
            }
            int borderColor = owner.getBarColor(edgeColor, fillColor, 1.0);
            // No edge means the border is drawn in the fill color, so the rectangle keeps its full
            // size.
            if (borderColor == Chart.Transparent) {
                borderColor = fillColor;
            }
            area.rect(x, y, x + width - 1, y + height - 1, borderColor, fillColor);
        }
    }

    /**
     * A legend icon that builds the bar drawable at draw time through createDrawable, so it
     * reflects the colors and shapes current then.
     */
    class BarLegendDrawable extends LayerDrawable {
        private BarLayer owner;
        private int dataSetIndex;

        BarLegendDrawable(BarLayer owner, int dataSetIndex) {
            super(owner.getDataSet(dataSetIndex));
            this.owner = owner;
            this.dataSetIndex = dataSetIndex;
        }

        @Override
        void draw(DrawArea area, int x, int y) {
            getIconDrawer().drawKey(area, x, y, dataSet.color, 0, owner.createDrawable(dataSetIndex), null, Chart.Transparent);
        }
    }

    @Override
    int getLegendIconId(int dataSetIndex) {
        // Registers the icon with drawArea and returns its id.
        return drawArea.addDrawable(new BarLegendDrawable(this, dataSetIndex));
    }

    /**
     * Returns the legend icon: a BarDrawable for plain rectangles, an IconSymbol for custom or 3D
     * shapes, or null when the icon size is 0 or a flat bar has a non-simple shape.
     */
    Drawable createDrawable(int dataSetIndex) {
        DataSet ds = getDataSet(dataSetIndex);
        // Maps SameAsMainColor to this data set's color, so shape colors that refer to it resolve
        // correctly.
        drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);

        // Find the first item that has a value, to determine the bar shape
        int item;
        // Finds the first item with a value, but stops at the last index, so an all-NoValue series
        // uses its last item. For example {NoValue, NoValue, 5} gives item 2; a null or empty
        // series gives 0.
        for (item = 0; ds.data != null && item + 1 < ds.data.length && ds.data[item] == Chart.NoValue; item++) {}
        int[] shape = lookupShape(dataSetIndex, item);

        // A rectangle needs no 3D offset and a simple shape; the 8-entry defaultShape does not
        // count as one.
        boolean isRectangle = groupOffsetX == 0 && groupOffsetY == 0 && isSimpleShape(shape);

        if (iconWidth != 0 && iconHeight != 0 && (groupOffsetX != 0 || groupOffsetY != 0 || isRectangle)) {
            LegendBox legendBox = chart.getLegend();

            // A missing dimension copies the other one, so setIconSize(12) gives a 12 by 12 icon.
            int iconWidth2 = iconWidth <= 0 ? iconHeight : iconWidth;
            int iconHeight2 = iconHeight <= 0 ? iconWidth : iconHeight;
            // When neither dimension is set, the legend key size is used, with 10 pixels for any
            // part that is not positive.
            if (iconHeight2 <= 0) {
                iconHeight2 = legendBox.getKeyHeight();
                if (iconHeight2 <= 0) {
                    iconHeight2 = 10;
                }

                iconWidth2 = legendBox.getKeyWidth();
                if (iconWidth2 <= 0) {
                    iconWidth2 = 10;
                }

                // A non-rectangular custom shape gets a square icon one pixel larger than the
                // smaller key side; for example, a 20 by 10 key gives 11 by 11.
                if (shapeMap != null && shapeMap.size() > 0 && !isRectangle) {
                    iconHeight2 = iconWidth2 = Math.min(iconHeight2, iconWidth2) + 1;
                }
            }

            if (isRectangle) {
                return new BarDrawable(this, iconWidth2, iconHeight2, ds.color, ds.borderColor);
            }

            // The secondary icon color is the edge color at brightness 0.75.
            int lightColor = getBarColor(ds.borderColor, ds.color, 0.75);
            // When there is no edge, the effect has bit 0x1000 set and the shape is the default
            // one, a derived edge is used instead.
            if (lightColor == Chart.Transparent && (Math.abs(raisedEffect) & 0x1000) != 0 && shape == defaultShape) {
                lightColor = getBarColor(-2, ds.color, 0.75);
            }

            return new IconSymbol(shape, iconWidth2, iconHeight2, ds.color, lightColor);
        }
        return null;
    }

    @Override
    void draw() {
        // Without points there is nothing to lay out, and barBounds keeps its contents from the
        // last draw.
        if (pointCount <= 0) {
            return;
        }

        // One slot per data set and item; slots of bars that are clipped away or have no value
        // stay null.
        barBounds = new BarShapeRange[dataSets.size()][];
        for (int index = 0; index < dataSets.size(); index++) {
            barBounds[index] = new BarShapeRange[MathUtil.arrayLength(getDataSet(index).data)];
        }

        // Labels queued by a previous draw must not be drawn again.
        pendingDraws.clear();

        // When the bars just touch, lay them out on whole pixels so that round off
        // errors do not accumulate.
        double pixelsPerUnit = 1.0;
        // Starts from the fixed group width, which is replaced below when barGap is a proportion.
        int barPxSpace = barWidthPx;
        boolean stickToIntegerWidth = false;
        if (1.7E308 != barGap) {
            pixelsPerUnit = getBarSpacing();
            // The pixel span of the x range widened by half a spacing on each side; for example,
            // 400 pixels over 10 points with barGap 0.25 gives barPxSpace (int)(400 * 0.75 / 10) =
            // 30.
            int barSpace = Math.abs(getXCoor(getMaxX() + pixelsPerUnit / 2.0) - getXCoor(getMinX() - pixelsPerUnit / 2.0));
            barPxSpace = Math.max(1, (int) (barSpace * (1.0 - barGap) / pointCount));

            // A negative gap, such as the touching marker -1.7e-100, that leaves the width equal
            // to the whole-pixel share switches to the mode where groups extend to the midpoints
            // between neighbors.
            if (barGap < 0.0 && barPxSpace == barSpace / pointCount) {
                stickToIntegerWidth = true;
                barPxSpace = Math.max(1, Math.round(barSpace / pointCount));
            }
        }

        if (barPxSpace <= 0) {
            barPxSpace = 1;
        }

        // The number of bars in a group depending on whether it is stacked or clustered
        int barCountPerGroup = stackMode == 3 ? dataSets.size() : groupStarts.size();

        // Starts from the fixed single-bar width, which the proportional split below replaces
        // unless overlapRatio holds 1.7E308.
        int singleBarWidth = barWidthFixed;
        boolean stickBarsToIntegerWidth = stickToIntegerWidth;
        if (1.7E308 != overlapRatio) {
            // For example, 60 pixels, 3 bars and ratio 0.2 give 60 / 3.4 = 17 pixels per bar.
            singleBarWidth = Math.max(1, (int) (barPxSpace / (barCountPerGroup + overlapRatio * (barCountPerGroup - 1))));

            // Touching or overlapping bars whose width equals the even share are split by
            // proportion instead, which spreads the leftover pixels.
            if (overlapRatio < 0.0 && singleBarWidth == barPxSpace / barCountPerGroup) {
                stickBarsToIntegerWidth = true;
            }
        }

        // The gap between bars required by the overlap ratio
        int overlapGap = 0;
        // Space between bars, negative when they overlap; for example (60 - 3 * 17) / 2 = 4.
        if (barCountPerGroup > 1 && overlapRatio != 0.0) {
            overlapGap = (int) (((double) barPxSpace - singleBarWidth * barCountPerGroup) / (barCountPerGroup - 1));
        }

        // For a reversed x-axis, traverse the groups in reverse direction
        boolean reverseX = chart.xAxis().isDescending();

        for (int groupIndex = 0; groupIndex < pointCount; groupIndex++) {
            // On a descending x axis, groups are visited from the last index.
            int groupIndex2 = reverseX ? pointCount - groupIndex - 1 : groupIndex;

            // Groups whose x value is missing are skipped entirely, including their image map
            // slots.
            double xAnchor = getXValue(groupIndex2);
            if (xAnchor != Chart.NoValue) {
                // The group is centered on its x pixel; for example, pixel 200 with 30-pixel
                // groups spans 185 to 214.
                int xLeft = getXCoor(xAnchor) - barPxSpace / 2;
                int xRight = xLeft + barPxSpace - 1;

                // The group extends to the midpoints with its neighbours
                if (stickToIntegerWidth) {
                    // With swapped axes the pixel direction is reversed, so the ends swap before
                    // each one is moved to a midpoint.
                    if (swapXY) {
                        int swap = xLeft;
                        xLeft = xRight;
                        xRight = swap;
                    }

                    // The neighbor that comes before in the axis order, and oppositeGroupIndex
                    // below is the one after.
                    int neighbourGroupIndex = chart.xAxis().isDescending() ? groupIndex2 + 1 : groupIndex2 - 1;
                    // Between two groups, the edge is the midpoint of their pixels, so adjacent
                    // groups tile without gaps.
                    if (MathUtil.isInRange(0, neighbourGroupIndex, pointCount - 1)) {
                        double gAnchor = getXValue(neighbourGroupIndex);
                        if (gAnchor != Chart.NoValue) {
                            xLeft = BarShapeUtil.clampToInt((toPixelX(gAnchor) + toPixelX(xAnchor)) / 2.0);
                        }
                    } else {
                        // At the first or last group, the edge extends half a spacing beyond the
                        // anchor and snaps to the plot edge when it falls within a fifth of a
                        // group width of it.
                        xLeft = BarShapeUtil.clampToInt(toPixelX(xAnchor + pixelsPerUnit / (reverseX ? 2 : -2)));
                        if (swapXY) {
                            if (plotLeft + plotWidth - xLeft < barPxSpace / 5) {
                                xLeft = plotLeft + plotWidth;
                            }
                        } else if (xLeft - plotLeft < barPxSpace / 5) {
                            xLeft = plotLeft;
                        }
                    }

                    // The neighbor on the other side: 2 * index - neighbour.
                    int oppositeGroupIndex = groupIndex2 * 2 - neighbourGroupIndex;
                    if (MathUtil.isInRange(0, oppositeGroupIndex, pointCount - 1)) {
                        double gAnchor = getXValue(oppositeGroupIndex);
                        if (gAnchor != Chart.NoValue) {
                            xRight = BarShapeUtil.clampToInt((toPixelX(gAnchor) + toPixelX(xAnchor)) / 2.0);
                        }
                    } else {
                        xRight = BarShapeUtil.clampToInt(toPixelX(xAnchor + pixelsPerUnit / (reverseX ? -2 : 2)));
                        if (swapXY) {
                            if (xRight - plotLeft < barPxSpace / 5) {
                                xRight = plotLeft;
                            }
                        } else if (plotLeft + plotWidth - xRight < barPxSpace / 5) {
                            xRight = plotLeft + plotWidth;
                        }
                    }

                    // Keeps xLeft at or below xRight after the swaps and midpoint moves.
                    if (xRight < xLeft) {
                        int swap = xLeft;
                        xLeft = xRight;
                        xRight = swap;
                    }
                }

                // Center the bars within the group range
                int barPxWidth = xRight - xLeft + 1;
                // Centers the bars within the group; for example, a 30-pixel group holding 2 bars
                // of 13 pixels with a 2-pixel gap shifts right by (30 - 28) / 2 = 1.
                if (barCountPerGroup > 0 && !stickBarsToIntegerWidth) {
                    xLeft += (barPxWidth - (barCountPerGroup * singleBarWidth + (barCountPerGroup - 1) * overlapGap)) / 2;
                }

                for (int barIndex = 0; barIndex < barCountPerGroup; barIndex++) {
                    // The order within the group is reversed when exactly one of these holds: axes
                    // are swapped, or the overlap is inverted and negative outside the
                    // proportional mode.
                    int barIndex2 = swapXY ^ (overlapInverted && overlapRatio < 0.0 && !stickBarsToIntegerWidth)
                            ? barCountPerGroup - barIndex - 1 : barIndex;

                    // In stackMode 3 each bar is one data set; otherwise it is the first data set
                    // of group barIndex2.
                    int dataSet = stackMode == 3 ? barIndex2 : getGroupStart(barIndex2);
                    if (dataSet < dataSets.size()) {
                        // Exclusive end of the data sets forming this bar.
                        int layerDataSet = stackMode == 3 ? barIndex2 + 1 : getGroupEnd(barIndex2);

                        // The bar's offset inside the group is the index times the pitch.
                        int leftPx = barIndex2 * (singleBarWidth + overlapGap);
                        int barWidth = singleBarWidth;
                        // In the proportional mode, widths are taken from the group width by
                        // proportion, with one pixel of overlap between neighbors. For example, 31
                        // pixels over 3 bars give starts of 0, 10 and 20 and widths of 11 each.
                        if (stickBarsToIntegerWidth) {
                            leftPx = barPxWidth * barIndex2 / barCountPerGroup;
                            if (barIndex2 + 1 < barCountPerGroup) {
                                barWidth = barPxWidth * (barIndex2 + 1) / barCountPerGroup - leftPx + 1;
                            } else {
                                barWidth = barPxWidth - leftPx;
                            }
                        }

                        // Modes 1 and 3 stack values, mode 4 stacks to 100 percent, and every
                        // other mode overlays each value from the base.
                        switch (stackMode) {
                            case 1:
                            case 3:
                                stackBars(dataSet, layerDataSet, groupIndex2, xLeft + leftPx, barWidth);
                                break;
                            case 4:
                                percentBars(dataSet, layerDataSet, groupIndex2, xLeft + leftPx, barWidth);
                                break;
                            default:
                                extremeBars(dataSet, layerDataSet, groupIndex2, xLeft + leftPx, barWidth);
                                break;
                        }
                    }
                }
            }
        }

        // Labels are drawn after all bars, so no later bar covers them.
        for (int index = 0; index < pendingDraws.size(); index++) {
            ((DeferredBarDraw) pendingDraws.get(index)).renderTo(this);
        }
    }

    @Override
    int[] getImageMapCoords(int dataSet, int groupIndex) {
        // A negative data set asks for the bounding box {xMin, yMin, xMax, yMax} of every data
        // set's outline at this group, or null when none has one.
        if (dataSet < 0) {
            int xMin = Integer.MAX_VALUE;
            int yMin = Integer.MAX_VALUE;
            int xMax = -2147483647;
            int yMax = -2147483647;

            for (int index = 0; index < (barBounds == null ? 0 : barBounds.length); index++) {
                int[] points = getImageMapCoords(index, groupIndex);

                // Outlines of fewer than 3 values add nothing; 3 values are a circle, and longer
                // ones are x,y pairs.
                if (MathUtil.arrayLength(points) >= 3) {
                    if (points.length != 3) {
                        for (int n = 0; n < points.length; n += 2) {
                            xMin = Math.min(xMin, points[n]);
                            xMax = Math.max(xMax, points[n]);
                            yMin = Math.min(yMin, points[n + 1]);
                            yMax = Math.max(yMax, points[n + 1]);
                        }
                        continue;
                    }
                    // A circle given as center and radius
                    xMin = Math.min(xMin, points[0] - points[2]);
                    xMax = Math.max(xMax, points[0] + points[2]);
                    yMin = Math.min(yMin, points[1] - points[2]);
                    yMax = Math.max(yMax, points[1] + points[2]);
                }
            }

            // The box stays inverted when no outline added a point, and null is returned.
            return xMin > xMax ? null : new int[]{xMin, yMin, xMax, yMax};
        }
        // An index outside barBounds, or a bar that was never laid out, gives null.
        if (dataSet >= 0 && barBounds != null && dataSet < barBounds.length) {
            BarShapeRange[] groupBarBounds = barBounds[dataSet];
            if (groupIndex >= 0 && groupBarBounds != null && groupIndex < groupBarBounds.length) {
                BarShapeRange bar = groupBarBounds[groupIndex];
                return bar == null ? null : bar.getShapePoints();
            }
            return null;
        }
        return null;
    }

    /**
     * Returns null for bars entirely outside the plot. Otherwise it clips the ends to the plot and
     * picks the shape and the base value the bar grows from.
     */
    private BarShapeStrategy createBarDrawer(int xLeft, int xRight, int dataSetIndex, int itemIndex) {
        // Nothing is drawn if the range lies entirely outside the plot area
        if (xLeft < plotLeft && xRight < plotLeft || xLeft > plotLeft + plotWidth && xRight > plotLeft + plotWidth) {
            return null;
        }

        // Clamps both ends into the plot span, so a partly visible bar is cut off at the plot
        // edge.
        int clippedLeft = MathUtil.clamp(plotLeft, xLeft, plotLeft + plotWidth);
        int clippedRight = MathUtil.clamp(plotLeft, xRight, plotLeft + plotWidth);

        int[] shape = lookupShape(dataSetIndex, itemIndex);

        double baseValue;
        boolean isHorizontal;
        // For a single-axis layout the layer's default base and axis direction are used. In
        // stackMode 3, or in mode 1 with several groups, they come from the y axis of the data
        // set, or of the first data set in its group.
        if (stackMode != 3 && (stackMode != 1 || groupStarts.size() <= 1)) {
            baseValue = getBarOffset();
            isHorizontal = isYAxisDescending();
        } else {
            Axis axis = resolveYAxis(getDataSet(stackMode == 3 ? dataSetIndex : getGroupStart(getDataSet(dataSetIndex).groupIndex)).yAxis);
            baseValue = getBarOffset(axis);
            isHorizontal = isYAxisDescending(axis);
        }

        // Swapped axes draw horizontal bars, so the x span becomes the bar thickness.
        if (swapXY) {
            return new ReversedBarStrategy(this, shape, clippedLeft, clippedRight, baseValue, isHorizontal);
        }
        return new VerticalBarStrategy(this, shape, clippedLeft, clippedRight, baseValue, isHorizontal);
    }

    /**
     * Label draws queued during layout; draw() clears the list first and renders it last.
     */
    private ArrayList pendingDraws = new ArrayList<>();

    /**
     * Holds the arguments of one data label together with the main palette color current when it
     * was queued.
     */
    private class DeferredBarDraw {
        private int seriesIndex;
        private int pointIndex;
        private double value;
        private BarDataStyle colorSource;
        private int anchorX;
        private int anchorY;
        private int alignment;
        private int labelWidth;
        private int labelHeight;
        private int fallbackColor;

        DeferredBarDraw(int seriesIndex, int pointIndex, double value, BarDataStyle colorSource, int anchorX,
                int anchorY, int alignment, int labelWidth, int labelHeight, int fallbackColor) {
            this.seriesIndex = seriesIndex;
            this.pointIndex = pointIndex;
            this.value = value;
            this.colorSource = colorSource;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.alignment = alignment;
            this.labelWidth = labelWidth;
            this.labelHeight = labelHeight;
            this.fallbackColor = fallbackColor;
        }

        void renderTo(Layer layer) {
            layer.drawArea.getARGBColor(Chart.SameAsMainColor);
            // Restores the main palette color from queue time, so a label that refers to
            // SameAsMainColor takes the color of its own bar.
            layer.drawArea.setPaletteColor(fallbackColor, Chart.SameAsMainColor);
            // Width and height may be -1, as queueBarDraw passes for total labels and as
            // layoutGroup passes for labels below minLabelSize.
            layer.drawDataLabel(seriesIndex, pointIndex, value, colorSource, anchorX, anchorY, alignment, labelWidth, labelHeight);
            layer.drawArea.setPaletteColor(fallbackColor, Chart.SameAsMainColor);
        }
    }

    /**
     * A rectangle covering the full shape space: -500 to 500 across and 0 to 1000 along.
     */
    private static final int[] defaultShape = {-500, 0, 500, 0, 500, 1000, -500, 1000};

    /**
     * Captures the current main palette color, which the caller has set to the relevant data set's
     * color.
     */
    private void queueBarDraw(int seriesIndex, int pointIndex, double value, BarDataStyle style, int anchorX,
            int anchorY, int alignment, int labelWidth, int labelHeight) {
        pendingDraws.add(new DeferredBarDraw(seriesIndex, pointIndex, value, style,
                anchorX, anchorY, alignment, labelWidth, labelHeight, drawArea.getARGBColor(Chart.SameAsMainColor)));
    }

    /**
     * labelIndex picks the label, and styleIndex the style, for a group total. A 3D bar whose
     * position is not marked inverted gets its label drawn at once; all others are queued until
     * after the bars.
     */
    private void drawBarAt(int labelIndex, int styleIndex, int item, double value, LabelPosition pos) {
        // The callers pass -groupIndex - 2, which is always -2 or less and so never clashes with a
        // data set index or -1.
        if (!pos.inverted && (groupOffsetX != 0 || groupOffsetY != 0)) {
            drawDataLabel(labelIndex, item, value, getDataStyle(styleIndex, item), pos.anchorX, pos.anchorY, pos.alignment);
        } else {
            queueBarDraw(labelIndex, item, value, getDataStyle(styleIndex, item), pos.anchorX, pos.anchorY, pos.alignment, -1, -1);
        }
    }

    private void drawBarAt(int labelIndex, int item, double value, LabelPosition pos) {
        drawBarAt(labelIndex, labelIndex, item, value, pos);
    }

    /**
     * Registers one shape range per value, draws the bar, then queues one label per segment. It
     * returns the strategy so the caller can place the total label, or null when the bar is
     * clipped away.
     */
    private BarShapeStrategy layoutGroup(int dataSetIndex, int item, int xLeft, int width, ArrayList values) {
        // The right end is inclusive: xLeft plus width minus 1.
        BarShapeStrategy drawer = createBarDrawer(xLeft, xLeft + width - 1, dataSetIndex, item);
        if (drawer == null) {
            return null;
        }

        // Values must be passed in the order the strategy expects, since each call extends the bar
        // from its current ends.
        for (int index = 0; index < values.size(); index++) {
            BarValueEntry v = (BarValueEntry) values.get(index);
            DataSet ds = getDataSet(v.index);
            drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);
            // Each range is stored under its own data set and item, so the image map gets one area
            // per value.
            barBounds[v.index][item] = drawer.createShapeSet(v.position, ds.color, ds.borderColor);
        }

        // Sets the main palette color back to the bar's first data set before finish() draws the
        // end caps.
        DataSet ds = getDataSet(dataSetIndex);
        drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);

        // The bar counts as continuous when groups touch, or in stackMode 3 when bars touch.
        drawer.finish(barGap == -1.7e-100 || stackMode == 3 && overlapRatio == -1.7e-100);

        // minpos and maxpos track the extent of the bar so far, starting from the base position.
        double minpos = getBarOffset();
        double maxpos = minpos;

        for (int index = 0; index < values.size(); index++) {
            BarValueEntry v = (BarValueEntry) values.get(index);
            DataSet ds2 = getDataSet(v.index);
            drawArea.setPaletteColor(ds2.color, Chart.SameAsMainColor);

            // Each segment starts at the end of the bar it extends. For example, with base 300 and
            // positions 250 and then 200, the first segment runs from 300 to 250 and the second
            // from 250 to 200, each 50 pixels long.
            double prevMin = v.position <= minpos ? minpos : maxpos;
            minpos = Math.min(minpos, v.position);
            maxpos = Math.max(maxpos, v.position);

            BarDataStyle style = getDataLabelStyle(v.index, item);
            if (style.fontColor != Chart.Transparent) {
                // The segment's pixel length decides whether the label is shown.
                int labelWidth = Math.abs((int) v.position - (int) prevMin);
                int labelHeight = -1;
                // With the default minLabelSize of -1 every segment passes and keeps its length as
                // the label width.
                if (labelWidth >= minLabelSize) {
                    if (minLabelSize >= 0) {
                        labelWidth = -1;
                    }
                    // With swapped axes the segment length runs vertically, so it is passed as the
                    // label height.
                    if (swapXY) {
                        int swap = labelWidth;
                        labelWidth = labelHeight;
                        labelHeight = swap;
                    }

                    // The anchor is aligned within the segment from prevMin to its position.
                    LabelPosition pos = drawer.getLabelPositionRange(style.alignment, prevMin, v.position);
                    queueBarDraw(v.index, item, v.value, style, pos.anchorX, pos.anchorY, pos.alignment,
                            labelWidth, labelHeight);
                }
            }
        }

        return drawer;
    }

    /**
     * A value, its pixel position and its data set index, ordered by absolute value.
     */
    private static class BarValueEntry implements Comparable {
        double value;
        double position;
        int index;

        BarValueEntry(double value, double position, int index) {
            this.value = value;
            this.position = position;
            this.index = index;
        }

        /**
         * Equal magnitudes compare as 0, so a positive and a negative value of the same size tie.
         */
        public int compareAbsValue(BarValueEntry other) {
            double n1 = Math.abs(value);
            double n2 = Math.abs(other.value);
            if (n1 < n2) {
                return -1;
            }
            if (n1 > n2) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareAbsValue((BarValueEntry) o);
        }
    }

    /**
     * Values in [start, end) are stacked on the y axis of the first data set, with positives and
     * negatives summed separately. For example, 3, -2 and 4 give positions at 3, -2 and 7 in axis
     * units.
     */
    private void stackBars(int start, int end, int item, int xLeft, int width) {
        ArrayList points = new ArrayList<>();

        DataSet ds = getDataSet(start);

        double posSum = 0.0;
        double negSum = 0.0;
        // NoValue entries are skipped and leave no gap in the stack.
        for (int index = start; index < end; index++) {
            double n = getValue(index, item);
            if (n != Chart.NoValue) {
                if (n < 0.0) {
                    negSum += n;
                    points.add(new BarValueEntry(n, toPixelY(negSum, ds.yAxis), index));
                } else {
                    posSum += n;
                    points.add(new BarValueEntry(n, toPixelY(posSum, ds.yAxis), index));
                }
            }
        }
        // A group with no values draws nothing and gets no total label.
        if (points.size() <= 0) {
            return;
        }

        BarShapeStrategy drawer = layoutGroup(start, item, xLeft, width, points);
        if (drawer == null) {
            return;
        }

        // The style index comes from the group, except in stackMode 3 with a single group, where
        // it comes from the data set itself.
        int ds2 = getDataSet(start).groupIndex;
        if (3 == stackMode && groupStarts.size() == 1) {
            ds2 = start;
        }

        drawArea.setPaletteColor(ds.color, Chart.SameAsMainColor);

        // The positive total is labeled when it exceeds 0 or when there are no negatives, so an
        // all-zero stack still shows 0.
        if (posSum > 0.0 || negSum == 0.0) {
            drawBarAt(-getDataSet(start).groupIndex - 2, -ds2 - 2, item, posSum, drawer.getLabelPosition(toPixelY(posSum, ds.yAxis)));
        }

        // A separate total is labeled at the negative end, so a mixed stack gets two total labels.
        if (negSum < 0.0) {
            drawBarAt(-getDataSet(start).groupIndex - 2, -ds2 - 2, item, negSum, drawer.getLabelPosition(toPixelY(negSum, ds.yAxis)));
        }
    }

    /**
     * Stacks the absolute values of [start, end) as cumulative percentages of their sum, and
     * labels the sum at 100 percent. For example, 2, -3 and 5 give positions at 20, 50 and 100.
     */
    private void percentBars(int start, int end, int item, int xLeft, int width) {
        ArrayList points = new ArrayList<>();

        DataSet dataSet = getDataSet(start);

        double baseValue = sumAbsValues(start, end, item);
        // When the sum is not positive, meaning every value is 0, the count of values is stored
        // negated, which the loop below reads as equal shares.
        if (0.0 >= baseValue) {
            baseValue = -countValues(start, end, item);
        }
        double totalValue = 0.0;

        int negCount = 0;
        for (int index = start; index < end; index++) {
            double n = getValue(index, item);
            if (n != Chart.NoValue) {
                double newPercent;
                // All zero values: each one takes an equal step; for example, three zeros give
                // 33.3, 66.7 and 100.
                if (baseValue < 0.0) {
                    negCount++;
                    newPercent = 100.0 * negCount / -baseValue;
                } else if (baseValue == 0.0) {
                    newPercent = 100.0;
                } else {
                    // Adds the magnitude to the running total, which is also the value of the
                    // total label.
                    newPercent = (totalValue += Math.abs(n)) / baseValue * 100.0;
                }
                points.add(new BarValueEntry(n, toPixelY(newPercent, dataSet.yAxis), index));
            }
        }
        if (points.size() <= 0) {
            return;
        }

        BarShapeStrategy drawer = layoutGroup(start, item, xLeft, width, points);
        if (drawer == null) {
            return;
        }

        drawArea.setPaletteColor(dataSet.color, Chart.SameAsMainColor);

        // Only one total label, at the 100 percent position; in the all-zero case its value is 0.
        drawBarAt(-getDataSet(start).groupIndex - 2, item, totalValue, drawer.getLabelPosition(toPixelY(100.0, dataSet.yAxis)));
    }

    /**
     * Overlays each value from the base rather than stacking, and labels the largest value of 0 or
     * more and the most negative value.
     */
    private void extremeBars(int start, int end, int item, int xLeft, int width) {
        ArrayList points = new ArrayList<>();

        double minVal = 0.0;
        double maxVal = 0.0;
        int minIndex = -1;
        int maxIndex = -1;

        for (int index = start; index < end; index++) {
            double n = getValue(index, item);
            if (n != Chart.NoValue) {
                // >= lets a later equal value, including 0, become the maximum; maxIndex stays -1
                // only when every value is negative.
                if (n >= maxVal) {
                    maxVal = n;
                    maxIndex = index;
                }
                // Only strictly negative values count, so minIndex stays -1 when there are none.
                if (n < minVal) {
                    minVal = n;
                    minIndex = index;
                }
                points.add(new BarValueEntry(n, toPixelY(n, getDataSet(index).yAxis), index));
            }
        }

        if (points.size() <= 0) {
            return;
        }

        // Sort by absolute value so that the smaller bars are drawn in front of the larger ones
        Collections.sort(points);

        BarShapeStrategy drawer = layoutGroup(start, item, xLeft, width, points);
        if (drawer == null) {
            return;
        }

        // Each extreme label uses its own data set's color and y axis.
        if (maxIndex >= 0) {
            drawArea.setPaletteColor(getDataSet(maxIndex).color, Chart.SameAsMainColor);
            drawBarAt(-getDataSet(start).groupIndex - 2, item, maxVal,
                    drawer.getLabelPosition(toPixelY(maxVal, getDataSet(maxIndex).yAxis)));
        }

        if (minIndex >= 0) {
            drawArea.setPaletteColor(getDataSet(minIndex).color, Chart.SameAsMainColor);
            drawBarAt(-getDataSet(start).groupIndex - 2, item, minVal,
                    drawer.getLabelPosition(toPixelY(minVal, getDataSet(minIndex).yAxis)));
        }
    }

    /**
     * A label anchor with its alignment; inverted decides in drawBarAt whether a 3D bar's label is
     * drawn at once or queued.
     */
    private static class LabelPosition {
        int anchorX;
        int anchorY;
        int alignment;
        boolean inverted;

        LabelPosition(int anchorX, int anchorY, int alignment, boolean inverted) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.alignment = alignment;
            this.inverted = inverted;
        }
    }

    /**
     * One drawn segment of a bar. createShapeSet passes both ends as pixel positions, and the
     * strategies sort the segments by the sum of those two values.
     */
    private static class BarSegmentEntry implements Comparable {
        private int start;
        private int length;
        private int fillColor;
        private int borderColor;
        private int sequence;

        private BarSegmentEntry(int start, int length, int fillColor, int borderColor, int sequence) {
            this.start = start;
            this.length = length;
            this.fillColor = fillColor;
            this.borderColor = borderColor;
            this.sequence = sequence;
        }

        /**
         * The sum of the two fields equals twice the segment's midpoint, so sorting orders
         * segments by midpoint.
         */
        public int compareExtent(BarSegmentEntry r) {
            int endPixel = start + length;
            int endPixel2 = r.start + r.length;
            if (endPixel < endPixel2) {
                return -1;
            }
            if (endPixel > endPixel2) {
                return 1;
            }
            return 0;
        }

        @Override
        public int compareTo(Object r) {
            return compareExtent((BarSegmentEntry) r);
        }
    }

    /**
     * Lays out and draws the bar: createShapeSet is called once per value in stacking order, then
     * finish once to draw. Label positions are read after that, and getShapeOutline later, through
     * BarShapeRange, for image maps.
     */
    private abstract static class BarShapeStrategy {
        /**
         * Extends the bar to position and returns the range the new segment covers.
         */
        abstract BarShapeRange createShapeSet(double position, int fillColor, int borderColor);

        /**
         * Draws all recorded segments and the end caps; isContinuous tells flat bars to skip the
         * one-pixel overdraw across their thickness.
         */
        abstract void finish(boolean isContinuous);

        /**
         * Anchor for a total label; the argument only chooses the side of the base.
         */
        abstract LabelPosition getLabelPosition(double position);

        /**
         * Anchor for a label inside the segment from startPos to endPos.
         */
        abstract LabelPosition getLabelPositionRange(int alignment, double startPos, double endPos);

        /**
         * Image map outline of the range from start to end; sequence tells whether it is the
         * outermost segment.
         */
        abstract int[] getShapeOutline(int start, int end, int sequence);

        /**
         * Polygon detail from the larger radius: a quarter of it from 44 up, at least 4 below 10,
         * and 10 in between. For example, 100 gives 25, 20 gives 10 and 2 gives 4.
         */
        static int computeRoundedSize(int width, int height) {
            int maxDimension = Math.max(width, height);
            if (maxDimension >= 44) {
                return maxDimension / 4;
            }
            if (maxDimension < 10) {
                return Math.max(4, maxDimension);
            }
            return 10;
        }

        /**
         * Draws an ellipse as a polygon, sheared along y when isRotated is false and along x when
         * it is true, to match the 3D offset.
         */
        static void drawEllipse(DrawArea d, int centerX, int centerY, int radiusX, int radiusY,
                boolean isRotated, int fillColor, int borderColor) {
            // Twice the rounded size, so a radius of 20 gives a 20-sided polygon.
            int sides = 2 * computeRoundedSize(radiusX, radiusY);
            double[] xBounds = new double[sides];
            double[] yBounds = new double[sides];
            for (int n = 0; n < sides; n++) {
                double ang = 2 * Math.PI * n / sides;
                double cosValue = radiusX * Math.cos(ang);
                double sinValue = radiusY * Math.sin(ang);
                yBounds[n] = centerY - sinValue - (isRotated ? 0.0 : cosValue);
                xBounds[n] = centerX + cosValue + (isRotated ? sinValue : 0.0);
            }
            // A transparent fill is replaced by the border color, so the cap is never left hollow.
            d.polygon(xBounds, yBounds, fillColor == Chart.Transparent ? borderColor : fillColor, borderColor);
        }
    }

    /**
     * The pixel range of one value's segment, normalized so low is at most high, kept for its
     * image map outline.
     */
    private static class BarShapeRange {
        private BarShapeStrategy shape;
        private int low;
        private int high;
        private int sequence;

        /**
         * A range with no strategy, whose getShapePoints returns null.
         */
        BarShapeRange() {
            this(null, 0, 0, 0);
        }

        BarShapeRange(BarShapeStrategy shape, int value1, int value2, int sequence) {
            this.shape = shape;
            low = Math.min(value1, value2);
            high = Math.max(value1, value2);
            this.sequence = sequence;
        }

        /**
         * Delegates to the strategy that drew the bar, so the outline follows that bar's shape and
         * 3D offset.
         */
        int[] getShapePoints() {
            return shape == null ? null : shape.getShapeOutline(low, high, sequence);
        }
    }

    // Bars drawn horizontally (swapped axes)
    private static class ReversedBarStrategy extends BarShapeStrategy {
        /**
         * Lays out horizontal bars for swapped axes: positions are x pixels, and left and right
         * give the bar's thickness on the y axis.
         */
        private BarLayer owner;
        private int[] shapePoints;
        private int left;
        private int right;
        private double baseValue;
        private boolean inverted;
        /**
         * Extremes of the bar so far in pixels; both start at the base.
         */
        private double maxValue;
        private double minValue;
        /**
         * Despite their names, these hold the fill and border colors of the segment at the right
         * end, which finish uses for the final cap.
         */
        private int minIndex;
        private int maxIndex;
        /**
         * Sequence numbers used to choose rounded corners and to enlarge small image map areas.
         */
        private int firstIndex;
        private int lastIndex;
        /**
         * Segments awaiting finish().
         */
        private ArrayList segments = new ArrayList<>();
        /**
         * Drawing order of the 3D shape's edges, computed on the first face drawn and reused for
         * later segments.
         */
        private long[] sortedKeys;
        private boolean isClockwiseRotation;
        private double den;
        private int valueCount;

        /**
         * minValue and maxValue start at the base, so the first value grows away from it.
         */
        ReversedBarStrategy(BarLayer owner, int[] shapePoints, int left, int right, double baseValue,
                boolean inverted) {
            super();
            this.owner = owner;
            this.shapePoints = shapePoints;
            this.left = left;
            this.right = right;
            this.baseValue = baseValue;
            this.inverted = inverted;
            minValue = baseValue;
            maxValue = baseValue;
            minIndex = -1;
            maxIndex = -1;
            firstIndex = -1;
            lastIndex = -1;
            valueCount = 0;
        }

        /**
         * Each new value extends from whichever end it lies beyond: positions at or right of
         * maxValue grow from maxValue, and others from minValue.
         */
        @Override
        BarShapeRange createShapeSet(double position, int fillColor, int borderColor) {
            valueCount++;

            double startValue = position >= maxValue ? maxValue : minValue;
            int value0 = clampX(position);
            int value1 = clampX(startValue);
            // Zero-length steps get no segment but still get a sequence number and a range.
            if (position != startValue) {
                segments.add(new BarSegmentEntry(value1, value0, fillColor, borderColor, valueCount));
            }

            // Records the colors and sequence of the value that reaches furthest right; on a tie,
            // inverted decides whether the newer value takes over.
            if (minIndex == -1 || position > maxValue || position == maxValue && inverted) {
                minIndex = fillColor;
                maxIndex = borderColor;
                firstIndex = valueCount;
            }

            // Records the latest value that did not pass maxValue, with ties decided the opposite
            // way to the check above.
            if (lastIndex == -1 || position < maxValue || position == maxValue && !inverted) {
                lastIndex = valueCount;
            }

            if (position >= maxValue) {
                maxValue = position;
            } else {
                minValue = position;
            }

            // The range for the image map covers the value's position and the end it grew from.
            return new BarShapeRange(this, value0, value1, valueCount);
        }

        /**
         * Draws faces in midpoint order and the right-hand end cap last.
         */
        @Override
        void finish(boolean isContinuous) {
            Collections.sort(segments);

            int minPixel = clampX(minValue);
            int maxPixel = clampX(maxValue);
            // A bar whose ends clamp to the same pixel, with no 3D offset, is flat.
            boolean isFlat = minPixel == maxPixel && owner.groupOffsetX == 0 && owner.groupOffsetY == 0;

            for (int index = 0; index < segments.size(); index++) {
                BarSegmentEntry r = (BarSegmentEntry) segments.get(index);
                // Zero-length segments are skipped, except that a flat bar still draws its last
                // segment so a zero bar stays visible.
                if (r.start != r.length || isFlat && index == segments.size() - 1) {
                    drawBarFace(r.start, r.length, r.fillColor, r.borderColor, isContinuous, r.sequence);
                }
                // A cap is drawn under a transparent next segment, so the end of the hidden part
                // shows through.
                if (index != segments.size() - 1 && ((BarSegmentEntry) segments.get(index + 1)).fillColor == Chart.Transparent) {
                    drawBarShade(Math.max(r.start, r.length), r.fillColor, r.borderColor);
                }
            }

            // The final cap uses the colors of the value that reached furthest right.
            drawBarShade(maxPixel, minIndex, maxIndex);
        }

        // Draws the end cap of the bar
        private void drawBarShade(int pixel, int fillColor, int borderColor) {
            // Caps exist only for 3D offsets; flat bars draw nothing here.
            DrawArea d = owner.drawArea;
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            int defocus = Chart.applyEffectDirection(owner.raisedEffect, 4);
            if (xOffset != 0 || yOffset != 0) {
                // Custom shapes of three points or more are projected into the cap polygon at the
                // given pixel.
                if (shapePoints != null && shapePoints.length >= 6) {
                    int[] xPoints = new int[shapePoints.length / 2];
                    int[] yPoints = new int[xPoints.length];
                    for (int n = 0; n < xPoints.length; n++) {
                        int pointX = shapePoints[n * 2];
                        int pointY = shapePoints[n * 2 + 1];
                        xPoints[n] = pixel + toX(pointX, pointY);
                        yPoints[n] = toY(pointX, pointY);
                    }
                    int shadeColor;
                    if (Chart.isGradientEffect(defocus)) {
                        shadeColor = shadedColor(fillColor, -0.75, pixel + xOffset, pixel);
                    } else {
                        shadeColor = d.adjustBrightness(fillColor, 0.75);
                    }
                    d.polygon(xPoints, yPoints, owner.getBarColor(borderColor, shadeColor, 0.75), shadeColor);
                    return;
                }
                // Otherwise the cap is the end ellipse of a cylinder, with its radius along the
                // depth set to half the x offset and its radius across set to half the bar
                // thickness.
                int radiusX = xOffset / 2;
                int radiusY = (right - left) / 2;
                int rightAdj = d.adjustBrightness(fillColor, 0.75);
                int edgeColor = owner.getBarColor(borderColor, rightAdj, isSimpleShape(shapePoints) ? 1.0 : 0.75);
                drawEllipse(d, pixel + radiusX, right - radiusY - radiusX, radiusX, radiusY, false, edgeColor, rightAdj);
            }
        }

        /**
         * The gradient runs from the larger x to the smaller one.
         */
        private int shadedColor(int baseColor, double brightness, int x1, int x2) {
            return owner.gradientColor(baseColor, brightness, Math.max(x1, x2), 0, Math.min(x1, x2), 0);
        }

        @Override
        LabelPosition getLabelPosition(double position) {
            // A label past the base sits at the right extreme, shifted by the 3D offsets, with
            // alignment 4; otherwise it goes at the left extreme with alignment 6 and is marked
            // inverted.
            if (isAboveBase(position)) {
                return new LabelPosition((int) MathUtil.round(maxValue + owner.groupOffsetX), (left + right) / 2 - owner.groupOffsetY, 4, false);
            }
            return new LabelPosition((int) MathUtil.round(minValue), (left + right) / 2, 6, true);
        }

        /**
         * Defaults to alignment 6; when the segment lies below the base, the alignment is mirrored
         * through BarShapeUtil.mirrorKeypadDigit.
         */
        @Override
        LabelPosition getLabelPositionRange(int alignment, double startPos, double endPos) {
            if (alignment < 0) {
                alignment = 6;
            }
            // Mirror the alignment for bars extending below the base value
            if (startPos < baseValue || endPos < baseValue || startPos == baseValue && endPos == baseValue && !inverted) {
                alignment = BarShapeUtil.mirrorKeypadDigit(alignment);
            }
            // The y anchor is aligned across the bar's thickness, and the x anchor along the
            // segment's rounded extent.
            int anchorY = left + DrawArea.getAlignOffsetY(right - left + 1, alignment);
            int lowPos = (int) Math.round(Math.min(startPos, endPos));
            int anchorX = lowPos + DrawArea.getAlignOffsetX((int) Math.round(Math.max(startPos, endPos)) - lowPos + 1, alignment);
            return new LabelPosition(anchorX, anchorY, alignment, true);
        }

        /**
         * Flat bars give a rectangle {xMin, left, xMax, right}. 3D bars give a polygon of the
         * projected shape swept from xMin to xMax, or a cylinder outline for shapes of fewer than
         * three points.
         */
        @Override
        int[] getShapeOutline(int xMin, int xMax, int sequence) {
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            boolean isFirst = sequence == firstIndex;
            if (xOffset == 0 && yOffset == 0) {
                // Enlarge very small bars so that they remain clickable
                if (isFirst && xMax - xMin < owner.minImageMapSize) {
                    if (inverted) {
                        xMax = xMin + owner.minImageMapSize + 1;
                    } else {
                        xMin = xMax - owner.minImageMapSize + 1;
                    }
                }
                // For example, with minImageMapSize 5, a first bar from 100 to 102 that is not
                // inverted becomes 98 to 102.
                return new int[]{xMin, left, xMax, right};
            }
            // Finds the shape points with the smallest and largest projected y; the outline wraps
            // between them.
            if (shapePoints != null && shapePoints.length >= 6) {
                int area = 0;
                int points = shapePoints.length / 2;
                int polyX1 = shapePoints[shapePoints.length - 2];
                int polyY1 = shapePoints[shapePoints.length - 1];
                int leftBound = Integer.MAX_VALUE;
                int rightBound = -2147483647;
                int leftAttnPos = -1;
                int rightAttnPos = -1;
                for (int n = 0; n < points; n++) {
                    int polyX2 = shapePoints[n * 2];
                    int polyY2 = shapePoints[n * 2 + 1];
                    // Shoelace sum: its sign gives the winding of the shape's points.
                    area += polyX1 * polyY2 - polyY1 * polyX2;
                    polyX1 = polyX2;
                    polyY1 = polyY2;
                    int pixelY = toY(polyX2, polyY2);
                    if (pixelY < leftBound) {
                        leftBound = pixelY;
                        leftAttnPos = n;
                    }
                    if (pixelY > rightBound) {
                        rightBound = pixelY;
                        rightAttnPos = n;
                    }
                }
                boolean clockwise = area < 0;
                // The number of steps from one extreme point to the other along the winding
                // direction; for clockwise shapes the count runs the other way around.
                int bound = (rightAttnPos - leftAttnPos + points) % points;
                if (clockwise) {
                    bound = points - bound;
                }
                int attnPoint = clockwise ? rightAttnPos : leftAttnPos;
                // The outermost segment gets the full outline, including its end face: points up
                // to bound sit at xMin and the rest at xMax, with one point repeated to join them.
                if (isFirst) {
                    int[] ret = new int[points * 2 + 4];
                    for (int n = 0; n <= points + 1; n++) {
                        int offset = (attnPoint + n - (n > bound ? 1 : 0)) % points * 2;
                        int pointX = shapePoints[offset];
                        int pointY = shapePoints[offset + 1];
                        int pixelX = toX(pointX, pointY);
                        int pixelY = toY(pointX, pointY);
                        ret[n * 2 + 1] = pixelY;
                        ret[n * 2] = (n > bound ? xMax : xMin) + pixelX;
                    }
                    return ret;
                }
                // Inner segments get only the visible side: the same points at xMin and then, in
                // reverse order, at xMax.
                int[] ret = new int[(bound + 1) * 4];
                for (int n = 0; n <= bound; n++) {
                    int offset = (attnPoint + n) % points * 2;
                    int pointX = shapePoints[offset];
                    int pointY = shapePoints[offset + 1];
                    int pixelX = toX(pointX, pointY);
                    int pixelY = toY(pointX, pointY);
                    ret[n * 2 + 1] = pixelY;
                    ret[n * 2] = xMin + pixelX;
                    ret[ret.length - n * 2 - 1] = pixelY;
                    ret[ret.length - n * 2 - 2] = xMax + pixelX;
                }
                return ret;
            }
            // Default 3D shape - a cylinder
            int radiusX = xOffset / 2;
            // The cylinder outline is a half ellipse at each end joined into one polygon; the
            // outermost segment reverses the far arc to close the shape.
            int radiusY = (right - left) / 2;
            int centerX = xMin + radiusX;
            int centerY = right - radiusX - radiusY;
            int depth = xMax - xMin;
            // 1 to 12 steps, one per 2 pixels of the larger radius.
            int segmentCount = MathUtil.clamp(1, Math.max(radiusX, radiusY) / 2, 12);
            int[] ret = new int[(segmentCount + 1) * 4];
            double theta = Math.atan2(radiusY, radiusX);
            for (int n = 0; n <= segmentCount; n++) {
                double ang = theta + Math.PI * n / segmentCount;
                int dx = (int) Math.round(radiusX * Math.cos(ang));
                int dy = (int) Math.round(radiusY * Math.sin(ang));
                int pos = n * 2;
                ret[pos + 1] = centerY - dy - dx;
                if (isFirst) {
                    ret[segmentCount * 2 - pos] = centerX - dx + depth;
                } else {
                    ret[pos] = centerX + dx + depth;
                }
                ret[ret.length - pos - 2] = centerX + dx;
                ret[ret.length - pos - 1] = ret[pos + 1];
            }
            return ret;
        }

        private int toX(int x, int y) {
            // Shape coordinates run from -500 to 500 across and from 0 to 1000 along, scaled by
            // 1000 with rounding. For example, groupOffsetX = 10 and x = 500 give
            // (10000 + 500) / 1000 = 10.
            return (owner.groupOffsetX * (x + 500) + 500) / 1000;
        }

        /**
         * Maps shape coordinates onto the bar: y from 0 to 1000 runs across the thickness from
         * right to left, and x adds a share of groupOffsetY for depth.
         */
        private int toY(int x, int y) {
            return right - ((right - left) * y + owner.groupOffsetY * (x + 500) + 500) / 1000;
        }

        // Draws the body of a cylinder shaped bar
        private void drawArcSegment(int centerX, int centerY, int radiusX, int radiusY, int length,
                int borderColor, int fillColor) {
            // Draws a half ellipse and the same arc shifted by length, joined into one polygon for
            // the cylinder's body.
            DrawArea d = owner.drawArea;
            // The number of arc steps comes from computeRoundedSize.
            int sides = computeRoundedSize(radiusX, radiusY);
            double[] xBounds = new double[(sides + 1) * 2];
            double[] yBounds = new double[(sides + 1) * 2];
            double rotatedStartAngle = Math.atan2(radiusY, radiusX);
            for (int n = 0; n <= sides; n++) {
                double ang = rotatedStartAngle + Math.PI * n / sides;
                double cosValue = radiusX * Math.cos(ang);
                yBounds[n] = centerY - radiusY * Math.sin(ang) - cosValue;
                xBounds[n] = centerX + cosValue;
                xBounds[xBounds.length - n - 1] = xBounds[n] + length;
                yBounds[yBounds.length - n - 1] = yBounds[n];
            }
            // Simple shapes are shaded with the layer's shading colors across the arc's vertical
            // extent; other shapes use the flat fill.
            if (isSimpleShape(shapePoints)) {
                int minY = (int) Math.floor(Math.min(yBounds[0], yBounds[sides]));
                int maxY = (int) Math.ceil(Math.max(yBounds[0], yBounds[sides]));
                int brightColor = d.gradientColor(owner.getShadingColors(radiusY, radiusX), fillColor, 0, maxY, 0, minY);
                d.polygon(xBounds, yBounds, brightColor, brightColor);
            } else {
                d.polygon(xBounds, yBounds, fillColor, fillColor);
            }
            // Draw the border unless it has the same color as the fill
            if (borderColor != Chart.Transparent && borderColor != fillColor) {
                // The border walks sides + 2 edges starting at the end the bar grows toward, so
                // the outline does not run along the hidden side.
                int next = length > 0 ? xBounds.length - 1 : sides;
                for (int n = 0; n <= sides + 1; n++) {
                    int current = next;
                    next++;
                    next %= xBounds.length;
                    d.drawLine(xBounds[current], yBounds[current], xBounds[next], yBounds[next], borderColor, 1);
                }
            }
        }

        /**
         * Draws one segment from start to end. Flat bars become rounded rectangles shaded in one
         * of three ways; 3D bars draw the projected side faces of a custom shape, or a cylinder
         * body.
         */
        private void drawBarFace(int start, int end, int fillColor, int borderColor, boolean isContinuous,
                int sequence) {
            DrawArea d = owner.drawArea;
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            int defocus = Chart.applyEffectDirection(owner.raisedEffect, 4);
            d.setPaletteColor(fillColor, Chart.SameAsMainColor);
            // Flat bar: for simple shapes the shading runs across the thickness, for gradient
            // effects it runs along the segment, and otherwise the fill is plain.
            if (xOffset == 0 && yOffset == 0) {
                int mainColor = fillColor;
                // Note the argument order: the bar runs from end to start in x, and from left to
                // right in y.
                if (isSimpleShape(shapePoints)) {
                    int shadeColor = d.gradientColor(owner.getShadingColors((right - left) / 2, 0), fillColor, 0, left, 0, right);
                    int edgeColor = owner.getBarColor(borderColor, shadeColor, 1.0);
                    drawBarRect(end, left, start, right, edgeColor == Chart.Transparent ? shadeColor : edgeColor,
                            shadeColor, 0, sequence, false);
                } else if (Chart.isGradientEffect(defocus)) {
                    int shadeColor = shadedColor(mainColor, 1.0, start, end);
                    int edgeColor = owner.getBarColor(borderColor, shadeColor, 0.75);
                    drawBarRect(end, left, start, right, edgeColor == Chart.Transparent ? shadeColor : edgeColor,
                            shadeColor, 0, sequence, false);
                } else {
                    // Plain fill with the effect applied by drawRoundedRect.
                    int edgeColor = owner.getBarColor(borderColor, mainColor, 0.75);
                    // Without a border, extend the bar by a pixel so neighbouring bars join up
                    if (edgeColor == Chart.Transparent && Chart.hasPlainEdge(defocus)) {
                        // Without a border, the bar grows by one pixel at each end and, unless it
                        // is continuous, across its thickness, so that neighboring bars join up.
                        int xAdj = end - start >= 0 ? 1 : -1;
                        int yAdj = right - left >= 0 ? 1 : -1;
                        drawBarRect(end + xAdj, isContinuous && yAdj <= 0 ? left : left - yAdj, start - xAdj,
                                isContinuous && yAdj >= 0 ? right : right + yAdj, edgeColor, mainColor, defocus,
                                sequence, true);
                    } else {
                        drawBarRect(end, left, start, right, edgeColor == Chart.Transparent ? mainColor : edgeColor,
                                mainColor, defocus, sequence, false);
                    }
                }
            } else {
                // 3D custom shapes need at least three points.
                if (shapePoints != null && shapePoints.length >= 6) {
                    if (sortedKeys == null) {
                        // Sort the edges so that the ones further back are drawn first
                        int area = 0;
                        // One key per edge, each ending at point n.
                        sortedKeys = new long[shapePoints.length / 2];
                        for (int n = 0; n < shapePoints.length; n += 2) {
                            int polyX1 = shapePoints[(n + shapePoints.length - 2) % shapePoints.length];
                            int polyY1 = shapePoints[(n + shapePoints.length - 1) % shapePoints.length];
                            int polyX2 = shapePoints[n];
                            int polyY2 = shapePoints[n + 1];
                            int pri = n / 2;
                            // The key packs a depth priority from the edge midpoint (larger mid x
                            // first, then mid y ordered by the sign of yOffset) above a 16-bit
                            // point offset.
                            sortedKeys[pri] = (65536L - (polyX2 + polyX1) / 2 << 16)
                                    + (polyY2 + polyY1) / 2 * (yOffset >= 0 ? -1 : 1);
                            sortedKeys[pri] = (sortedKeys[pri] << 16) + n;
                            area += polyX1 * polyY2 - polyY1 * polyX2;
                        }
                        // Once sorted, the low 16 bits give the edge's point offset in drawing
                        // order.
                        Arrays.sort(sortedKeys);
                        // Keep only the point offset
                        for (int n = 0; n < sortedKeys.length; n++) {
                            sortedKeys[n] &= 0xffffL;
                        }
                        // The winding is needed to tell which faces look toward the viewer.
                        isClockwiseRotation = area < 0;
                        den = 1.0 / (0.75 + xOffset / Math.sqrt(8.0 * (xOffset * xOffset + yOffset * yOffset)));
                    }
                    // Edges are drawn back to front, so nearer faces cover further ones.
                    for (int n = 0; n < sortedKeys.length; n++) {
                        int offset = (int) sortedKeys[n];
                        int polyX1 = shapePoints[(offset + shapePoints.length - 2) % shapePoints.length];
                        int polyY1 = shapePoints[(offset + shapePoints.length - 1) % shapePoints.length];
                        int polyX2 = shapePoints[offset];
                        int polyY2 = shapePoints[offset + 1];
                        // The projected ends of the edge across the bar's thickness.
                        int yLeft = toY(polyX1, polyY1);
                        int yRight = toY(polyX2, polyY2);
                        // Only the visible side faces are drawn
                        if (yLeft != yRight && yRight > yLeft ^ isClockwiseRotation) {
                            // Edge direction in shape units; its slope sets the face's brightness.
                            double dx2 = (polyX2 - polyX1) / 1000.0;
                            double dy2 = (polyY2 - polyY1) / 1000.0;
                            // Brightness from 0.5 to 1.0, higher for faces turned toward the light
                            // direction built into the formula.
                            double angleCos = 0.5 + 0.5 * Math.max(0.0, (dy2 + 0.7 * dx2) * (isClockwiseRotation ? 1 : -1))
                                    / Math.sqrt(dx2 * dx2 + dy2 * dy2);
                            int xLeft = toX(polyX1, polyY1);
                            int xRight = toX(polyX2, polyY2);
                            int minX = Math.min(end, start);
                            int maxX = Math.max(end, start);
                            int faceColor;
                            if (Chart.isGradientEffect(defocus)) {
                                faceColor = shadedColor(fillColor, angleCos, minX + xLeft, maxX + xLeft);
                            } else {
                                faceColor = d.adjustBrightness(fillColor, angleCos);
                            }
                            int edgeColor = owner.getBarColor(borderColor, faceColor, 0.75);
                            // An edge parallel to the depth axis is a plain rectangle; others are
                            // drawn as slanted side faces with their three visible edges.
                            if (polyX1 == polyX2) {
                                d.rect(minX + xLeft, yLeft, maxX + xLeft + (edgeColor == Chart.Transparent ? 1 : 0), yRight,
                                        edgeColor, faceColor, Chart.isGradientEffect(defocus) ? 0 : defocus);
                            } else {
                                // The side face is shifted one pixel along the bar so it does not
                                // overdraw the neighboring segment's edge.
                                d.drawSideFace(minX + xLeft + 1, yLeft, maxX + xLeft, yLeft, xRight - xLeft, yLeft - yRight,
                                        faceColor, faceColor, true);
                                d.line(end + xLeft, yLeft, start + xLeft, yLeft, edgeColor);
                                d.line(end + xRight, yRight, start + xRight, yRight, edgeColor);
                                d.line(minX + xLeft, yLeft, minX + xRight, yRight, edgeColor);
                            }
                        }
                    }
                    return;
                }
                // Without a custom shape, the body is a cylinder whose end ellipse has a radius of
                // half the x offset and half the thickness.
                int radiusX = xOffset / 2;
                int radiusY = (right - left) / 2;
                drawArcSegment(end + radiusX, right - radiusX - radiusY, radiusX, radiusY, start - end,
                        owner.getBarColor(borderColor, fillColor, isSimpleShape(shapePoints) ? 1.0 : 0.75), fillColor);
            }
        }

        /**
         * Chooses corner radii: the outer end of the stack gets the top radii, and the inner end
         * gets the bottom radii only when the bar starts at the base. The slots used in
         * drawRoundedRect depend on the bar's direction, and swap for a descending x axis.
         */
        private void drawBarRect(int x1, int y1, int x2, int y2, int borderColor, int fillColor, int effect,
                int sequence, boolean enlarge) {
            int radius1 = 0;
            int radius2 = 0;
            int radius4 = 0;
            int radius3 = 0;
            // x1 < x2 means the segment's new end is left of where it grew from.
            if (x1 < x2) {
                if (sequence == lastIndex) {
                    radius4 = owner.cornerTopLeft;
                    radius1 = owner.cornerTopRight;
                }
                if (maxValue == baseValue && sequence == firstIndex) {
                    radius3 = owner.cornerBottomRight;
                    radius2 = owner.cornerBottomLeft;
                }
            } else {
                if (sequence == firstIndex) {
                    radius3 = owner.cornerTopLeft;
                    radius2 = owner.cornerTopRight;
                }
                if (minValue == baseValue && sequence == lastIndex) {
                    radius4 = owner.cornerBottomRight;
                    radius1 = owner.cornerBottomLeft;
                }
            }
            // A descending x axis reverses the thickness direction, so the radius pairs swap.
            if (owner.chart.xAxis().isDescending()) {
                int temp = radius1;
                radius1 = radius4;
                radius4 = temp;
                temp = radius2;
                radius2 = radius3;
                radius3 = temp;
            }

            // Default corner radius depends on the bar thickness
            int thickness = Math.abs(y1 - y2) + 1;
            // Default radius: (thickness + 4) / 8, raised to 3 for thicknesses above 14 and to 2
            // above 6. For example, 10 gives 2, 15 gives 3, 40 gives 5 and 5 gives 1.
            int defaultRadius = (thickness + 4) / 8;
            if (defaultRadius < 3) {
                if (thickness > 14) {
                    defaultRadius = 3;
                } else if (thickness > 6) {
                    defaultRadius = 2;
                }
            }

            // Negative radii, such as those left by setRoundedCorners(), take the default.
            if (radius1 < 0) {
                radius1 = defaultRadius;
            }
            if (radius2 < 0) {
                radius2 = defaultRadius;
            }
            if (radius3 < 0) {
                radius3 = defaultRadius;
            }
            if (radius4 < 0) {
                radius4 = defaultRadius;
            }

            // An enlarged bar grows by a pixel, so each rounded corner grows by one to keep its
            // shape.
            if (enlarge) {
                if (radius1 > 0) {
                    radius1++;
                }
                if (radius2 > 0) {
                    radius2++;
                }
                if (radius3 > 0) {
                    radius3++;
                }
                if (radius4 > 0) {
                    radius4++;
                }
            }

            // drawRoundedRect receives the four radii in slot order, along with the colors and
            // effect.
            owner.drawArea.drawRoundedRect(x1, y1, x2, y2, radius1, radius2, radius3, radius4, borderColor, fillColor, effect);
        }

        /**
         * A value equal to the base counts as past it only when the axis is marked inverted.
         */
        private boolean isAboveBase(double value) {
            return value > baseValue || value == baseValue && inverted;
        }

        /**
         * Keeps pixel values between -groupOffsetX - 1 and one pixel past the drawing width, so
         * far-off values become bounded coordinates.
         */
        private int clampX(double value) {
            return MathUtil.clamp(-owner.groupOffsetX - 1, (int) MathUtil.round(value), owner.drawArea.getWidth() + 1);
        }
    }

    // Bars drawn vertically
    private static class VerticalBarStrategy extends BarShapeStrategy {
        /**
         * Lays out vertical bars: positions are y pixels, and left and right are the bar's x span.
         */
        private BarLayer owner;
        private int[] shapePoints;
        private int left;
        private int right;
        private double baseValue;
        private boolean inverted;
        /**
         * Extremes of the bar so far in pixels; both start at the base.
         */
        private double minValue;
        private double maxValue;
        private int minIndex;
        private int maxIndex;
        /**
         * Sequence numbers of the top-most value and of the latest value that did not pass
         * minValue; drawBarRect and getShapeOutline use them.
         */
        private int firstIndex;
        private int lastIndex;
        /**
         * Segments awaiting finish().
         */
        private ArrayList segments = new ArrayList<>();
        private long[] sortedKeys;
        private boolean isClockwiseRotation;
        private double den;
        private int valueCount;

        /**
         * xMinValue and xMaxValue become the bar's pixel span across.
         */
        VerticalBarStrategy(BarLayer layer, int[] shape, int xMinValue, int xMaxValue, double baseValue,
                boolean isInverted) {
            super();
            owner = layer;
            shapePoints = shape;
            left = xMinValue;
            right = xMaxValue;
            this.baseValue = baseValue;
            inverted = isInverted;
            minValue = baseValue;
            maxValue = baseValue;
            minIndex = -1;
            maxIndex = -1;
            firstIndex = -1;
            lastIndex = -1;
            valueCount = 0;
        }

        /**
         * Positions at or above minValue on screen (smaller y) extend from minValue; others extend
         * from maxValue.
         */
        @Override
        BarShapeRange createShapeSet(double position, int fillColor, int borderColor) {
            valueCount++;

            double startValue = position <= minValue ? minValue : maxValue;
            int value0 = clampY(position);
            int value1 = clampY(startValue);
            if (position != startValue) {
                segments.add(new BarSegmentEntry(value1, value0, fillColor, borderColor, valueCount));
            }

            // Records the colors and sequence of the value that reaches the smallest y; ties
            // follow the inverted flag.
            if (minIndex == -1 || position < minValue || position == minValue && !inverted) {
                minIndex = fillColor;
                maxIndex = borderColor;
                firstIndex = valueCount;
            }

            // Records the latest value that did not reach a new minimum, with ties decided the
            // opposite way.
            if (lastIndex == -1 || position > minValue || position == minValue && inverted) {
                lastIndex = valueCount;
            }

            // Only one extreme moves per value, depending on which end it grew from.
            if (position <= minValue) {
                minValue = position;
            } else {
                maxValue = position;
            }

            // The range for the image map covers the start end and the new position.
            return new BarShapeRange(this, value1, value0, valueCount);
        }

        /**
         * Draws faces from the largest midpoint y to the smallest, then the cap at the smallest y.
         */
        @Override
        void finish(boolean isContinuous) {
            Collections.sort(segments);
            // Reversed so that segments lower on screen are drawn first and higher ones cover
            // them.
            Collections.reverse(segments);

            int minPixel = clampY(minValue);
            // A bar whose ends clamp to the same pixel, with no 3D offset, is flat.
            boolean isFlat = minPixel == clampY(maxValue) && owner.groupOffsetX == 0 && owner.groupOffsetY == 0;

            for (int index = 0; index < segments.size(); index++) {
                BarSegmentEntry r = (BarSegmentEntry) segments.get(index);
                // Zero-length segments are skipped, except the last segment of a flat bar, so a
                // zero bar stays visible.
                if (r.start != r.length || isFlat && index == segments.size() - 1) {
                    drawBarFace(r.start, r.length, r.fillColor, r.borderColor, isContinuous, r.sequence);
                }
                // A cap is drawn under a transparent next segment at that segment's smaller y.
                if (index != segments.size() - 1 && ((BarSegmentEntry) segments.get(index + 1)).fillColor == Chart.Transparent) {
                    drawBarShade(Math.min(r.start, r.length), r.fillColor, r.borderColor);
                }
            }

            // The final cap uses the colors of the value reaching the smallest y.
            drawBarShade(minPixel, minIndex, maxIndex);
        }

        @Override
        LabelPosition getLabelPosition(double position) {
            // Positions past the base anchor at maxValue with alignment 8 and are marked inverted;
            // others anchor at minValue, shifted by the 3D offsets, with alignment 2.
            if (isAboveBase(position)) {
                return new LabelPosition((left + right + 1) / 2, (int) MathUtil.round(maxValue), 8, true);
            }
            return new LabelPosition((left + right + 1) / 2 + owner.groupOffsetX, (int) MathUtil.round(minValue - owner.groupOffsetY), 2, false);
        }

        /**
         * Defaults to alignment 8; when the segment lies past the base, the alignment is rotated
         * through BarShapeUtil.rotateKeypadDigit.
         */
        @Override
        LabelPosition getLabelPositionRange(int alignment, double startPos, double endPos) {
            if (alignment < 0) {
                alignment = 8;
            }
            // Mirror the alignment for bars extending above the base value
            if (startPos > baseValue || endPos > baseValue || startPos == baseValue && endPos == baseValue && inverted) {
                alignment = BarShapeUtil.rotateKeypadDigit(alignment);
            }
            // The x anchor is aligned across the bar's width, and the y anchor along the segment's
            // rounded extent.
            int anchorX = left + DrawArea.getAlignOffsetX(right - left + 1, alignment);
            int lowPos = (int) Math.round(Math.min(startPos, endPos));
            int anchorY = lowPos + DrawArea.getAlignOffsetY((int) Math.round(Math.max(startPos, endPos)) - lowPos + 1, alignment);
            return new LabelPosition(anchorX, anchorY, alignment, true);
        }

        /**
         * Flat bars give a rectangle {left, yMin, right, yMax}. 3D bars give the projected shape
         * swept from yMin to yMax, or a cylinder outline.
         */
        @Override
        int[] getShapeOutline(int yMin, int yMax, int sequence) {
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            boolean isFirst = sequence == firstIndex;
            // With minImageMapSize 5, a first bar from 200 to 202 that is not inverted becomes 198
            // to 202.
            if (xOffset == 0 && yOffset == 0) {
                // Enlarge very small bars so that they remain clickable
                if (isFirst && yMax - yMin < owner.minImageMapSize) {
                    if (inverted) {
                        yMax = yMin + owner.minImageMapSize + 1;
                    } else {
                        yMin = yMax - owner.minImageMapSize + 1;
                    }
                }
                return new int[]{left, yMin, right, yMax};
            }
            // Finds the shape points with the smallest and largest projected x; the outline wraps
            // between them.
            if (shapePoints != null && shapePoints.length >= 6) {
                int area = 0;
                int points = shapePoints.length / 2;
                int polyX1 = shapePoints[shapePoints.length - 2];
                int polyY1 = shapePoints[shapePoints.length - 1];
                int leftBound = Integer.MAX_VALUE;
                int rightBound = -2147483647;
                int leftAttnPos = -1;
                int rightAttnPos = -1;
                for (int n = 0; n < points; n++) {
                    int polyX2 = shapePoints[n * 2];
                    int polyY2 = shapePoints[n * 2 + 1];
                    area += polyX1 * polyY2 - polyY1 * polyX2;
                    polyX1 = polyX2;
                    polyY1 = polyY2;
                    int pixelX = toX(polyX2, polyY2);
                    if (pixelX < leftBound) {
                        leftBound = pixelX;
                        leftAttnPos = n;
                    }
                    if (pixelX > rightBound) {
                        rightBound = pixelX;
                        rightAttnPos = n;
                    }
                }
                // A negative shoelace sum means clockwise winding, which reverses the step count
                // between the extremes.
                boolean clockwise = area < 0;
                int bound = (rightAttnPos - leftAttnPos + points) % points;
                if (clockwise) {
                    bound = points - bound;
                }
                int attnPoint = clockwise ? rightAttnPos : leftAttnPos;
                // The outermost segment gets the full outline, including its end face: points up
                // to bound at yMax and the rest at yMin.
                if (isFirst) {
                    int[] ret = new int[points * 2 + 4];
                    for (int n = 0; n <= points + 1; n++) {
                        int offset = (attnPoint + n - (n > bound ? 1 : 0)) % points * 2;
                        int pointX = shapePoints[offset];
                        int pointY = shapePoints[offset + 1];
                        int pixelX = toX(pointX, pointY);
                        int pixelY = toY(pointX, pointY);
                        ret[n * 2] = pixelX;
                        ret[n * 2 + 1] = (n > bound ? yMin : yMax) - pixelY;
                    }
                    return ret;
                }
                // Inner segments get only the visible side, as the same points at yMin and then,
                // in reverse, at yMax.
                int[] ret = new int[(bound + 1) * 4];
                for (int n = 0; n <= bound; n++) {
                    int offset = (attnPoint + n) % points * 2;
                    int pointX = shapePoints[offset];
                    int pointY = shapePoints[offset + 1];
                    int pixelX = toX(pointX, pointY);
                    int pixelY = toY(pointX, pointY);
                    ret[n * 2] = pixelX;
                    ret[n * 2 + 1] = yMin - pixelY;
                    ret[ret.length - n * 2 - 2] = pixelX;
                    ret[ret.length - n * 2 - 1] = yMax - pixelY;
                }
                return ret;
            }
            // Default 3D shape - a cylinder
            int radiusX = (right - left) / 2;
            // The cylinder's end ellipse has a radius of half the bar width across and half the y
            // offset for depth.
            int radiusY = yOffset / 2;
            int centerX = left + radiusX + radiusY;
            int centerY = yMin - radiusY;
            int depth = yMax - yMin;
            // 1 to 12 steps, one per 2 pixels of the larger radius.
            int segmentCount = MathUtil.clamp(1, Math.max(radiusX, radiusY) / 2, 12);
            int[] ret = new int[(segmentCount + 1) * 4];
            double theta = Math.atan2(radiusY, radiusX);
            for (int n = 0; n <= segmentCount; n++) {
                double ang = theta - Math.PI * n / segmentCount;
                int dx = (int) Math.round(radiusX * Math.cos(ang));
                int dy = (int) Math.round(radiusY * Math.sin(ang));
                int pos = n * 2;
                ret[pos] = centerX + dx + dy;
                if (isFirst) {
                    ret[segmentCount * 2 - pos + 1] = centerY + dy;
                } else {
                    ret[pos + 1] = centerY - dy;
                }
                ret[ret.length - pos - 2] = ret[pos];
                ret[ret.length - pos - 1] = centerY - dy + depth;
            }
            return ret;
        }

        /**
         * Maps shape x from -500 to 500 across the bar's width and adds a share of groupOffsetX
         * for depth. For example, left 100, right 120, x 500 and y 0 give 100 + 20500 / 1000 =
         * 120.
         */
        private int toX(int x, int y) {
            return left + ((right - left) * (x + 500) + owner.groupOffsetX * y + 500) / 1000;
        }

        /**
         * Depth offset only; for example, groupOffsetY 10 with y 1000 gives (10000 + 500) / 1000 =
         * 10.
         */
        private int toY(int x, int y) {
            return (owner.groupOffsetY * y + 500) / 1000;
        }

        // Draws the body of a cylinder shaped bar
        private void drawArcSegment(int centerX, int centerY, int radiusX, int radiusY, int length,
                int borderColor, int fillColor) {
            // Draws the half ellipse and its copy shifted by length in y as one polygon for the
            // cylinder's body.
            DrawArea d = owner.drawArea;
            int sides = computeRoundedSize(radiusX, radiusY);
            double[] xBounds = new double[(sides + 1) * 2];
            double[] yBounds = new double[(sides + 1) * 2];
            double rotatedStartAngle = Math.atan2(radiusY, radiusX);
            for (int n = 0; n <= sides; n++) {
                double ang = rotatedStartAngle - Math.PI * n / sides;
                double cosValue = radiusX * Math.cos(ang);
                double sinValue = radiusY * Math.sin(ang);
                yBounds[n] = centerY - sinValue;
                xBounds[n] = centerX + cosValue + sinValue;
                xBounds[xBounds.length - n - 1] = xBounds[n];
                yBounds[yBounds.length - n - 1] = yBounds[n] + length;
            }
            // Simple shapes are shaded across the arc's horizontal extent; other shapes use the
            // flat fill.
            if (isSimpleShape(shapePoints)) {
                int minX = (int) Math.ceil(Math.min(xBounds[0], xBounds[sides]));
                int maxX = (int) Math.floor(Math.max(xBounds[0], xBounds[sides]));
                int brightColor = d.gradientColor(owner.getShadingColors(radiusX, radiusY), fillColor, minX, 0, maxX, 0);
                d.polygon(xBounds, yBounds, brightColor, brightColor);
            } else {
                d.polygon(xBounds, yBounds, fillColor, fillColor);
            }
            // Draw the border unless it has the same color as the fill
            if (borderColor != Chart.Transparent && borderColor != fillColor) {
                // The border starts at the end opposite the one used by the horizontal strategy,
                // since here length runs along y.
                int next = length > 0 ? sides : xBounds.length - 1;
                for (int n = 0; n <= sides + 1; n++) {
                    int current = next;
                    next++;
                    next %= xBounds.length;
                    d.drawLine(xBounds[current], yBounds[current], xBounds[next], yBounds[next], borderColor, 1);
                }
            }
        }

        /**
         * Draws one segment from start to end in y. Flat bars become rounded rectangles; 3D bars
         * draw projected side faces or a cylinder body.
         */
        private void drawBarFace(int start, int end, int fillColor, int borderColor, boolean isContinuous,
                int sequence) {
            DrawArea d = owner.drawArea;
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            // The effect direction value is 8 here, against 4 for horizontal bars.
            int defocus = Chart.applyEffectDirection(owner.raisedEffect, 8);
            d.setPaletteColor(fillColor, Chart.SameAsMainColor);
            // Flat bar: for simple shapes the shading runs across the width, for gradient effects
            // it runs along the segment, and otherwise the fill is plain.
            if (xOffset == 0 && yOffset == 0) {
                int mainColor = fillColor;
                if (isSimpleShape(shapePoints)) {
                    int shadeColor = d.gradientColor(owner.getShadingColors((right - left) / 2, 0), fillColor, left, 0, right, 0);
                    int edgeColor = owner.getBarColor(borderColor, shadeColor, 1.0);
                    drawBarRect(left, end, right, start, edgeColor == Chart.Transparent ? shadeColor : edgeColor,
                            shadeColor, 0, sequence, false);
                } else if (Chart.isGradientEffect(defocus)) {
                    int shadeColor = shadedColor(mainColor, 1.0, start, end);
                    int edgeColor = owner.getBarColor(borderColor, shadeColor, 0.75);
                    drawBarRect(left, end, right, start, edgeColor == Chart.Transparent ? shadeColor : edgeColor,
                            shadeColor, 0, sequence, false);
                } else {
                    int edgeColor = owner.getBarColor(borderColor, mainColor, 0.75);
                    // Without a border, extend the bar by a pixel so neighbouring bars join up
                    if (edgeColor == Chart.Transparent && Chart.hasPlainEdge(defocus)) {
                        // Without a border, the bar grows by one pixel along its length and,
                        // unless it is continuous, across its width, so that neighbors join.
                        int xAdj = right - left >= 0 ? 1 : -1;
                        int yAdj = end - start >= 0 ? 1 : -1;
                        drawBarRect(isContinuous && xAdj >= 0 ? left : left - xAdj, end + yAdj,
                                isContinuous && xAdj <= 0 ? right : right + xAdj, start - yAdj, edgeColor, mainColor,
                                defocus, sequence, true);
                    } else {
                        drawBarRect(left, end, right, start, edgeColor == Chart.Transparent ? mainColor : edgeColor,
                                mainColor, defocus, sequence, false);
                    }
                }
            } else {
                // 3D custom shapes need at least three points.
                if (shapePoints != null && shapePoints.length >= 6) {
                    if (sortedKeys == null) {
                        // Sort the edges so that the ones further back are drawn first
                        int area = 0;
                        sortedKeys = new long[shapePoints.length / 2];
                        for (int n = 0; n < shapePoints.length; n += 2) {
                            int polyX1 = shapePoints[(n + shapePoints.length - 2) % shapePoints.length];
                            int polyY1 = shapePoints[(n + shapePoints.length - 1) % shapePoints.length];
                            int polyX2 = shapePoints[n];
                            int polyY2 = shapePoints[n + 1];
                            int pri = n / 2;
                            // The key packs a depth priority (larger mid y first, then mid x
                            // ordered by the sign of xOffset) above the 16-bit point offset.
                            sortedKeys[pri] = (65536L - (polyY2 + polyY1) / 2 << 16)
                                    + (polyX2 + polyX1) / 2 * (xOffset >= 0 ? 1 : -1);
                            sortedKeys[pri] = (sortedKeys[pri] << 16) + n;
                            area += polyX1 * polyY2 - polyY1 * polyX2;
                        }
                        Arrays.sort(sortedKeys);
                        // Keep only the point offset
                        for (int n = 0; n < sortedKeys.length; n++) {
                            sortedKeys[n] &= 0xffffL;
                        }
                        isClockwiseRotation = area < 0;
                        // Scale factor that the brightness formula below applies to each face.
                        den = 1.0 / (0.75 + yOffset / Math.sqrt(8.0 * (xOffset * xOffset + yOffset * yOffset)));
                    }
                    // Edges are drawn back to front so nearer faces cover the ones behind.
                    for (int n = 0; n < sortedKeys.length; n++) {
                        int offset = (int) sortedKeys[n];
                        int polyX1 = shapePoints[(offset + shapePoints.length - 2) % shapePoints.length];
                        int polyY1 = shapePoints[(offset + shapePoints.length - 1) % shapePoints.length];
                        int polyX2 = shapePoints[offset];
                        int polyY2 = shapePoints[offset + 1];
                        int xLeft = toX(polyX1, polyY1);
                        int xRight = toX(polyX2, polyY2);
                        // Only the visible side faces are drawn
                        if (xLeft != xRight && xRight > xLeft ^ isClockwiseRotation) {
                            double dx2 = (polyX2 - polyX1) / 1000.0;
                            double dy2 = (polyY2 - polyY1) / 1000.0;
                            // Brightness from the angle between the edge and the 3D offset
                            // direction, scaled by den.
                            double angleCos = den * (0.75 + (dx2 * yOffset - dy2 * xOffset) * (isClockwiseRotation ? -1 : 1)
                                    / Math.sqrt(8.0 * (dx2 * dx2 + dy2 * dy2) * (xOffset * xOffset + yOffset * yOffset)));
                            int yLeft = toY(polyX1, polyY1);
                            int yRight = toY(polyX2, polyY2);
                            int minY = Math.min(end, start);
                            int maxY = Math.max(end, start);
                            int faceColor;
                            if (Chart.isGradientEffect(defocus)) {
                                faceColor = shadedColor(fillColor, angleCos, minY - yLeft, maxY - yLeft);
                            } else {
                                faceColor = d.adjustBrightness(fillColor, angleCos);
                            }
                            int edgeColor = owner.getBarColor(borderColor, faceColor, 0.75);
                            // An edge parallel to the depth axis is a rectangle; others are
                            // slanted side faces with their three visible edges.
                            if (polyY1 == polyY2) {
                                d.rect(xLeft, minY - yLeft - (edgeColor == Chart.Transparent ? 1 : 0), xRight, maxY - yLeft,
                                        edgeColor, faceColor, Chart.isGradientEffect(defocus) ? 0 : defocus);
                            } else {
                                // The side face runs from minY to maxY, shifted up by the edge's
                                // depth.
                                d.drawSideFace(xLeft, minY - yLeft, xLeft, maxY - yLeft - 1, xRight - xLeft, yRight - yLeft,
                                        faceColor, faceColor, true);
                                d.line(xLeft, start - yLeft, xLeft, end - yLeft, edgeColor);
                                d.line(xRight, start - yRight, xRight, end - yRight, edgeColor);
                                d.line(xLeft, maxY - yLeft, xRight, maxY - yRight, edgeColor);
                            }
                        }
                    }
                    return;
                }
                // Without a custom shape, the body is a cylinder whose centre is shifted right by
                // the depth radius.
                int radiusX = (right - left) / 2;
                int radiusY = yOffset / 2;
                drawArcSegment(left + radiusX + radiusY, end - radiusY, radiusX, radiusY, start - end,
                        owner.getBarColor(borderColor, fillColor, isSimpleShape(shapePoints) ? 1.0 : 0.75), fillColor);
            }
        }

        /**
         * Chooses corner radii as the horizontal version does, with rounding at the outer end of
         * the stack and at the base end only when the bar starts at the base. Slots swap for a
         * descending x axis.
         */
        private void drawBarRect(int x1, int y1, int x2, int y2, int borderColor, int fillColor, int effect,
                int sequence, boolean enlarge) {
            int radius1 = 0;
            int radius2 = 0;
            int radius4 = 0;
            int radius3 = 0;
            // y1 > y2 means the segment's new end lies below where it grew from on screen.
            if (y1 > y2) {
                if (sequence == lastIndex) {
                    radius4 = owner.cornerTopLeft;
                    radius3 = owner.cornerTopRight;
                }
                if (minValue == baseValue && sequence == firstIndex) {
                    radius1 = owner.cornerBottomRight;
                    radius2 = owner.cornerBottomLeft;
                }
            } else {
                if (sequence == firstIndex) {
                    radius1 = owner.cornerTopLeft;
                    radius2 = owner.cornerTopRight;
                }
                if (maxValue == baseValue && sequence == lastIndex) {
                    radius4 = owner.cornerBottomRight;
                    radius3 = owner.cornerBottomLeft;
                }
            }
            // A descending x axis mirrors the bar's width, so left and right slots swap.
            if (owner.chart.xAxis().isDescending()) {
                int temp = radius1;
                radius1 = radius2;
                radius2 = temp;
                temp = radius4;
                radius4 = radius3;
                radius3 = temp;
            }

            // Default corner radius depends on the bar thickness
            int thickness = Math.abs(x1 - x2) + 1;
            // Default radius: (width + 4) / 8, raised to 3 above 14 pixels and to 2 above 6.
            int defaultRadius = (thickness + 4) / 8;
            if (defaultRadius < 3) {
                if (thickness > 14) {
                    defaultRadius = 3;
                } else if (thickness > 6) {
                    defaultRadius = 2;
                }
            }

            if (radius1 < 0) {
                radius1 = defaultRadius;
            }
            if (radius2 < 0) {
                radius2 = defaultRadius;
            }
            if (radius3 < 0) {
                radius3 = defaultRadius;
            }
            if (radius4 < 0) {
                radius4 = defaultRadius;
            }

            // An enlarged bar grows by a pixel, so each rounded corner grows by one.
            if (enlarge) {
                if (radius1 > 0) {
                    radius1++;
                }
                if (radius2 > 0) {
                    radius2++;
                }
                if (radius3 > 0) {
                    radius3++;
                }
                if (radius4 > 0) {
                    radius4++;
                }
            }

            // Passes the radii in slot order to drawRoundedRect.
            owner.drawArea.drawRoundedRect(x1, y1, x2, y2, radius1, radius2, radius3, radius4, borderColor, fillColor, effect);
        }

        // Draws the end cap of the bar
        private void drawBarShade(int pixel, int fillColor, int borderColor) {
            // Caps exist only for 3D offsets; flat bars draw nothing.
            DrawArea d = owner.drawArea;
            int xOffset = owner.groupOffsetX;
            int yOffset = owner.groupOffsetY;
            int defocus = Chart.applyEffectDirection(owner.raisedEffect, 8);
            if (xOffset != 0 || yOffset != 0) {
                // Projects a custom shape of three or more points as the cap polygon at y pixel.
                if (shapePoints != null && shapePoints.length >= 6) {
                    int[] xPoints = new int[shapePoints.length / 2];
                    int[] yPoints = new int[xPoints.length];
                    for (int n = 0; n < xPoints.length; n++) {
                        int pointX = shapePoints[n * 2];
                        int pointY = shapePoints[n * 2 + 1];
                        xPoints[n] = toX(pointX, pointY);
                        yPoints[n] = pixel - toY(pointX, pointY);
                    }
                    int shadeColor;
                    if (Chart.isGradientEffect(defocus)) {
                        shadeColor = shadedColor(fillColor, -0.85, pixel - yOffset, pixel);
                    } else {
                        // Brightness is 0.85, or 1.6 when a bit field of the effect value equals
                        // 2.
                        shadeColor = d.adjustBrightness(fillColor, (Math.abs(defocus) >> 16 >> 2 & 3) == 2 ? 1.6 : 0.85);
                    }
                    d.polygon(xPoints, yPoints, owner.getBarColor(borderColor, shadeColor, 0.75), shadeColor);
                    return;
                }
                // Otherwise the cap is the cylinder's end ellipse, with radii of half the width
                // and half the y offset.
                int radiusX = (right - left) / 2;
                int radiusY = yOffset / 2;
                int rightAdj = d.adjustBrightness(fillColor, 0.85);
                int edgeColor = owner.getBarColor(borderColor, rightAdj, isSimpleShape(shapePoints) ? 1.0 : 0.75);
                drawEllipse(d, left + radiusX + radiusY, pixel - radiusY, radiusX, radiusY, true, edgeColor, rightAdj);
            }
        }

        /**
         * The gradient runs from the smaller y to the larger.
         */
        private int shadedColor(int baseColor, double brightness, int y1, int y2) {
            return owner.gradientColor(baseColor, brightness, 0, Math.min(y1, y2), 0, Math.max(y1, y2));
        }

        /**
         * A value equal to the base counts as past it only when inverted is set.
         */
        private boolean isAboveBase(double value) {
            return value > baseValue || value == baseValue && inverted;
        }

        /**
         * Keeps pixel values between -1 and one pixel past the drawing height plus the y offset.
         */
        private int clampY(double value) {
            return MathUtil.clamp(-1, (int) MathUtil.round(value), owner.drawArea.getHeight() + owner.groupOffsetY + 1);
        }
    }
}
