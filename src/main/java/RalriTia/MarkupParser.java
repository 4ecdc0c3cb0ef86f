/*
 * Splits CDML markup into segments, one per nextSegment call. Each call scans from a saved
 * position to the next newline or recognised <* *> tag, returns the text before it and records in
 * segmentType what ended the segment. For block and img tags it calls parseTagAttributes, which
 * resets every public layout field to its default and then fills in those the tag names. Callers
 * must therefore read those fields after the call that returned the segment and before the next
 * call.
 */
package RalriTia;

import java.util.StringTokenizer;

//
// Parse CDML markup text
//
class MarkupParser
{
    MarkupParser(String markup)
    {
        text = markup;
    }

    /**
     * Alignment codes come from parseAlignment; the halign default 5 is the code for left.
     */
    int valign = 0;
    int halign = 5;
    int width = -1;
    int height = -1;
    int maxWidth = -1;
    int truncate = -1;
    double angle = 0;
    int color = Chart.Transparent;
    int edgeColor = 0xffffffff;
    int raisedEffect = 0;
    int cornerTopLeft = 0;
    int cornerTopRight = 0;
    int cornerBottomRight = 0;
    int cornerBottomLeft = 0;
    int marginBottom = 0;
    int marginLeft = 0;
    int marginTop = 0;
    int marginRight = 0;
    double lineSpacing = 1.0;
    /**
     * The value is '>' for plain text or a closing tag, '\n' for a line break, '<' for a block tag
     * and 'i' for an image tag; it is reset to '>' on every nextSegment call.
     */
    char segmentType = '>';
    String image = null;
    int rtlMode = 0; // 0(ltr), 1(rtl-0), 2(rtl-1)
    
    private String text;
    private int position;
    
    String nextSegment()
    {
        int ret;
        int tag2;
        int tag1;
        
        ret = tag2 = tag1 = position;
        segmentType = '>';
        while ((text != null) && (text.length() > position))
        {
            // Skip "<*" that is preceded by "<" (escaped)
            tag1 = text.indexOf("<*", position);
            // A <* directly after another < is escaped text, not a tag; testing tag1 == ret first
            // keeps charAt from reading index -1 when the text starts with a tag.
            while (-1 != tag1)
            {
                if ((tag1 == ret) || (text.charAt(tag1 - 1) != '<'))
                    break;
                tag1 = text.indexOf("<*", tag1 + 2);
            }
            if (tag1 == -1)
                tag1 = text.length();
            
            position = text.indexOf('\n', position);
            if (position == -1)
                position = text.length();
            
            // When neither a tag nor a newline remains, the segment runs to the end of the text.
            if ((text.length() == tag1) && (text.length() == position))
                break;
            else if (tag1 >= position)
            {
                // Newline, which are not in tags
                tag1 = position++;
                // The newline itself is left out of the returned text, and position moves past it.
                segmentType = '\n';
                break;
            }
            else
            {
                tag2 = text.indexOf("*>", tag1);
                // An unterminated tag swallows the rest of the text; otherwise tag2 points just
                // past the *>.
                if (tag2 == -1)
                    tag2 = text.length();
                else
                    tag2 += 2;
                position = tag2;
                    
                // Tag1..tag2 is a tag. Handle it by parsing the name
                int name = MathUtil.skipWhitespace(text, tag1 + 2); 
                
                // When no name follows the <*, tag1 is set to the end of the text, so the returned
                // segment includes the <* itself and the next call returns null.
                if (-1 == name)
                {
                    // End with "<*"
                    tag1 = text.length();
                    tag2 = tag1;
                    position = tag2;
                    break;
                }
                else if ((text.charAt(name) == '/') && ((text.length() <= name + 1) ||
                    ("b \t*".indexOf(text.charAt(name + 1)) != -1)))
                {
                    // Closing tag such as <*/*>
                    break;
                }
                else if (isTagAt(name, "br"))
                {
                    // <br>
                    segmentType = '\n';
                    break;
                }
                else if (isTagAt(name, "block"))
                {
                    // block
                    segmentType = '<';
                    // The text before the tag is returned, while the tag's attributes go into the
                    // public fields for the caller to use with this segmentType.
                    parseTagAttributes(name, tag2);
                    break;
                }
                else if (isTagAt(name, "img"))
                {
                    // image
                    segmentType = 'i';
                    parseTagAttributes(name, tag2);
                    break;
                }
                else
                {
                    // Other tags are skipped
                    tag1 = position;
                }
            }
        }
        
        // Unrecognised tags stay inside the returned text: for "a<*font*>b\n" the font tag is
        // stepped over, the newline ends the segment, and "a<*font*>b" comes back with segmentType
        // '\n'. Null means no text is left.
        return ((text != null) && (ret < text.length())) ? text.substring(ret, tag1) : null;
    }
    
