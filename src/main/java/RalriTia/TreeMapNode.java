package RalriTia;

import java.util.ArrayList;
import java.util.Date;

/// TreeMapNode represents a node in a TreeMapChart. It can be a branch node, which has child
/// nodes, or a leaf node, which can be drawn with a filled rectangle.
public class TreeMapNode implements Comparable {
    /**
     * Chart.NoValue means the node's value is the sum of its children's values.
     */
    private double value = Chart.NoValue;
    private String label = null;
    AngledBoxWidth labelFormat = null;

    /**
     * -1 colors and a -2147483647 border width mean inherit from the level prototype when drawing.
     */
    int fillColor = -1;
    int borderColor = -1;
    int borderWidth = -2147483647;

    TreeMapNode parent = null;
    private ArrayList children = null;
    DataRecords extraFields = null;

    /**
     * These are unset markers that TreeMapChart resolves through the level prototype and then the
     * ancestors: layoutMethod and layoutOption <= 0, layoutDirection 0, aspectRatio NoValue, and
     * sorting below -1.
     */
    int layoutMethod = 0;
    int layoutOption = 0;
    int layoutDirection = 0;
    double aspectRatio = Chart.NoValue;
    int sorting = -2;

    private double x1 = 0;
    private double y1 = 0;
    private double x2 = 0;
    private double y2 = 0;

    int index = 0;
    private double totalValue = Chart.NoValue;
    TreeMapNode[] sortedChildren = null;

    //
    // Constructor
    //
    TreeMapNode(TreeMapNode parent, double value, String label, int fillColor)
    {
        // A fillColor of -1 inherits the level prototype's fill.
        this.parent = parent;
        this.value = value;
        this.label = label;
        this.fillColor = fillColor;
    }

    //
    // Set the index
    //
    void setIndex(int index)
    {
        this.index = index;
        // Called on each child at every layout. Clearing the cached total makes getValue re-sum
        // after data changes. Clearing sortedChildren means a node that is not laid out further
        // draws as a leaf.
        this.totalValue = Chart.NoValue;
        this.sortedChildren = null;
    }

    //
    // Comparisons
    //
    public int compareTo(TreeMapNode o)
    {
        // Orders by value, then by original index. Equal values therefore keep insertion order,
        // and no two siblings compare equal.
        double v1 = this.getValue();
        double v2 = o.getValue();
        if (v1 > v2)
            return 1;
        else if (v1 < v2)
            return -1;
        else
        {
            // to ensure stable sort, use original order
            if (this.index > o.index)
                return 1;
            else if (this.index < o.index)
                return -1;
            else
                return 0;
        }
    }

