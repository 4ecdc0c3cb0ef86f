package RalriTia;

// The base of the tree map layouts: places the child nodes in a rectangle.
abstract class TreeMapLayout {
    abstract void layoutNodes(TreeMapNode[] nodes, double x1, double y1, double x2, double y2);

    // true if the horizontal extent is at least as large as the vertical one
    static boolean isWidthDominant(double dx, double dy) {
        // A square counts as width dominant, and the sign of either extent is ignored.
        return (Math.abs(dx) >= Math.abs(dy));
    }

    // ratio of the longer side to the shorter side
    static double aspectRatio(double dx, double dy) {
        double a = Math.abs(dx);
        double b = Math.abs(dy);
        // Zero on one side gives infinity, and zero on both gives NaN.
        return (a >= b) ? (a / b) : (b / a);
    }

    static double totalValue(TreeMapNode[] nodes) {
        return sumRange(nodes, 0, nodes.length);
    }

    /**
     * Sums nodes[startIndex] up to but not including nodes[endIndex]; an empty range gives 0.
     */
    static double sumRange(TreeMapNode[] nodes, int startIndex, int endIndex) {
        double sum = 0.0;
        for (int i = startIndex; i < endIndex; ++i) sum += nodes[i].getValue();
        return sum;
    }

    // splits the rectangle into slices proportional to node values, along x or along y
    static void layoutSlices(TreeMapNode[] nodes, int startIndex, int endIndex, double x1, double y1,
            double x2, double y2, boolean isLayoutX) {
        double total = sumRange(nodes, startIndex, endIndex);
        // An empty range or a zero or negative total leaves every node unplaced, which also avoids
        // dividing by zero.
        if (total <= 0) return;
        if (isLayoutX) {
            // Example: width 100 and total 50 give 2 units per value, so a value of 10 gets a
            // 20-wide slice.
            double scale = (x2 - x1) / total;
            for (int i = startIndex; i < endIndex; ++i) {
                // The last slice ends exactly at x2 instead of at the computed offset, so rounding
                // in the running sum never leaves a gap or overshoot at the far edge.
                double xMid = (i == endIndex - 1) ? x2 : (x1 + nodes[i].getValue() * scale);
                nodes[i].setBounds(x1, y1, xMid, y2);
                // Each slice starts where the previous one ended, so the slices tile the range
                // without overlap.
                x1 = xMid;
            }
        } else {
            // This is the same as along x, but each slice spans the full width and stacks downward
            // from y1.
            double scale = (y2 - y1) / total;
            for (int i = startIndex; i < endIndex; ++i) {
                double yMid = (i == endIndex - 1) ? y2 : (y1 + nodes[i].getValue() * scale);
                nodes[i].setBounds(x1, y1, x2, yMid);
                y1 = yMid;
            }
        }
    }
}
