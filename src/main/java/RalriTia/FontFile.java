package RalriTia;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

class FontFile
{
    //
    // The name of the font file
    //
    private String fontName;

    //
    // We need a static map to cache loaded fonts. We do not want to load the font multiple times.
    //
    private static HashMap cache = new HashMap(); // String(lower case file name) -> FontFile

    //
    // We need a cache to cache the fonts built from this file, one for each size.
    //
    private HashMap glyphCache = new HashMap(); // Integer(size index) -> TrueTypeFont

    //
    // The font's file content
    //
    private byte[] sizeTable; // 16 bytes for each font size in the file
    private char[] charMap;   // the characters in the file
    private byte[] glyphData; // the variable length glyph data for the glyph drawing functions.

    private int ascent;  // The font's ascent
    private int descent; // The font's descent

    //
    // Load a font from the classpath of the class loader. Files loaded in this way are cached for
    // the life time of the classloader.
    //
    //    name = The font file name, relative to the RalriTia folder of the classpath.
    //
    // return The FontFile loaded
    //
    // Throws IOException The font cannot be found.
    //
    private static synchronized FontFile loadFont(String name) throws IOException
    {
        // The cache key is lower-cased, so names differing only in case share one loaded file.
        String cacheName = name.toLowerCase();
        FontFile f = (FontFile)cache.get(cacheName);
        if (null != f)
            return f;

        // We need to load the font.
        InputStream in = DrawArea.class.getClassLoader().getResourceAsStream("RalriTia/" + name);
        if (null == in)
        {
            throw new IOException("Class loader cannot locate " + name + ".");
        }
        BufferedInputStream b = new BufferedInputStream(in);
        f = new FontFile(name, b);
        b.close();
        in.close();
        // This is cached only after a successful parse. A bad file throws from the constructor and
        // is retried on the next call.
        cache.put(cacheName, f);
        return f;
    }

    // to show memory usage
    static synchronized int getCacheSize()
    {
        int total = 0;
        for (Iterator i = cache.values().iterator(); i.hasNext();)
        {
            FontFile k = (FontFile)i.next();
            total += k.sizeTable.length + k.charMap.length + k.glyphData.length;
            for (Iterator j = k.glyphCache.values().iterator(); j.hasNext();)
            {
                total += ((TrueTypeFont)j.next()).totalGlyphDataSize();
            }
        }
        return total;
    }

    //
    // Maps a font file name to the corresponding RalriTia self drawing font file.
    //
    // userPath = the external font file path (TTF/TTE)
    //
    // return The font file name to the RalriTia self drawing font
    //
    private static String mapStandardFontFile(String userPath)
    {
        //
        // This block is for mapping Arial, Times, Courier to Arial, Times, Courier using
        // RalriTia self drawing fonts.
        //

        // The path can optionally include formatting information at the end, such as Arial Bold
        // Italic. Anything after a vertical bar character ("|") is ignored. Here we first parse
        // the file name from the path and identify the font styles in the file name.
        boolean bold = false;
        boolean italic = false;
        String fontName = userPath.toLowerCase();
        // Remove anything after the vertical bar.
        int ii = fontName.indexOf('|');
        if (ii != -1)
        {
            fontName = fontName.substring(0, ii).trim();
        }
        // Trailing " bold" and " italic" are stripped in any order and any count. "Arial Bold
        // Italic" gives arial with both flags set.
        for (; ; )
        {
            if (fontName.endsWith(" bold"))
            {
                fontName = fontName.substring(0, fontName.length() - 5).trim();
                bold = true;
                continue;
            }

            if (fontName.endsWith(" italic"))
            {
                fontName = fontName.substring(0, fontName.length() - 7).trim();
                italic = true;
                continue;
            }

            break;
        }

        // Check if it is Arial. Convert it to self draw Arial if selected, or Arial Bold if
        // selected, etc.
        if ((fontName.equals("arial.ttf")) || (fontName.equals("arial")))
        {
            if (bold && italic)
                return "helvbi.font";
            if (bold)
                return "helvbd.font";
            if (italic)
                return "helvi.font";
            return "helv.font";
        }
        else if (fontName.equals("arialbd.ttf"))
        {
            // A bold file name with an extra italic style maps to bold italic.
            return italic ? "helvbi.font" : "helvbd.font";
        }
        else if (fontName.equals("ariali.ttf"))
        {
            return bold ? "helvbi.font" : "helvi.font";
        }
        else if (fontName.equals("arialbi.ttf"))
        {
            return "helvbi.font";
        }

            // Check if it is Times New Roman. Convert it to self draw Times New Roman
        else if ((fontName.equals("times.ttf")) || (fontName.equals("times")) || (fontName.equals("times new roman")))
        {
            if (bold && italic)
                return "timesbi.font";
            if (bold)
                return "timesbd.font";
            if (italic)
                return "timesi.font";
            return "times.font";
        }
        else if (fontName.equals("timesbd.ttf"))
        {
            return italic ? "timesbi.font" : "timesbd.font";
        }
        else if (fontName.equals("timesi.ttf"))
        {
            return bold ? "timesbi.font" : "timesi.font";
        }
        else if (fontName.equals("timesbi.ttf"))
        {
            return "timesbi.font";
        }

            // Check if it is Courier New. Convert it to self draw Courier New.
        else if ((fontName.equals("cour.ttf")) || (fontName.equals("courier")) || (fontName.equals("courier new")))
        {
            if (bold && italic)
                return "courbi.font";
            if (bold)
                return "courbd.font";
            if (italic)
                return "couri.font";
            return "cour.font";
        }
        else if (fontName.equals("courbd.ttf"))
        {
            return italic ? "courbi.font" : "courbd.font";
        }
        else if (fontName.equals("couri.ttf"))
        {
            return bold ? "courbi.font" : "couri.font";
        }
        else if (fontName.equals("courbi.ttf"))
        {
            return "courbi.font";
        }

        // Not any of Arial, Times, or Courier. Return the same character string as was input.
        return userPath;
    }

