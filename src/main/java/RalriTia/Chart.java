package RalriTia;

import java.awt.Color;
import java.util.Date;

//
// The library's public constants and static helpers.
//
public final class Chart
{
    private Chart()
    {
    }

    // A value that marks a missing data point
    public static final double NoValue = 1.7E308;

    // Colours are 0xTTRRGGBB: the top byte is transparency (0 opaque, 0xff invisible).
    // 0xffff0000 + n are the palette slots (0 background, 1 line, 2 text, 7 the main colour of
    // a series, 8 onwards the data colours).
    public static final int Transparent = 0xff000000;
    public static final int TextColor = 0xffff0002;
    public static final int SameAsMainColor = 0xffff0007;

    // Data combine methods of a layer
    public static final int Stack = 1;
    public static final int Percentage = 4;

    // Alignments, as on a numeric keypad
    public static final int BottomLeft = 1;
    public static final int BottomCenter = 2;
    public static final int BottomRight = 3;
    public static final int Left = 4;
    public static final int Center = 5;
    public static final int Right = 6;
    public static final int TopLeft = 7;
    public static final int TopCenter = 8;
    public static final int TopRight = 9;
    public static final int Top = TopCenter;
    public static final int Bottom = BottomCenter;

    // Seconds from 0001-01-01 00:00:00 to 1970-01-01 00:00:00
    private static final long epoch1970 = new DateTimeValue(1970, 1, 1).toEpochSeconds();

    //
    // The licence check. There is no licence mechanism in this code, so it reports unlicensed.
    //
    public static boolean isLicensed()
    {
        return false;
    }

    //
    // A Date as chart time: seconds since 0001-01-01 00:00:00, in the local time zone.
    //
    public static double CTime(Date d)
    {
        if (d == null)
            return NoValue;
        // Adds the zone offset in force at that instant, daylight saving included, so chart time
        // is local wall-clock time.
        long ms = d.getTime() + java.util.TimeZone.getDefault().getOffset(d.getTime());
        // floorDiv and floorMod split the milliseconds into whole seconds and a fraction in
        // 0..0.999, also before 1970: -1500 ms gives -2 + 0.5.
        return epoch1970 + Math.floorDiv(ms, 1000L) + Math.floorMod(ms, 1000L) / 1000.0;
    }

    public static double[] CTime(Date[] d)
    {
        if (d == null)
            return null;
        double[] ret = new double[d.length];
        for (int i = 0; i < d.length; ++i)
            ret[i] = CTime(d[i]);
        return ret;
    }

    //
    // A chart time as a Date, in the local time zone.
    //
    public static Date NTime(double t)
    {
        if (t == NoValue)
            return null;
        // Rounds to whole milliseconds, the resolution of Date.
        long local = Math.round((t - epoch1970) * 1000);
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        // Two passes: the offset is first taken at the wall time read as UTC, then at that guessed
        // instant, so times near a daylight-saving change use the offset in force there.
        long utc = local - tz.getOffset(local);
        return new Date(local - tz.getOffset(utc));
    }

    public static Date[] NTime(double[] t)
    {
        if (t == null)
            return null;
        Date[] ret = new Date[t.length];
        for (int i = 0; i < t.length; ++i)
            ret[i] = NTime(t[i]);
        return ret;
    }

    //
    // The day of the week of a chart time, 0 being Sunday.
    //
    public static int getChartWeekDay(double t)
    {
        // Day 0 (0001-01-01) maps to 1, Monday. A time before it gives 0 or a negative number,
        // because % keeps the sign of the dividend.
        return (int)((Math.floor(t / 86400) + 1) % 7);
    }

    //
    // A colour int (top byte transparency) as a java.awt.Color, and back.
    //
    public static Color NColor(int c)
    {
        // Turns transparency into alpha: a top byte of 0 becomes alpha 255, and 0x80ff0000 becomes
        // red with alpha 0x7f.
        return new Color((c & 0xffffff) | ((255 - (c >>> 24)) << 24), true);
    }

    public static int CColor(Color c)
    {
        // The inverse: alpha 255 becomes a top byte of 0, which is opaque.
        return (c.getRGB() & 0xffffff) | ((255 - c.getAlpha()) << 24);
    }

