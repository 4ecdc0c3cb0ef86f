/*
 * Turns a marked-up string into a list of Glyph2 runs and lays it out one line at a time. The
 * public constructor reads the markup into runs. When bidi text is present, it also gives each run
 * a level, mirrors paired brackets and reverses the characters in right-to-left stretches. hitTest
 * then picks the line's end with findBreak, lays out and measures the runs from startIndex up to
 * endIndex, reorders them visually by level and shifts them to the top baseline; the size getters,
 * renderTo and toString read what it leaves, so it must run first. cloneText makes the next line
 * as a new instance sharing the same runs list and levels.
 */
package RalriTia;

import java.util.ArrayList;

//
/// A text segment made of styled glyphs, with bidi reordering and line breaking
//
class RichText extends TTFText {
    private DrawArea area;
    /**
     * Glyph2 runs in text order, shared with each instance made by cloneText; hitTest reorders
     * entries and may rewrite them in place, and every line sees these changes.
     */
    private ArrayList runs;
    /**
     * One level per run, by index, or null when the markup has no bidi text; odd values mark
     * right-to-left runs.
     */
    private int[] levels;
    /**
     * This line covers runs from startIndex up to but not including endIndex, which hitTest sets.
     */
    private int startIndex;
    private int endIndex;
    private int width;
    private int height;
    private int ascender;
    private int descender;
    private int lineDistance;
    private boolean vertical;
    /**
     * Set only by the public constructor; clones start with false, which affects how hitTest
     * chooses metrics.
     */
    private boolean isLast;

    RichText(DrawArea area, MarkupStyle markup, int direction, boolean vertical, boolean isLast) {
        this.area = area;
        buildRuns(markup);

        // The bidi passes must run in this order, because mirroring and reversal both read the
        // levels resolveBidi produces.
        if (markup.hasBidi) {
            resolveBidi(direction);
            mirrorBrackets();
            reverseRtlRuns();
        } else {
            levels = null;
        }

        startIndex = 0;
        this.vertical = vertical;
        this.isLast = isLast;
    }

    private RichText(DrawArea area, ArrayList runs, int[] levels, int startIndex, boolean vertical) {
        this.area = area;
        this.runs = runs;
        this.levels = levels;
        this.startIndex = startIndex;
        this.vertical = vertical;
        isLast = false;
    }

    private void buildRuns(MarkupStyle markup) {
        runs = new ArrayList();
        char c;
        // nextChar returns 0 at the end; flushing before each char puts any pending advance into a
        // spacer run ahead of that char.
        while (((c = markup.nextChar()) != 0)) {
            flushRun(markup);
            addChar(markup, c);
        }

        // Flush any advance still pending after the last char
        flushRun(markup);
    }

    /**
     * A pending advance becomes a U+FFFF spacer run that carries advance and advanceTo where
     * character runs carry offsets; both are reset so the spacer is added once.
     */
    private void flushRun(MarkupStyle markup) {
        if ((markup.advance > 0) || (markup.advanceTo > 0)) {
            runs.add(
                new Glyph2('\uFFFF', markup.getFont(area),
                    markup.fontStyle, markup.color, markup.bgColor,
                    markup.underline, markup.advance, markup.advanceTo));
            markup.advance = 0;
            markup.advanceTo = 0;
        }
    }

    private void addChar(MarkupStyle markup, char c) {
        runs.add(
            new Glyph2(c, markup.getFont(area), markup.fontStyle, markup.color,
                 markup.bgColor, markup.underline, markup.xOffset, markup.yOffset));
    }

