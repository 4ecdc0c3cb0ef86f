package RalriTia;

//
// The layer class to represent a polar chart line layer.
//
public class PolarLineLayer extends PolarLayer
{
    //
    // Should the line plot be closed into a loop?
    //
    boolean closeLoop;

    //
    // The color and line width to render the gaps between data points.
    //
    int gapColor;
    int gapLineWidth;

    public PolarLineLayer()
    {
        closeLoop = true;
        gapColor = Chart.Transparent;
        // -1 draws the gaps in the layer's line width. The transparent gap color hides gaps by
        // default.
        gapLineWidth = -1;
    }

    //
    // Sets whether the polar line plot should be closed into a loop. The
    // default is true.
    //
    public void setCloseLoop(boolean closeLoop)
    { this.closeLoop = closeLoop; }

    //
    // Configures how to render gaps in the layer.
    //
    // gapColor is the color used to draw the gap.
    //
    // gapLineWidth is the line width of the gaps.
    //
    public void setGapColor(int gapColor, int gapLineWidth)
    {
        this.gapColor = gapColor; 
        this.gapLineWidth = gapLineWidth;
    }

    public void setGapColor(int gapColor)
    { setGapColor(gapColor, -1); }

    @Override
    void drawLayer()
    {
        area.beginLineDrawing();

        // Draw all line segments, except the segment that bridges the start
        // and the end points.
        for (int i = 0; i < pointCount - 1; ++i) {
            // Consecutive valid points whose data indices are not adjacent had NoValue points
            // between them, so the segment is drawn in the gap style.
            if (dataIndices[i] + 1 != dataIndices[i + 1]) {
                // a gap
                area.drawLine(xCoords[i], yCoords[i], xCoords[i + 1], yCoords[i + 1],
                    gapColor, (gapLineWidth >= 0) ? gapLineWidth : lineWidth);
            } else {
                // no gap
                area.drawLine(xCoords[i], yCoords[i], xCoords[i + 1], yCoords[i + 1],
                    color, lineWidth);
            }
        }

        // Close the plot by drawing the segment line that bridges
        // the start and the end points.
        if ((pointCount > 1) && closeLoop) {
            // The closing segment counts as a real line only when both the first and the last data
            // points are valid. Otherwise it bridges a missing point and is drawn as a gap.
            if ((dataIndices[0] == 0) && (dataIndices[pointCount - 1] ==
                data.length - 1)) {
                // no gap
                area.drawLine(xCoords[pointCount - 1], yCoords[pointCount - 1],
                    xCoords[0], yCoords[0], color, lineWidth);
            } else {
                // a gap
                area.drawLine(xCoords[pointCount - 1], yCoords[pointCount - 1],
                    xCoords[0], yCoords[0], gapColor, (gapLineWidth >= 0) ? gapLineWidth : lineWidth);
            }
        }
    }
}
