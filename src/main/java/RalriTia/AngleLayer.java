package RalriTia;

//
// A LabelBox for automatically laying out text box at an angle
//
class AngleLayer extends LabelBox
{
   double angle = 0.0;

   AngleLayer(DrawArea d)
   {
      super(d);
   }

   void setAngle(double a)
   {
      double a0 = getFontAngle();
      // The angle is kept in [0, 360), and the text is invalidated only when the angle it reports
      // changes.
      angle = MathUtil.positiveMod(a, 360);
      if (a0 != getFontAngle())
      	invalidate();
   }

   // Uses the own angle if the inherited angle is the automatic marker value
   @Override
   double getFontAngle()
   {
      double a = super.getFontAngle();
      // This exact inherited value is a marker meaning "use this layer's own angle".
      return (a == 0.000135792468) ? angle : a;
   }
}