    private void parseTagAttributes(int p1, int p2)
    {
        angle = 0;
        halign = 5;
        valign = 0;
        lineSpacing = 1;
        image = null;
        width = -1;
        height = -1;
        maxWidth = -1;
        truncate = -1;
        color = Chart.Transparent;
        edgeColor = 0xffffffff;
        raisedEffect = 0;
        cornerBottomLeft = 0;
        cornerBottomRight = 0;
        cornerTopRight = 0;
        cornerTopLeft = 0;
        marginBottom = 0;
        marginLeft = 0;
        marginRight = 0;
        marginTop = 0;
        rtlMode = 0;
            
        int p3 = p2;
        // Drop the trailing *> so the last attribute value does not include it; an unterminated
        // tag has none to drop.
        if ((p2 - p1 > 1) && (text.charAt(p2 - 2) == '*') && (text.charAt(p2 - 1) == '>'))
            p3 -= 2;
        String s = text.substring(p1, p3);

        AttrParser parser = new AttrParser(s);
        while (parser.nextPair())
        {
            // Keys are trimmed and lower-cased, so HALIGN and halign match alike, while values are
            // passed on as given.
            String tag = parser.getKey().trim().toLowerCase();
            String value = parser.getValue();
            if (tag.equals("halign"))
                halign = parseAlignment(value);
            else if (tag.equals("valign"))
                valign = parseAlignment(value);
            else if (tag.equals("angle"))
                angle = MathUtil.parseDouble(value);
            else if (tag.equals("linespacing"))
                lineSpacing = MathUtil.parseDouble(value);
            else if (tag.equals("img"))
            {
                image = value;
                // For a value that starts with a single @ and has a ( with no ) after it, the rest
                // up to ) is read from the parser and joined back on with a comma.
                if ((image.length() > 2) && (image.charAt(0) == '@') && (image.charAt(1) != '@'))
                {
                    p1 = image.indexOf('(');
                    p2 = image.indexOf(')', p1);
    
                    // The value was cut inside the parentheses, so read the rest of it
                    if ((p1 > 0) && (p2 <= p1))
                        image += ',' + parser.readUntil(')') + ')';
                }
            }
            else if (tag.equals("width"))
                width = MathUtil.parseInt(value, 10);
            else if (tag.equals("height"))
                height = MathUtil.parseInt(value, 10);
            else if (tag.equals("size"))
                width = height = MathUtil.parseInt(value, 10);
            else if (tag.equals("maxwidth"))
                maxWidth = MathUtil.parseInt(value, 10);
            else if (tag.equals("truncate"))
                truncate = MathUtil.parseInt(value, 10);
            else if (tag.equals("bgcolor") || tag.equalsIgnoreCase("color"))
                color = MathUtil.parseInt(value, 16);
            else if (tag.equals("edgecolor"))
                edgeColor = MathUtil.parseInt(value, 16);
            else if (tag.equals("margin"))
            {
                // One number sets all four margins and no number sets them to 0. Two or more are
                // read as top, right, bottom, left, with missing ones set to 0; for example, "2 4"
                // gives top 2, right 4, bottom 0 and left 0.
                double[] a = parseDoubles(value);
                if (MathUtil.arrayLength(a) <= 1)
                {
                    int i = (MathUtil.arrayLength(a) == 1) ? (int)MathUtil.round(a[0]) : 0;
                    marginLeft = i;
                    marginBottom = i;
                    marginRight = i;
                    marginTop = i;
                }
                else
                {
                    marginTop = (int)MathUtil.round(a[0]);
                    marginRight = (int)MathUtil.round(a[1]);
                    marginBottom = (a.length > 2) ? (int)MathUtil.round(a[2]) : 0;
                    marginLeft = (a.length > 3) ? (int)MathUtil.round(a[3]) : 0;
                }
            }
            else if (tag.equals("roundedcorners"))
            {
                double[] a = parseDoubles(value);
                // Up to three numbers use only the first one for every corner, so "3 5" rounds all
                // corners by 3. Four or more set top-left, top-right, bottom-right and bottom-left
                // in that order.
                if (MathUtil.arrayLength(a) <= 3)
                {
                    int i = (MathUtil.arrayLength(a) >= 1) ? (int)MathUtil.round(a[0]) : 0;
                    cornerBottomLeft = i;
                    cornerBottomRight = i;
                    cornerTopRight = i;
                    cornerTopLeft = i;
                }
                else
                {
                    cornerTopLeft = (int)MathUtil.round(a[0]);
                    cornerTopRight = (int)MathUtil.round(a[1]);
                    cornerBottomRight = (int)MathUtil.round(a[2]);
                    cornerBottomLeft = (int)MathUtil.round(a[3]);
                }
            }
            else if (tag.equals("raisedeffect"))
                raisedEffect = MathUtil.parseInt(value, 10);
            else if (tag.equals("rtl"))
            {
                // rtl=0 selects mode 1, a positive value mode 2 and a negative value mode 0.
                int rtl = MathUtil.parseInt(value, 10);
                if (rtl == 0)
                    rtlMode = 1;
                else if (rtl > 0)
                    rtlMode = 2;
                else
                    rtlMode = 0;
            }
        }
        // Without an explicit maxwidth, the tag's width (or -1) serves as the limit.
        if (maxWidth == -1)
            maxWidth = width;
    }
    
