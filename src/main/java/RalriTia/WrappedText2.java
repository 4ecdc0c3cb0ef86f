package RalriTia;

import java.util.ArrayList;

// Multi-line text that can contain text segments, images and nested blocks, with optional
// rotation.
class WrappedText2 extends TTFText {
    private DrawArea area;
    /**
     * Sizes, alignment, colors, margins and padding below are copied from the MarkupParser in
     * initialize. The layout results further down are only valid after hitTest.
     */
    private int minWidth;               // The specified width.
    private int minHeight;              // The specified height.
    private int maxWidth;               // The maximum width.
    private int maxHeight;              // The maximum number of lines.
    private int horizontalAlign;        // The horizontal alignment.
    private int verticalAlign;          // The vertical alignment.
    private double angle;               // The rotation angle in degrees.
    private int borderColor;            // The border/text color.
    private int fillColor;              // The fill color.
    private int borderWidth;            // The border width.
    // Box shape parameters passed on when drawing the background box.
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int paddingTop;             // The padding at the top of the block in pixels.
    private int paddingBottom;          // The padding at the bottom of the block in pixels.
    private int paddingLeft;            // The padding at the left of the block in pixels.
    private int paddingRight;           // The padding at the right of the block in pixels.
    private double lineSpacing;         // The line spacing factor.
    private int textMode;               // The text mode.

    private int blockWidth;             // The actual width of the box in pixels.
    private int blockHeight;            // The actual height of the box in pixels.
    private int ascender;               // The height of the text above the baseline.
    private int descender;              // The height of the text below the baseline.
    private int unrotatedWidth;         // The actual width of the unrotated box in pixels.
    private int unrotatedHeight;        // The actual height of the unrotated box in pixels.
    private int lineDistance;           // The total line distance of the box.

    //
    // Gets the actual block width of this box
    //
    // @return The actual block width of this box.
    //
    @Override
    public int getWidth() {
        return blockWidth;
    }

    //
    // Gets the actual block height of this box.
    //
    // @return The actual block height of this box.
    //
    @Override
    public int getHeight() {
        return blockHeight;
    }

    //
     // Gets the actual width of the unrotated box.
     //
     // @return The actual width of the unrotated box.
     //
    @Override
    int measureWidth() {
        return unrotatedWidth;
    }

    @Override
    public int getLineHeight() {
        // Lines stays null until hitTest runs. With no lines, the block height is used instead.
        if (lines.size() > 0)
            return ((LineItem) lines.get(0)).text.getLineHeight();
        else
            return blockHeight;
    }

    //
    // Gets the line spacing of this box.
    //
    // @return The line spacing of this box.
    //
    @Override
    public int getLineDistance() { return lineDistance; }

    //
    // Gets the ascender of this box (height from the top of line to the baseline).
    //
    // @return The ascender of this box (height from the top of line to the baseline).
    //
    @Override
    public int getAscender() { return ascender; }

    //
    // Gets the descender of this box (height from the baseline to bottom of the text).
    //
    // @return The descender of this box (height from the baseline to bottom of the text).
    //
    @Override
    public int getDescender() { return descender; }

    // A draw operation of the box.
    //
    // @param x The x coordinate of the box.
    // @param y The y coordinate of the box.
    // @param mode The rendering mode.
    // @param align The alignment.
    //
    @Override
    public void draw(int x, int y, int mode, int align) {
        renderTo(area, x, y, mode, align);
    }

