package RalriTia;

//
// Template with placeholder substitution and escaping
//
class DrawContext
{
    private String template;
    // Flags: 1 = HTML escape, 2 = URL escape, 4 = '&' delimited placeholders, 8 = JS escape
    private int flags;
    private boolean escapeCdml;
    private int placeholderStart;
    private int searchPos;
    private String format;
    private boolean inBrace;
        
    DrawContext(String value, int escapeFlag)
    {
        reset(value, escapeFlag);
    }
        
    void reset(String value, int escapeFlag)
    {
        if (value == null)
            value = "";
        template = value;
        flags = escapeFlag;
        placeholderStart = 0;
        searchPos = 0;
        escapeCdml = (0 != (flags & 1)) || (0 != (flags & 2)) ||
            (0 != (flags & 8));
        format = null;
        inBrace = false;
        
        if ((0 != (flags & 2)) && (value.length() >= 11) &&
            ("javascript:".equalsIgnoreCase(value.substring(0, 11))))
        {
            flags = (flags & ~2) | 1;
        }
    }
    
    private int findQueryStart(int p0)
    {
        int p1 = template.indexOf('&', p0);
        if ((-1 == p1) || (p1 + 1 >= template.length()))
            return -1;
        int p2 = template.indexOf('&', p1 + 1);
        
        // Must have at least two ampersands
        if (-1 == p2)
            return -1;
            
        // Cannot have { before the second &
        int p3 = template.indexOf('{', p1 + 1);
        return ((-1 == p3) || (p3 >= p2)) ? p1 : -1;
    }
    
    private String nextPlaceholder()
    {
        if (searchPos == -1)
            return null;
        
        String ret;
        for(;;)
        {
            placeholderStart = template.indexOf('{', searchPos);
            
            if ((placeholderStart == -1) && 0 != (flags & 4))
                placeholderStart = findQueryStart(searchPos);      
            else if (0 != (flags & 4))
            {
                int p1 = findQueryStart(searchPos);
                if (-1 != p1)
                    placeholderStart = Math.min(placeholderStart, p1);
            }
            
            if ((placeholderStart == -1) || (placeholderStart >= template.length() - 1))
            {
                inBrace = false;
                searchPos = -1;
                ret = null;
                break;
            }
                
            // '{' found but is it a name or an expression?
            if (inBrace)
            {
                int next = template.indexOf('}', searchPos);
                inBrace = next >= placeholderStart;
            }
            int equalSign = MathUtil.skipWhitespace(template, placeholderStart + 1);
            if ((equalSign != -1) && (template.charAt(equalSign) == '='))
            {
                if (equalSign != placeholderStart + 1)
                {
                    StringBuffer buf = new StringBuffer(template);
                    buf.setCharAt(placeholderStart + 1, '=');
                    buf.setCharAt(equalSign, ' ');
                    template = buf.toString();
                }    

                inBrace = true;
                searchPos = placeholderStart + 1;
                continue;
            }
                
            // Search for the closing
            char endChar = (template.charAt(placeholderStart) == '{') ? '}' : '&';
            searchPos = template.indexOf(endChar, placeholderStart + 1);  
            
            if (searchPos == -1)
            {
                ret = null;
                break;
            }
                
            // Extract the formatting template
            int colonIndex = template.indexOf('|', placeholderStart);
            if ((colonIndex == -1) || (colonIndex > searchPos))
                colonIndex = searchPos;
            if (searchPos > colonIndex + 1)
            {    
                format = template.substring(colonIndex + 1, searchPos);
                if (inBrace)
                    format = (char)1 + format;
            }
            else
                format = inBrace ? "\u0001" : null;
            if (searchPos >= template.length() - 1)
                searchPos = -1;
            else
                searchPos += 1;

            // An empty name gives null
            ret = (colonIndex > placeholderStart + 1) ? template.substring(placeholderStart + 1, colonIndex) : null;
            break;
        }
        return ret;
    }
        
    //
    // Escape characters in a string with the HTML entity escape mechanism (0), 
    // % escape mechanism (1), or slash escape mechanism (2).
    // 
    static String escapeChars(String text, String escapeChars, int method)
    {
        int p = MathUtil.indexOfAny(text, 0, escapeChars);
        if (p == -1)
            return text;
        StringBuffer ret = new StringBuffer();
        int start = 0;
        while (p != -1)
        {
            ret.append(text.substring(start, p));
            char ch = text.charAt(p);
            switch(method)
            {
            case 0: // HTML
                {
                    ret.append('&');
                    ret.append('#');
                    ret.append(Integer.toString(ch));
                    ret.append(';');
                    break;
                }
            case 1: // URI
                {
                    ret.append('%');
                    if (ch < 16)
                        ret.append('0');
                    ret.append(Integer.toHexString(ch));
                    break;
                }
            case 2: // JS
                {
                    ret.append('\\');
                    ret.append((ch == '\n') ? 'n' : ch);
                    break;
                }
            }
            start = p + 1;
            p = MathUtil.indexOfAny(text, start, escapeChars);
        }     
        ret.append(text.substring(start));
        
        return ret.toString();
    }
    
