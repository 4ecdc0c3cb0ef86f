/*
 * A label that registers itself with a TextBoxGroup when constructed and inherits every unset
 * property and its text from that group. The resolver then produces the final text from the key.
 */
package RalriTia;

class LinkedTextBox extends LabelBox
{
    private TextBoxGroup parent;
    private TextResolver resolver;
    private Object key;

    LinkedTextBox(DrawArea area, TextBoxGroup p, TextResolver r, Object k)
    {
        super(area);
        parent = p;
        resolver = r;
        key = k;

        parent.addChild(this);
    }

    void detach()
    {
        parent.removeChild(this);
    }

    @Override
    LabelBox defaults()
    {
        return parent;
    }

    @Override
    String getText()
    {
        // The label's own text is used first, then the group's text. The resolver only ever sees
        // non-empty text.
        String ret = super.getText();
        if (MathUtil.isNullOrEmpty(ret))
            ret = parent.getText();

        // Text equal to "{none}" suppresses the text.
        if ((MathUtil.isNullOrEmpty(ret)) || ("{none}".equals(ret)))
            return null;

        return resolver.resolve(ret, key);
    }
}
