package RalriTia;

// A coordinate transformation
interface Transform
{
    // Whether values before and after transformation should be in reverse order
    boolean isReversed();

    // Whether the transformed value is a y (vertical) pixel coordinate rather than an x one
    boolean isVertical();

    // Apply the transform
    double apply(double v);
}