    //
    // A draw operation of the box.
    //
    // @param d The drawing surface.
    // @param x The x coordinate of the box.
    // @param y The y coordinate of the box.
    // @param mode The rendering mode.
    // @param align The alignment.
    //
    @Override
    void renderTo(DrawArea d, int x, int y, int mode, int align) {
        // The alignment offset uses the block size, which is the rotated bounding box when an
        // angle is set.
        int drawX = x - DrawArea.getAlignOffsetX(blockWidth, align);
        int drawY = y - DrawArea.getAlignOffsetY(blockHeight, align);

        if (0.0 != angle) {
            //
            // When rotation is needed, we must create an off-screen drawing area, and then
            // draw it at an angle on the actual drawing surface.
            //
            int padLeft = 5;
            int padRight = 5;
            int padTop = 5;
            int padBottom = 5;

            DrawArea rotatedDA = d.createDrawArea(unrotatedWidth + padLeft + padRight, unrotatedHeight + padTop + padBottom);

            drawLines(rotatedDA, padLeft, padTop, mode, align);

            // Compute the angle in radian.
            double radianAngle = Math.toRadians(angle);
            double sinA = Math.sin(radianAngle);
            double cosA = Math.cos(radianAngle);

            //
            // The position of the text is determined by cosA and sinA as a 2x2
            // rotation matrix.
            //
            double xPos = padLeft * Math.max(0.0, cosA) + padRight * Math.max(0.0, -cosA);
            double yPos = padLeft * Math.max(0.0, -sinA) + padRight * Math.max(0.0, sinA)
                 + (padTop * Math.max(0.0, cosA) + padBottom * Math.max(0.0, -cosA));

            xPos += padTop * Math.max(0.0, sinA) + padBottom * Math.max(0.0, -sinA);

            rotatedDA.drawAtAngle(drawX - xPos, drawY - yPos, angle);
        } else {
            drawLines(d, drawX, drawY, mode, align);
        }
    }

    /**
     * Draw layout lines to the draw area at specified position.
     *
     * @param d Drawing area
     * @param drawX Draw x-position
     * @param drawY Draw y-position
     * @param mode Draw mode
     * @param align Draw alignment
     */
    private void drawLines(DrawArea d, int drawX, int drawY, int mode, int align) {
        // Under justify mode, the lines are expanded to fill the width. Otherwise align
        // horizontally according to the "align" argument.
        boolean justify = textMode == 2;
        // Align 7 applies no per-line offset, so cumulatedX stays 0 unless an alignment is given.
        boolean leftRight = (align != 7);

        // Used by justify or align
        int lineIndex = 0;
        int cumulatedX = 0;
        // This local blockWidth shadows the field and only serves text mode 2.
        int blockWidth = 0;

        //
        // Draw the background box first if it is visible.
        //
        if ((borderColor != Chart.Transparent) || (fillColor != Chart.Transparent) && ((fillColor != -1))) {
            // The box covers the unrotated size with inclusive corners, hence the -1. The fill
            // falls back to borderColor when fillColor is -1.
            d.drawRoundedRect(drawX, drawY, drawX + unrotatedWidth - 1, drawY + unrotatedHeight - 1,
                marginLeft, marginTop, marginRight, marginBottom,
                (fillColor != -1) ? fillColor : borderColor,
                borderColor, borderWidth);
        }

        for (int i = 0; i < lines.size(); ++i) {
            LineItem ii = (LineItem)lines.get(i);

            // Items of one line are consecutive in lines, so the line width is recomputed only
            // when lineNo changes.
            if ((leftRight || justify) && (ii.lineNo != lineIndex)) {
                lineIndex = ii.lineNo;
                int lineWidth = 0;
                for (int j = i; j < lines.size(); ++j) {
                    LineItem jj = (LineItem)lines.get(j);
                    if (jj.lineNo != ii.lineNo)
                        break;
                    lineWidth += jj.text.getWidth();
                }

                if (leftRight)
                    cumulatedX = DrawArea.getAlignOffsetX(unrotatedWidth - lineWidth + 1, align);
                if (justify)
                    blockWidth = 2 * ii.x + lineWidth;
            }

            int innerX = justify ? (blockWidth - ii.x - ii.text.getWidth()) : ii.x;
            // Children get align 7 because their positions are already fully computed.
            ii.text.renderTo(d, drawX + cumulatedX + innerX + paddingLeft, drawY + ii.y + paddingTop,
                mode, 7);
        }
    }

    //
    // Internal helper for the WrappedText2 class, holding the position of each TTFText in the
    // WrappedText2.
    //
    private static class LineItem
    {
        // Constructor.
        LineItem(int lineNo, TTFText text) {
            this.lineNo = lineNo;
            this.text = text;
        }

        TTFText text;         // The TTFText being referenced.
        /**
         * X and y are set by hitTest relative to the block's top-left, before padding is added.
         */
        int x = 0;              // The x offset of the TTFText.
        int y = 0;              // The y offset of the TTFText.
        int lineNo = 0;         // The line no of the TTFText in the WrappedText2.

