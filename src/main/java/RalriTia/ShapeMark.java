package RalriTia;

/**
 * This is a helper class for drawing a shape mark in a user specified color, fill color, etc.
 */
class ShapeMark
{
    private DrawArea primaryArea = null;                // Primary area
    private DrawArea bufferArea = null;                 // Where the shape is drawn on
    private String imageName;                           // Name of image file
    private int shapeType = 0;                          // Shape
    private int customPath[] = null;                    // Custom shape path
    private int width;                                  // Width of the shape
    private int height;                                 // Height of the shape
    private int borderColor;                            // Border color of the shape
    private int fillColor;                              // Fill color of the shape
    private int lineWidth;                              // Line width

    /**
     * Reset the mark.
     */
    private void reset()
    {
        primaryArea = null;
        bufferArea = null;
        imageName = null;
        shapeType = 0;
        customPath = null;
    }

    /**
     * Set the image file name.
     *
     * @param name - name of the image file.
     */
    void setImageName(String name)
    {
        // reset() also clears customPath, so a path from an earlier configureCustomPath call
        // does not stay set after switching to an image.
        reset();
        imageName = name;
    }

    /**
     * Set the primary drawing area for the shape mark.
     *
     * @param d - the primary drawing area.
     */
    void setPrimaryArea(DrawArea d)
    {
        reset();
        primaryArea = d;
    }

    /**
     * Configure a built-in preset shape.
     *
     * @param shapeType - the shape type.
     * @param width - the width of the shape.
     * @param height - the height of the shape.
     * @param borderColor - border color of the shape.
     * @param fillColor - the fill color of the shape.
     * @param lineWidth - line width for polygons and lines.
     */
    void configure(int shapeType, int width, int height, int borderColor, int fillColor, int lineWidth)
    {
        reset();
        this.shapeType = shapeType;
        this.width = width;
        this.height = height;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        // Negative line widths are clamped to 0, and drawShape treats 0 as fill-only.
        this.lineWidth = Math.max(0, lineWidth);
    }

    /**
     * Configure a built-in preset shape.
     *
     * @param shape - the shape type.
     * @param size - the encoded size of the shape, decoded into the width and height.
     * @param borderColor - border color of the shape.
     * @param fillColor - the fill color of the shape.
     * @param lineWidth - line width for polygons and lines.
     */
    void configureByIndex(int shape, int size, int borderColor, int fillColor, int lineWidth)
    {
        // The single encoded size is split into width and height.
        configure(shape, Chart.getSymbolWidth(size), Chart.getSymbolHeight(size), borderColor, fillColor, lineWidth);
    }

    /**
     * Configure a custom shape.
     *
     * @param path - a path for the shape, scaled by 1/1000 of the shape size.
     * @param width - the width of the shape.
     * @param height - the height of the shape.
     * @param borderColor - border color of the shape.
     * @param fillColor - the fill color of the shape.
     */
    void configureCustomPath(int path[], int width, int height, int borderColor, int fillColor)
    {
        // Shape 14 sends drawShape to the path branch. The path is set after configure() because
        // configure() calls reset().
        configure(14, width, height, borderColor, fillColor, 1);
        customPath = path;
    }

    /**
     * Configure a custom shape.
     *
     * @param path - a path for the shape, scaled by 1/1000 of the shape size.
     * @param size - the encoded size of the shape, decoded into the width and height.
     * @param borderColor - border color of the shape.
     * @param fillColor - the fill color of the shape.
     */
    void configureCustomPathByIndex(int path[], int size, int borderColor, int fillColor)
    {
        configureCustomPath(path, Chart.getSymbolWidth(size), Chart.getSymbolHeight(size), borderColor, fillColor);
    }

