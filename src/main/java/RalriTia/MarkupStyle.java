package RalriTia;

class MarkupStyle implements Cloneable
{
    private String markup = null;
    private int cursor = 0;
    MarkupStyle saved = null;

    private String fontFace;
    private int fontIndex;
    private double height;
    private double width;
    
    FontHandle font;
    int color;
    int bgColor;
    int underline;
    int fontStyle;
    int advance;
    int advanceTo;
    int xOffset;
    int yOffset;

    boolean hasBidi;

    MarkupStyle(String f, int i, double h, double w, int s)
    {
        fontFace = f;
        fontIndex = i;
        font = null;
        height = h;
        width = w;
        fontStyle = s;
        color = -1;
        bgColor = Chart.Transparent;
        underline = 0;
        advance = 0;
        advanceTo = 0;
        xOffset = 0;
        yOffset = 0;

        hasBidi = false;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    private void pushStyle()
    {
        saved = (MarkupStyle)clone();
    }

    private void popStyle()
    {
        if (saved == null)
            return;

        fontFace = saved.fontFace;
        fontIndex = saved.fontIndex;
        height = saved.height;
        width = saved.width;
        font = saved.font;
        color = saved.color;
        bgColor = saved.bgColor;
        underline = saved.underline;
        fontStyle = saved.fontStyle;
        advance = saved.advance;
        advanceTo = saved.advanceTo;
        xOffset = saved.xOffset;
        yOffset = saved.yOffset;
        saved = saved.saved;
    }

    private int computeShift(boolean isSuper)
    {
        // Always scale down to 2/3
        double SCALE_FACTOR = 2.0 / 3.0;

        double oldSize = (height <= 0) ? width : height;
        double newSize;

        height = height * SCALE_FACTOR;
        if (height < 7)
            height = ((long)(MathUtil.round(height * 2)) / 2L);

        width = width * SCALE_FACTOR;
        if (width < 7)
            width = ((long)(MathUtil.round(width * 2)) / 2L);

        font = null;
        newSize = (height <= 0) ? width : height;

        return (int)MathUtil.round(isSuper ? (oldSize - 9.0 * newSize / 10.0) : (newSize / 10.0));
    }

    void setMarkup(String m)
    {
        markup = m;
        cursor = 0;
        hasBidi = false;
    }

    char nextChar()
    {
        if ((markup == null) || (cursor >= markup.length()))
            return '\u0000';

        //
        // Process tags
        //
        while (((cursor + 1) < markup.length()) && ('<' == markup.charAt(cursor)) && ('*' == markup.charAt(cursor + 1)))
            parseTag();

        //
        // End of string
        //
        if (cursor >= markup.length())
            return '\u0000';
            
        //
        // Get character. A "<<*" sequence stands for a literal "<*".
        //
        char ret = markup.charAt(cursor);
        if (('<' == ret) && ((cursor + 2) < markup.length()) && ('<' == markup.charAt(cursor + 1)) &&
                ('*' == markup.charAt(cursor + 2)))
        {
            ret = markup.charAt(++cursor);
        }

        //
        // Characters from U+0590 to U+08FF are right-to-left
        //
        if (MathUtil.isInRange(1424, ret, 2303))
            hasBidi = true;
        
        ++cursor;
        return ret;
    }

    FontHandle getFont(DrawArea area)
    {
        if (font == null)
        {
            font = (height <= 0) ? null : 
                FontLoader.loadFont(area.resolveFont(fontFace), fontIndex, height, width);
        }
        
        return font;
    }

    private void parseTag()
    {
        int tagBegin = cursor + 2;
        int tagEnd = markup.indexOf("*>", cursor + 2);
        if (-1 == tagEnd)
            cursor = tagEnd = markup.length();
        else
            cursor = tagEnd + 2;

        String tag = markup.substring(tagBegin, tagEnd);
        AttrParser attrParser = new AttrParser(tag);
        while (attrParser.nextPair())
        {
            String name = attrParser.getKey().trim().toLowerCase();
            String value = attrParser.getValue().trim();
            if (name.equals("color"))
                color = MathUtil.parseInt(value, 16);
            else if (name.equals("bgcolor"))
                bgColor = MathUtil.parseInt(value, 16);
            else if (name.equals("size"))
            {
                height = MathUtil.parseDouble(value);
                width = 0;
                font = null;
            }
            else if (name.equals("height"))
            {
                height = MathUtil.parseDouble(value);
                font = null;
            }
            else if (name.equals("width"))
            {
                width = MathUtil.parseDouble(value);
                font = null;
            }                
            else if (name.equals("font"))
            {
                pushStyle();
                if (value.length() > 0)
                {
                    fontFace = value;
                    font = null;
                }
            }
            else if (name.equals("/font"))
            {
                popStyle();
            }
            else if (name.equals("underline"))
                underline = MathUtil.parseInt(value, 0);
            else if (name.equals("advance"))
                advance = MathUtil.parseInt(value, 0);
            else if (name.equals("advanceto"))
                advanceTo = MathUtil.parseInt(value, 0);
            else if (name.equals("xoffset"))
                xOffset = MathUtil.parseInt(value, 0);
            else if (name.equals("yoffset"))
                yOffset = MathUtil.parseInt(value, 0);
            else if (name.equals("sub"))
                yOffset = -computeShift(false);
            else if (name.equals("super"))
                yOffset = computeShift(true);
        }
    }
}
