package RalriTia;

abstract public class TTFText
{
    public abstract int getWidth();
    public abstract int getHeight();
    int measureWidth()
    {
        return getWidth();
    }
    public int getLineHeight()
    {
        return getHeight();
    }
    public abstract int getLineDistance();
    public abstract int getAscender();
    public abstract int getDescender();
    public abstract void draw(int x, int y, int color, int attach);
    public void draw(int x, int y, int color)
    {
        draw(x, y, color, 7);
    }
    abstract void renderTo(DrawArea d, int x, int y, int color, int attach);
    abstract boolean hitTest(int some_x, int some_y, int attach);
    abstract TTFText cloneText();

    ///<summary>
    ///Creates a TTFText object.
    ///</summary>
    static TTFText create(DrawArea d, String text, String fontName,
        int fontIndex, double fontSize, double fontWidth, double angle,
        boolean vertical, int renderMode, int wrapWidth, int maxLines,
        int wrapMode)
    {
        TTFText text2;
        // A wrapWidth of zero or less means no width limit.
        if (wrapWidth <= 0)
            wrapWidth = Integer.MAX_VALUE;
        text2 = new WrappedText2(d, text, fontName, fontIndex,
            fontSize, fontWidth, angle, vertical, renderMode, wrapMode);
        // hitTest lays the text out (wrapped and cut to the lines); nothing is drawn.
        text2.hitTest(0, wrapWidth, maxLines);
        return text2;
    }
}