    private void resolveBidi(int direction) {
        // An array of bidi class for each glyph
        int[] classes = new int[runs.size()];
        for (int j = 0; j < runs.size(); j++) {
            classes[j] = ((Glyph2)runs.get(j)).getLevel();
        }

        // An explicit direction of 1 or 2 wins; otherwise the first class 1 keeps 1, the first 2
        // or 3 gives 2, and 1 is used when neither occurs.
        int dir;
        if ((direction == 1) || (direction == 2)) {
            // Explicit base direction
            dir = direction;
        } else {
            // Resolve the direction from the first strong character
            dir = 1;

            for (int j = 0; j < classes.length; j++) {
                int c = classes[j];
                if ((c == 1) || (c == 2) || (c == 3)) {
                    dir = ((c == 1) ? c : 2);
                    break;
                }
            }
        }

        // Class 4 takes the class before it (the base direction at the start)
        if ((classes.length > 0) && (classes[0] == 4))
            classes[0] = dir;
        for (int j = 1; j < classes.length; j++) {
            if (classes[j] == 4)
                classes[j] = classes[j - 1];
        }

        // A 5 whose nearest preceding class of 1, 2, 3 or 5 is a 3 becomes 6
        for (int j = 1; j < classes.length; j++) {
            if (classes[j] == 5) {
                for (int k = j - 1; k >= 0; --k) {
                    int c = classes[k];
                    if ((c == 5) || (c == 2) || (c == 1) || (c == 3)) {
                        if (c == 3)
                            classes[j] = 6;
                        break;
                    }
                }
            }
        }

        // Class 3 becomes 2
        for (int j = 0; j < classes.length; j++) {
            if (classes[j] == 3)
                classes[j] = 2;
        }

        // Separators between matching neighbours take the neighbours' class
        for (int j = 1; j < classes.length - 1; j++) {
            int c = classes[j];
            if (c == 7) {
                if ((classes[j - 1] == 5) && (classes[j + 1] == 5))
                    classes[j] = 5;
            } else if (c == 9) {
                int c1 = classes[j - 1];
                if ((c1 == classes[j + 1]) && ((c1 == 5) || (c1 == 6)))
                    classes[j] = c1;
            }
        }

        // Runs of 8 next to a 5 become 5
        for (int j = 0; j < classes.length; j++) {
            // E.g. 8,8,5 becomes 5,5,5; afterwards j jumps to k, the first entry after the run of
            // 8s.
            if (classes[j] == 8) {
                int k = j + 1;
                while ((k < classes.length) && (classes[k] == 8)) {
                    ++k;
                }

                if (((j > 0) && (classes[j - 1] == 5)) ||
                    ((k < classes.length) && (classes[k] == 5))) {
                    while (j < k) {
                        classes[j++] = 5;
                    }
                }

                j = k;
            }
        }

        // Remaining 7, 8 and 9 become neutral
        for (int j = 0; j < classes.length; j++) {
            int c = classes[j];
            if ((c == 7) || (c == 8) || (c == 9)) {
                classes[j] = 0;
            }
        }

        // A 5 whose preceding strong class is 1 becomes 1
        for (int j = 0; j < classes.length; j++) {
            if (classes[j] == 5) {
                // With no strong class before it, the base direction decides.
                int k = dir;
                for (int m = j - 1; m >= 0; --m) {
                    int c = classes[m];
                    if ((c == 1) || (c == 2)) {
                        k = c;
                        break;
                    }
                }

                if (k == 1) {
                    classes[j] = 1;
                }
            }
        }

        // Resolve neutrals from their neighbours, or the base direction if they differ
        for (int j = 0; j < classes.length; j++) {
            if (classes[j] == 0) {
                int k = j + 1;
                while ((k < classes.length) && (classes[k] == 0)) {
                    ++k;
                }

                // Sequences at either end use dir as the missing neighbour, and 5 or 6 counts as
                // 2; with dir 1, 1,0,0,2 gives 1,1,1,2 and 2,0,5 gives 2,2,5.
                int c1 = ((j > 0) ? classes[j - 1] : dir);
                int c2 = ((k < classes.length) ? classes[k] : dir);
                if ((c1 == 5) || (c1 == 6))
                    c1 = 2;
                if ((c2 == 5) || (c2 == 6))
                    c2 = 2;
                if (c1 != c2)
                    c1 = dir;
                while (j < k)
                    classes[j++] = c1;
            }
        }

        // Resolve direction
        levels = new int[classes.length];

        // Only class 2 gets the odd level 1; 5 and 6 get 2, and all else gets the base, 0 when dir
        // is 1 and 2 otherwise, so a class 1 run gets 2 under base direction 2.
        int baseLevel = dir == 1 ? 0 : 2;
        for (int j = 0; j < levels.length; j++) {
            int c = classes[j];
            if (c == 2)
                levels[j] = 1;
            else if ((c == 6) || (c == 5))
                levels[j] = 2;
            else
                levels[j] = baseLevel;
        }
    }

