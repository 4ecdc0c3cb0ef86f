package RalriTia;

/**
 * <p>Polar layer that draws its points as a filled polygon.</p>
 */
public class PolarAreaLayer extends PolarLayer
{
    @Override
    void drawLayer()
    {
        // Only the first pointCount points are copied, so the polygon covers just the points in use.
        double[] xData = new double[pointCount];
        double[] yData = new double[pointCount];
        System.arraycopy(xCoords, 0, xData, 0, pointCount);
        System.arraycopy(yCoords, 0, yData, 0, pointCount);
        area.polygon(xData, yData, borderColor, color);
    }
}
