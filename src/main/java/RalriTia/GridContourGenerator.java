package RalriTia;

//
// Fills a pixel grid from z values given on a regular grid of nodes: bilinear inside each cell,
// or a smooth (cubic Hermite, C1) scheme when asked. Pixels outside the node grid stay untouched.
//
class GridContourGenerator
{
    private double[] xs;
    private double[] ys;
    private double[] z;

    //
    // gridX / gridY: the node positions (pixels times resol), each monotonic; zData: one row of
    // gridX.length values for each gridY entry; gridData: the pixel grid, gridWidth pixels a row.
    //
    void interpolate(int[] gridX, int[] gridY, double[] zData, double[] gridData, int gridWidth, int resol, boolean smooth)
    {
        xs = new double[gridX.length];
        ys = new double[gridY.length];
        for (int i = 0; i < xs.length; ++i)
            xs[i] = gridX[i] / (double)resol;
        for (int j = 0; j < ys.length; ++j)
            ys[j] = gridY[j] / (double)resol;
        z = zData;
        int rows = gridData.length / gridWidth;
        for (int j = 0; j + 1 < ys.length; ++j)
        {
            // The pixel rows and columns inside the cell, both edges included
            int top = Math.max(0, (int)Math.ceil(Math.min(ys[j], ys[j + 1])));
            int bottom = Math.min(rows - 1, (int)Math.floor(Math.max(ys[j], ys[j + 1])));
            for (int i = 0; i + 1 < xs.length; ++i)
            {
                int left = Math.max(0, (int)Math.ceil(Math.min(xs[i], xs[i + 1])));
                int right = Math.min(gridWidth - 1, (int)Math.floor(Math.max(xs[i], xs[i + 1])));
                // A cell of zero width or height is skipped, since t or u would divide by zero.
                if ((xs[i] == xs[i + 1]) || (ys[j] == ys[j + 1]))
                    continue;
                for (int py = top; py <= bottom; ++py)
                {
                    double u = (py - ys[j]) / (ys[j + 1] - ys[j]);
                    for (int px = left; px <= right; ++px)
                    {
                        double t = (px - xs[i]) / (xs[i + 1] - xs[i]);
                        // Example: corners 0, 10, 20 and 30 with t = u = 0.5 give 15.
                        gridData[py * gridWidth + px] = smooth ? smoothAt(i, j, t, u) :
                            (at(i, j) * (1 - t) + at(i + 1, j) * t) * (1 - u) + (at(i, j + 1) * (1 - t) + at(i + 1, j + 1) * t) * u;
                    }
                }
            }
        }
    }

    private double at(int i, int j)
    {
        // z is row-major, with xs.length values a row.
        return z[j * xs.length + i];
    }

    // Cubic Hermite along x in row j, then along y through rows j - 1 .. j + 2
    private double smoothAt(int i, int j, double t, double u)
    {
        // At the grid border, the missing neighbour clamps to the node itself, giving a one-sided
        // slope.
        int j0 = Math.max(0, j - 1);
        int j3 = Math.min(ys.length - 1, j + 2);
        double v0 = alongX(i, j0, t);
        double v1 = alongX(i, j, t);
        double v2 = alongX(i, j + 1, t);
        double v3 = alongX(i, j3, t);
        double h = ys[j + 1] - ys[j];
        // Slopes are differences across the two neighbours over uneven spacing. Multiplying by h
        // makes them per unit of u.
        return hermite(v1, v2, (v2 - v0) / (ys[j + 1] - ys[j0]) * h, (v3 - v1) / (ys[j3] - ys[j]) * h, u);
    }

    private double alongX(int i, int j, double t)
    {
        int i0 = Math.max(0, i - 1);
        int i3 = Math.min(xs.length - 1, i + 2);
        double h = xs[i + 1] - xs[i];
        return hermite(at(i, j), at(i + 1, j), (at(i + 1, j) - at(i0, j)) / (xs[i + 1] - xs[i0]) * h,
            (at(i3, j) - at(i, j)) / (xs[i3] - xs[i]) * h, t);
    }

    // The cubic through f0 (t = 0) and f1 (t = 1) with the slopes m0 and m1 per unit of t
    private static double hermite(double f0, double f1, double m0, double m1, double t)
    {
        double t2 = t * t;
        double t3 = t2 * t;
        // The basis gives f0 at t = 0 and f1 at t = 1.
        return (2 * t3 - 3 * t2 + 1) * f0 + (t3 - 2 * t2 + t) * m0 + (3 * t2 - 2 * t3) * f1 + (t3 - t2) * m1;
    }
}
