package RalriTia;

//
// A box holding a text: the public base of LabelBox and BarDataStyle. The short setters below
// delegate to the full forms the subclasses define; the margin rule lives here.
//
public abstract class TextBox extends Box
{
    // The width the text may take (set through setWidth); -2147483647 or <= 0 means no limit.
    int maxWidth = -2147483647;
    // The glyph anti-alias mode handed to the text layout: 0 none, 1 grey, 2 by font size
    // (bold or large fonts grey, others none), 4 and 5 LCD (5 keeps RGB coverage).
    int renderMode = 2;

    public abstract void setText(String text);
    public abstract void setAlignment(int alignment);
    public abstract void setFontStyle(String font, int fontIndex);
    public abstract void setFontSize(double fontHeight, double fontWidth);
    public abstract void setFontAngle(double angle, boolean vertical);
    public abstract void setFontColor(int color);
    public abstract void setMargin(int left, int right, int top, int bottom);
    public abstract void setWidth(int width);
    public abstract void setHeight(int height);
    public abstract void setTruncate(int maxWidth, int maxLines);

    /**
     * These shorthands pass 0 as the font index or font width, false for vertical, and one margin
     * for all four sides.
     */
    public void setFontStyle(String font) {setFontStyle(font, 0);}
    public void setFontSize(double fontSize) {setFontSize(fontSize, 0);}
    public void setFontAngle(double angle) {setFontAngle(angle, false);}
    public void setMargin(int m) {setMargin(m, m, m, m);}

    /**
     * Both setters drop the cached layout so the next draw uses the new value.
     */
    public void setMaxWidth(int w) {maxWidth = w; invalidate();}
    int getMaxWidth() {return maxWidth;}
    public void setRenderMode(int mode) {renderMode = mode; invalidate();}

    // Places the box at an anchor point, aligned to it by the keypad alignment (-1 keeps the
    // box's own alignment).
    void setOffset(int x, int y, int alignment)
    {
        setPos(x, y);
        if (alignment != -1)
            setAlignment(alignment);
    }

    abstract TextBox cloneBox();
    abstract double getFontSizeX();
    abstract double getFontSizeY();
    abstract double getFontAngle();
    abstract int getBgStyle();
    // The mean of the four default margins (getMarginAt).
    abstract int getAverageMargin();
    // The subclass's adjustment of a default margin.
    abstract int adjustMargin(int margin);
    abstract void drawAt(DrawArea d, int xOffset, int yOffset);

    // Drops a cached text layout; the subclasses that keep one override it.
    void invalidate()
    {
    }

    void draw(DrawArea d)
    {
        // Draws at no offset from the box's own position.
        drawAt(d, 0, 0);
    }

    //
    // The margin rule. Sides are 0 top, 1 right, 2 bottom, 3 left. A side set to a margin >= 0
    // keeps it; a negative (unset) side takes the default margin of that side, adjusted by the
    // subclass (adjustMargin).
    //
    int resolveMargin(int margin, int side)
    {
        // 0 counts as a set margin; only negative values fall back to the default.
        return (margin >= 0) ? margin : adjustMargin(getMarginAt(side));
    }

    // The default margin of a side: a third of the font size on the left and right, a sixth on
    // the top and bottom, rounded, plus the width of a raised edge. An 8 point font gives 3 and 1.
    int getMarginAt(int side)
    {
        // Sides 1 and 3 divide by 3, sides 0 and 2 by 6; a negative background style adds the same
        // width as a positive one.
        return (int)Math.round(getFontSizeX() / (((side % 2) == 1) ? 3 : 6)) + Math.abs(getBgStyle());
    }

    // The resolved default margins on the horizontal and vertical sides.
    double getMarginX()
    {
        // These always resolve the defaults, whatever margins were set; / 2.0 keeps a half pixel
        // when the two sides differ.
        return (resolveMargin(-1, 1) + resolveMargin(-1, 3)) / 2.0;
    }

    double getMarginY()
    {
        return (resolveMargin(-1, 0) + resolveMargin(-1, 2)) / 2.0;
    }
}
