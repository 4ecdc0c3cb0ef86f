package RalriTia;

//
// Implements the Squarified treemap layout.
//
class SquarifiedLayout extends TreeMapLayout {
    @Override
    void layoutNodes(TreeMapNode[] nodes, double left, double top, double right, double bottom) {
        int startIndex = 0; // start of row
        int nodeCount = nodes.length;
        double remainingValue = totalValue(nodes);
        // The loop stops when the remaining value reaches 0, so trailing zero-value nodes are not
        // laid out.
        while (startIndex < nodeCount && remainingValue > 0) {
            //
            // The w is the width (along the east-west direction) of the free rectangle region. It
            // will reduce gradually as we layout blocks.
            //

            //
            // The h is the height (along the north-south direction) of the free rectangle
            // region. It will reduce gradually as we layout blocks.
            //
            double w = right - left;
            // W and h are re-read from left and top on each pass, so every row is sized against
            // the free region that is left.
            double h = bottom - top;

            //
            // endIndex is the end of the row. startIndex (inclusive) to endIndex (exclusive) are in
            // the row.
            //
            int endIndex = findRowEnd(nodes, startIndex, nodeCount, aspectRatio(w, h) / remainingValue);

            //
             // Compute the total value of the row.
             //
            double rowValue = sumRange(nodes, startIndex, endIndex);

            //
            // Layout the row. The w and h of the remaining space are reduced accordingly.
            //
            if (isWidthDominant(w, h)) {
                //
                // The w is bigger, the blocks are through left to right.
                //
                double rowWidth = w * rowValue / remainingValue;
                // The row becomes a column at the left that takes its value share of w. With w 200
                // and 30 of 60 remaining, the column is 100 px wide.
                layoutSlices(nodes, startIndex, endIndex, left, top, left + rowWidth, bottom, false);
                left += rowWidth;
            } else {
                //
                // The h is bigger, the blocks are through top to bottom.
                //
                double rowHeight = h * rowValue / remainingValue;
                layoutSlices(nodes, startIndex, endIndex, left, top, right, top + rowHeight, true);
                top += rowHeight;
            }

            remainingValue -= rowValue;
            startIndex = endIndex;
        }
    }

    //
    // Finds the ending index of the row. The row is extended one node at a time until adding
    // a node would make the worst aspect ratio of the row larger.
     //
    static int findRowEnd(TreeMapNode[] children, int rowStart, int rowEnd, double s2) {
        double rowArea = 0;
        // Worst starts at 1E308, so the first nonzero node is normally accepted and a row holds at
        // least one nonzero node.
        double worst = 1E308;
        double smallSize = 1E308;
        double bigSize = -1E308;

        for (int i = rowStart; i < rowEnd; i++) {
            double size = children[i].getValue();
            // Zero-value nodes do not affect the score but stay inside the row range.
            if (size != 0) {
                rowArea += size;
                // S2 scaled by the squared row value is the same factor the layout passes as
                // aspectRatio(w, h) / remainingValue.
                double squaredS2 = s2 * rowArea * rowArea;
                smallSize = Math.min(smallSize, size);
                bigSize = Math.max(bigSize, size);

                double newWorst = Math.max(aspectRatio(squaredS2, smallSize), aspectRatio(squaredS2, bigSize));
                // Node i is excluded from the row and starts the next one.
                if (newWorst > worst)
                    return i;

                worst = newWorst;
            }
        }

        // The whole range is returned when no node worsens the ratio or all nodes are zero.
        return rowEnd;
    }
}
