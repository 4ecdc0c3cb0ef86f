package RalriTia;

import java.util.ArrayList;

//
// The layer class to represent a polar chart spline line layer.
//
public class PolarSplineLineLayer extends PolarLineLayer
{
    //
    // The tension of the spline curve.
    //
    private double tension;

    //
    // Constructor
    //
    public PolarSplineLineLayer()
    {
        tension = 0;
    }

    //
    // Set the tension of the spline curve. The default is 0.
    //
    public void setTension(double tension)
    { this.tension = tension; }

    @Override
    void drawLayer()
    {
        // Use straight line drawing if there are less than 3 data points.
        if (pointCount < 3) {
            super.drawLayer();
            return;
        }

        // Builds the spline path
        ArrayList pts = new ArrayList();
        buildSplinePoints(pts);

        // Draw the path
        area.beginLineDrawing();
        // Each piece takes its style from its starting point's gap flag. The last point only ends
        // the path.
        for (int i = 0; i < pts.size() - 1; ++i) {
            SplinePoint p1 = (SplinePoint)pts.get(i);
            SplinePoint p2 = (SplinePoint)pts.get(i + 1);
            if (p1.gap)
                area.drawLine(p1.x, p1.y, p2.x, p2.y,
                    gapColor, (gapLineWidth >= 0) ? gapLineWidth : lineWidth);
            else
                area.drawLine(p1.x, p1.y, p2.x, p2.y,
                    color, lineWidth);
        }
    }

    //
    // Build the spline path for the line
    //
    private void buildSplinePoints(ArrayList pts) {
        // Cardinal spline basis matrix (4x4, row-major). A tension of 0 gives
        // a Catmull-Rom spline.
        double w = (1 - tension) / 2;
        // Same cardinal basis as the spline area layer. Tension 0 gives a Catmull-Rom curve
        // through every point.
        double [] mParam = new double [] {-w, 2 - w, w - 2, w, 2 * w, w - 3, 3 - 2 * w, -w, -w,
            0, w, 0, 0, 1, 0, 0};

        if (closeLoop) {
            // Add the segment that connects the last point to the first
            // point, and end the path at the first point.
            buildSplinePath(pts, mParam, mParam, mParam);
            addSplineSegment(pts, mParam, xCoords[pointCount - 2],
                yCoords[pointCount - 2], xCoords[pointCount - 1],
                yCoords[pointCount - 1], xCoords[0], yCoords[0], xCoords[1],
                yCoords[1], ((dataIndices[pointCount - 1] != data.length - 1) ||
                (dataIndices[0] != 0)));
            // The first point is appended again so that the closing segment ends exactly at the
            // start. Its gap flag is never used, because it is the final point.
            pts.add(new SplinePoint(xCoords[0], yCoords[0], true));
        } else {
            // End the path at the last point.
            buildSplinePath(pts, mParam, mParam, mParam);
            // The final point is added explicitly because addSplineSegment never adds the end
            // point of a segment.
            pts.add(new SplinePoint(xCoords[pointCount - 1], 
                yCoords[pointCount - 1], true));
        }
    }
}
