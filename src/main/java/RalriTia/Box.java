/*
 * Describes a positioned, sized rectangle with a background. Concrete subclasses supply position,
 * size, background and image-map coordinates. It keeps four corner radii set by setRoundedCorners.
 * drawBox hands them to drawBoxWithCorners, which fills unset corners from the chart when the box
 * spans the edges of the drawing area, then draws a rounded rectangle with negative radii clamped
 * to 0.
 */
package RalriTia;

public abstract class Box extends DrawObj
{
    abstract public void setPos(int x, int y);

    abstract public void setSize(int width, int height);

    abstract public void setBackground(int face_color, int edge_color,
        int raisedEffect);

    public void setBackground(int face_color, int edge_color)
    {
        setBackground(face_color, edge_color, 0);
    }

    public void setBackground(int face_color)
    {
        // An edge colour of -1 and no raised effect are passed on.
        setBackground(face_color, -1, 0);
    }

    abstract public int getLeftX();
    abstract public int getTopY();
    abstract public int getWidth();
    abstract public int getHeight();

    abstract public String getImageCoor(int x_offset, int y_offset);

    public String getImageCoor()
    {
        return getImageCoor(0, 0);
    }

    /**
     * Stays null until setChart is called; drawBoxWithCorners then skips the chart corner lookup.
     */
    BaseChart chart = null;

    void setChart(BaseChart chart)
    {
        this.chart = chart;
    }

    /**
     * -1 marks a corner as unset; it may take the chart's value in drawBoxWithCorners, and is
     * otherwise drawn square.
     */
    private int cornerTopLeft = -1;
    private int cornerTopRight = -1;
    private int cornerBottomRight = -1;
    private int cornerBottomLeft = -1;

    public void setRoundedCorners(int cornerTopLeft, int cornerTopRight,
        int cornerBottomRight, int cornerBottomLeft)
    {
        // -1 copies the top-left radius. Example: (8, 4, -1, -1) becomes 8, 4, 8, 8.
        if (cornerTopRight == -1)
            cornerTopRight = cornerTopLeft;
        if (cornerBottomRight == -1)
            cornerBottomRight = cornerTopLeft;
        if (cornerBottomLeft == -1)
            cornerBottomLeft = cornerTopLeft;

        this.cornerTopLeft = cornerTopLeft;
        this.cornerTopRight = cornerTopRight;
        this.cornerBottomRight = cornerBottomRight;
        this.cornerBottomLeft = cornerBottomLeft;
    }

    public void setRoundedCorners(int radius)
    {
        setRoundedCorners(radius, radius, radius, radius);
    }

    public void setRoundedCorners()
    {
        setRoundedCorners(10, 10, 10, 10);
    }

    void drawBox(DrawArea d, int x1, int y1, int x2, int y2, int edgeColor,
        int fillColor, int raisedEffect, boolean seg)
    {
        int r0 = cornerTopLeft;
        int r1 = cornerTopRight;
        int r2 = cornerBottomRight;
        int r3 = cornerBottomLeft;

        // When seg is set, positive radii grow by one; zero and unset radii stay as they are.
        if (seg)
        {
            if (r0 > 0) r0++;
            if (r1 > 0) r1++;
            if (r2 > 0) r2++;
            if (r3 > 0) r3++;
        }

        drawBoxWithCorners(d, chart, x1, y1, x2, y2, r0,
            r1, r2, r3, edgeColor, fillColor, raisedEffect);
    }

    static void drawBoxWithCorners(DrawArea d, BaseChart chart,
        int x1, int y1, int x2, int y2,
        int cornerTopLeft, int cornerTopRight, int cornerBottomRight, int
        cornerBottomLeft,
        int edgeColor, int fillColor, int raisedEffect)
    {
        if (chart != null)
        {
            // Corners left unset (< 0) on a box that touches the chart edges
            // take the corner settings of the chart.
            if (x1 == 0 && x2 == d.getWidth() - 1 && y1 == 0)
            {
                if (cornerTopLeft < 0)
                    cornerTopLeft = (int)chart.getRectProperty(263);

                if (cornerTopRight < 0)
                    cornerTopRight = (int)chart.getRectProperty(265);
            }

            if (x1 == 0 && y1 == 0 && y2 == d.getHeight() - 1)
            {
                if (cornerTopLeft < 0)
                    cornerTopLeft = (int)chart.getRectProperty(263);

                if (cornerBottomLeft < 0)
                    cornerBottomLeft = (int)chart.getRectProperty(257);
            }

            if (x2 == d.getWidth() - 1 && y1 == 0 && y2 == d.getHeight() - 1)
            {
                if (cornerTopRight < 0)
                    cornerTopRight = (int)chart.getRectProperty(265);

                if (cornerBottomRight < 0)
                    cornerBottomRight = (int)chart.getRectProperty(259);
            }

            if (x1 == 0 && x2 == d.getWidth() - 1 && y2 ==
                d.getHeight() - 1)
            {
                if (cornerBottomRight < 0)
                    cornerBottomRight = (int)chart.getRectProperty(259);

                if (cornerBottomLeft < 0)
                    cornerBottomLeft = (int)chart.getRectProperty(257);
            }
        }

        // Unset corners that are still negative clamp to 0 and so draw square.
        d.drawRoundedRect(x1, y1, x2, y2, Math.max(cornerTopLeft, 0),
            Math.max(cornerTopRight, 0), Math.max(cornerBottomRight, 0),
            Math.max(cornerBottomLeft, 0), edgeColor, fillColor,
            raisedEffect);
    }
}
