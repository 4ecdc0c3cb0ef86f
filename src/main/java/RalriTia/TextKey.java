package RalriTia;

//
// A label provider that returns a fixed text
//
class TextKey extends LabelProvider
{
    private String text;

    //
    // Constructor
    //
    TextKey(String t)
    {
        text = t;
    }

    //
    // Generate the formatted text.
    //
    @Override
    String formatText(String origFormat, int dataSetIndex)
    {
        // Index 0 returns the text as is
        if (dataSetIndex == 0)
            return text;

        // Replace the "label" and "dataSetName" fields with the text
        DrawContext d = new DrawContext(origFormat, dataSetIndex);
        // Index 0 returns the text and ignores origFormat. Otherwise only the label and
        // dataSetName fields are replaced by the text.
        String elementName;
        while ((elementName = d.nextName()) != null)
            if (elementName.equals("label") || elementName.equals("dataSetName"))
                d.replaceCurrent(text);

        return d.substitute(null);
    }
}
