package RalriTia;

//
//Represents a font specification.
//
class FontSpec {
    /// <summary>
    /// Font family name.
    /// </summary>
    String name;

    /// <summary>
    /// Font style - 1 for bold, 2 for italic.
    /// </summary>
    int style;

    /// <summary>
    /// Font index for .ttc (collection) files.
    /// </summary>
    int index;

    /// <summary>
    /// Create the FontSpec from a font name, font index and default font style.
    /// </summary>
    /// <param name="name">
    /// The name of the font. It can be followed by the style, such as Bold or Italic, or
    /// followed by " | 1" to indicate the font index within a font collection.
    /// </param>
    /// <param name="index">Default font index for font collection.</param>
    /// <param name="fontStyle">The default font style.</param>
    FontSpec(String name, int index, int fontStyle) {
        this.index = index;
        this.style = fontStyle;

        while (true) {
            // Suffixes are stripped repeatedly in any order, so "Arial Italic Bold" gives Arial
            // with style 3. For names shorter than the suffix, the negative offset makes
            // regionMatches return false.
            if (name.regionMatches(true, name.length() - 5, " Bold", 0, 5)) {
                name = name.substring(0, name.length() - 5).trim();
                style |= 1;
            } else if (name.regionMatches(true, name.length() - 7, " Italic", 0, 7)) {
                name = name.substring(0, name.length() - 7).trim();
                style |= 2;
            } else
                break;
        }

        // Style words are matched only at the end of the whole string, before this split. In
        // "Arial Bold | 1", Bold stays part of the name.
        int separator = name.indexOf('|');
        if (separator != -1) {
            //Parse the font index, defaulting to 0.
            this.index = MathUtil.parseInt(name.substring(separator + 1), 0);
            name = name.substring(0, separator).trim();
        }

        this.name = name;
    }

    /// <summary>
    /// Update the name and add to the font style.
    /// </summary>
    /// <param name="name">The updated name of the font.</param>
    /// <param name="fontStyle">The font style flags to add.</param>
    void setNameAndStyle(String name, int fontStyle) {
        this.name = name;
        // Flags are ORed in, so bold or italic is never cleared.
        this.style |= fontStyle;
    }

    /// <summary>
    /// Convert the FontSpec back to its string representation.
    /// </summary>
    /// <returns>String representation of the font.</returns>
    @Override
    public String toString() {
        // The collection index is not written out, so it is lost on a round trip.
        String result = name;
        if ((style & 1) != 0)
            result += " Bold";
        if ((style & 2) != 0)
            result += " Italic";
        return result;
    }
}
