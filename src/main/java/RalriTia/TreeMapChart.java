package RalriTia;

import java.util.Arrays;

/// A TreeMapChart is a chart in which hierarchical data is represented as nested rectangles. Each
/// node in the tree is represented by a rectangle. Child nodes are represented by smaller
/// rectangles inside the parent node.
public class TreeMapChart extends BaseChart {
    private TreeMapNode rootNode = new TreeMapNode(null, Chart.NoValue, null, -1);
    private TreeMapNode[] levelPrototypes = new TreeMapNode[MaxNodeLevel];
    private int maxLevels = MaxNodeLevel;
    private int mapLevel = -1;

    //
    // Static members
    //
    private static final int MaxNodeLevel = 20;

    //////////////////////////////////////////////////////////////////////////////////////////
    // BaseChart members
    //////////////////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Sets whether the chart is in debug mode. This method does nothing.
    /// </summary>
    /// <param name="mode">The debug mode.</param>
    public void setDebugMode(int mode) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // TreeMapChart programming interface
    //////////////////////////////////////////////////////////////////////////////////////////////////

    //
    // Constructor
    //
    /// <summary>
    /// Creates a new TreeMapChart.
    /// </summary>
    /// <param name="width">The width of the chart in pixels</param>
    /// <param name="height">The height of the chart in pixels</param>
    /// <param name="bgColor">The background color.</param>
    /// <param name="edgeColor">The border color.</param>
    /// <param name="raisedEffect">The raised 3D border effect of the chart</param>
    public TreeMapChart(int width, int height, int bgColor, int edgeColor, int raisedEffect)
    {
        setSize(width, height);
        setBackground(bgColor, edgeColor, raisedEffect);
        getLevelPrototype(0).setColors(Chart.Transparent, Chart.Transparent, 0);
        getLevelPrototype(1).setColors(-0xfff8, -0xffff, 0);
        // Insets the root rectangle by one pixel inside the chart edge. For a width of 400, x runs
        // from 1 to 398.
        setPlotArea(1, 1, width - 2, height - 2);
    }

    public TreeMapChart(int width, int height, int bgColor, int edgeColor) { this(width, height, bgColor, edgeColor, 0); }
    public TreeMapChart(int width, int height, int bgColor) { this(width, height, bgColor, Chart.Transparent, 0); }
    public TreeMapChart(int width, int height) { this(width, height, -0x10000, Chart.Transparent, 0); }

    //
    // Gets the plot area coordinates from the root node
    //
    @Override
    double getRectProperty(int property)
    {
        // Only property codes whose bits above the low byte equal 512 are answered from the root
        // node's rectangle. Other low bytes give 0, and all other codes go to BaseChart.
        if ((property & (~0xff)) == 512)
        {
            switch (property & 0xff) {
                case 4: return rootNode.getLeftX();
                case 6: return rootNode.getRightX();
                case 8: return rootNode.getTopY();
                case 2: return rootNode.getBottomY();
                default: return 0.0;
            }
        }
        return super.getRectProperty(property);
    }

    /// <summary>
    /// Get the prototype of a particular level of nodes in the tree.
    /// </summary>
    /// <param name="level">The node level. 0 is the top level (root level), 1 is the 2nd level,
    /// etc.</param>
    /// <returns>A TreeMapNode object that serves as a prototype for nodes of that level.</returns>
    /// <remarks>The expected appearance of all nodes in a level can be set by modifying the
    /// prototype of that level.</remarks>
    public TreeMapNode getLevelPrototype(int level)
    {
        // Levels outside 0..19 are clamped. All nodes deeper than level 19 share the last
        // prototype, and negative levels use level 0.
        level = MathUtil.clamp(0, level, levelPrototypes.length - 1);
        TreeMapNode ret = levelPrototypes[level];
        if (ret == null)
        {
            // Prototypes are created on first use with a fixed default look. The constructor
            // overrides levels 0 and 1.
            ret = levelPrototypes[level] = new TreeMapNode(null, 0, null, -1);
            ret.setColors(Chart.Transparent, -0xffff, 0);
        }
        return ret;
    }

