package RalriTia;

//
//Abstract base class for Font rendering using system fonts or RalriTia's internal font
//format.
//
abstract class FontHandle {
    int ascent;
    int descent;
    int leading;

    abstract String getName();

    abstract boolean isBold();

    abstract boolean isItalic();

    abstract int getPixelSize();

    /**
     * Returns null when this font lacks the glyph, and FontChain depends on that.
     */
    abstract Glyph getGlyph(char ch, int aaLevel);
}
