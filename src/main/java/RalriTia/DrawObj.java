package RalriTia;

//
// Base class for objects that can be drawn on the DrawArea.
//
abstract class DrawObj implements Comparable {
   /**
    * Objects with the same zOrder compare as equal, so their relative order depends on the sort
    * used.
    */
   int zOrder = 65535; // The z-order of the object. Objects are drawn in the order of increasing z-order

   abstract void draw(DrawArea d);

   //
   // Sets the z-order of the object
   //
   // @param z The z-order (default is 65535).
   //
   public void setZOrder(int z) {
      zOrder = z;
   }

   //
   // Used by sort of Comparable.
   //
   public int compareTo(DrawObj o) {
      int otherZ = o.zOrder;
      if (zOrder < otherZ)
         return -1;
      if (zOrder > otherZ)
         return 1;
      return 0;
   }

   @Override
   public int compareTo(Object o) {
      return compareTo((DrawObj) o);
   }
}
