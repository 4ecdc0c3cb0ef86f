package RalriTia;

//
// Bounding box accumulated from a set of points
//
class AxisBounds
{
    //
    // The bounds
    //
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    /**
     * Starts inverted so the first extend sets all four bounds. Until then, min > max means empty.
     */
    int maxX = -Integer.MAX_VALUE;
    int maxY = -Integer.MAX_VALUE;
    
    //
    // Update the bounding box to include the specified point
    //
    void extend(int x, int y)
    {
        if (minX > x)
            minX = x;
        if (maxX < x)
            maxX = x;
        if (minY > y)
            minY = y;
        if (maxY < y)
            maxY = y;
    }
}