    //
    // Maps the extended font names to standard RalriTia font file.
    //
    private static String mapExtendedFontFile(String userPath)
    {
        // This block maps other fonts (Impact, Monotype Corsiva, etc) to the RalriTia self
        // drawing fonts.

        // The path can optionally include formatting information at the end, such as Verdana Bold
        // Italic. Anything after a vertical bar character ("|") is ignored. Here we first parse
        // the file name from the path and identify the font styles in the file name.
        boolean bold = false;
        boolean italic = false;
        String fontName = userPath.toLowerCase();
        // Remove anything after the vertical bar.
        int ii = fontName.indexOf('|');
        if (ii != -1)
        {
            fontName = fontName.substring(0, ii).trim();
        }
        for (; ; )
        {
            if (fontName.endsWith(" bold"))
            {
                fontName = fontName.substring(0, fontName.length() - 5).trim();
                bold = true;
                continue;
            }

            if (fontName.endsWith(" italic"))
            {
                fontName = fontName.substring(0, fontName.length() - 7).trim();
                italic = true;
                continue;
            }

            break;
        }

        if ((fontName.equals("impact.ttf")) || (fontName.equals("impact")))
        {
            // Impact has no match here and uses a bold sans font.
            return italic ? "helvbi.font" : "helvbd.font";
        }
        else if ((fontName.equals("mtcorsva.ttf")) || (fontName.equals("monotype corsiva")))
        {
            return bold ? "timesbi.font" : "timesbd.font";
        }
        else if (fontName.startsWith("times") || fontName.equals("serif"))
        {
            if (bold && italic)
                return "timesbi.font";
            if (bold)
                return "timesbd.font";
            if (italic)
                return "timesi.font";
            return "times.font";
        }
        else if (fontName.startsWith("courier") || fontName.equals("monospaced"))
        {
            if (bold && italic)
                return "courbi.font";
            if (bold)
                return "courbd.font";
            if (italic)
                return "couri.font";
            return "cour.font";
        }
        else
        {
            // Default to Arial if the font name is not known.
            if (bold && italic)
                return "helvbi.font";
            if (bold)
                return "helvbd.font";
            if (italic)
                return "helvi.font";
            return "helv.font";
        }
    }

    //
    // Opens a standard font in the given size. Returns null if the font or the size is not
    // available. Progress messages are appended to errMsg if it is not null.
    //
    static TrueTypeFont openFont(String name, double size, StringBuffer errMsg) throws IOException
    {
        String fileName = mapStandardFontFile(name);
        // The reference comparison is intended: it only logs when a different String was returned.
        if ((null != errMsg) && (fileName != name))
        {
            errMsg.append("\nFont " + name + " is mapped to " + fileName + ".");
        }

        // Only self-drawing .font files are opened, and any other mapped name is reported as
        // unavailable.
        if ((fileName.length() > 5) && fileName.regionMatches(true, fileName.length() - 5, ".font", 0, 5))
        {
            FontFile f = loadFont(fileName);
            int index = f.findSizeIndex(size);
            if (index == -1)
            {
                if (null != errMsg)
                {
                    errMsg.append("\nFont " + fileName + " does not support size = " + size + " pts.");
                }
                return null;
            }
            if (null != errMsg)
            {
                errMsg.append("\nFont " + fileName + " successfully opened.");
            }
            return f.getFont(index);
        }

        if (null != errMsg)
        {
            errMsg.append("\nFont " + name + " is not available.");
        }
        return null;
    }

