/*
 * A text label in which each property starts at an unset marker. Its getters fall back to
 * defaults(), which here returns a static instance filled in by the static block. getLayout builds
 * a TTFText from the effective text, font and wrap width and caches it until invalidate runs; the
 * setters for text, font, margins and truncation call invalidate. getLeftX and getTopY turn the
 * stored position into a top-left corner using the alignment. getCorners gives the hit area,
 * tilted when the text is rotated, and drawAt paints the background and then the text.
 */
package RalriTia;

/**
 * Implements a label box.
 */
class LabelBox extends TextBox implements Cloneable
{
    /**
     * This is the fallback for every getter. It has no DrawArea, so it counts as empty and never
     * lays out text.
     */
    private static LabelBox DEFAULTS = new LabelBox(null);
    private String text;

    /**
     * The value -2147483647 marks an unset int field; Chart.NoValue and -3 mark unset fields of other
     * kinds.
     */
    private int posX = -2147483647;
    private int posY = -2147483647;
    /**
     * A given size of zero or less means getWidth and getHeight measure the text instead.
     */
    protected int givenWidth = -2147483647;
    private int givenHeight = -2147483647;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * -1 means the alignment shifts the anchor, but only when no size was given. Any other value
     * always shifts the anchor by this alignment.
     */
    private int offsetAlign = -1;

    private int marginLeft = -2147483647;
    private int marginRight = -2147483647;
    private int marginTop = -2147483647;
    private int marginBottom = -2147483647;

    private String fontName;
    private int fontStyle = -2147483647;
    /**
     * An unset fontSizeY stands for both sizes, an unset fontStyle also covers the font name, and
     * an unset fontAngle also covers the rotate flag.
     */
    private double fontSizeY = Chart.NoValue;
    private double fontSizeX = 8.0;
    private double fontAngle = Chart.NoValue;
    private boolean fontAngleMode = false;
    private int fontColor = -3;
    private int alignment = -2147483647;
    int truncateWidth = -2147483647;
    int truncateHeight = -2147483647;

    private int borderWidth = -3;
    private int borderColor = -3;
    private int bgStyle = -2147483647;

    /**
     * Stays null until the constructor or the first drawAt supplies an area. While it is null the
     * box counts as empty.
     */
    private DrawArea area;
    private TTFText layout = null;

