package RalriTia;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

//
//Low level routines for loading font from disk and manipulating font objects.
//
class FontLoader {
    //
    //Concatenated fonts separated by semicolons. Glyphs that are not available in one font are
    //taken from the next font in the chain.
    //
    private static class FontChain extends FontHandle {
        /**
         * Names not yet tried, consumed from the front and set to null after the last one, so each
         * name is tried at most once.
         */
        private String fontNames;
        int style;
        double size;
        double defaultSize;

        /// <summary>
        /// The loaded Font objects to perform the actual work.
        /// </summary>
        private ArrayList loadedFonts = new ArrayList();

        //
        //Create a FontChain.
        //
        FontChain(String fonts, int fontStyle, double fontSize, double defaultSize) {
            if (MathUtil.isNullOrEmpty(fonts))
                fonts = "Arial";

            fontNames = fonts;
            style = fontStyle;
            size = fontSize;
            this.defaultSize = defaultSize;

            // Only the first usable font loads now. The rest load on demand in getGlyph. The
            // chain's metrics come from that first font and stay 0 if nothing loads.
            FontHandle firstFont = loadNextFont();

            if (firstFont != null) {
                ascent = firstFont.ascent;
                descent = firstFont.descent;
                leading = firstFont.leading;
            }
        }

        //
        //Whether there is any fonts in this font chain.
        //
        boolean hasFonts() {
            if (loadedFonts.size() > 0)
                return true;

            return false;
        }

        //
        //The name of the first loaded font.
        //
        @Override
        String getName() {
            // Requires hasFonts(). With no loaded font, get(0) throws IndexOutOfBoundsException.
            // The same holds for the getters below.
            return ((FontHandle) loadedFonts.get(0)).getName();
        }

        //
        //Whether the first loaded font is bold.
        //
        @Override
        boolean isBold() {
            return ((FontHandle) loadedFonts.get(0)).isBold();
        }

        //
        //Whether the first loaded font is italic.
        //
        @Override
        boolean isItalic() {
            return ((FontHandle) loadedFonts.get(0)).isItalic();
        }

        //
        //The pixel size of the first loaded font.
        //
        @Override
        int getPixelSize() {
            return ((FontHandle) loadedFonts.get(0)).getPixelSize();
        }

        //
        //Obtains a pre-rendered character glyph ready to blit to the display.
        //
        @Override
        Glyph getGlyph(char ch, int aaLevel) {
            //Try each already loaded font in turn until we find one that has the specified glyph.
            for (int k = 0; k < loadedFonts.size(); ++k) {
                // Earlier fonts take priority, so a glyph comes from the first font in the chain
                // that has it.
                Glyph g = ((FontHandle) loadedFonts.get(k)).getGlyph(ch, aaLevel);
                if (g != null)
                    return g;
            }

            //We still cannot find an able font. So we need to load more fonts and try again.
            while (true) {
                //Load the next font.
                FontHandle nextFont = loadNextFont();

                //If there are no more fonts to load, return null.
                if (nextFont == null)
                    return null;

                // The new font stays in loadedFonts, so later lookups search it without loading it
                // again.
                Glyph g = nextFont.getGlyph(ch, aaLevel);
                if (g != null)
                    return g;
            }
        }

        //
        //Loaded the next font in the font chain. Returns null if there are no more fonts to load.
        //
        private FontHandle loadNextFont() {
            FontHandle newFont;
            // Names that fail to load are dropped and never retried by this chain.
            do {
                //If there is no more font to be loaded, we can only return null.
                if (MathUtil.isNullOrEmpty(fontNames))
                    return null;

                //Get the next font name from the font chain.
                int semiColon = fontNames.indexOf(";");
                String nextName = (semiColon < 0) ? fontNames : fontNames.substring(0, semiColon);
                fontNames = (semiColon < 0) ? null : fontNames.substring(semiColon + 1);

                //Try to load the font.
                newFont = loadFontWithLog(nextName, style, size, defaultSize, null);

                //We will loop again if the newly loaded font is not usable.
            } while (newFont == null);

            //Add to our collection of loaded fonts.
            loadedFonts.add(newFont);
            return newFont;
        }
    }

    //
    //Test whether we are running on Windows
    //
    static boolean isWindows = System.getProperty("os.name").regionMatches(true, 0, "Windows", 0, 7);

    //
    //Test whether we are using Java 6 or later
    //
    static boolean isJava6OrLater = System.getProperty("java.version").compareTo("1.6.0") >= 0;

