package RalriTia;

//
// A positioned character of a RichText line: its style, its rendered glyph and where the layout
// put it. Positions are y-up: y is the baseline (raised by the markup's yoffset), x the pen.
//
class Glyph2 implements Cloneable
{
    char ch;
    FontHandle handle;
    // The rendered glyph of ch, or null (no font, no such glyph, or a '\uFFFF' spacing run)
    Glyph font;
    int style;        // the anti-alias mode asked of the font
    int color;        // -1 is the text colour of the line
    int bgColor;
    int underline;    // thickness, 0 for none
    // The markup offsets; a '\uFFFF' spacing run holds its advance and advance-to instead
    int dx;
    int dy;

    double x;
    double y;
    double xEnd;
    double yEnd;
    int ascender;
    int descender;
    int extraHeight;  // from the baseline to the next line below the descender

    Glyph2(char ch, FontHandle font, int style, int color, int bgColor, int underline, int dx, int dy)
    {
        handle = font;
        this.style = style;
        this.color = color;
        this.bgColor = bgColor;
        this.underline = underline;
        this.dx = dx;
        this.dy = dy;
        setChar(ch, false);
    }

    // Sets the character (a mirrored bracket, an ellipsis dot, or one moved by the bidi
    // reordering when moved is set) and takes its glyph from this glyph's font.
    void setChar(char c, boolean moved)
    {
        ch = c;
        // Without a handle, and for a spacing run, there is no glyph, so advance and drawing fall
        // back to dx and nothing.
        font = ((handle == null) || (c == '\uFFFF')) ? null : handle.getGlyph(c, style);
    }

    // Places the glyph at pen position (x, y); startX is where the text starts on its line, which
    // an advance-to position counts from.
    void layout(int startX, double x, double y)
    {
        this.x = x;
        boolean spacer = (ch == '\uFFFF');
        // A spacing run is not raised, since its dy holds the advance-to position.
        this.y = y + (spacer ? 0 : dy);
        double advance = spacer ? dx : ((font == null) ? 0 : font.advance);
        xEnd = x + advance;
        if (spacer && (dy > 0))
            xEnd = Math.max(xEnd, startX + dy);
        if (handle != null)
        {
            ascender = handle.ascent;
            descender = handle.descent;
            // Example: ascent 10, descent 3 and leading 15 give 15 - 10 = 5. With leading 12 the
            // result is 13 - 10 = 3.
            extraHeight = Math.max(handle.leading, ascender + descender) - ascender;
        }
        // y is up, so yEnd lies below the baseline. A spacing run uses its advance here instead.
        yEnd = y - (spacer ? advance : ascender + descender);
    }

    // The bidi class of the character: 1 L, 2 R, 3 AL, 4 NSM, 5 EN, 6 AN, 7 ES, 8 ET, 9 CS,
    // 0 any other.
    int getLevel()
    {
        switch (Character.getDirectionality(ch))
        {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT: return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT: return 2;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC: return 3;
            case Character.DIRECTIONALITY_NONSPACING_MARK: return 4;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER: return 5;
            case Character.DIRECTIONALITY_ARABIC_NUMBER: return 6;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR: return 7;
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR: return 8;
            case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR: return 9;
            default: return 0;
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            // The copy is shallow: handle and font are shared with the original.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
