/*
 * Builds an inline text segment that stands for a picture: the constructor turns the string into a
 * registered drawable ("@@n"), a generated marker shape ("@name(args)") or a bitmap loaded from
 * the string, and falls back to a blank area when none of these applies. Exactly one of image and
 * shape is non-null afterwards, and the size getters and renderTo use shape when it is set,
 * otherwise image. The segment reports its whole height as ascender with no descender. hitTest
 * always answers false and cloneText returns null, so no following segment is ever produced.
 */
package RalriTia;

//
// a text segment showing an image or a shape
//
class ImageText extends TTFText {
    /**
     * Draw area used by draw, and the source of drawables, cached images and new image areas.
     */
    private DrawArea area;
    private DrawArea image;
    private Drawable shape;

    ImageText(DrawArea drawArea, String s, int width, int height, int fillColor, int edgeColor) {
        area = drawArea;
        image = null;
        shape = null;
        // The do/while(false) lets each case break out early; if nothing was set by then, the
        // blank fallback below applies.
        do {
            if (MathUtil.isNullOrEmpty(s)) {
                break;
            }

            // Strings of length 1 or 2 that start with '@' skip this branch and are loaded as
            // image names.
            if (s.length() > 2 && s.charAt(0) == '@') {
                if (s.charAt(1) == '@') {
                    // "@@3" parses to 3 and looks up that drawable; the parsed double is truncated
                    // to int.
                    shape = area.getDrawable((int) MathUtil.parseDouble(s.substring(2)));
                    break;
                }

                String name = s.substring(1).trim().toLowerCase();
                double params[] = null;
                // Arguments start at the first '(' after the name's first character, or else at
                // the first space; "star(6)" and "star 6" both give name "star" and args "6", and
                // a ')' is dropped only when it is the last character.
                int pos = name.indexOf('(', 1);
                pos = pos != -1 ? pos : name.indexOf(' ', 1);
                if (pos != -1) {
                    String args = (name.charAt(name.length() - 1) != ')') ? name.substring(pos + 1) :
                            name.substring(pos + 1, name.length() - 1);
                    name = name.substring(0, pos);
                    if (!MathUtil.isNullOrEmpty(args)) {
                        String parts[] = args.split(",");
                        if (MathUtil.arrayLength(parts) > 0) {
                            params = new double[parts.length];
                            for (int n = 0; n < parts.length; n++) {
                                String part = parts[n];
                                // The token "newshape" gets a fixed marker value instead of a
                                // parsed number.
                                if (part.equalsIgnoreCase("newshape")) {
                                    params[n] = -1.342177279e+009D;
                                } else {
                                    params[n] = MathUtil.parseDouble(part);
                                }
                            }
                        }
                    }
                }

                // Chart.NoValue marks a missing first argument, so the builders below fall back to
                // their own default, 5 for the star and polygon forms.
                double firstParam = MathUtil.valueAt(params, 0, Chart.NoValue);
                int shapeType = 0;
                if (name.equals("square")) {
                    shapeType = 1;
                } else if (name.equals("diamond")) {
                    shapeType = 2;
                } else if (name.equals("triangle")) {
                    shapeType = 3;
                } else if (name.equals("righttriangle")) {
                    shapeType = 4;
                } else if (name.equals("lefttriangle")) {
                    shapeType = 5;
                } else if (name.equals("invertedtriangle")) {
                    shapeType = 6;
                } else if (name.equals("circle")) {
                    shapeType = 7;
                } else if (name.equals("glasssphere")) {
                    shapeType = 15;
                } else if (name.equals("glasssphere2")) {
                    shapeType = 16;
                } else if (name.equals("solidsphere")) {
                    shapeType = 17;
                } else if (name.equals("star")) {
                    shapeType = Chart.StarShape((firstParam != Chart.NoValue) ? (int) firstParam : 5);
                } else if (name.equals("polygon") || name.equals("polyshape")) {
                    // Three or more arguments make a custom path from those numbers as int
                    // coordinates; fewer pass the first as Chart.PolygonShape's argument.
                    if (MathUtil.arrayLength(params) >= 3) {
                        shapeType = 14;
                    } else {
                        shapeType = Chart.PolygonShape((firstParam != Chart.NoValue) ? (int) firstParam : 5);
                    }
                } else if (name.equals("polygon2")) {
                    shapeType = Chart.Polygon2Shape((firstParam != Chart.NoValue) ? (int) firstParam : 5);
                } else if (name.equals("cross")) {
                    shapeType = (firstParam == Chart.NoValue) ? Chart.CrossShape() : Chart.CrossShape(firstParam);
                } else if (name.equals("cross2")) {
                    shapeType = (firstParam == Chart.NoValue) ? Chart.Cross2Shape() : Chart.Cross2Shape(firstParam);
                } else if (name.equals("arrow")) {
                    // Arrow arguments default to 0, 1, 0.5 and 0.5, position by position.
                    shapeType = Chart.ArrowShape(MathUtil.valueAt(params, 0, 0.0D), MathUtil.valueAt(params, 1, 1.0D),
                            MathUtil.valueAt(params, 2, 0.5D), MathUtil.valueAt(params, 3, 0.5D));
                }

                // Unknown names leave shapeType at 0 and fall through to image loading with the
                // full string, '@' included.
                if (shapeType != 0) {
                    // A missing side copies the other, so width 10 with height -1 gives 10x10;
                    // both missing gives 7x7; a width that is still not positive leads to the
                    // blank fallback.
                    int w = (width == -1) ? height : width;
                    int h = (height == -1) ? width : height;
                    if (w == -1) {
                        h = 7;
                        w = 7;
                    }
                    if (w <= 0) {
                        break;
                    }

                    ShapeMark shapemark = new ShapeMark();
                    if (shapeType == 14) {
                        int coords[] = new int[params.length];
                        for (int n = 0; n < params.length; n++) {
                            coords[n] = MathUtil.toInt(params[n]);
                        }

                        // An edgeColor of -1 is replaced by fillColor for the outline.
                        shapemark.configureCustomPath(coords, w, h, fillColor, (edgeColor == -1) ? fillColor : edgeColor);
                    } else {
                        shapemark.configure(shapeType, w, h, fillColor, (edgeColor == -1) ? fillColor : edgeColor, 1);
                    }
                    // The buffer is created and prepared against drawArea before the active area
                    // is taken as the image.
                    shapemark.createBuffer(drawArea);
                    shapemark.prepare(drawArea, fillColor, edgeColor);
                    image = shapemark.getActiveArea();
                    break;
                }
            }

            String s1 = null;
            // A leading '*' is stripped and turns off caching for this image; otherwise the key
            // joins name and requested size, e.g. "logo.png:40,-1", so each requested size has its
            // own cache entry.
            if (s.charAt(0) == '*') {
                s = s.substring(1);
            } else {
                s1 = s + ":" + width + "," + height;
                image = area.getCachedImage(s1);
                if (image != null) {
                    break;
                }
            }

            image = area.createDrawArea(1, 1);
            image.load(s);
            // Resizes only when a requested side differs from the loaded one; a missing side keeps
            // the aspect ratio, e.g. a 200x100 image with width 40 and height -1 gets height
            // round(100*40/200) = 20.
            if (width != -1 && width != image.getWidth() || height != -1 && height != image.getHeight()) {
                if (width == -1) {
                    width = (int)Math.round(((double)image.getWidth() * (double) height) / (double)image.getHeight());
                }
                if (height == -1) {
                    height = (int)Math.round(((double)image.getHeight() * (double) width) / (double)image.getWidth());
                }
                image.resize(width, height);
            }
            // The resized image is cached under the key built from the original requested size.
            if (s1 != null) {
                area.cacheImage(s1, image);
            }
        } while (false);

        // Empty strings, non-positive shape sizes and a null drawable lookup end here with a blank
        // area of at least 1x1.
        if (image == null && shape == null) {
            image = area.createDrawArea(Math.max(1, width), Math.max(1, height));
        }
    }

