package RalriTia;

//
// An abstract base class representing an object that can be drawn on a DrawArea.
//
abstract class Drawable {
    //
     // Gets the width of the drawable.
     //
     // @return The width of the drawable.
     //
    abstract int getWidth();

    //
    // Gets the height of the drawable.
    //
    // @return The height of the drawable.
    //
    abstract int getHeight();

    //
    // Draws the drawable on a DrawArea. Must be implemented in derived classes.
    //
    // @param d The DrawArea to draw on.
    // @param x The x coordinate of the drawable.
    // @param y The y coordinate of the drawable.
    //
    abstract void draw(DrawArea d, int x, int y);
}