    //
    // Opens an extended font in the nearest available size. Progress messages are appended to
    // errMsg if it is not null.
    //
    static TrueTypeFont openExtendedFont(String name, double size, StringBuffer errMsg) throws IOException
    {
        String fileName = mapExtendedFontFile(name);
        if ((null != errMsg) && (fileName != name))
        {
            errMsg.append("\nFont " + name + " is mapped to " + fileName + ".");
        }

        FontFile f = loadFont(fileName);
        if (null != errMsg)
        {
            errMsg.append("\nFont " + fileName + " successfully opened.");
        }
        // findNearestSizeIndex never returns -1, so an extended font always opens in some size.
        return f.getFont(f.findNearestSizeIndex(size));
    }

    //
    // Reads the font file from the stream.
    //
    private FontFile(String name, InputStream in) throws IOException
    {
        fontName = name;

        byte[] header = new byte[32];
        // The header is 32 bytes of big-endian ints: magic, total size, ascent, descent, font
        // count and char count.
        if (in.read(header) < 32)
            invalidFont("header too short");
        if (readInt(header, 0) != 1718578804)
            invalidFont("wrong magic number");

        int totalSize = readInt(header, 4);
        ascent = readInt(header, 8);
        descent = readInt(header, 12);
        int fontCount = readInt(header, 16);
        int charCount = readInt(header, 20);

        totalSize -= 32;
        // The glyph data size is what remains after the header, 16 bytes per size entry and 2
        // bytes per char.
        int dataSize = totalSize - fontCount * 16 - charCount * 2;
        // These bounds reject corrupt headers before any large allocation.
        if ((dataSize < 0) || (fontCount > 65535) || (charCount > 65535) || (dataSize > 100000000))
        {
            invalidFont("inconsistent size (total bytes = " + dataSize + ", no of fonts = " + fontCount
                + ", no of chars = " + charCount + ")");
        }

        sizeTable = new byte[fontCount * 16];
        byte[] charBytes = new byte[charCount * 2];
        glyphData = new byte[dataSize];
        // A single read() may return fewer bytes than asked, even before the end of the stream.
        // Wrapping the input in a BufferedInputStream makes full reads likely.
        if ((in.read(sizeTable) != sizeTable.length) || (in.read(charBytes) != charBytes.length)
            || (in.read(glyphData) != glyphData.length))
        {
            invalidFont("unexpected EOF");
        }

        charMap = new char[charCount];
        for (int i = 0; i < charMap.length; ++i)
        {
            charMap[i] = (char)readUShort(charBytes, i * 2);
        }
    }

    //
    // Finds the index of the font size closest to the given size. Returns -1 if all font sizes
    // are smaller than the given size.
    //
    private int findSizeIndex(double size)
    {
        // Entries are assumed to be in ascending order of their first ushort, the point size.
        int target = (int)Math.round(size);
        for (int i = 0; i < sizeTable.length / 16; ++i)
        {
            int diff = readUShort(sizeTable, i * 16) - target;
            if (diff == 0)
                return i;
            if (diff > 0)
            {
                // This chooses the lower size when it is at least as close. For target 11 between
                // sizes 10 and 12, the diff is 1 against 1, so index 10 is chosen.
                if ((i > 0) && (diff >= size - readUShort(sizeTable, (i - 1) * 16)))
                    return i - 1;
                return i;
            }
        }
        return -1;
    }

    //
    // Same as findSizeIndex, but returns the largest font size if all sizes are smaller.
    //
    private int findNearestSizeIndex(double size)
    {
        int index = findSizeIndex(size);
        if (index < 0)
            return sizeTable.length / 16 - 1;
        return index;
    }

    //
    // Gets the font of the given size index, creating it if it is not in the cache.
    //
    private synchronized TrueTypeFont getFont(int index)
    {
        // An int index is autoboxed to an Integer key, which matches the put below.
        TrueTypeFont font = (TrueTypeFont)glyphCache.get(index);
        if (null != font)
            return font;

        int offset = index * 16;
        // Each 16-byte entry holds four signed shorts, an unsigned short at 8, and an int at 12.
        TrueTypeFont newFont = new TrueTypeFont(fontName, readShort(sizeTable, offset), readShort(sizeTable, offset + 2),
            readShort(sizeTable, offset + 4), readShort(sizeTable, offset + 6), readUShort(sizeTable, offset + 8),
            charMap, glyphData, readInt(sizeTable, offset + 12));
        glyphCache.put(index, newFont);
        return newFont;
    }

    private static final void invalidFont(String msg) throws IOException
    {
        throw new IOException("Invalid font - " + msg);
    }

    // Reads a signed big endian 16-bit value
    static final int readShort(byte[] data, int offset)
    {
        // The high byte keeps its sign, so 0xFF 0xFE gives -2.
        return data[offset] << 8 | data[offset + 1] & 0xff;
    }

    // Reads an unsigned big endian 16-bit value
    static final int readUShort(byte[] data, int offset)
    {
        return readShort(data, offset) & 0xffff;
    }

    // Reads a big endian 32-bit value
    static final int readInt(byte[] data, int offset)
    {
        return readUShort(data, offset) << 16 | readUShort(data, offset + 2);
    }
}