    /// <summary>
    /// Sets the level of nodes for which image map areas are generated.
    /// </summary>
    /// <param name="mapLevel">The node level used for the image map.</param>
    public void setMapLevel(int mapLevel)
    {
        this.mapLevel = mapLevel;
    }

    /// <summary>
    /// Sets the plot area.
    /// </summary>
    /// <param name="left">The left x coordinate of the plot area.</param>
    /// <param name="top">The top y coordinate of the plot area.</param>
    /// <param name="width">The width of the plot area.</param>
    /// <param name="height">The height of the plot area.</param>
    public void setPlotArea(int left, int top, int width, int height)
    {
        // Right and bottom are inclusive, so left 1 and width 100 give a right x of 100.
        getRootNode().setBounds(left, top, left + width - 1, top + height - 1);
    }

    /// <summary>
    /// Gets the root node of the tree. Its rectangle is the plot area.
    /// </summary>
    /// <returns>The root node of the tree.</returns>
    public TreeMapNode getRootNode() { return rootNode; }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // TreeMapChart internal functions
    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    void updateLegendIcons()
    {
    }

    @Override
    void updateLayout()
    {
        layoutChildren(rootNode, 0);
    }

    @Override
    void drawLayers()
    {
        drawNode(rootNode, 0);
    }

    //
    // Helpers to get the actual layout parameters (with defaults filled)
    //
    private int getLayoutMethod(TreeMapNode node, int level)
    {
        // Each getter resolves a setting from the node first, then from its level prototype, then
        // from the parent's resolved value one level up. Past the root it ends in a fixed default,
        // which is layout method 1 here. Unset is marked by <= 0.
        if ((node == null) || (level < 0)) return 1;
        int ret = node.layoutMethod;
        if (ret <= 0) ret = getLevelPrototype(level).layoutMethod;
        if (ret <= 0) ret = getLayoutMethod(node.parent, level - 1);
        return ret;
    }

    private int getLayoutDirection(TreeMapNode node, int level)
    {
        // Unset is <= 0. The final default is 7.
        if ((node == null) || (level < 0)) return 7;
        int ret = node.layoutOption;
        if (ret <= 0) ret = getLevelPrototype(level).layoutOption;
        if (ret <= 0) ret = getLayoutDirection(node.parent, level - 1);
        return ret;
    }

    private double getAspectRatio(TreeMapNode node, int level)
    {
        // Unset is Chart.NoValue. The final default 0 means no forced ratio.
        if ((node == null) || (level < 0)) return 0;
        double ret = node.aspectRatio;
        if (ret == Chart.NoValue) ret = getLevelPrototype(level).aspectRatio;
        if (ret == Chart.NoValue) ret = getAspectRatio(node.parent, level - 1);
        return ret;
    }

    private int getSorting(TreeMapNode node, int level)
    {
        // Unset is any value below -1 (a node starts at -2). The final default 2 lies outside
        // -1..1.
        if ((node == null) || (level < 0)) return 2;
        int ret = node.sorting;
        if (ret < -1) ret = getLevelPrototype(level).sorting;
        if (ret < -1) ret = getSorting(node.parent, level - 1);
        return ret;
    }

    private boolean isReversed(TreeMapNode node, int level)
    {
        if ((node == null) || (level < 0)) return false;
        // 0 means unset and positive means transpose. Negative is an explicit no, which stops the
        // search.
        int ret = node.layoutDirection;
        if (ret == 0) ret = getLevelPrototype(level).layoutDirection;
        if (ret == 0) return isReversed(node.parent, level - 1);
        return ret > 0;
    }

