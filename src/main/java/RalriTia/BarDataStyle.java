/*
 * Stores the text, font, alignment, margins, background and box geometry of one label and draws it
 * onto a DrawArea. The setters only record values. drawAt first calls computeLayout, which
 * resolves the margins, builds the TTFText layout, derives any unset width or height from it and
 * moves the anchor by the alignment. drawAt then paints the background and draws the text over it.
 * The layout is built once per instance, and clone clears it so a copy lays out again.
 */
package RalriTia;

class BarDataStyle extends TextBox implements Cloneable
{
    BarDataStyle()
    {
    }

    //
    // override methods in TextBox
    //

    @Override
    TextBox cloneBox()
    {
        // Goes through clone so the copy starts with no cached layout.
        return (BarDataStyle)clone();
    }

    public void setText(String t) {text = t;}
    public void setAlignment(int a) {alignment = a;}
    public void setFontStyle(String fontFace, int fontStyle) {this.fontName = fontFace; this.fontStyle = fontStyle;}
    public void setFontSize(double x, double y) {this.fontSizeX = x; this.fontSizeY = y;}
    public void setFontAngle(double angle, boolean rotateLayout) {this.fontAngle = angle; this.fontAngleMode = rotateLayout;}
    public void setFontColor(int c) {this.fontColor = c;}
    public void setMargin(int l, int r, int t, int b)
    {
       marginLeft = l; marginRight = r; marginTop = t; marginBottom = b;
    }

    /**
     * The width also becomes the maximum width, which computeLayout later passes to createText.
     */
    public void setWidth(int w) {width = w; setMaxWidth(w);}
    public void setHeight(int h) {height = h;}
    /**
     * A positive first argument replaces the box width as the wrap width in computeLayout. The
     * second is clamped to at least 1, so 0 or a negative limit becomes 1.
     */
    public void setTruncate(int w, int h) {truncateMode = w; truncateLimit = Math.max(1, h);}

