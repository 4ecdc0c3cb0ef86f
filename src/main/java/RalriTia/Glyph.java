package RalriTia;

//
//Represent a pixel-rendered glyph
//
class Glyph {
    // The font that this glyph belongs to
    FontHandle font;

    double advance;
    double bearingX;

    // The bitmap's left column from the pen, and its top row above the baseline
    int offsetX;
    int offsetY;

    // The bitmap's columns and rows
    int width;
    int height;
    /**
     * May be null. detectClearTypeGamma checks it before summing.
     */
    byte[] bitmap; //Bitmap glyph data
    int bitDepth; //Bit depth of data
}
