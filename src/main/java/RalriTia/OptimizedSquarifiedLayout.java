package RalriTia;

//
// An Optimised Squarified layout using either the Squarified or Simple AVR method for sub-row layout.
//
class OptimizedSquarifiedLayout extends TreeMapLayout {
    //
     // Constructor for OptimizedSquarifiedLayout.
     //
     // @param useSquarified Boolean to determine whether the algorithm acts as Squarified or SimpleAVR algorithm.
     //
    OptimizedSquarifiedLayout(boolean useSquarified) { this.useSquarified = useSquarified; }

    @Override
    void layoutNodes(TreeMapNode[] nodes, double left, double top, double right, double bottom) {
        int start = 0;
        int numNodes = nodes.length;

        // The total value of all the nodes to be laid out
        double totalValue = sumRange(nodes, start, numNodes);

        // The height of the region per unit value, and the ratio of that to the width of the
        // region. Both stay constant during the layout.
        double rectTreemapHeight = bottom - top;
        // Rows always span the full width and are stacked top to bottom. A row's height is its
        // value times heightPerValue: with 50 total over 200 px, each unit is 4 px.
        double heightPerValue = rectTreemapHeight / totalValue;
        double rectTreemapWidth = right - left;
        // This factor, multiplied by the squared group value, is the scale used by both row-ending
        // rules.
        double rectWidthToHeight = heightPerValue / rectTreemapWidth;

        // This is the main loop
        int groupEnd = -1;
        while (start < numNodes) {
            // A lookahead end computed in the previous pass is reused as this row's end; -1 means
            // nothing is cached.
            int nextEnd = groupEnd != -1 ? groupEnd : rowEnd(nodes, start, numNodes, rectWidthToHeight);
            double groupValue = sumRange(nodes, start, nextEnd);

            // Merge the next group into this one if grouping reduces the aspect ratio
            if (nextEnd < numNodes) {
                // The following group is found whenever nodes remain. If it is not merged, it is
                // reused next pass.
                groupEnd = rowEnd(nodes, nextEnd, numNodes, rectWidthToHeight);
                // Merging is only considered when the following group would be the last one.
                if (groupEnd >= numNodes) {
                    // At this point, the grouping of the next group will definitely extend to the end
                    // of the node array.

                    double currentGroupAspect = aspect(nodes, start, nextEnd, rectWidthToHeight);
                    double nextGroupAspect = aspect(nodes, nextEnd, groupEnd, rectWidthToHeight);
                    double groupedAspect = aspect(nodes, start, groupEnd, rectWidthToHeight);

                    // Grouping reduce the aspect ?
                    if (currentGroupAspect + nextGroupAspect > groupedAspect + groupedAspect) {
                        groupValue += sumRange(nodes, nextEnd, groupEnd);
                        nextEnd = groupEnd;
                        // The cached end was consumed by the merge, so the next pass must compute
                        // its own.
                        groupEnd = -1;
                    }
                }
            }

            // Compute the row height
            double groupHeight = heightPerValue * groupValue;
            double groupBottom = top + groupHeight;

            // Layout a horizontal row of blocks
            layoutSlices(nodes, start, nextEnd, left, top, right, groupBottom, true);
            // The next row starts directly below this one.
            top = groupBottom;
            start = nextEnd;
        }
    }

    private int rowEnd(TreeMapNode[] nodes, int start, int end, double rectWidthToHeight) {
        return useSquarified ? SquarifiedLayout.findRowEnd(nodes, start, end, rectWidthToHeight) :
            rowEndSimple(nodes, start, end, rectWidthToHeight);
    }

    /**
     * The row grows one node at a time until the mean aspect of the row would rise. Node i is then
     * excluded.
     */
    private int rowEndSimple(TreeMapNode[] nodes, int start, int end, double rectWidthToHeight) {
        // The row is extended by one node at a time, until adding a node would increase the mean aspect ratio

        double groupValue = 0;
        double currentAspect = 1E308;

        for (int i = start; i < end; i++) {
            double nodeValue = nodes[i].getValue();
            // Zero-value nodes add nothing to the row value and do not end the row.
            if (nodeValue != 0) {
                groupValue += nodeValue;

                double nextMeanAspect = meanAspect(nodes, start, i + 1, rectWidthToHeight * groupValue * groupValue);
                if (nextMeanAspect > currentAspect)
                    return i;

                currentAspect = nextMeanAspect;
            }
        }

        return end;
    }

    private double meanAspect(TreeMapNode[] nodes, int start, int end, double rectAspectFactor2) {
        // Compute the mean (arithmetic) aspect
        double aspectSum = 0;
        int itemCount = 0;
        for (int i = start; i < end; i++) {
            double nodeValue = nodes[i].getValue();
            // Only positive values count here, so zero and negative values are left out of the
            // mean.
            if (nodeValue > 0) {
                aspectSum += aspectRatio(rectAspectFactor2, nodeValue);
                itemCount += 1;
            }
        }

        // A range with no positive value scores 1.
        return itemCount > 0 ? aspectSum / itemCount : 1;
    }

    private double aspect(TreeMapNode[] nodes, int start, int end, double rectWidthToHeight) {
        // The merge test uses the same measure as the row-ending rule: min/max aspect for
        // Squarified, mean aspect for SimpleAVR.
        return useSquarified ? aspectMinMax(nodes, start, end, rectWidthToHeight) : aspectSum(nodes, start, end, rectWidthToHeight);
    }

    private double aspectMinMax(TreeMapNode[] nodes, int start, int end, double rectAspectFactor) {
        double groupValue = 0;
        double minGroupItemValue = 1E308;
        double maxGroupItemValue = -1E308;

        for (int i = start; i < end; i++) {
            double nodeValue = nodes[i].getValue();
            if (nodeValue != 0) {
                minGroupItemValue = Math.min(minGroupItemValue, nodeValue);
                maxGroupItemValue = Math.max(maxGroupItemValue, nodeValue);
                groupValue += nodeValue;
            }
        }

        // A group with no nonzero value scores 1.
        if (0 == groupValue)
            return 1;

        double groupFactor = rectAspectFactor * groupValue * groupValue;
        return Math.max(aspectRatio(groupFactor, minGroupItemValue),
            aspectRatio(groupFactor, maxGroupItemValue));
    }

    private double aspectSum(TreeMapNode[] nodes, int start, int end, double rectAspectFactor) {
        // Compute the aspect ratio of the group. (Assuming we are laying out a horizontal slice)

        double groupValue = sumRange(nodes, start, end);
        return meanAspect(nodes, start, end, rectAspectFactor * groupValue * groupValue);
    }

    /**
     * The constructor always overwrites this initial value.
     */
    private boolean useSquarified = true;
}
