package RalriTia;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

//
// A FontHandle for normal Java Fonts
//
class FontHandle2 extends FontHandle
{
    /**
     * Search order for font files, first entry first; the search stops at the first file that
     * opens, so the bare-path entry wins over every directory.
     */
    static ArrayList<File> fontDirs = new ArrayList<File>(); // dirs to search for fonts
    static {
        fontDirs.add(null); // A null entry stands for the font name used as a plain file path
        String os = System.getProperty("os.name");
        // Case-insensitive prefix test, so any os.name starting with "windows" in any case takes
        // this branch.
        if (os.regionMatches(true, 0, "Windows", 0, 7) ) {
            //Windows - get the fonts dir from the SystemRoot environment variable
            try {
                String systemroot = System.getenv("SystemRoot");
                if (null != systemroot)
                    systemroot.trim();
                // Only a non-empty SystemRoot adds a directory; any Exception or Error raised here
                // is swallowed so that class initialization cannot fail on it.
                if (!MathUtil.isNullOrEmpty(systemroot))
                    fontDirs.add(new File(systemroot, "fonts"));
            } catch (Exception e) {
            } catch (Error e) {
            }
        } else if (os.indexOf("OS X") != -1) {
            //Mac OS X
            fontDirs.add(new File("/Library/Fonts"));
            fontDirs.add(new File("/System/Library/Fonts"));
        }
        //
        // Also search the "fonts" subdirectory of each java.library.path entry.
        //
        String libPath = null;
        // Reading the property can throw, for example a SecurityException; the library path is
        // then not searched.
        try {
            libPath = System.getProperty("java.library.path");
        } catch (Exception e) {
        }
        if (null != libPath) {
            // Entries are split on the platform path separator; an entry whose fonts subdirectory
            // does not exist is skipped.
            StringTokenizer st = new StringTokenizer(libPath, System.getProperty("path.separator"));
            while (st.hasMoreTokens()) {
                try {
                    File f = new File(st.nextToken(), "fonts");
                    if (f.isDirectory()) {
                        boolean matchPrevious = false;
                        // Canonical paths are compared so one directory reached through a
                        // different spelling or link is added only once; the null entry is skipped
                        // in the comparison.
                        String canonicalDir = f.getCanonicalPath();
                        for (int i = 0; (i < fontDirs.size()) && !matchPrevious; ++i) {
                            File f2 = (File)fontDirs.get(i);
                            if (null != f2)
                                matchPrevious = f2.getCanonicalPath().equals(canonicalDir);
                        }
                        if (!matchPrevious)
                            fontDirs.add(f);   // f is an unique dir not in fontDirs yet.
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Ready handles keyed as "family:style:pixelSize", for example "Arial:1:16".
     */
    static private HashMap<String, FontHandle2> fontsByKey = new HashMap<String, FontHandle2>();
    /**
     * Maps a font file name to either the loaded base Font, reused for every size and style
     * through deriveFont, or a Long failure time in milliseconds that throttles retries.
     */
    static private HashMap<String, Object> fontFilesByName = new HashMap<String, Object>();

    //
    // Get total size of all glyph bitmaps in cache.
    //
    static synchronized int cachedGlyphBytes() {
        // Glyphs with a null bitmap, such as blank glyphs, add nothing to the total.
        int total = 0;
        Collection fonts = fontsByKey.values();
        Iterator fi = fonts.iterator();
        while (fi.hasNext()) {
            FontHandle2 currentFont = (FontHandle2)fi.next();
            synchronized (currentFont) {
                Collection glyphs = currentFont.glyphs.values();
                Iterator gi = glyphs.iterator();
                while (gi.hasNext()) {
                    Glyph currentGlyph = (Glyph)gi.next();
                    if (null != currentGlyph.bitmap)
                        total += currentGlyph.bitmap.length;
                }
            }
        }
        return total;
    }

    //
    // Get count of cached fonts.
    //
    static synchronized int cachedFontCount() {
        // Counts handle entries and file entries together; remembered failures count as file
        // entries.
        return fontsByKey.size() + fontFilesByName.size();
    }

    //
    // Given a font name and style, get a FontSpec. It maps common MS Windows standard TrueType
    // font file names to font family names and styles.
    //
    private static FontSpec resolveFontName(String fontName, int style, StringBuffer diagnostics) {
        FontSpec fontSpec = new FontSpec(fontName, 0, style);
        String lowerCaseFontName = fontSpec.name.toLowerCase();

        // The test is case-insensitive. Styles use 1 for bold plus 2 for italic. A name not in the
        // list keeps the caller's name and style.
        if (lowerCaseFontName.equals("arial.ttf")) {
            // Arial
            fontSpec.setNameAndStyle("Arial", 0);
        } else if (lowerCaseFontName.equals("arialbd.ttf")) {
            // Arial Bold
            fontSpec.setNameAndStyle("Arial", 1);
        } else if (lowerCaseFontName.equals("ariali.ttf")) {
            // Arial Italic
            fontSpec.setNameAndStyle("Arial", 2);
        } else if (lowerCaseFontName.equals("arialbi.ttf")) {
            // Arial Bold Italic 
            fontSpec.setNameAndStyle("Arial", 3);
        } else if (lowerCaseFontName.equals("timesbi.ttf")) {
            // Times New Roman Bold Italic 
            fontSpec.setNameAndStyle("Times New Roman", 3);
        } else if (lowerCaseFontName.equals("timesbd.ttf")) {
            // Times New Roman Bold
            fontSpec.setNameAndStyle("Times New Roman", 1);
        } else if (lowerCaseFontName.equals("timesi.ttf")) {
            // Times New Roman Italic
            fontSpec.setNameAndStyle("Times New Roman", 2);
        } else if (lowerCaseFontName.equals("times.ttf")) {
            // Times New Roman
            fontSpec.setNameAndStyle("Times New Roman", 0);
        } else if (lowerCaseFontName.equals("courbi.ttf")) {
            // Courier New Bold Italic 
            fontSpec.setNameAndStyle("Courier New", 3);
        } else if (lowerCaseFontName.equals("courbd.ttf")) {
            // Courier New Bold
            fontSpec.setNameAndStyle("Courier New", 1);
        } else if (lowerCaseFontName.equals("couri.ttf")) {
            // Courier New Italic
            fontSpec.setNameAndStyle("Courier New", 2);
        } else if (lowerCaseFontName.equals("cour.ttf")) {
            // Courier New
            fontSpec.setNameAndStyle("Courier New", 0);
        }

        if (null != diagnostics) {
            if (fontName != fontSpec.name)
                diagnostics.append("\nFont " + fontName + " is mapped to " + fontSpec.toString() + ".");
        }

        return fontSpec;
    }

    //
    // Get a FontHandle given a font name and point size. Standard MS Windows font file names
    // are mapped to font family names.
    //
    static synchronized FontHandle getFont(String fontName, double fontSize, StringBuffer diagnostics) {
        FontSpec font;
        // Windows maps names before the file search. Elsewhere mapping waits until after it, so a
        // real file such as arial.ttf is still tried first.
        if (FontLoader.isWindows) {   // resolveFontName maps standard MS Windows font names
            font = resolveFontName(fontName, 0, diagnostics);
        } else {
            font = new FontSpec(fontName, 0, 0);
        }

        // Points to pixels at 96 dpi: 12 pt gives 16 px, and 10 pt gives 13 px (13.33 rounded).
        int sizeInt = (int)Math.round(fontSize * 96.0 / 72.0);
        String fontKey = font.name + ":" + font.style + ":" + sizeInt;

        // Diagnostic calls skip every cache lookup and store nothing, so each step runs and is
        // reported.
        if (null == diagnostics) {
            // Check instance cache if diagnostics information is not required
            FontHandle handle = (FontHandle)fontsByKey.get(fontKey);
            if (null != handle)
                return handle;
        }

        //
        // If the font name given looks like a font file name, open from given file
        //
        boolean isFontFileName =
            (font.name.regionMatches(true, font.name.length() - 4, ".ttf", 0, 4) ||
            font.name.regionMatches(true, font.name.length() - 4, ".ttc", 0, 4) ||
            font.name.regionMatches(true, font.name.length() - 4, ".otf", 0, 4));

        // The extension test is case-insensitive; a name shorter than four characters gives a
        // negative offset, which regionMatches treats as no match.
        Font fontObj = null;
        if (isFontFileName) {
            // Look up the font by file name in instance cache
            if (null == diagnostics) {
                Object obj = fontFilesByName.get(font.name);
                if (null != obj) {
                    if (obj instanceof Font) {
                        // sizeInt is widened to float here, so this is deriveFont(style, size) and
                        // not the AffineTransform overload.
                        FontHandle2 handle = new FontHandle2(((Font)obj).deriveFont(font.style, sizeInt));
                        fontsByKey.put(fontKey, handle);
                        return handle;
                    } else {
                        // Retry if it has been 10 seconds since last failure
                        long lastTime = ((Long)obj).longValue();
                        // A remembered failure is retried only after more than 10000 ms. Inside
                        // that window the file search is skipped and the name falls through to the
                        // Font constructor. abs keeps a clock moved backwards from blocking
                        // retries.
                        isFontFileName = (Math.abs(System.currentTimeMillis() - lastTime) > 10000);
                    }
                }
            }
        }

        if (isFontFileName) {
            String fontFileLocation = null;
            if (null != diagnostics)
                diagnostics.append("\nFont " + font.name + " looks like a TTF file name - search and open it.");

            // Search order is class loader root, then class loader fonts/, then each fontDirs
            // entry. fin is kept so that both the buffered wrapper and the file stream get closed.
            InputStream f = null;
            FileInputStream fin = null;

            // First lookup the font file from the class loader
            f = DrawArea.class.getClassLoader().getResourceAsStream(font.name);
            if (null != f) {
                // The "class:" prefix marks a class loader resource rather than a file path in
                // FontRegistry.
                fontFileLocation = "class:" + font.name;
                if (null != diagnostics)
                    diagnostics.append("\nClass loader successfully located " + font.name + ".");
            }

            // Then try the fonts/ directory in the class loader
            if (null == f) {
                f = DrawArea.class.getClassLoader().getResourceAsStream("fonts/" + font.name);
                if (null != f) {
                    fontFileLocation = "class:fonts/" + font.name;
                    if (null != diagnostics)
                        diagnostics.append("\nClass loader successfully located fonts/" + font.name + ".");
                }
            }

            // If not found, then try the file system based on various possible paths
            if (null == f) {
                if (null != diagnostics)
                    diagnostics.append("\nClass loader cannot locate " + font.name + " or fonts/" + font.name + ".");

                for (int i = 0; i < fontDirs.size(); ++i) {
                    File fontFile = null;
                    try {
                        File dir = (File)fontDirs.get(i);
                        if (null == dir)
                            fontFile = new File(font.name);
                        else
                            fontFile = new File(dir, font.name);

                        // A missing or unreadable file throws here and the loop moves on to the
                        // next directory.
                        fin = new FileInputStream(fontFile);
                        f = new BufferedInputStream(fin);
                        fontFileLocation = fontFile.getAbsolutePath();

                        if (null != diagnostics)
                            diagnostics.append("\nFont located in " + fontFile.getAbsolutePath() + ".");

                        break;
                    } catch (Exception e) {
                        // Exceptions ignored (just try next path) if not diagnostic
                        if (null != diagnostics)
                            diagnostics.append("\n" + e.toString());
                    }
                }
            }

            // Try to open file if it can be located
            if (null != f) {
                //
                // Create the font from file using Font.createFont()
                //
                try {
                    // createFont returns a base font of size 1, and deriveFont below gives the
                    // real style and size. A format or read error goes to the catch, which records
                    // a failure time.
                    fontObj = Font.createFont(Font.TRUETYPE_FONT, f);
                    // Registers the style as 1 for bold plus 2 for italic, the same encoding
                    // resolveFontName uses.
                    if (null != fontFileLocation) {
                        //
                        // Register the font in the FontRegistry
                        //
                        FontRegistry.addFontEntry(fontFileLocation, 0, fontObj.getFamily(),
                            (fontObj.isItalic() ? 2 : 0) + (fontObj.isBold() ? 1 : 0));
                    }

                    //
                    // Successfully loaded
                    //
                    FontHandle2 handle = new FontHandle2(fontObj.deriveFont(font.style, sizeInt));
                    if (null != diagnostics)
                        diagnostics.append("\nFont " + font.name + " successfully opened as " + handle.font.toString() + ".");
                    else {
                        // Cache the object for the lifetime of the JVM
                        fontFilesByName.put(font.name, fontObj);
                        fontsByKey.put(fontKey, handle);
                    }

                    // Clean up the file streams if we got that far
                    try {
                        // Success returns only after the streams are closed. Close errors are
                        // ignored.
                        f.close();
                        if (null != fin)
                            fin.close();
                    } catch (IOException e) {
                    }

                    return handle;
                } catch (Exception e) {
                    //
                    // Cannot open font for some reason
                    //
                    if (null != diagnostics)
                        diagnostics.append("\nError loading font file (" + e.toString() + ").");
                    // A load error is remembered like a missing file, so the same 10-second retry
                    // rule applies.
                    fontFilesByName.put(font.name, new Long(System.currentTimeMillis()));
                }

                // Clean up the file streams
                try {
                    // Reached only after a load error, because success has already returned.
                    f.close();
                    if (null != fin)
                        fin.close();
                } catch (IOException e) {
                }
            } else {
                if (null != diagnostics)
                    diagnostics.append("\nCannot open " + font.name + " using all paths - try java.awt.Font directly.");

                // Cache the failure for future repeat lookups, but allow try again if 10 seconds later
                fontFilesByName.put(font.name, new Long(System.currentTimeMillis()));
            }
        }

        //
        // Map standard MS Windows font names here if it was not done above
        //
        if (!FontLoader.isWindows)
            font = resolveFontName(font.name, font.style, diagnostics);

        // redo the cache check as font name may have changed
        fontKey = font.name + ":" + font.style + ":" + sizeInt;

        // A second lookup is needed because mapping may have changed the key. For example,
        // times.ttf at 12 pt on a non-Windows system becomes "Times New Roman:0:16", which may
        // already be cached.
        if (null == diagnostics) {
            // Check instance cache if diagnostics information is not required
            FontHandle handle = (FontHandle)fontsByKey.get(fontKey);
            if (null != handle)
                return handle;
        }

        // A face registered in FontRegistry (from a scanned font folder) opens from its file, with
        // the bold or italic it lacks synthesized; otherwise the Font constructor is used.
        fontObj = null;
        FontRegistry.FontMatch match = FontRegistry.findFont(font.name, font.style);
        if (null != match) {
            try {
                Font[] faces = Font.createFonts(new File(match.path));
                fontObj = faces[Math.min(match.faceIndex, faces.length - 1)].deriveFont(match.synthStyle, (float)sizeInt);
            } catch (Exception e) {
            }
        }
        if (null == fontObj)
            fontObj = new Font(font.name, font.style, sizeInt);
        // The Font constructor does not throw for an unknown family; it substitutes a default
        // face, so this path always yields a handle.
        FontHandle2 handle = new FontHandle2(fontObj);

        if (null != diagnostics)
            diagnostics.append("\nFont " + font.name + " successfully opened as " + handle.font.toString() + ".");
        else
            fontsByKey.put(fontKey, handle);

        return handle;
    }

    private Font font;                    // the java font
    private FontMetrics metrics;          // the font metrics
    private boolean emphasized;           // whether the text needs emphasis
    private int maxAscent;                // the baseline to top of line distance
    private int maxHeight;                // the top of line to bottom of line distance

    /**
     * FontMetrics needs a Graphics context, so a 1x1 grayscale image supplies one.
     */
    private FontHandle2(Font f) {
        font = f;

        // Create a buffered image device so that we can get the font metrics information
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics().getFontMetrics(font);

        // The baseline to top of character distance.
        ascent = metrics.getAscent();

        // The baseline to bottom of character distance.
        descent = metrics.getDescent();

        // The height from top to bottom of the line.
        leading = metrics.getHeight();

        // The baseline to top of line distance.
        maxAscent = metrics.getMaxAscent();

        // The top of line to bottom of line distance.
        maxHeight = Math.max(metrics.getMaxDescent() + maxAscent, Math.abs(maxAscent - ascent) + leading);

        // Determine if the text mode should automatically be in emphasized outline.
        int sizeInt = (int)Math.round(font.getSize() * 72.0 / 96.0);
        // Thresholds are in points, converted back from pixels at 96 dpi. 20 px gives 15 pt and is
        // always emphasized; 11 px gives 8 pt (8.25 rounded) and is emphasized only when bold.
        emphasized = ((sizeInt >= 15) || (font.isBold() && (sizeInt >= 8)));
        if (!emphasized && (sizeInt >= 8)) {
            // Check for the word "bold" in the font name
            String fullName = font.getFontName().toLowerCase() + " ";
            // The trailing space lets " bold " match a name that ends in Bold, for example "Arial
            // Bold" becomes "arial bold ".
            emphasized = (fullName.indexOf(" bold ") != -1) || (fullName.indexOf(".bold ") != -1) ||
                (fullName.indexOf(".bolditalic ") != -1) || (fullName.indexOf(" bold-") != -1) ||
                (fullName.indexOf(" demibold ") != -1);
        }
    }

    // Obtain the family name of the font
    @Override
    String getName() {
        return font.getFamily();
    }

    // Check if the font is an italic font
    @Override
    boolean isItalic() {
        return font.isItalic();
    }

    // Check if the font is a bold font
    @Override
    boolean isBold() {
        return font.isBold();
    }

    // Get the pixel size of the font
    @Override
    int getPixelSize() {
        return font.getSize();
    }

    //
    // Obtain a glyph image for a character, rendered according to the renderMode. Modes 0 and 1
    // are used as is. The LCD modes 4 and 5 fall back to mode 1 if LCD anti-aliasing is not
    // supported. Any other mode selects mode 1 or 0 depending on whether the font is emphasized.
    //
    @Override
    synchronized Glyph getGlyph(char character, int renderMode) {
        // Modes are normalized before the cache key is built, so equivalent requests share one
        // cached glyph.
        switch (renderMode) {
            case 0:
            case 1:
                break;

            case 4:
            case 5:
                if (!FontLoader.isJava6OrLater) {
                    renderMode = 1;
                }
                break;

            default:
                renderMode = emphasized ? 1 : 0;
                break;
        }

        //
        // Check if the glyph has been created
        //
        int key = (character & 0xffff) | (renderMode << 24);
        // The character is in the low 16 bits and the mode from bit 24. For example, 'A' in mode 1
        // gives 0x01000041.
        Glyph glyph = (Glyph)glyphs.get(key);
        if (null != glyph)
            return glyph;

        try {
            // Characters the font cannot display return null and are not cached, so canDisplay is
            // asked again on each call. Character 0 is always rendered.
            if (!font.canDisplay(character) && character != 0)
                return null; //avoid non-Unicode glyph warning

            GlyphBitmap newGlyph = new GlyphBitmap(this, font, character, metrics.charWidth(character),
                -leading, maxAscent, maxHeight, renderMode);

            // Save the glyph to the cache
            glyphs.put(key, newGlyph);
            return newGlyph;
        } catch (Error e) {
            //
            // The font cannot be used for rendering, so remove it from the font cache.
            //
            Collection m = fontsByKey.values();
            // values().remove drops one mapping per call, so the loop runs until no key maps to
            // this handle.
            while (m.remove(this)) {
            }
            return null;
        }
    }

    private HashMap<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
}
