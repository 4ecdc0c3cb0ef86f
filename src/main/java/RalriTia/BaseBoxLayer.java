package RalriTia;

public abstract class BaseBoxLayer extends Layer 
{
    //
    // Constructor
    //
    BaseBoxLayer()
    {
        // The box edges default to the box colour (SameAsMainColor is bound to it)
        borderColor = Chart.SameAsMainColor;
    }
    

    //
    // Style
    //
    private double dataGap = 0;
    private int dataWidth = 1;
    int barOffsetLeft;          // distance in pixels from center to left of the bar
    int barOffsetRight;         // distance in pixels from center to right of the bar
    private int minImageMapSize = 5;

    private int cornerTopRight = 0;
    private int cornerBottomRight = 0;
    private int cornerTopLeft = 0;
    private int cornerBottomLeft = 0;


    public void setDataGap(double gap)
    {
        dataGap = gap;
    }

    public void setDataWidth(int width)
    {
        this.dataWidth = width;
        // A gap of 1.7E308 marks fixed-width mode, so computeBarOffsets uses dataWidth in pixels
        // instead of a fraction of the slot; a later setDataGap switches back.
        this.dataGap = 1.7E308;
    }

    public void setMinImageMapSize(int minImageMapSize)
    {
        this.minImageMapSize = minImageMapSize;   
    }

    public void setRoundedCorners()
    {
        // -2147483647 marks an unset radius: every corner then falls to a negative value, which
        // drawBar replaces with the width-based automatic radius.
        int r = -2147483647;
        setRoundedCorners(r, r, r, r);
    }
    
    public void setRoundedCorners(int c1)
    {
        setRoundedCorners(c1, -2147483647, -2147483647,
            -2147483647);
    }
    
    public void setRoundedCorners(int c1, int c2)
    {
        setRoundedCorners(c1, c2, -2147483647, -2147483647);
    }
    
    public void setRoundedCorners(int c1, int c2, int c3, int c4)
    {
        // One value sets all four corners; two values set top corners to c1 and bottom corners to
        // c2; four values go clockwise from top-left.
        if (c2 == -2147483647)
            c2 = c3 = c4 = c1;
        else if (c3 == -2147483647)
        {
            // top corners use c1, bottom corners use c2
            c4 = c2;
            c3 = c2;
            c2 = c1;
        }
        cornerTopLeft = c1;
        cornerTopRight = c2;
        cornerBottomRight = c3;
        cornerBottomLeft = c4;
    }
    
    void assignDefaultColor(int color)
    {
        int i;
        // Only data sets still holding -1 take the default color, so colors set explicitly are
        // kept.
        for (i = 0; i < dataSets.size(); ++i)
            if (getDataSet(i).color == -1)
                getDataSet(i).color = color;
    }
    
    @Override
    boolean supportsField(String option)
    {
        return false;
    }

    //
    // Draw
    //
    private static class BarPoint
    {
        int xCoord;         // Actual coordinates on plot area.
        int yCoord;
        
        BarPoint(int x, int y)
        {
            xCoord = x;
            yCoord = y;
        }
    }

    /**
     * Draws bars in chart coordinates, swapping x and y when the chart is inverted, and records
     * the pixel bounds of all it draws so a label anchor can be found afterwards.
     */
    static class BarBoxDrawer
    {
        private DrawArea area;
        private boolean inverted;
        private int radiusTop;
        private int radiusRight;
        private int radiusBottom;
        private int radiusLeft;
        private int minX;
        private int maxX;
        private int minY;
        private int maxY;
        
        // Track the bounding box of everything drawn.
        private void extendBounds(int x, int y)
        {
            maxX = Math.max(maxX, x);
            minX = Math.min(minX, x);
            maxY = Math.max(maxY, y);
            minY = Math.min(minY, y);
        }

        BarBoxDrawer(DrawArea d, boolean inverted, int radiusTop, 
            int radiusRight, int radiusBottom, int radiusLeft)
        {
            area = d;
            this.inverted = inverted;
            this.radiusTop = radiusTop;
            this.radiusRight = radiusRight;
            this.radiusBottom = radiusBottom;
            this.radiusLeft = radiusLeft;
            resetBounds();
        }
        
