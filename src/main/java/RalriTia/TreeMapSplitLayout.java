package RalriTia;

//
// Split leaf node layout algorithm
//
class TreeMapSplitLayout extends TreeMapLayout
{
    /**
     * When true, the split point follows the node values rather than the node count.
     */
    private boolean balanced;
    
    TreeMapSplitLayout(boolean balanced)
    {
        this.balanced = balanced;
    }
    
    @Override
    void layoutNodes(TreeMapNode[] nodesWithSize, double xMin, double yMin, double xMax, double yMax)
    {
        layoutRange(nodesWithSize, 0, nodesWithSize.length, xMin, yMin, xMax, yMax);
    }
    
    /**
     * Lays out nodes [i1, i2) within the rectangle, splitting it in two and recursing on each
     * half.
     */
    private void layoutRange(TreeMapNode[] nodesWithSize, int i1, int i2, double xMin, double yMin, double xMax,
        double yMax)
    {
        if (i1 >= i2)
            return;
        if (i1 == i2 - 1)
            nodesWithSize[i1].setBounds(xMin, yMin, xMax, yMax);
        else
        {
            // Default split by count puts the extra node on the left: i1=0, i2=5 gives pivot 3.
            int pivot = (i1 + i2 + 1) / 2;
            
            double total = sumRange(nodesWithSize, i1, i2);
            if (balanced && (total > 0))
            {
                // Adjust the pivot so that the two parts have equal ratio sum.
                
                // Find the index where the accumulating sum is closest to half of the total
                double halfTotal = total / 2;
                double accSum = 0;
                // Stops at i2-1, so the right partition always keeps at least one node.
                for(pivot = i1; pivot < i2 - 1; ++pivot)
                {
                    double value = nodesWithSize[pivot].getValue();
                    accSum += value;
                    if (accSum >= halfTotal)
                    {
                        // The crossing node joins the left only if that lands nearer half. Values
                        // 1,4,1 (half 3) tie at 2 either way, so pivot stays 1.
                        if (halfTotal + value - accSum > accSum - halfTotal)
                            ++pivot;
                        break;
                    }
                }
                
                // Need to ensure at least one item in the left partition
                if (pivot == i1)
                    ++pivot;
            }
            
            // Split plane according to ratio
            double xPivot, yPivot;
            // Share of the rectangle given to the left partition, in proportion to its value sum.
            double ratio = sumRange(nodesWithSize, i1, pivot) / total;
            
            double xSpan = xMax - xMin;
            double ySpan = yMax - yMin;
            if (isWidthDominant(xSpan, ySpan))
            {
                // Split plane vertically according to ratio
                xPivot = xMin + xSpan * ratio;
                layoutRange(nodesWithSize, i1, pivot, xMin, yMin, xPivot, yMax);
                layoutRange(nodesWithSize, pivot, i2, xPivot, yMin, xMax, yMax);
            }
            else
            {
                // Split plane horizontally according to ratio
                yPivot = yMin + ySpan * ratio;
                layoutRange(nodesWithSize, i1, pivot, xMin, yMin, xMax, yPivot);
                layoutRange(nodesWithSize, pivot, i2, xMin, yPivot, xMax, yMax);
            }
        }
    }
}