    //
    //Test whether Java font failed or not
    //
    private static boolean javaFontFailed = false;

    //
    //Last time the Java font system was tried
    //
    private static Date lastJavaFontCheck = null;

    //
    //Opens a font, and return a list of logging describing the font loading process. This can be used
    //to debug the font loading process.
    //
    static String fontLoadLog(String fontName, int style, double size, double defaultSize) {
        StringBuffer buffer = new StringBuffer();
        loadFontWithLog(fontName, style, size, defaultSize, buffer);
        return buffer.toString();
    }

    //
    //Estimate the ClearType gamma from a glyph rendered at AA level 5.
    //
    static synchronized int detectClearTypeGamma() {
        if (isWindows) {
            FontHandle font = loadFontWithLog("Arial", 1, 8, 8, null);
            // Only fonts from the Java system (FontHandle2) are measured. Every other case returns
            // the default 140.
            if ((font == null) || !(font instanceof FontHandle2))
                return 140;

            Glyph g = font.getGlyph('l', 5);
            if ((g == null) || (g.height == 0) || (g.bitDepth != 5))
                return 140;

            int sum = 0;
            byte[] bits = g.bitmap;
            if (bits == null)
                return 140;

            for (int i = bits.length - 1; i >= 0; --i)
                //byte will be interpreted as signed, so we need byte & 0xFF to turn it into an
                //unsigned byte value.
                sum += (bits[i] & 0xFF);

            // Each step of 50 above 765 in sum / height adds 10, limited to 0..6 steps. With 965
            // the steps are (965-765)/50 = 4, giving gamma 180. The range is 140 to 200.
            int gamma = 140 + (MathUtil.clamp(0, (sum / g.height - 765) / 50, 6) * 10);
            return gamma;
        } else
            return 140;
    }

    //
    //Opens a font.
    //
    static synchronized FontHandle loadFont(String fonts, int fontStyle, double fontSize, double defaultSize) {
        //If more than one font, then we will need a FontChain instead.
        if (fonts.indexOf(";") >= 0) {
            // Returns null rather than an empty chain when no listed name loads.
            FontChain chain = new FontChain(fonts, fontStyle, fontSize, defaultSize);
            return chain.hasFonts() ? chain : null;
        } else
            return loadFontWithLog(fonts, fontStyle, fontSize, defaultSize, null);
    }

    //
    //The underlying code to load font and optionally generate a logging.
    //
    private static FontHandle loadFontWithLog(String fontName, int style, double size, double defaultSize,
            StringBuffer log) {
        //Allow Java fonts to be retried 30 seconds after the last check.
        if (javaFontFailed && ((lastJavaFontCheck == null)
                || (Math.abs(new Date().getTime() - lastJavaFontCheck.getTime()) > 30000)))
            javaFontFailed = false;

        //Whether we are logging with no font specified
        boolean isUnspecifiedFont = (log != null) && MathUtil.isNullOrEmpty(fontName);

        //The final font name to be used
        if (MathUtil.isNullOrEmpty(fontName))
            fontName = "Arial";
        else
            fontName = fontName.trim();

        //The final font size to use
        double fontSize = (size <= 0) ? defaultSize : size;
        // Falls back to defaultSize, then to 8 when both are zero or negative.
        if (fontSize <= 0)
            //Truely zero size should be mapped to 8.
            fontSize = 8;

        if (log != null)
            log.append("Trying to open font " + fontName + " at " + fontSize + " pts.");

        // A negative style asks for cache and gamma diagnostics in the log.
        if ((log != null) && (style < 0)) {
            //Logging only
            log.append("\nCurrent font cache = " + (FontFile.getCacheSize() + FontHandle2.cachedGlyphBytes())
                    + " bytes, " + "number of cached java.awt.Fonts = " + FontHandle2.cachedFontCount() + ".");
            log.append("\nDetectedClearTypeGamma = " + detectClearTypeGamma());
        }

        boolean internalForce = false;
        boolean javaForce = false;
        // Prefixes are matched case-insensitively and stripped, and the rest is trimmed.
        if (fontName.regionMatches(true, 0, "cd:", 0, 3)) {
            //"cd:" means use RalriTia internal font first
            fontName = fontName.substring(3).trim();
            internalForce = true;

        } else if (fontName.regionMatches(true, 0, "java:", 0, 5)) {
            //Strip the "java:" prefix
            fontName = fontName.substring(5).trim();
            javaForce = true;
        }

        FontHandle result = null;

        // Internal fonts come first when "cd:" is given, or when Java fonts failed within the last
        // 30 seconds. The flag above clears after that window, and Math.abs also clears it if the
        // clock went backwards. Logging tries Java first unless "cd:" is given.
        if (internalForce || (javaFontFailed && (log == null))) {
            //Use RalriTia internal fonts first if they are requested, or if Java fonts have
            //failed recently and we are not logging.
            result = loadInternalFont(fontName, fontSize, log);

            //Then use RalriTia internal fonts as "last resort".
            if (result == null)
                result = loadInternalFontLastResort(fontName, fontSize, log);

            //Then try Java fonts. If a font is already loaded, Java fonts are still tried for
            //logging when no font is specified.
            if (result == null)
                result = loadJavaFont(fontName, fontSize, log);
            else if (isUnspecifiedFont)
                loadJavaFont(fontName, fontSize, log);

        } else {
            //Use Java fonts first.
            result = loadJavaFont(fontName, fontSize, log);

            //Fall back on RalriTia internal fonts if Java fonts cannot be used.
            if (result == null)
                result = loadInternalFont(fontName, fontSize, log);

            //Use RalriTia internal fonts as "last resort" in the last try.
            if (result == null)
                result = loadInternalFontLastResort(fontName, fontSize, log);
        }

        return result;
    }

