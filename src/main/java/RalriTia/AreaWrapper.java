package RalriTia;

/**
 * Wraps a DrawArea as a Drawable, so that it can be drawn onto other areas.
 */
class AreaWrapper extends Drawable
{
    private DrawArea area;

    AreaWrapper(DrawArea area)
    {
        this.area = area;
    }

    // The width of the wrapped area
    @Override
    int getWidth()
    {
        return area.getWidth();
    }

    // The height of the wrapped area
    @Override
    int getHeight()
    {
        return area.getHeight();
    }

    // Draws the wrapped area onto dest at the given offset
    @Override
    void draw(DrawArea dest, int xOffset, int yOffset)
    {
        // Alignment 7 puts the top-left corner of the area at the offset.
        dest.merge(area, xOffset, yOffset, 7, 0);
    }
}
