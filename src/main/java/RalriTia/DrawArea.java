package RalriTia;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.IntBinaryOperator;

//
// The drawing surface: its pixels are a BufferedImage, drawn through an antialiased Graphics2D.
// Coordinates are pixel indexes: a point (x, y) is the centre of pixel (x, y), and a box from x1
// to x2 covers both end pixels. Colours are 0xTTRRGGBB ints (top byte transparency); 0xffff0000+n
// are palette slots and 0xfffe0000+n are the per-pixel colours (gradients, shades, zones) made by
// this surface, each bound to a Paint.
//
public class DrawArea
{
    // State shared by a surface and the child surfaces made from it
    private static final class Shared
    {
        /**
         * Surfaces share this holder rather than the palette array, because setPaletteColor may
         * replace that array when it grows it.
         */
        int[] palette = defaultPalette();
        /**
         * A 0xfffe0000 colour is an index into this list. Entries are never removed, so colour ids
         * stay valid while the surfaces are in use.
         */
        ArrayList<ShaderPaint> paints = new ArrayList<>();
        HashMap<String, DrawArea> images = new HashMap<>();
        ArrayList<Drawable> drawables = new ArrayList<>();
    }

    // The pixels and the graphics drawing on them (also used by the text members)
    BufferedImage image;
    /**
     * Replaced on every setImage, so a reference kept elsewhere goes stale after setSize, resize
     * or load.
     */
    Graphics2D graphics;

    private Shared shared;
    private DrawArea parent;
    /**
     * null means the whole surface.
     */
    private int[] clip;
    /**
     * A nesting counter: fills are antialiased only while it is 0.
     */
    private int batch;

    // The previous segment of drawLine, which the next segment joins
    private boolean hasPrevious;
    private double prevX1, prevY1, prevX2, prevY2;
    private int prevWidth;

    public DrawArea()
    {
        shared = new Shared();
        // Starts at 1 x 1 so that image and graphics are never null.
        setSize(1, 1, Chart.Transparent);
    }

    // Writes a diagnostic message to the library's log.
    static void logMessage(String msg)
    {
        java.util.logging.Logger.getLogger("RalriTia").fine(msg);
    }