    void layoutChildren(TreeMapNode node, int level)
    {
        int layoutMethod = getLayoutMethod(node, level);
        // Layout method 6 leaves the children unplaced. A non-root node then has the null
        // sortedChildren set by setIndex, so drawNode treats it as a leaf.
        if (layoutMethod == 6) return;

        TreeMapNode[] children = node.getChildArray();
        if (children == null) return;

        int count;
        // Indexes record insertion order before sorting. They feed the tie-break in compareTo, the
        // color offset in drawNode and the {index} token. setIndex also clears each child's cached
        // total and sorted list.
        for (count = 0; count < children.length; ++count) children[count].setIndex(count);

        int sorting = getSorting(node, level);
        // Out-of-range sorting, including the inherited default 2, becomes large to small only for
        // layout method 1. Other methods leave it unsorted.
        if (!MathUtil.isBetween(-1, sorting, 1)) {
            switch (layoutMethod) {
                case 1:
                    sorting = -1;
                    break;
            }
        }
        // 1 sorts from small to large, -1 from large to small
        if ((sorting == 1) || (sorting == -1)) {
            // The node's own child list keeps insertion order, which getNode and the image map
            // follow.
            children = (TreeMapNode[]) children.clone();
            Arrays.sort(children);
            if (sorting == -1) {
                MathUtil.reverse(children);
            }
        }
        // drawNode draws only the children stored here, in this order.
        node.sortedChildren = children;

        TreeMapLayout layout = null;
        switch (layoutMethod) {
            case 2:
                layout = new OptimizedSquarifiedLayout(true);
                break;
            case 3:
                layout = new TreeMapSplitLayout(true);
                break;
            case 4:
                layout = new TreeMapSplitLayout(false);
                break;
            case 5:
                layout = new SliceDiceLayout(level, false);
                break;
            default:
                layout = new SquarifiedLayout();
                break;
        }

        //
        // This section handles the reversal of the rectangle and layout direction
        //
        double x1 = node.getX1();
        double y1 = node.getY1();
        double x2 = node.getX2();
        double y2 = node.getY2();
        // Direction codes 3, 6 and 9 mirror the rectangle horizontally, and 1, 2 and 3 mirror it
        // vertically. So 3 does both and the default 7 does neither. The mirroring is undone on
        // each child after layout.
        int layoutDirection = getLayoutDirection(node, level);
        switch (layoutDirection)
        {
            case 3:
            case 6:
            case 9:
            {
                double temp = x1;
                x1 = x2;
                x2 = temp;
                break;
            }
        }
        switch (layoutDirection)
        {
            case 1:
            case 2:
            case 3:
            {
                double temp = y1;
                y1 = y2;
                y2 = temp;
                break;
            }
        }

        // Transposing lets the layout run along the other axis. It is swapped back on each child
        // after layout.
        boolean reverseShape = isReversed(node, level);
        if (reverseShape)
        {
            // swap x and y
            double temp = x1;
            x1 = y1;
            y1 = temp;
            double temp2 = x2;
            x2 = y2;
            y2 = temp2;
        }

        //
        // Do the layout
        //
        double aspectRatio = getAspectRatio(node, level);
        if (aspectRatio != 0)
        {
            // need to scale
            double origWidth = Math.abs(aspectRatio);
            // A positive ratio is a fixed width-to-height ratio; a negative one holds a
            // multiplier. The layout runs from x = 0 in a rectangle newWidth wide. Each child's x
            // is then divided by origWidth and shifted by x1. For a 200 by 100 area and ratio 1,
            // origWidth = 1 * 100 / 200 = 0.5 and newWidth = 100, so children are laid out in a
            // 100 by 100 square and their x values doubled.
            if (aspectRatio > 0) origWidth *= (y2 - y1) / (x2 - x1);
            double newWidth = origWidth * (x2 - x1);
            layout.layoutNodes(children, 0, y1, newWidth, y2);
            for (int c = 0; c < children.length; ++c)
            {
                TreeMapNode child = children[c];
                child.setBounds(x1 + child.getX1() / origWidth, child.getY1(), x1 +
                                child.getX2() / origWidth, child.getY2());
            }
        }
        else
            layout.layoutNodes(children, x1, y1, x2, y2);

        //
        // Post-process for reversed shape
        //
        if (reverseShape)
            for (int c = 0; c < children.length; ++c)
            {
                // The transpose is undone before the mirroring, the reverse of the order in which
                // they were applied.
                TreeMapNode child = children[c];
                child.setBounds(child.getY1(), child.getX1(), child.getY2(), child.getX2());
            }

        //
        // Post-process for reversed layout direction
        //
        switch (layoutDirection)
        {
            case 3:
            case 6:
            case 9:
                for (int c = 0; c < children.length; ++c)
                {
                    TreeMapNode child = children[c];
                    child.setBounds(child.getX2(), child.getY1(), child.getX1(), child.getY2());
                }
                break;
        }
        switch (layoutDirection)
        {
            case 1:
            case 2:
            case 3:
                for (int c = 0; c < children.length; ++c)
                {
                    TreeMapNode child = children[c];
                    child.setBounds(child.getX1(), child.getY2(), child.getX2(), child.getY1());
                }
                break;
        }

        //
        // Layout children recursively
        //
        if ((level + 1) < maxLevels)
            for (int c = 0; c < children.length; ++c)
            {
                // Recursion stops at depth maxLevels (20). Nodes below keep null sortedChildren,
                // so the deepest laid-out nodes draw as leaves.
                TreeMapNode child = children[c];
                layoutChildren(child, level + 1);
            }
    }

