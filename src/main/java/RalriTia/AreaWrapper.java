package RalriTia;

/**
 * Wraps a DrawArea as a dc, so that it can be drawn onto other areas.
 */
class AreaWrapper extends dc
{
    private DrawArea area;

    AreaWrapper(DrawArea area)
    {
        this.area = area;
    }

    // The width of the wrapped area
    @Override
    int a()
    {
        return area.getWidth();
    }

    // The height of the wrapped area
    @Override
    int b()
    {
        return area.getHeight();
    }

    // Draws the wrapped area onto dest at the given offset
    @Override
    void a(DrawArea dest, int xOffset, int yOffset)
    {
        // Mode 7 is passed through unchanged, and its meaning is defined by DrawArea.
        area.clone(dest, xOffset, yOffset, 7);
    }
}
