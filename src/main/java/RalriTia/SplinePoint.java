package RalriTia;

// A point with x and y coordinates and the gap flag of the piece that starts at it.
class SplinePoint
{
   SplinePoint(double xCoord, double yCoord, boolean isGap)
   {
      x = xCoord;
      y = yCoord;
      gap = isGap;
   }

   double x;
   double y;
   /**
    * Describes the piece leaving this point, not the one arriving at it.
    */
   boolean gap;
}
