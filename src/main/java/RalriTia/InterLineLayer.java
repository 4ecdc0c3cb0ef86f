package RalriTia;

/**
 * An InterLine layer is used to draw a solid band or a background color region between two lines.
 *
 */
public class InterLineLayer extends Layer {
    //
    // Line objects
    //
    private LineObj line1;
    private LineObj line2;

    //
    // Colors
    //
    private int lineColor;
    private int defaultGapColor;
    private int gapColor1;
    private int gapColor2;

    //
    // Constructor
    //
    InterLineLayer(LineObj line1, LineObj line2, int lineColor, int defaultGapColor) {
        // Save the line objects
        this.line1 = line1;
        this.line2 = line2;
        this.lineColor = lineColor;
        // -1 means unspecified, and the line color is used.
        this.defaultGapColor = (defaultGapColor == -1) ? lineColor : defaultGapColor;

        // When gap colors are not specified, they default to the two colors above
        this.gapColor1 = this.lineColor;
        // Until setGapColor is called, the upper gap uses the line color and the lower gap uses
        // the default gap color.
        this.gapColor2 = this.defaultGapColor;
    }

    public void setGapColor(int upper, int lower) {
        gapColor1 = upper;
        // -1 for the lower color makes both gap regions use the upper color.
        gapColor2 = (lower == -1) ? upper : lower;
    }

    public void setGapColor(int color) {
        setGapColor(color, -1);
    }

    @Override
    void draw() {
        // Nothing is drawn unless both lines exist. The lines hold pixels from the plot box corner.
        if ((line1 != null) && (line2 != null))
            LineObj.fillBetween(getRenderer(0, 0), line1, line2, lineColor, gapColor1, defaultGapColor, gapColor2,
                plotLeft, plotTop, plotWidth, plotHeight);
    }

    @Override
    int[] getImageMapCoords(int dataSetIndex, int dataItemIndex) {
        // This layer has no per-point coordinates.
        return null;
    }
}