    void drawNode(TreeMapNode node, int level)
    {
        // A zero value skips the node and its whole subtree, including a branch whose children sum
        // to zero.
        if (node.getValue() == 0) return;

        int x1 = node.getLeftX();
        int y1 = node.getTopY();
        int x2 = node.getRightX();
        int y2 = node.getBottomY();

        TreeMapNode prototype = getLevelPrototype(level);
        int fillColor = node.fillColor;
        // -1 means inherit from the level prototype. When the inherited color is -0xfff8 the
        // node's index is added, so siblings 0, 1 and 2 get -0xfff8, -0xfff7 and -0xfff6.
        if (fillColor == -1)
        {
            fillColor = prototype.fillColor;
            if (fillColor == -0xfff8)
                fillColor += node.index;
        }

        int borderColor = node.borderColor;
        if (borderColor == -1)
        {
            borderColor = prototype.borderColor;
            if (borderColor == -0xfff8)
                borderColor += node.index;
        }

        int borderWidth = node.borderWidth;
        // -2147483647 marks an unset width. It falls back to the prototype, then to 0.
        if (borderWidth == -2147483647) borderWidth = prototype.borderWidth;
        if (borderWidth == -2147483647) borderWidth = 0;


        drawArea.setPaletteColor(fillColor, Chart.SameAsMainColor);

        TreeMapNode[] children = node.sortedChildren;
        if (children != null)
        {
            // The fill is drawn before the children and the border after them, so children cover
            // the fill but not the border. The fill is skipped when it equals Chart.Transparent.
            if (fillColor != Chart.Transparent) drawArea.rect(x1, y1, x2, y2, Chart.Transparent, fillColor);
            for (int i = 0; i < children.length; ++i)
                drawNode(children[i], level + 1);

            // Re-applied because drawing the children sets the dynamic color to their own fills.
            drawArea.setPaletteColor(fillColor, Chart.SameAsMainColor);
            if ((borderColor != Chart.Transparent) || (borderWidth != 0)) drawArea.rect(x1, y1, x2, y2, borderColor, Chart.Transparent, borderWidth);

        }
        else
            drawArea.rect(x1, y1, x2, y2, borderColor, fillColor, borderWidth);

        AngledBoxWidth labelFormat = node.labelFormat;
        if (labelFormat == null) labelFormat = prototype.labelFormat;
        if (labelFormat != null)
        {
            // The label format may be the level prototype shared by every node on the level. Its
            // text is therefore swapped for this node's expanded text and restored after drawing.
            String text = labelFormat.getText();
            labelFormat.setText(formatLabel(node, text, 0));

            // clip the label to the node rectangle
            int[] oldClip = drawArea.getClipRect();
            // Clipping keeps the label inside the node. The previous clip is restored afterwards.
            drawArea.setClipRect(x1, y1, x2, y2);
            int alignment = labelFormat.getAlignment();
            labelFormat.setOffset(x1 + DrawArea.getAlignOffsetX(x2 - x1, alignment), y1 +
                                  DrawArea.getAlignOffsetY(y2 - y1, alignment), -1);
            labelFormat.horizontalWidth = x2 - x1;
            labelFormat.verticalWidth = y2 - y1;
            labelFormat.draw(drawArea);
            drawArea.setClipRect(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);

            labelFormat.setText(text);
        }
    }