    private boolean isTagAt(int pos, String tag)
    {
        // The match ignores case and must end at the end of the text or at a space, tab, *, comma
        // or =, so br matches <*br*> but not <*brx*>.
        return text.regionMatches(true, pos, tag, 0, tag.length()) && ((text.length() <= pos + tag.length()) ||
            (" \t*,=".indexOf(text.charAt(pos + tag.length())) != -1));
    }
    
    private boolean startsWithIgnoreCase(String s, String prefix)    
    {
      return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }
    
    private double[] parseDoubles(String src)
    {
        // Null or empty input gives an empty array; otherwise tokens are split on spaces and the
        // array is shrunk to the count read.
        if (MathUtil.isNullOrEmpty(src))
            return new double[0];
        StringTokenizer tokens = new StringTokenizer(src, " ");
        double[] ret = new double[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreElements())
        {
            String token = tokens.nextToken();
            if (!MathUtil.isNullOrEmpty(token))
                ret[i++] = MathUtil.parseDouble(token);
        }
        return MathUtil.resize(ret, i);
    }
    
    private int parseAlignment(String d)
    {
        // Case-insensitive prefix tests run in this order, so "Middle" gives 3 and "rightmost"
        // gives 6; unmatched text yields 0, the same as baseline.
        if (startsWithIgnoreCase(d, "top"))
            return 1;
        else if (startsWithIgnoreCase(d, "bottom"))
            return 2;
        else if (startsWithIgnoreCase(d, "center"))
            return 3;
        else if (startsWithIgnoreCase(d, "middle"))
            return 3;
        else if (startsWithIgnoreCase(d, "abscenter"))
            return 4;
        else if (startsWithIgnoreCase(d, "absmiddle"))
            return 4;
        else if (startsWithIgnoreCase(d, "baseline"))
            return 0;
        else if (startsWithIgnoreCase(d, "left"))
            return 5;
        else if (startsWithIgnoreCase(d, "right"))
            return 6;
        else
            return 0;
    }
}
