package RalriTia;

// A coordinate transformation
interface Transform
{
    // Whether values before and after transformation should be in reverse order
    boolean isReversed();

    // Whether the transformed value needs clipping
    boolean isClamped();

    // Apply the transform
    double apply(double v);
}