    @Override
    public int getWidth() {
        return (shape == null) ? image.getWidth() : shape.getWidth();
    }

    @Override
    public int getHeight() {
        return (shape == null) ? image.getHeight() : shape.getHeight();
    }

    @Override
    public int getLineDistance() {
        return getHeight();
    }

    /**
     * The whole height sits above the baseline, matching a descender of 0.
     */
    @Override
    public int getAscender() {
        return getHeight();
    }

    @Override
    public int getDescender() {
        return 0;
    }

    @Override
    public void draw(int x, int y, int color, int alignment) {
        renderTo(area, x, y, color, alignment);
    }

    @Override
    void renderTo(DrawArea target, int x, int y, int color, int alignment) {
        if (shape == null) {
            // merge applies the alignment itself, while a shape needs the alignment offset
            // subtracted from its position.
            target.merge(image, x, y, alignment, 0);
        } else {
            shape.draw(target, x - DrawArea.getAlignOffsetX(getWidth(), alignment), y - DrawArea.getAlignOffsetY(getHeight(), alignment));
        }
    }

    @Override
    boolean hitTest(int startX, int width, int truncate) {
        return false;
    }

    @Override
    TTFText cloneText() {
        return null;
    }

    @Override
    public String toString() {
        return "(Image, w=" + getWidth() + ", h=" + getHeight() + ")";
    }
}