        void resetBounds()
        {
            minX = Integer.MAX_VALUE;
            // The maximums start one above Integer.MIN_VALUE; locateAnchor checks min > max to
            // tell that nothing was drawn since the last reset.
            maxX = Integer.MIN_VALUE + 1;
            minY = Integer.MAX_VALUE;
            maxY = Integer.MIN_VALUE + 1;
        }
        
        void drawLine(int x1, int y1, int x2, int y2, int lineColor, int width)
        {
            if (inverted)
            {
                int tmp = x1;
                x1 = y1;
                y1 = tmp;
                
                tmp = x2;
                x2 = y2;
                y2 = tmp;
            }
                
            area.line(x1, y1, x2, y2, lineColor, width);
            extendBounds(x1, y1);
            extendBounds(x2, y2);
        }
        
        void drawBar(int x1, int y1, int x2, int y2, int edgeColor, int fillColor,
            int border)
        {
            int r0 = radiusTop;
            int r1 = radiusRight;
            int r2 = radiusBottom;
            int r3 = radiusLeft;
            
            // Compute a suitable default corner radius based on the bar width.
            int width = Math.abs(x1 - x2) + 1;
            // Worked values: width 20 gives (24)/8 = 3; width 10 gives 1, raised to 2 because it
            // is over 6; width 5 stays at 1 (9/8).
            int autoRadius = (width + 4) / 8;
            if (autoRadius < 3)
            {
                if (width > 14)
                    autoRadius = 3;
                else if (width > 6)
                    autoRadius = 2;
            }
            
            // Corner radius that are < 0 indicates that automatic selection.
            if (r0 < 0) r0 = autoRadius;
            if (r1 < 0) r1 = autoRadius;
            if (r2 < 0) r2 = autoRadius;
            if (r3 < 0) r3 = autoRadius;
            
            // If y1 is not top of the bar 
            if (y1 > y2 ^ inverted)
            {
                // Swap left and right.
                int tmp = r3;
                r3 = r0;
                r0 = tmp;
                tmp = r2;
                r2 = r1;
                r1 = tmp;
            }           
            
            if (inverted)
            {
                int tmp = x1;
                x1 = y1;
                y1 = tmp;
                
                tmp = x2;
                x2 = y2;
                y2 = tmp;
                
                // After the x/y swap, the top and bottom radii change places so the corners stay
                // on the right sides of the horizontal bar.
                tmp = r0;
                r0 = r2;
                r2 = tmp;
            }

            // Handle border
            if (border != 0)
            {
                // A bar with a gradient or shading effect whose edge is Chart.Transparent, or Chart.SameAsMainColor
                // resolving to the fill color, is drawn as one solid shape, not as a bar with an
                // outline.
                boolean isLineBar = ((Chart.isGradientEffect(border) || Chart
                    .isShadingEffect(border))
                    && (edgeColor == Chart.Transparent || (edgeColor == Chart.SameAsMainColor && area
                        .getARGBColor(edgeColor) == area
                        .getARGBColor(fillColor))));

                if (Chart.isGradientEffect(border))
                {
                    // Turn the effect into a gradient fill color
                    int[] gradient = Chart.getEffectGradient(border, 1.0);
                    // The gradient is now carried by the fill color, so the border effect is
                    // cleared to keep it from being applied twice.
                    border = 0;

                    if (inverted)
                        fillColor = area.gradientColor(gradient, fillColor,
                            Math.max(x1, x2), 0, Math.min(x1, x2), 0);
                    else
                        fillColor = area.gradientColor(gradient, fillColor,
                            0, Math.min(y1, y2), 0, Math.max(y1, y2));
                }
                else
                    // Other border
                    border = Chart
                        .applyEffectDirection(border, inverted ? 4 : 8);

                if (isLineBar)
                {
                    // For line border (with same line color as fill color),
                    // the semi-transparent line may add extra pixels to the
                    // bar. So we need to adjust the border coordinates to
                    // rub it off.
                    if (x1 != x2 && y1 != y2)
                    {
                        x1 += MathUtil.sign(x1 - x2);
                        x2 += MathUtil.sign(x2 - x1);
                        y1 += MathUtil.sign(y1 - y2);
                        y2 += MathUtil.sign(y2 - y1);
                        edgeColor = Chart.Transparent;

                        // Also need to increase the corner radius to ensure it
                        // is always >= 1.
                        if (r0 > 0)
                            ++r0;
                        if (r1 > 0)
                            ++r1;
                        if (r2 > 0)
                            ++r2;
                        if (r3 > 0)
                            ++r3;
                    }
                    else
                        // Zero width or height, use the fill color as the edge
                        edgeColor = fillColor;
                }
            }
            
            // Draw the bar 
            area.drawRoundedRect(x1, y1, x2, y2, 
                r0, r1, r2, r3, edgeColor, 
                fillColor, border);
                
            // The bounds come from the coordinates after swapping and adjusting, so they hold what
            // was drawn in screen space.
            extendBounds(x1, y1);
            extendBounds(x2, y2);
        }
        
