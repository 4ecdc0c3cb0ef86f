/*
 * A label that keeps a list of child labels, reports the largest child width and height, and
 * passes invalidation on to every child.
 */
package RalriTia;

import java.util.ArrayList;

class TextBoxGroup extends LabelBox
{
    private ArrayList children = new ArrayList();

    TextBoxGroup(DrawArea area)
    {
        super(area);
    }

    void addChild(LabelBox b)
    {
        children.add(b);
    }

    void removeChild(LabelBox b)
    {
        children.remove(b);
    }

    @Override
    void invalidate()
    {
        // Children fall back to this group's text and font values, so any change here must reset
        // each child's layout.
        for (int i = 0; i < children.size(); ++i)
            ((LabelBox)children.get(i)).invalidate();
    }

    public int getWidth()
    {
        // With no children the result is 0.
        int ret = 0;
        for (int i = 0; i < children.size(); ++i)
            ret = Math.max(ret, ((LabelBox)children.get(i)).getWidth());
        
        return  ret;
    }

    public int getHeight()
    {
        int ret = 0;
        for (int i = 0; i < children.size(); ++i)
            ret = Math.max(ret, ((LabelBox)children.get(i)).getHeight());
        
        return  ret;
    }
}