    public String toString()
    {
        StringBuilder ret = new StringBuilder("[");
        if (label == null)
            ret.append("null");
        else
            ret.append(label);
        ret.append("] = ");
        ret.append(value);
        ret.append(" => (").append(getX1());
        ret.append(", ").append(getY1());
        ret.append(") to (").append(getX2());
        ret.append(", ").append(getY2());
        ret.append(")");
        return ret.toString();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // TreeMapNode programming interface
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Gets a child node of this node in the hierarchical structure.
    /// </summary>
    /// <param name="index">The index of the child node to return. 0 means the first child, 1
    /// means the second child, etc.</param>
    /// <returns>A TreeMapNode object which represents the specified child node. null is
    /// returned if the index is out of range.</returns>
    public TreeMapNode getNode(int index)
    {
        // The cast is needed because children is a raw ArrayList. An out-of-range index gives
        // null.
        return ((index >= 0) && (index < getNodeCount())) ? (TreeMapNode)children.get(index) : null;
    }

    /// <summary>
    /// Gets the number of child nodes of this node in the hierarchical structure.
    /// </summary>
    /// <returns>The number of child nodes.</returns>
    public int getNodeCount()
    {
        return (children == null) ? 0 : children.size();
    }

    /// <summary>
    /// Adds child nodes for this node in the hierarchical structure.
    /// </summary>
    /// <param name="data">An array to be plotted as the node values of the child nodes.</param>
    /// <param name="labels">An array for generating the node labels of the child nodes.</param>
    /// <param name="fillColors">An array specifying the fill colors for the child nodes. An
    /// optional parameter.</param>
    public void setData(double[] data, String[] labels, int[] fillColors)
    {
        // Replaces all existing children. The count is the length of the longest of the three
        // arrays. A missing value becomes NoValue, which for a child with no children of its own
        // gives value 0. A missing label becomes null and a missing fill -1.
        if (children != null) children.clear();
        int count = Math.max(MathUtil.arrayLength(data), Math.max(MathUtil.arrayLength(labels),
            MathUtil.arrayLength(fillColors)));
        for (int i = 0; i < count; ++i)
            addChild(MathUtil.valueAt(data, i, Chart.NoValue),
                (String)MathUtil.valueAt(labels, i, null),
                MathUtil.valueAt(fillColors, i, -1));
    }

    public void setData(double[] data, String[] labels) { setData(data, labels, null); }
    public void setData(double[] data) { setData(data, null, null); }

    private DataRecords getOrCreateExtraFields()
    {
        // Created lazily, so nodes without extra fields keep null, which expandToken checks before
        // looking up fields.
        if (extraFields == null) extraFields = new DataRecords();
        return extraFields;
    }

    /// <summary>
    /// Adds an extra field record to the node. The fields are used when formatting the labels of
    /// the child nodes.
    /// </summary>
    /// <param name="data">The additional data for the extra field.</param>
    public void addExtraField(String[] data) { getOrCreateExtraFields().addRow(data);  }
    public void addExtraField(double[] data) { getOrCreateExtraFields().addRow(data); }
    /**
     * Dates are converted to numbers by Chart.CTime and stored like numeric fields.
     */
    public void addExtraField(Date[] data) { addExtraField(Chart.CTime(data)); }

    // Same as addExtraField.
    public void addExtraField2(double[] data) { addExtraField(data); }
    public void addExtraField2(Date[] data) { addExtraField(data); }

    /// <summary>
    /// Sets the expected appearance of the node and its descendents.
    /// </summary>
    /// <param name="fillColor">The fill color of the node and its descendents. Use -1 for
    /// default.</param>
    /// <param name="borderColor">The border color of the node and its descendents. Use -1 for
    /// default.</param>
    /// <param name="borderWidth">The border width of the node and its descendents. Use
    /// -2147483647 for default.</param>
    public void setColors(int fillColor, int borderColor, int borderWidth)
    {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    /// <summary>
    /// Sets the expected appearance of the node and its descendents.
    /// </summary>
    /// <param name="fillColor">The fill color of the node and its descendents. Use -1 for
    /// default.</param>
    /// <param name="borderColor">The border color of the node and its descendents. Use -1 for
    /// default.</param>
    public void setColors(int fillColor, int borderColor) { setColors(fillColor, borderColor, -2147483647); }

    /// <summary>
    /// Sets the expected appearance of the node and its descendents.
    /// </summary>
    /// <param name="fillColor">The fill color of the node and its descendents. Use -1 for
    /// default.</param>
    public void setColors(int fillColor) { setColors(fillColor, -1, -2147483647); }

    /// <summary>
    /// Sets the area layout method for the node and its child nodes.
    /// </summary>
    /// <param name="layoutMethod">The node layout method used in the node and its child nodes.
    /// </param>
    /// <param name="layoutOption">The node layout option.</param>
    /// <param name="reverse">Whether to swap the horizontal and vertical directions of the
    /// layout.</param>
    public void setLayoutMethod(int layoutMethod, int layoutOption, boolean reverse)
    {
        this.layoutMethod = layoutMethod;
        this.layoutOption = layoutOption;
        // 1 transposes and -1 explicitly does not. Both stop inheritance, unlike 0.
        this.layoutDirection = reverse ? 1 : -1;
    }

    /// <summary>
    /// Sets the area layout method for the node and its child nodes.
    /// </summary>
    /// <param name="layoutMethod">The node layout method used in the node and its child nodes.
    /// </param>
    /// <param name="layoutOption">The node layout option.</param>
    public void setLayoutMethod(int layoutMethod, int layoutOption)
    {
        setLayoutMethod(layoutMethod, layoutOption, false);
        // Reset to 0 so the transpose setting is inherited from the prototype or the parent.
        layoutDirection = 0;
    }

    /// <summary>
    /// Sets the area layout method for the node and its child nodes.
    /// </summary>
    /// <param name="layoutMethod">The node layout method used in the node and its child nodes.
    /// </param>
    public void setLayoutMethod(int layoutMethod) { setLayoutMethod(layoutMethod, -1); }

    /// <summary>
    /// Sets to use forced aspect ratio in the node layout.
    /// </summary>
    /// <param name="ratio">The aspect ratio to use for the node's layout, which is the ratio of
    /// the layout width to the layout height.</param>
    public void setLayoutAspectRatio(double ratio) { aspectRatio = (ratio < 0) ? Chart.NoValue : ratio; }

    /// <summary>
    /// Sets to use forced aspect ratio in the node layout.
    /// </summary>
    /// <param name="multiplier">The aspect ratio to use for the node layout is the multiplier
    /// times the aspect ratio of the node layout area without forcing the aspect ratio.</param>
    public void setLayoutAspectMultiplier(double multiplier) { aspectRatio = (multiplier <= 0) ? Chart.NoValue : -multiplier; }

    /// <summary>
    /// Sets sorting of child nodes
    /// </summary>
    /// <param name="sorting">The sorting method for sorting the child nodes. 1 sorts from small
    /// to large, -1 sorts from large to small.</param>
    public void setSorting(int sorting)
    {
        // Values below -1 inherit. 0 disables sorting. Values above 1 sort large to small only
        // under layout method 1.
        this.sorting = sorting;
    }

    /// <summary>
    /// Sets the expected node label format.
    /// </summary>
    /// <param name="formatString">The expected format of the node label.</param>
    /// <param name="fontName">The font name for the label.</param>
    /// <param name="fontSize">The font size for the label.</param>
    /// <param name="fontColor">The font color for the label.</param>
    /// <param name="alignment">The alignment of the label.</param>
    /// <returns>A TextBox object representing the label format.</returns>
    public TextBox setLabelFormat(String formatString, String fontName, int fontSize, int fontColor,
                                int alignment)
    {
        // Each call makes a new label object, so a TextBox returned by an earlier call no longer
        // affects this node.
        labelFormat = new AngledBoxWidth();
        labelFormat.setText(formatString);
        labelFormat.setFontStyle(fontName);
        labelFormat.setFontSize(fontSize);
        labelFormat.setFontColor(fontColor);
        labelFormat.setAlignment(alignment);
        return labelFormat;
    }

    public TextBox setLabelFormat(String formatString, String fontName, int fontSize, int fontColor) { return setLabelFormat(formatString, fontName, fontSize, fontColor, Chart.TopLeft); }
    public TextBox setLabelFormat(String formatString, String fontName, int fontSize) { return setLabelFormat(formatString, fontName, fontSize, Chart.TextColor, Chart.TopLeft); }
    public TextBox setLabelFormat(String formatString, String fontName) { return setLabelFormat(formatString, fontName, 10, Chart.TextColor, Chart.TopLeft); }
    public TextBox setLabelFormat(String formatString) { return setLabelFormat(formatString, "Arial", 10, Chart.TextColor, Chart.TopLeft); }
    public TextBox setLabelFormat() { return setLabelFormat("{label}", "Arial", 10, Chart.TextColor, Chart.TopLeft); }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // TreeMapNode internal functions
    //////////////////////////////////////////////////////////////////////////////////////////////////

    double getX1() { return x1; }
    double getY1() { return y1; }
    double getX2() { return x2; }
    double getY2() { return y2; }

    /// <summary>
    /// Gets the left x coordinate of the rectangle representation of this node.
    /// </summary>
    /// <returns>The left x coordinate of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getLeftX() { return MathUtil.toInt(Math.min(getX1(), getX2()));   }

    /// <summary>
    /// Gets the top y coordinate of the rectangle representation of this node.
    /// </summary>
    /// <returns>The top y coordinate of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getTopY() { return MathUtil.toInt(Math.min(getY1(), getY2()));   }

    /// <summary>
    /// Gets the width of the rectangle representation of this node.
    /// </summary>
    /// <returns>The width of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getWidth() { return getRightX() - getLeftX(); }

    /// <summary>
    /// Gets the height of the rectangle representation of this node.
    /// </summary>
    /// <returns>The height of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getHeight() { return getBottomY() - getTopY(); }


    /// <summary>
    /// Gets the right x coordinate of the rectangle representation of this node.
    /// </summary>
    /// <returns>The right x coordinate of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getRightX() { return MathUtil.toInt(Math.max(getX1(), getX2()));   }

    /// <summary>
    /// Gets the bottom y coordinate of the rectangle representation of this node.
    /// </summary>
    /// <returns>The bottom y coordinate of the node's rectangle.</returns>
    /// <remarks>The rectangle of a node is assigned by the TreeMapChart during layout. Before
    /// layout, the node rectangle is set to be zero width and height.</remarks>
    public int getBottomY() { return MathUtil.toInt(Math.max(getY1(), getY2()));   }

    /// <summary>
    /// Sets the position of the rectangle representation of this node.
    /// </summary>
    /// <param name="x">The left x coordinate of the node's rectangle.</param>
    /// <param name="y">The top y coordinate of the node's rectangle.</param>
    /// <param name="width">The width of the node's rectangle.</param>
    /// <param name="height">The height of the node's rectangle.</param>
    public void setPos(int x, int y, int width, int height)
    {
        // The corners are stored as given. The edge getters order them with min and max, since
        // layout may leave x1 > x2 or y1 > y2.
        setBounds(x, y, x + width, y + height);
    }

    void addChild(double value, String label, int fillColor)
    {
        if (children == null) children = new ArrayList();
        // The parent link lets settings and parent.* tokens resolve upward.
        children.add(new TreeMapNode(this, value, label, fillColor));
    }

    TreeMapNode[] getChildArray()
    {
        // Returns a fresh array on every call, and null when no child was ever added.
        return (children == null) ? null : (TreeMapNode[])children.toArray(
            new TreeMapNode[children.size()]);
    }

    /// <summary>
    /// Gets the value of the node.
    /// </summary>
    /// <returns>The value of the node.</returns>
    public double getValue()
    {
        // Negative values count by their magnitude. Without its own value, the node caches the sum
        // of its children in totalValue until setIndex clears it. A node with neither a value nor
        // children gives 0 and is not drawn.
        if (value != Chart.NoValue) return Math.abs(value);

        if (totalValue == Chart.NoValue)
        {
            totalValue = 0;
            for (int i = 0; (children != null) && (i < children.size()); ++i)
                totalValue += ((TreeMapNode)children.get(i)).getValue();
        }
        return totalValue;
    }

    /// <summary>
    /// Gets the label of the node.
    /// </summary>
    /// <returns>The label of the node.</returns>
    public String getLabel() { return label; }

    //
    // Set bounds of the node
    //
    void setBounds(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    //
    // Comparison
    //
    @Override
    public int compareTo(Object o) { return compareTo((TreeMapNode)o); }
}
