package RalriTia;

//
//Represent a pixel-rendered glyph
//
class Glyph {
    // The font that this glyph belongs to
    FontHandle font;

    double advance;
    double bearing;

    int left;
    int top;

    int pitch;
    int rowBytes;
    /**
     * May be null. detectClearTypeGamma checks it before summing.
     */
    byte[] bitmap; //Bitmap glyph data
    int bitDepth; //Bit depth of data
}