    private void mirrorBrackets() {
        // Pairs sit at indices 2k and 2k+1, so index^1 gives the partner: '(' at 0 maps to ')' at
        // 1, and '>' at 3 maps to '<' at 2.
        String s = "()<>[]{}" + '\u00ab' + '\u00bb' + '\u2039' + '\u203a' + '\u2264' + '\u2265';
        for (int i = 0; i < runs.size(); i++) {
            if (levels[i] % 2 == 1) {
                Glyph2 glyph = (Glyph2)runs.get(i);
                int index = s.indexOf(glyph.ch);
                if ((index != -1) && (s.charAt(index) == glyph.ch))
                    glyph.setChar(s.charAt(index ^ 1), false);
            }
        }
    }

    /**
     * Swaps characters, not run objects: each run keeps its style and slot but takes the character
     * from the reversed stretch, and setChar is called only where the character changed; stretches
     * of a single glyph fail the start < i - 1 test and are left as they are.
     */
    private void reverseRtlRuns() {
        char[] chs = new char[runs.size()];

        int start = Integer.MAX_VALUE;
        for (int i = 0; i < runs.size(); i++) {
            chs[i] = ((Glyph2)runs.get(i)).ch;
            if (levels[i] % 2 == 1) {
                start = Math.min(start, i);
            } else {
                if (start < i - 1) {
                    BidiUtil.reverse(chs, start, i - 0);
                }
                start = Integer.MAX_VALUE;
            }
        }
        if (start < runs.size() - 1)
            BidiUtil.reverse(chs, start, runs.size());

        for (int i = 0; i < runs.size(); i++) {
            Glyph2 glyph = (Glyph2)runs.get(i);
            if (chs[i] != glyph.ch)
                glyph.setChar(chs[i], true);
        }
    }

    /**
     * Lays out runs from startIndex along x from margin and returns the index where the line ends;
     * bestBreak holds the first space of the latest run of spaces, and nextBestBreak the index
     * just after the latest space.
     */
    private int findBreak(int margin, int width, boolean keepWhole) {
        if (vertical)
            // Vertical text is not broken
            return runs.size();

        double maxX = 0D;
        int bestBreak = 0;
        int nextBestBreak = 0;

        // Set up glyphs and find break points
        for (int i = startIndex; i < runs.size(); i++) {
            Glyph2 glyph = (Glyph2)runs.get(i);

            if (isSpace(glyph.ch)) {
                if (nextBestBreak != i)
                    bestBreak = i;
                nextBestBreak = i + 1;
            }

            glyph.layout(margin, maxX, 0D);
            maxX = glyph.xEnd;

            // E.g. "hello world" starting at 0 and overflowing at 'r' (index 8) has bestBreak 5,
            // so the line ends before the space.
            if (maxX > width - margin) {
                if (keepWhole) {
                    // Looking for the last place to add "..."
                    for (int p = i; p > startIndex; p--) {
                        Glyph2 glyph1 = (Glyph2)runs.get(p);
                        glyph1.setChar('.', false);

                        if (glyph1.font == null)
                            return p;

                        glyph1.layout(margin, glyph1.x, 0D);
                        glyph1.layout(margin, glyph1.xEnd, 0D);
                        glyph1.layout(margin, glyph1.xEnd, 0D);

                        if (Math.floor(glyph1.xEnd) <= width - margin) {
                            for (int j = p + 1; j < p + 3; j++) {
                                if (j < runs.size())
                                    runs.set(j, (Glyph2)glyph1.clone());
                                else
                                    runs.add((Glyph2)glyph1.clone());
                            }
                            return p + 3;
                        }
                    }

                    // When no position fits, the line keeps one glyph so that layout still moves
                    // forward.
                    return startIndex + 1;
                } else {
                    // Break the line here
                    if ((bestBreak > startIndex) || (margin > 0))
                        return bestBreak;
                    return (nextBestBreak > startIndex) ? nextBestBreak : Math.max(i, startIndex + 1);
                }
            }
        }

        // No break - fill up the whole string
        return runs.size();
    }