    // ---- size and clip ----

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    // Makes the surface width x height, all of it in the background colour.
    public void setSize(int width, int height, int bgColor)
    {
        // At least 1 x 1, because BufferedImage rejects a zero size.
        setImage(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB));
        Paint p = paint(bgColor);
        // An invisible background has no Paint, so the new image stays fully transparent.
        if (p != null)
        {
            // Src writes the colour as given. SrcOver is restored afterwards, because later
            // drawing expects it.
            graphics.setComposite(AlphaComposite.Src);
            graphics.setPaint(p);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setComposite(AlphaComposite.SrcOver);
        }
    }

    // Resamples the picture to width x height.
    public void resize(int width, int height)
    {
        BufferedImage old = image;
        setImage(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB));
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The old picture is scaled into the new one. The clip is dropped by setImage.
        graphics.drawImage(old, 0, 0, getWidth(), getHeight(), null);
    }

    private void setImage(BufferedImage img)
    {
        // Releases the old Graphics2D before it is replaced.
        if (graphics != null)
            graphics.dispose();
        image = img;
        graphics = img.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // The new Graphics2D has no clip, so the stored clip is cleared to match.
        clip = null;
    }

    // A transparent child surface sharing the palette, the colours and the caches of this one.
    public DrawArea createDrawArea(int width, int height)
    {
        DrawArea ret = new DrawArea();
        // The Shared made by the constructor is replaced, so the child uses the palette, paints,
        // images and drawables of this surface.
        ret.shared = shared;
        ret.parent = this;
        ret.setSize(width, height, Chart.Transparent);
        return ret;
    }

    // The clip box as {x1, y1, x2, y2}, both ends included.
    public int[] getClipRect()
    {
        return (clip == null) ? new int[]{0, 0, getWidth() - 1, getHeight() - 1} : clip.clone();
    }

    public void setClipRect(int x1, int y1, int x2, int y2)
    {
        clip = new int[]{x1, y1, x2, y2};
        // The ends are inclusive, hence + 1. An inverted box gets size 0 and clips everything
        // away.
        graphics.setClip(x1, y1, Math.max(0, x2 - x1 + 1), Math.max(0, y2 - y1 + 1));
    }

    // Between beginBatch and endBatch fills are not antialiased, so the shared edges of adjacent
    // faces leave no seams.
    public void beginBatch()
    {
        ++batch;
    }

    public void endBatch()
    {
        // Clamped at 0, so an endBatch with no beginBatch before it leaves the count unchanged.
        batch = Math.max(0, batch - 1);
    }

    // ---- colours ----

    // Slots 0 background, 1 line, 2 text, 3-6 black, 7 main colour; 8 onwards data colours
    private static int[] defaultPalette()
    {
        // Slots 1-6 stay 0, which is opaque black because a top byte of 0 means opaque.
        int[] ret = new int[32];
        ret[0] = 0xffffff;
        for (int i = 8; i < ret.length; ++i)
            ret[i] = Color.HSBtoRGB((i - 8) * 0.382f, 0.6f + (i % 3) * 0.15f, 0.95f - (i % 2) * 0.25f) & 0xffffff;
        return ret;
    }

    // Binds palette slot (0xffff0000 + n) to a colour.
    public void setPaletteColor(int color, int slot)
    {
        int n = slot & 0xffff;
        // The colour is resolved when bound: binding to another slot copies its current value and
        // keeps no link to it.
        int c = getARGBColor(color);
        if (n >= shared.palette.length)
            shared.palette = java.util.Arrays.copyOf(shared.palette, n + 1);
        shared.palette[n] = c;
    }

    // Binds the slots from firstSlot on to the colours of a table.
    public void setColorTable(int[] colors, int firstSlot)
    {
        for (int i = 0; i < colors.length; ++i)
            setPaletteColor(colors[i], firstSlot + i);
    }

    // The colour a palette slot is bound to; other colours as they are. A slot past the palette
    // repeats the data colours.
    public int getARGBColor(int color)
    {
        // Anything outside the 0xffff0000 range is returned unchanged, shader ids included.
        if ((color & 0xffff0000) != 0xffff0000)
            return color;
        int[] p = shared.palette;
        int n = color & 0xffff;
        // With 32 slots, slot 40 repeats slot 8 + (32 % 24) = 16.
        return (n < p.length) ? p[n] : (n < 8) ? 0 : p[8 + (n - 8) % (p.length - 8)];
    }

    // Half the brightness of a colour
    public int halfColor(int color)
    {
        return adjustBrightness(color, 0.5);
    }

    // A colour darkened (brightness below 1) or brightened towards white (above 1).
    public int adjustBrightness(int color, double brightness)
    {
        int c = getARGBColor(color);
        // A per-pixel colour is shaded pixel by pixel into a new per-pixel colour.
        if (isShaderColor(c))
            return shader((x, y) -> shade(argbAt(c, x, y), brightness), isOpaque(c));
        // XOR flips the transparency byte into Java alpha and back. shade keeps the alpha byte as
        // it is.
        return shade(c ^ 0xff000000, brightness) ^ 0xff000000;
    }

    public boolean isOpaque(int color)
    {
        int c = getARGBColor(color);
        return isShaderColor(c) ? shared.paints.get(c & 0xffff).opaque : ((c >>> 24) == 0);
    }

    // True for a colour that changes with the pixel position (made by this surface).
    boolean isShaderColor(int color)
    {
        int c = getARGBColor(color);
        // A 0xfffe id with no registered paint counts as a plain colour, and its top byte of 0xff
        // makes it invisible.
        return ((c & 0xffff0000) == 0xfffe0000) && ((c & 0xffff) < shared.paints.size());
    }

    // The Java ARGB of a colour at a pixel
    private int argbAt(int color, int x, int y)
    {
        int c = getARGBColor(color);
        return isShaderColor(c) ? shared.paints.get(c & 0xffff).colorAt.applyAsInt(x, y) : c ^ 0xff000000;
    }

    // The Paint of a colour, or null for an invisible one (also used by the text members).
    Paint paint(int color)
    {
        int c = getARGBColor(color);
        if (isShaderColor(c))
            return shared.paints.get(c & 0xffff);
        // Fully transparent gives null, and fill() then draws nothing.
        return ((c >>> 24) == 0xff) ? null : new Color(c ^ 0xff000000, true);
    }

    // A Java ARGB scaled by a brightness factor
    private static int shade(int argb, double f)
    {
        int ret = argb & 0xff000000;
        for (int s = 0; s < 24; s += 8)
        {
            double v = argb >> s & 0xff;
            // Up to 1 the channels scale towards black (a negative factor gives black). Above 1
            // they move towards white: v = 55 with f = 2 gives 255 - 200 / 2 = 155.
            v = (f <= 1) ? v * Math.max(0, f) : 255 - (255 - v) / f;
            ret |= (int)Math.round(Math.max(0, Math.min(255, v))) << s;
        }
        return ret;
    }

    // The blend of two Java ARGB colours, t from 0 (a) to 1 (b), in premultiplied form
    private static int blend(int a, int b, double t)
    {
        double aa = (a >>> 24) / 255.0, ab = (b >>> 24) / 255.0;
        double alpha = aa + (ab - aa) * t;
        if (alpha <= 0)
            return 0;
        int ret = (int)Math.round(alpha * 255) << 24;
        for (int s = 0; s < 24; s += 8)
        {
            // Channels are weighted by their alpha and divided by the result alpha. Half-way from
            // opaque red to transparent black gives alpha 0.5 with red still 255.
            double v = ((a >> s & 0xff) * aa * (1 - t) + (b >> s & 0xff) * ab * t) / alpha;
            ret |= (int)Math.round(Math.max(0, Math.min(255, v))) << s;
        }
        return ret;
    }

    // A colour evaluated per pixel, bound to a Paint
    private static final class ShaderPaint implements Paint
    {
        final IntBinaryOperator colorAt;
        final boolean opaque;

        ShaderPaint(IntBinaryOperator op, boolean opaque)
        {
            this.colorAt = op;
            this.opaque = opaque;
        }

        @Override
        public PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D ur, AffineTransform xf,
            RenderingHints hints)
        {
            return new PaintContext()
            {
                public void dispose()
                {
                }

                public ColorModel getColorModel()
                {
                    return ColorModel.getRGBdefault();
                }

                public Raster getRaster(int x, int y, int w, int h)
                {
                    // Pixels are computed in device coordinates and the transform arguments are
                    // not used. The packed ints match the default RGB model.
                    WritableRaster ret = getColorModel().createCompatibleWritableRaster(w, h);
                    int[] px = new int[w * h];
                    for (int j = 0; j < h; ++j)
                        for (int i = 0; i < w; ++i)
                            px[j * w + i] = colorAt.applyAsInt(x + i, y + j);
                    ret.setDataElements(0, 0, w, h, px);
                    return ret;
                }
            };
        }

        @Override
        public int getTransparency()
        {
            return opaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
        }
    }

    private int shader(IntBinaryOperator op, boolean opaque)
    {
        shared.paints.add(new ShaderPaint(op, opaque));
        // The id is the list index added to 0xfffe0000.
        return 0xfffe0000 + shared.paints.size() - 1;
    }

    // The level of a (position, level) table at a position
    private static double level(int[] table, double pos)
    {
        int n = table.length / 2;
        // An empty table keeps the colour as it is (level 1024). Equal neighbouring positions jump
        // straight to the later level.
        if (n == 0)
            return 1024;
        if (pos <= table[0])
            return table[1];
        for (int i = 1; i < n; ++i)
            if (pos <= table[i * 2])
            {
                double p0 = table[i * 2 - 2], p1 = table[i * 2];
                double t = (p1 == p0) ? 1 : (pos - p0) / (p1 - p0);
                return table[i * 2 - 1] + (table[i * 2 + 1] - table[i * 2 - 1]) * t;
            }
        return table[n * 2 - 1];
    }

    // The position (0..1, clamped) of a pixel along the line from (x1, y1) to (x2, y2)
    private static double along(double x1, double y1, double x2, double y2, int x, int y)
    {
        double dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
        // A zero-length line puts every pixel at position 0.
        return (len2 == 0) ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len2));
    }

    // A colour shaded by a (position 0..256, level) table along the line from (x1, y1) to (x2, y2).
    public int gradientColor(int[] table, int color, int x1, int y1, int x2, int y2)
    {
        int c = getARGBColor(color);
        // Tables are copied so that later changes by the caller do not change the colour.
        int[] t = table.clone();
        // The level divided by 1024 is the brightness factor: 1536 gives 1.5.
        return shader((x, y) -> shade(argbAt(c, x, y), level(t, 256 * along(x1, y1, x2, y2, x, y)) / 1024),
            isOpaque(c));
    }

    // A colour shaded by a (position, level) table that starts at (x0, y0) and runs in the
    // direction angle (degrees, 0 down, 90 right), one position per scale pixels.
    public int scaledGradientColor(int[] table, int color, int angle, double scale, int x0, int y0)
    {
        int c = getARGBColor(color);
        int[] t = table.clone();
        // Angle 0 runs down (dy = 1) and 90 runs right (dx = 1).
        double dx = Math.sin(Math.toRadians(angle)), dy = Math.cos(Math.toRadians(angle));
        return shader((x, y) -> shade(argbAt(c, x, y), level(t, ((x - x0) * dx + (y - y0) * dy) / scale) / 1024),
            isOpaque(c));
    }

    // A colour shaded by a (position, level) table from the centre (0) to the ellipse edge (256).
    public int radialPaletteColor(int[] table, int color, int cx, int cy, int rx, int ry)
    {
        int c = getARGBColor(color);
        int[] t = table.clone();
        // Radii are at least 0.5, so the division never meets a zero radius.
        double sx = Math.max(0.5, rx), sy = Math.max(0.5, ry);
        return shader((x, y) -> shade(argbAt(c, x, y), level(t, 256 * Math.hypot((x - cx) / sx, (y - cy) / sy)) / 1024),
            isOpaque(c));
    }

    // A colour going from color1 at (x1, y1) to color2 at (x2, y2).
    public int linearGradientColor(int x1, int y1, int x2, int y2, int color1, int color2)
    {
        // The stops sit at positions 0 and 1.
        return linearGradientColor(x1, y1, x2, y2, new int[]{0, color1, 1, color2}, false);
    }

    // A colour through (position, colour) stops from (x1, y1) (the first position) to (x2, y2)
    // (the last), repeating past the ends when periodic.
    public int linearGradientColor(double x1, double y1, double x2, double y2, int[] stops, boolean periodic)
    {
        int n = stops.length / 2;
        int[] s = stops.clone();
        boolean opaque = true;
        for (int i = 0; i < n; ++i)
        {
            s[i * 2 + 1] = getARGBColor(s[i * 2 + 1]);
            opaque &= isOpaque(s[i * 2 + 1]);
        }
        double dx = x2 - x1, dy = y2 - y1, len2 = dx * dx + dy * dy;
        return shader((x, y) -> {
            double t = (len2 == 0) ? 0 : ((x - x1) * dx + (y - y1) * dy) / len2;
            t = periodic ? t - Math.floor(t) : Math.max(0, Math.min(1, t));
            // t runs 0..1 from (x1, y1) to (x2, y2) and is mapped onto the range from the first
            // stop position to the last.
            return stopColor(s, n, s[0] + t * (s[n * 2 - 2] - s[0]), x, y);
        }, opaque);
    }

    // The colour of (position, colour) stops at a position
    private int stopColor(int[] s, int n, double pos, int x, int y)
    {
        // A single stop is a plain colour.
        if (pos <= s[0] || n == 1)
            return argbAt(s[1], x, y);
        for (int i = 1; i < n; ++i)
            if (pos <= s[i * 2])
            {
                double t = (s[i * 2] == s[i * 2 - 2]) ? 1 : (pos - s[i * 2 - 2]) / (s[i * 2] - s[i * 2 - 2]);
                return blend(argbAt(s[i * 2 - 1], x, y), argbAt(s[i * 2 + 1], x, y), t);
            }
        return argbAt(s[n * 2 - 1], x, y);
    }

    // A colour that is below on the side of an axis where values are under the threshold, and
    // above on the other side. The threshold pixel is taken when drawing, once the axis is laid out.
    int zoneColor(Transform t, double threshold, int below, int above)
    {
        int b = getARGBColor(below), a = getARGBColor(above);
        return shader((x, y) -> {
            // The threshold pixel is looked up for each pixel, so axis layout done after this call
            // is honoured. A reversed axis swaps the sides.
            double q = t.isVertical() ? y : x, p = t.apply(threshold);
            return argbAt((t.isReversed() ? q > p : q < p) ? b : a, x, y);
        }, isOpaque(b) && isOpaque(a));
    }

    // A colour along an axis through (value, colour) pairs of a scale, blended between them. The
    // pixels of the values are taken when drawing, once the axis is laid out.
    int scaleColor(Transform t, double[] scale)
    {
        int n = scale.length / 2;
        int[] c = new int[n];
        boolean opaque = true;
        for (int i = 0; i < n; ++i)
        {
            // Colours are stored as doubles. The cast goes through long so that a value like
            // 4278190080 wraps to 0xff000000; a direct int cast would clamp it at
            // Integer.MAX_VALUE.
            c[i] = getARGBColor((int)(long)scale[i * 2 + 1]);
            opaque &= isOpaque(c[i]);
        }
        return shader((x, y) -> {
            double q = t.isVertical() ? y : x;
            double[] p = new double[n];
            for (int i = 0; i < n; ++i)
                p[i] = t.apply(scale[i * 2]);
            for (int i = 1; i < n; ++i)
                if ((q - p[i - 1]) * (q - p[i]) <= 0)
                    return blend(argbAt(c[i - 1], x, y), argbAt(c[i], x, y),
                        (p[i] == p[i - 1]) ? 1 : (q - p[i - 1]) / (p[i] - p[i - 1]));
            // Outside the scale: the side beyond the first value takes the first colour, the other
            // side the last.
            return argbAt(((q - p[0]) * (p[n - 1] - p[0]) < 0) ? c[0] : c[n - 1], x, y);
        }, opaque);
    }

    // ---- lines ----

    private void fill(java.awt.Shape s, Paint p)
    {
        if (p == null)
            return;
        // Set on every fill, so a change to batch takes effect on the next shape.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            (batch > 0) ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setPaint(p);
        graphics.fill(s);
    }

    // A line through the end pixels
    public void line(double x1, double y1, double x2, double y2, int color, int width)
    {
        double len = Math.hypot(x2 - x1, y2 - y1);
        // Each end is pushed out half a pixel along the line so the butt caps cover both end
        // pixels. A zero-length line becomes a one-pixel square. The + 0.5 moves pixel indexes to
        // pixel centres.
        double ex = (len == 0) ? 0.5 : 0.5 * (x2 - x1) / len, ey = (len == 0) ? 0 : 0.5 * (y2 - y1) / len;
        if (width > 0)
            fill(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER).createStrokedShape(new Line2D.Double(x1 + 0.5 - ex, y1 + 0.5 - ey,
                x2 + 0.5 + ex, y2 + 0.5 + ey)), paint(color));
    }

    public void line(double x1, double y1, double x2, double y2, int color)
    {
        line(x1, y1, x2, y2, color, 1);
    }

    // A segment of a polyline, joined (rounded) to the previous segment when it starts at its end.
    public void drawLine(double x1, double y1, double x2, double y2, int color, int width)
    {
        Paint p = paint(color);
        if ((p != null) && (width > 0))
        {
            fill(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(
                new Line2D.Double(x1 + 0.5, y1 + 0.5, x2 + 0.5, y2 + 0.5)), p);
            // Joins only when this segment starts exactly at the end of the previous one.
            if (hasPrevious && (prevX2 == x1) && (prevY2 == y1))
                fillJoin(x1 + 0.5, y1 + 0.5, Math.atan2(prevY2 - prevY1, prevX2 - prevX1), Math.atan2(y2 - y1, x2 - x1),
                    Math.min(width, prevWidth) / 2.0, p);
        }
        // Recorded even when nothing was drawn, so the chain carries on past an invisible or
        // zero-width segment.
        setPreviousSegment(x1, y1, x2, y2, width);
    }

    // The wedge filling the outer side of the turn at (x, y) between directions a1 and a2
    private void fillJoin(double x, double y, double a1, double a2, double r, Paint p)
    {
        // IEEEremainder brings the turn into -PI..PI, so the wedge takes the shorter way round.
        double turn = Math.IEEEremainder(a2 - a1, 2 * Math.PI);
        // Lines one pixel wide or thinner, and straight continuations, need no wedge.
        if ((r <= 0.5) || (Math.abs(turn) < 1e-6))
            return;
        // The wedge starts perpendicular to the incoming direction, on the outer side of the turn.
        double start = a1 + ((turn > 0) ? -Math.PI / 2 : Math.PI / 2);
        // About 6 steps per radian of turn.
        int steps = 1 + (int)(Math.abs(turn) * 6);
        Path2D.Double wedge = new Path2D.Double();
        wedge.moveTo(x, y);
        for (int i = 0; i <= steps; ++i)
        {
            double a = start + turn * i / steps;
            wedge.lineTo(x + r * Math.cos(a), y + r * Math.sin(a));
        }
        wedge.closePath();
        fill(wedge, p);
    }

    // Starts a new polyline: the next drawLine joins nothing.
    public void beginLineDrawing()
    {
        hasPrevious = false;
    }

    // Sets the segment the next drawLine joins (the last one of a closed polyline).
    public void setPreviousSegment(double x1, double y1, double x2, double y2, int width)
    {
        hasPrevious = true;
        prevX1 = x1;
        prevY1 = y1;
        prevX2 = x2;
        prevY2 = y2;
        prevWidth = width;
    }

    // ---- shapes ----

    // Fills a shape (in pixel-centre coordinates) and strokes its outline. An edge of the same
    // colour as the fill is merged into it, so a translucent colour is not laid twice.
    private void fillAndEdge(java.awt.Shape s, int edge, int fill, double lineWidth)
    {
        Paint fp = paint(fill);
        Paint ep = (lineWidth > 0) ? paint(edge) : null;
        if (ep == null)
        {
            fill(s, fp);
            return;
        }
        // The stroke is centred on the outline, so half of it lies outside the shape.
        java.awt.Shape stroke = new BasicStroke((float)lineWidth, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER).createStrokedShape(s);
        // A translucent fill with the same colour as the edge is filled once as one union, so the
        // overlap is not laid twice. An opaque colour looks the same either way.
        if ((fp != null) && (getARGBColor(edge) == getARGBColor(fill)) && !isOpaque(fill))
        {
            Area a = new Area(s);
            a.add(new Area(stroke));
            fill(a, fp);
            return;
        }
        fill(s, fp);
        fill(stroke, ep);
    }

    public void rect(int x1, int y1, int x2, int y2, int edgeColor, int fillColor)
    {
        drawRoundedRect(x1, y1, x2, y2, 0, 0, 0, 0, edgeColor, fillColor, 0);
    }

    public void rect(int x1, int y1, int x2, int y2, int edgeColor, int fillColor, int effect)
    {
        drawRoundedRect(x1, y1, x2, y2, 0, 0, 0, 0, edgeColor, fillColor, effect);
    }

    //
    // A box with rounded corners (radii top-left, top-right, bottom-right, bottom-left) and an
    // effect of Chart. Its border (1 pixel plain, the flat border width, or the bevel) lies inside
    // the box; a transparent edge colour leaves a plain or flat border unpainted.
    //
    public void drawRoundedRect(int x1, int y1, int x2, int y2, int r0, int r1, int r2, int r3, int edgeColor,
        int fillColor, int effect)
    {
        int left = Math.min(x1, x2), top = Math.min(y1, y2);
        // + 1 turns the inclusive pixel ends into exclusive edges. Swapped corners are allowed.
        int right = Math.max(x1, x2) + 1, bottom = Math.max(y1, y2) + 1;
        int[] r = {r0, r1, r2, r3};
        int e = Math.abs(effect);
        int w = e & 0xfff;
        boolean bevel = ((e & Chart.FlatBorder) == 0) && (w > 0);
        int fill = effectFill(effect, fillColor, left, top, right, bottom);
        java.awt.Shape outer = box(left, top, right, bottom, r, 0);
        Paint ep = paint(edgeColor);
        if (bevel)
        {
            fill(outer, paint(fill));
            int dir = Chart.getEffectDirection(effect);
            // The top-left is lit for a raised box lit from the left, the top or nowhere, and for
            // a sunken box lit from the right or the bottom.
            boolean lightTopLeft = (effect > 0) == ((dir != 6) && (dir != 2));
            // m is half the shorter side, so the split between lit and shaded bevel runs at 45
            // degrees from the corners.
            int m = Math.min(right - left, bottom - top) / 2;
            Path2D.Double topLeft = new Path2D.Double();
            topLeft.moveTo(left, top);
            topLeft.lineTo(right, top);
            topLeft.lineTo(right - m, top + m);
            topLeft.lineTo(left + m, bottom - m);
            topLeft.lineTo(left, bottom);
            topLeft.closePath();
            Area ring = ring(outer, box(left, top, right, bottom, r, w));
            Area lit = new Area(ring);
            lit.intersect(new Area(topLeft));
            ring.subtract(lit);
            // The lit and the shaded side are 1.6 and 0.6 times the fill brightness.
            int light = adjustBrightness(fill, 1.6), dark = adjustBrightness(fill, 0.6);
            fill(lit, paint(lightTopLeft ? light : dark));
            fill(ring, paint(lightTopLeft ? dark : light));
            // The edge colour is a one-pixel outline over the bevel.
            if (ep != null)
                fill(ring(outer, box(left, top, right, bottom, r, 1)), ep);
            return;
        }
        // A plain border is 1 pixel. A flat border is w pixels, and w = 0 draws no border.
        int edge = ((e & Chart.FlatBorder) != 0) ? w : 1;
        java.awt.Shape inner = box(left, top, right, bottom, r, edge);
        // When edge and fill have the same colour, the whole box is filled once, so a translucent
        // colour is not laid twice.
        if ((ep != null) && (edge > 0) && (getARGBColor(edgeColor) == getARGBColor(fill)))
            fill(outer, ep);
        else
        {
            if (ep != null)
                fill(ring(outer, inner), ep);
            fill(inner, paint(fill));
        }
    }

    // The fill colour of an effect: shaded across the light direction (a cylinder lit from the top
    // is shaded left to right), or a gradient from the lit side
    private int effectFill(int effect, int fill, int left, int top, int right, int bottom)
    {
        int dir = Chart.getEffectDirection(effect);
        boolean horizontal = (dir == 4) || (dir == 6);
        if (Chart.isShadingEffect(effect))
        {
            int[] t = Chart.getEffectShading(effect, right - left, bottom - top);
            // Light from the left or right shades top to bottom. Otherwise the shade runs left to
            // right.
            return horizontal ? gradientColor(t, fill, 0, top, 0, bottom - 1) : gradientColor(t, fill, left, 0, right - 1, 0);
        }
        if (!Chart.isGradientEffect(effect))
            return fill;
        int[] t = Chart.getEffectGradient(effect, 1);
        if (horizontal)
            return (dir == 4) ? gradientColor(t, fill, left, 0, right - 1, 0) : gradientColor(t, fill, right - 1, 0, left, 0);
        return (dir == 2) ? gradientColor(t, fill, 0, bottom - 1, 0, top) : gradientColor(t, fill, 0, top, 0, bottom - 1);
    }

    private static Area ring(java.awt.Shape outer, java.awt.Shape inner)
    {
        Area ret = new Area(outer);
        ret.subtract(new Area(inner));
        return ret;
    }

    // The box [left, right) x [top, bottom) inset by k, with the corner radii less k
    private static java.awt.Shape box(double left, double top, double right, double bottom, int[] radii, int k)
    {
        left += k;
        top += k;
        right -= k;
        bottom -= k;
        // Inset past half the box gives an empty shape.
        if ((right <= left) || (bottom <= top))
            return new Rectangle2D.Double();
        // Radii are capped at half the shorter side.
        double lim = Math.min(right - left, bottom - top) / 2;
        double[] r = new double[4];
        for (int i = 0; i < 4; ++i)
            r[i] = Math.max(0, Math.min(lim, radii[i] - k));
        if (r[0] + r[1] + r[2] + r[3] == 0)
            return new Rectangle2D.Double(left, top, right - left, bottom - top);
        // The control points sit 0.4477 r from the corner, that is 0.5523 r from the arc ends,
        // which gives the usual cubic quarter circle.
        double c = 0.4477;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(left + r[0], top);
        p.lineTo(right - r[1], top);
        p.curveTo(right - r[1] * c, top, right, top + r[1] * c, right, top + r[1]);
        p.lineTo(right, bottom - r[2]);
        p.curveTo(right, bottom - r[2] * c, right - r[2] * c, bottom, right - r[2], bottom);
        p.lineTo(left + r[3], bottom);
        p.curveTo(left + r[3] * c, bottom, left, bottom - r[3] * c, left, bottom - r[3]);
        p.lineTo(left, top + r[0]);
        p.curveTo(left, top + r[0] * c, left + r[0] * c, top, left + r[0], top);
        p.closePath();
        return p;
    }

    public void polygon(int[] x, int[] y, int edgeColor, int fillColor)
    {
        int n = Math.min(x.length, y.length);
        double[] dx = new double[n], dy = new double[n];
        for (int i = 0; i < n; ++i)
        {
            dx[i] = x[i];
            dy[i] = y[i];
        }
        polygon(dx, dy, edgeColor, fillColor);
    }

    public void polygon(double[] x, double[] y, int edgeColor, int fillColor)
    {
        int n = Math.min(x.length, y.length);
        if (n == 0)
            return;
        Path2D.Double p = new Path2D.Double();
        // + 0.5 moves pixel indexes to pixel centres.
        p.moveTo(x[0] + 0.5, y[0] + 0.5);
        for (int i = 1; i < n; ++i)
            p.lineTo(x[i] + 0.5, y[i] + 0.5);
        p.closePath();
        fillAndEdge(p, edgeColor, fillColor, 1);
    }

    //
    // A shape path (x, y pairs, y upwards, as Chart.getShapePath makes them) with its origin at
    // (x, y), scaled by sx, sy and turned clockwise by angle degrees.
    //
    public void drawShape(int[] path, double x, double y, double angle, double sx, double sy, int edgeColor,
        int fillColor)
    {
        int n = path.length / 2;
        double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle));
        double[] px = new double[n], py = new double[n];
        for (int i = 0; i < n; ++i)
        {
            double a = path[i * 2] * sx, b = path[i * 2 + 1] * sy;
            px[i] = x + a * c + b * s;
            // Path y points up, so b is subtracted. At 90 degrees the path's top points right,
            // which is a clockwise turn on screen.
            py[i] = y + a * s - b * c;
        }
        polygon(px, py, edgeColor, fillColor);
    }

    //
    // The face of a 3D bar: the side from (x1, y1) to (x2, y2) and the same side moved by dx to
    // the right and dy up; smooth antialiases its edges.
    //
    void drawSideFace(int x1, int y1, int x2, int y2, int dx, int dy, int edgeColor, int fillColor, boolean smooth)
    {
        // Turns off antialiasing for this face only; the count is restored afterwards.
        if (!smooth)
            ++batch;
        // dy is upwards, so it is subtracted from the screen y.
        polygon(new int[]{x1, x2, x2 + dx, x1 + dx}, new int[]{y1, y2, y2 - dy, y1 - dy}, edgeColor, fillColor);
        if (!smooth)
            --batch;
    }

    public void circle(int cx, int cy, int rx, int ry, int edgeColor, int fillColor)
    {
        drawEllipseRing(cx, cy, rx, ry, 0, 0, edgeColor, edgeColor, 1, fillColor);
    }

    // The ring between the inner and the outer radii
    public void fillRing(int cx, int cy, int innerRx, int innerRy, int outerRx, int outerRy, int edgeColor,
        int fillColor)
    {
        drawEllipseRing(cx, cy, outerRx, outerRy, innerRx, innerRy, edgeColor, edgeColor, 1, fillColor);
    }

    // The ellipse covering pixels cx - rx .. cx + rx, less k on each side
    private static Ellipse2D.Double ellipse(int cx, int cy, int rx, int ry, double k)
    {
        // + 1 makes the ellipse cover both end pixels, so radius 0 is one pixel wide.
        return new Ellipse2D.Double(cx - rx + k, cy - ry + k, 2 * (rx - k) + 1, 2 * (ry - k) + 1);
    }

    //
    // An elliptic ring (a full ellipse when the inner radii are 0), its edges lineWidth wide
    // inside it.
    //
    public void drawEllipseRing(int cx, int cy, int rx, int ry, int innerRx, int innerRy, int outerEdgeColor,
        int innerEdgeColor, int lineWidth, int fillColor)
    {
        boolean hole = (innerRx > 0) || (innerRy > 0);
        Area a = new Area(ellipse(cx, cy, rx, ry, 0));
        if (hole)
            a.subtract(new Area(ellipse(cx, cy, innerRx, innerRy, 1)));
        fill(a, paint(fillColor));
        double h = lineWidth / 2.0;
        // Inset by half the line width so the stroke lies inside the ellipse.
        edge(ellipse(cx, cy, rx, ry, h), outerEdgeColor, fillColor, lineWidth);
        if (hole)
            edge(ellipse(cx, cy, innerRx, innerRy, 1 - h), innerEdgeColor, fillColor, lineWidth);
    }

    // Strokes an outline unless it has the colour of the fill under it
    private void edge(java.awt.Shape s, int edgeColor, int fillColor, int lineWidth)
    {
        // Skipped when the edge has the fill's colour, so a translucent colour is not laid twice.
        if ((lineWidth > 0) && (getARGBColor(edgeColor) != getARGBColor(fillColor)))
            fill(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(s),
                paint(edgeColor));
    }

    // The clockwise sweep (degrees) from start to end, a full turn when they meet
    private static double sweep(double start, double end)
    {
        // From 350 to 10 gives 20; equal angles give 360.
        double ret = (end - start) % 360;
        return (ret <= 0) ? ret + 360 : ret;
    }

    public void drawSector(int cx, int cy, int innerRx, int innerRy, int outerRx, int outerRy, double startAngle,
        double endAngle, int edgeColor, int fillColor)
    {
        drawEllipseRingSector(cx, cy, outerRx, outerRy, innerRx, innerRy, startAngle, endAngle, edgeColor, edgeColor,
            edgeColor, edgeColor, 1, fillColor);
    }

    //
    // A sector of an elliptic ring; angles in degrees, 0 at 12 o'clock, clockwise. Each side has
    // its edge colour.
    //
    public void drawEllipseRingSector(int cx, int cy, int rx, int ry, int innerRx, int innerRy, double startAngle,
        double endAngle, int startEdgeColor, int endEdgeColor, int outerEdgeColor, int innerEdgeColor,
        int lineWidth, int fillColor)
    {
        double sw = sweep(startAngle, endAngle);
        boolean hole = (innerRx > 0) || (innerRy > 0);
        Ellipse2D.Double o = ellipse(cx, cy, rx, ry, 0);
        // Arc2D measures counter-clockwise from 3 o'clock, hence 90 - startAngle and a negative
        // extent for a clockwise sweep.
        Area a = new Area(new Arc2D.Double(o.getBounds2D(), 90 - startAngle, -sw, Arc2D.PIE));
        if (hole)
            a.subtract(new Area(ellipse(cx, cy, innerRx, innerRy, 1)));
        fill(a, paint(fillColor));
        double h = lineWidth / 2.0;
        edge(new Arc2D.Double(ellipse(cx, cy, rx, ry, h).getBounds2D(), 90 - startAngle, -sw, Arc2D.OPEN),
            outerEdgeColor, fillColor, lineWidth);
        if (hole)
            edge(new Arc2D.Double(ellipse(cx, cy, innerRx, innerRy, 1 - h).getBounds2D(), 90 - startAngle, -sw,
                Arc2D.OPEN), innerEdgeColor, fillColor, lineWidth);
        // A full turn has no radial sides.
        if (sw < 360)
        {
            edge(radius(cx, cy, rx, ry, innerRx, innerRy, startAngle), startEdgeColor, fillColor, lineWidth);
            edge(radius(cx, cy, rx, ry, innerRx, innerRy, startAngle + sw), endEdgeColor, fillColor, lineWidth);
        }
    }

    // The radial side of a sector at an angle
    private static Line2D.Double radius(int cx, int cy, int rx, int ry, int innerRx, int innerRy, double angle)
    {
        double s = Math.sin(Math.toRadians(angle)), c = Math.cos(Math.toRadians(angle));
        // The outer end reaches radius + 0.5, the outer edge of the ellipse pixels.
        return new Line2D.Double(cx + 0.5 + innerRx * s, cy + 0.5 - innerRy * c, cx + 0.5 + (rx + 0.5) * s,
            cy + 0.5 - (ry + 0.5) * c);
    }

    //
    // The side wall of a 3D pie: the elliptic arc from startAngle to endAngle (degrees, 0 at 12
    // o'clock, clockwise) swept by (dx, dy).
    //
    public void cylinder(int cx, int cy, int rx, int ry, double startAngle, double endAngle, int dx, int dy,
        int edgeColor, int fillColor)
    {
        double sw = sweep(startAngle, endAngle);
        Path2D.Double p = new Path2D.Double();
        p.append(new Arc2D.Double(cx + 0.5 - rx, cy + 0.5 - ry, 2 * rx, 2 * ry, 90 - startAngle, -sw, Arc2D.OPEN),
            false);
        // The moved arc runs backwards and is connected to the first one, so the path goes along
        // one arc and back along the other, enclosing the wall.
        p.append(new Arc2D.Double(cx + 0.5 - rx + dx, cy + 0.5 - ry + dy, 2 * rx, 2 * ry, 90 - startAngle - sw, sw,
            Arc2D.OPEN), true);
        p.closePath();
        fillAndEdge(p, edgeColor, fillColor, 1);
    }

    // ---- images ----

    // Loads a PNG, WBMP or other image file (or class path resource) as the picture.
    public void load(String name)
    {
        try
        {
            byte[] data;
            File f = new File(name);
            // A file is tried first, then a class path resource.
            if (f.isFile())
                data = Files.readAllBytes(f.toPath());
            else
            {
                InputStream in = DrawArea.class.getClassLoader().getResourceAsStream(name);
                if (in == null)
                    throw new IOException("cannot find " + name);
                try (InputStream s = in)
                {
                    data = s.readAllBytes();
                }
            }
            int w, h;
            int[] px;
            // Picks the decoder by signature: 0x89 followed by 'P' for PNG, two zero bytes for
            // WBMP, and ImageIO for anything else.
            if ((data.length > 8) && ((data[0] & 0xff) == 0x89) && (data[1] == 'P'))
            {
                PngDecoder dec = new PngDecoder(new ByteArrayInputStream(data));
                dec.decode();
                w = dec.getWidth();
                h = dec.getHeight();
                // These decoders give transparency-byte colours, so toArgb turns them into Java
                // alpha.
                px = toArgb(dec.getPixels());
            }
            else if ((data.length > 2) && (data[0] == 0) && (data[1] == 0))
            {
                WbmpReader rd = new WbmpReader();
                px = toArgb(rd.readBitmap(new ByteArrayInputStream(data)));
                w = rd.getWidth();
                h = rd.getHeight();
            }
            else
            {
                BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                if (img == null)
                    throw new IOException("unknown image format in " + name);
                w = img.getWidth();
                h = img.getHeight();
                px = img.getRGB(0, 0, w, h, null, 0, w);
            }
            // setSize also replaces graphics and drops the clip before the pixels are copied in.
            setSize(w, h, Chart.Transparent);
            image.setRGB(0, 0, w, h, px, 0, w);
        }
        catch (Exception e)
        {
            // Failures are only logged. A failure before setSize leaves the picture unchanged.
            logMessage("Cannot load image " + name + ": " + e);
        }
    }

    // Colours (top byte transparency) as Java ARGB, in place
    private static int[] toArgb(int[] px)
    {
        for (int i = 0; i < px.length; ++i)
            px[i] ^= 0xff000000;
        return px;
    }

    public void cacheImage(String key, DrawArea img)
    {
        shared.images.put(key, img);
    }

    public DrawArea getCachedImage(String key)
    {
        return shared.images.get(key);
    }

    // Draws the picture of src aligned (keypad) at (x, y), with extra transparency 0..255.
    public void merge(DrawArea src, int x, int y, int alignment, int transparency)
    {
        // Fully transparent or no source draws nothing. A negative transparency counts as 0.
        if ((transparency >= 255) || (src == null))
            return;
        // Restored to SrcOver afterwards, so later drawing is not faded.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (255 - Math.max(0, transparency)) / 255f));
        graphics.drawImage(src.image, x - getAlignOffsetX(src.getWidth(), alignment),
            y - getAlignOffsetY(src.getHeight(), alignment), null);
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    // Draws this picture on dest scaled to width x height, aligned (keypad) at (x, y).
    public void clone(DrawArea dest, int x, int y, int alignment, int width, int height)
    {
        dest.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        dest.graphics.drawImage(image, x - getAlignOffsetX(width, alignment), y - getAlignOffsetY(height, alignment), width,
            height, null);
    }

    // Draws src with its top-left pixel at (x, y), turned counter-clockwise by angle degrees.
    public void drawRotated(DrawArea src, double x, double y, double angle)
    {
        // Turns about the centre of the top-left pixel. The angle is negated because a positive
        // Java rotation turns clockwise on screen.
        AffineTransform t = AffineTransform.getTranslateInstance(x + 0.5, y + 0.5);
        t.rotate(-Math.toRadians(angle));
        t.translate(-0.5, -0.5);
        drawTransformed(src.image, t);
    }

    // Draws this (child) surface on its parent turned counter-clockwise by angle degrees, the box
    // around the turned picture at (x, y).
    public void drawAtAngle(double x, double y, double angle)
    {
        AffineTransform r = AffineTransform.getRotateInstance(-Math.toRadians(angle));
        // The bounding box of the turned picture, so that its top-left corner lands on (x, y).
        Rectangle2D b = r.createTransformedShape(new Rectangle2D.Double(0, 0, getWidth(), getHeight())).getBounds2D();
        AffineTransform t = AffineTransform.getTranslateInstance(x - b.getX(), y - b.getY());
        t.concatenate(r);
        // Needs a parent, so it works only for a surface made by createDrawArea.
        parent.drawTransformed(image, t);
    }

    private void drawTransformed(BufferedImage img, AffineTransform t)
    {
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(img, t, null);
    }

    // Draws pixels (colours of a row-major array width wide) with the first at (x, y).
    public void drawPixels(int[] colors, int width, int x, int y)
    {
        // width must be positive. A partial last row is dropped.
        int height = colors.length / width;
        if (height == 0)
            return;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] px = new int[width * height];
        for (int i = 0; i < px.length; ++i)
            px[i] = argbAt(colors[i], x + i % width, y + i / width);
        img.setRGB(0, 0, width, height, px, 0, width);
        graphics.drawImage(img, x, y, null);
    }

    // Registers a drawable for "<*img=@@id*>" markup and returns its id.
    int addDrawable(Drawable d)
    {
        // Ids are list indexes and are never reused.
        shared.drawables.add(d);
        return shared.drawables.size() - 1;
    }

    Drawable getDrawable(int id)
    {
        return ((id >= 0) && (id < shared.drawables.size())) ? shared.drawables.get(id) : null;
    }

    // The picture as a new image
    public BufferedImage outImage()
    {
        return outImage(null);
    }

    // The picture drawn into img when it has the same size, otherwise into a new image
    public BufferedImage outImage(BufferedImage img)
    {
        if ((img == null) || (img.getWidth() != getWidth()) || (img.getHeight() != getHeight()))
            img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        // Src copies the alpha as it is instead of blending over what img held before.
        g2.setComposite(AlphaComposite.Src);
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return img;
    }

    // Writes the picture in an image format: 0 PNG, 1 GIF, 2 JPG, 3 WBMP, 4 BMP, 5 SVG, 6 SVGZ, 7 PDF.
    public void write(OutputStream out, int format) throws IOException
    {
        ImageEncoder.write(image, out, format);
    }

    // A PDF document of one page per surface (MultiPagePDF)
    static class PdfPages
    {
        private final ArrayList<BufferedImage> pages = new ArrayList<>();

        void addPage(DrawArea page)
        {
            pages.add(page.outImage());
        }

        void write(OutputStream out) throws IOException
        {
            ImageEncoder.writePdf(pages, out);
        }
    }

    // ---- text members ----
    // The offset of an anchor from the left edge of a box w wide for a keypad alignment: 0 on the
    // left, w / 2 in the centre, w - 1 (the last pixel) on the right.
    static int getAlignOffsetX(int w, int alignment)
    {
        switch (alignment)
        {
            case 2: case 5: case 8: return w / 2;
            case 3: case 6: case 9: return w - 1;
            default: return 0;
        }
    }

    // The same from the top edge of a box h high: 0 at the top, h / 2 in the middle, h - 1 at
    // the bottom.
    static int getAlignOffsetY(int h, int alignment)
    {
        switch (alignment)
        {
            case 4: case 5: case 6: return h / 2;
            case 1: case 2: case 3: return h - 1;
            default: return 0;
        }
    }

    //
    // Lays out a text, which may hold CDML markup, for drawing on this surface. font is a face or
    // font file name (several separated by ';' are tried in turn), style the font index, sizeX and
    // sizeY the font height and width in points (0 is the same as the other), angle the rotation in
    // degrees; vertical stacks the characters. The text wraps at wrapWidth (and at maxWidth when
    // that is positive) into at most maxLines lines, the last one cut with "..." when the text
    // goes on. renderMode is the glyph anti-alias mode of TextBox.setRenderMode.
    //
    TTFText createText(String text, String font, int style, double sizeX, double sizeY, double angle,
        boolean vertical, int wrapWidth, int maxLines)
    {
        return createText(text, font, style, sizeX, sizeY, angle, vertical, wrapWidth, maxLines, -1, 2);
    }

    TTFText createText(String text, String font, int style, double sizeX, double sizeY, double angle,
        boolean vertical, int wrapWidth, int maxLines, int maxWidth, int renderMode)
    {
        // A positive maxWidth can only narrow the wrap width.
        if (maxWidth > 0)
            wrapWidth = Math.min(wrapWidth, maxWidth);
        return TTFText.create(this, text, font, style, sizeX, sizeY, angle, vertical, renderMode, wrapWidth,
            maxLines, 0);
    }

    // The font file or face a font name of the markup stands for: no name or "normal" is Arial,
    // "bold", "italic" and "bolditalic" its styles; "arial", "times" and "courier" their files.
    String resolveFont(String face)
    {
        // Matching ignores case and surrounding spaces. Any other name is returned untrimmed, as
        // given.
        switch ((face == null) ? "" : face.trim().toLowerCase())
        {
            case "": case "normal": case "arial": return "arial.ttf";
            case "bold": return "arialbd.ttf";
            case "italic": return "ariali.ttf";
            case "bolditalic": case "bold italic": return "arialbi.ttf";
            case "times": return "times.ttf";
            case "courier": return "cour.ttf";
            default: return face;
        }
    }

    //
    // Blends the glyph bitmaps of glyphs[from, to) (Glyph2, positioned by RichText) in the colour
    // of each glyph, or color for those without one, with the baseline origin at (x, y). A glyph
    // of depth 5 has red, green and blue coverage per pixel, the others grey coverage.
    //
    void drawGlyphs(ArrayList<?> glyphs, int from, int to, int x, int y, int color)
    {
        // Writes straight into the pixel array, which relies on the TYPE_INT_ARGB image that
        // setImage always makes. The clip is therefore applied here by hand.
        int[] px = ((java.awt.image.DataBufferInt)image.getRaster().getDataBuffer()).getData();
        int w = getWidth();
        int[] c = getClipRect();
        // The clip is clamped to the image.
        int x1 = Math.max(0, c[0]), y1 = Math.max(0, c[1]);
        int x2 = Math.min(w - 1, c[2]), y2 = Math.min(getHeight() - 1, c[3]);
        for (int i = from; i < to; ++i)
        {
            Glyph2 g2 = (Glyph2)glyphs.get(i);
            Glyph gl = g2.font;
            if ((gl == null) || (gl.bitmap == null))
                continue;
            int col = getARGBColor((g2.color == -1) ? color : g2.color);
            // Invisible colours are skipped.
            if (paint(col) == null)
                continue;
            boolean rgb = (gl.bitDepth == 5);
            int left = x + (int)Math.round(g2.x) + g2.dx + gl.offsetX;
            // g2.y and offsetY count upwards, so they are subtracted from screen y.
            int top = y - (int)Math.round(g2.y) - gl.offsetY;
            for (int row = Math.max(0, y1 - top); (row < gl.height) && (top + row <= y2); ++row)
            {
                for (int k = Math.max(0, x1 - left); (k < gl.width) && (left + k <= x2); ++k)
                {
                    int p = row * gl.width + k;
                    int cr = gl.bitmap[rgb ? 3 * p : p] & 0xff;
                    int cg = rgb ? gl.bitmap[3 * p + 1] & 0xff : cr;
                    int cb = rgb ? gl.bitmap[3 * p + 2] & 0xff : cr;
                    // Pixels with no coverage are left untouched.
                    if ((cr | cg | cb) == 0)
                        continue;
                    int at = (top + row) * w + left + k;
                    px[at] = blendGlyph(px[at], argbAt(col, left + k, top + row), cr, cg, cb);
                }
            }
        }
    }

    // A Java ARGB pixel under a colour laid with red, green and blue coverage 0..255
    private static int blendGlyph(int dst, int argb, int cr, int cg, int cb)
    {
        int sa = argb >>> 24, da = dst >>> 24;
        // Blue, green, red, matching the shifts 0, 8 and 16.
        int[] cov = {cb, cg, cr};
        int ret = 0, amax = 0;
        for (int k = 0; k < 3; ++k)
        {
            // Each channel is laid with its own coverage. An opaque colour at coverage 128 over
            // opaque white gives a = 128 and oa = 255.
            int a = cov[k] * sa / 255;
            amax = Math.max(amax, a);
            int oa = a + da * (255 - a) / 255;
            int s = 8 * k;
            if (oa > 0)
                ret |= (((argb >> s & 0xff) * a + (dst >> s & 0xff) * da * (255 - a) / 255) / oa) << s;
        }
        // The result alpha follows the largest coverage.
        return ret | ((amax + da * (255 - amax) / 255) << 24);
    }
}