    //
    //Load font using RalriTia Internal Font system
    //
    private static FontHandle loadInternalFont(String fontName, double size, StringBuffer log) {
        // Only IOException and Error are caught. Other runtime exceptions reach the caller.
        try {
            if (log != null)
                log.append("\nUsing RalriTia internal font system.");

            return FontFile.openFont(fontName, size, log);

        } catch (IOException e) {
            //We cannot load the font for some reason.
            if (log != null)
                log.append("\n" + e.toString());

        } catch (Error e) {
            if (log != null)
                log.append("\n" + e.toString());
        }

        //No more hope, so we just return null.
        return null;
    }

    //
    //Load font using Java Font system
    //
    private static FontHandle loadJavaFont(String fontName, double size, StringBuffer log) {
        FontHandle result = null;
        String errorMessage = null;

        // On first use the font families are listed, so a broken font system fails here. Any
        // Exception or Error marks Java fonts failed.
        try {
            if (log != null)
                log.append("\nUsing Java font system (java.awt.Font).");

            //Test the graphics environment on the first use of Java fonts.
            if (lastJavaFontCheck == null)
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

            result = FontHandle2.getFont(fontName, size, log);

            // lastJavaFontCheck is null only before the first attempt, so this message and the
            // failure message below are each logged at most once.
            if ((lastJavaFontCheck == null))
                DrawArea.logMessage("The Java font system (java.awt.Font) is working.");

            //Java fonts are working.
            javaFontFailed = false;
            lastJavaFontCheck = new Date();
            // A null result still counts as a working font system. The caller then falls back to
            // internal fonts.
            return result;

        } catch (Exception e) {
            //We cannot load the font for some reason.
            errorMessage = e.toString();

        } catch (Error e) {
            //We cannot load the font for some reason.
            errorMessage = e.toString();
        }

        //At this point, Java font has failed us.
        if (log != null)
            log.append("\n" + errorMessage);

        if (lastJavaFontCheck == null)
            DrawArea.logMessage("The Java font system (java.awt.Font) is not working (" + errorMessage
                    + ") - using RalriTia internal font system");

        //Sets the flag to prevent Java fonts from being called again.
        javaFontFailed = true;
        // With the flag set, non-logging loads use internal fonts first until 30 seconds pass.
        lastJavaFontCheck = new Date();

        //No more hope, so we just return null.
        return null;
    }

    //
    //Load font using RalriTia Internal Font system as last resort
    //
    private static FontHandle loadInternalFontLastResort(String fontName, double size, StringBuffer log) {
        try {
            if (log != null)
                log.append("\nUsing RalriTia internal font system as last resort.");

            // This is the final step in both load orders of loadFontWithLog.
            return FontFile.openExtendedFont(fontName, size, log);

        } catch (IOException e) {
            //We cannot even find a simple font.
            if (log != null)
                log.append("\n" + e.toString());

        } catch (Error e) {
            if (log != null)
                log.append("\n" + e.toString());
        }

        //No more hope, so we just return null.
        return null;
    }
}