    static
    {
        // Gives the fallback instance its font, color, alignment, background, margin, position,
        // size and truncation values.
        DEFAULTS.setFontSize(8.0, 8.0);
        DEFAULTS.setFontStyle(null, 0);
        DEFAULTS.setFontAngle(0, false);
        DEFAULTS.setFontColor(Chart.TextColor);
        DEFAULTS.setAlignment(5);
        DEFAULTS.setBackground(Chart.Transparent, -1, 0);
        DEFAULTS.setMargin(-1);
        DEFAULTS.setPos(0, 0);
        DEFAULTS.setSize(0, 0);
        DEFAULTS.setTruncate(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    LabelBox(DrawArea drawArea)
    {
        area = drawArea;
    }

    //
    // override methods in TextBox
    //

    @Override
    TextBox cloneBox()
    {
        try
        {
            return (LabelBox)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
    
    /**
     * Every unset property is looked up here. A subclass can return another box, so unset values
     * are read from that box instead.
     */
    LabelBox defaults() {return DEFAULTS;}

    public void setPos(int x, int y) {this.posX = x; this.posY = y;}
    @Override void setOffset(int offsetX, int offsetY, int alignment) {this.offsetX = offsetX; this.offsetY = offsetY; offsetAlign = alignment;}
    public void setSize(int w, int h) {this.givenWidth = w; this.givenHeight = h;}
    public void setBackground(int edgeColor, int topColor, int bottomColor) {this.borderColor = edgeColor; this.borderWidth = topColor; this.bgStyle = bottomColor;}
    public void setText(String t) {this.text = t; invalidate();}
    public void setAlignment(int a) {alignment = a;}
    public void setFontStyle(String fontFace, int fontStyle) {this.fontName = fontFace; this.fontStyle = fontStyle; invalidate();}
    public void setFontSize(double x, double y) {this.fontSizeX = x; this.fontSizeY = y; invalidate();}
    public void setFontAngle(double angle, boolean rotateLayout) {this.fontAngle = MathUtil.positiveMod(angle, 360); this.fontAngleMode = rotateLayout; invalidate();}
    public void setFontColor(int c) {this.fontColor = c;}
    public void setMargin(int left, int right, int top, int bottom) {marginLeft = left; marginRight = right; marginTop = top; marginBottom = bottom; invalidate();}
    /**
     * A width of zero or less sets the maximum width back to the unset marker.
     */
    public void setWidth(int w) {this.givenWidth = w; if (w <= 0) setMaxWidth(-2147483647); else setMaxWidth(w);}
    public void setHeight(int h) {this.givenHeight = h;}
    public void setTruncate(int w, int h) {truncateWidth = w; truncateHeight = h; invalidate();}

    String getFontName() {return (fontStyle == -2147483647) ? defaults().getFontName() : fontName;}
    int getFontStyle() {return (fontStyle == -2147483647) ? defaults().getFontStyle() : fontStyle;}
    /**
     * If Y is unset, both sizes come from defaults(). Otherwise a zero or negative size borrows
     * the other axis, so sizes 0 and 12 give 12 by 12.
     */
    @Override double getFontSizeX() {return (fontSizeY == Chart.NoValue) ? defaults().getFontSizeX() : ((fontSizeX <= 0) ? fontSizeY : fontSizeX);}
    @Override double getFontSizeY() {return (fontSizeY == Chart.NoValue) ? defaults().getFontSizeY() : ((fontSizeY <= 0) ? fontSizeX : fontSizeY);}
    @Override double getFontAngle() {return (fontAngle == Chart.NoValue) ? defaults().getFontAngle() : fontAngle;}
    boolean isFontRotated() {return (fontAngle == Chart.NoValue) ? defaults().isFontRotated() : fontAngleMode;}
    int getFontColor() {return (fontColor == -3) ? defaults().getFontColor() : fontColor;}
    int getAlignment() {return (alignment == -2147483647) ? defaults().getAlignment() : alignment;}
    int getTruncateWidth() {return (truncateWidth == -2147483647) ? defaults().getTruncateWidth() : truncateWidth;}
    int getTruncateHeight() {return (truncateHeight == -2147483647) ? defaults().getTruncateHeight() : truncateHeight;}
    /**
     * Returns the second setBackground argument or, when that is -1, the first argument through
     * getBorderWidth. For example, setBackground(0x000000, -1, 0) gives 0x000000.
     */
    int getBorderColor() {int c = (borderWidth == -3) ? defaults().getBorderColor() : borderWidth; return (c == -1) ? getBorderWidth() : c;}
    /**
     * Returns the first setBackground argument.
     */
    int getBorderWidth() {return (borderColor == -3) ? defaults().getBorderWidth() : borderColor;}
    @Override int getBgStyle() {return (bgStyle == -2147483647) ? defaults().getBgStyle() : bgStyle;}
    int getMarginLeft() {return (marginLeft == -2147483647) ? defaults().getMarginLeft() : marginLeft;}
    int getMarginRight() {return (marginRight == -2147483647) ? defaults().getMarginRight() : marginRight;}
    int getMarginTop() {return (marginTop == -2147483647) ? defaults().getMarginTop() : marginTop;}
    int getMarginBottom() {return (marginBottom == -2147483647) ? defaults().getMarginBottom() : marginBottom;}
    int getPosX() {return (posX == -2147483647) ? defaults().getPosX() : posX;}
    int getPosY() {return (posY == -2147483647) ? defaults().getPosY() : posY;}
    int getGivenWidth() {return (givenWidth == -2147483647) ? defaults().getGivenWidth() : givenWidth;}
    int getGivenHeight() {return (givenHeight == -2147483647) ? defaults().getGivenHeight() : givenHeight;}
    
    String getText() {return text;}
    public int getLeftX()
    {
        // The position is an anchor. Subtracting the alignment offset of the width turns it into
        // the left edge. This happens only for text that can be laid out, and only when an offset
        // alignment was given or the width is derived.
        int ret = offsetX + getPosX();
        if (!isEmpty() && (null != area) && ((offsetAlign != -1) || (getGivenWidth() <= 0)))
            ret -= DrawArea.getAlignOffsetX(getWidth(), (offsetAlign != -1) ? offsetAlign : getAlignment());

        return ret;
    }

    public int getTopY()
    {
        int ret = offsetY + getPosY();
        if (!isEmpty() && (null != area) && ((offsetAlign != -1) || (getGivenHeight() <= 0)))
            ret -= DrawArea.getAlignOffsetY(getHeight(), (offsetAlign != -1) ? offsetAlign : getAlignment());

        return ret;
    }

    public int getWidth()
    {
        // A given size wins even when there is no text. Otherwise the result is the text width
        // plus the resolved left and right padding, or 0 when there is no text or no area.
        int ret = getGivenWidth();
        if (ret > 0)
            return ret;
        
        if (isEmpty()) return 0;
        return getLayout().getWidth() + getPaddingLeft() + getPaddingRight();
    }

    public int getHeight()
    {
        int ret = getGivenHeight();
        if (ret > 0)
            return ret;
        
        if (isEmpty()) return 0;
        return getLayout().getHeight() + getPaddingTop() + getPaddingBottom();
    }

    //
    // other methods
    //

    public String getImageCoor(int offsetX, int offsetY)
    {
        return BarShapeUtil.getAreaCoords(getCorners(), offsetX, offsetY);
    }

    int[] getCorners()
    {
        int w = getWidth();
        int h = getHeight();
        // Returns null when either side is zero or less, so an empty box without a fixed size has
        // no area.
        if ((w <= 0) || (h <= 0)) return null;

        double rotation = getFontAngle();
        // When the rotation modulo 90 lies within 10 to 80 degrees the result is an eight-value
        // quadrilateral. Rotations near an axis, and empty boxes, get the plain four-value
        // rectangle.
        if (!(MathUtil.isInRange(10, rotation % 90, 80) && !isEmpty()))
        {
            int x = getLeftX();
            int y = getTopY();
            return new int[] {x, y, x + w - 1, y + h - 1};
        }

        double radians = Math.toRadians(rotation);
        double C = Math.cos(radians);
        double S = Math.sin(radians);

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        TTFText textBox = getLayout();
        int textW = textBox.getWidth();
        int textH = textBox.getHeight();
        // x0 and y0 are the unrotated text origin inside the padding, placed within the free space
        // according to the alignment.
        int x0 = getLeftX() + pl + DrawArea.getAlignOffsetX(getWidth() - pl - pr - textW, getAlignment());
        int y0 = getTopY() + pt + DrawArea.getAlignOffsetY(getHeight() - pt - pb - textH, getAlignment());

        int rotatedWidth = textBox.measureWidth();
        double offset1X = 0;
        double offset1Y = 0;
        double offset2X = 0;
        double offset2Y = 0;
        // These are projections of the measured run length: wordX = |w sin| and wordY = |w cos|.
        // At 45 degrees with w = 100, both are about 70.7.
        double wordX = Math.abs(rotatedWidth * S);
        double wordY = Math.abs(rotatedWidth * C);

        // Each quadrant decides where the rotated run meets the edges of the text rectangle. At 45
        // degrees with w = 100, the offsets are (0, 70.7) and (70.7, 0).
        if (MathUtil.isInRange(0, rotation, 90))
        {
            offset1X = 0;
            offset1Y = wordX;
            offset2X = wordY;
            offset2Y = 0;
        }
        else if (MathUtil.isInRange(90, rotation, 180))
        {
            offset1X = wordY;
            offset1Y = textH;
            offset2X = 0;
            offset2Y = textH - wordX;
        }
        else if (MathUtil.isInRange(180, rotation, 270))
        {
            offset1X = textW;
            offset1Y = textH - wordX;
            offset2X = textW - wordY;
            offset2Y = textH;
        }
        else
        {
            offset1X = textW - wordY;
            offset1Y = 0;
            offset2X = textW;
            offset2Y = wordX;
        }

        // Four corner points in order, with each padding term rotated by C and S. With zero
        // padding at 45 degrees the corners are about (x0, y0+71), (x0+71, y0), (x0+textW,
        // y0+textH-71) and (x0+textW-71, y0+textH).
        return new int[] {
            (int)MathUtil.round(x0 - pl * C - pt * S + offset1X),
            (int)MathUtil.round(y0 + pl * S - pt * C + offset1Y),
            (int)MathUtil.round(x0 + pr * C - pt * S + offset2X),
            (int)MathUtil.round(y0 - pr * S - pt * C + offset2Y),
            (int)MathUtil.round(x0 + pr * C + pb * S + textW - offset1X),
            (int)MathUtil.round(y0 - pr * S + pb * C + textH - offset1Y),
            (int)MathUtil.round(x0 - pl * C + pb * S + textW - offset2X),
            (int)MathUtil.round(y0 + pl * S + pb * C + textH - offset2Y)};
    }

    @Override
    void drawAt(DrawArea drawArea, int xOffset, int yOffset)
    {
        // Adopts the caller's area so that isEmpty and getLayout work on this and later calls.
        if (null == area)
            area = drawArea;

        if (isEmpty())
        {
            //
            // If there are no text, we just draw the background. We can only draw the
            // background if a fixed size was given.
            //

            int givenW = getGivenWidth();
            int givenH = getGivenHeight();
            // Only a fixed size can be drawn without text, because otherwise the size is measured
            // from the layout.
            if ((givenW > 0) && (givenH > 0))
                drawRect(drawArea, xOffset + getLeftX(), yOffset + getTopY(), givenW, givenH);

            return;
        }

        //
        // Determine the anchor point for the text.
        //
        int x = getLeftX();
        int y = getTopY();
        int w = getWidth();
        int h = getHeight();

        // The text anchor sits inside the padding and is offset by the alignment over the inner
        // width and height.
        int textX = x + getPaddingLeft() + DrawArea.getAlignOffsetX(
            w - getPaddingLeft() - getPaddingRight(), getAlignment());
        int textY = y + getPaddingTop() + DrawArea.getAlignOffsetY(
            h - getPaddingTop() - getPaddingBottom(), getAlignment());

        //
        // Draw the background
        //
        drawRect(drawArea, xOffset + x, yOffset + y, w, h);

        //
        // Draw the text. 
        //
        getLayout().renderTo(drawArea, xOffset + textX, yOffset + textY, getFontColor(), getAlignment());
    }

    void drawAligned(DrawArea drawArea, int alignment)
    {
        // Saves the raw field rather than getAlignment, so an unset alignment still falls back to
        // defaults() afterwards.
        int oldAlign = this.alignment;
        this.alignment = alignment;
        draw(drawArea);
        this.alignment = oldAlign;
    }

    /**
     * The sides are indexed 0 for top, 1 for right, 2 for bottom and 3 for left when passed to
     * resolveMargin.
     */
    private int getPaddingTop() {return resolveMargin(getMarginTop(), 0);}
    private int getPaddingRight() {return resolveMargin(getMarginRight(), 1);}
    private int getPaddingBottom() {return resolveMargin(getMarginBottom(), 2 );}
    private int getPaddingLeft() {return resolveMargin(getMarginLeft(), 3);}

    /**
     * Truncated integer average: margins 1, 2, 2 and 2 give 1.
     */
    @Override int getAverageMargin() {return (getMarginAt(0) + getMarginAt(1) + getMarginAt(2) + getMarginAt(3)) / 4;}

    @Override
    int adjustMargin(int m)
    {
        // A nonzero margin grows by one, so 3 becomes 4, while 0 stays 0. BarDataStyle returns
        // margins unchanged.
        if (m != 0) ++m;
        return m;
    }

    void drawRect(DrawArea drawArea, int x, int y, int w, int h)
    {
        // Corners are inclusive. The colors go in the same order as in
        // BarDataStyle.drawBackground: first the second setBackground argument or its fallback,
        // then the first argument.
        drawBox(drawArea, x, y, x + w - 1, y + h - 1, getBorderColor(), getBorderWidth(), getBgStyle(), false);
    }

    private TTFText getLayout()
    {
        // Needs an area. The layout is built once and reused by getWidth, getHeight, getCorners
        // and drawAt until invalidate clears it.
        if ((layout == null) && (area != null))
        {
            // The wrap width excludes the horizontal padding and is at least 1: a truncate width
            // of 100 with padding of 4 and 4 gives 92.
            int trueWrapWidth = Math.max(1, getTruncateWidth() - getPaddingLeft() - getPaddingRight());
            layout = area.createText(getText(), getFontName(), getFontStyle(),
                getFontSizeX(), getFontSizeY(), getFontAngle(), isFontRotated(), trueWrapWidth,
                getTruncateHeight(), getMaxWidth(), renderMode);
        }

        return layout;
    }

    boolean isEmpty()
    {
        // A missing area counts as empty. This keeps the size and drawing code from asking
        // getLayout for a layout it cannot build.
        return MathUtil.isNullOrEmpty(getText()) || (area == null);
    }

    /**
     * Called by the setters that change what createText receives. TextBoxGroup overrides it to
     * reset its children instead.
     */
    void invalidate() {layout = null;}
}
