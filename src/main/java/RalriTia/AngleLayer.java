package RalriTia;

//
// A StyledTextBox for automatically laying out text box at an angle
//
class AngleLayer extends StyledTextBox
{
   double angle = 0.0;

   AngleLayer(DrawArea d)
   {
      super(d);
   }

   void setAngle(double a)
   {
      double a0 = getAngle();
      // The angle is kept in [0, 360), and the text is invalidated only when the angle it reports
      // changes.
      angle = MathUtil2.mod(a, 360);
      if (a0 != getAngle())
      	invalidate();
   }

   // Uses the own angle if the inherited angle is the automatic marker value
   @Override
   double getAngle()
   {
      double a = super.getAngle();
      // This exact inherited value is a marker meaning "use this layer's own angle".
      return (a == 0.000135792468) ? angle : a;
   }
}
