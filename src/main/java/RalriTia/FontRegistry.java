package RalriTia;

/**
 * Registry that maps font names and styles to font files.
 * <p>
 * A few well-known Windows fonts are registered by file name. Other fonts are
 * found by probing the macOS font folders, and by scanning the font
 * directories once on the first failed lookup.
 */
public class FontRegistry {
    // ================================================================
    //                 Platform detection
    // ================================================================

    static boolean isWindows = System.getProperty("os.name").regionMatches(true, 0, "Windows", 0, 7);
    static boolean isMac = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;

    // ================================================================
    //                 Helper classes for TTF/OTF parsing
    // ================================================================

    /**
     * Font metadata extracted from a TTF/OTF font file: the family name
     * (from the 'name' table) and the style bitmask (from the 'head' table).
     */
    private static class FontNameInfo {
        private String fontName;
        private int macStyle;
    }

    /**
     * Result of a font lookup: the file path, the face index (0-based) within
     * the file (used in TTC files that contain multiple fonts), and any style
     * attributes that need to be synthesized (e.g. bold via stroke).
     */
    static class FontMatch {
        String path;
        int faceIndex;
        int synthStyle;
    }

    /**
     * Reader for big-endian binary data from the TTF/OTF file.
     * All fonts start with the same offset table layout (4 bytes version + 2
     * bytes number of tables), then a series of 16-byte table directory
     * entries each containing a 4-character tag.
     */
    private static class TtfReader {
        private java.io.RandomAccessFile file;

        // Reusable byte buffer; grows to fit the largest fill request, rounded
        // up to a multiple of 256. Avoids repeated allocations during table
        // directory and name table scanning.
        private byte[] buffer = new byte[256];
        private char[] charBuffer = new char[256];

        private TtfReader(String filename) throws java.io.FileNotFoundException {
            file = new java.io.RandomAccessFile(filename, "r");
        }

        private void fillBuffer(int numBytes) throws java.io.IOException {
            if (numBytes > buffer.length)
                buffer = new byte[((numBytes + 255) >> 8) << 8];
            if (numBytes != file.read(buffer, 0, numBytes))
                throw new java.io.EOFException();
        }

        private int readUShort() throws java.io.IOException {
            fillBuffer(2);
            return ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
        }

        private int readInt() throws java.io.IOException {
            fillBuffer(4);
            return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) |
                ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
        }

        private void seek(int offset) throws java.io.IOException {
            file.seek(offset);
        }

        private int position() throws java.io.IOException {
            return (int)file.getFilePointer();
        }

        private String readAscii(int numBytes) throws java.io.IOException {
            // Single-byte strings are decoded as ISO-8859-1
            fillBuffer(numBytes);
            try {
                return new String(buffer, 0, numBytes, "ISO-8859-1");
            } catch (java.io.UnsupportedEncodingException e) {
                // Fall back to the default charset instead of throwing
                return new String(buffer, 0, numBytes);
            }
        }