        // Figure out the anchor point on a bar. Return false if failed.
        boolean locateAnchor(BarPoint pos, int align)
        {
            if (minX > maxX || minY > maxY)
                return false;
                
            // Find the middle position if inverted
            if (inverted)
            {
                // When inverted, the caller's x coordinate is the bar's position along the
                // vertical axis, so it becomes y, and x goes to the middle of the drawn extent.
                pos.yCoord = pos.xCoord;
                pos.xCoord = (maxX + minX) / 2;
            }
            else
            {
                pos.yCoord = (maxY + minY) / 2;
            }

            // Vertical alignment
            switch(align)
            {
            // 1-3 put the label at the top edge and 7-9 at the bottom edge; other values keep the
            // middle. Only 4 and 6 change x, to the left or right edge.
            case 1:
            case 2:
            case 3:
                pos.yCoord = minY;
                break;
            case 7:
            case 8:
            case 9:
                pos.yCoord = maxY;
                break;
            }
            
            // Horizontal alignment
            switch(align)
            {
            case 4:
                pos.xCoord = minX;
                break;
            case 6:
                pos.xCoord = maxX;
                break;
            }
            
            return true;
        }
	}
    
    
    //
    // These methods should be implemented by derived clases
    //
    abstract void drawBar(BarBoxDrawer barDrawer, int i, int xCoor);

    
    //
    // Utility
    // 
    @Override
    void draw()
    {
        // At least two data sets are needed because a box spans from the lowest to the highest
        // value among them.
        if (pointCount <= 0 || dataSets.size() < 2)
            return;
        
        // Get the real corner radius to use.
        int r0 = cornerTopLeft;
        int r1 = cornerTopRight;
        int r2 = cornerBottomRight;
        int r3 = cornerBottomLeft;
        
        // The corner radius must be adjusted based on plot area reversal 
        if (chart.xAxis().isDescending())
        {
            int tmp = r0;
            r0 = r1;
            r1 = tmp;
            
            tmp = r3;
            r3 = r2;
            r2 = tmp;
        }

        computeBarOffsets();
        BarBoxDrawer barDrawer = new BarBoxDrawer(drawArea, swapXY, r0, r1, r2, r3);
        
        int i;
        
        for (i = 0; i < pointCount; ++i)
        {
            double xValue = getXValue(i);
            if (xValue != Chart.NoValue)
            {
                int xCoor = getXCoor(xValue);
                // Bounds are reset for each item so the label anchor uses only that item's own
                // shapes.
                barDrawer.resetBounds();
                drawBar(barDrawer, i, xCoor);
                
                // If required to draw the data labels, try getting a position 
                // based on the first visible data point
                BarDataStyle barDataStyle = getDataStyle(0, i);
                if (barDataStyle != null)
                {
                    BarPoint anchor = new BarPoint(xCoor, 0);
                    if (barDrawer.locateAnchor(anchor, barDataStyle.alignment))
                    {
                        int xComponent = anchor.xCoord;
                        int yComponent = anchor.yCoord;
                            
                        // got a valid position. use the first visible value as the
                        // label.
                        for (int j = 0; j < dataSets.size(); ++j)
                        {
                            double yValue = getValue(j, i);
                            if (yValue != Chart.NoValue)
                            {
                                drawDataLabel(j, i, yValue, barDataStyle, xComponent, 
                                    yComponent, barDataStyle.alignment);
                                break;
                            }
                        }
                    }                       
                }
            }
        }
    }
    
