package RalriTia;

//
// A symbol drawn from shape data, or as a circle when no shape data is available.
//
class IconSymbol extends Drawable
{
   //
   // Constructor. Creates an icon symbol.
   //
   IconSymbol(int[] dat, int symbolWidth, int symbolHeight, int fill, int border)
   {
      pixels = dat;
      width = symbolWidth;
      height = symbolHeight;
      fillColor = fill;
      borderColor = border;
   }

   //
   // Get the width of the icon symbol.
   //
   @Override
   int getWidth()
   {
      return width;
   }

   //
   // Get the height of the icon symbol.
   //
   @Override
   int getHeight()
   {
      return height;
   }

   //
   // Draw the icon symbol at the given position.
   //
   @Override
   void draw(DrawArea target, int x, int y)
   {
      // Fewer than 6 shape values draws an ellipse inside the box; width 10 gives centre x+4 and
      // radius 4. Otherwise the shape is anchored at the bottom centre and scaled by
      // (width-1)/1000.
      if ((pixels == null) || (pixels.length < 6))
         target.circle(x + (width - 1) / 2, y + (height - 1) / 2, (width - 1) / 2, (height - 1) /
            2, borderColor, fillColor);
      else
         target.drawShape(pixels, x + (width - 1) * 0.5, y + height - 1, 0, (width - 1) / 1000.0, (height -
            1) / 1000.0, borderColor, fillColor);
   }

   private int[] pixels;
   private int width;
   private int height;
   private int fillColor;
   private int borderColor;
}
