package RalriTia;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

class TrueTypeFont extends FontHandle
{
    //
    // Implementation of FontHandle methods
    //
    @Override
    String getName()
    {
        // Only the first character of the font name selects the family; anything other than 'c' or
        // 't' falls back to Arial.
        switch(fontName.charAt(0))
        {
            case 'c': return "Courier New";
            case 't': return "Times New Roman";
            default : return "Arial";
        }
    }

    @Override
    boolean isItalic()
    {
        // The italic and bold flags are read at fixed offsets from the end of the name, so the
        // name must keep that suffix layout and be at least 7 characters long.
        if (fontName.charAt(fontName.length() - 6) == 'i')
            return true;
        else
            return false;
    }

    @Override
    boolean isBold()
    {
        if (fontName.charAt(fontName.length() - 7) == 'b')
            return true;
        else
            return false;
    }

    @Override
    int getPixelSize()
    {
        // Points are converted to pixels at 96 DPI: a 12 point font is 16 pixels.
        return (int)Math.round(pointSize * 96.0 / 72.0);
    }

    @Override
    synchronized Glyph getGlyph(char charCode, int style)
    {
        // In bold or synthetic bold style?
        boolean bold = false;
        switch (style)
        {
            case 1:
            case 4:
            case 5:
                bold = true;
                break;
            case 0:
                bold = false;
                break;
            default:
                // Other styles are bold only when styleFlags is above 1.
                bold = styleFlags > 1;
                break;
        }

        // If not found, return null, except that character 0 maps to the first character
        int charIndex = Arrays.binarySearch(charCodes, charCode);
        if ((charIndex < 0) && (charCode != 0))
            return null;
        if (charIndex < 0)
        {
            charCode = charCodes[0];
            charIndex = 0;
        }

        // Look up the glyph cache first
        int cacheKey = (charCode & 0xffff) | (bold ? Integer.MIN_VALUE : 0);
        FormatUtil g = (FormatUtil)glyphCache.get(cacheKey);
        if (g != null)
            return g;

        // If not in glyph cache, need to create it from the font data
        int index;
        // Bit 0 of the table header picks 2-byte or 4-byte entries. The offsets count from the end
        // of the entry array, which starts 2 bytes past tableOffset.
        if ((FontFile.readUShort(fontData, tableOffset) & 1) == 0)
        {   // 16-bit offsets
            index = tableOffset + 2 + 2 * charCodes.length + FontFile.readUShort(fontData, tableOffset + 2 + 2 * 
                charIndex);
        }
        else
        {   // 32-bit offsets
            index = tableOffset + 2 + 4 * charCodes.length + FontFile.readInt(fontData, tableOffset + 2 + 4 * 
                charIndex);
        }

        g = new FormatUtil(this, charCode, fontData, index, unitsPerEm, styleFlags, bold);
        // Entries are never removed, so the cache grows with each new character and bold
        // combination; totalGlyphDataSize reports its size.
        glyphCache.put(cacheKey, g);
        return g;
    }

    synchronized int totalGlyphDataSize()
    {
        // Compute how much memory is used for glyph caching
        int glyphDataUsed = 0;
        // The cache is a raw HashMap, so the values are cast to their known type, FormatUtil.
        for (FormatUtil g : (Collection<FormatUtil>) glyphCache.values())
        {
            if (null != g.bitmap)
                glyphDataUsed += g.bitmap.length;
        }
        return glyphDataUsed;
    }

    //
    // Constructor
    //
    TrueTypeFont(String fontName, int pointSize, int ascent, int descent, int unitsPerEm, int styleFlags, char[] charCodes, byte[]
        fontData, int tableOffset)
    {
        this.fontName = fontName;
        this.pointSize = pointSize;
        this.ascent = ascent;
        this.descent = descent;
        this.unitsPerEm = unitsPerEm;
        this.styleFlags = styleFlags;
        this.charCodes = charCodes;
        this.fontData = fontData;
        this.tableOffset = tableOffset;
    }

    // The font name that corresponds to this object
    private String fontName;

    // The point size of the font that this object represents
    private int pointSize;

    // The units per em
    private int unitsPerEm;

    // The style flags
    private int styleFlags;

    // The Unicode character codes this TrueType font Supports
    private char[] charCodes;

    // The font data containing the TrueType font
    private byte[] fontData;

    // The offset of the glyph table in the font data
    private int tableOffset;

    // The glyph cache
    private HashMap glyphCache = new HashMap();
}