        // Return textual representation of the object.
        @Override
        public String toString() { return "(lineNo=" + lineNo + ", x=" + x + ", y=" + y + ", text="
            + text.toString() + ")"; }
    }

    //
    // Create a WrappedText2.
    //
    // @param d The drawing surface.
    // @param text The text to draw.
    // @param fontFace The font to draw the text.
    // @param bold The bold setting of the font.
    // @param fontSize The size of the font.
    // @param fontWidth The width of the font.
    // @param angle The rotation angle.
    // @param vertical True if using vertical layout.
    // @param textMode The text mode.
    // @param wrapMode The wrap mode.
    //
    WrappedText2(DrawArea d, String text, String fontFace, int bold, double fontSize, double fontWidth,
    double angle, boolean vertical, int textMode, int wrapMode) {
        MarkupParser parser = new MarkupParser(text);
        parser.angle = angle;

        //
        // Wrap mode 0 is changed to 1 when the angle is not a multiple of 90.
        //
        if (wrapMode == 0) {
            // Remainders within 0.1 of 0 or 90 count as multiples of 90. So 45 degrees switches to
            // wrap mode 1, but 90.05 degrees does not.
            double remainingAngle = MathUtil.positiveMod(angle, 90);
            if ((remainingAngle > 0.1) && (remainingAngle < 89.9))
                wrapMode = 1;
        }

        // Text mode 2 is only used when the angle is a multiple of 90.
        if ((textMode == 2) && ((angle % 90) != 0))
            textMode = 1;

        // Text mode 5 is only used for unrotated text without wrap mode 1 or 2.
        if ((textMode == 5) && (((angle % 360) != 0) || (wrapMode == 1) || (wrapMode == 2)))
            textMode = 4;

        // The text mode checks above use exact %, so 90.05 degrees keeps wrap mode 0 yet drops
        // text mode 2 to 1.
        MarkupStyle style = new MarkupStyle(fontFace, bold, fontSize, fontWidth, textMode);
        initialize(d, parser, style, vertical, wrapMode);
    }

    //
     // Create a sub WrappedText2 within a master WrappedText2.
     //
     // @param d The drawing surface.
     // @param parser the MarkupParser for the sub-WrappedText2.
     // @param style The text style.
     // @param vertical True if using vertical layout.
     // @param wrapMode The wrap mode.
     //
    private WrappedText2(DrawArea d, MarkupParser parser, MarkupStyle style, boolean vertical, int wrapMode) {
        initialize(d, parser, style, vertical, wrapMode);
    }

