package RalriTia;

//
// Implements Slice and Dice layout of treemap.
//
class SliceDiceLayout extends TreeMapLayout {
    //
     // Constructor for SliceDiceLayout.
     //
     // @param startLevel Integer for determining whether the layout starts at horizontal or vertical.
     // @param alternate Boolean to determine alternative or adjacent slice layout.
     //
    SliceDiceLayout(int startLevel, boolean alternate) {
        // Even startLevel starts horizontal. Odd or negative odd values (-1 % 2 is -1) start
        // vertical.
        m_startHorizontal = (startLevel % 2 == 0);
        this.alternate = alternate;
    }

    @Override
    void layoutNodes(TreeMapNode[] nodes, double left, double top, double right, double bottom) {
        if (!alternate)
            layoutSlices(nodes, 0, nodes.length, left, top, right, bottom, m_startHorizontal);
        else
            layoutAlternating(nodes, left, top, right, bottom);
    }

    //
     // Lays out the tree nodes in the rectangular region, alternating between horizontal and
     // vertical slices.
     //
     // @param nodes the tree nodes to be laid out.
     // @param left the left (x-coordinate) of the region.
     // @param top the top (y-coordinate) of the region.
     // @param right the right (x-coordinate) of the region.
     // @param bottom the bottom (y-coordinate) of the region.
     //
    public void layoutAlternating(TreeMapNode[] nodes, double left, double top, double right, double bottom) {
        double remainingValue = totalValue(nodes);
        boolean isHorizontal = m_startHorizontal;

        // The loop stops once no value remains, and the nodes after that point get no setBounds
        // call.
        for (int i = 0; i < nodes.length && remainingValue > 0; i++) {
            double nodeValue = nodes[i].getValue();

            if (isHorizontal) {
                // Despite its name, this is a height: the node's share of the remaining height.
                // With 100 px and values 1 and 3, the first node gets 25 px.
                double width = (bottom - top) * nodeValue / remainingValue;
                nodes[i].setBounds(left, top, right, top + width);
                top += width;
            } else {
                double width = (right - left) * nodeValue / remainingValue;
                nodes[i].setBounds(left, top, left + width, bottom);
                left += width;
            }

            // Dividing by the remaining value rather than the total makes the last node fill
            // whatever space is left.
            remainingValue -= nodeValue;
            isHorizontal = !isHorizontal;
        }

    }

    private boolean m_startHorizontal;
    private boolean alternate = false;

}
