package RalriTia;

import java.util.ArrayList;

//
// The base of the tick generators: places the major and minor ticks of an axis between two ends,
// starting from a grid base and walking by a step. The subclasses say how a step moves a tick
// (linear, log or calendar) and how the base is aligned to the axis start.
//
abstract class TickBuilder
{
    private double[] majorTicks = new double[0];
    private double[] minorTicks = new double[0];

    // The tick after v when stepping by step
    abstract double advance(double v, double step);

    // The largest grid point base + k * step (k a whole number of steps) at or below axisMin
    abstract double alignDown(double axisMin, double axisMax, double base, double step);

    //
    // Places the ticks from min to max (either order) on the grid through start. A minor step of
    // 0, or one not below the major step, gives no minor ticks. Returns false when the major step
    // cannot make ticks.
    //
    boolean generate(double min, double max, double start, double majorStep, double minorStep)
    {
        double lo = Math.min(min, max);
        double hi = Math.max(min, max);
        majorStep = Math.abs(majorStep);
        minorStep = Math.abs(minorStep);
        // A NaN in any of them makes the sum NaN, and so do infinite ends of opposite sign.
        if ((majorStep == 0) || Double.isNaN(lo + hi + start + majorStep))
            return false;

        // The grid of major ticks, with one point below lo and one above hi to bound the minors
        double tol = Math.max(Math.abs(lo), Math.abs(hi)) * 1E-10 + (hi - lo) * 1E-9;
        ArrayList<Double> grid = new ArrayList<Double>();
        // Adding tol makes a grid point a rounding error above lo align to itself rather than one
        // step lower.
        double t = alignDown(lo + tol, hi, start, majorStep);
        // The loop also adds the first point past hi + tol, which bounds the last run of minor
        // ticks; the size check caps it at 100000 points.
        for (grid.add(t); (t <= hi + tol) && (grid.size() < 100000); grid.add(t))
        {
            double next = advance(t, majorStep);
            // A step too small to move t, or a NaN, would never end the loop.
            if (!(next > t))
                return false;
            t = next;
        }

        ArrayList<Double> major = new ArrayList<Double>();
        ArrayList<Double> minor = new ArrayList<Double>();
        for (int i = 0; i < grid.size(); ++i)
        {
            double g = grid.get(i);
            if ((g >= lo - tol) && (g <= hi + tol))
                major.add(g);
            // The last grid point has no next point to fill towards.
            if ((minorStep == 0) || (minorStep == majorStep) || (i + 1 >= grid.size()))
                continue;
            // The minor ticks between this major tick and the next
            double end = grid.get(i + 1);
            // m > g stops a minor step that does not move m.
            for (double m = advance(g, minorStep); (m < end - tol) && (m > g) && (minor.size() < 100000);
                m = advance(m, minorStep))
                if ((m >= lo - tol) && (m <= hi + tol))
                    minor.add(m);
        }
        majorTicks = toArray(major);
        minorTicks = toArray(minor);
        return true;
    }

    private static double[] toArray(ArrayList<Double> list)
    {
        double[] ret = new double[list.size()];
        for (int i = 0; i < ret.length; ++i)
            ret[i] = list.get(i);
        return ret;
    }

    double[] getMajorTicks()
    {
        return majorTicks;
    }

    double[] getMinorTicks()
    {
        return minorTicks;
    }
}
