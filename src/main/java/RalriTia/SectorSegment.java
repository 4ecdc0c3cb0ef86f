package RalriTia;

/**
 * A ring sector between the inner radii (_ownerRx, _ownerRy) and the outer radii (_rx, _ry).
 * Angles are stored in radians and converted to degrees only when a partial sector is drawn.
 */
class SectorSegment extends Shape
{
    //
    // Constructor
    //
    SectorSegment(int xc, int yc, int rx, int ry, int ownerRx, int ownerRy,
	double startAngle, double angle, int icolor, int edgeColor, int lineWidth, 
    int fillStyle, double depth, int shadowMode)
    {
        super(2, depth);

        _xc = xc;
        _yc = yc;
        _ownerRx = ownerRx;
        _ownerRy = ownerRy;
        _rx = rx;
        _ry = ry;
        _startAngle = startAngle;
        _angle = angle;
        _icolor = icolor;
        _edgeColor = edgeColor;
        _lineWidth = lineWidth;
        _fillStyle = fillStyle;
        _shadowMode = shadowMode;
    }


    //
    // Draw the shape with the given colors
    //
    private void drawShape(DrawArea a, int outerRx, int outerRy, int innerRx, int innerRy,
        int startSideColor, int endSideColor, int outerEdgeColor, int innerEdgeColor,
        int lineWidth, int fillColor)
    {
        // Colors left as SameAsMainColor (0xffff0007) take the fill color.
        if (startSideColor == Chart.SameAsMainColor) startSideColor = fillColor;
        if (endSideColor == Chart.SameAsMainColor) endSideColor = fillColor;
        if (outerEdgeColor == Chart.SameAsMainColor) outerEdgeColor = fillColor;
        if (innerEdgeColor == Chart.SameAsMainColor) innerEdgeColor = fillColor;

        // A full circle is drawn as a ring with no side edges, so the start and end side colors
        // and the shadow mode have no effect on it.
        if (isFullCircle())
        {
            // It is a full circle.
            a.drawEllipseRing(_xc, _yc, outerRx, outerRy, innerRx, innerRy,
                outerEdgeColor, innerEdgeColor, lineWidth, fillColor);
        }
        else
        {
            // Shading overrides
            int startColor = (_shadowMode == 1) ? Chart.Transparent : startSideColor;
            int endColor = (_shadowMode == 2) ? Chart.Transparent : endSideColor;

            // It is a partial circle - draw as segment.
            a.drawEllipseRingSector(_xc, _yc, outerRx, outerRy, innerRx, innerRy,
                Math.toDegrees(_startAngle), Math.toDegrees(_angle), 
                startColor, endColor, outerEdgeColor, innerEdgeColor, lineWidth, fillColor);
        }
    }


    //
    // Draw a shape using the same color for all its edges
    //
    private void drawUniformShape(DrawArea a, int outerRx, int outerRy, int innerRx, int innerRy,
        int shapeColor, int lineWidth, int fillColor)
    {
        drawShape(a, outerRx, outerRy, innerRx, innerRy,
            shapeColor, shapeColor, shapeColor, shapeColor, lineWidth, fillColor);
    }