    //
     // Helper method for initializing the WrappedText2.
     //
     // @param d The drawing surface.
     // @param parser the MarkupParser for the WrappedText2.
     // @param style The text style.
     // @param vertical True if using vertical layout.
     // @param wrapMode The wrap mode.
     //
    private void initialize(DrawArea d, MarkupParser parser, MarkupStyle style, boolean vertical, int wrapMode) {
        area = d;
        minWidth = parser.width;
        minHeight = parser.height;
        maxWidth = parser.maxWidth;
        // The parser's fields map to differently named fields here; for example, paddingTop comes
        // from parser.marginBottom. Both sides must change together.
        maxHeight = parser.truncate;
        // The angle is normalised here, so every later check sees a value from mod(angle, 360).
        angle = MathUtil.positiveMod(parser.angle, 360);
        verticalAlign = parser.valign;
        horizontalAlign = parser.halign;
        borderColor = parser.color;
        fillColor = parser.edgeColor;
        borderWidth = parser.raisedEffect;
        marginLeft = parser.cornerTopLeft;
        marginTop = parser.cornerTopRight;
        marginRight = parser.cornerBottomRight;
        marginBottom = parser.cornerBottomLeft;
        paddingTop = parser.marginBottom;
        paddingBottom = parser.marginLeft;
        paddingLeft = parser.marginTop;
        paddingRight = parser.marginRight;
        lineSpacing = parser.lineSpacing;
        // The field comes from the parser's rtlMode. The constructor's textMode only reaches
        // MarkupStyle.
        textMode = parser.rtlMode;

        //
        // Loop to build the item list.
        //
        int lineNo = 1;
        // ItemSize is the item count when the current line began, which is used to detect an empty
        // line.
        int itemSize = items.size();

        // A nested block shares this parser and reads up to its own '>'.
        do {
            //
            // Create text items with the regular text.
            //
            String regularText = parser.nextSegment();
            if (!MathUtil.isNullOrEmpty(regularText)) {
                style.setMarkup(regularText);

                // Text is laid out left to right for wrap mode 2, and for wrap mode 1 only on the
                // final segment.
                boolean leftToRight = ((wrapMode == 2) || ((wrapMode == 1) && (parser.segmentType == '>')));
                items.add(new LineItem(lineNo, new RichText(d, style, textMode, vertical, leftToRight)));
            }

            if (parser.segmentType == '<') {
                //
                // Create sub WrappedText2.
                //
                items.add(new LineItem(lineNo,
                    new WrappedText2(d, parser, (MarkupStyle)style.clone(), vertical,
                    (wrapMode == 2) ? wrapMode : -1)));

                // This resets the child's terminating '>' so the parent's loop does not end with
                // the child.
                parser.segmentType = ' ';
            } else if (parser.segmentType == 'i') {
                //
                // Create an image item.
                //
                items.add(new LineItem(lineNo, new ImageText(d, parser.image, parser.width, parser.height,
                    parser.color, parser.edgeColor)));
            } else if ((parser.segmentType == '\n') || (parser.segmentType == '>')) {
                //
                // Need a new line
                //
                if (itemSize == items.size()) {
                    //
                    // The current line is empty - we use an empty space as a filler.
                    //
                    style.setMarkup(" ");
                    // An empty line gets a single-space item, so it still appears as a line with
                    // height in hitTest.
                    items.add(new LineItem(lineNo, new RichText(d, style, textMode, vertical, (wrapMode == 2))));
                }

                ++lineNo;
                // A '>' also closes the current line, so the last line is counted before the loop
                // ends.
                itemSize = items.size();
            }
        }
        while (parser.segmentType != '>');
    }

    //
     // Fits the text into lines to form a paragraph. The item positions in lines will be updated.
     //
     // @param maxWidth The maximum width of the paragraph in pixels.
     // @param maxLines The maximum lines in the paragraph.
     //
     // @return True if not all items fit within the limits, false otherwise.
     //
    private boolean fitLines(int maxWidth, int maxLines) {
        //
        // Build the "lines" list, assigning a line number to each item.
        //
        if (lines == null)
            lines = new ArrayList<LineItem>();
        else
            lines.clear();

        int lineNo = 0;
        int prevLineNo = -1;
        int nextX = 0;
        int i = 0;
        boolean netTooLong = false;

        for (i = 0; i < items.size(); ++i) {
            LineItem ii = (LineItem)items.get(i);

            // A new source line always starts a new output line. LineNo counts output lines from
            // 1.
            if (ii.lineNo != prevLineNo) {
                //
                // Have reached new line. Check if have used up all the allowed lines.
                //
                prevLineNo = ii.lineNo;
                ++lineNo;
                if (lineNo > maxLines)
                    break;

                nextX = 0;
            }

            // The remaining line count includes the current line.
            netTooLong = ii.text.hitTest(nextX, maxWidth, maxLines - lineNo + 1);
            int iiW = ii.text.getWidth();

            // An item at the start of a line stays there even if it is wider than maxWidth. Only
            // later items move down.
            if ((nextX != 0) && (nextX + iiW > maxWidth)) {
                //
                // It does not fit - we move it into a new line.
                //
                ++lineNo;
                if (lineNo > maxLines)
                    break;
                nextX = 0;
            }

            ii.lineNo = lineNo;
            nextX += iiW;
            lines.add(ii);

            //
            // Add the remaining parts of the text as new lines until the limits are reached or
            // nothing remains.
            //
            TTFText newText = ii.text;
            // Each non-null cloneText result is a continuation placed on its own new line.
            while (!netTooLong && (newText = newText.cloneText()) != null) {
                // The current line is excluded because the continuation goes on the next line.
                netTooLong = newText.hitTest(0, maxWidth, maxLines - lineNo);
                ii = new LineItem(++lineNo, newText);
                lines.add(ii);
                // The next item continues after the continuation on that line.
                nextX = ii.text.getWidth();
            }

            if (netTooLong)
                break;
        }

        // True means the loop stopped before using every item.
        return (i < items.size()) ? true : false;
    }