    public void setPos(int x, int y)
    {
        leftX = x;
        topY = y;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    /**
     * drawBackground fills with the second color unless it is -1, in which case it uses the first.
     * The third value goes to bgStyle.
     */
    public void setBackground(int edgeColor, int topGradColor, int bottomGradColor)
    {
        bgColor = edgeColor;
        bgColor2 = topGradColor;
        bgStyle = bottomGradColor;
    }

    public int getLeftX() {return leftX;}
    public int getTopY() {return topY;}
    public int getWidth() {return width;}
    public int getHeight() {return height;}

    /**
     * Each font size falls back to the other axis when it is zero or negative, so the default
     * sizes 8 and 0 give 8 by 8.
     */
    @Override double getFontSizeX() {return (fontSizeX <= 0) ? fontSizeY : fontSizeX;}
    @Override double getFontSizeY() {return (fontSizeY <= 0) ? fontSizeX : fontSizeY;}
    @Override double getFontAngle() {return fontAngle;}
    @Override int getBgStyle() {return bgStyle;}
    /**
     * Truncated integer average of the four side margins: margins 1, 2, 2 and 2 give 7 / 4 = 1.
     */
    @Override int getAverageMargin() {return (getMarginAt(0) + getMarginAt(1) + getMarginAt(2) + getMarginAt(3)) / 4;}
    @Override int adjustMargin(int i) {return i;}

    //
    // other methods
    //

    public String getImageCoor(int offsetX, int offsetY)
    {
        // Corners are inclusive, so a box at leftX 10 with width 20 spans x 10 to 29.
        return BarShapeUtil.getAreaCoords(new int[] {leftX, topY, leftX + width - 1, topY + height - 1},
           offsetX, offsetY);
    }

    void computeLayout(DrawArea area)
    {
        // The anchor shifts below use -=, so this guard keeps a second call from moving leftX and
        // topY again.
        if (layout != null)
            return;

        // With no text nothing is resolved: margins and size keep their set values, and drawAt can
        // only draw the background.
        if (MathUtil.isNullOrEmpty(text)) return;

        // The side indexes passed are 0 for top, 1 for right, 2 for bottom and 3 for left.
        marginTop = resolveMargin(marginTop, 0);
        marginRight = resolveMargin(marginRight, 1);
        marginBottom = resolveMargin(marginBottom, 2);
        marginLeft = resolveMargin(marginLeft, 3);

        int layoutWidth;
        // The wrap width is the box width minus the side margins, or unbounded when no width is
        // set, or the truncate width minus the margins when that is positive. createText always
        // receives at least 1.
        if (truncateMode <= 0)
        {
            if (width > 0)
                layoutWidth = width - marginLeft - marginRight;
            else
                layoutWidth = Integer.MAX_VALUE;
        }
        else
        {
            layoutWidth = truncateMode - (marginLeft + marginRight);
        }

        layout = area.createText(text, fontName, fontStyle, getFontSizeX(), getFontSizeY(), fontAngle,
            fontAngleMode, Math.max(1, layoutWidth), truncateLimit, getMaxWidth(), renderMode);

        // The alignment moves the anchor only when the width comes from the text or fixedSize is
        // set. A given width keeps leftX as the left edge.
        boolean defaultLeft = (width <= 0) || fixedSize;
        if (width <= 0)
            width = layout.getWidth() + marginLeft + marginRight;

        if (defaultLeft)
        {
            switch (alignment)
            {
                // right aligned
                case 3:
                case 6:
                case 9:
                    // Makes leftX the right edge: leftX 100 with width 56 becomes 45, and 45 + 56
                    // - 1 = 100.
                    leftX -= width - 1;
                    break;
        
                // horizontally centered
                case 2:
                case 5:
                case 8:
                    // Centers on the text: leftX 100 with text width 50 and left margin 3 gives
                    // 100 - (25 + 3) = 72.
                    leftX -= layout.getWidth() / 2 + marginLeft;
                    break;
            }
        }

        boolean defaultTop = (height <= 0) || fixedSize;
        if (height <= 0)
            height = layout.getHeight() + marginTop + marginBottom;

        if (defaultTop)
        {
            switch (alignment)
            {
                // bottom aligned
                case 1:
                case 2:
                case 3:
                    // Same rule vertically: the old topY becomes the bottom row of the box.
                    topY -= height - 1;
                    break;

                // vertically centered
                case 4:
                case 5:
                case 6:
                    // Centers on the text height, then steps back by the top margin.
                    topY -= layout.getHeight() / 2 + marginTop;
                    break;
            }
        }
    }

    void drawBackground(DrawArea area, int xOffset, int yOffset)
    {
        // Both corners are shifted by the offsets, and the box includes its last row and column.
        drawBox(area, leftX + xOffset, topY + yOffset, leftX + xOffset + width - 1,
            topY + yOffset + height - 1, (bgColor2 == -1) ? bgColor : bgColor2, bgColor, bgStyle, false);
    }

    @Override
    void drawAt(DrawArea area, int xOffset, int yOffset)
    {
        // Builds the layout on first use. The layout stays null when there is no text.
        computeLayout(area);
        if (layout == null)
        {
            // Still can draw background if fixed width and height
            if ((width > 0) && (height > 0))
                drawBackground(area, xOffset, yOffset);

            return;
        }

        // The text is placed inside the margins, then offset within that inner area according to
        // the alignment.
        int contentWidth = width - marginLeft - marginRight;
                    
        int textX = leftX + marginLeft + DrawArea.getAlignOffsetX(contentWidth, alignment);
        int textY = topY + marginTop + DrawArea.getAlignOffsetY(height - marginTop - marginBottom, alignment);

        // The background is drawn first so the text is painted on top of it.
        drawBackground(area, xOffset, yOffset);
        layout.draw(textX + xOffset, textY + yOffset, fontColor, alignment);
    }

    public Object clone()
    {
        try
        {
            BarDataStyle ret = (BarDataStyle)super.clone();
            // Clears the copied layout reference so the copy runs computeLayout again on its next
            // draw.
            ret.layout = null;
            return ret;
        } 
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
    
    /**
     * Anchor point, which computeLayout moves according to the alignment when the size is derived.
     */
    int leftX = 0;
    int topY = 0;
    /**
     * A width or height of zero or less means computeLayout derives it from the text plus the
     * margins.
     */
    int width = 0;
    int height = 0;
    /**
     * -1 means drawBackground fills with bgColor.
     */
    int bgColor2 = -1;
    int bgColor = Chart.Transparent;
    int bgStyle = 0;
    /**
     * When true, the alignment moves the anchor even for a given width and height.
     */
    boolean fixedSize = false;

    private TTFText layout = null;

    String text;
    String fontName;
    int fontStyle = 0;
    double fontSizeY = 0;
    double fontSizeX = 8;
    double fontAngle = 0;
    boolean fontAngleMode = false;
    int fontColor = Chart.TextColor;
    // centered
    int alignment = 5;
    /**
     * Zero or negative means wrap at the box width. A positive value is the wrap width including
     * the margins.
     */
    int truncateMode = 0;
    int truncateLimit = Integer.MAX_VALUE;

    /**
     * Each margin stays -1 until computeLayout replaces it with the result of resolveMargin.
     */
    int marginLeft = -1;
    int marginRight = -1;
    int marginTop = -1;
    int marginBottom = -1;
}