    //
    // Check if it is a full circle
    //
    private boolean isFullCircle()
    {
       // Exact floating point equality. A 2*PI sweep is treated as a full circle only when the
       // start is exactly 0; any other start draws as a sector.
       return (_startAngle == 0) && (_angle == 2 * Math.PI);
    }

    
    //
    // Draw plain
    //
    private void drawPlain(DrawArea a)
    {
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, _icolor);
    }

    
    //
    // Draw shape with a vertical pattern fill
    //
    private void drawPatterned(DrawArea a)
    {
        int[] palette = { 0, 512, 64, 768, 192, 1440, 256, 2560 };
        // The gradient spans 2*_ry + 2 pixels, starting one pixel above the ellipse top. For
        // example, _ry = 100 gives a scale of 202 / 256 starting at _yc - 101.
        int raisedEffect = a.scaledGradientColor(palette, _icolor, 0, (_ry + _ry + 2) / 256.0, 0, _yc - _ry - 1);
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, raisedEffect);
    }

    //
    // draw shape with "angular" gradient fill
    //
    private void drawAngularGradient(DrawArea a)
    {
        int[] palette = { 0, 512, 64, 768, 192, 1440, 256, 2560 };

        // Find the vertical extent of the segment
        int topEdge = _yc - (int)Math.max(_ry * Math.cos(_startAngle), _ry * Math.cos(_angle));
        if (topEdge > _yc)
            topEdge = _yc;
        int bottomEdge = _yc + (int)Math.max(- _ry * Math.cos(_startAngle), - _ry * Math.cos(_angle));
        if (bottomEdge < _yc)
            bottomEdge = _yc;

        // If the arc wraps past the top or the bottom of the ellipse, the extent reaches
        // the full ellipse on that side.
        if ((_startAngle > _angle) || isFullCircle())
             topEdge = _yc - _ry;
        // Shifting both angles by PI moves the bottom of the ellipse to the wrap point. For
        // example, start 3 and angle 3.5 shift to 6.14 and 0.36, so the bottom edge reaches _yc +
        // _ry.
        if (((_startAngle + Math.PI) % (2 * Math.PI)) > ((_angle + Math.PI) % (2 * Math.PI)) || isFullCircle())
             bottomEdge = _yc + _ry;

        // The scale covers the extent plus 3 pixels, starting one pixel above topEdge.
        int raisedEffect = a.scaledGradientColor(palette, _icolor, 0, (bottomEdge - topEdge + 3) / 256.0, 0, topEdge - 1);
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, raisedEffect);
    }


    //
    // draw shape with bump effect at the edge
    //
    private void drawEdgeShaded(DrawArea a)
    {
        int[] palette = { 0, 820, 128, 1024, 256, 4096 };

        // The edge band is the outer tenth of the radii, using integer division. For example, _rx
        // = 95 gives 855 / 10 = 85.
        int innerOuterRx = _rx * 9 / 10;
        int innerOuterRy = _ry * 9 / 10;
        // Only the x radii are compared when deciding whether the band fits.
        if (_ownerRx >= innerOuterRx)
        {
            // No room for the edge band - draw plain
            drawPlain(a);
        }
        else
        {
            int raisedEffect = a.scaledGradientColor(palette, _icolor, 0, innerOuterRy / 128.0, 0, _yc - innerOuterRy);
            // With a custom edge color wider than 1 pixel there are three passes: the gradient
            // inside the band, the band filled with _icolor, and finally the full-size outline.
            // The outline goes last so the wide edge stays on top of both fills.
            if ((_edgeColor != Chart.SameAsMainColor) && (_lineWidth > 1))
            {
                // Specified edges color - fill the shape as solid and draw the edge using the specified edge color
                drawUniformShape(a, innerOuterRx, innerOuterRy, Math.min(innerOuterRx, _ownerRx + 1), Math.min(_ownerRy, _ownerRy + 1), Chart.Transparent, 1, raisedEffect);
                drawShape(a, Math.max(_rx - 1, innerOuterRx), Math.max(_ry - 1, innerOuterRy), innerOuterRx, innerOuterRy,
                    Chart.Transparent, Chart.Transparent, Chart.Transparent, _icolor, 1, _icolor);
                drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, Chart.Transparent);
            }
            else
            {
                // Default edges
                drawShape(a, innerOuterRx, innerOuterRy, _ownerRx, _ownerRy,
                    _edgeColor, _edgeColor, raisedEffect, _edgeColor, 1, raisedEffect);
                drawShape(a, _rx, _ry, innerOuterRx, innerOuterRy,
                    _edgeColor, _edgeColor, _edgeColor, _icolor, 1, _icolor);
            }
        }
    }


    //
    // draw as cylinder
    //
    private void drawCylinder(DrawArea a)
    {
        int[] palette = {
            0, 1024, 216,
            1024, 236,
            1536, 256,
            512
        };

        int raisedEffect = a.radialPaletteColor(palette, _icolor, _xc, _yc, _rx, _ry);
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, raisedEffect);

        if (_fillStyle == 6)
        {
            // Both reductions are about 20/256 of a radius, rounded. For example, _ry = 100 gives
            // (23600 + 128) / 256 = 92, so depth = 8. The highlight is drawn only when the reduced
            // ellipse still lies outside the inner radii.
            int depth = _ry - (236 * _ry + 128) / 256;
            int rxReduction = _rx - (236 * _rx + 128) / 256;
            if ((_rx - rxReduction > _ownerRx) && (_ry - depth > _ownerRy))
            {
                // The highlight gradient runs from the top of the reduced ellipse down to the
                // center row.
                raisedEffect = a.linearGradientColor(0, _yc - _ry + depth, 0, _yc, 0x80ffffff, 0xff000000);
                drawUniformShape(a, _rx - rxReduction, _ry - depth, _ownerRx, _ownerRy, Chart.Transparent, 1, raisedEffect);
            }
        }
    }


    //
    // draw as glass
    //
    private void drawGlass(DrawArea a)
    {
        // Integer division by _rx, so an outer radius of 0 throws ArithmeticException. For
        // example, _ownerRx = 50 and _rx = 100 give 128.
        int[] palette = { 0, 1536, _ownerRx * 256 / _rx, 1536,
            256, 720 };
        int raisedEffect = a.radialPaletteColor(palette, _icolor, _xc, _yc, _rx, _ry);
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, raisedEffect);
    }


    //
    // draw as radial gradient
    //
    private void drawRadialGradient(DrawArea a)
    {
        // p1 = 512 and p3 = 1280. p2 puts the inner radius on the same 0..256 scale. For example,
        // p2 = 128 makes (p2 + 256) / 2 = 192.
        int p1 = 2 << 8;
        int p3 = 5 << 8;

        int p2 = _ownerRx * 256 / _rx;
        int[] palette = { 0, p1, p2, p1,
            (p2 + 256) / 2, p3, 1 << 8, p1 };
        int raisedEffect = a.radialPaletteColor(palette, _icolor, _xc, _yc, _rx, _ry);
        drawUniformShape(a, _rx, _ry, _ownerRx, _ownerRy, _edgeColor, _lineWidth, raisedEffect);
    }


    //
    // Draw the sector
    //
    @Override
    void draw(DrawArea a)
    {
        // The main color is set before any style draws. Styles 5 and 6 share the cylinder, with 6
        // adding a highlight, and unknown styles draw plain.
        a.setPaletteColor(_icolor, Chart.SameAsMainColor);
        switch (_fillStyle) {
        case 3:
            drawPatterned(a);
            break;
        case 2:
            drawAngularGradient(a);
            break;
        case 4:
            drawEdgeShaded(a);
            break;
        case 5:
        case 6:
            drawCylinder(a);
            break;
        case 7:
            drawGlass(a);
            break;
        case 8:
            drawRadialGradient(a);
            break;
        default:
            drawPlain(a);
            break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    private int _xc;                // center
    private int _yc;
    private int _ownerRx;           // inner radii
    private int _ownerRy;
    private int _rx;                // outer radii
    private int _ry;
    private double _startAngle;     // starting angle
    private double _angle;          // ending angle
    private int _edgeColor;         // the color for the edge
    private int _icolor;            // the color for the fill
    private int _lineWidth;         // the width for the border
    private int _fillStyle;         // the style for fill
    private int _shadowMode;        // the shadow shading mode
}
