package RalriTia;

import java.util.Random;

//
// A seeded uniform random number generator: the same seed gives the same sequence.
//
class UniformRandom
{
    private final Random random;

    UniformRandom(int seed)
    {
        random = new Random(seed);
    }

    // A number uniform in [0, range).
    double next(double range)
    {
        // nextDouble lies in [0, 1), so a negative range gives values in (range, 0].
        return random.nextDouble() * range;
    }
}
