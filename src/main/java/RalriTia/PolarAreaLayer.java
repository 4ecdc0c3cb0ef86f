package RalriTia;

/**
 * <p>Polar layer that draws its points as a filled polygon.</p>
 */
public class PolarAreaLayer extends PolarLayer
{
    @Override
    void a()
    {
        // Only the first k points are copied, so the polygon covers just the points in use.
        double[] xData = new double[k];
        double[] yData = new double[k];
        System.arraycopy(h, 0, xData, 0, k);
        System.arraycopy(i, 0, yData, 0, k);
        b.polygon(xData, yData, m, l);
    }
}
