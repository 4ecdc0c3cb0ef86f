package RalriTia;

//
// The base of the 3D charts: the x, y and z axes and the colour axis, the plot box and the
// projector that turns box points into screen points, and the walls, floor and grid drawn
// behind the data (drawScatter) and the axis labels drawn in front of it. Box points are in
// pixels: x along the x axis, y up along the z axis, z toward the front (plotHeight minus the
// y axis pixel). The view is fixed: turned 45 degrees and looking 30 degrees down, so the front
// corner of the box is at x and y minimum.
//
public abstract class ThreeDChart extends BaseChart
{
    Axis xAxis, yAxis, zAxis;
    ColorAxis colorAxis;
    // The box: plotWidth along x, plotHeight along y (the floor's depth), depthOffset along z (up)
    int plotWidth, plotHeight, depthOffset;
    Projector projector = new Projector();

    // Turns box points into view space (x right, y up, z toward the viewer) and view points
    // into screen points
    class Projector
    {
        /**
         * The same rotation serves project and the back-face test in drawWalls, so the walls and
         * the data share one view.
         */
        double[] m = new DrawLayer.Transform3D().rotateY(Math.toRadians(-30)).rotateX(Math.toRadians(45)).m;
        double originX, originY;

        // Moves v (a box point) into view space around the box centre and returns it
        DrawLayer.Vector3 project(DrawLayer.Vector3 v)
        {
            // Centres the box on the origin before rotating, so the screen origin marks the box
            // centre; x runs along plotWidth, y along depthOffset, z along plotHeight.
            v.x -= plotWidth / 2.0;
            v.y -= depthOffset / 2.0;
            v.z -= plotHeight / 2.0;
            DrawLayer.Transform3D.apply(m, v);
            return v;
        }

        double screenX(double x)
        {
            return originX + x;
        }

        double screenY(double y)
        {
            // Screen y grows downward, view y upward.
            return originY - y;
        }
    }

    ThreeDChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);

        // The box is a cube that fills three quarters of the chart's width or height
        plotWidth = plotHeight = depthOffset = 1000;
        double[] lo = {1e308, 1e308}, hi = {-1e308, -1e308};
        for (int i = 0; i < 8; ++i)
        {
            // The eight corners of a 1000-pixel cube: (i & 2) is 0 or 2 and (i & 4) is 0 or 4, so
            // the factors 500 and 250 also give 0 or 1000. The origin is still 0 here, which
            // cancels in the extents.
            double[] s = toScreen(new double[] {(i & 1) * 1000, (i & 2) * 500, (i & 4) * 250});
            for (int j = 0; j < 2; ++j)
            {
                lo[j] = Math.min(lo[j], s[j]);
                hi[j] = Math.max(hi[j], s[j]);
            }
        }
        // The projection only rotates, so the extents scale with the cube size; 750 against the
        // trial 1000 makes the box three quarters of the tighter chart dimension.
        plotWidth = plotHeight = depthOffset = (int)(750 * Math.min(width / (hi[0] - lo[0]), height / (hi[1] - lo[1])));
        // With project centring the box, its centre lands in the chart centre.
        projector.originX = width / 2.0;
        projector.originY = height / 2.0;

        xAxis = new Axis(this, drawArea, formatter);
        yAxis = new Axis(this, drawArea, formatter);
        zAxis = new Axis(this, drawArea, formatter);
        colorAxis = new ColorAxis(this, drawArea, formatter);
        xAxis.setLength(plotWidth);
        yAxis.setLength(plotHeight);
        zAxis.setLength(depthOffset);
        zAxis.setStyle(4);
        colorAxis.setLength(depthOffset);
        colorAxis.setStyle(6);
    }

    public Axis xAxis()
    {
        return xAxis;
    }

    public Axis yAxis()
    {
        return yAxis;
    }

    public Axis zAxis()
    {
        return zAxis;
    }

    public ColorAxis colorAxis()
    {
        return colorAxis;
    }

    // Draws the data between the back and the front of the box; floorSide 1 puts the floor (the
    // end of the drop lines) at the top of the box
    abstract void drawScatter(int floorSide);

    // The screen x, y and view z of a box point
    double[] toScreen(double[] p)
    {
        DrawLayer.Vector3 v = projector.project(new DrawLayer.Vector3(p[0], p[1], p[2]));
        return new double[] {projector.screenX(v.x), projector.screenY(v.y), v.z};
    }

    // The box coordinate of pixel p of the axis along box dimension dim (0 x, 1 z, 2 y)
    private double boxCoor(int dim, double p)
    {
        // The y axis pixel grows opposite to box z, so it is flipped: pixel 0 is box z plotHeight.
        return (dim == 2) ? plotHeight - p : p;
    }

    @Override
    void drawLayers()
    {
        // The walls come first so the data and labels are drawn over them.
        drawWalls();
        // Seen from above, the floor is at the bottom
        drawScatter(0);
        drawLabels(xAxis, 0, new double[] {0, 0, plotHeight}, new double[] {0, -1, 1});
        drawLabels(yAxis, 2, new double[] {0, 0, 0}, new double[] {-1, -1, 0});
        drawLabels(zAxis, 1, new double[] {0, 0, 0}, new double[] {-1, 0, -1});
        colorAxis.render();
    }

    //
    // Draws the faces of the box that face away from the viewer (the floor and two walls), each
    // with grid lines at the major ticks of its two axes.
    //
    private void drawWalls()
    {
        double[] size = {plotWidth, depthOffset, plotHeight};
        Axis[] axes = {xAxis, zAxis, yAxis};
        for (int i = 0; i < 3; ++i)
            for (int side = 0; side < 2; ++side)
            {
                double[] n = new double[3];
                // The outward normal of this face: -1 for the face at coordinate 0, +1 for the one
                // at the far end.
                n[i] = 2 * side - 1;
                DrawLayer.Vector3 normal = new DrawLayer.Vector3(n[0], n[1], n[2]);
                // A normal is a direction, so it is only rotated, not centred.
                DrawLayer.Transform3D.apply(projector.m, normal);
                // A normal toward the viewer (z >= 0) marks a front face, which would hide the
                // data; only the back faces are drawn.
                if (normal.z >= 0)
                    continue;
                int j = (i + 1) % 3, k = (i + 2) % 3;
                double[] x = new double[4], y = new double[4];
                for (int c = 0; c < 4; ++c)
                {
                    double[] p = new double[3];
                    p[i] = side * size[i];
                    // Corners c = 0 to 3 go round the face: (0, 0), (size j, 0), (size j, size k),
                    // (0, size k) in dimensions j and k.
                    p[j] = ((c == 1) || (c == 2)) ? size[j] : 0;
                    p[k] = (c >= 2) ? size[k] : 0;
                    double[] s = toScreen(p);
                    x[c] = s[0];
                    y[c] = s[1];
                }
                // Fill, then grid lines, then the outline, so the edge stays on top of the grid.
                drawArea.polygon(x, y, Chart.Transparent, 0xeeeeee);
                for (int g = 0; g < 2; ++g)
                {
                    int a = (g == 0) ? j : k, b = (g == 0) ? k : j;
                    for (int t : axes[a].getTickPixels(false))
                    {
                        double[] p = new double[3];
                        p[i] = side * size[i];
                        // The grid line at tick t of axis a crosses the face from 0 to the far end
                        // along b.
                        p[a] = boxCoor(a, t);
                        double[] s1 = toScreen(p);
                        p[b] = size[b];
                        double[] s2 = toScreen(p);
                        drawArea.line(s1[0], s1[1], s2[0], s2[1], 0xc0c0c0, 1);
                    }
                }
                drawArea.polygon(x, y, 0x808080, Chart.Transparent);
            }
    }

    //
    // Draws the tick labels of an axis (along box dimension dim) beside the box edge through
    // point at, pushed out in the screen direction of the box vector out, and the axis title
    // beyond them, beside the middle of the edge.
    //
    private void drawLabels(Axis axis, int dim, double[] at, double[] out)
    {
        // The unit normal of the edge on the screen, on the side of out; the labels reach depth
        // pixels along it
        double[] a = toScreen(at), t = at.clone(), o = at.clone();
        t[dim] += 1;
        for (int i = 0; i < 3; ++i)
            o[i] += out[i];
        t = toScreen(t);
        o = toScreen(o);
        // The edge direction (t - a) turned a quarter turn.
        double nx = a[1] - t[1], ny = t[0] - a[0];
        // The sign makes the normal point to the same side as out.
        double nl = Math.hypot(nx, ny) * Math.signum(nx * (o[0] - a[0]) + ny * (o[1] - a[1]));
        nx /= nl;
        ny /= nl;
        double depth = 0;
        for (double v : axis.getTicks())
        {
            Label label = axis.getVisibleTickLabel(v);
            if (label == null)
                continue;
            double[] p = at.clone();
            p[dim] = boxCoor(dim, axis.getPixel(v));
            double[] s = toScreen(p);
            for (int i = 0; i < 3; ++i)
                p[i] += out[i];
            double[] e = toScreen(p);
            double dx = e[0] - s[0], dy = e[1] - s[1], len = Math.hypot(dx, dy);
            dx /= len;
            dy /= len;
            TextBox box = axis.getLabelBox().cloneBox();
            box.setText(label.getText());
            box.setPos((int)Math.round(s[0] + 5 * dx), (int)Math.round(s[1] + 5 * dy));
            // The label touches its anchor with the side facing the box
            box.setOffset(0, 0, touching(dx, dy));
            box.draw(drawArea);
            // How far the label reaches along the normal, taken at the corner of its box farthest
            // that way; the title goes beyond the farthest label.
            depth = Math.max(depth, (box.getLeftX() + ((nx > 0) ? box.getWidth() : 0) - s[0]) * nx +
                (box.getTopY() + ((ny > 0) ? box.getHeight() : 0) - s[1]) * ny);
        }
        double[] m = at.clone();
        m[dim] = boxCoor(dim, axis.getAxisLength() / 2.0);
        m = toScreen(m);
        axis.drawTitle((int)Math.round(m[0] + (depth + 5) * nx), (int)Math.round(m[1] + (depth + 5) * ny), touching(nx, ny));
    }

    // The keypad point of a box that touches its anchor from the screen direction (dx, dy)
    private static int touching(double dx, double dy)
    {
        // Rows 7, 4, 1 and columns +0, +1, +2: pointing down (dy > 0.4) the box hangs from its
        // top, pointing left its right side touches. For example (0, -1) gives 2, bottom centre,
        // and (1, 0) gives 4.
        return ((dy > 0.4) ? 7 : ((dy < -0.4) ? 1 : 4)) + ((dx > 0.4) ? 0 : ((dx < -0.4) ? 2 : 1));
    }
}