    /**
     * Create the buffer (bufferArea) for drawing the shapes.
     *
     * @param d - area used to create the buffer.
     */
    void createBuffer(DrawArea d)
    {
        if (null == primaryArea)
        {
            // Create the buffer
            if (0 != shapeType)
            {
                // Round the width and height up to odd numbers for these shapes
                if ((7 == shapeType) || (8 == shapeType) ||
                    (17 == shapeType) || (15 == shapeType) ||
                    (16 == shapeType))
                {
                    // Adding one makes the size odd so the centre falls on a whole pixel, e.g.
                    // 10x10 becomes 11x11 with the centre at (5, 5).
                    if (0 == (width % 2))
                        ++width;
                    if (0 == (height % 2))
                        ++height;
                }

                // This runs only when there is no primary area, and it changes width and height
                // before the buffer is sized, so the buffer and draw() use the same rounded size.
                bufferArea = d.createDrawArea(width, height);
            }
            else if ((null != imageName) && (imageName.length() > 0))
            {
                // The 1x1 size is only a placeholder, because load() replaces it with the image.
                bufferArea = d.createDrawArea(1, 1);
                bufferArea.load(imageName);
            }
        }
    }

    /**
     * Prepare the shape mark to be ready for use.
     *
     * @param d - reference drawing area used to resolve the colors.
     * @param defaultColor - the border color to use if the border color is -1.
     * @param flatBorder - the fill color to use if the fill color is -1.
     */
    void prepare(DrawArea d, int defaultColor, int flatBorder)
    {
        // The -1 colors are resolved before the buffer is drawn, so the buffer holds the final
        // colors.
        if (-1 == borderColor)
            borderColor = d.getARGBColor(defaultColor);
        if (-1 == fillColor)
            fillColor = d.getARGBColor(flatBorder);

        // The buffer is drawn once here and then copied by draw(). createBuffer must have run
        // first or bufferArea is null.
        if ((null == primaryArea) && (0 != shapeType))
            drawWithBorder(bufferArea, 0, 0, width, height);
    }

    /**
     * Get the active drawing area.
     *
     * @return the primary drawing area if there is one, otherwise the buffer drawing area.
     */
    DrawArea getActiveArea()
    {
        return (null != primaryArea) ? primaryArea : bufferArea;
    }

    /**
     * Draw the shape
     *
     * @param d - the drawing area to draw onto.
     * @param x - x coordinate of the shape mark center.
     * @param y - y coordinate of the shape mark center.
     * @param width - the width of the shape mark.
     * @param height - the height of the shape mark.
     */
    void draw(DrawArea d, int x, int y, int width, int height)
    {
        // Zero or negative sizes draw nothing.
        if ((width <= 0) || (height <= 0))
            return;

        if (null != primaryArea)
        {
            // The mark should be drawn from the primary drawing area
            primaryArea.clone(d, x, y, 5, width, height);
        }
        else if ((0 == shapeType) && (null != bufferArea))
        {
            // The mark should be drawn from a buffer drawing area
            bufferArea.clone(d, x, y, 5, width, height);
        }
        else if (0 != shapeType)
        {
            /*
             * Either copy the buffer drawing area, or draw the shape directly onto the target.
             */
            if ((width != this.width) || (height != this.height) || (Chart.SameAsMainColor == borderColor) ||
                d.isShaderColor(borderColor) || (Chart.SameAsMainColor != fillColor) && d.isShaderColor(fillColor))
            {
                // The size or the colors do not allow copying the buffer, so draw the shape directly.
                drawWithBorder(d, x - width / 2, y - height / 2, width, height);
            }
            else
            {
                // This is the normal case where we can directly copy the buffer to the drawing area
                d.merge(bufferArea, x, y, 5, 0);
            }
        }
    }

    /**
     * Draw the shape, keeping the color that Chart.SameAsMainColor maps to.
     * d         Where to draw.
     * x         The x coordinate of the left side of the rectangle to draw on.
     * y         The y coordinate of the top side of the rectangle to draw on.
     * width     The width of the rectangle to draw on.
     * height    The height of the rectangle to draw on.
     */
    private void drawWithBorder(DrawArea d, int x, int y, int width, int height)
    {
        // Remember the color that Chart.SameAsMainColor maps to before drawing.
        int col = d.getARGBColor(Chart.SameAsMainColor);

        // Draw the shape
        drawShape(d, x, y, width, height);

        // Map Chart.SameAsMainColor back to the remembered color.
        d.setPaletteColor(col, Chart.SameAsMainColor);
    }