    @Override
    String buildImageMap(String imageMapName, String toolTip, String url, int shape, int color)
    {
        String urlFormat = BarShapeUtil.appendQuery(imageMapName, BarShapeUtil.withDefault(toolTip,
            "index={index}&label={label}&value={value}"));
        StringBuffer ret = new StringBuffer();
        appendNodeTooltip(ret, getRootNode(), 0, urlFormat, url, shape, color);
        return ret.toString();
    }

    private void appendNodeTooltip(StringBuffer buffer, TreeMapNode node, int level,
                                   String urlFormat, String toolTipFormat, int shape, int color)
    {
        int nodeCount = node.getNodeCount();

        // Descends until the level equals mapLevel, the node has no children, or maxLevels is
        // reached. With the default mapLevel of -1, the areas come from the deepest nodes.
        // Children are walked in insertion order, not sorted order.
        if ((level != mapLevel) && (nodeCount > 0) && (level < maxLevels))
            for (int c = 0; c < nodeCount; ++c)
                appendNodeTooltip(buffer, node.getNode(c), level + 1, urlFormat, toolTipFormat,
                    shape, color);
        else
        {
            // The URL is expanded with text type 2 and the tooltip with 1, while drawn labels use
            // 0.
            urlFormat = formatLabel(node, urlFormat, 2);
            toolTipFormat = formatLabel(node, toolTipFormat, 1);

            // The HTML area tag for the node
            BarShapeUtil.appendAreaElement(buffer, new int[] { node.getLeftX(), node.getTopY(), node.getRightX(),
                node.getBottomY() }, shape, color, urlFormat, toolTipFormat);
        }
    }

    String formatLabel(TreeMapNode node, String label, int textType)
    {
        // Create text format resolver
        DrawContext dc = new DrawContext(label, textType);

        // For each name in the format string
        for (String name; (name = dc.nextName()) != null;)
        {
            expandToken(dc, node, name);
        }

        return dc.substitute(formatter);
    }

    void expandToken(DrawContext dc, TreeMapNode node, String name)
    {
        // Extra fields added to a node serve its children. Unknown names are looked up in the
        // parent's extraFields by parent index and node index. If that fails they fall back to the
        // default filler, which gets parent index -1 at the root.
        if (name.equals("label"))
            dc.replaceCurrent(node.getLabel());
        else if (name.equals("value"))
            dc.replaceCurrent(formatter.format(dc.getFormat(), node.getValue()));
        else if (name.equals("index"))
            dc.replaceCurrent(formatter.format(dc.getFormat(), node.index));
        else if (name.startsWith("parent."))
        {
            // "parent." is seven characters long. The rest of the name is resolved against the
            // parent, so "parent.parent.label" climbs two levels. At the root no replacement is
            // made.
            if (node.parent != null)
                expandToken(dc, node.parent, name.substring(7));
        }
        else
        {
            // Try to use the extraFields to fill the content
            if ((node.parent == null) || (node.parent.extraFields == null) || !node.parent.extraFields.fillField(dc,
                formatter, node.parent.index, node.index, name))
            {
                // use the default filler
                expandDefaultToken(dc, formatter, (node.parent != null) ? node.parent.index : -1, node.index, name);
            }
        }
    }
}
