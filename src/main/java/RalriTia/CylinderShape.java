/*
 * Holds one cylinder's geometry, angles in radians, style and colors, and draws it as a single
 * call to DrawArea.cylinder. Before drawing, draw picks a top and a side color: in the plain case
 * these are gradients built from shadeTable and oriented by the start angle, otherwise they come
 * from halfColor.
 */
package RalriTia;

class CylinderShape extends Shape
{
    private static final int[] shadeTable = new int[]{0, 205, 4, 306, 8, 347, 12, 378, 16, 403, 20, 425, 24, 444, 28,
        461, 32, 476, 36, 490, 40, 503, 44, 516, 48, 528, 52, 541, 56, 553, 60, 566, 64, 580, 68, 595, 72, 611, 76, 627,
        80, 645, 84, 664, 88, 684, 92, 704, 96, 724, 100, 743, 104, 761, 108, 777, 112, 792, 116, 803, 120, 812, 124,
        817, 128, 819, 132, 817, 136, 812, 140, 803, 144, 792, 148, 777, 152, 761, 156, 743, 160, 724, 164, 704, 168,
        684, 172, 664, 176, 645, 180, 627, 184, 611, 188, 595, 192, 580, 196, 566, 200, 553, 204, 541, 208, 528, 212,
        516, 216, 503, 220, 490, 224, 476, 228, 461, 232, 444, 236, 425, 240, 403, 244, 378, 248, 347, 252, 306, 256,
        205, };

    private int x;
    private int y;
    private int radius;
    private int height;
    private double startAngle;
    private double endAngle;
    private int style;
    private int shadowDepth;
    private int color;
    private int altColor;
    private int mode;

    CylinderShape(int x, int y, int radius, int height, double startAngle, double endAngle, int style, int shadowDepth,
        int color, int altColor, int mode, double cosine)
    {
        super(1, cosine);
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.height = height;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.style = style;
        this.shadowDepth = shadowDepth;
        this.color = color;
        this.altColor = altColor;
        this.mode = mode;
    }

    @Override
    void draw(DrawArea d)
    {
        d.setPaletteColor(color, Chart.SameAsMainColor);

        int topColor, sideColor;
        if ((mode != 1) && (mode != 6) && (mode != 5) && (mode != 8) && (style == 0))
        {
            // The start angle is normalised into [0, 360) degrees, so a start of -π/2 gives 270
            // and counts as negX.
            double facing = MathUtil.positiveMod(Math.toDegrees(startAngle), 360.0);
            boolean negX = (facing < 90) || (facing >= 270);

            topColor = shadeColor(d, color, negX);
            // Chart.SameAsMainColor means no alternate color, so the side uses the top color
            sideColor = (altColor == Chart.SameAsMainColor) ? topColor : shadeColor(d, altColor, negX);
        }
        else
        {
            // Modes 1, 5, 6 and 8, and any non-zero style, skip the gradient and use halfColor for
            // both faces.
            topColor = d.halfColor(color);
            sideColor = (altColor == Chart.SameAsMainColor) ? topColor : d.halfColor(altColor);
        }

        // The angles are converted back to degrees here, and the shadow depth is passed negated.
        d.cylinder(x, y, radius, height, Math.toDegrees(startAngle), Math.toDegrees(endAngle), style, -shadowDepth,
            sideColor, topColor);
    }

    private int shadeColor(DrawArea d, int c, boolean negX)
    {
        // The gradient is scaled by (radius + 2) / 128, so radius 62 gives 0.5. For negX it runs
        // at 270 from just past the right edge, otherwise at 90 from just past the left edge.
        return negX ? d.scaledGradientColor(shadeTable, c, 270, (radius + 2) / 128.0, x + radius + 1, y) :
            d.scaledGradientColor(shadeTable, c, 90, (radius + 2) / 128.0, x - radius - 1, y);
    }
}