    /**
     * Returns the first non-space index at or after index, or runs.size() when only spaces remain.
     */
    private int skipSpaces(int index) {
        for (int i = index; i < runs.size(); i++) {
            if (!isSpace(((Glyph2)runs.get(i)).ch))
                return i;
        }
        return runs.size();
    }

    @Override
    boolean hitTest(int startX, int width, int truncate) {
        // Reset metrics
        this.width = this.height = this.lineDistance = this.ascender = this.descender = 0;

        // Calculate width and calculate endIndex
        endIndex = findBreak(startX, width, truncate <= 1);

        // Layout the runs
        double lx = 0;
        double ly = 0;

        // Sentinels of ±32000 let the first glyph set each extent.
        int maxX = -32000;
        int minX = 32000;
        int maxY = -32000;
        int minY = 32000;
        int lineGap = 0;
        for (int i = startIndex; i < endIndex; i++) {
            Glyph2 glyph = (Glyph2)runs.get(i);
            glyph.layout(startX, lx, ly);
            if (!vertical)
                lx = glyph.xEnd;
            else
                ly = glyph.yEnd;

            this.ascender = Math.max(glyph.ascender, ascender);
            this.descender = Math.max(glyph.descender, descender);
            lineGap = Math.max(glyph.extraHeight, lineGap);

            // Glyphs with a font add their bitmap box; others add only their end position along
            // the layout axis.
            if (glyph.font != null) {
                maxX = Math.max(maxX, (int)glyph.x + glyph.font.offsetX + glyph.font.width);
                minX = Math.min(minX, (int)glyph.x + glyph.font.offsetX);
                maxY = Math.max(maxY, (int)glyph.y + glyph.font.offsetY);
                minY = Math.min(minY, (int)glyph.y + glyph.font.offsetY - glyph.font.height);
            } else if (vertical) { // The glyph is a complex glyph
                maxY = Math.max(maxY, (int)Math.floor(glyph.yEnd));
                minY = Math.min(minY, (int)Math.ceil(glyph.yEnd));
            } else {
                maxX = Math.max(maxX, (int)Math.floor(glyph.xEnd));
                minX = Math.min(minX, (int)Math.ceil(glyph.xEnd));
            }
        }

        // Font metrics apply to every line except the last one with only spaces after it, which
        // uses its tight glyph box instead.
        if (!isLast || (skipSpaces(endIndex) < runs.size())) {
            // Metrics from the font; glyphs are later offset by the ascender
            maxY = ascender;
            int j = -descender;
            if (!vertical) {
                this.width = (int)Math.round(lx);
                this.height = this.ascender + this.descender;
                lineDistance = this.ascender + lineGap;
            } else {
                this.width = maxX - minX;
                this.height = -(int)Math.round(ly);
                ascender = this.height - descender;
                lineDistance = ascender + lineGap;
            }
        } else {
            // In the last line, the size is the extent of the glyphs.
            this.width = maxX - minX;
            this.height = maxY - minY;
            lineDistance = this.height;
            this.ascender = this.height;
            this.descender = 0;
        }

        // Bidi levels to directions
        if ((levels != null) && (endIndex > startIndex)) {
            // From the highest level down to the lowest odd one, each maximal range at or above
            // that level is reversed; e.g. levels 0,1,1,0 reverse only the middle two runs.
            int maxLevel = -2147483647;
            int minLevel = Integer.MAX_VALUE;
            for (int i = startIndex; i < endIndex; ++i) {
                int l = levels[i];
                if (l > maxLevel)
                    maxLevel = l;
                if (l < minLevel)
                    minLevel = l;
            }
            if (minLevel % 2 == 0)
                minLevel++;
            if (maxLevel >= minLevel) {
                for (int l = maxLevel; l >= minLevel; l--) {
                    // Reverses each range of levels[] >= level
                    for (int i = startIndex; i < endIndex; i++) {
                        if (levels[i] >= l) {
                            int j = i + 1;
                            while ((j < endIndex) && (levels[j] >= l))
                                ++j;

                            int k = j - 1;
                            while (i < k) {
                                // List.set returns the element it replaced, so this swaps runs i
                                // and k in one statement.
                                runs.set(k, (Glyph2)runs.set(i, (Glyph2)runs.get(k)));
                                ++i;
                                --k;
                            }

                            i = j - 1;
                        }
                    }
                }

                // After the reordering, the glyph positions are out of sequence, so they are recalculated.
                if (!vertical) {
                    // Each run keeps its width but is placed right after the previous one, e.g.
                    // widths 5 and 7 end up at 0-5 and 5-12.
                    double x = 0D;
                    for (int i = startIndex; i < endIndex; i++) {
                        Glyph2 glyph = (Glyph2)runs.get(i);
                        double runWidth = glyph.xEnd - glyph.x;
                        glyph.x = x;
                        x += runWidth;
                        glyph.xEnd = x;
                    }
                } else {
                    double y = 0D;
                    for (int i = startIndex; i < endIndex; i++) {
                        Glyph2 glyph = (Glyph2)runs.get(startIndex + i);
                        double hy = glyph.yEnd - glyph.y;
                        glyph.y = y;
                        y += hy;
                    }
                }
            }
        }

        // Offset the y to the top-baseline
        for (int i = startIndex; i < endIndex; i++)
            ((Glyph2)runs.get(i)).y -= maxY;

        // Return true if the last allowed line was cut while more text remained
        if ((endIndex >= runs.size()) || (truncate > 1))
            return false;
        // Also reached when truncate is at most 1, meaning findBreak added the ellipsis.
        return true;
    }