    //
    // Find next symbol
    //
    String nextName()
    {
        String ret = nextPlaceholder();
            
        for(;;)
        {
            if (ret == null)
                break;
            if (format != null)
                break;
                
            // Modifiers
            if (ret.equals("escape_html"))
                flags |= 1;
            else if (ret.equals("noescape_html"))
                flags &= ~(1 | 8);
            else if (ret.equals("escape_url"))
                flags |= 2;
            else if (ret.equals("noescape_url"))
                flags &= ~2;
            else if (ret.equals("escape_cdml"))
                escapeCdml = true;
            else if (ret.equals("noescape_cdml"))
                escapeCdml = false;
            else if (ret.equals("escape_js"))
                flags |= 8;
            else if (ret.equals("noescape_js"))
                flags &= ~8;
            else
            {
                // not a modifier
                break;
            }    
                
            // Modifier found
            replaceCurrent((String)null);
            ret = nextPlaceholder();
        }
            
        return ret;
    }
    
    //
    // Get the format
    //
    String getFormat() 
    { 
        return format; 
    }
    
    //
    // Substitute expressions for a valueFormatter
    //
    String substitute(ValueFormatter valueFormatter)
    {
        if (valueFormatter != null)
        {
            int p1 = 0;
            do
            {
                int p0 = template.indexOf("{=", p1);
                if (p0 == -1)
                    break;
                int p2 = template.indexOf('}', p0);
                if (p2 == -1)
                    break;
                p1 = template.indexOf('|', p0);
                if ((p1 == -1) || (p1 > p2))
                    p1 = p2;
                format = (p2 > p1 + 1) ? template.substring(p1 + 1, p2) : null;
                ExpressionParser expr = new ExpressionParser(template, p0 + 2, p1);
                double val = expr.evaluate();
                p1 = replaceSpan(valueFormatter.format(format, val), p0, (p2 >= (template.length() - 1)) ? -1 : (p2 + 1));
            } while ( p1 >= 0);
        }
        
        return template;
    }

    //
    // Replace the current item with a value
    //
    void replaceCurrent(String value)
    {
        searchPos = replaceSpan(value, placeholderStart, searchPos);
    }

    //
    // Replace the fromPos..toPos with a value
    //
    int replaceSpan(String value, int fromPos, int toPos)
    {
        // Get the value as a string (if it is null, replace it with an empty string)
        if (value == null)
            value = "";

        if (!inBrace)
        {
            // Handling the <* *> tags for simple escaping.
            if ((-1 != value.indexOf("<*")) && escapeCdml)
            {
                // The text contain one or more <* *> tags. Simple escaping works by removing each
                // tag, with <*br*> mapped to a space. So first allocate a builder for the final result
                StringBuffer escapedVal = new StringBuffer(value.length());
                int valPos = 0;
                while(valPos < value.length())
                {
                    // A tag is found if there is a <* that is unescaped
                    char ch = value.charAt(valPos++);
                    if ((ch == '<') && (valPos < value.length()) && (value.charAt(valPos) == '*'))
                    {
                        // A tag is found
                        if ((valPos + 4 < value.length()) && (value.charAt(valPos + 1) == 'b') &&
                            (value.charAt(valPos + 2) == 'r') && (value.charAt(valPos + 3) == '*') &&
                            (value.charAt(valPos + 4) == '>'))
                        {
                            escapedVal.append(' ');
                        }
                    
                        // Skip until the next *>, or the end of text if *> is not found
                        valPos = value.indexOf("*>", valPos + 1);
                        if (valPos == -1)
                            break;
                        else
                            valPos += 2;
                    }
                    else
                    {
                        // A tag is not started. If the current character is a < which is escaped
                        // with a < (that is, there are <<* in the value), then we need to skip 
                        // the next < (so <<* becomes <*).
                        if ((ch == '<') && (valPos + 1 < value.length()) && (value.charAt(valPos) == '<') && (value.charAt(valPos + 1) == '*'))
                        {
                            // Handle <<* -> <*
                            ++valPos;
                        }
                        
                        // Add the character to the escaped value as normal
                        escapedVal.append(ch);
                    }
                }
                
                // Replace value with the escaped version    
                value = escapedVal.toString();
            }

            // URL escape
            if (0 != (flags & 2))
                value = escapeChars(value, " %?&+=#", 1);

            // JS escape
            if (0 != (flags & 8))
                value = escapeChars(value, "\'\"\n\\", 2);

            // HTML escape
            if ((0 != (flags & 1)) || (0 != (flags & 2)))
                value = escapeChars(value, "&'\"<>", 0);
        }

        // Replace part of the template with the value
        StringBuffer buffer = new StringBuffer(template);
        if (toPos == -1)
            buffer.replace(fromPos, buffer.length(), value);
        else
        {
            buffer.replace(fromPos, toPos, value);
            toPos = fromPos + value.length();
        }
        template = buffer.toString();
        return toPos;
    }
}
