package RalriTia;

//
// Implementation of a linear tick generator.
//
class LinearTickGenerator extends TickBuilder
  {
    //
    // Calculate the next tick position after a given value. It is just normalizedTick + tickInc
    //
    @Override
    double advance(double normalizedTick, double tickInc) {
        return normalizedTick + tickInc;
    }

    //
    // Move the scale base down by whole tick increments to the first tick at or below the axis minimum. 
    //
    @Override
    double alignDown(double axisMin, double axisMax, double scaleBase, double tickInc) {
        // For scaleBase 10, axisMin 3 and tickInc 5: ceil(7/5) = 2, giving 0. A base already at or
        // below axisMin is returned unchanged.
        return scaleBase - Math.ceil((scaleBase - axisMin) / tickInc) * tickInc;
    }
}
