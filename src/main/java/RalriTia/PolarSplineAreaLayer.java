package RalriTia;

import java.util.ArrayList;

//
// The layer class to represent a polar chart spline area layer.
//
public class PolarSplineAreaLayer extends PolarAreaLayer
{
    //
    // The tension of the spline curve.
    //
    private double tension;

    //
    // Constructor
    //
    public PolarSplineAreaLayer()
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
        // Need at least 3 data points to draw the area
        if (pointCount < 3)
            return;

        // Builds the spline path
        ArrayList pts = new ArrayList();
        buildSplinePoints(pts);

        // Draw the area
        double [] xVector = new double[pts.size()];
        double [] yVector = new double[pts.size()];
        for(int i = 0; i < pts.size(); ++i) {
            SplinePoint p = (SplinePoint)pts.get(i);
            xVector[i] = p.x;
            yVector[i] = p.y;
        }

        area.polygon(xVector, yVector, borderColor,
            color);
    }

    //
    // Build the spline path for the area
    //
    private void buildSplinePoints(ArrayList pts) {
        // Cardinal spline basis matrix (4x4, row-major). A tension of 0 gives
        // a Catmull-Rom spline.
        double w = (1 - tension) / 2;
        // w = (1 - tension) / 2. Tension 0 gives w = 0.5. Raising the tension toward 1 shrinks w,
        // which flattens the tangents toward straight segments.
        double [] mParam = new double [] {-w, 2 - w, w - 2, w, 2 * w, w - 3, 3 - 2 * w, -w, -w, 0,
            w, 0, 0, 1, 0, 0};
        buildSplinePath(pts, mParam, mParam, mParam);

        // Add the segment that connects the last point to the first point.
        addSplineSegment(pts, mParam, xCoords[pointCount - 2], yCoords[pointCount -
            2], xCoords[pointCount - 1], yCoords[pointCount - 1], xCoords[0],
            yCoords[0], xCoords[1], yCoords[1], ((dataIndices[pointCount - 1] !=
            data.length - 1) || (dataIndices[0] != 0)));
    }
}
