/*
 * Draws the radial axis of a polar chart, plus the grid lines and bands that sit at a given
 * radius. The constructor sets centred, zero-gap labels, and addMark gives each mark the same
 * background as those labels. The two static helpers take a list of angles. With more than two
 * angles they trace a closed polygon through the points at those angles; otherwise they fall back
 * to a true circle or ring.
 */
package RalriTia;

//
// A RadialAxis represents the radial axis of a PolarChart.
//
public class RadialAxis extends Axis
{
    // The constructor.
    RadialAxis(BaseChart chart, DrawArea surface, ValueFormatter axisExt)
    {
        super(chart, surface, axisExt);

        // Override base
        setLabelGap(0);
        TextBox fmt = setLabelStyle();
        fmt.setAlignment(Chart.Center);
        fmt.setBackground(0xffff0000, 0xffff0001);
        setAutoScale(0, 0, 1);
    }

    //
    // Adds a mark to the axis.
    //
    @Override
    public Mark addMark(double value, int color, String label, String fontStyle, double fontSize)
    {
        Mark mark = super.addMark(value, color, label, fontStyle, fontSize);
        mark.setBackground(0xffff0000, 0xffff0001);
        return mark; 
    }

    //
    // Returns true if there are too few angles to draw a polygon, so a circle is used.
    //
    private static boolean matchFormats(double []angles)
    { return MathUtil.arrayLength(angles) <= 2; }

    //
    // Draw a circle or polygon at the given radius
    //
    static void drawRadialLine(DrawArea surface, int centreX, int centreY, int radius, 
        double []angles, int c, int width)
    {
        if ((c != Chart.Transparent) && (width > 0))
            if (! matchFormats(angles))
            {
                // Starting from the last angle's point makes the first segment close the polygon
                // back to the first angle. Angles are degrees measured clockwise from the top,
                // because x grows with sin and y shrinks with cos on a screen whose y runs
                // downwards.
                double r = Math.toRadians(angles[angles.length - 1]);
                double endX = centreX + radius * Math.sin(r);
                double endY = centreY - radius * Math.cos(r);
                for(int i = 0; i < angles.length; ++i)
                {
                    double d = Math.toRadians(angles[i]);
                    double startX = centreX + radius * Math.sin(d);
                    double startY = centreY - radius * Math.cos(d);
                    surface.line(endX, endY, startX, startY, c, width);
                    endX = startX;
                    endY = startY;
                }
            }
            else if (width == 1)
                surface.circle(centreX, centreY, radius, radius, c, Chart.Transparent);
            else
            {
                // Centres the ring on the radius: with radius 100 and width 4, r is 98 and the
                // outer edge is 101, giving four pixels of thickness.
                int r = radius - (width / 2);
                surface.fillRing(centreX, centreY, r, r, r + width - 1, r + width - 1, c, c);
            }
    }

    //
    // Fill the area between two radii
    //
    static void drawRadialArea(DrawArea surface, int centreX, int centreY, int startRadius, 
        int endRadius, double []angles, int c)
    {
        if (c == Chart.Transparent)
            return;

        if (! matchFormats(angles))
        {
            // Each pass fills one quadrilateral between the previous and the current angle. The
            // corners go start radius then end radius at the previous angle, then end radius then
            // start radius at the current angle, so the outline never crosses itself.
            double []xData = new double[4];
            double []yData = new double[4];

            double r = Math.toRadians(angles[angles.length - 1]);
            double sinR = Math.sin(r);
            double cosR = Math.cos(r);
            xData[0] = centreX + startRadius * sinR;
            yData[0] = centreY - startRadius * cosR;
            xData[1] = centreX + endRadius * sinR;
            yData[1] = centreY - endRadius * cosR;

            // As in drawRadialLine, seeding the previous edge from the last angle makes the first
            // quadrilateral close the loop.
            for(int i = 0; i < angles.length; ++i)
            {
                double d = Math.toRadians(angles[i]);
                double sinD = Math.sin(d);
                double cosD = Math.cos(d);
                xData[3] = centreX + startRadius * sinD;
                yData[3] = centreY - startRadius * cosD;
                xData[2] = centreX + endRadius * sinD;
                yData[2] = centreY - endRadius * cosD;
                surface.polygon(xData, yData, c, c);
                // The current edge becomes the previous edge for the next segment, so neighbouring
                // quadrilaterals share their boundary.
                xData[0] = xData[3];
                yData[0] = yData[3];
                xData[1] = xData[2];
                yData[1] = yData[2];
            }
        }
        else
            surface.fillRing(centreX, centreY, startRadius, startRadius, endRadius, endRadius, c, c);
    }
}
