package RalriTia;

// A point with x and y coordinates and a flag.
class SplinePoint
{
   SplinePoint(double xCoord, double yCoord, boolean isReversed)
   {
      x = xCoord;
      y = yCoord;
      reversed = isReversed;
   }

   double x;
   double y;
   boolean reversed;
}