        private String readUtf16Be(int numBytes) throws java.io.IOException {
            // Helper method used to extract strings in ISO/IEC 10646 (Unicode)
            // format from TTF name table
            fillBuffer(numBytes);
            int numChars = numBytes / 2;
            if (numChars > charBuffer.length)
                charBuffer = new char[((numChars + 255) >> 8) << 8];

            for (int i = 0; i < numChars; ++i)
                charBuffer[i] = (char)(((buffer[i << 1] & 0xff) << 8) | (buffer[(i << 1) + 1] & 0xff));
            return new String(charBuffer, 0, numChars);
        }
    }

    // ================================================================
    //                 Global map
    // ================================================================

    /**
     * Global map of font names (with style suffix) to font file paths.
     * <p>
     * The key is the lower case font name followed by ":" and the style; the
     * value is the file path followed by ":" and the face index.
     * <p>
     * On Windows, a few well-known font file names are registered on the first
     * lookup. On all platforms, the font directories are scanned once on the
     * first lookup that finds no match.
     */
    private static java.util.HashMap fontFiles = new java.util.HashMap();

    /**
     * Whether a full scan of the system font paths has already been attempted.
     */
    private static boolean systemFontScanned = false;

    /**
     * Whether the well-known Windows fonts have been registered.
     */
    private static boolean systemFontsLoaded = false;

    // ================================================================
    //                 Report buildup method
    // ================================================================

    /**
     * Return the font registry report.
     * @return the font registry report
     */
    static String buildReport() {
        java.io.StringWriter report = new java.io.StringWriter();
        report.write("=========== Font Mapper Report ============\n");
        report.write("*** Report date: " + (new java.util.Date()).toString() + "\n");
        report.write("*** Detected system font path ==> " +
            new java.io.File(System.getenv("SystemRoot"), "fonts").getAbsolutePath() + "\n");

        // The full scan is only run on a failed lookup, so it may not have
        // run yet.
        synchronized (FontRegistry.class) {
            // .. is system font scan in system font scanned state?
            report.write("*** Has " + (systemFontScanned ? "" : "not ") + "scanned system font path.\n");

            // .. list entries
            report.write("*** Format ==> FontName, FileName\n");
            int mapSize = fontFiles.size();
            java.util.Iterator mapIter = fontFiles.entrySet().iterator();
            while (mapIter.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)mapIter.next();
                report.write(entry.getKey() + ", " + entry.getValue() + "\n");
            }
            report.write("*** Total: " + mapSize + " entries\n");
        }

        report.write("========= PDF Font File Cache Report End ==========\n");
        return report.toString();
    }

    // ================================================================
    //                 Registration
    // ================================================================

    /**
     * On Windows, register the file names of a few well-known system fonts.
     */
    private static void registerWindowsFonts() {
        if (isWindows) {
            // Well-known Arial family
            addFontEntry("arial.ttf", 0, "Arial", 0);
            addFontEntry("arialbd.ttf", 0, "Arial", 1);
            addFontEntry("ariali.ttf", 0, "Arial", 2);
            addFontEntry("arialbi.ttf", 0, "Arial", 3);

            // Well-known Times New Roman family
            addFontEntry("times.ttf", 0, "Times New Roman", 0);
            addFontEntry("timesbd.ttf", 0, "Times New Roman", 1);
            addFontEntry("timesi.ttf", 0, "Times New Roman", 2);
            addFontEntry("timesbi.ttf", 0, "Times New Roman", 3);

            // Well-known Courier New family
            addFontEntry("cour.ttf", 0, "Courier New", 0);
            addFontEntry("courbd.ttf", 0, "Courier New", 1);
            addFontEntry("couri.ttf", 0, "Courier New", 2);
            addFontEntry("courbi.ttf", 0, "Courier New", 3);

            // Well-known Verdana family
            addFontEntry("verdana.ttf", 0, "Verdana", 0);
            addFontEntry("verdanab.ttf", 0, "Verdana", 1);
            addFontEntry("verdanai.ttf", 0, "Verdana", 2);
            addFontEntry("verdanaz.ttf", 0, "Verdana", 3);
        }
    }

    /**
     * On macOS, look for a file named
     * {@code <family>[ Bold][ Italic].{ttf,ttc,otf}} in the standard font
     * folders. If it exists, register and return the file path; otherwise
     * return null.
     */
    private static String findMacFont(String fontName, int style) {
        return isMac ? searchMacFontFiles(fontName, style) : null;
    }

    /**
     * macOS only: probe the two standard font directories for a file whose
     * name exactly matches <em>family Bold Italic.ext</em>.
     */
    private static String searchMacFontFiles(String fontName, int style) {
        // Append the style tokens to the family name
        String familyName = fontName;
        if ((style & 1) != 0)
            familyName = familyName + " Bold";
        if ((style & 2) != 0)
            familyName = familyName + " Italic";

        // Standard macOS font directories
        String[] fontDirs = {"/Library/Fonts/", "/System/Library/Fonts/"};

        // Font file extensions to try
        String[] extensions = {".ttf", ".ttc", ".otf"};

        // For each file candidate, test whether the disk has such a file.
        // The file pattern is {fontDir}{familyName}{extension}, trying 2
        // directories and 3 file extensions.
        for (int i = 0; i < fontDirs.length; ++i) {
            for (int j = 0; j < extensions.length; ++j) {
                try {
                    java.io.File candidate = new java.io.File(fontDirs[i] + familyName + extensions[j]);
                    if (candidate.isFile()) {
                        // Found a match
                        String filePath = candidate.getAbsolutePath();
                        addFontEntry(filePath, 0, fontName, style);
                        return filePath;
                    }
                } catch (Exception e) {
                    // Ignore things like SecurityException and continue building candidates
                }
            }
        }

        return null;
    }

    /**
     * Register a font.
     * @param fileName the font file path.
     * @param faceIndex font face index, 0 if not TTC.
     * @param fontName the font name.
     * @param style the font style (1 = bold, 2 = italic, 3 = both)
     */
    static void addFontEntry(String fileName, int faceIndex, String fontName, int style) {
        if (fileName != null)
            fileName = fileName.trim();
        if (fontName != null)
            fontName  = fontName.toLowerCase().trim();

        if (MathUtil.isNullOrEmpty(fontName))
            return;

        synchronized (FontRegistry.class) {
            if (MathUtil.isNullOrEmpty(fileName))
                fontFiles.remove(fontName + ":" + style);
            else
                fontFiles.put(fontName + ":" + style, fileName + ":" + faceIndex);
        }
    }

    // ================================================================
    //                 Lookup and file discovery
    // ================================================================

    /**
     * Look up the map for a matching font name and style. If not found and no
     * full scan has been done yet, probe the macOS font folders. Return the
     * file path and face index, or null if not found.
     */
    private static FontMatch lookupFont(String fontName, int style) {
        String filePathMatch = null;
        int faceIndex = 0;
        boolean probeMacFiles;

        synchronized (FontRegistry.class) {
            // Register the well-known Windows fonts on the first lookup
            if (!systemFontsLoaded) {
                systemFontsLoaded = true;
                registerWindowsFonts();
            }

            // Look for exact match
            filePathMatch = (String)fontFiles.get(fontName.toLowerCase() + ":" + style);

            // Probe the macOS font folders only if not found and no full scan has been done
            probeMacFiles = (!systemFontScanned) && (filePathMatch == null);
        }

        if (probeMacFiles)
            filePathMatch = findMacFont(fontName, style);

        // Return the match as FontMatch object
        if (filePathMatch == null)
            return null;

        // .. parse the colon delimited entry into path and face index
        int colon = filePathMatch.lastIndexOf(':');
        if (colon > 0) {
            try {
                faceIndex = Integer.valueOf(filePathMatch.substring(colon + 1));
            } catch (Exception e) {
                // Use index 0 for invalid face index values
            }
            filePathMatch = filePathMatch.substring(0, colon);
        }

        // .. return as FontMatch object
        FontMatch result = new FontMatch();
        result.path = filePathMatch;
        result.faceIndex = faceIndex;
        return result;
    }

    /**
     * Find the most appropriate face for a font name and style.
     * @param fontName the font name.
     * @param style the font style (0 = regular, 1 = bold, 2 = italic, 3 = bold italic)
     * @return the font match or null if not found.
     */
    static FontMatch findFont(String fontName, int style) {
        // Require non-trivial font name
        if (fontName != null)
            fontName = fontName.trim();
        if (MathUtil.isNullOrEmpty(fontName))
            return null;

        // Look up the registered fonts first
        FontMatch result = findFontWithStyle(fontName, style);
        if (result != null)
            return result;

        // Font not found; trigger full scan if not already done
        boolean triggerFullScan = false;
        synchronized (FontRegistry.class) {
            if (systemFontScanned)
                return null;

            systemFontScanned = true;
            triggerFullScan = true;

            // Scan the system font paths
            scanSystemFontDirs();
        }

        // Perform the lookup again after the full scan
        return triggerFullScan ? findFontWithStyle(fontName, style) : null;
    }

    /**
     * Resolve a font face for the given style. The style bits are normalized
     * to one of: 0 = regular, 1 = bold, 2 = italic, 3 = bold italic.
     * <p>
     * The lookup order is: the exact style, then synthesized styles, then the
     * regular face. When the regular face is used, any requested bold or italic
     * flags are returned in synthStyle so the caller can synthesize them itself.
     */
    private static FontMatch findFontWithStyle(String fontName, int style) {
        // Normalize style to one of the four supported combinations
        int normalizedStyle = style & 0x3;

        // Try exact style match
        FontMatch match = lookupFont(fontName, normalizedStyle);
        if (match != null)
            return match;

        // No normalizedStyle was specified
        if (normalizedStyle == 0)
            return null;

        // If bold-italic not found, try synthesize bold-italic from the bold
        // face (adding italic) or the italic face (adding bold)
        if (normalizedStyle == 3) {
            FontMatch boldMatch = lookupFont(fontName, 1);
            if (boldMatch != null) {
                boldMatch.synthStyle = 2;
                return boldMatch;
            }

            FontMatch italicMatch = lookupFont(fontName, 2);
            if (italicMatch != null) {
                italicMatch.synthStyle = 1;
                return italicMatch;
            }
        }

        // Not synthesizable, or synthesizable match not found, fallback to
        // regular style and tell the caller which styles to synthesize
        FontMatch regularMatch = lookupFont(fontName, 0);
        if (regularMatch != null)
            regularMatch.synthStyle = normalizedStyle;
        return regularMatch;
    }

    // ================================================================
    //                 Font directory scan
    // ================================================================

    /**
     * Try to register the fonts in a file, ignoring any error.
     */
    private static void tryLoadFontFile(String fileName)  {
        try {
            loadFontFile(fileName);
        } catch (Exception e) {
            // Bad font file - no effect on other font files
        }
    }

    /**
     * Read a TTF, TTC or OTF file and register each face under the font family
     * name and the style bits read from the file.
     * <p>
     * The format of TTF file is (big-endian):
     *
     * SIZE     NAME            DESCRIPTION
     * 4        sfVersion       0x00010000 or 'true'
     * 2        numTables       number of tables
     *
     * The table directory starts at offset 12 from the offset table, with
     * 16 bytes for each of the tables, in the following format
     *
     * 4 bytes - table tag name.
     * 4 bytes - checksum
     * 4 bytes - offset
     * 4 bytes - size
     * <p>
     * The 'name' table contains a record that stores the font name. The format of the
     * table is (big-endian):
     *
     * SIZE     NAME            DESCRIPTION
     * 2        format          format selector.
     * 2        count           number of name records
     * 2        stringOffset    offset for start of string storage (from start of table)
     *
     * The remaining parts of the table are variable-length arrays. The layout is
     * name records followed by string storage.
     * <p>
     * Each name record uses the following format:
     *
     * 2        platformID      Platform identifier code.
     * 2        encodingID      Platform-specific encoding identifier.
     * 2        languageID      Language identifier.
     * 2        nameID          Name identifier.
     * 2        length          Name string length in bytes.
     * 2        offset          Name string offset in bytes from stringOffset.
     * <p>
     * The 'name' table is scanned for the Windows US English font family name,
     * falling back to the Mac Roman English font family name if the Windows one
     * is not present.
     */
    private static void loadFontFile(String fileName) throws java.io.IOException {
        // Quick filter to decide if should attempt to read the file as TTF/OTF file
        if (fileName != null &&
               (fileName.regionMatches(true, fileName.length() - 4, ".ttf", 0, 4) ||
                fileName.regionMatches(true, fileName.length() - 4, ".ttc", 0, 4) ||
                fileName.regionMatches(true, fileName.length() - 4, ".otf", 0, 4))) {
            // Create a TTF file reader
            TtfReader ttf = new TtfReader(fileName);
            try {
                // Parse the header, detecting Font Collection header
                int[] offsetTables = new int[1];
                if (ttf.readInt() == fourCC("ttcf")) {
                    // TTC font has tag "ttcf"
                    ttf.readInt();
                    offsetTables = new int[ttf.readInt()];
                    for (int i = 0; i < offsetTables.length; ++i)
                        offsetTables[i] = ttf.readInt();
                }

                // Read the font name of each face
                for (int i = 0; i < offsetTables.length; ++i) {
                    // Get the FontNameInfo from offset table
                    FontNameInfo fontNameInfo = readFontNameInfo(ttf, offsetTables[i]);

                    // Register under the font name and style
                    if (fontNameInfo != null && !MathUtil.isNullOrEmpty(fontNameInfo.fontName))
                        addFontEntry(fileName, i, fontNameInfo.fontName, fontNameInfo.macStyle);
                }
            } finally {
                ttf.file.close();
            }
        }
    }

    /**
     * Helper method to get the integer tag ID from string tag.
     */
    private static int fourCC(String tag) {
        return (tag.charAt(0) << 24) | (tag.charAt(1) << 16) | (tag.charAt(2) << 8) | tag.charAt(3);
    }

    /**
     * Traverse the offset table and extract the font name
     * and the bold/italic bits.
     */
    private static FontNameInfo readFontNameInfo(TtfReader ttf, int offsetTable)
        throws java.io.IOException {
        // Position file at the offset table
        ttf.seek(offsetTable);

        // Verify the file has valid table version tag
        int version = ttf.readInt();
        if (!(version == fourCC("true") || version == fourCC("\u0000\u0001\u0000\u0000") ||
              version == fourCC("OTTO")))
            return null;

        // Extract all the required table offsets:
        // 'head' : Font global data - style bits in macStyle field
        // 'name' : Naming table - font name
        int numTables = ttf.readUShort();
        if (!MathUtil.isInRange(0, numTables, 1000))
            return null;

        int nameTag = fourCC("name");
        int headTag = fourCC("head");
        int tableTag, nameTable = 0, headTable = 0;

        for (int i = 0; i < numTables; ++i) {
            // Read next table ID and offset
            ttf.seek(offsetTable + 12 + i * 16);
            tableTag = ttf.readInt();

            if (tableTag == nameTag) {
                // CheckSum
                ttf.readInt();

                // Offset
                nameTable = ttf.readInt();
            } else if (tableTag == headTag) {
                // CheckSum
                ttf.readInt();

                // Offset
                headTable = ttf.readInt();
            }

            // Both tables found - the loop can be exited.
            if ((nameTable > 0) && (headTable > 0))
                break;
        }

        // Read the 'head' table for font style, the 'name' table for font name
        FontNameInfo nameInfo = new FontNameInfo();
        nameInfo.macStyle = (headTable > 0) ? readMacStyle(ttf, headTable) : 0;
        nameInfo.fontName = (nameTable > 0) ? readEnglishFontName(ttf, nameTable) : null;
        return nameInfo;
    }

    /**
     * Scan the 'name' table and extract the font english name.
     */
    private static String readEnglishFontName(TtfReader ttf, int positionAt)
        throws java.io.IOException {
        // Skip the format field (16 bit)
        ttf.seek(positionAt + 2);

        // Read the count (16 bit)
        int count = ttf.readUShort();

        // Read the stringOffset (16 bit)
        int stringOffset = ttf.readUShort();

        // Walk all the family name records looking for English: either
        // platform 3 with language 1033, or platform 1 with language 0.
        // The first Windows entry is returned at once; otherwise the last
        // Mac entry found is used.
        String bestName = null;
        for (int i = 0; i < count; ++i) {
            // Read platform ID (16 bit)
            int platformID = ttf.readUShort();

            // Read encoding ID (16 bit)
            int encodingID = ttf.readUShort();

            // Read language ID (16 bit)
            int languageID = ttf.readUShort();

            // Read name ID (16 bit)
            int nameID = ttf.readUShort();

            // Read string length (16 bit)
            int length = ttf.readUShort();

            // Read string offset from stringOffset (16 bit)
            int offset = ttf.readUShort();

            // Does this record not match the required properties? If so, try next.
            if ((nameID != 1) ||
                !((platformID == 3 && languageID == 1033) || (platformID == 1 && languageID == 0)))
                continue;

            // Remember the current position before setting file position to the font name
            int curPos = ttf.position();

            // Position at the font name location
            ttf.seek(positionAt + stringOffset + offset);

            // Unicode string format (Platform ID 0), ISO 10646 (Platform ID 2) or Windows platform (Platform ID 3)
            if (platformID == 0 || (platformID == 2 && encodingID == 1) || platformID == 3)
                bestName = ttf.readUtf16Be(length);
            else
                bestName = ttf.readAscii(length);

            // A Windows US English entry is preferred; stop at the first one.
            if (platformID == 3 && languageID == 1033)
                break;

            // Restore file position
            ttf.seek(curPos);
        }
        return bestName;
    }

    /**
     * Scan the 'head' table and extract the macStyle field (single 16-bit value).
     * The bits of macStyle
     * <table>
     *  <tr><td> Bit 0  <td> Bold (if set to 1);
     *  <tr><td> Bit 1  <td> Italic (if set to 1)
     *  <tr><td> Bit 2  <td> Underline (if set to 1)
     *  <tr><td> Bit 3  <td> Outline (if set to 1)
     *  <tr><td> Bit 4  <td> Shadow (if set to 1)
     *  <tr><td> Bit 5  <td> Condensed (if set to 1)
     *  <tr><td> Bit 6  <td> Extended (if set to 1)
     * </table>
     */
    private static int readMacStyle(TtfReader ttf, int positionAt)
        throws java.io.IOException {
        // Skip the head table fields up till macStyle (44 bytes)
        ttf.seek(positionAt + 44);

        // Read the macStyle field (16 bit)
        return ttf.readUShort();
    }

    /**
     * Scan a directory for font files to register. It recurses into
     * subdirectories up to 1 level, trying {@link #tryLoadFontFile} on each
     * file.
     *
     * @param dir   directory to scan
     * @param level current recursion depth (0 = top directory)
     */
    private static void scanDirectory(java.io.File dir, int level) {
        try {
            if (!dir.isDirectory())
                return;
            java.io.File[] files = dir.listFiles();
            if (files == null)
                return;
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isFile())
                    tryLoadFontFile(files[i].getAbsolutePath());
                else if ((level < 1) && files[i].isDirectory())
                    scanDirectory(files[i], level + 1);
            }
        } catch (SecurityException e) {
            // Suppress any directory access exception
        }
    }

    /**
     * Scan font directories for loadable font files, and register each into
     * the global font map. On Windows, the {@code %SystemRoot%\Fonts}
     * directory is scanned; on macOS the {@code /Library/Fonts} and
     * {@code /System/Library/Fonts} directories are scanned. In addition, the
     * paths listed in the {@code cd.fontpath} system property are scanned.
     */
    private static void scanSystemFontDirs() {
        java.util.ArrayList<java.io.File> dirsToScan = new java.util.ArrayList<>();

        // .. Ignore any failure to get a non-critical path
        if (isWindows) {
            try {
                String systemRoot = System.getenv("SystemRoot");
                if (systemRoot != null)
                    systemRoot.trim();
                if (!MathUtil.isNullOrEmpty(systemRoot))
                    dirsToScan.add(new java.io.File(systemRoot, "fonts"));
            } catch (Exception|Error e) {
                // Skip the Windows system font folder on any failure
            }
        } else if (isMac) {
            // Mac default system font folders
            dirsToScan.add(new java.io.File("/Library/Fonts"));
            dirsToScan.add(new java.io.File("/System/Library/Fonts"));
        }

        // .. Get paths set or defined by system property
        String fontSystemProperty = System.getProperty("cd.fontpath");
        if (!MathUtil.isNullOrEmpty(fontSystemProperty)) {
            java.util.StringTokenizer t = new java.util.StringTokenizer(fontSystemProperty,
                java.io.File.pathSeparator);

            while(t.hasMoreTokens()) {
                // Get a non-null path entry from the path list
                String path = t.nextToken();
                if (path != null)
                    path = path.trim();
                if (MathUtil.isNullOrEmpty(path))
                    continue;

                // Create a File object for this path entry. Ignore any
                // failure.
                try {
                    java.io.File dirNew = new java.io.File(path);

                    // If this new path does not equal to any in the list, add it
                    boolean foundDuplicate = false;
                    String dirNewCanonical = dirNew.getCanonicalPath();
                    for (int i = 0; (i < dirsToScan.size()) && !foundDuplicate; ++i) {
                        java.io.File dirListItem = dirsToScan.get(i);
                        if (dirListItem != null)
                            foundDuplicate = (dirListItem.getCanonicalPath().equals(dirNewCanonical));
                    }

                    // If no duplicate found, add it
                    if (!foundDuplicate)
                        dirsToScan.add(dirNew);
                } catch (Exception e) {
                    // Bad path, discard
                }
            }
        }

        // .. Scan the paths with loadable font files
        for (int i = 0; i < dirsToScan.size(); ++i)
            scanDirectory(dirsToScan.get(i), 0);
    }
}