    /*
     * Helper method to draw a shape
     */
    private void drawShape(DrawArea d, int x, int y, int width, int height)
    {
        int borderColor = this.borderColor;
        int fillColor = this.fillColor;

        if (8 == shapeType)
        {
            // Draw a cross (+)
            int xc = width / 2;
            int yc = height / 2;
            // Lines are drawn to xc*2 and yc*2 rather than width-1, so with an odd width such as
            // 11 the line ends at pixel 10 and the arms are symmetric.
            d.line(x + xc, y, x + xc, y + yc * 2, borderColor, lineWidth);
            d.line(x, y + yc, x + xc * 2, y + yc, borderColor, lineWidth);
        }
        else if (9 == shapeType)
        {
            // Draw an X
            d.line(x, y, x + width - 1, y + height - 1, borderColor, lineWidth);
            // The diagonals run corner to corner over the inclusive extents width-1 and height-1.
            d.line(x, y + height - 1, x + width - 1, y, borderColor, lineWidth);
        }
        else if (15 == shapeType)
        {
            // Draw a shaded sphere with a highlight
            int xc = width / 2;
            int yc = height / 2;
            int colorRamp[] = new int[6];

            // Color ramp for the shading from the center to the edge
            colorRamp[1] = 1024;
            colorRamp[2] = 208;
            colorRamp[3] = 1024;
            colorRamp[4] = 256;
            colorRamp[5] = 640;

            // Shade the border color, then add a reflection on the lower part of the sphere.
            int c = d.radialPaletteColor(colorRamp, borderColor, x + xc, y + yc, xc, yc);
            int surfaceReflect[] = new int[4];
            surfaceReflect[1] = 1024;
            surfaceReflect[2] = 256;
            surfaceReflect[3] = 512;
            // The reflection is centred half a radius below the centre, with radii of 4/5 and 3/4
            // of the sphere's.
            c = d.radialPaletteColor(surfaceReflect, c, x + xc, y + yc + yc / 2, xc * 4 / 5, yc * 3 / 4);

            // Mapping Chart.SameAsMainColor to the shaded color c lets the circle below be drawn with c.
            d.setPaletteColor(c, Chart.SameAsMainColor);
            d.circle(x + xc, y + yc, xc, yc, c, c);

            // Add a white highlight on the upper part of the sphere.
            int xc2 = x + xc;
            int yc2 = y + yc * 6 / 10;
            int rx2 = xc * 13 / 20;
            int ry2 = yc * 5 / 10;
            // This keeps the top of the highlight off the top edge of the shape. With yc=5,
            // yc2=y+3 and ry2=2 give y+1, but with yc=1, yc2-ry2 equals y and the centre moves
            // down one pixel.
            if (yc2 - ry2 == y)
                ++yc2;
            int alpha = 64;

            // Extract the border color's alpha.
            int alpha2 = (borderColor >> 24) & 0xff;

            // If the border color is not opaque, or is opaque black (0xff000000), make the
            // highlight more opaque based on the border alpha.
            if ((alpha2 != 255) || (borderColor == 0xff000000))
            {
                // The highlight and border alphas are combined as 1-(1-a)(1-b). With border alpha
                // 128 this gives 255-191*127/255 = 160. Opaque black gives 255.
                alpha = (255 - (255 - alpha) * (255 - alpha2) / 255);
            }

            // The gradient runs from semi-opaque white at the top of the highlight to black
            // halfway down its lower half.
            int simulateGlass = d.linearGradientColor(0, yc2 - ry2, 0, yc2 + ry2 / 2, (alpha << 24) | 0xffffff, 0xff000000);
            d.drawEllipseRing(xc2, yc2, rx2, ry2, 0, 0, simulateGlass, simulateGlass, 1, simulateGlass);
        }
        else if (17 == shapeType)
        {
            // Draw a shaded sphere lit from the upper part
            int xc = width / 2;
            int yc = height / 2;
            int colorRamp[] = new int[6];

            // Color ramp for the shading from the center to the edge
            colorRamp[1] = 1024;
            colorRamp[2] = 208;
            colorRamp[3] = 1024;
            colorRamp[4] = 256;
            colorRamp[5] = 640;

            // Shade the border color, then add a reflection on the upper part of the sphere.
            int c = d.radialPaletteColor(colorRamp, borderColor, x + xc, y + yc, xc, yc);
            int surfaceReflect[] = new int[4];
            surfaceReflect[1] = 4096;
            surfaceReflect[2] = 256;
            surfaceReflect[3] = 512;
            // This reflection is centred half a radius above the centre, so the light comes from
            // the top.
            c = d.radialPaletteColor(surfaceReflect, c, x + xc, y + yc / 2, xc, yc);

            d.setPaletteColor(c, Chart.SameAsMainColor);
            d.circle(x + xc, y + yc, xc, yc, c, c);
        }
        else if (16 == shapeType)
        {
            // Draw a shaded sphere with a vertical gradient and a highlight
            int xc = width / 2;
            int yc = height / 2;
            int colorRamp[] = new int[12];

            // Color ramp for the shading from the center to the edge
            colorRamp[1] = 1024;
            colorRamp[2] = 180;
            colorRamp[3] = 1024;
            colorRamp[4] = 200;
            colorRamp[5] = 980;
            colorRamp[6] = 220;
            colorRamp[7] = 930;
            colorRamp[8] = 240;
            colorRamp[9] = 800;
            colorRamp[10] = 256;
            colorRamp[11] = 384;

            // Shade the border color, then apply a gradient from the top to the bottom of the sphere.
            int c = d.radialPaletteColor(colorRamp, borderColor, x + xc, y + yc, xc, yc);
            int surfaceReflect[] = new int[6];
            surfaceReflect[1] = 384;
            surfaceReflect[2] = 176;
            surfaceReflect[3] = 1000;
            surfaceReflect[4] = 256;
            surfaceReflect[5] = 1280;
            // The vertical gradient spans the whole sphere height, from y to y+2*yc.
            c = d.gradientColor(surfaceReflect, c, 0, y, 0, y + yc * 2);

            d.setPaletteColor(c, Chart.SameAsMainColor);
            d.circle(x + xc, y + yc, xc, yc, c, c);

            // Add a white highlight on the upper part of the sphere.
            int xc2 = x + xc;
            int yc2 = y + yc * 6 / 10;
            int rx2 = xc * 13 / 20;
            int ry2 = yc * 5 / 10;
            if (yc2 - ry2 == y)
                ++yc2;
            int alpha = 64;

            // Extract the border color's alpha.
            int alpha2 = (borderColor >> 24) & 0xff;

            // If the border color is not opaque, or is opaque black (0xff000000), make the
            // highlight more opaque based on the border alpha.
            if ((alpha2 != 255) || (borderColor == 0xff000000))
            {
                alpha = (255 - (255 - alpha) * (255 - alpha2) / 255);
            }

            int simulateGlass = d.linearGradientColor(0, yc2 - ry2, 0, yc2 + ry2 / 2, (alpha << 24) | 0xffffff, 0xff000000);
            d.drawEllipseRing(xc2, yc2, rx2, ry2, 0, 0, simulateGlass, simulateGlass, 1, simulateGlass);
        }
        else if (1 == shapeType)
        {
            // Draw a rectangle
            if (Math.max(0, lineWidth) == 0)
            {
                // Represents the zero line width case.
                d.rect(x, y, x + width - 1, y + height - 1, borderColor, borderColor);
            }
            else
            {
                // Use flat border
                d.rect(x, y, x + width - 1, y + height - 1, fillColor, borderColor, Chart.flatBorder(lineWidth));
            }
        }
        else
        {
            // Draw the shape from its path as a polygon, or as an ellipse.
            int path[] = customPath;
            if (null == path)
                path = Chart.getShapePath(shapeType);

            int lw = Math.max(0, lineWidth);
            if (lw == 0)
                fillColor = borderColor;
            // Paths with fewer than 3 values, and shape 7, are drawn as an ellipse.
            if ((MathUtil.arrayLength(path) >= 3) && (shapeType != 7))
            {
                // Use polygon to draw the shape
                d.drawShape(path, x + (width - 1) / 2.0, y + height - 1,
                    0.0, (width - 1) / 1000.0, (height - 1) / 1000.0, fillColor, borderColor);
            }
            else
            {
                // Use built-in ellipse to draw the shape
                int xc = width / 2;
                int yc = height / 2;
                d.drawEllipseRing(x + xc, y + yc, xc, yc, 0, 0, fillColor, fillColor, lw, borderColor);
            }
        }
    }
}