    @Override
    int[] getImageMapCoords(int dataSet, int i)
    {
        double xValue = getXValue(i);
        if (xValue == Chart.NoValue)
            return null;
        
        // These start from the opposite extremes so that any real value replaces them; if none
        // does, bottom > top stays true.
        double yTopValue = -1.7E308;
        double yBottomValue = 1.7E308;
        for (int j = 0; j < dataSets.size(); ++j)
        {
            double yValue = getValue(j, i);
            if (yValue != Chart.NoValue)
            {
                yTopValue = Math.max(yTopValue, yValue);
                yBottomValue = Math.min(yBottomValue, yValue);
            }
        }
        
        if (yBottomValue > yTopValue)
            // no visible value
            return null;
            
        int xCoor = getXCoor(xValue);
        int yCoor1 = getYCoor(yTopValue, getDataSet(0).yAxis);
        int yCoor2 = getYCoor(yBottomValue, getDataSet(0).yAxis);
        
        // A box thinner than minImageMapSize grows around its middle to reach it; an odd surplus
        // goes to the second coordinate, so height 2 with minimum 5 gives 1 one way and 2 the
        // other.
        int expand = (minImageMapSize - Math.abs(yCoor1 - yCoor2));
        if (expand > 0)
        {
            if (yCoor1 >= yCoor2)
            {
                yCoor2 -= expand / 2;
                yCoor1 += (expand - expand / 2);
            }
            else
            {
                yCoor1 -= expand / 2;
                yCoor2 += (expand - expand / 2);
            }
        }
        
        computeBarOffsets();
        
        // The horizontal extent is clipped to the plot area so the hot spot does not go past the
        // plot edges.
        int[] ret = {Math.max(plotLeft, xCoor - barOffsetLeft), yCoor1,
            Math.min(plotLeft + plotWidth, xCoor + barOffsetRight), yCoor2};
        
        if (swapXY)
            // Swap x and y for a chart with swapped axes
            return BarShapeUtil.swapPairs(ret);
        else
            return ret;        
    }
    
    /**
     * Treats each entry of stops as the name for the data set at the same index; a matching hint
     * fills the field with that data set's value at dataItem.
     */
    boolean addLabelHint(DrawContext target, String[] stops, String hint,
        int dataItem)
    {
        for (int j = 0; j < stops.length; ++j)
        {
            if (hint.equals(stops[j]))
            {
                target.replaceCurrent(formatter.format(
                    target.getFormat(), getValue(j, dataItem)));
                return true;
            }
        }
        return false;
    }
    
    private void computeBarOffsets()
    {
        if (1.7E308 != dataGap)
        {
            // invisible leading/trailing at 0.5 slots
            int dataWidth = (int)((1 - dataGap) * 
                Math.abs(getXCoor(getMaxX() + 0.5) - 
                getXCoor(getMinX() - 0.5))/ pointCount);
            if (dataWidth <= 0) dataWidth = 1;

            barOffsetLeft = (dataWidth - 1) / 2;
            barOffsetRight =  barOffsetLeft;
            
            // Example: with dataWidth 6, the offsets become left 3 and
            // right 2, which is 6 pixels counting the center.
            if ((dataWidth & 1) == 0)
            {
                //  If the width is even, the data items are 
                //  not at the pixel center. So the left offset is one 
                //  more than the right offset.
                ++barOffsetLeft;
            }
        }
        else
        {
            // fixed bar width in pixels
            barOffsetLeft = dataWidth / 2;
            // A width of 6 gives left 3 and right 2, and a width of 5 gives 2 on each side; the
            // center pixel is the one left over.
            barOffsetRight = dataWidth - barOffsetLeft - 1;
        }
    }

}