    @Override
    TTFText cloneText() {
        // If only spaces follow the break there is no next line; otherwise the next line starts at
        // the first non-space run, shares runs and levels, and is not marked last.
        int sc = skipSpaces(endIndex);
        if (sc >= runs.size())
            return null;
        return new RichText(area, runs, levels, sc, vertical);
    }

    private boolean isSpace(char c) {
        // Space, tab and the characters from 8192 to 8203, as checked by MathUtil.isBetween, count
        // as spaces.
        return (c == ' ') || (c == 9) || MathUtil.isBetween(8192, c, 8203);
    }

    @Override
    public int getWidth() {
        return width;

    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getLineDistance() {
        return lineDistance;
    }

    @Override
    public int getAscender() {
        return ascender;
    }

    @Override
    public int getDescender() {
        return descender;
    }

    @Override
    public void draw(int x, int y, int color, int shadowColor) {
        renderTo(area, x, y, color, shadowColor);
    }

    @Override
    void renderTo(DrawArea target, int x, int y, int color, int shadowColor) {
        // Nothing is drawn for an empty line, including before hitTest has set endIndex.
        if (startIndex >= endIndex)
            return;
        int textARGB = target.getARGBColor(color);

        // The value passed as shadowColor is used only as the alignment for both offsets.
        int adjustedX = x - DrawArea.getAlignOffsetX(width, shadowColor);
        int adjustedY = y - DrawArea.getAlignOffsetY(height, shadowColor);

        // Draw the background
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        // Chart.Transparent serves as "no color"; adjacent runs with the same color, top and bottom are
        // merged into one rectangle.
        int currentBgColor = Chart.Transparent;
        // Backgrounds are drawn before the glyphs, so the text is painted over them.
        for (int i = startIndex; i < endIndex; i++) {
            Glyph2 glyph = (Glyph2)runs.get(i);
            if (glyph.bgColor != Chart.Transparent) {
                int runX = adjustedX + (int)MathUtil.round(glyph.x);
                int runY = vertical ? adjustedY - (int)MathUtil.round(glyph.y) + glyph.ascender : adjustedY;
                int runEndX = adjustedX + (int)MathUtil.round(glyph.xEnd) - 1;
                int runEndY = adjustedY - (int)MathUtil.round(glyph.y) + descender - 1;
                // E.g. two red runs covering 0-9 and 10-19 with equal top and bottom merge because
                // 9 + 1 == 10, giving one rect from 0 to 19.
                if ((currentBgColor == glyph.bgColor) && (startY == runY) && (endY == runEndY) && (endX + 1 == runX)) {
                    endX = runEndX;
                } else {
                    if (currentBgColor != Chart.Transparent)
                        target.rect(startX, startY, endX, endY, currentBgColor, currentBgColor);
                    currentBgColor = glyph.bgColor;
                    startX = runX;
                    startY = runY;
                    endX = runEndX;
                    endY = runEndY;
                }
            }
        }
        // Draws the last pending rectangle.
        if (currentBgColor != Chart.Transparent)
            target.rect(startX, startY, endX, endY, currentBgColor, currentBgColor);

        // Draw the text
        target.drawGlyphs(runs, startIndex, endIndex, adjustedX, adjustedY, textARGB);

        // Draw the underlines
        int currentUlColor = Chart.Transparent;
        int currentUlStartX = 0;
        int currentUlEndX = 0;
        int currentUlY = 0;
        int currentUlThickness = 0;
        for (int i = startIndex; i < endIndex; i++) {
            Glyph2 ch = (Glyph2)runs.get(i);
            // A run color of -1 means the line's text color.
            int runARGB = (ch.color == -1) ? textARGB : ch.color;
            if (ch.underline > 0) {
                int runX = adjustedX + (int)Math.round(ch.x);
                int runEndX = adjustedX + (int)Math.round(ch.xEnd) - 1;
                // Puts the line below the baseline by 1, plus a fifth of the descender, plus half
                // the thickness; height 20, descender 5 and underline 2 give adjustedY + 18.
                int underlineY = adjustedY + height - descender + 1 + descender / 5 + ch.underline / 2;
                // Runs join one line only when color, y and thickness match and they touch end to
                // start, as with backgrounds.
                if ((runARGB == currentUlColor) && (runX == currentUlEndX + 1) && (underlineY == currentUlY) &&
                    (ch.underline == currentUlThickness))
                    currentUlEndX = runEndX;
                else {
                    if (currentUlColor != Chart.Transparent)
                        target.line(currentUlStartX, currentUlY, currentUlEndX, currentUlY, currentUlColor,
                                    currentUlThickness);
                    currentUlStartX = runX;
                    currentUlEndX = runEndX;
                    currentUlY = underlineY;
                    currentUlColor = runARGB;
                    currentUlThickness = ch.underline;
                }
            }
        }

        // Draws the last pending underline.
        if (currentUlColor != Chart.Transparent)
            target.line(currentUlStartX, currentUlY, currentUlEndX, currentUlY, currentUlColor, currentUlThickness);
    }

    @Override
    public String toString() {
        // Lists the line's characters in their current, possibly reordered, order; gives empty
        // quotes before hitTest has run.
        String s = "\"";
        for (int i = startIndex; i < endIndex; i++)
            s = s + ((Glyph2)runs.get(i)).ch;
        return s + "\"";
    }
}
