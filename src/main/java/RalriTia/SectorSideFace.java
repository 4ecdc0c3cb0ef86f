package RalriTia;

// The flat radial side face of a 3D pie sector: the side from (x1, y1) to (x2, y2) on the top
// face, swept by the 3D depth (depthX to the right, depthY up), shaded from the fill colour.
class SectorSideFace extends Shape
{
    private double x1, y1, x2, y2;
    private int depthX, depthY;
    private int fillColor, edgeColor;

    SectorSideFace(double x1, double y1, double x2, double y2, int depthX, int depthY, int fillColor, int edgeColor,
        double zOrder)
    {
        super(0, zOrder);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.depthX = depthX;
        this.depthY = depthY;
        this.fillColor = fillColor;
        this.edgeColor = edgeColor;
    }

    @Override
    void draw(DrawArea d)
    {
        d.setPaletteColor(fillColor, Chart.SameAsMainColor);
        // The face is filled with the shade and, when the edge colour is SameAsMainColor, edged
        // with it too. Its far side is the top side shifted by the depth, with depthY subtracted
        // because screen y grows downward.
        int shade = d.halfColor(fillColor);
        // SameAsMainColor edges the face in its own shade
        d.polygon(new double[]{x1, x2, x2 + depthX, x1 + depthX}, new double[]{y1, y2, y2 - depthY, y1 - depthY},
            (edgeColor == Chart.SameAsMainColor) ? shade : d.halfColor(edgeColor), shade);
    }
}