    //
     // Format the items into a single line. The item positions in lines will be updated.
     //
    private void layoutUnwrapped() {
        int nextX = 0;

        for (int i = 0; i < items.size(); ++i) {
            LineItem ii = (LineItem)items.get(i);
            // Unlimited width and lines let each item lay itself out on one line.
            ii.text.hitTest(nextX, Integer.MAX_VALUE, Integer.MAX_VALUE);
            nextX += ii.text.getWidth();
        }

        // Lines becomes the same list as items, not a copy, so positions set later land on the
        // items themselves.
        lines = items;
    }

    //
     // Lays out the items. The item positions in lines will be updated.
     //
     // @param offsetX The x offset of the text.
     // @param wrapWidth The maximum width in pixels.
     // @param maxLines The maximum number of lines.
     //
     // @return True if not all items fit within the limits, false otherwise.
     //
    @Override
    boolean hitTest(int offsetX, int wrapWidth, int maxLines) {
        boolean hasExceeded = false;

        // A maximum width from markup takes precedence over wrapWidth, and a markup line limit
        // over maxLines.
        if ((maxWidth > 0) || MathUtil.isInRange(1, wrapWidth, 268435456)) {
            //
             // Fit the items into multiple lines.
             //
            hasExceeded = fitLines((maxWidth > 0) ? maxWidth : wrapWidth, (maxHeight > 0) ? maxHeight : maxLines);
        } else
            layoutUnwrapped();    // Create a single line layout.

        //
        // The line of each item is now known. Compute the positions of the items and the size
        // of the box.
        //
        blockWidth = (minWidth > 0) ? minWidth : 0;
        blockHeight = (minHeight > 0) ? minHeight : 0;
        ascender = 0;
        descender = 0;
        lineDistance = 0;
        unrotatedWidth = 0;
        unrotatedHeight = 0;

        int minX = 0;
        int maxX = 0;

        int tHeight = 0;
        int lineStart = 0;

        //
         // Process line by line.
         //
        for (lineStart = 0; lineStart < lines.size();) {
            // Lines is processed in runs of equal lineNo.
            int currentLine = ((LineItem)lines.get(lineStart)).lineNo;
            int lineWidth = 0;
            int lineEnd = lineStart;

            //
             // Sum the "lineWidth" to find the line width. See where the lines end by setting
             // "lineEnd".
             //
            while (lineEnd < lines.size()) {
                LineItem ii = (LineItem)lines.get(lineEnd);
                if (ii.lineNo != currentLine)
                    break;
                lineWidth += ii.text.getWidth();
                ++lineEnd;
            }

            //
             // The starting x of the line depends on the horizontal alignment.
             //
            int nextX = 0;
            switch (horizontalAlign) {
                // Lines are placed around x = 0: case 3 centres (width 80 starts at -40), case 6
                // ends at 0, and the default starts at 0.
                case 3:
                    nextX = -lineWidth / 2;
                    break;
                case 6:
                    nextX = -lineWidth;
                    break;
                default:
                    break;
            }

            minX = Math.min(minX, nextX);
            maxX = Math.max(maxX, nextX + lineWidth);

            int minY = 0;
            int maxY = 0;
            int nextLineDistance = 0;

            //
             // Assign positions to item.
             //
            for (int i = lineStart; i < lineEnd; ++i) {
                LineItem ii = (LineItem)lines.get(i);
                TTFText itext = ii.text;
                ii.x = nextX;
                nextX += itext.getWidth();

                // Every item on a line shares the reference y = 0. The default puts the baseline
                // there, case 1 the top, case 2 the bottom, and case 4 the middle.
                switch (verticalAlign) {
                    case 1:
                        ii.y = 0;
                        break;
                    case 2:
                        ii.y = -itext.getHeight();
                        break;
                    case 3:
                        ii.y = -itext.getAscender() / 2;
                        break;
                    case 4:
                        ii.y = -itext.getHeight() / 2;
                        break;
                    default:
                        ii.y = -itext.getAscender();
                        break;
                }

                minY = Math.min(minY, ii.y);
                maxY = Math.max(maxY, ii.y + itext.getHeight());

                // The line advance is the largest item offset plus its scaled line distance. For
                // example, a distance of 20 with lineSpacing 1.5 gives 30.
                nextLineDistance = Math.max(nextLineDistance,
                    ii.y + (int)Math.round(itext.getLineDistance() * lineSpacing));
            }

            //
             // Offset the entire line as a block.
             //
            for (int i = lineStart; i < lineEnd; ++i)
                ((LineItem)lines.get(i)).y += lineDistance - minY;

            // THeight is the height down to the bottom of the last line processed so far.
            tHeight = lineDistance + maxY - minY;
            lineStart = lineEnd;
            // Adding -minY accounts for the line having been shifted down by that amount.
            lineDistance += nextLineDistance - minY;
            // Only the last line's extent is kept, and only for vertical alignment 0.
            descender = (verticalAlign == 0) ? maxY : 0;
        }

        //
         // Compute the adjustments of the items according to the alignment and whether the
         // width or height is preset.
         //
        int adjustedX = 0;
        // Without a preset width, the content shifts so its leftmost x is 0. With a preset width,
        // default alignment already has minX 0.
        if (minWidth <= 0) {
            //
             // The width is not pre-set. "minX" will be aligned with 0.
             //
            adjustedX = -minX;
            blockWidth = maxX - minX;
        } else {
            //
             // The width is pre-set. Align the lines within it.
             //
            switch (horizontalAlign) {
                case 3:
                    adjustedX = blockWidth / 2;
                    break;
                case 6:
                    adjustedX = blockWidth;
                    break;
                default:
                    break;
            }
        }

        int adjustedY = 0;
        if (minHeight <= 0) {
            blockHeight = tHeight;
        } else {
            //
             // The height is pre-set. Align the lines within it.
             //
            switch (verticalAlign) {
                case 2:
                    adjustedY = blockHeight - tHeight;
                    break;
                case 3:
                case 4:
                    adjustedY = (blockHeight - tHeight) / 2;
                    break;
                default:
                    break;
            }
        }

        //
         // Update the x and y of the items with the adjustments.
         //
        for (int i = 0; i < lines.size(); ++i) {
            LineItem ii = (LineItem)lines.get(i);
            ii.x += adjustedX;
            ii.y += adjustedY;
        }

        // The ascender is taken before padding is added.
        ascender = blockHeight - descender;
        blockWidth += paddingLeft + paddingRight;
        blockHeight += paddingTop + paddingBottom;

        //
         // Unrotated dimensions.
         //
        unrotatedWidth = blockWidth;
        unrotatedHeight = blockHeight;

        if (0.0 != angle) {
            //
             // When rotation, the size of the bounding box will change.
             //
            double radianAngle = Math.toRadians(angle);
            double cosA = Math.cos(radianAngle);
            double sinA = Math.sin(radianAngle);

            // The rotated box bounds both sides. For example, 100 x 20 at 90 degrees gives 20 x
            // 100. The -0.1 keeps float noise like 20.0000001 from rounding up to 21.
            blockWidth = (int)Math.ceil(Math.abs(unrotatedHeight * sinA) + Math.abs(cosA * unrotatedWidth)
                - 0.1);
            blockHeight = (int)Math.ceil(Math.abs(unrotatedHeight * cosA) + Math.abs(sinA * unrotatedWidth)
                - 0.1);
            // A rotated block reports its whole height as the ascender and line distance, with no
            // descender.
            ascender = blockHeight;

            lineDistance = blockHeight;
            descender = 0;
        }

        return hasExceeded;
    }

    @Override
    TTFText cloneText() {
        //
         // WrappedText2 does not support being broken into smaller pieces.
         //
        return null;
    }

    /**
     * Items keep parse order. Lines holds the laid-out items, including continuations, and is
     * filled by hitTest.
     */
    private ArrayList items = new ArrayList();
    private ArrayList lines;

    // Returns a textual representation of the object.
    @Override
    public String toString() {
        String retVal = "[";

        // This requires hitTest to have run, since lines is null until then.
        for (int i = 0; i < lines.size(); ++i) {
            retVal += ((LineItem)lines.get(i)).toString();
            if (i != lines.size() - 1)
                retVal += ", ";
        }

        retVal += "]";
        return retVal;
    }
}
