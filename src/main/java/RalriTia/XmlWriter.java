package RalriTia;

//
// The chained writer of the chart model, which the web viewer puts into its page as a script
// object: elements are {...} objects holding named attributes and children, values are [...]
// lists. Every call returns the writer; toString() gives the text.
//
class XmlWriter
{
    private final StringBuilder out = new StringBuilder();
    private boolean fresh = true; // just after '{', '[' or a name: the next item needs no comma

    private XmlWriter next()
    {
        // A comma goes only between items, never after an opening bracket or a name.
        if (!fresh)
            out.append(',');
        fresh = true;
        return this;
    }

    private XmlWriter name(String name)
    {
        next().text(name);
        // text cleared fresh, so it is set again: the value after the colon takes no comma.
        out.append(':');
        fresh = true;
        return this;
    }

    private void text(String s)
    {
        out.append('"');
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < ' ')
                out.append(String.format("\\u%04x", (int)c));
            else
                out.append(c);
        }
        out.append('"');
        fresh = false;
    }

    private void number(double v)
    {
        out.append(numberText(v));
        fresh = false;
    }

    // Whole numbers are written without a fraction: 5, not 5.0.
    private static String numberText(double v)
    {
        // The 1e15 bound keeps the long cast exact; larger values, NaN and infinity go through
        // String.valueOf.
        return (v == Math.rint(v) && Math.abs(v) < 1e15) ? String.valueOf((long)v) : String.valueOf(v);
    }

    XmlWriter beginElement()
    {
        next().out.append('{');
        return this;
    }

    XmlWriter endElement()
    {
        // Closing needs no comma check; clearing fresh gives the following sibling its comma.
        out.append('}');
        fresh = false;
        return this;
    }

    // Names the child element or value list that follows.
    XmlWriter beginChild(String name)
    {
        return name(name);
    }

    XmlWriter attribute(String name, String value)
    {
        name(name);
        // A null value is written as the bare null literal, unquoted.
        if (value == null)
            out.append("null");
        else
            text(value);
        fresh = false;
        return this;
    }

    XmlWriter attribute(String name, double value)
    {
        name(name).number(value);
        return this;
    }

    XmlWriter arrayAttribute(String name, double[] values)
    {
        name(name).beginValue();
        if (values != null)
            for (double v : values)
                writeValue(v);
        return endEntry();
    }

    // An entry keyed by a number, such as an axis label by its position.
    XmlWriter beginEntry(double key)
    {
        // The key is escaped like any name, so it appears quoted, as "2".
        return name(numberText(key));
    }

    // Opens a value list, closed by endEntry.
    XmlWriter beginValue()
    {
        next().out.append('[');
        return this;
    }

    XmlWriter endEntry()
    {
        out.append(']');
        fresh = false;
        return this;
    }

    XmlWriter writeText(String s)
    {
        next().text((s == null) ? "" : s);
        return this;
    }

    XmlWriter writeValue(double v)
    {
        next().number(v);
        return this;
    }

    public String toString()
    {
        return out.toString();
    }
}