    //
    // The fractional index of v in the ascending data[start, start + len): an exact match gives
    // its index, a value between two points the interpolated position, and a value outside the
    // range the nearest end.
    //
    public static double bSearch(double[] data, int start, int len, double v)
    {
        // An empty range gives start.
        if (len <= 0)
            return start;
        int lo = start;
        int hi = start + len - 1;
        if (v <= data[lo])
            return lo;
        if (v >= data[hi])
            return hi;
        while (hi - lo > 1)
        {
            // The unsigned shift keeps the midpoint right even when lo + hi overflows an int.
            int mid = (lo + hi) >>> 1;
            // Equal values move lo, so a run of duplicates resolves to its last index.
            if (data[mid] <= v)
                lo = mid;
            else
                hi = mid;
        }
        // For data {0, 10, 20} and v = 15 this gives 1.5. Equal neighbours give lo, which avoids a
        // division by zero.
        return (data[hi] == data[lo]) ? lo : lo + (v - data[lo]) / (data[hi] - data[lo]);
    }

    //
    // A copy of len elements of an array from start.
    //
    public static Object arraySlice(Object a, int start, int len)
    {
        // a must be an array, primitive or not; a range past its end throws.
        Object ret = java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), len);
        System.arraycopy(a, start, ret, 0, len);
        return ret;
    }

    //
    // Shape codes. 1 square, 2 diamond, 3 triangle, 4 right triangle, 5 left triangle, 6 inverted
    // triangle, 7 circle, 8 cross (+), 9 X, 14 custom path, 15 and 16 glass spheres, 17 solid
    // sphere. The shape makers below pack a kind in bits 24 and up and its parameter below:
    // 1 star (points), 2 polygon (sides, a vertex on top), 3 polygon2 (sides, a side on top),
    // 4 cross and 5 X-cross (arm width in thousandths); an arrow sets bit 30 and packs the angle
    // (degrees, 9 bits), the head width, the stem width and the stem length (hundredths, 7 bits
    // each). getShapePath turns a code into a path of x,y pairs, x -500..500, y 0..1000 upwards.
    //
    public static int StarShape(int points)
    {
        // Only the low 8 bits of the count are kept. Fewer than 3 points become 3 in getShapePath.
        return 0x1000000 | (points & 0xff);
    }

    public static int PolygonShape(int sides)
    {
        return 0x2000000 | (sides & 0xff);
    }

    public static int Polygon2Shape(int sides)
    {
        return 0x3000000 | (sides & 0xff);
    }

    public static int CrossShape()
    {
        return CrossShape(0.5);
    }

    public static int CrossShape(double width)
    {
        // The width is clamped to 0..1 and stored in thousandths: 0.5 becomes 500, which is a half
        // arm width of 250 path units.
        return 0x4000000 | (int)Math.round(Math.max(0, Math.min(1, width)) * 1000);
    }

    public static int Cross2Shape()
    {
        return Cross2Shape(0.5);
    }

    public static int Cross2Shape(double width)
    {
        return 0x5000000 | (int)Math.round(Math.max(0, Math.min(1, width)) * 1000);
    }

    public static int ArrowShape(double angle, double widthRatio, double stemWidthRatio, double stemLengthRatio)
    {
        // Normalises negative angles (-90 gives 270). The outer % 360 catches 359.6, which rounds
        // to 360.
        int a = (int)Math.round(((angle % 360) + 360) % 360) % 360;
        // Layout: angle in bits 21-29 (up to 511, so 359 fits), head width in bits 14-20, stem
        // width in bits 7-13, stem length in bits 0-6.
        return 0x40000000 | (a << 21) | (hundredths(widthRatio) << 14) | (hundredths(stemWidthRatio) << 7)
            | hundredths(stemLengthRatio);
    }

    private static int hundredths(double v)
    {
        // 1.27 gives 127, the largest 7-bit value.
        return (int)Math.round(Math.max(0, Math.min(1.27, v)) * 100);
    }

    //
    // The path of a shape code; an empty path for the round shapes (drawn as ellipses, and as
    // cylinders by a bar), null for no shape or an unknown code.
    //
    static int[] getShapePath(int shape)
    {
        switch (shape)
        {
        case 1: return new int[]{-500, 0, 500, 0, 500, 1000, -500, 1000};
        case 2: return new int[]{0, 0, 500, 500, 0, 1000, -500, 500};
        case 3: return new int[]{-500, 0, 500, 0, 0, 1000};
        case 4: return new int[]{-500, 0, 500, 500, -500, 1000};
        case 5: return new int[]{500, 0, 500, 1000, -500, 500};
        case 6: return new int[]{-500, 1000, 500, 1000, 0, 0};
        case 7: case 15: case 16: case 17: return new int[0];
        case 8: return getShapePath(CrossShape());
        case 9: return getShapePath(Cross2Shape());
        }
        // Must come before the kind switch: an arrow's top byte (0x40 and up) matches no kind
        // there and would give null.
        if ((shape & 0x40000000) != 0)
            return arrowPath(shape >> 21 & 0x1ff, (shape >> 14 & 0x7f) / 100.0, (shape >> 7 & 0x7f) / 100.0,
                (shape & 0x7f) / 100.0);
        int p = shape & 0xffffff;
        switch (shape >>> 24)
        {
        case 1: return starPath(Math.max(3, p));
        case 2: return polygonPath(Math.max(3, p), 0);
        case 3: return polygonPath(Math.max(3, p), Math.PI / Math.max(3, p));
        // p is the full arm width in thousandths, so 500 gives a half width h of 250.
        case 4: return crossPath(p / 2, 0);
        case 5: return crossPath(p / 2, 45);
        }
        return null;
    }

    // A regular polygon around (0, 500), radius 500, its first vertex at the given angle from the top
    private static int[] polygonPath(int sides, double start)
    {
        int[] ret = new int[sides * 2];
        for (int i = 0; i < sides; ++i)
        {
            // x = sin and y = cos with y upwards, so vertices go clockwise from the top. A start
            // of PI / sides puts a side on top.
            double a = start + 2 * Math.PI * i / sides;
            ret[i * 2] = (int)Math.round(500 * Math.sin(a));
            ret[i * 2 + 1] = (int)Math.round(500 + 500 * Math.cos(a));
        }
        return ret;
    }

    // A star with the given points, the inner radius 2/5 of the outer one
    private static int[] starPath(int points)
    {
        int[] outer = polygonPath(points * 2, 0);
        for (int i = 1; i < points * 2; i += 2)
        {
            // Odd vertices are pulled in to 2/5 of the radius: one 500 units above the centre ends
            // up 200 above it. Integer division truncates towards zero.
            outer[i * 2] = outer[i * 2] * 2 / 5;
            outer[i * 2 + 1] = 500 + (outer[i * 2 + 1] - 500) * 2 / 5;
        }
        return outer;
    }

    // A plus sign of half arm width h, turned by the given degrees about (0, 500)
    private static int[] crossPath(int h, double angle)
    {
        int[] p = {-h, 0, h, 0, h, 500 - h, 500, 500 - h, 500, 500 + h, h, 500 + h, h, 1000, -h, 1000,
            -h, 500 + h, -500, 500 + h, -500, 500 - h, -h, 500 - h};
        return turn(p, angle);
    }

    // An arrow pointing up, turned clockwise by angle
    private static int[] arrowPath(int angle, double width, double stemWidth, double stemLength)
    {
        // The tip is at (0, 1000). For width 1, stem width 0.5 and stem length 0.6 this gives hw
        // 500, sw 250 and sl 600.
        int hw = (int)Math.round(500 * width);
        int sw = (int)Math.round(500 * width * stemWidth);
        int sl = (int)Math.round(1000 * stemLength);
        return turn(new int[]{0, 1000, hw, sl, sw, sl, sw, 0, -sw, 0, -sw, sl, -hw, sl}, angle);
    }

    // The path turned clockwise by the given degrees about (0, 500)
    private static int[] turn(int[] p, double angle)
    {
        if (angle == 0)
            return p;
        double c = Math.cos(Math.toRadians(angle));
        double s = Math.sin(Math.toRadians(angle));
        int[] ret = new int[p.length];
        for (int i = 0; i < p.length; i += 2)
        {
            double y = p[i + 1] - 500;
            // A rotation about (0, 500) with y upwards: at 90 degrees the top point (0, 1000)
            // moves to (500, 500), pointing right.
            ret[i] = (int)Math.round(p[i] * c + y * s);
            ret[i + 1] = (int)Math.round(500 - p[i] * s + y * c);
        }
        return ret;
    }

    //
    // A symbol size code: the width in the low 16 bits, the height in the high 16 bits (0 meaning
    // the same as the width).
    //
    static int getSymbolWidth(int size)
    {
        return size & 0xffff;
    }

    static int getSymbolHeight(int size)
    {
        // For example 0x00140010 is 16 wide and 20 high.
        return ((size >>> 16) != 0) ? (size >>> 16) : (size & 0xffff);
    }

    //
    // Effect codes, read by DrawArea when it draws a box. The sign of an effect tells raised (+)
    // from sunken (-); the bits of its absolute value hold the rest:
    //   0x000fff  border width in pixels: a 3D bevel, or a flat border with FlatBorder
    //   0x001000  Shading: a shade across the box (cylinderEffect)
    //   0x002000  Gradient: a brightness gradient along the box
    //   0x004000  FlatBorder: the border is painted in the edge colour (flatBorder(width))
    //   0x0c0000  the light direction (0 left, 1 right, 2 top, 3 bottom), set when 0x100000 is set
    // 0 is a plain box with a 1-pixel edge in the edge colour. Shade and gradient tables are
    // (position 0..256, brightness level) pairs; level 1024 keeps the colour.
    //
    static final int Shading = 0x1000;
    static final int Gradient = 0x2000;
    static final int FlatBorder = 0x4000;
    static final int LightSet = 0x100000;

    public static int flatBorder(int width)
    {
        // Widths above 0xfff are masked, not clamped.
        return FlatBorder | (width & 0xfff);
    }

    public static int cylinderEffect()
    {
        return Shading;
    }

    static boolean isGradientEffect(int effect)
    {
        return (Math.abs(effect) & Gradient) != 0;
    }

    static boolean isShadingEffect(int effect)
    {
        return (Math.abs(effect) & Shading) != 0;
    }

    // True when the box edge is a plain line in the edge colour, with no 3D bevel
    static boolean hasPlainEdge(int effect)
    {
        int e = Math.abs(effect);
        return ((e & 0xfff) == 0) || ((e & FlatBorder) != 0);
    }

    // The light direction of an effect as a keypad side (4, 6, 8, 2), 0 when unset
    static int getEffectDirection(int effect)
    {
        int e = Math.abs(effect);
        // Bits 18-19 index the side table. The table is read only when LightSet is present.
        return ((e & LightSet) == 0) ? 0 : new int[]{4, 6, 8, 2}[e >> 18 & 3];
    }

    //
    // The effect lit from the given keypad side (4, 6, 8 or 2) unless it already has a direction;
    // a sunken effect is lit from the opposite side. No effect stays 0.
    //
    static int applyEffectDirection(int effect, int side)
    {
        int e = Math.abs(effect);
        // An unknown side gives -1, and the effect comes back unchanged.
        int code = (side == 4) ? 0 : (side == 6) ? 1 : (side == 8) ? 2 : (side == 2) ? 3 : -1;
        if ((effect == 0) || (code < 0) || ((e & LightSet) != 0))
            return effect;
        if (effect < 0)
            code ^= 1;
        // LightSet marks the direction as chosen, so a later call leaves it alone.
        e |= LightSet | (code << 18);
        return (effect < 0) ? -e : e;
    }

    //
    // The brightness gradient of an effect, scaled by brightness; reversed for a sunken effect or a
    // negative brightness.
    //
    static int[] getEffectGradient(int effect, double brightness)
    {
        // (position, level) pairs: level 1536 (1.5 times brighter) at the start and 768 (0.75) at
        // the end.
        int[] ret = {0, 1536, 256, 768};
        boolean reverse = (effect < 0) ^ (brightness < 0);
        for (int i = 0; i < ret.length; i += 2)
            ret[i + 1] = (int)Math.round(ret[i + 1] * Math.abs(brightness));
        if (reverse)
        {
            // Swapping the two levels reverses the gradient while the positions stay as they are.
            int t = ret[1];
            ret[1] = ret[3];
            ret[3] = t;
        }
        return ret;
    }

    //
    // The shade across a box of an effect: a cylinder, dark at both sides with a highlight left of
    // the middle. The size does not change it.
    //
    static int[] getEffectShading(int effect, int width, int height)
    {
        // The sunken table mirrors the raised one, moving the highlight to the other side.
        return (effect < 0) ? new int[]{0, 560, 160, 1400, 256, 600} : new int[]{0, 600, 96, 1400, 256, 560};
    }

    //
    // The values by which a label format of the given index picks its ticks (Axis.matchFormats):
    // one per tick, NoValue where the format does not apply; null when the index maps nothing, so
    // the format applies to all ticks. No index defines a mapping, so it is always null.
    //
    static double[] mapByIndex(int index, double[] ticks)
    {
        return null;
    }
}
