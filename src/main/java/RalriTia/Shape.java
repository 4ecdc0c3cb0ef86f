package RalriTia;

//
// An abstract shape in the Visible Object List. It provides the common information for the
// relative layering of the objects.
//
abstract class Shape implements Comparable {

    //Constructor
    Shape(int ordering, double zOrder) {
        m_ordering = ordering;
        m_zOrder = zOrder;
    }

    //
     // Test if this object precedes another object.
     //
     // @param other The other object.
     //
     // @return True if this object has a lower z-order than the other, or the same z-order
     // and a higher ordering.
     //
    private boolean precedes(Shape other) {
        // Z-orders within 1E-10 count as equal, so rounding noise does not decide the layer. Ties
        // then put the higher ordering first.
        if (Math.abs(m_zOrder - other.m_zOrder) < 1E-10) {
            // If they have the same z-order, the one with higher "ordering" precedes.
            return other.m_ordering < m_ordering;
        } else
            return m_zOrder < other.m_zOrder;
    }

    //
    // Test whether this object is before or after another object.
    //
    // @param rhs The other object.
    //
    // @return An integer. Negative if this object precedes the other. Positive if the other
    // precedes this object. Zero otherwise.
    //
    public int compareLayer(Shape rhs) {
        // Zero is returned only when the z-orders are equal within tolerance and the orderings are
        // equal.
        if (precedes(rhs))
            return -1;
        else if (rhs.precedes(this))
            return 1;
        else
            return 0;
    }

    //
     // Draws the object on the drawing surface. Must be implemented in a subclass.
     //
     // @param d The drawing surface.
     //
    abstract void draw(DrawArea d);

    /**
     * Ascending sort puts the lowest z-order first. Comparing with a non-Shape throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) { return compareLayer((Shape)o); }

    private int m_ordering;
    private double m_zOrder;
}
