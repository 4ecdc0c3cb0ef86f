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
        int fontSize, double angle, double textBgWidth, double textBgHeight,
        boolean isRegion, int attach, int maxWidth, int width,
        int color)
    {
        TTFText text2;
        // A maxWidth of zero or less means no width limit.
        if (maxWidth <= 0)
            maxWidth = Integer.MAX_VALUE;
        text2 = new WrappedText2(d, text, fontName, fontSize,
            angle, textBgWidth, textBgHeight, isRegion, attach, color);
        // This goes through hitTest with a different argument order, and the text is neither drawn
        // nor tested.
        text2.hitTest(0, maxWidth, width);
        return text2;
    }
}
